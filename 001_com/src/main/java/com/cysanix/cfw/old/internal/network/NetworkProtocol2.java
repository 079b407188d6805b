/*
 * Holds one request definition and runs it on at most one worker thread at a time. Parameters
 * collected by addParam are turned into POST fields and parts or into a GET query string inside
 * ParamRequestThread.prepareForRequest, on the worker thread. The thread is then configured from
 * this object's settings, and BaseHttpConnectionThread2.run sends the request. mCurrentRequest
 * tracks the live thread, so sendRequest can refuse overlapping sends and cancelRequest can stop
 * the current one.
 */
package com.cysanix.cfw.old.internal.network;

import com.cysanix.cfw.old.lib.network.NetworkEventListener;
import com.cysanix.cfw.old.lib.network.ProtocolParam;
import com.cysanix.cfw.old.lib.parser.DataParser;

import java.util.ArrayList;
import java.util.Map;

public class NetworkProtocol2 {
	public static final int METHOD_GET = 0;
	public static final int METHOD_POST = 1;
	
	private NetworkEventListener mListener;
	
	private int mMethod;
	private String mConsumerKey;
	private String mConsumerSecret;
	private boolean mIsOpenAuth;
	private boolean mIsBasicAuth;
	private String mBasicAuthId;
	private String mBasicAuthPw;
	private boolean mJsonRequest;

	private String mRequestUrl;
	private String mSuccessState;
	private String mFailureState;
	private Map<String, String> mHeader;
	private boolean mMultipartRequest;
	private BaseHttpConnectionThread2 mCurrentRequest;
	ArrayList<ProtocolParam> mParams = new ArrayList<ProtocolParam>();
	StringBuffer mGetMethodParamsBuffer = new StringBuffer();
	
	/**
	 * Defaults to POST with no OAuth and no basic auth.
	 */
	public NetworkProtocol2(String requestUrl, String successState, String failureState
			) {
		init(requestUrl, successState, failureState, METHOD_POST,
				false, null, null, false, null, null);
	}

	public NetworkProtocol2(String requestUrl, String successState, String failureState,
			int method) {
		init(requestUrl, successState, failureState, method,
				false, null, null, false, null, null);
	}
	
	public NetworkProtocol2(String requestUrl, String successState, String failureState,
			int method, boolean isOpenAuth, String consumerKey, String consumerSecret
			) {
		init(requestUrl, successState, failureState, method,
				isOpenAuth, consumerKey, consumerSecret, false, null, null);
	}
	
	private void init(String requestUrl, String successState, String failureState,
			int method, boolean isOpenAuth, String consumerKey, String consumerSecret,
			boolean isBasicAuth, String basicAuthId, String basicAuthPw
			) {
		mRequestUrl = requestUrl;
		mSuccessState = successState;
		mFailureState = failureState;
		mMethod = method;
		mIsOpenAuth = isOpenAuth;
		mConsumerKey = consumerKey;
		mConsumerSecret = consumerSecret;
		mIsBasicAuth = isBasicAuth;
		mBasicAuthId = basicAuthId;
		mBasicAuthPw = basicAuthPw;
	}
	
	public void setHeader(Map<String, String> header) {
		mHeader = header;
	}

	public void setJSONRequest(boolean usejson) {
		mJsonRequest = usejson;
	}

	/**
	 * Only a file param on a POST request switches to multipart; GET params go into the same list
	 * and later become query pieces.
	 */
	public void addParam(ProtocolParam keypair) {
		mParams.add(keypair);
		if (mMethod == NetworkProtocol2.METHOD_POST && keypair.isFile()) {
			mMultipartRequest = true;
		}
	}
	
	/**
	 * Returns false when no request is running, including after the last one has finished.
	 */
	public boolean cancelRequest() {
		boolean ret = false;
		if (mCurrentRequest != null && mCurrentRequest.isAlive()) {
			mCurrentRequest.cancel();
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * While the previous thread is still alive, this sends nothing and returns false; otherwise it
	 * starts a new low-priority thread and returns true.
	 */
	public boolean sendRequest(NetworkEventListener nel,
			DataParser parser) {
		boolean ret = false;
		if (mCurrentRequest == null || mCurrentRequest.isAlive() == false) {
			ret = true;
		}
		
		if (ret) {
			mCurrentRequest = new ParamRequestThread(nel, parser);
			mCurrentRequest.setPriority(Thread.MIN_PRIORITY);
			mCurrentRequest.start();
		}
		return ret;
	}
	
	private class ParamRequestThread extends BaseHttpConnectionThread2 {

		public ParamRequestThread(NetworkEventListener listener,
				DataParser parser) {
			super(listener, parser);
		}

		@Override
		protected boolean prepareForRequest() {
			
			// Runs on the worker thread and reads mParams and mHeader directly, so changing them
			// while a request is alive races with it.
			StringBuffer url = new StringBuffer(mRequestUrl);

			if (mParams.size() > 0) {
				if (NetworkProtocol2.this.mMethod == METHOD_POST) {
					for (ProtocolParam data : mParams) {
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
				} else { //METHOD_GET
					// Joins each param's bufferGETMethod() piece with "&" after a single "?"; for
					// example, two params give url?piece1&piece2.
					url.append("?");
					for (int i = 0; i < mParams.size(); i++) {
						ProtocolParam data = mParams.get(i);
						if (i > 0) {
							url.append("&");
						}
						url.append(data.bufferGETMethod());
					}
				}
			}
			
			// Must come first, because the setters and auth calls below all use the connection it
			// creates.
			setConnection(url.toString(), NetworkProtocol2.this.mMethod);
			setTimeoutTime(10000, 20000);
			setJsonRequest(mJsonRequest);
			setMultipart(mMultipartRequest);
			setHeader(mHeader);
			setSuccessState(NetworkProtocol2.this.mSuccessState);
			setFailureState(NetworkProtocol2.this.mFailureState);
			if (mIsBasicAuth == true) {
				setBasicUserAuthorization(mBasicAuthId, mBasicAuthPw);
			}
			if (mIsOpenAuth == true) {
				setUserAuthorization(mConsumerKey, mConsumerSecret);
			}

		return true;
		}
		
	}
}
