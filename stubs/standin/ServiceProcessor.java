package standin;

import com.ibm.asm.remotekvm.SPInterface;
import com.ibm.asm.remotekvm.SuperDiskInterface;
import com.ibm.itme.rpz.core.kvm.VideoProtocol;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a blade's service processor, on this machine: the remote disk and card services
 * on one port, and the remote console on another. It mounts nothing and shows no screen: it
 * checks the login, keeps an uploaded image's bytes, answers each command with a status, and
 * prints (and records) what it did and each console message that it reads.
 *
 * Run: java -cp target/classes standin.ServiceProcessor USER PASSWORD DISK_PORT CONSOLE_PORT
 */
public class ServiceProcessor {

	/** Return codes of a refused login, both passed on by SuperDiskInterface.initConnection. */
	public static final int WRONG_LOGIN = 5;
	public static final int UNKNOWN_SERVICE = 2;
	// The entry served by each kind of service
	private static final String[] SERVICES = { null, "RemoteDisk", "ImageOnCard" };

	private String user;
	private String password;
	private ServerSocket diskServer;
	private volatile byte[] image;
	private List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public ServiceProcessor(String user, String password, int diskPort, int consolePort) throws IOException {
		this.user = user;
		this.password = password;
		diskServer = new ServerSocket(diskPort, 50, InetAddress.getLoopbackAddress());
		listen(diskServer, true);
		listen(new ServerSocket(consolePort, 50, InetAddress.getLoopbackAddress()), false);
	}

	public static void main(String[] args) throws IOException {
		new ServiceProcessor(args[0], args[1], Integer.parseInt(args[2]), Integer.parseInt(args[3]));
	}

	public int getDiskPort() {
		return diskServer.getLocalPort();
	}

	public byte[] getImage() {
		return image;
	}

	public List<String> getEvents() {
		return events;
	}

	private void listen(final ServerSocket server, final boolean disk) {
		new Thread(() -> {
			while (true) {
				try {
					final Socket socket = server.accept();
					new Thread(() -> {
						try (Socket connection = socket) {
							DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
							if (disk)
								serveDisk(in, new DataOutputStream(new BufferedOutputStream(connection.getOutputStream())));
							else
								serveConsole(in);
						} catch (IOException e) {
							log("connection closed");
						}
					}).start();
				} catch (IOException e) {
					log("cannot accept: " + e);
					return;
				}
			}
		}).start();
	}

	private void serveDisk(DataInputStream in, DataOutputStream out) throws IOException {
		byte kind = in.readByte();
		String service = in.readUTF();
		String userId = in.readUTF();
		String pass = in.readUTF();
		int retCode = !user.equals(userId) || !password.equals(pass) ? WRONG_LOGIN
				: kind > 0 && kind < SERVICES.length && SERVICES[kind].equals(service) ? 0 : UNKNOWN_SERVICE;
		log(service + " asked for by " + userId + ": return code " + retCode);
		out.writeInt(retCode);
		out.flush();
		ByteArrayOutputStream upload = null;
		long size = 0;
		while (retCode == 0) {
			byte type = in.readByte();
			byte[] payload = new byte[in.readShort()];
			in.readFully(payload);
			ByteBuffer args = ByteBuffer.wrap(payload);
			int status = 0;
			if (type == SuperDiskInterface.DATA_WRITE_MSG) {
				upload.write(payload);
				if (upload.size() < size)
					continue;
				image = upload.toByteArray();
				log("stored an image of " + image.length + " bytes");
			} else if (type == SuperDiskInterface.MASS_STORAGE_RESET_MSG) {
				log("upload cancelled");
			} else switch (args.get()) {
			case SuperDiskInterface.UPLOAD:
				size = args.getLong();
				upload = new ByteArrayOutputStream();
				log("upload of " + size + " bytes started");
				break;
			case SuperDiskInterface.MOUNT:
				if (kind == SPInterface.REMOTE_DISK_SERVICE) {
					byte drives = args.get();
					int lunState = args.getInt();
					log(String.format("mounted %d drives, LUN state 0x%08X, serial number %s", drives, lunState,
							new String(payload, 6, payload.length - 6, "US-ASCII")));
				} else if (image == null) {
					status = 1;
					log("no image to mount");
				} else
					log("mounted the image" + (args.get() == 1 ? ", write protected" : ""));
				break;
			case SuperDiskInterface.UNMOUNT:
				log("unmounted");
				break;
			case SuperDiskInterface.REMOVE:
				image = null;
				log("removed the image");
				break;
			default:
				status = 1;
				log("unknown command " + payload[0]);
			}
			out.writeByte(SuperDiskInterface.COMMAND_STATUS_MSG);
			out.writeShort(SuperDiskInterface.COMMAND_STATUS_MSG_LEN);
			out.writeInt(status);
			out.flush();
		}
	}

	private void serveConsole(DataInputStream in) throws IOException {
		while (true) {
			byte type = in.readByte();
			byte[] payload = new byte[in.readUnsignedByte()];
			in.readFully(payload);
			if (type == VideoProtocol.KEY_REPEAT_MSG)
				log("key repeat " + (payload[0] == 1 ? "on" : "off"));
			else {
				StringBuilder usages = new StringBuilder();
				for (int i = 2; i < payload.length; i++)
					if (payload[i] != 0)
						usages.append(String.format(" 0x%02X", payload[i]));
				log(String.format("keys: modifiers 0x%02X, usages%s", payload[0], usages));
			}
		}
	}

	private void log(String event) {
		System.out.println("service processor: " + event);
		events.add(event);
	}
}
