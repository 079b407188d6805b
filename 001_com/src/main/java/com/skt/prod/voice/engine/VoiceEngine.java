/*
 * Bound Android service that lets a client drive AICloudManager speech recognition over Messenger
 * messages. onBind stores the auth token and server mode from the intent. ENGINE_CONNECT records
 * the client's replyTo and starts card reception. When the card stream reports command "10", a
 * recognizer is created and CONNECT_SUCCESS is sent. ENGINE_START then begins listening, and the
 * listener forwards speech states as STATUS_CHECK messages. It also polls audio level on a side
 * thread and returns the NLU result for command "21". A closed socket triggers reconnects up to a
 * limit, and unbind or destroy release the manager.
 */
package com.skt.prod.voice.engine;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.skt.aicloud.sdk.api.AICloudInterface;
import com.skt.aicloud.sdk.api.AICloudManager;
import com.skt.aicloud.sdk.common.Util;
import com.skt.prod.voice.engine.data.ResultNLU;
import com.skt.prod.voice.engine.helper.OnAICloudInterface;
import com.skt.prod.voice.engine.util.Nlog;
import com.skt.prod.voice.ui.R;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceEngine extends Service {

	private static final String TAG = VoiceEngine.class.getSimpleName();

	/**
	 * Limit for reconnects after SOCKET_CLOSED: the count is incremented before the check, so at
	 * most nine reconnects happen before disConnect is sent.
	 */
	private static final int MAX_RETRY_COUNT = 10;

	/**
	 * Message codes a client sends in msg.what.
	 */
	public static final int ENGINE_CONNECT = 1;
	public static final int ENGINE_CONNECT_WITH_TRIGGER = 2;
	public static final int ENGINE_START = 3;
	public static final int ENGINE_STOP = 4;

	/**
	 * Optional arg1 values for ENGINE_START; they are only logged and do not change the start
	 * path.
	 */
	public static final int ENGINE_RETRY = 30;
	public static final int ENGINE_RETRY_NAME = 31;
	public static final int ENGINE_RETRY_ORDER = 32;

	/**
	 * Reply codes sent back to the client in msg.what.
	 */
	public static final int CONNECT_SUCCESS = 1000;
	public static final int CONNECT_FAIL = 1001;
	public static final int DISCONNECT_SUCCESS = 1002;
	public static final int RESULT_FAIL = 1004;
	public static final int RESULT_SUCCESS = 1005;

	public static final int ERROR_AICLOUD_INIT = 2000;
	public static final int ERROR_AICLOUD_START = 2001;
	public static final int ERROR_ENGINE_START = 2002;
	public static final int ERROR_AICLOUD_STOP = 2003;
	public static final int ERROR_DISCONNECT = 2004;

	public static final int EXCEPTION = 10000;

	/**
	 * Sent as what=STATUS_CHECK with one of the STATUS_ values in arg1.
	 */
	public static final int STATUS_CHECK = 100;
	public static final int STATUS_WAKEUP = 110;
	public static final int STATUS_SPEECH_READY = 111;
	public static final int STATUS_SPEECH_START = 112;
	public static final int STATUS_SPEECH_END = 113;
	public static final int STATUS_SPEECH_CANCEL = 114;

	/**
	 * Sent as what=AUDIO_LEVEL with the level in arg1 by AudioThread.
	 */
	public static final int AUDIO_LEVEL = 200;

	/**
	 * Counts reconnects since the last ENGINE_CONNECT; releaseEngine sets it to the maximum to
	 * stop further retries.
	 */
	private int mRetryCount;
	/**
	 * Set when startListening succeeds and cleared by any ASR state or card callback; while set,
	 * ENGINE_START is refused.
	 */
	private boolean mIsASR;

	private Messenger mMessenger;
	/**
	 * Read by AudioThread as its loop condition as well as by the handler and listener.
	 */
	private volatile AICloudManager mAICloudManager;
	/**
	 * replyTo of the latest ENGINE_CONNECT; every reply goes here, and while it is null sends are
	 * skipped.
	 */
	private Messenger mTargetMessenger;

	private String mCloudToken;
	private String mServerMode;
	private String mRequestId;

	/**
	 * True from ASR_STATE_READY until SPEECH_END or CANCEL; gates starting and continuing
	 * AudioThread.
	 */
	private boolean mIsSpeechReady;

	private AudioThread mAudioThread;
	/**
	 * Cap for a counter that grows by 100 per poll while each poll sleeps 300 ms, so the thread
	 * stops after 300 polls, about 90 s of wall time.
	 */
	private final int MAX_TIME_AUDIO_THREAD = 30 * 1000;
	private int mAudioThreadRunningTime;

	/**
	 * Set on SOCKET_CLOSED so that the reconnect's command "10" does not send a second
	 * CONNECT_SUCCESS.
	 */
	private boolean mIsRetryCardConnect;

	private void init() {
		mIsASR = false;
		mIsRetryCardConnect = false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Nlog.d(TAG, "onCreate()");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Nlog.d(TAG, "onStartCommand()");

		handleIntent(intent);
		// Not sticky: the system will not recreate the service on its own after killing it.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseEngine();
		Nlog.d(TAG, "onDestory()");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Nlog.d(TAG, "onUnbind()");
		releaseEngine();
		return super.onUnbind(intent);
	}

	private void releaseEngine() {
		Nlog.d("[ReleaseEngine]");
		if (mAICloudManager != null) {
			// Maxing the count first means a SOCKET_CLOSED raised by stopping reception increments
			// past the limit and sends disConnect instead of reconnecting.
			mRetryCount = MAX_RETRY_COUNT;
			// card
			if (mAICloudManager.isCardReceived()) {
				mAICloudManager.stopCardReceived();
			}
			// destroy
			if (mAICloudManager.isRecognizer()) {
				mAICloudManager.cancel();
			}
			if (mAICloudManager.getSpeechRecognizer() != null) {
				mAICloudManager.destroy();
			}
			// Called from both onUnbind and onDestroy; clearing the reference makes the second
			// call a no-op.
			mAICloudManager = null;
		}
	}

	/*
		[IN]
			auth_token, server_name(PRD, DTG)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Nlog.d(TAG, "onBind()");
		// Each bind creates a new Messenger around a new handler; the request id is fetched here
		// and reused for every listen.
		mMessenger = new Messenger(new InComingHandler());
		mRequestId = Util.getRequestId(getBaseContext());
		handleIntent(intent);
		return mMessenger.getBinder();
	}
	
	/**
	 * A non-null intent overwrites both stored extras, even with null when they are missing; a
	 * null intent keeps the previous values. Returns true only for a non-empty token.
	 */
	private boolean handleIntent(Intent intent) {
		boolean ret = false;

		if (intent != null) {
			mCloudToken = intent.getStringExtra("auth_token");
			mServerMode = intent.getStringExtra("server_name");
			if (!TextUtils.isEmpty(mCloudToken)) {
				Nlog.d(TAG, "token received");
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Handler of incoming messages from clients.
	 */
	class InComingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case ENGINE_CONNECT:
					Nlog.d("[ENGINE_CONNECT]");
					// Without replyTo no reply is possible, so the request is only logged.
					if (msg.replyTo != null) {
						mTargetMessenger = msg.replyTo;
						if (mTargetMessenger != null) {
							// Resets the reconnect budget for this new connection.
							mRetryCount = 0;
							initAiCloud();
						} else {
							sendTargetMessage(msg.replyTo, CONNECT_FAIL);
						}
					} else {
						Nlog.e(TAG, "연결실패");
					}
					break;
				case ENGINE_START:
					Nlog.d("[ENGINE_START]");
					// engine 에러처리..
					if (mTargetMessenger == null) {
						Nlog.e(TAG, "연결된 놈이 없음");
						break;
					}
					if (mAICloudManager != null) {
						if (!mAICloudManager.isCardReceived()) {					// retry or start시 카드연결이 되어 있지 않으면 OR 음성입력중이면 실패리턴.
							sendTargetMessage(mTargetMessenger, ERROR_ENGINE_START);
							break;
						}
					} else {
						sendTargetMessage(mTargetMessenger, ERROR_ENGINE_START);
						break;
					}

					if (mIsASR) {
						Nlog.e(TAG, "현재 음성입력 받는중...");
						sendTargetMessage(mTargetMessenger, ERROR_ENGINE_START);
						break;
					}

					int status = msg.arg1;
					if (ENGINE_RETRY == status) {	// retry시에는 retry-count 증가시키지 않음.
						Nlog.d(TAG, "retry");
					} else if (ENGINE_RETRY_NAME == status) {
						Nlog.d(TAG, "retry-name");
					}

					startListening();
					break;
				case ENGINE_STOP:
					Nlog.d("[ENGINE_STOP]");
					Nlog.e(TAG, "연결종료");
					// Replies before cancelling; the manager and the client messenger stay in
					// place, so a later ENGINE_START can still work.
					sendTargetMessage(mTargetMessenger, DISCONNECT_SUCCESS);
					if (mAICloudManager != null) {
						if (mAICloudManager.isRecognizer()) {
							mAICloudManager.cancel();
						}
					}
					break;
				default:
					super.handleMessage(msg);
					break;
			}
		}
	}

	/**
	 * Sends the given code to the messenger and then ERROR_DISCONNECT to mTargetMessenger. For
	 * example, onASRError produces EXCEPTION followed by ERROR_DISCONNECT.
	 */
	private void errorTargetMessage(Messenger messenger, int what) {
		Nlog.d(TAG, "errorTargetMessage()");
		sendTargetMessage(messenger, what);
		disConnect();
	}

	/**
	 * On a RemoteException a second send of ERROR_DISCONNECT is tried on the same messenger; a
	 * failure there is only printed.
	 */
	private void sendTargetMessage(Messenger messenger, int what, int arg1) {
		Nlog.d(TAG, "sendTargetMessage()");
		if (messenger != null) {
			try {
				messenger.send(Message.obtain(null, what, arg1, 0));
			} catch (RemoteException e) {
				Nlog.e(TAG, "send message fail");
				e.printStackTrace();
				try {
					messenger.send(Message.obtain(null, ERROR_DISCONNECT, 0, 0));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	private void sendTargetMessage(Messenger messenger, int what) {
		Nlog.d(TAG, "sendTargetMessage() what = " + what);
		sendTargetMessage(messenger, what, 0);
	}

	/**
	 * A null payload turns into ERROR_AICLOUD_STOP plus ERROR_DISCONNECT instead of the requested
	 * code. Calls passing an int third argument bind to the arg1 overload, not this one.
	 */
	private void sendTargetMessage(Messenger messenger, int what, Object obj) {
		Nlog.d(TAG, "sendTargetMessage()");
		if (messenger != null) {
			if (obj == null) {
				errorTargetMessage(messenger, ERROR_AICLOUD_STOP);
			} else {
				Message object = new Message();
				object.what = what;
				object.obj = obj;
				try {
					messenger.send(object);
				} catch (RemoteException e) {
					Nlog.e(TAG, "send message fail");
					e.printStackTrace();
				}
			}
		}
	}

	// 연결끊기.
	private void disConnect() {
		// Only notifies the client; no engine resources are released here.
		sendTargetMessage(mTargetMessenger, ERROR_DISCONNECT);
	}

	private void initAiCloud() {
		Nlog.d(TAG, "initAiCloud()");

		if (mAICloudManager == null) {
			// The manager comes from a shared getInstance and is reused across connects; the
			// listener is reattached each time.
			mAICloudManager = AICloudManager.getInstance(getBaseContext());
		}
		mAICloudManager.setListener(mAICloudInterface);
		// server
		if ("PRD".equals(mServerMode)) {
			mAICloudManager.setHostServerURL("PRD", false);
		} else {
			mAICloudManager.setHostServerURL("DTG", false);
		}
		Nlog.d(TAG, "init - startCardReceived");
		// Success is reported asynchronously through onCardReceive with command "10", not by this
		// call.
		mAICloudManager.startCardReceived(mCloudToken);
	}

	private OnAICloudInterface mAICloudInterface = new OnAICloudInterface() {
		@Override
		public void onASRState(int state) {
			Nlog.d(TAG, "onASRState()");
			// Cleared on every state, including READY, so mIsASR only covers the gap between
			// startListening and the first callback.
			mIsASR = false;
			switch (state) {
				case AICloudInterface.ASR_STATE_READY:
					Nlog.d(TAG, "ASR_STATE_READY");
					sendTargetMessage(mTargetMessenger, STATUS_CHECK, STATUS_SPEECH_READY);
					mIsSpeechReady = true;
					break;
				case AICloudInterface.ASR_STATE_WAKEUP:
					Nlog.d(TAG, "ASR_STATE_WAKEUP");
					break;
				case AICloudInterface.ASR_STATE_SPEECH_START:
					Nlog.d(TAG, "ASR_STATE_SPEECH_START");
					sendTargetMessage(mTargetMessenger, STATUS_CHECK, STATUS_SPEECH_START);
					// Requires READY before SPEECH_START, and starts at most one poller until END
					// or CANCEL clears mAudioThread.
					if (mAudioThread == null && mIsSpeechReady) {
						mAudioThread = new AudioThread();
						mAudioThread.start();
					}
					break;
				case AICloudInterface.ASR_STATE_SPEECH_END:
					Nlog.d(TAG, "ASR_STATE_SPEECH_END");
					sendTargetMessage(mTargetMessenger, STATUS_CHECK, STATUS_SPEECH_END);
					mIsSpeechReady = false;
					// Forcing the counter to the cap, along with clearing mIsSpeechReady and
					// interrupting, makes the poller's loop end at its next check.
					mAudioThreadRunningTime = MAX_TIME_AUDIO_THREAD;
					if (mAudioThread != null) {
						mAudioThread.interrupt();
						mAudioThread = null;
					}
					break;
				case AICloudInterface.ASR_STATE_RESULTS:
					Nlog.d(TAG, "ASR_STATE_RESULTS");
					break;
				case AICloudInterface.ASR_STATE_CANCEL:
					Nlog.d(TAG, "ASR_STATE_CANCEL");
					sendTargetMessage(mTargetMessenger, STATUS_CHECK, STATUS_SPEECH_CANCEL);
					mIsSpeechReady = false;
					mAudioThreadRunningTime = MAX_TIME_AUDIO_THREAD;
					if (mAudioThread != null) {
						mAudioThread.interrupt();
						mAudioThread = null;
					}
					break;
			}
		}

		// receive result(s)
		@Override
		public void onCardReceive(int code, JSONObject jsonObject) {
			Nlog.d(TAG, "onCardReceive()");
			mIsASR = false;
			// Only PARSER_DOWNLOAD_END carries data; the other codes are logged, except
			// SOCKET_CLOSED, which drives reconnects.
			if (code == AICloudInterface.PARSER_DOWNLOAD_END) {
				Nlog.d(TAG, "AICloudInterface.PARSER_DOWNLOAD_END");
				if (jsonObject != null) {
					Nlog.d(TAG, jsonObject.toString());
					String cmd;
					try {
						// A payload without "Command" throws here and is answered with
						// RESULT_FAIL.
						cmd = jsonObject.get("Command").toString();
					} catch (JSONException e) {
						Nlog.e(TAG, e.toString());
						sendTargetMessage(mTargetMessenger, RESULT_FAIL); // nlu는 항상 넘어와야 하는 데이터임.
						return;
					}
					// compareTo equal to 0 means an exact string match: "10" is the socket-ready
					// card, "21" an NLU result, "80" streaming that is ignored, and any other
					// command fails.
					if (cmd.compareTo("10") == 0) {
						Nlog.d(TAG, "CARD_COMMAND_SOCKET");
						// If initASR fails, it has already sent ERROR_AICLOUD_INIT and
						// ERROR_DISCONNECT; the retry flag is cleared either way.
						if (initASR()) {
							if (!mIsRetryCardConnect) {
								sendTargetMessage(mTargetMessenger, CONNECT_SUCCESS);
							}
						}
						mIsRetryCardConnect = false;
					} else if (cmd.compareTo("21") == 0) {
						Gson gson = new Gson();
						// The whole JSON is mapped onto ResultNLU; the raw object and the
						// recognizer's text candidates are then attached before sending.
						ResultNLU resNLU = gson.fromJson(jsonObject.toString(), ResultNLU.class);
						if (resNLU == null) {
							sendTargetMessage(mTargetMessenger, RESULT_FAIL); // nlu는 항상 넘어와야 하는 데이터임.
						} else {
							// 원본데이터 넣기
							resNLU.setOriginalData(jsonObject);
							// asr데이터 넣기
							if (mAICloudManager != null) {
								Vector<String> results = mAICloudManager.getSpeechRecognitionResults();
								if (results != null) {
									resNLU.setAsr(results);
								}
							}

							Nlog.i(resNLU.toString());
							sendTargetMessage(mTargetMessenger, RESULT_SUCCESS, resNLU);
						}
					} else if (cmd.compareTo("80") != 0) { //	skip streaming...
						sendTargetMessage(mTargetMessenger, RESULT_FAIL); // nlu는 항상 넘어와야 하는 데이터임.
					}
				} else {
					Nlog.d(TAG, "empty data");
					sendTargetMessage(mTargetMessenger, RESULT_FAIL); // nlu는 항상 넘어와야 하는 데이터임.
				}
			} else if (code == AICloudInterface.CONNECT_FAIL) {
				Nlog.d(TAG, "AICloudInterface.CONNECT_FAIL");
			} else if (code == AICloudInterface.CONNECT_TIMEOUT) {
				Nlog.d(TAG, "AICloudInterface.CONNECT_TIMEOUT");
			} else if (code == AICloudInterface.CONNECT_HOST_ERROR) {
				Nlog.d(TAG, "AICloudInterface.CONNECT_HOST_ERROR");
			} else if (code == AICloudInterface.DATA_RECEIVE_FAIL) {
				Nlog.d(TAG, "AICloudInterface.DATA_RECEIVE_FAIL");
			} else if (code == AICloudInterface.SOCKET_OPEN_FAIL) {
				Nlog.d(TAG, "AICloudInterface.SOCKET_OPEN_FAIL");
			} else if (code == AICloudInterface.SOCKET_CLOSE_SUCCESS) {
				Nlog.d(TAG, "AICloudInterface.SOCKET_CLOSE_SUCCESS");
			} else if (code == AICloudInterface.SOCKET_CLOSE_FAIL) {
				Nlog.d(TAG, "AICloudInterface.SOCKET_CLOSE_FAIL");
			} else if (code == AICloudInterface.SOCKET_ALREADY_CLOSED) {
				Nlog.d(TAG, "AICloudInterface.SOCKET_ALREADY_CLOSED");
			} else if (code == AICloudInterface.SOCKET_CLOSED) {
				// card 가 connect 된뒤 끊기는경우 ...
				Nlog.d(TAG, "AICloudInterface.SOCKET_CLOSED");
				// Trace: after ENGINE_CONNECT the count is 0. The first close makes it 1, below
				// 10, so it reconnects, and so on up to 9. The tenth close makes it 10 and sends
				// ERROR_DISCONNECT.
				if (mAICloudManager != null) {
					mIsRetryCardConnect = true;
					Nlog.d(TAG, "retry시도...");
					mRetryCount++;
					if (MAX_RETRY_COUNT > mRetryCount) {
						Nlog.d(TAG, "retry - startCardReceived");
						mAICloudManager.startCardReceived(mCloudToken);
					} else {
						disConnect();
					}
				}
			} else if (code == AICloudInterface.PARSER_DOWNLOAD_ERROR) {
				Nlog.d(TAG, "AICloudInterface.PARSER_DOWNLOAD_ERROR");
			}
		}

		@Override
		public void onASRError(int code) {
			Nlog.e(TAG, "onASRError");
			// The manager is not released here; the client only receives EXCEPTION and
			// ERROR_DISCONNECT.
			errorTargetMessage(mTargetMessenger, EXCEPTION);
		}
	};

	private boolean initASR() {
		boolean result = false;
		Nlog.d(TAG, "initASR()");

		if (mAICloudManager == null) {
			Nlog.e(TAG, "mAICloudManager is null");
			errorTargetMessage(mTargetMessenger, ERROR_AICLOUD_INIT);
		} else {
			// A recognizer is created only when none exists, so reconnects reuse it; the
			// recognizer name follows the same PRD/DTG choice as the host.
			if (!mAICloudManager.isRecognizer()) {
				if ("PRD".equals(mServerMode)) {
					mAICloudManager.createSpeechRecognizer(getBaseContext(), "AICLOUD_ALADDIN_PRD", null);
				} else {
					mAICloudManager.createSpeechRecognizer(getBaseContext(), "AICLOUD_ALADDIN_DTG", null);
				}
				mAICloudManager.setStartBeep(R.raw.sv_listen);
			}
			// Checked again after creation; returns true only when a recognizer exists, and
			// otherwise reports ERROR_AICLOUD_INIT plus ERROR_DISCONNECT.
			if (!mAICloudManager.isRecognizer()) {
				errorTargetMessage(mTargetMessenger, ERROR_AICLOUD_INIT);
			} else {
				result = true;
			}
		}

		return result;
	}

	private void startListening() {
		if (mAICloudManager == null) {
			Nlog.e(TAG, "mAICloudManager is null");
			sendTargetMessage(mTargetMessenger, ERROR_AICLOUD_START);
		} else if (mAICloudManager.isRecognizer() && mAICloudManager.isCardReceived()) {
			Nlog.d(TAG, "startListening()");
			// The request id is refetched only when empty, so one id serves every listen in a
			// binding.
			if (TextUtils.isEmpty(mRequestId)) {
				mRequestId = Util.getRequestId(getBaseContext());
			}
			Nlog.d(TAG, "request id = " + mRequestId);

			StringBuilder speechOption = new StringBuilder();
			speechOption.append("AIREQ=");
			// Produces "AIREQ=" followed by {"request":{request_id, request_type "S",
			// multi_modal_count 0, access_token, flow_code "ASR03", client_status{music_status
			// "stop"}, client_version "ver1.0"}}.
			speechOption.append(makeStartOption("nlu", "S", 0, mCloudToken, "ASR03", "stop"));

			int result = mAICloudManager.startListening(mRequestId, null, speechOption.toString());
			// Only a positive return counts as started; zero or negative is replied as
			// ERROR_AICLOUD_START.
			if (result > 0) {
				mIsASR = true;
			} else {
				sendTargetMessage(mTargetMessenger, ERROR_AICLOUD_START);
			}
		} else {
			sendTargetMessage(mTargetMessenger, ERROR_AICLOUD_START);

			// The manager is non-null in this branch because the first branch caught null; these
			// lines only log which precondition failed.
			if (!mAICloudManager.isRecognizer()) {
				Nlog.e(TAG, "isRecognizer : false");
			}
			if (!mAICloudManager.isCardReceived()) {
				Nlog.e(TAG, "isCardReceived : false");
			}
		}
	}

	private String makeStartOption(String service, String reqType, int multimodal, String accessToken, String flowCode, String musicStatus) {
		// request_id comes from mRequestId rather than a parameter. If a put throws, the exception
		// is printed and the outer object may still be empty, yielding "{}".
		JSONObject Jobject = new JSONObject();
		JSONObject request = new JSONObject();
		try {
			request.put("request_id", mRequestId);
			request.put("request_type", reqType);
			request.put("multi_modal_count", multimodal);
			request.put("access_token", accessToken);
			request.put("flow_code", flowCode);
			JSONObject client_status = new JSONObject();
			client_status.put("music_status", musicStatus);
			request.put("client_status", client_status);
			request.put("client_version", "ver1.0");

			Jobject.put("request", request);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return Jobject.toString();
	}

	/**
	 * Polls the recognizer's audio level and forwards each reading to the client until the manager
	 * goes null, speech is no longer ready, or the counter passes the cap.
	 */
	public class AudioThread extends Thread {
		@Override
		public void run() {

			// Reset at start so each new poller gets the full budget, even after END or CANCEL
			// left the counter at the cap.
			mAudioThreadRunningTime = 0;

			Nlog.d(TAG, "start AudioThread");
			while (mAICloudManager != null && mIsSpeechReady) {
				int mLevel = mAICloudManager.getAudioLevel();
				Nlog.d(TAG, "audio level : " + mLevel);
				sendTargetMessage(mTargetMessenger, AUDIO_LEVEL, mLevel);
				try {
					mAudioThreadRunningTime = mAudioThreadRunningTime + 100;
					// Counter steps 100, 200, and so on up to 30000 each sleep; at 30100 the loop
					// breaks, after 300 sleeps.
					if (MAX_TIME_AUDIO_THREAD >= mAudioThreadRunningTime) {
						Thread.sleep(300);
					} else {
						Nlog.d(TAG, "break AudioThread");
						break;
					}
				} catch (InterruptedException e) {
					// the loop condition decides whether the thread ends
					Nlog.d(TAG, "InterruptedException - Kill AudioThread");
					// An interrupt only wakes the sleep; the loop keeps polling if mIsSpeechReady
					// is still true and the manager is present.
					continue;
				}
			}
			Nlog.d(TAG, "Kill AudioThread");
		}
	}
}
