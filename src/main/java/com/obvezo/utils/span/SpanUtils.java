/*
 * Finds web addresses in editable text and attaches a caller-made LinkSpan over each, so the
 * caller decides what a tap on a link does.
 */
package com.obvezo.utils.span;

import android.text.Spannable;
import android.text.util.Linkify;
import android.util.Patterns;

import java.util.regex.Matcher;

public class SpanUtils {

    /**
     * Covers each web address in the text (mask Linkify.WEB_URLS) with the span the factory
     * makes for it.
     */
    public static void linkify(Spannable text, int mask, SpanFactory factory) {
        // Only the WEB_URLS bit of the mask is honoured; any other Linkify bits are ignored, and
        // without WEB_URLS the text is left unchanged.
        if ((mask & Linkify.WEB_URLS) == 0) {
            return;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            // The factory is called once per match with the matched text, and exclusive-exclusive
            // bounds keep text inserted at either edge out of the span.
            text.setSpan(factory.create(matcher.group()), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public interface SpanFactory {
        LinkSpan create(String url);
    }
}
