package com.teltario.unlock.crypto;

public abstract class Base64Util {

    public static String encode(byte[] ba) {
        String s = Base64Factory.getEncoder().encode(ba);

        // Strips line breaks so the result fits on one line, e.g. inside a header or field.
        return s.replace("\r", "").replace("\n", "");
    }

    public static byte[] decode(String s) {
        return Base64Factory.getDecoder().decode(s);
    }

}
