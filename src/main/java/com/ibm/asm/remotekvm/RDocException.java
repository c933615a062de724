package com.ibm.asm.remotekvm;

/**
 * An error of the service processor's card service.
 */
public class RDocException extends Exception {

	/**
	 * Thrown by ImageInterface for a nonzero status or a wrapped I/O error.
	 */
	public RDocException(String message) {
		super(message);
	}
}
