/*
 * Wraps one centered OneShotView that shows the memory usage rate and starts the one-shot cleanup
 * when tapped. While attached the widget listens to MemoryMonitor and pushes each usage rate to
 * that view; on attach it reads RAM directly once. A tap hands the view's screen position and size
 * to OneShotController and sends tracking events from a background thread. The measure and layout
 * overrides only add log output around the standard behavior.
 */
package com.cysanix.launcher.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.cysanix.launcher.oneshot.OneShotController;
import com.cysanix.launcher.oneshot.async.CallableTask;
import com.cysanix.launcher.oneshot.cleanup.MemoryUtils;
import com.cysanix.launcher.oneshot.helper.Logger2;
import com.cysanix.launcher.oneshot.process.MemoryInfo;
import com.cysanix.launcher.oneshot.view.OneShotView;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.util.AirLogReporter;
import com.cysanix.launcher.util.AppEventTracker;

import java.util.HashMap;

public class OneShotClearWidget extends FrameLayout implements ThemeListener {

    private OneShotView oneShotView;

    public OneShotClearWidget(Context context) {
        this(context, null);
    }

    public OneShotClearWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so setupView runs exactly once per instance.
     */
    public OneShotClearWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setupView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Logger2.e(
                Logger2.LogTag.ANIM_CTRL,
                "onMeasure - widthMeasureSpec:" + widthMeasureSpec + "/"
                        + " heightMeasureSpec:" + heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        Logger2.e(Logger2.LogTag.ANIM_CTRL,
                "onLayout - changed:" + changed + "/" + "l:" + l + "/" + "t:"
                        + t + "/" + "r:" + r + "/" + "b:" + b);
    }

    private void setupView() {
        this.oneShotView = new OneShotView(getContext());
        this.oneShotView.setOnClickListener(new OneShotViewClickListener());

        // Wrap-content size with center gravity keeps the view at its own size in the middle of
        // this frame.
        final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        this.addView(this.oneShotView, lp);
    }

    private class OneShotViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final int[] outLocation = new int[2];
            // Fills outLocation with the view's top-left corner in screen pixels, x at index 0 and
            // y at index 1.
            v.getLocationOnScreen(outLocation);

            final ClickLocation clickLocation = new ClickLocation(outLocation,
                    v);

            // The click location and the view itself go to the controller so the cleanup can start
            // from where the tap happened.
            OneShotController.getInstance().executeOneShotOnClick(
                    clickLocation, OneShotClearWidget.this.oneShotView,
                    OneShotController.TriggerType.USER_CLICK);

            // Runs on CallableTask.THREAD_POOL_EXECUTOR with the context as its only parameter,
            // keeping preference reads and event logging off the UI thread.
            new EventTrackerTask().executeOnExecutor(
                    CallableTask.THREAD_POOL_EXECUTOR, getContext());
        }
    }

    /**
     * Screen position of a view's top-left corner plus its size in pixels; the no-argument
     * constructor leaves all four at zero.
     */
    public static class ClickLocation {
        public float x;
        public float y;

        public int width;
        public int height;

        public ClickLocation() {
        }

        /**
         * loc needs at least two entries, x then y, as filled by getLocationOnScreen.
         */
        public ClickLocation(int[] loc, View v) {
            this.x = loc[0];
            this.y = loc[1];
            this.width = v.getWidth();
            this.height = v.getHeight();
        }

        @Override
        public String toString() {
            return "x:" + this.x + "/" + "y:" + this.y + "/" + "width:"
                    + this.width + "/" + "height:" + this.height;
        }

    }

    /**
     * A rate above -1 goes to the view as is; any lower value means no reading was supplied, so it
     * reads RAM now and uses MemoryInfo's used rate cast to int.
     */
    private void updateMemoryRate(int memoryConstLevel) {
        if (this.oneShotView != null) {
            if (memoryConstLevel > -1) {
                this.oneShotView.set(memoryConstLevel);
            } else {
                MemoryInfo info = MemoryUtils.getRamInfo(getContext());
                int level = (int) info.getUsedRate();
                this.oneShotView.set(level);

                Logger2.info("OneShotClearWidget.updateMemoryRate set.rate:"
                        + level);
            }
        }
    }

    /**
     * Expects exactly one Context in params[0]; builds one tracking event from settings values and
     * returns null.
     */
    private static class EventTrackerTask extends
            AsyncTask<Context, Void, Void> {

        @Override
        protected Void doInBackground(Context... params) {
            // Renames the pool thread it runs on, so the name stays on that thread after the task
            // ends.
            Thread.currentThread().setName("TaskEventTracker");

            HashMap<String, String> paramMap = new HashMap<String, String>();

            SharedPreferences prefDebug = params[0].getSharedPreferences("",
                    Context.MODE_PRIVATE);
            SharedPreferences pref = Settings2
                    .getSettingPreferences(params[0]);

            paramMap.put("OneShot main via context menu page view", String
                    .valueOf(prefDebug.getInt("", 0)));

            // The animation setting counts as enabled when it has never been stored.
            paramMap.put(
                    "oneshot animation effect",
                    String.valueOf(pref.getBoolean(
                            "memory.clean.animation.enabled", true)));

            AppEventTracker.logEvent(params[0], "OneShot widget click",
                    paramMap);

            // extra airlog
            AirLogReporter.sendCleaning(8);

            return null;
        }

    }

    @Override
    public boolean onApplyThemeResource(Context context, int resId) {
        // Accepts any resource id except -1; the context is not used.
        return resId != -1;
    }

    /**
     * for measuring usage rate
     */
    @Override
    protected void onAttachedToWindow() {
        // Subscribes before the first reading so later monitor updates also reach the view.
        MemoryMonitor.getInstance().addManagedListener(this.memoryListener);

        // -1 makes updateMemoryRate read RAM directly for this first value.
        updateMemoryRate(-1);

        super.onAttachedToWindow();
    }

    private final MemoryMonitor.MemoryListener memoryListener = new MemoryMonitor.MemoryListener() {
        @Override
        public void onUpdateAvailableMemory(long avail, long total) {
            if (OneShotClearWidget.this.oneShotView != null) {
                // Uses the same MemoryInfo rate function as the launcher bar memory widget, so
                // both show the same value for the same reading.
                int rate = MemoryInfo.getCommonwayMemoryUsageRate(avail, total);

                updateMemoryRate(rate);

                Logger2.info("OneShotClearWidget.onUpdateAvailableMemory rate:"
                        + rate + "/ " + "avail:" + avail + "/ " + "total:"
                        + total);
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // Unsubscribes so a detached widget no longer receives monitor updates.
        MemoryMonitor.getInstance().removeManagedListener(this.memoryListener);

        Logger2.info("OneShotClearWidget.onDetachedFromWindow");

        super.onDetachedFromWindow();
    }
}
