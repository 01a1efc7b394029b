/*
 * Adds no behaviour of its own: success deletes the batch's rows through BatchCallback, keyed by
 * the batch ids.
 */
package com.mob.analysdk;

import android.content.Context;

import com.mob.analysdk.storage.EventBatch;

/**
 * Result of a batch that ServiceTask sends again; handled like the first upload's BatchCallback.
 */
class ResendBatchCallback extends BatchCallback {

	ResendBatchCallback(EventReporter reporter, Context context, EventBatch batch) {
		super(reporter, batch);
	}

}
