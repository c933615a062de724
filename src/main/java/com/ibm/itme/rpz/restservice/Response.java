package com.ibm.itme.rpz.restservice;

/**
 * What the management server answered to one request.
 */
public class Response {

	private int httpResponseCode;
	// The ReturnCode of an error body, else 0.
	private int requestReturnCode;
	private String httpResponseData;

	/**
	 * From Request.processRequest the data is never null: a missing body is an empty string.
	 */
	public Response(int httpResponseCode, int requestReturnCode, String httpResponseData) {
		this.httpResponseCode = httpResponseCode;
		this.requestReturnCode = requestReturnCode;
		this.httpResponseData = httpResponseData;
	}

	public int getHttpResponseCode() {
		return httpResponseCode;
	}

	public int getRequestReturnCode() {
		return requestReturnCode;
	}

	public String getHttpResponseData() {
		return httpResponseData;
	}
}
