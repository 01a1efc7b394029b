/*
 * Turns the reader's chapter tree into list rows, where the base tree adapter keeps the visible,
 * flattened nodes in nodes. setData collapses the tree, opens the path to the current chapter and
 * hands the tree over. Each node's type picks one of three holders, which indent the row by depth,
 * mark the current chapter and, for network books, disable the titles of chapters not yet
 * downloaded. A tap on any title goes back to the fragment's selectChapter, and branch indicators
 * expand or collapse their subtree in place with matching insert and remove notifications.
 */
package com.obvezo.application.ui.read.fragment.chapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obvezo.application.R;
import com.obvezo.application.read.bean.Chapter;
import com.obvezo.application.read.bean.NetBook;
import com.obvezo.application.read.bean.NetSource;
import com.obvezo.application.ui.read.net.NetBookCache;
import com.obvezo.utils.AndroidUtils;
import com.obvezo.view.tree.TreeAdapter;
import com.obvezo.view.tree.TreeNode;

import java.util.List;

public class ChapterTreeAdapter extends TreeAdapter<Chapter> {

    private final ChapterFragment fragment;
    private final LayoutInflater inflater;
    /**
     * Indent per tree level: 20 dp, converted to pixels once.
     */
    private final int indentWidth;
    private List<TreeNode<Chapter>> chapters;
    /**
     * Compared by identity when rows are bound and positions are found, so it must be the same
     * object the tree holds.
     */
    private Chapter selectedChapter;

    public ChapterTreeAdapter(ChapterFragment fragment) {
        this.fragment = fragment;
        this.inflater = fragment.getLayoutInflater();
        this.indentWidth = AndroidUtils.dpToPx(20);
    }

    /**
     * Depth-first search by identity over the list and all descendants, collapsed ones included;
     * returns the first match or null.
     */
    private TreeNode<Chapter> findNode(List<TreeNode<Chapter>> list, Chapter chapter) {
        for (TreeNode<Chapter> node : list) {
            if (node.getData() == chapter) {
                return node;
            } else {
                node = findNode(node.getChildren(), chapter);
                if (node != null) return node;
            }
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Branches get type 0 whether locked or not; a locked leaf gets type 1 and is drawn with
        // the lock layout, and any other leaf gets type 2.
        TreeNode<Chapter> node = nodes.get(position);
        if (!node.isLeaf()) {
            return 0;
        } else if (node.isLocked()) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new BranchHolder(inflater.inflate(R.layout.item_chapter_branck, parent, false));
            case 1:
                return new BranchLockHolder(inflater.inflate(R.layout.item_chapter_branch_lock, parent, false));
            case 2:
                return new LeafHolder(inflater.inflate(R.layout.item_chapter_leaf, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BranchHolder) {
            BranchHolder branchHolder = (BranchHolder) holder;
            branchHolder.bind(this, nodes.get(position));
        } else if (holder instanceof BranchLockHolder) {
            BranchLockHolder lockHolder = (BranchLockHolder) holder;
            lockHolder.bind(this, nodes.get(position));
        } else if (holder instanceof LeafHolder) {
            LeafHolder leafHolder = (LeafHolder) holder;
            leafHolder.bind(this, nodes.get(position));
        }
    }

    public void setData(List<TreeNode<Chapter>> chapters, Chapter selectedChapter) {
        this.chapters = chapters;
        this.selectedChapter = selectedChapter;
        // Everything is collapsed first, so a node opened for an earlier chapter does not stay
        // open.
        for (TreeNode<Chapter> node : chapters) {
            node.collapseAll();
        }
        // 展开当前章节所在的整条路径
        TreeNode<Chapter> node = findNode(chapters, selectedChapter);
        if (node != null) {
            // The loop expands the selected node itself and then each ancestor up to the root; for
            // example, a chapter under a volume under a part opens itself, the volume and the
            // part.
            do {
                node.expand();
                node = node.getParent();
            } while (node != null);
        }
        super.setNodes(chapters);
    }

    /**
     * Returns the row of the selected chapter among the visible nodes, or -1 when nothing is
     * selected or its row is hidden under a collapsed branch.
     */
    public int getSelectedPosition() {
        if (selectedChapter == null) return -1;
        int size = nodes.size();
        for (int i = 0; i < size; i++) {
            if (nodes.get(i).getData() == selectedChapter) return i;
        }
        return -1;
    }

    static class LeafHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.padding)
        Space mPadding;

        @BindView(R.id.indicator_padding)
        Space mIndicatorPadding;

        @BindView(R.id.title)
        TextView mTitle;

        public LeafHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private static void onTitleClick(final ChapterTreeAdapter adapter, final TreeNode<Chapter> node, View view) {
            adapter.fragment.selectChapter(node.getData());
        }

        public void bind(final ChapterTreeAdapter adapter, final TreeNode<Chapter> node) {
            Chapter chapter = node.getData();
            int level = node.getLevel();
            // Leaves are indented one level less than their depth: a leaf at level 2 gets one
            // indent of 20 dp followed by the indicator-width space, while a level 0 leaf gets
            // zero padding, and a root leaf also hides that space.
            level = level > 0 ? level - 1 : level;
            mIndicatorPadding.setVisibility(node.isRoot() ? View.GONE : View.VISIBLE);
            mPadding.getLayoutParams().width = level * adapter.indentWidth;
            mTitle.setText(chapter.getTitle());
            itemView.setOnClickListener(view -> onTitleClick(adapter, node, view));
            mTitle.setSelected(chapter == adapter.selectedChapter);
            // Only network books change the enabled state: the title is enabled when its chapter,
            // found in the source's chapter list by page id, has been downloaded.
            NetBook netBook = adapter.fragment.getReadFragment().getReadView().getBook().getNetBook();
            if (netBook != null) {
                NetSource netSource = netBook.getNetSource();
                mTitle.setEnabled(NetBookCache.getInstance().isChapterDownloaded(netBook,
                        netSource.getNetChapters().get(chapter.getPageId())));
            }
        }
    }

