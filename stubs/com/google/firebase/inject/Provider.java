// Stand-in for firebase-common's inject.Provider (not the vendor's code): supplies an instance.
package com.google.firebase.inject;

public interface Provider<T> {
    T get();
}
