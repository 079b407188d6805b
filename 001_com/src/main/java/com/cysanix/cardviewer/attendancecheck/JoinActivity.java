/*
 * Runs a sign-up screen that collects an email, an optional password, a birth date, a gender and
 * consent checkboxes, then registers the member with the server in two chained POST requests.
 * attemptJoin validates the input and sends the registration. responseJoin stores the returned
 * auth_value together with the uid, device id and email in AppPreferences, and only then calls
 * sendAdditionRequest. When that request succeeds, reponseAddition records loginType and closes
 * the screen with RESULT_OK after the user confirms a dialog. The uidType extra selects
 * social-login mode, where the passed uid becomes the access token, or own-account mode (type 3),
 * where a password is required and the uid is derived from the email. onCreate also starts a
 * background GCM registration whose id is saved to preferences and later read as push_key.
 */
package com.cysanix.cardviewer.attendancecheck;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.attendancecheck.dialog.EventResultDialog;
import com.cysanix.cardviewer.attendancecheck.network.JsonPostRequest;
import com.cysanix.cardviewer.attendancecheck.network.RequestQueueManager;
import com.cysanix.cardviewer.attendancecheck.util.DeviceIdHelper;
import com.cysanix.cardviewer.attendancecheck.util.ErrorHandler;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the buttons, the date labels and the calendar container,
 * with onClick dispatching on the view id.
 */
public class JoinActivity extends Activity implements View.OnClickListener {

	/**
	 * The uid sent to the server comes from the launching intent; in own-account mode it is
	 * replaced by the hex SHA-256 of the email.
	 */
	String userId;
	/**
	 * 1 and 2 select social providers and 3 selects an own account with a password; the value
	 * stays -1 until it is read from the intent extras.
	 */
	int uidType = -1;
	private Context context;
	/**
	 * birthYear, birthMonth and birthDay stay null until showBirthDatePicker accepts a date, and
	 * sendAdditionRequest posts them as they are.
	 */
	private String email, birthYear, birthMonth, birthDay;
	private String password, passwordConfirm;
	/**
	 * authValue is filled from the registration response and must be set before
	 * sendAdditionRequest posts it.
	 */
	private String accessToken, authValue;
	private String deviceId;

	EditText emailInput, passwordInput, passwordConfirmInput;
	EditText yearInput, monthInput, dayInput;
	CheckBox privacyCheck1, privacyCheck2, privacyCheck3;
	Button privacyButton1, privacyButton2, privacyButton3;
	WebView privacyWebView1, privacyWebView2, privacyWebView3;
	Button joinButton, cancelButton;
	LinearLayout passwordContainer, passwordConfirmContainer;
	TextView noticeText, yearText, monthText, dayText;
	ScrollView scrollView;
	RadioButton femaleRadio, maleRadio;
	TextView maleLabel, femaleLabel;

	AtomicInteger requestCounter = new AtomicInteger();

