package com.mob.tools.network;

/**
 * Stand-in for MobTools' HttpResponseCallback (not served by any registry): reads the response of
 * a NetworkHelper request.
 */
public interface HttpResponseCallback {

	void onResponse(HttpConnection conn) throws Throwable;
}
