// Stand-in for firebase-common's container helper (not the vendor's code): the instance a
// container provides for an interface, or null when nothing provides it.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class ContainerAccess {
    private ContainerAccess() {
    }

    @SuppressWarnings("unchecked")
    static Object get(ComponentContainer container, Class anInterface) {
        Provider<?> provider = container.getProvider(anInterface);
        return provider == null ? null : provider.get();
    }
}
