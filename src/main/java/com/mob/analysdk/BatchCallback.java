/*
 * Holds the reporter for its context and the batch for its row ids, the two things the success
 * path needs to remove the sent events from storage.
 */
package com.mob.analysdk;

import com.mob.analysdk.request.ResultCallback;
import com.mob.analysdk.storage.EventBatch;
import com.mob.analysdk.storage.EventStore;

/**
 * Result of uploading one batch: success deletes the batch's rows from table_event; on an error
 * the rows stay and go again with the next upload.
 */
class BatchCallback extends ResultCallback {

	final EventReporter reporter;
	final EventBatch batch;

	BatchCallback(EventReporter reporter, EventBatch batch) {
		this.reporter = reporter;
		this.batch = batch;
	}

	@Override
	protected void deliverSuccess(Object result) {
		// Deletes only the ids collected when the batch was built, so events stored after that
		// moment are left for a later upload.
		EventStore.deleteEvents(reporter.context, batch.ids);
	}

}
