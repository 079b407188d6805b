/*
 * Entry activity for the voice feature: it decides whether the voice viewer service may start and
 * ends with an activity result for its caller. onCreate sets up shared pieces, reads the run type
 * and call type from the launch intent, then branches: a normal run checks overlay and runtime
 * permissions on Marshmallow and later before checking the auth token, an agreement run only
 * checks the stored token, and a retract run deletes the token on the server. Missing or
 * unaccepted terms open AgreementActivity for result, and an accepted agreement leads to token
 * creation and then the viewer service. Most exits go through finishWithResult, and the
 * launchInfo, inCall and agreementStarted fields steer these branches. releaseApplication in
 * onDestroy undoes what initApplication set up.
 */
package com.skt.prod.voice.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

import com.android.volley.VolleyError;
import com.skt.prod.voice.tts.VoiceEngine2;
import com.skt.prod.voice.engine.util.Nlog;
import com.skt.prod.voice.ui.auth.AuthClient;
import com.skt.prod.voice.ui.launch.CallType;
import com.skt.prod.voice.ui.launch.LaunchInfo;
import com.skt.prod.voice.ui.launch.RunType;
import com.skt.prod.voice.ui.database.DBManager;
import com.skt.prod.voice.ui.database.DBManagerHolidayDate;
import com.skt.prod.voice.ui.database.DBManagerHolidayName;
import com.skt.prod.voice.ui.session.TokenStore;
import com.skt.prod.voice.ui.util.AlertDialogBuilder;
import com.skt.prod.voice.ui.util.BroadcastHelper;
import com.skt.prod.voice.ui.util.DebugPrefs;
import com.skt.prod.voice.ui.util.DeviceUtil;
import com.skt.prod.voice.ui.util.FocusHelper;
import com.skt.prod.voice.ui.util.GoogleTracker;
import com.skt.prod.voice.ui.util.Logger2;
import com.skt.prod.voice.ui.util.PermissionUtil;
import com.skt.prod.voice.ui.util.ProgressHelper;
import com.skt.prod.voice.ui.util.SettingsAction;
import com.skt.prod.voice.ui.network.AuthInfoResponse;
import com.skt.prod.voice.ui.network.ReturnCode;
import com.skt.prod.voice.ui.service.ViewerService;

/**
 * 상태 관리 entry activity
 */
public class VoiceLauncher extends AppCompatActivity {

	private final static String LOG_TAG = VoiceLauncher.class.getSimpleName();
	
	/**
	 * Set to this activity in initApplication and used by dialogs, toasts and callbacks, so it
	 * stays null until initApplication has run.
	 */
	private Context context;
	/**
	 * Registered in initApplication and unregistered then nulled in releaseApplication; it
	 * finishes this activity when forceFinish broadcasts its action.
	 */
	private BroadcastReceiver forceFinishReceiver = new ForceFinishReceiver();

	
	/**
	 * takeInFocus in initApplication is paired with takeOutFocus in releaseApplication.
	 */
	private FocusHelper focusHelper = new FocusHelper();
	
	/**
	 * Replaced with a fresh instance in checkLaunchIntent; every branch afterwards reads its run
	 * type and call type.
	 */
	private LaunchInfo launchInfo = new LaunchInfo();
	
