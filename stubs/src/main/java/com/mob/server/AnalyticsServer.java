package com.mob.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the analytics server that com.mob.analysdk.request.ApiClient posts to. It listens
 * on 127.0.0.1 and takes /sdk/config, /sdk/event/track and /sdk/user/registry; it checks the
 * "ak" header against the app key and the "sign" header (upper-case hex HMAC-MD5 of the body
 * with the app secret) and records each request. The body is encrypted with an AES key that is
 * itself RSA-encrypted, and the key to open it is not in the code, so the server reads no body
 * and its answers are plain, unsigned JSON, which the SDK does not accept as a success.
 */
public class AnalyticsServer {

	/** One request as received. */
	public static class Request {
		public final String path;
		public final String ak;
		public final boolean signValid;
		public final String zip;
		public final int bodyLength;

		Request(String path, String ak, boolean signValid, String zip, int bodyLength) {
			this.path = path;
			this.ak = ak;
			this.signValid = signValid;
			this.zip = zip;
			this.bodyLength = bodyLength;
		}

		@Override
		public String toString() {
			return "POST " + path + " ak=" + ak + " sign " + (signValid ? "valid" : "INVALID")
					+ " zip=" + zip + " body=" + bodyLength + " bytes (encrypted)";
		}
	}

	private final String appKey;
	private final String appSecret;
	private final HttpServer server;
	private final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
	private volatile int status = 200;

	public AnalyticsServer(String appKey, String appSecret) throws Exception {
		this.appKey = appKey;
		this.appSecret = appSecret;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		for (String path : new String[] {"/sdk/config", "/sdk/event/track", "/sdk/user/registry"}) {
			server.createContext(path, this::handle);
		}
		server.start();
	}

	/** The base URL to give ApiClient (system property analysdk.host). */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The HTTP status of the following answers to requests with a valid ak and sign. */
	public void answerWith(int status) {
		this.status = status;
	}

	public List<Request> received() {
		synchronized (received) {
			return new ArrayList<Request>(received);
		}
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) {
		try {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1; ) {
				body.write(buf, 0, n);
			}
			String ak = exchange.getRequestHeaders().getFirst("ak");
			String sign = exchange.getRequestHeaders().getFirst("sign");
			boolean signValid = sign != null && sign.equals(hmacMd5Hex(body.toByteArray()));
			received.add(new Request(exchange.getRequestURI().getPath(), ak, signValid,
					exchange.getRequestHeaders().getFirst("zip"), body.size()));

			int code = !appKey.equals(ak) || !signValid ? 403 : status;
			String answer = code == 403 ? "{\"code\":403,\"error\":\"bad ak or sign\"}"
					: "{\"code\":" + code + "}";
			byte[] out = answer.getBytes("utf-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
			exchange.sendResponseHeaders(code, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		} catch (Throwable t) {
			exchange.close();
		}
	}

	private String hmacMd5Hex(byte[] data) throws Exception {
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec(appSecret.getBytes(), "HmacMD5"));
		StringBuilder sb = new StringBuilder();
		for (byte b : mac.doFinal(data)) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}
}
