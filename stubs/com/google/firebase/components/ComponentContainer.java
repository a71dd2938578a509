// Stand-in for firebase-common's ComponentContainer (not the vendor's code): looks up what
// components provide, by interface.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

public interface ComponentContainer {
    <T> Provider<T> getProvider(Class<T> anInterface);

    Object get(Class anInterface);
}
