/*
 * Exposes two static native methods whose bodies live in native code.
 */
package com.teltario.wvdrm.util;

public class WVDrmUtils {
    public static native boolean isKeyBoxExists(final int retryCount);
    public static native String getKeyBoxSha1(final int retryCount);
}
