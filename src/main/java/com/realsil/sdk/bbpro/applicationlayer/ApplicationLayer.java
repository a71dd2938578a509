/*
 * Bridges an app-facing command API and a Bluetooth transport chosen at construction: connect type
 * 2 uses a GATT transport, type 1 uses the shared SPP transport, and any other value makes
 * sendCommand and connect return false. Public methods build packets through CommandContract and
 * pass them to sendCommand. Acks and events come back through transportCallback into handleAck and
 * handleEvent. Those update the functionIndicator bitmask, feed the TtsManager, reassemble split
 * audio EQ reports and forward results to the ApplicationLayerCallback. The TtsManager uses the
 * same transport, because its outgoing packets also go through sendCommand.
 */
package com.realsil.sdk.bbpro.applicationlayer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.realsil.sdk.bbpro.BeeProManager;
import com.realsil.sdk.bbpro.core.protocol.CommandContract;
import com.realsil.sdk.bbpro.core.protocol.EventContract;
import com.realsil.sdk.bbpro.core.protocol.TtsProfile;
import com.realsil.sdk.bbpro.core.protocol.params.Parameters;
import com.realsil.sdk.bbpro.core.transportlayer.AckPacket;
import com.realsil.sdk.bbpro.core.transportlayer.SppTransportLayer;
import com.realsil.sdk.bbpro.core.transportlayer.TransportLayerCallback;
import com.realsil.sdk.bbpro.core.transportlayer.TransportLayerPacket;
import com.realsil.sdk.bbpro.transportlayer.GattTransportLayer;
import com.realsil.sdk.bbpro.tts.TtsCallback;
import com.realsil.sdk.bbpro.tts.TtsManager;
import com.realsil.sdk.core.logger.ZLogger;

import java.nio.charset.StandardCharsets;

public class ApplicationLayer {
	/**
	 * Created lazily by getTtsManager, which also attaches ttsCallback, so always read it through
	 * that method rather than directly.
	 */
	private TtsManager ttsManager = null;

	/**
	 * Bit flags for functionIndicator. handleAck sets or clears EQ_INDEX, OTA_OVER_SPP and MOTOR;
	 * TONE_AND_TALK is declared but never changed in this class.
	 */
	public final static int INDICATOR_FUNC_INIT = 0x0000;
	public final static int INDICATOR_FUNC_EQ_INDEX = 1 << 0;
	public final static int INDICATOR_FUNC_OTA_OVER_SPP = 1 << 1;
	public final static int INDICATOR_FUNC_MOTOR = 1 << 2;
	public final static int INDICATOR_FUNC_TONE_AND_TALK = 1 << 3;

	/**
	 * Starts with no bits set. It changes only when acks for the matching queries arrive, so it
	 * reflects the last ack result, not a fresh probe.
	 */
	private int functionIndicator = INDICATOR_FUNC_INIT;
	private Context context;
	private ApplicationLayerCallback callback;
	private GattTransportLayer gattTransport;
	private SppTransportLayer sppTransport;
	/**
	 * Holds a partial audio EQ payload between fragments of a multi-part EQ report. It is reset to
	 * null on a single-part report, on the final fragment, or on an unparsable one.
	 */
	private byte[] pendingAudioEq;
	/**
	 * 2 selects GATT and 1 selects SPP. The value is fixed for the object's lifetime and decides
	 * the transport in sendCommand and connect.
	 */
	private int connectType;

	/**
	 * Creates the transport up front, so the SPP callback is registered before any connect. It
	 * also creates the TtsManager, so TTS packets have a route from the start. A type other than 1
	 * or 2 creates no transport.
	 */
	public ApplicationLayer(Context context, int type, ApplicationLayerCallback callback) {
		this.context = context;
		this.callback = callback;
		this.connectType = type;
		if (connectType == 2) {
			getGattTransportLayer();
		} else if (connectType == 1) {
			getSppTransportLayer();
		}
		getTtsManager();
	}

	public int getConnectType() {
		return this.connectType;
	}

