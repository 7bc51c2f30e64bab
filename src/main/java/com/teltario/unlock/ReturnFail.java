/*
 * Logs in to the server again so that a failure can be reported. returnDM loads its helpers, then
 * login collects the same device fields as DMRegister's login, escapes the credential and posts
 * them. A successful reply stores the connect token through TokenUtil. Unlike DMRegister, nothing
 * waits for the callbacks and no result code is kept: returnDM returns once the request is issued,
 * and errors are only logged. returnFail is separate from this path; it posts to an empty path
 * with no fields and ignores both outcomes.
 */
package com.teltario.unlock;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.teltario.unlock.bean.LoginBean;
import com.teltario.unlock.net.common.TokenUtil;
import com.teltario.unlock.net.http.ViseHttp;
import com.teltario.unlock.net.http.callback.ACallback;
import com.teltario.unlock.net.http.request.PostRequest;
import com.teltario.unlock.utils.NetworkUtils;
import com.teltario.unlock.utils.ServiceUtils;

public class ReturnFail{
    private static final String TAG = "UNL->ReturnFail";
    private static final String PARAM_LOGIN = "login";
    private static final String PARAM_CRED = "credData";
    private static final String PARAM_IMEI = "imei";
    private static final String PARAM_MODEL = "model";
    private static final String PARAM_CARRIER = "carrier";

    private NetworkUtils networkUtils;
    private ServiceUtils serviceUtils;
    private TokenUtil tokenUtil;
    private SharedPreferences pref;

    /**
     * The helper fields must be set before login runs, because login reads networkUtils,
     * serviceUtils and tokenUtil directly.
     */
    public void returnDM(Context context){
        pref = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        networkUtils = NetworkUtils.getInstance();
        serviceUtils = ServiceUtils.getInstance();
        tokenUtil = TokenUtil.getInstance(context);

        login();
    }

    /**
     * The four fields and the escaping match DMRegister.login, so the server receives the same
     * login request either way.
     */
    private void login() {
        String cpuID = networkUtils.getCred();
        String imei = serviceUtils.getIMEI();
        String model = serviceUtils.getModel();
        String carrier = serviceUtils.getCarrier();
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
                        // The success branch is the only outcome with an effect: it replaces the
                        // stored connect token. It does not start a token request as DMRegister
                        // does.
                        if (data.getRetCode() == NetworkUtils.retCode.GET_RET_CODE_OK.getErrCode()) {
                            Log.d(TAG, "Login1 success");
                            String token = data.getDateBean().getToken();
                            tokenUtil.setConnectTokenValue(token);
                        } else {
                            Log.w(TAG, "Login1 error !!! retCode : " + data.getRetCode() + " message : " + data.getMessage());
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        // A failed request leaves any token already stored by TokenUtil in place.
                        Log.w(TAG, "login http fail!!! errCode : " + errCode + " errMsg : " + errMsg);
                    }
                });
    }

    private void returnFail() {
        PostRequest request = ViseHttp.POST("")
                .addHeader("Content-type", "application/x-www-form-urlencoded; charset=utf-8");
        request
                .request(new ACallback<String>() {

                    @Override
                    public void onSuccess(String data) {

                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {

                    }
                });
    }

    /**
     * Same escaping as in DMRegister: "" comes back unchanged, a null input throws at equals, and
     * +, / and = become %2B, %2F and %3D.
     */
    private String toURLSafe(String cpuId) {
        if (!cpuId.equals("")) {
            cpuId = cpuId.replace("+", "%2B");
            cpuId = cpuId.replace("/", "%2F");
            cpuId = cpuId.replace("=", "%3D");
        } else return "";

        return cpuId;
    }
}
