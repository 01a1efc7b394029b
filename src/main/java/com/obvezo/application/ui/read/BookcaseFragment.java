/*
 * Shows the user's bookshelf as a draggable, swipeable list or grid backed by the local database,
 * and handles multi-select editing, deletion, group pages, chapter-update checks and an occasional
 * notification snackbar. A load runs through fetch, which builds a BookShelf for the current group
 * mode, and then onDataLoaded, which copies it into the shared bookcaseData and may start an
 * update check and a notification fetch. onViewCreated creates the adapter, its swipe and drag
 * wrappers and the select bar, and every method that touches them assumes it has run;
 * onDestroyView releases and nulls them again. Setting changes made on other pages arrive as bus
 * events in onNotify, or as pendingFlags applied on the next onResume.
 */
package com.obvezo.application.ui.read;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.obvezo.AppConfig;
import com.obvezo.app.ActivityLauncher;
import com.obvezo.app.EditTextHelper;
import com.obvezo.app.LoadType;
import com.obvezo.app.PageLoadFragment;
import com.obvezo.app.PresenterEvent;
import com.obvezo.app.Preferences;
import com.obvezo.app.ToastUtils;
import com.obvezo.application.ActivityRouter;
import com.obvezo.application.AppConstants;
import com.obvezo.application.AppManager;
import com.obvezo.application.R;
import com.obvezo.application.bean.Notification;
import com.obvezo.application.iconics.CommunityMaterial;
import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.BookGroup;
import com.obvezo.application.read.bean.BookRepository;
import com.obvezo.application.read.bean.BookShelf;
import com.obvezo.application.read.bean.BookTable;
import com.obvezo.application.read.bean.BookcaseItem;
import com.obvezo.application.read.bean.DbMigrations;
import com.obvezo.application.read.bean.FormatType;
import com.obvezo.application.read.bean.NetBook;
import com.obvezo.application.read.bean.NetChapter;
import com.obvezo.application.read.bean.NetSource;
import com.obvezo.application.ui.popup.PopupItemClickListener;
import com.obvezo.application.ui.popup.PopupMenu;
import com.obvezo.application.ui.popup.PopupMenuItem;
import com.obvezo.application.ui.me.LoginFragment;
import com.obvezo.application.ui.me.MeFragment;
import com.obvezo.application.ui.read.dialog.BookDeleteDialog;
import com.obvezo.application.ui.read.dialog.BookInfoDialog;
import com.obvezo.application.ui.read.net.NetBookCache;
import com.obvezo.application.ui.read.net.NetBookSearchFragment;
import com.obvezo.application.ui.read.setting.AdvanceSettingFragment;
import com.obvezo.application.ui.read.setting.SettingFragment;
import com.obvezo.application.ui.read.wifi.WifiTransferFragment;
import com.obvezo.dialog.CustomDialog;
import com.obvezo.dialog.LoadingDialog;
import com.obvezo.event.AppEvent;
import com.obvezo.filepicker.FilePickerActivity;
import com.obvezo.http.Model;
import com.obvezo.rx.RxLifecycleUtils;
import com.obvezo.utils.AndroidUtils;
import com.obvezo.utils.Logger;
import com.obvezo.view.decoration.HeaderSpanLookup;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Passes itself as the BookcaseCallback to the adapter and to DragExpandListener, so item clicks,
 * moves and selection changes come back through the interface methods below.
 */
