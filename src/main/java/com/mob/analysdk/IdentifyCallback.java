/*
 * Reacts to the server's answer to a user-identify request: success drops the pending user info,
 * and an error body is parsed as JSON to decide whether to resend the event after a pause and
 * whether the info can be dropped anyway.
 */
package com.mob.analysdk;

import android.text.TextUtils;

import com.mob.analysdk.request.ResultCallback;
import com.mob.analysdk.webs.ServiceCaller;
import com.mob.analysdk.webs.ServiceResultServlet;
import com.mob.tools.utils.Hashon;

import java.util.HashMap;

/**
 * Handles the result of sending identified user info. Success or error code 4109001/4109004 clears
 * the stored user info; other errors keep it.
 */
class IdentifyCallback extends ResultCallback {

	final EventReporter reporter;
	final ReportEvent event;

	IdentifyCallback(EventReporter reporter,ReportEvent event) {
		this.reporter = reporter;
		this.event = event;
	}

	@Override
	protected void deliverSuccess(Object result) {
		reporter.configStore.setUserInfo(null);
	}

	@Override
	protected void deliverError(Throwable t) {
		Hashon hashon = new Hashon();
		// The error message is read as JSON; if no map comes out, nothing is done.
		HashMap<String, Object> hashMap = hashon.fromJson(t.getMessage());

		if (hashMap != null) {
			// String.valueOf turns a missing status into "null", so the 500 branch below is
			// skipped in that case.
			String status = String.valueOf(hashMap.get("status"));
			String message = (String) hashMap.get("error");
			// parseError gives "" when the message carries no code, so the equals checks further
			// down never meet null.
			String errorCode = ServiceCaller.parseError(message);

			// On status 500 it waits 10 s, resends with this same callback and passes the error
			// code to ServiceCaller.
			if (!TextUtils.isEmpty(status) && status.equals("500")) {
				long waitStart = System.currentTimeMillis();
				while (true) {
					if (System.currentTimeMillis() - waitStart < EventReporter.waitMillis) {

					} else {
						break;
					}
				}
				// Resends the same event text with this same callback, so another status 500 runs
				// this branch again.
				reporter.requester.identifyUser(event.toString(), this);
				ServiceResultServlet servlet = new ServiceResultHandler(this);

				ServiceCaller.getInstance().setServlet(servlet).handleError(errorCode);
			}

			// Checked whatever the status was, and after any resend above.
			if (errorCode.equals("4109004") || errorCode.equals("4109001")) {
				reporter.configStore.setUserInfo(null);
			}
		}
	}

}
