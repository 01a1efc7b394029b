/*
 * Maps a server error code onto one of three servlet actions; callers create an instance, attach a
 * servlet, then call handleError.
 */
package com.mob.analysdk.webs;

import com.mob.tools.utils.Hashon;

import java.util.HashMap;

/**
 * Hands a server error code to a servlet: 4109001 and 4109004 to callNormal, a code with 500 in
 * it to callCircle, any other to onceReturn (the codes the SDK's config check tells apart).
 */
public class ServiceCaller {
	private ServiceResultServlet servlet;

	/** A caller of its own for each use, so that concurrent requests keep their servlets apart. */
	public static ServiceCaller getInstance() {
		return new ServiceCaller();
	}

	/** The "code" of a JSON error text; "" when there is none. */
	public static String parseError(String message) {
		HashMap<String, Object> map = new Hashon().fromJson(message);
		// Unparseable text and a map without "code" both give "".
		if (map == null || map.get("code") == null) {
			return "";
		}
		return String.valueOf(map.get("code"));
	}

	public ServiceCaller setServlet(ServiceResultServlet servlet) {
		this.servlet = servlet;
		return this;
	}

	/**
	 * An empty code, as parseError gives for a message without a code, ends in onceReturn.
	 */
	public void handleError(String errorCode) {
		if (servlet == null || errorCode == null) {
			return;
		}
		if (errorCode.equals("4109001") || errorCode.equals("4109004")) {
			servlet.callNormal();
		} else if (errorCode.contains("500")) {
			servlet.callCircle();
		} else {
			servlet.onceReturn();
		}
	}
}
