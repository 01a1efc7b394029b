/*
 * Switches between fragments in one container by hiding the current one and then showing, or
 * lazily creating, the chosen one, so every tab's fragment stays in the FragmentManager. Tabs are
 * registered with addTab and looked up by tag. The shown tab's tag is saved under a key prefixed
 * by this manager's tag, and onRestoreInstanceState re-links each tab to the fragment found under
 * its tag. Tabs must be added before switching or restoring, since both only search registered
 * tabs. When tabChangeListener is non-null it receives the new tag after each switch, clear or
 * restore.
 */
package com.obvezo.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper for manager several fragments on one Activity
 */
public class TabManager {
    private final List<TabInfo> tabs = new ArrayList<>();
    /**
     * Several managers that save into one Bundle need distinct tags, or their keys collide.
     */
    private final String tag;
    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;
    /**
     * null means no tab is shown.
     */
    private TabInfo currentTab;
    private TabHost.OnTabChangeListener tabChangeListener;


    /**
     * @param context         Context
     * @param fragmentManager FragmentManager
     * @param containerId     The container view's ID for Fragment
     */
    public TabManager(Context context, FragmentManager fragmentManager, int containerId) {
        this("TabManager", context, fragmentManager, containerId);
    }

    /**
     * @param tag             Prefix of the key under which the current tab is saved, use a unique tag to separate several TabManagers
     * @param context         Context
     * @param fragmentManager FragmentManager
     * @param containerId     The container view's ID for Fragment
     */
    public TabManager(String tag, Context context, FragmentManager fragmentManager, int containerId) {
        this.tag = tag;
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }


    /**
     * Returns the given transaction, a new one, or null when tabId is already current and none was
     * passed in; an unknown tabId throws.
     */
    private FragmentTransaction switchTab(String tabId, FragmentTransaction transaction, int enter, int exit, int popEnter, int popExit) {
        TabInfo newTab = null;
        for (int i = 0; i < tabs.size(); i++) {
            TabInfo tab = tabs.get(i);
            // The loop does not stop at the first match, so with duplicate tags the last added tab
            // wins.
            if (tab.tag.equals(tabId)) {
                newTab = tab;
            }
        }
        if (newTab == null) {
            throw new IllegalStateException("No tab known for tag " + tabId);
        }
        if (currentTab != newTab) {

            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            if (currentTab != null && currentTab.fragment != null) {
                transaction.setCustomAnimations(enter, exit, popEnter, popExit);
                transaction.hide(currentTab.fragment);
            }
            if (newTab.fragment == null) {
                // Added under the tab's tag so that findFragmentByTag can find it after the
                // activity is recreated.
                newTab.fragment = Fragment.instantiate(context, newTab.tabClass.getName(), newTab.args);
                transaction.setCustomAnimations(enter, exit, popEnter, popExit);
                transaction.add(containerId, newTab.fragment, newTab.tag);
            } else {
                transaction.setCustomAnimations(enter, exit, popEnter, popExit);
                transaction.show(newTab.fragment);
            }
            currentTab = newTab;
        }
        return transaction;
    }

    private String getSaveKey() {
        // Example: the default tag gives "TabManager_save_manager_tab_current".
        return tag + "_save_manager_tab_current";
    }

    public Fragment getCurrentFragment() {
        return currentTab == null ? null : currentTab.fragment;
    }

    public TabManager addTab(String tag, Class<?> clx, Bundle args) {
        TabInfo info = new TabInfo(tag, clx, args);
        // Reuse a fragment that may already exist for this tab,
        // e.g. from a previously saved state.
        info.fragment = fragmentManager.findFragmentByTag(info.tag);
        tabs.add(info);
        return this;
    }

    /**
     * With animation
     */
    public void clearCurrentTabWithAnimation(int enter, int exit, int popEnter, int popExit, Runnable afterCommit) {
        // Nothing happens when no tab is current; otherwise currentTab becomes null even if its
        // fragment was never created.
        if (currentTab != null) {
            if (currentTab.fragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(enter, exit, popEnter, popExit);
                if (afterCommit != null) {
                    transaction.runOnCommit(afterCommit);
                }
                transaction.hide(currentTab.fragment).commit();
            }
            currentTab = null;
            if (tabChangeListener != null) {
                // getCurrentTag is null at this point, so the listener learns that no tab is
                // selected.
                tabChangeListener.onTabChanged(getCurrentTag());
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (currentTab != null) {
            // With no current tab nothing is written, and a later restore leaves currentTab null.
            outState.putString(getSaveKey(), currentTab.tag);
        }
    }

    public void clearCurrentTab(Runnable afterCommit) {
        clearCurrentTabWithAnimation(0, 0, 0, 0, afterCommit);
    }

    public void setCurrentTab(String tabId) {
        setCurrentTab(tabId, null);
    }

    /**
     * With animation, animate enter and exit Fragment
     *
     * @param tabId  ID
     * @param enter  Enter animation
     * @param exit   Exit animation
     * @param runnable Call back
     */
    public void setCurrentTabWithAnimation(String tabId, int enter, int exit, int popEnter, int popExit, Runnable runnable) {
        FragmentTransaction txn = switchTab(tabId, null, enter, exit, popEnter, popExit);
        // Selecting the tab that is already current commits nothing, so runnable is not run, but
        // the listener is still notified.
        if (txn != null) {
            if (runnable != null) {
                txn.runOnCommit(runnable);
            }
            txn.commit();
        }
        if (tabChangeListener != null) {
            tabChangeListener.onTabChanged(tabId);
        }
    }

    public void setCurrentTab(String tabId, int enter, int exit) {
        setCurrentTabWithAnimation(tabId, enter, exit, 0, 0, null);
    }

    public void setCurrentTab(String tabId, int enter, int exit, Runnable runnable) {
        setCurrentTabWithAnimation(tabId, enter, exit, 0, 0, runnable);
    }

    public void setCurrentTab(String tabId, Runnable runnable) {
        setCurrentTabWithAnimation(tabId, 0, 0, 0, 0, runnable);
    }

    public String getCurrentTag() {
        return currentTab == null ? null : currentTab.tag;
    }

    public void onRestoreInstanceState(Bundle state) {
        // A missing key gives null, which matches no tab, so currentTab becomes null.
        String curTab = state.getString(getSaveKey());
        TabInfo newTab = null;
        for (int i = 0; i < tabs.size(); i++) {
            TabInfo tab = tabs.get(i);
            // References are refreshed for every tab because, after recreation, the fragments now
            // in the FragmentManager are new instances.
            tab.fragment = fragmentManager.findFragmentByTag(tab.tag);
            if (tab.tag.equals(curTab)) {
                newTab = tab;
            }
        }
        currentTab = newTab;
        if (tabChangeListener != null) {
            tabChangeListener.onTabChanged(getCurrentTag());
        }
    }

    static final class TabInfo {
        private final String tag;
        private final Class<?> tabClass;
        private final Bundle args;
        /**
         * null until the tab is first shown or a fragment with its tag is found.
         */
        private Fragment fragment;

        TabInfo(String tag, Class<?> tabClass, Bundle args) {
            this.tag = tag;
            this.tabClass = tabClass;
            this.args = args;
        }
    }
}
