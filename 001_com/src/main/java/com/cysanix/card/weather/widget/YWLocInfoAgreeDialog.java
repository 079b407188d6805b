/*
 * Asks for location-information consent in an untitled dialog fragment with OK, Cancel and a close
 * icon. Builder creates the instance from a WeatherCardContext and stores two optional listeners
 * in its fields, which the click handlers read later. Every button runs its listener, if one is
 * set, and then dismisses the dialog. onStart widens and dims the window, and onPause dismisses
 * the dialog.
 */
package com.cysanix.card.weather.widget;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.card.R;
import com.cysanix.card.weather.WeatherCardContext;

public class YWLocInfoAgreeDialog extends DialogFragment {
	/**
	 * Taken from the WeatherCardContext at construction and used, instead of the supplied
	 * inflater's context, to inflate the layout.
	 */
	private Context context;

	public YWLocInfoAgreeDialog (WeatherCardContext weatherContext){
		this.context = weatherContext.getContext();
	}
	
	public static class Builder {
		
		private YWLocInfoAgreeDialog dialog  = null;
		
		public Builder (WeatherCardContext context){
			dialog = new YWLocInfoAgreeDialog(context);
		}
		
		public Builder setOkListener(View.OnClickListener listener) {
			dialog.okListener = listener;
			return this;
		}
		
		public Builder setCancelListener(View.OnClickListener listener) {
			dialog.cancelListener = listener;
			return this;
		}
		
		public YWLocInfoAgreeDialog build () {
			return dialog;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		LayoutInflater lfInflater = LayoutInflater.from(this.context);
		View alertView = lfInflater.inflate(R.layout.yw_locinfo_agree_dialog, container,
				false);
		
		final TextView tviewOk = (TextView) alertView.findViewById(R.id.button_ok);
		tviewOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(okListener != null)
					okListener.onClick(v);
				YWLocInfoAgreeDialog.this.dismiss();
			}
		});
		
		final TextView tviewCancel = (TextView) alertView.findViewById(R.id.button_cancel);
		tviewCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cancelListener != null)
					cancelListener.onClick(v);
				YWLocInfoAgreeDialog.this.dismiss();
			}
		});
		
		final ImageView iviewClose = (ImageView) alertView.findViewById(R.id.iviewClose);
		// The close icon reports through cancelListener, so callers treat it the same as Cancel.
		iviewClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(cancelListener != null)
					cancelListener.onClick(v);
				YWLocInfoAgreeDialog.this.dismiss();
			}
		});
		
		return alertView;
	}
	
	@Override
	public void onStart() {
		super.onStart();

		// Window attributes are changed in onStart, once getDialog has a window, and take effect
		// only when written back through setAttributes.
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		
		// Sets a dim of 0.8 on the 0-to-1 scale; FLAG_DIM_BEHIND must be set for dimAmount to
		// apply.
		params.dimAmount = 0.8f;
		params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

		params.width = WindowManager.LayoutParams.MATCH_PARENT;

		window.setAttributes(params);

		// Lets the back key cancel the dialog, and that path calls neither listener.
		this.setCancelable(true);
	}

	private View.OnClickListener okListener;
	private View.OnClickListener cancelListener;

	@Override
	public void onPause() {
		super.onPause();
		this.dismissAllowingStateLoss();
	}
	
}
