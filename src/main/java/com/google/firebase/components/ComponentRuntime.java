/*
 * Builds a dependency-ordered component container. Components from every registrar and any extra
 * components are gathered into one list, and each provided interface is mapped to a graph node.
 * Direct-injection dependencies become edges, and a Kahn-style topological sort orders the nodes.
 * If the sort misses any component, the constructor throws a cycle exception. Otherwise each
 * component gets one LazyInstance shared by all its interfaces, and required dependencies are
 * checked against the provider map. Callers then look up providers by interface, and
 * initializeEager requests the eager components.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ComponentRuntime implements ComponentContainer {
    private final List<Component<?>> components;
    /**
     * Keyed by provided interface. Every interface of one component points at the same
     * LazyInstance, and the map is filled once, in the constructor.
     */
    private final Map<Class<?>, LazyInstance<?>> providers;

    @Override
    public final <T> Provider<T> getProvider(Class<T> anInterface) {
        Preconditions.checkNotNull(anInterface, "Null interface requested.");
        // Returns null when no component provides the interface, since HashMap.get yields null for
        // a missing key. The cast is unchecked.
        return (Provider<T>) providers.get(anInterface);
    }

    @Override
    public final Object get(Class anInterface) {
        // Delegates the lookup to ContainerAccess, passing this container.
        return ContainerAccess.get(this, anInterface);
    }

    /**
     * Walks components in the order left by the constructor's reversal, so components that others
     * depend on come before their dependents.
     */
    public final void initializeEager(boolean eager) {
        for (Component<?> component : components) {
            // Always-eager components are requested regardless of the flag. Eager-in-default-app
            // ones are requested only when eager is true. Requesting the first interface is
            // enough, because all of a component's interfaces share one LazyInstance.
            if (component.isAlwaysEager() || (component.isEagerInDefaultApp() && eager)) {
                get((Class) component.getProvidedInterfaces().iterator().next());
            }
        }
    }

    public ComponentRuntime(Iterable<ComponentRegistrar> iterable, Component<?>... componentArr) {
        providers = new HashMap<>();
        List<Component<?>> listInternal = getListInternal(iterable);
        Collections.addAll(listInternal, componentArr);
        Map<Class<?>, ComponentNode> componentNodeMap = new HashMap<>(listInternal.size());
        for (Component<?> component : listInternal) {
            ComponentNode componentNode = new ComponentNode(component);
            for (Class type : component.getProvidedInterfaces()) {
                // Map.put returns the node already stored under that key, so a second component
                // offering the same interface is caught at its registration.
                Object obj = componentNodeMap.put(type, componentNode);
                if (obj != null) {
                    throw new IllegalArgumentException(String.format("Multiple components provide %s.", new Object[]{type}));
                }
            }
        }
        for (ComponentNode componentNode2 : componentNodeMap.values()) {
            for (ComponentDependency componentDependency : componentNode2.getComponent().getDependencies()) {
                // Only direct-injection dependencies form edges, so other kinds neither constrain
                // the order nor can cause a cycle exception.
                if (componentDependency.isDirectInjection()) {
                    ComponentNode componentNode3 = (ComponentNode) componentNodeMap.get(componentDependency.getInterface());
                    // A dependency on an interface nobody provides adds no edge here. Required
                    // ones are reported after sorting.
                    if (componentNode3 != null) {
                        componentNode2.addDependency(componentNode3);
                        componentNode3.addDependent(componentNode2);
                    }
                }
            }
        }
        // A component with several interfaces is stored under each key, and the set collapses
        // those entries to one node.
        Set<ComponentNode> hashSet = new HashSet<>(componentNodeMap.values());
        Set<ComponentNode> hashSet2 = new HashSet<>();
        for (ComponentNode componentNode22 : hashSet) {
            if (componentNode22.isRoot()) {
                hashSet2.add(componentNode22);
            }
        }
        List<Component<?>> sortedList = new ArrayList<>();
        // Repeatedly takes a node with no remaining dependents, emits it, and detaches it from
        // each of its dependencies. A dependency joins the queue once its last dependent is gone.
        // Example: A depends on B, and B on C. A is emitted first, then B, then C, giving [A, B,
        // C], which is later reversed to [C, B, A].
        while (!hashSet2.isEmpty()) {
            ComponentNode componentNode4 = (ComponentNode) hashSet2.iterator().next();
            hashSet2.remove(componentNode4);
            sortedList.add(componentNode4.getComponent());
            for (ComponentNode componentNode222 : componentNode4.getDependencies()) {
                componentNode222.removeDependent(componentNode4);
                if (componentNode222.isRoot()) {
                    hashSet2.add(componentNode222);
                }
            }
        }
        // Nodes on a cycle keep dependents that are never removed, so fewer components are emitted
        // than were registered.
        if (sortedList.size() == listInternal.size()) {
            Collections.reverse(sortedList);
            components = Collections.unmodifiableList(sortedList);
            for (Component<?> component2 : components) {
                // One LazyInstance per component, bound to its dependencies and resolved through
                // this container.
                LazyInstance lazyInstance = new LazyInstance(component2.getFactory(), new ComponentFactoryBinding(component2.getDependencies(), this));
                for (Class put : component2.getProvidedInterfaces()) {
                    providers.put(put, lazyInstance);
                }
            }
            for (Component<?> component22 : components) {
                for (ComponentDependency componentDependency2 : component22.getDependencies()) {
                    // Only required dependencies must be present. Optional ones may be missing
                    // without error.
                    if (componentDependency2.isRequired() && !providers.containsKey(componentDependency2.getInterface())) {
                        throw new MissingDependencyException(String.format("Unsatisfied dependency for component %s: %s", new Object[]{component22, componentDependency2.getInterface()}));
                    }
                }
            }
            return;
        }
        listInternal = new ArrayList<>();
        // The components reported in the cycle exception are those whose nodes are neither root
        // nor leaf after the sort.
        for (ComponentNode componentNode2222 : hashSet) {
            if (!componentNode2222.isRoot() && !componentNode2222.isLeaf()) {
                listInternal.add(componentNode2222.getComponent());
            }
        }
        throw new DependencyCycleException(listInternal);
    }

    /**
     * Concatenates each registrar's components in iteration order into a mutable list, so the
     * constructor can append the extra components.
     */
    private static List<Component<?>> getListInternal(Iterable<ComponentRegistrar> iterable) {
        List<Component<?>> arrayList = new ArrayList<Component<?>>();
        for (ComponentRegistrar componentRegistrar : iterable) {
            arrayList.addAll(componentRegistrar.getComponents());
        }
        return arrayList;
    }
}
