// Stand-in for firebase-common's MissingDependencyException (not the vendor's code): a required
// dependency has no provider.
package com.google.firebase.components;

public class MissingDependencyException extends ComponentException {
    public MissingDependencyException(String message) {
        super(message);
    }
}
