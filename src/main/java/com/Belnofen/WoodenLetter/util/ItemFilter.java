/*
 * Subclasses supply toSearchKey. filter returns a new list, in source order, of the items whose
 * lower-cased key contains the keyword.
 */
package com.Belnofen.WoodenLetter.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the items whose search key contains the keyword, ignoring case.
 */
public abstract class ItemFilter<T> {
    private final List<T> source;
    private final String keyword;

    public ItemFilter(List<T> source, String keyword) {
        this.source = source;
        // Lower-cased once here rather than on every comparison in filter.
        this.keyword = keyword.toLowerCase();
    }

    public abstract String toSearchKey(T item);

    public List<T> filter() {
        List<T> result = new ArrayList<>();
        for (T item : source) {
            // An empty keyword keeps every item, because every string contains the empty string.
            if (toSearchKey(item).toLowerCase().contains(keyword))
                result.add(item);
        }
        return result;
    }
}
