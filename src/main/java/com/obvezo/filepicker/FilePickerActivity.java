/*
 * Lets the user walk folders and tick files whose extension is wanted, then either hands the paths
 * back as a result or saves them as books. browse and scan both fill entries through show, which
 * refreshes the path line, the list and the confirm button. The adapter and the click listener
 * read entries and chosen directly. chosen is kept while moving between folders, so one confirm
 * can cover files from several places. Confirming finishes the activity in both modes.
 */
package com.obvezo.filepicker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obvezo.R;
import com.obvezo.app.Preferences;
import com.obvezo.app.ToastUtils;
import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.BookTable;
import com.obvezo.event.AppEvent;
import com.obvezo.event.EventCenter;
import com.obvezo.utils.FileUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Browses folders for files with the given extensions. With "file_picker" it returns the chosen
 * paths ("file_picker_path", one or several as "file_picker_single" says); without it, the chosen
 * books are put on the shelf. "show_scan_menu" adds a menu that lists every matching file under
 * the current folder.
 */
public class FilePickerActivity extends AppCompatActivity {
    private static final int MENU_SCAN = 1;
    private File folder;
    /**
     * What the list shows right now. show replaces it rather than editing it, and the adapter and
     * click listener index into it by position.
     */
    private List<File> entries = new ArrayList<>();
    /**
     * Absolute paths in the order they were ticked. The set drops repeats and keeps that order for
     * the array handed back or imported.
     */
    private final Set<String> chosen = new LinkedHashSet<>();
    private boolean picker;
    private boolean single;
    /**
     * True while scan results are shown, so Back returns to the plain folder listing before it
     * climbs to the parent.
     */
    private boolean scanning;
    private List<String> exts;
    private TextView pathView;
    private TextView confirm;
    private final BaseAdapter adapter = new EntryAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_picker);
        Intent intent = getIntent();
        picker = intent.getBooleanExtra("file_picker", false);
        single = intent.getBooleanExtra("file_picker_single", false);
        String[] extArray = intent.getStringArrayExtra("file_picker_exts");
        // A null list means every file matches.
        exts = extArray == null ? null : Arrays.asList(extArray);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        String title = intent.getStringExtra("file_picker_title");
        setTitle(title != null ? title : picker ? "选择文件" : "本地导入");
        pathView = findViewById(R.id.path);
        confirm = findViewById(R.id.confirm);
        confirm.setOnClickListener(v -> onConfirm());
        ListView list = findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> onEntryClick(entries.get(position)));
        String path = intent.getStringExtra("path");
        File start = path != null ? new File(path) : null;
        // A path to a file opens its parent folder. A missing or non-folder start falls back to
        // external storage.
        if (start != null && start.isFile()) {
            start = start.getParentFile();
        }
        browse(start != null && start.isDirectory() ? start : Environment.getExternalStorageDirectory());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getIntent().getBooleanExtra("show_scan_menu", false)) {
            menu.add(0, MENU_SCAN, 0, "扫描").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SCAN) {
            scan();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (scanning) {
            browse(folder);
        } else if (folder.getParentFile() != null && folder.getParentFile().canRead()) {
            browse(folder.getParentFile());
        } else {
            super.onBackPressed();
        }
    }

    private boolean matches(File file) {
        // The file's extension is lower-cased before the lookup, so only lower-case entries in
        // exts can ever match.
        return exts == null || exts.contains(FileUtils.getExtension(file.getName()).toLowerCase());
    }

    /**
     * Folders first, then the matching files, each by name.
     */
    void browse(File dir) {
        folder = dir;
        scanning = false;
        List<File> dirs = new ArrayList<>();
        List<File> files = new ArrayList<>();
        // listFiles gives null for an unreadable folder, and the listing is then just empty.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isHidden()) {
                    continue;
                }
                if (child.isDirectory()) {
                    dirs.add(child);
                } else if (matches(child)) {
                    files.add(child);
                }
            }
        }
        // File compares by full path, which within one folder means by name.
        Collections.sort(dirs);
        Collections.sort(files);
        dirs.addAll(files);
        show(dirs, dir.getAbsolutePath());
    }

    /**
     * Every matching file under the current folder.
     */
    void scan() {
        List<File> found = new ArrayList<>();
        collect(folder, found);
        Collections.sort(found);
        // The path line also reports how many files were found.
        show(found, String.format("%s: 找到%s个文件", folder.getAbsolutePath(), found.size()));
        // Only browse clears this flag, so it stays set until Back or a folder tap.
        scanning = true;
    }

    private void collect(File dir, List<File> found) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        // A hidden folder is skipped with everything in it. Other folders are walked recursively,
        // and all matches go into one flat list.
        for (File child : children) {
            if (child.isHidden()) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, found);
            } else if (matches(child)) {
                found.add(child);
            }
        }
    }

    private void show(List<File> files, String path) {
        entries = files;
        pathView.setText(path);
        adapter.notifyDataSetChanged();
        updateConfirm();
    }

    private void onEntryClick(File file) {
        if (file.isDirectory()) {
            browse(file);
            return;
        }
        String path = file.getAbsolutePath();
        // In single-pick mode a tap replaces any earlier choice and returns at once.
        if (picker && single) {
            chosen.clear();
            chosen.add(path);
            onConfirm();
            return;
        }
        // remove returns false when the path was not chosen, so one tap toggles the file in or
        // out.
        if (!chosen.remove(path)) {
            chosen.add(path);
        }
        adapter.notifyDataSetChanged();
        updateConfirm();
    }

    private void updateConfirm() {
        // The button shows the number of chosen files and is disabled at zero, and onConfirm also
        // ignores an empty set.
        confirm.setText(String.format(picker ? "确定(%s)" : "导入(%s)", chosen.size()));
        confirm.setEnabled(!chosen.isEmpty());
    }

    private void onConfirm() {
        if (chosen.isEmpty()) {
            return;
        }
        // The array follows the order in which the files were ticked.
        String[] paths = chosen.toArray(new String[0]);
        if (picker) {
            setResult(RESULT_OK, new Intent().putExtra("file_picker_path", paths));
        } else {
            // The current folder is remembered under "file_browse_path", but only in import mode.
            Preferences.put("file_browse_path", folder.getAbsolutePath());
            int count = importBooks(paths);
            ToastUtils.showToast(String.format("成功导入%s本图书", count));
            // The shelf reloads when it comes back to the front.
            EventCenter.getInstance().post(new AppEvent(1001, 2));
        }
        finish();
    }

    /**
     * Puts each file on the shelf that isn't there yet; returns how many were added.
     */
    public static int importBooks(String... paths) {
        // A path counts as on the shelf when a Book row with that path exists. Such paths are
        // skipped and not counted; for example, paths a and b where only a is stored add one row
        // and return 1.
        int count = 0;
        for (String path : paths) {
            Book stored = SQLite.select().from(Book.class).where(BookTable.path.eq(path)).querySingle();
            if (stored == null) {
                new Book(path).save();
                count++;
            }
        }
        return count;
    }

    private class EntryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public File getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_picker, parent, false);
            File file = getItem(position);
            TextView name = view.findViewById(R.id.name);
            TextView desc = view.findViewById(R.id.desc);
            CheckBox check = view.findViewById(R.id.check);
            boolean dir = file.isDirectory();
            name.setText(dir ? file.getName() + "/" : file.getName());
            desc.setText(dir ? "文件夹" : FileUtils.formatFileSize(file.length()));
            // The checkbox is hidden for folders, and in single-pick mode, where a tap returns at
            // once.
            check.setVisibility(dir || (picker && single) ? View.GONE : View.VISIBLE);
            // The checked state is always taken from chosen, so a recycled row never keeps a stale
            // tick.
            check.setChecked(chosen.contains(file.getAbsolutePath()));
            return view;
        }
    }
}
