/*
 * Turns queued events into stored records and ships stored records to the server, driven by
 * EventWorker on its handler thread. addEvent filters disabled names, picks the user id, rebases
 * the timestamp and attaches device properties before writing to EventStore; uploadCachedEvents
 * later reads batches back and uploads them. checkConfig and applyConfig fill the ConfigStore
 * values those steps read: time anchors, batch size, allowed networks, scan interval and the
 * disabled list. A session id kept in SharedPreferences behind a file lock is added to the common
 * properties.
 */
package com.mob.analysdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mob.MobSDK;
import com.mob.analysdk.request.ApiClient;
import com.mob.analysdk.request.Logger;
import com.mob.analysdk.request.ResultCallback;
import com.mob.analysdk.storage.ConfigStore;
import com.mob.analysdk.storage.EventBatch;
import com.mob.analysdk.storage.EventStore;
import com.mob.analysdk.webs.ServiceTask;
import com.mob.commons.ANALYSDK;
import com.mob.commons.authorize.DeviceAuthorizer;
import com.mob.tools.utils.Data;
import com.mob.tools.utils.DeviceHelper;
import com.mob.tools.utils.FileLocker;
import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.ResHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

public class EventReporter {
	private FileLocker fileLocker;
	static int waitMillis = 10000;
	private static int initialRetries = 1;
	/**
	 * Static, so the config retries allowed by checkConfig are counted for the whole process;
	 * starting at 1 and retrying while it is at most 3 permits retries at counts 1, 2 and 3.
	 */
	private static int retryCount = initialRetries;

	ConfigStore configStore;
	Context context;
	ApiClient requester;
	private String sessionId;
	private Hashon hashon;
	private String duid;
	private DeviceHelper deviceHelper;
	private String channel;
	private File lockFile;
	public long launchTime = 0;

	public EventReporter(Context context) {
		this.context = context;
		this.hashon = new Hashon();
		this.requester = new ApiClient(context);
		this.deviceHelper = DeviceHelper.getInstance(context);
		this.fileLocker = new FileLocker();
		this.configStore = ConfigStore.getInstance(context);
		// A separate file from EventWorker's .processLock; here it guards only the session id
		// reads and writes between processes.
		lockFile = new File(context.getFilesDir(), ".processLock2");
		if (!lockFile.exists()) {
			try {
				lockFile.createNewFile();
			} catch (Throwable t) {
				Logger.getInstance().w(t);
			}
		}

		fileLocker.setLockFile(lockFile.getAbsolutePath());
	}

	private ResultCallback newResendCallback(Context context, EventBatch batch) {
		return new ResendBatchCallback(this, context, batch);
	}

