/*
 * Runs one HTTP request on its own thread and reports the outcome to a NetworkEventListener on the
 * main thread. The connection is chosen with setConnection, either by a caller or by a subclass's
 * prepareForRequest, and headers, authorization and body fields are added after it. run() turns
 * the collected fields into a form-encoded, JSON or multipart body and calls request() for up to
 * five attempts. request() executes the call, maps the HTTP status and the parsed body to a result
 * code, and posts that code through setErrorState. parse walks the response object field by field
 * and hands each top-level field to the DataParser or to parseDetail.
 */
package com.cysanix.cfw.old.internal.network;

import android.os.Handler;
import android.os.Looper;

import oauth.client.signing.OAuthRequestSigner;

import com.cysanix.cfw.old.lib.network.NetworkEventListener;
import com.cysanix.cfw.old.lib.parser.DataParser;
import com.cysanix.cfw.old.lib.util.NetUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONObject;

public class BaseHttpConnectionThread2 extends Thread {
	/**
	 * Values for setConnection's method argument; any value other than METHOD_GET selects POST.
	 */
	protected static final int METHOD_GET 	= 0;
	protected static final int METHOD_POST	= 1;
	
	protected static final int CONNECTION_TIMEOUT = 10000;
	protected static final int SOCKET_TIMEOUT = 1000 * 20;	
	
	/**
	 * Read by every addData call, so it must be set before fields are added. In multipart mode
	 * fields go into _entity, otherwise into _valuePair, and run() uses the same flag to pick
	 * which of the two becomes the body.
	 */
	protected boolean mIsMultipart;
	protected boolean mIsJsonRequest;
	
	private NetworkEventListener mListener;
	private int mMethod = METHOD_GET;
	
	private DataParser mParser = null;
	
	/**
	 * Volatile because cancel() runs on another thread while run() checks the flag between
	 * attempts and before reporting failure.
	 */
	private volatile boolean mCanceled = false;

	/**
	 * Bound to the main looper, so every listener callback runs on the UI thread and not on this
	 * worker thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	private long mTotalUploadSize;
	
	private String mSuccessState;
	private String mFailureState;
	private MultipartEntity _entity;
	private ArrayList<NameValuePair> _valuePair;
	
	/**
	 * No-op progress sink; the multipart entity needs a listener because its counting stream calls
	 * it on every write.
	 */
	private ProgressMultipartEntity.ProgressListener mProgressListener = new ProgressMultipartEntity.ProgressListener() {
		@Override
		public void transferred(long num) {
		}		
	};
	
	/**
	 * Created by setConnection. setTimeoutTime, acceptGZipResponse and setHeader use it without a
	 * null check, so they must be called after setConnection.
	 */
	private BaseHttpConnection mConn;


	public BaseHttpConnectionThread2(NetworkEventListener listener,
			DataParser parser) {
		this.mListener = listener;
		this.mParser = parser;
		_valuePair = new ArrayList<NameValuePair>();
		// Built up front even for form requests; run() attaches it only when mIsMultipart is true
		// or _valuePair is null.
		_entity = new ProgressMultipartEntity(HttpMultipartMode.STRICT,
				mProgressListener);
	}

	public NetworkEventListener getListener() {
		return mListener;
	}

	public DataParser getParser() {
		return mParser;
	}

	/**
	 * Any method other than METHOD_GET, including unknown values, gives a POST connection.
	 */
	public void setConnection(String url, int method) {
		mMethod = method;
		if (mMethod == METHOD_GET) {
			mConn = BaseHttpConnection.newInstance("GET", url);
		} else {
			mConn = BaseHttpConnection.newInstance("POST", url);
		}
	}
	
	public void setTimeoutTime(int connTimeout, int sockTimeout) {
		mConn.setTimeoutTime(connTimeout, sockTimeout);
	}

	public void acceptGZipResponse() {
		mConn.acceptGZipResponse();
	}

	public void setJsonRequest(boolean json) {
		mIsJsonRequest = json;
	}
	
	public void setMultipart(boolean multipart) {
		mIsMultipart = multipart;
	}

	/**
	 * A null map adds nothing; otherwise each entry becomes one request header.
	 */
	public void setHeader(Map<String, String> header) {
		if (header == null) {
			return;
		}

		Set<String> keys = header.keySet();
		for (String key : keys) {
			String val = header.get(key);
			mConn.addHeader(key, val);
		}
	}

	public void setSuccessState(String m) {
		mSuccessState = m;
	}

	public void setFailureState(String m) {
		mFailureState = m;
	}

	/**
	 * Disconnects first so that a blocked request fails out. The flag is set even if disconnect
	 * throws, but only when a connection exists, so a cancel before setConnection has no effect.
	 */
	public void cancel() {
		if (mConn != null) {
			try {
				mConn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}

			mCanceled = true;
		}
	}

