/*
 * Stand-in for the Realtek SDK's TtsUtils: text helpers for caller-name speech (not the
 * vendor's code).
 */
package com.realsil.sdk.bbpro.tts.utils;

import java.io.File;

public final class TtsUtils {
    private static final String[] DIGITS = {
            "zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"};

    private TtsUtils() {
    }

    /**
     * Keeps letters and digits only, so the text can name a file.
     */
    public static String stringFilter(String text) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Spells each digit as an English word, so a number is read digit by digit; other characters
     * stay as they are.
     */
    public static String numberToEnglish(String text) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                if (builder.length() > 0 && builder.charAt(builder.length() - 1) != ' ') {
                    builder.append(' ');
                }
                builder.append(DIGITS[c - '0']).append(' ');
            } else {
                builder.append(c);
            }
        }
        return builder.toString().trim();
    }

    public static void createFileDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
