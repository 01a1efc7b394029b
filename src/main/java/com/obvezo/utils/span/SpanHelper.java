/*
 * Hands out the shared LinkMovementMethod instance that a TextView needs before its clickable
 * spans react to touches.
 */
package com.obvezo.utils.span;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

public class SpanHelper {
    /**
     * Lets a TextView's clickable spans receive taps.
     */
    public static MovementMethod getMovementMethod() {
        return LinkMovementMethod.getInstance();
    }
}
