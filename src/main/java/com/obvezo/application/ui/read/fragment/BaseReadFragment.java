/*
 * Base for the panels shown inside the reader's parent ReadFragment: each subclass supplies
 * loadContent, and the base gives it a fading page whose content view is wrapped in a
 * bottom-anchored, clickable FrameLayout. onViewCreated copies the reader view, menu layout and
 * parent fragment into fields that onDestroyView clears again, so those fields are usable only
 * between the two calls. The content view's width follows the requested orientation; it is set
 * once the view exists and again on every configuration change.
 */
package com.obvezo.application.ui.read.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvezo.application.R;
import com.obvezo.application.read.view.ReadView;
import com.obvezo.application.ui.read.ReadFragment;
import com.obvezo.application.ui.read.ReadMenuLayout;
import com.obvezo.utils.AndroidUtils;

public abstract class BaseReadFragment extends com.obvezo.app.BaseFragment {
    /**
     * Shared reader handles, filled from the parent in onViewCreated and set to null in
     * onDestroyView.
     */
    protected ReadView readView;

    protected ReadMenuLayout menuLayout;

    protected ReadFragment readFragment;

    protected ReadFragment getReadFragment() {
        return (ReadFragment) getParentFragment();
    }

    protected abstract void loadContent();

    public int getEnterAnim() {
        return R.anim.fade_in;
    }

    public int getExitAnim() {
        return R.anim.fade_out;
    }

    @Override
    protected boolean isSubPage() {
        return true;
    }

    public boolean isFullscreen() {
        return false;
    }

    /**
     * The unwrapped content view from the base page; updateWidth resizes this view, not the
     * FrameLayout around it.
     */
    protected View rootView;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.createView(inflater, container, savedInstanceState);
        return wrapWithLayout(rootView);
    }

    protected View wrapWithLayout(View view) {
        FrameLayout layout = new FrameLayout(activity);
        layout.setBackgroundColor(AndroidUtils.getAttrColor(activity, R.attr.colorPrimary));

        // Being clickable, the wrapper consumes touches that land on its background instead of
        // letting them reach views behind the panel.
        layout.setClickable(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        layout.addView(view, params);

        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Bottom gravity is read by a FrameLayout parent, which places the panel at its lower
        // edge.
        lp2.gravity = Gravity.BOTTOM;
        layout.setLayoutParams(lp2);
        return layout;
    }

    protected void updateWidth() {
        int orientation = activity.getRequestedOrientation();
        final View view = this.rootView;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Any requested orientation other than portrait, including unspecified, takes the
        // landscape branch. Both branches return early when the width already matches, so
        // requestLayout runs only on a real change.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            if (params.width == ViewGroup.LayoutParams.MATCH_PARENT) return;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            int width = AndroidUtils.getLandscapeWidth();
            if (params.width == width) return;
            params.width = width;
        }
        view.requestLayout();
    }

    @Override
    protected String getPageName() {
        return "Sub";
    }

    public final void reload() {
        // loadContent works on views and on the handles set in onViewCreated, so a reload before
        // the view exists does nothing.
        if (!isViewCreated()) return;
        loadContent();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateWidth();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        readFragment = null;
        readView = null;
        menuLayout = null;
        rootView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readFragment = getReadFragment();
        // The parent from getReadFragment must be non-null and already hold its reader view and
        // menu. The width update comes last because it reads rootView's layout params.
        readView = readFragment.getReadView();
        menuLayout = readFragment.getMenuLayout();
        updateWidth();
    }
}
