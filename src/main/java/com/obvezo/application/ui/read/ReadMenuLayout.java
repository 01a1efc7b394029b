/*
 * Switches the reader's overlay among the two bars, a panel or dialog fragment in the menu_panel
 * frame of ReadFragment's child fragment manager, and nothing. setMenuVisible toggles the bars and
 * reports each real change to ReadFragment through onMenuShown or onMenuHidden, then
 * applyWindowStyle. showFragment swaps a new panel in under one tag and hides the bars, and
 * removePanel takes the panel out. bind must run after inflation and before any other call, since
 * every method reads the fragment, the ReadView and the views it sets.
 */
package com.obvezo.application.ui.read;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obvezo.app.ToastUtils;
import com.obvezo.application.R;
import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.MarkPoint;
import com.obvezo.application.read.bean.Page2;
import com.obvezo.application.read.view.ReadView;
import com.obvezo.application.ui.read.fragment.BaseReadFragment;
import com.obvezo.application.ui.read.fragment.ProgressFragment;
import com.obvezo.application.ui.read.fragment.SettingFragment;
import com.obvezo.application.ui.read.fragment.chapters.ChaptersFragment;
import com.obvezo.application.ui.read.fragment.dialogs.AutoReadFragment;
import com.obvezo.application.ui.read.fragment.dialogs.MenuDialog;
import com.obvezo.application.ui.read.fragment.dialogs.SourcesFragment;

/**
 * The reader's menu over the page: the top bar (toolbar) and the bottom bar with the contents,
 * progress, settings, bookmark, auto-read and read-aloud actions. Panels and dialogs are shown in
 * its panel frame as children of the ReadFragment, one at a time.
 */
public class ReadMenuLayout extends FrameLayout {
    /**
     * Tag of the panel or dialog on show: getPanel finds it by this tag, and showFragment replaces
     * whatever holds it.
     */
    private static final String PANEL_TAG = "read_menu_panel";

    private ReadFragment readFragment;
    private ReadView readView;
    private View header;
    private View menuBar;
    /**
     * Whether the bars are on show; showFragment clears it when a panel appears.
     */
    private boolean menuVisible;

    public ReadMenuLayout(Context context) {
        super(context);
    }

    public ReadMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(ReadFragment readFragment, ReadView readView) {
        this.readFragment = readFragment;
        this.readView = readView;
        header = findViewById(R.id.header);
        menuBar = findViewById(R.id.menu_bar);
        findViewById(R.id.menu_chapters).setOnClickListener(v -> showPanel(ChaptersFragment.class));
        findViewById(R.id.menu_progress).setOnClickListener(v -> showPanel(ProgressFragment.class));
        findViewById(R.id.menu_setting).setOnClickListener(v -> showPanel(SettingFragment.class));
        findViewById(R.id.menu_mark).setOnClickListener(v -> addMark());
        findViewById(R.id.menu_auto_read).setOnClickListener(v -> startAutoRead());
        findViewById(R.id.menu_tts).setOnClickListener(v -> startSpeaking());
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Cleared first so that binding again does not add the net menu's items twice.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_read_net);
        toolbar.setOnMenuItemClickListener(this::onNetMenuItemClick);
        // Applies the current state to the freshly found views, which also sets the net group's
        // visibility for the loaded book.
        setMenuVisible(menuVisible);
    }

