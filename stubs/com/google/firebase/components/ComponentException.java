// Stand-in for firebase-common's ComponentException (not the vendor's code).
package com.google.firebase.components;

public class ComponentException extends RuntimeException {
    public ComponentException(String message) {
        super(message);
    }
}
