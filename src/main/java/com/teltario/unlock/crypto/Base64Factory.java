package com.teltario.unlock.crypto;

import java.util.Base64;

/**
 * Hands out the Base64 encoder and decoder that Base64Util uses, over java.util.Base64 in its MIME
 * form: the encoder breaks long lines, and the decoder skips line breaks.
 */
public final class Base64Factory {

    public interface Encoder {
        String encode(byte[] ba);
    }

    public interface Decoder {
        byte[] decode(String s);
    }

    private Base64Factory() {
    }

    public static Encoder getEncoder() {
        return Base64.getMimeEncoder()::encodeToString;
    }

    public static Decoder getDecoder() {
        return Base64.getMimeDecoder()::decode;
    }
}
