/*
 * Builds and sends HTTP requests for face, label and image records, engine and server info, and
 * image recognition uploads, then reports each result to one AICloudInterface listener. Every
 * public request method asks mHttpQueryFactory for a fresh connector and a request parameter, adds
 * headers carrying the access token and an optional body, wraps it in a uQuery bound to mHandler,
 * and calls Connect. Responses come back as Android Messages to mHttpConnectorHandler, which
 * forwards parsed JSON or an error code to the listener with the query name given when the request
 * was built. Upload requests (addUserFace and all recognizeImage overloads) also install a
 * uHttpFileUploadThreadAI as the connector's thread. setListener should be called before any
 * response arrives, and setHostServerURL sets the base URL the factory uses.
 */
package com.skt.aicloud.sdk.api.va;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.dream.DrLibrary.uDataProcessor.Http.uHttpConnector;
import com.dream.DrLibrary.uDataProcessor.uConnectThread;
import com.dream.DrLibrary.uDataSet.uQuery;
import com.dream.DrLibrary.uDataSet.uRequestParamHttp;
import com.dream.DrLibrary.uDataSet.uRequestParamHttpFile;
import com.dream.DrLibrary.uDataSet.uValueArray;
import com.dream.DrLibrary.uDataSet.uValueObject;
import com.dream.DrLibrary.uUtils.uLog;
import com.skt.aicloud.sdk.api.AICloudInterface;
import com.skt.aicloud.sdk.common.Util;
import com.skt.aicloud.sdk.network.AICloudResponseParamData;
import com.skt.aicloud.sdk.network.HttpQueryFactory;
import com.skt.aicloud.sdk.network.uHttpFileUploadThreadAI;
import com.skt.aicloud.sdk.network.uJsonMakeConversion;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VA Engine 별(API 포함) Wrapper
 */
public class VAEngineWrapper {
	
	/**
	 * Log tag, used only by the error log in getVersion.
	 */
	private static final String TAG = "AICLOUD_SDK";
	
	/**
	 * Reassigned on every request, so it refers only to the most recently started connector;
	 * earlier connectors keep running and still report through mHandler.
	 */
	private uHttpConnector mHttpConnector;
	/**
	 * Holds the base URL from setHostServerURL and creates every connector, request parameter and
	 * uQuery used here.
	 */
	protected HttpQueryFactory mHttpQueryFactory;

	/**
	 * Read when each response is handled rather than when the request is made, and called without
	 * a null check in both the success and error paths.
	 */
	private AICloudInterface mListener;
	/**
	 * Turns JSONObject items into uValueObject elements for the image change and remove requests;
	 * it is recreated there if it is null.
	 */
	private uJsonMakeConversion mJsonMakeConversion;
	
	/**
	 * Used to read the app's version name and the device serial number for recognition requests.
	 */
	private Context mContext;
	
	/**
	 * Receives every connector message and passes it to mHttpConnectorHandler.
	 */
	private Handler mHandler = null;
	
	/**
	 * Creates the JSON converter, the query factory and the handler; the base URL is not set here.
	 */
	public VAEngineWrapper(Context context) {
		mJsonMakeConversion = new uJsonMakeConversion();
		mHttpQueryFactory = new HttpQueryFactory();
		mContext = context;
		
		if (mHandler == null) {
			// Handler(Callback) binds to the Looper of the thread that runs this constructor, so
			// the constructor must run on a thread that has a Looper, and every listener callback
			// then runs on that same thread.
			mHandler = new Handler(mHttpConnectorHandler);
		}
	}
	
	/**
	 * 요청 결과를 수신하는 콜백(Callback) 함수를 설정한다.
	 * @param listener
	 */
	public void setListener(AICloudInterface listener) {
		// Replacing the listener also changes where responses to requests already in flight are
		// delivered, because the handler reads this field at delivery time.
		mListener = listener;
	}
	
	/**
	 * X-AI-Access-Token값을 리턴 한다.
	 * @param accessToken
	 * @return
	 */
	private uValueObject setUserToken(String accessToken) {
		// Builds the header set used by every non-upload request: only the access token under
		// X-AI-Access-Token.
		uValueObject httpProperty = new uValueObject();
		httpProperty.addProperty("X-AI-Access-Token", accessToken);
		return httpProperty;
	}
	
	/**
	 * Recognition uploads use this header set: the same token header plus an X-VA-File-API header
	 * whose value is empty.
	 */
	private uValueObject setUserTokenAPI(String accessToken) {
		uValueObject httpProperty = new uValueObject();
		httpProperty.addProperty("X-AI-Access-Token", accessToken);
		httpProperty.addProperty("X-VA-File-API", "");
		return httpProperty;
	}
	
