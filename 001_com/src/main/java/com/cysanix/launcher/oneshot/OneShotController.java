/*
 * Runs the launcher's one-shot memory and cache cleanup and shows its progress as an animated view
 * placed over the launcher. A single shared instance holds the state. execute resets the
 * MemoryCleanStats, starts the clear tasks on the AsyncTask thread pool and marks the controller
 * as running. Each task's completion calls checkAllTasksCompleted, which waits until every clear
 * type reports stopped and then posts the result to the OneShotView and the completion listener on
 * the main thread. executeOneShotOnClick wraps execute with the overlay: it fades a OneShotView
 * and a dim view into a FrameLayout container on the launcher view, and dismissOneShot fades them
 * out and clears the running flag. init must run before any execution, and setLauncherView must
 * run before anything can be shown.
 */
package com.cysanix.launcher.oneshot;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.oneshot.cleanup.CacheScanTask;
import com.cysanix.launcher.oneshot.cleanup.ClearCacheTask;
import com.cysanix.launcher.oneshot.cleanup.ClearMemoryTask;
import com.cysanix.launcher.oneshot.cleanup.MemoryUtils;
import com.cysanix.launcher.oneshot.ui.CompletionListener;
import com.cysanix.launcher.oneshot.helper.DateHelper;
import com.cysanix.launcher.oneshot.helper.DisplayUnits;
import com.cysanix.launcher.oneshot.helper.Logger2;
import com.cysanix.launcher.oneshot.helper.Logger2.LogTag;
import com.cysanix.launcher.oneshot.helper.ViewHelper;
import com.cysanix.launcher.oneshot.process.MemoryCleanStats;
import com.cysanix.launcher.oneshot.process.MemoryInfo;
import com.cysanix.launcher.oneshot.view.ConfirmDialog;
import com.cysanix.launcher.oneshot.view.OneShotView;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.util.AirLogReporter;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.widget.MemoryMonitor;
import com.cysanix.launcher.widget.OneShotClearWidget;
import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The instance is created eagerly when the class loads, so getInstance never returns null, but
 * context stays null until init runs.
 */
public class OneShotController {

    // 항목별 Preference 존재 반영 안함
    public static final boolean FEATURE_SETTING = false;
    public static final boolean FEATURE_COUNT_CHECKED_UNUSED_APP = false;
    public static final boolean IS_DRAW_ON_LAUNCHER = true;


    /**
     * Identifies what started a cleanup. Only USER_CLICK consults the per-feature preferences in
     * execute, and only the three AUTOCLEAN values pass through isAutoCleanAllowed.
     */
    public enum TriggerType {
        /** 사용자가 One Shot 과 관련한 설정 실행 클릭 */
        USER_CLICK,
        /** One Shot Widget 클릭 */
        WIDGET_CLICK,
        /** 최근 실행 버튼 롱클릭으로 실행 */
        GESTURE,
        /** Launcher Bar 관련 Widget(메모리 정리 바로가기) 에서 클릭 */
        LAUNCHER_BAR_WIDGET,
        /**  자동 메모리 클린 On 설정 후 잠금화면 해제 시 실행 **/
        AUTOCLEAN_UNLOCK,
        /**  자동 메모리 클린 On 설정 후 잠금화면 진입 시 실행(잠금화면 preference on설정 시) **/
        AUTOCLEAN_SCREEN_OFF,
        /**  자동 메모리 클린 On 설정 후 메모리 사용률이 일정값 이상 시 실행 **/
        AUTOCLEAN_MEMORY_LOW;

        public boolean isUserClick() {
            return USER_CLICK.equals(this);
        }

        /**
         * True for the three AUTOCLEAN values. execute uses it to apply the popup and
         * minimum-interval gate to automatic runs only.
         */
        public boolean isAutoClean() {
            return (AUTOCLEAN_UNLOCK.equals(this) || AUTOCLEAN_SCREEN_OFF.equals(this) || AUTOCLEAN_MEMORY_LOW.equals(this));
        }

        @Deprecated
        public boolean isWidget() {
            return WIDGET_CLICK.equals(this);
        }

        /**
         * Not a pure check: when true it also sends one cleaning report, code 32 for GESTURE and
         * 16 for LAUNCHER_BAR_WIDGET. checkAllTasksCompleted calls it only after the animation
         * test has failed, so a report goes out once per run without animation.
         */
        public boolean isGestureOrWidgetBar() {
            boolean re = (GESTURE.equals(this) || LAUNCHER_BAR_WIDGET.equals(this));
            if (re) AirLogReporter.sendCleaning((GESTURE.equals(this)) ? 32 : 16);
            return re;
        }
    }

    private static OneShotController instance = new OneShotController();

    private Context context;
    private CacheScanTask scanCacheTask;
    /**
     * Shared result record passed to every clear task. Tasks write their start and stop state and
     * their figures into it, the completion check reads it, and execute resets it before each run.
     */
    private MemoryCleanStats taskResult;
    private ClearMemoryTask memoryCleanTask;
    private ClearCacheTask delayedCleanTask;
    private CompletionListener onTaskCompleteListener;
    /**
     * Start time of the last run, kept in memory only and starting at 0 in a new process.
     * isAutoCleanAllowed measures the interval from it.
     */
    private static long lastExecuteMillis;

