package com.mob;

import android.content.Context;

/**
 * Stand-in for MobSDK (com.mob.MobSDK, MobTech's common SDK core; not served by any registry).
 * Keeps the application context and the app key/secret handed to init; nothing leaves the machine.
 */
public class MobSDK {
    private static Context context;
    private static String appKey;
    private static String appSecret;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void init(Context ctx, String key, String secret) {
        init(ctx);
        appKey = key;
        appSecret = secret;
    }
}
