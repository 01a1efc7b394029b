package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for SpinKit's SpinKitView (not served for the support library): a plain indeterminate
 * ProgressBar. Its callers only show and hide it.
 */
public class SpinKitView extends ProgressBar {
    public SpinKitView(Context context) {
        super(context);
    }

    /**
     * SpinKit_Style and SpinKit_Color in attrs have no effect here, unlike SpinKit, which draws
     * the chosen sprite in that color.
     */
    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
