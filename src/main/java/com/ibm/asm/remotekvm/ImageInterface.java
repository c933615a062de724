/*
 * Uploads the first device's image file to the service processor over the card service connection,
 * then mounts, unmounts or removes it with command blocks. The status field moves from UPLOAD to
 * UPLOADED or UPLOADCANCEL, then to MOUNT, UNMOUNT or REMOVE. Mount uploads first unless the
 * status is already UPLOADED. Transport errors and nonzero status answers from command blocks
 * become RDocException through command and check.
 */
package com.ibm.asm.remotekvm;

import com.ibm.itme.rpz.applet.ui.rmtmedia.MountDialog;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Vector;

import javax.swing.ProgressMonitor;

/**
 * The image on the card: the image file of the first device is uploaded to the service processor,
 * which mounts it.
 */
public class ImageInterface extends SuperDiskInterface {

	public ImageInterface(Vector deviceList) {
		super(deviceList);
	}

	public void upload(Component c, boolean lockState) throws UploadCancelException, RDocException {
		File image = new File(getCurrentDevice((byte) 0).FilePathName);
		long size = image.length();
		ProgressMonitor monitor = new ProgressMonitor(c, "Uploading " + image.getName(), null, 0, 100);
		status = UPLOAD;
		try (InputStream in = new FileInputStream(image)) {
			// The upload opens with a 9-byte block: the UPLOAD state byte followed by the file
			// length as a big-endian long.
			command(ByteBuffer.allocate(9).put((byte) UPLOAD).putLong(size).array());
			// Each data message carries at most MAX_MSG_LEN minus 3 bytes, the 3 being the size of
			// the type byte and 2-byte length that send puts in front.
			byte[] piece = new byte[MAX_MSG_LEN - 3];
			long sent = 0;
			for (int n; (n = in.read(piece)) > 0;) {
				// Cancel is checked before each piece. It sends a reset message with no payload
				// and reads its status without checking it. It leaves status at UPLOADCANCEL, so a
				// later mount uploads again.
				if (monitor.isCanceled()) {
					sp.send(MASS_STORAGE_RESET_MSG, piece, 0);
					sp.readStatus();
					status = UPLOADCANCEL;
					throw new UploadCancelException("The upload of " + image.getName() + " was cancelled.");
				}
				sp.send(DATA_WRITE_MSG, piece, n);
				sent += n;
				// Progress is a percentage; for example, 30,000 bytes sent of 120,000 gives 30. An
				// empty file never enters the loop, so this division is not reached with size 0.
				monitor.setProgress((int) (sent * 100 / size));
			}
			// A single status answers all the data messages, and it is read only after the last
			// one has been sent.
			check(sp.readStatus());
			status = UPLOADED;
		} catch (IOException e) {
			throw new RDocException(e.getMessage());
		} finally {
			monitor.close();
		}
	}

	public void mount(boolean lockState, int port, MountDialog mountDialog) throws UploadCancelException, RDocException {
		if (status != UPLOADED)
			upload(mountDialog, lockState);
		command(new byte[] { MOUNT, (byte) (lockState ? 1 : 0) });
		status = MOUNT;
	}

	public void umount(boolean lockState, int port) throws RDocException {
		command(new byte[] { UNMOUNT });
		status = UNMOUNT;
	}

	public void removeImage(Component c, boolean lockState) throws RDocException {
		command(new byte[] { REMOVE });
		status = REMOVE;
	}

	public void cleanup() {
		destroyConnection();
	}

	private void command(byte[] block) throws RDocException {
		try {
			check(sp.command(block));
		} catch (IOException e) {
			throw new RDocException(e.getMessage());
		}
	}

	private static void check(int status) throws RDocException {
		if (status != 0)
			throw new RDocException("The service processor answered status " + status + ".");
	}
}
