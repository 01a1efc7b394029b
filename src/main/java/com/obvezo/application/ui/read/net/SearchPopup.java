/*
 * Full-screen search popup: an input field with clear and back buttons above a list of past
 * searches kept in preferences. In animated mode the window has no animation or dim, and a
 * circular reveal from the top-right corner with a background fade opens and closes it; otherwise
 * a fade style is used and it closes at once. A search action or enter with text passes the input
 * to the listener, and only when the listener accepts it is the popup closed and the keyword saved
 * to history. hide() is the shared close path for the back button, background taps and the
 * dialog's dismiss listener.
 */
package com.obvezo.application.ui.read.net;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewEditorActionEvent;
import com.obvezo.app.EditTextHelper;
import com.obvezo.app.Preferences;
import com.obvezo.application.AppManager;
import com.obvezo.application.R;
import com.obvezo.application.ui.SearchHistory;
import com.obvezo.dialog.PopupView;
import com.obvezo.reveal.animation.ViewAnimationUtils;
import com.obvezo.utils.AndroidUtils;
import com.obvezo.widget.AnimationEndAdapter;
import com.obvezo.widget.MaterialMenuDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchPopup {

    public interface SearchListener {
        boolean onSearch(final String keyword);
    }

    private final Activity activity;
    private final PopupView popup;
    private final View background;
    private final View revealLayout;
    private final ImageView backButton;
    private final EditText inputEdit;
    private final View clearButton;
    private final List<String> history;
    private final RecyclerView historyList;
    private SearchListener listener;
    private final boolean animated;

    public SearchPopup(final Activity activity, final String initialText, final boolean animated, final SearchListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.animated = animated;
        final PopupView.Builder builder = new PopupView.Builder(activity).setLayout(R.layout.popup_search);
        // Animation style 0 and dim 0 leave the entry effect to the circular reveal and background
        // fade started in revealIn.
        if (animated) {
            builder.setAnimationStyle(0).setDimAmount(0.0F);
        } else {
            builder.setAnimationStyle(R.style.Animation_Fade);
        }
        popup = builder.setOnShowListener(this::onDialogShow)
                .setOnDismissListener(this::onDialogDismiss)
                .build();
        background = popup.getDialog().findViewById(R.id.bg);
        revealLayout = popup.getDialog().findViewById(R.id.reveal_layout);
        backButton = revealLayout.findViewById(R.id.back);
        inputEdit = revealLayout.findViewById(R.id.input_edit);
        clearButton = revealLayout.findViewById(R.id.clear);

        EditTextHelper.bindClearButton(inputEdit, clearButton);
        inputEdit.setText(initialText);
        // Puts the cursor after any initial text.
        inputEdit.setSelection(inputEdit.getText().length());

        final MaterialMenuDrawable backIcon = new MaterialMenuDrawable(activity, AndroidUtils.getAttrColor(this.activity, R.attr.colorContentPrimaryLight), MaterialMenuDrawable.Stroke.THIN, 500);
        backIcon.setIconState(MaterialMenuDrawable.IconState.ARROW);
        backButton.setImageDrawable(backIcon);

        // Taps on back or background within 400 ms of the last handled one are dropped, so one
        // gesture starts only one close.
        RxView.clicks(backButton)
                .throttleFirst(400L, TimeUnit.MILLISECONDS)
                .subscribe(this::onBackClick);
        RxView.clicks(background)
                .throttleFirst(400L, TimeUnit.MILLISECONDS)
                .subscribe(this::onBackgroundClick);

        // The same list object is shown by the adapter and updated in submitSearch before being
        // written back under the same key.
        history = Preferences.getList("net_book_search_history", new ArrayList<>());

        // onSearchKey decides which editor actions are consumed and emitted; repeats within 300 ms
        // are dropped so one key press submits once.
        RxTextView.editorActionEvents(inputEdit, SearchPopup::onSearchKey)
                .throttleFirst(300L, TimeUnit.MILLISECONDS)
                .subscribe(this::onEditorAction);

        historyList = revealLayout.findViewById(R.id.list);
        historyList.setLayoutManager(new LinearLayoutManager(this.activity));
        final SearchHistoryAdapter historyAdapter = new SearchHistoryAdapter(this.activity, history, this);
        historyList.setAdapter(historyAdapter);
        historyList.setItemAnimator(new jp.wasabeef.recyclerview.animators.FadeInAnimator());
    }

    private void onEditorAction(final TextViewEditorActionEvent textViewEditorActionEvent) throws Exception {
        final String keywords = textViewEditorActionEvent.view().getText().toString();
        submitSearch(keywords);
    }

    private void onBackClick(final Object o) throws Exception {
        hide();
    }

    private boolean onDialogDismiss(final com.orhanobut.dialogplus.DialogPlus dialog) {
        hide();
        return true;
    }

    private void onDialogShow(final com.orhanobut.dialogplus.DialogPlus dialog) {
        // Posted to the UI handler so the reveal starts after the current show callback returns,
        // not inside it.
        AppManager.getInstance().getUiHandler().post(this::revealIn);
    }

    private void onBackgroundClick(final Object o) throws Exception {
        hide();
    }

    // search action or enter key, only with a non-empty input
    private static boolean onSearchKey(final TextViewEditorActionEvent textViewEditorActionEvent) throws Exception {
        final KeyEvent event = textViewEditorActionEvent.keyEvent();
        if (textViewEditorActionEvent.actionId() == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (!TextUtils.isEmpty(textViewEditorActionEvent.view().getText())) {
                return true;
            }
        }
        // A false return leaves the action to the default handling and emits nothing to
        // onEditorAction.
        return false;
    }

    private void revealIn() {
        if (animated) {
            buildRevealIn().start();
        }
    }

    private Animator buildRevealIn() {
        final AnimatorSet animatorSet = new AnimatorSet();
        // The reveal centres on (screen width, 0), the top-right corner, and its radius is half
        // the screen diagonal: a 1080 × 1920 screen gives hypot(540, 960) ≈ 1101 px. The
        // background alpha goes from 0 to 1 alongside it.
        final int cx = AndroidUtils.getScreenWidth();
        final int cy = AndroidUtils.getScreenHeight();
        final float radius = (float) Math.hypot(cx * 0.5f, cy * 0.5f);
        final Animator reveal = ViewAnimationUtils.createCircularReveal(revealLayout, cx, 0, 0, radius, View.LAYER_TYPE_HARDWARE);
        reveal.setDuration(400);
        reveal.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        final Animator bg = ObjectAnimator.ofFloat(background, "alpha", 0, 1);
        animatorSet.playTogether(reveal, bg);
        return animatorSet;
    }

    private Animator buildRevealOut() {
        final AnimatorSet animatorSet = new AnimatorSet();
        final int cx = AndroidUtils.getScreenWidth();
        final int cy = AndroidUtils.getScreenHeight();

        final float radius = (float) Math.hypot(cx * 0.5f, cy * 0.5f);
        final Animator reveal = ViewAnimationUtils.createCircularReveal(revealLayout, cx, 0, radius, 0, View.LAYER_TYPE_HARDWARE);
        reveal.setDuration(400);
        reveal.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        // The dialog is dismissed only after the shrink finishes, so the content stays visible
        // while it runs.
        reveal.addListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                popup.getDialog().dismiss();
            }
        });

        final Animator bg = ObjectAnimator.ofFloat(background, "alpha", 1, 0);
        animatorSet.playTogether(reveal, bg);
        return animatorSet;
    }

    public void hide() {
        // Does nothing when the dialog is no longer showing; otherwise it hides the keyboard
        // first, then either runs the closing reveal or dismisses directly.
        if (popup.getDialog().isShowing()) {
            AndroidUtils.hideSoftInput(activity, inputEdit.getWindowToken());
            if (animated) {
                buildRevealOut().start();
            } else {
                popup.getDialog().dismiss();
            }
        }
    }

    /**
     * Called with the edited text from onEditorAction. When the listener accepts, the popup closes
     * without the reveal, the keyword is added to the history list and the whole list is saved; a
     * rejected keyword leaves the popup open and the history untouched.
     */
    void submitSearch(final String keywords) {
        if (listener != null) {
            if (listener.onSearch(keywords)) {
                AndroidUtils.hideSoftInput(activity, inputEdit.getWindowToken());
                popup.getDialog().dismiss();
                SearchHistory.add(history, keywords);
                Preferences.put("net_book_search_history", history);
            }
        }
    }

    public void show() {
        popup.getDialog().show();
    }

    public void dismissPopup() {
        popup.dismiss();
    }
}
