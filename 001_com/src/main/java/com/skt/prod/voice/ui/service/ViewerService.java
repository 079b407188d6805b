/*
 * Runs the voice assistant's overlay UI as an Android service and drives the recognition engine
 * over a Messenger channel. In normal mode it binds to VoiceEngine, sends connect, start, retry
 * and stop requests, and receives status and result messages in IncomingHandler. Each parsed NLU
 * result is first shown as the spoken order. processResultAction then sends it to the helper for
 * its category (app launch, weather, clock, holiday, call or SMS, device control, navigation,
 * alarm, timer) and swaps body views through viewManager. mRetryType and mOldResultNLU hold a
 * one-shot retry: a failed category stores its result, asks the user again, and merges the next
 * result into the stored one. Launching an external action, a ringing call, a system-dialog close
 * and a user cancel followed by engine disconnect each end the service with stopSelf.
 */
package com.skt.prod.voice.ui.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.GsonBuilder;
import com.nineoldandroids.animation.Animator;
import com.skt.prod.voice.tts.VoiceEngine2;
import com.skt.prod.voice.tts.listener.TtsListener;
import com.skt.prod.voice.engine.Constants;
import com.skt.prod.voice.engine.VoiceEngine;
import com.skt.prod.voice.engine.data.OriginalResult;
import com.skt.prod.voice.engine.data.ResultNLU;
import com.skt.prod.voice.engine.util.Nlog;
import com.skt.prod.voice.ui.R;
import com.skt.prod.voice.ui.VoiceLauncher;
import com.skt.prod.voice.ui.action.ActionResult;
import com.skt.prod.voice.ui.action.ActionRunner;
import com.skt.prod.voice.ui.action.AlarmHelper;
import com.skt.prod.voice.ui.action.CallHelper;
import com.skt.prod.voice.ui.action.ControlHelper;
import com.skt.prod.voice.ui.action.DateHelper;
import com.skt.prod.voice.ui.action.HolidayHelper;
import com.skt.prod.voice.ui.action.NaviHelper;
import com.skt.prod.voice.ui.action.TimerHelper;
import com.skt.prod.voice.ui.action.WeatherHelper;
import com.skt.prod.voice.ui.action.listener.NaviListener;
import com.skt.prod.voice.ui.data.AlarmData;
import com.skt.prod.voice.ui.data.CallItem;
import com.skt.prod.voice.ui.data.DateTimeData;
import com.skt.prod.voice.ui.data.HolidayData;
import com.skt.prod.voice.ui.data.NbestItem;
import com.skt.prod.voice.ui.data.TimerData;
import com.skt.prod.voice.ui.data.WeatherResultData;
import com.skt.prod.voice.ui.widget.list.control.IntentListener;
import com.skt.prod.voice.ui.widget.list.app.ItemClickListener;
import com.skt.prod.voice.ui.widget.list.call.CallType;
import com.skt.prod.voice.ui.widget.list.call.ClickListener;
import com.skt.prod.voice.ui.widget.item.ControlItem;
import com.skt.prod.voice.ui.view.ClockView;
import com.skt.prod.voice.ui.view.ControlView;
import com.skt.prod.voice.ui.view.CountView;
import com.skt.prod.voice.ui.view.HolidayView;
import com.skt.prod.voice.ui.view.IntroduceView;
import com.skt.prod.voice.ui.view.ListenView;
import com.skt.prod.voice.ui.view.NbestView;
import com.skt.prod.voice.ui.view.ReadyView;
import com.skt.prod.voice.ui.view.WeatherView;
import com.skt.prod.voice.ui.view.manager.ViewManager;
import com.skt.prod.voice.ui.view.manager.ViewType;
import com.skt.prod.voice.ui.util.AnimationListener;
import com.skt.prod.voice.ui.util.BroadcastHelper;
import com.skt.prod.voice.ui.util.GoogleTracker;
import com.skt.prod.voice.ui.util.Logger2;
import com.skt.prod.voice.ui.util.OriginalDataAdapter;
import com.skt.prod.voice.ui.util.ProgressHelper;
import com.skt.prod.voice.ui.util.SoundPlayer;
import com.skt.prod.voice.ui.util.TextAnim;
import com.skt.prod.voice.ui.util.TmapHelper;
import com.skt.prod.voice.ui.network.NetworkService;
import com.lanritro.hs.airlogsv.AirLogSVAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The mContext field assigned in onCreate is not declared in this class, so it comes from
 * BaseService. The same is true of getResString.
 */
public class ViewerService extends BaseService {
	private static final String TAG = ViewerService.class.getSimpleName();

	/**
	 * Set to true right after bindService is requested, before the connection exists, so a second
	 * onStartCommand does not bind again. It is set again in onServiceConnected and cleared by
	 * serviceUnbind and onServiceDisconnected. Every engine* method sends nothing while it is
	 * false.
	 */
	private boolean mBound; 
	/**
	 * Passed as replyTo on every request, so the engine's answers reach IncomingHandler. That
	 * handler is built during field initialisation, on the thread that constructs the service.
	 */
	private final Messenger mMessenger = new Messenger(new IncomingHandler());
	/**
	 * Returned from onBind, so an in-process client can reach this instance through
	 * ViewerBinder.getService.
	 */
	private final IBinder mBinder = new ViewerBinder();
	/**
	 * Wraps the engine's binder. It is null until onServiceConnected and is reset to null on
	 * disconnect.
	 */
	private Messenger mService = null;
	/**
	 * Read from the "auth_token" extra in handleIntent and forwarded unchanged to VoiceEngine in
	 * serviceBind.
	 */
	private String mAuthToken;
    /**
     * none means a normal request. Any other value names the category that asked the user to
     * repeat. It selects the prompt in createRetryView and how the next RESULT_SUCCESS is merged
     * into mOldResultNLU. It returns to none on a category success, on a second failure, in
     * createListenView() and when a ready view is swapped in.
     */
    public RetryType mRetryType = RetryType.none;
    /**
     * When true, CONNECT_SUCCESS shows the introduce view instead of starting to listen.
     */
    private boolean mIsOpenAgreement;	
	
	/**
	 * Chooses the popup path in serviceBind, where no engine is bound and sPopupStr is shown in a
	 * popup view.
	 */
	private boolean isPopup = false;
	private String sPopupStr;
	
	/**
	 * Creates, looks up and releases the overlay sub-views by ViewType. Every create*View method
	 * below swaps its view in with changeBodyView and runs the fade-in only when that call returns
	 * true.
	 */
	private ViewManager viewManager;
	/**
	 * Bound to the main looper, so runnables posted from helper callbacks touch views on the UI
	 * thread.
	 */
	private Handler mUiHandler;
	/**
	 * Written only by createRetryView. The retry branches in IncomingHandler change its entities
	 * or call text and then replay it through listenShowOrder. The map branch also passes it to
	 * NaviHelper.
	 */
	private ResultNLU mOldResultNLU;
	private TelephonyManager mTelephonyManager;
	private PhoneStateListener mPhoneStateListener;
	
	/**
	 * Each constant except none and launcher is assigned somewhere in this class. setting has a
	 * prompt in createRetryView but is never assigned here.
	 */
	public enum RetryType { app, setting, call, sms, clock, weather, none, launcher, alarm, timer, map, holiday }	
	
	@Override
    public void onCreate() {
        super.onCreate();
        Logger2.e(TAG, "onCreate");
        
        // mContext must be set before ViewManager is constructed and before GoogleTracker is
        // called, because both take it.
        mContext = this;

        mUiHandler = new Handler(Looper.getMainLooper());
        viewManager = new ViewManager(mContext);
        
        // Records one visit page event per service creation, not per recognition.
        GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_USER_VISIT);
        
        // 통화 상태를 감지하여 서비스 종료를 위하여
		mTelephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// phoneStateListener is a field initialiser, so it already exists when onCreate runs. The
		// same reference is kept so onDestroy can unregister it.
		mPhoneStateListener = phoneStateListener;
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
	
	/**
	 * isDestroy is true only from onDestroy. createListenView and createIntroduceView pass false
	 * to clear the previous views before building a new one.
	 */
	private void releaseViews(boolean isDestroy) {
		viewManager.release(isDestroy);
	}
		
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	/**
	 * Returning true makes the system call onRebind, not onBind, when a client binds again after
	 * all clients unbound.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		super.onUnbind(intent);
		return true;
	}	

	/**
	 * The intent extras are re-read on every start command. Binding is tried only while mBound is
	 * false. START_NOT_STICKY means the system does not recreate the service after killing it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		
		if (!mBound) {
			serviceBind();
		}
		
		return START_NOT_STICKY;
	}

	/**
	 * Unbinding comes first, so the engine connection is gone before the views it updates are
	 * released. The TTS singleton is released next and the call-state listener is removed.
	 * VoiceLauncher.forceFinish runs last, after super.onDestroy.
	 */
	@Override
	public void onDestroy() {
		Logger2.e(TAG, "onDestroy");
		
		serviceUnbind();

		releaseViews(true);
		
		VoiceEngine2.getInstance().release();
		
		if (mTelephonyManager != null && mPhoneStateListener != null)
			mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		
		super.onDestroy();
		
		VoiceLauncher.forceFinish(this);
	}
	
