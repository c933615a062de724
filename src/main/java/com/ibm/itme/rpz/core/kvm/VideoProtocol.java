package com.ibm.itme.rpz.core.kvm;

import com.ibm.itme.rpz.utils.GlobalLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;

/**
 * Sends keyboard messages to the remote console, each framed as a type byte, a length byte and
 * the payload.
 */
public class VideoProtocol {

	public final static byte KEYBOARD_REPORT_MSG = 0x01;
	public final static byte KEY_REPEAT_MSG = 0x02;

	private OutputStream out;

	public VideoProtocol(OutputStream out) {
		this.out = out;
	}

	public void setKeyRepeat(boolean repeat) {
		send(KEY_REPEAT_MSG, new byte[] { (byte) (repeat ? 1 : 0) });
	}

	/**
	 * @param report the 8-byte USB boot keyboard report
	 */
	public void sendKeyboardReport(byte[] report) {
		send(KEYBOARD_REPORT_MSG, report);
	}

	/**
	 * Synchronized so that messages from several threads do not interleave; a failure is logged
	 * and the message is lost.
	 */
	private synchronized void send(byte type, byte[] payload) {
		try {
			out.write(type);
			// One length byte: write keeps only the low 8 bits, so payloads must stay under 256
			// bytes.
			out.write(payload.length);
			out.write(payload);
			out.flush();
		} catch (IOException e) {
			GlobalLogger.getLogger().log(Level.SEVERE, "Could not send to the remote console.", e);
		}
	}
}
