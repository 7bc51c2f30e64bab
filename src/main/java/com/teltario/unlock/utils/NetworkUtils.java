/*
 * Builds an encrypted credential from device identifiers. getCred joins the IMEI and SSN from
 * ServiceUtils with a fixed suffix, and encryptByRSA encrypts that text with the embedded RSA
 * public key using OAEP with SHA-256, returning Base64 ciphertext. The singleton captures
 * ServiceUtils when first built, so ServiceUtils, and through it BindService, must be set up
 * before it is first used. retCode lists numeric status codes.
 */
package com.teltario.unlock.utils;

import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class NetworkUtils {

    private static final String TAG = "UNL->NetworkUtils";

    private ServiceUtils serviceUtils;
    private static NetworkUtils mInstance;
    /**
     * The Base64 text of an X.509 encoded RSA public key.
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCaoViVEVKxXjaGp5H6Uf4+eU+dcVlBeBm5+YNJAdt4a300wVE15x7AV09Cd/2PwUePxodGixWPbiFTyqZo5SSybUyI66zQf5yhAVKqpXrlay+aJsCc3S93EXV2c0R1641fR36sO1JbE67K5p6ah4AgpxOHuFzP3PoFRC2l5GB8gwIDAQAB";
    private static final String KEY_ALGORITH_OAEP = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";

    public static NetworkUtils getInstance() {
        if (mInstance == null) {
            mInstance = new NetworkUtils();
        }
        return mInstance;
    }

    private NetworkUtils() {
        this.serviceUtils = ServiceUtils.getInstance();
    }

    /**
     * Each constant keeps its code both as an int and as a decimal string, but only the int has a
     * getter.
     */
    public enum retCode {
        GET_RET_CODE_OK(200),
        UNAUTHORIZED (401),
        SESSION_TIME_OUT(407)
        ;
        private int mErrCode;
        private String mErrCodeStr;

        retCode(int errCode) {
            mErrCode = errCode;
            mErrCodeStr = String.valueOf(mErrCode);
        }

        public int getErrCode() {
            return mErrCode;
        }
    }

    public String getCred() {
        // Java string concatenation turns a null identifier into the text "null", so a null IMEI
        // with SSN "A1" gives "null#A1#UnlockTool".
        String cred = serviceUtils.getIMEI()+"#"+serviceUtils.getSSN()+"#UnlockTool";
        return encryptByRSA(cred);
    }

    /**
     * Returns null for null or empty input, and an empty string when encryption throws, so callers
     * must handle both results.
     */
    public String encryptByRSA(String str) {
        if (null == str || "".equals(str)) {
            Log.d(TAG, "invalid param");
            return null;
        }
        String strRet = "";
        String strPublicKey = "";

        try {
            strPublicKey = getStrPublicKey();
        } catch (Exception e) {
            Log.d(TAG, "encryptByRSA get public key fail: " + e.getMessage());
        }

        try {
            strRet = encryptByPublicKey(strPublicKey, str);
        } catch (Exception e) {
            Log.d(TAG, "encryptByRSA encrypt fail: " + e.getMessage());
        }
        return strRet;
    }

    /**
     * OAEP padding is randomized, so encrypting the same text twice gives different ciphertext.
     * Input longer than the key's OAEP limit makes doFinal throw, and encryptByRSA turns that into
     * an empty result.
     */
    public static String encryptByPublicKey(String publicKey, String str) throws Exception {
        byte[] bytesPublic = EncryptBase.decodeBase64(publicKey);
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(bytesPublic);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicK = keyFactory.generatePublic(x509EncodedKeySpec);
        Cipher cipher = Cipher.getInstance(KEY_ALGORITH_OAEP);
        cipher.init(Cipher.ENCRYPT_MODE, publicK);
        // getBytes uses the platform default charset, which on Android is UTF-8.
        byte[] byteEn = cipher.doFinal(str.getBytes());
        return EncryptBase.encodeBase64(byteEn);
    }

    public static String getStrPublicKey() {
        return PUBLIC_KEY;
    }


}
