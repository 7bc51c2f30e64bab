/*
 * Stand-in for the DM client app (com.teltario.dm), which is not on this machine: its receiver takes
 * the unlock tool's registration broadcast with the CPU ID, asks the DM server for this device's
 * unlock code and answers with "status;;code" in the broadcast the tool waits for. The server's
 * address is the same setting the tool reads, unlock.debug.server.
 */
package com.teltario.dm.c2dm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemProperties;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class C2DMReceiver extends BroadcastReceiver {

    public static final String REGISTRATION = "com.teltario.unlock.intent.REGISTRATION";
    public static final String UNLOCK_INFO = "com.teltario.unlock.intent.RETRY_SEND_CRED_CPU_ID";

    /**
     * Registers the client's receiver and grants the client the permission that the tool asks of
     * the sender of its answer, as installing the DM client app does.
     */
    public static void install(Context context) {
        shadowOf((Application) context.getApplicationContext())
                .grantPermissions("com.teltario.unlock.permission.SEND_UNLOCK_INFO");
        context.getApplicationContext().registerReceiver(new C2DMReceiver(), new IntentFilter(REGISTRATION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String cpuId = intent.getStringExtra("registration_cpu_id");
        new Thread(() -> context.sendBroadcast(new Intent(UNLOCK_INFO).putExtra("unlock_info", askServer(cpuId))))
                .start();
    }

    private static String askServer(String cpuId) {
        try {
            URL url = new URL(SystemProperties.get("unlock.debug.server", "") + "/unlock/code?cpu_id="
                    + URLEncoder.encode(String.valueOf(cpuId), StandardCharsets.UTF_8));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return "unlock fail;;" + status;
            }
            try (InputStream in = connection.getInputStream()) {
                return "unlock success;;" + new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return "unlock fail;;000";
        }
    }
}
