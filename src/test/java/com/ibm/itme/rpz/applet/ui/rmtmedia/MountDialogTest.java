/*
 * Drives MountDialog through its own buttons against a standin ServiceProcessor that serves the
 * image-on-card entry on a loopback port. The dialog is built and shown on the event thread. Each
 * press waits for the dialog's status line, then the test checks what the processor stored and
 * logged. A successful Mount must have uploaded the whole 23-byte file.
 */
package com.ibm.itme.rpz.applet.ui.rmtmedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import VirtualDrive.Device;

import com.ibm.asm.bladecenter.remotecontrol.networkservices.AuthCredential;
import com.ibm.asm.bladecenter.remotecontrol.networkservices.ServiceEntry;
import com.ibm.asm.remotekvm.SuperDiskInterface;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.ServiceProcessor;

public class MountDialogTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private MountDialog dialog;

	// Presses the button and waits for the status line to show the outcome.
	private void press(String name, String outcome) throws Exception {
		Container content = dialog.getContentPane();
		// Relies on the dialog's layout: a BorderLayout content pane with the status JLabel at
		// SOUTH and a container of buttons at CENTER; any other layout makes these casts throw.
		JLabel status = (JLabel) ((BorderLayout) content.getLayout()).getLayoutComponent(BorderLayout.SOUTH);
		for (Component button : ((Container) ((BorderLayout) content.getLayout()).getLayoutComponent(BorderLayout.CENTER)).getComponents())
			if (name.equals(((AbstractButton) button).getText()))
				SwingUtilities.invokeAndWait(((AbstractButton) button)::doClick);
		// The status is polled every 100 ms for up to about ten seconds before the final
		// assertion, so a slow outcome still passes and a wrong one fails with both texts shown.
		for (int i = 0; i < 100 && !outcome.equals(status.getText()); i++)
			Thread.sleep(100);
		assertEquals(outcome, status.getText());
	}

	@Test
	public void mountAndUnmountAnImage() throws Exception {
		ServiceProcessor processor = new ServiceProcessor("admin", "secret", 0, 0);
		File image = folder.newFile("boot.img");
		Files.write(image.toPath(), "an image of 23 bytes...".getBytes("US-ASCII"));
		Device device = new Device();
		device.FilePathName = image.getPath();
		Vector devices = new Vector();
		devices.add(device);
		// invokeAndWait builds and shows the dialog on the event thread and returns only after the
		// field is set, so press can read it.
		SwingUtilities.invokeAndWait(() -> {
			dialog = new MountDialog(null, SuperDiskInterface.IMAGE_ON_CARD, devices, processor.getDiskPort(),
					new AuthCredential("localhost", "admin", "secret"), new ServiceEntry("ImageOnCard"));
			dialog.setVisible(true);
		});
		press("Mount", "Mounted");
		assertArrayEquals(Files.readAllBytes(image.toPath()), processor.getImage());
		press("Unmount", "Unmounted");
		assertTrue(processor.getEvents().contains("unmounted"));
		SwingUtilities.invokeAndWait(dialog::dispose);
	}
}