	/**
	 * Request Header 객체 설정
	 * @param flagF
	 * @param flagO
	 * @param flagP
	 * @param flagL
	 * @param flagG
	 * @param accessToken
	 * @return
	 */
	private uValueObject setServerHeader(boolean flagF, boolean flagO, boolean flagP, boolean flagL, boolean flagG, String accessToken){
		
		// Builds the header set for getServerInfo: an engine-type string made from the five flags,
		// plus the access token.
		uValueObject user = new uValueObject();
		
		// Letters are added in the fixed order F, O, P, L, G, joined by underscores; for example
		// F, P and G set gives "F_P_G", only O gives "O", and no flags gives an empty string.
		String version = "";
		if(flagF) {
			if(version.length() > 0) {
				version += "_";
			}
			version += "F";
		}
		if(flagO) {
			if(version.length() > 0) {
				version += "_";
			}
			version += "O";
		}
		if(flagP) {
			if(version.length() > 0) {
				version += "_";
			}
			version += "P";
		}
		if(flagL) {
			if(version.length() > 0) {
				version += "_";
			}
			version += "L";
		}
		if(flagG) {
			if(version.length() > 0) {
				version += "_";
			}
			version += "G";
		}

		// The engine type header is always added, even when it is empty because no flag is set.
		user.addProperty("X-AI-VAS-EngineType", version);
		user.addProperty("X-AI-Access-Token", accessToken);
		return user;
	}
	
	/**
	 * 선택에 따라 서버 접속경로 설정
	 * @param serverURL
	 * @param usingSSL
	 */
	public void setHostServerURL(String serverURL, boolean usingSSL) {
		// Only requests built after this call use the new URL; the recognition requests set their
		// own full URL from hostURL.
		mHttpQueryFactory.setBaseURL(serverURL, usingSSL);
	}
	
	/**
	 * 등록되어 있는 얼굴 목록을 조회한다.<br>
	 * Get /user/va/face/images
	 * @param page
	 * @param size
	 * @param accessToken
	 */
	public void getUserFace(int page, int size, String accessToken) {
		
		// Every request method starts with a new connector from the factory, so requests do not
		// share queue state.
		mHttpConnector = mHttpQueryFactory.CreateHttpConnectorFactory();
		
		// The second argument is the query name; it comes back on the response and is passed to
		// the listener so callers can tell replies apart.
		uRequestParamHttp requestHttpParam = mHttpQueryFactory.makeRequestParamHttp("/user/va/face/images", "GetUserFace");
		requestHttpParam.SetHttpMethodType(0);
		
		// page and size are sent as request elements exactly as given; no range check happens
		// here.
		uValueObject elementParam = new uValueObject();
		elementParam.addProperty("page", page);
		elementParam.addProperty("size", size);
		requestHttpParam.SetHttpProperties(setUserToken(accessToken));
		requestHttpParam.SetElement(elementParam);
		// Binding the query to mHandler is what routes the response or error back to
		// mHttpConnectorHandler.
		uQuery query = mHttpQueryFactory.makeRequestQueryData(requestHttpParam, mHandler);
		
		mHttpConnector.AddQuery(query);
		// Connect returns without waiting for the reply; the result arrives later through the
		// listener.
		mHttpConnector.Connect();
	}
	
	/**
	 * 사용자 얼굴 등록
	 * POST /user/va/face
	 * @param labelName
	 * @param filePath
	 * @param accessToken
	 */
	public void addUserFace(String labelName, String filePath, String accessToken) {
		
		mHttpConnector = mHttpQueryFactory.CreateHttpConnectorFactory();
		
		// The factory builds a file request from filePath; the labelName element goes with the
		// upload.
		uRequestParamHttpFile requestFileParam = mHttpQueryFactory.makeRequestParamFile("/user/va/face", "AddUserFace", filePath);
		
		uValueObject elementParam = new uValueObject();
		elementParam.addProperty("labelName", labelName);
		requestFileParam.SetHttpProperties(setUserToken(accessToken));
		requestFileParam.SetElement(elementParam);
		uQuery query = mHttpQueryFactory.makeRequestQueryData(requestFileParam, mHandler);
		
		mHttpConnector.AddQuery(query);
		
		// Setting a uHttpFileUploadThreadAI as the connector's only connect thread is what makes
		// this request an upload instead of a plain HTTP call.
		uHttpFileUploadThreadAI uploadThread = new uHttpFileUploadThreadAI();
		ArrayList<uConnectThread> connectorList = new ArrayList<uConnectThread>();		
		connectorList.add(uploadThread);
		mHttpConnector.SetConnectThread(connectorList);
		
		mHttpConnector.Connect();
	}
	
