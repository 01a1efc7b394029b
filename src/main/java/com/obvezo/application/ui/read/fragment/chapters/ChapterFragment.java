/*
 * Lists the current book's chapters as an expandable tree and moves the reader to the chapter the
 * user taps. It hangs two levels below the ReadFragment, skips the base's wrapper and width rule,
 * and fills its list in loadContent, which shows an empty page, a loading page or the tree
 * depending on what the reader holds. The adapter is attached in onViewCreated, and loadContent
 * first runs from onViewStateRestored, which the fragment lifecycle calls afterwards, so the
 * adapter cast there finds an adapter. Fast scrolling is switched on only for lists of more than
 * 50 rows.
 */
package com.obvezo.application.ui.read.fragment.chapters;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import butterknife.BindView;

import com.obvezo.application.R;
import com.obvezo.application.iconics.CommunityMaterial;
import com.obvezo.application.read.bean.Chapter;
import com.obvezo.application.read.view.ReadView;
import com.obvezo.application.ui.read.ReadFragment;
import com.obvezo.application.ui.read.ReadMenuLayout;
import com.obvezo.application.ui.read.fragment.BaseReadFragment;
import com.obvezo.utils.AndroidUtils;
import com.obvezo.view.decoration.ColorDividerDecoration;
import com.obvezo.view.tree.TreeNode;
import com.mikepenz.iconics.IconicsDrawable;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

public class ChapterFragment extends BaseReadFragment {
    @BindView(R.id.list)
    FastScrollRecyclerView mList;

    /**
     * Static and given explicit references, so it reads no fragment fields, which onDestroyView
     * may have set to null by the time it runs.
     */
    private static void jumpToChapter(ReadMenuLayout menuLayout, ReadView readView, Chapter chapter) {
        menuLayout.setMenuVisible(false);
        readView.jumpToChapter(chapter);
    }

    @Override
    protected ReadFragment getReadFragment() {
        // The chapter list sits inside an intermediate fragment, so the ReadFragment is the
        // grandparent.
        return (ReadFragment) getParentFragment().getParentFragment();
    }

    @Override
    protected View wrapWithLayout(View view) {
        // No wrapper: the list uses the view exactly as the base page returns it.
        return view;
    }

    public void selectChapter(Chapter chapter) {
        // Local copies taken now keep the later jump working even if the view is destroyed in
        // between and the fields are cleared.
        ReadMenuLayout menuLayout = this.menuLayout;
        ReadView readView = this.readView;

        // The bars are hidden first; the menu closes and the reader moves on a later pass.
        readFragment.runAndHideUi(() -> jumpToChapter(menuLayout, readView, chapter));
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_chapters, container, false);
    }

    @Override
    protected void setupEmptyView(ViewGroup view) {
        TextView textTitle = view.findViewById(R.id.empty);
        TextView empty = view.findViewById(R.id.empty_desc);
        int color = AndroidUtils.getAttrColor(activity, R.attr.colorContentHint);
        textTitle.setCompoundDrawablePadding(AndroidUtils.dpToPx(8));
        textTitle.setTextColor(color);
        textTitle.setText("本书暂时没有章节信息");
        empty.setVisibility(View.GONE);
        // The bookmark icon, 64 dp and in the hint color, goes above the title text with 8 dp
        // between them.
        Drawable drawable = new IconicsDrawable(activity)
                .icon(CommunityMaterial.Icon.cmd_bookmark_outline)
                .color(color)
                .sizeDp(64);
        textTitle.setCompoundDrawables(null, drawable, null, null);
    }

    @Override
    protected String getPageName() {
        return "章节列表";
    }

    @Override
    protected void loadContent() {
        // Each branch ends with exactly one of the empty, loading or content views. A null list
        // means chapters are not available yet, while an empty list is a book with no chapters;
        // the adapter still gets that empty list so no stale rows remain.
        if (!readView.hasBook()) {
            showEmpty();
            return;
        }
        ChapterTreeAdapter adapter = (ChapterTreeAdapter) mList.getAdapter();
        List<TreeNode<Chapter>> catalogs = readView.getChapters();
        if (catalogs == null) {
            // 没有数据
            showLoadingView();
        } else if (catalogs.isEmpty()) {
            adapter.setNodes(catalogs);
            showEmpty();
        } else {
            adapter.setData(catalogs, readView.getCurChapter());
            // setData expands the path to the current chapter, so its row is in the flattened list
            // when the position is looked up.
            mList.scrollToPosition(adapter.getSelectedPosition());
            showContentView();
        }
    }

    @Override
    protected void updateWidth() {
        // 章节列表宽高充满
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (!enter) {
            // On exit the list stays fully opaque for 250 ms instead of playing the base exit
            // animation.
            Animation animation = new AlphaAnimation(1, 1);
            animation.setDuration(250L);
            return animation;
        }
        return super.onCreateAnimation(transit, true, nextAnim);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ChapterTreeAdapter adapter = new ChapterTreeAdapter(this);
        // Each kind of change re-checks the row count: for example, 51 visible rows turn fast
        // scrolling on, and collapsing down to 50 turns it off.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mList.setFastScrollEnabled(adapter.getItemCount() > 50);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                mList.setFastScrollEnabled(adapter.getItemCount() > 50);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                mList.setFastScrollEnabled(adapter.getItemCount() > 50);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                mList.setFastScrollEnabled(adapter.getItemCount() > 50);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mList.setFastScrollEnabled(adapter.getItemCount() > 50);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mList.setFastScrollEnabled(adapter.getItemCount() > 50);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        mList.setLayoutManager(layoutManager);
        mList.addItemDecoration(new ColorDividerDecoration(AndroidUtils.getAttrColor(activity, R.attr.colorDivider)));
        mList.setAdapter(adapter);
        setRefreshEnabled(false);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        loadContent();
    }
}