	/**
	 * The GATT transport receives transportCallback when it is constructed, so it needs no
	 * separate register step, unlike SPP.
	 */
	private GattTransportLayer getGattTransportLayer() {
		if (gattTransport == null) {
			gattTransport = new GattTransportLayer(transportCallback);
		}
		return gattTransport;
	}

	/**
	 * Routes each ack by the id of the command it answers. A few ids update functionIndicator or
	 * TTS state first. Every other id goes straight to the callback with its status byte.
	 */
	private void handleAck(AckPacket ackPkt) {
		int ackId = ackPkt.getToAckId();
		byte errorCode = ackPkt.getStatus();

		switch (ackId) {
		case 11:
			ZLogger.v("");
			// TTS state 257 lets the callback see the ack, and states 514 to 516 hand it to the
			// TtsManager instead. In any other state the ack is only logged and dropped.
			if (getTtsManager().getState() == 257) {
				if (callback != null) {
					callback.onAckReceived(ackId, errorCode);
				} else {
					ZLogger.w("no callback registed");
				}
			} else if (getTtsManager().getState() == 514
					|| getTtsManager().getState() == 515
					|| getTtsManager().getState() == 516) {
				getTtsManager().receiveAck(errorCode);
			} else {
				ZLogger.d(true, String.format("ignore ack when state：0x%04X", getTtsManager().getState()));
			}
			break;

		case 1536:
			ZLogger.v("ACK-CMD_OTA_GET_DEVICE_INFO");
			// Status 1 or 2 clears the OTA-over-SPP bit and status 0 sets it; any other status
			// leaves it as it was. For example, 0x0003 with status 1 becomes 0x0001. The XOR runs
			// only when the bit is set, so it can never turn the bit on.
			if (errorCode == 2 || errorCode == 1) {
				if ((functionIndicator & INDICATOR_FUNC_OTA_OVER_SPP) == INDICATOR_FUNC_OTA_OVER_SPP) {
					functionIndicator = functionIndicator ^ INDICATOR_FUNC_OTA_OVER_SPP;
				}
			} else if (errorCode == 0) {
				if ((functionIndicator & INDICATOR_FUNC_OTA_OVER_SPP) != INDICATOR_FUNC_OTA_OVER_SPP) {
					functionIndicator = functionIndicator | INDICATOR_FUNC_OTA_OVER_SPP;
				}
			}

			ZLogger.d(String.format("funcationIndicator= 0x%04X", functionIndicator));
			if (callback != null) {
				callback.onAckReceived(ackId, errorCode);
			} else {
				ZLogger.w("no callback registed");
			}
			break;

		case 519:
			ZLogger.v("ACK-CMD_DSP_GET_AUDIO_EQ_SETTING_IDX");
			// Same rule for the EQ index bit: 0x0002 with status 0 becomes 0x0003, and a status
			// such as 3 changes nothing.
			if (errorCode == 2 || errorCode == 1) {
				if ((functionIndicator & INDICATOR_FUNC_EQ_INDEX) == INDICATOR_FUNC_EQ_INDEX) {
					functionIndicator = functionIndicator ^ INDICATOR_FUNC_EQ_INDEX;
				}
			} else if (errorCode == 0) {
				if ((functionIndicator & INDICATOR_FUNC_EQ_INDEX) != INDICATOR_FUNC_EQ_INDEX) {
					functionIndicator = functionIndicator | INDICATOR_FUNC_EQ_INDEX;
				}
			}

			ZLogger.d(String.format("funcationIndicator= 0x%04X", functionIndicator));
			if (callback != null) {
				callback.onAckReceived(ackId, errorCode);
			} else {
				ZLogger.w("no callback registed");
			}
			break;
		case 520:
			ZLogger.v("ACK-CMD_DSP_SET_AUDIO_EQ_SETTING_IDX");
			if (callback != null) {
				callback.onAckReceived(ackId, errorCode);
			} else {
				ZLogger.w("no callback registed");
			}
			// After forwarding the ack of a set-index command, the current index is queried again,
			// so the device's answer arrives as a fresh index report.
			getAudioEqSettingIndex();
			break;
		case 2819:
			ZLogger.v("ACK-CMD_MOTOR_GET_STATUS");
			// Same set and clear rule, applied to the motor bit.
			if (errorCode == 2 || errorCode == 1) {
				if ((functionIndicator & INDICATOR_FUNC_MOTOR) == INDICATOR_FUNC_MOTOR) {
					functionIndicator = functionIndicator ^ INDICATOR_FUNC_MOTOR;
				}
			} else if (errorCode == 0) {
				if ((functionIndicator & INDICATOR_FUNC_MOTOR) != INDICATOR_FUNC_MOTOR) {
					functionIndicator = functionIndicator | INDICATOR_FUNC_MOTOR;
				}
			}

			ZLogger.d(String.format("funcationIndicator= 0x%04X", functionIndicator));
			if (callback != null) {
				callback.onAckReceived(ackId, errorCode);
			} else {
				ZLogger.w("no callback registed");
			}
			break;
		default:
			if (callback != null) {
				callback.onAckReceived(ackId, errorCode);
			} else {
				ZLogger.w("no callback registed");
			}
			break;
		}
	}

