/*
 * Keeps what is needed to act on a failed batch upload: the batch for its row ids, the context for
 * storage, and the sent content, zip flag, client and callback for a resend.
 */
package com.mob.analysdk.webs;

import android.content.Context;

import com.mob.analysdk.request.ApiClient;
import com.mob.analysdk.request.ResultCallback;
import com.mob.analysdk.storage.EventBatch;
import com.mob.analysdk.storage.EventStore;

/**
 * The servlet of one uploaded batch: callCircle sends it once more (with no servlet, so it is not
 * sent a third time), callNormal deletes its rows, onceReturn keeps them for the next upload.
 */
public class ServiceTask implements ServiceResultServlet {
	/** When the batch was first sent. */
	final long time;
	final String content;
	final boolean zip;
	final Context context;
	final EventBatch batch;
	final ApiClient apiClient;
	final ResultCallback callback;

	public ServiceTask(long time, String content, boolean zip, Context context, EventBatch batch,
			ApiClient apiClient, ResultCallback callback) {
		this.time = time;
		this.content = content;
		this.zip = zip;
		this.context = context;
		this.batch = batch;
		this.apiClient = apiClient;
		this.callback = callback;
	}

	@Override
	public void callNormal() {
		EventStore.deleteEvents(context, batch.ids);
	}

	@Override
	public void callCircle() {
		// Resends the stored content with the original zip flag and callback, so that callback
		// receives this attempt's result.
		apiClient.uploadLog(content, zip, callback, null);
	}

	/**
	 * Empty: nothing is deleted, so the rows remain in storage.
	 */
	@Override
	public void onceReturn() {

	}
}
