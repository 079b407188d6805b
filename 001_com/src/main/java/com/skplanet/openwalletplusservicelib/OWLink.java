package com.skplanet.openwalletplusservicelib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.skplanet.pmss.secure.intent.SecureIntentMaker;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class OWLink {
	private static final String TAG = "OWLink";

	private static final String THIRD_OWLINK_TAG = "3RD_OWLink";
	public static final String APIVERSION = "2.1";
	public static final String AUTHCMD = "10000";
	public static final String AUTHOCB = "11000";
	public static final String CALLWEBVIEW = "12000";
	public static final String DYNAMICWINDOWAUTH = "10150";
	public static final String NOWINDOWAUTH = "10100";
	public static final String AGREECMD = "10050";
	public static final String HASOWPMEMBERID = "10200";
	private static final String MOVETABCMD = "470";
	private static final String SYNCCOUPONCMD = "473";

	/**
	 * Return codes of the Activity-based calls; SUCCESS means startActivityForResult ran without
	 * an exception.
	 */
	public static final int NOTSUPPORTED = 2;
	public static final int SUCCESS = 0;
	public static final int ERROR_UNKNOWN = -2;

	/**
	 * Request codes passed to startActivityForResult, so the caller's onActivityResult can tell
	 * the two replies apart.
	 */
	public static final int SMARTWALLETREQUEST = 19999;
	public static final int OWPMEMBERIDCHECK = 19998;


	/**
	 * True on API 9 and later, where SharedPreferences.Editor.apply() exists.
	 */
	public static final boolean AFTER_FROYO = android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO;

	public OWLink() {
		Log.e(THIRD_OWLINK_TAG, "OWLink created");
	}
	
	/***
	 * 동의 요청
	 * swappid: 스마트월렛에 등록된 제휴사의 ID
	 * authkey: 서비스 KEY
	 */
	public int agreeSmartWalletToActivity(Activity activity, String swapiver, String swappid, String authkey, String callback, JSONObject infos) {
		Log.e(THIRD_OWLINK_TAG, "called agreeSmartWallet");
		// Same as authSmartWalletToActivity, with AGREECMD as the command.
		return authSmartWalletToActivity(activity, AGREECMD, swapiver, swappid, authkey, callback, infos);
	}

	/***
	 * cmd: 스마트월렛에 보낼 명령 코드
	 * swapiver: 스마트월렛 API 버전
	 * swappid: 스마트월렛에 등록된 제휴사의 ID
	 * authkey: 서비스 KEY
	 */
	public int authSmartWalletToActivity(Activity activity, String cmd, String swapiver, String swappid, String authkey, String callback, JSONObject infos) {
		Log.e(THIRD_OWLINK_TAG, "called authSmartWallet");
		int result = SUCCESS;
		String smartwalletpushuri = "owplus20://MW_PUSH?CMD=" + cmd;
		try {
			Intent intent = new Intent();
			// parseUri with URI_INTENT_SCHEME builds a new Intent from the URI and replaces the
			// empty one above. A malformed URI throws URISyntaxException, which the generic catch
			// turns into ERROR_UNKNOWN.
			intent = Intent.parseUri(smartwalletpushuri, Intent.URI_INTENT_SCHEME);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.putExtra("CMD", cmd);

			intent.putExtra("swapiver", swapiver);
			intent.putExtra("swappid", swappid);
			intent.putExtra("authkey", authkey);
			// web is sent as the int 0, not as a string.
			intent.putExtra("web", 0);
			intent.putExtra("callback", callback);

			// infos is sent as its JSON text and is left out when null.
			if (infos != null) {
				intent.putExtra("infos", infos.toString());
			}
			activity.startActivityForResult(SecureIntentMaker.getSecureIntent(intent), SMARTWALLETREQUEST);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			result = NOTSUPPORTED;
		} catch (Exception e) {
			result = ERROR_UNKNOWN;
			e.printStackTrace();
		}
		return result;
	}

	/***
	 * 통합인증 요청
	 * swapiver: 스마트월렛 API 버전
	 * swappid: 스마트월렛에 등록된 제휴사의 ID
	 */
	public int authSmartWalletToActivity(Activity activity, String swapiver, String swappid, String authkey, String callback, JSONObject infos) {
		// Defaults the command to AUTHCMD.
		return authSmartWalletToActivity(activity, AUTHCMD, swapiver, swappid, authkey, callback, infos);
	}
	
	/***
	 * 다른 앱이 저장해 둔 지원 여부 값을 읽는다.
	 */
	public boolean canSupportOtherApp(Context context, String packageName) {
		SharedPreferences sp = null;
		boolean isSupported = false;
		try {
			// Opens the preferences file that the named package wrote with
			// supportValueToSharedPreference, through a context for that package. A missing
			// package is caught and logged and gives false, and a file without the key also gives
			// false.
			Context ppContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
			sp = ppContext.getSharedPreferences(packageName + "_support_wallet_API", Context.MODE_WORLD_READABLE);
			if (sp != null) {
				isSupported = sp.getBoolean("isSupported", false);
			}

		} catch (PackageManager.NameNotFoundException ne) {
			Log.i("OWLink", "Can not find the " + packageName);
			Log.i("OWLink", "NameNotFoundException : " + ne.toString());
		}
		return isSupported;
	}

	/***
	 * 스마트월렛 정보체크
	 * 
	 * 스마트월렛 content provider에 저장된 정보를 JSON으로 읽어온다.
	 */
	public JSONObject checkSmartWallet(Context context) {
		Log.e(THIRD_OWLINK_TAG, "called checkSmartWallet()");
		String OWP_APP_INFO = "content://provider.owp/appinfo";
		JSONObject checkJson = null;

		Uri uri = Uri.parse(OWP_APP_INFO);
		// Only the VALUE column of the first row is parsed; a null cursor, no rows or unparsable
		// JSON all give null.
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					String owpInfo = cursor.getString(cursor.getColumnIndex("VALUE"));
					checkJson = new JSONObject(owpInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// The cursor is closed whether parsing succeeds or throws.
				cursor.close();
			}
		}
		return checkJson;
	}
	
	/***
	 * 사용자의 ID유무를 물어본다. 
	 * 결과는 onActivityResult로 리턴된다.
	 */
	public int checkSmartWalletToActivity(Activity activity, String swappid, String callback) {
		Log.e(THIRD_OWLINK_TAG, "called authSmartWallet");
		int result = SUCCESS;
		try {
			Intent intent = new Intent();
			// Only swappid and callback go with HASOWPMEMBERID, and the reply arrives under
			// OWPMEMBERIDCHECK.
			intent = Intent.parseUri("owplus20://MW_PUSH?CMD=" + HASOWPMEMBERID, Intent.URI_INTENT_SCHEME);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.putExtra("CMD", HASOWPMEMBERID);
			intent.putExtra("swappid", swappid);
			intent.putExtra("callback", callback);
			activity.startActivityForResult(SecureIntentMaker.getSecureIntent(intent), OWPMEMBERIDCHECK);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			result = NOTSUPPORTED;
		} catch (Exception e) {
			e.printStackTrace();
			result = ERROR_UNKNOWN;
		}
		return result;
	}

	/***
	 * 제휴사 지원여부를 스마트월렛에 알린다.
	 */
	@SuppressLint("NewApi")
	public void supportValueToSharedPreference(Context context) {
		// Writes isSupported = true under this app's package name plus _support_wallet_API, the
		// same name that canSupportOtherApp reads on the other side.
		SharedPreferences sp = context.getSharedPreferences(context.getApplicationInfo().packageName + "_support_wallet_API", Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isSupported", true);
		// apply writes in the background, while commit, used before API 9, writes synchronously.
		if (AFTER_FROYO) {
			editor.apply();
		} else {
			editor.commit();
		}
	}
	
	/***
	 * 스마트월렛 화면을 이동.
	 */
	public boolean moveTabSmartWallet(Context context, String DIRECT_FLIPPER) {
		boolean isResult = true;
		Log.e(THIRD_OWLINK_TAG, "called moveTabSmartWallet()");
		try {
			Intent i = new Intent();
			// DIRECT_FLIPPER is appended to the query exactly as given. FLAG_ACTIVITY_NEW_TASK
			// lets this start from a Context that is not an Activity.
			i = Intent.parseUri("tsw://MW_PUSH?CMD=" + MOVETABCMD + "&DIRECT_FLIPPER=" + DIRECT_FLIPPER, Intent.URI_INTENT_SCHEME);
			i.addCategory(Intent.CATEGORY_BROWSABLE);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (ActivityNotFoundException e) {
			isResult = false;
		} catch (URISyntaxException e) {
			e.printStackTrace();
			isResult = false;
		}
		return isResult;
	}

	/***
	 * 스마트월렛에서보유한 쿠폰을 동기화 시킨다.
	 */
	public boolean couponSyncSmartWallet(Context context) {
		boolean isResult = true;
		Log.e(THIRD_OWLINK_TAG, "called couponSyncSmartWallet()");
		try {
			Intent i = new Intent();
			// Follows the same pattern as moveTabSmartWallet, with SYNCCOUPONCMD and no extra
			// parameter; false means no handler was found or the URI was malformed.
			i = Intent.parseUri("tsw://MW_PUSH?CMD=" + SYNCCOUPONCMD, Intent.URI_INTENT_SCHEME);
			i.addCategory(Intent.CATEGORY_BROWSABLE);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (ActivityNotFoundException e) {
			isResult = false;
		} catch (URISyntaxException e) {
			e.printStackTrace();
			isResult = false;
		}
		return isResult;
	}
}
