/*
 * Runs the unlock handshake with a device-management client and a remote server. waitForUnlock
 * broadcasts a registration request carrying the device ID, then polls for up to two minutes until
 * CredCpuIdReceiver stores the status and code sent back. It accepts only status "unlock success"
 * with a code that Base64-decodes to 292 bytes. It then calls doUnlock, which loads device
 * details, logs in with an encrypted IMEI and serial payload, and queries the unlock status. The
 * server URL, cookie and auth token are static, so each request sends whatever the previous
 * response set.
 */
package com.teltario.unlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.SystemProperties;
import android.util.Log;

import com.teltario.unlock.crypto.Base64Util;
import com.teltario.unlock.crypto.DeviceInfoUtils;
import com.teltario.unlock.device.DeviceFactory;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

public class NotifyDMServer {
    private Context context;
    /**
     * Required byte length of the Base64-decoded unlock code; waitForUnlock rejects any other
     * length.
     */
    public static int expectedUnlockLength = 292;
    private String unlockInfo;
    private String unlockStatus;
    private static String serverUrl = "";
    private static String authToken = "";
    private String unlockCode;
    /**
     * Volatile because the receiver sets it while waitForUnlock's loop reads it.
     */
    private static volatile boolean responseReceived;
    private String imei = "";
    private String cpuId = "";
    private String model = "";
    private String carrier = "";

    private static String cookie = "";//verification cookie
    private DeviceInfoUtils deviceInfo;
    /**
     * Static so the receiver can unregister itself through this reference.
     */
    private static CredCpuIdReceiver credReceiver;

    public NotifyDMServer(Context context) {
        this.context = context;
    }

    /**
     * For a body like {"token":"…"}, index+8 skips the word token and the three characters quote,
     * colon, quote. It keeps the next 32 characters. If fewer remain, substring throws.
     */
    private void parseToken(String s) {
        if (s.contains("token")) {
            authToken = s.substring(s.indexOf("token") + 8, s.indexOf("token") + 8 + 32);
        }
    }

    /**
     * getFirstHeader returns null when the header is absent, so getValue throws and the catch
     * keeps the previous cookie.
     */
    private void setCookie(HttpResponse response) {
        try {
            Header header = response.getFirstHeader("Set-Cookie");
            cookie = header.getValue();
        } catch (Exception e) {
            Log.d("UNL->NotifyServer", "response no \" Set-Cookie\" : " + e.getMessage());
        }
    }

