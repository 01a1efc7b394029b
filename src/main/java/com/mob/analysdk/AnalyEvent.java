/*
 * Holds one analytics event, stamped with device uptime when created, and turns it into a map or
 * JSON string for storage. The reporter later fills uid and properties and rebases the timestamp
 * onto server time.
 */
package com.mob.analysdk;

import android.os.SystemClock;
import android.text.TextUtils;

import com.mob.analysdk.request.Logger;
import com.mob.tools.utils.Hashon;

import java.util.HashMap;

public class AnalyEvent {

	public String eventName;
	public String roleId;
	public String uid;
	public long timestamp;
	public HashMap<String, Object> data;
	public HashMap<String, Object> properties;

	public AnalyEvent(String eventName) {
		this.eventName = eventName;
		// Milliseconds since boot, not wall-clock time; EventReporter.addEvent converts it to
		// server time before storage.
		timestamp = SystemClock.elapsedRealtime();
		roleId = null;
	}

	public AnalyEvent(String eventName, String roleId) {
		this.eventName = eventName;
		timestamp = SystemClock.elapsedRealtime();
		this.roleId = roleId;
	}

	public HashMap<String, Object> toHashMap() {
		HashMap<String, Object> hashMap = new HashMap<>();

		// Without a uid nothing else is written, so such an event serializes as an empty map.
		if (TextUtils.isEmpty(uid)) {
			return hashMap;
		}
		try {
			if (!TextUtils.isEmpty(roleId)) {
				hashMap.put("roleId", roleId);
			}
			hashMap.put("uid", uid);
			hashMap.put("eventName", eventName);
			hashMap.put("timestamp", timestamp);

			if (data != null) {
				hashMap.put("data", data);
			}
			if (properties != null) {
				hashMap.put("properties", properties);
			}

		} catch (Throwable t) {
			Logger.getInstance().w(t);
		}
		return hashMap;
	}

	@Override
	public String toString() {
		Hashon hashon = new Hashon();
		return hashon.fromHashMap(this.toHashMap());
	}

}
