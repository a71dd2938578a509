// Stand-in for firebase-common's ComponentRegistrar (not the vendor's code): hands its components
// to a ComponentRuntime.
package com.google.firebase.components;

import java.util.List;

public interface ComponentRegistrar {
    List<Component<?>> getComponents();
}
