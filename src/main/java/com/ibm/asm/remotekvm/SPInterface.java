package com.ibm.asm.remotekvm;

import com.ibm.asm.bladecenter.remotecontrol.networkservices.AuthCredential;
import com.ibm.asm.bladecenter.remotecontrol.networkservices.InvalidServiceRequestException;
import com.ibm.asm.bladecenter.remotecontrol.networkservices.ServiceEntry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * The connection to a service of the service processor. The request names the kind of service,
 * the entry and the user, and is answered by a 4-byte return code; then each message is a type
 * byte, a 2-byte length and at most 64 payload bytes.
 */
public class SPInterface {

	/**
	 * The first byte of the service request picks the service.
	 */
	public final static byte REMOTE_DISK_SERVICE = 1;
	public final static byte CARD_SERVICE = 2;

	private String hostID;
	private Socket socket;
	private DataInputStream in;
	private DataOutputStream out;

	public SPInterface(String hostID) {
		this.hostID = hostID;
	}

	/**
	 * Asks for the remote disk service; start below asks for the card service.
	 */
	public void startRD(int port, AuthCredential authCred, ServiceEntry entry) throws IOException {
		start(REMOTE_DISK_SERVICE, port, authCred, entry);
	}

	public void start(int port, AuthCredential authCred, ServiceEntry entry) throws IOException {
		start(CARD_SERVICE, port, authCred, entry);
	}

	/**
	 * writeUTF sends a 2-byte length and modified UTF-8, so each string must encode to at most
	 * 65535 bytes.
	 */
	private void start(byte service, int port, AuthCredential authCred, ServiceEntry entry) throws IOException {
		socket = new Socket(hostID, port);
		in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		out.writeByte(service);
		out.writeUTF(entry.getName());
		out.writeUTF(authCred.getUserID());
		out.writeUTF(authCred.getPassword());
		// The request sits in the buffered stream until flushed; without this, readInt would wait
		// for an answer to a request never sent.
		out.flush();
		int retCode = in.readInt();
		if (retCode != 0) {
			// A refused connection is closed before the return code is thrown.
			stop();
			throw new InvalidServiceRequestException(retCode);
		}
	}

	/**
	 * Only buffers the message; readStatus flushes. The length goes out as 2 bytes, so lengths
	 * above 65535 lose their high bits.
	 */
	public void send(byte type, byte[] payload, int length) throws IOException {
		out.writeByte(type);
		out.writeShort(length);
		out.write(payload, 0, length);
	}

	/**
	 * @return the status of the last command, 0 when it is done
	 */
	public int readStatus() throws IOException {
		out.flush();
		// The answer must be a command status message of the expected length; its 4-byte body is
		// the status.
		if (in.readByte() != SuperDiskInterface.COMMAND_STATUS_MSG
				|| in.readShort() != SuperDiskInterface.COMMAND_STATUS_MSG_LEN)
			throw new IOException("The service processor did not answer with a command status.");
		return in.readInt();
	}

	/**
	 * Sends a command block: the transfer state, then its arguments.
	 * @return its status
	 */
	public int command(byte[] block) throws IOException {
		send(SuperDiskInterface.COMMAND_BLOCK_MSG, block, block.length);
		return readStatus();
	}

	public void stop() throws IOException {
		socket.close();
	}
}
