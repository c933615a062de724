package com.ibm.itme.rpz.utils;

/**
 * The management server that the client talks to, and the user that it logs in as.
 */
public class Session {

	private String hostName;
	private String userId;
	private String password;

	/**
	 * Request sends the user and password as HTTP Basic authorization.
	 */
	public Session(String hostName, String userId, String password) {
		this.hostName = hostName;
		this.userId = userId;
		this.password = password;
	}

	/**
	 * @return the host name as it stands in a URL: an IPv6 literal goes in brackets
	 */
	public String getHostNameURL() {
		return hostName.indexOf(':') >= 0 ? "[" + hostName + "]" : hostName;
	}

	public String getUserId() {
		return userId;
	}

	public String getPassword() {
		return password;
	}
}
