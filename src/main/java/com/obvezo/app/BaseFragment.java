/*
 * Each screen's view is assembled in createView and its parts are cached in fields; the show*View
 * calls record a state that applyState maps onto visibilities whenever a view exists. Values set
 * before the view exists or between views (state, back arrow, click listeners) are stored and
 * reapplied in onViewCreated, so callers need not wait for the view. Lifecycle work is paired:
 * EventCenter from onCreate to onDestroy, the handler paused in onPause and flushed in onResume,
 * and bindUntilEvent streams fed the DESTROY event from onDestroy.
 */
package com.obvezo.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.obvezo.R;
import com.obvezo.event.AppEvent;
import com.obvezo.event.EventCenter;
import com.obvezo.rx.LifecycleProvider;
import com.obvezo.rx.LifecycleTransformer;
import com.squareup.otto.Subscribe;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Base of the app's screens. It builds its own view: a root layout (onCreateRootView; by default
 * fragment_base) with an optional header/toolbar, a content holder (@id/content_container) for the
 * subclass's onCreateContentView, and the progress (@id/progress), empty (@id/empty_container with
 * @id/empty and @id/empty_desc) and error (@id/error) views that the show*View methods switch
 * between. ButterKnife binds the subclass's fields to the whole view before onViewCreated.
 */
public abstract class BaseFragment extends Fragment implements LifecycleProvider {
    /**
     * Exactly one of the four views is visible for each state; see applyState.
     */
    private static final int STATE_CONTENT = 0, STATE_LOADING = 1, STATE_ERROR = 2, STATE_EMPTY = 3;

