/*
 * Builds a modal ListPopupWindow under an anchor, fills each row from a PopupMenuItem, and returns
 * the window so the caller can close it. A tap on a row closes the popup and reports that item's
 * id to the listener.
 */
package com.obvezo.application.ui.popup;

import android.app.Activity;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.obvezo.application.R;

import java.util.List;

/** A drop-down menu under an anchor view; a tap on a row reports that item's id and closes the menu. */
public class PopupMenu {

    public static ListPopupWindow show(Activity activity, View anchor, PopupItemClickListener listener,
                                       List<PopupMenuItem> items, int gravity) {
        ListPopupWindow popup = new ListPopupWindow(activity);
        popup.setAdapter(new ArrayAdapter<PopupMenuItem>(activity, R.layout.item_popup_menu, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The row is cast to TextView, and its text is set from the item's title rather
                // than from toString.
                TextView view = (TextView) super.getView(position, convertView, parent);
                PopupMenuItem item = getItem(position);
                view.setText(item.title);
                // An icon is tinted to the row's text colour at 20dp and placed on the left; a
                // null icon clears the left drawable of a recycled row.
                view.setCompoundDrawables(item.icon == null ? null : new IconicsDrawable(activity, item.icon)
                        .color(view.getCurrentTextColor()).sizeDp(20), null, null, null);
                return view;
            }
        });
        popup.setAnchorView(anchor);
        popup.setDropDownGravity(gravity);
        popup.setContentWidth(activity.getResources().getDimensionPixelSize(R.dimen.popup_menu_width));
        popup.setModal(true);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            // The popup is dismissed before the listener is notified, so the listener may open
            // another popup or screen.
            popup.dismiss();
            listener.onItemClick(items.get(position).id);
        });
        popup.show();
        return popup;
    }
}
