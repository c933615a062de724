/*
 * Opens an HttpURLConnection for the URI with Basic authorization built from the session's user
 * and password. It writes a UTF-8 body when one is given and reads the whole answer into a
 * Response. For status 400 and above it reads the error stream and takes the first ReturnCode
 * number in the body; below 400 that field is 0.
 */
package com.ibm.itme.rpz.restservice;

import com.ibm.itme.rpz.utils.Session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sends one HTTP(S) request to the management server as the session's user.
 */
public class Request {

	/**
	 * Matches a JSON member such as "ReturnCode" : 12 and captures its digits.
	 */
	private static final Pattern RETURN_CODE = Pattern.compile("\"ReturnCode\"\\s*:\\s*(\\d+)");

	/**
	 * @param body written when not null
	 * @param contentType the body's content type; "" means JSON
	 * @param useCaches whether the connection may use caches
	 * @param timeout connect and read timeout in ms
	 */
	public static Response processRequest(Session session, String uri, String method, String body,
			String contentType, boolean useCaches, int timeout) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		connection.setRequestMethod(method);
		String credentials = session.getUserId() + ":" + session.getPassword();
		connection.setRequestProperty("Authorization",
				"Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		connection.setUseCaches(useCaches);
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		if (body != null) {
			connection.setDoOutput(true);
			// An empty content type falls back to JSON; a null content type with a non-null body
			// throws NullPointerException.
			connection.setRequestProperty("Content-Type", contentType.isEmpty() ? "application/json" : contentType);
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
		}
		int code = connection.getResponseCode();
		String data = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
		Matcher returnCode = RETURN_CODE.matcher(data);
		// For example, status 404 with body {"ReturnCode": 12} gives a request return code of 12,
		// while status 200 with the same body gives 0.
		return new Response(code, code >= 400 && returnCode.find() ? Integer.parseInt(returnCode.group(1)) : 0, data);
	}

	private static String read(InputStream in) throws IOException {
		// When the error stream is null the result is an empty string, which matches no
		// ReturnCode.
		if (in == null)
			return "";
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			data.write(buffer, 0, n);
		in.close();
		return new String(data.toByteArray(), StandardCharsets.UTF_8);
	}
}
