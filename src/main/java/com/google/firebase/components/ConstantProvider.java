/*
 * A component provider that ignores the container and returns the value given at construction on
 * every call.
 */
package com.google.firebase.components;

final class ConstantProvider implements ComponentProvider {
    private final Object value;

    ConstantProvider(Object value) {
        this.value = value;
    }

    @Override
    public final Object get(ComponentContainer container) {
        return this.value;
    }
}
