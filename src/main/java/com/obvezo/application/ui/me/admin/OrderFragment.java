/*
 * Shows an admin a paged, filterable list of VIP orders and lets them edit an order or update its
 * user's membership through dialogs. fetch asks MembershipApi for one page under the current
 * filterType, and applyLoadResult stamps the page number and load type on each result before
 * onDataLoaded replaces or extends the shared orders list. OrderAdapter renders that same list, so
 * every change is followed by notifyDataSetChanged. The toolbar label opens a popup whose choice
 * flows through onItemClick and setFilter into a reload from page one. Dialog submissions call the
 * service and patch the list in place.
 */
package com.obvezo.application.ui.me.admin;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.obvezo.app.EditTextHelper;
import com.obvezo.app.LoadType;
import com.obvezo.app.PageLoadFragment;
import com.obvezo.app.PresenterEvent;
import com.obvezo.app.ToastUtils;
import com.obvezo.application.R;
import com.obvezo.application.bean.Order;
import com.obvezo.application.bean.Page;
import com.obvezo.application.bean.User;
import com.obvezo.application.ui.popup.PopupItemClickListener;
import com.obvezo.application.ui.popup.PopupMenu;
import com.obvezo.application.ui.popup.PopupMenuItem;
import com.obvezo.application.ui.me.MembershipApi;
import com.obvezo.dialog.CustomDialog;
import com.obvezo.dialog.LoadingDialog;
import com.obvezo.http.Model;
import com.obvezo.rx.RxLifecycleUtils;
import com.obvezo.utils.AndroidUtils;
import com.obvezo.view.decoration.HeaderSpanLookup;
import com.obvezo.view.EndlessScrollListener;
import com.obvezo.dialog.OnShowListener;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends PageLoadFragment<Page<Order>> implements View.OnClickListener, PopupItemClickListener {

    /**
     * Single service instance used for the page fetch and both dialog submissions.
     */
    private MembershipApi service = MembershipApi.getInstance();

    @BindView(R.id.list)
    RecyclerView mList;
    @BindView(R.id.refresh)
    SwipeRefreshLayout mRefresh;
    private TextView filterText;

    /**
     * This exact list object is handed to OrderAdapter, so it is only mutated in place and never
     * reassigned, or the adapter would keep showing a stale list.
     */
    private List<Order> orders = new ArrayList<>();
    /**
     * 1-based number of the last page loaded successfully; only applyLoadResult advances it.
     */
    private int currentPage = 1;
    private int pageSize = 20;
    /**
     * -1 means all orders and 0 to 2 are the labels in getFilterLabel; starting at 0 means the
     * first load uses the second popup entry's filter.
     */
    private int filterType = 0;


    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_refresh_list, container, false);
    }

    @Override
    protected String getTitle() {
        return "VIP订单管理";
    }

    @Override
    protected Observable<Model<Page<Order>>> fetch(final LoadType type) {
        // With currentPage 3, a More load asks for page 4 while New or Refresh asks for page 1;
        // because currentPage is untouched until success, a failed More load retries the same
        // page.
        int loadPage = type == LoadType.More ? currentPage + 1 : 1;
        // doOnNext runs before the base class receives the model, so currentPage and the load type
        // are already set when onDataLoaded runs.
        return service.getOrders(filterType, loadPage, pageSize)
                .doOnNext(model -> applyLoadResult(loadPage, type, model))
                .compose(RxLifecycleUtils.bindToLifecycle(getLifecycleProvider()));
    }

    @Override
    protected boolean hasData() {
        return orders.isEmpty() == false;
    }

    @Override
    protected void onDataLoaded(Model<Page<Order>> model) {
        if (model.isSuccess()) {
            Page<Order> resultPage = model.getData();
            if (resultPage != null) {
                // The server's hasNext flag decides whether further More loads are allowed.
                hasMore = resultPage.isHasNext();
                // Unless the model reports a More load, the list is cleared first so a new load or
                // refresh replaces the rows instead of appending duplicates.
                if (!model.isMore()) {
                    orders.clear();
                }
                orders.addAll(resultPage.getRecords());
            }
        } else {
            // On a failed response the list is left as it was and only the server message is
            // shown.
            ToastUtils.showToast(model.getMessage());
        }
        // Called in both branches so the base class finishes its load state either way.
        super.onDataLoaded(model);
    }

    @Override
    protected void onLoadError(Throwable throwable) {
        ToastUtils.showNetworkErrorToast();
        super.onLoadError(throwable);
    }

    @Override
    public void updateView() {
        super.updateView();
        // The spinner stays visible while a load is still in flight.
        if (!isLoading()) {
            mRefresh.setRefreshing(false);
        }
        RecyclerView.Adapter adapter = mList.getAdapter();
        // The adapter is only set in onViewCreated, so this guards calls made before that.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text:
                // The popup positions 0 to 3 are mapped in onItemClick to filter types -1 to 2.
                // The labels must keep the same order as the strings in getFilterLabel.
                List<PopupMenuItem> filter = new ArrayList<>(4);
                filter.add(new PopupMenuItem(0, "全部", null));
                filter.add(new PopupMenuItem(1, "未处理", null));
                filter.add(new PopupMenuItem(2, "已处理", null));
                filter.add(new PopupMenuItem(3, "异常", null));
                PopupMenu.show(activity, v, this, filter, 0);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started from onCreate, so the first load runs once per fragment instance rather than on
        // every view recreation.
        load(LoadType.New);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        Toolbar toolbar = getToolbar();
        EditTextHelper.setupToolbar(getActivity(), toolbar, getTitle());
        EditTextHelper.setupNavigation(this);

        // The filter label sits at the end of the toolbar and is the view whose clicks open the
        // filter popup in onClick.
        filterText = (TextView) getLayoutInflater().inflate(R.layout.layout_text_menu, toolbar, false);
        filterText.setText(getFilterLabel());
        filterText.setOnClickListener(this);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.END;
        toolbar.addView(filterText, layoutParams);

        mRefresh.setOnRefreshListener(() -> refresh());
        mRefresh.setColorSchemeColors(AndroidUtils.getAttrColor(activity, R.attr.colorAccent));
        mRefresh.setProgressBackgroundColorSchemeColor(AndroidUtils.getAttrColor(activity, R.attr.colorContentBackground));
        // The refresh spinner travels 64dp down when pulled.
        mRefresh.setProgressViewEndTarget(true, AndroidUtils.dpToPx(64.0F));

        mList.setLayoutManager(new LinearLayoutManager(activity));
        // Receives the fragment's own orders list, which the load and dialog callbacks edit.
        OrderAdapter adapter = new OrderAdapter(this, orders, this);
        mList.setAdapter(adapter);
        int spacing = getResources().getDimensionPixelSize(R.dimen.space_normal);
        mList.addItemDecoration(new HeaderSpanLookup() {
            @Override
            protected int getSpacing(int position, RecyclerView parent) {
                // Position 0 and the position equal to the item count get no gap; with 5 items,
                // positions 1 to 4 are spaced by space_normal.
                if (position != adapter.getItemCount() && position != 0) {
                    return spacing;
                }
                return 0;
            }
        });

        mList.addOnScrollListener(new EndlessScrollListener(this));
    }

    private void refresh() {
        load(LoadType.Refresh);
    }

    // Maps the popup position to a filter type; -1 shows all orders.
    @Override
    public void onItemClick(int position) {
        int type;
        switch (position) {
            case 1:
                type = 0;
                break;
            case 2:
                type = 1;
                break;
            case 3:
                type = 2;
                break;
            case 0:
                type = -1;
                break;
            // Any other popup position is ignored and nothing is reloaded.
            default:
                return;
        }
        setFilter(type);
    }

    private void setFilter(int type) {
        // Picking the filter already in use does nothing, so no needless reload.
        if (type == filterType) {
            return;
        }
        filterType = type;
        filterText.setText(getFilterLabel());
        ((OrderAdapter) mList.getAdapter()).clearItems();
        // A Refresh load asks for page 1 and, not being a More load, replaces the list under the
        // new filter.
        load(LoadType.Refresh);
    }

    /**
     * Only a successful result advances currentPage; the load type is attached so onDataLoaded can
     * tell an append from a replace.
     */
    private void applyLoadResult(int loadPage, LoadType type, Model<Page<Order>> model) throws Exception {
        if (model.isSuccess()) {
            currentPage = loadPage;
        }
        model.setLoadType(type);
    }

    private String getFilterLabel() {
        switch (filterType) {
            case -1:
                return "全部";
            case 0:
                return "未处理";
            case 1:
                return "已处理";
            case 2:
                return "异常";
        }
        // Reached only for a filterType outside -1 to 2; onItemClick never passes such a value.
        throw new IllegalStateException();
    }

    @SuppressLint("CutPasteId")
    public void showEditDialog(final Order order) {
        CustomDialog dialog = new CustomDialog.Builder(getContext())
                .setContentLayout(R.layout.dialog_firm_order)
                .setOnDismissListener((com.orhanobut.dialogplus.OnDismissListener) dialog1 -> hideSoftInput(dialog1))
                .setOnShowListener((OnShowListener) dialog1 -> focusPriceField(dialog1))
                .useDefaultSettings().build();
        com.orhanobut.dialogplus.DialogPlus dialogPlus = dialog.getDialogPlus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialogPlus.getHolderView().setFitsSystemWindows(true);

        final TextView priceText = (TextView) dialogPlus.findViewById(R.id.price);
        final TextView levelText = (TextView) dialogPlus.findViewById(R.id.level);
        final TextView dateText = (TextView) dialogPlus.findViewById(R.id.date);
        TextView negative = (TextView) dialogPlus.findViewById(R.id.negative);
        TextView positive = (TextView) dialogPlus.findViewById(R.id.positive);

        negative.setVisibility(View.VISIBLE);
        negative.setText(R.string.cancel);
        negative.setOnClickListener(v -> dismissDialog(dialogPlus, v));
        positive.setText(R.string.ok);
        positive.setBackgroundResource(R.drawable.bg_border_br5_transparent);
        positive.setOnClickListener(v -> submitOrderEdit(priceText, levelText, dateText, order, dialogPlus, v));
        dialog.show();
    }

    @SuppressLint("CutPasteId")
    public void showUpdateMemberDialog(final Order order) {
        CustomDialog dialog = new CustomDialog.Builder(getContext())
                .setContentLayout(R.layout.dialog_firm_order)
                .setOnDismissListener((com.orhanobut.dialogplus.OnDismissListener) dialog1 -> hideKeyboard(dialog1))
                .setOnShowListener((OnShowListener) dialog1 -> focusPrice(dialog1))
                .useDefaultSettings().build();
        com.orhanobut.dialogplus.DialogPlus dialogPlus = dialog.getDialogPlus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialogPlus.getHolderView().setFitsSystemWindows(true);

        TextView title = (TextView) dialogPlus.findViewById(R.id.title);
        title.setText("更新会员");
        TextView priceText = (TextView) dialogPlus.findViewById(R.id.price);
        priceText.setVisibility(View.GONE);
        final TextView levelText = (TextView) dialogPlus.findViewById(R.id.level);
        final TextView dateText = (TextView) dialogPlus.findViewById(R.id.date);
        TextView negative = (TextView) dialogPlus.findViewById(R.id.negative);
        TextView positive = (TextView) dialogPlus.findViewById(R.id.positive);

        negative.setVisibility(View.VISIBLE);
        negative.setText(R.string.cancel);
        negative.setOnClickListener(v -> closeDialog(dialogPlus, v));
        positive.setText(R.string.ok);
        positive.setBackgroundResource(R.drawable.bg_border_br5_transparent);
        positive.setOnClickListener(v -> submitMemberUpdate(levelText, dateText, order, dialogPlus, v));
        dialog.show();
    }

    /**
     * Runs when the dialog is shown: focuses the price field, puts the cursor after its text and
     * raises the keyboard.
     */
    private void focusPrice(com.orhanobut.dialogplus.DialogPlus dialog) {
        EditText priceText = (EditText) dialog.findViewById(R.id.price);
        priceText.requestFocus();
        priceText.setSelection(priceText.length());
        AndroidUtils.showSoftInput(activity, priceText);
    }

    /**
     * Same focusing as focusPrice, used by the order edit dialog.
     */
    private void focusPriceField(com.orhanobut.dialogplus.DialogPlus dialog) {
        EditText price = (EditText) dialog.findViewById(R.id.price);
        price.requestFocus();
        price.setSelection(price.length());
        AndroidUtils.showSoftInput(activity, price);
    }

    /**
     * Hides the keyboard via the dialog's window token when the dialog is dismissed.
     */
    private void hideKeyboard(com.orhanobut.dialogplus.DialogPlus dialog) {
        AndroidUtils.hideSoftInput(activity, dialog.getHolderView().getWindowToken());
    }

    private void hideSoftInput(com.orhanobut.dialogplus.DialogPlus dialog) {
        AndroidUtils.hideSoftInput(activity, dialog.getHolderView().getWindowToken());
    }

    private static void closeDialog(com.orhanobut.dialogplus.DialogPlus dialog, View v) {
        dialog.dismiss();
    }

    private static void dismissDialog(com.orhanobut.dialogplus.DialogPlus dialog, View v) {
        dialog.dismiss();
    }

    private void submitOrderEdit(TextView priceText, TextView levelText, TextView dateText, Order order, com.orhanobut.dialogplus.DialogPlus dialog, View v) {
        // Empty or non-numeric price or level text makes these parse calls throw before any
        // request is sent.
        double price = Double.parseDouble(priceText.getText().toString());
        int level = Integer.parseInt(levelText.getText().toString());
        String date = dateText.getText().toString();

        final LoadingDialog loadingDialog = LoadingDialog.create(getContext()).show();
        // The request is bound both to the DESTROY event and to the lifecycle provider, so results
        // stop arriving once either ends.
        service.openMembership(order.getId(), price, level, date)
                .compose(bindUntilEvent(PresenterEvent.DESTROY))
                .compose(RxLifecycleUtils.bindToLifecycle(getLifecycleProvider()))
                .subscribe(model -> handleOrderResult(loadingDialog, order, dialog, model),
                        throwable -> handleOrderError(loadingDialog, throwable));
    }

    /**
     * A network error only closes the loading dialog; the form stays open with its input for
     * another try.
     */
    private static void handleOrderError(LoadingDialog loadingDialog, Throwable throwable) throws Exception {
        loadingDialog.dismiss();
        ToastUtils.showNetworkErrorToast();
    }

    private void handleOrderResult(LoadingDialog loadingDialog, Order order, com.orhanobut.dialogplus.DialogPlus dialog, Model<Order> model) throws Exception {
        loadingDialog.dismiss();
        String msg;
        if (model.isSuccess()) {
            // Swaps the server's updated order into the same position, found through Order.equals,
            // so the row keeps its place in the list.
            int index = orders.indexOf(order);
            orders.remove(order);
            orders.add(index, model.getData());
            mList.getAdapter().notifyDataSetChanged();
            dialog.dismiss();
            msg = "提交成功";
        } else {
            // On a rejected request the form stays open and the server message is shown.
            msg = model.getMessage();
        }
        ToastUtils.showToast(msg);
    }

    private void submitMemberUpdate(TextView levelText, TextView dateText, Order order, com.orhanobut.dialogplus.DialogPlus dialog, View v) {
        int level = Integer.parseInt(levelText.getText().toString());
        String date = dateText.getText().toString();

        final LoadingDialog loadingDialog = LoadingDialog.create(getContext()).show();
        // Targets the order's user ID, not the order ID, so the membership change applies to the
        // account.
        service.updateMembership(order.getUser().getId(), level, date)
                .compose(bindUntilEvent(PresenterEvent.DESTROY))
                .compose(RxLifecycleUtils.bindToLifecycle(getLifecycleProvider()))
                .subscribe(model -> handleMemberResult(loadingDialog, order, dialog, model),
                        throwable -> handleMemberError(loadingDialog, throwable));
    }

    private static void handleMemberError(LoadingDialog loadingDialog, Throwable throwable) throws Exception {
        loadingDialog.dismiss();
        ToastUtils.showNetworkErrorToast();
    }

    private void handleMemberResult(LoadingDialog loadingDialog, Order order, com.orhanobut.dialogplus.DialogPlus dialog, Model<User> model) throws Exception {
        loadingDialog.dismiss();
        String msg;
        if (model.isSuccess()) {
            // Only the user object on the existing order is replaced; the order keeps its position
            // in the list.
            order.setUser(model.getData());
            mList.getAdapter().notifyDataSetChanged();
            dialog.dismiss();
            msg = "提交成功";
        } else {
            msg = model.getMessage();
        }
        ToastUtils.showToast(msg);
    }
}
