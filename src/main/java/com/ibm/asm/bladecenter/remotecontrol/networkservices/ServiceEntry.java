package com.ibm.asm.bladecenter.remotecontrol.networkservices;

/**
 * Names the service asked for on the service processor.
 */
public class ServiceEntry {

	private String name;

	/**
	 * SPInterface.start writes this name into the request with writeUTF.
	 */
	public ServiceEntry(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
