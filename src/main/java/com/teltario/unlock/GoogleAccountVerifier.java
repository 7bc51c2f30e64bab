/*
 * Checks a password against the first Google account on the device by posting both to Google's
 * ClientLogin endpoint over HTTPS. findGoogleAccount must run first, since it fills the email
 * field that loginToGoogle sends, and setPassword supplies the password. login builds a fresh HTTP
 * client on each call and returns true only for an HTTP 200 reply. Email, password, the client,
 * the form entity and the last response are instance fields, so calls on one instance share and
 * overwrite them.
 */
package com.teltario.unlock;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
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

public class GoogleAccountVerifier {

	private Context context;

	private String email;
	private String password;

	/**
	 * Upper bound on total connections handed to the connection manager; each login sends a single
	 * request.
	 */
	private int maxConnections = 100;
	private DefaultHttpClient httpClient;

	private HttpResponse httpResponse;
	private UrlEncodedFormEntity formEntity;
	private Account googleAccount;

	public GoogleAccountVerifier(Context context) {
		this.context = context;
	}

	private boolean loginToGoogle() {
		HttpParams params = new BasicHttpParams();
		ConnManagerParams.setMaxTotalConnections(params, maxConnections);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		// The manager registers plain HTTP on port 80 and TLS on port 443; only the https scheme
		// is used by the post below.
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
				params, schemeRegistry);
		httpClient = new DefaultHttpClient(conMgr, params);

		// Form fields for the ClientLogin request; email is still null here unless
		// findGoogleAccount has found an account.
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("accountType",
				"HOSTED_OR_GOOGLE"));
		parameters.add(new BasicNameValuePair("Email", email));
		parameters.add(new BasicNameValuePair("Passwd", password));
		parameters.add(new BasicNameValuePair("service", "ah"));
		parameters.add(new BasicNameValuePair("source", "Android"));

		HttpPost post = new HttpPost("https://www.google.com/accounts/ClientLogin");

		try {
			formEntity = new UrlEncodedFormEntity(parameters, "UTF-8");
			post.setEntity(formEntity);
			httpResponse = httpClient.execute(post);
		} catch (ClientProtocolException e) {
			return false;
		} catch (IOException e) {
			return false;
		} finally {
			// The manager is shut down whether the request succeeded or threw, so every call
			// builds and discards its own client.
			conMgr.shutdown();
		}

		// Any status other than 200 yields false; the response body is never read.
		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			return true;
		}

		return false;
	}
	
	public void setPassword(String inputString){
		password = inputString;
	}

	public boolean login() {
		return loginToGoogle();
	}

	public String findGoogleAccount() {

		AccountManager accountManager = AccountManager.get(context);

		Account[] accounts = accountManager.getAccountsByType("com.google");
		// Returns null when no account of type com.google exists, leaving email and googleAccount
		// unchanged.
		if (accounts == null || accounts.length == 0) {
			Log.w("UNL->GoogleVerify", "no google account");
			return null;
		} else {
			// use the first Google account on the device
			googleAccount = accounts[0];
			email = googleAccount.name;
		}

		return email;
	}

}
