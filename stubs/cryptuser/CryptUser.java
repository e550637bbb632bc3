/*
 * Stand-in for the native library crypt_user (the maker's own library, which can't be had): does the work
 * of com.galtetor.core.io.Crypto's native methods, which stubs/native/crypt_user.c forwards here.
 * The cipher is AES-256 in counter mode (javax.crypto); the counter is a 16-byte big-endian number.
 * getKey: the maker's library holds its own key, which is not revealed or replaced here. This stand-in
 * instead makes a random 32-byte key for this install on first use and keeps it in the app's private
 * storage (no_backup/crypt_user.key), so data encrypted on this install reads back on it.
 */
package cryptuser;

import android.app.ActivityThread;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptUser {

    static synchronized void getKey(byte[] key) {
        File file = new File(ActivityThread.currentApplication().getNoBackupFilesDir(), "crypt_user.key");
        try {
            if (!file.isFile()) {
                byte[] fresh = new byte[32];
                new SecureRandom().nextBytes(fresh);
                File temp = new File(file.getPath() + ".tmp");
                Files.write(temp.toPath(), fresh);
                Files.move(temp.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE);
            }
            byte[] stored = Files.readAllBytes(file.toPath());
            System.arraycopy(stored, 0, key, 0, Math.min(stored.length, key.length));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Adds delta to the counter (one step per 16-byte block), carrying from the last byte up. */
    static void incrementCounter(byte[] iv, int delta) {
        long carry = delta;
        for (int i = iv.length - 1; i >= 0 && carry != 0; i--) {
            carry += iv[i] & 0xFF;
            iv[i] = (byte) carry;
            carry >>= 8;
        }
    }

    /**
     * Encrypts (mode 0) or decrypts (mode 1) the first length bytes of data in place, starting at the
     * counter iv; iv itself is left as it is, the caller advances it.
     */
    static void processBlock(byte[] data, int length, byte[] key, byte[] iv, int mode) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(mode == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(iv));
            cipher.doFinal(data, 0, length, data, 0);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
