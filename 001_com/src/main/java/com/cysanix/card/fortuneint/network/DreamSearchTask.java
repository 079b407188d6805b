package com.cysanix.card.fortuneint.network;

import android.os.AsyncTask;

import com.cysanix.cfw.internal.GlobalSettingManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs a form query to a fortune server method (…/Service.asmx/<method>) and hands the answer
 * text to the listener on the main thread. The global setting fortune_server_url, when set,
 * replaces the server part of the address.
 */
public class DreamSearchTask extends AsyncTask<String, Void, String> {
	public static final String SETTING_SERVER_URL = "fortune_server_url";
	private final ResponseListeners.SuccessListener<Object> mSuccess;
	private final ResponseListeners.ErrorListener mError;
	private final String mQuery;
	private String mErrorMessage;

	public DreamSearchTask(ResponseListeners.SuccessListener<Object> success, ResponseListeners.ErrorListener error, String query) {
		mSuccess = success;
		mError = error;
		mQuery = query;
	}

	/** The address with its server part replaced by the setting, when set. */
	static String resolve(String address) {
		String server = GlobalSettingManager.getInstance().getValue(SETTING_SERVER_URL);
		if (server == null || server.length() == 0) return address;
		int path = address.indexOf('/', address.indexOf("://") + 3);
		return server + (path < 0 ? "" : address.substring(path));
	}

	@Override
	protected void onPreExecute() {
		// the setting is read on the main thread (the settings manager binds to it)
		GlobalSettingManager.getInstance();
	}

	@Override
	protected String doInBackground(String... urls) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(resolve(urls[0])).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write((mQuery == null ? "" : mQuery).getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				mErrorMessage = "HTTP " + conn.getResponseCode();
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
			in.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			mErrorMessage = e.toString();
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			if (mSuccess != null) mSuccess.onResponse(result);
		} else if (mError != null) {
			mError.onErrorResponse(mErrorMessage);
		}
	}
}
