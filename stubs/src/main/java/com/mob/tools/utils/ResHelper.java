package com.mob.tools.utils;

import android.content.Context;

/**
 * Stand-in for MobTools' ResHelper (not served by any registry): the cast and screen-size helpers
 * the analytics SDK calls.
 */
public class ResHelper {

	/** obj as the type of defaultValue; defaultValue when obj is null or of another type. */
	@SuppressWarnings("unchecked")
	public static <T> T forceCast(Object obj, T defaultValue) {
		if (obj == null || (defaultValue != null && !defaultValue.getClass().isInstance(obj))) {
			return defaultValue;
		}
		return (T) obj;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
