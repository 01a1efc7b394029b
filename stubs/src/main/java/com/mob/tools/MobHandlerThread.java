package com.mob.tools;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Stand-in for MobTools' MobHandlerThread (not served by any registry): a started HandlerThread
 * and a Handler on its looper.
 */
public class MobHandlerThread {

	public static Handler newHandler(String name, Handler.Callback callback) {
		HandlerThread thread = new HandlerThread(name);
		thread.start();
		return new Handler(thread.getLooper(), callback);
	}
}