	/**
	 * Decodes one inbound event by opcode. Most branches first check a module switch from
	 * BeeProManager's params. With the switch off, the event is logged and dropped, not passed to
	 * the default branch.
	 */
	private void handleEvent(TransportLayerPacket packet) {
		int opCode = packet.getOpcode();
		byte[] param = packet.getParameters();
		byte[] payload = packet.getPayload();

		int cmdVersion = 0;

		switch (opCode) {
		case 17:
			// The version is read only when there are at least 4 bytes and the first two are zero;
			// otherwise it stays 0. For example, {00,00,02,01} gives 0x0102. The final mask undoes
			// the sign extension of param[3] when it is 0x80 or more.
			if (param != null && param.length >= 4) {
				if (param[0] == 0x00 && param[1] == 0x00) {
					cmdVersion = ((param[2] & 0xff) | (param[3] << 8)) & 0xffff;
				}
			}
			ZLogger.d("cmdVersion=" + cmdVersion);
			// Version 0 selects TTS flow mechanism 0, and any nonzero version selects mechanism 1.
			if (cmdVersion == 0x0000) {
				getTtsManager().setTtsFlowMechanism(0);
			} else {
				getTtsManager().setTtsFlowMechanism(1);
			}

			if (callback != null) {
				callback.onCmdSetVersionReport(cmdVersion);
			} else {
				ZLogger.w("no callback registed");
			}
			break;
		case 14:
			if (BeeProManager.getBeeProParams().isTtsModuleEnabled()) {
				ZLogger.v(true, ">> EVENT_REQ_TTS_ACTION");
				getTtsManager().processTtsReqAction(param);
			} else {
				ZLogger.v(true, "not supported TTS module");
			}
			break;
		case 15:
			if (BeeProManager.getBeeProParams().isTtsModuleEnabled()) {
				ZLogger.v(true, ">> EVENT_RESUME_TTS");
				// Resume runs only when the payload parses as a resume request.
				if (TtsProfile.Resume.parse(payload)) {
					getTtsManager().resume();
				}
			} else {
				ZLogger.v(true, "not supported TTS module");
			}
			break;
		case 5:
			if (BeeProManager.getBeeProParams().isTtsModuleEnabled()) {
				ZLogger.v(true, "EVENT_CALLER_ID");
				getTtsManager().processCallerId(param);
			} else {
				ZLogger.v(true, "not supported TTS module");
			}
			break;

		case 25:
			if (BeeProManager.getBeeProParams().isFunctionModuleEnabled()) {
				ZLogger.v(true, ">> EVENT_REPORT_STATUS");
				// Missing value bytes default to 0. A 1-byte param reports two zero values, and a
				// 2-byte param fills only the first value.
				if (param != null && param.length > 0) {
					byte statusIndex = param[0];
					byte statusValue1 = 0x00;
					byte statusValue2 = 0x00;
					if (param.length > 2) {
						statusValue1 = param[1];
						statusValue2 = param[2];
					} else if (param.length > 1) {
						statusValue1 = param[1];
					}

					if (callback != null) {
						callback.onDeviceStatusChanged(statusIndex, statusValue1, statusValue2);
					} else {
						ZLogger.w("no callback registed");
					}
				}
			} else {
				ZLogger.v(true, "not supported function module");
			}
			break;

		case 23:
			ZLogger.v(true, ">> EVENT_REPORT_PROMPT_LANGUAGE");
			// Unlike most branches, this one is not gated by a module switch. A payload the
			// builder rejects (null) is silently skipped.
			EventContract.ReportPromptLan promptLan = EventContract.ReportPromptLan.builder(payload);
			if (promptLan != null) {
				ZLogger.v(promptLan.toString());
				if (callback != null) {
					callback.onReceiveReportLan(promptLan.getCurrentLanuage(), promptLan.getSupportedLanguage());
				} else {
					ZLogger.w("no callback registed");
				}
			}
			break;
		case 24:
			if (BeeProManager.getBeeProParams().isFunctionModuleEnabled()) {
				ZLogger.v(true, ">> EVENT_REPORT_NAME");
				EventContract.ReportName mReportNameEvent = EventContract.ReportName.builder(payload);
				if (mReportNameEvent != null) {
					byte type = mReportNameEvent.type;
					String name = null;
					// The name bytes are decoded as UTF-8 and trimmed. If the event carries no
					// name, the callback receives a null name with the type.
					if (mReportNameEvent.name != null) {
						name = new String(mReportNameEvent.name, 0, mReportNameEvent.name.length,
								StandardCharsets.UTF_8);
						ZLogger.d("name=" + name);
						name = name.trim();
					}

					if (callback != null) {
						callback.onReportName(type, name);
					} else {
						ZLogger.w("no callback registed");
					}
				}
			} else {
				ZLogger.v(true, "not supported function module");
			}
			break;

		case 516:
			if (BeeProManager.getBeeProParams().isFunctionModuleEnabled()) {
				ZLogger.d(true, ">> EVENT_DSP_REPORT_AUDIO_EQ");
				handleAudioEqReport(param);
			} else {
				ZLogger.v(true, "not supported function module");
			}
			break;

		case 515:
			if (BeeProManager.getBeeProParams().isFunctionModuleEnabled()) {
				ZLogger.d(true, ">> EVENT_DSP_REPORT_PARAM");
				if (callback != null) {
					callback.onDspParamsReport(param);
				}
			} else {
				ZLogger.v(true, "not supported function module");
			}
			break;

		case 517:
			if (BeeProManager.getBeeProParams().isFunctionModuleEnabled()) {
				ZLogger.v(true, ">> EVENT_DSP_REPORT_AUDIO_SETTING_EQ_IDX");
				EventContract.AudioEqSettingIndex mAudioEqSettingEvent = EventContract.AudioEqSettingIndex.builder(payload);
				if (mAudioEqSettingEvent != null) {
					ZLogger.d(mAudioEqSettingEvent.toString());
					if (callback != null) {
						callback.onDspAudioSettingIndexReport(mAudioEqSettingEvent.currentIndex,
								mAudioEqSettingEvent.supportedIndex);
					} else {
						ZLogger.w("no callback registed");
					}
				}
			} else {
				ZLogger.v(true, "not supported TTS module");
			}
			break;

		case 513:
			if (BeeProManager.getBeeProParams().isFunctionModuleEnabled()) {
				ZLogger.d(true, ">> EVENT_DSP_IDLE");
				if (callback != null) {
					callback.onDspIdle(param);
				} else {
					ZLogger.w("no callback registed");
				}
			} else {
				ZLogger.v(true, "not supported function module");
			}
			break;

		case 2816:
			if (BeeProManager.getBeeProParams().isFunctionModuleEnabled()) {
				ZLogger.v(true, ">> EVENT_REPORT_MOTOR_STATUS");
				if (param != null && param.length > 0) {
					if (callback != null) {
						// Only a first byte equal to 0x01 counts as true; any other value reports
						// false.
						callback.onMotorStatusReport(param[0] == 0x01);
					} else {
						ZLogger.w("no callback registed");
					}
				}
			} else {
				ZLogger.v(true, "not supported function module");
			}
			break;
		case 2817:
			if (BeeProManager.getBeeProParams().isFunctionModuleEnabled()) {
				ZLogger.v(true, ">> EVENT_REPORT_MOTOR_VIBRATION_STATUS");
				if (param != null && param.length > 0) {
					if (callback != null) {
						callback.onMotorVibrationStatusReport(param[0] == 0x01);
					} else {
						ZLogger.w("no callback registed");
					}
				}
			} else {
				ZLogger.v(true, "not supported function module");
			}
			break;
		case 2818:
			if (BeeProManager.getBeeProParams().isFunctionModuleEnabled()) {
				ZLogger.v(true, ">> EVENT_REPORT_MOTOR_MODE_PARAMETERS");
				// Needs at least 5 bytes. Bytes 0-1 and 2-3 are little-endian 16-bit values, and
				// byte 4 is unsigned. For example, {E8,03,F4,01,05} gives 1000, 500 and 5.
				if (param != null && param.length > 4) {
					if (callback != null) {
						callback.onMotoModeParametersReport(((param[1] << 8) | (param[0] & 0xFF)) & 0xFFFF,
								((param[3] << 8) | (param[2] & 0xFF)) & 0xFFFF, (param[4] & 0xFF));
					} else {
						ZLogger.w("no callback registed");
					}
				}
			} else {
				ZLogger.v(true, "not supported function module");
			}
			break;

		case 260:
			if (BeeProManager.getBeeProParams().isOtaModuleEnabled()) {
				ZLogger.v(true, ">> EVENT_LE_ADDR");
				if (callback != null) {
					callback.onReportLeAddr(param);
				} else {
					ZLogger.w("no callback registed");
				}
			} else {
				ZLogger.v(true, "not supported ota module");
			}
			break;

		case 1536:
			if (BeeProManager.getBeeProParams().isFunctionModuleEnabled()) {
				ZLogger.v(true, ">> EVENT_OTA_GET_DEVICE_INFO");
				if (callback != null) {
					callback.onReportOtaDeviceInfo(param);
				} else {
					ZLogger.w("no callback registed");
				}
			} else {
				ZLogger.v(true, "not supported ota module");
			}
			break;

		// These five opcodes share one handler, which passes the opcode itself to the callback as
		// the key event.
		case 3072:
		case 3073:
		case 3074:
		case 3075:
		case 3076:
			if (BeeProManager.getBeeProParams().isFunctionModuleEnabled()) {
				ZLogger.v(true, ">> onToneAndTalkKeyEventReport" + opCode);
				if (callback != null) {
					callback.onToneAndTalkKeyEventReport(opCode);
				} else {
					ZLogger.w("no callback registed");
				}
			} else {
				ZLogger.v(true, "not supported function module");
			}
			break;

		// Not gated by the function module switch, unlike the opcodes above. An empty or null
		// param is ignored.
		case 3077:
			ZLogger.v(true, ">> onToneAndTalkKeyEventReport" + opCode);
			if (param != null && param.length > 0) {
				if (callback != null) {
					callback.onToneAndTalkMfbSettingsReport(param[0]);
				} else {
					ZLogger.w("no callback registed");
				}
			}
			break;

		// Unrecognised opcodes are forwarded raw with their parameters, so new events reach the
		// app without changes here.
		default:
			if (callback != null) {
				callback.onEventReported(opCode, param);
			} else {
				ZLogger.w("no callback registed");
			}
			break;
		}
	}

