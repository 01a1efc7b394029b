/*
 * Finds a chapter in a table of contents, either by text position among the top-level nodes or by
 * page id across the whole tree flattened in reading order, and then steps a given number of
 * chapters forward or backward from it. Both lookups are static and return null when nothing
 * matches or when the step runs past either end.
 */
package com.obvezo.application.read.pub;

import com.obvezo.application.read.bean.Chapter;
import com.obvezo.view.tree.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class ChapterLookup {

    /**
     * 按位置定位章节。
     * direction 为 0 时返回位置所在的章节，正数向后、负数向前移动相应数量的章节。
     */
    public static Chapter findChapterByPosition(List<TreeNode<Chapter>> tree, int offset, int direction) {
        if (tree == null || tree.isEmpty()) {
            return null;
        }
        boolean strict = true;
        if (direction >= 0) {
            int remaining = direction;
            for (int i = 0; i < tree.size(); i++) {
                Chapter chapter = tree.get(i).getData();
                if (strict) {
                    // When offset lies before the first chapter, direction 0 yields null;
                    // otherwise the gap counts as one step, so direction 1 returns the first
                    // chapter.
                    if (i == 0 && offset < chapter.getPosition()) {
                        if (direction == 0) return null;
                        remaining--;
                        strict = false;
                    } else if (i == tree.size() - 1) {
                        if (offset >= chapter.getPosition()) {
                            strict = false;
                        }
                    } else {
                        Chapter next = tree.get(i + 1).getData();
                        // Chapter i holds offset when offset is in [position(i), position(i+1));
                        // the last chapter takes everything from its position on. With positions
                        // 0, 100 and 200, offset 150 and direction 1, chapter 1 matches and uses
                        // the step, so chapter 2 is returned.
                        if (offset >= chapter.getPosition() && offset < next.getPosition()) {
                            strict = false;
                        }
                    }
                }
                if (!strict) {
                    if (remaining == 0) return chapter;
                    remaining--;
                }
            }
        } else {
            for (int i = tree.size() - 1; i >= 0; i--) {
                Chapter chapter = tree.get(i).getData();
                if (strict) {
                    if (i == tree.size() - 1) {
                        if (offset >= chapter.getPosition()) {
                            strict = false;
                        }
                    } else {
                        Chapter next = tree.get(i + 1).getData();
                        if (offset >= chapter.getPosition() && offset < next.getPosition()) {
                            strict = false;
                        }
                    }
                }
                if (strict) continue;
                // With the same positions and direction -1, chapter 1 matches and raises direction
                // to 0, so chapter 0 is returned; an offset before the first chapter never matches
                // and yields null.
                if (direction == 0) return chapter;
                direction++;
            }
        }
        return null;
    }

    private static void flattenChapters(List<TreeNode<Chapter>> tree, List<TreeNode<Chapter>> out) {
        if (tree == null) {
            return;
        }
        for (TreeNode<Chapter> node : tree) {
            out.add(node);
            flattenChapters(node.getChildren(), out);
        }
    }

    /**
     * 按 pageId 定位章节，从指定 pageId 起向前查找第一个命中的页面。
     */
    public static Chapter findChapterByPageId(List<TreeNode<Chapter>> tree, int pageId, int direction) {
        List<TreeNode<Chapter>> nodes = new ArrayList<>();
        flattenChapters(tree, nodes);
        boolean range = true;
        if (direction >= 0) {
            int remaining = direction;
            // Page ids are tried downward from pageId until one has a chapter, so pageId 5 with
            // chapters on pages 2, 3 and 7 matches page 3. After a match the inner loop runs to
            // its end and the search stops.
            for (int id = pageId; range && id >= 0; id--) {
                for (TreeNode<Chapter> item : nodes) {
                    Chapter chapter = item.getData();
                    if (chapter.getPageId() == id) {
                        range = false;
                    }
                    if (!range) {
                        if (remaining == 0) {
                            // When moving forward, a candidate on the requested pageId is skipped
                            // without using a step.
                            if (direction != 0 && chapter.getPageId() == pageId) {
                                continue;
                            }
                            return chapter;
                        }
                        remaining--;
                    }
                }
            }
        } else {
            for (int id = pageId; range && id >= 0; id--) {
                // Scanning from the end makes the match the last chapter on that page id. Each
                // node from there raises direction by one, and once it is 0 the first earlier node
                // not on pageId is returned.
                for (int i = nodes.size() - 1; i >= 0; i--) {
                    TreeNode<Chapter> item = nodes.get(i);
                    Chapter chapter = item.getData();
                    if (chapter.getPageId() == id) {
                        range = false;
                    }
                    if (!range) {
                        if (direction == 0) {
                            if (chapter.getPageId() != pageId) {
                                return chapter;
                            }
                        } else {
                            direction++;
                        }
                    }
                }
            }
        }
        return null;
    }
}
