/*
 * ViewPager subclass whose touch handling swallows IllegalArgumentException thrown from within
 * ViewPager's own handling.
 */
package com.obvezo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores the "pointerIndex out of range" error some multi-touch sequences raise
 * inside ViewPager, instead of crashing.
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // On the exception the event is reported as not handled; a gesture that hits it is
            // dropped rather than crashing the app.
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // On the exception the pager reports that it does not intercept, so the event is left
            // for the children.
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
