/*
 * Character trie mapping words to values: add walks or creates one child per character and marks
 * the last node as a leaf holding the value. The match methods walk the same children from a start
 * index.
 */
package com.weltaria.common.sensitiveword;

/**
 * 字典树
 */
public class Trie<T> {
    private TrieNode<T> root = new TrieNode<>(' ');

    public void add(char[] chars, T value) {
        // Empty arrays are ignored; adding an existing word overwrites its value.
        if (chars.length < 1) {
            return;
        }

        TrieNode<T> t = root;
        for (int i=0;i<chars.length;i++) {
            TrieNode<T> node = t.child(chars[i]);
            if (node == null) {
                t = t.addChild(chars[i]);
            } else {
                t = node;
            }
        }
        t.setLeaf(true);
        t.setValue(value);
    }

    public void add(String word, T value) {
        if (word == null) {
            return;
        }
        add(word.toCharArray(), value);
    }

    /**
     * Returns the node reached after exactly len characters from idx, leaf or not, or null when
     * the path breaks.
     */
    public TrieNode<T> match(char[] chars, int idx, int len) {
        TrieNode<T> t = root;
        for (int i=0;i<len;i++) {
            t = t.child(chars[i+idx]);
            if (t == null) {
                return null;
            }
        }

        return t;
    }

    public TrieNode<T> bestMatch(char[] chars, int idx, int len) {
        TrieNode<T> t = root;
        TrieNode<T> best = null;
        // Here len is an end index, not a count; the last leaf passed is the longest word starting
        // at idx.
        for (int i=idx;i<len;i++) {
            t = t.child(chars[i]);
            if (t == null) {
                break;
            } else {
                if (t.isLeaf()) {
                    best = t;
                }
            }
        }

        return best;
    }

    public TrieNode<T> bestMatch(char[] chars, int idx) {
        return bestMatch(chars, idx, chars.length);
    }
}
