/*
 * Asks a device-management server for this device's unlock state and turns the reply into a status
 * code. getDMServerUnlockStatus calls getUrlResponse, which tries getDMServerUrlResponse up to
 * three times with a one-second pause after each failure. Each attempt builds the query URL in
 * getUrlPath from the device ID, an AUTH digest and the action, registers a keystore-backed HTTPS
 * scheme for https URLs, and sends a GET. A successful attempt stores the leading digits of the
 * reply in mResponsStr, which getDMServerUnlockStatus then parses. mDeviceID and mDigest are
 * rewritten every time a URL is built.
 */
package com.teltario.unlock;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.teltario.unlock.device.DeviceFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.util.EntityUtils;

public class DMServerUnlock {
    private Context mContext;
    private String mDeviceID;
    private String mDigest;
    /**
     * Holds the trimmed reply of the last successful attempt; getDMServerUnlockStatus reads it
     * only after getUrlResponse has returned true.
     */
    private String mResponsStr;
    private int mConTimeoutMillis = 10000;
    private int mSoTimoutMillis = 10000;

    /**
     * Read from a system property once, when the instance's fields initialise, so changing the
     * property later does not affect an existing instance.
     */
    private String mAddress = SystemProperties.get("unlock.debug.server", "https://dm-server.example");
    private String mAddressLocal = "http://203.0.113.10:8787";
    private String mParam = "/DMServer/DeviceState";
    /**
     * Built during field initialisation from the two fields above, so it depends on mAddress and
     * mParam being declared before it.
     */
    private String mUrl = mAddress + mParam;

    private String mGetAction = "get";

    public DMServerUnlock(Context context) {
        mContext = context;
    }

    public int getDMServerUnlockStatus() {
        int result;

        // An empty Status means getUrlPath appends no STATUS parameter to the query.
        if (getUrlResponse(mGetAction, "")) {
            int numUnlock = Integer.parseInt(mResponsStr);

            /* The server returns a counter: 0 to 29 is reported as 1,
             exactly 30 as 0; any other value or no response as 10 (unknown). */
            if (numUnlock >= 0 && numUnlock < 30) {
                result = 1;
            } else if (numUnlock == 30) {
                result = 0;
            } else {
                result = 10;
            }
        } else {
            result = 10;
        }

        return result;
    }

    /**
     * Logs the count as 3, 2, 1. The sleep also follows the last failed attempt, so a complete
     * failure costs about three seconds on top of network time.
     */
    public boolean getUrlResponse(String Action, String Status) {
        for (int retry = 3; retry > 0; retry--) {
            Log.d("DMServerUnlock", "get DMServer Response retry count = " + retry);
            if (getDMServerUrlResponse(Action, Status))
                return true;
            waitOneSecond();
        }
        return false;
    }

    /**
     * Each attempt creates its own AndroidHttpClient and closes it in finally, so the HTTPS scheme
     * that addKeyStore registers lasts only for that attempt. Returns true only for status 200
     * with at least one digit counted before the first newline.
     */
    private boolean getDMServerUrlResponse(String Action, String Status) {
        HttpGet get = null;
        int line = 0;
        boolean response = false;
        String urlPath = getUrlPath(Action, Status);
        AndroidHttpClient client = AndroidHttpClient.newInstance(null);

        try {
            addKeyStore(client, urlPath);

            get = new HttpGet(urlPath);
            HttpResponse resp = client.execute(get);

            StatusLine statusLine = resp.getStatusLine();
            if (statusLine.getStatusCode() == 200) {
                // getResponseLength counts the digits up to and including the first newline, and
                // the substring keeps that many leading characters. For "17\n" the newline is at
                // index 2, two digits are counted, and mResponsStr becomes "17". A reply with no
                // newline gives indexOf -1, so the loop never runs, the length is 0 and the
                // attempt fails.
                String rs = EntityUtils.toString(resp.getEntity());
                line = getResponseLength(rs);
                Log.d("DMServerUnlock", "index of line: " + line);

                mResponsStr = rs.substring(0, line);
                Log.d("DMServerUnlock", "DM Server Response: " + mResponsStr);
                if (line == 0)
                    response = false;
                else
                    response = true;
            } else {
                Log.w("DMServerUnlock", "HttpURLConnection status code: "
                        + Integer.toString(statusLine.getStatusCode()));
            }
        } catch (IOException ioe) {
            // The stack trace is printed only when the debug property is set. Aborting the request
            // releases its connection before the client is closed.
            if (SystemProperties.getBoolean("debug.unlock.exp", false))
                ioe.printStackTrace();
            Log.e("DMServerUnlock", "IoExp @ connect to server.");
            if (get != null)
                get.abort();
        } finally {
            client.close();
        }

        if (response)
            return true;
        else
            return false;
    }

