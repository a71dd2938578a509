// Stand-in for firebase-common's Dependency (not the vendor's code): an interface a component
// needs, whether it must be present, and whether it is injected directly (which orders creation).
package com.google.firebase.components;

public final class ComponentDependency {
    private final Class<?> anInterface;
    private final boolean required;
    private final boolean directInjection;

    public ComponentDependency(Class<?> anInterface, boolean required, boolean directInjection) {
        this.anInterface = anInterface;
        this.required = required;
        this.directInjection = directInjection;
    }

    public Class<?> getInterface() {
        return anInterface;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isDirectInjection() {
        return directInjection;
    }
}
