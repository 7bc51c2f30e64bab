/*
 * Stand-in for the phone that the app runs on, which is not on this machine. Its settings are Java
 * system properties that a run sets (the start or a test):
 *   phone.libs    vendor native libraries the phone ships, comma separated (e.g. "unlock")
 *   phone.key     what the vendor library answers as the device key
 *   phone.cpuid   what it answers as the CPU (unlock) ID
 *   phone.sign    the file the unlock flag (the signed key) is written to
 *   phone.reason  the reboot reason it gives
 *   phone.pad     true for a pad, which the app shows in landscape
 *   phone.salt    the salt of the screen lock's password hash
 * The phone's screen lock PIN lives where the old framework kept it: data/system/password.key.
 */
package com.teltario.stub;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HexFormat;

public final class Phone {

    private Phone() {
    }

    static String get(String name, String fallback) {
        return System.getProperty("phone." + name, fallback);
    }

    static boolean hasLibrary(String library) {
        return Arrays.asList(get("libs", "").split(",")).contains(library);
    }

    /** The file the framework keeps the screen lock's password hash in. */
    public static File passwordKey() {
        return new File(Environment.getDataDirectory(), "system/password.key");
    }

    /** Sets the screen lock PIN, as the phone's settings do, or clears it when pin is null. */
    public static void setPin(String pin) throws IOException {
        File key = passwordKey();
        if (pin == null) {
            Files.deleteIfExists(key.toPath());
            return;
        }
        key.getParentFile().mkdirs();
        Files.write(key.toPath(), passwordToHash(pin));
    }

    /**
     * The framework's password hash of the Android releases that kept password.key: the hex SHA-1
     * and then the hex MD5 of the password followed by the salt in hex.
     */
    static byte[] passwordToHash(String password) {
        if (password == null) {
            return null;
        }
        String salted = password + Long.toHexString(Long.parseLong(get("salt", "0")));
        try {
            return (hex(MessageDigest.getInstance("SHA-1").digest(salted.getBytes()))
                    + hex(MessageDigest.getInstance("MD5").digest(salted.getBytes()))).getBytes();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        return HexFormat.of().withUpperCase().formatHex(bytes);
    }
}