	/**
	 * 등록되어 있는 얼굴 목록을 모두 삭제한다.
	 * POST /user/va/face/remove
	 * @param accessToken
	 */
	public void removeUserFace(String accessToken) {
		
		mHttpConnector = mHttpQueryFactory.CreateHttpConnectorFactory();
		
		uRequestParamHttp requestHttpParam = mHttpQueryFactory.makeRequestParamHttp("/user/va/face/remove", "RemoveUserFace");
		// Uses method type 1 with no body, so the access token header is the only input.
		requestHttpParam.SetHttpMethodType(1);

		requestHttpParam.SetHttpProperties(setUserToken(accessToken));
		uQuery query = mHttpQueryFactory.makeRequestQueryData(requestHttpParam, mHandler);
		
		mHttpConnector.AddQuery(query);
		mHttpConnector.Connect();
	}
	
	/**
	 * 사용자 얼굴 목록 중에서 라벨 목록을 조회한다.<br>
	 * GET /user/va/face
	 * @param page
	 * @param size
	 * @param accessToken
	 */
	public void getUserLabelList(int page, int size, String accessToken) {
		
		mHttpConnector = mHttpQueryFactory.CreateHttpConnectorFactory();
		
		uRequestParamHttp requestHttpParam = mHttpQueryFactory.makeRequestParamHttp("/user/va/face", "GetUserLabelList");
		requestHttpParam.SetHttpMethodType(0);
		
		uValueObject elementParam = new uValueObject();
		elementParam.addProperty("page", page);
		elementParam.addProperty("size", size);
		requestHttpParam.SetHttpProperties(setUserToken(accessToken));
		requestHttpParam.SetElement(elementParam);
		uQuery query = mHttpQueryFactory.makeRequestQueryData(requestHttpParam, mHandler);
		
		mHttpConnector.AddQuery(query);
		mHttpConnector.Connect();
	}
	
	/**
	 * 사용자 얼굴 라벨 이름 조회<br>
	 * Get /user/va/face/{faceId}/label
	 * @param faceId
	 * @param accessToken
	 */
	public void getUserLabelName(String faceId, String accessToken) {
		mHttpConnector = mHttpQueryFactory.CreateHttpConnectorFactory();
		
		// faceId is joined into the path as is, with no encoding, so it must already be safe for
		// use in a URL path.
		uRequestParamHttp requestHttpParam = mHttpQueryFactory.makeRequestParamHttp("/user/va/face/"+faceId+"/label", "GetUserLabelName");
		requestHttpParam.SetHttpMethodType(0);
		
		requestHttpParam.SetHttpProperties(setUserToken(accessToken));
		uQuery query = mHttpQueryFactory.makeRequestQueryData(requestHttpParam, mHandler);
		
		mHttpConnector.AddQuery(query);
		mHttpConnector.Connect();
	}
	
	/**
	 * 사용자 얼굴 라벨 변경<br>
	 * Put /user/va/face/{faceId}
	 * @param faceId
	 * @param labelName
	 * @param labelNameNew
	 * @param accessToken
	 */
	public void changeUserLabel(String faceId, String labelName, String labelNameNew, String accessToken) {
		mHttpConnector = mHttpQueryFactory.CreateHttpConnectorFactory();
		
		uRequestParamHttp requestHttpParam = mHttpQueryFactory.makeRequestParamHttp("/user/va/face/"+faceId, "ChangeUserLabel");
		// Method type 2 with a body holding the old and new label names for the given faceId.
		requestHttpParam.SetHttpMethodType(2);
		
		uValueObject elementParam = new uValueObject();
		elementParam.addProperty("labelName", labelName);
		elementParam.addProperty("labelNameNew", labelNameNew);
		requestHttpParam.SetHttpProperties(setUserToken(accessToken));
		requestHttpParam.SetElement(elementParam);
		uQuery query = mHttpQueryFactory.makeRequestQueryData(requestHttpParam, mHandler);
		
		mHttpConnector.AddQuery(query);
		mHttpConnector.Connect();
	}
	
