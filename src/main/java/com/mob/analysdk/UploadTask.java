package com.mob.analysdk;

import android.content.Context;

import com.mob.analysdk.storage.EventBatch;

/**
 * Result of a batch that ServiceTask sends again; handled like the first upload's BatchCallback.
 */
class UploadTask extends BatchCallback {

	UploadTask(EventReporter reporter, Context context, EventBatch batch) {
		super(reporter, batch);
	}

}
