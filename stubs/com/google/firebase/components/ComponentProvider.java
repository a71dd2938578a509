// Stand-in for firebase-common's component factory (not the vendor's code): makes a component's
// instance from the container its dependencies come from.
package com.google.firebase.components;

public interface ComponentProvider<T> {
    T get(ComponentContainer container);
}
