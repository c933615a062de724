package com.ibm.asm.bladecenter.remotecontrol.networkservices;

/**
 * The service processor to log in to, and the user and password to log in with.
 */
public class AuthCredential {

	private String hostID;
	private String userID;
	private String password;

	/**
	 * SPInterface.start writes the user and password into its service request.
	 */
	public AuthCredential(String hostID, String userID, String password) {
		this.hostID = hostID;
		this.userID = userID;
		this.password = password;
	}

	public String getHostID() {
		return hostID;
	}

	public String getUserID() {
		return userID;
	}

	public String getPassword() {
		return password;
	}
}
