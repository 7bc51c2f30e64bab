/*
 * Registers the device with the remote service in two chained POST steps and blocks the caller
 * until they finish. register resets the shared NOTIFY_FLAG to -1 and starts login; a successful
 * login stores the connect token through TokenUtil and then calls getToken, whose reply is checked
 * by verifySecretCpuID. Every callback outcome writes a code into NOTIFY_FLAG, and register polls
 * it once a second for up to two minutes. The code shows the stage: 10000 plus the code for login
 * errors, 20000 plus the code for token errors, 2000 or 2001 from verification or timeout, and 200
 * for success.
 */
package com.teltario.unlock;

import android.content.Context;
import android.util.Log;

import com.teltario.unlock.bean.LoginBean;
import com.teltario.unlock.bean.RegisterBean;
import com.teltario.unlock.net.common.TokenUtil;
import com.teltario.unlock.net.http.ViseHttp;
import com.teltario.unlock.net.http.callback.ACallback;
import com.teltario.unlock.net.http.request.PostRequest;
import com.teltario.unlock.utils.NetworkUtils;
import com.teltario.unlock.utils.ServiceUtils;
import com.teltario.unlock.utils.Utils;

public class DMRegister {
    private static final String TAG = "UNL->DMRegister";
    private static final String PARAM_UNLOCK = "unlock/register";
    private static final String PARAM_LOGIN = "login";
    private static final String PARAM_ISN = "ISN";
    private static final String PARAM_apkVer = "apkVersion";
    private static final String PARAM_KeyIndex = "keyIndex";
    private static final String PARAM_CRED = "credData";
    private static final String PARAM_IMEI = "imei";
    private static final String PARAM_MODEL = "model";
    private static final String PARAM_CARRIER = "carrier";
    /**
     * 1000 * 60 * 2 = 120000 ms, the longest register waits for the callbacks before it reports
     * 2001.
     */
    private static final long BOUNDARY_TIME = 1000 * 60 * 2;

    private NetworkUtils networkUtils;
    private ServiceUtils serviceUtils;
    private TokenUtil tokenUtil;

    /**
     * Written by the HTTP callbacks and read by the polling loop, so it is volatile for visibility
     * across threads; -1 means no result yet. Being static, it is one value shared by every
     * DMRegister instance.
     */
    private static volatile int NOTIFY_FLAG = -1;
    /**
     * Set only by a successful token reply and cleared at the start of each register call.
     */
    private String secretToken;

    /**
     * True only when the whole chain ends with 200; any error code or the 2001 timeout gives
     * false.
     */
    public boolean registerDMServer(Context context){
        NOTIFY_FLAG = -1;
        return register(context) == 200;
    }

