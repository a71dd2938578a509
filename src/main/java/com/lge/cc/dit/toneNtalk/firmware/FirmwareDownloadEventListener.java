/*
 * Callbacks for a firmware download: two completion forms (a bootcode and image pair, or a name
 * list), byte progress, and failure.
 */
package com.lge.cc.dit.toneNtalk.firmware;

import java.util.ArrayList;

public interface FirmwareDownloadEventListener {
    void onCompleted(String bootcodePath, String imagePath);
    void onCompleted(ArrayList<String> pathList);
    void onProgress(int downloaded, int fullLength);
    void onFailed();
}
