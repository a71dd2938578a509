// Stand-in for the Lorvevel link SDK's OtaTransport (not the vendor's code): one RFCOMM (SPP)
// link to the headset through Android's Bluetooth API. It sends the settings commands of
// TransportConfig and the update (OTA) commands, and reads the headset's frames (layout in
// PacketUtil): responses and indications go to the MMI / caller-name listeners on the main
// thread, update replies go to the waiting update step, and the reply to the update config goes
// to the flow listeners as hex text.
package com.lorvevel.sdk.core.link;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lorvevel.ota.flow.FlowResponseListener;
import com.lorvevel.sdk.core.link.mmi.CallerNameEventListener;
import com.lorvevel.sdk.core.link.mmi.MmiEventListener;
import com.lorvevel.sdk.core.link.mmi.TransportConfig;
import com.lorvevel.sdk.core.link.spp.SppStateListener;
import com.lorvevel.sdk.core.util.HexUtil;
import com.lorvevel.sdk.core.util.PacketUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.lorvevel.sdk.core.link.mmi.TransportConfig.*;

public class OtaTransport {
    private static final String TAG = "OtaTransport";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final long REPLY_TIMEOUT_MS = 10000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<FlowResponseListener> flowListeners = new CopyOnWriteArrayList<>();
    private final BlockingQueue<byte[]> otaReplies = new LinkedBlockingQueue<>();
    private volatile BluetoothSocket socket;
    private MmiEventListener mmiListener;
    private SppStateListener sppListener;
    private CallerNameEventListener callerNameListener;

    public OtaTransport(Context context) {
    }

    public void setMmiEventListener(MmiEventListener listener) {
        mmiListener = listener;
    }

    public void setSppStateListener(SppStateListener listener) {
        sppListener = listener;
    }

    public void setCallerNameEventListener(CallerNameEventListener listener) {
        callerNameListener = listener;
    }

    public boolean isConnected() {
        return socket != null;
    }

    /** Blocks until the RFCOMM link to the address is up (true) or has failed (false). */
    public boolean connect(String address) {
        disconnect();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return false;
        final BluetoothSocket s;
        try {
            s = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
        } catch (IOException e) {
            Log.w(TAG, "connect: " + e);
            return false;
        }
        try {
            s.connect();
        } catch (IOException e) {
            Log.w(TAG, "connect: " + e);
            close(s);
            return false;
        }
        socket = s;
        Thread reader = new Thread(() -> readLoop(s), "OtaTransport-read");
        reader.setDaemon(true);
        reader.start();
        mainHandler.post(() -> {
            if (sppListener != null) sppListener.OnConnected();
        });
        return true;
    }

    /** Closes the link without reporting OnDisconnected; that is only for a link that drops. */
    public void disconnect() {
        BluetoothSocket s = socket;
        socket = null;
        if (s != null) close(s);
    }

    public void getBattery() {
        send(BATTERY);
    }

    public void getTwsSlaveBattery() {
        send(TWS_SLAVE_BATTERY);
    }

    public void getCallerNameStatus() {
        send(CALLER_NAME_STATUS);
    }

    public void getEq() {
        send(EQ_GET);
    }

    public void getFwVersion() {
        send(FW_VERSION);
    }

    public void getVoicePromptLanguage() {
        send(VP_LANGUAGE_GET);
    }

    public void getVibrationNotifCounter() {
        send(VIBRATION_COUNT_GET);
    }

    public void getVoiceCommandStatus() {
        send(VOICE_COMMAND_STATUS);
    }

    public void getVolume() {
        send(VOLUME_GET);
    }

    public void enableCallerId() {
        send(CALLER_ID_ON);
    }

    public void disableCallerId() {
        send(CALLER_ID_OFF);
    }

    public void enableVoiceCommand() {
        send(VOICE_COMMAND_ON);
    }

    public void disableVoiceCommand() {
        send(VOICE_COMMAND_OFF);
    }

    public void setEqMode(byte mode) {
        send(PacketUtil.buildCommand(EQ_SET, new byte[]{mode}));
    }

    public void setVoicePromptLanguage(byte lang) {
        send(PacketUtil.buildCommand(VP_LANGUAGE_SET, new byte[]{lang}));
    }

    public void setVibrationCount(byte count) {
        send(PacketUtil.buildCommand(VIBRATION_COUNT_SET, new byte[]{count}));
    }

