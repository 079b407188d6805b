/*
 * Shows a fixed message card for a network problem. setData(int) records a status, and setView
 * picks the title, subtitle and button texts for airplane mode, disconnection or error. Any other
 * value gets the error texts, and every branch hides the button layout. setView also gives that
 * layout a touch listener that swaps its border drawable to show a pressed state. getView only
 * returns the root, so setView has to run for the texts to apply.
 */
package com.lanritro.smartpage.viewer.contents.card.body;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.common.ViewerConstants;
import com.lanritro.smartpage.viewer.contents.card.Card;

public class NetworkExceptionCard extends Card {
	private ViewHolder mViewHolder;
	/**
	 * Status code matched against ViewerConstants in setView; it stays 0 until setData(int) is
	 * called.
	 */
	private int mType;

	public NetworkExceptionCard(Context context) {
		super(context);
	}
	
	@Override
	protected void initView() {
		mViewHolder = new ViewHolder();
	}
	
	public void setData(int networkStatus) {
		this.mType = networkStatus;
	}
	
	@Override
	public void setData(Object data) {

	}

	@Override
	public void setView() {
		// Each branch sets all three texts and hides btnLayout.
		if(mType == ViewerConstants.NETWORK_AIRMODE) {
			mViewHolder.mainTitleView.setText(R.string.network_airmode_main_title);
			mViewHolder.subTitleView.setText(R.string.network_airmode_sub_title);
			mViewHolder.btnView.setText(R.string.network_airmode_btn);
			mViewHolder.btnLayout.setVisibility(View.GONE);
		} else if(ViewerConstants.NETWORK_DISCONNECT == mType) {
			mViewHolder.mainTitleView.setText(R.string.network_disconnect_main_title);
			mViewHolder.subTitleView.setText(R.string.network_disconnect_sub_title);
			mViewHolder.btnView.setText(R.string.network_disconnect_btn);
			mViewHolder.btnLayout.setVisibility(View.GONE);
		} else if(ViewerConstants.NETWORK_ERROR == mType) {
			mViewHolder.mainTitleView.setText(R.string.network_error_main_title);
			mViewHolder.subTitleView.setText(R.string.network_error_sub_title);
			mViewHolder.btnView.setText(R.string.network_error_btn);
			mViewHolder.btnLayout.setVisibility(View.GONE);
		} else {
			// Any status other than the three constants falls back to the error texts.
			mViewHolder.mainTitleView.setText(R.string.network_error_main_title);
			mViewHolder.subTitleView.setText(R.string.network_error_sub_title);
			mViewHolder.btnView.setText(R.string.network_error_btn);
			mViewHolder.btnLayout.setVisibility(View.GONE);
		}
		
		// A new listener replaces the previous one on each setView call.
		mViewHolder.btnLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				float x = motionEvent.getX();
				float y = motionEvent.getY();

				switch (motionEvent.getAction()) {
				// Pressed state: border_white_alpha15 while the finger is down; up and cancel
				// restore border_white.
				case MotionEvent.ACTION_DOWN:
					view.setBackgroundResource(R.drawable.border_white_alpha15);
					break;
				case MotionEvent.ACTION_UP:
					view.setBackgroundResource(R.drawable.border_white);
					break;
				case MotionEvent.ACTION_MOVE:
					// 뷰내에서 영역을 벗어났는지(up과 동일)
					if (x < 0 || x > view.getWidth() || y < 0 || y > view.getHeight()) {
						view.setBackgroundResource(R.drawable.border_white);
					}
					break;				
				case MotionEvent.ACTION_CANCEL:
					view.setBackgroundResource(R.drawable.border_white);
					break;
				default:
					break;
				}
				
				// Returning false leaves the event to the view's own onTouchEvent.
				return false;
			}
		});
	}

	@Override
	public View getView() {
		// Does not call setView; the texts and the touch listener come only from setView.
		return mViewHolder.rootView;
	}

	@Override
	public void refreshData() { }

	@Override
	public void setTitle(String text) { }

	private class ViewHolder {
		private final ViewGroup rootView;
		private final TextView mainTitleView;
		private final TextView subTitleView;
		private final TextView btnView;
		private final ViewGroup btnLayout;

	    public ViewHolder() {
	        // Inflated with no parent; the caller attaches the root returned by getView.
	        rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.card_network_exception, null);
	        mainTitleView = (TextView) rootView.findViewById(R.id.main_title);
	        subTitleView = (TextView) rootView.findViewById(R.id.sub_title);
	        btnView = (TextView) rootView.findViewById(R.id.btn);
	        btnLayout = (ViewGroup) rootView.findViewById(R.id.btnLayout);
	    }
	}
	

}
