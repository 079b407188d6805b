/*
 * Shows a message with OK and Cancel buttons as an untitled dialog fragment. Builder creates the
 * instance from a WeatherCardContext and writes the message and two optional click listeners
 * straight into its fields, and onCreateView reads them when it inflates the layout. Each button
 * runs its listener, if one is set, and then dismisses the dialog; the dialog also dismisses
 * itself on pause.
 */
package com.cysanix.card.weather.widget;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysanix.card.R;
import com.cysanix.card.weather.WeatherCardContext;
import com.cysanix.card.weather.util.FontUtil;

/**
 * <pre>
 * 메시지와 확인/취소 버튼을 보여주는 알럿다이얼로그 클래스.
 * </pre>
 */
public class YWAlertDialog extends DialogFragment {

	/**
	 * Supplies both the context used for inflation and the typeface applied to all three text
	 * views.
	 */
	private final FontUtil fontUtil;
	private CharSequence message;
	
	public YWAlertDialog (WeatherCardContext weatherContext){
		fontUtil = weatherContext.getFontUtil();
	}
	
	/**
	 * Every setter writes into the single dialog this builder created, so calls must come before
	 * that dialog's view is created to take effect; build returns that same instance.
	 */
	public static class Builder {
		
		private YWAlertDialog dialog  = null;
		
		public Builder (WeatherCardContext context){
			dialog = new YWAlertDialog(context);
		}
		
		public Builder setMessage(CharSequence message) {
			dialog.message = message;
			return this;
		}
		
		public Builder setOkListener(View.OnClickListener listener) {
			dialog.okListener = listener;
			return this;
		}
		
		public Builder setCancelListener(View.OnClickListener listener) {
			dialog.cancelListener = listener;
			return this;
		}
		
		public YWAlertDialog build () {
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
		
		// Inflates with FontUtil's context rather than the inflater passed in.
		LayoutInflater lfInflater = LayoutInflater.from(fontUtil.getContext());
		View alertView = lfInflater.inflate(R.layout.yw_alert_dialog, container,
				false);
		
		final TextView tviewMessage = (TextView) alertView.findViewById(R.id.text1);
		tviewMessage.setText(this.message);
		tviewMessage.setTypeface(fontUtil.getTypeface(12));
		
		final TextView tviewOk = (TextView) alertView.findViewById(R.id.button_ok);
		tviewOk.setTypeface(fontUtil.getTypeface(12));
		tviewOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(okListener != null)
					okListener.onClick(v);
				YWAlertDialog.this.dismiss();
			}
		});
		
		final TextView tviewCancel = (TextView) alertView.findViewById(R.id.button_cancel);
		tviewCancel.setTypeface(fontUtil.getTypeface(12));
		// Cancel is forced visible whatever the layout declares.
		tviewCancel.setVisibility(View.VISIBLE);
		tviewCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cancelListener != null)
					cancelListener.onClick(v);
				YWAlertDialog.this.dismiss();
			}
		});
		
		return alertView;
	}

	private View.OnClickListener okListener;
	private View.OnClickListener cancelListener;

	@Override
	public void onPause() {
		super.onPause();
		// Dismissing on pause keeps the dialog from staying open once the activity leaves the
		// foreground; the state-loss variant avoids the exception a plain dismiss can throw after
		// state is saved.
		this.dismissAllowingStateLoss();
	}

}
