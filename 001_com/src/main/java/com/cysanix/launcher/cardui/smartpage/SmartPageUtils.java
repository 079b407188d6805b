package com.cysanix.launcher.cardui.smartpage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.R;
import com.lanritro.smartpage.dataframework.util.FileUtil;
import com.lanritro.smartpage.dataframework.util.NetworkStatusUtil;
import com.lanritro.smartpage.dataframework.util.PermissionUtil;
import com.lanritro.smartpage.dataframework.util.Utils;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class SmartPageUtils {


	/**
	 * @fn : public static int getDisplayWidth(Context context)
	 * @brief : SCREEN WIDTH (PIXEL)
	 * @param context
	 * @return int : context 가 null 이면 -1
	 */
	public static int getDisplayWidth(Context context) {
		// A null context returns -1 rather than a size.
		if (context == null) {
			return -1;
		} else {
			DisplayMetrics outMetrics = new DisplayMetrics();
			outMetrics = context.getResources().getDisplayMetrics();

			return outMetrics.widthPixels;
		}
	}

	/**
	 * @brief 상기 = HEIGHT
	 */
	public static int getDisplayHeight(Context context) {
		if (context == null) {
			return -1;
		} else {
			DisplayMetrics outMetrics = new DisplayMetrics();
			outMetrics = context.getResources().getDisplayMetrics();

			return outMetrics.heightPixels;
		}
	}

	/**
	 * 현 시간이 기준시간에 텀을 더한 시간보다 이후이면 true / 아니면 false
	 *
	 * @param standardTime 기준시간
	 * @param propertyTerm [일, 시, 분, 초] 순서의 텀. 0 인 항목은 더하지 않는다.
	 * @return
	 */
	public static boolean isTimePassed(long standardTime, int[] propertyTerm) {
		Calendar baseTime = Calendar.getInstance();
		baseTime.setTimeInMillis(standardTime);

		// The term positions map to these fields in order. A term longer than 4 entries would
		// index past this array.
		int[] assignments = new int[] {Calendar.DAY_OF_YEAR, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

		for (int i = 0; i < propertyTerm.length; i++) {
			if (propertyTerm[i] != 0) {
				// Overflowing values roll over through Calendar's lenient mode. For example, day
				// 365 of a non-leap year plus 7 becomes day 7 of the next year.
				baseTime.set(assignments[i], baseTime.get(assignments[i]) + propertyTerm[i]);
			}
		}

		// The comparison is strictly after, so the exact boundary time returns false.
		return Calendar.getInstance().after(baseTime);
	}

	/**
	 * 특정 날짜 이후인지 여부
	 *
	 * @param standardTime
	 * @param days
	 * @return
	 */
	public static boolean isDayPassed(long standardTime, int days) {
		return isTimePassed(standardTime, new int[] {days, 0, 0, 0});
	}

	/**
	 * 네트워크 상태 확인 (true=3G + WiFi). 연결되어 있지 않으면 Toast 로 알림
	 *
	 * @param context
	 * @return
	 */
	public static boolean checkNetworkStatus(Context context) {
		boolean isNetworkOn = NetworkStatusUtil.use3GnWifi(context.getApplicationContext());

		if (!isNetworkOn)
			Utils.showToast(context, R.string.check_network);

		return isNetworkOn;
	}

	/**
	 * 기능 미지원 Toast 메시지를 표시
	 *
	 * @param context
	 */
	public static void showNoMoreSupportToast(Context context) {
		Utils.showToast(context, R.string.sp_dlg_msg_no_more_support);
	}


	/**
	 * @param pkg
	 * @return
	 * @brief 해당하는 아이콘 데이터를 Fetch. 런처 액티비티를 찾지 못하거나 오류가 나면 null
	 */
	public static Drawable getAppIcon(Context context, String pkg) {
		Drawable drawable = null;
		// A null or empty package returns null.
		if (Utils.isEmptyString(pkg))
			return drawable;

		try {
			Intent intent = new Intent();
			intent.setPackage(pkg);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);

			// 해당 패키지의 런처 액티비티를 조회한다.
			ResolveInfo appInfo = context.getPackageManager().resolveActivity(intent, 0);

			if (appInfo != null) {
				ComponentName componentName = null;

				// activity 또는 service 의 component 추출
				if (appInfo.activityInfo != null) {
					componentName = new ComponentName(appInfo.activityInfo.packageName, appInfo.activityInfo.name);
				} else if (appInfo.serviceInfo != null) {
					componentName = new ComponentName(appInfo.serviceInfo.packageName, appInfo.serviceInfo.name);
				}

				if (componentName != null) {
					intent.setComponent(componentName);
					Bitmap iconImage = LauncherApp.getInstance().getIconCache().getIcon(intent);

					// 아이콘 캐시에 이미지가 있으면 그것으로 생성
					drawable = (iconImage != null) ? new BitmapDrawable(context.getResources(), iconImage) : null;
				}

				// 아이콘을 얻지 못한 경우 시스템 앱 아이콘 사용
				if (drawable == null) {
					// This path is used when no component resolved or the icon cache had no
					// bitmap.
					drawable = context.getPackageManager().getApplicationIcon(pkg);
				}
			}

		} catch (Exception e) {
			// null 값 return 처리
		}

		// Any exception, including a missing package, yields null.
		return drawable;
	}

	/**
	 * @brief target drawable 을 bitmap data 로 저장
	 */
	public static void saveDrawableToBitmap(Drawable drawableIn, String filePathOut) {
		// Only a BitmapDrawable is written. Any other drawable, or null, writes no file.
		if (drawableIn != null && drawableIn instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawableIn).getBitmap();

			if (bitmap != null) {
				FileOutputStream output = null;

				try {
					output = new FileOutputStream(filePathOut);
					// PNG is lossless, so the quality value 100 has no effect.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					FileUtil.closeSilently(output);
				}
			}
		}
	}

	
	/**
	 * 현재 쓰레드가 Main 인지 확인
	 *
	 * @return 
	 */
	public static boolean isMainThread() {
		return (Looper.myLooper() == Looper.getMainLooper()); 
	}


	/**
	 * 저장된 View 계층 및 Fragment 상태 정보를 제거한다.
	 * 
	 * @param outState
	 */
	public static void removePreviousViewInfo(Bundle outState) {
		// These are the platform's saved-state keys. Removing them stops the view hierarchy and
		// support fragments from being restored on recreate.
		outState.remove("android:viewHierarchyState");
		outState.remove("android:support:fragments");
	}   
	 
	/**
	 * @fn : public static boolean isNeedToRequestPermission(Context context)
	 * @brief : 권한 설정 필요 여부
	 * @param context
	 * @return boolean
	 */
	public static boolean isNeedToRequestPermission(Context context) {
		ArrayList<String> disabledList = PermissionUtil.checkDisabledPermissionList(context);
		// A null or empty list means no request is needed.
		return (disabledList == null || disabledList.isEmpty()) ? false : true;
	}   	
	
	/**
	 * @fn : public static String[] getDisabledPermissions(Context context, String[] permissionList)
	 * @brief : 비활성화 Permission 들
	 * @param context
	 * @param permissionList
	 * @return String[] : 모두 활성화되어 있으면 null
	 */
	public static String[] getDisabledPermissions(Context context, String[] permissionList) {
		ArrayList<String> disabledList = new ArrayList<>(); 
		
		if (permissionList != null) {
			for (String permission : permissionList) {
				// Empty names are skipped and input order is kept.
				if (!Utils.isEmptyString(permission) && !PermissionUtil.isEnalbedPermission(context, permission)) {
					disabledList.add(permission);
				}
			}
		}
		// This returns null, not an empty array, when nothing is disabled.
		return (disabledList.isEmpty()) ? null : disabledList.toArray(new String[disabledList.size()]);		
	}
}
