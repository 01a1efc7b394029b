/*
 * Static entry point for the analytics API: each public call first ensures a single SdkCore
 * exists, then forwards to it. Every method is synchronized on the class, so calls from different
 * threads reach SdkCore one at a time, and SdkCore only queues the work for a background worker.
 * The class initializer derives the numeric version and builds the core as soon as the class
 * loads.
 */
package com.mob.analysdk;

import com.mob.game.GameUserEvent;
import com.mob.game.PayEvent;
import com.mob.game.RoleEvent;

import java.util.HashMap;

import org.json.JSONObject;

public class AnalySDK {

	/** sdk版本号字符串 */
	public static final String SDK_VERSION_NAME = "1.1.1";

	/** sdk版本号 */
	public static final int SDK_VERSION_CODE;

	/** sdk标识 */
	public static String sdkTag = "ANALYSDK";

	static {
		// Packs each dotted part into two decimal digits: "1.1.1" gives 1, then 101, then 10101; a
		// part of 100 or more would spill into the next slot.
		int versionCode = 0;
		String[] versionParts = SDK_VERSION_NAME.split("\\.");
		for (String versionPart : versionParts) {
			versionCode = versionCode * 100 + Integer.parseInt(versionPart);
		}
		SDK_VERSION_CODE = versionCode;

		init();
	}

	private static SdkCore impl;

	/**
	 * Creates the core at most once; later calls find impl set and return at once. impl and
	 * initSDK have no initializers, so the values written here during class initialization stay.
	 */
	private static synchronized void init() {
		if (impl == null) {
			initSDK = true;
			impl = new SdkCore();
		}
	}

	/**
	 * Set true when the core is first created; nothing in this class clears it.
	 */
	public static boolean initSDK;

	/**
	 *
	 * 结束统计代码段代表的功能。
	 *
	 */
	public static synchronized void behaviorEnd(String eventName, String eventTag, HashMap<String, Object> events) {
		init();
		impl.behaviorEnd(eventName, eventTag, events);
	}

	/**
	 *
	 * 结束统计代码段代表的功能，不包含标签信息
	 *
	 */
	public static synchronized void behaviorEnd(String eventName, HashMap<String, Object> events) {
		init();
		impl.behaviorEnd(eventName, null, events);
	}

	/**
	 *
	 * 开始统计代码段代表的功能。
	 *
	 */
	public static synchronized void behaviorStart(String eventName, String eventTag, HashMap<String, Object> events) {
		init();
		impl.behaviorStart(eventName, eventTag, events);
	}

	/**
	 *
	 * 开始统计代码段代表的功能，不包含标签信息
	 *
	 */
	public static synchronized void behaviorStart(String eventName, HashMap<String, Object> events) {
		init();
		impl.behaviorStart(eventName, null, events);
	}

	/**
	 *
	 * 登录一个用户。
	 *
	 */
	public static synchronized void identifyUser(String userId, User user) {
		init();
		impl.identifyUser(userId, user);
	}

	/**
	 *
	 * 创建当前使用游戏的一个新角色。
	 *
	 */
	public static synchronized void roleCreate(RoleEvent roleEvent) {
		init();
		impl.roleCreate(roleEvent);
	}

	/**
	 *
	 * 当前用户指定角色登录。
	 *
	 */
	public static synchronized void roleLogin(RoleEvent roleEvent) {
		init();
		impl.roleLogin(roleEvent);
	}

	/**
	 *
	 * 当前用户修改指定角色信息。
	 *
	 */
	public static synchronized void roleUpdate(RoleEvent roleEvent) {
		init();
		impl.roleUpdate(roleEvent);
	}

	/**
	 *
	 * 位置相关信息。
	 *
	 */
	public static synchronized void setLocation(double longitude, double latitude) {
		init();
		impl.setLocation(longitude, latitude);
	}

	/**
	 *
	 * 统计一个事件。
	 *
	 */
	public static synchronized void trackEvent(String eventName) {
		// Passes an empty map rather than null, so the event still carries a data entry.
		trackEvent(eventName, new HashMap<String, Object>());
	}

	/**
	 *
	 * 统计一个事件。
	 *
	 */
	public static synchronized void trackEvent(String eventName, HashMap<String, Object> events) {
		init();
		impl.trackEvent(eventName, events);
	}

	/**
	 *
	 * 统计一个事件。
	 *
	 */
	public static synchronized void trackEvent(String eventName, JSONObject events) {
		// The JSON is converted to a map inside SdkCore; a null object leaves the event without
		// data.
		init();
		impl.trackEvent(eventName, events);
	}

	/**
	 *
	 * 上传付费事件所有业务数据
	 *
	 */
	public static synchronized void trackPayEvent(PayEvent payEvent) {
		init();
		impl.trackPay(payEvent);
	}

	/**
	 *
	 * 当前用户指定账号登录。
	 *
	 */
	public static synchronized void userLogin(GameUserEvent userEvent) {
		init();
		impl.userLogin(userEvent);
	}

	/**
	 *
	 * 当前用户注册指定账号。
	 *
	 */
	public static synchronized void userRegist(GameUserEvent userEvent) {
		init();
		impl.userRegist(userEvent);
	}

	/**
	 *
	 * 当前用户修改指定账号信息。
	 *
	 */
	public static synchronized void userUpdate(GameUserEvent userEvent) {
		init();
		impl.userUpdate(userEvent);
	}

}