	/**
	 * 지정한 사용자 얼굴 라벨을 삭제한다.<br>
	 * POST /user/va/face/remove/{labelName}
	 * @param labelName
	 * @param accessToken
	 */
	public void removeUserLabel(String labelName, String accessToken) {
		
		mHttpConnector = mHttpQueryFactory.CreateHttpConnectorFactory();
		
		// labelName is added to the path without encoding, as faceId is in the other path-based
		// calls.
		uRequestParamHttp requestHttpParam = mHttpQueryFactory.makeRequestParamHttp("/user/va/face/remove/"+labelName, "RemoveUserLabel");
		requestHttpParam.SetHttpMethodType(1);

		requestHttpParam.SetHttpProperties(setUserToken(accessToken));
		uQuery query = mHttpQueryFactory.makeRequestQueryData(requestHttpParam, mHandler);
		
		mHttpConnector.AddQuery(query);
		mHttpConnector.Connect();
	}
	
	/**
	 * 사용자 얼굴 ID 내의 등록된 이미지 리스트를 조회한다.<br>
	 * Get /user/va/face/{faceId}/images
	 * @param faceId
	 * @param page
	 * @param size
	 * @param accessToken
	 */
	public void getUserImage(String faceId, int page, int size, String accessToken) {
		mHttpConnector = mHttpQueryFactory.CreateHttpConnectorFactory();
		
		uRequestParamHttp requestHttpParam = mHttpQueryFactory.makeRequestParamHttp("/user/va/face/"+faceId+"/images", "GetUserImage");
		requestHttpParam.SetHttpMethodType(0);
		
		uValueObject elementParam = new uValueObject();		
		elementParam.addProperty("page", page);
		elementParam.addProperty("size", size);
		requestHttpParam.SetHttpProperties(setUserToken(accessToken));
		requestHttpParam.SetElement(elementParam);
		uQuery query = mHttpQueryFactory.makeRequestQueryData(requestHttpParam, mHandler);
		
		mHttpConnector.AddQuery(query);
		mHttpConnector.Connect();
	}
	
