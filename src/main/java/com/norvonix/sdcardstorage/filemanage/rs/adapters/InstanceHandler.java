package com.norvonix.sdcardstorage.filemanage.rs.adapters;

/**
 * Holds the activity that hosts an action mode.
 */
public class InstanceHandler<T> {
    private final T instance;

    public InstanceHandler(T instance) {
        this.instance = instance;
    }

    public T getInstance() {
        return instance;
    }
}