	/**
	 * Rebuilds EQ data that may arrive in fragments, keyed by the packet flag. Only a flag of -1
	 * or 3 reaches the callback; flags 1 and 2 just update pendingAudioEq.
	 */
	private void handleAudioEqReport(byte[] param) {
		AudioEqPacket audioEq = AudioEqPacket.builder(param);
		// A packet that fails to parse also discards any partial data, so a later continuation
		// does not join onto stale bytes.
		if (audioEq == null) {
			pendingAudioEq = null;
			return;
		}

		int type = audioEq.getFlag();
		byte[] payload;
		switch (type) {
		// A -1 flag carries the whole EQ report in one packet. Any half-built fragment is dropped.
		case -1:
			pendingAudioEq = null;
			if (callback != null) {
				callback.onDspAudioEqReport(audioEq.getEqSampleRate(), audioEq.getPayload());
			} else {
				ZLogger.w("no callback registed");
			}
			break;

		// Flag 1 starts a new buffer and replaces whatever was pending.
		case 1:
			payload = audioEq.getPayload();

			pendingAudioEq = payload;
			break;

		// Flag 2 merges this fragment's data with the pending bytes through wrapper and keeps the
		// result pending.
		case 2:
			pendingAudioEq = audioEq.wrapper(pendingAudioEq);
			break;

		// Flag 3 merges the last fragment, reports the sample rate and combined bytes, then clears
		// the buffer. The buffer is cleared even when no callback is set.
		case 3:
			if (callback != null) {
				callback.onDspAudioEqReport(audioEq.getEqSampleRate(), audioEq.wrapper(pendingAudioEq));
			} else {
				ZLogger.w("no callback registed");
			}

			pendingAudioEq = null;
			break;
		// Unknown flags are ignored, and pendingAudioEq is kept.
		default:
			break;
		}
	}

