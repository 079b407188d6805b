/*
 * First-run introduction: a swipeable pager with a position marker, and a start button that
 * finishes setup. onStartClick stores the first-run flags. Unless a theme was installed within the
 * last five minutes or this app is already the default home, it briefly enables
 * DefaultHomeActivity, launches a home chooser, disables the activity again and starts
 * HomeService. It then broadcasts FINISH_SPLASH, which this activity's own receiver also uses to
 * finish, and the back button is ignored.
 */
package com.cysanix.launcher;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.TrackedActivity;
import com.cysanix.launcher.widget.TFPositionMarker;

import java.util.List;

public class IntroActivity extends TrackedActivity {
	private ViewPager pager;
	private LayoutInflater inflater;
	private int pageCount;
	private TFPositionMarker positionMarker;
	/**
	 * Inner-class instance, so onReceive can finish this specific activity.
	 */
	private FinishSplashReceiver finishReceiver = (IntroActivity.this).new FinishSplashReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_layout);
		setupViews();
		IntentFilter filter = new IntentFilter("com.cysanix.launcher.intent.action.FINISH_SPLASH");
		// Registered here and unregistered in onDestroy, keeping the pair balanced over the
		// activity's lifetime.
		registerReceiver(finishReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishReceiver);
	}

	public void onStartClick(View view) {
		AppEventTracker.logEvent(IntroActivity.this, AppEventTracker.EVENT_INTRO_START);

		// commit writes synchronously, so the flags are stored before the activity launches other
		// screens and finishes.
		SharedPreferences.Editor editor = com.cysanix.launcher.preferences.Gestures.Settings2
				.getSettingPreferences(IntroActivity.this).edit();
		editor.putBoolean("reserved.first.run.launcher", true);
		editor.putBoolean("intro.start", true);
		editor.commit();

		// Short-circuit order matters. hasRecentlyInstalledTheme may itself start the theme
		// settings screen, and when it returns true, isDefaultHome is never checked.
		boolean endByDefaultHomeSetting = hasRecentlyInstalledTheme()
				|| Utilities.isDefaultHome(IntroActivity.this,
						getPackageManager());

		if (!endByDefaultHomeSetting) {
			PackageManager packageManager = getPackageManager();
			// DefaultHomeActivity is enabled only around the chooser launch and is disabled again
			// right after startActivity.
			ComponentName componentName = new ComponentName(IntroActivity.this,
					DefaultHomeActivity.class);
			packageManager
					.setComponentEnabledSetting(componentName,
							PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
							PackageManager.DONT_KILL_APP);

			try {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				// First tries the platform ResolverActivity explicitly. If that is not found, it
				// falls back to a plain HOME intent.
				intent.setComponent(new ComponentName("android",
						"com.android.internal.app.ResolverActivity"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

				startActivity(intent);
			}

			packageManager
					.setComponentEnabledSetting(componentName,
							PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
							PackageManager.DONT_KILL_APP);

			startService(new Intent(this, HomeService.class));
		}

		// The broadcast also reaches this activity's own receiver, so finish may run twice, and
		// any other FINISH_SPLASH listeners close too.
		sendBroadcast(new Intent("com.cysanix.launcher.intent.action.FINISH_SPLASH"));
		finish();
	}

	/**
	 * The window is 1000 * 60 * 5 = 300000 ms, which is five minutes. The first theme package
	 * inside the window opens theme settings for that package and returns true. Lookup errors are
	 * printed and the loop moves on to the next package.
	 */
	private boolean hasRecentlyInstalledTheme() {
		final PackageManager pm = getPackageManager();
		Intent intent = new Intent("com.cysanix.launcher.THEME");
		List<ResolveInfo> rList = getPackageManager().queryIntentActivities(
				intent, 0);
		if (rList != null && rList.size() > 0) {
			for (ResolveInfo rInfo : rList) {
				try {
					PackageInfo pi = pm.getPackageInfo(
							rInfo.activityInfo.packageName, 0);
					long installTime = pi.firstInstallTime;
					if (System.currentTimeMillis() - installTime < 1000 * 60 * 5) {
						Intent launchIntent = new Intent(
								"com.cysanix.launcher.intent.action.ACTION_VIEW_THEME_SETTINGS");
						launchIntent.putExtra("packageName",
								rInfo.activityInfo.packageName);
						startActivity(launchIntent);
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * Left empty so the intro cannot be dismissed with back.
	 */
	@Override
	public void onBackPressed() {
	}

	private void setupViews() {
		pager = (ViewPager) findViewById(R.id.intro_pager);
		inflater = getLayoutInflater();
		// Tablets get three pages and other devices two. The offscreen limit equals the page
		// count, so every page stays inflated.
		pageCount = LauncherApp.getInstance().isTabletUIDevice() ? 3 : 2;
		pager.setOffscreenPageLimit(pageCount);
		pager.setAdapter(new IntroPagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				positionMarker.setMarkerOffset(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		positionMarker = (TFPositionMarker) findViewById(R.id.marker);
		positionMarker.setMarker(getResources().getDrawable(
				R.drawable.splash_navi_on), getResources().getDrawable(
				R.drawable.splash_navi_off));
		positionMarker.setPositionMaxCount(pageCount);
		positionMarker.setPositionCount(pageCount);
		positionMarker.setMarkerPadding((int) (10 * getResources()
				.getDisplayMetrics().density));
	}

	private class IntroPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int resId = 0;
			// With two pages, positions map to intro_screen_item and intro_screen_item3. With
			// three, they map to item, item2 and item3. Any other position leaves resId 0 and
			// returns null without adding a view.
			switch (position) {
			case 0:
				resId = R.layout.intro_screen_item;
				break;
			case 1:
				resId = pageCount == 2 ? R.layout.intro_screen_item3
						: R.layout.intro_screen_item2;
				break;
			case 2:
				resId = R.layout.intro_screen_item3;
				break;
			}
			View par = null;
			if (resId > 0) {
				par = inflater.inflate(resId, container, false);
			}
			if (par != null) {
				container.addView(par);
			}
			return par;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View par = (View) object;
			container.removeView(par);
		}
	}

	class FinishSplashReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context,
				Intent arg1) {
			IntroActivity.this.finish();
		}

	}
}
