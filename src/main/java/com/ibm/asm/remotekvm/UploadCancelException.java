package com.ibm.asm.remotekvm;

/**
 * The upload of an image was cancelled.
 */
public class UploadCancelException extends Exception {

	/**
	 * Thrown after a cancelled upload was reset on the service processor.
	 */
	public UploadCancelException(String message) {
		super(message);
	}
}
