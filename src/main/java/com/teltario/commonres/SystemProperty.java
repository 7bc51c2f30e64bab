/*
 * Reads Android system properties as strings and returns an empty default when a property cannot
 * be read. getSku tries the vendor SKU key first and falls back to the older key when the result
 * is empty. getProduct reads the product key. get picks its reading method by release.
 */
package com.teltario.commonres;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

class SystemProperty {
    private static String SYSTEM_PROPERTY_SKU = "ro.build.asus.sku";
    private static String SYSTEM_PROPERTY_SKU_Q = "ro.vendor.build.asus.sku";
    private static String SYSTEM_PROPERTY_PRODUCT = "ro.build.product";

    static String getSku() {
        String sku = get(SYSTEM_PROPERTY_SKU_Q, "");
        if (TextUtils.isEmpty(sku)) {
            sku = get(SYSTEM_PROPERTY_SKU, "");
        }

        return sku;
    }

    static String getProduct() {
        return get(SYSTEM_PROPERTY_PRODUCT, "");
    }

    private static String get(String key, String def) {
        String ret = def;

        // Above Android O it runs getprop and takes the first output line, trimmed. If there is no
        // output, readLine returns null, the exception is caught and def is returned. Older
        // releases call the hidden SystemProperties.get by reflection.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            Process process = null;
            try {
                process = Runtime.getRuntime().exec("getprop " + key);
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                ret = reader.readLine().trim();
                reader.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The child process is destroyed in every case, including after a failed read.
                if (process != null) process.destroy();
            }
        } else {
            try {
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                Method method = clazz.getMethod("get", String.class, String.class);

                // get is static, so it is invoked on no instance.
                ret = (String) method.invoke(null, key, def);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return ret;
    }
}
