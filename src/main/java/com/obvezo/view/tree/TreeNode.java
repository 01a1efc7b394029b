package com.obvezo.view.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of a tree (a book's table of contents): its value, its parent and children, and
 * whether its children are shown.
 */
public class TreeNode<T> {
    private final T value;
    private TreeNode<T> parent;
    private final List<TreeNode<T>> children = new ArrayList<>();
    private boolean expanded;
    private boolean locked;

    public TreeNode(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public TreeNode<T> getParent() {
        return parent;
    }

    public List<TreeNode<T>> getChildren() {
        return children;
    }

    public void addChild(TreeNode<T> child) {
        child.parent = this;
        children.add(child);
    }

    /**
     * 0 for a root, one more for each ancestor.
     */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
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
            child.collapseAll();
        }
    }
}
