/*
 * Tests a component runtime fed by one registrar: eager components are created at initialization
 * with their dependencies first, each only once, and a missing required dependency, a dependency
 * cycle or two providers of one interface make the constructor throw. Each test component's
 * factory first fetches its declared needs from the container, then records its simple name in
 * created, so that list shows creation order. Instances are dynamic proxies whose every call
 * returns null.
 */
package com.google.firebase.components;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ComponentRuntimeTest {

    interface Clock {
    }

    interface Store {
    }

    interface Reporter {
    }

    /**
     * Simple names of created components, in creation order; JUnit 4 makes a new test instance per
     * test method, so each test starts with an empty list.
     */
    private final List<String> created = new ArrayList<>();

    /** A component providing the interface, built by a factory that first asks for its needs. */
    private <T> Component<T> component(Class<T> provides, int instantiation, ComponentDependency... needs) {
        return new Component<T>(Collections.<Class<? super T>>singleton(provides),
                new HashSet<>(Arrays.asList(needs)), instantiation, container -> {
            // Asking for each need inside the factory makes the runtime create dependencies before
            // the component that needs them.
            for (ComponentDependency need : needs) {
                container.get(need.getInterface());
            }
            created.add(provides.getSimpleName());
            return provides.cast(java.lang.reflect.Proxy.newProxyInstance(provides.getClassLoader(),
                    new Class<?>[]{provides}, (proxy, method, args) -> null));
        });
    }

    private static ComponentDependency needs(Class<?> c, boolean required) {
        return new ComponentDependency(c, required, true);
    }

    private static ComponentRuntime runtime(Component<?>... components) {
        // One registrar, as a lambda, returning every component given.
        return new ComponentRuntime(Collections.singletonList(() -> Arrays.asList(components)));
    }

    @Test
    public void eagerComponentsAreCreatedOnceWithTheirDependenciesFirst() {
        ComponentRuntime runtime = runtime(
                component(Reporter.class, Component.EAGER_IN_DEFAULT_APP),
                component(Store.class, Component.ALWAYS_EAGER, needs(Clock.class, true)),
                component(Clock.class, Component.LAZY));

        // Only the ALWAYS_EAGER Store is created here, yet the LAZY Clock comes first because
        // Store's factory asks for it; Reporter waits for the default-app flag.
        runtime.initializeEager(false);
        assertEquals(Arrays.asList("Clock", "Store"), created);

        // Now Reporter is created, and Clock and Store are not created again.
        runtime.initializeEager(true);
        assertEquals(Arrays.asList("Clock", "Store", "Reporter"), created);
        assertSame(runtime.get(Store.class), runtime.get(Store.class));
        assertEquals(3, created.size());
    }

    @Test
    public void missingRequiredDependencyFailsWhileAMissingOptionalOneIsNull() {
        try {
            // Dependencies are checked while the runtime is built, so the constructor itself
            // throws.
            runtime(component(Store.class, Component.LAZY, needs(Clock.class, true)));
            fail("missing dependency accepted");
        } catch (MissingDependencyException expected) {
            assertTrue(expected.getMessage().contains(Clock.class.getName()));
        }

        ComponentRuntime runtime = runtime(component(Store.class, Component.LAZY, needs(Clock.class, false)));
        runtime.get(Store.class);
        assertEquals(Collections.singletonList("Store"), created);
        // A missing optional dependency resolves to null instead of failing.
        assertNull(runtime.get(Clock.class));
    }

    @Test
    public void cyclesAndTwoProvidersOfOneInterfaceAreRefused() {
        try {
            runtime(component(Store.class, Component.LAZY, needs(Clock.class, true)),
                    component(Clock.class, Component.LAZY, needs(Store.class, true)),
                    component(Reporter.class, Component.LAZY));
            fail("cycle accepted");
        } catch (DependencyCycleException expected) {
            assertTrue(expected.getMessage().contains("Store"));
            assertTrue(expected.getMessage().contains("Clock"));
            // Reporter is outside the cycle, so the message names only Store and Clock.
            assertTrue(!expected.getMessage().contains("Reporter"));
        }
        try {
            runtime(component(Clock.class, Component.LAZY), component(Clock.class, Component.LAZY));
            fail("two providers accepted");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("Multiple components"));
        }
    }
}