	/**
	 * Returns true only when a non-empty auth token was supplied. A null intent leaves every field
	 * unchanged and returns false.
	 */
	private boolean handleIntent(Intent intent) {
		boolean bRet = false;
		if (intent != null) {
			mAuthToken = intent.getStringExtra("auth_token");
			isPopup = intent.getBooleanExtra("isPopup", false);
			sPopupStr = intent.getStringExtra("sPopupStr");
            mIsOpenAgreement = intent.getBooleanExtra("open_agreement", false);
			
			if (!TextUtils.isEmpty(mAuthToken))
				bRet = true;
		}
		return bRet;
	}
	
	/**
	 * The intent and its extras are used only on the normal path. On the popup path nothing is
	 * bound and mBound stays false, so the engine* methods send nothing. startViewer posts
	 * createView after 10 ms, and the popup view is posted after 150 ms so it is added after the
	 * root view exists. new Handler() uses the caller's looper, which is the main thread when
	 * called from onStartCommand.
	 */
	public void serviceBind() {
		Logger2.e(TAG, "serviceBind()");
		
		Intent intent = new Intent(this, VoiceEngine.class);
		intent.putExtra("auth_token", mAuthToken);
		// The server is passed as the enum constant's name() string, not as an address.
		intent.putExtra("server_name", NetworkService.getTargetServer().name());
		intent.putExtra("isPopup", isPopup);
		intent.putExtra("sPopupStr", sPopupStr);

		if (isPopup) {
			// 팝업 음성인식
			startViewer();
			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					viewManager.addPopupView(sPopupStr, "");
				}
			}, 150);
			
		} else {
			// 일반 음성인식
			bindService(intent, mConnection, BIND_AUTO_CREATE);
			mBound = true;
		}
	}

	/**
	 * Guarded by mBound, so calling it twice, or on the popup path, does not call unbindService on
	 * a connection that is not bound.
	 */
	public void serviceUnbind() {
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
	}

	/**
	 * Sent right after the connection is made. The engine's CONNECT_SUCCESS or CONNECT_FAIL reply
	 * drives the first real view. ERROR_ENGINE_START also calls it again after 2000 ms.
	 */
	public void engineConnect() {
		if (mBound) {
	        try {
	        	// 1: connect request to the engine
	        	Message msg = Message.obtain(null, VoiceEngine.ENGINE_CONNECT);
	            msg.replyTo = mMessenger;
	            mService.send(msg);
	        } catch (RemoteException e) {
	            e.printStackTrace();
	        }
		}
	}
	
	/**
	 * A pending user cancel is consumed here instead of starting. For example, back on the listen
	 * view sets mIsUserCancel, and the next engineStart only clears it and sends nothing. Any TTS
	 * still playing is stopped before ENGINE_START is sent.
	 */
	public void engineStart() {
		if (mBound && !mIsUserCancel) {
			VoiceEngine2.getInstance().stop();
			
	        try {
	        	// 3: start recognition
	        	Message msg = Message.obtain(null, VoiceEngine.ENGINE_START);
	            msg.replyTo = mMessenger;
	            mService.send(msg);
	        } catch (RemoteException e) {
	            e.printStackTrace();
	        }
		} else {
			mIsUserCancel = false;
		}
	}

	/**
	 * Sends the same ENGINE_START as engineStart, marked by arg1 = ENGINE_RETRY, and follows the
	 * same cancel rule. Unlike engineStart it does not stop TTS. In the retry flow it is reached
	 * from delayStartRetry after the prompt TTS has finished.
	 */
	public void engineRetry() {
		if (mBound && !mIsUserCancel) {	
	        try {
	        	Message msg = Message.obtain(null, VoiceEngine.ENGINE_START);
		        msg.arg1 = VoiceEngine.ENGINE_RETRY;
	            msg.replyTo = mMessenger;
	            mService.send(msg); 
	        } catch (RemoteException e) { e.printStackTrace(); }
		} else {
			mIsUserCancel = false;
		}		
	}
	
	/**
	 * Sent for every back-key case except the countdown and help views. The STATUS_SPEECH_CANCEL
	 * and DISCONNECT_SUCCESS branches of IncomingHandler handle what follows.
	 */
	public void engineCancel() {
		if (mBound) {
	        try {
	        	// 4: cancel recognition
	        	Message msg = Message.obtain(null, VoiceEngine.ENGINE_STOP);
	            msg.replyTo = mMessenger;
	            mService.send(msg);
	        } catch (RemoteException e) {
	            e.printStackTrace();
	        }
		}
	}

	  /**
     * Handler of incoming messages from service.
     */ 	
	public class IncomingHandler extends Handler {
		/**
		 * Dispatches on msg.what. STATUS_CHECK is split further by arg1, and engine error codes
		 * either log, show a message, or show a message and reconnect.
		 */
		@Override
        public void handleMessage(Message msg) { // 메인 스레드에서 동작
			if (msg.what == VoiceEngine.STATUS_CHECK) {
				switch (msg.arg1) {
				case VoiceEngine.STATUS_WAKEUP:
					Logger2.e(TAG, "return STATUS_WAKEUP !");
					break;
					
				case VoiceEngine.STATUS_SPEECH_READY:
					Logger2.e(TAG, "return STATUS_SPEECH_READY !");
					break;
					
				case VoiceEngine.STATUS_SPEECH_START:
					Logger2.e(TAG, "return STATUS_SPEECH_START !");
					break;
					
				case VoiceEngine.STATUS_SPEECH_END:
					Logger2.e(TAG, "return STATUS_SPEECH_END !");
					
					ProgressHelper.s("음성인식");
					break;
					
				// A speech cancel stops the loading indicator and falls back to the introduce
				// view, whatever mIsUserCancel holds.
				case VoiceEngine.STATUS_SPEECH_CANCEL:
					Logger2.e(TAG, "return STATUS_SPEECH_CANCEL !");

					Logger2.e(TAG, "mIsUserCancel = "+mIsUserCancel);
					
					viewManager.stopLoading();
					
					createIntroduceView();
					break;
					
				default:
					super.handleMessage(msg);
					break;
				}
			} else if (msg.what == VoiceEngine.AUDIO_LEVEL) {
				Logger2.e(TAG, "audio level = "+msg.arg1);

				viewManager.stopLoading();
				
				viewManager.createShadowView(mUiHandler, msg.arg1);
			} else if (msg.what == VoiceEngine.CONNECT_SUCCESS) {
				Logger2.e(TAG, "return CONNECT_SUCCESS !");
				
				if (mIsOpenAgreement) {
                    createIntroduceView();
                } else {
				    createListenView();
				}
			} else if (msg.what == VoiceEngine.CONNECT_FAIL) {
				Logger2.e(TAG, "return CONNECT_FAIL !");

				showError(getResString(R.string.sv_error_connect_fail));
			} else if (msg.what == VoiceEngine.DISCONNECT_SUCCESS) {
				Logger2.e(TAG, "return DISCONNECT_SUCCESS !");

				if (mIsUserCancel)
					ViewerService.this.stopSelf();
			} else if (msg.what == VoiceEngine.RESULT_FAIL) {
				Logger2.e(TAG, "return RESULT_FAIL !");
				
				showError(getResString(R.string.sv_error_result_fail));
			} else if (msg.what == VoiceEngine.RESULT_SUCCESS) {
				Logger2.e(TAG, "return RESULT_SUCCESS !");

				// msg.obj must be a ResultNLU for the cast below. Its parse result and error state
				// decide between an error view and processing. Logger2.sendNLU receives the result
				// in all three cases.
				ProgressHelper.e(mContext);
								
				ResultNLU resultNLU = (ResultNLU)msg.obj;
				boolean isParserSuccess = resultNLU.parserResultNLU();
				
				Logger2.sendNLU(mContext, resultNLU);
				
				if (!isParserSuccess) {
					Logger2.e(TAG, "NLUResult parse error");
					
					showError(getString(R.string.sv_error_result_fail));
				} else if (resultNLU.isErrorResult()) {
					Logger2.e(TAG, resultNLU.getErrorCode());
					
					showError(resultNLU.getErrorCode());
				} else {
					viewManager.removeShadowViewList();
					
					// In a call or SMS retry, the new utterance only supplies the contact. Its ASR
					// text replaces the call entity text in the stored result, and that stored
					// result is shown and processed again.
					if (RetryType.call == mRetryType || RetryType.sms == mRetryType) {
						// 전화, SMS 재시도에서 음성메시지 수신시
						String newName = resultNLU.getAsr();
						mOldResultNLU.changeCallEntitiyText(newName);
						
						listenShowOrder(mOldResultNLU);
					} else if (RetryType.weather == mRetryType || RetryType.clock==mRetryType || RetryType.holiday==mRetryType) {
						// WEATHER, CLOCK 재시도에서 음성메시지 수신시
						if (resultNLU.getEntityList().size() == 0) {
							showError(getString(R.string.sv_msg_no_action));
	                    } else {
	                    	mOldResultNLU.changeEntityList(resultNLU.getEntityList());
	        
	                    	listenShowOrder(mOldResultNLU);
	                    }							
					} else if (RetryType.alarm==mRetryType || RetryType.timer==mRetryType) {
						if (resultNLU.getEntityList().size() == 0) {
							showError(getString(R.string.sv_msg_no_action));
	                    } else {
	                    	mOldResultNLU.addEntityList(resultNLU.getEntityList());
	                    	
	                    	listenShowOrder(mOldResultNLU);
	                    }						
					} else {
						// Covers none, app and map. An app retry result is processed as is, and
						// mRetryType still being app makes a second app failure show an error.
						// With map set, processResultAction routes any result to navigation.
						listenShowOrder(resultNLU);
					}
				}
			} else if (msg.what == VoiceEngine.ERROR_AICLOUD_INIT) {
				// Both AI cloud errors are only logged, so the current view stays on screen.
				Logger2.e(TAG, "return ERROR_AICLOUD_INIT !");

			} else if (msg.what == VoiceEngine.ERROR_AICLOUD_START) {
				Logger2.e(TAG, "return ERROR_AICLOUD_START !");
				
			} else if (msg.what == VoiceEngine.ERROR_ENGINE_START) {
				Logger2.e(TAG, "return ERROR_ENGINE_START !");

				// Shows the reconnect message, then asks for a new connection 2000 ms later on the
				// UI handler.
				showError(getString(R.string.sv_error_engine_reconnect));
				
				mUiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						engineConnect();
					}
				}, 2000);
			} else if (msg.what == VoiceEngine.ERROR_DISCONNECT) {
				Logger2.e(TAG, "return ERROR_DISCONNECT !");

				// Unlike ERROR_ENGINE_START, no reconnect is scheduled here.
				showError(getString(R.string.sv_error_engine_reconnect));
			}
		}
	}
	
	/**
	 * processResultAction runs only from the end callback of the 600 ms fade-in of the quoted
	 * order. If the order text is empty or no listen view exists, the result is never processed
	 * and the current view stays on screen.
	 */
	private void listenShowOrder(final ResultNLU resultNLU) {
		final String voice = resultNLU.getResultOrder();
		
		if (!TextUtils.isEmpty(voice)) {
			ListenView subView = (ListenView)viewManager.get(ViewType.Listen);
			if (subView != null) {
				Logger2.d(mContext, "Message", voice);
			
				subView.startLoading();
				
				final String msg = "\"" + voice + "\"";
				// The same color string is used for the fade-out in listenHideOrder, so the text
				// keeps its color while leaving.
				final int color = Color.parseColor("#ff856dff");
				
				final TextAnim.Builder builder = new TextAnim.Builder();
				builder.setAniMotion(TextAnim.Motion.FadeInRight, 600);
				
				subView.setText(msg, color, builder, new AnimationListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						processResultAction(resultNLU);
					}						
				});
			}
		}
	}
	
	/**
	 * Expects a listen view to exist, because getText is called on it without a null check. If its
	 * text is empty, the fade-out is skipped and listener is never called, so nothing chained on
	 * it runs.
	 */
	private void listenHideOrder(int delay, final AnimationListener listener) {
		final ListenView subView = (ListenView)viewManager.get(ViewType.Listen);
		
		final String msg = subView.getText();
		
		if (!TextUtils.isEmpty(msg)) {
			// the fade-out is posted without waiting for the given delay
			mUiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					subView.onFadeOutUp(msg, Color.parseColor("#ff856dff"), 600, listener);
				}
			}, 0);
		}
	}
	
	// ##################################################################################
	// 사운드 처리
	// ################################################################################## 	
	private void soundSuccess(ResultNLU resultNLU) {
		// Each processResultAction outcome that plays a sound also sends one analytics event
		// through setLogData.
		SoundPlayer.playSound(mContext, SoundPlayer.Type.SUCCESS);
		Logger2.d(mContext, "Result", "Success!!");		
		setLogData(resultNLU, true );
	}
	
	private void soundFail(ResultNLU resultNLU) {
		SoundPlayer.playSound(mContext, SoundPlayer.Type.FAIL);
		Logger2.d(mContext, "Result", "Fail!!");
		setLogData(resultNLU, false);
	}
	
	/**
	 * Empty or null messages are skipped, so helpers that return no TTS text stay silent.
	 */
	private void soundTTS(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Logger2.d(TAG, "tts msg : "+msg);
			
			VoiceEngine2.getInstance().play(msg);
		}
	}
	
	/**
	 * The original result is turned to a string and read back as OriginalResult with Gson, using
	 * OriginalDataAdapter for every String field. The event holds that object under "voicenlu" and
	 * "SUCCESS" or "FAIL" under "result".
	 */
	private void setLogData(ResultNLU resultNLU, boolean success) {
		Map<String, Object> eventMap = new HashMap<String, Object>();
		
		OriginalResult voiceResult = new GsonBuilder().registerTypeAdapter(String.class, new OriginalDataAdapter()).create()
				.fromJson(resultNLU.getOriginalData().toString(), OriginalResult.class);

		eventMap.put("voicenlu", voiceResult);
		eventMap.put("result", (success) ? "SUCCESS" : "FAIL");
		
		AirLogSVAgent.logEvent("Result", eventMap);			
	}
	
	/**
	 * The first matching category wins, in this order: launcher app, app, weather, date and clock,
	 * holiday, call or SMS, device control, map, alarm, timer, then fallback failure. Map also
	 * matches when mRetryType is map. Asynchronous helpers finish in callbacks after this method
	 * returns. The early returns skip the final stopLoading and leave it to their own paths.
	 */
	private void processResultAction(final ResultNLU resultNLU) {
        Logger2.e(TAG, "isAppAction = " + resultNLU.isAppAction());
        Logger2.e(TAG, "isPhoneAction = " + resultNLU.isPhoneAction());
        Logger2.e(TAG, "isWeatherAction = " + resultNLU.isWeatherAction());
        Logger2.e(TAG, "isLauncherAppAction = "+resultNLU.isLauncherApp());
        Logger2.e(TAG, "isAlarm = " + resultNLU.isAlarm());
        Logger2.e(TAG, "isTimer = " + resultNLU.isTimer());
        
        if (resultNLU.isLauncherApp()) {
        	createIntroduceView();
			Logger2.show(mContext, "아직 지원하지 않는 기능입니다.");
			return;
		} else if (resultNLU.isAppAction()) {
		    // A null result is a distinct case that shows the no-action error without a sound or
		    // analytics event.
		    final ActionResult actionResult = ActionRunner.run(mContext, resultNLU, false);
			
		    if (actionResult == null) {
		    	// null인 경우 에러처리
		    	showError(getString(R.string.sv_msg_no_action));
		    	viewManager.stopLoading();
		    	return;
		    }
		    
			if (actionResult.isSuccess()) {
				final Intent appIntent = actionResult.getAppIntent();
				
				// A direct intent launches after the order fades out and a further 100 ms. The
				// page is VOICE_LAUNCH_APP, then VOICE_RETRY_CMD when retrying, then "/package"
				// when the component has one, then VOICE_COMMON_PARAM and the order. The service
				// stops after launching.
				if (appIntent != null) {
					soundSuccess(resultNLU);
					
					listenHideOrder(2000, new AnimationListener() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mUiHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									StringBuilder str = new StringBuilder();
									str.append(GoogleTracker.VOICE_LAUNCH_APP);
									if (mRetryType != RetryType.none) {
										str.append(GoogleTracker.VOICE_RETRY_CMD);
									}
									
									if (appIntent.getComponent() != null && !TextUtils.isEmpty(appIntent.getComponent().getPackageName())) {
										str.append("/"+appIntent.getComponent().getPackageName());
									}
									str.append(GoogleTracker.VOICE_COMMON_PARAM).append(resultNLU.getResultOrder());
									GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, str.toString());

									BroadcastHelper.checkRunIntent(mContext, appIntent);
									
									viewManager.stopLoading();
									ViewerService.this.stopSelf();
								}
							}, 100);
						}							
					});
				} else {
					ArrayList<NbestItem> nbestList = actionResult.getNbestList();
					
					if (nbestList == null || nbestList.size() == 0) {
						soundFail(resultNLU);
						
						// Retry pattern used by most categories: the first failure, with
						// mRetryType none, records the category and a retry page and opens the
						// retry prompt. A failure while already retrying records a fail page and
						// shows an error, so each request gets at most one retry.
						if (mRetryType == RetryType.none) {
							mRetryType = RetryType.app;
							
							GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_LAUNCH_APP + GoogleTracker.VOICE_RETRY);
							
							createRetryView(resultNLU);
						} else {
							GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_LAUNCH_APP + GoogleTracker.VOICE_FAIL + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
							
							showError(getString(R.string.sv_msg_no_action));
						}
					} else {
						soundSuccess(resultNLU);
						
						// A non-empty candidate list counts as success and is shown as an app
						// N-best list after the order fades.
						listenHideOrder(0, new AnimationListener() {
							@Override
							public void onAnimationEnd(Animator animation) {
								createNbestView(NbestView.Type.APP, actionResult);
							}
						});
					}
				}
			} else {
				soundFail(resultNLU);
				
				if (mRetryType == RetryType.none) {
					mRetryType = RetryType.app;
					
					GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_LAUNCH_APP + GoogleTracker.VOICE_RETRY);
					
					createRetryView(resultNLU);
				} else {
					GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_LAUNCH_APP + GoogleTracker.VOICE_FAIL + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
					
					showError(getString(R.string.sv_msg_no_action));
				}
			}
		} else if (resultNLU.isWeatherAction()) {			
			// requestWeather answers through the listener. The order fades out before the data is
			// inspected, so every outcome below runs after the fade.
			WeatherHelper.requestWeather(mContext, resultNLU, new WeatherHelper.Listener() {
				@Override
				public void onReceive(final WeatherResultData weatherResultData) {
					listenHideOrder(1000, new AnimationListener() {
						@Override
						public void onAnimationEnd(Animator animation) {
							// Checked in order: null data, the result's own error message, missing
							// response, missing info, then status codes. Only status 1 with a
							// non-empty result list reaches the weather view. Any other status
							// with results shows nothing further.
							if (weatherResultData == null) {
			                    soundFail(resultNLU);
					
			            		GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_WEATHER + GoogleTracker.VOICE_FAIL + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
			                    
			                    showError(getString(R.string.sv_error_weather_error));
							} else if (weatherResultData.isError()) {
								soundFail(resultNLU);
					
								GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_WEATHER + GoogleTracker.VOICE_FAIL + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
							
								showError(weatherResultData.getMsg());
							} else {
								// Weather Data 이상 확인
								if (weatherResultData.getWeatherDataResponse() == null) {
									Logger2.e(TAG, "weatherResultData.getWeatherDataResponse() is null");
									soundFail(resultNLU);
									
									GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_WEATHER + GoogleTracker.VOICE_FAIL + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
				                    showError(getString(R.string.sv_error_weather_error));
								} else if (weatherResultData.getWeatherDataResponse().info == null) {
									Logger2.e(TAG, "weatherResultData.getWeatherDataResponse().info is null");
									soundFail(resultNLU);
									
									GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_WEATHER + GoogleTracker.VOICE_FAIL + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
				                    showError(getString(R.string.sv_error_weather_error));
								} else if (weatherResultData.getWeatherDataResponse().info.status == -1) {
									soundFail(resultNLU);			
									GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_WEATHER + GoogleTracker.VOICE_FAIL + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
				                    showError(getString(R.string.sv_error_weather_error));
				                } else if (weatherResultData.getWeatherDataResponse().info.status == -9) {
				                	soundFail(resultNLU);
				                    
									if (mRetryType == RetryType.none) {	
										mRetryType = RetryType.weather;
										
										GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_WEATHER + GoogleTracker.VOICE_RETRY);
										createRetryView(resultNLU);
									} else {
										// On a second -9 or -10 the retry state is cleared here
										// before the error view is shown.
										mRetryType = RetryType.none;
					
										GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_WEATHER + GoogleTracker.VOICE_FAIL + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
				                        showError(getString(R.string.sv_error_weather_param_error));
									}
								} else if (weatherResultData.getWeatherDataResponse().info.status == -10) {
									soundFail(resultNLU);
									
									if (mRetryType == RetryType.none) {
										mRetryType = RetryType.weather;
					
										GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_WEATHER + GoogleTracker.VOICE_RETRY);
										createRetryView(resultNLU);
									} else {
										mRetryType = RetryType.none;
					
										GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_WEATHER + GoogleTracker.VOICE_FAIL + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
				                        showError(getString(R.string.sv_error_weather_not_result_error));
									}
								} else if (weatherResultData.getWeatherDataResponse().info.status == -11) {
									soundFail(resultNLU);
									GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_WEATHER + GoogleTracker.VOICE_FAIL + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
				                    showError(getString(R.string.sv_error_weather_period_error));
				                } else if (weatherResultData.getWeatherDataResponse().info.result == null || weatherResultData.getWeatherDataResponse().info.result.size() == 0) {
									soundFail(resultNLU);
									Logger2.e(TAG, "weatherResultData.getWeatherDataResponse().info.result is null");
									
									GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_WEATHER + GoogleTracker.VOICE_FAIL + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
				                    showError(getString(R.string.sv_error_weather_period_error));
								} else {
									// Both branches end with mRetryType none. They differ only in
									// whether the page carries VOICE_RETRY_CMD.
									if ( weatherResultData.getWeatherDataResponse().info.status == 1 )
									{
										if (mRetryType != RetryType.none) {
											mRetryType = RetryType.none;
											
											GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_WEATHER + GoogleTracker.VOICE_RETRY_CMD + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
										} else {
											mRetryType = RetryType.none;
											
											GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_WEATHER + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());										
										}
										
										soundSuccess(resultNLU);
										createWeatherView(weatherResultData);						
									}
								}
							}
						}
					});
				}
			});
		} else if (resultNLU.isDateAndClock()) {
			Logger2.e(TAG, "DateAndClock");
			
			// Parsed synchronously, unlike weather and holiday. A returned error decides between a
			// direct message and a retry.
			final DateTimeData dateTimeData = DateHelper.parseResultNLU(mContext, resultNLU);
			
			if (dateTimeData.isError()) {
				soundFail(resultNLU);
				
				// An error that carries its own message is shown as is and never retried. An error
				// without a message gets the one-shot retry and ends with the parsing-failure
				// text.
				if (!TextUtils.isEmpty(dateTimeData.sErrorMsg)) {
					mRetryType = RetryType.none;

					GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_CLOCK + GoogleTracker.VOICE_FAIL + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
					showError(dateTimeData.sErrorMsg);
				} else {
				
					if (mRetryType == RetryType.none) {
						mRetryType = RetryType.clock;
		
						GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_CLOCK + GoogleTracker.VOICE_RETRY);
						createRetryView(resultNLU);
					} else {
						mRetryType = RetryType.none;
		
						GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_CLOCK + GoogleTracker.VOICE_FAIL + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
						showError(getResString(R.string.sv_error_parsing_fail));
					}
				}
			} else {
				// On success the page, sound and clock view all follow the order fade-out. The
				// retry state is cleared, and a retry adds VOICE_RETRY_CMD to the page.
				listenHideOrder(300, new AnimationListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						if (mRetryType != RetryType.none) {
							mRetryType = RetryType.none;
							
							GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_CLOCK + GoogleTracker.VOICE_RETRY_CMD + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
						} else {
							mRetryType = RetryType.none;
							
							GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_CLOCK + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
						}						
						
						soundSuccess(resultNLU);
						createClockView(dateTimeData);
					}
				});
			}
		} else if (resultNLU.isHoliday()) {
			Logger2.e(TAG, "Holiday");
			
			// Holiday data arrives through a listener but follows the same rules as date and
			// clock: a message error is shown directly, an error without a message gets one retry,
			// and success shows the holiday view after the fade.
			HolidayHelper.parseResultNLU(mContext, resultNLU, new HolidayHelper.Listener() {
				@Override
				public void onReceive(final HolidayData holidayData) {				
					if (holidayData.isError()) {
						soundFail(resultNLU);
						
						if (!TextUtils.isEmpty(holidayData.sErrorMsg)) {
							mRetryType = RetryType.none;

							GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_CLOCK + GoogleTracker.VOICE_FAIL + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
							showError(holidayData.sErrorMsg);
						} else {
							if (mRetryType == RetryType.none) {
								mRetryType = RetryType.holiday;
			
								GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_HOLIDAY + GoogleTracker.VOICE_RETRY);
								createRetryView(resultNLU);
							} else {
								mRetryType = RetryType.none;
			
								GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_HOLIDAY + GoogleTracker.VOICE_FAIL + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
								showError(getResString(R.string.sv_error_parsing_fail));
							}
						}
					} else {
						listenHideOrder(300, new AnimationListener() {
							@Override
							public void onAnimationEnd(Animator animation) {
								if (mRetryType != RetryType.none) {
									mRetryType = RetryType.none;
									
									GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_HOLIDAY + GoogleTracker.VOICE_RETRY_CMD + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
								} else {
									mRetryType = RetryType.none;
									
									GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_HOLIDAY + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
								}						
								
								soundSuccess(resultNLU);
								createHolidayView(holidayData);
							}
						});
					}
				}
			});
		} else if (resultNLU.isPhoneCall() || resultNLU.isPhoneSMS()) {
			// A read-message request records its page, fades the order, starts SMS reading by
			// broadcast and stops the service. The return skips the final stopLoading because the
			// callback calls it.
			if (resultNLU.isReadMsg()) {
				GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_READ_SMS);
				
				listenHideOrder(1000, new AnimationListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						BroadcastHelper.startReadSMS(mContext);
						
                		viewManager.stopLoading();
        				ViewerService.this.stopSelf();
					}
				});
				return;
			} else {
				// The phone-book check comes before CallHelper.call. Without contacts the request
				// fails at once and no retry is offered.
				if (!CallHelper.hasPhoneBookList(mContext)) {
					GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_CONNECT_CALL + GoogleTracker.VOICE_FAIL + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
					showError(getString(R.string.sv_error_get_phonebook));
					viewManager.stopLoading();
					return;
				}
			
				CallHelper.call(mContext, resultNLU, new CallHelper.Listener() {
					@Override
					public void getActionResult(final ActionResult result)	{
						if (result != null) {
							// A successful result with a null call list is also treated as
							// failure, so the branches below only run with a non-null call list.
							// The first failure sets the call or sms retry type from whether the
							// request was a call.
							if (!result.isSuccess() || (result.isSuccess() && result.getCallList() == null)) {
								soundFail(resultNLU);
								
			                    if (RetryType.none == mRetryType) {
			                        if (resultNLU.isPhoneCall()) {
			                        	mRetryType = RetryType.call;

			                    		GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_CONNECT_CALL + GoogleTracker.VOICE_RETRY);
			                        } else {
			                        	mRetryType = RetryType.sms;

			                    		GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_SEND_SMS + GoogleTracker.VOICE_RETRY);
			                        }
                             		
			                        createRetryView(resultNLU);
			                    } else {
			                    	GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_CONNECT_CALL + GoogleTracker.VOICE_FAIL + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
			                    	showError(getString(R.string.sv_msg_no_action));
			                    }

			                    viewManager.stopLoading();
							} else {
								// A direct call needs a non-empty name. A call request shows a
								// 3-second countdown and then dials, through CallService on
								// speaker or through a broadcast. An SMS request opens the
								// composer after the fade. The service stops after either.
								if (result.isDirectCall()) {
									String name = result.getDirectCallName();
									if (!TextUtils.isEmpty(name)) {
										Logger2.d(mContext, TAG, "Direct Call : " + name);
										
										soundSuccess(resultNLU);
										
										if (resultNLU.isPhoneCall()) {
											GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_CONNECT_CALL);
											
											listenHideOrder(0, new AnimationListener() {
												@Override
												public void onAnimationEnd(Animator animation) {
													createCountdownView(name, 3, new AnimationListener() {
														@Override
														public void onAnimationEnd(Animator animation) {
															if (result.isSpeakerCall()) {
																CallService.startService(mContext, result.getDirectCallNumber());
															} else {
																BroadcastHelper.startCall(mContext, result.getDirectCallNumber());
															}
							                                
							                        		viewManager.stopLoading();
				                        					ViewerService.this.stopSelf();
														}
													});
												}
											});
										} else if (resultNLU.isSendMsg()) {
											GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_SEND_SMS);

											listenHideOrder(1000, new AnimationListener() {
												@Override
												public void onAnimationEnd(Animator animation) {
				                            		BroadcastHelper.startSMS(mContext, result.getDirectCallNumber(), "");
				                            		
				                            		viewManager.stopLoading();
				                					ViewerService.this.stopSelf();
												}
											});
										}
									}									
								} else { // NBEST List, result.isSuccess() == true
									// An empty candidate list gets the call or SMS retry. A
									// failure while already retrying only shows the no-action
									// error and records no fail page.
									if (result.getCallList() == null || result.getCallList().size() == 0) {
										soundFail(resultNLU);

										if (RetryType.none == mRetryType) {
				                            if (resultNLU.isPhoneCall()) {
				                            	mRetryType = RetryType.call;

				                        		GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_CONNECT_CALL + GoogleTracker.VOICE_RETRY);
				                            } else {
				                            	mRetryType = RetryType.sms;

				                        		GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_SEND_SMS + GoogleTracker.VOICE_RETRY);
				                            }

				                            createRetryView(resultNLU);
				                        } else {
				                        	showError(getString(R.string.sv_msg_no_action));
				                        }
									} else {
										soundSuccess(resultNLU);
										
										// The N-best view is posted to the main looper because
										// this code runs inside the CallHelper callback.
										mUiHandler.post(new Runnable() {
											@Override
											public void run() {
												createNbestView(NbestView.Type.CALL, result);
											}
										});
									}
								}
								viewManager.stopLoading();
							}
						}				
					}
				});
				return;
			}
		} else if (resultNLU.isPhoneAction()) {
			Logger2.d(TAG, "Phone Action");

			// Flash on and off is answered through a listener. Every other control is run
			// synchronously by ControlHelper.Control. Both record the first control item's action
			// name on success, so a successful result must carry at least one control item.
			if (ControlHelper.isFlashOnOff(mContext, resultNLU)) {
				ControlHelper.controlFlash(mContext, resultNLU, new ControlHelper.Listener() {
					@Override
					public void getActionResult(final ActionResult result) {
						if (result.isSuccess()) {
							GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_CTRL_DEVICE + result.getControlList().get(0).getControlAction().name() + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());

							soundSuccess(resultNLU);
							
							// In this branch TTS starts before the fade-out. In the synchronous
							// branch below it starts after the fade-out is scheduled.
							soundTTS(result.getTTSMsg());
							
							listenHideOrder(0, new AnimationListener() {
								@Override
								public void onAnimationEnd(Animator animation) {
									cratetControlView(result);
								}
							});
						} else {
							GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_CTRL_DEVICE + GoogleTracker.VOICE_FAIL + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());

							soundFail(resultNLU);
							
							showError(getString(R.string.sv_device_fail));
						}
					}
				});
			} else {
				final ActionResult actionResult = ControlHelper.Control(mContext, resultNLU);

			    if (actionResult == null) {
					GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_CTRL_DEVICE + GoogleTracker.VOICE_FAIL + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());

					soundFail(resultNLU);
					
			    	showError(getString(R.string.sv_msg_no_action));
			    } else if (actionResult.isSuccess()) {
					GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_CTRL_DEVICE + actionResult.getControlList().get(0).getControlAction().name() + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());

					soundSuccess(resultNLU);
					
					listenHideOrder(0, new AnimationListener() {
						@Override
						public void onAnimationEnd(Animator animation) {
							cratetControlView(actionResult);
						}
					});
					
					soundTTS(actionResult.getTTSMsg());
				} else {
					GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_CTRL_DEVICE + GoogleTracker.VOICE_FAIL + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());

					soundFail(resultNLU);
					
					showError(getString(R.string.sv_device_fail));
				}
			}
		} else if (resultNLU.isMapAction() || mRetryType == RetryType.map) {
			Logger2.d(TAG, "Map Action");
			
			// The retry flag is read before mRetryType is reset. A map retry reaches this branch
			// only through mRetryType, because the new result may not be a map action itself. For
			// example, after onRetry set map, any next utterance is sent to NaviHelper with
			// mOldResultNLU and isRetry true.
			boolean isRetry = false;
			if (mRetryType == RetryType.map) isRetry = true;
			
			mRetryType = RetryType.none;
		
			// The method returns after stopSelf, so the navigation request below does not run
			// after the install prompt.
			if (TmapHelper.isInstalled(mContext, Constants.TMAP_PKG_NAMES) == null || TmapHelper.needTmapUpdate(mContext)) {
				Nlog.d(TAG, "Tmap application is not exist");
				
				TmapHelper.requestInstallTmap(mContext);
				
				ViewerService.this.stopSelf();
				return;
			}
			
			// A final copy is needed because the anonymous NaviListener captures it.
			final boolean nIsRetry = isRetry;
			
			// 네비 동작
			NaviHelper naviHelper = new NaviHelper(this);
			// Each NaviListener outcome ends the flow: success records the action and stops the
			// service, the three error callbacks show a message, and onRetry restores map and
			// opens the retry prompt.
			naviHelper.requestAction(resultNLU, mOldResultNLU, nIsRetry, new NaviListener() {						
				@Override
				public void onSuccess() {
					Nlog.d(TAG, "++ onSuccess");
					
					GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_NAVI + "/" + resultNLU.getAction() + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());

					ViewerService.this.stopSelf();
				}									
				@Override
				public void onParseError() {
					Nlog.d(TAG, "++ onParseError");
					
		    		GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_NAVI + GoogleTracker.VOICE_FAIL + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
		    		
					showError(getString(R.string.sv_msg_no_action));						
				}
				@Override
				public void onExecuteError() {
					Nlog.d(TAG, "++ onExecuteError");

					GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_NAVI + GoogleTracker.VOICE_FAIL + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
		    		
					showError(getString(R.string.sv_msg_no_action));
				}
				@Override
				public void onRetry() {
					Nlog.d(TAG, "++ onRetry");
					
                    // Setting map again here is what routes the next recognition result back into
                    // this branch.
                    mRetryType = RetryType.map;

            		GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_NAVI + GoogleTracker.VOICE_RETRY + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());

                    createRetryView(resultNLU);
				}
				@Override
				public void onMultiStopByError() {
					Nlog.d(TAG, "++ onMultiStopByError");

            		GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_NAVI + GoogleTracker.VOICE_FAIL + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
		    		
					showError(getString(R.string.sv_error_map_multi_stopby));						
				}
			});
		} else if (resultNLU.isAlarm()) {
			Logger2.d(TAG, "Alarm Action");
			
			final AlarmData alarmData = AlarmHelper.parseResultNLU(mContext, resultNLU);
			
			// Same rules as date and clock: an error with its own message is shown directly, and
			// an error without one gets the one-shot alarm retry.
			if (alarmData.isError()) {
				soundFail(resultNLU);

				if (!TextUtils.isEmpty(alarmData.getMsg())) {
					mRetryType = RetryType.none;

	        		GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_ALARM + GoogleTracker.VOICE_FAIL + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
					showError(alarmData.getMsg());
				} else {
					if (mRetryType == RetryType.none) {
						mRetryType = RetryType.alarm;

		        		GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_ALARM + GoogleTracker.VOICE_RETRY + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
						createRetryView(resultNLU);
					} else {
						mRetryType = RetryType.none;

		        		GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_ALARM + GoogleTracker.VOICE_FAIL + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
						showError(getResString(R.string.sv_error_parsing_fail));
					}	
				}
			} else {
				// On success the alarm intent from AlarmData is run after the fade, and the
				// service stops. A retry success records VOICE_RETRY and VOICE_RETRY_CMD plus the
				// action name.
				listenHideOrder(300, new AnimationListener() {
					
					@Override
					public void onAnimationEnd(Animator animation) {
						if (mRetryType != RetryType.none) {
							mRetryType = RetryType.none;

			        		GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_ALARM + GoogleTracker.VOICE_RETRY + GoogleTracker.VOICE_RETRY_CMD + "/" + resultNLU.getAction() + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
						} else {
							mRetryType = RetryType.none;

			        		GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_ALARM + "/" + resultNLU.getAction() + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
						}
						
						soundSuccess(resultNLU);
						
						BroadcastHelper.checkRunIntent(mContext, alarmData.getAppIntent());

                		viewManager.stopLoading();
        				ViewerService.this.stopSelf();
					}
				});
			}
		} else if (resultNLU.isTimer()) {
			Logger2.d(TAG, "Timer Action");
			
			// Timer handling matches the alarm flow step for step, using TimerData's message,
			// retry type timer and its app intent.
			final TimerData timerData = TimerHelper.parseResultNLU(mContext, resultNLU);
							
			if (timerData.isError()) {
				soundFail(resultNLU);
				
				if (!TextUtils.isEmpty(timerData.getMsg())) {
					mRetryType = RetryType.none;

	        		GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_TIMER + GoogleTracker.VOICE_FAIL + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
					showError(timerData.getMsg());
				} else {
					if (mRetryType == RetryType.none) {
						mRetryType = RetryType.timer;

		        		GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_TIMER + GoogleTracker.VOICE_RETRY + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
						createRetryView(resultNLU);
					} else {
						mRetryType = RetryType.none;

		        		GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_TIMER + GoogleTracker.VOICE_FAIL + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());
						showError(getResString(R.string.sv_error_parsing_fail));
					}
				}
			} else {
				
				listenHideOrder(300, new AnimationListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						if (mRetryType != RetryType.none) {
							mRetryType = RetryType.none;

			        		GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_TIMER + GoogleTracker.VOICE_RETRY + GoogleTracker.VOICE_RETRY_CMD + "/" + resultNLU.getAction() + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());					
						} else {
							mRetryType = RetryType.none;

			        		GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_TIMER + "/" + resultNLU.getAction() + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());		
						}
						
						soundSuccess(resultNLU);
						
						BroadcastHelper.checkRunIntent(mContext, timerData.getAppIntent());
						
                		viewManager.stopLoading();
        				ViewerService.this.stopSelf();
					}
				});
			}			
		} else {
    		// No category matched, so a generic fail page, the fail sound and the no-action error
    		// follow.
    		GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_FAIL + GoogleTracker.VOICE_COMMON_PARAM + resultNLU.getResultOrder());

			soundFail(resultNLU);
			
			showError(getString(R.string.sv_msg_no_action));
		}
		// Reached by every branch that does not return early, including those whose helpers answer
		// later, so loading stops here and may be stopped again in their callbacks.
		viewManager.stopLoading();
	}
	
    /**
     * The 10 ms post places view creation after the current message, such as onServiceConnected,
     * has finished.
     */
    public void startViewer() {
        Logger2.d(TAG, "startViewer");
        
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                createView();
            }
        }, 10);
    }     

	/**
	 * The root layout overrides system-dialog closing and key dispatch. Dismissing the overlay and
	 * pressing back act on the service itself, not only on the view.
	 */
	private void createView() {
        Logger2.d(TAG, "createView");

        LinearLayout rootView = new LinearLayout(mContext) {
            @Override
            public void onCloseSystemDialogs(String reason) {
                // Closing system dialogs ends the whole service, not only the overlay.
                ViewerService.this.stopSelf();
            }

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // Only ACTION_UP of back and home is handled here. Down events and other keys go
                // to the normal LinearLayout dispatch.
                boolean bRet = true;

                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        Logger2.d(TAG, "backkey event");

                        // The first view type whose handleBackkeyEvent returns true decides.
                        // Countdown returns to introduce, help is consumed, and every other case
                        // cancels the engine and marks a user cancel, so DISCONNECT_SUCCESS will
                        // stop the service.
                        if (viewManager.handleBackkeyEvent(ViewType.Count)) {
                            createIntroduceView();
                        } else if (viewManager.handleBackkeyEvent(ViewType.Help)) {
                            return bRet;
                        } else if (viewManager.handleBackkeyEvent(ViewType.Listen)) {
                            engineCancel();
                            mIsUserCancel = true;
                        } else if (viewManager.handleBackkeyEvent(ViewType.Introduce)) {
                            engineCancel();
                            mIsUserCancel = true;
                        } else {
                            engineCancel();
                            mIsUserCancel = true;
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
                        // Home is logged and consumed, because bRet stays true.
                        Logger2.e(TAG, "homekey event");
                    } else {
                        bRet = super.dispatchKeyEvent(event);
                    }
                } else {
                    bRet = super.dispatchKeyEvent(event);
                }

                return bRet;
            }
        };
        // The root must be focusable to receive key events, without which the back handling above
        // never runs.
        rootView.setFocusable(true);

        viewManager.createNormalView(rootView);
        viewManager.setBackgroundBlurImage();
    }
    
    /**
     * The help view gets the plain mic listener, so its mic starts a fresh listen with the retry
     * state reset.
     */
    private View.OnClickListener OnHelpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	viewManager.addHelpView(OnMicIconClickListener);  
        }
    };
    private View.OnClickListener OnMicIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	createListenView();
        }
    };  
    /**
     * Used by the ready and introduce views. The cancel flag is cleared first, so the engineStart
     * reached from the listen fade-in is not swallowed by an earlier back press.
     */
    private View.OnClickListener OnMicIconUserCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	mIsUserCancel = false;
        	createListenView();
        }
    };
	/**
	 * Posts to the UI handler so the ready view is built on the main looper, whichever thread or
	 * callback calls this. It always passes isPlayTTS true.
	 */
	private void showError(String msg) {
		Logger2.e(mContext, TAG, msg);
		
		final String sMsg = msg;
    	
		mUiHandler.post(new Runnable() {
            @Override
            public void run() {
            	createReadyView(sMsg, true);
            }
        });
	}
	
	/**
	 * The retry state is cleared only when the ready view was actually swapped in. The message is
	 * spoken after the fade-in whatever isPlayTTS holds, and that flag only starts the 5-second
	 * timer. The listeners are attached even when the swap fails.
	 */
	private void createReadyView(final String msg, boolean isPlayTTS) {
		Logger2.d(TAG, "ready view");
		
		final ReadyView subView = (ReadyView)viewManager.create(ViewType.Ready);
		subView.init();
		if (viewManager.changeBodyView(subView.getView())) {
			mRetryType = RetryType.none;
			
			subView.showFaidInAnimation(new AnimationListener() {							
				@Override
				public void onAnimationEnd(Animator animation) {
					subView.setText(msg);
					
					VoiceEngine2.getInstance().play(msg);
					
					if (isPlayTTS)
						subView.startTimer(5);
				}
			});
		}
				    	
	    subView.setMicListener(OnMicIconUserCancelClickListener);	    	
	    subView.setHelpListener(OnHelpClickListener);
	    subView.setIntroduceListener(new ReadyView.IntroduceListener() {
            @Override
            public void showIntroduce() {
            	createIntroduceView();
            }
        });	    	    
	}

	/**
	 * Fresh listen: the retry state is cleared first, so the no-argument form always shows the
	 * default message and calls engineStart.
	 */
	private void createListenView() {
	    mRetryType = RetryType.none;
	    createListenView("");
	}
	
	private void createListenView(String msg) {
		createListenView(msg, false);
	}
	
	/**
	 * Old views are released before the listen view is created. With no retry the default text is
	 * shown, otherwise msg. When isCountdownCancled is true, as from createRetryView, the fade-in
	 * does not start the engine and the start waits for the prompt TTS to finish.
	 */
	private void createListenView(String msg, final boolean isCountdownCancled) {
		releaseViews(false);
		
    	final ListenView subView = (ListenView)viewManager.create(ViewType.Listen);
    	subView.init();
    	    	
    	if (mRetryType == RetryType.none) {
    		subView.showDefaultMsg(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });
    	} else {
    		subView.setText(msg);
    	}
		if (viewManager.changeBodyView(subView.getView())) {
			subView.showFaidInAnimation(new AnimationListener() {							
				@Override
				public void onAnimationEnd(Animator animation) {
					if (!isCountdownCancled) {
						if (mRetryType == RetryType.none) {
							engineStart();
							subView.startLoading();
						} else {
							engineRetry();
							subView.startLoading();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Called when the retry prompt TTS finishes. It expects the listen view from createRetryView
	 * to still exist and starts the engine with the retry marker unless mRetryType was cleared in
	 * between.
	 */
	private void delayStartRetry() {
		ListenView subView = (ListenView)viewManager.get(ViewType.Listen);
	
		if (mRetryType == RetryType.none) {
			engineStart();
			subView.startLoading();
		} else {
			engineRetry();
			subView.startLoading();
		}		
	}
	
	/**
	 * Old views are released first, as in createListenView. Its mic uses the user-cancel listener,
	 * so a back press made earlier does not block the next start.
	 */
	private void createIntroduceView() {
	    releaseViews(false);
	    
	    final IntroduceView subView = (IntroduceView)viewManager.create(ViewType.Introduce);
	    subView.init();
	    
	    if (viewManager.changeBodyView(subView.getView())) {
	    	subView.showFaidInAnimation(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    subView.showTitleAnimation();
                    subView.startTimer();
                }
            });
	    }
	    
	    subView.setHelpListener(OnHelpClickListener);
	    subView.setMicListener(OnMicIconUserCancelClickListener);
	}
	
	/**
	 * The type is taken from the item count: 1 gives today, 4 gives someday, and any other count,
	 * such as 2 or 7, gives weekly. It is set on the data before the view is created and
	 * initialised.
	 */
	private void createWeatherView(final WeatherResultData weatherResultData) {
		Logger2.d(TAG, "weather view");
		
    	if (weatherResultData.getCount() == 1) {
    		weatherResultData.setType(WeatherView.Type.today);

    	} else if (weatherResultData.getCount() == 4) {
    		weatherResultData.setType(WeatherView.Type.someday);
    	} else {
    		weatherResultData.setType(WeatherView.Type.weekly);
    	}

    	final WeatherView subView = (WeatherView)viewManager.create(ViewType.Weather);
		subView.setWeatherResultData(weatherResultData);
    	subView.init();
		if (viewManager.changeBodyView(subView.getView())) {
			subView.showFaidInAnimation(new AnimationListener() {							
				@Override
				public void onAnimationEnd(Animator animation) {
					subView.showBackgroundColorAnimation();
				}
			});
		}
		subView.setMicListener(OnMicIconClickListener);
		subView.setHelpListener(OnHelpClickListener);
	}

	private void createClockView(final DateTimeData dateTimeData) {
		Logger2.d(TAG, "clock view");

		final ClockView subView = (ClockView)viewManager.create(ViewType.Clock);
		subView.setDateTimeData(dateTimeData);
		subView.init();
		if (viewManager.changeBodyView(subView.getView())) {
			subView.showFaidInAnimation(new AnimationListener() {							
				@Override
				public void onAnimationEnd(Animator animation) {
	    			// Only the clock type gets the background color animation. Date results keep
	    			// the plain fade-in.
	    			if (dateTimeData.clockType == ClockView.Type.clock) {
	    				subView.showBackgroundColorAnimation();
	    			}
				}
			});
		}	
		subView.setMicListener(OnMicIconClickListener);
		subView.setHelpListener(OnHelpClickListener);
	}
	
	private void createHolidayView(final HolidayData holidayData) {
		Logger2.d(TAG, "holiday view");
		
		final HolidayView subView = (HolidayView)viewManager.create(ViewType.Holiday);
		subView.setHolidayData(holidayData);
		subView.init();
		if (viewManager.changeBodyView(subView.getView())) {
			subView.showFaidInAnimation(new AnimationListener() {							
				@Override
				public void onAnimationEnd(Animator animation) {
				}
			});
		}		
		subView.setMicListener(OnMicIconClickListener);
		subView.setHelpListener(OnHelpClickListener);
	}
	
	/**
	 * Stores the failed result for the merge in IncomingHandler and picks a two-line prompt for
	 * mRetryType. map has one line, so its prompt ends in "\n", and types without a case give just
	 * "\n". The page ends with "?FROM=" plus the enum name, for example "?FROM=weather".
	 */
	private void createRetryView(ResultNLU resultNLU) {
		Logger2.d(TAG, "retry view");
		
		mOldResultNLU = resultNLU;
		
		String msg = "";
		String msg01 = "";
		String msg02 = "";
		
        switch (mRetryType) {
        case weather:
        	msg01 = mContext.getString(R.string.sv_retry_action_weather01);
        	msg02 = mContext.getString(R.string.sv_retry_action_weather02);
        	break;
        case clock:
        	msg01 = mContext.getString(R.string.sv_retry_action_time01);
        	msg02 = mContext.getString(R.string.sv_retry_action_time02);
        	break;
		case holiday:
			msg01 = mContext.getString(R.string.sv_retry_action_holiday01);
			msg02 = mContext.getString(R.string.sv_retry_action_holiday02);
			break;
        case app:
        	msg01 = mContext.getString(R.string.sv_retry_action_app01);
        	msg02 = mContext.getString(R.string.sv_retry_action_app02);
        	break;
        case setting:
        	msg01 = mContext.getString(R.string.sv_retry_action_setting01);
        	msg02 = mContext.getString(R.string.sv_retry_action_setting02);
        	break;
        case call:
        	msg01 = mContext.getString(R.string.sv_retry_action_call01);
        	msg02 = mContext.getString(R.string.sv_retry_action_call02);
        	break;
        case sms:
        	msg01 = mContext.getString(R.string.sv_retry_action_sms01);
        	msg02 = mContext.getString(R.string.sv_retry_action_sms02);
        	break;
        case alarm:
        	msg01 = mContext.getString(R.string.sv_retry_action_alarm01);
        	msg02 = mContext.getString(R.string.sv_retry_action_alarm02);
        	break;
        case timer:
        	msg01 = mContext.getString(R.string.sv_retry_action_timer01);
        	msg02 = mContext.getString(R.string.sv_retry_action_timer02);
        	break;
        case map:
        	msg01 = mContext.getString(R.string.sv_retry_action_map);
        	break;
        default:
        	break;
        }
        
        msg = msg01 + "\n" + msg02;
        
		final String msgRetry = msg;
		
		GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_USER_VISIT+GoogleTracker.VOICE_RETRY + "?FROM=" + mRetryType.name());
        
		// After 100 ms the listen view shows the prompt without starting the engine. The prompt is
		// spoken, and the listener then starts recognition when TTS finishes.
		Runnable runnable = new Runnable() {
            @Override
            public void run() {
        		createListenView(msgRetry, true);
        		VoiceEngine2.getInstance().play(msgRetry);
        		VoiceEngine2.getInstance().registerListener(mRetryTTSListener);
            }
        };
        mUiHandler.postDelayed(runnable, 100);
	}
	
    /**
     * Unregisters itself after firing, so later TTS such as error messages does not start another
     * recognition.
     */
    TtsListener mRetryTTSListener = new TtsListener() {
		@Override
		public void onFinish() {
			delayStartRetry();
        	
        	VoiceEngine2.getInstance().unregisterListener(mRetryTTSListener);
		}
	};

	/**
	 * second and listener go to CountView through setConfig. The call flow passes 3 and dials from
	 * that listener. The cancel button shows the call-cancel message as a ready view.
	 */
	private void createCountdownView(String name, int second, Animator.AnimatorListener listener) {
		Logger2.d(TAG, "countdown view");

		final CountView subView = (CountView)viewManager.create(ViewType.Count);
		subView.setConfig(second, listener);
		subView.init();
		if (viewManager.changeBodyView(subView.getView())) {
			subView.showFaidInAnimation(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
		    		subView.setTextName(name);
		    		subView.showCircleAnimation();
				}
			});
		}
		subView.setCancelListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				showError(getString(R.string.sv_msg_call_cancel));
			}
		});
	}
	
	/**
	 * A null result shows nothing. The view is filled only for a non-empty list of the given type.
	 * Clicks are checked against the list size, and the service stops after any non-null item is
	 * chosen.
	 */
	private void createNbestView(NbestView.Type type, ActionResult result) {
		if (result != null) {
			final NbestView subView = (NbestView)viewManager.create(ViewType.Nbest);			
			subView.setConfig(type);
			subView.init();	
			if (viewManager.changeBodyView(subView.getView())) {
				subView.showFaidInAnimation(new AnimationListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
					}
				});
			}
			
			if (NbestView.Type.APP == type) {
				// App
				if (result.getNbestList() != null && result.getNbestList().size() > 0) {
					GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_LAUNCH_APP + GoogleTracker.VOICE_NBEST);
					subView.setAppList(result.getNbestList());	
					subView.setAppItemClickListener(new ItemClickListener() {
						@Override
						public void onItemClick(int position) {
							if (result.getNbestList().size() > position) {
								NbestItem item = result.getNbestList().get(position);
								if (item != null) {
									StringBuffer sb = new StringBuffer();
									sb.append("============ Selected APP ============").append("\n");
									sb.append("app name : ").append(item.mAppName);
									Logger2.d(TAG, sb.toString());
									
									// An item with an intent launches it and records its package.
									// Otherwise a non-empty package name is started by name. The
									// service stops even if neither is available.
									if (item.mAppIntent != null) {
										GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_LAUNCH_APP + GoogleTracker.VOICE_NBEST + GoogleTracker.VOICE_CLICK + "/" + item.mAppIntent.getComponent().getPackageName());

										BroadcastHelper.checkRunIntent(mContext, item.mAppIntent);
									} else {
										if (!TextUtils.isEmpty(item.mPackageName)) {
											GoogleTracker.getInstance(mContext).googleTrackerPage(mContext, GoogleTracker.VOICE_LAUNCH_APP + GoogleTracker.VOICE_NBEST + GoogleTracker.VOICE_CLICK + "/" + item.mPackageName);
											
											BroadcastHelper.startAppPackageName(mContext, item.mPackageName);
										}
									}
									
							        ViewerService.this.stopSelf();									
								}
							}
						}
					});		
				}
			} else if (NbestView.Type.CALL == type) {
				// Call
				if (result.getCallList() != null && result.getCallList().size() > 0) {
					subView.setCallList(result.getCallList());
					subView.setCallItemClickListenr(new ClickListener() {					
						@Override
						public void onClickListener(CallType callType, int position) {
							if (result.getCallList().size() > position) {
								CallItem item = result.getCallList().get(position);
								if (item != null) {
									StringBuffer sb = new StringBuffer();
									
									// The list row reports whether SMS or dial was tapped. Both
									// use the item's phone number, and other call types only log
									// before the service stops.
									if (CallType.SMS == callType) {
										sb.append("============ Selected SMS ============").append("\n");
										BroadcastHelper.startSMS(mContext, item.getPhoneNumber(), "");
									} else if (CallType.DIAL == callType) {
										sb.append("============ Selected Call ============").append("\n");
										BroadcastHelper.startCall(mContext, item.getPhoneNumber());
									}
									
									sb.append("name : ").append(item.getName());
									Logger2.d(TAG, sb.toString());
									
							        ViewerService.this.stopSelf();
								}
							}
						}
					});					
				}
			}

			subView.setHelpListener(OnHelpClickListener);
			subView.setMicListener(OnMicIconClickListener);
		}
	}	
	
	/**
	 * A null control list shows nothing. A single LINK item with an intent is run directly and the
	 * service stops without a view. Anything else builds a control view whose item clicks run
	 * their intents and stop the service.
	 */
	private void cratetControlView(ActionResult result) {
		ArrayList<ControlItem> controlList = result.getControlList();
		
		if (controlList != null) {
			if (controlList.size() == 1 && controlList.get(0).getControlType() == ControlItem.Type.LINK) {
				Intent intent = controlList.get(0).getIntent();
				if (intent != null) {
					BroadcastHelper.checkRunIntent(mContext, intent);
					ViewerService.this.stopSelf();
				}
			} else {
				final ControlView subView = (ControlView)viewManager.create(ViewType.Control);
				subView.setConfig(new IntentListener() {					
					@Override
					public void onClickIntent(Intent intent) {
						if (intent != null) {
							BroadcastHelper.checkRunIntent(mContext, intent);
							ViewerService.this.stopSelf();
						}
					}
				});
				subView.init();
				if (viewManager.changeBodyView(subView.getView())) {
					subView.showFaidInAnimation(new AnimationListener() {							
						@Override
						public void onAnimationEnd(Animator animation) {
						}
					});
				}	
				subView.setControlList(result.getMsg(), result.getControlList());
				subView.setMicListener(OnMicIconClickListener);
				subView.setHelpListener(OnHelpClickListener);
			}
		}
	}	
	
	public class ViewerBinder extends Binder {
        public ViewerService getService() {
            return ViewerService.this;
        }
    }

    /**
     * On connect the binder is wrapped as the request channel, the root view is posted and the
     * connect request is sent. The engine's reply then chooses the first view.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
        	Logger2.e(TAG, "onServiceConnected");
            mService = new Messenger(service);
            mBound = true;

            startViewer();
            engineConnect();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        	Logger2.e(TAG, "onServiceDisconnected");
        	mService = null;
        	mBound = false;
        }
    };

    /**
     * Set by the back key, consumed by engineStart and engineRetry, cleared by the user-cancel mic
     * listener, and checked on DISCONNECT_SUCCESS to decide whether the service stops.
     */
    private boolean mIsUserCancel;
    
    private PhoneStateListener phoneStateListener = new PhoneStateListener() { 
	    @Override
	    public void onCallStateChanged(int callState, String incomingnumber) { 
	        // Only the ringing state is acted on. Off-hook and idle changes are ignored, so an
	        // incoming call ends the assistant as soon as it rings.
	        switch (callState) { 
	        case TelephonyManager.CALL_STATE_RINGING: 
	        	Logger2.d(TAG, "CALL_STATE_RINGING");
	        	ViewerService.this.stopSelf();
	            break; 
	        } 
	    } 
	};
}
