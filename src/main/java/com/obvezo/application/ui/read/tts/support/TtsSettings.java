/*
 * Opens the system text-to-speech settings, or the general settings screen when that one cannot be
 * started.
 */
package com.obvezo.application.ui.read.tts.support;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system's text-to-speech settings.
 */
public class TtsSettings {
    public static void open(Context context) {
        Intent intent = new Intent("com.android.settings.TTS_SETTINGS");
        // NEW_TASK lets any Context start it, not only an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