	/**
	 * The SPP transport is a shared instance. The callback is registered only when this object
	 * first takes it, and destroy unregisters it and nulls the field, so a later call registers
	 * again.
	 */
	private SppTransportLayer getSppTransportLayer() {
		if (sppTransport == null) {
			sppTransport = SppTransportLayer.getInstance();
			sppTransport.register(transportCallback);

		}
		return sppTransport;
	}

	/**
	 * A single listener shared by both transports, which funnels acks, events, state changes and
	 * errors into this class.
	 */
	private TransportLayerCallback transportCallback = new TransportLayerCallback() {
		@Override
		public void onAckReceive(AckPacket ackPacket) {
			super.onAckReceive(ackPacket);
			handleAck(ackPacket);
		}

		@Override
		public void onConnectionStateChanged(BluetoothDevice device, boolean success, int connected) {
			super.onConnectionStateChanged(device, success, connected);

			// A failed attempt or a disconnect aborts any TTS session before the app is told, so
			// the TtsManager is not left waiting for acks.
			if ((!success) || connected == BluetoothProfile.STATE_DISCONNECTED) {
				abortTtsOnPassiveClose();
			}

			if (callback != null) {
				callback.onConnectionStateChanged(device, ApplicationLayer.this, success, connected);
			} else {
				ZLogger.w("no callback registed");
			}
		}

		@Override
		public void onDataReceive(TransportLayerPacket transportPacket) {
			super.onDataReceive(transportPacket);

			// Exceptions from decoding are caught and logged here, so a malformed event does not
			// reach the transport's receive path.
			try {
				handleEvent(transportPacket);
			} catch (Exception e) {
				ZLogger.e(e.toString());
			}
		}

		@Override
		public void onError(int error) {
			super.onError(error);

			if (callback != null) {
				callback.onError(error);
			} else {
				ZLogger.w("no callback registed");
			}
		}
	};

