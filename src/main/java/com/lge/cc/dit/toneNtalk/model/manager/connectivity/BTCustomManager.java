/*
 * Picks a vendor-specific headset protocol module from a Bluetooth device name and forwards app
 * requests to it. findChipVendor strips spaces from the name and tests it against five model lists
 * in a fixed order, and the first list that matches decides the CHIPSET_TYPE. connect() then binds
 * that vendor's module singleton, hands it the stored listener and opens the link. The single
 * shared instance keeps the bound module, the chip type and the listener between calls, so
 * connect() must run before the forwarding methods do anything. Several requests are also gated on
 * the chip type and do nothing for other vendors.
 */
package com.lge.cc.dit.toneNtalk.model.manager.connectivity;

import android.content.Context;
import android.text.TextUtils;

import com.lorvevel.ota.flow.OtaController;
import com.lge.cc.dit.toneNtalk.model.interfaces.BluetoothCustomInterface;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnCustomEventListener;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.StringUtil;

public class BTCustomManager {

    /**
     * Model names for the Gaia path; this list is tested first, so a name that matches here is
     * never classed as any other vendor.
     */
    private static final String[] SUPPORT_GAIA_HEADSET = {
            "LGHBS510",
            "LGHBS750",
            "LGHBS760",
            "LGHBS770",
            "LGHBS780",
            "LGHBS781",
            "LGHBS801",
            "LGHBS810",
            "LGHBS820",
            "LGHBS820S",
            "LGHBS850",
            "LGHBS900",
            "LGHBS910",
            "LGHBS912",
            "LGHBS920",
            "LGHBS925",
            "LGHBSW120",
            "LGHBS1100",
            "LGHBSA80",
            "LGHBSA805",
            "LGHBSA100",
            "LGHBSA805",
            "LGHBS1120",
            "LGHBS1125",
            "LGHBS2000",
            "LGHBS-XL7",
            "LGHBS-PL7"
    };

    /**
     * Tested second, only after the Gaia list fails to match.
     */
    private static final String[] SUPPORT_LORVEVEL_HEADSET = {
            "LGHBSF120",
            "LGHBSF110",
            "LGHBS1110",
            "LGHBS830",
            "LGHBS835",
            "LGHBS835S",
            "LGHBS930",
            "LGHBS1010",
            "LGHBS1500",
            "LGHBS1700"
    };

    /**
     * Tested third, after the Gaia and Lorvevel lists.
     */
    private static final String[] SUPPORT_BRCM_HEADSET = {
            "LGW140"
    };

    /**
     * Entries here are only reached when no Gaia, Lorvevel or Broadcom entry matched first.
     */
    private static final String[] SUPPORT_RTK_HEADSET = {
            "LGHBS845",
            "LGHBS845S",
            "LGHBS-SL5",
            "LGHBS-SL6S",
            "LGHBS-PL6S",
            "LGHBS-PL5"
    };

    /**
     * Tested last, so it is reached only when all four earlier lists fail to match.
     */
    private static final String[] SUPPORT_BES_HEADSET = {
            "LGHBS-AL4",
            "LGHBS-PAL4",
            "LGHBS-AL5",
            "LGHBS-PAL5"
            ,"LGHBS-FL7"
            ,"LGHBS-PFL7"
            ,"LGHBS-PFL7P"
    };


    /**
     * Created lazily by getInstance; the Context passed on that first call is the one every later
     * caller shares.
     */
    private static BTCustomManager sInstance = null;

    /**
     * Module bound by the last connect() with a supported name; null before that, and cleared by
     * disconnect() only when the module reported itself connected.
     */
    private BluetoothCustomInterface mBluetoothCustomConnection = null;
    private Context mContext;
    /**
     * Overwritten by every connect(), even with NOT_SUPPORT, and used to gate vendor-only
     * requests.
     */
    private CHIPSET_TYPE mChipType = CHIPSET_TYPE.NOT_SUPPORT;
    /**
     * Kept here so modules bound later by connect() or checked by checkBluetoothCustom() can be
     * given it.
     */
    private OnCustomEventListener mListener = null;

    private BTCustomManager(Context context) {
        mContext = context;
    }

    /**
     * Reports whether a module is bound, and re-attaches mListener when the module reports having
     * none, so requests routed through here reach the current listener.
     */
    private boolean checkBluetoothCustom() {
        if (mBluetoothCustomConnection != null) {
            if (mBluetoothCustomConnection.checkEventListener() == null && mListener != null) {
                mBluetoothCustomConnection.setEventListener(mListener);
            }
            return true;
        }
        return false;
    }

