/*
 * Keeps SDK settings in one private SharedPreferences file under fixed string keys. Typed public
 * getters and setters go through private put and get helpers. Each setter writes and commits at
 * once. Getters return "", 0 or a built-in default when a key was never set.
 */
package com.mob.analysdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.mob.analysdk.AnalySDK;

/**
 * 存储配置文件的存储类
 */
public class ConfigStore {
	/**
	 * Created on the first getInstance call; later calls return it and ignore their context
	 * argument.
	 */
	private static ConfigStore instance;
	private SharedPreferences prefs;
	private ConfigStore(Context ctx) {
		// The application context is kept so the long-lived singleton does not hold on to an
		// activity.
		ctx = ctx.getApplicationContext();
		// Renaming this file loses every stored setting.
		prefs = ctx.getSharedPreferences(AnalySDK.sdkTag + "_1", Context.MODE_PRIVATE);
	}
	public static ConfigStore getInstance(Context ctx) {
		if (instance == null) {
			instance = new ConfigStore(ctx);
		}
		return instance;
	}
	private void putInt(String key, Integer value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		// commit writes synchronously and blocks until the file is saved, so every setter costs
		// one disk write on the calling thread.
		editor.commit();
	}
	private void putLong(String key, Long value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	private void putString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
	private String getString(String key) {
		return prefs.getString(key, "");
	}
	private long getLong(String key) {
		return prefs.getLong(key, 0);
	}
	private int getInt(String key) {
		return prefs.getInt(key, 0);
	}

	public String getUserId() {
		return this.getString("userId");
	}
	public void setScanInterval(int value) {
		this.putInt("scanInterval", value);
	}
	public void setServerTime(long value) {
		this.putLong("serverTime", value);
	}
	public void setUserId(String value) {
		this.putString("userId", value);
	}
	public String getUploadNetwork() {
		return this.getString("uploadNetwork");
	}
	public void setMaxUploadCount(int value) {
		this.putInt("maxUploadCount", value);
	}
	public void setDeviceTime(long value) {
		this.putLong("deviceTime", value);
	}
	public void setUploadNetwork(String value) {
		this.putString("uploadNetwork", value);
	}
	public String getDisableEvent() {
		return this.getString("disableEvent");
	}
	public void setDisableEvent(String value) {
		this.putString("disableEvent", value);
	}
	public int getScanInterval() {
		int storedValue = this.getInt("scanInterval");
		// A missing key reads as 0, so an unset or non-positive interval falls back to 10: storing
		// 5 returns 5, storing 0 or -3 returns 10.
		return storedValue <= 0 ? 10 : storedValue;
	}
	public void setUserInfo(String value) {
		this.putString("userInfo", value);
	}
	public int getMaxUploadCount() {
		int storedValue = this.getInt("maxUploadCount");
		// Same fallback rule as the scan interval, with 100 as the default when nothing positive
		// is stored.
		return storedValue <= 0 ? 100 : storedValue;
	}
	public long getServerTime() {
		return this.getLong("serverTime");
	}
	public long getDeviceTime() {
		return this.getLong("deviceTime");
	}

}