	private TtsManager getTtsManager() {
		if (ttsManager == null) {
			ttsManager = TtsManager.getInstance(context);
			ttsManager.setCallback(ttsCallback);
		}
		return ttsManager;
	}

	/**
	 * TTS packets produced by the TtsManager are sent over whichever transport connectType
	 * selected. The boolean result of sendCommand is discarded.
	 */
	private TtsCallback ttsCallback = new TtsCallback() {
		@Override
		public void onPacketReady(byte[] packet) {
			sendCommand(packet);
		}
	};

	private void abortTtsOnPassiveClose() {
		ZLogger.v("closePassive");
		getTtsManager().abort();
	}

	public boolean changeDeviceName(byte typeHex, String name) {
		ZLogger.v("type=" + typeHex + ", name=" + name);
		byte[] packet = CommandContract.prepareSetConfigurationPacket(typeHex, name);
		return sendCommand(packet);
	}

	public boolean changeRwsChannelSetting() {
		// MMI packets carry one action byte. The volume, passthrough, advertising and indicator
		// methods below differ only in that byte.
		byte[] packet = CommandContract.builderCmdMmiPacket((byte) 116);
		return sendCommand(packet);
	}

	public boolean checkVibration() {
		byte[] packet = CommandContract.buildPacket((short) 2822);
		return sendCommand(packet);
	}


