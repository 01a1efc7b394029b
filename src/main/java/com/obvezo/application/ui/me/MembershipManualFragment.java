/*
 * Shows the membership manual web page through BaseFragment, which onCreate configures with a
 * title, a web URL and no toolbar. A tap on open_membership opens a dialog where the user enters a
 * payer name, an order number and remarks. A tap on pay starts payment through PayLauncher.
 * Submitting the dialog shows a loading dialog, sends createOrder, and then reports the outcome
 * with toasts. The dialog's show and dismiss listeners focus the payer-name field with the
 * keyboard and hide the keyboard again.
 */
package com.obvezo.application.ui.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.OnClick;

import com.obvezo.app.PresenterEvent;
import com.obvezo.app.ToastUtils;
import com.obvezo.application.AppConstants;
import com.obvezo.application.R;
import com.obvezo.application.ui.PayLauncher;
import com.obvezo.application.ui.base.BaseFragment;
import com.obvezo.dialog.CustomDialog;
import com.obvezo.dialog.LoadingDialog;
import com.obvezo.http.Model;
import com.obvezo.rx.RxLifecycleUtils;
import com.obvezo.utils.AndroidUtils;
import com.orhanobut.dialogplus.DialogPlus;

public class MembershipManualFragment extends BaseFragment {

  /**
   * One API instance is created per fragment and reused for every submission.
   */
  private MembershipApi membershipApi = MembershipApi.getInstance();

  @Override
  protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.content_membership_manual, container, false);
  }

  @Override
  protected String getTitle() {
    return "会员手册";
  }

  /**
   * The annotation lists no ids. MembershipManualFragment_ViewBinding attaches this method to the
   * pay and open_membership views.
   */
  @OnClick
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.open_membership:
        showMembershipDialog();
        break;
      case R.id.pay:
        PayLauncher.startPay(activity);
        break;
      default:
        break;
    }
  }

  @SuppressLint("CutPasteId")
  private void showMembershipDialog() {
    CustomDialog dialog = new CustomDialog.Builder(activity)
        .setContentLayout(R.layout.dialog_open_membership)
        .setOnDismissListener(dialogPlus -> hideKeyboard(dialogPlus))
        .setOnShowListener(dialogPlus -> showKeyboard(dialogPlus))
        .useDefaultSettings()
        .build();

    DialogPlus dialogPlus = dialog.getDialogPlus();
    // ADJUST_RESIZE resizes the activity window when the soft keyboard opens, so the dialog's
    // input fields stay visible above it.
    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    dialogPlus.getHolderView().setFitsSystemWindows(true);
    // pay_name is read here as a TextView, but showKeyboard casts it to EditText, so the layout
    // must declare it as an EditText.
    TextView payNameView = (TextView) dialogPlus.findViewById(R.id.pay_name);
    TextView orderNumberView = (TextView) dialogPlus.findViewById(R.id.order_number);
    TextView remarksView = (TextView) dialogPlus.findViewById(R.id.remarks);
    TextView negativeView = (TextView) dialogPlus.findViewById(R.id.negative);
    TextView positiveView = (TextView) dialogPlus.findViewById(R.id.positive);
    negativeView.setText(R.string.cancel);
    negativeView.setVisibility(View.VISIBLE);
    negativeView.setOnClickListener(v -> dismissDialog(dialogPlus, v));
    positiveView.setBackgroundResource(R.drawable.bg_border_br5_transparent);
    positiveView.setText(R.string.submit);
    // The lambda captures the field views, so submitOrder reads their text at click time, not when
    // the dialog was built.
    positiveView.setOnClickListener(v -> submitOrder(payNameView, orderNumberView, remarksView, dialogPlus, v));
    dialog.show();
  }

  private static void dismissDialog(DialogPlus dialogPlus, View v) {
    dialogPlus.dismiss();
  }

  private void submitOrder(TextView payNameView, TextView orderNumberView, TextView remarksView, DialogPlus dialogPlus, View v) {
    String payName = payNameView.getText().toString();
    String orderNumber = orderNumberView.getText().toString();
    String remarks = remarksView.getText().toString();
    // Only the order number is required; an empty payer name or remarks is sent as an empty
    // string. When the order number is empty, no request is made and the dialog stays open with
    // the error on that field.
    if (TextUtils.isEmpty(orderNumber)) {
      orderNumberView.requestFocus();
      orderNumberView.setError("请输入订单号");
      return;
    }
    // The loading dialog is shown before the request, and both the success and error callbacks
    // dismiss it.
    LoadingDialog loadingDialog = LoadingDialog.create(activity).show();
    membershipApi.createOrder(payName, orderNumber, remarks)
        .compose(bindUntilEvent(PresenterEvent.DESTROY))
        .compose(RxLifecycleUtils.bindToLifecycle(getLifecycleProvider()))
        .subscribe(model -> onOrderSubmitted(loadingDialog, dialogPlus, model), throwable -> onOrderSubmitError(loadingDialog, throwable));
  }

  /**
   * The input dialog closes only when the server reports success. Otherwise it stays open with the
   * server's message in a warning toast, so the user can correct the input and resubmit.
   */
  private static void onOrderSubmitted(LoadingDialog loadingDialog, DialogPlus dialogPlus, Model model) throws Exception {
    loadingDialog.dismiss();
    if (model.isSuccess()) {
      dialogPlus.dismiss();
      ToastUtils.showToast("提交成功");
    } else {
      ToastUtils.showWarningToast(model.getMessage());
    }
  }

  /**
   * Any thrown error gets the same generic network toast, and the input dialog stays open.
   */
  private static void onOrderSubmitError(LoadingDialog loadingDialog, Throwable throwable) throws Exception {
    loadingDialog.dismiss();
    ToastUtils.showNetworkErrorToast();
  }

  private void showKeyboard(DialogPlus dialogPlus) {
    EditText payNameView = (EditText) dialogPlus.findViewById(R.id.pay_name);
    payNameView.requestFocus();
    // Places the cursor after any text already typed, for example at index 5 for a five-character
    // name.
    payNameView.setSelection(payNameView.length());
    AndroidUtils.showSoftInput(activity, payNameView);
  }

  private void hideKeyboard(DialogPlus dialogPlus) {
    // Uses the dialog holder view's window token, which the keyboard must be hidden against.
    AndroidUtils.hideSoftInput(activity, dialogPlus.getHolderView().getWindowToken());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    title = getTitle();
    // title, url and useToolbar are assigned before super.onCreate, so anything BaseFragment reads
    // from them during its onCreate sees these values.
    url = AppConstants.webUrl + "/memberships/manual";
    useToolbar = false;
    super.onCreate(savedInstanceState);
  }
}
