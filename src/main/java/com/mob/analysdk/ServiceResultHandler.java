/*
 * Handles the outcomes of a user-identify request: a normal result clears saved user info, a
 * repeat result waits and resends, a one-off result does nothing.
 */
package com.mob.analysdk;

import com.mob.analysdk.webs.ServiceResultServlet;

class ServiceResultHandler implements ServiceResultServlet {

	final IdentifyCallback callback;

	ServiceResultHandler(final IdentifyCallback callback) {
		this.callback = callback;
	}

	@Override
	public void callNormal() {

		callback.reporter.configStore.setUserInfo(null);

	}

	@Override
	public void callCircle() {
		callback.reporter.retryIdentify(callback.event);
	}

	@Override
	public void onceReturn() {

	}

}
