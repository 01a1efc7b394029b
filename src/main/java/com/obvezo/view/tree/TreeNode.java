/*
 * A generic tree node holding a value, a parent link, an ordered list of children and an expanded
 * flag. Depth and root status come from the parent chain, and the children list itself sets that
 * chain when a child is added through add(child). TreeAdapter reads the expanded flag and the
 * level to decide which nodes appear as rows and how far a collapse reaches.
 */
package com.obvezo.view.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of a tree of values, such as a book's chapters and their sub-chapters: its value, its
 * parent and children (a node added to the children gets this node as its parent), and whether
 * its children are shown.
 */
public class TreeNode<T> {

    private final T data;
    private TreeNode<T> parent;
    /**
     * Only add(child) is overridden, so getParent, getLevel and isRoot are right only for children
     * added through it.
     */
    private final List<TreeNode<T>> children = new ArrayList<TreeNode<T>>() {
        @Override
        public boolean add(TreeNode<T> child) {
            // TreeNode.this is the owning node, not the list, so the child's parent becomes this
            // node.
            child.parent = TreeNode.this;
            return super.add(child);
        }
    };
    /**
     * Starts false, so a new node shows no children until expand is called.
     */
    private boolean expanded;
    private boolean locked;

    public TreeNode(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public List<TreeNode<T>> getChildren() {
        return children;
    }

    public TreeNode<T> getParent() {
        return parent;
    }

    /**
     * 0 for a root, one more for each ancestor.
     */
    public int getLevel() {
        // Walks up the whole parent chain on every call, taking time in proportion to depth; a
        // child of a root gives 1.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        // True for any node with no children, whether or not it is expanded.
        return children.isEmpty();
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expanded = true;
    }

    /**
     * Collapses this node and every node below it.
     */
    public void collapseAll() {
        expanded = false;
        for (TreeNode<T> child : children) {
            // Recurses into every child, not only expanded ones, so the whole subtree ends up
            // collapsed.
            child.collapseAll();
        }
    }
}