	/**
	 * Collects the device and app properties attached to each stored event. A carrier that does
	 * not parse as an integer is logged and its key left out; coordinates are stored as strings,
	 * so 121.5 becomes "121.5".
	 */
	private HashMap<String, Object> buildCommonParams(double longitude, double latitude) {
		// 会话ID为空时先加载
		if (TextUtils.isEmpty(sessionId)) {
			loadSession();
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("_version", deviceHelper.getAppVersionName());
		if (!TextUtils.isEmpty(channel)) {
			params.put("_channel", channel);
		}
		String networkType = deviceHelper.getNetworkType().toLowerCase();
		params.put("_networkType", networkType);
		try {
			int carrier = Integer.parseInt(deviceHelper.getCarrier());
			params.put("_carrier", carrier);
		} catch (Exception e) {
			Logger.getInstance().w(e);
		}
		params.put("_factory", deviceHelper.getManufacturer());
		params.put("_model", deviceHelper.getModel());
		params.put("_plat", 1);
		params.put("_sysver", deviceHelper.getOSVersionName());
		params.put("_screenHeight", ResHelper.getScreenHeight(context));
		params.put("_screenWidth", ResHelper.getScreenWidth(context));
		String userId = configStore.getUserId();
		params.put("_userId", userId);
		params.put("_mobId", null);
		params.put("_duid", duid);
		params.put("_country", deviceHelper.getOSCountry());
		params.put("_ip", deviceHelper.getIPAddress());
		params.put("_longi", String.valueOf(longitude));
		params.put("_lati", String.valueOf(latitude));
		params.put("_province", null);
		params.put("_city", null);
		params.put("_sessionId", sessionId);

		return params;
	}

	/**
	 * Both time anchors are first reset to the current wall clock and uptime, so events can be
	 * rebased even when the reply has no timestamp; a server timestamp then replaces the
	 * wall-clock anchor. A value that fails to parse throws out of this method, keeping settings
	 * applied before it and skipping later ones.
	 */
	private void applyConfig(HashMap<String, Object> result) {
		configStore.setServerTime(System.currentTimeMillis());
		configStore.setDeviceTime(SystemClock.elapsedRealtime());
		if (result != null && result.containsKey("config")) {
			HashMap<String, Object> config = (HashMap<String, Object>) result.get("config");

			if (config != null && config.size() > 0) {
				if (config.containsKey("timestamp")) {
					String tmpTime = String.valueOf(config.get("timestamp"));
					long timestamp = Long.parseLong(tmpTime);
					configStore.setServerTime(timestamp);
				}
				if (config.containsKey("maxBatchEvent")) {
					String maxBatchEvent = String.valueOf(config.get("maxBatchEvent"));
					int uploadEventNum = Integer.parseInt(maxBatchEvent);
					configStore.setMaxUploadCount(uploadEventNum);
				}
				if (config.containsKey("uploadNetwork")) {
					// Stored as list text, so wifi and 4g become "[wifi, 4g]"; uploadCachedEvents
					// tests the current network name against this text with a substring match.
					ArrayList<String> networkTypes = (ArrayList<String>) config.get("uploadNetwork");
					String[] network_array = networkTypes
                            .toArray(new String[networkTypes.size()]);
					configStore.setUploadNetwork(Arrays.toString(network_array));

				}
				if (config.containsKey("scanInterval")) {
					String scanInterval = String.valueOf(config.get("scanInterval"));
					int interval = Integer.parseInt(scanInterval);
					configStore.setScanInterval(interval);
				}

				if (config.containsKey("disableEvent")) {
					ArrayList<String> disableEvents = (ArrayList<String>) config.get("disableEvent");
					String[] disableEvents_array = disableEvents
                            .toArray(new String[disableEvents.size()]);

					// Stored in the same list text form; addEvent drops an event whose name
					// equals one of its items.
					configStore.setDisableEvent(Arrays.toString(disableEvents_array));
				}
			}
		}
	}

	/**
	 * Called from ServiceResultHandler.callCircle. Spins on the calling thread until waitMillis
	 * have passed since entry, then resends the same user info with a RetryCallback.
	 */
	final void retryIdentify(ReportEvent reportEvent) {
		long waitStart = System.currentTimeMillis();
		while (true) {
			if (System.currentTimeMillis() - waitStart < waitMillis) {

			} else {
				break;
			}
		}
		requester.identifyUser(reportEvent.toString(), new RetryCallback(this));
	}

	/**
	 * Reads under the cross-process lock so processes share one value; a new id is created only
	 * when none is stored yet.
	 */
	private void loadSession() {
		if (fileLocker.lock(true)) {
			SharedPreferences p = context.getSharedPreferences("AnalySDK_Session", Context.MODE_MULTI_PROCESS);
			sessionId = p.getString("sessionId", null);
			if (TextUtils.isEmpty(sessionId)) {
				StringBuilder sb = new StringBuilder();
				// The id is the MD5 of app key, local time to the second and device id, so ids
				// made within the same second on the same device match.
				sb.append(MobSDK.getAppkey()).append(formatNow()).append(deviceHelper.getDeviceId());
				sessionId = Data.MD5(sb.toString());
				p.edit().putString("sessionId", sessionId).commit();
			}
		}
		fileLocker.unlock();
	}

	public String getDuid() {
		return duid;
	}

	public void addEvent(AnalyEvent event, double longitude, double latitude) {
		if (event == null) {
			return;
		}

		// Turns the stored text "[pay, login]" back into pay and login by removing the outer
		// brackets and splitting on a comma and a space.
		if (Arrays.asList(configStore.getDisableEvent().replaceAll("^\\[|\\]$", "").split(", ")).contains(event.eventName)) {
			return;
		}
		String userId = configStore.getUserId();
		// A logged-in user id wins over the device id; if both are empty the event serializes to
		// an empty map.
		event.uid = TextUtils.isEmpty(userId) ? this.duid : userId;
		// 服务器取回的服务器时间 - 上次记录的时间 + 本地当前历史时间 = 服务器当前时间
		// Example: deviceTime 5,000, serverTime 1,000,000 and an event taken 8,000 ms after boot
		// give 1,003,000.
		event.timestamp = event.timestamp - configStore.getDeviceTime() + configStore.getServerTime();
		event.properties = buildCommonParams(longitude,latitude);

		EventStore.insertEvent(context, event.toString(), event.timestamp);
	}

	/**
	 * User info and id are saved before the duid check, so later events use this id even when the
	 * server call is skipped for lack of a device id. createTime is rebased with the same
	 * uptime-to-server formula as events.
	 */
	public void identifyUser(ReportEvent reportEvent) {
		if (reportEvent == null || TextUtils.isEmpty(reportEvent.userId)) {
			return;
		}
		configStore.setUserInfo(reportEvent.toString());
		configStore.setUserId(reportEvent.userId);
		reportEvent.duid = this.duid;
		reportEvent.createTime = reportEvent.createTime - configStore.getDeviceTime() + configStore.getServerTime();

		if (TextUtils.isEmpty(reportEvent.duid)) {
			return;
		}

		requester.identifyUser(reportEvent.toString(), new IdentifyCallback(this,reportEvent));
	}

	/**
	 * A channel already set is kept; otherwise it comes from the manifest meta-data key
	 * AnalySDK-Channel. A failure to read package info is ignored and only the channel lookup is
	 * skipped.
	 */
	public void initAppKey() {
		Bundle metaData = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).applicationInfo;
			metaData = ai.metaData;
		} catch (Throwable ignore) {

		}

