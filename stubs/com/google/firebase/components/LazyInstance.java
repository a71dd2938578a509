// Stand-in for firebase-common's lazy provider (not the vendor's code): creates the component's
// instance on the first get() and returns the same one afterwards.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class LazyInstance<T> implements Provider<T> {
    private ComponentProvider<T> factory;
    private final ComponentContainer container;
    private volatile T instance;

    LazyInstance(ComponentProvider<T> factory, ComponentContainer container) {
        this.factory = factory;
        this.container = container;
    }

    @Override
    public T get() {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = factory.get(container);
                    factory = null;
                }
            }
        }
        return instance;
    }
}
