/*
 * Shows the upgrade dialog for the pending Beta upgrade. onViewCreated fills in the version, file
 * size, publish date and release notes from Beta.getUpgradeInfo(). refreshPositiveButton sets the
 * positive button's label from the state of the current download task. onCreate registers a
 * download listener, and onDestroy removes it; each progress, completion or failure event re-runs
 * refreshPositiveButton. isForceUpdate is evaluated on every call and decides four things: whether
 * back and outside taps are allowed, whether the negative button shows, whether a positive tap
 * closes the page, and whether closing finishes the activity or routes to MainActivity.
 */
package com.obvezo.application.ui.other;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obvezo.app.BaseFragment;
import com.obvezo.app.StatusBarUtils;
import com.obvezo.application.ActivityRouter;
import com.obvezo.application.AppManager;
import com.obvezo.application.R;
import com.obvezo.application.ui.main.MainActivity;
import com.obvezo.AppConfig;
import com.obvezo.utils.AndroidUtils;
import com.obvezo.utils.FileUtils;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;

import java.util.Date;

public class UpdateFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.upgrade_info)
    TextView mUpgradeInfo;
    @BindView(R.id.content)
    TextView mContent;
    @BindView(R.id.negative)
    TextView mNegative;
    @BindView(R.id.positive)
    TextView mPositive;
    @BindView(R.id.root)
    LinearLayout mRoot;

    /**
     * Forced only when the page was not opened manually and the current upgrade info has
     * upgradeType 2. It is recomputed on each call, so it follows any change in Beta's upgrade
     * info.
     */
    private boolean isForceUpdate() {
        return !getArguments().getBoolean("isManual") && Beta.getUpgradeInfo() != null && Beta.getUpgradeInfo().upgradeType == 2;
    }

    /**
     * On the Google channel the tap opens the download page; otherwise it starts the Beta
     * download. In forced mode the page stays open, and on the Beta path the label is refreshed at
     * once. In non-forced mode the page is dismissed straight after the action.
     */
    private void onPositiveClick() {
        if (AppManager.getInstance().isGoogleChannel()) {
            AndroidUtils.openDownloadPage(activity, AppConfig.getInstance().getDownloadUrl());
            if (isForceUpdate()) {
                return;
            }
        } else {
            Beta.startDownload();
            if (isForceUpdate()) {
                refreshPositiveButton();
                return;
            }
        }
        dismissUpdate();
    }

    /**
     * Recomputes the label from the current Beta download task; with no task it shows the same
     * label as INIT, DELETED and FAILED.
     */
    private void refreshPositiveButton() {
        DownloadTask task = Beta.getStrategyTask();
        if (task == null) {
            mPositive.setText(AppManager.getInstance().isGoogleChannel() ? "查看" : "下载更新");
            return;
        }

        switch (task.getStatus()) {
            case DownloadTask.INIT:
            case DownloadTask.DELETED:
            case DownloadTask.FAILED:
                mPositive.setText(AppManager.getInstance().isGoogleChannel() ? "查看" : "下载更新");
                break;
            case DownloadTask.PAUSED:
                // A total of 0 or less means the length is not known yet; checking it first avoids
                // dividing by zero. Otherwise the percentage is saved*100/total; for example, 512
                // saved of 2048 gives "继续下载(25%)".
                if (task.getTotalLength() > 0) {
                    mPositive.setText(String.format("继续下载(%s%%)", (task.getSavedLength() * 100 / task.getTotalLength())));
                } else {
                    mPositive.setText("继续下载");
                }
                break;
            case DownloadTask.DOWNLOADING:
                if (task.getTotalLength() > 0) {
                    mPositive.setText(String.format("暂停(%s%%)", (task.getSavedLength() * 100 / task.getTotalLength())));
                } else {
                    mPositive.setText("暂停");
                }
                break;
            // There is no default branch, so any status not listed keeps the current label.
            case DownloadTask.COMPLETE:
                mPositive.setText("安装");
                break;
        }
    }

    /**
     * A forced update does not finish the activity; it routes to MainActivity instead.
     */
    private void dismissUpdate() {
        if (isForceUpdate()) {
            ActivityRouter.route(activity, MainActivity.LAUNCH_PARAM);
        } else {
            activity.finish();
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_update, container, false);
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected String getTitle() {
        return "应用更新";
    }

    /**
     * Back is blocked exactly when the update is forced.
     */
    @Override
    public boolean isBackBlocked() {
        return isForceUpdate();
    }

    @Override
    @OnClick
    public void onClick(View view) {
        // android.R.id.content only gets this listener in non-forced mode, so an outside tap
        // closes the page only then. R.id.root also forwards here but has no case, so a tap on the
        // dialog body is swallowed instead of reaching the outside-tap handler.
        switch (view.getId()) {
            case android.R.id.content:
            case R.id.negative:
                activity.finish();
                break;
            case R.id.positive:
                onPositiveClick();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatusBarUtils.setTransparentStatusBar(getActivity());
        super.onCreate(savedInstanceState);
        // Every download event re-renders the label; this listener is removed in onDestroy.
        Beta.registerDownloadListener(new DownloadListener() {

            @Override
            public void onReceive(DownloadTask downloadTask) {
                refreshPositiveButton();
            }

            @Override
            public void onCompleted(DownloadTask downloadTask) {
                refreshPositiveButton();
            }

            @Override
            public void onFailed(DownloadTask downloadTask, int code, String extMsg) {
                refreshPositiveButton();
            }
        });
    }

    @Override
    public void onDestroy() {
        Beta.unregisterDownloadListener();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup.LayoutParams params = mRoot.getLayoutParams();
        // The dialog root takes 75% of the screen width; for example, 1080 px gives 810 px.
        params.width = (int) (AndroidUtils.getScreenWidth() * 0.75);

        getHeaderView().setVisibility(View.GONE);
        getContentView().setPadding(0, 0, 0, 0);
        UpgradeInfo info = Beta.getUpgradeInfo();
        // Only a non-forced update can be dismissed by tapping outside the dialog.
        if (!isForceUpdate()) {
            activity.findViewById(android.R.id.content).setOnClickListener(this);
        }

        mTitle.setText("版本更新");
        String desc = "";
        // Upgrade info must be present when the view is created; it is read here and again for the
        // release notes.
        desc += "版本: " + Beta.getUpgradeInfo().versionName + "\n";
        desc += "文件大小: " + FileUtils.formatFileSize(Beta.getUpgradeInfo().fileSize) + "\n";
        desc += "更新时间: " + FileUtils.formatDate(new Date(Beta.getUpgradeInfo().publishTime));
        mUpgradeInfo.setText(desc);
        mContent.setGravity(Gravity.START | Gravity.TOP);
        mContent.setText(info.newFeature);

        // A forced update hides the negative button; otherwise the positive button gets the
        // bordered transparent background so the two read as a pair.
        if (isForceUpdate()) {
            mNegative.setVisibility(View.GONE);
        } else {
            mPositive.setBackgroundResource(R.drawable.bg_border_br5_transparent);
            mNegative.setVisibility(View.VISIBLE);
            mNegative.setText("下次再说");
        }
        // Runs last, so a download already in progress shows its current state as soon as the page
        // appears.
        refreshPositiveButton();
    }
}
