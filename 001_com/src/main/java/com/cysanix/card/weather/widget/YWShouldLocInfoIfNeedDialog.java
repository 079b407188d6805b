/*
 * Shows a no-title confirmation dialog with OK and Cancel buttons, built through Builder, which
 * stores the optional listeners straight into the new instance. Either button first calls its
 * listener, if one was set, and then dismisses the dialog. The dialog also dismisses itself
 * whenever it pauses, using dismissAllowingStateLoss so that this works after the state has been
 * saved.
 */
package com.cysanix.card.weather.widget;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysanix.card.R;
import com.cysanix.card.weather.WeatherCardContext;
import com.cysanix.card.weather.util.FontUtil;

public class YWShouldLocInfoIfNeedDialog extends DialogFragment {
	
	private OnClickListener cancelListener;
	private OnClickListener okListener;
	
	private final FontUtil fontUtil;
	
	public YWShouldLocInfoIfNeedDialog(WeatherCardContext context)
	{
		fontUtil = context.getFontUtil();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		int id = R.layout.yw_should_locinfo_if_need_dialog;
		
		// Replaces the given inflater with one based on fontUtil's context, so the layout inflates
		// with that context and not with the fragment's.
		inflater = LayoutInflater.from(fontUtil.getContext());
		View view = inflater.inflate(id, container, false);
		TextView button = (TextView)view.findViewById(R.id.button_ok);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(okListener!=null) {
					okListener.onClick(v);
				}
				dismiss();
			}
		});
		
		button = (TextView)view.findViewById(R.id.button_cancel);
		// Forces the cancel button visible whatever the layout's default is.
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cancelListener!=null) {
					cancelListener.onClick(v);
				}	
				dismiss();
			}
		});
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		dismissAllowingStateLoss();
	}

	/**
	 * Each Builder wraps one dialog instance, so build returns that same object on every call.
	 */
	public static class Builder
	{
		private YWShouldLocInfoIfNeedDialog dialog = null;
		
		public Builder(WeatherCardContext context)
		{
			dialog = new YWShouldLocInfoIfNeedDialog(context);
		}
		
		public Builder setOkListener(OnClickListener listener)
		{
			dialog.okListener = listener;
			return this;
		}
		
		public Builder setCancelListener(OnClickListener listener)
		{
			dialog.cancelListener = listener;
			return this;
		}
		
		public YWShouldLocInfoIfNeedDialog build()
		{
			return dialog;
		}
	}
	
}
