/*
 * Validates each public API call and turns it into work for EventWorker: game events become named
 * tracked events such as _login or _pay with their role id and fields, behavior calls carry their
 * name and tag inside the property map, and user identification becomes a ReportEvent. Nothing
 * here touches storage or the network; an accepted call ends in a worker send method. Construction
 * finds the application context and starts the worker.
 */
package com.mob.analysdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.mob.analysdk.request.Logger;
import com.mob.analysdk.storage.ConfigStore;
import com.mob.game.BaseEventGame;
import com.mob.game.GameUserEvent;
import com.mob.game.PayEvent;
import com.mob.game.RoleEvent;
import com.mob.tools.utils.Hashon;

import java.util.HashMap;

import org.json.JSONObject;

public class SdkCore {
	private ConfigStore configStore;
	private EventWorker worker;
	private Context context;
	private Hashon hashon;

	public SdkCore() {
		// The context comes from the current Application found through ActivityThread. If none is
		// found or the lookup throws, context, configStore and worker stay null.
		try {
			Logger.init();

			hashon = new Hashon();
			// 默认即获取上下文
			Application app = (Application ) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			if (app != null) {
				context = app.getApplicationContext();
				configStore = ConfigStore.getInstance(context);
				worker = EventWorker.getInstance(context);
				// start queues the startup work, so it is handled before any event sent through
				// this instance.
				worker.start();
			}

		} catch (Throwable t) {
			Logger.getInstance().w(t);
		}
	}

	/**
	 * An event without a user id takes the device id, which stays null until the worker has
	 * handled its startup message. An explicit id is saved as the current user, and addEvent then
	 * uses it as uid for later events.
	 */
	private void fillUserId(BaseEventGame event) {
		if (event != null) {
			if (TextUtils.isEmpty(event.getUserId())) {

				event.setUserId(worker.getDuid());
			} else {
				if (configStore != null) {
					configStore.setUserId(event.getUserId());
				}
			}
		}
	}

	private boolean isEmptyName(String name) {
		if (TextUtils.isEmpty(name)) {
			Logger.getInstance().d("The eventName is null!");
			return true;
		}

		return false;
	}

	public void setLocation(double longitude,double latitude){
		worker.setLocation(longitude,latitude);
	}
	/**
	 *
	 * 当前用户注册指定账号。
	 *
	 */
	public void userRegist(GameUserEvent event) {
		if (event == null) {
			Logger.getInstance().d("AnalySDK userRegist ", "The GameUserEvent of user is null!");
			return;
		}

		fillUserId(event);
		// The game event's fields become the data map; its role id goes to AnalyEvent and appears
		// as roleId when not empty.
		trackEvent("_register", event.roleId, event.toHashMap());
	}

	/**
	 *
	 * 上传付费事件所有业务数据
	 *
	 */
	public void trackPay(PayEvent event) {
		if (event == null) {
			Logger.getInstance().d("AnalySDK trackPayEvent ", "The payEvent of user is null!");
			return;
		}
		fillUserId(event);

		trackEvent("_pay", event.roleId, event.toHashMap());
	}

	/**
	 *
	 * 创建当前使用游戏的一个新角色。
	 *
	 */
	public void roleCreate(RoleEvent event) {
		if (event == null) {
			Logger.getInstance().d("AnalySDK roleCreate ", "The RoleEvent of user is null!");
			return;
		}

		fillUserId(event);
		trackEvent("_newRole", event.roleId, event.toHashMap());
	}

	/**
	 *
	 * 登录一个用户。
	 *
	 */
	public void identifyUser(String userId, User user) {
		// Only the id and the user's map are forwarded; saving the id locally happens on the
		// worker thread in EventReporter.identifyUser.
		if (TextUtils.isEmpty(userId) || user == null) {
			Logger.getInstance().d("AnalySDK identifyUser ", "The useId of user is null!");
			return;
		}
		ReportEvent userInfo = new ReportEvent();
		userInfo.userId = userId;
		userInfo.data = user.toHashMap();
		worker.sendUserInfo(userInfo);
	}

