package com.ibm.itme.rpz.network;

/**
 * A blade's address, as given.
 */
public class IpData {

	private String address;

	/**
	 * Kept as given, not parsed or checked; the example passes 127.0.0.11.
	 */
	public IpData(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}
}
