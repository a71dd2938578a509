/*
 * Stand-in for the Realtek SDK's EventContract: decodes the headset's report events from a
 * packet payload, which is opcode (uint16 LE) then parameters (not the vendor's code).
 */
package com.realsil.sdk.bbpro.core.protocol;

import java.util.Arrays;
import java.util.Locale;

public final class EventContract {
    private EventContract() {
    }

    /**
     * Parameters: current language, mask of supported languages.
     */
    public static class ReportPromptLan {
        private final byte currentLanguage;
        private final byte supportedLanguage;

        private ReportPromptLan(byte currentLanguage, byte supportedLanguage) {
            this.currentLanguage = currentLanguage;
            this.supportedLanguage = supportedLanguage;
        }

        public static ReportPromptLan builder(byte[] payload) {
            if (payload == null || payload.length < 4) {
                return null;
            }
            return new ReportPromptLan(payload[2], payload[3]);
        }

        public byte getCurrentLanuage() {
            return currentLanguage;
        }

        public byte getSupportedLanguage() {
            return supportedLanguage;
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "ReportPromptLan{current=0x%02X, supported=0x%02X}",
                    currentLanguage, supportedLanguage);
        }
    }

    /**
     * Parameters: name type (0 LE, 1 BR/EDR), then the name bytes.
     */
    public static class ReportName {
        public byte type;
        public byte[] name;

        public static ReportName builder(byte[] payload) {
            if (payload == null || payload.length < 3) {
                return null;
            }
            ReportName report = new ReportName();
            report.type = payload[2];
            report.name = Arrays.copyOfRange(payload, 3, payload.length);
            return report;
        }
    }

    /**
     * Parameters: current EQ index, supported EQ indexes.
     */
    public static class AudioEqSettingIndex {
        public int currentIndex;
        public int supportedIndex;

        public static AudioEqSettingIndex builder(byte[] payload) {
            if (payload == null || payload.length < 4) {
                return null;
            }
            AudioEqSettingIndex index = new AudioEqSettingIndex();
            index.currentIndex = payload[2] & 0xFF;
            index.supportedIndex = payload[3] & 0xFF;
            return index;
        }

        @Override
        public String toString() {
            return "AudioEqSettingIndex{current=" + currentIndex + ", supported=" + supportedIndex + "}";
        }
    }
}
