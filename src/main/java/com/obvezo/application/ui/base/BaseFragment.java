/*
 * Lets subclasses choose the title and toolbar through protected fields, which the base class's
 * getTitle and hasToolbar hooks return; url is only stored here.
 */
package com.obvezo.application.ui.base;

/**
 * An app screen whose subclass sets its title, its web address and whether it shows the toolbar
 * before onCreate.
 */
public class BaseFragment extends com.obvezo.app.BaseFragment {
    protected String title;
    protected String url;
    protected boolean useToolbar = true;

    @Override
    protected String getTitle() {
        return title;
    }

    @Override
    protected boolean hasToolbar() {
        return useToolbar;
    }
}
