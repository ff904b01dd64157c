package com.zenvozo.ade.core.group;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A named list of items, e.g. a group of an expandable list.
 */
public class Group<T> {
    private String name;
    private final ArrayList<T> items = new ArrayList<>();

    public Group() {
    }

    public Group(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The group's own list, not a copy. */
    public ArrayList<T> getAll() {
        return items;
    }

    public T get(int position) {
        return items.get(position);
    }

    public int size() {
        return items.size();
    }

    public void add(T item) {
        items.add(item);
    }

    public void addAll(Collection<? extends T> items) {
        this.items.addAll(items);
    }
}
