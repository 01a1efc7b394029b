package com.obvezo.application.ui;

import android.app.Activity;

import com.obvezo.app.ToastUtils;

/**
 * Stand-in for the app's in-app payment (a billing service, not rebuilt here). No payment can be
 * made on this machine: every payment ends unpaid, and the user is told so.
 */
public class PayLauncher {

    public static void startPay(Activity activity) {
        ToastUtils.showWarningToast("支付未完成: 未付款");
    }
}
