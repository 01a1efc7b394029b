/*
 * Wraps a DialogPlus built from a content layout. The Builder collects the layout, the listeners
 * and a placement mode, and build turns them into a DialogPlus with the show listener wired
 * through DialogSupport. createConfirmDialog goes the same way with the confirm layout, then fills
 * in the title, message and buttons on the created dialog before it is shown.
 */
package com.obvezo.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.obvezo.R;
import com.obvezo.utils.AndroidUtils;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;

/**
 * A DialogPlus with the app's content layout and look.
 */
public class CustomDialog {
    private final DialogPlus dialogPlus;

    private CustomDialog(DialogPlus dialogPlus) {
        this.dialogPlus = dialogPlus;
    }

    public DialogPlus getDialogPlus() {
        return dialogPlus;
    }

    public void show() {
        dialogPlus.show();
    }

    public void dismiss() {
        dialogPlus.dismiss();
    }

    /**
     * A title, a message and two buttons; a button without a listener just closes the dialog.
     */
    public static CustomDialog createConfirmDialog(Context context, String title, String message,
                                                   String negativeText, OnClickListener negativeListener,
                                                   String positiveText, OnClickListener positiveListener) {
        // Built but not shown; the caller calls show.
        CustomDialog dialog = new Builder(context).setContentLayout(R.layout.dialog_confirm).useDefaultSettings().build();
        DialogPlus dialogPlus = dialog.getDialogPlus();
        ((TextView) dialogPlus.findViewById(R.id.title)).setText(title);
        ((TextView) dialogPlus.findViewById(R.id.message)).setText(message);
        // Both buttons always get a click listener, so one passed as null still closes the dialog
        // instead of doing nothing.
        bindButton(dialogPlus, R.id.negative, negativeText, negativeListener);
        bindButton(dialogPlus, R.id.positive, positiveText, positiveListener);
        return dialog;
    }

    private static void bindButton(DialogPlus dialogPlus, int id, String text, OnClickListener listener) {
        TextView button = (TextView) dialogPlus.findViewById(id);
        button.setText(text);
        button.setOnClickListener(v -> {
            if (listener != null) {
                // A given listener replaces the default dismiss, so it must close the dialog
                // itself if that is wanted.
                listener.onClick(dialogPlus, v);
            } else {
                dialogPlus.dismiss();
            }
        });
    }

    public static class Builder {
        private final Context context;
        private int layoutId;
        private OnDismissListener onDismissListener;
        private OnShowListener onShowListener;
        /**
         * defaults and fullWidth are only flags here; build decides between them.
         */
        private boolean defaults;
        private boolean fullWidth;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentLayout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        public Builder setOnShowListener(OnShowListener listener) {
            this.onShowListener = listener;
            return this;
        }

        /**
         * Centred, with a margin on each side and the app's dialog background.
         */
        public Builder useDefaultSettings() {
            this.defaults = true;
            return this;
        }

        /**
         * Spans the screen's width at its bottom.
         */
        public Builder setFullWidth() {
            this.fullWidth = true;
            return this;
        }

        public CustomDialog build() {
            // The content background is the app's dialog colour in every mode.
            DialogPlusBuilder builder = DialogPlus.newDialog(context)
                    .setContentHolder(new ViewHolder(layoutId))
                    .setOnDismissListener(onDismissListener)
                    .setContentBackgroundResource(R.color.dialog_background);
            // fullWidth wins over defaults: with both set the dialog sits at the bottom, edge to
            // edge, with no fade. With neither set, DialogPlus's own placement applies.
            if (fullWidth) {
                builder.setGravity(Gravity.BOTTOM).setMargin(0, 0, 0, 0);
            } else if (defaults) {
                // 32 dp per side, converted to pixels for the current screen density.
                int margin = AndroidUtils.dpToPx(32);
                builder.setGravity(Gravity.CENTER).setMargin(margin, 0, margin, 0)
                        .setInAnimation(android.R.anim.fade_in).setOutAnimation(android.R.anim.fade_out);
            }
            DialogPlus dialogPlus = builder.create();
            // A null listener adds nothing.
            DialogSupport.setOnShowListener(dialogPlus, onShowListener);
            return new CustomDialog(dialogPlus);
        }

        public CustomDialog show() {
            // Each call builds a new dialog, so calling show twice gives two separate dialogs.
            CustomDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
