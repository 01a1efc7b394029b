package com.obvezo.widget;

import android.animation.AnimatorListenerAdapter;

/**
 * An Animator listener for callers that only care about the end of an animation.
 */
public abstract class AnimationEndAdapter extends AnimatorListenerAdapter {
}
