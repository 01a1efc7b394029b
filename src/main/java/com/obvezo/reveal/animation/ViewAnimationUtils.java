/*
 * Wraps the platform circular reveal so the view uses the chosen layer type only while the reveal
 * runs.
 */
package com.obvezo.reveal.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * A circular reveal of a view, drawn on a layer of layerType while it runs.
 */
public class ViewAnimationUtils {

    public static Animator createCircularReveal(View view, int centerX, int centerY, float startRadius,
                                                float endRadius, int layerType) {
        Animator animator = android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY,
                startRadius, endRadius);
        // The layer type is read when the animator is built, not when it starts, and is put back
        // at the end. The end callback also follows a cancel, so the view is restored either way.
        int oldLayerType = view.getLayerType();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setLayerType(layerType, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setLayerType(oldLayerType, null);
            }
        });
        return animator;
    }
}
