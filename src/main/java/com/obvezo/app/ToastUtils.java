/*
 * Shows toasts through one shared CustomToast built on the application context, with a custom
 * layout and a message color that marks warnings. Every show call first runs setupToast, which
 * inflates a fresh view and sets the color, then sets the text and shows the same Toast object.
 * Warning and network-error variants differ from plain toasts only in the color passed in.
 */
package com.obvezo.app;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvezo.AppConfig;
import com.obvezo.R;
import com.obvezo.utils.AndroidUtils;
import com.obvezo.utils.StringUtils;

/**
 * 弹出toast提示信息
 */
public class ToastUtils {

    /**
     * Created on first use and reused by every later call.
     */
    private static CustomToast toast;

    public static void showNetworkErrorToast() {
        showWarningToast(R.string.network_error_tips);
    }

    public static void showToast(int resId) {
        showToast(AppConfig.getInstance().getContext().getString(resId));
    }

    public static void showToast(CharSequence text) {
        setupToast(false);
        toast.setText(text);
        toast.show();
    }

    /**
     * With no args the text is shown as given, so a '%' in it is not read as a format;
     * showFormattedToast("%d items", 3) shows "3 items" in the warning color.
     */
    public static void showFormattedToast(CharSequence format, Object... args) {
        String text = StringUtils.asString(format);
        if (args.length > 0) {
            text = String.format(text, args);
        }
        showWarningToast(text);
    }

    private static void setupToast(boolean warning) {
        Context context = AppConfig.getInstance().getContext();
        if (toast == null) {
            toast = new CustomToast(context);
        }
        //noinspection InflateParams
        View view = LayoutInflater.from(context).inflate(R.layout.toast_message_layout, null);
        // setView must come before setMessageColor, because it is where messageView is looked up.
        toast.setView(view);
        int color = ResourcesCompat.getColor(context.getResources(), warning ? R.color.warning : R.color.white, context.getTheme());
        toast.setMessageColor(color);
    }

    public static void showWarningToast(int resId) {
        showWarningToast(AppConfig.getInstance().getContext().getString(resId));
    }

    public static void showWarningToast(CharSequence text) {
        setupToast(true);
        toast.setText(text);
        toast.show();
    }


    private static class CustomToast extends Toast {

        private final Context context;
        private TextView messageView;

        public CustomToast(Context context) {
            super(context);
            this.context = context;
            // Every toast shown through this class lasts LENGTH_LONG.
            setDuration(Toast.LENGTH_LONG);
        }

        public void setMessageColor(int color) {
            messageView.setTextColor(color);
        }

        @Override
        public void setText(int resId) {
            setText(context.getText(resId));
        }

        @Override
        public void setText(CharSequence s) {
            // The text goes straight to the inflated message view, because Toast's own setText
            // only works on toasts created with makeText.
            messageView.setText(s);
        }

        @Override
        public void setView(View view) {
            super.setView(view);
            messageView = view.findViewById(R.id.message);
        }

        @Override
        public void show() {
            // Applied on every show: bottom-center, lifted 60dp from the bottom edge.
            setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, AndroidUtils.dpToPx(60.0F));
            super.show();
        }
    }

}
