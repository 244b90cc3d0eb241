package com.norvonix.sdcardstorage.filemanage.rs.adapters;

/**
 * Holds the adapter whose selection an action mode works on.
 */
public class GenericAdapter<T> {
    private final T adapter;

    public GenericAdapter(T adapter) {
        this.adapter = adapter;
    }

    public T getAdapter() {
        return adapter;
    }
}
