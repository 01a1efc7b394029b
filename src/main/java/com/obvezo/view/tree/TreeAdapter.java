/*
 * Abstract RecyclerView adapter that flattens a tree of TreeNode into the list of rows it shows: a
 * node's children come right after it, depth first, whenever it is expanded. setNodes rebuilds the
 * list and refreshes everything, while expandNode and collapseNode change it in place and return a
 * row count. Subclasses still create and bind the views. They must pass those counts on through
 * notifyItemRangeInserted or notifyItemRangeRemoved, since these two methods notify nothing
 * themselves.
 */
package com.obvezo.view.tree;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over the visible rows of a tree: each root, and below an expanded node
 * its children, in depth-first order.
 */
public abstract class TreeAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The flat list of rows; the row at position i is nodes.get(i).
     */
    protected List<TreeNode<T>> nodes = new ArrayList<>();

    public void setNodes(List<TreeNode<T>> roots) {
        nodes = new ArrayList<>();
        for (TreeNode<T> root : roots) {
            nodes.add(root);
            if (root.isExpanded()) {
                // Passing the current size as the index appends the root's visible descendants
                // right after it, ahead of the next root.
                addVisibleChildren(root, nodes.size(), nodes);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Expands the node at row index - 1 and inserts its visible descendants at index; returns how
     * many rows were inserted.
     */
    public int expandNode(TreeNode<T> node, int index) {
        node.expand();
        // Index must be one past the node's row; descendants whose own nodes are already expanded
        // are added too, so the count can exceed the number of direct children.
        return addVisibleChildren(node, index, nodes);
    }

    /**
     * Removes the node's visible descendants and, with all, collapses it and every node below it;
     * returns how many rows were removed.
     */
    public int collapseNode(TreeNode<T> node, boolean all) {
        // Rows after the node with a deeper level are its descendants; the run ends at the first
        // row at the node's level or above.
        int index = nodes.indexOf(node) + 1;
        int count = 0;
        // For a node at level 1, rows at level 2 and 3 are removed until a row at level 1 or 0 is
        // reached.
        while (index < nodes.size() && nodes.get(index).getLevel() > node.getLevel()) {
            nodes.remove(index);
            count++;
        }
        // Without all, the flags are left as they are, so the node and any expanded descendants
        // would still read as expanded.
        if (all) {
            node.collapseAll();
        }
        return count;
    }

    /**
     * Inserts the children at index, and recursively the children of any expanded child, returning
     * the rows added. With index 5 and children A (expanded, with A1 and A2) and B, the rows
     * become A at 5, A1 at 6, A2 at 7 and B at 8, and the count is 4.
     */
    private static <T> int addVisibleChildren(TreeNode<T> node, int index, List<TreeNode<T>> out) {
        int count = 0;
        for (TreeNode<T> child : node.getChildren()) {
            out.add(index + count, child);
            count++;
            if (child.isExpanded()) {
                // index + count is the row just after the child, where its own subtree belongs.
                count += addVisibleChildren(child, index + count, out);
            }
        }
        return count;
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }
}
