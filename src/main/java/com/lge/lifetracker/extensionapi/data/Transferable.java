/*
 * Marks data that is both Parcelable and able to push itself to the remote service through an
 * AgentConnector, reporting the outcome as a Result.
 */
package com.lge.lifetracker.extensionapi.data;

import android.os.Parcelable;
import android.os.RemoteException;

import com.lge.lifetracker.extensionapi.AgentConnector;

public interface Transferable extends Parcelable {
    enum Result {
        SUCCESS,
        APP_NOT_STANDBY,
        result,
        FAIL,
    }

    Result transfer(AgentConnector connector) throws RemoteException;
}