    /**
     * @return CSR, LORVEVEL, .. 등의 Audio Vendor를 반환
     *
     */
    public static CHIPSET_TYPE findChipVendor(String btName) {

        Logging.d("btName: " + btName);
        // Each check removes spaces itself and returns false for a null or empty name, so such a
        // name falls through every branch to NOT_SUPPORT.
        if (isSupportGaia(btName)) {
            return CHIPSET_TYPE.SPP_CSR;
        } else if (isSupportLorvevel(btName)) {
            return CHIPSET_TYPE.SPP_LORVEVEL;
        } else if (isSupportBrcm(btName)) {
            return CHIPSET_TYPE.SPP_BRCM;
        } else if (isSupportRtk(btName)) {
            return CHIPSET_TYPE.SPP_RTK;
        }else if (isSupportBes(btName)) {
            return CHIPSET_TYPE.SPP_BES;
        }

        Logging.d("Not support Custom Protocol");
        return CHIPSET_TYPE.NOT_SUPPORT;
    }

    /**
     * Later calls ignore their context argument and return the instance built on the first call.
     */
    public static BTCustomManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BTCustomManager(context);
        }
        return sInstance;
    }

    /**
     * @param btName : Device Alias
     * @return : Lorvevel Device 여부 반환
     */
    private static boolean isSupportLorvevel(String btName) {

        // A null or empty alias never matches any list.
        if (TextUtils.isEmpty(btName)) {
            return false;
        }

        // Spaces are removed so an alias such as "LG HBS830" is compared as "LGHBS830", matching
        // how the list entries are written without spaces.
        btName = btName.replace(" ", "");
        return StringUtil.indexOfAny(btName, SUPPORT_LORVEVEL_HEADSET);
    }

    /**
     * @param btName Device Alias
     * @return BES Device 여부 반환
     */
    public static boolean isSupportBes(String btName){

        if (TextUtils.isEmpty(btName)) {
            return false;
        }

        btName = btName.replace(" ", "");
        return StringUtil.indexOfAny(btName, SUPPORT_BES_HEADSET);
    }

    /**
     * @param btName Device Alias
     * @return Broadcom Device 여부 반환
     */
    private static boolean isSupportBrcm(String btName) {
        if (TextUtils.isEmpty(btName)) {
            return false;
        }

        btName = btName.replace(" ", "");
        return StringUtil.indexOfAny(btName, SUPPORT_BRCM_HEADSET);
    }

    /**
     * @param btName Device Alias
     * @return CSR Device 여부 반환
     */
    private static boolean isSupportGaia(String btName) {
        if (TextUtils.isEmpty(btName)) {
            return false;
        }

        btName = btName.replace(" ", "");
        return StringUtil.indexOfAny(btName, SUPPORT_GAIA_HEADSET);
    }

    /**
     * @param btName Device Alias
     * @return Realtek Device 여부 반환
     */
    public static boolean isSupportRtk(String btName) {
        if (TextUtils.isEmpty(btName)) {
            return false;
        }

        btName = btName.replace(" ", "");
        return StringUtil.indexOfAny(btName, SUPPORT_RTK_HEADSET);
    }

    /**
     * @param btName : Bluetooth Device Alias
     * @param address : Device MAC Address
     * @return 연결 요청 결과
     */
    public boolean connect(String btName, String address) {
        Logging.d(btName + ", " + address);

        // The type is overwritten before the switch, so an unsupported name sets NOT_SUPPORT while
        // leaving any previously bound module in place.
        mChipType = findChipVendor(btName);

        switch (mChipType) {
            case SPP_CSR:
                mBluetoothCustomConnection = GaiaModule.getInstance(mContext);
                break;

            case SPP_LORVEVEL:
                mBluetoothCustomConnection = LorvevelModule.getInstance(mContext);
                break;

            case SPP_BRCM:
                mBluetoothCustomConnection = BRCMModule.getInstance(mContext);
                break;

            case SPP_RTK:
                Logging.d("RTK");
                mBluetoothCustomConnection = RealtekModule.getInstance(mContext);
                break;

            case SPP_BES:
                mBluetoothCustomConnection = BesModule.getInstance(mContext);
                break;

            // Returns false without opening a link or touching the currently bound module.
            case NOT_SUPPORT:
            default:
                return false;
        }

        // The stored listener, which is null if setEventListener was never called, is given to the
        // module before its connect is started.
        mBluetoothCustomConnection.setEventListener(mListener);
        return mBluetoothCustomConnection.connect(btName, address);
    }

    public void disconnect() {
        // Only a connected module is disconnected and dropped; a bound but unconnected module
        // stays bound, and mChipType is never reset here.
        if (mBluetoothCustomConnection != null && isConnected()) {
            mBluetoothCustomConnection.disconnect();
            mBluetoothCustomConnection = null;
        }
    }

    public String getAddress() {
        return mBluetoothCustomConnection.getAddress();
    }

    public void getBatteryLevel() {
        if (checkBluetoothCustom()) {
            mBluetoothCustomConnection.getBatteryLevel();
        }
    }

    public void getCallerNameStatus() {
        // Gated on the chip type and a bound module; mChipType is set to SPP_LORVEVEL only together
        // with a bound module in connect(), and disconnect() can clear the module without resetting the type.
        if (mBluetoothCustomConnection != null && mChipType == CHIPSET_TYPE.SPP_LORVEVEL) {
            mBluetoothCustomConnection.getCallerNameStatus();
        }
    }

    public void getEQmode() {
        if (checkBluetoothCustom()) {
            mBluetoothCustomConnection.getEQ();
        }
    }

    public void getFwVersion() {
        mBluetoothCustomConnection.getFwVersion();
    }

    /**
     * Returns an empty string when no module is bound.
     */
    public String getName() {
        return checkBluetoothCustom() ? mBluetoothCustomConnection.getName() : "";
    }

    public void getPedoStatus() {
        // Pedometer requests apply only to SPP_CSR; the plain null check skips
        // checkBluetoothCustom(), so the listener is not re-attached here.
        if (mBluetoothCustomConnection != null && mChipType == CHIPSET_TYPE.SPP_CSR) {
            mBluetoothCustomConnection.getPEDOStatus();
        }
    }

    public void getVPLanguage() {
        if (checkBluetoothCustom()) {
            mBluetoothCustomConnection.getVPLanguage();
        }
    }

    public void getVPLanguageSet() {
        if (checkBluetoothCustom()) {
            mBluetoothCustomConnection.getLanguageSet();
        }
    }

    public void getVibrationNotifCounter() {
        if (mBluetoothCustomConnection != null && mChipType == CHIPSET_TYPE.SPP_LORVEVEL) {
            mBluetoothCustomConnection.getVibrationNotifCounter();
        }
    }

    public void getVoiceCommandStatus() {
        if (mBluetoothCustomConnection != null && mChipType == CHIPSET_TYPE.SPP_LORVEVEL) {
            mBluetoothCustomConnection.getVoiceCommandStatus();
        }
    }

    public void getVoiceDial(){
        // No chip gate: any bound module receives the request.
        if (mBluetoothCustomConnection != null) {
            mBluetoothCustomConnection.getVoiceDial();
        }
    }

    public void getVolume() {
        if (checkBluetoothCustom()) {
            mBluetoothCustomConnection.getVolume();
        }
    }

    public boolean isConnected() {
        // False when no module is bound; otherwise the module's own link state is returned.
        return mBluetoothCustomConnection == null ? false : mBluetoothCustomConnection.isConnected();
    }

    public boolean isConnected(String deviceAddress) {
        if (mBluetoothCustomConnection == null) {
            return false;
        }

        // For these four types, a match needs the link to be up and a non-empty module address
        // equal to deviceAddress, so a bound module with a matching address but a dropped link
        // returns false.
        if (mChipType == CHIPSET_TYPE.SPP_LORVEVEL || mChipType == CHIPSET_TYPE.SPP_CSR || mChipType == CHIPSET_TYPE.SPP_RTK || mChipType == CHIPSET_TYPE.SPP_BES) {
            return (mBluetoothCustomConnection.isConnected() && mBluetoothCustomConnection.getAddress() != null && !mBluetoothCustomConnection.getAddress().isEmpty() && mBluetoothCustomConnection.getAddress().equals(deviceAddress));
        } else {
            // Other types, SPP_BRCM or NOT_SUPPORT left by a failed connect() with an older module
            // still bound, compare only the address and ignore the link state.
            return (mBluetoothCustomConnection.getAddress() != null && !mBluetoothCustomConnection.getAddress().isEmpty() && mBluetoothCustomConnection.getAddress().equals(deviceAddress));

        }
    }

    /**
     * Same result as checking findChipVendor(btName) against NOT_SUPPORT; unlike connect(), it
     * leaves mChipType and the bound module untouched.
     */
    public boolean isSupportCustom(String btName) {

        CHIPSET_TYPE chipType = findChipVendor(btName);
        switch (chipType) {
            case SPP_CSR:
            case SPP_LORVEVEL:
            case SPP_BRCM:
            case SPP_RTK:
            case SPP_BES:
                return true;
            case NOT_SUPPORT:
            default:
                return false;
        }
    }

    public void notifyStateChanged() {

    }

    public void requestSharemeConnectMaster() {

        // Shareme requests are sent only when an SPP_CSR module is bound.
        if (mBluetoothCustomConnection != null && mChipType == CHIPSET_TYPE.SPP_CSR) {
            mBluetoothCustomConnection.requestSharemeConnectMaster();
        }
    }

    public void requestSharemeConnectSlave() {

        if (mBluetoothCustomConnection != null && mChipType == CHIPSET_TYPE.SPP_CSR) {
            mBluetoothCustomConnection.requestSharemeConnectSlave();
        }
    }

    public void requestSharemeDisconnect() {

        if (mBluetoothCustomConnection != null && mChipType == CHIPSET_TYPE.SPP_CSR) {
            mBluetoothCustomConnection.requestSharemeDisconnect();
        }
    }

    public void resetConnect() {
        // Sent to any bound module, whatever the chip type.
        if (mBluetoothCustomConnection != null) {
            mBluetoothCustomConnection.resetConnect();
        }
    }

    /**
     * @param opCode : OP Code
     * @param payload : Data
     */
    public void sendCommand(int opCode, byte[] payload) {
        // Forwarded unchanged with no chip gate; the bound module alone decides how opCode and
        // payload are handled.
        if (mBluetoothCustomConnection != null) {
            mBluetoothCustomConnection.sendCommand(opCode, payload);
        }
    }

    public void setCallerID(boolean isOn) {
        // Needs a bound module, through checkBluetoothCustom() with its listener re-attach, and a
        // Lorvevel chip type.
        if (checkBluetoothCustom() && mChipType == CHIPSET_TYPE.SPP_LORVEVEL) {
            mBluetoothCustomConnection.setCallerID(isOn);
        }
    }

    public void setEQmode(int mode) {
        if (checkBluetoothCustom()) {
            mBluetoothCustomConnection.setEQ(mode);
        }
    }

    /**
     * A bound module receives the new listener at once, even a null one; it is also stored so
     * modules bound by later connect() calls get it.
     */
    public void setEventListener(OnCustomEventListener listener) {
        if (mBluetoothCustomConnection != null) {
            mBluetoothCustomConnection.setEventListener(listener);
        }
        if (mListener != listener) {
            mListener = listener;
        }
    }

    public void setPedoDuration(long duration) {

        // The pedometer duration is applied only for SPP_CSR.
        if (mBluetoothCustomConnection != null && mChipType == CHIPSET_TYPE.SPP_CSR) {
            mBluetoothCustomConnection.setPedoDuration(duration);
        }
    }

    public void setPedoPeriodBackground() {

        if (mBluetoothCustomConnection != null && mChipType == CHIPSET_TYPE.SPP_CSR) {
            mBluetoothCustomConnection.setPedoPeriodBackground();
        }
    }

    public void setPedoPeriodForground() {

        if (mBluetoothCustomConnection != null && mChipType == CHIPSET_TYPE.SPP_CSR) {
            mBluetoothCustomConnection.setPedoPeriodForground();
        }
    }

    public void setVPLanguage(int mode) {
        if (checkBluetoothCustom()) {
            mBluetoothCustomConnection.setVPLanguage(mode);
        }
    }


    /**
     * Vibration count applies only to Lorvevel, and unlike setCallerID it does not go through
     * checkBluetoothCustom().
     */
    public void setVibrationCount(int findStatus) {
        if (mBluetoothCustomConnection != null && mChipType == CHIPSET_TYPE.SPP_LORVEVEL) {
            mBluetoothCustomConnection.setVibrationCount(findStatus);
        }
    }

    public void setVoiceCommand(boolean isOn) {
        // Same double gate as setCallerID: a bound module checked through checkBluetoothCustom()
        // and a Lorvevel chip type.
        if (checkBluetoothCustom() && mChipType == CHIPSET_TYPE.SPP_LORVEVEL) {
            mBluetoothCustomConnection.setVoiceCommand(isOn);
        }
    }

    public void setVoiceDial(boolean isOn) {
        // No chip gate, and no listener re-attach, unlike setVolume below.
        if (mBluetoothCustomConnection != null) {
            mBluetoothCustomConnection.setVoiceDial(isOn);
        }
    }

    public void setVolume(int volume) {
        if (checkBluetoothCustom()) {
            mBluetoothCustomConnection.setVolume(volume);
        }
    }

    public void startOTA(OtaController mEnvironmentController) {
        mBluetoothCustomConnection.startOTA(mEnvironmentController);
    }

    public void vibrate(int vibrateIntensity) {
        if (checkBluetoothCustom()) {
            mBluetoothCustomConnection.vibrate(vibrateIntensity);
        }
    }

    /**
     * findChipVendor returns NOT_SUPPORT for an empty or unmatched name, and connect() then
     * returns false for it.
     */
    public enum CHIPSET_TYPE {
        SPP_CSR,
        SPP_LORVEVEL,
        SPP_BRCM,
        SPP_RTK,
        SPP_BES,
        NOT_SUPPORT,
    }
}