	public boolean clearDspAudioEQ() {
		byte[] packet = CommandContract.buildPacket((short) 518);
		return sendCommand(packet);
	}

	/**
	 * Clearing callback first means events arriving during teardown only log a warning. SPP is
	 * unregistered before disconnecting, so this object gets no more SPP callbacks.
	 */
	public void destroy() {
		ZLogger.v("destroy");
		this.callback = null;
		if (gattTransport != null) {
			gattTransport.destory();
		}

		if (sppTransport != null) {
			sppTransport.unregister(transportCallback);
			sppTransport.disconnect();
			sppTransport = null;
		}
	}

	

	/**
	 * TTS is aborted before the links close. Transports and callbacks stay in place, so the object
	 * can connect again.
	 */
	public void disconnect() {
		ZLogger.v("disconnect");
		getTtsManager().abort();

		if (gattTransport != null) {
			gattTransport.disconnect();
		}
		if (sppTransport != null) {
			sppTransport.disconnect();
		}
	}

	public boolean getAudioEqSettingIndex() {
		ZLogger.v("getAudioEqSettingIndex: ");
		byte[] packet = CommandContract.buildPacket((short) 519);
		return sendCommand(packet);
	}

	public boolean getDspAudioEQ() {
		ZLogger.v("getDspAudioEQ: ");
		byte[] packet = CommandContract.buildPacket((short) 517);
		return sendCommand(packet);
	}

	public boolean getDspParams() {

		byte[] packet = CommandContract.buildPacket((short) 515);
		return sendCommand(packet);
	}

	/**
	 * Returns the bitmask last updated by handleAck; test a feature with, for example, (value &
	 * INDICATOR_FUNC_MOTOR) != 0.
	 */
	public int getFuncationIndicator() {
		return functionIndicator;
	}

	public boolean getLanguage() {
		ZLogger.v("getLanguage: ");
		byte[] packet = CommandContract.buildPacket((short) 21);
		return sendCommand(packet);
	}

	public boolean getLeAddr() {
		ZLogger.v("getLeAddr: ");
		byte[] packet = CommandContract.buildPacket((short) 261);
		return sendCommand(packet);
	}

	public boolean getMfbSettings() {

		byte[] packet = CommandContract.buildPacket((short) 3073);
		return sendCommand(packet);
	}

	public boolean getName(byte typeHex) {
		ZLogger.v("getName: " + typeHex);
		byte[] packet = CommandContract.buildPacket((short) 23, typeHex);
		return sendCommand(packet);
	}

	public boolean getOtaDeviceInfo() {
		ZLogger.v("getOtaDeviceInfo: ");
		byte[] packet = CommandContract.buildPacket((short) 1536);
		return sendCommand(packet);
	}

	/**
	 * The map lookup is used only for the log text. The raw index byte is what gets sent.
	 */
	public boolean getStatus(byte statusIndex) {
		ZLogger.v("statusIndex=" + Parameters.STATUS_INDEX_MAPS.get(statusIndex));
		byte[] packet = CommandContract.buildPacket((short) 24, statusIndex);
		return sendCommand(packet);
	}

	public boolean getVibratorModeParameters() {

		byte[] packet = CommandContract.buildPacket((short) 2823);
		return sendCommand(packet);
	}

	public boolean getVibratorStatus() {
		ZLogger.v("getVibratorStatus: ");
		byte[] packet = CommandContract.buildPacket((short) 2819);
		return sendCommand(packet);
	}

	public boolean reqCmdSetVersion() {
		byte[] packet = CommandContract.reqCmdInfo((byte) 0x00);
		return sendCommand(packet);
	}

	/**
	 * The int is cut to its low byte, so 258 would be sent as 2.
	 */
	public boolean sendATone(int ttsType) {
		byte[] packet = CommandContract.buildPacket((short) 8, new byte[] { (byte) ttsType });
		return sendCommand(packet);
	}