public class BookcaseFragment extends PageLoadFragment<BookShelf> implements View.OnClickListener,
        PopupItemClickListener, BookcaseCallback {
    /**
     * Base adapter over the shelf items; it is wrapped twice in onViewCreated and is null again
     * after onDestroyView.
     */
    protected BookcaseAdapter adapter;
    /**
     * Final, so the adapter built from getItems() and every handler here share one shelf object;
     * loads change its contents through setData instead of replacing it.
     */
    protected final BookShelf bookcaseData = new BookShelf();
    @BindView(R.id.list)
    RecyclerView mList;
    @BindView(R.id.refresh)
    SwipeRefreshLayout mRefresh;
    private Snackbar snackbar;
    private final Random random = new Random();
    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * Time of the last automatic update check, in milliseconds; it starts at 0, so the first load
     * with any books passes the two-hour gate.
     */
    private long lastUpdateCheckTime;
    /**
     * Outermost adapter, the one set on the list; null before the view exists and after it is
     * destroyed.
     */
    private RecyclerView.Adapter wrappedAdapter;
    private ImageView searchButton;
    /**
     * Group mode 0 is the default mode (see isDefaultGroupMode), and mode 2 makes a found update
     * regroup the whole shelf; refreshed by onResume and by event 1002.
     */
    private int groupMode = AdvanceSettingFragment.getGroupMode();
    /**
     * True selects the linear list layout, false the staggered grid; refreshed by onResume and by
     * event 1003.
     */
    private boolean listMode = Preferences.getOrDefault("book_case_mode", false);
    private boolean editing = false;
    private View editBar;
    private View selectBarContainer;
    private View selectBarLayout;
    private View selectBarBackground;
    private Toolbar selectBarToolbar;
    private TextView selectCountText;
    private TextView selectAllText;
    private View groupButton;
    private View deleteButton;
    /**
     * Item held until applyPendingItem refreshes it; cleared by applyPendingItem and by a
     * successful delete.
     */
    private BookcaseItem pendingItem;
    /**
     * Bit mask received through event 1001 and consumed once by onResume.
     */
    private int pendingFlags;
    private ReadApi readApi = ReadApi.getInstance();
    private RecyclerViewDragDropManager dragDropManager;
    private com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager swipeManager;
    private com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager touchGuardManager;

    @Override
    protected io.reactivex.Observable<Model<BookShelf>> fetch(LoadType loadType) {
        // Emits exactly one Model holding the freshly built shelf, then completes; threading comes
        // from RxLifecycleUtils.applySchedulers with this fragment's handler.
        return io.reactivex.Observable.create((ObservableOnSubscribe<Model<BookShelf>>) emitter -> {
            // Builds the shelf for the groupMode current at subscribe time, so a mode change made
            // before a load already shapes its result.
            BookShelf bookShelf = BookRepository.loadBookShelf(groupMode);
            Model<BookShelf> model = new Model<>();
            model.setData(bookShelf);
            model.setLoadType(loadType);
            emitter.onNext(model);
            emitter.onComplete();
        }).compose(RxLifecycleUtils.applySchedulers(getHandler()));
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onDataLoaded(Model<BookShelf> model) {
        BookShelf data = model.getData();
        // Copies into the shared shelf that the adapter reads.
        bookcaseData.setData(data);
        // wrappedAdapter is null when data arrives with no view, so only the shelf is updated
        // then.
        if (wrappedAdapter != null) {
            wrappedAdapter.notifyDataSetChanged();
        }
        refreshGroupFragment();
        long currentTime = System.currentTimeMillis();
        // 7200000 ms is two hours. The timestamp moves only when the auto-check preference is on,
        // so with it off this test is re-run on every load.
        if (currentTime - lastUpdateCheckTime > 7200000L && !bookcaseData.isEmpty()) {
            AppManager.getInstance().isVip();
            if (Preferences.getOrDefault("book_case_auto_check_update", true)) {
                lastUpdateCheckTime = currentTime;
                checkUpdates();
            }
        }
        // Only on LoadType.New loads of a non-empty shelf. concat emits the cached notifications
        // first, then the network result, and each emission goes to onNotificationLoaded; the
        // stream is cut at DESTROY.
        if (!bookcaseData.isEmpty() && model.getLoadType() == LoadType.New) {
            io.reactivex.Observable.concat(RxLifecycleUtils.loadCache("notifications"), readApi.getNotifications()
                    .compose(RxLifecycleUtils.handleResponse())
                    .doOnNext(RxLifecycleUtils.saveCache("notifications")))
                    .compose(bindUntilEvent(PresenterEvent.DESTROY))
                    .compose(RxLifecycleUtils.applySchedulers(getHandler()))
                    .subscribe(this::onNotificationLoaded,
                            BookcaseFragment::ignoreError);
        }
        // Called last so the base class sees bookcaseData already updated when it asks hasData.
        super.onDataLoaded(model);
    }

    /**
     * Error handler for the notification stream; a failed fetch is dropped instead of reaching
     * RxJava's default error handling.
     */
    private static void ignoreError(Throwable throwable) throws Exception {
        //Ignore
    }

    /**
     * The raw Model is cast to a list of Notification without a check.
     */
    private void onNotificationLoaded(Model model) throws Exception {
        showNotification((List<Notification>) model.getData());
    }

    @Override
    protected View onCreateRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bookcase, container, false);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_refresh_list, container, false);
    }

    @Override
    protected boolean hasData() {
        // The base class uses this to choose between the list and the empty view.
        return !bookcaseData.isEmpty();
    }

    @Override
    protected void onLoadError(Throwable throwable) {
        super.onLoadError(throwable);
        // After the base handling, the failure is also reported to Bugly as a caught exception.
        CrashReport.postCatchedException(throwable);
    }

    @Override
    protected void setupEmptyView(ViewGroup view) {
        // Replaces the top compound drawable of the empty text with the add-book icon.
        TextView empty = view.findViewById(R.id.empty);
        empty.setCompoundDrawablesWithIntrinsicBounds(null, AndroidUtils.getDrawable(activity,
                R.drawable.ic_book_plus_120), null, null);
    }

    @Override
    protected void onHandleMessage(Message msg) {
        // Countdown tick: each message shows the remaining seconds and reposts itself with count −
        // 1 after 1000 ms. For a duration of 3 this shows 3, 2 and 1, then calls snackbar.dismiss() at
        // 0. The chain stops as soon as the snackbar check fails.
        if (msg.what == 1000) {
            if (snackbar != null && snackbar.isShown()) {
                // The count arrives as a boxed Integer through obtainMessage, from onShown or the
                // previous tick.
                int count = (int) msg.obj;
                if (count > 0) {
                    updateSnackbarCountdown(count);
                    getHandler().sendMessageDelayed(getHandler().obtainMessage(1000, count - 1), 1000);
                } else {
                    snackbar.dismiss();
                }
            }
        }
    }

    @Override
    public void setEditing(boolean editing) {
        // Repeating the current state returns at once, so the bars are not animated twice and
        // nothing is redrawn.
        if (editing == this.editing) {
            return;
        }
        this.editing = editing;
        if (editing) {
            BookcaseUiUtils.show(selectBarContainer);
            BookcaseUiUtils.show(editBar);
        } else {
            BookcaseUiUtils.hide(selectBarContainer, true);
            BookcaseUiUtils.hide(editBar, false);
        }
        // Leaving edit mode clears every selection, both in this list and in an open group page.
        if (!editing) {
            bookcaseData.setAllSelected(false);
            BookcaseGroupFragment groupFragment = findGroupFragment();
            if (groupFragment != null) {
                groupFragment.notifyDataChanged();
            }
        }
        // Items redraw so their selection controls follow the new mode.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Routing: add opens the popup menu. empty_container opens the file picker when
        // getConfig().isSafe() is false and the search page when it is true. search opens the
        // search page only when isSafe() is true. Every other id is ignored.
        int id = v.getId();
        if (id != R.id.add) {
            if (id != R.id.empty_container) {
                if (id != R.id.search || !AppManager.getInstance().getConfig().isSafe()) {
                    return;
                }
            } else if (!AppManager.getInstance().getConfig().isSafe()) {
                openFilePicker(ActivityLauncher.DEFAULT_TRANSITION);
                return;
            }
            ActivityLauncher.start(this, NetBookSearchFragment.class, null, ActivityLauncher.DEFAULT_TRANSITION);
        } else {
            // Item ids 0 to 3 are the ones onItemClick switches on.
            List<PopupMenuItem> items = new ArrayList<>(4);
            items.add(new PopupMenuItem(0, getString(R.string.me), CommunityMaterial.Icon.cmd_account_circle));
            items.add(new PopupMenuItem(1, getString(R.string.local_import), CommunityMaterial.Icon
                    .cmd_import));
            items.add(new PopupMenuItem(2, getString(R.string.wifi_transfer_book), CommunityMaterial.Icon
                    .cmd_wifi));
            items.add(new PopupMenuItem(3, getString(R.string.help), CommunityMaterial.Icon.cmd_help_circle_outline));
            PopupMenu.show(activity, v, this, items, 0);
        }
    }

    @Override
    public void onItemClick(int itemId) {
        // Cases 0–3 match the ids given to the add-menu items in onClick.
        switch (itemId) {
            case 0:
                // Opens the profile page when logged in and the login page otherwise.
                ActivityLauncher.start(this, AppManager.getInstance().isLoggedIn() ? MeFragment.class :
                        LoginFragment.class);
                break;
            case 1:
                // Passing a null transition starts the picker without DEFAULT_TRANSITION.
                openFilePicker(null);
                break;
            case 2:
                ActivityLauncher.start(this, WifiTransferFragment.class, null);
                break;
            case 3:
                ActivityRouter.openUrl(activity, AppConstants.webUrl + "/help", getString(R.string.help));
                break;
            default:
                break;
        }
    }

    /**
     * Starts the file picker at the last browse path stored in Preferences, offers the scan menu
     * and lists only the extensions in FormatType.SUPPORTS.
     */
    private void openFilePicker(int[] transition) {
        Bundle data = new Bundle();
        data.putString("path", (String) Preferences.get("file_browse_path"));
        data.putBoolean("show_scan_menu", true);
        data.putBoolean("file_picker", false);
        data.putBoolean("file_picker_single", false);
        data.putStringArray("file_picker_exts", FormatType.SUPPORTS);
        ActivityLauncher.start(this, FilePickerActivity.class, data, transition);
    }

    private void onDeleteClick(View unused) {
        // The dialog receives the books selected at the moment of the click.
        BookDeleteDialog.show(this, getSelectedBooks());
    }

    @Override
    public void openBook(final Book book) {
        Bundle bundle = new Bundle();
        bundle.putLong("id", book.getId());
        ActivityLauncher.start(this, ReadActivity.class, ReadFragment.class, bundle, -1, null,
                ActivityLauncher.DEFAULT_TRANSITION);
    }

    @Override
    public void showBookInfo(Book book) {
        BookInfoDialog.show(this, book);
    }

    /**
     * Cancel only closes the dialog; OK goes through clearCover.
     */
    public void confirmClearCover(final Book book) {
        CustomDialog.createConfirmDialog(activity, getString(R.string.tips),
                "是否清除封面?", getString(R.string.cancel), BookcaseFragment::dismissDialog,
                getString(R.string.ok), (dialog, v) -> clearCover(book, dialog, v)
        ).show();
    }

    private void onSelectAllClick(View unused) {
        toggleSelectAll();
    }

    /**
     * Runs once the delete transaction has succeeded: the in-memory shelf, the list, any open
     * group page and the select bar are brought in line with the database. Once no books are left,
     * editing ends, and updateView lets the base class switch to the empty view.
     */
    private void onDeleteSuccess(LoadingDialog loadingDialog, List<Book> books, Transaction transaction) {
        loadingDialog.dismiss();
        pendingItem = null;
        bookcaseData.removeBooks(books);
        adapter.notifyDataSetChanged();
        BookcaseGroupFragment groupFragment = findGroupFragment();
        if (groupFragment != null) {
            groupFragment.refreshBooks();
        }
        updateSelectBar();
        if (bookcaseData.getBookCount() == 0) {
            setEditing(false);
        }
        updateView();
    }

    /**
     * On failure the shelf in memory is not touched, so the list keeps showing the books.
     */
    private static void onDeleteError(LoadingDialog loadingDialog, Transaction transaction, Throwable
            throwable) {
        loadingDialog.dismiss();
        ToastUtils.showToast("删除书籍失败");
    }

    @Override
    public void deleteBooks(final List<Book> books, boolean deleteFile) {
        // The loading dialog is shown before the async transaction starts, and both the success
        // and the error callback dismiss it.
        final LoadingDialog loadingDialog = LoadingDialog.create(getContext()).show();
        // All deletions run in one async transaction; deleteInTransaction throwing leads to the
        // error callback, and finishing leads to the success callback.
        FlowManager.getDatabase(DbMigrations.class)
                .beginTransactionAsync(databaseWrapper -> deleteInTransaction(books, deleteFile, databaseWrapper))
                .error((transaction, throwable) -> onDeleteError(loadingDialog, transaction, throwable))
                .success(transaction -> onDeleteSuccess(loadingDialog, books, transaction))
                .execute();
    }

    /**
     * Every delete uses the transaction's DatabaseWrapper, so all books take part in the same
     * transaction.
     */
    private static void deleteInTransaction(List<Book> books, boolean deleteFile, DatabaseWrapper databaseWrapper) {
        for (Book book : books) {
            BookRepository.deleteBook(book, deleteFile, databaseWrapper);
        }
    }

    // 清除封面
    private void clearCover(Book book, com.orhanobut.dialogplus.DialogPlus dialog, View v) {
        // The flag is set in memory first so the redraw below shows the change while the database
        // update is still running asynchronously.
        book.setHideCover(true);
        SQLite.update(Book.class)
                .set(BookTable.hideCover.eq(true))
                .where(BookTable.id.eq(book.getId()))
                .async()
                .execute();
        // Only the cleared book's position is redrawn, found through bookcaseData.indexOf.
        adapter.notifyItemChanged(bookcaseData.indexOf(book));
        dialog.dismiss();
    }

    public void notifyGroupChanged(BookGroup group) {
        // Redraws the item for the given group.
        adapter.refresh(group);
    }

    @Override
    public void setPendingItem(BookcaseItem item) {
        pendingItem = item;
    }

    @Override
    public BookcaseItem getPendingItem() {
        return pendingItem;
    }

    @Override
    public void applyPendingItem() {
        if (pendingItem == null) {
            return;
        }
        // Cleared before the refresh, so a second call without a new setPendingItem does nothing.
        BookcaseItem item = pendingItem;
        pendingItem = null;
        adapter.refresh(item);
    }

    private static void dismissDialog(com.orhanobut.dialogplus.DialogPlus dialog, View v) {
        dialog.dismiss();
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // The positions are not used: the shelf recomputes its order through reorder() and saves
        // it.
        bookcaseData.reorder();
        bookcaseData.save();
    }

    @Override
    public boolean isDefaultGroupMode() {
        // True only for group mode 0.
        return groupMode == 0;
    }

    @Override
    public boolean isEditing() {
        return editing;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public boolean isListMode() {
        return listMode;
    }

    /**
     * The drag, swipe and touch-guard managers and the wrapped adapter are released and nulled
     * before the views, because they hold references to the list.
     */
    @Override
    public void onDestroyView() {
        // Each manager is released only if onViewCreated created it, and nulled so a later
        // onResume or onPause cannot reach a released one.
        if (dragDropManager != null) {
            dragDropManager.release();
            dragDropManager = null;
        }
        if (swipeManager != null) {
            swipeManager.release();
            swipeManager = null;
        }
        if (touchGuardManager != null) {
            touchGuardManager.release();
            touchGuardManager = null;
        }
        if (wrappedAdapter != null) {
            com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }
        searchButton = null;
        editBar = null;
        deleteButton = null;
        groupButton = null;
        selectBarContainer = null;
        selectBarLayout = null;
        selectBarBackground = null;
        selectBarToolbar = null;
        selectCountText = null;
        selectAllText = null;
        // The snackbar is dismissed before it is dropped, and pending countdown ticks are removed,
        // so no message 1000 runs against a null snackbar.
        snackbar.dismiss();
        snackbar = null;
        adapter = null;
        itemDecoration = null;
        getHandler().removeMessages(1000);
        super.onDestroyView();
    }

    /**
     * Finds a book whose time equals Integer.MIN_VALUE (opened but not put on the shelf) and opens it directly. If no book is
     * found, nothing happens.
     */
    private void openUnshelvedBook() {
        // Asynchronous: the single result, or null when no row matches, is delivered to
        // onBookSelected.
        SQLite.select()
                .from(Book.class)
                .where(BookTable.time.eq((long) Integer.MIN_VALUE))
                .async()
                .querySingleResultCallback(this::onBookSelected)
                .execute();
    }

    private void onBookSelected(QueryTransaction transaction, Book book) {
        // No matching book means no page is opened.
        if (book != null) {
            openBook(book);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // popBackStackImmediate returns true while it pops something, so the loop drops every
        // restored child page, such as group pages.
        if (savedInstanceState != null) {
            FragmentManager childFragmentManager = getChildFragmentManager();
            while (childFragmentManager.popBackStackImmediate()) {
                // Clear the restored back stack
            }
        }
        // Loading starts only when storage permission is already granted; otherwise
        // onRequestPermissionsResult with request code 0 repeats these steps.
        if (EditTextHelper.checkPermission(this, 0, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            openUnshelvedBook();
            load(LoadType.New);
            AppManager.getInstance().isVip();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clicks on the empty view reach onClick, which handles the empty_container id.
        setOnEmptyClickListener(this);
    }

    /**
     * pendingFlags is a bit mask. Bit 1 rereads group and list mode and rebuilds the layout; bit 2
     * reloads the shelf. A value of 3 does both, settings first. The mask is cleared afterwards,
     * so each flag applies once.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Apply changes flagged while this page was in the background
        if ((pendingFlags & 1) == 1) {
            adapter.notifyDataSetChanged();
            groupMode = AdvanceSettingFragment.getGroupMode();
            listMode = Preferences.getOrDefault("book_case_mode", false);
            applyLayoutManager();
            // Drop checks are turned on in every group mode except 0.
            dragDropManager.setCheckCanDropEnabled(groupMode != 0);
        }
        if ((pendingFlags & 2) == 2) {
            load(LoadType.Refresh);
        }
        pendingFlags = 0;
    }

    /**
     * listMode true selects the linear layout with the header decoration and vertical padding
     * only. False selects a staggered grid with the adapter's span count, 12 dp padding on every
     * side and no decoration.
     */
    private void applyLayoutManager() {
        // 12 dp converted to pixels, used as list padding in both layouts.
        int padding = AndroidUtils.dpToPx(12.0F);
        if (listMode) {
            NinePatchDrawable drawable = (NinePatchDrawable) android.support.v4.content.ContextCompat
                    .getDrawable(activity, R.drawable.bg_shadow_drag);
            dragDropManager.setDraggingItemShadowDrawable(drawable);
            mList.setPadding(0, padding, 0, padding);
            mList.setLayoutManager(new LinearLayoutManager(getContext()));
            // Removing before adding keeps exactly one copy of the decoration when list mode is
            // applied more than once.
            mList.removeItemDecoration(itemDecoration);
            mList.addItemDecoration(itemDecoration);
        } else {
            NinePatchDrawable drawable = (NinePatchDrawable) android.support.v4.content.ContextCompat
                    .getDrawable(activity, R.drawable.bg_shadow_grid_book_drag);
            dragDropManager.setDraggingItemShadowDrawable(drawable);
            mList.setPadding(padding, padding, padding, padding);
            // Span count comes from the value given to the adapter in onViewCreated.
            mList.setLayoutManager(new StaggeredGridLayoutManager(adapter.getSpanCount(),
                    StaggeredGridLayoutManager.VERTICAL));
            mList.removeItemDecoration(itemDecoration);
        }
    }

    private void checkUpdates() {
        // Checks only IPUB books that are not finished. flatMap runs each book's refresh on the
        // NetBookCache executor, so results arrive in completion order. The refresh spinner is on
        // from subscription until completion or error. Swipe-to-refresh also calls this, without
        // the two-hour gate in onDataLoaded.
        io.reactivex.Observable.fromIterable(Collections.unmodifiableCollection(bookcaseData.getBooks()))
                .filter(BookcaseFragment::isIpubUnfinished)
                .flatMap(BookcaseFragment::refreshBookObservable)
                .compose(bindUntilEvent(PresenterEvent.DESTROY))
                .compose(RxLifecycleUtils.applySchedulers(getHandler()))
                .subscribe(new Observer<Model<Book>>() {

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        mRefresh.setRefreshing(true);
                    }

                    @Override
                    public void onNext(Model<Book> bookModel) {
                        // refreshBook always puts the book into the model, so the book is present
                        // on failure too.
                        Book book = bookModel.getData();
                        if (bookModel.isSuccess()) {
                            if (book.isUpdatedThisTime()) {
                                // In group mode 2 the whole shelf is regrouped and redrawn; in
                                // other modes only this book's item is refreshed.
                                if (groupMode == 2) {
                                    bookcaseData.applyGroupMode(groupMode);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter.refresh(book);
                                }
                            }
                        } else {
                            // A model with code 1 from refreshBook's catch block ends up here as a
                            // toast naming the book.
                            ToastUtils.showToast(book.getName() + "检查更新失败, 请重试");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(e);
                        mRefresh.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        mRefresh.setRefreshing(false);
                    }
                });
    }

    private static boolean isIpubUnfinished(Book book) {
        // True only for IPUB books whose isFinished() is false.
        return book.getFormatType() == FormatType.IPUB && !book.isFinished();
    }

    private static ObservableSource<Model<Book>> refreshBookObservable(Book book) throws Exception {
        // Each book gets its own Observable subscribed on the NetBookCache executor, so the
        // network refreshes can overlap.
        return io.reactivex.Observable.create((ObservableOnSubscribe<Model<Book>>) emitter -> refreshBook(book, emitter)).subscribeOn(io.reactivex.schedulers.Schedulers.from
                (NetBookCache.getInstance().getExecutor()));
    }

    /**
     * Emits exactly one model and completes even when the refresh throws, because the exception is
     * caught and recorded as code 1; one failing book therefore does not end the whole
     * checkUpdates stream.
     */
    private static void refreshBook(Book book, ObservableEmitter<Model<Book>> emitter) throws Exception {
        Model<Book> model = new Model<>();
        model.setData(book);
        try {
            // Reset first, so onNext sees true only when this run found new chapters.
            book.setUpdatedThisTime(false);
            NetBook netBook = book.getNetBook();
            NetSource netSource = netBook.getNetSource();
            // Books without a net source are passed back unchanged.
            if (netSource != null) {
                List<NetChapter> chapters = netSource.refreshNetChapters();
                // Only a higher chapter count counts as an update; the same or fewer chapters
                // leave the book untouched.
                if (chapters.size() > book.getChapterSize()) {
                    book.setUpdatedThisTime(true);
                    book.setUpdatedTime(System.currentTimeMillis());
                    netSource.setNetChapters(chapters);
                    book.setUpdated(true);
                    // Keep the progress within the end of the chapter being read
                    float chapterRatio = 1.0F / chapters.size();
                    // Example: with 10 chapters the ratio is 0.1; at pageId 3 the chapter ends at
                    // 0.4, so a progress of 0.55 becomes 0.4 while 0.35 stays.
                    float chapterEnd = book.getPageId() * chapterRatio + chapterRatio;
                    book.setProgress(Math.min(book.getProgress(), chapterEnd));
                    book.setChapterSize(chapters.size());
                    book.setLastChapter(netSource.getLastChapter().getName());
                    // Writes only the five changed columns for this book's id, synchronously on
                    // the executor thread.
                    SQLite.update(Book.class).set()
                            .conditions(BookTable.updated.eq(book.isUpdated()))
                            .conditions(BookTable.updatedTime.eq(book.getUpdatedTime()))
                            .conditions(BookTable.progress.eq(book.getProgress()))
                            .conditions(BookTable.chapterSize.eq(book.getChapterSize()))
                            .conditions(BookTable.lastChapter.eq(book.getLastChapter()))
                            .where(BookTable.id.eq(book.getId())).execute();
                    // The new chapter list is stored through NetBookCache together with the book's
                    // net source.
                    NetBookCache.getInstance().saveSource(netBook, netSource);
                }
            }
        } catch (Exception e) {
            model.setCode(1);
            Logger.error(e);
        }
        emitter.onNext(model);
        emitter.onComplete();
    }

    @Override
    protected String getTitle() {
        // Also used in the storage-permission messages in onRequestPermissionsResult.
        return "书架";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs first because the select bar views come from the content layout and must exist
        // before editing can show them.
        initSelectBar();
        Toolbar toolbar = getToolbar();
        EditTextHelper.setToolbarTitle(activity, toolbar, getString(R.string.app_name));
        View menuView = getLayoutInflater().inflate(R.layout.layout_bookcase_menu, toolbar, false);
        searchButton = menuView.findViewById(R.id.search);
        // The search button is visible only when getConfig().isSafe() is true; event 1000 updates
        // this later.
        searchButton.setVisibility(AppManager.getInstance().getConfig().isSafe() ? View.VISIBLE : View.GONE);
        searchButton.setOnClickListener(this);
        ImageView addButton = menuView.findViewById(R.id.add);
        addButton.setOnClickListener(this);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                .LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.END;
        toolbar.addView(menuView, layoutParams);
        toolbar.setNavigationIcon(AndroidUtils.getDrawable(activity, R.drawable.ic_setting));
        toolbar.setNavigationContentDescription(R.string.setting);
        toolbar.setNavigationOnClickListener(this::openSettings);
        mRefresh.setOnRefreshListener(this::checkUpdates);
        mRefresh.setColorSchemeColors(AndroidUtils.getAttrColor(activity, R.attr.colorAccent));
        mRefresh.setProgressBackgroundColorSchemeColor(AndroidUtils.getAttrColor(activity,
                R.attr.colorContentBackground));
        mRefresh.setProgressViewEndTarget(true, AndroidUtils.dpToPx(64.0F));
        // Spacing is 0 for position 0 and for a position equal to the item count, and 1 for every
        // other position; the decoration is added only in list mode.
        itemDecoration = new HeaderSpanLookup() {
            @Override
            protected int getSpacing(int position, RecyclerView parent) {
                if (position == 0 || position == adapter.getItemCount()) {
                    return 0;
                }
                return 1;
            }
        };
        float itemWidth = 120;
        // Columns of about 120 dp: on a 1080 px wide screen where 120 dp is 360 px, 1080 / 360
        // rounds to 3; on 1000 px, 2.78 also rounds to 3.
        int spanCount = Math.round(AndroidUtils.getScreenWidth() * 1.0f / AndroidUtils.dpToPx(itemWidth));
        int spacing = AndroidUtils.dpToPx(24);
        adapter = new BookcaseAdapter(this, bookcaseData.getItems());
        adapter.setSpanInfo(spanCount, spacing);
        mList.setItemAnimator(new com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator());
        touchGuardManager = new com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager();
        // Vertical scrolling is intercepted while item animations run.
        touchGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        touchGuardManager.setEnabled(true);
        dragDropManager = new RecyclerViewDragDropManager();
        // A drag starts on a long press and not on a plain move.
        dragDropManager.setInitiateOnLongPress(true);
        dragDropManager.setInitiateOnMove(false);
        swipeManager = new com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager();
        swipeManager.setOnItemSwipeEventListener(new com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager.OnItemSwipeEventListener() {
            @Override
            public void onItemSwipeStarted(int itemPosition) {
                // Starting a swipe cancels any drag, so the two gestures never run together.
                dragDropManager.cancelDrag();
            }

            @Override
            public void onItemSwipeFinished(int itemPosition, int result, int afterSwipeReaction) {
            }
        });
        // Wrapping order: swipe around the base adapter, then drag-drop around that.
        // wrappedAdapter is the outermost layer, the one set on the list and released in
        // onDestroyView.
        wrappedAdapter = swipeManager.createWrappedAdapter(adapter);
        wrappedAdapter = dragDropManager.createWrappedAdapter(wrappedAdapter);
        // Must come after the adapter and dragDropManager exist, since it reads the span count and
        // sets the drag shadow.
        applyLayoutManager();

        mList.setAdapter(wrappedAdapter);
        // Same rule as in onResume: drop checks in every group mode except 0.
        dragDropManager.setCheckCanDropEnabled(groupMode != 0);
        touchGuardManager.attachRecyclerView(mList);
        mList.addOnItemTouchListener(new DragExpandListener(this, swipeManager, dragDropManager));
        swipeManager.attachRecyclerView(mList);
        swipeManager.setLongPressTimeout(0);
        dragDropManager.attachRecyclerView(mList);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop or later has native drop shadow feature, the shadow decoration is not required.
            NinePatchDrawable drawable = (NinePatchDrawable) android.support.v4.content.ContextCompat
                    .getDrawable(activity, R.drawable.bg_shadow_grid_book_drag);
            if (drawable != null) {
                mList.addItemDecoration(new com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator(drawable));
            }
        }
        // Created once and reused: showNotification replaces its text, action label and tag for
        // each notification.
        snackbar = Snackbar.make(toolbar, "我爱你!", Snackbar.LENGTH_INDEFINITE)
                .setAction("Me too!", this::onSnackbarAction)
                .setActionTextColor(AndroidUtils.getAttrColor(activity, R.attr.colorControlActivated))
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onShown(Snackbar snackbar) {
                        // Reads the notification that showNotification stored as the view tag. A
                        // positive duration starts the countdown in onHandleMessage; with 0 or
                        // less the snackbar stays until dismissed.
                        Notification notification = (Notification) snackbar
                                .getView().getTag();
                        int duration = notification.getDuration();
                        if (duration > 0) {
                            getHandler().sendMessage(getHandler().obtainMessage(1000, duration));
                        }
                    }

                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                    }
                });

    }

    private void openSettings(View v) {
        ActivityLauncher.start(this, SettingFragment.class, null);
    }

    /**
     * Wires the top select bar and the bottom edit bar. Each moves itself off screen by its own
     * height on its first layout, where setEditing later shows it.
     */
    private void initSelectBar() {
        ViewGroup content = getContentLayout();
        selectBarContainer = content.findViewById(R.id.select_bar_container);
        selectBarLayout = content.findViewById(R.id.select_bar_layout);
        selectBarBackground = content.findViewById(R.id.select_bar_background);
        selectBarToolbar = content.findViewById(R.id.select_bar);
        ViewGroup.LayoutParams layoutParams = selectBarBackground.getLayoutParams();
        if (isStatusBarTranslucent()) {
            // With a translucent status bar, the background strip takes the status bar height so
            // the select bar sits below it.
            layoutParams.height = AndroidUtils.getStatusBarHeight(getResources());
        } else {
            layoutParams.height = 0;
        }
        selectBarBackground.requestLayout();
        selectBarContainer.addOnLayoutChangeListener(
                new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                               int oldTop, int oldRight, int oldBottom) {
                        // The listener removes itself, so only the first layout sets the
                        // translation and later layouts leave the shown or hidden state alone.
                        selectBarContainer.removeOnLayoutChangeListener(this);
                        selectBarContainer.setTranslationY(-selectBarContainer.getHeight());
                    }
                });
        selectCountText = EditTextHelper.setToolbarTitle(activity, selectBarToolbar, selectionTitle(0));
        TextView itemView = (TextView) getLayoutInflater().inflate(R.layout.layout_text_menu, selectBarToolbar, false);
        itemView.setText(R.string.cancel);
        itemView.setOnClickListener(this::onCancelClick);
        Toolbar.LayoutParams menuParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                .LayoutParams.MATCH_PARENT);
        menuParams.gravity = Gravity.START;
        selectBarToolbar.addView(itemView, menuParams);

        itemView = (TextView) getLayoutInflater().inflate(R.layout.layout_text_menu, selectBarToolbar, false);
        // This label also serves as the state that toggleSelectAll reads.
        itemView.setText("全选");
        itemView.setOnClickListener(this::onSelectAllClick);
        menuParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                .LayoutParams.MATCH_PARENT);
        menuParams.gravity = Gravity.END;
        selectBarToolbar.addView(itemView, menuParams);
        selectAllText = itemView;

        editBar = content.findViewById(R.id.edit_bar);
        int backgroundColor = AndroidUtils.getAttrColor(activity, R.attr.colorContentBackground);
        // 223 of 255 alpha keeps the edit bar slightly see-through.
        editBar.setBackgroundColor(BookcaseUiUtils.withAlpha(backgroundColor, 223));
        editBar.addOnLayoutChangeListener(
                new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                               int oldTop, int oldRight, int oldBottom) {
                        editBar.removeOnLayoutChangeListener(this);
                        editBar.setTranslationY(editBar.getHeight());
                    }
                });
        groupButton = editBar.findViewById(R.id.group);
        groupButton.setOnClickListener(this::openChosenGroup);
        deleteButton = editBar.findViewById(R.id.delete);
        deleteButton.setOnClickListener(this::onDeleteClick);
    }

    private void openChosenGroup(View v) {
        // The chosen-group page goes into root_container under its own back-stack name, which
        // onBackPressed and exitSelectMode pop.
        getChildFragmentManager().beginTransaction().add(R.id.root_container, ChosenGroupFragment.newInstance())
                .addToBackStack("fragment_stack_group_chosen").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }

    private String selectionTitle(int count) {
        if (count == 0) {
            return "请选择图书";
        }
        // For 3 selected books the count 3 is put into the format; 0 gives the prompt above
        // instead.
        return String.format("已选择%s本图书", count);
    }

    private void toggleSelectAll() {
        // The branch is picked from the label text, so the label and the selection must agree;
        // updateSelectBar resets the label from the real counts.
        if ("全选".equals(selectAllText.getText().toString())) {
            bookcaseData.setAllSelected(true);
            selectAllText.setText("全不选");
        } else {
            bookcaseData.setAllSelected(false);
            selectAllText.setText("全选");
        }
        updateSelectBar();
        adapter.notifyDataSetChanged();
        BookcaseGroupFragment groupFragment = findGroupFragment();
        if (groupFragment != null) {
            groupFragment.notifyDataChanged();
        }
    }

    @Override
    public void updateSelectBar() {
        // Outside edit mode the bar is hidden and nothing is updated.
        if (!editing) {
            return;
        }
        int size = getSelectedBooks().size();
        int count = bookcaseData.getBookCount();
        // Example: 5 of 5 books selected shows the deselect-all label; 4 of 5 shows select-all.
        selectAllText.setText(size == count ? "全不选" : "全选");
        selectCountText.setText(selectionTitle(size));
        // Group and delete are enabled only with at least one selection.
        groupButton.setEnabled(size != 0);
        deleteButton.setEnabled(size != 0);
    }

    private void onCancelClick(View v) {
        setEditing(false);
    }

    /**
     * Event types: 1000 toggles search visibility, 1001 stores flags for onResume, 1002 changes
     * group mode, 1003 changes list mode and 30 removes the open group page. Mode values are
     * stored even without a view; view work waits for isViewCreated.
     */
    @Override
    @com.squareup.otto.Subscribe
    public void onNotify(AppEvent event) {
        if (event.getType() == 1000) {
            if (isViewCreated()) {
                searchButton.setVisibility(AppManager.getInstance().getConfig().isSafe() ? View.VISIBLE : View
                        .GONE);
            }
        } else if (event.getType() == 1001) {
            // The flags replace any earlier value, so a second 1001 event before onResume
            // overwrites the first.
            pendingFlags = (Integer) event.getData();
        } else if (event.getType() == 1002) {
            groupMode = (Integer) event.getData();
            // Regrouped even without a view, so the next display already uses the new mode.
            bookcaseData.applyGroupMode(groupMode);
            if (isViewCreated()) {
                dragDropManager.setCheckCanDropEnabled(groupMode != 0);
                adapter.notifyDataSetChanged();
            }
        } else if (event.getType() == 1003) {
            listMode = (Boolean) event.getData();
            if (isViewCreated()) {
                applyLayoutManager();
                adapter.notifyDataSetChanged();
            }
        } else if (event.getType() == 30) {
            BookcaseGroupFragment groupFragment = findGroupFragment();
            if (groupFragment != null) {
                getChildFragmentManager().beginTransaction().remove(groupFragment).commit();
            }
        }
        // The base class receives every event after the branches above.
        super.onNotify(event);
    }

    private BookcaseGroupFragment findGroupFragment() {
        // A group page is whatever BookcaseGroupFragment occupies float_container; any other
        // fragment there gives null.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.float_container);
        if (fragment != null) {
            if (fragment instanceof BookcaseGroupFragment) {
                return (BookcaseGroupFragment) fragment;
            }
        }
        return null;
    }

    private void refreshGroupFragment() {
        BookcaseGroupFragment groupFragment = findGroupFragment();
        if (groupFragment == null) {
            return;
        }
        // Runs after each load so an open group page follows the reloaded shelf.
        groupFragment.reloadGroup();
    }

    @Override
    public void openGroup(BookGroup bookGroup) {
        // The group page is added over the shelf under the back-stack name that onBackPressed
        // pops.
        getChildFragmentManager().beginTransaction().add(R.id.float_container, BookcaseGroupFragment.newInstance(bookGroup))
                .addToBackStack("fragment_stack_group").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }

    protected void saveGroup(BookGroup bookGroup) {
        // Redraws the group's item, then saves the whole shelf.
        adapter.refresh(bookGroup);
        bookcaseData.save();
    }

    @Override
    public boolean onBackPressed() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        if (childFragmentManager.popBackStackImmediate("fragment_stack_group_chosen", FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
            return true;
        }
        if (editing) {
            setEditing(false);
            return true;
        }
        if (childFragmentManager.popBackStackImmediate("fragment_stack_group", FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onPause() {
        if (dragDropManager != null) {
            // Any running drag is cancelled before the page leaves the foreground.
            dragDropManager.cancelDrag();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 0 is the one onCreate passes to checkPermission.
            case 0: {
                String name = AppConfig.getInstance().getAppName();
                // When this returns true, the same steps as in onCreate follow: open an unshelved
                // book, then load.
                if (EditTextHelper.onPermissionResult(this, permissions, grantResults, requestCode,
                        String.format("请开启存储权限,以正常使用%s功能", getTitle()),
                        String.format("在设置-应用-%s-权限中开启存储权限,以正常使用%s功能", name, getTitle()),
                        true
                )) {
                    openUnshelvedBook();
                    load(LoadType.New);
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected void exitSelectMode() {
        // Closes the chosen-group page, ends editing, regroups, reorders only in group mode 0,
        // saves, and has any open group page refresh.
        getChildFragmentManager().popBackStackImmediate("fragment_stack_group_chosen", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        setEditing(false);
        bookcaseData.applyGroupMode(groupMode);
        if (groupMode == 0) {
            bookcaseData.reorder();
        }
        bookcaseData.save();
        BookcaseGroupFragment groupFragment = findGroupFragment();
        if (groupFragment != null) {
            groupFragment.refreshGroup();
        }
    }

    @Override
    public Activity getHostActivity() {
        // Returns the activity from the Fragment base method.
        return super.getActivity();
    }

    List<Book> getSelectedBooks() {
        return bookcaseData.getSelectedBooks();
    }

    private void showNotification(List<Notification> notifications) {
        // A snackbar already on screen is never replaced.
        if (snackbar.isShown()) {
            return;
        }
        int index = random.nextInt(notifications.size());
        Notification notification = notifications.get(index);
        // The notification is shown only when its probability is above a draw of 0 to 99: a
        // probability of 30 passes for draws 0 to 29, about 30% of the time; 100 always passes and
        // 0 never does.
        if (notification.getProbability() <= random.nextInt(100)) {
            return;
        }
        View snackbarView = snackbar.getView();
        snackbarView.setVisibility(View.VISIBLE);
        snackbarView.setAlpha(1.0f);
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setSingleLine();
        textView.setTextColor(AndroidUtils.getAttrColor(activity, R.attr.colorReadMenuNormal));
        // The tag holds the notification so onShown, the countdown and the action handler can read
        // it back.
        snackbarView.setTag(notification);
        textView.setText(notification.getContentDesc());

        textView = snackbarView.findViewById(R.id.snackbar_action);
        textView.setSingleLine();
        textView.setTag(index);
        // With a duration, the seconds are appended: a duration of 5 shows the action text
        // followed by (5s).
        textView.setText(notification.getDuration() > 0 ? String.format("%s(%ss)", notification
                .getActionDesc(), notification.getDuration()) : notification.getActionDesc());
        snackbarView.setBackgroundColor(BookcaseUiUtils.withAlpha(AndroidUtils.getAttrColor(activity,
                R.attr.colorPrimary), 223));
        snackbar.show();
    }

    private void updateSnackbarCountdown(int count) {
        View snackbarView = snackbar.getView();
        Notification notification = (Notification) snackbarView.getTag();
        TextView textView = snackbarView.findViewById(R.id.snackbar_action);
        // Same format as showNotification, with the remaining count in place of the full duration.
        textView.setText(String.format("%s(%ss)", notification.getActionDesc(), count));
    }

    private void onSnackbarAction(View view) {
        Notification notification = (Notification) snackbar.getView().getTag();
        // The action opens the URI of the notification stored in the tag.
        ActivityRouter.route(activity, notification.getUri());
    }
}
