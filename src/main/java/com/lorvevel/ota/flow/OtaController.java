/*
 * Drives a device firmware update as a chain of steps, each run by its own flow object that
 * reports back through one shared Handler. After construction, init must be called to build the
 * flows on a transport and register a response listener. Then start sends a reset, and each
 * transport response checks the local update file's header and starts the inquiry. Each handler
 * message marks one step's pass or fail: a pass reports to OtaResultListener and starts the next
 * step, picking the internal or external variant from the target recorded at inquiry, while a fail
 * reports and ends the chain. Flash details gathered along the way live in the static FlashState.
 */
package com.lorvevel.ota.flow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorvevel.sdk.core.link.OtaTransport;
import com.lorvevel.sdk.core.link.mmi.TransportConfig;
import com.device.ota.sdk.util.entry.BootcodeExternalEntry;
import com.device.ota.sdk.util.entry.BootcodeInternalEntry;
import com.device.ota.sdk.util.entry.ConfigEntry;
import com.device.ota.sdk.util.entry.FlashImageEntry;
import com.device.ota.sdk.util.entry.HeaderExternalEntry;
import com.device.ota.sdk.util.entry.HeaderInternalEntry;
import com.device.ota.sdk.util.entry.PartitionExternalEntry;
import com.device.ota.sdk.util.entry.PartitionInternalEntry;
import com.device.ota.sdk.util.entry.UpdateExternalEntry;
import com.device.ota.sdk.util.entry.UpdateInternalEntry;
import com.device.ota.sdk.util.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OtaController {
    /**
     * Set by init and handed to every flow; null until init runs.
     */
    private OtaTransport transport;

    /**
     * Only the ordinals are used: state.target is a byte compared with INTERNAL (0) and EXTERNAL
     * (1), so reordering these constants changes which flows run.
     */
    public enum FlashTarget {
        INTERNAL,
        EXTERNAL
    }

    /**
     * Filled as steps pass: target after inquiry, startSector and region after init (plus
     * sectorCount for external flash), then filePath chosen from those two.
     */
    public static class FlashState {
        public byte startSector;
        public byte sectorCount;
        public byte region;
        public String filePath;
        public byte target;
    }

    /**
     * Static, so it is shared by every instance; transportListener rewrites it on each response.
     */
    public static boolean versionMatched;

    /**
     * Static: every OtaController shares it, and each constructor call replaces it with an empty
     * instance.
     */
    public static FlashState state;

    /**
     * Both names are static, so the setters below change them for every instance.
     */
    public static String bootcodeFileName = "bootcode.bootcode";
    public static String updateFileName = "update.bin";

    private InquiryFlow inquiryFlow;
    private ReadBootcodeFlow readBootcodeFlow;
    private InitInternalFlow initInternalFlow;
    private InitExternalFlow initExternalFlow;
    private ConfigRegisterFlow configRegisterFlow;
    private UnlockFlow unlockFlow;
    private EraseInternalFlow eraseInternalFlow;
    private EraseExternalFlow eraseExternalFlow;
    private ProgramInternalFlow programInternalFlow;
    private ProgramExternalFlow programExternalFlow;
    private ResetFlow resetFlow;
    private ApplyFlow applyFlow;

    private OtaResultListener listener;

    private final Context context;

    // Each message reports the result of one OTA step and starts the next one.
    private final Handler handler = new Handler() {
        // The no-argument Handler constructor binds to the Looper of the thread that builds this
        // controller, so this method, the flow starts it triggers and the listener callbacks all
        // run on that thread.
        @Override
        public void handleMessage(Message msg) {
            String logInfo;
            // Message codes come from the flows and ResetFlow; a code not listed here only reaches
            // super.handleMessage.
            switch (msg.what) {
                case 20: {
                    // Code 20 only moves the listener's progress bar, passing 1, and starts no
                    // step.
                    listener.OnUpdateProgressbar(1);
                    break;
                }
                case 0: {
                    // Inquiry pass copies the flow's target into state first, because every later
                    // step branches on state.target.
                    if (inquiryFlow.passed) {
                        state.target = inquiryFlow.target;
                        Log.d("OtaFlow handler", "OTA_INQUIRY_PASS");
                        Logger.log("-----INAUIRY PASS-----\n");
                        Logger.log("-----READ BOOTCODE START-----\n");
                        listener.OnOtaResult(true, "INAUIRY PASS");
                        readBootcodeFlow.start();
                    } else {
                        Log.d("OtaFlow handler", "OTA_INQUIRY_FAIL");
                        Logger.log("-----INAUIRY FAIL-----\n");
                        listener.OnOtaResult(false, "INAUIRY FAIL");
                    }
                    break;
                }
                case 1: {
                    boolean passed = false;
                    // Init has separate internal and external flows; the one matching the target
                    // supplies passed and the sector values. Internal init supplies no sector
                    // count, so state.sectorCount keeps whatever it held before.
                    if (state.target == FlashTarget.INTERNAL.ordinal()) {
                        passed = initInternalFlow.passed;
                        if (passed) {
                            state.startSector = initInternalFlow.startSector;
                            state.region = initInternalFlow.region;
                        }
                    } else if (state.target == FlashTarget.EXTERNAL.ordinal()) {
                        passed = initExternalFlow.passed;
                        if (passed) {
                            state.startSector = initExternalFlow.startSector;
                            state.sectorCount = initExternalFlow.sectorCount;
                            state.region = initExternalFlow.region;
                        }
                    } else {
                        // A target that is neither ordinal leaves the switch without calling the
                        // listener, so the chain stops with no result reported.
                        break;
                    }

                    if (passed) {
                        // Must follow the copies above, because the lookup matches on
                        // state.startSector and state.region; it yields an empty string when no
                        // entry matches.
                        state.filePath = selectFlashEntry();
                        Log.d("OtaFlow handler", "OTA_INIT_PASS");
                        Logger.log("-----INIT PASS-----\n");
                        Logger.log("-----CONFIG REGISTER START-----\n");
                        listener.OnOtaResult(true, "INIT PASS");
                        configRegisterFlow.start();
                    } else {
                        Log.d("OtaFlow handler", "OTA_INIT_FAIL");
                        Logger.log("-----INIT FAIL-----\n");
                        listener.OnOtaResult(false, "INIT FAIL");
                    }
                    break;
                }
                case 2: {
                    if (configRegisterFlow.passed) {
                        Log.d("OtaFlow handler", "OTA_REG_PASS");
                        Logger.log("-----CONFIG REGISTER PASS-----\n");
                        Logger.log("-----UNLOCK START-----\n");
                        listener.OnOtaResult(true, "CONFIG REGISTER PASS");
                        unlockFlow.start();
                    } else {
                        Log.d("OtaFlow handler", "OTA_REG_FAIL");
                        Logger.log("-----CONFIG REGISTER FAIL-----\n");
                        listener.OnOtaResult(false, "CONFIG REGISTER FAIL");
                    }
                    break;
                }
                case 3: {
                    if (unlockFlow.passed) {
                        Log.d("OtaFlow handler", "OTA_UNLOCK_PASS");
                        Logger.log("-----UNLOCK PASS-----\n");
                        Logger.log("-----ERASE START-----\n");
                        listener.OnOtaResult(true, "UNLOCK PASS");
                        // A target that is neither ordinal starts no erase, so the chain stops
                        // right after unlock pass is reported.
                        if (state.target == FlashTarget.INTERNAL.ordinal()) {
                            eraseInternalFlow.start();
                        } else if (state.target == FlashTarget.EXTERNAL.ordinal()) {
                            eraseExternalFlow.start();
                        }
                    } else {
                        Logger.log("-----UNLOCK FAIL-----\n");
                        Log.d("OtaFlow handler", "OTA_UNLOCK_FAIL");
                        listener.OnOtaResult(false, "UNLOCK FAIL");
                    }
                    break;
                }
                case 4: {
                    // Erase flows report pass and fail as separate codes (4 and 5), so no passed
                    // flag is checked here, unlike the earlier steps.
                    Log.d("OtaFlow handler", "OTA_ERASE_PASS");
                    Logger.log("-----ERASE PASS-----\n");
                    Logger.log("-----PROGRAM START-----\n");
                    listener.OnOtaResult(true, "ERASE PASS");
                    if (state.target == FlashTarget.INTERNAL.ordinal()) {
                        programInternalFlow.start();
                    } else if (state.target == FlashTarget.EXTERNAL.ordinal()) {
                        programExternalFlow.start();
                    }
                    break;
                }
                case 5: {
                    Log.d("OtaFlow handler", "OTA_ERASE_FAIL");
                    Logger.log("-----ERASE FAIL-----\n");
                    listener.OnOtaResult(false, "ERASE FAIL");
                    break;
                }
                case 6: {
                    Log.d("OtaFlow handler", "OTA_PROGRAM_PASS");
                    Logger.log("-----PROGRAM PASS-----\n");
                    listener.OnOtaResult(true, "PROGRAM PASS");
                    // Program pass ends the automatic chain: the listener is asked to show the
                    // apply UI and no further flow is started here.
                    listener.OnOtaStartApplyUI();
                    break;
                }
                case 7: {
                    Log.d("OtaFlow handler", "OTA_PROGRAM_FAIL");
                    Logger.log("-----PROGRAM FAIL-----\n");
                    listener.OnOtaResult(false, "PROGRAM FAIL");
                    break;
                }
                // Cancel pass is only logged and never reaches the listener.
                case 10: {
                    Log.d("OtaFlow handler", "OTA_CANCEL_PASS");
                    Logger.log("-----CANCEL PASS-----\n");
                    break;
                }
                case 13: {
                    // Read bootcode pass (13) leads to init, chosen again by state.target.
                    Log.d("OtaFlow handler", "OTA_READ_PASS");
                    Logger.log("-----READ PASS-----\n");
                    Logger.log("-----INIT START-----\n");
                    listener.OnOtaResult(true, "READ BOOTCODE PASS");
                    if (state.target == FlashTarget.INTERNAL.ordinal()) {
                        initInternalFlow.start();
                    } else if (state.target == FlashTarget.EXTERNAL.ordinal()) {
                        initExternalFlow.start();
                    }
                    break;
                }
                case 14: {
                    Log.d("OtaFlow handler", "OTA_READ_FAIL");
                    Logger.log("-----READ BOOTCODE FAIL-----\n");
                    listener.OnOtaResult(false, "READ BOOTCODE FAIL");
                    break;
                }
                case 9: {
                    // ResetFlow.sendReset posts code 9 right after sending the command, so this
                    // logs apply pass without waiting for any reply from the device.
                    Log.d("OtaFlow handler", "OTA_RESET_PASS");
                    Logger.log("-----APPLY PASS-----\n");
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Registered on the transport in init. Each response, whatever its text, rechecks the update
     * file and restarts the inquiry step.
     */
    private final FlowResponseListener transportListener = new FlowResponseListener() {
        @Override
        public void onResponse(String response) {
            // Cleared first so that a missing or bad file on this response cannot keep a true left
            // by an earlier one.
            versionMatched = false;

            if (hasFirmwareHeader()) {
                versionMatched = true;
            }

            // Runs whether or not the header matched, so a file without the expected header does
            // not stop the update at this point.
            inquiryFlow.start();
        }
    };

    // Returns the file of the last entry matching the start sector and region reported by init.
    private String selectFlashEntry() {

        // Stays empty when no entry matches, and that empty string then becomes state.filePath.
        String update_path = "";

        BootcodeInternalEntry optionBootcodeInternal = new BootcodeInternalEntry();
        BootcodeExternalEntry optionBootcodeExternal = new BootcodeExternalEntry();
        UpdateInternalEntry optionUpdateInternal = new UpdateInternalEntry();
        UpdateExternalEntry optionUpdateExternal = new UpdateExternalEntry();
        ConfigEntry optionConfig = new ConfigEntry();
        PartitionInternalEntry optionPartitionInternal = new PartitionInternalEntry();
        PartitionExternalEntry optionPartitionExternal = new PartitionExternalEntry();
        HeaderInternalEntry optionHeaderInternal = new HeaderInternalEntry();
        HeaderExternalEntry optionHeaderExternal = new HeaderExternalEntry();

        // List order matters. The loop does not stop at the first match, so if two entries share a
        // start sector and region, the later one here wins; for example, a header entry would
        // override a partition entry.
        List< FlashImageEntry> entryList = new ArrayList<>();
        entryList.add(optionBootcodeInternal);
        entryList.add(optionBootcodeExternal);
        entryList.add(optionUpdateInternal);
        entryList.add(optionUpdateExternal);
        entryList.add(optionConfig);
        entryList.add(optionPartitionInternal);
        entryList.add(optionPartitionExternal);
        entryList.add(optionHeaderInternal);
        entryList.add(optionHeaderExternal);

        for(int i=0;i<entryList.size();i++) {
            if (entryList.get(i).getStartSector() == state.startSector && entryList.get(i).getRegion() == state.region) {
                update_path = entryList.get(i).getFilePath();
            }
        }
        return update_path;
    }

    /**
     * Only stores the arguments and resets the shared state. No flows exist yet, so init must run
     * before start, because resetFlow is still null until then.
     */
    public OtaController(Context context, OtaResultListener listener) {
        this.context = context;
        this.listener = listener;
        state = new FlashState();
    }

    /**
     * True only if the first 8 bytes of the update file decode as "LORVEVEL" in UTF-8. A missing
     * file or a read error gives false.
     */
    private boolean hasFirmwareHeader() {
        try {
            FileInputStream in;
            // Reads up to 257 bytes, though only the first 8 are compared.
            byte[] data = new byte[257];
            try {
                in = new FileInputStream(context.getFilesDir() +"/"+updateFileName);

            } catch (FileNotFoundException e) {
                in = null;
                // The failure is only printed; the null stream then leads to the false return
                // below.
                e.printStackTrace();
            }
            if (in == null) {
                return false;
            }

            // On an empty file, read returns -1 and nothing is written, so the header check below
            // fails.
            int written = in.read(data);
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            // Math.max keeps the length at zero when read returned -1, since a negative length
            // would make write throw.
            bout.write(data, 0, Math.max(written, 0));

            in.close();
            bout.close();


            byte[] header = new byte[8];
            // A file shorter than 8 bytes leaves zeros in the rest of the array, so the compare
            // fails.
            System.arraycopy(data, 0, header, 0, header.length);
            String headerString = new String(header, "UTF-8");
            if (headerString.equals("LORVEVEL")) {
                return true;
            }
        } catch (IOException e) {
            Logger.log("Read Fw Version Fail\n");
        }
        return false;
    }

    /**
     * Sends the reset through ResetFlow, which posts code 9 to the handler as soon as the command
     * is sent.
     */
    public void start() {
        resetFlow.sendReset();
    }

    /**
     * Builds every flow on the same handler and transport, so each one reports into handleMessage
     * above; calling it again replaces all of them.
     */
    public void init(OtaTransport transport) {
        this.transport = transport;
        inquiryFlow = new InquiryFlow(this.context, handler, this.transport);
        readBootcodeFlow = new ReadBootcodeFlow(this.context, handler, this.transport);
        initInternalFlow = new InitInternalFlow(this.context, handler, this.transport);
        initExternalFlow = new InitExternalFlow(this.context, handler, this.transport);
        configRegisterFlow = new ConfigRegisterFlow(this.context, handler, this.transport);
        unlockFlow = new UnlockFlow(this.context, handler, this.transport);
        eraseInternalFlow = new EraseInternalFlow(this.context, handler, this.transport);
        eraseExternalFlow = new EraseExternalFlow(this.context, handler, this.transport);
        programInternalFlow = new ProgramInternalFlow(this.context, handler, this.transport);
        programExternalFlow = new ProgramExternalFlow(this.context, handler, this.transport);
        resetFlow = new ResetFlow(handler, this.transport);
        applyFlow = new ApplyFlow(handler, this.transport);
        // Registered only after every flow exists, so a response can never find inquiryFlow unset.
        transport.addListener(transportListener);
        transport.setConfig(TransportConfig.config);
    }

    /**
     * Read by hasFirmwareHeader on each transport response, so a change applies from the next
     * check on.
     */
    public void setUpdateFileName(String file) {
        updateFileName = file;
    }

    /**
     * Static, so the new name is seen by every instance.
     */
    public void setBootcodeFileName(String file) {
        bootcodeFileName = file;
    }
}