    public int register(Context context){
        NOTIFY_FLAG = -1;
        // Clearing both first means the getters never report a previous attempt's values once a
        // new attempt has started.
        secretToken = null;

        networkUtils = NetworkUtils.getInstance();
        serviceUtils = ServiceUtils.getInstance();
        tokenUtil = TokenUtil.getInstance(context);
        // Returns -1 before any request is sent; the polling loop below never returns -1, so this
        // value means no attempt was made.
        if (networkUtils == null) {
            Log.d(TAG, "network utils is null");
            return -1;
        }

        // login only issues the request and returns; results come through callbacks, and the loop
        // below is what makes register wait for them.
        login();

        long startTime = System.currentTimeMillis();

        // If no callback writes a value, the first check after 120000 ms have passed sets 2001 and
        // leaves the loop. An interrupt is only logged, and waiting continues.
        while (NOTIFY_FLAG == -1){
            if (System.currentTimeMillis() - startTime <= BOUNDARY_TIME) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.w(TAG, e);
                }
            } else {
                NOTIFY_FLAG = 2001;
                break;
            }
        }

        return NOTIFY_FLAG;
    }

    private void login(){
        String cpuID = networkUtils.getCred();
        String imei = serviceUtils.getIMEI();
        String model = serviceUtils.getModel();
        String carrier = serviceUtils.getCarrier();
        // Escapes +, / and = so the credential keeps those characters literally inside a
        // form-urlencoded parameter.
        cpuID = toURLSafe(cpuID);
        ViseHttp.POST(PARAM_LOGIN)
                .addHeader("Content-type", "application/x-www-form-urlencoded; charset=utf-8")
                .addUrlParam(PARAM_CRED, cpuID)
                .addUrlParam(PARAM_IMEI, imei)
                .addUrlParam(PARAM_MODEL, model)
                .addUrlParam(PARAM_CARRIER, carrier)
                .request(new ACallback<LoginBean>() {
                    @Override
                    public void onSuccess(LoginBean data) {
                        // On this path NOTIFY_FLAG stays -1, so the wait continues until
                        // getToken's callbacks decide the result.
                        if (data.getRetCode() == NetworkUtils.retCode.GET_RET_CODE_OK.getErrCode()) {
                            Log.d(TAG, "Login success");
                            String token = data.getDateBean().getToken();
                            tokenUtil.setConnectTokenValue(token);
                            getToken();
                        } else {
                            Log.w(TAG, "Login error !!! retCode : " + data.getRetCode() + " message : " + data.getMessage());
                            // For example, a login reply with retCode 401 leaves 10401 for
                            // register to return.
                            NOTIFY_FLAG = 10000 + data.getRetCode();
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        Log.w(TAG, "login http fail!!! errCode : " + errCode + " errMsg : " + errMsg);
                        NOTIFY_FLAG = 10000 + errCode;
                    }
                });
    }

    private void getToken(){
        String isn = serviceUtils.getISN();
        PostRequest request = ViseHttp.POST(PARAM_UNLOCK)
                .addHeader("Content-type", "application/x-www-form-urlencoded; charset=utf-8");
        request
                .addParam(PARAM_ISN, isn)
                .addParam(PARAM_apkVer, "1.0")
                .addParam(PARAM_KeyIndex, "1")
                .request(new ACallback<RegisterBean>() {

            @Override
            public void onSuccess(RegisterBean data) {
                if (data.getRetCode() == NetworkUtils.retCode.GET_RET_CODE_OK.getErrCode()) {
                    secretToken = data.getSecrettoken();
                    Log.d(TAG, "get token response success");
                    // 200 is written only after verification, so a polling caller never sees
                    // success for a token that verifySecretCpuID rejects with 2000 or 2001.
                    if (verifySecretCpuID()) {
                        NOTIFY_FLAG = data.getRetCode();
                    } else {
                        // verifySecretCpuID has already written 2000 or 2001 here, so the polling
                        // loop still ends; secretToken keeps the rejected value.
                        Log.e(TAG, "verify failed!");
                    }
                } else {
                    Log.w(TAG, "get token error !!! retCode : " + data.getRetCode());
                    // For example, a token-step retCode of 500 gives 20500; HTTP failures below
                    // get the same 20000 offset.
                    NOTIFY_FLAG = 20000 + data.getRetCode();
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                Log.w(TAG, "get token http fail!!! errCode : " + errCode + " errMsg : " + errMsg);
                NOTIFY_FLAG = 20000 + errCode;
            }
        });
    }

    /**
     * Empty input comes back as "", and a null input throws at equals. For example, "ab+c/d="
     * becomes "ab%2Bc%2Fd%3D".
     */
    private String toURLSafe(String cpuId) {
        if (!cpuId.equals("")) {
            cpuId = cpuId.replace("+", "%2B");
            cpuId = cpuId.replace("/", "%2F");
            cpuId = cpuId.replace("=", "%3D");
        } else return "";

        return cpuId;
    }

    /**
     * May return a token that verification rejected; a getNotifyFlag of 200 is what marks it as
     * accepted.
     */
    public String getSecretToken() {
        return secretToken;
    }

    public int getNotifyFlag() {
        return NOTIFY_FLAG;
    }

    /**
     * Passes only when the hex token decodes to at least 256 bytes. The literal "0000" gives
     * 2000, and anything else shorter gives 2001.
     */
    private boolean verifySecretCpuID() {
        if (secretToken == null) {
            NOTIFY_FLAG = 2001;
            return false;
        }

        // The length is counted in decoded bytes, so the 256-byte bound needs a token of 512 hex
        // characters.
        byte[] encrypted = Utils.fromHexString(secretToken);
        int length = encrypted.length;
        Log.d(TAG, "========== ***unlock length*** ========== " + length);

        if (length >= 256) {
            return true;
        } else {
            if (secretToken.equals("0000")) {
                Log.w(TAG, "return secretToken is 0000 !");
                NOTIFY_FLAG = 2000;
            } else NOTIFY_FLAG = 2001;
            return false;
        }
    }
}