    protected Activity activity;
    /**
     * A BehaviorSubject replays its latest event, so a stream bound after onDestroy still receives
     * DESTROY; only DESTROY is ever pushed here.
     */
    private final BehaviorSubject<PresenterEvent> lifecycleSubject = BehaviorSubject.create();
    private PausableHandler handler;
    private Unbinder unbinder;
    private ViewGroup rootView;
    private View contentView;
    private View headerView;
    private Toolbar toolbar;
    private View progressView;
    private ViewGroup emptyView;
    private View errorView;
    private View.OnClickListener errorClickListener;
    private View.OnClickListener emptyClickListener;
    /**
     * Survives onDestroyView, so a recreated view shows the last requested state.
     */
    private int state = STATE_CONTENT;
    private boolean backVisible;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be an Activity; any other context fails this cast.
        activity = (Activity) context;
        AppDelegate delegate = AppCore.delegate();
        if (delegate != null) {
            // Skipped when AppCore has not been initialised.
            delegate.onFragmentAttached(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, not the view's, so events can arrive while no
        // view exists; check isViewCreated before touching views.
        EventCenter.getInstance().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater, container, savedInstanceState);
        // Bound after createView so that ButterKnife sees the root, header, state views and
        // content together; released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Builds the whole view: the root layout with the content inside its content holder.
     */
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) onCreateRootView(inflater, container, savedInstanceState);
        ViewGroup contentContainer = rootView.findViewById(R.id.content_container);
        // A root layout without content_container takes the content directly.
        if (contentContainer == null) {
            contentContainer = rootView;
        }
        contentView = onCreateContentView(inflater, contentContainer, savedInstanceState);
        // The returned view must have no parent (inflate with attachToRoot false), because it is
        // added here; null means there is no content view.
        if (contentView != null) {
            contentContainer.addView(contentView);
        }
        headerView = rootView.findViewById(R.id.header);
        toolbar = rootView.findViewById(R.id.toolbar);
        progressView = rootView.findViewById(R.id.progress);
        emptyView = rootView.findViewById(R.id.empty_container);
        // Each lookup is null when the root layout lacks that id, and every later use checks for
        // null.
        errorView = rootView.findViewById(R.id.error);
        // Sub pages have no toolbar, so their header is hidden.
        if (!hasToolbar() && headerView != null) {
            headerView.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            setupEmptyView(emptyView);
        }
        return rootView;
    }

    protected View onCreateRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base, container, false);
    }

    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (hasToolbar()) {
            initToolbar();
        }
        // Re-applies listeners that were set earlier, possibly before this view existed, to the
        // new views.
        setErrorClickListener(errorClickListener);
        setOnEmptyClickListener(emptyClickListener);
        // Example: showLoadingView() in onCreate sets state 1, but applyState returns early; here
        // the progress view becomes visible and the content, error and empty views go GONE.
        applyState();
    }

    /**
     * Shows the title in the toolbar, and the back arrow when asked for.
     */
    protected void initToolbar() {
        if (toolbar == null) {
            return;
        }
        String title = getTitle();
        if (title != null) {
            toolbar.setTitle(title);
        }
        // Re-applies the stored flag, so a setBackVisible(true) made before the view existed takes
        // effect now.
        setBackVisible(backVisible);
    }

    public void setBackVisible(boolean visible) {
        backVisible = visible;
        if (toolbar == null) {
            return;
        }
        if (visible) {
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            // Goes through the activity so that BaseActivity gives this fragment's onBackPressed
            // the first say.
            toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
        } else {
            // Removes only the arrow; the click listener stays set.
            toolbar.setNavigationIcon(null);
        }
    }

    protected String getTitle() {
        return null;
    }

    /**
     * The page's name in statistics and messages.
     */
    protected String getPageName() {
        // Subclasses with the same simple name in different packages share a page name.
        return getClass().getSimpleName();
    }

    protected boolean hasToolbar() {
        return !isSubPage();
    }

    /**
     * A sub page is a panel inside another screen.
     */
    protected boolean isSubPage() {
        return false;
    }

    /**
     * True keeps the back key from closing this screen.
     */
    public boolean isBackBlocked() {
        return false;
    }

    /**
     * Called by the hosting BaseActivity; true means the back press is handled.
     */
    public boolean onBackPressed() {
        // A subclass whose isBackBlocked returns true reports the press as handled, so
        // BaseActivity does not close.
        return isBackBlocked();
    }

    /**
     * Called by the hosting BaseActivity; true means the key is handled.
     */
    public boolean onKeyDown(KeyEvent event) {
        return false;
    }

    /**
     * Called when the fragment is shown or hidden.
     */
    public void setUserVisible(boolean visible) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fires only on show and hide transactions, not on pause or resume.
        setUserVisible(!hidden);
    }

    /**
     * App events from EventCenter. Otto finds only the methods of the concrete class, so a
     * subclass that wants them overrides this with @Subscribe and calls super.
     */
    @Subscribe
    public void onNotify(AppEvent event) {
    }

    protected void setupEmptyView(ViewGroup view) {
    }

    protected void onHandleMessage(Message msg) {
    }

    /**
     * Main-thread handler of this screen; it holds its messages while the screen is paused.
     */
    public PausableHandler getHandler() {
        if (handler == null) {
            // Created lazily; onResume calls getHandler, so the handler exists from the first
            // resume on, with its messages routed to onHandleMessage.
            handler = new PausableHandler() {
                @Override
                public void handleMessage(Message msg) {
                    onHandleMessage(msg);
                }
            };
        }
        return handler;
    }

    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(PresenterEvent event) {
        // Each call makes a fresh filtered stream that passes on only the requested event.
        return new LifecycleTransformer<>(lifecycleSubject.filter(e -> e == event));
    }

    public LifecycleProvider getLifecycleProvider() {
        return this;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * The subclass's content view.
     */
    public View getContentView() {
        return contentView;
    }

    /**
     * The root layout around header, content and state views.
     */
    public ViewGroup getContentLayout() {
        return rootView;
    }

    public boolean isStatusBarTranslucent() {
        int flags = activity.getWindow().getAttributes().flags;
        // True with either the translucent-status window flag or the layout-fullscreen system UI
        // flag.
        return (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
                || (activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
    }

    public boolean isViewCreated() {
        // True from createView until onDestroyView clears rootView.
        return rootView != null;
    }

    /**
     * The view exists and the screen is on show.
     */
    public boolean isViewActive() {
        // Also false while the fragment is hidden or its activity is finishing.
        return rootView != null && isAdded() && !isHidden() && !activity.isFinishing();
    }

    /**
     * Whether the current theme is a dark one.
     */
    public boolean isDarkTheme() {
        TypedArray array = activity.obtainStyledAttributes(new int[]{R.attr.isLightTheme});
        // Defaults to true, so a theme without isLightTheme counts as light.
        boolean light = array.getBoolean(0, true);
        array.recycle();
        return !light;
    }

    public Object getSystemService(String name) {
        return activity.getSystemService(name);
    }

    public void showContentView() {
        setState(STATE_CONTENT);
    }

    public void showLoadingView() {
        setState(STATE_LOADING);
    }

    public void showErrorView() {
        setState(STATE_ERROR);
    }

    public void showEmpty() {
        setState(STATE_EMPTY);
    }

    public void setErrorClickListener(View.OnClickListener listener) {
        errorClickListener = listener;
        if (errorView != null) {
            // Stored first so that onViewCreated can re-apply it to a later view.
            errorView.setOnClickListener(listener);
        }
    }

    public void setOnEmptyClickListener(View.OnClickListener listener) {
        // The same store-then-apply pattern; the click area is the whole empty container.
        emptyClickListener = listener;
        if (emptyView != null) {
            emptyView.setOnClickListener(listener);
        }
    }

    /**
     * Turns pull-to-refresh (@id/refresh) on or off.
     */
    public void setRefreshEnabled(boolean enabled) {
        // Looked up on each call; before the view exists, or when @id/refresh is not a
        // SwipeRefreshLayout, nothing changes.
        View refresh = rootView != null ? rootView.findViewById(R.id.refresh) : null;
        if (refresh instanceof SwipeRefreshLayout) {
            refresh.setEnabled(enabled);
        }
    }

    /**
     * The state is kept until the view exists, so it may be set before.
     */
    private void setState(int state) {
        this.state = state;
        applyState();
    }

    private void applyState() {
        if (rootView == null) {
            // Also called from onViewCreated, which supplies the view that this early return waits
            // for.
            return;
        }
        // Example: state 3 (empty) leaves only empty_container visible; views missing from the
        // layout are skipped.
        setVisible(contentView, state == STATE_CONTENT);
        setVisible(progressView, state == STATE_LOADING);
        setVisible(errorView, state == STATE_ERROR);
        setVisible(emptyView, state == STATE_EMPTY);
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with pause() in onPause, so the handler is resumed each time the screen returns.
        getHandler().flushPending();
    }

    @Override
    public void onPause() {
        super.onPause();
        getHandler().pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when no view was created or it was already unbound; unbind clears the
        // ButterKnife-bound fields.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        // Dropping the view references lets the old view tree go while the fragment lives on, for
        // example in the back stack; the state, back flag and listeners are kept for the next
        // view.
        rootView = null;
        contentView = null;
        headerView = null;
        toolbar = null;
        progressView = null;
        emptyView = null;
        errorView = null;
    }

    @Override
    public void onDestroy() {
        // DESTROY goes out first, so bound streams receive it before the fragment unregisters and
        // finishes.
        lifecycleSubject.onNext(PresenterEvent.DESTROY);
        EventCenter.getInstance().unregister(this);
        // A null token removes every pending message and callback, so none of them run after
        // destroy.
        getHandler().removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
