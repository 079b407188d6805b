/*
 * Base for overlay services. It keeps the service as mContext and returns START_NOT_STICKY, so the
 * system does not restart it after killing it. It refuses binding, and it shows at most one error
 * popup at a time through an AlertDialogBuilder attached to the window manager.
 */
package com.skt.prod.voice.ui.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import com.skt.prod.voice.ui.R;
import com.skt.prod.voice.ui.util.AlertDialogBuilder;

@SuppressLint("Registered")
public class BaseService extends Service {
	protected Context mContext;
	protected AlertDialogBuilder mBuilder;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public String getResString(int id) {
		return getBaseContext().getString(id);
	}

	protected void showErrorPopup(String msg) {
		// While a popup is showing, mBuilder is non-null and later calls are ignored, so a second
		// message is dropped rather than stacked; either button dismisses the popup and clears
		// mBuilder so the next one can show.
		if (mBuilder == null) {
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

			mBuilder = new AlertDialogBuilder(getBaseContext(), windowManager);
			mBuilder
					.setIcon(R.drawable.sv_icon_alert)
					.setMessage(msg)
					.setNegativeButton("cancel", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mBuilder.dismiss();
							mBuilder = null;
						}
					})
					.setPositiveButton("ok", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mBuilder.dismiss();
							mBuilder = null;
						}
					})
					.show();
		}
	}
}
