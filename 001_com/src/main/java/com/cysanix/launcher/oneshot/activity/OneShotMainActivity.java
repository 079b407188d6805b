/*
 * Runs a one-tap cleaning screen with up to three arc gauges for memory, processes and cache.
 * While resumed, a timer task posts device status to the handler once a second, and a cache scan
 * reports progress through listener callbacks that hop onto the UI thread. A tap passes
 * canStartTask, puts the gauges into the tasking state and calls the controller's execute. The
 * controller's completion listener starts the main view's finishing animation; when that ends, the
 * results are written to the gauges and the states are reset three seconds later. The scanState,
 * scanCanceled and permissionRequestPending fields coordinate these paths.
 */
package com.cysanix.launcher.oneshot.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.cardui.smartpage.permission.PermissionPageController;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.oneshot.OneShotController;
import com.cysanix.launcher.oneshot.OneShotController.TriggerType;
import com.cysanix.launcher.oneshot.OneShotPreferences;
import com.cysanix.launcher.oneshot.OneShotPreferences.FeatureSetting;
import com.cysanix.launcher.oneshot.cleanup.AppListManager;
import com.cysanix.launcher.oneshot.cleanup.CacheScanTask.ScanListener;
import com.cysanix.launcher.oneshot.cleanup.StorageUtils;
import com.cysanix.launcher.oneshot.cleanup.StorageUtils.StorageType;
import com.cysanix.launcher.oneshot.ui.AnimationListenerAdapter;
import com.cysanix.launcher.oneshot.ui.CompletionListener;
import com.cysanix.launcher.oneshot.ui.CleanProgressPresenter;
import com.cysanix.launcher.oneshot.ui.CleanProgressPresenter.CleanState;
import com.cysanix.launcher.oneshot.ui.CleanProgressPresenter.ResourceKind;
import com.cysanix.launcher.oneshot.process.MemoryInfo;
import com.cysanix.launcher.oneshot.process.MemoryCleanStats;
import com.cysanix.launcher.oneshot.process.MemoryCleanStats.ClearType;
import com.cysanix.launcher.oneshot.process.ProcessCounts;
import com.cysanix.launcher.oneshot.monitor.StatusPollTask;
import com.cysanix.launcher.oneshot.helper.DisplayUnits;
import com.cysanix.launcher.oneshot.helper.Logger2;
import com.cysanix.launcher.oneshot.helper.Logger2.LogTag;
import com.cysanix.launcher.oneshot.view.ArcProgress;
import com.cysanix.launcher.oneshot.view.ConfirmDialog;
import com.cysanix.launcher.oneshot.view.ConfirmDialog.OnConfirmListener;
import com.cysanix.launcher.oneshot.view.OneShotMainView;
import com.cysanix.launcher.oneshot.view.ViewAnimations;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public class OneShotMainActivity extends BaseOneShotActivity {

	/**
	 * Scan progress as seen by this screen; isRun is true for START and TASKING, and canStartTask
	 * refuses to clean in either state.
	 */
	private enum ScanState {
		IDLE, START, TASKING, COMPLETE;

		public boolean isRun() {
			return START.equals(this) || TASKING.equals(this);
		}
	}

	/**
	 * Set to TASK_ON when a clean is started from the main view and back to TASK_OFF when the
	 * completion animation ends.
	 */
	private enum TaskState {
		TASK_ON, TASK_OFF;
	}

	private Context appContext;
	private ArcProgress processProgress, cacheProgress, memoryProgress;
	private OneShotMainView mainView;
	private CleanProgressPresenter progressController;

	private TextView notificationView;
	private View cleaningStatusView;
	private OneShotController oneShotManager;
	private TextView lastExecutedView;

	private TaskState taskState = TaskState.TASK_OFF;
	private ScanState scanState = ScanState.IDLE;
	/**
	 * Starts true and is cleared in initViews on API 23 and above; it guards every use of the
	 * cache gauge and the cache scan.
	 */
	private boolean cacheArcEnabled = true;
	/**
	 * Set by canStartTask and consumed by requestCachePermission, which runs after the status
	 * popup animation ends.
	 */
	private boolean permissionRequestPending = false;
	/**
	 * Shared with the scan listener; once set, later progress and completion callbacks are logged
	 * and ignored until startCacheScan(true) clears it.
	 */
	private AtomicBoolean scanCanceled = new AtomicBoolean(false);

	private Timer timer;
	private StatusPollTask scanTimerTask;
	//사라지지 않음
	private boolean suppressFinishOnLeave;

	/**
	 * On API 24 and above, leaving the screen by a user action finishes the activity, unless the
	 * one-shot suppress flag is set; that flag is cleared here.
	 */
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();

		if (Build.VERSION.SDK_INT >= 24) {
			if (suppressFinishOnLeave) {
				suppressFinishOnLeave = false;
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oneshot_main);

		appContext = getApplicationContext();
		oneShotManager = OneShotController.getInstance();
		progressController = new CleanProgressPresenter(this);

		// initViews must run before initStatus, because initStatus reads mainView and the gauges
		// that initViews looks up.
		initViews();
		initStatus();
		initOneShotManager();
		super.initPopupMenu();

		Intent intent = getIntent();
		int widgetId = -1;
		if (intent != null) {
			widgetId = intent.getIntExtra("homeWidgetId", -1);
			// A launch from the home widget carries a widget id other than -1 and increments an
			// integer counter in private preferences; apply writes the change asynchronously.
			if (widgetId != -1) {
				SharedPreferences sp = getApplicationContext().getSharedPreferences(
						"", MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				int cnt = sp.getInt("", 0);
				ed.putInt("", ++cnt);
				ed.apply();
			}
		}
	}

	@Override
	protected Class<?> getCurrentClass() {
		return OneShotMainActivity.class;
	}

	@Override
	protected void onResume() {
		super.onResume();
		//OneshotMainViews 초기화.
		resetMemoryView();
		setupPopupMenuButton();
		startCacheScan(true);
	}

	@Override
	protected void onPause()
	{
		// Undoes onResume: stops polling and the scan, stops the controller and halts any running
		// animation.
		super.onPause();
		stopTimer();
		stopCacheScan();
		oneShotManager.stop();
		stopMainAnimation();
	}

	/**
	 * Starts status polling rather than any menu: the task first posts to the handler after 1000
	 * ms and then every 1000 ms. A new Timer is created on each resume, and the previous one is
	 * cancelled in onPause.
	 */
	private void setupPopupMenuButton()
	{
		// polling
		scanTimerTask = new StatusPollTask(this, handler);
		timer = new Timer();
		timer.schedule(scanTimerTask, 1000, 1000);
	}

	/**
	 * Null-checked and nulls its fields, so the calls from both onPause and onDestroy are
	 * harmless.
	 */
	private void stopTimer()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		if (scanTimerTask != null)
		{
			scanTimerTask.cancel();
			scanTimerTask = null;
		}
	}

  	@Override
	public void onBackPressed()
	{
  		// Back first closes the permission page if it is showing, and only otherwise leaves the
  		// activity.
  		if (PermissionPageController.getInstance().isShowing())
  		{
  			PermissionPageController.getInstance().hidePermissionPage();
  		} else
  		{
  			super.onBackPressed();
  		}
	}

  	@Override
  	protected void onDestroy()
  	{
		super.onDestroy();
		stopTimer();
		stopCacheScan();
		oneShotManager.stop();
		// Removes the completion listener so that the controller instance no longer calls back
		// into this activity's views.
		oneShotManager.setOnTaskCompleteListener(null);
	}

	/**
	 * Init the oneshot manager.
	 */
	private void initOneShotManager() {
		AppListManager.getInstance().init(this);
	}

	/**
	 * Reset the all status.
	 */
	private void resetTaskStates() {
		// Called three seconds after the completion animation; it returns the gauges to idle and
		// then calls startCacheScan(false), which does nothing while a cancel is pending.
		progressController.updateOn(CleanState.CLEAN_IDLE, ResourceKind.MEMORY);
		progressController.updateOn(CleanState.CLEAN_IDLE, ResourceKind.PROCESS);
		if (cacheArcEnabled) {
			progressController.updateOn(CleanState.CLEAN_IDLE, ResourceKind.CACHE);
		}
		// start cache scan again.
		startCacheScan(false);
	}

	/**
	 * 전체적인 메인화면을 그리는함수
	 */
	private void initViews() {
		// From API 23 the cache gauge is hidden. The remaining two gauges get mirrored margins to
		// centre them: memory gets 61dp left and 23dp right, and process gets 23dp left and 61dp
		// right.
		if (Build.VERSION.SDK_INT >= 23) {
			cacheArcEnabled = false;
		}
		lastExecutedView = (TextView) findViewById(R.id.tv_execute_register_on);
		lastExecutedView.setVisibility(View.GONE);
		memoryProgress = (ArcProgress) findViewById(R.id.arc_pg_memory);
		processProgress = (ArcProgress) findViewById(R.id.arc_pg_process);
		cacheProgress = (ArcProgress) findViewById(R.id.arc_pg_cache);

		memoryProgress.setType(MemoryCleanStats.ClearType.ClearMemory);
		processProgress.setType(MemoryCleanStats.ClearType.ClearProcess);

		if (cacheProgress != null) {
			cacheProgress.setType(MemoryCleanStats.ClearType.ClearCache);
			if (!cacheArcEnabled) {
				cacheProgress.setVisibility(View.GONE);
				// Notify must resize the position of arc layouts in case of API Level is above 23.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) memoryProgress.getLayoutParams();
				lp.leftMargin = (int) DisplayUnits.dpToPx(appContext, 61);
				lp.rightMargin = (int) DisplayUnits.dpToPx(appContext, 23);
				memoryProgress.setLayoutParams(lp);
				// Adjust too.
				LinearLayout.LayoutParams lpp = (LinearLayout.LayoutParams) processProgress.getLayoutParams();
				lpp.rightMargin = lp.leftMargin;
				lpp.leftMargin = lp.rightMargin;
				processProgress.setLayoutParams(lpp);
			} else {
				// The cache toggle saves CACHE_CLEAR_ON, then either restarts the scan or cancels
				// it.
				cacheProgress.setOnCheckedChangeListener(new ArcProgress.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(boolean checked) {
						OneShotPreferences.setBoolean(FeatureSetting.CACHE_CLEAR_ON, checked);
						progressController.updateOn(CleanState.CLEAN_IDLE, ResourceKind.CACHE);
						if (checked) {
							startCacheScan(true);
						} else {
							stopCacheScan();
						}
						logToggleEvent("OneShot clear cache active", checked);
					}

				});
			}
		}

		// The presenter receives all three gauges, including a hidden cache gauge, and each gauge
		// is put into the idle state.
		progressController.setArcProgressBar(memoryProgress, processProgress, cacheProgress);
		progressController.updateOn(CleanState.CLEAN_IDLE, ResourceKind.MEMORY);
		progressController.updateOn(CleanState.CLEAN_IDLE, ResourceKind.CACHE);
		progressController.updateOn(CleanState.CLEAN_IDLE, ResourceKind.PROCESS);
		// With only two gauges shown, the memory gauge is forced on.
		if (cacheArcEnabled == false) {
			memoryProgress.setAlwaysOn(true);
		}
		// When the state(on/off) is changed, update the controller status.
		memoryProgress.setOnCheckedChangeListener(new ArcProgress.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(boolean checked) {
				OneShotPreferences.setBoolean(FeatureSetting.BOOST_MEMORY_ON, checked);
				progressController.updateOn(CleanState.CLEAN_IDLE, ResourceKind.MEMORY);
				logToggleEvent("OneShot memory active", checked);
			}

		});
		processProgress.setOnCheckedChangeListener(new ArcProgress.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(boolean checked) {
				OneShotPreferences.setBoolean(FeatureSetting.HIBERNATE_APP_ON, checked);
				progressController.updateOn(CleanState.CLEAN_IDLE, ResourceKind.PROCESS);
				logToggleEvent("OneShot close app active", checked);
			}

		});

		mainView = (OneShotMainView) findViewById(R.id.oneshot_main_view);
		mainView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The main view is made unclickable until the completion listener, the animation
				// end or a 10-second fallback makes it clickable again.
				if (canStartTask()){
					taskState = TaskState.TASK_ON;
					progressController.updateOn(CleanState.CLEAN_TASKING, ResourceKind.MEMORY);
					progressController.updateOn(CleanState.CLEAN_TASKING, ResourceKind.PROCESS);
					progressController.updateOn(CleanState.CLEAN_TASKING, ResourceKind.CACHE);
					mainView.start();
					mainView.setClickable(false);
					enableClickAfterDelay(mainView, 10000);
					oneShotManager.execute(TriggerType.USER_CLICK);
					updateLastExecutedView();
					AppEventTracker.logEvent(getApplicationContext(),
							"OneShot main cleaning click");
				}
			}

		});
		mainView.setOnAnimationCompletedListener(new OneShotMainView.OnAnimationCompletedListener() {

			@Override//아끽 끝났습니다.
			public void onAnimationCompleted() {
				mainView.setClickable(true);
				// The popup's animation end triggers requestCachePermission, so a pending
				// permission dialog appears only after a clean.
				showPopupMenu(cleaningStatusView);
				progressController.updateOn(CleanState.CLEAN_DONE, ResourceKind.MEMORY);
				progressController.updateOn(CleanState.CLEAN_DONE, ResourceKind.PROCESS);
				progressController.updateOn(CleanState.CLEAN_DONE, ResourceKind.CACHE);

				// set the task result.
				MemoryCleanStats stats = oneShotManager.getOneShotTaskResult();
				// Profit values for memory and cache are bytes, converted to whole MB; for example
				// 52428800 / 1048576 = 50. The process value is a count and is used as is.
				int valueMemory = (int) (stats.getProfitValue(ClearType.ClearMemory) / 1048576L);
				int valueCache = (int) (stats.getProfitValue(ClearType.ClearCache) / 1048576L);
				int valueProcess = (int) (stats.getProfitValue(ClearType.ClearProcess));
				if (OneShotPreferences.isBoolean(FeatureSetting.BOOST_MEMORY_ON)) {
					memoryProgress.setValue(valueMemory);
				}
				if (OneShotPreferences.isBoolean(FeatureSetting.HIBERNATE_APP_ON)) {
					processProgress.setValue(valueProcess);
				}
				if (cacheArcEnabled) {
					cacheProgress.setValue(valueCache);
				}
				taskState = TaskState.TASK_OFF;
				// 3 sec show and reset all state.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						resetTaskStates();
					}

				}, 3000);
			}

		});
		oneShotManager.setOnTaskCompleteListener(new CompletionListener() {

			@Override
			public void onComplete() {
				MemoryCleanStats stats = oneShotManager.getOneShotTaskResult();
				mainView.setClickable(true);
				mainView.onCompleted(stats.getProfitValueRate(ClearType.ClearMemory));
			}

		});


		cleaningStatusView = findViewById(R.id.iv_cleaning_status);
		cleaningStatusView.setVisibility(View.INVISIBLE);
		notificationView = (TextView) findViewById(R.id.tv_notification_msg);
		// The tag is keyed by the string's hashCode. Here it holds 3, which routes taps to the app
		// management screen; the values 1 and 2 would route to the setup screen.
		notificationView.setTag("TAG_INDEX_TO_GO".hashCode(), Integer.valueOf(3));
		notificationView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) notificationView.getTag("TAG_INDEX_TO_GO".hashCode());
				switch (position) {
				case 1:
				case 2:
					Intent intent = new Intent(OneShotMainActivity.this, OneShotSetupActivity.class);
					startActivity(intent);
					AppEventTracker.logEvent(getApplicationContext(),
							"OneShot main auto cleaning area click");
					break;
				case 3:
					Intent i = new Intent(OneShotMainActivity.this,
							OneShotManageAppActivity.class);
					startActivity(i);
					AppEventTracker.logEvent(getApplicationContext(),
							"OneShot unused area click");
					break;
				default:
					break;

				}
				// Keeps onUserLeaveHint from finishing this activity when it is left for the
				// activity just started.
				if (Build.VERSION.SDK_INT >= 24){
					suppressFinishOnLeave = true;
				}
			}
		});

	}

	/**
	 * The storage totals and free sizes are only logged. The gauges take their on/off state from
	 * saved preferences and start at zero.
	 */
	private void initStatus() {
		StorageUtils util = new StorageUtils();
		long internalTotalSize = util.getTotalMemorySize(StorageType.INTERNAL);
		long externalTotalSize = util.getTotalMemorySize(StorageType.EXTERNAL);
		long internalFreeSize = util.getFreeMemorySize(StorageType.INTERNAL);
		long externalFreeSize = util.getFreeMemorySize(StorageType.EXTERNAL);
		Logger2.i(LogTag.CLEAR_CACHE, "StorageStatus - internalFreeSize:" + internalFreeSize + " / internalTotalSize:" + internalTotalSize + "/ externalFreeSize:" + externalFreeSize + " / externalTotalSize:" + externalTotalSize);
		mainView.setMemorySize(0);
		memoryProgress.setChecked(OneShotPreferences.isBoolean(FeatureSetting.BOOST_MEMORY_ON));
		memoryProgress.setValue(0);
		if (cacheArcEnabled) {
			cacheProgress.setChecked(OneShotPreferences.isBoolean(FeatureSetting.CACHE_CLEAR_ON));
			cacheProgress.setValue(0);
		}
		processProgress.setChecked(OneShotPreferences.isBoolean(FeatureSetting.HIBERNATE_APP_ON));
		processProgress.setValue(0);
		updateLastExecutedView();
	}

	/**
	 * Whether at least one of the three clean tasks is enabled.
	 */
	private boolean isAnyTaskSelected() {
		return OneShotPreferences.isBoolean(FeatureSetting.BOOST_MEMORY_ON)
				|| OneShotPreferences.isBoolean(FeatureSetting.HIBERNATE_APP_ON)
				|| OneShotPreferences.isBoolean(FeatureSetting.CACHE_CLEAR_ON);
	}

	/**
	 * Request the permission if it need, and tell the denied reason if it can not start.
	 */
	private boolean canStartTask() {
		if (!isAnyTaskSelected()) {
			Logger2.w("Not any task is selected so that do nothing.");
			return false;
		}
		if (scanState.isRun()) {
			Logger2.w("If cache scanning still works? then wait for a while.");
			Utilities.showToast(this, getResources().getString(R.string.oneshot_mainview_cache_tasking), Toast.LENGTH_LONG).show();
			// Marks a permission request even though the clean is refused, so the next completed
			// clean will prompt if the cache permission is still missing.
			permissionRequestPending = true;
			return false;
		}
		if (oneShotManager.isAnyTaskStarted()) {
			Logger2.w("If any clear task has started? then wait for a while.");
			Utilities.showToast(this, getResources().getString(R.string.oneshot_mainview_clean_tasking), Toast.LENGTH_LONG).show();
			return false;
		}
		if (OneShotPreferences.isBoolean(FeatureSetting.CACHE_CLEAR_ON) && !oneShotManager.canRunClearCache()) {
			permissionRequestPending = true;
		}
		return true;
	}

	private void requestCachePermission() {
		// The flag is cleared before the dialog is shown, so each pending request produces one
		// dialog. A yes opens the permission page for external storage write access.
		if (permissionRequestPending && !oneShotManager.canRunClearCache()) {
			permissionRequestPending = false;
			String msg = getResources().getString(R.string.oneshot_permission_request_cache);
			ConfirmDialog dialog = new ConfirmDialog(this, msg);
			dialog.setOnConfirmListener(new OnConfirmListener() {

				@Override
				public void onConfirm(boolean yesNo) {
					if (yesNo) {
						PermissionPageController.getInstance().showPermissionPage(OneShotMainActivity.this, new String[] {
								android.Manifest.permission.WRITE_EXTERNAL_STORAGE
						}, true);
					}
				}

			});
			dialog.show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// All permission results are routed to the permission page controller, which owns the
		// request.
		PermissionPageController.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	/** Reset the memory display size. */
	private void resetMemoryView() {
		if (mainView != null) {
			mainView.setMemorySize(0);
		}
	}

	/** Stop the main animation. */
	private void stopMainAnimation() {
		if (mainView != null && mainView.isRunning()) {
			mainView.stop();
		}
	}

	private void updateLastExecutedView() {
		// Looks up tv_last_executed on every call; this is a different view from lastExecutedView,
		// which initViews hides. The text reads "title : date-time" and is shown only when a run
		// has been recorded.
		TextView lastExecuteView = (TextView) findViewById(R.id.tv_last_executed);
		String title = getResources().getString(R.string.oneshot_mainview_last_modify);
		if (oneShotManager.hasExecutedTimeRecord()) {
			lastExecuteView.setText(String.format("%s : %s", title, oneShotManager.getLastRecordedExecuteDateTime()));
			lastExecuteView.setVisibility(View.VISIBLE);
		} else {
			lastExecuteView.setVisibility(View.INVISIBLE);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case StatusPollTask.MSG_DEVICE_STATUS_UPDATE_MEMORY: {
				// Polled memory is ignored while a clean runs and during the presenter's done
				// moment, so the result values are not overwritten.
				if (!progressController.isCleanTaskDoneMoment() && !oneShotManager.isAnyTaskStarted() && msg.obj instanceof MemoryInfo) {
					MemoryInfo info = (MemoryInfo) msg.obj;
					if (OneShotPreferences.isBoolean(OneShotPreferences.FeatureSetting.BOOST_MEMORY_ON)) {
						// in MB.
						memoryProgress.setMax((int) (info.ramTotal / 1048576L));
						memoryProgress.setValue((int) (info.getUsageMemory() / 1048576L));
					}
					mainView.setMemorySize((int) info.getUsedRate());
					Logger2.v("MemoryStatus max:" + info.ramTotal + "/avail:" + info.ramAvail + "/used-rate:" + (int) info.getUsedRate());
				}
				break;
			}
			case StatusPollTask.MSG_DEVICE_STATUS_UPDATE_PROCESS:
				// When closing apps is off, process updates are dropped entirely; returning here
				// has the same effect as the break.
				if (!OneShotPreferences.isBoolean(OneShotPreferences.FeatureSetting.HIBERNATE_APP_ON)) {
					return;
				}
				if (!progressController.isCleanTaskDoneMoment() && !oneShotManager.isAnyTaskStarted() && msg.obj instanceof ProcessCounts) {
					ProcessCounts summary= (ProcessCounts)msg.obj;
					// The gauge shows user processes out of all running processes, for example 12
					// of 40.
					processProgress.setMax(summary.countRunningProcess);
					processProgress.setValue(summary.countUserProcess);
					Logger2.v("ProcessSummary max:" + summary.countRunningProcess + "/user:" + summary.countUserProcess);
				}
				break;
			}
		}

	};

	private void showPopupMenu(View view) {
		// Scales the view by 2.0 over 1000 ms, then checks for a pending cache permission. A null
		// view skips both the animation and the permission check.
		if (view != null) {
			ViewAnimations.scaleAnimView(view, 2.0f, 1000, new AnimationListenerAdapter() {

				@Override
				public void onAnimationEnd(Animation animation) {
					requestCachePermission();
				}

			});
		}
	}

	/**
	 * Make the view clickable again after a fixed delay of 10 seconds; the interval argument is not used.
	 */
	private void enableClickAfterDelay(final View view, long interval) {
		view.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (view != null) {
					view.setClickable(true);
				}
			}

		}, 10000);
	}

	private void stopCacheScan() {
		// The cancel flag is set before the scan is stopped, so callbacks still in flight see it
		// and do nothing. Resetting to IDLE means canStartTask stops blocking on the scan.
		scanCanceled.set(true);
		oneShotManager.stopScanCache();
		scanState = ScanState.IDLE;
	}

	/**
	 * Start the cache scanning process.
	 * @param restart clear a previous cancel request before scanning
	 */
	private void startCacheScan(final boolean restart) {
		if (cacheArcEnabled) {
			if (restart) {
				scanCanceled.set(false);
			}
			// With restart false, as after a clean, a cancel left by the cache toggle or by
			// onPause prevents a new scan.
			if (!scanCanceled.get()) {
				StorageUtils util = new StorageUtils();
				final long totalSize = util.getTotalMemorySize(StorageType.INTERNAL);
				oneShotManager.startScanCache(this, new ScanListener() {
					// Makes the gauge's maximum equal to the total count reported by the first
					// progress callback.
					boolean maxSet = false;

					@Override
					public void onStarted() {
						Logger2.d(LogTag.SCAN_APP, "OnScanCacheListener - onStart");
						scanState = ScanState.START;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								cacheProgress.setValue(0);
								progressController.updateOn(CleanState.CACHE_SEARCH_ON, ResourceKind.CACHE);
							}

						});
					}

					@Override
					public void onScanning(final int cntScanned, final int cntTotal, long size) {
						// The task rate is a percentage of items scanned, for example 25 of 200
						// gives 12.5. Both rates appear only in the log.
						final double rateTask = ((double)cntScanned / cntTotal) * 100;
						final double rateSize = ((double)size / totalSize) * 100;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (!maxSet) {
									maxSet = true;
									cacheProgress.setMax(cntTotal);
								}
								if (scanCanceled.get()) {
									Logger2.d(LogTag.SCAN_APP, "OnScanCacheListener - onScanning - canceled!");
								} else {
									Logger2.d(LogTag.SCAN_APP, "OnScanCacheListener - onScanning cntScanned:" + cntScanned + " / cntTotal:" + cntTotal + "/rateTask:" + rateTask + "/rateSize:" + rateSize);
									cacheProgress.setValue(cntScanned);
									scanState = ScanState.TASKING;
								}
							}

						});

					}

					@Override
					public void onComplete(final long cacheSize) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (scanCanceled.get()) {
									Logger2.d(LogTag.SCAN_APP, "OnScanCacheListener - onComplete - canceled!");
								} else {
									// On completion, the value and the maximum are both set to the
									// cache size in MB, so the arc reads full. For example,
									// 157286400 bytes gives 150.
									int cacheSizeMB = (int) (cacheSize / 1048576L);
									cacheProgress.setSuffixText("MB");
									cacheProgress.setValue(cacheSizeMB);
									cacheProgress.setMax(cacheSizeMB);
									progressController.updateOn(CleanState.CACHE_SEARCH_DONE, ResourceKind.CACHE);
									scanState = ScanState.COMPLETE;
									Logger2.d(LogTag.SCAN_APP, "OnScanCacheListener - onComplete - cacheSize:" + cacheSize);
								}
							}

						});
					}

					@Override
					public void onCanceled(long cacheSize) {
						Logger2.d(LogTag.SCAN_APP, "OnScanCacheListener - onCanceled");
					}

				});
			}
		}
	}

}
