/*
 * Holds the user and optional role of a game event next to free-form fields, and merges them into
 * one map for reporting.
 */
package com.mob.game;

import java.util.HashMap;

/**
 * Common part of the game events (account, role and pay events): the user and role they belong
 * to and their own fields, which toHashMap hands on as the event's data.
 */
public class BaseEventGame {
	public String userId;
	public String roleId;
	public final HashMap<String, Object> fields = new HashMap<String, Object>();

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public HashMap<String, Object> toHashMap() {
		HashMap<String, Object> map = new HashMap<String, Object>(fields);
		// These keys are set after the fields are copied, so they win over same-named entries;
		// userId is put even when null, roleId only when set.
		map.put("userId", userId);
		if (roleId != null) {
			map.put("roleId", roleId);
		}
		return map;
	}
}
