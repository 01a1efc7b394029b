package com.mob;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for MobSDK's entry class (MobSDK is not served by any registry): it keeps the app's
 * context and the app key and secret. The key and secret come from init(context, key, secret),
 * else from the system properties mob.appkey and mob.appsecret.
 */
public class MobSDK {
	private static Context context;
	private static String appkey;
	private static String appSecret;

	public static void init(Context ctx) {
		init(ctx, null, null);
	}

	public static void init(Context ctx, String key, String secret) {
		context = ctx.getApplicationContext();
		if (key != null) {
			appkey = key;
		}
		if (secret != null) {
			appSecret = secret;
		}
	}

	/** The context given to init, else the running Application. */
	public static Context getContext() {
		if (context == null) {
			try {
				Application app = (Application) Class.forName("android.app.ActivityThread")
						.getMethod("currentApplication").invoke(null);
				return app == null ? null : app.getApplicationContext();
			} catch (Throwable t) {
				return null;
			}
		}
		return context;
	}

	public static String getAppkey() {
		return appkey != null ? appkey : System.getProperty("mob.appkey");
	}

	public static String getAppSecret() {
		return appSecret != null ? appSecret : System.getProperty("mob.appsecret");
	}
}
