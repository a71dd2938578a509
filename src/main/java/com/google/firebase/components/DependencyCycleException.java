/*
 * An exception that keeps the components caught in a dependency cycle and lists them in its
 * message.
 */
package com.google.firebase.components;

import java.util.Arrays;
import java.util.List;

public class DependencyCycleException extends ComponentException {
    private final List<Component<?>> dependencies;

    public DependencyCycleException(List<Component<?>> dependencies) {
        super(message(dependencies));
        this.dependencies = dependencies;
    }

    private static String message(List<Component<?>> dependencies) {
        // Arrays.toString renders the components as a bracketed list, for example [A, B] for two
        // of them.
        String valueOf = String.valueOf(Arrays.toString(dependencies.toArray()));
        return valueOf.length() != 0 ? "Dependency cycle detected: ".concat(valueOf) : new String("Dependency cycle detected: ");
    }
}
