/*
 * A singleton that drives a GAIA link over Bluetooth SPP to a headset and reports what comes back
 * through a static OnCustomEventListener. connect() creates the GaiaLink and attaches
 * mGaiaMessageHandler. The link then posts CONNECTED, DISCONNECTED, ERROR and UNHANDLED messages
 * to that handler. On CONNECTED it marks the module connected, registers for user-action
 * notifications, and asks for pedometer status and battery. Each UNHANDLED packet goes to
 * handlingGaiaCommand, which sends acks to handlingGaiaAck, pedometer events to the health stores,
 * and button notifications to handlingUserAction. mStrBTname selects model-specific behaviour, and
 * disconnect() clears sListener, so setEventListener must be called again after a reconnect.
 */
package com.lge.cc.dit.toneNtalk.model.manager.connectivity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.gaia.link.protocol.core.GaiaLink;
import com.gaia.link.protocol.core.GaiaPacket;
import com.gaia.link.protocol.core.GaiaTypes;
import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.feature.GoogleFitManager;
import com.lge.cc.dit.toneNtalk.model.interfaces.BluetoothCustomInterface;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnCustomEventListener;
import com.lge.cc.dit.toneNtalk.utils.DataBaseManager;
import com.lge.cc.dit.toneNtalk.utils.HealthUtil;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.StringUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.lifetracker.extensionapi.LGHealthApi;
import com.lge.lifetracker.extensionapi.data.ActivityData;

import java.nio.ByteBuffer;

/**
 * Handle gaia link connection and connectivity status
 * 
 */
public class GaiaModule extends BluetoothCustomInterface {
    
    /**
     * Pedometer request IDs. Their acks come back with 0x8000 added, e.g. 0xE000 for 0x6000, and
     * handlingGaiaAck removes that bit before its switch.
     */
    public static final int COMMAND_GET_PEDO_STATUS         = 0x6000;
    public static final int COMMAND_SET_TRANSFER_INTERVAL_PEDO_DATA_REQ
                                                            = 0x6001;

    public static final int COMMAND_SET_GOAL_VIB_REQ        = 0x6002;

    /**
     * Not used by handlingGaiaCommand. Pedometer events arrive as 0x4003 notifications, and the
     * first payload byte of such an event is compared against GAIA_EVENT_PEDO_DATA or
     * GAIA_EVENT_PEDO_STATUS.
     */
    public static final int COMMAND_EVENT_PEDO_DATA         = 0x6100;
    
    /**
     * Read as the first payload byte of a 0x4003 event by getEventNum. Payload bytes 2–3 then hold
     * a big-endian step count.
     */
    public static final int GAIA_EVENT_PEDO_DATA            = 19;   //0x13

    public static final int GAIA_EVENT_PEDO_STATUS          = 20;   //0x14
    

    /**
     * handlingUserAction treats these as additional IDs for "next" and "prev". USER_ACTION20 is
     * ignored for the LGHBS1100.
     */
    private static final int  USER_ACTION19                 = 16578;    //0x40C2
    private static final int  USER_ACTION20                 = 16579;    //0x40C3
    /**
     * Equals the 32768 that handlingGaiaAck subtracts to turn an ack ID back into its request ID.
     */
    public static final int TOP_BIT = 0x8000;

    private static final int POWER_OFF = 24698; // 0x607A

    /**
     * The headsets use two numbering schemes for buttons: this block and the _GAIA_2_3 block
     * below. handlingUserAction maps a matching pair, such as USER_ACTION2 and
     * USER_ACTION2_GAIA_2_3, to the same action string.
     */
    private static final int USER_ACTION1 = 24768; // 0x60C0
    private static final int USER_ACTION2 = USER_ACTION1 + 1; // 0x60C1
    private static final int USER_ACTION3 = USER_ACTION1 + 2; // 0x60C2
    private static final int USER_ACTION4 = USER_ACTION1 + 3; // 0x60C3
    private static final int USER_ACTION5 = USER_ACTION1 + 4; // 0x60C4
    private static final int USER_ACTION6 = USER_ACTION1 + 5; // 0x60C5
    private static final int USER_ACTION7 = USER_ACTION1 + 6; // 0x60C6
    private static final int USER_ACTION8 = USER_ACTION1 + 7; // 0x60C7
    private static final int USER_ACTION9 = USER_ACTION1 + 8; // 0x60C8
    private static final int USER_ACTION10 = USER_ACTION1 + 9; // 0x60C9
    private static final int USER_ACTION11 = USER_ACTION1 + 10; // 0x60CA
    private static final int USER_ACTION12 = USER_ACTION1 + 11; // 0x60CB
    private static final int USER_ACTION13 = USER_ACTION1 + 12; // 0x60CC
    private static final int USER_ACTION14 = USER_ACTION1 + 13; // 0x60CD
    private static final int PRESS_IGNORE_NEXT = 24725; // 0x6095
    private static final int PRESS_IGNORE_PREV = 24726; // 0x6096
    /**
     * Apart from the share-me requests and the USER_ACTION12/13 notifications, these IDs only
     * serve as alternate case labels in handlingUserAction.
     */
    private static final int USER_ACTION10_GAIA_2_3 = 16569; // 0x40B9
    private static final int USER_ACTION11_GAIA_2_3 = USER_ACTION10_GAIA_2_3 + 1; // 0x40BA
    private static final int USER_ACTION12_GAIA_2_3 = USER_ACTION10_GAIA_2_3 + 2; // 0x40BB
    private static final int USER_ACTION13_GAIA_2_3 = USER_ACTION10_GAIA_2_3 + 3; // 0x40BC
    private static final int USER_ACTION14_GAIA_2_3 = USER_ACTION10_GAIA_2_3 + 4; // 0x40BD
    private static final int USER_ACTION1_GAIA_2_3 = 16496; // 0x4070
    private static final int USER_ACTION2_GAIA_2_3 = USER_ACTION1_GAIA_2_3 + 1; // 0x4071
    private static final int USER_ACTION3_GAIA_2_3 = USER_ACTION1_GAIA_2_3 + 2; // 0x4072
    private static final int USER_ACTION4_GAIA_2_3 = USER_ACTION1_GAIA_2_3 + 3; // 0x4073
    private static final int USER_ACTION5_GAIA_2_3 = USER_ACTION1_GAIA_2_3 + 4; // 0x4074
    private static final int USER_ACTION6_GAIA_2_3 = USER_ACTION1_GAIA_2_3 + 5; // 0x4075
    private static final int USER_ACTION7_GAIA_2_3 = USER_ACTION1_GAIA_2_3 + 6; // 0x4076
    private static final int USER_ACTION8_GAIA_2_3 = USER_ACTION1_GAIA_2_3 + 7; // 0x4077
    private static final int USER_ACTION9_GAIA_2_3 = 16568; // 0x40B8

