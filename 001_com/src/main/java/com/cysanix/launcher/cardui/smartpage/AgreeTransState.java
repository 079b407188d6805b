/*
 * Singleton that tracks an agreement request in progress and shows a progress dialog while it
 * runs. It also guards against repeated clicks. The running flag is stored through
 * AgreementManager, and a read-write lock orders the writes and reads within this object.
 */
package com.cysanix.launcher.cardui.smartpage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.cysanix.launcher.R;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public enum AgreeTransState {
	
	INSTANCE;
	
	// 중복 입력 방지를 위한 변수 설정
	private final long clickIntervalMillis = 1000;
	private long lastClickTime;
	
	private ProgressDialog progressDialog;
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	
	public void setRunningAgreeTrans(Context context, boolean couldRun) {
		ReentrantReadWriteLock.WriteLock wLock = lock.writeLock();
		
		try {
			wLock.lock();
			AgreementManager.setRunningAgreeTrans(context, couldRun);
		}
		finally {
			wLock.unlock();
		}
	}
	
	public boolean isRunningAgreeTrans(Context context) {
		ReentrantReadWriteLock.ReadLock rLock = lock.readLock();
		
		try {
			rLock.lock();
			return AgreementManager.isRunningAgreeTrans(context);
		}
		finally {
			rLock.unlock();
		}
	}
	
	
	/**
	 * 프로그래스 다이얼로그를 보이게 한다.
	 */
	public void showProgressDialog(Context context) {
		// Dismiss any earlier dialog before replacing the reference, so it is not left on screen
		// with nothing pointing to it.
		hideProgressDialog();
		// A dialog needs an Activity; with any other context no dialog is shown.
		if (context instanceof Activity) {
			progressDialog = ProgressDialog.show(context, "", context.getString(R.string.sp_dlg_msg_progress));
		}
	}
	
	/**
	 * 프로그래스 다이얼로그를 숨긴다.
	 */
	public void hideProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
		}
		catch (IllegalArgumentException e) {
			Log.e("HR", e!=null ? e.getMessage():"SmartPageDataInstants / showProgressDialog() error");
		}
	}	
	
	/**
	 * 할당된 상태 정리
	 */
	public void clear() {
		hideProgressDialog();
		progressDialog = null;				
	}
	
	/**
	 * 연타 클릭 상태에 대한 검사
	 */
	public boolean isPassedClickInterval() {
		long now = SystemClock.uptimeMillis();
		long interval = now - lastClickTime;
		// The time is recorded even when the check fails. So clicks at 1000 and 1600 ms give an
		// interval of 600 and return false.
		lastClickTime = now;
		
		return interval > clickIntervalMillis;
	}		
}
