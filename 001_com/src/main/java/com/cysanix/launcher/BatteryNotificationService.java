/*
 * Shows a battery message and tip as a window over other apps for a few seconds. onCreate inflates
 * the layout once, sizes it to the screen and adds it to the window manager. Each start command
 * that carries BatteryNotiLevel fills the texts for 25 or 50 and sets the window height once the
 * tip has laid out. It then posts a stopSelf on the shared handler four seconds later. onDestroy
 * removes the window and drops the handler.
 */
package com.cysanix.launcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.widget.BatteryInfoActivity;
import com.cysanix.launcher.widget.LauncherBarMemoryWidget;
import com.cysanix.launcher.widget.LayoutedTextView;
import com.cysanix.launcher.widget.MemoryMonitor;

import java.util.Random;

public class BatteryNotificationService extends Service {

	private View view;
	private Handler handler;
	private ImageView settingsButton;
	private TextView levelText;
	private TextView randomNumText;
	private LayoutedTextView tipText;

	private String[] tips;
	private int[] tipIndices;
	private Resources resources;
	private Configuration configuration;
	private int level;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		resources = getApplicationContext().getResources();
		configuration = resources.getConfiguration();
		// Screen width in pixels, read with getSize from API 13 on and with getWidth before that.
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);	
		int width;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			windowManager.getDefaultDisplay().getSize(size);
			width = size.x;
		} else {
			width = windowManager.getDefaultDisplay().getWidth();
		}

		if (view == null) {
			this.handler = new Handler();

			view = LayoutInflater.from(this).inflate(R.layout.battery_notification, null);
			levelText = (TextView) view.findViewById(R.id.battery_noti_txt);
			randomNumText = (TextView) view.findViewById(R.id.battery_noti_random_num);
			tipText = (LayoutedTextView) view.findViewById(R.id.battery_noti_random_tip);
			settingsButton = (ImageView) view.findViewById(R.id.battery_noti_setting_move);
			tips = resources.getStringArray(R.array.battery_tips);
			tipIndices = new int[]{1,2,6,7,8};
			// The window takes a fraction of the screen width. Landscape uses 31/32, so 1920 px
			// gives 1860 px. Portrait uses about 94%, and any other orientation keeps the full
			// width.
			switch(configuration.orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				width *= 0.9444444f;
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				width *= 0.96875f;
				break;

			}
			final BatteryInfoActivity batteryInfoActivity = new BatteryInfoActivity();

			// level holds the tip index from setTextForLevel, not the battery percent. Index 5
			// shows a toast with the freed memory percent. Any other index opens the screen from
			// getSettingLink, or the general Settings screen if that start throws, and each
			// failure is only printed. Every click is logged.
			settingsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (level == 5) {
						LauncherBarMemoryWidget memWidget = new LauncherBarMemoryWidget(getApplicationContext());
						int previousPercent = LauncherBarMemoryWidget.getSavedMemoryPercent(BatteryNotificationService.this.getApplicationContext());
						long[] totalAndAvail = MemoryMonitor.getInstance().getTotalAndAvailMemory();
						// Used memory percent from total [0] and available [1]: 4000 total with
						// 1000 available gives 100 − 25 = 75.
						int percent = (int)(100f - (float)totalAndAvail[1] / (float)totalAndAvail[0] * 100f);
						previousPercent = memWidget.calculateFreedPercent(previousPercent, percent);
						String format = BatteryNotificationService.this.resources.getString(R.string.launcherbar_memory_manager_toast);
						String toastStr = String.format(format, previousPercent);
						
						Toast toast = Utilities.showToast(getApplicationContext(), toastStr, Toast.LENGTH_SHORT);
						toast.show();
					} else {
						Intent i = batteryInfoActivity.getSettingLink(level);
						try{
							//Make sure it's on it's own task
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
						}catch (Exception e){
							e.printStackTrace();
							Intent settings = new Intent(Settings.ACTION_SETTINGS);
							settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivity(settings);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
					AppEventTracker.logEvent(BatteryNotificationService.this.getApplicationContext(), "battery noti click");
				}
			});

			// A window at the top of the screen that never takes focus, so key input stays with
			// the app below. Its height wraps the content until the tip's layout listener sets a
			// fixed one.
			layoutParams = new LayoutParams(width,
					LayoutParams.WRAP_CONTENT, 
					LayoutParams.TYPE_SYSTEM_ERROR,
					LayoutParams.FLAG_NOT_FOCUSABLE 
					| LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING
					| LayoutParams.FLAG_LAYOUT_IN_SCREEN, 
					PixelFormat.TRANSLUCENT );
			layoutParams.gravity = Gravity.TOP;

			windowManager.addView(view, layoutParams);
		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		AppEventTracker.onActivityStopImpl(this);
		if (view != null) {
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			
			// Exceptions are swallowed so that destruction always goes on to clear the view.
			try {
				windowManager.removeView(view);
			} catch (Exception e) {
				//IllegalArgument, IllegalState Exception
			}
			view = null;
		}
		if(handler!=null){
			handler = null;
		}
        
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		AppEventTracker.onActivityStartImpl(this);
		// A null intent carries no message, which is the case on a sticky restart, so the service
		// stops at once.
		if (intent != null) {
			int messageType = intent.getIntExtra("BatteryNotiLevel", 0);
			showNotification(messageType);
		} else {
			scheduleDismiss(0);
		}

		return START_STICKY;
	}

	public void showNotification(int messageType) {
		// level receives the returned tip index, which the settings button reads later.
		level = setTextForLevel(messageType);
		setupLayoutListener(messageType);	
		
		// Every message posts its own stop, replacing any stop posted earlier.
		scheduleDismiss(4000);
	}

		/**
		 * Only 25 and 50 fill the texts. 25 shows its fixed tip and returns 8. 50 picks index 1,
		 * 2, 6, 7 or 8 at random and shows that tip from the battery_tips array with a label one
		 * higher, so index 6 gives "TIP7. ". Any other value leaves the level text empty and
		 * returns -1.
		 */
		public int setTextForLevel(int level) {
			String levelString = "";
			int tipIndex = -1;
			switch(level) {
			case 25:
				levelString = resources.getString(R.string.battery_under_25);
				tipText.setText(resources.getString(R.string.battery_under_25_tip));
				tipIndex = 8;
				break;
			case 50:
				levelString = resources.getString(R.string.battery_under_50);
				Random random = new Random();
				int randomIndex = random.nextInt(tipIndices.length);
				tipIndex = tipIndices[randomIndex];
				randomNumText.setText("TIP" + (tipIndex +1) + ". ");
				tipText.setText(tips[tipIndex]);

				break;
			}
			levelText.setText(levelString);
			return tipIndex;
		}


		LayoutParams layoutParams;

		// Sets the window height from the tip's line count
		public void setupLayoutListener(int messageType) {
			// Runs after the tip text has laid out, when its line count is known, and then applies
			// the two-line or single-line height to the window. layoutParams is already built,
			// because onCreate runs before any start command.
			tipText.setOnLayoutListener(new LayoutedTextView.OnLayoutListener() {

				@Override
				public void onLayouted(TextView textView) {
					if (textView.getLineCount() > 1) {
						layoutParams.height = resources.getDimensionPixelSize(R.dimen.battery_noti_height_twolines);
					} else {
						layoutParams.height = resources.getDimensionPixelSize(R.dimen.battery_noti_height_singleline);
					}
					WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					windowManager.updateViewLayout(view, layoutParams);
				}
			});

			// Only the 25 message in portrait gets the fixed weight for the tip text.
			if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (messageType == 25) {
					LinearLayout.LayoutParams textViewParams = (LinearLayout.LayoutParams) tipText.getLayoutParams();
					textViewParams.weight = 0.91228070175438596491f;
					tipText.setLayoutParams(textViewParams);
				}
			}
		}

		public void scheduleDismiss(int delayMillis) {
			// Clearing pending callbacks first means only the newest delay counts. A message at 0
			// s and another at 3 s stop the service at 7 s. The handler exists only between
			// onCreate and onDestroy.
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					BatteryNotificationService.this.stopSelf();
				}
			}, delayMillis);

			// Logged on every scheduled stop, including the immediate one.
			AppEventTracker.logEvent(getApplicationContext(), "battery noti");
		}
	}
