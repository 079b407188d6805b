/*
 * Base for the viewer's activities. It ties each activity's creation and destruction to the shared
 * CardViewerOperator and starts or ends a tracking session on start and stop. It applies the
 * viewer's transition animations whenever an activity starts, finishes or gets a result. It can
 * also block all touch input through setActivateTouchEvent.
 */
package com.cysanix.cardviewer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.Toast;

import com.cysanix.cardviewer.CardViewerOperator;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.flurry.CardViewerSessionTracker;

public class BaseActivity extends FragmentActivity {
	
	/**
	 * Null when PageController has no operator; every use checks for null.
	 */
	protected CardViewerOperator mOperator = null;
	
	protected boolean mIsActiveTouchEvent = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The operator is fetched and notified before super.onCreate, so it learns of the activity
		// before any subclass setup runs.
		mOperator = PageController.getInstance().getCardViewerOperator();
		if (mOperator != null) {
			mOperator.onActivityCreated();
		}
		super.onCreate(savedInstanceState);
	}
	
	public void setActivateTouchEvent(boolean isActivate) {
		mIsActiveTouchEvent = isActivate;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When touches are disabled, returning true consumes every event, so no view receives it.
		return mIsActiveTouchEvent ? super.dispatchTouchEvent(ev) : true;
	}

	@Override
	public void finish() {
		super.finish();
		// The transition has to be set right after finish or startActivity for the system to use
		// it instead of the default animation.
		overridePendingTransition(R.anim.activity_finish_in, R.anim.activity_finish_out);
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.activity_launch_in, R.anim.activity_launch_out);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		CardViewerSessionTracker.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		CardViewerSessionTracker.onEndSession(this);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.activity_launch_in, R.anim.activity_launch_out);
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		overridePendingTransition(R.anim.activity_finish_in, R.anim.activity_finish_out);
	}
	
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	public void showToast(int resId) {
		Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mOperator != null) {
			mOperator.onActivityDestroyed();
		}
	}
}
