package com.mob.tools.network;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Stand-in for MobTools' NetworkHelper (not served by any registry): an HTTP POST of a byte body
 * over HttpURLConnection, whose response goes to the callback.
 */
public class NetworkHelper {

	public static class NetworkTimeOut {
		public int readTimout;
		public int connectionTimeout;
	}

	/** Posts body with headers; params and chunkLength are not used by the SDK (null and 0). */
	public void httpPost(String url, ArrayList<KVPair<String>> params, byte[] body,
			ArrayList<KVPair<String>> headers, int chunkLength, HttpResponseCallback callback,
			NetworkTimeOut timeout) throws Throwable {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			if (timeout != null) {
				conn.setConnectTimeout(timeout.connectionTimeout);
				conn.setReadTimeout(timeout.readTimout);
			}
			if (headers != null) {
				for (KVPair<String> header : headers) {
					// HttpURLConnection sets Content-Length itself from the fixed length below.
					if (!"Content-Length".equalsIgnoreCase(header.name)) {
						conn.setRequestProperty(header.name, header.value);
					}
				}
			}
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (callback != null) {
				callback.onResponse(new HttpConnection(conn));
			}
		} finally {
			conn.disconnect();
		}
	}
}
