/*
 * Reports status "1" to the unlock/status endpoint and blocks until a reply arrives or two minutes
 * pass. sendStatus resets SEND_FLAG to -1, starts send, and polls once a second. The callbacks
 * write 200 on success or 30000 plus the server or HTTP code, and a timeout writes 2001. Only 200
 * makes sendStatus return true.
 */
package com.teltario.unlock;

import android.util.Log;

import com.teltario.unlock.bean.SendStateBean;
import com.teltario.unlock.net.http.ViseHttp;
import com.teltario.unlock.net.http.callback.ACallback;
import com.teltario.unlock.net.http.request.PostRequest;
import com.teltario.unlock.utils.NetworkUtils;

public class SendStatus {
    private static final String TAG = "UNL->SendStatus";
    private static final String PARAM_UNLOCK = "unlock/status";
    private static final String PARAM_STATUS = "status";
    private static final long BOUNDARY_TIME = 1000 * 60 * 2;

    /**
     * Unlike DMRegister's static flag, this one belongs to each instance. It is volatile so the
     * loop sees writes from the callback thread.
     */
    private volatile int SEND_FLAG;

    public boolean sendStatus() {
        SEND_FLAG = -1;
        send();

        long startTime = System.currentTimeMillis();

        while (SEND_FLAG == -1) {
            // The time check comes before the sleep, so the wait ends on the first check after
            // 120000 ms, with 2001.
            if (System.currentTimeMillis() - startTime > BOUNDARY_TIME) {
                SEND_FLAG = 2001;
                break;
            } else {

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.w(TAG, e);
                }
            }
        }

        return SEND_FLAG == 200;
    }

    private void send() {
        PostRequest request = ViseHttp.POST(PARAM_UNLOCK)
                .addHeader("Content-type", "application/x-www-form-urlencoded; charset=utf-8");
        request
                .addParam(PARAM_STATUS, "1")
                .request(new ACallback<SendStateBean>() {
                    @Override
                    public void onSuccess(SendStateBean data) {
                        if (data.getRetCode() == NetworkUtils.retCode.GET_RET_CODE_OK.getErrCode()) {
                            Log.d(TAG, "Send state success");
                            SEND_FLAG = data.getRetCode();
                        } else {
                            Log.w(TAG, "Send state error !!! retCode : " + data.getRetCode());
                            // For example, retCode 404 gives 30404; an HTTP failure with code 500
                            // gives 30500.
                            SEND_FLAG = 30000 + data.getRetCode();
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        Log.w(TAG, "send state http fail!!! errCode : " + errCode + " errMsg : " + errMsg);
                        SEND_FLAG = 30000 + errCode;
                    }
                });
    }
}
