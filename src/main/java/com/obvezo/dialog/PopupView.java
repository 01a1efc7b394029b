/*
 * Builds full-screen popups over an Activity. The Builder collects the layout, animation style,
 * dim and listeners. build reads the enter and exit animations out of the style before creating
 * the DialogPlus. The content is pinned to the top at full height on a transparent background, so
 * the layout itself decides what is drawn and where.
 */
package com.obvezo.dialog;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.ViewGroup;

import com.obvezo.R;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;

/**
 * A full-screen DialogPlus popup with a window-animation style and a dim amount.
 */
public class PopupView {
    private final DialogPlus dialog;

    private PopupView(DialogPlus dialog) {
        this.dialog = dialog;
    }

    public DialogPlus getDialog() {
        return dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        /**
         * An Activity, whose theme resolves the animation style's attributes.
         */
        private final Activity activity;
        private int layoutId;
        private int animationStyle;
        /**
         * Only its sign is used: above 0 draws the library's black overlay, and 0 or below a
         * transparent one, so 0.2 and 0.9 look the same.
         */
        private float dimAmount = 0.5F;
        private OnShowListener onShowListener;
        private OnDismissListener onDismissListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLayout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        /**
         * A style with android:windowEnterAnimation and android:windowExitAnimation; 0 for none.
         */
        public Builder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public Builder setDimAmount(float dimAmount) {
            this.dimAmount = dimAmount;
            return this;
        }

        public Builder setOnShowListener(OnShowListener listener) {
            this.onShowListener = listener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        public PopupView build() {
            DialogPlusBuilder builder = DialogPlus.newDialog(activity)
                    .setContentHolder(new ViewHolder(layoutId))
                    .setGravity(Gravity.TOP)
                    .setContentHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setContentBackgroundResource(android.R.color.transparent)
                    .setOverlayBackgroundResource(dimAmount > 0 ? com.orhanobut.dialogplus.R.color.dialogplus_black_overlay
                            : android.R.color.transparent)
                    .setOnDismissListener(onDismissListener);
            // popup_none is used for any animation the style does not set, and for both when no
            // style is given.
            int[] animations = {R.anim.popup_none, R.anim.popup_none};
            if (animationStyle != 0) {
                // The attribute order in this array gives indexes 0 and 1, which are read below.
                TypedArray array = activity.obtainStyledAttributes(animationStyle,
                        new int[]{android.R.attr.windowEnterAnimation, android.R.attr.windowExitAnimation});
                animations[0] = array.getResourceId(0, animations[0]);
                animations[1] = array.getResourceId(1, animations[1]);
                // The TypedArray must be recycled once read.
                array.recycle();
            }
            builder.setInAnimation(animations[0]).setOutAnimation(animations[1]);
            DialogPlus dialog = builder.create();
            // Wired after create, on the created dialog's holder view.
            DialogSupport.setOnShowListener(dialog, onShowListener);
            return new PopupView(dialog);
        }
    }
}
