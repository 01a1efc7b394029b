package com.obvezo.view.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of a tree of values, such as a book's chapters and their sub-chapters.
 */
public class TreeNode<T> {

    private final T data;
    private final List<TreeNode<T>> children = new ArrayList<>();

    public TreeNode(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public List<TreeNode<T>> getChildren() {
        return children;
    }
}
