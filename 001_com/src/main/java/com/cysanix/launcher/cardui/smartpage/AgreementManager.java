package com.cysanix.launcher.cardui.smartpage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.cysanix.launcher.util.AppEventTracker;
import com.lanritro.smartpage.dataframework.SPDataFramework;
import com.lanritro.smartpage.dataframework.data.listener.IAgreeResultListener;
import com.lanritro.smartpage.dataframework.network.response.ResAgree;
import com.lanritro.smartpage.dataframework.tool.SimpleActionListener;
import com.lanritro.smartpage.dataframework.util.NetworkStatusUtil;
import com.lanritro.smartpage.dataframework.util.PermissionUtil;
import com.lanritro.smartpage.viewer.device.Prefs;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static helpers that keep the smart page agreement state in the "preference_smart_page"
 * SharedPreferences file. Server calls go through sendAgreeRequest. The in-flight flag lives in
 * the same file, so it survives a process restart.
 */
public class AgreementManager {

	private static final String SMARTPAGE_PREF_TAG = "preference_smart_page";

	/**
	 * If this key is absent, the agreement state is unknown. refreshAgreementInfo queries the
	 * server only in that case or while a request is still marked running.
	 */
	private static final String AGREE_TAG = "preference_smart_page_is_agree_41";

	private static final String AGREE_UI_CHECK_TAG = "preference_smart_page_agree_ui_check_time";
	private static final String STATUS_BAR_TAG = "statusbar.invisible";

	private static final String PERMISSION_UI_TAG = "preference_smart_page_version_code";

	private static final String SPDF_UPDATE_TAG = "preference_smart_page_last_update_time";

	/**
	 * This flag is set before every request and cleared only by AgreeResultListener. While it is
	 * true, the agreement UI is not shown and logs are not collected.
	 */
	private static final String IS_RUNNING_AGREE_TRANS = "preference_smart_page_is_running_agree_trans";

	/**
	 * 서버에 보내는 동의 관련 요청 종류
	 */
	private enum AgreeRequestType {
		AGREE_INFO, CREATE_AGREE, WITHDRAW_AGREE;
	}

	/**
	 * 동의 관련 서버 요청 처리
	 *
	 * @param context
	 * @param requestType 실행 요청된 종류
	 * @param listener
	 */
	private static void sendAgreeRequest(final Context context, AgreeRequestType requestType, AgreeResultListener listener) {
		// The flag is raised for every request type before the call. A result of null, -1 or -9999
		// leaves it raised.
		AgreeTransState.INSTANCE.setRunningAgreeTrans(context, true);

		switch (requestType) {
		case AGREE_INFO:
			SPDataFramework.getInstance(context).reqAgreeInfo(listener);

			break;
		case CREATE_AGREE:
			// The progress dialog appears only when the context is an Activity.
			AgreeTransState.INSTANCE.showProgressDialog(context);
			SPDataFramework.getInstance(context.getApplicationContext()).reqAgreeCreate(listener);

			break;
		case WITHDRAW_AGREE:
			AgreeTransState.INSTANCE.showProgressDialog(context);
			SPDataFramework.getInstance(context.getApplicationContext()).reqAgreeWithdraw(listener);

			break;
		default:
			// No current enum value reaches this branch. It drops the flag again so nothing stays
			// marked running.
			AgreeTransState.INSTANCE.setRunningAgreeTrans(context, false);
			AgreeTransState.INSTANCE.hideProgressDialog();

			break;
		}
	}

	/**
	 * 스마트페이지 정보 수집동의 상태를 서버에서 조회하여 SHARED PREF 에 저장한다.
	 * 저장값이 없거나 요청이 진행 중인 상태일 때만 조회한다.
	 */
	public static void refreshAgreementInfo(final Context context) {

		// A request left marked running, such as one that ended with an ignored code, causes the
		// server to be queried again on the next call.
		if (!hasAgreeFlag(context) || AgreeTransState.INSTANCE.isRunningAgreeTrans(context)) {
			sendAgreeRequest(context.getApplicationContext(), AgreeRequestType.AGREE_INFO, new AgreeResultListener(context) {

				@Override
				public void onResult(ResAgree resAgree) {
					// A result of 1 stores agreed and -5 stores not agreed. Any other result, or
					// null, leaves the stored value untouched, so the key may still be absent
					// afterwards.
					if (resAgree != null && (resAgree.result == 1 || resAgree.result == -5)) {
						setAgreed(context, resAgree.result == 1);

					} else {
						logAgreeResult("refreshAgreementInfo()", resAgree);
					}

					// This runs after the value is stored, so the running flag drops only once the
					// new state has been written.
					super.onResult(resAgree);
				}
			});
		}
	}

