/*
 * Part of the stand-in for the Realtek DFU SDK's task base: encrypts image blocks for devices
 * that ask for AES (not the vendor's code). The key is the SHA-256 of the device's MAC address
 * text ("AA:BB:CC:DD:EE:FF"), used with AES-256 on single 16-byte blocks.
 */
package base;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
    private final Cipher cipher;

    private AesCipher(Cipher cipher) {
        this.cipher = cipher;
    }

    /**
     * A cipher for the device with this address, or null when the platform has no AES.
     */
    public static AesCipher forDevice(String macAddress) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(macAddress.getBytes(StandardCharsets.US_ASCII));
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new AesCipher(cipher);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * Encrypts length bytes (a multiple of 16) of data from offset.
     */
    public synchronized byte[] a(byte[] data, int offset, int length) {
        try {
            return cipher.doFinal(data, offset, length);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
