package com.leon.channel.helper;

import android.content.Context;

/**
 * Stand-in for the channel reader (com.leon.channel:helper, ChannelReaderUtil; not served by any registry).
 * The real one reads the channel written into the APK signing block; no channel is written into this
 * package, so it finds none and returns null, as the real reader does for an unmarked APK.
 */
public class ChannelReaderUtil {
    public static String getChannel(Context context) {
        return null;
    }
}
