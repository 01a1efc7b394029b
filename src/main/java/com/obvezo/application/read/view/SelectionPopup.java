/*
 * Shows a small popup with a copy button next to the text selection held by a SelectionHelper. The
 * constructor inflates and measures the content once so its height is known when positioning.
 * show() finds the on-screen bounds of the selected characters on the displayed page, widens them
 * by the selection handles and places the popup above, below or across that area. Copying puts the
 * selected text on the clipboard, shows a toast and cancels the selection.
 */
package com.obvezo.application.read.view;

import android.content.Context;
import android.graphics.RectF;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obvezo.app.ToastUtils;
import com.obvezo.application.R;
import com.obvezo.application.read.bean.Line;
import com.obvezo.application.read.bean.MarkItem;
import com.obvezo.application.read.bean.Page2;
import com.obvezo.application.read.bean.TextElement;
import com.obvezo.utils.AndroidUtils;

public class SelectionPopup {
    private final SelectionHelper selection;
    private final Context context;
    private final int popupHeight;
    private PopupWindow popupWindow;

    public SelectionPopup(Context context, SelectionHelper selection) {
        popupWindow = new PopupWindow(context);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        this.context = context;
        this.selection = selection;
        View content = LayoutInflater.from(context).inflate(R.layout.layout_selected_window, null);
        content.findViewById(R.id.copy).setOnClickListener(v -> onCopyClicked(context, selection, v));
        AndroidUtils.measureView(content);
        // Measured before showing so show() can offset the popup by its height.
        popupHeight = content.getMeasuredHeight();
        popupWindow.setContentView(content);

        popupWindow.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(),
                R.drawable.bg_border_corners5_black, context.getTheme()));
        popupWindow.setAnimationStyle(R.style.Animation_Fade);
    }

    private void onCopyClicked(Context context, SelectionHelper selection, View v) {
        AndroidUtils.copyToClipboard(context, selection.getSelectedText());
        ToastUtils.showToast("文字复制成功");
        this.selection.view.cancelSelect();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void show(View group) {
        MarkItem highlightElement = selection.draggingRange;
        Page2 page = selection.view.getPage();
        // Nothing is shown when the selection belongs to another page or its index range does not
        // touch this page's range.
        if (highlightElement.pageIndex != page.getPageIndex()
                || highlightElement.start > page.getEndIndex()
                || highlightElement.end < page.getStartIndex()) {
            return;
        }
        RectF rect = null;
        for (Line line : page.getLines()) {
            // Overlap of the selection with this line's offsets; empty when selStart > selEnd.
            int selStart = Math.max(highlightElement.start, line.getStartOffset());
            int selEnd = Math.min(highlightElement.end, line.getEndOffset());
            if (selStart <= selEnd) {
                for (int j = 0; j < line.getBoxCount(); j++) {
                    TextElement charBox = line.getBox(j);

                    // A box counts when its span position lies within selStart..selEnd inclusive.
                    // The first such box fixes left and top and each later one moves right and
                    // bottom, so the rect runs from the first selected character to the end of the
                    // last, with left taken from the first line.
                    if (!(selStart > charBox.getSpan().position || selEnd < charBox.getSpan().position)) {
                        if (rect == null) {
                            rect = new RectF();
                            rect.left = charBox.x + page.getOffsetX();
                            rect.top = line.top + page.getOffsetY();
                        }

                        rect.bottom = line.top + page.getOffsetY() + line.getHeight();
                        rect.right = charBox.x + page.getOffsetX() + charBox.getWidth();
                    }
                }
            }
        }
        if (rect != null) {
            // Make room for the handle graphics above the start and below the end.
            rect.top -= selection.leftHandle.getHeight();
            rect.bottom += selection.rightHandle.getHeight();

            int height = selection.view.getHeight();
            int rectTop = (int) rect.top;
            int rectHeight = (int) rect.height();
            // Space left below the selection inside the view.
            int bottomSpaceHeight = (int) (height - rect.bottom);
            int y;
            // Place the popup where there is the most room: above, below or centered on the selection
            if (rectTop > rectHeight && rectTop > bottomSpaceHeight) {
                // Example: a view 2000 high and a rect spanning 1200..1400 give 1200 above, 200
                // tall and 600 below, so the popup goes above at 1200 - popupHeight.
                y = (int) rect.top - popupHeight;
            } else if (bottomSpaceHeight > rectHeight && bottomSpaceHeight > rectTop) {
                y = (int) rect.bottom;
            } else {
                y = (int) rect.centerY() - popupHeight / 2;
            }
            popupWindow.showAtLocation(group, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, y);
        }
    }
}