	/**
	 * 스마트페이지 정보 수집동의를 서버에 요청
	 */
	public static void requestDoAgreement(final Context context, final SimpleActionListener listener) {
		sendAgreeRequest(context, AgreeRequestType.CREATE_AGREE, new AgreeResultListener(context) {

			@Override
			public void onResult(ResAgree resAgree) {
				// Only result 1 counts as agreed here. A -5 is logged as a failure, unlike on
				// withdraw.
				if (resAgree != null && resAgree.result == 1) {
					AppEventTracker.logEvent(context, "SmartPage_Agreed");
					AppEventTracker.logEvent(context, "SmartPage1_Agreed");
					setAgreed(context, true);

					if (listener != null) {
						listener.doAction();
					}
				} else {
					logAgreeResult("requestDoAgreement()", resAgree);
				}

				super.onResult(resAgree);
			}
		});
	}

	/**
	 * 스마트페이지 정보 수집 철회를 서버에 요청
	 */
	public static void requestWithdrawAgreement(final Context context, final SimpleActionListener listener) {
		sendAgreeRequest(context, AgreeRequestType.WITHDRAW_AGREE, new AgreeResultListener(context) {

			@Override
			public void onResult(ResAgree resAgree) {
				// After a withdraw, the check time is reset to 0, which makes
				// isAgreeUiCheckTimePassed true immediately, so the agreement UI can be offered
				// again at once.
				if (resAgree != null && (resAgree.result == 1 || resAgree.result == -5)) {
					setAgreed(context, false);
					resetAgreeUiCheckTime(context);

					if (listener != null) {
						listener.doAction();
					}
				} else {
					logAgreeResult("requestWithdrawAgreement()", resAgree);
				}

				super.onResult(resAgree);
			}
		});
	}

	/**
	 * 요청 결과 공통 처리: 무시할 결과 코드가 아니면 진행 상태를 해제하고, 다이얼로그를 닫는다.
	 */
	private static class AgreeResultListener implements IAgreeResultListener {

		/**
		 * These codes, and a null result, keep the running flag set. The dialog is hidden in every
		 * case.
		 */
		private List<Integer> ignoredResultCodes = Arrays.asList(-1, -9999);
		private Context context;

		public AgreeResultListener(Context ctx) {
			// The application context is stored so the listener does not hold on to an Activity.
			this.context = ctx.getApplicationContext();
		}

		@Override
		public void onResult(ResAgree resAgree) {
			if (resAgree != null && !ignoredResultCodes.contains(resAgree.result)) {
				AgreeTransState.INSTANCE.setRunningAgreeTrans(context, false);
			}

			AgreeTransState.INSTANCE.hideProgressDialog();
		}
	}

	/**
	 * 요청 실패 시 결과를 로그로 기록
	 *
	 * @param actionName
	 * @param resAgree
	 */
	private static void logAgreeResult(String actionName, ResAgree resAgree) {
		Log.v("HR", String.format("SmartPageDataAssistor / %s / resAgree = %s", actionName, resAgree));
		if (resAgree != null) {
			Log.v("HR", String.format("SmartPageDataAssistor / %s / resAgree.result = %s", actionName, resAgree.result));
			Log.v("HR", String.format("SmartPageDataAssistor / %s / resAgree.msg = %s", actionName, resAgree.msg));
		}
	}

