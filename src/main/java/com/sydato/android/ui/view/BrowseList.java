/*
 * Pairs a store response's items with its filter names. Iterating walks the items only.
 */
package com.sydato.android.ui.view;

import com.sydato.android.model.BrowseItem;

import java.util.Iterator;
import java.util.List;

/**
 * A store response: its items and the filters it offers.
 */
public class BrowseList implements Iterable<BrowseItem> {
    private final List<BrowseItem> items;
    private final List<String> filters;

    public BrowseList(List<BrowseItem> items, List<String> filters) {
        this.items = items;
        this.filters = filters;
    }

    @Override
    public Iterator<BrowseItem> iterator() {
        return items.iterator();
    }

    /**
     * True only when both lists are empty, so a response with filters but no items still counts as
     * content.
     */
    public boolean isEmpty() {
        return items.isEmpty() && filters.isEmpty();
    }

    /**
     * Returns the list itself, not a copy.
     */
    public List<String> getFilters() {
        return filters;
    }

    public boolean hasFilters() {
        return !filters.isEmpty();
    }
}
