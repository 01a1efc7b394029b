/*
 * Settings screen for text replacement (purify) rules: it hosts a PurifyFragment that shows the
 * rules, and adds a toolbar button whose popup imports or exports them. Export writes the rules
 * the child fragment holds to a fixed file as JSON. Import lets the user pick a file, parses it as
 * a JSON list of Replace, upserts the valid rules by pattern in one database transaction, then
 * reloads the child. The request code 100 and the popup item ids tie onClick, onItemClick and
 * onActivityResult together, and purifyFragment must be set in onCreate before either action runs.
 */
package com.obvezo.application.ui.read.net;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvezo.app.ActivityLauncher;
import com.obvezo.app.BaseFragment;
import com.obvezo.app.EditTextHelper;
import com.obvezo.app.LoadType;
import com.obvezo.app.PresenterEvent;
import com.obvezo.app.Preferences;
import com.obvezo.app.ToastUtils;
import com.obvezo.application.AppManager;
import com.obvezo.application.R;
import com.obvezo.application.iconics.CommunityMaterial;
import com.obvezo.application.read.bean.DbMigrations;
import com.obvezo.application.read.bean.Replace;
import com.obvezo.application.read.bean.ReplaceAdapter;
import com.obvezo.application.ui.popup.PopupItemClickListener;
import com.obvezo.application.ui.popup.PopupMenu;
import com.obvezo.application.ui.popup.PopupMenuItem;
import com.obvezo.application.ui.read.purify.PurifyFragment;
import com.obvezo.dialog.CustomDialog;
import com.obvezo.dialog.LoadingDialog;
import com.obvezo.filepicker.FilePickerActivity;
import com.obvezo.rx.RxLifecycleUtils;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReplaceSettingsFragment extends BaseFragment implements View.OnClickListener, PopupItemClickListener {

    private PurifyFragment purifyFragment;

    @Override
    protected View onCreateContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return null;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.net_book_replaces_settings);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 100 must match the request code passed to startForResult in onItemClick. The picker
        // runs in single-select mode, so only the first path is used.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            final String filePath = data.getStringArrayExtra("file_picker_path")[0];
            // Remembers the folder of the chosen file so the next import opens the picker there;
            // onItemClick reads it back.
            Preferences.put("file_browse_replace", new File(filePath).getParent());
            importReplaces(filePath);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.add) {
            final List<PopupMenuItem> menuItems = new ArrayList<>(2);
            menuItems.add(new PopupMenuItem(0, "导入", CommunityMaterial.Icon.cmd_import));
            menuItems.add(new PopupMenuItem(1, "导出", CommunityMaterial.Icon.cmd_export));
            PopupMenu.show(activity, v, this, menuItems, 0);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FragmentManager fm = getChildFragmentManager();
        // On recreation the child fragment manager has already restored the PurifyFragment, so it
        // is looked up by container id instead of a second one being added.
        if (savedInstanceState == null) {
            purifyFragment = new PurifyFragment();
            fm.beginTransaction().add(R.id.content_container, purifyFragment).commit();
        } else {
            purifyFragment = (PurifyFragment) fm.findFragmentById(R.id.content_container);
        }
    }

    @Override
    public void onItemClick(final int itemId) {
        // The ids are those given to the two PopupMenuItems built in onClick: 0 imports, 1
        // exports.
        switch (itemId) {
            case 0:
                // Picker options: single selection of files with the akr extension, starting in
                // the last used folder; the reply comes back to onActivityResult with request code
                // 100.
                final Bundle bundle = new Bundle();
                final String[] exts = new String[]{"akr"};
                bundle.putString("file_picker_title", "选择净化文件");
                bundle.putStringArray("file_picker_exts", exts);
                bundle.putString("path", Preferences.get("file_browse_replace"));
                bundle.putBoolean("file_picker", true);
                bundle.putBoolean("file_picker_single", true);
                ActivityLauncher.startForResult(this, FilePickerActivity.class, bundle, 100);
                break;
            case 1:
                // Export always targets replaces.akr in an aikan folder on external storage; the
                // confirm dialog shows that path, and only its OK button runs exportReplaces.
                final File dir = new File(Environment.getExternalStorageDirectory(), "/aikan");
                dir.mkdirs();
                final File replaceFile = new File(dir, "replaces.akr");
                CustomDialog.createConfirmDialog(getContext(), "导出路径", replaceFile.getAbsolutePath(), getString(R.string.cancel), ReplaceSettingsFragment::dismissDialog, getString(R.string.ok), (dialog, v) -> exportReplaces(replaceFile, dialog, v)).show();
                break;
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Toolbar toolbar = getToolbar();
        EditTextHelper.setupToolbar(getActivity(), toolbar, getTitle());
        EditTextHelper.setupNavigation(this);
        // The add button is inflated into the toolbar and placed at its end edge; its clicks go to
        // onClick, which opens the import/export popup.
        final ImageView mAddBtn = (ImageView) getLayoutInflater().inflate(R.layout.layout_add_menu, toolbar,
                false);
        mAddBtn.setOnClickListener(this);
        final Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = GravityCompat.END;
        toolbar.addView(mAddBtn, lp);
    }

    private static void dismissDialog(final com.orhanobut.dialogplus.DialogPlus dialog, final View v) {
        dialog.dismiss();
    }

    private void exportReplaces(final File replaceFile, final com.orhanobut.dialogplus.DialogPlus dialog, final View v) {
        dialog.dismiss();
        FileWriter fileWriter = null;
        try {
            // Opened without append, so an existing export file is overwritten rather than
            // extended.
            fileWriter = new FileWriter(replaceFile, false);
            final Gson gson = AppManager.getInstance().getGson();
            final List<Replace> replaces = purifyFragment.getReplaces();
            // Serializes the rules the child fragment currently holds as a JSON list, the same
            // form readReplaces parses back.
            gson.toJson(replaces, fileWriter);
            ToastUtils.showToast("导出成功");
        } catch (IOException e) {
            ToastUtils.showWarningToast("导出失败: " + e.getMessage());
        } finally {
            // closes quietly, also when the writer was never opened
            org.greenrobot.essentials.io.IoUtils.safeClose(fileWriter);
        }
    }

    private void importReplaces(final String filePath) {
        final LoadingDialog loadingDialog = LoadingDialog.create(getContext());
        // No scheduler is set, so the file read and the database write run on the thread that
        // subscribes here; the chain is bound to the fragment's destroy event and lifecycle.
        Observable.just(filePath)
                .map(this::readReplaces)
                .compose(bindUntilEvent(PresenterEvent.DESTROY))
                .compose(RxLifecycleUtils.bindToLifecycle(getLifecycleProvider()))
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(final Disposable d) {
                        // The loading dialog is shown at subscription and dismissed by whichever
                        // terminal event arrives, onComplete or onError.
                        loadingDialog.show();
                    }

                    @Override
                    public void onNext(final Boolean success) {
                        if (success) {
                            ToastUtils.showWarningToast("导入成功");
                            // Reloads the child list so the imported rules appear.
                            purifyFragment.load(LoadType.New);
                        } else {
                            ToastUtils.showWarningToast("导入失败");
                        }
                    }

                    @Override
                    public void onError(final Throwable e) {
                        ToastUtils.showWarningToast("导入失败: " + e.getMessage());
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * Returns true after saving a non-empty list, and false when the file parses to null (as Gson
     * gives for an empty file) or to an empty list; read and parse errors propagate and reach
     * onError.
     */
    private Boolean readReplaces(final String filePath) throws Exception {
        final Gson gson = AppManager.getInstance().getGson();
        final java.lang.reflect.Type type = new TypeToken<List<Replace>>() {
        }.getType();
        final List<Replace> replaces;
        // The reader is closed before the database transaction starts.
        try (FileReader reader = new FileReader(filePath)) {
            replaces = gson.fromJson(reader, type);
        }
        if (replaces != null && !replaces.isEmpty()) {
            // All rules from the file are saved inside one transaction on the DbMigrations
            // database.
            FlowManager.getDatabase(DbMigrations.class).executeTransaction(wrapper -> saveReplaces(replaces, wrapper));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rules that fail isValid are skipped. Each rule is matched to a stored one by its first
     * field, so importing the same file twice updates rows instead of adding copies, and if a file
     * repeats a pattern the later entry lands on the row the earlier one wrote.
     */
    private static void saveReplaces(final List<Replace> replaces, final DatabaseWrapper wrapper) {
        for (final Replace replace : replaces) {
            if (replace.isValid()) {
                // reuse the id of a stored rule with the same pattern so it gets overwritten
                final Replace stored = SQLite.select(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0]).from(Replace.class)
                        .where(ReplaceAdapter.FIRST.eq(replace.getFirst())).querySingle();
                if (stored != null) {
                    // Example: an imported rule with first "x" and id 12 meets a stored rule "x"
                    // with id 3; it takes id 3 and replaces that row.
                    replace.setId(stored.getId());
                } else {
                    // a new pattern is a new row; its id from another install may be a stored rule's
                    replace.setId(0);
                }
                replace.save();
            }
        }
    }
}