	/**
	 * 구글 푸쉬 설정
	 */
	GoogleCloudMessaging gcm;
	String registrationId, provider;
	/**
	 * Sender id passed to gcm.register in registerGcm.
	 */
	private final String senderId = "YOUR_GCM_SENDER_ID";
	String logTag = "Stereo " + JoinActivity.class.getName();
	/**
	 * Normalised SIM operator name computed in onCreate; sendAdditionRequest computes its own
	 * local copy instead of reading this field.
	 */
	private String carrier;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join);

		emailInput = (EditText) findViewById(R.id.EditJoinEmail);
		passwordInput = (EditText) findViewById(R.id.EditJoinPassword);
		passwordConfirmInput = (EditText) findViewById(R.id.EditJoinPasswordConfirm);
		yearInput = (EditText) findViewById(R.id.EditJoinYear);
		monthInput = (EditText) findViewById(R.id.EditJoinMonth);
		dayInput = (EditText) findViewById(R.id.EditJoinDay);
		privacyCheck1 = (CheckBox) findViewById(R.id.ChkJoinPrivacy1);
		privacyCheck2 = (CheckBox) findViewById(R.id.ChkJoinPrivacy2);
		privacyCheck3 = (CheckBox) findViewById(R.id.ChkJoinPrivacy3);
		privacyButton1 = (Button) findViewById(R.id.BtnJoinPrivacy1);
		privacyButton2 = (Button) findViewById(R.id.BtnJoinPrivacy2);
		privacyButton3 = (Button) findViewById(R.id.BtnJoinPrivacy3);
		privacyWebView1 = (WebView) findViewById(R.id.WebJoinPrivacy1);
		privacyWebView2 = (WebView) findViewById(R.id.WebJoinPrivacy2);
		privacyWebView3 = (WebView) findViewById(R.id.WebJoinPrivacy3);
		joinButton = (Button) findViewById(R.id.BtnJoin);
		cancelButton = (Button) findViewById(R.id.BtnCancel);
		passwordContainer = (LinearLayout) findViewById(R.id.ContainerJoinPwd);
		passwordConfirmContainer = (LinearLayout) findViewById(R.id.ContainerJoinPwdConfirm);
		noticeText = (TextView) findViewById(R.id.TxtJoinNotice);
		maleRadio = (RadioButton) findViewById(R.id.RadioJoinMale);
		femaleRadio = (RadioButton) findViewById(R.id.RadioJoinFemale);
		yearText = (TextView) findViewById(R.id.TxtJoinYear);
		monthText = (TextView) findViewById(R.id.TxtJoinMonth);
		dayText = (TextView) findViewById(R.id.TxtJoinDay);
		maleLabel = (TextView) findViewById(R.id.TxtJoinMale);
		femaleLabel = (TextView) findViewById(R.id.TxtJoinFemale);
		scrollView = (ScrollView) findViewById(R.id.ScrollJoin);
		// The calendar container is raised above the date fields so that taps on that area reach
		// it and open the date picker.
		View clickable = findViewById(R.id.ContainerJoinCalendar);
		clickable.bringToFront();
		clickable.setOnClickListener(this);

		privacyCheck1.setText(Html
				.fromHtml("개인정보 수집 및 이용 동의<b>(필수)</b>"));

		privacyCheck3.setText(Html
				.fromHtml("개인정보 수집 및 이용 동의<b>(선택)</b>"));

		/**
		 * 이전 페이지에서 전달받은 정보
		 */
		Bundle extra = getIntent().getExtras();
		// Reads the extras without a null check; uid and uidType decide which fields are shown and
		// how credentials are built.
		userId = extra.getString("uid");
		uidType = extra.getInt("uidType");

		// context must be assigned here, before DeviceIdHelper and checkPlayServices, because both
		// of them use it.
		context = this;
		deviceId = DeviceIdHelper.getDeviceId(context);

		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		carrier = manager.getSimOperatorName();
		// Trims leading and trailing whitespace so the exact-match comparisons below can succeed;
		// three known operator names map to short codes, and any other name passes through
		// unchanged.
		carrier = carrier.replaceAll("^\\s+|\\s+$", "");
		if ("WeldaNo".equals(carrier)) {
			carrier = "skt";
		} else if ("olleh".equals(carrier)) {
			carrier = "kt";
		} else if ("LG U+".equals(carrier)) {
			carrier = "lgu";
		}

		/**
		 * GCM
		 */
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			registerGcm();
		}

		// 로그인 방법에 따라 바뀌는 내용
		if (1 == uidType) {
			// 페이스북
			accessToken = userId;
			provider = "facebook";
		} else if (2 == uidType) {
			// 카카오톡
			accessToken = userId;
			provider = "cacao";
		}
		// Any type other than 3 hides the password fields and the notice, and attemptJoin likewise
		// skips the password checks for those types.
		if (3 != uidType) {
			// 자체 계정 로그인이 아니면 비밀번호 입력을 받지 않습니다
			passwordContainer.setVisibility(View.GONE);
			passwordConfirmContainer.setVisibility(View.GONE);
			noticeText.setVisibility(View.GONE);
		}

		// onClick
		cancelButton.setOnClickListener(this);
		joinButton.setOnClickListener(this);
		privacyButton1.setOnClickListener(this);
		privacyButton2.setOnClickListener(this);
		privacyButton3.setOnClickListener(this);
		yearText.setOnClickListener(this);
		monthText.setOnClickListener(this);
		dayText.setOnClickListener(this);
		maleLabel.setOnClickListener(genderClickListener);
		femaleLabel.setOnClickListener(genderClickListener);

	}

	/**
	 * Lets taps on the gender text labels drive the radio buttons, leaving exactly one of them
	 * checked after each tap.
	 */
	private OnClickListener genderClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.TxtJoinMale) {
				maleRadio.setChecked(true);
				femaleRadio.setChecked(false);
			} else if (v.getId() == R.id.TxtJoinFemale) {
				maleRadio.setChecked(false);
				femaleRadio.setChecked(true);
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.BtnCancel) {
			// Resets the stored login type to -1 before returning RESULT_CANCELED to the caller.
			AppPreferences.getInstance().putInt("loginType", -1);
			setResult(RESULT_CANCELED);
			finish();
		} else if (v.getId() == R.id.BtnJoin) {
			// Join clicked.
			attemptJoin();
		} else if (v.getId() == R.id.BtnJoinPrivacy1) {
			// 개인정보수집 및 이용 동의
			if (View.GONE == privacyWebView1.getVisibility()) {
				privacyWebView1.setVisibility(View.VISIBLE);
				privacyWebView1.loadUrl(com.cysanix.cardviewer.network.ApiClient.getServerUrl("https://api.service.example/server") + "/policy");
				// Asking the parent not to intercept touches lets the WebView scroll its own page
				// inside the ScrollView; returning false still leaves the event to the WebView's
				// normal handling.
				privacyWebView1.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						privacyWebView1.requestDisallowInterceptTouchEvent(true);
						return false;
					}
				});
			} else {
				privacyWebView1.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.BtnJoinPrivacy2) {
			// 개별약관동의
			if (View.GONE == privacyWebView2.getVisibility()) {
				privacyWebView2.setVisibility(View.VISIBLE);
				privacyWebView2.loadUrl(com.cysanix.cardviewer.network.ApiClient.getServerUrl("https://api.service.example/server") + "/terms");
				privacyWebView2.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						privacyWebView2.requestDisallowInterceptTouchEvent(true);
						return false;
					}
				});
			} else {
				privacyWebView2.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.BtnJoinPrivacy3) {
			// 개인정보 수집 및 이용 동의 (선택)
			if (View.GONE == privacyWebView3.getVisibility()) {
				privacyWebView3.setVisibility(View.VISIBLE);
				privacyWebView3.loadUrl(com.cysanix.cardviewer.network.ApiClient.getServerUrl("https://api.service.example/server") + "/policy2");
				privacyWebView3.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						privacyWebView3.requestDisallowInterceptTouchEvent(true);
						return false;
					}
				});
			} else {
				privacyWebView3.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.ContainerJoinCalendar) {
			showBirthDatePicker();
		}
	}

	/**
	 * Shows a plain message dialog with an empty title and no listener.
	 */
	private void showMessage(String message) {
		EventResultDialog dialog = new EventResultDialog(context, EventResultDialog.TYPE_MESSAGE, "", message, null);
		dialog.show();
	}

	/**
	 * Validates the form in order (email present, email format, then the password rules for type 3
	 * only) and stops at the first failure with a toast; the registration request is posted only
	 * when both required consent boxes are checked.
	 */
	private void attemptJoin() {

		email = ErrorHandler.asString(emailInput.getText());
		if ("".equals(email)) {
			// Email has not entered
			Toast.makeText(context, "이메일을 다시 확인해주세요.",
					1000).show();
		} else if (!ErrorHandler.isValidEmail(email)) {
			// Email is invalid format.
			Toast.makeText(context, "이메일 형식이 틀렸습니다.",
					1000).show();
		} else {
			passwordConfirm = ErrorHandler.asString(passwordConfirmInput.getText());
			// For own accounts the checks run in this order: the confirmation field must not be
			// empty, the password must not be empty, the two must match, and the password must
			// pass the ErrorHandler format rule.
			if (3 == uidType) {
				if ("".equals(passwordConfirm)) {
					Toast.makeText(context, "비밀번호를 다시 확인해주세요.",
							1000).show();
					return;
				}
				// The own-account access token is the Java hashCode of the trimmed email plus the
				// trimmed device id, written as a decimal string, so it can carry a leading minus
				// sign.
				accessToken = email.trim() + deviceId.trim();
				accessToken = accessToken.hashCode() + "";
				provider = "skplanet";
				/**
				 * 자체 계정 로그인시 uid 를 email 의 sha256 으로 설정한다
				 */
				try {
					MessageDigest md = MessageDigest.getInstance("SHA-256");
					// Each digest byte is masked to 0..255 and written as two hex digits, so a
					// byte 0x0A gives "a", which is padded to "0a"; the 32-byte digest therefore
					// becomes a 64-character uid.
					byte[] byteArr = md.digest(email.getBytes("UTF-8"));
					StringBuffer hexString = new StringBuffer();
					for (int i = 0; i < byteArr.length; i++) {
						String hex = Integer.toHexString(0xff & byteArr[i]);
						if (hex.length() == 1)
							hexString.append('0');
						hexString.append(hex);
					}
					userId = hexString.toString();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				password = ErrorHandler.asString(passwordInput.getText());

				if ("".equals(password)) {
					Toast.makeText(context, "비밀번호를 입력해주세요.",
							1000).show();
					return;
				}
				if (!password.equals(passwordConfirm)) {
					Toast.makeText(context, "비밀번호를 다시 확인해주세요.",
							1000).show();
					return;
				}
				if (!ErrorHandler.isValidPassword(password.trim())) {
					String warningString = getString(R.string.text_join_email_password_warring);
					Toast.makeText(context, warningString,
							1000).show();
					return;
				}
			}

			// Checkboxes 1 and 2 are required; checkbox 3 only sets agree_event to Y or N.
			if (privacyCheck1.isChecked() && privacyCheck2.isChecked()) {
				String privacyAgreeValue = "N";
				if (privacyCheck3.isChecked()) {
					privacyAgreeValue = "Y";
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", userId);
				params.put("email", email);
				// The nickname, and the password for social logins, are sent as a single space
				// rather than being left out.
				params.put("nickname", " ");
				if (3 == uidType) {
					// 자체 계정 로그인시에만 비밀번호를 입력한다
					params.put("password", password);
				} else {
					params.put("password", " ");
				}
				params.put("deviceid", deviceId);
				params.put("access_token", accessToken);
				params.put("provider", provider);
				// 선택 약관.
				params.put("agree_event", privacyAgreeValue);
				// On success the raw response string goes to responseJoin; on a transport error
				// only a toast is shown, and the form stays open so the user can retry.
				JsonPostRequest joinPostReq = new JsonPostRequest(
						com.cysanix.cardviewer.network.ApiClient.getServerUrl("https://api.service.example/server") + "/member/registration", params,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								responseJoin(response);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								error.printStackTrace();
								Toast.makeText(context, "회원가입 요청에 실패했습니다. 잠시 후 다시 시도해주세요.",
										1000).show();
							}
						});

				RequestQueueManager.getInstance(context).addToRequestQueue(joinPostReq);

			} else {
				showMessage(context.getResources().getString(R.string.text_join_check_privacy));
			}
		}
	}

	/**
	 * Parses result and msg; if the body is not valid JSON or lacks result, resultCode stays 0 and
	 * the error path runs with whatever message was read.
	 */
	private void responseJoin(String response) {
		int resultCode = 0;
		String resultMsg = "";
		JSONObject object = null;

		try {
			object = new JSONObject(response);
			Log.d("DEV_LOG", "DEV_LOG - responseRegist - result : " + object.optInt("result"));
			resultCode = object.getInt("result");
			resultMsg = object.getString("msg");
		} catch (JSONException e) {
		}

		if (1 == resultCode) {
			
			try {
				// A missing auth_value leaves authValue at its earlier value, which is null on the
				// first attempt.
				authValue = object.getString("auth_value");
			} catch (JSONException e) {
			}
			// Preferences are initialised before anything is written, so the uid, device id, auth
			// value and email are stored together once registration succeeds.
			AppPreferences.getInstance().init(context);
			AppPreferences.getInstance().putString("auth_value", authValue);
			AppPreferences.getInstance().putString("uid", userId);
			AppPreferences.getInstance().putString("did", deviceId);
			AppPreferences.getInstance().putString("email", email);
			// The addition request is sent only after registration succeeds, because it needs the
			// auth_value returned here.
			sendAdditionRequest();
		} else {
			ErrorHandler.showError(context, resultCode, resultMsg);
		}
	}

	/**
	 * Posts profile details for the newly registered member: push key, device model, SDK level,
	 * carrier code, birth date, gender and event consent.
	 */
	private void sendAdditionRequest() {
		Map<String, String> params = new HashMap<String, String>();
		// The push key is read from preferences written by saveRegistrationId, not from the
		// registrationId field, so it reflects whichever GCM registration has completed by this
		// point.
		String pushKey = AppPreferences.getInstance()
				.getString("registration_id");
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String model = android.os.Build.MODEL;
		String os_ver = String.valueOf(android.os.Build.VERSION.SDK_INT);
		String carrier = manager.getSimOperatorName();
		carrier = carrier.replaceAll("^\\s+|\\s+$", "");
		if ("WeldaNo".equals(carrier)) {
			carrier = "skt";
		} else if ("olleh".equals(carrier)) {
			carrier = "kt";
		} else if ("LG U+".equals(carrier)) {
			carrier = "lgu";
		}
		String agreeEvent = "N";
		if (privacyCheck3.isChecked()) {
			agreeEvent = "Y";
		}

		// Gender defaults to O when neither radio button is checked.
		String gender = "O";
		if (maleRadio.isChecked()) {
			gender = "M";
		} else if (femaleRadio.isChecked()) {
			gender = "F";
		}

		params.put("uid", userId);
		params.put("deviceid", deviceId);
		params.put("auth_value", authValue);
		params.put("push_key", pushKey);
		params.put("device", model);
		params.put("os", os_ver);
		params.put("comms", carrier);
		params.put("store", "Google");
		params.put("birth_year", birthYear);
		params.put("birth_month", birthMonth);
		params.put("birth_day", birthDay);
		params.put("gender", gender);
		params.put("agree_event", agreeEvent);
		params.put("profile_image", "");

		JsonPostRequest additionalPostReq = new JsonPostRequest(
				com.cysanix.cardviewer.network.ApiClient.getServerUrl("https://api.service.example/server") + "/member/addition", params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						reponseAddition(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});

		RequestQueueManager.getInstance(context).addToRequestQueue(additionalPostReq);
	}

	private void reponseAddition(String response) {
		String resultMessage = "";
		int resultCode = 0;
		try {
			JSONObject object = new JSONObject(response);
			Log.d("DEV_LOG", "DEV_LOG - responseMemberAdditionData - response : " + object);
			resultCode = object.getInt("result");
			resultMessage = object.getString("msg");

		} catch (JSONException e) {

		}
		// loginType is stored only after both requests succeed; the activity finishes with
		// RESULT_OK once the user confirms the result dialog.
		if (1 == resultCode) {
			AppPreferences.getInstance().putInt("loginType", uidType);

			EventResultDialog dialog = new EventResultDialog(context, EventResultDialog.TYPE_MESSAGE, "",
					context.getResources().getString(R.string.join_result_message_type_1),
					new EventResultDialog.DialogListener() {
						@Override
						public void onCancel() {
						}

						@Override
						public void onConfirm() {
							setResult(RESULT_OK);
							finish();
						}

						@Override
						public void onCancelWithText(String n) {

						}

						@Override
						public void onConfirmWithText(String n) {

						}
					});
			dialog.show();

		} else {
			ErrorHandler.showError(context, resultCode, resultMessage);
		}
	}

	/*
	gcm control
	 */

	private boolean checkPlayServices() {
		// Returns true only for SUCCESS. A user-recoverable problem shows the Play services error
		// dialog with request code 9000, and any other result shows a toast and finishes the
		// activity.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						9000).show();
			} else {
				Log.d(logTag, " This Device is not Supported");
				Toast.makeText(context, "This Deivce is not Supported",
						1000).show();
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns the installed versionCode, or -1 if the package lookup throws.
	 */
	private int getAppVersionCode(Context context) {

		int versionCode = -1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	private void registerGcm() {
		// gcm.register blocks, so it runs in an AsyncTask; any exception is turned into a message
		// that onPostExecute does not use, and only the registrationId field is logged, which may
		// still be null.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					registrationId = gcm.register(senderId);
					msg = "Device registered, Registration ID = "
							+ registrationId;
					saveRegistrationId(context, registrationId);
				} catch (Exception e) {
					msg = "Error is " + e.getMessage();
				}
				return msg;
			}
			@Override
			protected void onPostExecute(String msg) {
				super.onPostExecute(msg);
				Log.d(logTag, "RegistrationId is " + registrationId);
			}
		}.execute(null, null, null);
	}

	/**
	 * Stores the app version next to the registration id in preferences, initialising
	 * AppPreferences with the activity's context field rather than the parameter.
	 */
	public void saveRegistrationId(Context context, String registrationId) {
		int appVersion = getAppVersionCode(context);
		AppPreferences.getInstance().init(this.context);
		AppPreferences.getInstance().putInt("appVersion", appVersion);
		AppPreferences.getInstance().putString("registration_id", registrationId);
	}

	public void showBirthDatePicker() {
		// max14Age is the current moment minus 14 years, and a picked date is accepted only if it
		// falls strictly before it.
		Calendar max14Age = Calendar.getInstance();
		max14Age.add(Calendar.YEAR, -14);

		DatePickerDialog datePickerDialog = new DatePickerDialog(context,
				android.R.style.Theme_Holo_Light_Dialog_MinWidth,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year,
							int month, int day) {
						Calendar setCal = Calendar.getInstance();
						setCal.set(Calendar.YEAR, year);
						setCal.set(Calendar.MONTH, month);
						setCal.set(Calendar.DAY_OF_MONTH, day);

						// setCal keeps the current time of day, so a date exactly 14 years ago
						// today is rejected and one day earlier is accepted; the picker month is
						// zero-based, so month 2 is stored as "03" and day 5 as "05".
						if (setCal.before(max14Age)) {
							birthYear = String.valueOf(year);
							birthMonth = String.format("%02d", month + 1);
							birthDay = String.format("%02d", day);
							yearInput.setText(birthYear + "");
							monthInput.setText(birthMonth);
							dayInput.setText(birthDay);
						} else {
							Toast.makeText(context,
									"만 14세 이상만 회원가입 하실 수 있습니다.",
									1000).show();
						}
					}
				}, 2000, max14Age.get(Calendar.MONTH),
				max14Age.get(Calendar.DAY_OF_MONTH));

		// A transparent window background means only the dialog's own themed content is drawn.
		datePickerDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		datePickerDialog.show();
	}
}