	/**
	 * 스마트페이지 정보 수집 동의에 대한 SHARED PREF 저장값 검사 (서버 쿼리 안하고 체크)
	 *
	 * @param context
	 * @return
	 */
	public static boolean isAgreeUsingPersonalInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SMARTPAGE_PREF_TAG, Context.MODE_PRIVATE);

		// A missing key reads as not agreed.
		return sp.contains(AGREE_TAG) && sp.getBoolean(AGREE_TAG, false);
	}

	/**
	 * 동의/철회 상태를 SHARED PREF 에 저장
	 *
	 * @param context
	 * @param isAgree
	 */
	private static void setAgreed(Context context, boolean isAgree) {
		SharedPreferences sp = context.getSharedPreferences(SMARTPAGE_PREF_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		editor.putBoolean(AGREE_TAG, isAgree);
		// commit writes synchronously, so callers on return see the new value.
		editor.commit();
	}

	/**
	 * 동의 상태 저장값이 있는지 확인
	 *
	 * @param context
	 * @return boolean
	 */
	private static boolean hasAgreeFlag(Context context) {
		return context.getSharedPreferences(SMARTPAGE_PREF_TAG, Context.MODE_PRIVATE).contains(AGREE_TAG);
	}

	/**
	 * 동의 상태 저장값을 제거한다.
	 */
	public static void clearAgreementFlag(Context context) {
		context.getSharedPreferences(SMARTPAGE_PREF_TAG, Context.MODE_PRIVATE).edit().remove(AGREE_TAG).commit();
	}

	/**
	 * 동의 UI 표시 조건 체크 (서버 쿼리 안하고 체크)
	 *
	 * @param context
	 * @return boolean
	 */
	public static boolean isConditionToShowAgeementUI(Context context) {
		// All four conditions must hold: not agreed, check period passed or never recorded, a 3G
		// or WiFi connection, and no request in flight.
		return !isAgreeUsingPersonalInfo(context) && isAgreeUiCheckTimePassed(context) && NetworkStatusUtil.use3GnWifi(context)
				&& !AgreeTransState.INSTANCE.isRunningAgreeTrans(context);
	}

	/**
	 * 스마트페이지 로그수집의 조건 체크 (서버 쿼리 안하고 체크)
	 *
	 * @param context
	 * @return boolean
	 */
	public static boolean isConditionToCollectLog(Context context) {
		return isAgreeUsingPersonalInfo(context) && !AgreeTransState.INSTANCE.isRunningAgreeTrans(context);
	}

	/**
	 * 동의 UI 확인 시간을 현재 시간으로 갱신
	 *
	 * @param context
	 */
	public static void setAgreeUiCheckTime(Context context) {
		saveAgreeUiCheckTime(context, System.currentTimeMillis());
	}

	/**
	 * 동의 UI 확인 시간 초기화
	 *
	 * @param context
	 */
	private static void resetAgreeUiCheckTime(Context context) {
		// 0 is the "never checked" value that isTermPassed treats as already passed.
		saveAgreeUiCheckTime(context, 0);
	}

	private static void saveAgreeUiCheckTime(Context context, long t) {
		putLongPref(context, AGREE_UI_CHECK_TAG, t);
	}

	/**
	 * 동의 UI 확인 시간 이후 확인 주기가 지났는지 검사
	 *
	 * @param context
	 * @return boolean
	 */
	public static boolean isAgreeUiCheckTimePassed(Context context) {
		return isTermPassed(context, AGREE_UI_CHECK_TAG, SmartPageConfig.AGREE_UI_CHECK_TERM);
	}

	/**
	 * SPDF 의 서버동기화 시간 갱신
	 *
	 * @param context
	 */
	public static void setLastUpdateTime(Context context, long t) {
		putLongPref(context, SPDF_UPDATE_TAG, t);
	}

	/**
	 * SPDF 데이터 업데이트 시간 이후 업데이트 주기가 지났는지 검사
	 *
	 * @param context
	 * @return
	 */
	public static boolean isLastUpdateTimePassed(Context context) {
		return isTermPassed(context, SPDF_UPDATE_TAG, SmartPageConfig.SPDF_DATA_UPDATE_TERM);
	}

	private static void putLongPref(Context context, String key, long t) {
		SharedPreferences sp = context.getSharedPreferences(SMARTPAGE_PREF_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		editor.putLong(key, t);
		editor.commit();
	}

	/**
	 * 저장된 시간 이후 주어진 주기가 지났는지 검사. 저장값이 없으면 true
	 *
	 * @param context
	 * @param key
	 * @param terms    검사할 주기 [일, 시, 분, 초]
	 * @return
	 */
	private static boolean isTermPassed(Context context, String key, int[] terms) {
		SharedPreferences sp = context.getSharedPreferences(SMARTPAGE_PREF_TAG, Context.MODE_PRIVATE);
		long lastTime = sp.getLong(key, 0);

		// A value of 0, whether absent or reset, counts as passed. For example, right after a
		// withdraw this returns true.
		return (lastTime != 0) ? SmartPageUtils.isTimePassed(lastTime, terms) : true;
	}

	/**
	 * 버전 코드가 저장되어 있지 않으면 현재 앱의 버전 코드를 저장한다.
	 */
	public static void setVersionCode(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SMARTPAGE_PREF_TAG, Context.MODE_PRIVATE);

		// The version code is written only once, so the first stored value stays after app
		// updates. getVersionCode returns 0 until then.
		if (!sp.contains(PERMISSION_UI_TAG)) {
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt(PERMISSION_UI_TAG, info.versionCode);
				editor.commit();
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("HR", e.getMessage());
			}
		}
	}

	public static int getVersionCode(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SMARTPAGE_PREF_TAG, Context.MODE_PRIVATE);
		return sp.getInt(PERMISSION_UI_TAG, 0);
	}

	/**
	 * 런처 설정의 상태표시줄 설정값을 조회
	 *
	 * @param context
	 * @return 저장값이 없으면 true
	 */
	public static boolean isStatusBarVisible(Context context) {
		// This reads the launcher settings preferences, not the smart page file. A missing value
		// means visible.
		return com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(context).getBoolean(STATUS_BAR_TAG, true);
	}

	/**
	 * AgreeTransState wraps this and isRunningAgreeTrans in its lock. Calling these directly skips
	 * that lock.
	 */
	public static void setRunningAgreeTrans(Context context, boolean couldRun) {
		SharedPreferences sp = context.getSharedPreferences(SMARTPAGE_PREF_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		editor.putBoolean(IS_RUNNING_AGREE_TRANS, couldRun);
		editor.commit();
	}

	public static boolean isRunningAgreeTrans(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SMARTPAGE_PREF_TAG, Context.MODE_PRIVATE);

		return sp.getBoolean(IS_RUNNING_AGREE_TRANS, false);
	}
	
	/**
	 * 해당 카드의 권한 페이지가 이전에 표시되었는지 여부
	 */
	public static boolean isPermissionPageCalledPreviously(Context context, int cardId) {
		// The count is stored under the card id as the key, and a missing entry reads as -1. With
		// PEMISSION_PAGE_SHOW_COUNT at 1, a stored value of 1 or more means the page was shown.
		return Prefs.PrefStore.COMMON.getIntValue(context, Integer.toString(cardId), -1) >= SmartPageConfig.PEMISSION_PAGE_SHOW_COUNT;
	}	
	
	public static void setShowPermissionSystemUi(Context context, String[] permissionList) {
		// The flag is set even when permissionList is null.
		Prefs.PrefStore.COMMON.setValue(context, Prefs.PrefKey.IS_SHOW_PREMISSION_UI.key(), true);
		
		if (permissionList != null) {
			Set<String> set = Prefs.PrefStore.COMMON.getStringSetValue(context, Prefs.PrefKey.REQUEST_PERMISSION_SET.key());
			if (set == null)
				set = new HashSet<>();
			// Adding stops once the set reaches PermissionUtil.PERMISSION_LIST.length entries. A
			// list that would push it past that size is still added whole, and duplicates collapse
			// in the Set.
			if (set.size() < PermissionUtil.PERMISSION_LIST.length) {
				Collections.addAll(set, permissionList);
				
				Prefs.PrefStore.COMMON.setValue(context, Prefs.PrefKey.REQUEST_PERMISSION_SET.key(), set);
			}			
		}
	}
}
