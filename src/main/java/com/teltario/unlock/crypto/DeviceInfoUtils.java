/*
 * Gathers device identity values (IMEI, model, carrier, serial number) from telephony and system
 * properties, encrypts a string payload with an embedded RSA public key, and classifies the build
 * as CN/CTA or not. Most property getters try a primary key and fall back to an alternate when the
 * first comes back empty. encryptPayload takes the key from getPublicKey and hands it to
 * encryptWithKey, which decodes it through Base64Util and returns Base64 ciphertext. Failures in
 * that path are logged rather than thrown.
 */
package com.teltario.unlock.crypto;

import android.content.Context;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class DeviceInfoUtils {
    private static final String TAG = "UNL->NewServerUtils";

    /**
     * Computes a Luhn check digit by doubling the digits at odd indices, then appends it. For
     * "12", 1 + 2*2 = 5, so the digit is (10-5)%10 = 5, giving "125". A non-digit character makes
     * parseInt throw NumberFormatException.
     */
    private String appendLuhnCheckDigit(String id) {
        int sum = 0;

        for (int i = 0; i < id.length(); i++) {
            int n = Integer.parseInt(String.valueOf(id.charAt(i)));

            if (i % 2 != 0) {
                n *= 2;
                // A doubled digit of 10 to 18 contributes its tens digit plus its units digit,
                // e.g. 7*2 = 14 adds 1 + 4 = 5.
                sum += n / 10;
                n %= 10;
            }

            sum += n;
        }

        // The outer % 10 turns a sum already divisible by 10 into check digit 0 rather than 10.
        return id + (10 - sum % 10) % 10;
    }

    /**
     * @return {@code null} if failed
     */
    public String getImei(Context context) {
        String imei = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (tm != null) {
            // Only slot 0 is queried.
            String tmpImei = readDeviceId(tm, context, 0);

            // Only 14- or 15-character IDs are accepted; anything else leaves imei null.
            if (tmpImei != null && tmpImei.length() >= 14 && tmpImei.length() <= 15) {
                imei = tmpImei;
            }
        }

        // A 14-digit ID has no check digit, so one is computed and appended to make 15.
        if (imei != null && imei.length() == 14) {
            imei = appendLuhnCheckDigit(imei);
        }

        return imei;
    }

    private static String readDeviceId(TelephonyManager tm, Context context, int slotId) {
        return tm.getDeviceId(slotId);
    }

    public String getModel() {
        String model = SystemProperties.get("ro.product.vendor.model", "");
        if ("".equals(model)) {
            model = SystemProperties.get("ro.product.model", "");
        }
        return model;
    }

    public String getCarrier() {
        String carrier = SystemProperties.get("ro.product.carrier", "");
        if (carrier == null || "".equals(carrier)) {
            carrier = SystemProperties.get("ro.vendor.product.carrier", "");
        }
        return carrier;
    }

    public String getSerialNumber() {
        // Tries two vendor serial properties before falling back to ro.serialno.
        String serialNO = SystemProperties.get("persist.asus.serialno", "");
        if (serialNO == null || "".equals(serialNO)) {
            serialNO = SystemProperties.get("persist.vendor.asus.serialno", "");
        }
        if ("".equals(serialNO)) {
            serialNO = SystemProperties.get("ro.serialno", "");
        }
        return serialNO;
    }

    /**
     * Returns null for null or empty input and the Base64 ciphertext on success. It returns an
     * empty string if encryption throws, because rs starts as "" and the exception is only logged.
     */
    public String encryptPayload(String s) {
        if (s == null || "".equals(s)) {
            Log.d(TAG, "invalid param");
            return null;
        }

        String rs = "";
        String key = "";

        try {
            key = DeviceInfoUtils.getPublicKey();
        } catch (Exception e) {
            Log.d(TAG, "encryptByRSA get public key fail: " + e.getMessage());
        }

        try {
            rs = encryptWithKey(key, s);
        } catch (Exception e) {
            Log.d(TAG, "encryptByRSA encrypt fail: " + e.getMessage());
        }

        return rs;
    }

    public static String getPublicKey() {
        return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCaoViVEVKxXjaGp5H6Uf4+eU+dcVlBeBm5+YNJAdt4a300wVE15x7AV09Cd/2PwUePxodGixWPbiFTyqZo5SSybUyI66zQf5yhAVKqpXrlay+aJsCc3S93EXV2c0R1641fR36sO1JbE67K5p6ah4AgpxOHuFzP3PoFRC2l5GB8gwIDAQAB";
    }

    /**
     * Decodes the Base64 X.509 key, builds an RSA public key and encrypts with OAEP using SHA-256
     * and MGF1. One RSA block holds limited plaintext, so data longer than the key size allows
     * makes doFinal throw IllegalBlockSizeException. getBytes uses the platform default charset.
     */
    public static String encryptWithKey(String publicKey, String data)
            throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        byte[] keyBytes = Base64Util.decode(publicKey);
        X509EncodedKeySpec x509 = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey pubKey = keyFactory.generatePublic(x509);
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        byte[] cipherData = cipher.doFinal(data.getBytes());
        return Base64Util.encode(cipherData);
    }

    /**
     * Returns true on the first of three checks that matches, in order: the CTA security property
     * equals 1, the SKU starts with "cn" in any case, or the product name starts with "cn".
     * Otherwise it returns false.
     */
    public static boolean isCtaCnSku() {
        int prop = SystemProperties.getInt("persist.sys.cta.security", 0);
        // The vendor copy of the property is read only when the first reads 0.
        if (0 == prop) {
            prop = SystemProperties.getInt("persist.vendor.sys.cta.security", 0);
        }

        if (1 == prop) {
            Log.d(TAG, "CTA/CN sku.");
            return true;
        }

        String sku = SystemProperties.get("ro.build.asus.sku", "");
        if (sku == null || "".equals(sku)) {
            sku = SystemProperties.get("ro.vendor.build.asus.sku", "");
        }
        if (sku != null && sku.toLowerCase().startsWith("cn")) {
            Log.d(TAG, "sku = "+sku+", CN sku.");
            return true;
        }

        String name = SystemProperties.get("ro.product.vendor.name", "UnKnown");
        // "UnKnown" serves as the missing-value marker, so the fallback runs only when the vendor
        // name property is unset or empty.
        if ("UnKnown".equals(name)) {
            name = SystemProperties.get("ro.product.name", "");
        }
        if (name != null && name.toLowerCase().startsWith("cn")) {
            Log.d(TAG, "name = "+name+", CN sku.");
            return true;
        }

        Log.d(TAG, "sku = "+sku+", name = "+name+", not CTA/CN sku.");
        return false;
    }
}
