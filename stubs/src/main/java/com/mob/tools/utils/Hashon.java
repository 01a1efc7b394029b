package com.mob.tools.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Stand-in for MobTools' Hashon (not served by any registry): JSON text to and from HashMap, with
 * nested objects as HashMap and arrays as ArrayList, over org.json.
 */
public class Hashon {

	/** The map of a JSON object text; null when the text is empty or not a JSON object. */
	public HashMap<String, Object> fromJson(String json) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			return toMap(new JSONObject(json));
		} catch (Throwable t) {
			return null;
		}
	}

	/** The JSON text of a map; a null map gives "{}". */
	public String fromHashMap(HashMap<String, Object> map) {
		return map == null ? "{}" : new JSONObject(map).toString();
	}

	private static HashMap<String, Object> toMap(JSONObject object) throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toValue(object.get(key)));
		}
		return map;
	}

	private static Object toValue(Object value) throws Exception {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		}
		return value == JSONObject.NULL ? null : value;
	}
}