		if (TextUtils.isEmpty(channel) && metaData != null) {
			channel = metaData.getString("AnalySDK-Channel");
		}

		requester.setCredentials(MobSDK.getAppkey(), MobSDK.getAppSecret());
	}

	public void initDuid() {
		duid = DeviceAuthorizer.authorize(new ANALYSDK());
	}

	/**
	 * Time anchors are reset before the request so they hold even when the fetch fails. Codes 200,
	 * 4109001 and 4109004 apply the returned config; a code containing 500 retries recursively
	 * while retryCount allows; other codes change nothing more. Exceptions, including those from a
	 * null reply, are logged.
	 */
	public void checkConfig() {
		configStore.setServerTime(System.currentTimeMillis());
		configStore.setDeviceTime(SystemClock.elapsedRealtime());
		try {
			HashMap<String, Object> hashMap = requester.fetchConfig();
			String code = String.valueOf(hashMap.get("code"));
			if (code.equals("200")) {
				applyConfig(hashMap);

			} else if (code.equals("4109001") || code.equals("4109004")) {
				applyConfig(hashMap);
			} else if (code.contains("500")) {
				if (retryCount <= 3) {
					retryCount++;
					checkConfig();
				}
			}
		} catch (Throwable t) {
			Logger.getInstance().e(t);
		}
	}

	/**
	 * Nothing is uploaded without a network or on a network type missing from the allowed list.
	 * Batches come from EventStore with the configured maximum count; a batch holding more than
	 * one event id is compressed and flagged, a single event goes as plain text. Each upload gets
	 * a result callback and a ServiceTask carrying a resend callback for the same batch.
	 */
	public void uploadCachedEvents() {
		try {
			String connectedNetwork = deviceHelper.getNetworkType().toLowerCase();
			if ("none".equals(connectedNetwork) || TextUtils.isEmpty(connectedNetwork)) {
				return;
			}

			if (!configStore.getUploadNetwork().contains(connectedNetwork)) {
				return;
			}

			ArrayList<EventBatch> uploadQueue = EventStore.getBatches(context, configStore.getMaxUploadCount());
			if (uploadQueue != null && uploadQueue.size() > 0) {
				for (int index = 0; index < uploadQueue.size(); index++) {
					EventBatch b = uploadQueue.get(index);
					String content = b.data;
					if (b.ids.size() > 1) {
						content = EventStore.compress(b.data);
						requester.uploadLog(content, true, new BatchCallback(this, b),
								new ServiceTask(System.currentTimeMillis(), content, true, context,b, requester, newResendCallback(context, b)));
					} else {
						requester.uploadLog(content, false, new BatchCallback(this, b),
								new ServiceTask(System.currentTimeMillis(), content, false, context,b,requester, newResendCallback(context, b)));
					}
				}
			}
		} catch (Throwable t) {
			Logger.getInstance().w(t);
		}
	}

	/**
	 * Unlike loadSession, replaces the stored id even when one exists; EventWorker calls it at
	 * startup, so a launch that wins the worker lock starts a new session.
	 */
	public void renewSession() {
		if (fileLocker.lock(true)) {
			SharedPreferences p = context.getSharedPreferences("AnalySDK_Session", Context.MODE_MULTI_PROCESS);
			StringBuilder sb = new StringBuilder();
			sb.append(MobSDK.getAppkey()).append(formatNow()).append(deviceHelper.getDeviceId());
			sessionId = Data.MD5(sb.toString());
			p.edit().putString("sessionId", sessionId).commit();
		}
		fileLocker.unlock();
	}

	/**
	 * Local time to the second, used as input to the session id hash.
	 */
	public String formatNow() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}
}
