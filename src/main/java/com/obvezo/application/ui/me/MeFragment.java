/*
 * Shows the signed-in user from AppManager and keeps the view current. On view creation the cached
 * user is drawn at once, then fetched again from MembershipApi and drawn again on success. Taps
 * refresh the user, open the membership manual, or log out and close the screen, and login or
 * logout events redraw the views. showUser reads AppManager on every call and returns early while
 * the views are unbound.
 */
package com.obvezo.application.ui.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obvezo.app.ActivityLauncher;
import com.obvezo.app.BaseFragment;
import com.obvezo.application.AppManager;
import com.obvezo.application.R;
import com.obvezo.application.bean.User;
import com.obvezo.event.AppEvent;
import com.obvezo.rx.RxLifecycleUtils;
import com.obvezo.utils.Logger;
import com.squareup.otto.Subscribe;

/**
 * The signed-in user's page: nickname and membership (refreshed from the backend), the membership
 * manual, and log out. It follows login (101) and logout (102).
 */
public class MeFragment extends BaseFragment {
    @BindView(R.id.info_layout)
    FrameLayout mInfoLayout;
    @BindView(R.id.nickname)
    TextView mNickname;
    @BindView(R.id.membership)
    TextView mMembership;
    @BindView(R.id.logout)
    TextView mLogout;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_me, container, false);
    }

    @Override
    protected String getTitle() {
        return "我的";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cached user shows immediately; the backend's copy replaces it when it arrives.
        showUser();
        refreshUser();
    }

    @OnClick({R.id.info_layout, R.id.membership, R.id.logout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.info_layout:
                refreshUser();
                break;
            case R.id.membership:
                ActivityLauncher.start(this, MembershipManualFragment.class);
                break;
            case R.id.logout:
                AppManager.getInstance().logout();
                activity.finish();
                break;
        }
    }

    @Subscribe
    @Override
    public void onNotify(AppEvent event) {
        super.onNotify(event);
        // Only login and logout redraw the user; every other event gets the base handling alone.
        if (event.getType() == 101 || event.getType() == 102) {
            showUser();
        }
    }

    private void refreshUser() {
        // Nothing is fetched without a session.
        if (!AppManager.getInstance().isLoggedIn()) {
            return;
        }
        MembershipApi.getInstance().getCurrentUser()
                .compose(RxLifecycleUtils.bindToLifecycle(getLifecycleProvider()))
                .subscribe(model -> {
                    if (model.isSuccess()) {
                        // Only a successful answer replaces the stored user; on an error the
                        // cached user stays and the error is logged.
                        AppManager.getInstance().setUser(model.getData());
                        showUser();
                    }
                }, Logger::error);
    }

    private void showUser() {
        // An event can arrive before the views are bound, and then there is nothing to draw.
        if (mNickname == null) {
            return;
        }
        User user = AppManager.getInstance().isLoggedIn() ? AppManager.getInstance().getUser() : null;
        mNickname.setText(user != null ? user.getNickname() : null);
        // A VIP sees its level, so level 3 gives "会员 3 lv"; a non-member or a logged-out user sees
        // the fixed prompt, and the nickname is cleared.
        mMembership.setText(user != null && user.isVip() ? "会员 " + user.getVipLevel() + " lv" : "开通会员");
    }
}
