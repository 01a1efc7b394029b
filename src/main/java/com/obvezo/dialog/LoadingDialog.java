/*
 * Built once per create call around the loading layout. show returns the same object, so
 * create(context).show() can be kept and dismissed later.
 */
package com.obvezo.dialog;

import android.content.Context;
import android.view.Gravity;

import com.obvezo.R;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

/**
 * A centred progress dialog that the user cannot close.
 */
public class LoadingDialog {
    private final DialogPlus dialogPlus;

    private LoadingDialog(Context context) {
        // setCancelable(false) leaves it open on back presses and outside taps, so it stays on
        // screen until dismiss is called.
        dialogPlus = DialogPlus.newDialog(context)
                .setContentHolder(new ViewHolder(R.layout.dialog_loading))
                .setGravity(Gravity.CENTER)
                .setCancelable(false)
                .setContentBackgroundResource(android.R.color.transparent)
                .create();
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }

    public LoadingDialog show() {
        dialogPlus.show();
        return this;
    }

    public void dismiss() {
        dialogPlus.dismiss();
    }
}