	/**
	 *
	 * 统计一个事件。
	 *
	 */
	public void trackEvent(String eventName, String roleId, HashMap<String, Object> events) {
		if (isEmptyName(eventName)) {
			return;
		}

		AnalyEvent event = new AnalyEvent(eventName, roleId);
		event.data = events;
		worker.sendEvent(event);
	}

	/**
	 *
	 * 统计一个事件。
	 *
	 */
	public void trackEvent(String eventName, HashMap<String, Object> map) {
		if (isEmptyName(eventName)) {
			return;
		}

		AnalyEvent event = new AnalyEvent(eventName);
		event.data = map;
		worker.sendEvent(event);
	}

	/**
	 *
	 * 统计一个事件。
	 *
	 */
	public void trackEvent(String eventName, JSONObject data) {
		if (isEmptyName(eventName)) {
			return;
		}

		// A null JSON object leaves values null, so the event has no data entry, unlike
		// AnalySDK.trackEvent without data, which passes an empty map.
		HashMap<String, Object> values = null;
		if (data != null) {
			values = hashon.fromJson(data.toString());
		}
		trackEvent(eventName, values);
	}

	/**
	 *
	 * 当前用户指定账号登录。
	 *
	 */
	public void userLogin(GameUserEvent event) {
		if (event == null) {
			Logger.getInstance().d("AnalySDK userLogin ", "The GameUserEvent of user is null!");
			return;
		}
		fillUserId(event);
		trackEvent("_login", event.roleId, event.toHashMap());
	}

	/**
	 *
	 * 当前用户指定角色登录。
	 *
	 */
	public void roleLogin(RoleEvent event) {
		if (event == null) {
			Logger.getInstance().d("AnalySDK roleLogin ", "The RoleEvent of user is null!");
			return;
		}
		fillUserId(event);
		trackEvent("_loginRole", event.roleId, event.toHashMap());
	}

	/**
	 *
	 * 开始统计代码段代表的功能。
	 *
	 */
	public void behaviorStart(String eventName, String eventTag, HashMap<String, Object> events) {
		if (isEmptyName(eventName)) {
			return;
		}

		// The caller's map is changed in place: the two routing keys are added here and removed
		// again by EventWorker before storage, and a caller key named _eventName or _eventTag is
		// overwritten.
		if (events == null) {
			events = new HashMap<String, Object>();
		}
		events.put("_eventName", eventName);
		events.put("_eventTag", eventTag);
		worker.sendBehaviorStart(events);
	}

	/**
	 *
	 * 当前用户修改指定账号信息。
	 *
	 */
	public void userUpdate(GameUserEvent event) {
		if (event == null) {
			Logger.getInstance().d("AnalySDK userUpdate ", "The GameUserEvent of user is null!");
			return;
		}

		fillUserId(event);
		trackEvent("_updateCustomer", event.roleId, event.toHashMap());
	}

	/**
	 *
	 * 当前用户修改指定角色信息。
	 *
	 */
	public void roleUpdate(RoleEvent event) {
		if (event == null) {
			Logger.getInstance().d("AnalySDK roleUpdate ", "The RoleEvent of user is null!");
			return;
		}
		fillUserId(event);
		trackEvent("_updateRole", event.roleId, event.toHashMap());
	}

	/**
	 *
	 * 结束统计代码段代表的功能。
	 *
	 */
	public void behaviorEnd(String eventName, String eventTag, HashMap<String, Object> events) {
		if (isEmptyName(eventName)) {
			return;
		}

		// Same routing keys as behaviorStart; the worker matches the start record by this exact
		// name and tag.
		if (events == null) {
			events = new HashMap<String, Object>();
		}
		events.put("_eventName", eventName);
		events.put("_eventTag", eventTag);
		worker.sendBehaviorEnd(events);
	}
}
