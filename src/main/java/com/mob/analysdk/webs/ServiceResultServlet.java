package com.mob.analysdk.webs;

/**
 * What to do with a request the server answered with an error code (see ServiceCaller).
 */
public interface ServiceResultServlet {

	/** The server has settled the request: drop what is kept for it. */
	void callNormal();

	/** Send the request again. */
	void callCircle();

	/** Leave it as it is. */
	void onceReturn();
}
