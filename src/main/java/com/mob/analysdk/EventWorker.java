/*
 * Runs the SDK's work on one background handler thread: the send methods wrap their argument in a
 * Message with a numeric code, and handleMessage dispatches by that code to EventReporter or to
 * the behavior start and end logic. Messages are handled in order on that thread, so startup work
 * queued first finishes before later events are stored. start renews the session and queues
 * startup only when it acquires a file lock. Stored events are uploaded after a quiet period set
 * by the scan interval.
 */
package com.mob.analysdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.mob.analysdk.request.Logger;
import com.mob.analysdk.storage.ConfigStore;
import com.mob.analysdk.storage.EventStore;
import com.mob.tools.MobHandlerThread;
import com.mob.tools.utils.FileLocker;
import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.ResHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class EventWorker implements Handler.Callback {

	private static EventWorker instance;

	private EventReporter reporter;
	private Handler handler;

	private Hashon hashon;

	private ConfigStore configStore;
	private Context context;

	private double longitude;
	private double latitude;
	private FileLocker fileLocker;
	private File lockFile;

	private EventWorker(Context context) {
		handler = MobHandlerThread.newHandler("AnalySDKImpl", this);
		this.context = context;
		reporter = new EventReporter(context);
		configStore = ConfigStore.getInstance(context);
		hashon = new Hashon();
		fileLocker = new FileLocker();
		lockFile = new File(context.getFilesDir(), ".processLock");
		if (!lockFile.exists()) {
			try {
				lockFile.createNewFile();
			} catch (Throwable t) {
				Logger.getInstance().w(t);
			}
		}
	}

	/**
	 * Lazily creates one worker per process; quit sets instance to null, so a later call builds a
	 * fresh worker with a new thread.
	 */
	public static EventWorker getInstance(Context context) {
		if (instance == null) {
			instance = new EventWorker(context);
		}
		return instance;
	}

	/**
	 * Removes the routing keys SdkCore added so only caller properties are stored, and records a
	 * start time already rebased to server time.
	 */
	private void saveBehaviorStart(Message msg) {
		HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
		String eventName = ResHelper.forceCast(params.get("_eventName"), "");
		String eventTag = ResHelper.forceCast(params.get("_eventTag"), "");

		params.remove("_eventName");
		params.remove("_eventTag");

		// 除去手机重启时间，然后与服务器时间戳相加
		long startTime = SystemClock.elapsedRealtime() - configStore.getDeviceTime() + configStore.getServerTime();

		String eventData = null;
		if (params != null) {
			eventData = hashon.fromHashMap(params);
		}

		// 记录一条开始事件
		EventStore.insertStartEvent(context, eventName, eventTag, eventData, startTime);
	}

	private void saveBehaviorEnd(Message msg) {
		HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
		String eventName = ResHelper.forceCast(params.get("_eventName"), "");
		String eventTag = ResHelper.forceCast(params.get("_eventTag"), "");

		params.remove("_eventName");
		params.remove("_eventTag");

		// 在behaviorStart记录中取eventName、eventTag相同的开始事件
		HashMap<String, Object> startEvent = EventStore.getLatestStartEvent(context, eventName, eventTag);
		// 首先检测是否可以找到该eventName eventTag的开始事件，否则判断该behaviorEnd无效
		if (startEvent != null) {
			HashMap<String, Object> combineData = new HashMap<String, Object>();
			AnalyEvent analyEvent = new AnalyEvent(eventName);

			// 取behaviorStart表中插入的该条事件的时间戳，初始时间戳
			long startTimeStamp = ResHelper.forceCast(startEvent.get("insert_time"), Long.valueOf(0L));

			// Uses the same uptime-to-server formula as the start, so the difference is elapsed
			// time: start 1,000,000 and end 1,004,500 give _duration 4,500.
			long endTimeStamp = analyEvent.timestamp - configStore.getDeviceTime() + configStore.getServerTime();

			combineData.put("_startTime", startTimeStamp);
			combineData.put("_endTime", endTimeStamp);
			combineData.put("_duration", endTimeStamp - startTimeStamp);

			// 取behaviorStart表中插入的该条事件的事件属性
			String startEventData = ResHelper.forceCast(startEvent.get("event_data"), "");

			// 将behaviorStart中用户自定义的属性取出，放入新的属性map中
			HashMap<String, Object> startEventMap = hashon.fromJson(startEventData);
			if (startEventMap != null) {
				Iterator<Entry<String, Object>> startIterator = startEventMap.entrySet().iterator();
				while (startIterator.hasNext()) {
					Map.Entry<String, Object> entry = startIterator.next();
					String key = entry.getKey();

					Object value = entry.getValue();

					// Prefixes keep start and end values apart: a key level in both maps becomes
					// s_level and e_level.
					key = "s_" + key;

					combineData.put(key, value);
				}
			}

			// 将behaviorEnd中用户自定义的属性放入新的属性map中
			if (params != null) {
				Iterator<Entry<String, Object>> endIterator = params.entrySet().iterator();
				while (endIterator.hasNext()) {
					Map.Entry<String, Object> entry = endIterator.next();
					String key = entry.getKey();

					Object value = entry.getValue();

					key = "e_" + key;

					combineData.put(key, value);
				}
			}

			analyEvent.data = combineData;
			// Goes through the normal event path (code 3), where addEvent rebases the uptime
			// timestamp and adds the common properties.
			instance.sendEvent(analyEvent);

			// Deleting the matched start record means a second behaviorEnd with the same name and
			// tag finds an older start or none.
			EventStore.deleteStartEvent(context,
					String.valueOf(ResHelper.forceCast(startEvent.get("_id"), Integer.valueOf(0))));

		} else {
			Logger.getInstance().d("No " + eventName + " behaviorStart event that matches the same name, check whether behaviorEnd is valid");
		}
	}

	private void scheduleFlush() {
		handler.sendEmptyMessage(4);
	}

	private void quit() {
		instance = null;
		handler.getLooper().quit();
	}

	private void reportStartApp() {
		// 上报startApp事件
		AnalyEvent event = new AnalyEvent("startApp");
		sendEvent(event);
	}

	public void start() {
		reporter.initAppKey();
		fileLocker.setLockFile(lockFile.getAbsolutePath());

		// Only when the lock is obtained are the session renewed and startup queued; without it
		// the worker still accepts events but skips this sequence.
		if (fileLocker.lock(false)) {
			reporter.renewSession();
			// 刚初始化时，启动并异步检查配置文件
			handler.sendEmptyMessage(1);
		}

	}

	/**
	 * Synchronized because it runs on the caller's thread while code 3 reads the pair on the
	 * handler thread.
	 */
	public synchronized void setLocation(double longitude,double latitude){
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public void sendEvent(AnalyEvent event) {
		Message msg = new Message();
		msg.what = 3;
		msg.obj = event;
		handler.sendMessage(msg);
	}

	public void sendUserInfo(ReportEvent userInfo) {
		Message msg = new Message();
		msg.what = 5;
		msg.obj = userInfo;
		handler.sendMessage(msg);
	}

	public void sendBehaviorStart(HashMap<String, Object> params) {
		Message msg = new Message();
		msg.what = 6;
		msg.obj = params;
		handler.sendMessage(msg);
	}

	public String getDuid() {
		return reporter.getDuid();
	}

	public void sendBehaviorEnd(HashMap<String, Object> params) {
		Message msg = new Message();
		msg.what = 7;
		msg.obj = params;
		handler.sendMessage(msg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			// Handled before any later message, so the startApp event it queues is stored after
			// the duid and config are in place.
			case 1: {
				// 启动时，上报StartApp事件
				reportStartApp();
				// 初始化duid
				reporter.initDuid();
				// 本地时间
				reporter.launchTime = System.currentTimeMillis();
				// 检查sdk配置文件
				reporter.checkConfig();
				// 启动跟配置文件设置的相关服务进行上报缓存事件
				scheduleFlush();
				// 每次启动清空开始事件记录
				EventStore.discardAllStartEvents(context);
			}
			break;
			case 2: {
				quit();
			}
			break;
			case 3: {
				AnalyEvent event = (AnalyEvent) msg.obj;
				double lon, lat;
				synchronized (this) { lon = longitude; lat = latitude; }
				reporter.addEvent(event,lon,lat);
				handler.removeMessages(4);
				// Postpones the upload on each event: with scanInterval 30, cached events are sent
				// 30,000 ms after the last event, not after the first.
				handler.sendEmptyMessageDelayed(4, configStore.getScanInterval() * 1000);
			}
			break;
			case 4: {
				// 上传缓存文件数据
				reporter.uploadCachedEvents();
			}
			break;
			case 5: {
				ReportEvent userInfo = (ReportEvent) msg.obj;
				reporter.identifyUser(userInfo);
			}
			break;
			case 6: {
				saveBehaviorStart(msg);
			}
			break;
			case 7: {
				saveBehaviorEnd(msg);
			}

			break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

}
