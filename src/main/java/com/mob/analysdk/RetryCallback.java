/*
 * Keeps only the reporter, whose configStore is cleared on success; errors get ResultCallback's
 * own handling, since deliverError is not overridden.
 */
package com.mob.analysdk;

import com.mob.analysdk.request.ResultCallback;

/**
 * Result of the user info resent by EventReporter.retryIdentify: success clears the stored user
 * info; an error ends the retry.
 */
class RetryCallback extends ResultCallback {

	final EventReporter reporter;

	RetryCallback(EventReporter reporter) {
		this.reporter = reporter;
	}

	@Override
	protected void deliverSuccess(Object result) {
		reporter.configStore.setUserInfo(null);
	}

}
