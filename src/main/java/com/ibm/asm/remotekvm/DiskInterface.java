package com.ibm.asm.remotekvm;

import com.ibm.itme.rpz.applet.ui.rmtmedia.MountDialog;

import java.awt.Component;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * A local disk or flash drive that the service processor reads through the virtual drive.
 */
public class DiskInterface extends SuperDiskInterface {

	public DiskInterface(Vector deviceList) {
		super(deviceList);
	}

	/**
	 * Does nothing, so mount works without an upload step.
	 */
	public void upload(Component c, boolean lockState) {
		// A live disk is read where it is: there is nothing to upload.
	}

	/**
	 * The block is the MOUNT byte, the drive count byte, the 4-byte LUN state and the ASCII
	 * serial; serial "AB12" makes 6 + 4 = 10 bytes. Status changes only on success.
	 */
	public void mount(boolean lockState, int port, MountDialog mountDialog) throws RDiskException {
		setDevicesProperties(lockState);
		byte[] sn = getDeviceSN().getBytes(StandardCharsets.US_ASCII);
		try {
			if (sp.command(ByteBuffer.allocate(6 + sn.length).put((byte) MOUNT).put(getNumberOfDrives())
					.putInt(getLunState()).put(sn).array()) != 0)
				throw new RDiskException("The service processor refused to mount the disk.");
		} catch (IOException e) {
			throw new RDiskException(e.getMessage());
		}
		status = MOUNT;
	}

	public void umount(boolean lockState, int port) throws IOException {
		// deSelectDevices runs even when the unmount is refused; status then keeps its earlier
		// value.
		int result = sp.command(new byte[] { UNMOUNT });
		deSelectDevices();
		if (result != 0)
			throw new IOException("The service processor refused to unmount the disk.");
		status = UNMOUNT;
	}

	public void removeImage(Component c, boolean lockState) {
		// A live disk has no image on the card to remove.
	}

	public void cleanup() {
		deSelectDevices();
		destroyConnection();
	}
}