    /**
     * The loop bound is the index of the first newline, so the newline itself is checked but
     * counts as nothing. Digits anywhere in that range are counted, even if they are not
     * contiguous.
     */
    private int getResponseLength(String rs) {
        char[] c = rs.toCharArray();
        int num = 0;

        for (int index = 0; index <= rs.indexOf("\n"); index++) {
            switch (c[index]) {
                case '0': case '1': case '2': case '3': case '4':
                case '5': case '6': case '7': case '8': case '9':
                    num++;
                    break;
                default:
                    break;
            }
        }

        return num;
    }

    /**
     * An interruption is logged and swallowed, and the method returns early.
     */
    public static void waitOneSecond() {
        try {
            Thread.sleep(1000);
        }
        catch (InterruptedException e) {
            Log.w("DMServerUnlock", e);
        }
    }

    /**
     * Hashes the device ID, serial number and key through getSecretPW, so AUTH changes whenever
     * any of them changes. With the default address and action "get", the URL is mUrl +
     * "?id=<id>&AUTH=<digest>&ACTION=get".
     */
    private String getUrlPath(String Action, String Status) {
        String vendor_ids = DeviceFactory.getDeviceLayer().getSN();
        String kbx = DeviceFactory.getDeviceLayer().getKey();

        mDeviceID = getDeviceIMEI();

        mDigest = getSecretPW(mDeviceID + vendor_ids + kbx, "dm_server", "nEEd_query_STATe");

        String url = mUrl + "?id=" + mDeviceID
                + "&AUTH=" + mDigest + "&ACTION=" + Action;

        // Either debug property replaces the base with mAddressLocal. That address is plain http,
        // so addKeyStore then skips trust-store setup.
        if (SystemProperties.getBoolean("unlock.debug.showinfo", false)
                || SystemProperties.getBoolean("unlock.debug.all", false)) {
            url = mAddressLocal + mParam + "?id=" + mDeviceID
                    + "&AUTH=" + mDigest + "&ACTION=" + Action;
            Log.d("DMServerUnlock", "use local address ---- ");
        }

        if (!Status.equals("")) {
            url = url + "&STATUS=" + Status;
        }

        // Identifiers are written to the log only when one of the debug properties is set.
        if (SystemProperties.getBoolean("unlock.debug.showinfo", false)
                || SystemProperties.getBoolean("unlock.debug.all", false)) {
            Log.d("DMServerUnlock", "Device ID    : " + mDeviceID);
            Log.d("DMServerUnlock", "Serial Number: " + vendor_ids);
            Log.d("DMServerUnlock", "Unlock ID: " + DeviceFactory.getDeviceLayer().getID());
        }

        return url;
    }

    /**
     * True only when an active network exists, is connected and reports itself as available.
     */
    public boolean haveInternet() {
        boolean result;

        ConnectivityManager connManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            result = false;
        else
            if (!info.isAvailable())
                result = false;
            else
                result = true;

        return result;
    }