	/**
	 * Set true once a call rings or goes off-hook and stays true for the rest of this activity's
	 * life; while true, AgreementActivity is not opened and ViewerService is not started.
	 */
	private boolean inCall;
	/**
	 * Registered for call-state changes in initApplication and unregistered in releaseApplication.
	 */
	private PhoneStateListener phoneStateListener = new PhoneStateListener() {
		
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			Logger2.d(LOG_TAG, "PhoneStateListener state:"+state+", incomingNumber:"+incomingNumber);
			// The idle state is ignored; ringing or off-hook shows a message, marks the call and
			// goes through stopViewerService, which also finishes this activity.
			if (TelephonyManager.CALL_STATE_OFFHOOK == state || TelephonyManager.CALL_STATE_RINGING == state) {
				Logger2.show(context, getString(R.string.sv_error_start_calling));
				inCall = true;
				stopViewerService();
			}
		}
	};
	
	/**
	 * True once AgreementActivity has been started for request code 100; startViewerService passes
	 * it as the open_agreement extra, and stopViewerService uses it to bring the agreement screen
	 * forward instead of stopping the service.
	 */
	private boolean agreementStarted;
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Zero animations here and in finish make the launcher open and close without a visible
		// transition.
		overridePendingTransition(0, 0);
		
		
		setContentView(R.layout.activity_main);
		
		
		// Must run before checkLaunchIntent and the branches, because they rely on the context
		// field, the call listener and the receiver it sets up.
		initApplication();
		
		Intent intent = getIntent();
		// False only for a normal run on a non-Korean locale, in which case finishing has already
		// been scheduled and neither the branch nor the log toggle below runs.
		if (checkLaunchIntent(intent)) {
			LaunchInfo.handleIntent(intent);
			// RunType 별 실행 분기 
			if (launchInfo.isRunType(RunType.NORMAL)) {
				// On Marshmallow and later the overlay check is posted 100 ms later with
				// isFirstPassed false; older versions have no overlay permission step and go
				// straight to the token check.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							checkOverlayPermission(false);
						}
					}, 100);
				}
				else {
					checkAuthToken();
				}
			}
			else if (launchInfo.isRunType(RunType.AGREE)) {
				checkAuthToken();
			}
			else if (launchInfo.isRunType(RunType.RETRACT)) {
				// A retract run never touches permissions or the viewer service; it only asks the
				// server to delete the token.
				deleteAuthToken2();
			}
			
			// The debug preference switches Logger2 output on or off; it runs right after the
			// branch has only started its asynchronous work.
			if(DebugPrefs.getDebugSharedData(VoiceLauncher.this, "voice_log_on_off"))
			{
				Log.d("SmartVoice_Nlog", "Voice log is activated [ON]");
				Logger2.activeLog();
			}
			else
			{
				Log.d("SmartVoice_Nlog", "Voice log is deactivated [OFF]");
				Logger2.deactiveLog();
			}
		}
	}
	
	/**
	 * Static so any component can end a running launcher; each VoiceLauncher with its receiver
	 * registered finishes on this broadcast.
	 */
	public static void forceFinish(Context context) {
		Intent i = new Intent("com.skt.prod.voice.intent.action.FORCE_FINISH_LAUNCHER");
		context.sendBroadcast(i);
	}	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		// Overridden so every finish path, including the delayed one in finishWithResult, closes
		// without an animation.
		super.finish();
		overridePendingTransition(0, 0);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Teardown runs here so every path that finishes the activity releases what
		// initApplication acquired.
		releaseApplication();
	}
	
	/**
	 * init Application
	 */
	private void initApplication() {
		// Takes focus through focusHelper, starts listening for call-state changes, registers the
		// force-finish receiver and forces the voice engine active; releaseApplication undoes each
		// of these.
		Logger2.d(LOG_TAG, "initApplication-start");
		
		context = this;
		
		// Paired with VoiceLauncherApp.release, which releaseApplication calls last.
		VoiceLauncherApp.initApplication(context);
		
		focusHelper.takeInFocus(context);
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
		.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		
		// The filter holds only the force-finish action, so ForceFinishReceiver sees no other
		// broadcasts.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.skt.prod.voice.intent.action.FORCE_FINISH_LAUNCHER");
		registerReceiver(forceFinishReceiver, filter);
		

		// engine 시작 
		VoiceEngine2.getInstance().setForceActive(true);

		
		Logger2.d(LOG_TAG, "initApplication-end");
	}	
	
	/**
	 * release Application
	 */
	private void releaseApplication() {
		// Undoes initApplication: engine release and forced-active flag first, then the receiver,
		// the call listener and focus, then the databases and the app-wide state.
		Logger2.d(LOG_TAG, "releaseApplication-start");
		
		// release engine 
		VoiceEngine2.getInstance().release();
		// The engine is released before its forced-active flag is cleared.
		VoiceEngine2.getInstance().setForceActive(false);
		
		unregisterReceiver(forceFinishReceiver);
		// onDestroy runs once per instance, so the receiver is unregistered once before being
		// dropped.
		forceFinishReceiver = null;
		
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		// Dropped only after the TelephonyManager listen call with LISTEN_NONE has unregistered
		// it.
		phoneStateListener = null;
		focusHelper.takeOutFocus(context);
		
		// db manager release 
		DBManager.getInstance().release();
		
		// Called last so everything above can still use the app-wide state that
		// VoiceLauncherApp.initApplication set up.
		VoiceLauncherApp.release();
		
		Logger2.d(LOG_TAG, "releaseApplication-end");
	}
	
	/**
	 * check launch intent 
	 * @param intent
	 * @return
	 */
	private boolean checkLaunchIntent(Intent intent) {
		// Missing intent values get defaults: an intent without run or call type becomes a NORMAL
		// run with TYPE3, so it also goes through the locale check below.
		launchInfo = new LaunchInfo();
		
		RunType runType = RunType.getTypeOnIntent(intent);
		CallType callType = CallType.getTypeOnIntent(intent);
		
		if (runType == null) {
			runType = RunType.NORMAL;
		}
		
		if (callType == null) {
			callType = CallType.TYPE3;
		}
		
		Logger2.d(LOG_TAG, "[init] runType:"+runType+" / callType:"+callType);
		
		launchInfo.setRunType(runType);
		launchInfo.setCallType(callType);

		boolean ret = true;
		
		// 한국어가 아니면 실행을 막음 
		if (launchInfo.isRunType(RunType.NORMAL) && !isKoreanLocale()) {
			Logger2.d(LOG_TAG, "###### Language is not Korean ######");
			
			Logger2.show(this, getString(R.string.sv_not_support_language));
			finishWithResult(RESULT_CANCELED);
			
			ret = false;
		}
		
		return ret;
	}

	
	/**
	 * 구글 마시멜로 오버레이 권한 설정 작업
	 * @param isFirstPassed
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void checkOverlayPermission(boolean isFirstPassed) {
		// With overlay permission, either pending runtime permissions lead to a settings dialog or
		// the token check follows after 300 ms. Without it, the first call (isFirstPassed false)
		// asks the system for overlay permission, and onActivityResult calls back here with true,
		// where a dialog ends the launch.
		if (Settings.canDrawOverlays(context)) {
			// When runtime permissions are still missing, the user is sent to the app settings
			// screen and the launcher finishes instead of requesting them here.
			if (PermissionUtil.getRequiredPermissionCount(this) > 0) {
				final String packageName = getPackageName();
				
				// Dialogs are shown only while the activity is not finishing, since one shown on a
				// closing activity has no window to attach to.
				if (!isFinishing()) {
					final VoiceLauncher activity = this;
					new AlertDialogBuilder(context).setMessage(getString(R.string.sv_permission_request_body_content)).setCancelable(false)
							.setCanceledOnTouchOutside(false)
							.setDlgPositiveButton(getString(R.string.sv_permission_request_positive), new DialogInterface.OnClickListener() {
						
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Opens the app settings for this package, then stops the
									// viewer service and finishes with RESULT_CANCELED so the user
									// starts again after granting.
									SettingsAction.GO_SETTING.execute((Context) activity, packageName);
									
									dialog.dismiss();
									
									stopViewerService();
									finishWithResult(RESULT_CANCELED);
								}
						
							}).setDlgNegativeButton(getString(R.string.sv_permission_request_negative), new DialogInterface.OnClickListener() {
						
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									finishWithResult(RESULT_CANCELED);
								}
						
							}).show();
				}
			}
			else {
				// The token check runs 300 ms later rather than at once.
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
	
					@Override
					public void run() {
						checkAuthToken();
					}
					
				}, 300);
			}
		}
		else {
			// isFirstPassed false means overlay permission has not been asked for yet in this
			// launch; true means the user came back from that request without granting it.
			if (!isFirstPassed) {
				Logger2.show(context, getString(R.string.sv_permission_alwaystop));
				
				PermissionUtil.requestOverlayPermission(this);
			}
			else {
				if (!isFinishing()) {
					new AlertDialogBuilder(context).setTitle(getString(R.string.sv_permission_popup_title)).setMessage(getString(R.string.sv_permission_popup_msg))
						.setCancelable(false).setCanceledOnTouchOutside(false)
						.setDlgPositiveButton("ok", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finishWithResult(RESULT_CANCELED);
							}
						}).show();
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onRequestPermissionsResult(int, java.lang.String[], int[])
	 */
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 1 is handled: granted permissions continue to the token check, and
		// anything else shows a dialog whose OK button finishes with RESULT_CANCELED; other codes
		// are ignored.
		switch (requestCode) {
			case 1 : 
				if (PermissionUtil.verifyPermissions(context, permissions)) {
					Logger2.d(LOG_TAG, "권한 얻음");
					
					checkAuthToken();
				}
				else {
					Logger2.d(LOG_TAG, "권한 얻지 못함");
					
					if (!isFinishing()) {
						new AlertDialogBuilder(context).setTitle(getString(R.string.sv_permission_popup_title)).setMessage(getString(R.string.sv_permission_popup_msg))
						.setCancelable(false).setCanceledOnTouchOutside(false)
						.setDlgPositiveButton("ok", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finishWithResult(RESULT_CANCELED);
							}
						}).show();
					}
				}
				break;
		}
	}	
	
	/**
	 * 인증 토큰 생성 요청 
	 */
	private void requestAuthToken() {
		// Called only from onActivityResult after AgreementActivity returned RESULT_OK; it asks
		// the server to create a token for this device ID.
		ProgressHelper.s("인증생성요청");
		
		String device_id = DeviceUtil.GetDevicesUUID(this);

		// With no device ID a message is shown and no request is sent.
		if (TextUtils.isEmpty(device_id)) {
			Logger2.show(context, getString(R.string.sv_permission_alwaystop));
		}
		else {
			AuthClient.getInstance().createAuthToken(new AuthClient.CreateTokenCallback() {
				
				@Override
				public void emptyResponse() {
					if (!isFinishing()) {
						String msg = getString(R.string.sv_error_bad_request);
						
						new AlertDialogBuilder(context).setTitle(getString(R.string.sv_error_connect_server)).setMessage(msg).setCancelable(false)
						.setCanceledOnTouchOutside(false)
						.setDlgPositiveButton(getString(R.string.sv_common_ok), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finishWithResult(RESULT_CANCELED);
							}
						}).show();
					}
				}
	
				@Override
				public void parsingError(Error error) {
					Nlog.e(context, LOG_TAG, error.getMessage());
					
					if (!isFinishing()) {
						String msg = getString(R.string.sv_error_unknow);
						
						new AlertDialogBuilder(context).setTitle(getString(R.string.sv_error_title)).setMessage(msg).setCancelable(false)
						.setCanceledOnTouchOutside(false)
						.setDlgPositiveButton(getString(R.string.sv_common_ok), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finishWithResult(RESULT_CANCELED);
							}
						}).show();
					}
				}
	
				@Override
				public void getResponse(AuthInfoResponse.AuthInfo info) {
					// The token is stored before startViewerService runs, because that method
					// reads it back from TokenStore; TYPE4 launches record no page here.
					TokenStore.getInstance().setAuthToken(info.token);
		
					if (launchInfo.isRunType(RunType.AGREE)) {
						finishWithResult(RESULT_OK);
					}
					else {
						if (launchInfo.isCallType(CallType.TYPE1)) {
							GoogleTracker.getInstance(VoiceLauncher.this).googleTrackerPage(VoiceLauncher.this, GoogleTracker.VOICE_PATH_ICON);
						}
						else if (launchInfo.isCallType(CallType.TYPE2)) {
							GoogleTracker.getInstance(VoiceLauncher.this).googleTrackerPage(VoiceLauncher.this, GoogleTracker.VOICE_PATH_GESTURE);
						}
						else if (launchInfo.isCallType(CallType.TYPE3)) {
							GoogleTracker.getInstance(VoiceLauncher.this).googleTrackerPage(VoiceLauncher.this, GoogleTracker.VOICE_PATH_HOMEKEY);
						}
						
						startViewerService();
					}
				}
	
				@Override
				public void authError() {
					
					if (!isFinishing()) {
						new AlertDialogBuilder(context).setTitle(getString(R.string.sv_error_check_auth)).setMessage(getString(R.string.sv_error_server_internal))
						.setCancelable(false).setCanceledOnTouchOutside(false)
						.setDlgPositiveButton(getString(R.string.sv_common_ok), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finishWithResult(RESULT_CANCELED);
							}
						}).show();
					}
				}
				
				@Override
				public void volleyError(VolleyError error) {
					// Logs the error, hides the progress indicator when the context is this
					// activity, then reuses authError for the dialog and RESULT_CANCELED finish.
					Logger2.e(context, LOG_TAG, error.toString());
					
					if (context != null && context instanceof VoiceLauncher) {
						ProgressHelper.e(context);
					}
					authError();
				}
			}, this, device_id);
			
		}
	}
	
	/**
	 * 최종 종료는 여기서 
	 * @param resultCode 호출 측에 리턴해야할 Activity ResultCode    
	 */
	private void finishWithResult(final int resultCode) {
		// Agreement runs broadcast accepted for RESULT_OK and not-accepted for any other code;
		// other run types send nothing. The result is set at once and finish follows 300 ms later,
		// so an agreement run with RESULT_OK broadcasts acceptance, returns RESULT_OK and closes
		// after the delay.
		if (launchInfo.isRunType(RunType.AGREE)) {
			if (RESULT_OK == resultCode) {
				BroadcastHelper.sendAction(context, "android.action.AICLOUD_AGREEMENT_ACCEPTED");
			}
			else {
				BroadcastHelper.sendAction(context, "android.action.AICLOUD_AGREEMENT_NOT_ACCEPTED");
			}
		}
		
		setResult(resultCode);
		
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				finish();
			}
		}, 300);
	}
	
	/**
	 * 1) 저장된 토큰 확인 
	 * 2) 토큰이 없으면 약관동의여부 체크  
	 */
	private void checkAuthToken() {
		// Agreement runs decide only from the locally stored token and make no network call.
		if (launchInfo.isRunType(RunType.AGREE)) {
			if (TokenStore.getInstance().hasValidToken()) {
				finishWithResult(RESULT_OK);
			}
			else {
				finishWithResult(RESULT_CANCELED);
			}
		}
		else {
			// A normal run with a valid stored token starts the service at once; without one, the
			// server is asked for the token and terms state.
			if (TokenStore.getInstance().hasValidToken()) {
				Logger2.d("[AUTH] hasValidToken is TRUE > start view service.");
				
				startViewerService();
			}
			else {
				Logger2.d("[AUTH] hasValidToken is FALSE > need to check authtoken");
				
				ProgressHelper.s("인증요청");
				
				String device_id = DeviceUtil.GetDevicesUUID(this);

				if (TextUtils.isEmpty(device_id)) {
					Logger2.show(context, getString(R.string.sv_permission_alwaystop));
				}
				else {
					AuthClient.getInstance().getAuthToken(new AuthClient.GetTokenCallback() {
	
						@Override
						public void emptyResponse() {
							if (!isFinishing()) {
								String msg = getString(R.string.sv_error_bad_request);
								
								new AlertDialogBuilder(context).setTitle(getString(R.string.sv_error_connect_server)).setMessage(msg).setCancelable(false)
								.setCanceledOnTouchOutside(false)
								.setDlgPositiveButton(getString(R.string.sv_common_ok), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finishWithResult(RESULT_CANCELED);
									}
								}).show();
							}
						}
	
						@Override
						public void parsingError(Error error) {
							Nlog.e(context, LOG_TAG, error.getMessage());
							
							if (!isFinishing()) {
								String msg = getString(R.string.sv_error_unknow);
								
								new AlertDialogBuilder(context).setTitle(getString(R.string.sv_error_title)).setMessage(msg).setCancelable(false)
								.setCanceledOnTouchOutside(false)
								.setDlgPositiveButton(getString(R.string.sv_common_ok), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finishWithResult(RESULT_CANCELED);
									}
								}).show();
							}
						}

						@Override
						public void getResponse(AuthInfoResponse response) {
							if (response != null) {
								// A result of -5 is handled like missing terms: the launch is
								// tracked on its new-user page by call type, and AgreementActivity
								// opens under request code 100 unless a call is active.
								if (-5 == response.result) {
									// 약관동의페이지 
									if (launchInfo.isRunType(RunType.AGREE)) {
										finishWithResult(RESULT_CANCELED);
									}
									else {
										if (launchInfo.isCallType(CallType.TYPE1)) {
											GoogleTracker.getInstance(VoiceLauncher.this).googleTrackerPage(VoiceLauncher.this, GoogleTracker.VOICE_PATH_ICON_NEW);
										}
										else if (launchInfo.isCallType(CallType.TYPE2)) {
											GoogleTracker.getInstance(VoiceLauncher.this).googleTrackerPage(VoiceLauncher.this, GoogleTracker.VOICE_PATH_GESTURE_NEW);
										}
										else if (launchInfo.isCallType(CallType.TYPE3)) {
											GoogleTracker.getInstance(VoiceLauncher.this).googleTrackerPage(VoiceLauncher.this, GoogleTracker.VOICE_PATH_HOMEKEY_NEW);
										}
										else if (launchInfo.isCallType(CallType.TYPE4)) {
											GoogleTracker.getInstance(VoiceLauncher.this).googleTrackerPage(VoiceLauncher.this, GoogleTracker.VOICE_PATH_SETTINGS_NEW);
										}
										
										if (!inCall) {
											Intent intent = new Intent(VoiceLauncher.this, AgreementActivity.class);
											intent.putExtra("SmartVoiceCallType", launchInfo.getCallType().tag);
											
											startActivityForResult(intent, 100);
											
											agreementStarted = true;
										}
									}
								}
								else {
									// Any other result goes through ReturnCode: a non-empty
									// message ends in an error dialog, while an empty message
									// sends the response on to the authInfo check below.
									String msg = ReturnCode.getErrMsg(context, response.result);
		
									if (!TextUtils.isEmpty(msg)) {
										// 땡겨오다가 에러
										if (!isFinishing()) {
											new AlertDialogBuilder(context).setTitle(getString(R.string.sv_error_check_auth)).setMessage(msg).setCancelable(false)
											.setCanceledOnTouchOutside(false)
											.setDlgPositiveButton(getString(R.string.sv_common_ok), new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													finishWithResult(RESULT_CANCELED);
												}
											}).show();
										}
									}
									else {
										AuthInfoResponse.AuthInfo info = response.authInfo;
		
										// Success needs an authInfo with non-empty termAgreeYn and
										// token; the token is then stored, the page tracked and
										// the service started.
										if ((info != null) 
										&& !TextUtils.isEmpty(info.termAgreeYn) 
										&& !TextUtils.isEmpty(info.token)) {
											// 약관동의 및 토큰발행 완료 시 세션토큰인증 완료 
											TokenStore.getInstance().setAuthToken(info.token);
											Logger2.d(context, LOG_TAG, "인증완료");
		
											if (launchInfo.isRunType(RunType.AGREE)) {
												finishWithResult(RESULT_OK);
											}
											else {
												if (launchInfo.isCallType(CallType.TYPE1)) {
													GoogleTracker.getInstance(VoiceLauncher.this).googleTrackerPage(VoiceLauncher.this, GoogleTracker.VOICE_PATH_ICON);
												}
												else if (launchInfo.isCallType(CallType.TYPE2)) {
													GoogleTracker.getInstance(VoiceLauncher.this).googleTrackerPage(VoiceLauncher.this, GoogleTracker.VOICE_PATH_GESTURE);
												}
												else if (launchInfo.isCallType(CallType.TYPE3)) {
													GoogleTracker.getInstance(VoiceLauncher.this).googleTrackerPage(VoiceLauncher.this, GoogleTracker.VOICE_PATH_HOMEKEY);
												}
												
												startViewerService();
											}
										}
										else {
											// Otherwise this takes the same agreement path as
											// result -5.
											if (launchInfo.isRunType(RunType.AGREE)) {
												finishWithResult(RESULT_CANCELED);
											}
											else {
												if (launchInfo.isCallType(CallType.TYPE1)) {
													GoogleTracker.getInstance(VoiceLauncher.this).googleTrackerPage(VoiceLauncher.this, GoogleTracker.VOICE_PATH_ICON_NEW);
												}
												else if (launchInfo.isCallType(CallType.TYPE2)) {
													GoogleTracker.getInstance(VoiceLauncher.this).googleTrackerPage(VoiceLauncher.this, GoogleTracker.VOICE_PATH_GESTURE_NEW);
												}
												else if (launchInfo.isCallType(CallType.TYPE3)) {
													GoogleTracker.getInstance(VoiceLauncher.this).googleTrackerPage(VoiceLauncher.this, GoogleTracker.VOICE_PATH_HOMEKEY_NEW);
												}
												else if (launchInfo.isCallType(CallType.TYPE4)) {
													GoogleTracker.getInstance(VoiceLauncher.this).googleTrackerPage(VoiceLauncher.this, GoogleTracker.VOICE_PATH_SETTINGS_NEW);
												}
												
												if (!inCall) {
													Intent intent = new Intent(VoiceLauncher.this, AgreementActivity.class);
													intent.putExtra("SmartVoiceCallType", launchInfo.getCallType().tag);
													
													startActivityForResult(intent, 100);
													
													agreementStarted = true;
												}
											}
										}
									}
								}
							}
						}
						
						@Override
						public void volleyError(VolleyError error) {
							// The progress indicator is hidden before any dialog or finish.
							ProgressHelper.e(VoiceLauncher.this);
							
							if (launchInfo.isRunType(RunType.AGREE)) {
								finishWithResult(RESULT_CANCELED);
							}
							else {
								if (!isFinishing()) {
									new AlertDialogBuilder(context).setTitle(getString(R.string.sv_error_check_auth)).setMessage(getString(R.string.sv_error_server_internal))
									.setCancelable(false).setCanceledOnTouchOutside(false)
									.setDlgPositiveButton(getString(R.string.sv_common_ok), new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											finishWithResult(RESULT_CANCELED);
										}
									}).show();
								}
							}
						}
					}, this, device_id);
				}
			}
		}
	}
	

	/**
	 * 탈퇴 요청 로직
	 */
	private void deleteAuthToken2() {
		// Used by retract runs. An empty device ID broadcasts failure and finishes at once; a
		// server success tracks the page, broadcasts success and deletes the local token; a
		// network error broadcasts failure. The activity result is RESULT_CANCELED in each case,
		// and an empty response only shows a dialog.
		ProgressHelper.s("철회요청");
		
		String device_id = DeviceUtil.GetDevicesUUID(context);

		if (TextUtils.isEmpty(device_id)) {
			Logger2.show(context, getString(R.string.sv_permission_deleteauth));
			
			BroadcastHelper.sendAction(context, "android.action.AICLOUD_REMOVE_PRIVATE_INFO_FAIL");
			
			finishWithResult(RESULT_CANCELED);
		}
		else {
			AuthClient.getInstance().deleteAuthToken(new AuthClient.DeleteTokenCallback() {
				
				@Override
				public void emptyResponse() {
					if (!isFinishing()) {
						String msg = getString(R.string.sv_error_bad_request);
						
						new AlertDialogBuilder(context).setTitle(getString(R.string.sv_error_connect_server)).setMessage(msg).setCancelable(false)
						.setCanceledOnTouchOutside(false)
						.setDlgPositiveButton(getString(R.string.sv_common_ok), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finishWithResult(RESULT_CANCELED);
							}
						}).show();
					}
				}
				
				@Override
				public void onResponse() {
					GoogleTracker.getInstance(VoiceLauncher.this).googleTrackerPage(VoiceLauncher.this, GoogleTracker.VOICE_PATH_OUT);
					
					BroadcastHelper.sendAction(context, "android.action.AICLOUD_REMOVE_PRIVATE_INFO_SUCCESS");
		
					// 탈퇴 성공시
					TokenStore.getInstance().deleteAuthToken();
					
					finishWithResult(RESULT_CANCELED);
				}
				
				@Override
				public void volleyError(VolleyError error) {
					Logger2.e(context, LOG_TAG, error.toString());
					
					ProgressHelper.e(context);
					
					BroadcastHelper.sendAction(context, "android.action.AICLOUD_REMOVE_PRIVATE_INFO_FAIL");
		
					finishWithResult(RESULT_CANCELED);
				}
			}, this, device_id);
		}
	}
	
	/**
	 * 기본 제공되는 3개의 db 들에 대해서 raw 에서 복사된 db 인지 확인하는 로직.
	 * UI 에는 영향없게 처리하기위해 별도의 thread 에서 처리한다. 
	 */
	private void checkDatabases() {
		// Runs on one background thread so the UI does not wait. For each of the three managers in
		// turn it checks for the database, copies it from raw when missing, then releases the
		// manager; startViewerService starts it just before the service intent.
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				DBManager dbManager = DBManager.getInstance();
				
				boolean hasDb = dbManager.hasWorldClockDB(VoiceLauncher.this);
				
				Logger2.e(LOG_TAG, "has WorldClock db : "+hasDb);
				
				if (!hasDb) {
					dbManager.moveDBfileFromRaw(VoiceLauncher.this);
				}
				
				dbManager.release();
				
				
				DBManagerHolidayName hholidayNamedb = DBManagerHolidayName.getInstance();
				
				hasDb = hholidayNamedb.hasHolidayNameDB(VoiceLauncher.this);
				
				Logger2.e(LOG_TAG, "has HolidayName db : "+hasDb);
				
				if (!hasDb) {
					hholidayNamedb.moveDBfileFromRaw(VoiceLauncher.this);
				}
				
				hholidayNamedb.release();
				
				
				DBManagerHolidayDate hholidayDatedb = DBManagerHolidayDate.getInstance();
				
				hasDb = hholidayDatedb.hasHolidayDateDB(VoiceLauncher.this);
				
				Logger2.e(LOG_TAG, "has HolidayDate db : "+hasDb);
				
				if (!hasDb) {
					hholidayDatedb.moveDBfileFromRaw(VoiceLauncher.this);
				}
				
				hholidayDatedb.release();
			}
		});
		
		t.start();
	}
	


	/**
	 * 토큰 발급, 약관 동의가 완료되면 ViewerService를 띄운다.
	 */
	private void startViewerService() {
		// An empty token ends in a dialog and RESULT_CANCELED; with a token the service starts
		// only when no call is active, and during a call the listener has already begun finishing.
		String authToken = TokenStore.getInstance().getAuthToken();
		
		Logger2.d(context, LOG_TAG, "token : "+(TextUtils.isEmpty(authToken) ? "empty" : "present"));
		
		if (TextUtils.isEmpty(authToken)) {
			if (!isFinishing()) {
				new AlertDialogBuilder(context).setTitle(getString(R.string.sv_agree_popup_title)).setMessage(getString(R.string.sv_error_agree_not_checked))
				.setCancelable(false).setCanceledOnTouchOutside(false)
				.setDlgPositiveButton("ok", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishWithResult(RESULT_CANCELED);
					}
				}).show();
			}
		}
		else {
			// service start 가능한 조건일 때 
			if (!inCall) {
				checkDatabases();
				
				Intent intent = new Intent(this, ViewerService.class);
				intent.setPackage("com.skt.prod.voice.ui.service");
				// The service receives the token directly, along with whether the agreement screen
				// was opened in this launch.
				intent.putExtra("auth_token", authToken);
				intent.putExtra("open_agreement", agreementStarted);
				startService(intent);
			}
		}
	}
	
	/**
	 * 약관동의 화면이 열려 있으면 그 화면을 앞으로 가져오고, 아니면 ViewerService를 중지한 뒤 종료한다.
	 */
	private void stopViewerService() {
		// If the agreement screen was opened it is brought back to the front with CLEAR_TOP and
		// SINGLE_TOP, which remove activities above an existing instance and reuse it; otherwise
		// ViewerService is stopped. Either way the launcher then finishes.
		if (agreementStarted) {
			Intent intent = new Intent(this, AgreementActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else {
			Intent intent = new Intent(this, ViewerService.class);
			intent.setPackage("com.skt.prod.voice.ui.service");
			stopService(intent);
		}
		
		finish();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		if (intent != null) {
			// Only a status extra equal to stop finishes the activity; any other value or a
			// missing extra is ignored.
			String message = intent.getStringExtra("status");
			
			if ("stop".equals(message)) {
				finish();
			}
		}
	}
	
	/**
	 * isKoreanLocale
	 * @return
	 */
	private boolean isKoreanLocale() {
		// Only the language code is compared, so ko and ko_KR both pass whatever the region.
		Locale locale = getResources().getConfiguration().locale;
		return ("ko".equals(locale.getLanguage()));
	}
	
	/**
	 * 백버튼이 눌려졌을 시 stopViewerService() 를 호출한다.
	 */
	@Override
	public void onBackPressed() {
		Logger2.d(LOG_TAG, "onBackPressed() stopViewerService()");
		
		// stopViewerService already calls finish, so the finish here repeats it.
		stopViewerService();
		
		finish();
	}	
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 100 comes from AgreementActivity: RESULT_OK creates the token, any other
		// result, back included, finishes with RESULT_CANCELED. Codes 200 and 6 both re-check
		// overlay permission with isFirstPassed true.
		if (100 == requestCode) {
			if (RESULT_OK == resultCode) {
				requestAuthToken();
			}
			else {
				finishWithResult(RESULT_CANCELED);
			}
		}
		else if (200 == requestCode) {
			checkOverlayPermission(true);
		}
		else if (6 == requestCode) {
			checkOverlayPermission(true);
		}
	}	
	
	/**
	 * force finish broadcast receiver
	 */
	private class ForceFinishReceiver extends BroadcastReceiver {
		
		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishing here leads to onDestroy, so releaseApplication also runs for a forced
			// finish.
			final String action = intent.getAction();
			if ("com.skt.prod.voice.intent.action.FORCE_FINISH_LAUNCHER".equals(action)) {
				Logger2.d(LOG_TAG, "onReceive: "+action+", call finish()");
				VoiceLauncher.this.finish();
			}
		}
	}	
}
