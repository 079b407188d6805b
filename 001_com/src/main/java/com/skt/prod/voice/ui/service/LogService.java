/*
 * Shows a movable overlay panel that lists log lines sent by LogReceiver. onCreate inflates the
 * panel and adds it as a full-width window whose height comes from
 * ScreenScaler.convertHeight(400). It then wires the close icon to stop the service and sets up
 * the drag handler and the list. onStartCommand turns a LogShow intent into one entry, and a
 * LogNLU intent into a framed block of the action and its entity pairs. addLog posts each entry to
 * the main thread after 100 ms and scrolls to it. onDestroy removes the window.
 */
package com.skt.prod.voice.ui.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.skt.prod.voice.ui.R;
import com.skt.prod.voice.ui.recycler.LogItemDecoration;
import com.skt.prod.voice.ui.recycler.adapter.LogAdapter;
import com.skt.prod.voice.ui.recycler.model.LogData;
import com.skt.prod.voice.ui.util.Logger2;
import com.skt.prod.voice.ui.util.ScreenScaler;

import java.util.ArrayList;

public class LogService extends BaseService {
	private final static String TAG = LogService.class.getSimpleName();
	private RecyclerView mLogList;
	private LogAdapter mLogAdapter;
	private View mLogView;

	@Override
	public void onCreate() {
		super.onCreate();
		Logger2.d(TAG, "onCreate()");
		createView();
	}

	@Override
	public void onDestroy() {
		// The panel was added with addView in createView, so it has to be removed here or it would
		// outlive the service.
		if (mLogView != null) {
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(mLogView);
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger2.d(TAG, "onStartCommand()");

		if (intent != null) {
			if (intent.getAction().equals("android.action.LogShow")) {
				Logger2.d(TAG, "log show");

				String tag = intent.getStringExtra("tag");
				String msg = intent.getStringExtra("msg");
				String color = intent.getStringExtra("color");

				// All three extras must be non-empty; a message missing any one of them is dropped
				// without a log line.
				if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg) && !TextUtils.isEmpty(color)) {
					addLog(tag, msg, color);
				}
			} else if (intent.getAction().equals("android.action.LogNLU")) {
				Logger2.d(TAG, "log show nlu");

				String action = intent.getStringExtra("action");
				ArrayList<String> entityType = intent.getStringArrayListExtra("entity_type");
				ArrayList<String> entityText = intent.getStringArrayListExtra("entity_text");

				// Without an action the whole NLU block is skipped, even if entity lists were
				// sent.
				if (TextUtils.isEmpty(action)) {
					Logger2.e(TAG, "log nlu not show");
				} else {
					addLog("NLU Result", "--------------------------------------------------------", "#0000FF");
					addLog("Action", action, "#0000FF");

					if (entityType != null) {
						// The type and text lists are read at the same index, so entry i of each
						// forms one pair, and the size of the type list sets how many pairs there
						// are.
						for (int i = 0; i < entityType.size(); i++) {
							addLog("Type", entityType.get(i), "#0000FF");
							addLog("Text", entityText.get(i), "#0000FF");
						}
					}

					addLog("NLU Result", "--------------------------------------------------------", "#0000FF");
				}
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger2.d(TAG, "onBind()");
		return null;
	}

	private void createView() {
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ScreenScaler scaler = new ScreenScaler(getBaseContext());

		mLogView = inflater.inflate(R.layout.log_service, null);

		// FLAG_NOT_TOUCH_MODAL passes touches outside the panel to the windows behind it,
		// FLAG_NOT_FOCUSABLE keeps key focus away from it, and FLAG_SHOW_WHEN_LOCKED lets it
		// appear over the lock screen.
		WindowManager.LayoutParams WMPLayout = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				scaler.convertHeight(400.0f),
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
						WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				PixelFormat.TRANSLUCENT);

		WMPLayout.gravity = Gravity.CENTER;

		windowManager.addView(mLogView, WMPLayout);

		ImageView imgClose = (ImageView) mLogView.findViewById(R.id.img_close);
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopSelf();
			}
		});

		// Both steps look up views or attach listeners on mLogView, so they must run after it is
		// inflated and added.
		moveView(WMPLayout);
		buildRecyclerView();
	}

	private void moveView(final WindowManager.LayoutParams WMPLayout) {
		try {
			mLogView.setOnTouchListener(new View.OnTouchListener() {
				// This is the same object passed to addView, so changing x and y moves the panel;
				// with CENTER gravity they are offsets from the screen centre.
				private WindowManager.LayoutParams paramsF = WMPLayout;
				private int initialX;
				private int initialY;
				private float initialTouchX;
				private float initialTouchY;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							initialX = paramsF.x;
							initialY = paramsF.y;
							initialTouchX = event.getRawX();
							initialTouchY = event.getRawY();
							break;
						case MotionEvent.ACTION_MOVE:
							paramsF.x = initialX + (int) (event.getRawX() - initialTouchX);
							paramsF.y = initialY + (int) (event.getRawY() - initialTouchY);
							//Update the layout with new X & Y coordinate
							((WindowManager) getSystemService(WINDOW_SERVICE)).updateViewLayout(mLogView, paramsF);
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

	private void buildRecyclerView() {
		mLogList = (RecyclerView) mLogView.findViewById(R.id.recyclerview);
		mLogAdapter = new LogAdapter(getBaseContext());
		mLogList.setAdapter(mLogAdapter);

		RecyclerView
				.LayoutManager
				layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false
		);
		mLogList.setLayoutManager(layoutManager);
		mLogList.addItemDecoration(new LogItemDecoration(this));
	}

	private void addLog(String type, String msg, String color) {
		// Entries that arrive while there is no panel or adapter are discarded.
		if (mLogView == null || mLogAdapter == null) {
			return;
		}

		final LogData data = new LogData(type, msg, color);


		// Posting to the main looper puts adapter changes on the UI thread. Entries posted one
		// after another keep their order, because each waits the same 100 ms from its own posting
		// time.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				mLogAdapter.add(data);
				// Scrolling to count minus one shows the newest entry; with a single entry this is
				// position 0.
				mLogList.scrollToPosition(mLogAdapter.getItemCount() - 1);
			}
		}, 100);
	}
}
