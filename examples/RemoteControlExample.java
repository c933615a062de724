/*
 * Drives the client from the command line, one step after another. It queries and commands the
 * management server through BladeCommand with a single Session. It fills and prints a two-entry
 * BladeData table, then sends keys to the remote console over a socket through Keyboard. Last, it
 * opens a MountDialog on the Swing event thread for the image file named by the first argument.
 * The steps share nothing except that the power-on response supplies the job URI that the
 * following status query reads.
 */
import VirtualDrive.Device;

import com.ibm.asm.bladecenter.remotecontrol.networkservices.AuthCredential;
import com.ibm.asm.bladecenter.remotecontrol.networkservices.ServiceEntry;
import com.ibm.asm.remotekvm.SuperDiskInterface;
import com.ibm.itme.rpz.applet.ui.rmtmedia.MountDialog;
import com.ibm.itme.rpz.core.itme.ItmeBlade;
import com.ibm.itme.rpz.core.kvm.Keyboard;
import com.ibm.itme.rpz.core.kvm.VideoProtocol;
import com.ibm.itme.rpz.dataservice.BladeData;
import com.ibm.itme.rpz.dataservice.command.BladeCommand;
import com.ibm.itme.rpz.network.IpData;
import com.ibm.itme.rpz.restservice.Response;
import com.ibm.itme.rpz.utils.Session;

import java.awt.Canvas;
import java.awt.event.KeyEvent;
import java.net.Socket;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Runs each part of the client against the stand-ins, started as the README says: the management
 * server calls, a blade table, the remote console keyboard and the mount dialog for an image file.
 *
 * Run: java -cp target/classes RemoteControlExample IMAGE_FILE
 */
public class RemoteControlExample {

	/**
	 * The same user and password serve both the management Session and the AuthCredential handed
	 * to the mount dialog.
	 */
	private static final String USER = "admin";
	private static final String PASSWORD = "secret";
	private static final int DISK_PORT = 8700;
	private static final int CONSOLE_PORT = 8701;
	private static final String POWER = "com.ibm.sysmgt.powermgt.powerservice.";

	public static void main(String[] args) throws Exception {
		Session session = new Session("localhost", USER, PASSWORD);
		print("All systems", BladeCommand.getInventoryAllSystems(session));
		print("Blade 43", BladeCommand.getInventoryFrmSystemsFromOid(session, 43));
		print("Remote control state of 42", BladeCommand.getBladeRemoteControlState(session, 42));
		print("Blade of event 101", BladeCommand.getBladeOidFromEventId(session, 101));
		System.out.println("May power off 43: " + BladeCommand.getUserPermissionToTaskOnBlade(session, 43, POWER + "PowerOffNow"));
		Response job = BladeCommand.executePowerCommand(session, 43, POWER + "PowerOn");
		print("Power on 43", job);
		String jobUri = job.getHttpResponseData();
		print("Its job", BladeCommand.getJobStatus(session, jobUri.substring(jobUri.indexOf("https://"), jobUri.lastIndexOf('"'))));
		print("Sign-in token for 42", BladeCommand.getImmv2BladeAuthenticationToken(session, new ItmeBlade(42, true)));

		BladeData blades = new BladeData();
		for (int posn = 0; posn < 2; posn++) {
			blades.setBladeDisplayName(posn, "Blade " + (posn + 1));
			blades.setBladeOid(posn, 42 + posn);
			blades.setBladeIpData(posn, new IpData("127.0.0." + (11 + posn)));
			blades.setChassisIp(posn, "::1,127.0.0.1");
		}
		blades.setCount(2);
		for (int posn = 0; posn < blades.getCount(); posn++)
			System.out.println(blades.getBladeDisplayName(posn) + ": oid " + blades.getBladeOid(posn) + ", address "
					+ blades.getIpData(posn).getAddress() + ", chassis " + blades.getChassisIp(posn));

		// Try-with-resources closes the socket after the last message, so every keyboard call that
		// writes to the console has to stay inside this block.
		try (Socket console = new Socket("localhost", CONSOLE_PORT)) {
			Keyboard keyboard = new Keyboard(new VideoProtocol(console.getOutputStream()));
			System.out.println("Layouts: " + Arrays.toString(keyboard.getLocales()));
			keyboard.setCurrentLocale(Keyboard.GERMAN_105_KEY);
			Canvas source = new Canvas();
			// Each key's press event is handed to the keyboard before its release, and the next
			// key follows only after that.
			for (int keyCode : new int[] { KeyEvent.VK_Z, KeyEvent.VK_Y }) {
				keyboard.keyPressed(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
				keyboard.keyReleased(new KeyEvent(source, KeyEvent.KEY_RELEASED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
			}
			// Ctrl+Alt+Del
			keyboard.sendSoftkey(new int[] { 0xE0, 0xE2, 0x4C }, new boolean[] { true, true, false });
			keyboard.setKeyRepeat(true);
		}

		Device image = new Device();
		// The first argument is required; without it this line throws
		// ArrayIndexOutOfBoundsException, after all the server and console steps have already run.
		image.FilePathName = args[0];
		final Vector devices = new Vector();
		devices.add(image);
		// The dialog is built and shown on the event dispatch thread, and main returns without
		// waiting for it.
		SwingUtilities.invokeLater(() -> {
			MountDialog dialog = new MountDialog(null, SuperDiskInterface.IMAGE_ON_CARD, devices, DISK_PORT,
					new AuthCredential("localhost", USER, PASSWORD), new ServiceEntry("ImageOnCard"));
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		});
	}

	/**
	 * Prints the label, the HTTP status code and the body of one response on a single line.
	 */
	private static void print(String what, Response response) {
		System.out.println(what + ": " + response.getHttpResponseCode() + " " + response.getHttpResponseData());
	}
}
