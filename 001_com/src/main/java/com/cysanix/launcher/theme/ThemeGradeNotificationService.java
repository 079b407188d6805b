/*
 * Shows a full-screen translucent overlay window that plays a short touch-hint animation, then
 * stops the service. onCreate inflates the overlay and adds it once. onStartCommand starts the
 * first hint after one second and schedules a stop after sixty seconds. animateTouchView plays the
 * hint twice, then fades the frame and stops, and touching the frame stops the service after 100
 * ms. All delayed work goes through one Handler that onDestroy clears and nulls; callbacks check
 * for null before posting again.
 */
package com.cysanix.launcher.theme;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.util.AppEventTracker;

/**
 * Overlay window that plays a short touch-hint animation and then stops itself.
 */
public class ThemeGradeNotificationService extends Service {
	
	/**
	 * Set to null in onDestroy; notiRun and the animation-end callback check it so late callbacks
	 * do not post.
	 */
	private Handler handler = new Handler();
	private ImageView touchView;
	private View animFrame;
	private View notificationView;
	
	/**
	 * Start Y of the touch image, read after layout and restored before each repeat.
	 */
	private float touchViewY;
	private int animCount;
	/**
	 * Number of hint passes before the frame fades out.
	 */
	private final int maxAnimCount = 2;
	private AccelerateInterpolator interpolator = new AccelerateInterpolator();
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
        WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	    // Keeps the overlay from being added twice.
	    if(notificationView == null) {
		    notificationView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_theme_grade_notification, null);
		    animFrame = notificationView.findViewById(R.id.viewAniFrame);
		    animFrame.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Schedules a stop 100 ms after any touch event on the frame; returning false
					// leaves the event unconsumed.
					handler.postDelayed(new Runnable() {
						public void run() {
							notiRun(0);
						}
					}, 100);
					return false;
				}
			});
		    touchView = (ImageView)notificationView.findViewById(R.id.iviewTouch);
		    // Posted so getY is read after the view has been laid out, not at its position before
		    // layout.
		    touchView.post(new Runnable() {
				
				@Override
				public void run() {
					touchViewY = touchView.getY();
				}
			});
	        // Fills the screen. Not focusable, so key input stays with other windows, and
	        // translucent, so content underneath shows through.
	        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
	                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
	                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
	                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
	                WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING |
	                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
	                PixelFormat.TRANSLUCENT);
	        params.gravity = Gravity.TOP;
	        
	        wm.addView(notificationView, params);
	    }
	    
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(notificationView != null) {
	        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	        // Errors from removeView are swallowed, so teardown still goes on to clear the
	        // handler.
	        try{
	        	wm.removeView(notificationView);
	        }catch(Exception e) {}
	        notificationView = null;
		}

		// Drops pending animation steps and stop requests.
		handler.removeCallbacksAndMessages(null);
		handler = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		AppEventTracker.onActivityStartImpl(this);
		// The hint starts one second after each start command.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				animateTouchView();
			}
		}, 1000);
		// Caps the overlay's lifetime at sixty seconds even if the animation never finishes.
		notiRun(60000);
		return START_STICKY;
	}
	
	/**
	 * Each pass slides the touch image to y 0 while fading it over 1500 ms, waits 700 ms, then
	 * calls again. With maxAnimCount 2, pass 1 sets animCount to 1 and resets the image
	 * afterwards. Pass 2 sets it to 2 and leaves the image faded. The third call takes the else
	 * branch, fades the whole frame over 1500 ms and then stops.
	 */
	private void animateTouchView() {
		if(animCount < maxAnimCount) {
			++animCount;
			ViewPropertyAnimator animator = touchView.animate();
			animator.setListener(new AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator arg0) {
				}
				
				@Override
				public void onAnimationRepeat(Animator arg0) {
				}
				
				@Override
				public void onAnimationEnd(Animator arg0) {
					// The image is reset only when another pass follows.
					if(animCount < maxAnimCount ) {
						touchView.setY(touchViewY);
						touchView.setAlpha(0.6f);
					}
					if(handler != null) {
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								animateTouchView();
							}
						}, 700);
					}
				}
				
				@Override
				public void onAnimationCancel(Animator arg0) {
				}
			});
			animator.alpha(0);
			animator.y(0);
			animator.setDuration(1500);
			animator.setInterpolator(interpolator);
			animator.start();
		}
		else {
			animFrame.animate().alpha(0).setDuration(1500).setListener(new AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator arg0) {
				}
				
				@Override
				public void onAnimationRepeat(Animator arg0) {
				}
				
				@Override
				public void onAnimationEnd(Animator arg0) {
					notiRun(0);
				}
				
				@Override
				public void onAnimationCancel(Animator arg0) {
				}
			}).start();
		}
	}

	/**
	 * Schedules stopSelf after delayTime ms and cancels the frame fade first; if the handler is
	 * already gone, it stops at once.
	 */
	public void notiRun(int delayTime) {
		if(handler == null) {
			stopSelf();
			return;
		}
		Runnable noti = new Runnable() {
			@Override
			public void run() {
				animFrame.animate().cancel();
				stopSelf();
			}
		};
		handler.postDelayed(noti, delayTime);
	}
	
}
