// Stand-in for the Lorvevel link SDK's SppStateListener: told when the SPP link comes up or drops
// (not the vendor's code).
package com.lorvevel.sdk.core.link.spp;

public interface SppStateListener {
    void OnConnected();

    void OnDisconnected();
}
