/*
 * Callback through which PopupMenu hands back the id of the tapped row.
 */
package com.obvezo.application.ui.popup;

public interface PopupItemClickListener {
    /** @param itemId the id of the chosen {@link PopupMenuItem} */
    void onItemClick(int itemId);
}
