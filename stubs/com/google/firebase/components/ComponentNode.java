// Stand-in for firebase-common's dependency-graph node (not the vendor's code): a component with
// the nodes it depends on and the nodes that depend on it, for ComponentRuntime's ordering.
package com.google.firebase.components;

import java.util.HashSet;
import java.util.Set;

final class ComponentNode {
    private final Component<?> component;
    private final Set<ComponentNode> dependencies = new HashSet<>();
    private final Set<ComponentNode> dependents = new HashSet<>();

    ComponentNode(Component<?> component) {
        this.component = component;
    }

    Component<?> getComponent() {
        return component;
    }

    Set<ComponentNode> getDependencies() {
        return dependencies;
    }

    void addDependency(ComponentNode node) {
        dependencies.add(node);
    }

    void addDependent(ComponentNode node) {
        dependents.add(node);
    }

    void removeDependent(ComponentNode node) {
        dependents.remove(node);
    }

    /** Nothing depends on this node. */
    boolean isRoot() {
        return dependents.isEmpty();
    }

    /** This node depends on nothing. */
    boolean isLeaf() {
        return dependencies.isEmpty();
    }
}
