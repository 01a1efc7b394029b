/*
 * Runs a social sign-in. A tap on a platform button shows a loading dialog, asks RxShareSDK to
 * authorize that platform, sends the returned token and openId to MembershipApi.authSocial, and
 * passes the answer to onLogin. On success the session goes to AppManager and the Me page replaces
 * this screen; on failure the dialog closes and a toast explains.
 */
package com.obvezo.application.ui.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvezo.app.ActivityLauncher;
import com.obvezo.app.BaseFragment;
import com.obvezo.app.ToastUtils;
import com.obvezo.application.AppManager;
import com.obvezo.application.R;
import com.obvezo.application.bean.Auth;
import com.obvezo.dialog.LoadingDialog;
import com.obvezo.http.Model;
import com.obvezo.rx.RxLifecycleUtils;

/**
 * Sign-in through a social platform: the platform's token and user id go to the backend, whose
 * answer starts the session; then the "Me" page opens in this one's place.
 */
public class LoginFragment extends BaseFragment {

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_login, container, false);
        // The platform name is passed unchanged to both the authorization and the backend call.
        view.findViewById(R.id.login_qq).setOnClickListener(v -> login("QQ"));
        view.findViewById(R.id.login_wechat).setOnClickListener(v -> login("Wechat"));
        return view;
    }

    @Override
    protected String getTitle() {
        return "登录";
    }

    private void login(String platform) {
        LoadingDialog loadingDialog = LoadingDialog.create(activity).show();
        RxShareSDK.authorize(platform)
                .flatMap(model -> MembershipApi.getInstance().authSocial(platform,
                        (String) model.getData().get("token"), (String) model.getData().get("openId")))
                .compose(RxLifecycleUtils.bindToLifecycle(getLifecycleProvider()))
                .subscribe(model -> onLogin(loadingDialog, model), throwable -> {
                    loadingDialog.dismiss();
                    // A sign-in the user cancelled closes the dialog silently; any other error
                    // shows the network-error toast.
                    if (!(throwable instanceof RxShareSDK.CancelException)) {
                        ToastUtils.showNetworkErrorToast();
                    }
                });
    }

    private void onLogin(LoadingDialog loadingDialog, Model<Auth> model) {
        loadingDialog.dismiss();
        if (model.isSuccess()) {
            AppManager.getInstance().onLogin(model.getData());
            // The Me page is started before the activity finishes, so it takes this screen's
            // place.
            ActivityLauncher.start(this, MeFragment.class);
            activity.finish();
        } else {
            // The backend's own message explains the refusal.
            ToastUtils.showWarningToast(model.getMessage());
        }
    }
}
