/*
 * Checks a password against the first Google account on the device by posting it to the
 * ClientLogin endpoint; HTTP 200 counts as success. getGoogleAccount must run first so that
 * mAccountID is set, and setPassWord supplies mPassWD. doGoogleVerify builds a fresh client on
 * each call and shuts its connection manager down afterwards.
 */
package com.teltario.unlock;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class GoogleVerify {
    private Account mAccount;
    private String mAccountID;
    private String mPassWD;
    private HttpResponse mClientLoginResponse;
    private int mMaxTotalConnections = 100;
    private DefaultHttpClient mHttpclient;
    private UrlEncodedFormEntity mEntity;

    private Context mContext;

    public GoogleVerify(Context context) {
        mContext = context;
    }
    public void setPassWord(String password) {
        mPassWD = password;
    }

    /**
     * Takes the first account of type "com.google" and caches its name in mAccountID for the login
     * form. Returns null and leaves earlier fields untouched when there is no such account.
     */
    public String getGoogleAccount() {
        AccountManager mgr = AccountManager.get(mContext);
        Account[] accts = mgr.getAccountsByType("com.google");

        if(accts != null && accts.length != 0) {
            mAccount = accts[0];
            mAccountID = mAccount.name;   //the account id
            return mAccountID;
        } else {
            Log.w("GoogleVerify", "no google account");
            return null;
        }
    }

    public boolean doGoogleVerify() {
        return doGoogleLoginVerify();
    }

    /**
     * Builds a new client each call, with HTTP/1.1 and a scheme registry for http on port 80 and
     * https on port 443 using the default SSL socket factory.
     */
    private boolean doGoogleLoginVerify() {

        // Create and initialize HTTP parameters
        HttpParams hparams = new BasicHttpParams();
        ConnManagerParams.setMaxTotalConnections(hparams, mMaxTotalConnections);
        HttpProtocolParams.setVersion(hparams, HttpVersion.HTTP_1_1);

        // Create and initialize scheme registry
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));
        // Create an HttpClient with the ThreadSafeClientConnManager.
        ClientConnectionManager conManager = new
                ThreadSafeClientConnManager(hparams, registry);
        mHttpclient = new DefaultHttpClient(conManager, hparams);

        // The form carries the cached account name and the stored password, so both setters must
        // have run before this call.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("accountType", "HOSTED_OR_GOOGLE"));
        nameValuePairs.add(new BasicNameValuePair("Email", mAccountID));
        nameValuePairs.add(new BasicNameValuePair("Passwd", mPassWD));
        nameValuePairs.add(new BasicNameValuePair("service", "ah"));
        nameValuePairs.add(new BasicNameValuePair("source", "Android"));

        HttpPost clientLogin = new HttpPost(
                "https://www.google.com/accounts/ClientLogin");
        try {
            mEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
            clientLogin.setEntity(mEntity);
            mClientLoginResponse = mHttpclient.execute(clientLogin);

        } catch (UnsupportedEncodingException e) {
            // Encoding, protocol and I/O failures all report false. The finally block still shuts
            // the connection manager down.
            return false;
        } catch (ClientProtocolException e) {
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            conManager.shutdown();
        }

        // Reads the status line after shutdown; execute has already parsed it, so no open
        // connection is needed here.
        if (mClientLoginResponse.getStatusLine().getStatusCode() == 200) {
            return true;
        } else {
            return false;
        }
    }

}
