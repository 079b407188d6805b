/*
 * Runs a bouncing animation on an image. A worker thread posts one message per second, up to ten,
 * and each message starts an AnimatorSet that moves the view up from 100 pixels down to its place
 * and then back down. The view fades in when the set starts and fades out when it ends, and both
 * fades are posted to the main looper. startLoading begins the cycle or extends it, and
 * stopLoading drops queued messages and interrupts the thread. currentCount is the state shared
 * between the caller and the worker thread, which is why it is volatile.
 */
package com.skt.prod.voice.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.skt.prod.voice.ui.util.Logger2;

public class LoadingView extends ImageView {

    private final int maxCount = 10;
    private Thread loadingThread;
    private AnimatorSet animatorSet;
    private volatile int currentCount;
    private Handler mainHandler;

    /**
     * Created with the looper of the thread that constructs the view, so animatorSet.start runs on
     * that thread and not on the worker thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger2.d("nam", "loading set start");
            if(animatorSet != null) {
                animatorSet.start();
            }
        }
    };

    public LoadingView(Context context) {
        super(context);
        mainHandler = new Handler(Looper.getMainLooper());
        initAnimator();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mainHandler = new Handler(Looper.getMainLooper());
        initAnimator();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mainHandler = new Handler(Looper.getMainLooper());
        initAnimator();
    }

    /**
     * Posted to the main looper because the animator listener calls it from whichever thread
     * started the set.
     */
    private void fadeIn() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setDuration(300);
                fadeIn.setFillAfter(true);
                // Visibility is set before the fade so a hidden view is shown. fadeOut never hides
                // the view; it relies on setFillAfter to hold alpha at zero.
                setVisibility(VISIBLE);
                setAnimation(fadeIn);
            }
        });
    }

    private void fadeOut() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Animation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setInterpolator(new DecelerateInterpolator());
                fadeOut.setDuration(300);
                fadeOut.setFillAfter(true);
                setAnimation(fadeOut);
            }
        });
    }

    private void initAnimator() {
        animatorSet = new AnimatorSet();
        ObjectAnimator moveDown = ObjectAnimator.ofFloat(this, "translationY",0, 100);

        moveDown.setDuration(500);
        moveDown.setRepeatMode(ObjectAnimator.REVERSE);

        ObjectAnimator moveUp = ObjectAnimator.ofFloat(this, "translationY",100, 0);
        moveUp.setDuration(500);
        moveUp.setRepeatMode(ObjectAnimator.REVERSE);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                fadeIn();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                fadeOut();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animation.end();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        // after makes moveUp play first, taking translationY from 100 to 0, and then moveDown
        // takes it from 0 back to 100, one second in all.
        animatorSet.play(moveDown).after(moveUp);
    }

    /**
     * While a thread is running, calling this again only resets currentCount, which extends the run to
     * another maxCount cycles instead of starting a second thread.
     */
    public void startLoading() {
        if(loadingThread != null && loadingThread.isAlive()) {
            Logger2.d("nam", "start loading thread not null");
            currentCount = 0;

        } else {
            Logger2.d("nam", "thread start");
            currentCount = 0;

            loadingThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // Each pass sends a message, sleeps one second, then counts, so a full run
                    // lasts about ten seconds. A reset of currentCount from startLoading starts
                    // the count again from zero.
                    while(currentCount < maxCount) {
                        try {
                            messageHandler.sendMessage(messageHandler.obtainMessage());
                            Thread.sleep(1000);
                            currentCount++;

                        } catch (InterruptedException ie) {
                            // The interrupt from stopLoading arrives here through sleep and ends
                            // the thread.
                            break;
                        } catch (Throwable  th) {}
                    }


                }
            });
            loadingThread.start();
        }
    }

    public void stopLoading() {
        Logger2.d("nam", "loading stop - start");
        // A null token removes every queued message, so no queued start runs after this.
        messageHandler.removeCallbacksAndMessages(null);
        if(loadingThread != null)
            loadingThread.interrupt();

        loadingThread = null;
        Logger2.d("nam", "loading stop - end");

    }
}
