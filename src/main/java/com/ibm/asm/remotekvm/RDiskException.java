package com.ibm.asm.remotekvm;

/**
 * An error of the remote disk.
 */
public class RDiskException extends Exception {

	/**
	 * Thrown by DiskInterface.mount for a refusal or a wrapped I/O error.
	 */
	public RDiskException(String message) {
		super(message);
	}
}
