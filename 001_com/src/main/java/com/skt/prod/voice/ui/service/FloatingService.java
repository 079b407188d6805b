/*
 * Shows a draggable floating icon above other apps for as long as the service lives. onCreate adds
 * an ImageView window at the top left, 100 px down. Its touch listener moves the icon by the
 * finger's offset from where the press began, and it notes whether a press came within 300 ms of
 * the previous one. onDestroy removes the window. Bound clients reach the service through
 * FloatingBinder, and createNotification posts an ongoing notification whose tap starts this
 * service.
 */
package com.skt.prod.voice.ui.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.skt.prod.voice.ui.R;
import com.skt.prod.voice.ui.util.Logger2;

public class FloatingService extends Service {
	private final static String TAG = FloatingService.class.getSimpleName();
	/**
	 * A fixed id lets a repeated createNotification replace its earlier notification instead of
	 * adding another.
	 */
	public static int ID_NOTIFICATION = 2018;
	private final IBinder mBinder = new FloatingBinder();
	private WindowManager windowManager;
	private ImageView chatHead;

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger2.d(TAG, "onCreate()");

		windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);

		chatHead = new ImageView(this);
		chatHead.setImageResource(R.drawable.sv_floating);

		// TYPE_PHONE lets the view draw above other apps, and FLAG_NOT_FOCUSABLE leaves key input
		// and focus with the app underneath.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = 100;

		windowManager.addView(chatHead, params);

		try {
			chatHead.setOnTouchListener(new View.OnTouchListener() {
				// This is the same LayoutParams object that was passed to addView, so editing x
				// and y here moves the live view.
				private WindowManager.LayoutParams paramsF = params;
				private int initialX;
				private int initialY;
				private float initialTouchX;
				private float initialTouchY;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							long currentTime = System.currentTimeMillis();

							// a second press within 300 ms counts as a double click
							if (currentTime - lastPressTime <= 300L) {
								mHasDoubleClicked = true;
							} else {
								mHasDoubleClicked = false;
							}
							lastPressTime = currentTime;

							// The window position and the raw screen touch point are both recorded
							// at the press, and every move is measured from them.
							initialX = paramsF.x;
							initialY = paramsF.y;
							initialTouchX = event.getRawX();
							initialTouchY = event.getRawY();
							break;
						case MotionEvent.ACTION_UP:
							if (mHasDoubleClicked) {
								mHasDoubleClicked = false;
							}

							break;
						case MotionEvent.ACTION_MOVE:
							// Example: pressed at raw (50,200) with the window at (0,100), a drag
							// to (80,260) sets x to 30 and y to 160.
							paramsF.x = initialX + (int) (event.getRawX() - initialTouchX);
							paramsF.y = initialY + (int) (event.getRawY() - initialTouchY);
							//Update the layout with new X & Y coordinate
							windowManager.updateViewLayout(chatHead, paramsF);
							break;
						default:
					}
					return false;
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger2.d(TAG, "onDestroy()");

		if (chatHead != null) {
			windowManager.removeView(chatHead);
		}
	}

	public class FloatingBinder extends Binder {
		public FloatingService getService() {
			return FloatingService.this;
		}
	}

	public void createNotification() {
		Intent mIntent = new Intent(getApplicationContext(), FloatingService.class);
		PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, mIntent, 0);
		Notification notice = new Notification.Builder(getApplicationContext())
				.setSmallIcon(R.drawable.sv_floating)
				.setTicker("Click to Start TVoice")
				.setContentTitle("Click to Start TVoice")
				.setWhen(System.currentTimeMillis())
				.setContentIntent(pendingIntent)
				.getNotification();
		// ONGOING_EVENT keeps the notification in the ongoing section, and AUTO_CANCEL removes it
		// when it is tapped.
		notice.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(ID_NOTIFICATION, notice);
	}

	/**
	 * Shared by all touches on the icon. lastPressTime starts at 0, so the first press never
	 * counts as a double click. mHasDoubleClicked is set on DOWN and cleared on the next UP.
	 */
	boolean mHasDoubleClicked = false;
	long lastPressTime;
}