    static class BranchLockHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.padding)
        Space mPadding;

        @BindView(R.id.indicator)
        ImageView mIndicator;

        @BindView(R.id.title)
        TextView mTitle;

        public BranchLockHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private static void onTitleClick(final ChapterTreeAdapter adapter, final TreeNode<Chapter> node, View view) {
            adapter.fragment.selectChapter(node.getData());
        }

        public void bind(final ChapterTreeAdapter adapter, final TreeNode<Chapter> node) {
            Chapter chapter = node.getData();
            // Locked rows keep the full level indent and get no expand toggle; a tap still selects
            // the chapter.
            mPadding.getLayoutParams().width = node.getLevel() * adapter.indentWidth;
            mTitle.setText(chapter.getTitle());
            itemView.setOnClickListener(view -> onTitleClick(adapter, node, view));
            mTitle.setSelected(chapter == adapter.selectedChapter);

            NetBook netBook = adapter.fragment.getReadFragment().getReadView().getBook().getNetBook();
            if (netBook != null) {
                NetSource netSource = netBook.getNetSource();
                mTitle.setEnabled(NetBookCache.getInstance().isChapterDownloaded(netBook,
                        netSource.getNetChapters().get(chapter.getPageId())));
            }
        }
    }

    static class BranchHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.padding)
        Space mPadding;

        @BindView(R.id.indicator)
        ImageView mIndicator;

        @BindView(R.id.title)
        TextView mTitle;

        public BranchHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private static void onTitleClick(final ChapterTreeAdapter adapter, final TreeNode<Chapter> node, View view) {
            adapter.fragment.selectChapter(node.getData());
        }

        private void toggleExpand(final TreeNode<Chapter> node, final ChapterTreeAdapter adapter, View view) {
            // Locked branches never expand or collapse.
            if (node.isLocked()) return;
            boolean expand = !node.isExpanded();
            // Child rows start right after the branch's own row. expandNode and collapseNode
            // return how many rows were inserted or removed there, and the notify calls need that
            // number as their count.
            int index = adapter.nodes.indexOf(node) + 1;
            if (expand) {
                adapter.notifyItemRangeInserted(index, adapter.expandNode(node, index));
            } else {
                adapter.notifyItemRangeRemoved(index, adapter.collapseNode(node, true));
            }
            // The indicator turns to 90 degrees when open and back to 0 when closed, the same
            // angles bind uses, so recycled rows agree.
            float rotation = expand ? 90 : 0;
            mIndicator.animate()
                    .rotation(rotation)
                    .start();
        }

        public void bind(final ChapterTreeAdapter adapter, final TreeNode<Chapter> node) {
            Chapter chapter = node.getData();
            mPadding.getLayoutParams().width = node.getLevel() * adapter.indentWidth;
            mIndicator.setRotation(node.isExpanded() ? 90 : 0);
            mTitle.setText(chapter.getTitle());
            // The indicator toggles the subtree, while the rest of the row selects the chapter.
            mIndicator.setOnClickListener(v -> toggleExpand(node, adapter, v));
            itemView.setOnClickListener(view -> onTitleClick(adapter, node, view));
            mTitle.setSelected(chapter == adapter.selectedChapter);

            NetBook netBook = adapter.fragment.getReadFragment().getReadView().getBook().getNetBook();
            if (netBook != null) {
                NetSource netSource = netBook.getNetSource();
                mTitle.setEnabled(NetBookCache.getInstance().isChapterDownloaded(netBook,
                        netSource.getNetChapters().get(chapter.getPageId())));
            }
        }
    }
}
