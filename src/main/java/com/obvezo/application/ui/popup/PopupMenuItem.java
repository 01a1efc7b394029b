/*
 * Immutable row description for PopupMenu: the id reported on a tap, the title shown, and an icon
 * that may be null.
 */
package com.obvezo.application.ui.popup;

import com.mikepenz.iconics.typeface.IIcon;

public class PopupMenuItem {
    public final int id;
    public final String title;
    public final IIcon icon;

    public PopupMenuItem(int id, String title, IIcon icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }
}
