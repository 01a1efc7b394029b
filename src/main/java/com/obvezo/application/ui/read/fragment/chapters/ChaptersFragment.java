/*
 * Slides in a side panel, about 82% of the screen wide, holding two tabs: the chapter list and the
 * bookmark list. The view pager gets its adapter only when the slide-in animation ends, so the two
 * child pages are created after the panel is in place. Reloading the panel reloads each child page
 * that is a BaseReadFragment.
 */
package com.obvezo.application.ui.read.fragment.chapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import butterknife.BindView;

import com.obvezo.application.R;
import com.obvezo.application.ui.read.fragment.BaseReadFragment;
import com.obvezo.utils.AndroidUtils;
import com.obvezo.view.NavigationTabStrip;
import com.obvezo.view.ViewPagerFixed;

import java.util.List;

public class ChaptersFragment extends BaseReadFragment implements Animation.AnimationListener {

    @BindView(R.id.tab_strip)
    NavigationTabStrip mTabStrip;
    @BindView(R.id.pager)
    ViewPagerFixed mPager;

    @Override
    protected View wrapWithLayout(View contentView) {
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        // Width is 81.8% of the screen width, truncated: a 1080 px wide screen gives 883 px.
        lp.width = (int) (AndroidUtils.getScreenWidth() * 0.818);
        return contentView;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_read_chapters_menu, container, false);
    }

    public void updateTabTitles(int count) {
        // With a count of zero the first tab shows just its title; otherwise the count follows in
        // parentheses, such as 目录(120).
        if (count == 0) {
            mTabStrip.setTitles(new String[]{"目录", "书签"});
        } else {
            mTabStrip.setTitles(new String[]{String.format("目录(%s)", count), "书签"});
        }
    }

    @Override
    protected void loadContent() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        List<Fragment> fragments = childFragmentManager.getFragments();
        // Returns early if the manager gives no list; null entries and other fragment types are
        // skipped below.
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment == null || !(fragment instanceof BaseReadFragment)) {
                continue;
            }
            BaseReadFragment baseReadFragment = (BaseReadFragment) fragment;
            baseReadFragment.reload();
        }
    }

    @Override
    protected void updateWidth() {
        // Ignore.
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the enter animation has this listener, so the pager is set up after sliding in and
        // starts on the first tab.
        mPager.setAdapter(new ChapterPagerAdapter(getChildFragmentManager()));
        mTabStrip.setViewPager(mPager, 0);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Ignore.
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Ignore.
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation;
        // Entering slides in from the left and notifies this fragment when done; leaving slides
        // out to the left with no listener.
        if (enter) {
            animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);
            animation.setAnimationListener(this);
        } else {
            animation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);
        }
        return animation;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tabs start with the count-free titles and the first tab selected, before the pager has
        // an adapter.
        updateTabTitles(0);
        mTabStrip.setTabIndex(0);
    }

    private static class ChapterPagerAdapter extends FragmentPagerAdapter {

        public ChapterPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Page 1 is the bookmark list; every other index, in practice 0, is the chapter list.
            if (i == 1) {
                return new MarkFragment();
            } else {
                return new ChapterFragment();
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
