/*
 * Horizontal LinearLayout of equal-width TextView tabs kept in step with a ViewPager in both
 * directions. A tap calls onTabClick, which moves the pager; the pager's onPageSelected callback
 * calls setTabIndex, which marks only the matching child as selected. tabIndex is the one piece of
 * shared state, remembered so that setTitles can reapply the selection after the child views
 * change. setTitles and setViewPager may come in either order, since each ends by reapplying the
 * selection.
 */
package com.obvezo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles over a ViewPager: a tap on a title shows its page, and the title of the page
 * on show is selected.
 */
public class NavigationTabStrip extends LinearLayout implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    /**
     * Index of the selected tab, kept even when no child exists at that index yet.
     */
    private int tabIndex;

    public NavigationTabStrip(Context context) {
        this(context, null);
    }

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Existing tabs are reused and only renamed, so listeners already attached stay valid; only
     * tabs beyond the current count are created.
     */
    public void setTitles(String[] titles) {
        for (int i = 0; i < titles.length; i++) {
            TextView tab;
            if (i < getChildCount()) {
                tab = (TextView) getChildAt(i);
            } else {
                tab = new TextView(getContext());
                tab.setGravity(Gravity.CENTER);
                // setPadding takes pixels, so this is 24 px above and below the text on every
                // screen density.
                tab.setPadding(0, 24, 0, 24);
                // A final copy of i lets the lambda capture this tab's own index.
                final int index = i;
                tab.setOnClickListener(v -> onTabClick(index));
                // Zero width with weight 1 gives every tab an equal share of the row's width.
                addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            tab.setText(titles[i]);
        }
        // Drops trailing tabs when the new title list is shorter, from the end so that remaining
        // indices match their titles.
        while (getChildCount() > titles.length) {
            removeViewAt(getChildCount() - 1);
        }
        setTabIndex(tabIndex);
    }

    public void setViewPager(ViewPager viewPager, int index) {
        // Detaches from the previous pager first, so an old pager no longer drives this strip.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Jumps without animation; setTabIndex follows directly, since onPageSelected may not be
        // called when the page is already current.
        viewPager.setCurrentItem(index, false);
        setTabIndex(index);
    }

    public void setTabIndex(int index) {
        tabIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            // Any index outside 0..childCount-1, such as -1, leaves every tab unselected.
            getChildAt(i).setSelected(i == index);
        }
    }

    private void onTabClick(int index) {
        if (viewPager != null) {
            // A smooth scroll that also triggers onPageSelected; setTabIndex below is still called
            // so a strip without a pager reacts to taps.
            viewPager.setCurrentItem(index);
        }
        setTabIndex(index);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setTabIndex(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