	public boolean isCanceled() {
		return mCanceled;
	}

	// //////////////////////////////////////////////////////
	// set request data
	protected void addData(ArrayList<NameValuePair> params) {
		// In multipart mode the list is dropped; only the single-field overloads can add parts.
		if (mIsMultipart) {
			// do nothing.
		} else {
			_valuePair.addAll(params);
		}
	}

	protected void addData(String name, int val) {
		assert (name != null);

		try {
			// Multipart adds a UTF-8 text part and grows the estimated upload size; for example,
			// val 123 gives "123", length 3, which adds 6. Otherwise the value is stored as a form
			// pair.
			if (mIsMultipart) {
				StringBody sBody = new StringBody(String.valueOf(val),
						"text/plain", Charset.forName("UTF-8"));
				_entity.addPart(name, sBody);
				String value = String.valueOf(val);
				// text file and 2bypte per character
				long size = value.length() * 2;
				mTotalUploadSize += size;

			} else {
				_valuePair.add(new BasicNameValuePair(name, Integer
						.valueOf(val).toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void addData(String name, long val) {
		assert (name != null);

		try {
			if (mIsMultipart) {
				StringBody sBody = new StringBody(String.valueOf(val),
						"text/plain", Charset.forName("UTF-8"));
				_entity.addPart(name, sBody);
				String value = String.valueOf(val);
				// text file and 2bypte per character
				long size = value.length() * 2;
				mTotalUploadSize += size;

			} else {
				_valuePair.add(new BasicNameValuePair(name, Long.valueOf(val)
						.toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void addData(String name, double val) {
		assert (name != null);

		try {
			if (mIsMultipart) {
				StringBody sBody = new StringBody(String.valueOf(val),
						"text/plain", Charset.forName("UTF-8"));
				_entity.addPart(name, sBody);
				String value = String.valueOf(val);
				// text file and 2bypte per character
				long size = value.length() * 2;
				mTotalUploadSize += size;

			} else {
				_valuePair.add(new BasicNameValuePair(name, Double
						.valueOf(val).toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void addData(String name, boolean val) {
		assert (name != null);

		try {
			if (mIsMultipart) {
				StringBody sBody = new StringBody(String.valueOf(val),
						"text/plain", Charset.forName("UTF-8"));
				_entity.addPart(name, sBody);
				String value = String.valueOf(val);
				// text file and 2bypte per character
				long size = value.length() * 2;
				mTotalUploadSize += size;

			} else {
				_valuePair.add(new BasicNameValuePair(name, Boolean.valueOf(val)
						.toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void addData(String name, String val) {
		assert (name != null);

		try {
			if (mIsMultipart) {
				StringBody sBody = new StringBody(val, "text/plain",
						Charset.forName("UTF-8"));
				_entity.addPart(name, sBody);

				// text file and 2bypte per character
				long size = val.length() * 2;
				mTotalUploadSize += size;
			} else {
				_valuePair.add(new BasicNameValuePair(name, val));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void addData(String name, byte[] bytes) {
		assert (name != null && bytes != null);

		// Bytes are sent only in multipart mode, as a part with the fixed file name "log"; they
		// are not counted in mTotalUploadSize, and in form mode the call does nothing.
		if (mIsMultipart) {
			try {
				String filename = "log";
				ByteArrayBody bBody = new ByteArrayBody(bytes, filename);
				_entity.addPart(name, bBody);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void addDataImage(String name, String val) {
		assert (name != null && val != null);

		// Sends the file at path val as an image/jpg part and adds its size on disk; a missing
		// file adds 0, because File.length() returns 0 for it.
		if (mIsMultipart) {
			try {
				File file = new File(val);
				FileBody fBody = new FileBody(file, "image/jpg");
				_entity.addPart(name, fBody);
				mTotalUploadSize += file.length();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void setBasicUserAuthorization(String id, String password) {
		if (mConn != null) {
			mConn.setUserAuthorization(id, password);
		}
	}
	
	/**
	 * Signs the request as it stands at the moment of this call, using the OAuth consumer
	 * credentials; a signing failure is only logged, and the request still proceeds.
	 */
	protected void setUserAuthorization(String consumerKey, String consumerSecret) {
		if (mConn != null) {
			try {
				OAuthRequestSigner oauth = new OAuthRequestSigner(consumerKey, consumerSecret);
				oauth.sign(mConn.getRequest());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void run() {
		// Stays -1 until an attempt returns true, so it remains non-zero when every attempt
		// throws.
		int networkResult = -1;
		// Subclasses configure the connection and fields here, on the worker thread; the return
		// value is ignored.
		prepareForRequest();

		try {
			// In JSON mode each pair becomes a string member, so numbers go out as strings; for
			// example, addData("n", 5) gives {"n":"5"}. If a name repeats, the JSON object keeps
			// its last value.
			if (_valuePair != null && !mIsMultipart) {
				if(mIsJsonRequest == false){
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(_valuePair, "UTF-8");
					urlEntity.writeTo(baos);
					
					mConn.setEntity(new UrlEncodedFormEntity(_valuePair, "UTF-8"));
				}else{
					JSONObject jsonData = new JSONObject();
					for(NameValuePair pv : _valuePair){
						jsonData.put(pv.getName(), pv.getValue());
					}				
					StringEntity stringEntity = new StringEntity(jsonData.toString(), "UTF-8");
					stringEntity.setContentType("application/json; charset=UTF-8");
					mConn.setEntity(stringEntity);	
				}
			} else {
				if (_entity != null) {
					mConn.setEntity(_entity);
				}
			}
			// request() returns true whenever it finishes without throwing, so another attempt
			// follows only an exception, with at most five attempts in all. A cancel stops further
			// attempts.
			for (int i = 0; i < 5 && !mCanceled; i++) {
				try {
					if(request() == true){
						networkResult = 0;
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Failure is reported as code 2 only when no attempt completed and the request was not
		// canceled; a canceled request reports nothing.
		if(networkResult != 0 && !mCanceled){
			setErrorState(2);
		}
	}

	protected boolean prepareForRequest(){
		
		return false;
	}

	/**
	 * Result codes: 0 for status 200 with a successful parse, 4 for status 200 with a failed parse
	 * or a non-zero handler result, 101 for 401, and 2 for any other status. The code is posted
	 * before this method returns true, so run() adds no second report.
	 */
	protected boolean request() throws IOException{
        mConn.execute();
		int response = mConn.getResponseCode();
		int resultCode = 1;
		switch( response ){
		case HttpStatus.SC_OK:
			resultCode = parse( NetUtils.convertStreamToString(mConn.getInputStream()) );
			if( resultCode == 0 )
				resultCode = 0;
			else
				resultCode = 4;
			
			break;
		case HttpStatus.SC_UNAUTHORIZED:
			resultCode = 101;
			break;
		default:
			resultCode = 2;
			break;
		}
		
		setErrorState(resultCode);
		
		return true;
	}

	/**
	 * Posts to the main thread. err 0 selects the success state string, any other value selects
	 * the failure state, and err itself is passed on unchanged.
	 */
	protected void setErrorState(final int err) {
		if (err == 0) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					notifyResult(BaseHttpConnectionThread2.this.mSuccessState, err);
				}
			});
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					notifyResult(BaseHttpConnectionThread2.this.mFailureState, err);
				}
			});
		}
	}
	
	/**
	 * Exceptions thrown by the listener are caught and logged, so they do not escape the
	 * main-thread Runnable.
	 */
	private void notifyResult(String code, int err) {
		NetworkEventListener l = getListener();
		if (l != null) {
			
				try {
					l.onNetworkEvent(code, err, getParser());
				} catch (Exception e) {
					e.printStackTrace();
				}
			
		}
	}
	
	/**
	 * Returns 0 if the top-level value is not an object or if every field parses, the first
	 * non-zero handler result otherwise, and 4 on any exception. Example: for
	 * {"error_code":3,"list":[...]}, the 3 is read and ignored, then "list" goes to the
	 * DataParser.
	 */
	private final int parse(String content) {
		JsonFactory jsonFactory = new JsonFactory();
		int res = 0;
		try {

			JsonParser jp = jsonFactory.createJsonParser(content);

			if (jp.nextToken() == JsonToken.START_OBJECT) {
				while (jp.nextToken() != JsonToken.END_OBJECT) {
					final String key = jp.getCurrentName();

					// Moves onto the field's value so each handler starts at its first token; a
					// handler must leave the parser on the value's last token, or the loop loses
					// its place.
					jp.nextToken();

					// error_code and error_status are consumed but never affect the result.
					if ("error_code".equals(key)) {
						@SuppressWarnings("unused")
						int errCode = jp.getIntValue();
					} else if ("error_status".equals(key)) {
						jp.getText();
					}
					else {
									
						if (mParser != null) {
							res = mParser.parse(key, jp);
						} else {
							res = parseDetail(key, jp);
						}

						if (res != 0)
							return res;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 4;
		}
		return 0;
	}
	
	/**
	 * Default handler. An array or object value is consumed up to its matching end token. A scalar
	 * is already the current token and needs no skipping.
	 */
	protected int parseDetail(String key, JsonParser jp)
			throws IOException, JsonParseException {
		JsonToken token = jp.getCurrentToken();
		if (token == JsonToken.START_ARRAY || token == JsonToken.START_OBJECT) {
			jp.skipChildren();
		}
		
		// An override that returns non-zero stops parse, and request() then reports code 4.
		return 0;
	}

}