    public static final int COMMAND_GET_VOICE_DIAL = 0x02AD;
    public static final int COMMAND_SET_VOICE_DIAL = 0x022D;

    /**
     * resetConnect and mResetConnectRun give up, and zero the counter, once mRetryConntectCount
     * goes above this value. That allows up to six scheduled connect attempts.
     */
    private static final int MAX_RETRY_CONNECT_COUNT = 5;

    /**
     * Model names are compared after spaces are removed from the device name, so "LG HBS1100"
     * matches "LGHBS1100". Membership in these lists sets the module-ID offset, and the 2.3 list
     * also sets the vibration frequency byte.
     */
    private static final String GAIA_2_2[] = {"LGHBS1100",
                                            "LGHBSA100",
                                            "LGHBSW120"
                                            };
    private static final String GAIA_2_3[] = {"LGHBS920"
                                            };
    
    
    /**
     * Only device names that match this list have their 0x4003 events parsed as pedometer data or
     * status.
     */
    private static final String PEDO_HEADSET[] = {
                                                "LGHBSA100"
                                            };
    
    /**
     * Set true only by the CONNECTED message and false only by the DISCONNECTED message.
     * disconnect() itself leaves it as it is.
     */
    public boolean isConnected = false;
    private Context mContext;
    private Handler mHandler;
    private GaiaLink mGaiaLink;
    /**
     * Created once and kept for the life of the process, holding the first Context passed in.
     */
    private static GaiaModule sInstance;
    /**
     * Static so it survives across calls, but disconnect() nulls it. Every listener callback in
     * this class is guarded by a null check.
     */
    private static OnCustomEventListener sListener = null;
    /**
     * Guards disconnect() against re-entry while a close is in progress. It is static, like the
     * singleton it protects.
     */
    private static boolean sIsDisconnecting = false;
    private String mStrBTname = "";
    private String mStrAddress = "";
    /**
     * Counts reconnect attempts made by mResetConnectRun. It is reset to zero on CONNECTED, when
     * the limit is passed, or when no link exists.
     */
    private int mRetryConntectCount = 0;
    
    /**
     * Start of the current step-counting interval, in wall-clock milliseconds. It is reset on
     * CONNECTED, when the pedometer reports it is enabled, and after each data event, so each
     * event's duration covers the time since the previous one.
     */
    private long mPrevTimeStamp = 0;

