package com.ibm.asm.bladecenter.remotecontrol.networkservices;

import java.io.IOException;

/**
 * The service processor refused a service request with this return code.
 */
public class InvalidServiceRequestException extends IOException {

	private int retCode;

	/**
	 * An IOException, so it leaves SPInterface.start through that method's throws clause.
	 */
	public InvalidServiceRequestException(int retCode) {
		super("Service request refused with return code " + retCode);
		this.retCode = retCode;
	}

	public int getRetCode() {
		return retCode;
	}
}
