/*
 * Keeps track of which headset model is connected and answers feature and device-type questions
 * from it. The current model sits in the static sModel. Each connection status change asks
 * ConnectionManager for the headset state, and the callback either builds a model through
 * ModelFactory or saves the old model to preferences and clears it. Feature checks fall back to
 * false or a default type when no model is held. Other checks look only at the connected device
 * name.
 */
package com.lge.cc.dit.toneNtalk.model.manager;

import android.content.Context;
import android.text.TextUtils;

import com.lge.cc.dit.toneNtalk.model.devicemodel.BaseModel;
import com.lge.cc.dit.toneNtalk.model.factory.ModelFactory;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnCheckBluetoothHeadsetConnectionStatusListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnStatusChangedListener;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.StringUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;

public class DeviceInfoManager implements OnStatusChangedListener {

    private Context mContext = null;
    private ConnectionManager mConnectionManager = null;
    private PreferenceHelper mPreferenceHelper;

    /**
     * Static, so the connected model is shared by all code and survives as long as the class is
     * loaded; null means no model is known.
     */
    private static BaseModel sModel = null;
    private static DeviceInfoManager sInstance = null;

    /**
     * The connection manager and preference helper must be assigned before
     * onHeadsetConnectionStatusChanged runs, because its callback can reach setLastModel, which
     * writes through mPreferenceHelper.
     */
    private DeviceInfoManager(Context c) {
        mContext = c;
        mConnectionManager = ConnectionManager.getInstance(mContext);
        mPreferenceHelper = PreferenceHelper.instance(mContext);
        onHeadsetConnectionStatusChanged();
    }

    /**
     * Only the first Context passed in is kept; later calls return the existing instance.
     */
    public static DeviceInfoManager getInstance(Context c) {
        if (sInstance == null) {
            sInstance = new DeviceInfoManager(c);
        }
        return sInstance;
    }

    /**
     * Only a currentState of exactly 1 builds or reuses a model. Any other value saves the
     * previous model and then clears sModel.
     */
    private void initConnectedModel(int currentState, String model) {
        if (currentState == 1) {
            CreateConnectedModel(model);
        } else {
            setLastModel();
            sModel = null;
        }
    }

    /**
     * Must run before sModel is cleared, since it reads the outgoing model; it does nothing when
     * no model is held.
     */
    private void setLastModel() {
        if (null != sModel) {
            FeatureListUtil.eModelClassification modelClassification = sModel.getModelClassification();
            mPreferenceHelper.putLatestTone(modelClassification);

            // Models without TONE_LOCATION_VIEW also reset the stored GPS time.
            if (!sModel.isSupportFeature(FeatureListUtil.eMainList.TONE_LOCATION_VIEW)) {
                mPreferenceHelper.initGPSTime();
            }

        }
    }

    /**
     * An invalid name saves and clears the current model and returns null. The same name as the
     * held model returns that same object without calling the factory. For example, a model "A" is
     * followed by "A" again and then "B": the second call reuses "A", and the third replaces it
     * with a new model from the factory.
     */
    public BaseModel CreateConnectedModel(String strModel) {
        if (StringUtil.checkString(strModel) == false) {
            setLastModel();
            Logging.d("DeviceModel Info strModel is null");
            sModel = null;
            return sModel;
        }

        if (sModel != null && sModel.getModelName().equals(strModel)) {
            return sModel;
        }

        sModel = ModelFactory.CreateConnectedModel(strModel);
        return sModel;
    }

    public void disconnect() {
        mConnectionManager.disconnect();
    }

    public void getConnectedBluetoothHeadset(OnCheckBluetoothHeadsetConnectionStatusListener listener){
        isHeadsetConnected(mContext,listener);
    }

    public String getConnectedDeviceName() {
        return mConnectionManager.getConnectedDeviceName();
    }

    public BaseModel getConnectedModel() {
        return sModel;
    }
    
    /**
     * SLIDE_TYPE is the default when no model is connected.
     */
    public FeatureListUtil.eTypeClassification getModelPuiType() {
        BaseModel deviceModel = getConnectedModel();
        if (deviceModel == null) {
            return FeatureListUtil.eTypeClassification.SLIDE_TYPE;
        } else {
            return deviceModel.getPuiType();
        }
    }

    /**
     * The device name is uppercased before matching, so the check ignores case; a null or empty
     * name gives false.
     */
    public boolean isLorvevelTWS() {
        if (TextUtils.isEmpty(mConnectionManager.getConnectedDeviceName()))
            return false;

        if (mConnectionManager.getConnectedDeviceName().toUpperCase().contains("F110")) {
            return true;
        }
        return false;
    }
    
    /**
     * Matches any of the listed name fragments after uppercasing; a null or empty name gives
     * false.
     */
    public boolean isBesEarbuds() {
        if (TextUtils.isEmpty(mConnectionManager.getConnectedDeviceName()))
            return false;

        if (mConnectionManager.getConnectedDeviceName().toUpperCase().contains("HBS-FL7") ||
                mConnectionManager.getConnectedDeviceName().toUpperCase().contains("HBS-PFL7") ||
                mConnectionManager.getConnectedDeviceName().toUpperCase().contains("HBS-PFL7P")) {
            return true;
        }
        return false;
    }

    /**
     * Wraps the caller's listener so the held model is updated first, and the caller then sees the
     * new state through getConnectedModel. The listener is called without a null check, so it must
     * not be null.
     */
    public void isHeadsetConnected(Context context, OnCheckBluetoothHeadsetConnectionStatusListener listener) {
        mConnectionManager.isHeadsetConnected(context, new OnCheckBluetoothHeadsetConnectionStatusListener() {
            @Override
            public void onCheckHeadsetConnectionState(int profile, int currentState, boolean isConnected, String strModel, String strAddress) {
                initConnectedModel(currentState, strModel);
                listener.onCheckHeadsetConnectionState(profile, currentState, isConnected, strModel, strAddress);
            }
        });
    }

    /**
     * Returns false when no model is held, so all features read as unsupported while disconnected.
     */
    public boolean isSupportFeature(Enum feature) {
        BaseModel deviceModel = getConnectedModel();
        if (null == deviceModel) {
            return false;
        }
        return deviceModel.isSupportFeature(feature);
    }

    /**
     * Decides by device name alone, ignoring case; a null or empty name returns false.
     */
    public boolean isVoiceDial() {
        String deviceName = mConnectionManager.getConnectedDeviceName();
        Logging.d("deviceName: " + deviceName);
        if (TextUtils.isEmpty(deviceName)){
            return false;
        }
        if (deviceName.toUpperCase().contains("HBS1120") ||
                deviceName.toUpperCase().contains("HBS1125") ||
                deviceName.toUpperCase().contains("HBS2000") ||
                deviceName.toUpperCase().contains("HBS-XL7") ||
                deviceName.toUpperCase().contains("HBS-PL7")) {
            return true;
        }

        return false;
    }

    /**
     * Refreshes only the held model from the reported state and name; no caller is notified.
     */
    @Override
    public void onHeadsetConnectionStatusChanged() {
        getConnectedBluetoothHeadset(new OnCheckBluetoothHeadsetConnectionStatusListener() {
            @Override
            public void onCheckHeadsetConnectionState(int channel, int currentState, boolean isTdmaBle, String modelName, String address) {
                initConnectedModel(currentState, modelName);
            }
        });
    }
}