	/**
	 * Only the low byte of the index is sent. The device's ack then triggers a re-query in
	 * handleAck.
	 */
	public boolean setAudioEqSettingIndex(int currentIndex) {
		byte[] packet = CommandContract.buildPacket((short) 520, new byte[] { (byte) currentIndex });

		return sendCommand(packet);
	}

	public boolean setDspAudioEQ(byte type, byte[] payload) {
		byte[] packet = CommandContract.builderDspSetAudioEQPacket(type, payload);
		return sendCommand(packet);
	}

	public boolean setLanguage(byte language) {
		byte[] packet = CommandContract.buildPacket((short) 22, language);
		return sendCommand(packet);
	}

	public boolean setMfb(byte typeHex) {
		byte[] packet = CommandContract.buildPacket((short) 3072, new byte[] { typeHex });
		return sendCommand(packet);
	}

	/**
	 * The send result is ignored, so a caller cannot tell whether the packet went out.
	 */
	public void setTtsConnected() {
		sendCommand(CommandContract.buildPacket((short) 11, (byte) 0x02));
	}

	/**
	 * Only updates the TtsManager locally, sends nothing here, and always returns 0.
	 */
	public int setTtsLanguage(byte dialect) {
		getTtsManager().setTtsLanguage(dialect);
		return 0;
	}

	public boolean setVibratorDisable() {
		byte[] packet = CommandContract.buildPacket((short) 2817);
		return sendCommand(packet);
	}

	public boolean setVibratorEnable() {
		byte[] packet = CommandContract.buildPacket((short) 2816);
		return sendCommand(packet);
	}

	public boolean setVibratorMode(int duration, int interval, int repeat) {

		// Duration and interval are each sent as two little-endian bytes, then repeat as one byte.
		// For example, duration 1000 becomes E8 03, and values above 65535 lose their high bits.
		byte[] packet = CommandContract.buildPacket((short) 2820, new byte[] { (byte) duration, (byte) (duration >> 8),
				(byte) interval, (byte) (interval >> 8), (byte) repeat });
		return sendCommand(packet);
	}

	public boolean setVolumeDown() {
		byte[] packet = CommandContract.builderCmdMmiPacket((byte) 49);
		return sendCommand(packet);
	}

	public boolean setVolumeUp() {
		byte[] packet = CommandContract.builderCmdMmiPacket((byte) 48);
		return sendCommand(packet);
	}

	public boolean stopVibration() {
		byte[] packet = CommandContract.buildPacket((short) 2821);
		return sendCommand(packet);
	}

	public boolean toggleDspPassthrough() {
		byte[] packet = CommandContract.builderCmdMmiPacket((byte) 101);
		return sendCommand(packet);
	}

	public boolean toggleVibratorAndVp() {

		byte[] packet = CommandContract.buildPacket((short) 2818);
		return sendCommand(packet);
	}

	public boolean triggerBleAdvertising() {
		byte[] packet = CommandContract.builderCmdMmiPacket((byte) -96);
		return sendCommand(packet);
	}

	public boolean updateIndicator() {
		byte[] packet = CommandContract.builderCmdMmiPacket((byte) 20);
		return sendCommand(packet);
	}


	/**
	 * Returns the transport's send result, or false when connectType is neither 1 nor 2.
	 */
	public boolean sendCommand(byte[] packet) {
		if(this.connectType  == 2) {
			return getGattTransportLayer().sendCmd(packet);
		}else if(this.connectType == 1) {
			return getSppTransportLayer().sendCmd(packet);
		}
		
		return false;
	}

	/**
	 * The socket is passed through to whichever transport is selected. An unsupported connectType
	 * returns false without trying.
	 */
	public boolean connect(BluetoothDevice bluetoothDevice, BluetoothSocket socket) {
		if(this.connectType  == 2) {
			return getGattTransportLayer().connect(bluetoothDevice, socket);
		}else if(this.connectType == 1) {
			return getSppTransportLayer().connect(bluetoothDevice, socket);
		}
		return false;
	}
}
