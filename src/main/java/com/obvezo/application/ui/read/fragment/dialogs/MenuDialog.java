/*
 * Base for the reader's menu panels: loadContent does nothing unless a subclass overrides it, and
 * dismiss asks menuLayout to close the panel, doing nothing when menuLayout is null.
 */
package com.obvezo.application.ui.read.fragment.dialogs;

import com.obvezo.application.ui.read.fragment.BaseReadFragment;

/**
 * A dialog of the reader: a panel the menu layout shows over the page, as a child of the
 * ReadFragment.
 */
public abstract class MenuDialog extends BaseReadFragment {

    @Override
    protected void loadContent() {
    }

    protected void dismiss() {
        if (menuLayout != null) {
            menuLayout.dismissDialog();
        }
    }
}
