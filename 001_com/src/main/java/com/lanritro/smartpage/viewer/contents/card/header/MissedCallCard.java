/*
 * Shows a header card for one missed call. initView inflates the layout into a ViewHolder, setData
 * keeps a MissedCall, and setView fills in the caller and time and wires the click targets once.
 * Tapping the card body logs a context event and opens the call log. The call and message buttons
 * open the dialer or messaging with the stored number, and their touch listeners swap border
 * drawables to show a pressed state. initView must have run before setView or getView, since both
 * read mViewHolder.
 */
package com.lanritro.smartpage.viewer.contents.card.header;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanritro.smartpage.dataframework.model.MissedCall;
import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.contents.card.HeaderCard;
import com.lanritro.smartpage.viewer.listener.SingleClickListener;
import com.lanritro.smartpage.viewer.fortune.IntentLauncher;

import java.util.HashMap;
import java.util.Map;

public class MissedCallCard extends HeaderCard {

	/**
	 * ViewHolder
	 */
	private class ViewHolder {
		/**
		 * Field initializers run in declaration order when the holder is built, so contentsView is
		 * inflated with no parent before the child lookups that depend on it.
		 */
		private final ViewGroup contentsView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.card_context_missedcall, null);
		private final TextView cardContextTitle = (TextView) contentsView.findViewById(R.id.card_context_title);
		private final TextView cardContextDescription = (TextView) contentsView.findViewById(R.id.card_context_description);

		private final View subHeaderBackgroundView = contentsView.findViewById(R.id.sub_header_background);

		private final ViewGroup callBtn = (ViewGroup) contentsView.findViewById(R.id.callBtn);
		private final ViewGroup messageBtn = (ViewGroup) contentsView.findViewById(R.id.messageBtn);
	}

	private ViewHolder mViewHolder;

	private MissedCall mData;

	public MissedCallCard(Context context) {
		super(context);
	}

	@Override
	protected void initView() {
		mViewHolder = new ViewHolder();
	}

	@Override
	public void setData(Object data) {
		// Data is accepted only before the view is built; a later call, a null, or a
		// non-MissedCall object leaves the earlier value unchanged.
		if (data != null && data instanceof MissedCall && !mIsViewCreated) {
			mData = (MissedCall) data;
		}
	}

	@Override
	public void setView() {
		// The body runs at most once, because mIsViewCreated is set at its end; a call made before
		// any data arrives does nothing and can be repeated later.
		if (!mIsViewCreated && mData != null) {
			// header
			mViewHolder.cardContextTitle.setText(mData.getmTitle());
			mViewHolder.cardContextDescription.setText(mData.getmTime());
			// touch event
			mViewHolder.contentsView.setOnClickListener(new SingleClickListener() {
				@Override
				public void onSingleClick(View v) {
					if(mOperator != null) {
						Map<String, Object> params = new HashMap<String, Object>();
						// The log entry carries the tap time and a fixed type code for this card
						// kind, and nothing is sent when mOperator is null.
						params.put("access_time", System.currentTimeMillis());
						params.put("type", "CTX005");
						mOperator.sendLogEvent("smartpage_context", params);
					}
					IntentLauncher.launchCallLog(mOperator.getActivity());
				}
			});
			// call
			mViewHolder.callBtn.setOnClickListener(new SingleClickListener() {
				@Override
				public void onSingleClick(View v) {
					// The third argument tells the launcher whether a usable number exists: a null
					// or "" number gives false, and any other stored number gives true.
					IntentLauncher.launchDial(mOperator.getActivity(), mData.getmPhoneNum(), mData.getmPhoneNum() != null && !mData.getmPhoneNum().equals(""), mCard);
				}
			});

			// message
			mViewHolder.messageBtn.setOnClickListener(new SingleClickListener() {
				@Override
				public void onSingleClick(View v) {
					// A null number is replaced by an empty string, so messaging always receives a
					// non-null recipient.
					IntentLauncher.launchMessage(mOperator.getActivity(), mData.getmPhoneNum() != null ? mData.getmPhoneNum() : "", mCard);
				}
			});

			// A touch-down shows a translucent green border. Release, cancel, or moving the finger
			// outside the button's bounds restores the plain green border.
			mViewHolder.callBtn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					float x = event.getX();
					float y = event.getY();

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundResource(R.drawable.border_green_alpha15);
						// The right padding is applied again after each background change, because
						// assigning a background drawable can replace the view's padding with the
						// drawable's own.
						v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp13), v.getPaddingBottom());
						break;
					case MotionEvent.ACTION_UP:
						v.setBackgroundResource(R.drawable.border_green);
						v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp13), v.getPaddingBottom());
						break;
					case MotionEvent.ACTION_MOVE:
						// Coordinates are relative to the button, so a value below zero or past
						// its width or height means the finger has left it; only the pressed look
						// is dropped here.
						if (x < 0 || x > v.getWidth() || y < 0 || y > v.getHeight()) {
							v.setBackgroundResource(R.drawable.border_green);
							v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp13), v.getPaddingBottom());
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						v.setBackgroundResource(R.drawable.border_green);
						v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp13), v.getPaddingBottom());
						break;
					}

					// Returning false leaves the event unconsumed, so the button's own handling
					// still runs and its SingleClickListener can fire.
					return false;
				}
			});

			mViewHolder.messageBtn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					float x = event.getX();
					float y = event.getY();

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundResource(R.drawable.border_yellow_alpha15);
						v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp13), v.getPaddingBottom());
						break;
					case MotionEvent.ACTION_UP:
						v.setBackgroundResource(R.drawable.border_yellow);
						v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp13), v.getPaddingBottom());
						break;
					case MotionEvent.ACTION_MOVE:
						if (x < 0 || x > v.getWidth() || y < 0 || y > v.getHeight()) {
							v.setBackgroundResource(R.drawable.border_yellow);
							v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp13), v.getPaddingBottom());
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						v.setBackgroundResource(R.drawable.border_yellow);
						v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp13), v.getPaddingBottom());
						break;
					}
					return false;
				}
			});

			mIsViewCreated = true;
		}
	}

	@Override
	public View getView() {
		return mViewHolder.contentsView;
	}

	@Override
	public View getSubContextBackgroundView() {
		return mViewHolder.subHeaderBackgroundView;
	}

	@Override
	public void animationStart() {

	}

	@Override
	public void animationStop() {

	}
}