    public void setVolume(byte level) throws IOException {
        write(PacketUtil.buildCommand(VOLUME_SET, new byte[]{level}));
    }

    public void vibrate() {
        send(VIBRATE);
    }

    /** Sends a ready-made frame as it is. */
    public void sendCommand(byte[] packet) {
        send(packet);
    }

    /** Sends a frame that waited for the connection. */
    public void sendQueuedCommand(byte[] packet) {
        send(packet);
    }

    public void addListener(FlowResponseListener listener) {
        flowListeners.add(listener);
    }

    /** Sends the update config frame; the headset's answer goes to the flow listeners. */
    public void setConfig(byte[] config) {
        send(config);
    }

    public void send(byte[] packet) {
        try {
            write(packet);
        } catch (IOException e) {
            Log.w(TAG, "send: " + e);
        }
    }

    /**
     * Sends an update command and waits for its reply; returns the reply payload (status first),
     * or null when none came in time.
     */
    public byte[] request(int op, byte[] payload) {
        otaReplies.clear();
        send(PacketUtil.buildOtaCommand(op, payload));
        try {
            return otaReplies.poll(REPLY_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return null;
        }
    }

    private void write(byte[] packet) throws IOException {
        BluetoothSocket s = socket;
        if (s == null) throw new IOException("not connected");
        synchronized (this) {
            s.getOutputStream().write(packet);
            s.getOutputStream().flush();
        }
    }

    private void readLoop(BluetoothSocket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int kind = in.readUnsignedByte();
                int op = in.readUnsignedByte() | in.readUnsignedByte() << 8;
                int len = in.readUnsignedByte() | in.readUnsignedByte() << 8;
                final byte[] p = new byte[len];
                in.readFully(p);
                if (kind == 0x82 && op == OTA_CONFIG) {
                    final String text = HexUtil.toHexString(p, p.length);
                    mainHandler.post(() -> {
                        for (FlowResponseListener l : flowListeners) l.onResponse(text);
                    });
                } else if (kind == 0x82) {
                    otaReplies.offer(p);
                } else if (kind == 0x81) {
                    mainHandler.post(() -> onResponse(op, p));
                } else if (kind == 0x83) {
                    mainHandler.post(() -> onIndication(op, p));
                }
            }
        } catch (IOException e) {
            if (socket == s) {
                socket = null;
                close(s);
                mainHandler.post(() -> {
                    if (sppListener != null) sppListener.OnDisconnected();
                });
            }
        }
    }

    private void onResponse(int op, byte[] p) {
        byte status = p[0];
        CallerNameEventListener c = callerNameListener;
        if (op == CALLER_NAME_DATA) {
            if (c == null) return;
            if (status == 0) c.OnReportSuccessResp(p[1]);
            else c.OnReportFailResp(p[1]);
            return;
        }
        MmiEventListener m = mmiListener;
        if (m == null) return;
        switch (op) {
            case OP_BATTERY: m.OnGetBatteryResp(status); break;
            case OP_TWS_SLAVE_BATTERY: m.OnGetTwsSlaveBatteryResp(status); break;
            case OP_BATTERY_VOLTAGE: m.OnGetBatteryVoltageResp(status); break;
            case OP_CHARGE_STATUS: m.OnGetChargeBatteryStatusResp(status); break;
            case OP_CHARGE_STATUS_FOLLOWER: m.OnGetChargeBatteryStatusFollowerResp(status); break;
            case OP_FW_VERSION: m.OnGetFwVersionResp(status); break;
            case OP_TWS_SLAVE_FW_VERSION: m.OnGetTwsSlaveFwVersionResp(status); break;
            case OP_VOLUME: m.OnGetVolumeResp(status); break;
            case VOLUME_SET: m.OnSetVolumeResp(status); break;
            case OP_EQ: m.OnCheckEqResp(status); break;
            case EQ_SET: m.OnChangeEqModeResp(status); break;
            case OP_A2DP_EQ_SET: m.OnSetA2dpEqResp(status); break;
            case OP_AUX_EQ_SET: m.OnSetAuxEqResp(status); break;
            case OP_VP_LANGUAGE: m.OnCheckVoicePromptResp(status); break;
            case VP_LANGUAGE_SET: m.OnSetVoicePromptLangResp(status); break;
            case OP_VP_LANGUAGE_NEXT: m.OnNextVoicePromptLangResp(status); break;
            case OP_VP_ENABLE: m.OnEnableVoicePromptResp(status); break;
            case OP_VP_DISABLE: m.OnDisableVoicePromptResp(status); break;
            case OP_VOICE_COMMAND_ON: m.OnEnableVoiceCommandResp(status); break;
            case OP_VOICE_COMMAND_OFF: m.OnDisableVoiceCommandResp(status); break;
            case VIBRATION_COUNT_SET: m.OnSetVibrationNotifCounterResp(status); break;
            case OP_VIBRATION_COUNT: m.OnGetVibrationNotifCounterResp(status); break;
            case OP_VIBRATE: m.OnSendVibrationNotificationResp(status); break;
            case OP_CALLER_ID_ON:
            case OP_CALLER_ID_OFF: m.OnSetCallerNameResp(status); break;
            case OP_FIND_TONE: m.OnPlayFindToneResp(status); break;
        }
    }

    private void onIndication(int op, byte[] p) {
        CallerNameEventListener c = callerNameListener;
        if (op == CALLER_NAME_DATA) {
            if (c == null) return;
            if (p[0] == 0) c.OnReportEnterIncomingCall();
            else if (p[0] == 1) c.OnReportExitIncomingCall();
            else if (p[0] == 2) c.OnReportStopResp();
            return;
        }
        MmiEventListener m = mmiListener;
        if (m == null) return;
        switch (op) {
            case OP_BATTERY: m.OnGetBatteryInd(p[0]); break;
            case OP_TWS_SLAVE_BATTERY: m.OnGetTwsSlaveBatteryInd(p[0]); break;
            // millivolts, 2 bytes LE
            case OP_BATTERY_VOLTAGE: m.OnGetBatteryVoltageInd(((p[0] & 0xFF) | (p[1] & 0xFF) << 8) / 1000f); break;
            case OP_CHARGE_STATUS: m.OnGetChargeBatteryStatusInd(p[0]); break;
            case OP_CHARGE_STATUS_FOLLOWER: m.OnGetChargeBatteryStatusFollowerInd(p[0]); break;
            case OP_FW_VERSION: m.OnGetFwVersionInd(new String(p)); break;
            case OP_TWS_SLAVE_FW_VERSION: m.OnGetTwsSlaveFwVersionInd(new String(p)); break;
            case OP_VOLUME: m.OnGetVolumeInd(p[0]); break;
            case OP_EQ: m.OnCheckEqInd(p[0], p[1], p[2], p[3], p[4]); break;
            // enabled, current index, count, then one byte per language
            case OP_VP_LANGUAGE: m.OnCheckVoicePromptInd(p[0], p[1], p[2], Arrays.copyOfRange(p, 3, 3 + p[2])); break;
            case OP_VOICE_COMMAND_STATUS: m.OnGetVoiceCommandStatusInd(p[0]); break;
            case OP_VIBRATION_COUNT: m.OnGetVibrationNotifCounterInd(p[0]); break;
            case OP_CALLER_NAME_STATUS: m.OnGetCallerNameStatusInd(p[0]); break;
            case EV_TIME_ALERT: m.OnTimeAlertEvent(p[0]); break;
            case EV_READING_MESSAGE: m.OnReadingMessageEvent(p[0]); break;
            case EV_FAVORITE_CALL: m.OnFavoriteCallEvent(); break;
            case EV_FF_KEY: m.OnFfKeyEvent(); break;
            case EV_REW_KEY: m.OnRewKeyEvent(); break;
            case EV_COMBO_REW_VOL_UP: m.OnComboRewVolUpKeyEvent(); break;
            case EV_COMBO_FF_VOL_DOWN: m.OnComboFfVolDownKeyEvent(); break;
            case EV_FAVORITE_CALL_REGISTER_NUM: m.OnFavoriteCallRegisterNumEvent(); break;
            case EV_FAVORITE_CALL_RECENTLY_NUM: m.OnFavoriteCallRecentlyNumEvent(); break;
            case EV_AUX_EQ_CHANGED: m.OnReportAuxEqChanged(p[0]); break;
            case EV_A2DP_EQ_CHANGED: m.OnReportA2dpEqChanged(p[0]); break;
            case EV_VP_LANGUAGE_CHANGED: m.OnReportVoicePromptLangChanged(p[0]); break;
            case EV_VP_STATUS: m.OnReportVoicePromptStatus(p[0]); break;
            case EV_VOICE_MEMO: m.OnReportVoiceMemoEvent(); break;
        }
    }

    private static void close(BluetoothSocket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
