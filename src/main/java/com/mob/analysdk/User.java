/*
 * Holds a user's profile as a mutable field map, which toHashMap hands out as a separate copy.
 */
package com.mob.analysdk;

import java.util.HashMap;

/**
 * The profile of an identified user (AnalySDK.identifyUser): its fields go to the server as the
 * user's data.
 */
public class User {
	public final HashMap<String, Object> fields = new HashMap<String, Object>();

	public HashMap<String, Object> toHashMap() {
		return new HashMap<String, Object>(fields);
	}
}