    /**
     * The net-book actions of the top bar: the sources dialog, a refresh of the chapter list,
     * caching from the current chapter (the sub-menu's order is the mode) and clearing the cache
     * of the current chapter or of the whole book; and, for every book, its purify rules.
     */
    private boolean onNetMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        // Each item's place in this array is the cache mode passed on: menu_cache_10 gives 0 and
        // menu_cache_rest gives 2.
        int[] cacheItems = {R.id.menu_cache_10, R.id.menu_cache_50, R.id.menu_cache_rest, R.id.menu_cache_all};
        for (int mode = 0; mode < cacheItems.length; mode++) {
            if (id == cacheItems[mode]) {
                readFragment.cacheChapters(readView.getPageId(), mode);
                return true;
            }
        }
        if (id == R.id.menu_sources) {
            readFragment.showDialog(new SourcesFragment());
        } else if (id == R.id.menu_refresh) {
            readFragment.refreshChapters(true);
        } else if (id == R.id.menu_clear_chapter || id == R.id.menu_clear_book) {
            // Action 0 clears the current chapter and action 1 clears the whole book.
            readFragment.onReadMenuAction(id == R.id.menu_clear_chapter ? 0 : 1);
        } else if (id == R.id.menu_purify) {
            readFragment.openPurify();
        } else {
            // Items not handled here return false and are left to the toolbar.
            return false;
        }
        return true;
    }

    private FragmentManager getFragmentManager() {
        return readFragment.getChildFragmentManager();
    }

    private Fragment getPanel() {
        // Returns null before bind instead of reaching for a missing fragment.
        return readFragment == null ? null : getFragmentManager().findFragmentByTag(PANEL_TAG);
    }

    /**
     * The bars, a panel or a dialog is on show.
     */
    public boolean isShowing() {
        return menuVisible || getPanel() != null;
    }

    /**
     * Shows or hides the bars; hiding closes a panel or dialog too.
     */
    public void setMenuVisible(boolean visible) {
        if (!visible) {
            // Hiding also removes any panel, so dismiss leaves nothing on show.
            removePanel();
        }
        // ReadFragment hears only real changes; setting the same state again just refreshes the
        // views.
        boolean changed = menuVisible != visible;
        menuVisible = visible;
        Book book = readView.getBook();
        ((Toolbar) findViewById(R.id.toolbar)).getMenu().setGroupVisible(R.id.menu_net_group,
                book != null && book.getNetBook() != null);
        header.setVisibility(visible ? VISIBLE : GONE);
        menuBar.setVisibility(visible ? VISIBLE : GONE);
        if (changed) {
            if (visible) {
                readFragment.onMenuShown();
            } else {
                readFragment.onMenuHidden();
            }
            readFragment.applyWindowStyle();
        }
    }

    public void dismiss() {
        setMenuVisible(false);
    }

    /**
     * Back closes a panel or dialog first, then the bars.
     */
    public boolean handleBack() {
        if (getPanel() != null) {
            removePanel();
            return true;
        }
        if (menuVisible) {
            dismiss();
            return true;
        }
        return false;
    }

    /**
     * In auto-read mode the menu is the auto-read controls while the page moves by itself, the
     * usual bars otherwise; off, it is hidden.
     */
    public void setAutoReadMode(boolean show) {
        // While the auto-speed control is visible, its panel is shown instead of the bars;
        // otherwise show only toggles the bars.
        if (show && readView.isAutoSpeedShowing()) {
            showPanel(AutoReadFragment.class);
        } else {
            setMenuVisible(show);
        }
    }

    public void showPanel(Class<? extends Fragment> panelClass) {
        // Fragment.instantiate builds a fresh instance by class name each time, so the panel class
        // needs a public no-argument constructor.
        showFragment(Fragment.instantiate(getContext(), panelClass.getName()));
    }

    public void showDialog(MenuDialog dialog) {
        showFragment(dialog);
    }

    public void dismissDialog() {
        Fragment panel = getPanel();
        // A panel that is not a dialog stays in place.
        if (panel instanceof MenuDialog) {
            removePanel();
        }
    }

    /**
     * The progress panel shows the download state of a net book's chapters.
     */
    public void refreshCacheStatus() {
        Fragment panel = getPanel();
        if (panel instanceof ProgressFragment) {
            ((ProgressFragment) panel).reload();
        }
    }

    private void showFragment(Fragment fragment) {
        // The bars are hidden directly rather than through setMenuVisible, which would also remove
        // the panel and call onMenuHidden.
        menuVisible = false;
        header.setVisibility(GONE);
        menuBar.setVisibility(GONE);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (fragment instanceof BaseReadFragment) {
            BaseReadFragment panel = (BaseReadFragment) fragment;
            // Animations are set before the add and the remove so they apply to both.
            transaction.setCustomAnimations(panel.getEnterAnim(), panel.getExitAnim());
        }
        Fragment old = getPanel();
        if (old != null) {
            // The old panel leaves in the same transaction, so at most one fragment holds the tag
            // after the commit.
            transaction.remove(old);
        }
        // Committing now lets getPanel see the new panel at once; allowing state loss keeps the
        // commit from throwing after the state is saved.
        transaction.add(R.id.menu_panel, fragment, PANEL_TAG).commitNowAllowingStateLoss();
        readFragment.onMenuShown();
    }

    private void removePanel() {
        Fragment panel = getPanel();
        if (panel != null) {
            getFragmentManager().beginTransaction().remove(panel).commitNowAllowingStateLoss();
            // onMenuHidden runs only when a panel was actually removed.
            readFragment.onMenuHidden();
        }
    }

    /**
     * Adds a bookmark at the start of the page on show, with the page's first words as its text.
     */
    private void addMark() {
        Book book = readView.getBook();
        Page2 page = readView.getPage();
        // A mark needs a book, a page, and a page that is being read.
        if (book == null || page == null || !readView.isReadingPage()) {
            return;
        }
        String text = page.getText();
        String content = TextUtils.isEmpty(text) ? "" : text.trim();
        // The text is trimmed and cut to 50 characters: a 120-character page keeps its first 50,
        // and an empty page gives an empty label.
        if (content.length() > 50) {
            content = content.substring(0, 50);
        }
        // The mark records the page index, the page's start offset and the reading progress.
        new MarkPoint(book, page.getPageIndex(), page.getStartIndex(), readView.getProgress(), content).save();
        ToastUtils.showToast(R.string.read_mark_added);
        dismiss();
    }

    private void startAutoRead() {
        dismiss();
        readFragment.runAndHideUi(readFragment::startAutoRead);
    }

    private void startSpeaking() {
        dismiss();
        // requestPhoneState is called only when startAutoScroll reports that scrolling started.
        if (readView.startAutoScroll()) {
            readFragment.requestPhoneState();
        }
    }

    /**
     * While the menu shows, a tap on the page around it closes it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isShowing()) {
            // Returning false while nothing is on show lets the touch pass to the page underneath.
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // While the menu shows, every event is consumed so the page below does not react, and
            // the menu closes when the finger lifts.
            readFragment.runAndHideUi(this::dismiss);
        }
        return true;
    }
}
