package com.weltaria.common.sensitiveword;

import java.util.HashMap;
import java.util.Map;

/**
 * 字典树节点，子节点按字符索引
 */
public class TrieNode<T> {
    /**
     * Children are keyed by a single char, so a word of length k is a path of k nodes below the
     * root.
     */
    private final Map<Character, TrieNode<T>> children = new HashMap<>();
    private boolean leaf;
    private T value;

    public TrieNode(char c) {
    }

    public TrieNode<T> child(char c) {
        return children.get(c);
    }

    /**
     * Replaces any existing child for the same char, dropping its subtree; check child(c) first to
     * extend a path.
     */
    public TrieNode<T> addChild(char c) {
        TrieNode<T> node = new TrieNode<>(c);
        children.put(c, node);
        return node;
    }

    /**
     * Marks the end of a word; a leaf node can still have children when a longer word shares the
     * prefix.
     */
    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
