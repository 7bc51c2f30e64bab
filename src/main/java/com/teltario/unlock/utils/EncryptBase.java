/*
 * Converts between byte arrays and standard Base64 text, removing any carriage returns or line
 * feeds from the encoded output.
 */
package com.teltario.unlock.utils;

import java.util.Base64;

/**
 * Base64 helpers that wrap java.util.Base64.
 */
public class EncryptBase {

    public static byte[] decodeBase64(String key) {
        return Base64.getDecoder().decode(key);
    }

    public static String encodeBase64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes).replace("\r", "").replace("\n", "");
    }

}
