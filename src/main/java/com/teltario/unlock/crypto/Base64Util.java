/*
 * Converts between bytes and Base64 text using the JDK MIME codec.
 */
package com.teltario.unlock.crypto;

import java.util.Base64;

public abstract class Base64Util {

    public static String encode(byte[] ba) {
        String s = Base64.getMimeEncoder().encodeToString(ba);

        // Strips the CR and LF line breaks the MIME encoder inserts, leaving one unbroken line.
        return s.replace("\r", "").replace("\n", "");
    }

    public static byte[] decode(String s) {
        return Base64.getMimeDecoder().decode(s);
    }

}
