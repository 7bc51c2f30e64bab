/*
 * Reads Android system properties as strings and returns a caller-given default when the read
 * fails. On API 27 and later it runs the getprop shell command and takes the first line of output;
 * on older releases it calls the hidden SystemProperties.get through reflection. getSku tries two
 * keys in turn, and getProduct reads one.
 */
package com.teltario.commonresx;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class SystemProperty {
    private static String SYSTEM_PROPERTY_SKU_Q   = "ro.vendor.build.asus.sku";
    private static String SYSTEM_PROPERTY_SKU   = "ro.build.asus.sku";
    private static String SYSTEM_PROPERTY_PRODUCT = "ro.build.product";


    static String getSku() {
        // The newer key is tried first; an empty result falls back to the older key, and if both
        // are empty the result is empty.
        String sku = get(SYSTEM_PROPERTY_SKU_Q,"");
        if (TextUtils.isEmpty(sku)) {
            sku = get(SYSTEM_PROPERTY_SKU,"");
        }
        return sku;
    }

    static String getProduct() {
        return get(SYSTEM_PROPERTY_PRODUCT,"");
    }

    private static String get(final String key, final String def) {
        String systemProperty = def;
        // SDK_INT greater than O means API 27 and later.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            Process process = null;
            try {
                // Each call starts a new process, with the key appended to the command.
                process = Runtime.getRuntime().exec("getprop " + key);
                final BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()));
                // Only the first output line is kept, with surrounding whitespace trimmed. If the
                // stream ends with no line, readLine returns null and the exception is caught, so
                // def is returned.
                systemProperty = bufferedReader.readLine().trim();
                bufferedReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The process is destroyed whether or not the read succeeded.
                if (process != null) process.destroy();
            }
        } else {
            try {
                // Up to API 26 the hidden SystemProperties class is called through reflection,
                // which returns def when the key is unset or the call fails. get is static, so
                // it is invoked on no instance.
                final Class<?> Property = Class.forName("android.os.SystemProperties");
                final Method get = Property.getMethod("get", String.class, String.class);
                systemProperty = (String) get.invoke(null, key, def);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return systemProperty;
    }
}
