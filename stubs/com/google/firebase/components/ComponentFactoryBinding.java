// Stand-in for firebase-common's restricted container (not the vendor's code): what a component's
// factory sees; it may only ask for the interfaces the component declared as dependencies.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.HashSet;
import java.util.Set;

final class ComponentFactoryBinding implements ComponentContainer {
    private final Set<Class<?>> allowed = new HashSet<>();
    private final ComponentContainer delegate;

    ComponentFactoryBinding(Set<ComponentDependency> dependencies, ComponentContainer delegate) {
        for (ComponentDependency dependency : dependencies) {
            allowed.add(dependency.getInterface());
        }
        this.delegate = delegate;
    }

    @Override
    public <T> Provider<T> getProvider(Class<T> anInterface) {
        if (!allowed.contains(anInterface)) {
            // Throws IllegalArgumentException; the real restricted container throws
            // DependencyException.
            throw new IllegalArgumentException(String.format("Requesting %s is not allowed.", anInterface));
        }
        return delegate.getProvider(anInterface);
    }

    @Override
    public Object get(Class anInterface) {
        return ContainerAccess.get(this, anInterface);
    }
}
