/*
 * Describes one request (URL, method, parameters, headers and flags) and sends it on a new
 * ProtocolRequestThread built on BaseHttpConnectionThread. POST parameters are kept as
 * ProtocolParam objects and written inside request(). GET parameters are encoded at once into
 * mBuffer and appended as a query string. The thread's constructor copies the flags at sendReq
 * time, but request() reads the URL, buffer, header map and parameter list from this object while
 * it runs, so any change to those races with the worker thread.
 */
package com.cysanix.cfw.old.internal.network;

import com.cysanix.cfw.old.lib.network.NetworkEventListener;
import com.cysanix.cfw.old.lib.network.ProtocolParam;
import com.cysanix.cfw.old.lib.parser.DataParser;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class NetworkProtocol {
	/**
	 * Protocol method codes; sendReq maps POST to thread method 1 and every other value to 0.
	 */
	public static final int REQ_METHOD_GET = 1;
	public static final int REQ_METHOD_POST = 2;

	int mReqMethod = NetworkProtocol.REQ_METHOD_POST;
	boolean mfNeedAuth = true;
	boolean mAPIKey = false;
	boolean mLogResult = false;
	boolean mLogToFile = false;
	boolean mDirectUrl = false;
	boolean mPrinteHeader = false;
	boolean mIsMultipart_ = false;
	boolean mSSL = false;
	boolean mIsBasicAuth = false; 
	boolean mIsJsonRequest = false;
	
	/**
	 * Set by setTimeout(secs); 0 leaves the thread's default timeout in place.
	 */
	int mTimeout=0;
	
	String mBasicAuthId;
	String mBasicAuthPw;
	
	String REQ_URL;
	String STATE_COMPLETE;
	String STATE_FAIL;
	
	Map<String, String> mHeader = null;

	StringBuffer mBuffer = new StringBuffer();
	
	ArrayList<ProtocolParam> mParams = new ArrayList<ProtocolParam>();

	public NetworkProtocol(String strURL, String strStateComplete,
			String strStateFail) {
		REQ_URL = strURL;
		STATE_COMPLETE = strStateComplete;
		STATE_FAIL = strStateFail;
	}

	public NetworkProtocol(String strURL, String strStateComplete,
			String strStateFail, int reqMethod) {
		REQ_URL = strURL;
		STATE_COMPLETE = strStateComplete;
		STATE_FAIL = strStateFail;
		mReqMethod = reqMethod;
	}

	public NetworkProtocol(String strURL, String strStateComplete,
			String strStateFail, boolean needAuth) {
		REQ_URL = strURL;
		STATE_COMPLETE = strStateComplete;
		STATE_FAIL = strStateFail;
		mfNeedAuth = needAuth;
	}

	public NetworkProtocol(String strURL, String strStateComplete,
			String strStateFail, boolean needAuth, int reqMethod) {
		REQ_URL = strURL;
		STATE_COMPLETE = strStateComplete;
		STATE_FAIL = strStateFail;
		mfNeedAuth = needAuth;
		mReqMethod = reqMethod;
	}

	/**
	 * For POST the pair is stored, and a file switches the request to multipart. For other methods
	 * the pair is encoded into the query buffer at once, so the method must be fixed before params
	 * are added. An "&" is added only once the buffer already holds more than one character.
	 */
	public void Param(ProtocolParam keypair) {
		if (mReqMethod == NetworkProtocol.REQ_METHOD_POST) {
			mParams.add(keypair);
			if (keypair.isFile()) {
				mIsMultipart_ = true;
			}
		} else {
			if (mBuffer.length() > 1) {
				mBuffer.append("&");
			}
			mBuffer.append(keypair.bufferGETMethod());
		}
	}

	public void setHeader(Map<String, String> header) {
		mHeader = header;
	}
	
	public void setTimeout(int secs) {
		mTimeout = secs;
	}
	
	public void setJSONRequest(boolean usejson) {
		mIsJsonRequest = usejson;
	}
	
	public void setDirectUrl(boolean use) {
		mDirectUrl = use;
	}

	public void setNeedAPIKey(boolean need) {
		mAPIKey = need;
	}
	
	public void showResultLog(boolean log, boolean defaultPath) {
		mLogResult = log;
		mLogToFile = defaultPath;
	}
	
	private void addEssentialInfo() {
	}

	/**
	 * Each call makes and starts a fresh thread, so calling twice sends twice; the returned thread
	 * lets the caller keep track of it.
	 */
	public BaseHttpConnectionThread sendReq(NetworkEventListener callback,
			DataParser parser) {
		addEssentialInfo();
		ProtocolRequestThread thread;

		if (mReqMethod == NetworkProtocol.REQ_METHOD_POST) {
			thread = new ProtocolRequestThread(callback, parser, 1);
			thread.start();
		} else {
			thread = new ProtocolRequestThread(callback, parser, 0);
			thread.start();
		}

		return thread;
	}

	private class ProtocolRequestThread extends BaseHttpConnectionThread {
		public ProtocolRequestThread(NetworkEventListener callback,
				DataParser parser, int method) {
			super(method, callback);

			this.setParser(parser);

			// These values are copied once, here, so later setter calls on the protocol do not
			// reach this thread.
			this.mSuccessState = NetworkProtocol.this.STATE_COMPLETE;
			this.mErrorState = NetworkProtocol.this.STATE_FAIL;
			this.mShowResult = NetworkProtocol.this.mLogResult;
			this.mLogToFile = NetworkProtocol.this.mLogToFile;
			this.mIsMultipart = NetworkProtocol.this.mIsMultipart_;
			this.mIsJsonRequest = NetworkProtocol.this.mIsJsonRequest;
			this.mNeedAPIKey = NetworkProtocol.this.mAPIKey;
			this.mIsSSL = NetworkProtocol.this.mSSL;
			if(NetworkProtocol.this.mTimeout != 0) {
				setTimeoutTime(NetworkProtocol.this.mTimeout);
			}
			
		}

		@Override
		protected boolean request() {
			String url = NetworkProtocol.this.REQ_URL;

			// GET only: the pre-built buffer is appended after "?"; an empty buffer leaves the URL
			// bare.
			if (mMethod == 0 && NetworkProtocol.this.mBuffer != null
					&& NetworkProtocol.this.mBuffer.length() > 0) {
				url = url + "?" + NetworkProtocol.this.mBuffer.toString();
			}

			connect(url, 5000);

			if (NetworkProtocol.this.mHeader != null) {
				Set<String> keys = NetworkProtocol.this.mHeader.keySet();
				for (String key : keys) {
					String val = NetworkProtocol.this.mHeader.get(key);
					mConn.addHeader(key, val);
				}
			}

			// For POST, fields are written between openOutputStream and closeOutputStream; file
			// params that are not image files are skipped.
			if (mMethod == 1) {
				openOutputStream();
				for (ProtocolParam data : NetworkProtocol.this.mParams) {
					if (!data.isFile()) {
						if (data.isBytes()) {
							addData(data.mName, data.byteValue());
						}
						else {
							addData(data.mName, data.val());
						}
					} else {
						if (data.isImageFile()) {
							addDataImage(data.mName, data.val());
						}
					}
				}

				closeOutputStream();
			}

			if (NetworkProtocol.this.mIsBasicAuth == true) {
				setBasicUserAuthorization(NetworkProtocol.this.mBasicAuthId, NetworkProtocol.this.mBasicAuthPw);
			}

			// Authorization is applied after the body is written; parseResult then supplies this
			// method's return value.
			if (NetworkProtocol.this.mfNeedAuth) {
						setUserAuthorization();
			}
			return parseResult();
		}
	}
}
