/*
 * Stand-in for the Realtek SDK's Parameters: names of the status items the headset reports
 * (not the vendor's code).
 */
package com.realsil.sdk.bbpro.core.protocol.params;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Parameters {
    public static final Map<Byte, String> STATUS_INDEX_MAPS;

    static {
        Map<Byte, String> map = new HashMap<>();
        map.put((byte) 0, "RWS_STATE");
        map.put((byte) 1, "RWS_CHANNEL");
        map.put((byte) 2, "BATTERY");
        map.put((byte) 3, "AUDIO_PASSTHROUGH");
        STATUS_INDEX_MAPS = Collections.unmodifiableMap(map);
    }

    private Parameters() {
    }
}
