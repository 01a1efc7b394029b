/*
 * DialogSupport calls it each time the dialog's content attaches to a window.
 */
package com.obvezo.dialog;

import com.orhanobut.dialogplus.DialogPlus;

/**
 * Told when a dialog has come on screen.
 */
public interface OnShowListener {
    void onShow(DialogPlus dialog);
}
