// Stand-in for firebase-common's Component (not the vendor's code): the interfaces one factory
// provides, what it depends on, and when ComponentRuntime.initializeEager creates it.
package com.google.firebase.components;

import java.util.Collections;
import java.util.Set;

public final class Component<T> {
    public static final int LAZY = 0;
    public static final int ALWAYS_EAGER = 1;
    public static final int EAGER_IN_DEFAULT_APP = 2;

    private final Set<Class<? super T>> providedInterfaces;
    private final Set<ComponentDependency> dependencies;
    private final int instantiation;
    private final ComponentProvider<T> factory;

    /**
     * Nothing is validated here. firebase-common builds components through a builder that rejects
     * a missing factory and a component that depends on an interface it provides itself.
     */
    public Component(Set<Class<? super T>> providedInterfaces, Set<ComponentDependency> dependencies,
                     int instantiation, ComponentProvider<T> factory) {
        this.providedInterfaces = Collections.unmodifiableSet(providedInterfaces);
        this.dependencies = Collections.unmodifiableSet(dependencies);
        this.instantiation = instantiation;
        this.factory = factory;
    }

    /** A component that always provides the given value, with no dependencies. */
    @SuppressWarnings("unchecked")
    public static <T> Component<T> of(T value, Class<T> anInterface) {
        return new Component<T>(Collections.<Class<? super T>>singleton(anInterface),
                Collections.<ComponentDependency>emptySet(), LAZY, new ConstantProvider(value));
    }

    public Set<Class<? super T>> getProvidedInterfaces() {
        return providedInterfaces;
    }

    public Set<ComponentDependency> getDependencies() {
        return dependencies;
    }

    public ComponentProvider<T> getFactory() {
        return factory;
    }

    public boolean isAlwaysEager() {
        return instantiation == ALWAYS_EAGER;
    }

    public boolean isEagerInDefaultApp() {
        return instantiation == EAGER_IN_DEFAULT_APP;
    }

    @Override
    public String toString() {
        return "Component" + providedInterfaces;
    }
}
