/*
 * Adapts OnShowListener onto DialogPlus for CustomDialog and PopupView.
 */
package com.obvezo.dialog;

import android.view.View;

import com.orhanobut.dialogplus.DialogPlus;

/**
 * DialogPlus has no show listener: its content view's attach to the window stands for it, so the
 * listener runs however the dialog is shown.
 */
class DialogSupport {
    static void setOnShowListener(DialogPlus dialog, OnShowListener listener) {
        if (listener == null) {
            return;
        }
        // Fires on every attach, not just the first; a detach is ignored.
        dialog.getHolderView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The DialogPlus itself is passed, not the attached view.
                listener.onShow(dialog);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