    /**
     * Tries a per-slot TelephonyManager for slot 0 through reflection and keeps the default
     * manager if the reflective call fails. When no device ID is returned, it falls back to the
     * Wi-Fi MAC with colons removed and upper-cased, e.g. "aa:bb:cc:dd:ee:ff" becomes
     * "AABBCCDDEEFF".
     */
    private String getDeviceIMEI() {
        String deviceImei;
        TelephonyManager tM;

        tM = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Method m = TelephonyManager.class.getDeclaredMethod(
                    "getTmBySlot",
                    int.class,
                    Context.class);
            tM = (TelephonyManager)m.invoke(
                    TelephonyManager.class,
                    0,
                    mContext);
        } catch (NoSuchMethodException e) { //ignore method not found
        } catch (IllegalAccessException e) { //ignore
        } catch (InvocationTargetException e) { //ignore
        }
        deviceImei = tM.getDeviceId();

        if (deviceImei == null) {
            WifiManager wM;
            WifiInfo wf;
            String macAddr;

            wM = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            wf = wM.getConnectionInfo();
            macAddr = wf.getMacAddress().replace(":", "").toUpperCase();

            return macAddr;
        }

        return deviceImei;
    }

    /**
     * Takes the MD5 of the platform-default-charset bytes and Base64-encodes it. A 16-byte MD5
     * digest always encodes to 24 characters ending in "==".
     */
    private static String getHash(String source)
            throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(source.getBytes());
        return new String(Base64.encodeBase64(digest.digest()));
    }

    /**
     * Concatenates the three inputs, hashes them, maps '+' to 'm' and '/' to 'f', and strips the
     * Base64 padding. Returns null if MD5 is unavailable, and string concatenation then puts
     * "null" in the AUTH parameter.
     */
    private static String getSecretPW(String password, String domain, String realm) {
        String ha1 = null;
        try {
            ha1 = getHash(password + domain + realm);
            ha1 = ha1.replace("+", "m").replace("/", "f");

            // Because the input is always a 16-byte MD5 digest, this first branch is the one
            // taken, leaving a 22-character digest.
            if (ha1.endsWith("==")) {
                ha1 = ha1.substring(0, ha1.length() - 2);
            } else if (ha1.endsWith("=")) {
                ha1 = ha1.substring(0, ha1.length() - 1);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return ha1;
    }

    /**
     * Acts only on https URLs. It loads a BKS trust store from a raw resource, derives the port
     * from the URL and registers an https scheme on this client. Any failure is logged, and the
     * client keeps its default https handling.
     */
    private void addKeyStore(AndroidHttpClient client, String urlPath) {
        if(urlPath.startsWith("https")) {
            try {
                KeyStore trustStore = KeyStore.getInstance("BKS");
                InputStream inTrust = mContext.getResources().openRawResource(R.raw.keystore);

                int hostPort;
                String hostAddr= urlPath.substring(urlPath.indexOf("://")
                        + "://".length());
                hostAddr = hostAddr.substring(0, hostAddr.indexOf("/"));
                /* parse port */
                if(hostAddr.contains(":")) {
                    hostPort = Integer.parseInt(hostAddr.substring(
                            hostAddr.indexOf(":") + 1));
                } else {
                    hostPort = 443;
                }

                try {
                    // The stream is closed in finally even when load throws.
                    trustStore.load(inTrust, "changeit".toCharArray());
                } finally {
                    try {
                        inTrust.close();
                    } catch(IOException ioe) {
                        Log.w("DMServerUnlock", ioe);
                    }
                }

                SSLSocketFactory socketFactory = new SSLSocketFactory(trustStore);
                Scheme sch = new Scheme("https", socketFactory, hostPort);
                client.getConnectionManager().getSchemeRegistry().register(sch);
            } catch (CertificateException ce) { //ignore
                Log.w("DMServerUnlock", ce);
            } catch (KeyStoreException kse) { //ignore
                Log.w("DMServerUnlock", kse);
            } catch (KeyManagementException kme) { //ignore
                Log.w("DMServerUnlock", kme);
            } catch (NoSuchAlgorithmException nsae) { //ignore
                Log.w("DMServerUnlock", nsae);
            } catch (UnrecoverableKeyException uke) { //ignore
                Log.w("DMServerUnlock", uke);
            } catch (FileNotFoundException fnfe) { //ignore
                Log.w("DMServerUnlock", fnfe);
            } catch(IOException ioe) { //ignore
                Log.w("DMServerUnlock", ioe);
            }
        }
    }

}