    /**
     * Returns true only for HTTP 200 with a non-empty body; any other status, an IOException or an
     * empty body gives false.
     */
    private boolean sendToServer(String url) {
        HttpResponse response;
        AndroidHttpClient httpclient = AndroidHttpClient.newInstance(null);
        try {
            // Prepare a request object
            HttpPost httppost = null;
            try {
                httppost = new HttpPost(url);
                httppost.setHeader("Content-type", "application/x-www-form-urlencoded; charset=utf-8");
                // The cookie and token from earlier responses are sent back, which links the
                // status request to the login.
                if (!cookie.equals("")) {
                    httppost.setHeader("Cookie", cookie);
                }
                if (!authToken.equals("")) {
                    httppost.setHeader("AuthToken", authToken);
                }
                // Execute the request
                response = httpclient.execute(httppost);
                setCookie(response);
                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    // Get hold of the response entity
                    HttpEntity entity = response.getEntity();
                    String entityStr = EntityUtils.toString(entity);
                    // the response carries the auth token, so only its length is logged
                    Log.d("UNL->NotifyServer", "resp.Entity length : " + entityStr.length());
                    // The token is parsed before the empty check, so a non-empty body can still
                    // leave authToken unchanged.
                    parseToken(entityStr);
                    if (entityStr.length() > 0) {
                        Log.d("UNL->NotifyServer", "DM Server Response received");
                    } else {
                        return false;
                    }
                    return true;
                } else {
                    Log.w("UNL->NotifyServer", "HttpURLConnection status code: " + Integer.toString(statusLine.getStatusCode()));
                }
            } catch (IOException e) {
                if (SystemProperties.getBoolean("debug.unlock.exp", false) ||
                        SystemProperties.getBoolean("unlock.debug.all", false)) {
                    e.printStackTrace();
                }
                Log.e("UNL->NotifyServer", "IoExp @ connect to server.");
                if (httppost != null) {
                    httppost.abort();
                }
            }
            return false;
        } finally {
            // Each call builds and closes its own client, so no connection carries over between
            // attempts.
            httpclient.close();
        }
    }

    /**
     * Escapes only the three Base64 characters that clash with query syntax, e.g. "a+b/c=" becomes
     * "a%2Bb%2Fc%3D"; an empty input gives "".
     */
    private String urlEncode(String s) {
        String s1 = "";
        if (!s.equals("")) {
            s1 = s.replace("+", "%2B").replace("/", "%2F").replace("=", "%3D");
        }
        return s1;
    }

    /**
     * Makes at most 3 attempts and pauses one second after each failure, including the last.
     */
    private boolean sendToServerWithRetry(String s) {
        int retries = 3;
        while (retries > 0) {
            Log.d("UNL->NotifyServer", "Notify DMServer Response retry count = " + retries);
            --retries;
            if (sendToServer(s)) {

                return true;
            }

            pauseBriefly();
        }
        return false;
    }

    public static void pauseBriefly() {
        try {
            // An interrupt is only logged; sleep clears the thread's interrupted flag when it
            // throws.
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            Log.w("UNL->NotifyServer", e);
        }
    }

    /**
     * Encrypts "imei#serial#UnlockTool". An empty result returns false without any network call.
     * model and carrier are URI-encoded, while imei is appended as it is.
     */
    private boolean sendCredentialAndCpuIdForLogin() {
        // send request to server
        String credentialCpuId = imei + "#" + cpuId + "#UnlockTool";
        String encCredentialCpuId = deviceInfo.encryptPayload(credentialCpuId);
        String encCredentialCpuIdEncoded = urlEncode(encCredentialCpuId);
        String url = "";
        if (!encCredentialCpuIdEncoded.equals("")) {
            encCredentialCpuIdEncoded = urlEncode(encCredentialCpuId);
            url = serverUrl + "/login" + "?credData=" + encCredentialCpuIdEncoded + "&imei="
                    + imei + "&model=" + Uri.encode(model)
                    + "&carrier=" + Uri.encode(carrier);
            return sendToServerWithRetry(url);
        } else {
            return false;
        }
    }

    /**
     * Depends on the cookie and token that the login request stored.
     */
    private boolean checkUnlockstatus(){
        String url = serverUrl + "/unlock/status" + "?status=1";
        return sendToServerWithRetry(url);
    }

    /**
     * Resets the code to "0" and the flag to false before broadcasting, so a reply from an earlier
     * round is not taken as this one's. setClassName sends the intent only to the named receiver
     * class.
     */
    private void notifyDmClient() {
        unlockCode = "0";
        responseReceived = false;
        Intent registrationErrorIntent = new Intent();
        registrationErrorIntent.setClassName("com.teltario.dm","com.teltario.dm.c2dm.C2DMReceiver");
        registrationErrorIntent.setAction("com.teltario.unlock.intent.REGISTRATION");
        DeviceLayer config = DeviceFactory.getDeviceLayer();
        registrationErrorIntent.putExtra("registration_cpu_id", config.getID());
        context.sendBroadcast(registrationErrorIntent);
        Log.d("UNL->NotifyServer", "Notify DM Client Successfully");
    }

    public class CredCpuIdReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            unlockInfo = intent.getStringExtra("unlock_info");

            // "unlock success;;QUJD" gives status "unlock success" and code "QUJD". A missing
            // extra becomes "", which gives an empty status and an empty code.
            String[] unlockInfoArray = (unlockInfo == null ? "" : unlockInfo).split(";;");
            unlockStatus = unlockInfoArray[0];
            unlockCode = unlockInfoArray.length > 1 ? unlockInfoArray[1] : "";

            Log.d("UNL->NotifyServer", "unlock recieve successfully, ready to unlock");
            responseReceived = true;
            context.unregisterReceiver(credReceiver);
        }
    }

    public String getUnlockCode() {
        return unlockCode;
    }

    public void initDeviceInfo(){
        deviceInfo = new DeviceInfoUtils();
        // The unlock.debug.server property overrides the URL; otherwise the CTA China SKU check
        // picks one of two servers.
        serverUrl = SystemProperties.get("unlock.debug.server",
                DeviceInfoUtils.isCtaCnSku()? "https://mdm-cn.vendor.example/":"https://dm.vendor.example/");
        imei = deviceInfo.getImei(context);
        cpuId = deviceInfo.getSerialNumber();
        model = deviceInfo.getModel();
        carrier = deviceInfo.getCarrier();
    }

    public boolean startUnlockWait() {
        return waitForUnlock();
    }

    public boolean waitForUnlock() {
        // notify DMClient to wait for the unlockCode. waiting for broadcast wacke us up
        notifyDmClient();
        credReceiver = new CredCpuIdReceiver();
        // Only senders holding the SEND_UNLOCK_INFO permission can deliver this broadcast.
        context.registerReceiver(credReceiver,
                new IntentFilter("com.teltario.unlock.intent.RETRY_SEND_CRED_CPU_ID"),
                "com.teltario.unlock.permission.SEND_UNLOCK_INFO", null);
        //waitForCheckTime
        long startTime = System.currentTimeMillis();

        while (responseReceived == false) {
            // 2 * 60 * 1000 = 120000 ms; on timeout it unregisters the receiver itself, since
            // onReceive never ran.
            if (System.currentTimeMillis() - startTime > 2 * 60 * 1000) { // 2 minute break out
                context.unregisterReceiver(credReceiver);
                return false;
            } else {
                DMServerUnlock.waitOneSecond();
            }
        }

        //after waiting, do unlock
        byte[] unlockInfoDecrypt = Base64Util.decode(unlockCode);
        int unlockLength = unlockInfoDecrypt.length;
        // Logs the difference from the expected length, so 0 means a match.
        Log.d("UNL->NotifyServer", "========== ***unlock length*** ========== " + (unlockLength-expectedUnlockLength));
        if (this.unlockStatus.equals("unlock success") && unlockLength
                == expectedUnlockLength) {
            return doUnlock();
        } else {
            return false;
        }
    }

    public boolean doUnlock() {
        // Device details are loaded here, so the login URL uses fresh IMEI, serial, model and
        // carrier values.
        initDeviceInfo();
        if (sendCredentialAndCpuIdForLogin() == true){
            return checkUnlockstatus();
        } else{
            return false;
        }
    }
}