    /**
     * Synchronized so that concurrent first calls cannot build two instances. Later calls ignore
     * their context argument.
     */
    public static synchronized GaiaModule getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new GaiaModule(context);
        }
        return sInstance;
    }

    /**
     * mHandler is bound to the Looper of the constructing thread. The step-count callback is
     * posted back to that thread through it.
     */
    private GaiaModule(Context context) {
        mContext = context;
        mHandler = new Handler();
    }

    @Override
    public void requestSharemeConnectMaster() {
        sendEventNotification(USER_ACTION9_GAIA_2_3);
    }

    @Override
    public void requestSharemeConnectSlave() {
        sendEventNotification(USER_ACTION10_GAIA_2_3);
    }

    @Override
    public void requestSharemeDisconnect() {
        sendEventNotification(USER_ACTION11_GAIA_2_3);
    }

    /**
     * Sends the language code as a single byte, so only its low 8 bits reach the headset.
     */
    @Override
    public void setVPLanguage(int nLangCode) {
        byte[] payload = new byte[] {
            (byte) nLangCode
        };

        sendCommand(0x0212, payload);
    }

    @Override
    public void setVolume(int nVolume) {
        // The same byte is sent three times. A value above 127 wraps to negative, e.g. 200 becomes
        // -56.
        byte vol = (byte)nVolume;
        byte[] payload = new byte[] {
                vol, vol, vol
        };

        sendCommand(0x0103, payload);
    }


    @Override
    public void getVPLanguage() {
        sendCommand(0x292, null);
    }

    @Override
    public void getVolume() {
        sendCommand(0x183, null);
    }

    @Override
    public void getEQ() {
        sendCommand(0x294, null);
    }

    @Override
    public void setEQ(int nMode) {
        Logging.d("index:" + nMode);
        byte[] payload = new byte[]{
                (byte)(nMode)
        };
        sendCommand(0x214, payload);
    }

    @Override
    public void setVoiceDial(boolean value) {
        // The encoding is inverted: true sends 0x00 and false sends 0x01. This matches the
        // enable/disable meaning of payload[0] noted in the ack handler.
        byte[] payload = value ? new byte[] {
                0x00
        } : new byte[] {
                0x01
        };
        sendCommand(COMMAND_SET_VOICE_DIAL, payload);
    }

    @Override
    public void getVoiceDial() {
        sendCommand(COMMAND_GET_VOICE_DIAL, null);
    }
    
    //----- PEDO (s)
    @Override 
    public void getPEDOStatus() {
        // The reply is handled in handlingGaiaAck under COMMAND_GET_PEDO_STATUS, which reports
        // "true" or "false" to the listener.
        Logging.w("getPEDOStatus() GET_PEDO_STATUS");
        sendCommand(COMMAND_GET_PEDO_STATUS, null);
    }
    
    /**
     * Requires an exact match after spaces are removed, so a name that only contains "LGHBS1100"
     * does not count.
     */
    private boolean isLGHBS1100()
    {
        Logging.d("isLGHBS1100 - mStrBTname : " + mStrBTname);
        if(TextUtils.isEmpty(mStrBTname)) {
            return false;
        }

        if(mStrBTname.replace(" ", "").equals("LGHBS1100")) {
            return true;
        }

        return false;
    }

    /**
     * If a link already exists, a call with the connected device's address acts as a toggle: it
     * disconnects and returns false. Any other call returns true and leaves the existing link
     * untouched. Otherwise it builds an SPP link and records the name and address. isConnected
     * becomes true only when the handler later receives CONNECTED. Any exception yields false.
     */
    @Override
    public boolean connect(String strBTname, String strAddress) {
        try {
            if(mGaiaLink != null) {
                if(!TextUtils.isEmpty(strAddress) && isConnected() && strAddress.equals(mGaiaLink.getAddress())) {
                    disconnect();
                    return false;
                }
                return true;
            }

            Logging.i("GaiaManager|connect|try to : " + (!TextUtils.isEmpty(strAddress) ? "Gaia Connection" : "" ) + "|");

            mGaiaLink = new GaiaLink(GaiaLink.TransportType.BT_SPP);
            if(mGaiaLink == null) {
                return false;
            }

            // The handler must be attached before the address is set, so that state messages reach
            // mGaiaMessageHandler.
            mGaiaLink.setHandler(mGaiaMessageHandler);
            mGaiaLink.setAddress(strAddress);
            mStrBTname = strBTname;
            mStrAddress = strAddress;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Schedules one attempt of mResetConnectRun after one second. new Handler() binds to the
     * calling thread's Looper, so this must be called from a thread that has one. It does nothing
     * without a link, or once the retry limit has been passed.
     */
    @Override
    public void resetConnect() {
        if(mGaiaLink == null) {
            return;
        }

        if(mRetryConntectCount > MAX_RETRY_CONNECT_COUNT) {
            mRetryConntectCount = 0;
            return;
        }

        new Handler().postDelayed(mResetConnectRun, 1000);
    }

    @Override
    public void disconnect() {
        // The DISCONNECTED branch of the message handler calls disconnect() too. This flag makes a
        // nested call return immediately instead of closing twice.
        if(sIsDisconnecting)
        {
            return;
        }

        sIsDisconnecting = true;

        try {
            if(mGaiaLink != null) {
                if(isConnected()) {
                    mGaiaLink.close();
                }

                // The name is cleared, but mStrAddress keeps the last address, so getAddress()
                // still returns it after a disconnect.
                mStrBTname = "";
            }
            mGaiaLink = null;
            // Dropping the listener here means the DISCONNECTED callback must be delivered before
            // disconnect() runs, as the message handler does.
            sListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        sIsDisconnecting = false;
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * A false result for both isGaia2_3 and isGaia2_2 makes handlingGaiaAck read the module ID at
     * payload offset 5 instead of 3.
     */
    public boolean isGaia2_3()
    {

        if(!StringUtil.checkString(mStrBTname)) {
            return false;
        }

        return StringUtil.indexOfAny(mStrBTname.replace(" ", ""), GAIA_2_3);
    }

    public boolean isGaia2_2()
    {

        if(!StringUtil.checkString(mStrBTname)) {
            return false;
        }

        return StringUtil.indexOfAny(mStrBTname.replace(" ", ""), GAIA_2_2);
    }

    /**
     * Gate used by handlingGaiaCommand before it reads any 0x4003 event as pedometer data.
     */
    private boolean isPedoSupport()
    {
        if(!StringUtil.checkString(mStrBTname)) {
            return false;
        }
        
        return StringUtil.indexOfAny(mStrBTname.replace(" ", ""), PEDO_HEADSET);
    }

    @Override
    public String getAddress() {
        return mStrAddress;
    }

    @Override
    public String getName() {
        return mStrBTname;
    }

    @Override
    public void getBatteryLevel() {
        sendCommand(0x302, null);
    }

    @Override
    public void vibrate() {
    }

    /**
     * Sends only while connected and while the user's vibrate preference is on. justVibrate sends
     * the same payload without the preference check.
     */
    @Override
    public void vibrate(int duration) {
        if(!isConnected) {
            return;
        }

        if (!PreferenceHelper.instance(mContext).isVibrateServiceOn()) {
            return;
        }

        byte[] payload = vibratePayload(duration);
        if (payload != null) {
            sendCommand(0x20D, payload);
        }
    }

    @Override
    public void enableVoiceNotification() {
    }

    @Override
    public void disableVoiceNotification() {
    }

    @Override
    public void setEventListener(OnCustomEventListener eventListener) {
        sListener = eventListener;
    }

    @Override
    public OnCustomEventListener checkEventListener() {
        return sListener;
    }

    @Override
    public void getLanguageSet() {
        sendCommand(0x303, null);
    }

    /**
     * Every outgoing command passes through here with the same fixed first argument, 10. It is a
     * silent no-op when there is no link, and exceptions are printed rather than thrown.
     */
    @Override
    public void sendCommand(int nCommandId, byte[] payload) {
        try {
            if(mGaiaLink != null) {
                mGaiaLink.sendPacket(10, nCommandId, payload);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Event-style requests such as the share-me actions are sent as bare command IDs with no
     * payload.
     */
    public void sendEventNotification(int nEventId) {
        sendCommand(nEventId, null);
    }

    /**
     * Created at field initialisation, so it runs on the Looper of the thread that built the
     * singleton. It always returns false, which lets the Handler's own handleMessage run as well.
     */
    private Handler mGaiaMessageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages whose what-code the library does not recognise are ignored.
            if(GaiaLink.MessageType.fromWhat(msg.what) == null) {
                return false;
            }

            switch (GaiaLink.MessageType.fromWhat(msg.what)) {
                case UNHANDLED:
                    handlingGaiaCommand(msg);
                    break;
                    
                case CONNECTED:
                    Logging.i("GaiaManager|handleMessage| +++++++++++++++++++ GAIA connected +++++++++++++++++++|");
                    // A successful connection ends any retry sequence, so a later resetConnect
                    // starts counting from zero.
                    mRetryConntectCount = 0;
                    isConnected = true;
                    // Registration has to follow the connection. Without it, button presses never
                    // arrive as USER_ACTION notifications.
                    registGaiaCommand();
                    if(isCustomListener()) {
                        sListener.onStateChanged(OnCustomEventListener.CUSTOM_STATE.CONNECTED);
                    }

                    //----- pedo 
                    mPrevTimeStamp = System.currentTimeMillis();                    
                    // Together with the timestamp reset just above, this starts a fresh step
                    // interval. A status ack of true resets mPrevTimeStamp again.
                    Logging.w("[Health] GET_PEDO_STATUS");
                    sendCommand(COMMAND_GET_PEDO_STATUS, null);
                    
                    getBatteryLevel();
                    break;

                case DISCONNECTED:
                    Logging.i("GaiaManager|handleMessage| ------------------- GAIA disconnected ------------------|");
                    isConnected = false;
                    if(isCustomListener()) {
                        sListener.onStateChanged(OnCustomEventListener.CUSTOM_STATE.DISCONNECTED);
                    }
                    // The listener is told first, because disconnect() nulls sListener and closes
                    // the link.
                    disconnect();
                    break;

                // Errors tear down the link without a DISCONNECTED callback to the listener, and
                // isConnected is left as it was.
                case ERROR:
                    Logging.i("GaiaManager|handleMessage| ------------------- GAIA ERROR ------------------|");
                    disconnect();

                    break;

                default:
                    break;
            }

            return false;
        }
    });

    /**
     * Each run either disconnects a connected link or calls connect again with the link's own
     * address and the stored name, counting the attempt. When the link is gone, the counter is
     * zeroed and nothing is retried.
     */
    private Runnable mResetConnectRun = new Runnable() {
        @Override
        public void run() {
            // The limit is checked again here because several delayed runs may be queued by
            // repeated resetConnect calls.
            if(mRetryConntectCount > MAX_RETRY_CONNECT_COUNT) {
                mRetryConntectCount = 0;
                return;
            }

            try {
                if(mGaiaLink != null) {
                    String strAddress = mGaiaLink.getAddress();
                    String strBTname = mStrBTname;

                    if(isConnected()) {
                        disconnect();
                    } else {
                        connect(strBTname, strAddress);
                        mRetryConntectCount ++;
                    }
                } else {
                    mRetryConntectCount = 0;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Dispatch order matters: acks are handled first, then pedometer events on supported models,
     * then generic 0x4003 notifications. Any other packet that is not an ack is dropped. Pedometer
     * events are acknowledged and return early, so they never reach the user-action path.
     */
    private void handlingGaiaCommand(Message msg) {
        GaiaPacket packet = (GaiaPacket) msg.obj;
        int command_id = packet.getCommandId();
        // 0x4003 notifications can be frequent, so their IDs are not logged here.
        if (command_id != 0x4003)
        {
            Logging.d("> CommandId=0x" + Integer.toHexString(command_id));
        }

        if(packet.isAck()) {
            handlingGaiaAck(packet.getCommandId(), packet.getPayload());
            return;
        } 
        //----- Handler GAIA Pedo Event Packet (s)
        else if (isPedoSupport() && (command_id == 0x4003))    //GETEVENTNOTIFICATION & PEDO packet
        {
            // A value of -1 means an empty payload or not an 0x4003 event. Event numbers other
            // than 19 and 20 fall through to the generic notification handling below.
            int pedo_event = getEventNum(packet);
            if (pedo_event != -1)                   
            {
                if (pedo_event == GAIA_EVENT_PEDO_DATA)
                {
                    Logging.w("[Health] GAIA_EVENT_PEDO_DATA");
                    
                    byte[] p = packet.getPayload();
                    
                    // The payload layout is [event, activity, step high byte, step low byte].
                    // ByteBuffer reads big-endian, so bytes 0x01 0x2C give 300 steps.
                    byte activity   = p[1];
                    short step;

                    ByteBuffer buffer = ByteBuffer.wrap(p, 2, 2);
                    step = buffer.getShort();
                    
                    Logging.w("[Health] EVENT_PEDO_DATA : Activity=" + activity + ", Steps=" + step);

                    long timeStamp = System.currentTimeMillis();
                    // Example: a previous stamp of 100000 and now 160000 gives a duration of 60000
                    // ms, and the record spans 100000 to 160000.
                    long duration = timeStamp - mPrevTimeStamp; 
                    // Updated before the health record is built, so the record's start below is
                    // taken from timeStamp - duration.
                    mPrevTimeStamp = timeStamp;
                    
                    Logging.w("[Health]\n" 
                            + "\ttimestamp=" + timeStamp + "\n" 
                            + "\tduration=" + duration + "\n"
                            + "\tsteps=" + step);
                    
                    // The LG Health record is written for every data event, including zero-step
                    // ones, and failures are only printed.
                    try {
                        if (HealthUtil.isSupportLGHealth(mContext))
                            LGHealthApi.setActivity(mContext, new ActivityData.Builder()
                                                   .device(mStrBTname)
                                                   .start(timeStamp - duration)
                                                   .duration(duration)
                                                   .steps(step).build());
                        else
                            Logging.d("LG Health is not installed");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    
                    // The step count is a signed short, so only positive counts go to Google Fit
                    // and the local database. A raw value of 0x8000 or above reads as negative and
                    // is skipped.
                    if (step > 0)
                    {
                        // Google Fit receives the same interval bounds as the LG Health record,
                        // but only when the manager reports it is ready.
                        if (GoogleFitManager.getInstance(mContext).readyToUpload())
                            GoogleFitManager.getInstance(mContext).insertPedoData(timeStamp - duration, timeStamp, step);
                        
                        final short curSteps = step;
                        final long curDuration = duration;
                        // The database update runs off the handler thread. The listener callback
                        // is then posted back to mHandler's thread with the final copies of steps
                        // and duration.
                        new Thread(new Runnable() {
                            public void run()
                            {
                                DataBaseManager.getInstance(mContext).updateData(curSteps, curDuration);
                                mHandler.post(new Runnable()
                                {
                                    public void run()
                                    {
                                        // Callback Handler
                                        if(sListener != null) {
                                            sListener.onReceiveCustomBluetoothEvent(mContext.getString(R.string.activity_pedometer), 
                                                                                String.valueOf(curSteps), String.valueOf(curDuration));
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                    
                    
                    // The ack is sent whatever happened in the health stores, so the headset sees
                    // success even when a store failed.
                    sendAcknowledgement(packet, GaiaTypes.AckStatus.SUCCESS);
                    return;
                }
                else if (pedo_event == GAIA_EVENT_PEDO_STATUS)
                {
                    Logging.w("[Health] GAIA_EVENT_PEDO_STATUS");
                    
                    final byte[] p = packet.getPayload();
                    // Only payload[1] is read. A value of 1 means enabled and any other value
                    // means disabled, mapped to the TRUE and FALSE string resources.
                    final byte status = p[1];
                    
                    Logging.w("[Health] GAIA_EVENT_PEDO_STATUS : status=" + status);
                    
                    final String strStatus = (status == 1) ? 
                                mContext.getString(R.string.TRUE) : 
                                mContext.getString(R.string.FALSE);
                    
                    
                    //----- pedo enable / disable 
                    if (strStatus.equals(mContext.getString(R.string.TRUE))) {
                        // Restarts the step interval so the first data event after enabling does
                        // not include the time the pedometer was off.
                        mPrevTimeStamp = System.currentTimeMillis();
                    }
                    
                    // This event and the GET_PEDO_STATUS ack report through the same listener key.
                    // The event sends the TRUE/FALSE resource strings, while the ack sends literal
                    // "true"/"false".
                    if (isCustomListener()) {
                        sListener.onReceiveCustomBluetoothEvent("com.lge.tone_n_talk.pedo_status", strStatus);
                    }
                                                        
                    sendAcknowledgement(packet, GaiaTypes.AckStatus.SUCCESS);
                    return;
                }   
            }
        }
        //----- Handler GAIA Pedo Event Packet (e)
        
        if (packet.getCommandId() != 0x4003) {
            return;
        }

        // From here only 0x4003 notifications remain. Parameter 1 carries the event ID, e.g. a
        // button or POWER_OFF.
        GaiaTypes.NotifyType type = packet.getType();
        int commandId = packet.getParam(1);

        // Only notifications typed USER_ACTION are turned into button actions. Other types are
        // still acknowledged below.
        if (packet.getType() == GaiaTypes.NotifyType.USER_ACTION) {
            handlingUserAction(commandId);
        }

        // POWER_OFF is not acknowledged. When it arrived as a user action, handlingUserAction has
        // already disconnected and nulled the link.
        if(commandId == POWER_OFF) {
            return;
        }
        
        // With a known type, its ordinal is sent back as the ack payload. Otherwise the ack
        // carries no payload.
        if (type == null) {
            sendAcknowledgement(packet, GaiaTypes.AckStatus.SUCCESS);
        } else {
            sendAcknowledgement(packet, GaiaTypes.AckStatus.SUCCESS, type.ordinal());
        }
    }

    //----- PEDO - Handler GAIA Pedo Event Packet
    private int getEventNum(GaiaPacket packet)
    {
        // Returns payload[0] as a signed byte only for a non-empty 0x4003 event payload.
        // Otherwise, or when reading the payload throws, it returns -1.
        int event_num = -1;
        byte[] payload;
        
        try {
            payload = packet.getPayload();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return -1;
        }
        
        if (payload != null && payload.length != 0 && packet.isEvent(0x4003)) {
            event_num = payload[0];
        }
        
        return event_num;
    }
    
    /**
     * Maps both numbering schemes to action strings for the listener. USER_ACTION5 and unknown IDs
     * are logged and dropped, and POWER_OFF disconnects. Each handled case checks the listener
     * before building the string, so sListener is non-null at the final callback.
     */
    private void handlingUserAction(int commandId)
    {
        Logging.i("GaiaManager|parseUserAction|user action : " + commandId + "|0x"+ Integer.toHexString(commandId));

        if (commandId != POWER_OFF) {
            String strAction = "";
            switch (commandId) {
                case USER_ACTION1:
                case USER_ACTION1_GAIA_2_3:
                    Logging.d("action=speed_dial");
                    if(!isCustomListener()) return;
                    strAction = getString(R.string.action_speed_dial);
                    break;
                case USER_ACTION2:
                case USER_ACTION2_GAIA_2_3:
                case USER_ACTION19:
                    Logging.d("action=next");
                    if(!isCustomListener()) return;
                    strAction = getString(R.string.action_next);
                    break;
                case USER_ACTION3:
                case USER_ACTION3_GAIA_2_3:
                case USER_ACTION20:
                    Logging.d("action=prev");
                    // On the LGHBS1100, USER_ACTION20 is swallowed. USER_ACTION3 and
                    // USER_ACTION3_GAIA_2_3 still report "prev" on that model.
                    if (commandId == USER_ACTION20 && isLGHBS1100()) {
                        Logging.d("handlingUserAction - action == USER_ACTION20 && isLGHBS1100() - return");
                        return;
                    }
                    if(!isCustomListener()) return;
                    strAction = getString(R.string.action_prev);
                    break;
                case USER_ACTION4:
                case USER_ACTION4_GAIA_2_3:
                    Logging.d("action=USER_ACTION4");
                    if(!isCustomListener()) return;
                    strAction = mContext.getString(R.string.action_vol_ffrew);
                    break;
                case USER_ACTION5:
                case USER_ACTION5_GAIA_2_3:
                    // Recognised, but it produces no listener event.
                    Logging.d("action=USER_ACTION5");
                    return;
                case USER_ACTION6:
                    Logging.d("action=USER_ACTION6");
                    if(!isCustomListener()) return;
                    strAction = getString(R.string.action_band);
                    break;
                case USER_ACTION12_GAIA_2_3:
                    Logging.d("action=USER_ACTION12");
                    Logging.d("Share me connected");
                    if(!isCustomListener()) return;
                    strAction = mContext.getString(R.string.action_share_me_connected);
                    break;
                case USER_ACTION13_GAIA_2_3:
                    Logging.d("action=USER_ACTION13");
                    Logging.d("Share me disconnected");
                    if(!isCustomListener()) return;
                    strAction = mContext.getString(R.string.action_share_me_disconnected);
                    break;
                case PRESS_IGNORE_NEXT:
                case PRESS_IGNORE_PREV:
                    Logging.d("action=ignore");
                    if(!isCustomListener()) return;
                    strAction = getString(R.string.action_ignore);
                    break;
                default:
                    // Unknown IDs return before the callback, so the listener only ever receives
                    // the action strings listed above.
                    Logging.d("Invalid action: commandId=0x"+Integer.toHexString(commandId));
                    return;
            }

            sListener.onReceiveCustomBluetoothEvent(strAction);

        } else {
            // A power-off from the headset ends the session locally, which also clears the
            // listener.
            Logging.d("action=power_off");
            disconnect();
        }
    }

    /**
     * Falls back to an empty string, so callers can pass the result straight to the listener.
     */
    private String getString(int id) {
        String ret = mContext.getString(id);
        if(ret == null) {
            ret = "";
        }

        return ret;
    }

    /**
     * Logs when the listener is null. Callers use it to skip callbacks after a disconnect or
     * before setEventListener.
     */
    private boolean isCustomListener() {
        if(sListener == null) {
            Logging.d("Custom Listener is null!");
            return false;
        } else {
            return true;
        }
    }

    /**
     * The varargs payload lets callers acknowledge with no data or with the notification type
     * ordinal. Nothing is sent when there is no link.
     */
    private void sendAcknowledgement(GaiaPacket packet, GaiaTypes.AckStatus status, int... payload) {
        try {
            if(mGaiaLink != null) {
                mGaiaLink.acknowledge(packet, status, payload);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Only USER_ACTION notifications are registered. Pedometer 0x4003 events are handled without a
     * separate registration here.
     */
    private void registGaiaCommand() {
        try {
            if(mGaiaLink != null) {
                mGaiaLink.registerNotification(GaiaTypes.NotifyType.USER_ACTION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ack payloads start with a status byte. The switch works on request IDs (top bit removed),
     * while the if-chains below match full ack IDs. For example, 0x8302 answers the 0x302 sent by
     * getBatteryLevel.
     */
    private void handlingGaiaAck(int commandId, byte[] payload) {
        //----- GAIA header 
        int command = commandId - 32768;
        
        Logging.d("commandId=0x"+Integer.toHexString(command));
        // Example: an ack ID of 0x82AD minus 0x8000 gives 0x02AD, which matches
        // COMMAND_GET_VOICE_DIAL.
        switch (command) {
            // The set reply reports payload[0] itself, using the 0/1 encoding from setVoiceDial.
            case COMMAND_SET_VOICE_DIAL:
                //payload[0]
                //0x0: enable, 0x1: disable
                if (isCustomListener()) {
                    sListener.onReceiveCustomBluetoothEvent(getString(R.string.action_set_voice_dial), String.valueOf(payload[0]));
                }
                break;
            // The get reply reports payload[1], the byte after the status.
            case COMMAND_GET_VOICE_DIAL:
                Logging.d("get voice dial: " + String.valueOf(payload[0]));
                Logging.d("get voice dial length: " + String.valueOf(payload.length));
                Logging.d ("get payload0=0x"+Integer.toHexString(payload[0]));
                Logging.d ("get payload1=0x"+Integer.toHexString(payload[1]));                
                if (isCustomListener()) {
                    sListener.onReceiveCustomBluetoothEvent(getString(R.string.action_get_voice_dial), String.valueOf(payload[1]));
                }
                break;
            // Besides notifying the listener, a "true" reply restarts the step interval, like the
            // pedometer status event does.
            case COMMAND_GET_PEDO_STATUS:
                {
                    //payload[0]
                    //0x0: false, 0x1: true
                    Logging.w("[Health] COMMAND_GET_PEDO_STATUS ret=" + payload[0]);
                    
                    String ret = (payload[0] == 1) ? "true" : "false";
                    
                    //----- pedo enable / disable 
                    if (ret.equals("true")) 
                        mPrevTimeStamp = System.currentTimeMillis();
                    
                    if (isCustomListener()) {
                        sListener.onReceiveCustomBluetoothEvent("com.lge.tone_n_talk.pedo_status", ret);
                    }
                }
                break;
            // The interval and goal-vibration replies are only logged.
            case COMMAND_SET_TRANSFER_INTERVAL_PEDO_DATA_REQ:
            {
                Logging.w("[Health] COMMAND_SET_TRANSFER_INTERVAL_PEDO_DATA_REQ ret=" + payload[0]);
            }
            break;
            case COMMAND_SET_GOAL_VIB_REQ:
            {
                Logging.w("[Health] COMMAND_SET_GOAL_VIB_REQ ret=" + payload[0]);
            }
            break;
            default:
                break;
        }

        // The module ID is a big-endian short at offset 3 for names in the GAIA 2.2/2.3 lists and
        // at offset 5 otherwise. The listener gets "-1" in place of the ID whenever the status is
        // not SUCCESS.
        if (commandId == 0x8303) {
            Logging.d("COMMAND_GET_MODULE_ID");
            String status = GaiaTypes.AckStatus.fromByte(payload[0]).toString();
            String moduleIDValue = String.valueOf(isGaia2_2()||isGaia2_3() ?
                    ByteBuffer.wrap(payload, 3, 2).getShort() :
                    ByteBuffer.wrap(payload, 5, 2).getShort());
            Logging.d("moduleId="+moduleIDValue);
            if (!isCustomListener()) return;
            String mid = !status.equals(GaiaTypes.AckStatus.SUCCESS.toString()) ? "-1" : moduleIDValue;
            sListener.onReceiveCustomBluetoothEvent(getString(R.string.GET_MODULE_ID), status, mid);
        } else if (commandId==0x8292) {
            Logging.d("COMMAND_GET_TTS_LANGUAGE");
            String status = GaiaTypes.AckStatus.fromByte(payload[0]).toString();
            String language = String.valueOf(payload[1]);
            if (!isCustomListener()) return;
            sListener.onReceiveCustomBluetoothEvent(getString(R.string.GET_CURRENT_LANGUAGE), status, String.format("%d", payload[1]));
        } else if (commandId==0x8212) {
            Logging.d("COMMAND_SET_TTS_LANGUAGE");
            String status = GaiaTypes.AckStatus.fromByte(payload[0]).toString();
            if (!isCustomListener()) return;
            sListener.onReceiveCustomBluetoothEvent(getString(R.string.SET_LANGUAGE), status);
        } else if (commandId==0x820B) {
            Logging.d("COMMAND_CHANGE_TTS_LANGUAGE");
            String status = GaiaTypes.AckStatus.fromByte(payload[0]).toString();
            if (!isCustomListener()) return;
            sListener.onReceiveCustomBluetoothEvent(getString(R.string.CHANGE_LANGUAGE), status);
        }

        // Battery is reported only when the status byte is 0. Bytes 1–2 hold a big-endian value
        // that is offset by 3100, clamped at zero and scaled by 100/1100.
        if (commandId==0x8302 && (payload[0] == 0)) {                          //BATTERY
            if(sListener != null) {
                short voltage = ByteBuffer.wrap(payload, 1, 2).getShort();
                voltage -= 3100;
                if(voltage < 0) {
                    voltage = 0;
                }

                // Example: a raw 3650 becomes 550 after the offset, and 550*100/1100 reports 50.
                // Anything at or below 3100 reports 0.
                sListener.onReceiveCustomBluetoothEvent(getString(R.string.GET_BATTERY), String.valueOf((voltage*100)/1100));
                Logging.d("Battery CSR:"+ voltage + "/1100");
            }

        } else if (commandId==0x8183 && payload[0] == 0) {                          //VOLUME
            // The volume reply reports payload[3], the last of the three bytes that setVolume
            // writes.
            if(sListener != null) {
                sListener.onReceiveCustomBluetoothEvent(getString(R.string.GET_VOLUME), String.valueOf(payload[3]));
                Logging.d("Volume CSR:");
                for (byte t:payload) {
                    Logging.d("  "+t);
                }
            }
        } else if (commandId==0x8294) {                        //EQ
            Logging.d("EQ");

            // EQ mode payload[1] is forwarded only when the status byte is 0 and a listener
            // exists.
            if(payload[0] == 0 && sListener != null) {
                sListener.onReceiveCustomBluetoothEvent(getString(R.string.GET_EQ), String.valueOf(payload[1]));
                Logging.d("EQ Mode CSR:" + payload[1]);
            }
        } 
        
        
    }

    private void requestLGHealthDuration()
    {
        if (isBTDeviceHBSA100() && HealthUtil.isSupportLGHealth(mContext)){
            Logging.i("GaiaManager",  " LGHealthApi.updateDuration");
        }
    }

    private boolean isBTDeviceHBSA100()
    {
        String curBT = mStrBTname;
        if(StringUtil.checkString(curBT) || TextUtils.isEmpty(curBT) || curBT.contains("HBSA100")== false) {
            Logging.i("GaiaManager",  " BT paired device is Not HBSA100");
            return false;
        }

        Logging.i("GaiaManager",  " BT paired device is HBSA100");

        return true;
    }

    /**
     * Returns null for the configured zero pattern, and callers send nothing in that case.
     * Otherwise it builds a 13-byte payload in which the duration is truncated to one byte (300
     * becomes 44). The frequency byte is 12 for GAIA 2.3 names and 10 for all others.
     */
    private byte[] vibratePayload(int duration) {
        if (duration == mContext.getResources().getInteger(R.integer.vibrate_pattern_zero)) {
            return null;
        }
        if (isGaia2_3()){
            return new byte[]{
                2  /*Version*/, 0 /*device*/, 1 /*method*/, 0, 0, 0, 0, 0,
                (byte) duration /*Duration*/, 0 /*OL*/,
                12 /*Freq*/, 8/*ON*/, 4 /*OFF*/};
        } else {
            return new byte[]{
                2  /*Version*/, 0 /*device*/, 1 /*method*/, 0, 0, 0, 0, 0,
                (byte) duration /*Duration*/, 0 /*OL*/,
                10 /*Freq*/, 8/*ON*/, 4 /*OFF*/};
        }
    }

    /**
     * The millisecond interval is converted to seconds and then to two bytes by HealthUtil before
     * it is sent as the pedometer transfer interval.
     */
    @Override public void setPedoDuration(long duration)
    {
        sendCommand(COMMAND_SET_TRANSFER_INTERVAL_PEDO_DATA_REQ, 
                HealthUtil.covertTo2Bytes(HealthUtil.covertToSecond(duration)));

        Logging.d(duration + "msec duration pedo");
    }

    /**
     * A fixed 5-second transfer interval for foreground use.
     */
    @Override public void setPedoPeriodForground()
    {
        sendCommand(COMMAND_SET_TRANSFER_INTERVAL_PEDO_DATA_REQ, 
                    HealthUtil.covertTo2Bytes(HealthUtil.covertToSecond(5000L)));
        
        Logging.d("5 sec duration pedo");
    }

    /**
     * A fixed 600000 ms, or 10-minute, transfer interval for background use.
     */
    @Override public void setPedoPeriodBackground()
    {
        sendCommand(COMMAND_SET_TRANSFER_INTERVAL_PEDO_DATA_REQ, 
                    HealthUtil.covertTo2Bytes(HealthUtil.covertToSecond(600000L)));

        Logging.d("10 min duration pedo");
    }
    

    /**
     * Same as vibrate(int), but it ignores the user's vibrate preference.
     */
    private void justVibrate(int duration) {
        if(!isConnected) {
            return;
        }

        byte[] payload = vibratePayload(duration);
        if (payload != null) {
            sendCommand(0x20D, payload);
        }
    }

    /**
     * Broadcasts the current isConnected value under the "connected" extra, using the action named
     * by the action_gaia_connection_changed resource.
     */
    private void sendConnectionBroadcast() {
        Intent intent = new Intent(mContext.getString(R.string.action_gaia_connection_changed));
        intent.putExtra("connected", isConnected);
        mContext.sendBroadcast(intent);
    }

    /**
     * Returns the low two bytes of value in big-endian order and drops the higher bits. For
     * example, 0x00012345 gives {0x23, 0x45}.
     */
    public static byte[] integet2ByteArray(int value) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt(value);

        byte [] result = buffer.array();

        byte [] subArr = {result[2], result[3]};

        return subArr;
    }
}
