package com.skt.aicloud.sdk.api;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.dream.DrLibrary.uDataProcessor.tcp.uTCPConnector;
import com.dream.DrLibrary.uDataProcessor.uConnectThread;
import com.dream.DrLibrary.uDataProcessor.uParser.uTCPParser;
import com.dream.DrLibrary.uDataSet.uQuery;
import com.dream.DrLibrary.uDataSet.uRequestParamTCP;
import com.dream.DrLibrary.uDataSet.uValue;
import com.dream.DrLibrary.uDataSet.uValueObject;
import com.dream.DrLibrary.uUtils.uLog;
import com.skt.aicloud.sdk.api.asr.ASREngineWrapper;
import com.skt.aicloud.sdk.api.nlu.NLUEngineWrapper;
import com.skt.aicloud.sdk.api.util.UtilAPIWrapper;
import com.skt.aicloud.sdk.api.va.VAEngineWrapper;
import com.skt.aicloud.sdk.network.AICloudCombine;
import com.weldano.tyche.SpeechRecognizer;
import com.weldano.tyche.TycheNLUResult;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AICloudManager {

	public enum SPEECH_RECOGNITION_STATUS {
		STOP,
		DONE,
		ERROR,
		WAITING_TRIGGER,
		TRIGGERED,
		READY,
		LISTENING,
		WAITING_RESULTS
	};
	private static final String TAG = "AICLOUD_SDK";
	public static final String REQUEST_TYPE_SINGLE = "S";
	public static final String REQUEST_TYPE_MULTI = "M";

	public static final String ENGINE_CODE_ASR = "asr";
	public static final String ENGINE_CODE_NLU = "nlu";
	public static final String ENGINE_CODE_LOOK = "VA_L";
	public static final String ENGINE_CODE_FACE = "VA_F";
	public static final String ENGINE_CODE_PLACE = "VA_P";
	public static final String ENGINE_CODE_GENDER = "VA_G";
	public static final String ENGINE_CODE_OBJECT = "VA_O";

	// ### FLOW Code ###
	public static final String FLOW_CODE_NLU = "NLU02";
	public static final String FLOW_CODE_ASR = "ASR02";
	public static final String FLOW_CODE_VA_FACE = "VA01";
	public static final String FLOW_CODE_VA_PLACE = "VA02";
	public static final String FLOW_CODE_VA_OBJECT = "VA03";
	public static final String FLOW_CODE_VA_LOOK = "VA04";
	public static final String FLOW_CODE_VA_AGE = "VA05";
	public static final String FLOW_CODE_VA_MULTI = "VA06";

	public static final String FLOW_CODE_ASR_NLU = "ASR03";
	public static final String FLOW_CODE_NLU_WF = "NLU01";
	public static final String FLOW_CODE_ASR_NLU_WF = "ASR01";

	private static AICloudManager mAICloudManager = null;
	private VAEngineWrapper mVaInstance = null;
	private ASREngineWrapper mAsrInstance = null;
	private NLUEngineWrapper mNluInstance = null;
	private UtilAPIWrapper mUtilAPIInstance = null;
	private AICloudInterface mListener = null;
	/**
	 * This stays empty until startCardReceived supplies a token. sendData and heartbeats send
	 * whatever it holds.
	 */
	private String mToken = "";

	// default 서버 STG 값으로 설정
	public static final String BUILD_STG = "STG";
	public static final String BUILD_DEV = "DEV";
	public static final String BUILD_PRD = "PRD";
	public static final String BUILD_DTG = "DTG";
	/**
	 * With no setHostServerURL call, the card socket connects to the STG host.
	 */
	private String mBuildType = BUILD_STG;
	private boolean mEnableClientEventLogBySDK = false;

	// stg 서버
	private String IP_STG = "staging.cards.example";
	private int PORT_STG = 8282;
	// 개발 서버
	private String IP_DEV = "development.cards.example";
	private int PORT_DEV = 8282;
	// 운영 서버
	// The setting aicloud.card.host/port (system properties) points the card socket elsewhere.
	private String IP_PRD = System.getProperty("aicloud.card.host", "production.cards.example");
	private int PORT_PRD = Integer.getInteger("aicloud.card.port", 8282);
	// 데이터팀 서버
	private String IP_DTG = System.getProperty("aicloud.card.host", "datateam.cards.example");
	private int PORT_DTG = Integer.getInteger("aicloud.card.port", 8282);


	private uTCPConnector mTcpConnector = null;
	private uRequestParamTCP mTcpParam = null;
	private boolean mIsOpenSocket = false;
	private socketOpenThread mOpenThread = null;
	/**
	 * This list is shared with the socket parser and drained by mHandler. Access to it is
	 * synchronized on the list itself.
	 */
	private ArrayList<JSONObject> mResult = new ArrayList<JSONObject>();

	/**
	 * Socket events from the connector arrive here: 17 drains the parsed results, 80 starts
	 * listening and then sends the token, and every other code goes to sendErrorMessage. The
	 * no-argument Handler binds to the Looper of the thread that builds the manager, so the first
	 * getInstance call must come from a thread that has one, or construction throws.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case uTCPConnector.PARSER_DOWNLOAD_END:
				// The same list is handed to the parser in setQuery, so the drain holds its lock;
				// anything else that touches mResult has to lock on it too.
				synchronized (mResult) {
					// Entries are always read at index 0 and removed after delivery, so the
					// listener sees them in arrival order. The remove sits outside the try, so an
					// entry that throws JSONException is still dropped and cannot stall the loop.
					while (mResult.size() > 0) {
						sendClientCardLog(msg.what, mResult.get(0));

						try {
							// Command "80" entries get the heartbeat timestamps added.
							// getCurrentTime must run first because it is what sets the value read
							// by getCurrentHeartBeatTime. If no heartbeat has been sent yet, the
							// send time is null, and org.json's put with a null value removes the
							// key rather than storing null.
							if (mResult.get(0).getString("Command").compareTo("80") == 0) {
								getCurrentTime();
								mResult.get(0).put("heartbeat_in", getSendHeartBeatTime());
								mResult.get(0).put("heartbeat_out", getCurrentHeartBeatTime());
								mListener.onCardReceive(msg.what, mResult.get(0));
							} else {
								JSONObject json_heartbeat = new JSONObject();
								json_heartbeat.put("requestTime", getSendHeartBeatTime());
								mListener.onCardReceive(msg.what, mResult.get(0));
							}
						} catch (JSONException e) {
							uLog.e(4, "GONY", "JSONException : " + e.getMessage());
							e.printStackTrace();
						}
						mResult.remove(0);
					}
				}
				break;

			// listeningData runs before sendData, so the responder is running and mIsOpenSocket is
			// true before the token goes out on the new connection.
			case uTCPConnector.SOCKET_OPEN_SUCCESS:
				listeningData();
				sendData();
				break;

			default:
				sendErrorMessage(msg);
				break;
			}
		}
	};

	private WakefulBroadcastReceiver mBR = new WakefulBroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			uLog.d(3, TAG, "Heart Beat Receive BR");
			sendHeartBeat();
		}
	};

	private String ACTION_HEART_BEAT = "com.skt.aicloud.heartbeat";
	private Context mContext;
	private String mSendHeartBeatTime;
	private String mCurretHeartBeatTime;
	/**
	 * Heartbeats are on unless setStartHeartBeatRepeat(false) is called. The flag is checked both
	 * when heartbeats start and on each alarm.
	 */
	private boolean mStartHeartBeatEnable = true;
	/**
	 * 10 * 1000 = 10,000 ms, which is 10 seconds.
	 */
	private static final int SOCKET_DEFAULT_CONNECT_TIMEOUT = 10*1000; // 단위 : millisecond
	private int mConnectTimeout = SOCKET_DEFAULT_CONNECT_TIMEOUT;

	/**
	 * private 생성자 SDK가 싱글톤 객체이기 때문에 사용자가 직접 생성자를 생성하지 못하게 하기 위해 private으로 선언한다.
	 *
	 * @param context
	 */
	private AICloudManager(Context context) {
		// The context is kept for alarm and receiver registration. Because the manager is a
		// process-wide singleton, the context from the first getInstance call stays in use for the
		// life of the process.
		mContext = context;

		uLog.d(0, TAG, "########### AICLOUD SDK ##############");
		uLog.d(0, TAG, "###### Version 1.1.21 2016-12-13 #####");
		uLog.d(0, TAG, "########### AICLOUD SDK ##############");
		mVaInstance = new VAEngineWrapper(context);
		mAsrInstance = new ASREngineWrapper();
		mNluInstance = new NLUEngineWrapper(context);
		mUtilAPIInstance = new UtilAPIWrapper();
	}

	/**
	 * Failures inside event logging are caught and logged with their stack trace, so logging never
	 * breaks the calling API.
	 */
	public void setClientEventLog(final String funcName, final String accessToken, final String requestId, final String memo) {
		try {
			mUtilAPIInstance.setClientEventLog(funcName, accessToken, requestId, memo);
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			uLog.e(3, TAG, "setClientEventLog Exception == " + sw.toString());
		}
	}

	public void setEnableClientEventLogBySDK(boolean enable) {
		mEnableClientEventLogBySDK = enable;
	}

	public boolean getEnableClientEventLogBySDK() {
		return mEnableClientEventLogBySDK;
	}

	/**
	 * This returns null when "request" is missing, is not a JSON object, or has no "request_id".
	 */
	private String getRequestId(JSONObject jsonContent) {
		String requestId = null;
		if (jsonContent.has("request")) {
			JSONObject jsonRequest;
			try {
				jsonRequest = jsonContent.getJSONObject("request");
				if (jsonRequest.has("request_id")) {
					requestId = jsonRequest.getString("request_id");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return requestId;
	}

	/**
	 * This returns null when "request" is missing, is not a JSON object, or has no "access_token".
	 */
	private String getAccessToken(JSONObject jsonContent) {
		String accessToken = null;
		if (jsonContent.has("request")) {
			JSONObject jsonRequest;
			try {
				jsonRequest = jsonContent.getJSONObject("request");
				if (jsonRequest.has("access_token")) {
					accessToken = jsonRequest.getString("access_token");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return accessToken;
	}

	/**
	 * AICloudManger 객체 생성하는 함수
	 *
	 * @param context
	 * @return AICloudManger 객체
	 */
	public static AICloudManager getInstance(Context context) {
		// This is not synchronized. Later calls return the existing instance and ignore their
		// context argument.
		if (mAICloudManager == null) {
			mAICloudManager = new AICloudManager(context);
		}
		return mAICloudManager;
	}

	/**
	 * AICloudInterface 객체를 설정하는 함수
	 * <p>
	 * AICloudInterface 객체를 설정함으로써 AICloudManger 객체에서 발생한 이벤트를 메소드를 통해 받을 수 있습니다.
	 * <ul>
	 * <li>ASR 결과 수신</li>
	 * <li>NLU 결과 수신</li>
	 * </ul>
	 *
	 * @param listener AICloudInterface 객체
	 * @see com.skt.aicloud.sdk.api.AICloudInterface
	 */
	public void setListener(AICloudInterface listener) {
		// Card events are delivered through mListener, so set it before startCardReceived. The
		// engine wrappers receive the same listener.
		mListener = listener;
		mAsrInstance.setListener(listener);
		mNluInstance.setListener(listener);
		mVaInstance.setListener(listener);
		mUtilAPIInstance.setListener(listener);
	}

	/**
	 * 서버 목록을 설정하는 함수
	 * <p>
	 * 서버 목록 및 SSL 설정 가능
	 *
	 * @param buildType 실 사용 URL 설정
	 * @param enableSSL SSL 사용 여부 설정
	 */
	public void setHostServerURL(String buildType, boolean enableSSL) {
		// The ASR wrapper receives only the build type, not the SSL flag. mBuildType is used later
		// only by openSocket.
		mVaInstance.setHostServerURL(buildType, enableSSL);
		mNluInstance.setHostServerURL(buildType, enableSSL);
		mUtilAPIInstance.setHostServerURL(buildType, enableSSL);
		mAsrInstance.setHostServerURL(buildType);
		mBuildType = buildType;
	}

	// ### TCP - SOCKET 통신 ###
	/**
	 * 카드수신 열림 함수
	 * <p>
	 * 카드를 수신받기 위한 고속 연결 형태의 SOCKET 통신을 열어줍니다. 이 커넥션이 유지되어야 카드를 받을 수 있습니다.
	 * <p>startCardReceive 함수를 호출하지 않으면 NLU, IWF 등 카드를 받는 API(asr은 제외)에서 카드를 받을 수 없습니다.
	 *
	 * @param accessToken ID/PW 인증 api로 요청 후 응답받은 accessToken
	 */
	public void startCardReceived(String accessToken) {
		startCardReceived(accessToken, SOCKET_DEFAULT_CONNECT_TIMEOUT);
	}
	/**
	 * 카드수신 열림 함수
	 * <p>
	 * 카드를 수신받기 위한 고속 연결 형태의 SOCKET 통신을 열어줍니다. 이 커넥션이 유지되어야 카드를 받을 수 있습니다.
	 * <p>startCardReceive 함수를 호출하지 않으면 NLU, IWF 등 카드를 받는 API(asr은 제외)에서 카드를 받을 수 없습니다.
	 *
	 * @param accessToken ID/PW 인증 api로 요청 후 응답받은 accessToken
	 * @param connectTimeout 소켓 연결을 위해 설정할 수 있는 제한 시간을 밀리세컨드 단위로 설정
	 */
	public void startCardReceived(String accessToken, int connectTimeout) {
		// The token is kept for sendData, heartbeats and card logs. The timeout is stored before
		// connecting because setQuery reads it when the socket opens. If the socket is already
		// open, only the token is resent and the new timeout waits for the next open.
		mToken = accessToken;
		setConnectTimeout(connectTimeout);

		if (getEnableClientEventLogBySDK()) {
			setClientEventLog("startCardReceived", accessToken, null, null);
		}

		connectSocket();
	}

	/**
	 * 카드수신 닫힘 함수
	 * <p>
	 * 카드를 수신받았던 SOCKET 통신을 닫습니다. 카드를 받지 않는 동안에는 SOCKET 통신을 닫아주는 것이 좋습니다.
	 */
	public void stopCardReceived() {
		uLog.d(3, TAG, "###### AICloudManager stopCardReceived #######");
		// The alarm is cancelled before the socket closes. A heartbeat firing after the connector
		// is nulled would report code 98 to the listener.
		cancelHeatBeatAlarm();

		closeSocket();
	}

	/**
	 * 카드수신 상태 확인 함수
	 * <p>
	 * 카드수신 상태를 확인할 수 있습니다.
	 * <p>
	 * stopCardReceived 및 응용프로그램이 강제 종료되어 카드수신이 종료되었는지 확인할 수 있습니다.
	 *
	 * @return boolean 카드 수신 상태 (true : 카드를 수신할수 있는 상태, false : 카드를 수신할 수 없는 상태)
	 */
	public boolean isCardReceived() {
		// This is true only between code 80 and either closeSocket or code 99.
		uLog.d(TAG, "isCardReceived:" + mIsOpenSocket);
		return mIsOpenSocket;
	}

	// ### NLU 관련 API ###
	/**
	 * NLU (Natural Language Understanding) 요청 함수
	 *
	 * @param accessToken         ID/PW 인증 api로 요청 후 응답받은 accessToken
	 * @param queryText           NLU 처리하려는 문자열
	 * @param requestType         요청하려는 NLU 타입 (REQUEST_TYPE_SINGLE : 단일 요청, REQUEST_TYPE_MULTI : 멀티 요청)
	 * @return String 요청에 따른 reqID<br>
	 *         reqID : 클라이언트에서 관리하는 요청 고유 번호 <br>
	 * @see #REQUEST_TYPE_SINGLE <br>
	 * @see #REQUEST_TYPE_MULTI
	 */
	public String requestNLU(String accessToken,
			String queryText, int requestType) {
		return requestNLU(null, accessToken, queryText, requestType, null);
	}

	/**
	 * NLU (Natural Language Understanding) 요청 함수
	 *
	 * @param requestId           클라이언트 요청 고유 큐니크 번호 (값이 없으면 자동 생성)
	 * @param accessToken         ID/PW 인증 api로 요청 후 응답받은 accessToken
	 * @param queryText           NLU 처리하려는 문자열
	 * @param requestType         요청하려는 NLU 타입 (REQUEST_TYPE_SINGLE : 단일 요청, REQUEST_TYPE_MULTI : 멀티 요청)
	 * @param featureHints        plusFriendHint(스킬 우선 순위 기능) 수행을 위해 입력하는 값
	 * @return String 클라이언트에서 생성한 요청 고유 번호
	 * @see #REQUEST_TYPE_SINGLE
	 * @see #REQUEST_TYPE_MULTI
	 */
	public String requestNLU(String requestId, String accessToken, String queryText,
			int requestType, Map<String, String> featureHints) {
		return mNluInstance.requestNLU(requestId, accessToken, queryText,
				requestType, featureHints);
	}

	/**
	 * NLU (Natural Language Understanding) 요청 함수<br>
	 *
	 * @param requestId           클라이언트 요청 고유 큐니크 번호 (값이 없으면 자동 생성)
	 * @param accessToken         ID/PW 인증 api로 요청 후 응답받은 accessToken
	 * @param queryText           NLU 처리하려는 문자열
	 * @param requestType         요청하려는 NLU 타입 (REQUEST_TYPE_SINGLE : 단일 요청, REQUEST_TYPE_MULTI : 멀티 요청)
	 * @param featureHints        plusFriendHint(스킬 우선 순위 기능) 수행을 위해 입력하는 값
	 * @param currentUxs          스킬 우선도 기능 수행 - 현재 실행중인 앱
	 *
	 * @return String 클라이언트에서 생성한 요청 고유 번호
	 * @see #REQUEST_TYPE_SINGLE
	 * @see #REQUEST_TYPE_MULTI
	 */
	public String requestNLU(String requestId, String accessToken, String queryText,
			int requestType, Map<String, String> featureHints, ArrayList<String> currentUxs) {
		return mNluInstance.requestNLU(requestId, accessToken, queryText,
				requestType, featureHints, currentUxs, null);
	}

	/**
	 * NLU (Natural Language Understanding) 요청 함수<br>
	 *
	 * @param requestId           클라이언트 요청 고유 큐니크 번호 (값이 없으면 자동 생성)
	 * @param accessToken         ID/PW 인증 api로 요청 후 응답받은 accessToken
	 * @param queryText           NLU 처리하려는 문자열
	 * @param requestType         요청하려는 NLU 타입 (REQUEST_TYPE_SINGLE : 단일 요청, REQUEST_TYPE_MULTI : 멀티 요청)
	 * @param featureHints        plusFriendHint(스킬 우선 순위 기능) 수행을 위해 입력하는 값
	 * @param currentUxs          스킬 우선도 기능 수행 - 현재 실행중인 앱
	 * @param audioFilePath       저장된 음성 오디오 파일 위치
	 * @return String 클라이언트에서 생성한 요청 고유 번호
	 * @see #REQUEST_TYPE_SINGLE
	 * @see #REQUEST_TYPE_MULTI
	 */
	public String requestNLU(String requestId, String accessToken, String queryText,
			int requestType, Map<String, String> featureHints, ArrayList<String> currentUxs,
			String audioFilePath) {
		return mNluInstance.requestNLU(requestId, accessToken, queryText,
				requestType, featureHints, currentUxs, audioFilePath);
	}

	/**
	 * NLU (Natural Language Understanding) 요청 함수<br>
	 *
	 * @param requestId           클라이언트 요청 고유 큐니크 번호 (값이 없으면 자동 생성)
	 * @param accessToken         ID/PW 인증 api로 요청 후 응답받은 accessToken
	 * @param queryText           NLU 처리하려는 문자열
	 * @param requestType         요청하려는 NLU 타입 (REQUEST_TYPE_SINGLE : 단일 요청, REQUEST_TYPE_MULTI : 멀티 요청)
	 * @param featureHints        plusFriendHint(스킬 우선 순위 기능) 수행을 위해 입력하는 값
	 * @param lat                 위치 기반 정보 (위도)
	 * @param lon                 위치 기반 정보 (경도)
	 * @return String 클라이언트에서 생성한 요청 고유 번호
	 * @see #REQUEST_TYPE_SINGLE
	 * @see #REQUEST_TYPE_MULTI
	 */
	public String requestNLU(String requestId, String accessToken, String queryText,
			int requestType, Map<String, String> featureHints, String lat, String lon) {
		return mNluInstance.requestNLU(requestId, accessToken, queryText,
				requestType, featureHints, lat, lon);
	}

	/**
	 * NLU (Natural Language Understanding) 요청 함수<br>
	 *
	 * @param requestId           클라이언트 요청 고유 큐니크 번호 (값이 없으면 자동 생성)
	 * @param accessToken         ID/PW 인증 api로 요청 후 응답받은 accessToken
	 * @param queryText           NLU 처리하려는 문자열
	 * @param requestType         요청하려는 NLU 타입 (REQUEST_TYPE_SINGLE : 단일 요청, REQUEST_TYPE_MULTI : 멀티 요청)
	 * @param featureHints        plusFriendHint(스킬 우선 순위 기능) 수행을 위해 입력하는 값
	 * @param lat                 위치 기반 정보 (위도)
	 * @param lon                 위치 기반 정보 (경도)
	 * @param currentUxs          스킬 우선도 기능 수행 - 현재 실행중인 앱
	 * @return String 클라이언트에서 생성한 요청 고유 번호
	 * @see #REQUEST_TYPE_SINGLE
	 * @see #REQUEST_TYPE_MULTI
	 */
	public String requestNLU(String requestId, String accessToken, String queryText,
			int requestType, Map<String, String> featureHints, String lat, String lon,
			ArrayList<String> currentUxs) {
		return mNluInstance.requestNLU(requestId, accessToken, queryText,
				requestType, featureHints, lat, lon, currentUxs);
	}

	/**
	 * NLU (Natural Language Understanding) 요청 함수<br>
	 *
	 * @param requestId           클라이언트 요청 고유 큐니크 번호 (값이 없으면 자동 생성)
	 * @param accessToken         ID/PW 인증 api로 요청 후 응답받은 accessToken
	 * @param queryText           NLU 처리하려는 문자열
	 * @param requestType         요청하려는 NLU 타입 (REQUEST_TYPE_SINGLE : 단일 요청, REQUEST_TYPE_MULTI : 멀티 요청)
	 * @param featureHints        plusFriendHint(스킬 우선 순위 기능) 수행을 위해 입력하는 값
	 * @param lat                 위치 기반 정보 (위도)
	 * @param lon                 위치 기반 정보 (경도)
	 * @param currentUxs          스킬 우선도 기능 수행 - 현재 실행중인 앱
	 * @param audioFilePath       저장된 음성 오디오 파일 위치
	 * @return String 클라이언트에서 생성한 요청 고유 번호
	 * @see #REQUEST_TYPE_SINGLE
	 * @see #REQUEST_TYPE_MULTI
	 */
	public String requestNLU(String requestId, String accessToken, String queryText,
			int requestType, Map<String, String> featureHints, String lat, String lon,
			ArrayList<String> currentUxs, String audioFilePath) {
		return mNluInstance.requestNLU(requestId, accessToken, queryText,
				requestType, featureHints, lat, lon, currentUxs, audioFilePath);

	}

	/**
	 * IWF (IWF Web Search) 요청 함수<br>
	 *
	 * @param requestId 클라이언트 요청 고유 큐니크 번호 (값이 없으면 자동 생성)
	 * @param accessToken ID/PW 인증 api로 요청 후 응답받은 accessToken
	 * @param queryText IWF 처리하려는 문자열
	 * @return String 클라이언트에서 생성한 요청 고유 번호
	 */
	public String requestIWF(String requestId, String accessToken,
			String queryText) {
		return requestIWF(requestId, accessToken, queryText, null);
	}

	/**
	 * IWF (IWF Web Search) 요청 함수<br>
	 *
	 * @param requestId    클라이언트 요청 고유 큐니크 번호 (값이 없으면 자동 생성)
	 * @param accessToken  ID/PW 인증 api로 요청 후 응답받은 accessToken
	 * @param queryText    IWF 처리하려는 문자열
	 * @param featureHints plusFriendHint(스킬 우선 순위 기능) 수행을 위해 입력하는 값
	 * @return String 클라이언트에서 생성한 요청 고유 번호
	 */
	public String requestIWF(String requestId, String accessToken,
			String queryText, Map<String, String> featureHints) {
		return mNluInstance.requestIWF(requestId, accessToken, queryText,
				featureHints);
	}

	/**
	 * IWF (IWF Web Search) 요청 함수<br>
	 *
	 * @param requestId    클라이언트 요청 고유 큐니크 번호 (값이 없으면 자동 생성)
	 * @param accessToken  ID/PW 인증 api로 요청 후 응답받은 accessToken
	 * @param queryText    IWF 처리하려는 문자열
	 * @param featureHints plusFriendHint(스킬 우선 순위 기능) 수행을 위해 입력하는 값
	 * @param lat          위치 기반 정보 (위도)
	 * @param lon          위치 기반 정보 (경도)
	 * @return String 클라이언트에서 생성한 요청 고유 번호
	 */
	public String requestIWF(String requestId, String accessToken,
			String queryText, Map<String, String> featureHints, String lat,
			String lon) {
		return mNluInstance.requestIWF(requestId, accessToken, queryText,
				featureHints, lat, lon);
	}

	// ### ASR 관련 API ###
	/**
	 * 트리거 녹음 설정 함수
	 *
	 * @param isSave save 여부
	 */
	public void setSaveTriggerPCM(boolean isSave) {
		mAsrInstance.setSaveTriggerPCM(isSave);
	}

	/**
	 * 트리거PCM 저장 디렉토리 설정 함수
	 *
	 * @param path 저장할 PCM 저장 디렉토리
	 */
	public void setSaveTriggerPCMPath(String path) {
		mAsrInstance.setSaveTriggerPCMPath(path);
	}

	public boolean createSpeechRecognizer(Context context) {
		mAsrInstance.createSpeechRecognizer(context);
		return isRecognizer();
	}

	public boolean createSpeechRecognizer(Context context, String accessToken) {
		mAsrInstance.createSpeechRecognizer(context, accessToken);
		return isRecognizer();
	}

	public boolean createSpeechRecognizer(Context context, String triggerEngineResourceName, String accessToken) {
		mAsrInstance.createSpeechRecognizer(context, triggerEngineResourceName, accessToken);
		return isRecognizer();
	}

	/**
	 * Start speech recognition & triggering<br>
	 * This API can be used only returned value is 1 from the loadTriggerEngine
	 *
	 * @param referencePoint Definition of recording start point of times<br>
	 * @param accessToken    access token
	 * @param tyche_request  request configuration ("AIREQ=" prefixed JSON)
	 * @return result code of the ASR engine \n
	 * Related : loadTriggerEngine, cancelTriggerAndStartListening, stopListening
	 */
	public int startListeningWithTrigger(String referencePoint, String accessToken, String tyche_request)
	{
		try {
			// The "AIREQ=" prefix is stripped only to read the token and request id for the event
			// log. The engine still receives the original string. A JSON parse failure skips the
			// log entry and does not stop listening from starting.
			String AIRequest = tyche_request.replace("AIREQ=", "");
			JSONObject jsonContent = new JSONObject(AIRequest);
			if (getEnableClientEventLogBySDK()) {
				setClientEventLog("startListeningWithTrigger", getAccessToken(jsonContent), getRequestId(jsonContent), null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mAsrInstance.startListeningWithTrigger(referencePoint, accessToken, tyche_request);
	}

	/**
	 * Load trigger engine to search trigger words<br>
	 *
	 * @param keyword_count : trigger keyword count\n
	 * @return If TycheAIReco execution or loading trigger has been failed, return negative number.\n
	 * return 0 - TycheAIReco execution fail\n
	 * return 1 - TycheAIReco, trigger execution success, plus method $startListeningWithTrigger$ can be used.\n
	 * return 2 - TycheAIReco execution, trigger loading fail, plus method $startListeningWithTrigger$ can't be used.
	 */
	public int loadTriggerEngine(int keyword_count)
	{
		return mAsrInstance.loadTriggerEngine(keyword_count);
	}

	/**
	 * Trigger engine changing\n
	 *
	 * @return result code of the ASR engine \n
	 * Related : loadTriggerEngine
	 */
	public int changeTriggerEngine(int keyword_count)
	{
		return mAsrInstance.changeTriggerEngine(keyword_count);
	}

	/**
	 * Get Speech Recognition Status
	 */
	public SPEECH_RECOGNITION_STATUS getSpeechRecognitionStatus() {
		// This maps the engine's status one-to-one onto this class's enum. Any value not listed
		// falls back to STOP.
		com.weldano.tyche.SpeechRecognizer.SPEECH_RECOGNITION_STATUS sdkStatus =
				mAsrInstance.getSpeechRecognitionStatus();

		SPEECH_RECOGNITION_STATUS returnStatus;
		switch (sdkStatus) {
		case STOP:
			returnStatus = SPEECH_RECOGNITION_STATUS.STOP;
			break;
		case DONE:
			returnStatus = SPEECH_RECOGNITION_STATUS.DONE;
			break;
		case ERROR:
			returnStatus = SPEECH_RECOGNITION_STATUS.ERROR;
			break;
		case WAITING_TRIGGER:
			returnStatus = SPEECH_RECOGNITION_STATUS.WAITING_TRIGGER;
			break;
		case TRIGGERED:
			returnStatus = SPEECH_RECOGNITION_STATUS.TRIGGERED;
			break;
		case READY:
			returnStatus = SPEECH_RECOGNITION_STATUS.READY;
			break;
		case LISTENING:
			returnStatus = SPEECH_RECOGNITION_STATUS.LISTENING;
			break;
		case WAITING_RESULTS:
			returnStatus = SPEECH_RECOGNITION_STATUS.WAITING_RESULTS;
			break;
		default:
			returnStatus = SPEECH_RECOGNITION_STATUS.STOP;
			break;
		}

		return returnStatus;
	}

	/**
	 * Is Recognizer
	 */
	public boolean isRecognizer() {
		return (getSpeechRecognizer() != null);
	}

	/**
	 * Get Speech Recognizer
	 */
	public SpeechRecognizer getSpeechRecognizer() {
		return mAsrInstance.getSpeechRecognizer();
	}

	/**
	 * Instance destroy - release all using resource for watchdog or trigger. All internal memory and resource are initialized
	 *
	 * @return 성공시 0 리턴
	 */
	public int destroy() {
		return mAsrInstance.destroy();
	}

	/**
	 * ASR Engine 버전 정보 확인
	 *
	 * @return String 엔진버전 정보
	 */
	public String getVersion() {
		return mAsrInstance.getVersion();
	}

	/**
	 * Record voice for speech recognition
	 *
	 * @param appid 특정 appKey 를 전달하여 발화 인식을 요청한다.
	 * @param token access token 값을 전달하여 발화 인식을 요청한다.
	 * @param tyche_request_cfg
	 *             우리측에서 전과 같이 요청을 받는다면 값 변경 없이 그대로 사용 가능하고,
	 *             세부적으로 변경하고자 하는 값이 필요한 경우, 키, 값을 조사하여 변경이 필요한 값만 변경하여 적용할 수 있다.
	 * @return 성공시 0 리턴
	 */
	public int startListening(String appid, String token, String tyche_request_cfg) {
		try {
			// This follows the same rule as startListeningWithTrigger: parsing is only for the
			// log, and a parse failure does not block the engine call.
			String AIRequest = tyche_request_cfg.replace("AIREQ=", "");
			JSONObject jsonContent = new JSONObject(AIRequest);
			if (getEnableClientEventLogBySDK()) {
				setClientEventLog("startListening", getAccessToken(jsonContent), getRequestId(jsonContent), null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mAsrInstance.startListening(appid, token, tyche_request_cfg);
	}

	/**
	 * Record voice for speech recognition
	 *
	 * @param option 입력값 : off / local / 2nd
	 * @param token  입력 값의 별도 지정이 필요하지 않을 시 null 로 전달
	 * @return 성공시 0 리턴
	 */
	public int startListening(String option, String token) {
		return mAsrInstance.startListening(option, token);
	}

	/**
	 * 클라이언트에서 추가로 로그남길때 사용하는 커스텀옵션 값을 설정하기 위한 API
	 *
	 * @param extOption 입력 값
	 */
	public void setExtOption(String extOption) {
		mAsrInstance.setExtOption(extOption);
	}

	/**
	 * 클라이언트에서 사용하는 고유한 ID를 설정하기 위한 API
	 *
	 * @param uxId 설정 값
	 */
	public void setUxId(String uxId) {
		mAsrInstance.setUxId(uxId);
	}

	/**
	 * asr_option = off 로 설정시 : STT만 사용.
	 * asr_option = local : STT + (로컬)NLU 사용
	 * asr_option = 2nd : STT + (로컬)NLU + (서버)NLU 사용
	 *
	 * @param option 설정 값
	 */
	public void setOption(String option) {
		mAsrInstance.setOption(option);
	}

	/**
	 * voice recording end
	 *
	 * @return Error Code
	 */
	public int stopListening() {
		return mAsrInstance.stopListening();
	}

	/**
	 * voice recording, trigger listening cancel
	 *
	 * @return Error Code
	 */
	public int cancel() {
		return mAsrInstance.cancel();
	}

	/**
	 * trigger단어 인식 후 바로 녹음 시작<br>
	 *
	 * @return Response Code
	 */
	public int cancelTriggerAndStartListening() {
		return mAsrInstance.cancelTriggerAndStartListening();
	}

	/**
	 * 녹음 레벨 정보 가져오기
	 *
	 * @return 녹음 레벨 값
	 */
	public int getAudioLevel() {
		return mAsrInstance.getAudioLevel();
	}

	/**
	 * 녹음 레벨 정보 확인하기
	 *
	 * @return 녹음 레벨 값
	 */
	public int checkRecLevel() {
		return mAsrInstance.checkRecLevel();
	}

	/**
	 * 녹음 후 침묵시간 변경하기
	 *
	 * @param wait_time 침묵 시간
	 */
	public void setWaitTime(int wait_time) {
		mAsrInstance.setWaitTime(wait_time);
	}

	/**
	 * 녹음 시작 비프음 설정하기
	 *
	 * @param max_startbeep_reading 비프음 설정값
	 */
	public void setStartBeep(int max_startbeep_reading) {
		mAsrInstance.setStartBeep(max_startbeep_reading);
	}

	/**
	 * 음성 인식 결과
	 *
	 * @return 결과 문자열
	 */
	public Vector<String> getSpeechRecognitionResults() {
		return mAsrInstance.getSpeechRecognitionResults();
	}

	/**
	 * 음성 인식 결과 NLU 값 포함
	 *
	 * @return NLU 정보가 포함된 음성 인식 결과
	 */
	public TycheNLUResult getNLUResults() {
		return mAsrInstance.getNLUResults();
	}

	/**
	 * 음성 인식 결과 NLU 값 포함 (JSON 형태)
	 *
	 * @return NLU 정보가 포함된 음성 인식 결과 (JSON 형태)
	 */
	public String getNLUJSONResults() {
		return mAsrInstance.getNLUJSONResults();
	}

	/**
	 * Set ASR server address
	 *
	 * @param name
	 */
	private void setServerAddr(String name) {
		mAsrInstance.setServerAddr(name);
	}

	// ### VA 관련 메소드 ###

	/**
	 * 사용자 얼굴 정보 요청 함수
	 * <p>
	 * VA 서버에서 가지고 있는 사용자의 얼굴정보를 회수해온다.
	 * <p>
	 * 여기에서 회수해올 때 start의 값은 가지고 있는 얼굴을 어떤 것부터 가져올것인가를 의미한다.
	 * <p>
	 * count값은 한번에 가져올 얼굴의 수를 의미한다.
	 *
	 * @param start   사용자 얼굴 리스트를 불러올 때 시작 인덱스
	 * @param count   불러올 사용자 얼굴 리스트의 수
	 * @param request 요청 JSON
	 */
	public void getUserFace(int start, int count, String request) {
		mVaInstance.getUserFace(start, count, request);
	}

	/**
	 * 사용자 얼굴 정보 등록 함수
	 *
	 * @param request  요청 JSON
	 * @param faceName 등록하려는 얼굴 라벨 값
	 * @param imgPath  사용자 얼굴이 담긴 이미지의 절대경로
	 */
	public void addUserFace(String request, String faceName, String imgPath) {
		mVaInstance.addUserFace(request, faceName, imgPath);
	}

	/**
	 * 사용자 얼굴 정보 삭제 함수
	 *
	 * @param request 요청 JSON
	 */
	public void removeUserFace(String request) {
		mVaInstance.removeUserFace(request);
	}

	/**
	 * 얼굴 라벨 리스트 요청 함수
	 * <p>
	 * 가지고 있는 사용자의 얼굴 라벨 리스트를 회수해온다.
	 * <p>
	 * 여기에서 회수해올 때 start의 값은 가지고 있는 얼굴 라벨을 어떤 것부터 가져올것인가를 의미한다.
	 * <p>
	 * count값은 한번에 가져올 얼굴 라벨의 수를 의미한다.
	 *
	 * @param start   얼굴 라벨 리스트 시작 인덱스
	 * @param count   불러올 얼굴 라벨 리스트의 수
	 * @param request 요청 JSON
	 */
	public void getUserLabelList(int start, int count, String request) {
		mVaInstance.getUserLabelList(start, count, request);
	}

	/**
	 * 얼굴 라벨 이름 요청 함수
	 *
	 * @param label_id 얼굴 라벨 ID
	 * @param request  요청 JSON
	 */
	public void getUserLabelName(int label_id, String request) {
		// The label id is sent as its decimal string, so 42 becomes "42".
		mVaInstance.getUserLabelName(Integer.toString(label_id), request);
	}

	/**
	 * 얼굴 이름 변경 함수
	 *
	 * @param request    요청 JSON
	 * @param label_id   변경하고자 하는 얼굴 정보 label_id
	 * @param label_name 변경될 얼굴 정보 label_name
	 * @param appid      eng_id/name, eng_id : Engine ID, name : Engine name
	 */
	public void changeUserLabel(String request, String label_id,
			String label_name, String appid) {
		mVaInstance.changeUserLabel(request, label_id, label_name, appid);
	}

	/**
	 * 사용자 라벨 삭제 함수
	 *
	 * @param request 요청 JSON
	 * @param face_id 삭제하려는 얼굴ID
	 */
	public void removeUserLabel(String request, String face_id) {
		mVaInstance.removeUserLabel(request, face_id);
	}

	/**
	 * 등록된 이미지 정보 요청 함수
	 * <p>
	 * 얼굴 별로 등록되어 있는 이미지의 정보를 가져오는 함수이다.
	 *
	 * @param request   요청 JSON
	 * @param start     불러올 이미지 시작 인덱스
	 * @param count     불러올 이미지의 수
	 * @param label_ids 이미지를 불러올 얼굴ID 리스트
	 */
	public void getUserImage(String request, int start, int count,
			String label_ids) {
		mVaInstance.getUserImage(request, start, count, label_ids);
	}

	/**
	 * 이미지 id 변경 함수
	 * @param jsonArray 요청 JSON
	 * @param request
	 */
	public void changeUserImage(JSONArray jsonArray, String request) {
		mVaInstance.changeUserImage(jsonArray, request);
	}

	/**
	 * 이미지 id 삭제 함수
	 * @param jsonArray 요청 JSON
	 * @param request
	 */
	public void removeUserImage(JSONArray jsonArray, String request) {
		mVaInstance.removeUserImage(jsonArray, request);
	}

	/**
	 * Engine 정보를 요청
	 * @param request
	 */
	public void getEngineInfo(String request) {
		mVaInstance.getEngineInfo(request);
	}

	/**
	 * 서버 정보를 요청
	 * @param eng_info (boolean) engine info flag
	 * @param svr_info (boolean) server info flag
	 * @param plan (boolean) plan info flag
	 * @param label_info (boolean) label info flag
	 * @param class_info (boolean) class info flag
	 * @param request
	 */
	public void getServerInfo(boolean eng_info, boolean svr_info, boolean plan,
			boolean label_info, boolean class_info, String request) {
		mVaInstance.getServerInfo(eng_info, svr_info, plan, label_info, class_info, request);
	}

	/**
	 * 얼굴정보 엔진 초기화
	 * @param request
	 */
	public void changeUserFaceAll(String request) {
		mVaInstance.changeUserFaceAll(request);
	}

	/**
	 * 범용객체 스케쥴 정보 요청
	 * @param limit_day
	 * @param submit_flag
	 * @param request
	 */
	public void getUserFaceSchedule(int limit_day, int submit_flag,
			String request) {
		mVaInstance.getUserFaceSchedule(limit_day, submit_flag, request);
	}

	/**
	 * 이미지 인식 요청 함수 (seq = 1, noti = false)
	 *
	 * @param is_place    객체여부 (true/false)
	 * @param is_face     얼굴여부 (true/false)
	 * @param is_look     동작여부 (true/false)
	 * @param is_gender   성별여부 (true/false)
	 * @param is_focus    집중여부 (true/false)
	 * @param imgPath     분석처리하고자 하는 이미지 경로
	 * @param option      추가 옵션(appid 지정)
	 * @param type        로컬 or 서버
	 * @param uxId        묶음분석ID(없으면 "")
	 * @return VA 분석 ID
	 */
	public String recognizeImage(boolean is_place, boolean is_face,
			boolean is_look, boolean is_gender, boolean is_focus,
			String imgPath, String option, String type, String uxId) {
		return recognizeImage(is_place, is_face, is_look,
				is_gender, is_focus, imgPath, option, type, uxId, 1, false);
	}

	/**
	 * 이미지 인식 요청 함수 (seq = 1, noti = false)
	 *
	 * @param is_place    객체여부 (true/false)
	 * @param is_face     얼굴여부 (true/false)
	 * @param is_look     동작여부 (true/false)
	 * @param is_gender   성별여부 (true/false)
	 * @param is_focus    집중여부 (true/false)
	 * @param imgPath     분석처리하고자 하는 이미지 경로
	 * @param option      추가 옵션(appid 지정)
	 * @param type        로컬 or 서버
	 * @param uxId        묶음분석ID(없으면 "")
	 * @param callbackURL 서버 결과전송시 콜백함수 경로
	 * @return VA 분석 ID
	 */
	public String recognizeImage(boolean is_place, boolean is_face,
			boolean is_look, boolean is_gender, boolean is_focus,
			String imgPath, String option, String type, String uxId,
			String callbackURL) {
		return recognizeImage(is_place, is_face, is_look,
				is_gender, is_focus, imgPath, option, type, uxId, 1, false,
				callbackURL);
	}

	/**
	 * 이미지 인식 요청 함수
	 * <p>
	 * 이미지 별로 이미지 분석을 원하는 기능이 다를 수 있기 때문에 필요한 항목을 파라미터로 받는다.
	 *
	 * @param is_place    객체여부 (true/false)
	 * @param is_face     얼굴여부 (true/false)
	 * @param is_look     동작여부 (true/false)
	 * @param is_gender   성별여부 (true/false)
	 * @param is_focus    집중여부 (true/false)
	 * @param imgPath     null 허용, 분석처리하고자 하는 이미지 경로
	 * @param option      null 허용, 추가 옵션(appid 지정)
	 * @param type        null 허용, 로컬 or 서버
	 * @param uxId   null 허용, 묶음분석ID(없으면 "")
	 * @param seq         묶음분석Sequence번호(0일 경우 묶음분석 아님, 1부터 시작)
	 * @param noti        기기대기(true/false)
	 * @return VA 분석 ID
	 */
	public String recognizeImage(boolean is_place, boolean is_face,
			boolean is_look, boolean is_gender, boolean is_focus,
			String imgPath, String option, String type, String uxId, int seq, boolean noti) {
		return mVaInstance.recognizeImage(is_place, is_face, is_look,
				is_gender, is_focus, imgPath, option, type, uxId, seq, noti);
	}

	/**
	 * 이미지 인식 요청 함수
	 * <p>
	 * 이미지 별로 이미지 분석을 원하는 기능이 다를 수 있기 때문에 필요한 항목을 파라미터로 받는다.
	 *
	 * @param is_place    객체여부 (true/false)
	 * @param is_face     얼굴여부 (true/false)
	 * @param is_look     동작여부 (true/false)
	 * @param is_gender   성별여부 (true/false)
	 * @param is_focus    집중여부 (true/false)
	 * @param imgPath     null 허용, 분석처리하고자 하는 이미지 경로
	 * @param option      null 허용, 추가 옵션(appid 지정)
	 * @param type        null 허용, 로컬 or 서버
	 * @param uxId   null 허용, 묶음분석ID(없으면 "")
	 * @param seq         묶음분석Sequence번호(0일 경우 묶음분석 아님, 1부터 시작)
	 * @param noti        기기대기(true/false)
	 * @param callbackURL null 허용, 서버 결과전송시 콜백함수 경로
	 * @return VA 분석 ID
	 */
	public String recognizeImage(boolean is_place, boolean is_face,
			boolean is_look, boolean is_gender, boolean is_focus,
			String imgPath, String option, String type, String uxId, int seq,
			boolean noti, String callbackURL) {
		return mVaInstance.recognizeImage(is_place, is_face, is_look,
				is_gender, is_focus, imgPath, option, type, uxId, seq, noti,
				callbackURL);
	}

	/**
	 * 이미지 인식 요청 함수 (seq = 1, noti = false)
	 *
	 * @param is_place     객체여부 (true/false)
	 * @param is_face      얼굴여부 (true/false)
	 * @param is_look      동작여부 (true/false)
	 * @param is_gender    성별여부 (true/false)
	 * @param is_focus     집중여부 (true/false)
	 * @param imgPath      분석처리하고자 하는 이미지 절대 경로
	 * @param option       추가 옵션(appid 지정)
	 * @param imgByteArray 분석처리하고자 하는 이미지의 바이트 배열
	 * @param type         로컬 or 서버
	 * @param uxId         묶음분석ID(없으면 "")
	 * @return VA 분석 ID
	 */
	public String recognizeImage(boolean is_place, boolean is_face,
			boolean is_look, boolean is_gender, boolean is_focus,
			String imgPath, String option, byte[] imgByteArray, String type,
			String uxId) {
		return recognizeImage(is_place, is_face, is_look,
				is_gender, is_focus, imgPath, option, imgByteArray, type, uxId, 1, false);
	}

	/**
	 * 이미지 인식 요청 함수 (seq = 1, noti = false)
	 *
	 * @param is_place     객체여부 (true/false)
	 * @param is_face      얼굴여부 (true/false)
	 * @param is_look      동작여부 (true/false)
	 * @param is_gender    성별여부 (true/false)
	 * @param is_focus     집중여부 (true/false)
	 * @param imgPath      분석처리하고자 하는 이미지 절대 경로
	 * @param option       추가 옵션(appid 지정)
	 * @param imgByteArray 분석처리하고자 하는 이미지의 바이트 배열
	 * @param type         로컬 or 서버
	 * @param uxId         묶음분석ID(없으면 "")
	 * @param callbackURL  서버 결과전송시 콜백함수 경로
	 * @return VA 분석 ID
	 */
	public String recognizeImage(boolean is_place, boolean is_face,
			boolean is_look, boolean is_gender, boolean is_focus,
			String imgPath, String option, byte[] imgByteArray, String type,
			String uxId, String callbackURL) {
		return recognizeImage(is_place, is_face, is_look,
				is_gender, is_focus, imgPath, option, imgByteArray, type, uxId, 1, false, callbackURL);
	}

	/**
	 * 이미지 인식 요청 함수
	 * <p>
	 * 이미지 별로 이미지 분석을 원하는 기능이 다를 수 있기 때문에 필요한 항목을 파라미터로 받는다.
	 *
	 * @param is_place     객체여부 (true/false)
	 * @param is_face      얼굴여부 (true/false)
	 * @param is_look      동작여부 (true/false)
	 * @param is_gender    성별여부 (true/false)
	 * @param is_focus     집중여부 (true/false)
	 * @param imgPath      null 허용, 분석처리하고자 하는 이미지 절대 경로
	 * @param option       null 허용, 추가 옵션(appid 지정)
	 * @param imgByteArray null 허용, 분석처리하고자 하는 이미지의 바이트 배열
	 * @param type         로컬 or 서버
	 * @param uxId    묶음분석ID(없으면 "")
	 * @param seq          묶음분석Sequence번호(0일 경우 묶음분석 아님, 1부터 시작)
	 * @param noti         기기대기(true/false)
	 * @return VA 분석 ID
	 */
	public String recognizeImage(boolean is_place, boolean is_face,
			boolean is_look, boolean is_gender, boolean is_focus,
			String imgPath, String option, byte[] imgByteArray, String type,
			String uxId, int seq, boolean noti) {
		return mVaInstance.recognizeImage(is_place, is_face, is_look,
				is_gender, is_focus, imgPath, option, imgByteArray, type, uxId, seq, noti);
	}

	/**
	 * 이미지 인식 요청 함수
	 * <p>
	 * 이미지 별로 이미지 분석을 원하는 기능이 다를 수 있기 때문에 필요한 항목을 파라미터로 받는다.
	 *
	 * @param is_place     객체여부 (true/false)
	 * @param is_face      얼굴여부 (true/false)
	 * @param is_look      동작여부 (true/false)
	 * @param is_gender    성별여부 (true/false)
	 * @param is_focus     집중여부 (true/false)
	 * @param imgPath      null 허용, 분석처리하고자 하는 이미지 절대 경로
	 * @param option       null 허용, 추가 옵션(appid 지정)
	 * @param imgByteArray null 허용, 분석처리하고자 하는 이미지의 바이트 배열
	 * @param type         로컬 or 서버
	 * @param uxId    묶음분석ID(없으면 "")
	 * @param seq          묶음분석Sequence번호(0일 경우 묶음분석 아님, 1부터 시작)
	 * @param noti         기기대기(true/false)
	 * @param callbackURL  null 허용, 서버 결과전송시 콜백함수 경로
	 * @return VA 분석 ID
	 */
	public String recognizeImage(boolean is_place, boolean is_face,
			boolean is_look, boolean is_gender, boolean is_focus,
			String imgPath, String option, byte[] imgByteArray, String type,
			String uxId, int seq, boolean noti, String callbackURL) {
		return mVaInstance.recognizeImage(is_place, is_face, is_look,
				is_gender, is_focus, imgPath, option, imgByteArray, type, uxId, seq, noti, callbackURL);
	}

	// ### TCP - SOCKET 통신 ###

	/**
	 * 소켓 연결 쓰레드 생성 클래스
	 * <p>
	 * 쓰레드를 생성하여 소켓통신을 연다.
	 */
	private class socketOpenThread extends Thread {
		/**
		 * The thread runs openSocket off the caller's thread. It is created once per open attempt.
		 */
		public socketOpenThread() {
		}

		@Override
		public void run() {
			super.run();
			openSocket();
		}
	}

	/**
	 * 소켓 연결 요청 함수
	 * <p>
	 * 소켓이 아직 열리지 않았으면 새 쓰레드를 만들어 소켓을 열고,
	 * 이미 열려 있으면 열린 소켓으로 메시지만 다시 보낸다.
	 */
	private void connectSocket() {
		// 최초 한번만 소켓 만들어야한다. 만들어진 상태로 유지한다.
		if (!mIsOpenSocket) {
			if (mOpenThread != null) {
				mOpenThread = null;
			}
			mOpenThread = new socketOpenThread();
			mOpenThread.start();
		} else {
			sendData();
		}
	}

	/**
	 * 소켓 닫기 함수
	 * <p>
	 * 기존에 열려있던 소켓을 모두 닫고, 내부 변수로 사용되던 tcpConnector와 socketOpenThread를 null값으로
	 * 초기화한다.
	 * <p>
	 * 카드 수신 종료 함수에서 사용된다.
	 */
	private synchronized void closeSocket() {
		// Nothing happens unless a connector exists. mTcpParam is kept, but openSocket builds a
		// new one along with the next connector.
		if (mTcpConnector != null) {
			mTcpConnector.CloseSocket(mTcpParam);
			mTcpConnector = null;
			mIsOpenSocket = false;
			mOpenThread = null;
		}
	}

	/**
	 * 전역 tcpconnector 상태검사 함수
	 * <p>
	 * 메시지로 받은 값을 보고 소켓통신을 열어둔 상태에서 값을 받을 수
	 * 있게 만든다.
	 */
	private void listeningData() {
		// This is the only place mIsOpenSocket becomes true, so "open" means the connection
		// reached the listening stage, not merely that Connect was called.
		if (mTcpConnector != null) {
			mTcpConnector.ListeningData(); // responder 시작시킨거
			mIsOpenSocket = true;
		}
	}

	/**
	 * 소켓 dispatch 핸들러 함수
	 * <p>
	 * 소켓 이벤트 코드를 로그로 남기고 카드받는쪽에 메시지로 전달한다.
	 * 소켓이 닫히는 경우에는 카드 수신을 종료한다.
	 *
	 * @param msg 소켓 이벤트 메시지
	 */
	private void sendErrorMessage(Message msg) {
		// Every code is first passed to sendClientCardLog with a null object, which records
		// "code:null" when SDK event logging is on. Codes 0, 1, 2, 81 and 96 drop mOpenThread so
		// the next connectSocket starts a fresh thread. Codes 32, 68, 97 and 98 only notify the
		// listener. Unknown codes are ignored.
		switch (msg.what) {

		case uTCPConnector.CONNECT_FAIL:
			sendClientCardLog(msg.what, null);

			mOpenThread = null;
			mListener.onCardReceive(AICloudInterface.CONNECT_FAIL, null);
			break;

		case uTCPConnector.CONNECT_TIMEOUT:
			sendClientCardLog(msg.what, null);

			mOpenThread = null;
			mListener.onCardReceive(AICloudInterface.CONNECT_TIMEOUT, null);
			break;

		case uTCPConnector.CONNECT_HOST_ERROR:
			sendClientCardLog(msg.what, null);

			mOpenThread = null;
			mListener.onCardReceive(AICloudInterface.CONNECT_HOST_ERROR, null);
			break;

		case uConnectThread.PARSER_DOWNLOAD_ERROR:
			sendClientCardLog(msg.what, null);

			mListener.onCardReceive(AICloudInterface.PARSER_DOWNLOAD_ERROR, null);
			break;

		case uTCPConnector.DATA_RECEIVE_FAIL:
			sendClientCardLog(msg.what, null);

			mListener.onCardReceive(AICloudInterface.DATA_RECEIVE_FAIL, null);
			break;

		case uTCPConnector.SOCKET_OPEN_FAIL:
			sendClientCardLog(msg.what, null);

			mOpenThread = null;
			mListener.onCardReceive(AICloudInterface.SOCKET_OPEN_FAIL, null);
			break;

		case uTCPConnector.SOCKET_CLOSE_SUCCESS:
			sendClientCardLog(msg.what, null);

			mOpenThread = null;
			mListener.onCardReceive(AICloudInterface.SOCKET_CLOSE_SUCCESS, null);
			break;

		case uTCPConnector.SOCKET_CLOSE_FAIL:
			sendClientCardLog(msg.what, null);

			mListener.onCardReceive(AICloudInterface.SOCKET_CLOSE_FAIL, null);
			break;

		case uTCPConnector.SOCKET_ALREADY_CLOSED:
			sendClientCardLog(msg.what, null);

			mListener.onCardReceive(AICloudInterface.SOCKET_ALREADY_CLOSED, null);
			break;

		// The socket is shut down inside the SDK before the listener hears of it. When the
		// listener runs, isCardReceived already returns false, the heartbeat alarm is cancelled
		// and the connector is gone, so the listener can call startCardReceived again.
		case uTCPConnector.SOCKET_CLOSED:
			uLog.d(3, TAG, "AICloudManager uTCPConnectorListener.SOCKET_CLOSED");

			sendClientCardLog(msg.what, null);

			mIsOpenSocket = false;
			mOpenThread = null;
			// 여기서 소켓 close 사건 발생 알린뒤 SDK 내부에서 처리하도록한다.
			stopCardReceived();
			mListener.onCardReceive(AICloudInterface.SOCKET_CLOSED, null);
			break;

		default:
			break;
		}
	}

	/**
	 * The receiver is registered before the alarm is set, so the first broadcast has somewhere to
	 * land. This runs again each time the start condition in sendClientCardLog is met.
	 */
	private void startHeartBeatRepeat() {
		uLog.d(3, TAG, "Heart Beat Regist Alarm");
		registBR();

		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

		// A trigger time of 0 is the epoch and is already past, so the first heartbeat fires at
		// once. After that it repeats every 1000 * 60 = 60,000 ms, one minute, which the system
		// may shift because the repeat is inexact. RTC_WAKEUP wakes the device for it.
		am.setInexactRepeating(AlarmManager.RTC_WAKEUP, 0, (1000 * 60), getHeartHeatPendingIntent());
	}

	private PendingIntent getHeartHeatPendingIntent() {
		Intent intent = new Intent(ACTION_HEART_BEAT);
		// Request code 0, flags 0 and a fixed action give an equal PendingIntent on every call.
		// That is what lets cancelHeatBeatAlarm cancel the alarm scheduled here, and why
		// rescheduling replaces the existing alarm rather than adding a second one.
		PendingIntent pintent = PendingIntent.getBroadcast(mContext, 0, intent, 0);

		return pintent;
	}

	private void registBR() {
		IntentFilter ift = new IntentFilter();
		ift.addAction(ACTION_HEART_BEAT);
		mContext.registerReceiver(mBR, ift);
	}

	private void cancelHeatBeatAlarm() {
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		am.cancel(getHeartHeatPendingIntent());

		// unregisterReceiver throws if the receiver was never registered, for example when card
		// receive stops before any heartbeat started. Catching it keeps stopCardReceived working
		// in that case.
		try {
			mContext.unregisterReceiver(mBR);
		} catch (Exception e) {
			e.printStackTrace();
		}

		uLog.d(3, TAG, "Heart Beat Cancel Alarm");

	}

	/**
	 * Turning this off stops future starts. A running alarm is cancelled at its next firing,
	 * inside sendHeartBeat.
	 */
	public void setStartHeartBeatRepeat(boolean isOn) {
		mStartHeartBeatEnable = isOn;
	}

	/**
	 * Besides logging, this is where the heartbeat starts. A Command "10" whose Content is the
	 * string "0000" schedules it, whether or not event logging is enabled. A null object is logged
	 * only when logging is on. An object without "Content" is ignored. Command "21" logs the
	 * request id taken from Content read as a JSON object.
	 */
	private void sendClientCardLog(final int code, final JSONObject json) {
		if (json == null || !json.has("Content")) {
			if (json == null && getEnableClientEventLogBySDK()) {
				setClientEventLog("onCardReceive", mToken, null, code + ":" + "null");
			}
		} else {
			try {
				if (json.getString("Command").compareTo("21") == 0) {
					if (getEnableClientEventLogBySDK()) {
						setClientEventLog("onCardReceive", mToken, getRequestId(json.getJSONObject("Content")), code + ":" + json.toString());
					}
				} else if (json.getString("Command").compareTo("10") == 0
						&& json.getString("Content").compareTo("0000") == 0) {
					if (mStartHeartBeatEnable) {
						startHeartBeatRepeat();
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 소켓 연결 제한 시간 설정 함수
	 * <p>
	 * 소켓 연결을 위해 제한 시간을 설정할 수 있다.
	 *
	 * @param milliSeconds connect 함수가 호출되면 시도할 최대연결시간
	 */
	private void setConnectTimeout(int milliSeconds) {
		// This is applied when setQuery next builds a query, not to a connection that is already
		// open.
		mConnectTimeout = milliSeconds;
	}

	private int getConnectTimeout() {
		return mConnectTimeout;
	}
	/**
	 * 소켓 열기 함수
	 * <p>
	 * 소켓통신을 열기 위한 destination 과 tcpConnector를 초기화하는 함수
	 * <p>
	 * 빌드타입에 따라 destination을 바꾸고, 메시지 엘리먼트 "CARD_SOCKET" 을 넣어 uRequest 객체로 만들어준다.
	 */
	private synchronized void openSocket() {
		// The build type is read only when a connector is created. After the first open, a later
		// setHostServerURL does not move the card socket until closeSocket clears the connector.
		// Only the four BUILD_ values select a host, and all four use port 8282.
		if (mTcpConnector == null) {
			mTcpConnector = new uTCPConnector();

			if (this.mBuildType.compareTo("DEV") == 0) {
				mTcpParam = new uRequestParamTCP(IP_DEV, PORT_DEV, "CARD_SOCKET");
			} else if (this.mBuildType.compareTo("STG") == 0) {
				mTcpParam = new uRequestParamTCP(IP_STG, PORT_STG, "CARD_SOCKET");
			} else if(this.mBuildType.compareTo("PRD") == 0){
				mTcpParam = new uRequestParamTCP(IP_PRD, PORT_PRD, "CARD_SOCKET");
			}else if(this.mBuildType.compareTo("DTG") == 0){
				mTcpParam = new uRequestParamTCP(IP_DTG, PORT_DTG, "CARD_SOCKET");
			}
			// setQuery must run after mTcpParam is assigned and before Connect, because it reads
			// the param and installs the query that Connect uses.
			setQuery();
			mTcpConnector.Connect();
		} else {
			// If a connector exists but is not listening, the query is rebuilt so a changed
			// connect timeout takes effect, and then the connector reconnects. If it is already
			// listening, only the token is sent again.
			if (!mIsOpenSocket) {
				setQuery();
				mTcpConnector.Connect();
			} else {
				sendData();
			}
		}
	}

	/**
	 * 소켓 쿼리 설정 함수
	 * <p>
	 * 소켓 통신을 하기위한 핸들러를 포함한 uQuery 객체를 만들어 tcpConnector에 설정하는 함수
	 * <p>
	 * 수신 데이터는 uTCPParser 를 통해 mResult 에 담기고, 결과는 mHandler 에서 처리한다.
	 */
	private void setQuery() {
		// tcpConnector setParam
		AICloudCombine aiCloudCombine = new AICloudCombine();
		// The timeout and combine are set on the param each time a query is built. The parser
		// wraps the shared mResult, and socket events reach mHandler.
		mTcpParam.SetConnectTimeout(getConnectTimeout());
		mTcpParam.SetCombine(aiCloudCombine);
		uQuery query = new uQuery(mTcpParam, new uTCPParser(mResult),
				mHandler, 3);
		mTcpConnector.SetQuery(query);
	}

	/**
	 * 소켓 이미 연결된 상태에서 메시지 보내는 함수
	 * <p>
	 * 기존에 소켓연결이 열려있는 상태에서 다시 값을 보낼때 사용하는 함수
	 * <p>
	 * uTCPConnector에 메시지만 보내기 위해 새로운 엘리먼트를 만들어 uRequestParam 객체에 담는다.
	 */
	private void sendData() {
		// The element is replaced with one holding only Access-Token, so the healthCheck flag left
		// by a previous heartbeat is not carried into this send.
		uValueObject parameters = new uValueObject();

		// The token itself is never logged. Only "(empty)" or "***" appears.
		uLog.d(4, TAG, "token == " + (mToken == null || mToken.isEmpty() ? "(empty)" : "***"));
		parameters.add("Access-Token", new uValue(mToken));

		mTcpParam.SetElement(parameters);

		// With no connector, nothing is sent and the listener gets code 98 directly, the same code
		// the heartbeat path reports.
		if (mTcpConnector != null) {
			mTcpConnector.SendData(uTCPConnector.SEND_RECEIVE_THREAD);
		} else {
			mListener.onCardReceive(AICloudInterface.SOCKET_ALREADY_CLOSED, null);
		}
	}

	/**
	 * This is called by the alarm receiver about once a minute. It sends the token with
	 * healthCheck=true over the same connector. When heartbeats are disabled, it cancels the alarm
	 * and unregisters the receiver instead of sending, so setStartHeartBeatRepeat(false) takes
	 * effect at the next alarm.
	 */
	public void sendHeartBeat() {
		if (mStartHeartBeatEnable) {
			uValueObject parameters = new uValueObject();

			uLog.d(4, TAG, "token == " + (mToken == null || mToken.isEmpty() ? "(empty)" : "***"));
			parameters.add("Access-Token", new uValue(mToken));
			parameters.addProperty("healthCheck", true);

			mTcpParam.SetElement(parameters);

			if (mTcpConnector != null) {
				// The send time is recorded before SendData, so heartbeat_in is never later than
				// the response that stamps heartbeat_out.
				setSendHeartBeatTime();

				mTcpConnector.SendData(uTCPConnector.SEND_RECEIVE_THREAD);
			} else {
				mListener.onCardReceive(AICloudInterface.SOCKET_ALREADY_CLOSED, null);
			}
		} else {
			cancelHeatBeatAlarm();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void setSendHeartBeatTime() {
		// The pattern is 4+2+2+2+2+2+3 = 17 digits in local time, down to milliseconds. Strings
		// from the same time zone sort in time order.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");

		Calendar cal = Calendar.getInstance();
		mSendHeartBeatTime = sdf.format(cal.getTime());
		uLog.e(4, "GONY", "mSendHeartBeatTime : " + mSendHeartBeatTime);
	}

	private String getSendHeartBeatTime() {
		return mSendHeartBeatTime;
	}

	private String getCurrentHeartBeatTime() {
		return mCurretHeartBeatTime;
	}

	@SuppressLint("SimpleDateFormat")
	private void getCurrentTime() {
		// This uses the same 17-digit format as the send time, so heartbeat_in and heartbeat_out
		// compare directly.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");

		Calendar cal = Calendar.getInstance();

		mCurretHeartBeatTime = sdf.format(cal.getTime());
		uLog.e(4, "GONY", "mCurretHeartBeatTime : " + mCurretHeartBeatTime);
	}

	/**
	 * 멜론 스트리밍 과금 함수
	 *
	 * @param device_id      기기 ID
	 * @param device_key     기기 키
	 * @param ticket_id      이용권 ID
	 * @param token          전송 방식
	 * @param term           기간
	 * @param address_detail 상세 주소
	 * @param request_time   요청 시각 (yyyyMMddHHmmss)
	 * @param request        요청 고유 번호
	 */
	public void chargeMelonStreaming(String device_id, String device_key,
			String ticket_id, String token, String term,
			String address_detail, String request_time, final String request) {
		mUtilAPIInstance.chargeMelonStreaming(device_id, device_key, ticket_id,
				token, term, address_detail, request_time, request);
	}

	/**
	 * 멜론 스트리밍 추출 API에 사용되는 함수
	 *
	 * @param sid 곡 ID
	 * @param request 요청 고유 번호
	 */
	public void getStreamingUrl(String sid, final String request) {
		mUtilAPIInstance.getMelonStreamingUrl(sid, request);
	}

	/**
	 * 멜론 스트리밍 추출 API에 사용되는 함수<br>
	 *
	 * @param sid              곡 ID
	 * @param audioQualityType 문자열 즉 {@literal HD192K, HD256K, LQ}
	 * @param request 요청 고유 번호
	 */
	public void getStreamingUrl(String sid, String audioQualityType, String request) {
		mUtilAPIInstance.getMelonStreamingUrl(sid, audioQualityType, request);
	}

	/**
	 * 피드백 전송
	 *
	 * @param request              요청 고유 번호
	 * @param useractionFormat     “voice” or “text”
	 * @param userActionText       “이태원으로가자”
	 * @param validity             유효성 값
	 * @param nluIntent            “T100000”
	 * @param invalidityDetail     유효성 관련 보완 자료
	 * @param invalidityOther      기타 유효성 정보
	 */
	public void setFeedback(final String request,
			String useractionFormat, String userActionText,
			int validity, String nluIntent, String invalidityDetail, String invalidityOther) {
		mUtilAPIInstance.setFeedBack(request, useractionFormat, userActionText,
				validity, nluIntent, invalidityDetail, invalidityOther);
	}

	public void setFeedback(final String request,
			String useractionFormat, String userActionText, int validity,
			String invalidType, String invalidDesc, String timeRelative,
			String location, String area, String prevRequest) {
		mUtilAPIInstance.setFeedBack(request, useractionFormat,
				userActionText, validity, invalidType, invalidDesc,
				timeRelative, location, area, prevRequest);
	}

	/**
	 * AICloudManager 카드받기(without access_token)
	 * @param requestID 클라이언트 요청 고유 큐니크 번호 (값이 없으면 자동 생성)
	 * @param appid Appid
	 */
	public void getPushCardReceive(final String requestID, final String appid) {
		mUtilAPIInstance.getPushCardReceive(requestID, appid);
	}
}