    /**
     * Busy flag. It is set when execute starts a run and cleared by dismissOneShot or, when
     * animation is off, by the completion handler. executeOneShotOnClick rejects gesture and bar
     * taps while it is set.
     */
    private AtomicBoolean running  = new AtomicBoolean(false);
    /**
     * The overlay view now shown, or null. It is replaced in executeOneShotOnClick and set to null
     * in dismissOneShot once its fade-out has been requested.
     */
    private static OneShotView oneShotView;

    private FrameLayout.LayoutParams overlayLayoutParams;

    /** 임시 Overlay 영역 지정 시 설정 될 영역 */
    private FrameLayout overlayContainer;

    /**
     * When unitTest is set, isClearAnimEnable returns testClearAnimEnabled instead of reading the
     * settings preference.
     */
    private boolean unitTest;
    boolean testClearAnimEnabled;

    /** 위젯 클릭에 대한 애니메이션 처리를 위해 위젯과 관련된 View 정보를 저장한다. */
    private OneShotView widgetView;

    private OneShotController() {}

    public static OneShotController getInstance() {
        return instance;
    }

    /**
     * Stores the application context rather than the passed one, so the long-lived singleton does
     * not keep a shorter-lived context. Task creation and preference reads depend on it.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        this.taskResult = new MemoryCleanStats();
    }

    /**
     * Half-transparent black backdrop, reused by createDimView until dismissOneShot sets it to
     * null.
     */
    private View dimView;
    /**
     * Parent that the overlay container is added to. attachView shows nothing while it is null.
     */
    private ViewGroup launcherView;

    public void setLauncherView(ViewGroup launcherView) {
        this.launcherView = launcherView;
    }

    /**
     * Cancels both clean tasks and the cache scan, tears down the overlay as completed, then
     * resets the stats. With completed true, an attached view first shows the current RAM usage
     * and then fades out in 180 ms.
     */
    public void stop() {
        Logger2.d("[OneShotController] stop - start");
        if (memoryCleanTask != null)
            memoryCleanTask.cancel(true);
        if (delayedCleanTask != null)
            delayedCleanTask.cancel(true);

        stopScanCache();
        dismissOneShot(context, true);

        if (taskResult != null)
            taskResult.init();

        Logger2.d("[OneShotController] stop - end");
    }

    public void setOnTaskCompleteListener(CompletionListener onTaskCompleteListener) {
        this.onTaskCompleteListener = onTaskCompleteListener;
    }

    /**
     * Returns true for any context without checking a permission. The overlay is added to the
     * launcher's own view tree by attachView, not to the window manager.
     */
    public static boolean canDrawOverlays(Context context) {
        return true;
    }

