/*
 * Fills the progress panel from readView each time loadContent runs: the percentage, the chapter
 * tree flattened into a list that the seek bar indexes, and the net book's cache counts when there
 * are any. Dragging the bar only previews a chapter title, and the jump happens when the finger
 * lifts. The arrow buttons jump to readView's previous or next chapter when one exists.
 */
package com.obvezo.application.ui.read.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obvezo.application.R;
import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.Chapter;
import com.obvezo.application.read.bean.NetBook;
import com.obvezo.view.tree.TreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Reading progress: the percentage read, previous and next chapter, a seek bar over the chapters,
 * and for a net book the state of its chapter download.
 */
public class ProgressFragment extends BaseReadFragment implements SeekBar.OnSeekBarChangeListener {
    @BindView(R.id.progress)
    TextView mProgress;
    @BindView(R.id.pre_chapter)
    ImageView mPreChapter;
    @BindView(R.id.next_chapter)
    ImageView mNextChapter;
    @BindView(R.id.progress_seek_bar)
    SeekBar mProgressSeekBar;
    @BindView(R.id.cache)
    TextView mCache;

    /**
     * Flat copy of the chapter tree, rebuilt by loadContent; seek bar position i stands for
     * chapters.get(i).
     */
    private final List<Chapter> chapters = new ArrayList<>();

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_read_progress, container, false);
    }

    @Override
    protected void loadContent() {
        // getProgress is a fraction: 0.4567 shows as 45.67%.
        mProgress.setText(String.format("%.2f%%", readView.getProgress() * 100));
        chapters.clear();
        List<TreeNode<Chapter>> tree = readView.getChapters();
        if (tree != null) {
            flatten(tree, chapters);
        }
        // With 5 chapters the bar runs from 0 to 4; with none, max stays at 0 and the bar is
        // disabled below.
        mProgressSeekBar.setMax(Math.max(0, chapters.size() - 1));
        // indexOf gives -1 when the current chapter is not in the list, which puts the bar at 0.
        // This call reaches onProgressChanged with fromUser false, so the percentage text stays.
        mProgressSeekBar.setProgress(Math.max(0, chapters.indexOf(readView.getCurChapter())));
        mProgressSeekBar.setEnabled(chapters.size() > 1);
        Book book = readView.getBook();
        NetBook netBook = book == null ? null : book.getNetBook();
        int[] status = netBook == null ? null : netBook.getCacheStatus();
        if (status == null) {
            mCache.setVisibility(View.GONE);
        } else {
            mCache.setVisibility(View.VISIBLE);
            // The three cache counts feed the format string in the order status[1], status[2],
            // status[0].
            mCache.setText(getString(R.string.read_cache_status, status[1], status[2], status[0]));
        }
    }

    /**
     * Depth-first, each node before its children: for A with children A1 and A2, followed by B,
     * the list is A, A1, A2, B.
     */
    private static void flatten(List<TreeNode<Chapter>> nodes, List<Chapter> out) {
        for (TreeNode<Chapter> node : nodes) {
            out.add(node.getData());
            flatten(node.getChildren(), out);
        }
    }

    @OnClick({R.id.pre_chapter, R.id.next_chapter})
    public void onClick(View v) {
        Chapter chapter = v.getId() == R.id.pre_chapter ? readView.getPreChapter() : readView.getNextChapter();
        if (chapter != null) {
            readView.jumpToChapter(chapter);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags replace the percentage with the chapter's title; nothing jumps yet.
        if (fromUser && progress < chapters.size()) {
            mProgress.setText(chapters.get(progress).getTitle());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int index = seekBar.getProgress();
        // The jump happens once, on release, to the chapter under the bar.
        if (index < chapters.size()) {
            readView.jumpToChapter(chapters.get(index));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is set before loadContent, whose setProgress call then arrives with
        // fromUser false and is ignored.
        mProgressSeekBar.setOnSeekBarChangeListener(this);
        loadContent();
    }
}
