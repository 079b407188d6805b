/*
 * Runs one server call per task: doInBackground passes the arguments to runAction, which picks the
 * action from args[0]. It builds a path and query, then sends it through request, or through list
 * for the actions that first fetch the file list. Each answer is XML read by XmlResponseParser.
 * onPostExecute hands the result to the callback together with lastError, which is written on the
 * background thread and read on the main thread after the work ends.
 */
package com.cysanix.launcher.tcloud;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.cysanix.launcher.util.LauncherLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * The T cloud member and session calls, run off the main thread. args[0] names the action: join
 * check, join and login act for the phone number of this device; the file actions take the
 * session values that login returned (tcd-sessionid, tcd-authkey, memNo). The callback gets the
 * fields of the server's answer, or null and the error when the call fails.
 */
public class TCloudTask extends AsyncTask<String, Object, HashMap<String, String>> {
	public static final String ACTION_CHECK_JOIN_MDN = "ACTION_CHECK_JOIN_MDN";
	public static final String ACTION_JOIN_NEW = "ACTION_JOIN_NEW";
	public static final String ACTION_LOGIN = "ACTION_LOGIN";
	public static final String ACTION_UPLOAD_FILE = "ACTION_UPLOAD_FILE";
	public static final String ACTION_DOWNLOAD_FILE = "ACTION_DOWNLOAD_FILE";
	public static final String ACTION_CLEAR_FILES = "ACTION_CLEAR_FILES";
	public static final String ACTION_DELETE_FILE = "ACTION_DELETE_FILE";

	public interface TaskCallback {
		void onFinished(HashMap<String, String> result, Exception e);
	}

	private Context context;
	private TaskCallback callback;
	/**
	 * Set only when runAction throws, so the callback gets a null result together with the cause.
	 */
	private Exception lastError;

	public TCloudTask(Context context, TaskCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	protected HashMap<String, String> doInBackground(String... args) {
		try {
			// Any failure ends up here and becomes a null result: a network error, a non-success
			// status, an XML parse error, a missing args index, or an unknown action.
			return runAction(args);
		} catch (Exception e) {
			lastError = e;
			LauncherLog.warn("TCloudTask", "Failed do work for TCloud", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(HashMap<String, String> result) {
		if (callback != null) {
			callback.onFinished(result, lastError);
		}
	}

	/**
	 * The argument layout differs by action. Upload is (action, mdn, file path, session id, auth
	 * key, memNo). Download is (action, mdn, session id, auth key, target folder, memNo). Clear is
	 * (action, mdn, session id, auth key, memNo). Delete is (action, mdn, file name, session id,
	 * auth key, memNo). Too few arguments throw inside the try.
	 */
	private HashMap<String, String> runAction(String... args) throws Exception {
		String action = args[0];
		if (ACTION_CHECK_JOIN_MDN.equals(action)) {
			return request("GET", "/member/join?mdn=" + enc(getMdn()), null);
		} else if (ACTION_JOIN_NEW.equals(action)) {
			return request("POST", "/member/join?mdn=" + enc(getMdn()), null);
		} else if (ACTION_LOGIN.equals(action)) {
			return request("POST", "/member/login?mdn=" + enc(getMdn()), null);
		} else if (ACTION_UPLOAD_FILE.equals(action)) {
			// The server-side name is the last path segment, and the whole file is read into
			// memory before sending.
			File file = new File(args[2]);
			return request("POST", "/session/files/" + enc(file.getName()) + session(args[1], args[3], args[4], args[5]),
					TCloudUtils.readFile(file));
		} else if (ACTION_DOWNLOAD_FILE.equals(action)) {
			// Each listed document is fetched from its downloadUrl into the folder in args[4]. The
			// returned map is the list answer's header, not the per-file results.
			XmlResponseParser.TagListResult list = list(args[1], args[2], args[3], args[5]);
			for (HashMap<String, String> document : list.tags) {
				TCloudUtils.downloadFileHelper(document.get("downloadUrl"), args[4]);
			}
			return list.header;
		} else if (ACTION_CLEAR_FILES.equals(action)) {
			XmlResponseParser.TagListResult list = list(args[1], args[2], args[3], args[4]);
			for (HashMap<String, String> document : list.tags) {
				// Deletes one request per listed name. The first failed delete throws and skips
				// the rest, so the header comes back only when every delete succeeded.
				request("DELETE", "/session/files/" + enc(document.get("name")) + session(args[1], args[2], args[3], args[4]), null);
			}
			return list.header;
		} else if (ACTION_DELETE_FILE.equals(action)) {
			return request("DELETE", "/session/files/" + enc(args[2]) + session(args[1], args[3], args[4], args[5]), null);
		}
		throw new IllegalArgumentException("Unknown action " + action);
	}

	private XmlResponseParser.TagListResult list(String mdn, String sessionId, String authKey, String memNo) throws Exception {
		// Uses open directly rather than request, because a list answer needs the entry list of
		// TagListResult and not one flat map.
		HttpURLConnection connection = open("GET", "/session/files" + session(mdn, sessionId, authKey, memNo));
		try {
			XmlResponseParser.TagListResult result = new XmlResponseParser.TagListResult();
			new XmlResponseParser().parseOneTagDocumentsList(body(connection), result);
			return result;
		} finally {
			connection.disconnect();
		}
	}

	private HashMap<String, String> request(String method, String path, byte[] content) throws Exception {
		HttpURLConnection connection = open(method, path);
		try {
			// Only requests with a body switch to output mode; this must happen before
			// getOutputStream.
			if (content != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/octet-stream");
				OutputStream out = connection.getOutputStream();
				out.write(content);
				out.close();
			}
			HashMap<String, String> result = new HashMap<String, String>();
			new XmlResponseParser().parseOneId(body(connection), result);
			return result;
		} finally {
			// Runs even when the status check or parsing throws.
			connection.disconnect();
		}
	}

	private HttpURLConnection open(String method, String path) throws IOException {
		// The path already carries its query string, so it is appended to the server address as
		// is.
		HttpURLConnection connection = (HttpURLConnection) new URL(OneTCloudAPITask.serverUrl() + path).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("Accept", "application/xml");
		return connection;
	}

	private InputStream body(HttpURLConnection connection) throws IOException {
		int code = connection.getResponseCode();
		// Only 200 and 201 count as success; for example, a 404 throws "T cloud answered 404".
		if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_CREATED) {
			throw new IOException("T cloud answered " + code);
		}
		return connection.getInputStream();
	}

	private static String session(String mdn, String sessionId, String authKey, String memNo) throws IOException {
		// Example: session("a b", "s", "k", "7") gives
		// "?mdn=a+b&tcd-sessionid=s&tcd-authkey=k&memNo=7".
		return "?mdn=" + enc(mdn) + "&tcd-sessionid=" + enc(sessionId) + "&tcd-authkey=" + enc(authKey) + "&memNo=" + enc(memNo);
	}

	private static String enc(String value) throws IOException {
		// A null value is sent as an empty parameter, not as the text "null".
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}

	private String getMdn() {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// When there is no telephony service or no line number, the mdn is empty, so the member
		// calls send "mdn=".
		String mdn = manager == null ? null : manager.getLine1Number();
		return mdn == null ? "" : mdn;
	}
}