    /**
     * Starts the clean tasks for one run and returns whether any was started. Automatic triggers
     * are refused while a popup service runs or too soon after the last start. For USER_CLICK the
     * stored feature options choose the tasks; every other trigger starts only the memory task. A
     * true result sets running, records the time in lastExecuteMillis at once, and writes it to
     * preferences on a worker thread.
     */
    public synchronized boolean execute(TriggerType type) {
        boolean execute = false;

        if (type.isAutoClean() && !isAutoCleanAllowed(type)) {
            LauncherLog.d("OneShotController", "execute false!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            return execute;
        }

        // The stats are reset before the tasks start, since each task records its figures in them.
        if (taskResult == null)
            taskResult = new MemoryCleanStats();
        taskResult.init();

        if (type.isUserClick()) {
            // cleanType adds up the chosen options for the report: 3 for hibernate or 1 for boost,
            // plus 4 for cache. Hibernate with cache gives 7, cache alone gives 4, and with
            // nothing enabled it reports 0 and execute stays false.
            int cleanType = 0;
            // Hibernate takes priority over boost. Both start the same memory task, so at most one
            // memory task starts per run.
            if (isFeatureEnabled(OneShotPreferences.FeatureSetting.HIBERNATE_APP_ON)) {
                cleanType = 3;
                startMemoryClean(context, type);
                execute = true;
            } else if (isFeatureEnabled(OneShotPreferences.FeatureSetting.BOOST_MEMORY_ON)) {
                startMemoryClean(context, type);
                cleanType = 1;
                execute = true;
            }

            // The cache option is checked separately from the memory options, so a run may start
            // the cache task alone.
            if (isFeatureEnabled(OneShotPreferences.FeatureSetting.CACHE_CLEAR_ON)) {
                cleanType += 4;
                startDelayedClean(context, type);
                execute = true;
            }
            AirLogReporter.sendCleaning(cleanType);
        }
        else {
            startMemoryClean(context, type);
            execute = true;
        }

        if (execute) {
            setRunning(true);
            recordExecuteTime();
            // The in-memory time is updated at once, while the preference written by
            // recordExecuteTime lands later on its own thread.
            lastExecuteMillis = DateHelper.getMillis();
        }

        LauncherLog.d("OneShotController", "execute? " + execute);

        return execute;
    }

    public MemoryCleanStats getOneShotTaskResult() {
        return this.taskResult;
    }

    private boolean isPopupServiceRunning(TriggerType type) {
        return Utilities.isPopupServiceRunning(context);
    }

    /**
     * Automatic runs need no popup service running and a gap since the last start strictly greater
     * than MIN_INTERVAL_EXECUTION. A gap exactly equal to the limit is refused.
     */
    private boolean isAutoCleanAllowed(TriggerType type) {
        return !isPopupServiceRunning(type) && ((DateHelper.getMillis() - lastExecuteMillis) > OneShotConfig.MemorySettings.MIN_INTERVAL_EXECUTION);
    }

    /**
     * Creates a fresh ClearMemoryTask that writes into the shared taskResult with no intent delay.
     * It runs on the thread pool so it can overlap the cache task, and its completion checks
     * whether every clear type has stopped. Returns true in every case.
     */
    private boolean startMemoryClean(Context context, final TriggerType type) {
        memoryCleanTask = new ClearMemoryTask(context, taskResult);
        memoryCleanTask.setIntentDelayTime(false, 0L);
        memoryCleanTask.setOnTaskCompleteListener(new CompletionListener() {
            @Override
            public void onComplete() {
                checkAllTasksCompleted(type);
            }
        });
        memoryCleanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    /**
     * Works like startMemoryClean for the cache task, configured with setIntentDelayTime(true,
     * 1000L). The field keeps the task so stop can cancel it.
     */
    private boolean startDelayedClean(Context context, final TriggerType type) {
        delayedCleanTask = new ClearCacheTask(context, taskResult);
        delayedCleanTask.setIntentDelayTime(true, 1000L);
        delayedCleanTask.setOnTaskCompleteListener(new CompletionListener() {
            @Override
            public void onComplete() {
                checkAllTasksCompleted(type);
            }
        });
        delayedCleanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    /**
     * startScanCache requires this storage permission in addition to the cache option.
     */
    public boolean canRunClearCache() {
        return CompatibilitySupport.checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * True if any of the three clear types has started in the current stats.
     */
    public boolean isAnyTaskStarted() {
        return taskResult.isStarted(MemoryCleanStats.ClearType.ClearMemory)
                || taskResult.isStarted(MemoryCleanStats.ClearType.ClearCache)
                || taskResult.isStarted(MemoryCleanStats.ClearType.ClearProcess);
    }

    /**
     * Requires all three clear types to report stopped. Each finishing task calls
     * checkAllTasksCompleted, so only a call made after the last one stops passes this test.
     */
    private boolean isAllTasksStopped() {
        return taskResult.isStopped(MemoryCleanStats.ClearType.ClearMemory)
                && taskResult.isStopped(MemoryCleanStats.ClearType.ClearCache)
                && taskResult.isStopped(MemoryCleanStats.ClearType.ClearProcess);
    }

    /**
     * Synchronized, so tasks finishing together read the stopped state one at a time. Because
     * completion may arrive on any thread, the notification is posted to the main looper after 250
     * ms.
     */
    private synchronized void checkAllTasksCompleted(final TriggerType type) {
        Logger2.d(LogTag.ANIM_CTRL, "== checkAllClearTaskStopped complete?");
        if (isAllTasksStopped()) {
            Logger2.i(LogTag.ANIM_CTRL, "== checkAllClearTaskStopped completed [YES] > make it delayed msg");
            
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    int postRate = taskResult.getFinalUsageRate(MemoryCleanStats.ClearType.ClearMemory);
                    Logger2.i(LogTag.ANIM_CTRL, "== checkAllClearTaskStopped completed [YES] > notify onComplete with rate : " + postRate + " oneShotView: " + oneShotView + " onTaskCompleteListener: " + onTaskCompleteListener);
                    if (oneShotView != null) {
                        // Hands the final memory usage rate and the result messages to the view so
                        // it can finish its animation.
                        oneShotView.onCompleted(taskResult.getFinalUsageRate(MemoryCleanStats.ClearType.ClearMemory), taskResult.getResultMessages(context));
                    }

                    /*--
                     *  원샷종료 후 처리.
                     *  애니메이션 사용하지않을 경우 아래에서 처리해줘야함.
                     */
                    if (onTaskCompleteListener != null) {
                        // The listener is notified first. The toast below runs only when animation
                        // is off and the trigger is a gesture or bar widget, since in that case no
                        // view will call dismissOneShot.
                        onTaskCompleteListener.onComplete();

                        if (!isClearAnimEnable() && type.isGestureOrWidgetBar()) {
                            String message = taskResult.getResultMessages(context)[0];
                            int postRateNoAnim = taskResult.getFinalUsageRate(MemoryCleanStats.ClearType.ClearMemory);
                            // The toast text is the launcher-bar string formatted with the cleared
                            // memory rate.
                            message = String.format(context.getResources()
                                    .getString(R.string.launcherbar_memory_manager_toast), taskResult.getCleardMemoryRate());
                            if (message.length() > 0)
                                Toast.makeText(OneShotController.this.context, message, Toast.LENGTH_SHORT).show(); // 메시지 출력.
                            // With no overlay animation, nothing else clears the busy flag, so it
                            // is cleared here and the next tap can run.
                            setRunning(false);
                        }
                    }

                    /*-- oneshotview, oneshotListener null일경우 비활성화 --*/
					if (oneShotView == null && onTaskCompleteListener == null) {
						// With neither a view nor a listener, nothing else ends the run, so
						// dismissing here also clears running and refreshes the memory monitor.
						dismissOneShot(context, true);
					}
                }
            } , 250);
        } else {
            Logger2.i(LogTag.ANIM_CTRL, "== checkAllClearTaskStopped completed [NO]");
        }
    }


    /**
     * Writes the start time to preferences on a separate named thread, off the caller's thread.
     * hasExecutedTimeRecord and getLastRecordedExecuteDateTime read it back.
     */
    private void recordExecuteTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OneShotPreferences.setLong(OneShotPreferences.LastExecutionSetting.EXECUTE_LAST_DATETIME, DateHelper.getMillis());
            }
        }, "recordTimeThread").start();
    }

    /**
     * True once any positive time has been stored.
     */
    public boolean hasExecutedTimeRecord() {
        long datetime = OneShotPreferences.getLong(OneShotPreferences.LastExecutionSetting.EXECUTE_LAST_DATETIME);
        return (datetime > 0);
    }

    /**
     * Returns an empty string unless the stored time is greater than the preference's default,
     * which is parsed from its string form. Otherwise DateHelper formats the stored time.
     */
    public String getLastRecordedExecuteDateTime() {
        String lastTextDate = "";
        long lasttimePref = OneShotPreferences.getLong(OneShotPreferences.LastExecutionSetting.EXECUTE_LAST_DATETIME);
        if (lasttimePref > Long.parseLong(String.valueOf(OneShotPreferences.LastExecutionSetting.EXECUTE_LAST_DATETIME.getDefault()))) {
            lastTextDate = DateHelper.getFormString(lasttimePref);
        }
        return lastTextDate;
    }

    private boolean isFeatureEnabled(OneShotPreferences.FeatureSetting featureSetting) {
        return OneShotPreferences.isBoolean(featureSetting);
    }


    @Deprecated
    public void setEnable(OneShotPreferences.FeatureSetting featureSetting, boolean enable) {
        OneShotPreferences.setBoolean(featureSetting, enable);
    }

    /**
     * Starts a background cache scan only when the cache option is on and the storage permission
     * is held. Otherwise it returns false and logs which check failed. The task is kept so
     * stopScanCache can cancel it.
     */
    public boolean startScanCache(Context context, CacheScanTask.ScanListener scanListener) {
        boolean start = false;

        if (!isFeatureEnabled(OneShotPreferences.FeatureSetting.CACHE_CLEAR_ON)) {
            Logger2.d("scanCache is not available by option : OFF");
        } else if (!canRunClearCache()) {
            Logger2.d("scanCache is not available by WRITE_EXTERNAL_STORAGE : OFF");
        } else {
            Logger2.d("scanCache will run ...");
            scanCacheTask = new CacheScanTask(context, scanListener);
            scanCacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            start = true;
        }

        return start;
    }

    /**
     * clearOnCancel is called on the task before cancel(true) interrupts it. The field still
     * refers to the task afterwards.
     */
    public void stopScanCache() {
        Logger2.d("stopScanCache start");
        if (scanCacheTask != null) {
            scanCacheTask.clearOnCancel();
            scanCacheTask.cancel(true);
            Logger2.d("stopScanCache call to cancel");
        }
    }

    /**
     * Path for automatic runs that show the popup. It is refused while a popup service runs;
     * otherwise it calls executeOneShotOnClick with no click location and no widget view, so the
     * view is centered horizontally at a quarter of the screen height.
     */
    public synchronized boolean executeOneShot(TriggerType triggerType) {
        return !isPopupServiceRunning(triggerType) && executeOneShotOnClick(null, null, triggerType);
    }


    public void testSetClearAnimEnable(boolean enabled){
        this.testClearAnimEnabled = enabled;
    }
    public void testSetUnitTest(boolean unitTest) {
        this.unitTest = unitTest;
    }
    /**
     * Repeats only the no-animation branch of executeOneShotOnClick, without the toast. For
     * gesture or bar triggers with animation off and no run in progress it calls execute; every
     * other case returns false.
     */
    public boolean testExecuteOneShotOnClick(final OneShotClearWidget.ClickLocation cp, final OneShotView oneShotView, TriggerType type) {
        boolean isActionLauncherBarWidgetOrGesture = (TriggerType.LAUNCHER_BAR_WIDGET.equals(type) || TriggerType.GESTURE.equals(type));

        if(isActionLauncherBarWidgetOrGesture && !isClearAnimEnable() && !isRunning())// 애니메이션 처리안하는 경우(개별 액션처리)
            return execute(type);
        else
            return false;
    }

    /**
     * Reads the memory.clean.animation.enabled setting, which defaults to true, unless unit-test
     * mode overrides it.
     */
    public boolean isClearAnimEnable(){
        if(unitTest){
            return testClearAnimEnabled;
        }
        return Settings2.getSettingPreferences(context).getBoolean("memory.clean.animation.enabled", true);
    }

    /**
     * Starts a run together with its overlay, and returns false without doing anything while an
     * earlier overlay view is still attached. Gesture and bar triggers with animation off skip the
     * overlay: they show a start toast and call execute, refusing while running. In every other
     * case execute runs first. If it started, a OneShotView is placed, faded in and started with
     * the current RAM usage; if not, the overlay is dismissed after one second.
     */
    public synchronized boolean executeOneShotOnClick(final OneShotClearWidget.ClickLocation cp, final OneShotView oneShotView, TriggerType type) {
        Logger2.i(LogTag.ANIM_CTRL, "== executeOneShot > " + OneShotController.this.oneShotView + "/cp:" + cp);

        boolean start = false;

        /* Just Return because clean task is started already */
        if (!ViewHelper.isAttached(OneShotController.this.oneShotView)) {

            boolean isActionLauncherBarWidgetOrGesture = (TriggerType.LAUNCHER_BAR_WIDGET.equals(type) || TriggerType.GESTURE.equals(type));

            // 메모리 정리 위젯과 애니메이션 정리를 각각 다르게 작동할 경우의 처리
            if(isActionLauncherBarWidgetOrGesture && !isClearAnimEnable()){
                if(isRunning()){
                    return false; // 애니매이션 콜백처리 or 강제종료 이전에 touch할 방지. 해당 요청 액션 reject
                }
                Toast.makeText(context, context.getResources().getText(R.string.launcherbar_memory_manager_start), Toast.LENGTH_SHORT).show(); // 메시지 출력.
                return execute(type);
            }

            // WIDGET mode is the default for widget clicks and automatic runs. Gesture and bar
            // triggers switch to FULL below.
            OneShotView.Mode mode = OneShotView.Mode.WIDGET;

            // The tasks start before the view is built, so the cleanup goes ahead whether or not
            // the overlay can be shown.
            start = execute(type);

            // Remembered so the widget can be hidden while the overlay plays and shown again on
            // dismiss. It is null for calls from executeOneShot.
            OneShotController.this.widgetView = oneShotView;
            /* If it has not a permission, show a confirm dialog asking user
             * to allow ONESHOT feature to draw OneShot Widget */
            if (!canDrawOverlays(this.context)) {
                // The request dialog uses widgetView for its context and shows nothing when it is
                // null.
                showOverlayPermissionRequest();
                setRunning(false);
                return false;
            } else if (start && canDrawOverlays(this.context)) {

                boolean withAnimation = true;

                // When a click location is given, the dim backdrop is not faded in. Only runs
                // without one dim the launcher.
                if (cp != null) {
                    withAnimation = false;
                }

                if (TriggerType.LAUNCHER_BAR_WIDGET.equals(type) || TriggerType.GESTURE.equals(type)) {
                    /* 런처 상단 위젯/ 애니메이션 실행의 경우 위젯 모드아니도록 처리 */
                    mode = OneShotView.Mode.FULL;
                }

                // Computed after the mode is final, since FULL uses a 240 dp box and WIDGET a 200
                // dp box.
                final OneShotClearWidget.ClickLocation cLocation = computeOneShotPosition(cp, mode);

                /* Get the current memory info */
                MemoryInfo memInfo = MemoryUtils.getRamInfo(context);

                // A new view is built for each run. The attached-view check above keeps a second
                // view from being created while one is shown.
                OneShotController.this.oneShotView = new OneShotView(context, mode);
                OneShotController.this.oneShotView.set(0);
                OneShotController.this.oneShotView.setX(cLocation.x);
                OneShotController.this.oneShotView.setY(cLocation.y);
                Logger2.e(LogTag.ANIM_CTRL, "oneShotView start rate:" + memInfo.getUsedRate());
                // Tapping the view ends the run at once with completed true: the view shows the
                // current RAM usage and fades out in 180 ms.
                OneShotController.this.oneShotView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger2.e(LogTag.ANIM_CTRL, "oneShotView clicked!!!");
                        dismissOneShot(context, true);
                        // 즉시 종료하도록 처리
                    }
                });
                // When the view's own animation finishes, it is dismissed with completed false, so
                // it fades out in 350 ms without a new usage reading.
                OneShotController.this.oneShotView.setOnAnimationEndListener(new OneShotView.AnimationEndListener() {
                    @Override
                    public void onAnimationEnd() {
                        Logger2.e(LogTag.ANIM_CTRL, "oneShotView onAnimationEnd!!!");
                        dismissOneShot(context, false);
                    }
                });
                // Both fades use attach mode 1, so each view is added to the overlay container
                // when its fade starts.
                if (withAnimation)
                    animateView(createDimView(0.5f), true, 1, createOverlayLayoutParams(), 350);

                animateView(OneShotController.this.oneShotView, true, 1, createOverlayLayoutParams(), 350);
                // The view starts from the RAM usage read before it was created.
                OneShotController.this.oneShotView.start((int) memInfo.getUsedRate());

                Logger2.w(LogTag.ANIM_CTRL, "OneShot.anim CodinatedPointer's info:" + cLocation.toString());

                // Fades the source widget out while the overlay is shown. Attach mode 0 changes
                // only its alpha.
                setWidgetViewVisible(false);
            }

            // When execute refused, the overlay and busy flag are cleaned up after one second.
            // Handler() binds to the calling thread's looper, so the caller must be on a looper
            // thread.
            if(!start){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissOneShot(context, true);
                    }
                }, 1000);
            }
        }

        return start;
    }

    /**
     * Returns the existing dim view if there is one. Otherwise it makes a black view whose color
     * alpha is alpha × 255, so 0.5f gives 127. The argument has no effect on a reused view.
     */
    private View createDimView(float alpha) {
        View view;
        if (dimView != null) {
            view = dimView;
        }
        else {
            view = dimView = new View(context);
            dimView.setBackgroundColor(Color.argb((int) (alpha * 255), 0, 0, 0));
        }
        return view;
    }

    /**
     * Builds non-focusable, translucent, top-start window parameters. attachView only tests them
     * for null and adds the view with overlayLayoutParams, so their fields do not affect
     * placement.
     */
    private WindowManager.LayoutParams createOverlayLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        return layoutParams;
    }

    /**
     * Returns the top-left corner that centers the view box. Without a click location it centers
     * on the width and on a quarter of the height: on a 1080×1920 display with a 720 px box, x =
     * 540 − 360 = 180 and y = 480 − 360 = 120. With a location it centers on the clicked
     * rectangle, x = cp.x − size/2 + cp.width/2.
     */
    private OneShotClearWidget.ClickLocation computeOneShotPosition(OneShotClearWidget.ClickLocation cp, OneShotView.Mode mode) {
        OneShotClearWidget.ClickLocation newlocation = new OneShotClearWidget.ClickLocation();

        int widgetSize = (OneShotView.Mode.WIDGET == mode) ? 200 : 240;
        float viewsize = DisplayUnits.dpToPx(context, widgetSize);

        if (cp == null) {
            Point point = DisplayUnits.getDisplaySize(context);
            newlocation.x = point.x / 2 - viewsize / 2.0f;
            newlocation.y = point.y / 4 - viewsize / 2.0f;
        }
        else {
            newlocation.x = cp.x - viewsize / 2.0f;
            newlocation.y = cp.y - viewsize / 2.0f;

            newlocation.x += (cp.width / 2);
            newlocation.y += (cp.height / 2);

            Logger2.d(LogTag.ANIM_CTRL, "== getCordinatedPoint cp.x:" + cp.x + "/cp.y:" + cp.y + "/cp.width:" + cp.width + "/cp.height:" + cp.height + "/StatusBar:" + DisplayUnits.getStatusBarHeight(context));
        }
        return newlocation;
    }

    /**
     * Ends the overlay if one is attached: restores the widget, optionally shows the current RAM
     * usage, stops the view and fades out the view and the backdrop, taking 180 ms when completed
     * and 350 ms otherwise. The fields become null at once while the pending fades still hold the
     * views. The memory monitor refresh and the running reset happen every time, even with no
     * view.
     */
    private void dismissOneShot(Context context, boolean completed) {
        if (ViewHelper.isAttached(oneShotView)) {
            setWidgetViewVisible(true);
            if (completed) {
                MemoryInfo memInfo = MemoryUtils.getRamInfo(context);
                oneShotView.onCompleted((int) memInfo.getUsedRate(), null);
            }
            oneShotView.stop();
            // Attach mode -1 removes the whole overlay container when the fade ends, along with
            // any view still in it.
            animateView(dimView, false, -1, null, completed ? 180 : 350);
            animateView(oneShotView, false, -1, null, completed ? 180 : 350);
            dimView = null;
            oneShotView = null;
        }

        MemoryMonitor.getInstance().refresh();
        setRunning(false);
    }


    /**
     * Fades a view to alpha 1 or 0 over duration ms and ignores a null view. addOrRemove 1
     * attaches the view when the fade starts if it has no parent; -1 hides it and removes the
     * overlay when the fade ends; any other value only fades. The listener fixes the final alpha
     * when the fade ends or is cancelled.
     */
    private void animateView(final View view, final boolean visible, final int addOrRemove, final WindowManager.LayoutParams params, int duration) {
        if (view != null) {
            // A fade-in always starts from fully transparent.
            if (visible)
                view.setAlpha(0);

            // Cancelling first stops a fade already running on the same view, such as a fade-in
            // still playing when dismiss begins.
            view.animate().cancel();
            ViewPropertyAnimator animate = view.animate().alpha(visible ? 1 : 0).setDuration(duration);

            if (addOrRemove == 1) {
                if (animate != null) {
                    animate.withStartAction(new Runnable() {
                        @Override
                        public void run() {
                            // The parent check avoids adding a view that already sits in a
                            // hierarchy, which Android rejects with an exception.
                            if (view.getParent() == null) {
                                attachView(view, params);
                            }
                        }
                    });
                }
                else {
                    attachView(view, params);
                    return;
                }
            }
            else if (addOrRemove == -1) {
                if (animate != null) {
                    animate.withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            view.setVisibility(View.INVISIBLE);
                            // Null params make attachView clear and detach the whole overlay
                            // container, not just this view.
                            attachView(view, null);
                        }
                    });
                }
                else {
                    view.setVisibility(View.INVISIBLE);
                    attachView(view, null);
                    return;
                }
            }

            if (animate != null) {
                // Each view has a single ViewPropertyAnimator, so this listener replaces any
                // listener set by an earlier call on the same view.
                animate.setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        LauncherLog.d("OneShotController", "onAnimationEnd visible? " + visible + " addOrRemove? " + addOrRemove);
                        view.setAlpha(visible ? 1 : 0);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        LauncherLog.d("OneShotController", "onAnimation Cancel visible? " + visible + " addOrRemove? " + addOrRemove);
                        view.setAlpha(visible ? 1 : 0);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animate.start();
            }
            else {
                view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Non-null params attach the view, and null params remove the whole overlay. The container is
     * cleared only when it is newly attached to the launcher view, so the dim view and the overlay
     * view can sit in it together. If no launcher view is set, nothing is shown.
     */
    private void attachView(View view, WindowManager.LayoutParams params) {
        if (view != null) {
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (params != null) {
                try {
                    if (this.launcherView != null) {
                        // 런처 뷰 위에 overlay 컨테이너를 붙여 뷰를 표시
                        setOverlayClickTarget(view);
                        // The container must have no parent before launcherView.addView, or
                        // Android throws IllegalStateException. It is detached and cleared only
                        // when it is not already on the launcher view.
                        if (overlayContainer.getParent() != launcherView) {
                            removeOverlay();
                            launcherView.addView(overlayContainer);
                        }
                        // Each child fills the container with match-parent params. The OneShotView
                        // is placed by its own setX and setY values.
                        overlayContainer.addView(view, overlayLayoutParams);
                    }
                } catch (RuntimeException e) {
                    // Add failures, such as a view that already has a parent, are logged and not
                    // rethrown.
                    LauncherLog.w("OneShotController", "Failed to add view to window manager", e);
                }
            } else {
                try {
                    removeOverlay();
                } catch (IllegalArgumentException e) {
                    LauncherLog.w("OneShotController", "Failed to remove view from window mng", e);
                }
            }
        }
    }

    /**
     * Fades the widget view over 180 ms with attach mode 0, so it stays in its own layout. A null
     * widgetView is ignored.
     */
    private void setWidgetViewVisible(final boolean visible) {
        if (widgetView != null) {
            Logger2.d(LogTag.ANIM_CTRL, "== setWidgetViewVisible > visible : " + visible);
            animateView(widgetView, visible, 0, null, 180);
        }
    }

    /**
     * Shows a confirm dialog using the widget view's context. On confirm, on API 23 or later, it
     * opens the system overlay-permission screen for this package. FLAG_ACTIVITY_NEW_TASK is
     * needed because the start uses the application context.
     */
    private void showOverlayPermissionRequest() {
        if (widgetView != null) {
            String message = context.getResources().getString(R.string.oneshot_widget_permission_request_drawoverlays);
            ConfirmDialog dialog = new ConfirmDialog(widgetView.getContext(), message);
            dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm(boolean confirm) {
                    if (confirm && Build.VERSION.SDK_INT >= 23) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Do not use !
     *
     * @deprecated 자동클린 기능. 잠금 해제 시 메모리 클린이 되도록 하는 기능.
     */
    @Deprecated
    public static synchronized void executeIfNecessaryOnActionUnLock(Context context) {
        // 잠금해제사용&이전모드가 잠금화면모드이냐를 확인
        if (OneShotPreferences.isBoolean(OneShotPreferences.AutoCleanSetting.AUTOCLEAN_ON_UNLOCK)
                && ScreenState.getInstance().wasInScreenKeyguardLockMode()) {
            OneShotController oneShot = OneShotController.getInstance();
            // With the popup option on, executeOneShot shows the overlay; otherwise execute cleans
            // without it. Both paths still pass through the auto-clean gate in execute.
            if (OneShotPreferences.isBoolean(OneShotPreferences.AutoCleanSetting.AUTOCLEAN_ON_ACTIVE_POPUP)) {
                oneShot.executeOneShot(TriggerType.AUTOCLEAN_UNLOCK);
            } else {
                oneShot.execute(TriggerType.AUTOCLEAN_UNLOCK);
            }
        }
    }

    /**
     * 자동 메모리 클린 On 설정 후 잠금화면 진입 시 실행(잠금화면 preference on설정 시)
     * @param context
     */
    public static synchronized void executeIfNecessaryOnActionScreenOff(Context context) {
        // Makes the same popup-or-silent choice as the unlock handler, triggered by the screen-off
        // option alone.
        if (OneShotPreferences.isBoolean(OneShotPreferences.AutoCleanSetting.AUTOCLEAN_ON_SCREEN_OFF)) {
            OneShotController oneShot = OneShotController.getInstance();
            if (OneShotPreferences.isBoolean(OneShotPreferences.AutoCleanSetting.AUTOCLEAN_ON_ACTIVE_POPUP)) {
                oneShot.executeOneShot(TriggerType.AUTOCLEAN_SCREEN_OFF);
            } else {
                oneShot.execute(TriggerType.AUTOCLEAN_SCREEN_OFF);
            }
        }
    }

    /**
     * 메모리 사용량이 일정값 이상일 때 실행 조건. 음수가 넘어오면 현재 사용률을 직접 구한다.
     */
    public static synchronized void executeIfNecessaryOnMemoryUsage(Context context, int usageRate) {
        // Three gates apply in turn: the option, a stored cool-down since the last automatic
        // low-memory run, and the usage threshold.
        if (OneShotPreferences.isBoolean(OneShotPreferences.AutoCleanSetting.AUTOCLEAN_ON_LOW_MEMORY)) {
            // 실행시간이 일정 내일인경우. check
            if (DateHelper.isTimeWithinDuration(OneShotPreferences.getLong(OneShotPreferences.LastExecutionSetting.EXECUTE_LAST_DATETIME_AUTO_MEMORYCLEAN), DateHelper.getMillis(), OneShotConfig.MemorySettings.LOW_MEMORY_INTERVAL_TIMELIMIT)) {
                Logger2.d("executeIfNecessaryOnMemoryUsage rejected by the restrict for duration time to execute");
            } else {
                if (usageRate < 0) {
                    final MemoryInfo memInfo = MemoryUtils.getRamInfo(context);
                    usageRate = MemoryInfo.getCommonwayMemoryUsageRate(memInfo.ramAvail, memInfo.ramTotal);
                }

                // The threshold test is inclusive, so a rate equal to LOW_MEMORY_VALUE triggers a
                // run.
                if (usageRate >= OneShotConfig.MemorySettings.LOW_MEMORY_VALUE) {
                    boolean isExecuted = false;

                    Logger2.d("executeIfNecessaryOnMemoryUsage will execute...");
                    OneShotController oneShot = OneShotController.getInstance();
                    if (OneShotPreferences.isBoolean(OneShotPreferences.AutoCleanSetting.AUTOCLEAN_ON_ACTIVE_POPUP)) {
                        isExecuted = oneShot.executeOneShot(TriggerType.AUTOCLEAN_MEMORY_LOW);
                    } else {
                        isExecuted = oneShot.execute(TriggerType.AUTOCLEAN_MEMORY_LOW);
                    }

                    if (isExecuted) {
                        Logger2.d("executeIfNecessaryOnMemoryUsage has execute.");
                        // The cool-down time is written only when a run actually started, so a
                        // refused run lets the next report try again.
                        OneShotPreferences.setLong(OneShotPreferences.LastExecutionSetting.EXECUTE_LAST_DATETIME_AUTO_MEMORYCLEAN, DateHelper.getMillis());
                    } else {
                        Logger2.d("executeIfNecessaryOnMemoryUsage has not execute.");
                    }
                }
            }
        }
    }

    /**
     * Locks the controller as well as setting the atomic flag, so the write waits for any
     * synchronized method in progress to finish.
     */
    public void setRunning(boolean running) {
        synchronized (this) {
            this.running.set(running);
        }
    }

    public synchronized boolean isRunning() {
        return this.running.get();
    }


    /**
     * Creates the overlay container if needed and forwards its clicks to the given view.
     *
     * @param target The view to click when the overlay is clicked.
     */
    private void setOverlayClickTarget(final View target) {
        if (overlayContainer == null) {
            overlayContainer = new FrameLayout(context);
            overlayContainer.setClickable(true);
            // -1 is MATCH_PARENT for both width and height, so every view added with these params
            // fills the container.
            overlayLayoutParams = new FrameLayout.LayoutParams(-1, -1);
        }
        // The listener is replaced on every attach, so taps on the container go to the view
        // attached last. For the OneShotView, that tap dismisses the overlay.
        overlayContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (target != null) {
                    target.callOnClick();
                }
            }
        });
    }

    /**
     * Removes the overlay view, if existing, and if
     * present in it's hierarchy.
     *
     */
    private void removeOverlay() {
        // Children are removed before the container is detached, so the next attach starts with an
        // empty container.
        if (overlayContainer != null) {
            overlayContainer.removeAllViews();

            if (ViewHelper.isAttached(overlayContainer)) {
                ViewGroup parent = (ViewGroup) overlayContainer.getParent();
                if (parent != null) {
                    parent.removeView(overlayContainer);
                }

            }
        }
    }

    /**
     * Detaches and drops the container and the launcher view reference. A later run creates a new
     * container but shows nothing until setLauncherView is called again.
     */
    public void release() {
        removeOverlay();

        overlayContainer = null;
        launcherView = null;
    }

}