	/**
	 * 사용자 이미지 아이디 정보 변경
	 * PUT /user/va/face/images
	 * @param faceParams
	 * @param accessToken
	 */
	public void changeUserImage(JSONArray faceParams, String accessToken) {
		mHttpConnector = mHttpQueryFactory.CreateHttpConnectorFactory();
		
		uRequestParamHttp requestHttpParam = mHttpQueryFactory.makeRequestParamHttp("/user/va/face/images", "ChangeUserImage");
		requestHttpParam.SetHttpMethodType(2);
		
		// Recreates the converter in case the field has been cleared.
		if(mJsonMakeConversion == null) {
			mJsonMakeConversion = new uJsonMakeConversion();
		}
		
		uValueArray elementArray = new uValueArray();
		// Each item of faceParams becomes one element of the body array, in the same order; an
		// empty JSONArray sends an empty array.
		for(int i=0; i<faceParams.length(); i++) {
			uValueObject elementObject = new uValueObject();
			
			try {
				// If an item can't be read as a JSONObject, the trace is printed and the empty
				// uValueObject made above is still added, so the array length always matches
				// faceParams.
				elementObject = mJsonMakeConversion.makeJsonObjectToValueElement(faceParams.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			elementArray.add(elementObject);
		}
		
		requestHttpParam.SetHttpProperties(setUserToken(accessToken));
		// The body here is a uValueArray rather than the single uValueObject used by the other
		// requests.
		requestHttpParam.SetElement(elementArray);
		uQuery query = mHttpQueryFactory.makeRequestQueryData(requestHttpParam, mHandler);
		
		mHttpConnector.AddQuery(query);
		mHttpConnector.Connect();
	}
	
	/**
	 * 사용자 얼굴 ID의 등록된 이미지를 삭제<br>
	 * Post /user/va/face/remove/images
	 * @param faceParams
	 * @param accessToken
	 */
	public void removeUserImage(JSONArray faceParams, String accessToken) {
		mHttpConnector = mHttpQueryFactory.CreateHttpConnectorFactory();
		
		uRequestParamHttp requestHttpParam = mHttpQueryFactory.makeRequestParamHttp("/user/va/face/remove/images", "RemoveUserImage");
		requestHttpParam.SetHttpMethodType(1);
		
		if(mJsonMakeConversion == null) {
			mJsonMakeConversion = new uJsonMakeConversion();
		}
		uValueArray elementArray = new uValueArray();
		// Same conversion as in changeUserImage, with the same handling of unreadable items.
		for(int i=0; i<faceParams.length(); i++) {
			uValueObject elementObject = new uValueObject();
			
			try {
				elementObject = mJsonMakeConversion.makeJsonObjectToValueElement(faceParams.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			elementArray.add(elementObject);
		}
		
		requestHttpParam.SetHttpProperties(setUserToken(accessToken));
		requestHttpParam.SetElement(elementArray);
		uQuery query = mHttpQueryFactory.makeRequestQueryData(requestHttpParam, mHandler);
		
		mHttpConnector.AddQuery(query);
		mHttpConnector.Connect();
	}
	
	/**
	 * 엔진별 버젼정보 요청<br>
	 * GET /api/pif/allocation/engineinfo
	 * @param accessToken
	 */
	public void getEngineInfo(String accessToken) {
		mHttpConnector = mHttpQueryFactory.CreateHttpConnectorFactory();
		
		// Takes only the token header and no body.
		uRequestParamHttp requestHttpParam = mHttpQueryFactory.makeRequestParamHttp("/api/pif/allocation/engineinfo", "GetEngineInfo");
		requestHttpParam.SetHttpMethodType(0);
		
		requestHttpParam.SetHttpProperties(setUserToken(accessToken));
		uQuery query = mHttpQueryFactory.makeRequestQueryData(requestHttpParam, mHandler);
		
		mHttpConnector.AddQuery(query);
		mHttpConnector.Connect();
	}
	
	/**
	 * 서버정보 요청<br>
	 * GET /api/pif/allocation/serverinfo
	 * @param flagF
	 * @param flagO
	 * @param flagP
	 * @param flagL
	 * @param flagG
	 * @param accessToken
	 */
	public void getServerInfo(boolean flagF, boolean flagO, boolean flagP, boolean flagL, boolean flagG, String accessToken) {
		mHttpConnector = mHttpQueryFactory.CreateHttpConnectorFactory();
		
		uRequestParamHttp requestHttpParam = mHttpQueryFactory.makeRequestParamHttp("/api/pif/allocation/serverinfo", "GetServerInfo");
		requestHttpParam.SetHttpMethodType(0);
		
		// The only request that sends the engine-type header from setServerHeader in place of the
		// plain token header.
		requestHttpParam.SetHttpProperties(setServerHeader(flagF, flagO, flagP, flagL, flagG, accessToken));
		uQuery query = mHttpQueryFactory.makeRequestQueryData(requestHttpParam, mHandler);
		
		mHttpConnector.AddQuery(query);
		mHttpConnector.Connect();
	}
	
	/**
	 * 이미지 인식 요청 (단일 요청, crop 없음)
	 * @param flagF
	 * @param flagO
	 * @param flagP
	 * @param flagL
	 * @param flagG
	 * @param hostURL
	 * @param fileDate
	 * @param filePath
	 * @param accessToken
	 * @return
	 */
	public String recognizeImage(boolean flagF, boolean flagO, boolean flagP, boolean flagL, boolean flagG, String hostURL, String fileDate, String filePath, String accessToken) {
		// Uses the defaults limit 1 and no crop, so the request is single-type ("S") with cropYn
		// "N" and a newly generated requestId.
		return recognizeImage(flagF, flagO, flagP, flagL, flagG, hostURL, fileDate, filePath, accessToken, 1, false);
	}
	
	/**
	 * 이미지 인식 요청
	 * @param flagF
	 * @param flagO
	 * @param flagP
	 * @param flagL
	 * @param flagG
	 * @param hostURL
	 * @param fileDate
	 * @param filePath
	 * @param accessToken
	 * @param limit
	 * @param isCrop
	 * @return
	 */
	public String recognizeImage(boolean flagF, boolean flagO, boolean flagP, boolean flagL, boolean flagG, String hostURL, String fileDate, String filePath, String accessToken, int limit, boolean isCrop) {
		
		// Each file-path overload builds the same upload parameter; recognizeImageParam then
		// replaces its URL with hostURL plus the path.
		uRequestParamHttpFile requestHttpParam = mHttpQueryFactory.makeRequestParamFile("/upload/recognition", "RecognizeImage", filePath);
		
		return recognizeImageParam(flagF, flagO, flagP, flagL, flagG, hostURL, fileDate, accessToken, limit, isCrop, requestHttpParam, null);
	}
	
	
	/**
	 * 이미지 인식 요청
	 * @param flagF
	 * @param flagO
	 * @param flagP
	 * @param flagL
	 * @param flagG
	 * @param hostURL
	 * @param fileDate
	 * @param filePath
	 * @param accessToken
	 * @param requestId
	 * @return
	 */
	public String recognizeImage(boolean flagF, boolean flagO, boolean flagP, boolean flagL, boolean flagG, String hostURL, String fileDate, String filePath, String accessToken, String requestId) {
		
		// The same defaults as the shortest overload, but the caller's requestId is used instead
		// of a new one.
		final int sipleModal = 1;
		final boolean isCrop  = false;
		uRequestParamHttpFile requestHttpParam = mHttpQueryFactory.makeRequestParamFile("/upload/recognition", "RecognizeImage", filePath);
		
		return recognizeImageParam(flagF, flagO, flagP, flagL, flagG, hostURL, fileDate, accessToken, sipleModal, isCrop, requestHttpParam, requestId);
	}
	
	/**
	 * 이미지 인식 요청
	 * @param flagF
	 * @param flagO
	 * @param flagP
	 * @param flagL
	 * @param flagG
	 * @param hostURL
	 * @param fileDate
	 * @param filePath
	 * @param accessToken
	 * @param limit
	 * @param isCrop
	 * @param requestId
	 * @return
	 */
	public String recognizeImage(boolean flagF, boolean flagO, boolean flagP, boolean flagL, boolean flagG, String hostURL, String fileDate, String filePath, String accessToken, int limit, boolean isCrop, String requestId) {
		
		uRequestParamHttpFile requestHttpParam = mHttpQueryFactory.makeRequestParamFile("/upload/recognition", "RecognizeImage", filePath);
		
		return recognizeImageParam(flagF, flagO, flagP, flagL, flagG, hostURL, fileDate, accessToken, limit, isCrop, requestHttpParam, requestId);
	}
	
	/**
	 * 이미지 인식 요청
	 * @param flagF
	 * @param flagO
	 * @param flagP
	 * @param flagL
	 * @param flagG
	 * @param hostURL
	 * @param fileName
	 * @param imageBytes
	 * @param fileKeyName
	 * @param accessToken
	 * @param limit
	 * @param isCrop
	 * @return
	 */
	public String recognizeImage(boolean flagF, boolean flagO, boolean flagP, boolean flagL, boolean flagG, String hostURL, String fileName, byte[] imageBytes, String fileKeyName, String accessToken, int limit, boolean isCrop) {
		
		// The byte-array overloads upload imageBytes under fileKeyName rather than reading a file;
		// fileName fills the fileDate position of recognizeImageParam, where it is sent as
		// faceRegisterDate.
		uRequestParamHttpFile requestHttpParam = mHttpQueryFactory.makeRequestParamFile("/upload/recognition", "RecognizeImage", imageBytes, fileKeyName);
		
		return recognizeImageParam(flagF, flagO, flagP, flagL, flagG, hostURL, fileName, accessToken, limit, isCrop, requestHttpParam, null);
	}
	
	
	
	/**
	 * 이미지 인식 요청
	 * @param flagF
	 * @param flagO
	 * @param flagP
	 * @param flagL
	 * @param flagG
	 * @param hostURL
	 * @param fileName
	 * @param imageBytes
	 * @param fileKeyName
	 * @param accessToken
	 * @param limit
	 * @param isCrop
	 * @param requestId
	 * @return
	 */
	public String recognizeImage(boolean flagF, boolean flagO, boolean flagP, boolean flagL, boolean flagG, String hostURL, String fileName, byte[] imageBytes, String fileKeyName, String accessToken, int limit, boolean isCrop, String requestId) {
			
		uRequestParamHttpFile requestHttpParam = mHttpQueryFactory.makeRequestParamFile("/upload/recognition", "RecognizeImage", imageBytes, fileKeyName);
		
		return recognizeImageParam(flagF, flagO, flagP, flagL, flagG, hostURL, fileName, accessToken, limit, isCrop, requestHttpParam, requestId);
	}
	
	/**
	 * 이미지 인식 요청<br>
	 * /upload/recognition<br>
	 * limit >= 2 이면 requestType "M", 그 외는 "S"로 요청한다.<br>
	 * requestId가 null이면 단말 정보로 새로 생성한다.
	 * @param flagF
	 * @param flagO
	 * @param flagP
	 * @param flagL
	 * @param flagG
	 * @param hostURL
	 * @param fileDate
	 * @param accessToken
	 * @param limit
	 * @param isCrop
	 * @param requestParam
	 * @param requestId
	 * @return
	 */
	private String recognizeImageParam(boolean flagF, boolean flagO, boolean flagP, boolean flagL, boolean flagG, String hostURL, String fileDate, String accessToken, int limit, boolean isCrop, uRequestParamHttpFile requestParam, String requestId) {
		
		// Shared path of every recognizeImage overload: it builds the request and service
		// containers, sends the upload, and returns the requestId used.
		mHttpConnector = mHttpQueryFactory.CreateHttpConnectorFactory();
		
		// The full URL comes from hostURL, whatever address the factory put on the parameter.
		requestParam.SetURL(hostURL+"/upload/recognition");
		
		
		// Req Header 생성
		String clientVersion = getVersion(mContext);
		// The device serial is needed only when requestId has to be generated.
		String deviceId = Util.getDeviceSerialNumber(mContext);
		if(requestId == null) {
			// A null requestId is replaced by one that Util.getRequestId builds from the device
			// serial; a caller-supplied id is sent unchanged.
			requestId = Util.getRequestId(deviceId);
		}
		
		uValueObject elementParam = new uValueObject();
		uValueObject requestContainer = new uValueObject();
		requestContainer.addProperty("requestId", requestId);
		requestContainer.addProperty("clientVersion", clientVersion);
		// For example, limit 3 gives requestType "M" with multiModalCount "3"; limit 1, 0 or a
		// negative value gives "S", while the raw limit is still sent as the count.
		String requestType = "S";
		if(limit >= 2) {
			requestType = "M";
		}
		requestContainer.addProperty("multiModalCount", limit+"");
		requestContainer.addProperty("requestType", requestType);
		requestContainer.addProperty("accessToken", accessToken);
		
		// The body has two parts, "request" and "serviceInfo"; flowCode is added to
		// requestContainer after this line, and that still reaches the body because the same
		// object was added.
		elementParam.add("request", requestContainer);
		
		uValueObject serviceContainer = new uValueObject();
		
		// Req Body OBJECT 생성
		String imgVersion = "";
		// A flow code is picked only when exactly one flag is true; zero flags, or any two or
		// more, fall through to "VA06".
		if(flagF && !flagO && !flagP && !flagL && !flagG) {
			requestContainer.addProperty("flowCode", "VA01");
		} else if(!flagF && flagO && !flagP && !flagL && !flagG) {
			requestContainer.addProperty("flowCode", "VA03");
		} else if(!flagF && !flagO && flagP && !flagL && !flagG) {
			requestContainer.addProperty("flowCode", "VA02");
		} else if(!flagF && !flagO && !flagP && flagL && !flagG) {
			requestContainer.addProperty("flowCode", "VA04");
		} else if(!flagF && !flagO && !flagP && !flagL && flagG) {
			requestContainer.addProperty("flowCode", "VA05");
		} else { // 그 외 (복수 엔진 등)
			requestContainer.addProperty("flowCode", "VA06");
		}
		
		// 엔진 현황값 채우기 Service Info Container
		if(flagF) {
			// Each set flag adds a leading "|" and its letter in the fixed order F, O, P, L, G.
			imgVersion += "|F";
		}
		if(flagO) {
			imgVersion += "|O";
		}
		if(flagP) {
			imgVersion += "|P";
		}
		if(flagL) {
			imgVersion += "|L";
		}
		if(flagG) {
			imgVersion += "|G";
		}
		// The leading "|" is then removed: O and L set gives "|O|L", which becomes "O|L"; with no
		// flags the type defaults to "F", even though flowCode is then "VA06".
		if(imgVersion.length() == 0) {
			imgVersion += "F";
		} else if(imgVersion.length() > 0) {
			imgVersion = imgVersion.substring(1);
		}
			
		serviceContainer.addProperty("serviceEngineType", imgVersion);
		
		// 얼굴 등록날짜 Service Info Container
		if(fileDate == null) {
			serviceContainer.addProperty("faceRegisterDate", "");
		} else {
			serviceContainer.addProperty("faceRegisterDate", fileDate);
		}
		
		// cropYn is always sent as "Y" or "N".
		if(isCrop) {
			serviceContainer.addProperty("cropYn", "Y");
		} else {
			serviceContainer.addProperty("cropYn", "N");
		}
		
		elementParam.add("serviceInfo", serviceContainer);
		
		// Http Header 설정
		requestParam.SetHttpProperties(setUserTokenAPI(accessToken));
		requestParam.SetElement(elementParam);
		uQuery query = mHttpQueryFactory.makeRequestQueryData(requestParam, mHandler);
		
		mHttpConnector.AddQuery(query);
		
		// As in addUserFace, the upload thread replaces the connector's default connect thread.
		uHttpFileUploadThreadAI uploadThread = new uHttpFileUploadThreadAI();
		
		ArrayList<uConnectThread> connectorList = new ArrayList<uConnectThread>();
		
		connectorList.add(uploadThread);
		mHttpConnector.SetConnectThread(connectorList);
		
		mHttpConnector.Connect();
		
		// Returns once the upload has started, not after a reply, so the id is known before the
		// listener gets the result.
		return requestId;
	}
	
	/**
	 * 사용자 몰 데이터 모든 삭제<br>
	 * PUT /user/va/face
	 * @param accessToken
	 */
	public void changeUserFaceAll(String accessToken) {
		// Method type 2 with no body; only the token header is sent.
		mHttpConnector = mHttpQueryFactory.CreateHttpConnectorFactory();
		
		uRequestParamHttp requestHttpParam = mHttpQueryFactory.makeRequestParamHttp("/user/va/face", "ChangeUserFaceAll");
		requestHttpParam.SetHttpMethodType(2);
		
		requestHttpParam.SetHttpProperties(setUserToken(accessToken));
		uQuery query = mHttpQueryFactory.makeRequestQueryData(requestHttpParam, mHandler);
		
		mHttpConnector.AddQuery(query);
		mHttpConnector.Connect();
	}
	
	/**
	 * 얼굴인식처리 요청목록 조회
	 * Get /user/va/face/schedule
	 * @param page
	 * @param size
	 * @param accessToken
	 */
	public void getUserFaceSchedule(int page, int size, String accessToken) {
		mHttpConnector = mHttpQueryFactory.CreateHttpConnectorFactory();
		
		// Paged lookup, built the same way as getUserFace.
		uRequestParamHttp requestHttpParam = mHttpQueryFactory.makeRequestParamHttp("/user/va/face/schedule", "GetUserFaceSchedule");
		requestHttpParam.SetHttpMethodType(0);
		
		uValueObject elementParam = new uValueObject();
		elementParam.addProperty("page", page);
		elementParam.addProperty("size", size);
		requestHttpParam.SetHttpProperties(setUserToken(accessToken));
		requestHttpParam.SetElement(elementParam);
		uQuery query = mHttpQueryFactory.makeRequestQueryData(requestHttpParam, mHandler);
		
		mHttpConnector.AddQuery(query);
		mHttpConnector.Connect();
	}
	
	/**
	 * Runs on mHandler's thread for every connector message.
	 */
	protected Handler.Callback mHttpConnectorHandler = new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			// A completed parse is the only success path; the parsed JSON and the response's query
			// name go to the listener.
			case uConnectThread.PARSER_DOWNLOAD_END:
				// The finished uQuery is read from the message Bundle under the "Value" key, and
				// its response is cast to AICloudResponseParamData.
				uQuery recvQuery = (uQuery) msg.getData().get("Value");
				AICloudResponseParamData responseParam = (AICloudResponseParamData)recvQuery.GetResponseParam();
				
				JSONObject returnJson = responseParam.getJsonObjectElement();
				mListener.onReceive(responseParam.GetQueryName(), AICloudInterface.PARSER_DOWNLOAD_END, returnJson);
				break;
			default:
				// Any other message code goes to sendErrorMessage, which ignores codes it does not
				// list.
				sendErrorMessage(msg);
				break;
			}
			
			// Returning false lets the Handler run its own handleMessage too, which a plain
			// Handler leaves empty.
			return false;
		}
	};
	
	private void sendErrorMessage(Message msg) {
		// A message with no Bundle, no query or no request parameter produces no callback, because
		// the query name can't be found.
		if(msg.getData() == null || msg.getData().get("Value") == null || ((uQuery) msg.getData().get("Value")).GetRequestParam() == null) return;
		
		// Error callbacks take the query name from the request parameter, while the success path
		// takes it from the response parameter.
		String queryName = ((uQuery)msg.getData().get("Value")).GetRequestParam().GetQueryName();
		// The four listed connector errors map to the matching AICloudInterface codes with a null
		// JSON; any other code reaches no listener.
		switch(msg.what) {
		case uConnectThread.CONNECT_FAIL:
			mListener.onReceive(queryName, AICloudInterface.CONNECT_FAIL, null);
			break;
		case uConnectThread.CONNECT_TIMEOUT:
			mListener.onReceive(queryName, AICloudInterface.CONNECT_TIMEOUT, null);
			break;
		case uConnectThread.CONNECT_HOST_ERROR:
			mListener.onReceive(queryName, AICloudInterface.CONNECT_HOST_ERROR, null);
			break;
		case uConnectThread.PARSER_DOWNLOAD_ERROR:
			mListener.onReceive(queryName, AICloudInterface.PARSER_DOWNLOAD_ERROR, null);
			break;
		}
	}
	
	private String getVersion(Context context) {
		String version = "";
		
		try {
			// Reads this app's own package info; versionName can be null when none is set.
			PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = i.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package can't be found, this is logged and an empty version string is
			// returned, so clientVersion is then empty.
			uLog.e(3, TAG, "NameNotFoundException e = "+e.getMessage());
		}
		
		return version;
	}
}
