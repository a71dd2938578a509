// Stand-in for firebase-common's Preconditions (not the vendor's code).
package com.google.firebase.components;

final class Preconditions {
    private Preconditions() {
    }

    static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
