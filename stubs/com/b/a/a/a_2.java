// Stand-in for the BES SPP library's connection listener under its shrunk name (not the vendor's
// code): told when the SPP link goes up or down and given each frame the headset sends.
package com.b.a.a;

import java.util.UUID;

public interface a_2 {
    void onConnectionStateChanged(boolean connected);

    void onReceive(UUID sppUuid, byte[] bytes);
}
