/*
 * Starts the component: it binds the service, waits up to two minutes for the binding, sets up the
 * HTTP client and logging, and then reports a recorded failure if needed. init blocks its caller,
 * polling BindService once a second. If the bind times out, it returns before any HTTP setup. The
 * unlock_tag flag in the "data" preferences is cleared right after ReturnFail.returnDM is started,
 * so each time the flag is set, one report is sent.
 */
package com.teltario.unlock;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.teltario.unlock.net.Viselog.ViseLog;
import com.teltario.unlock.net.Viselog.inner.LogcatTree;
import com.teltario.unlock.net.http.ViseHttp;
import com.teltario.unlock.net.http.interceptor.HttpLogInterceptor;
import com.teltario.unlock.utils.BindService;
import com.teltario.unlock.utils.ServiceUtils;

import retrofit2.converter.gson.GsonConverterFactory;

public class Init {
    /**
     * Two minutes, as for the other waits on the DM side; each poll sleeps 1000 ms.
     */
    private static final long LIMIT_TIME = 1000 * 60 * 2;
    private static final String TAG = "UNL->Init";
    private static final String UNLOCK_TAG = "unlock_tag";

    private SharedPreferences pref;

    public void init(Context context) {
        pref = context.getSharedPreferences("data", Context.MODE_PRIVATE);

        // The call with the context comes before the loop, which then polls the no-argument
        // getInstance for the connected service.
        BindService.getInstance(context);

        long startTime = System.currentTimeMillis();

        while (BindService.getInstance().getUnlockService() == null) {
            if (System.currentTimeMillis() - startTime <= LIMIT_TIME) {
                try{
                    Thread.sleep(1000);
                } catch (InterruptedException e){
                    Log.w(TAG, e);
                }
            } else {
                // Returning here leaves ViseHttp unconfigured and unlock_tag untouched, so a later
                // init call tries the report again.
                Log.e(TAG, "bind service time out!");
                return;
            }
        }

        ServiceUtils serviceUtils = ServiceUtils.getInstance();

        Log.d(TAG, "get serviceUtils");

        initHttp(context, serviceUtils);

        Log.d(TAG, "get initHttp");

        // With the default false, nothing is sent until the flag has been set. The flag is cleared
        // without waiting for the login callback.
        if (pref.getBoolean(UNLOCK_TAG, false)) {
            Log.d(TAG, "post fail message");
            new ReturnFail().returnDM(context);
            pref.edit().putBoolean(UNLOCK_TAG, false).apply();
        }
    }

    private void initHttp(Context context, ServiceUtils serviceUtils) {
        ViseHttp.init(context);
        // The SKU check picks one of two base URLs; relative paths such as "login" and
        // "unlock/register" resolve against it.
        String URL = serviceUtils.isCNSku() ? "https://cn.device-manager.example/" :
                "https://device-manager.example/";

        ViseHttp.CONFIG()
                .baseUrl(URL)
                .TokenSet(context)
                .setCookie(true)
                .converterFactory(GsonConverterFactory.create())
                .interceptor(new HttpLogInterceptor().setLevel(HttpLogInterceptor.Level.BODY));

        ViseLog.getLogConfig().configAllowLog(true)
                .configShowBorders(false);
        ViseLog.plant(new LogcatTree());
    }
}
