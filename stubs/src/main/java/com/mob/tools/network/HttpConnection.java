package com.mob.tools.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for MobTools' HttpConnection (not served by any registry): the response side of an
 * HttpURLConnection.
 */
public class HttpConnection {
	private final HttpURLConnection conn;

	HttpConnection(HttpURLConnection conn) {
		this.conn = conn;
	}

	public int getResponseCode() throws IOException {
		return conn.getResponseCode();
	}

	public Map<String, List<String>> getHeaderFields() {
		return conn.getHeaderFields();
	}

	public InputStream getInputStream() throws IOException {
		return conn.getInputStream();
	}

	public InputStream getErrorStream() {
		return conn.getErrorStream();
	}
}
