/*
 * Shows a header card for the next calendar event, built once in setView from a NextEvent. Without
 * a location, the card shows an analog clock in a compact layout. With a location, it shows the
 * place and a row of icons for the installed map apps, and each icon opens its app on that
 * location. Timed events get a countdown title that a one-second Handler loop refreshes, while
 * all-day events get fixed text. animationStart, animationStop and getView start, stop and restart
 * the clock, and animationStop also ends the countdown loop.
 */
package com.lanritro.smartpage.viewer.contents.card.header;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritro.smartpage.dataframework.model.NextEvent;
import com.lanritro.smartpage.dataframework.util.DateUtil;
import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.contents.card.HeaderCard;
import com.lanritro.smartpage.viewer.listener.SingleClickListener;
import com.lanritro.smartpage.viewer.device.BitmapUtils;
import com.lanritro.smartpage.viewer.external.view.AnalogClockView;
import com.lanritro.smartpage.viewer.fortune.IntentLauncher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ScheduleCard extends HeaderCard {
	/**
	 * ViewHolder
	 */
	private class ViewHolder {
		/**
		 * Field initializers run in declaration order, so contentsView is inflated before the
		 * child lookups that use it.
		 */
		private final ViewGroup contentsView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.card_context_schedule, null);
		private final TextView cardContextTitle = (TextView) contentsView.findViewById(R.id.card_context_title);
		private final TextView cardContextDescription = (TextView) contentsView.findViewById(R.id.card_context_description);
		private final View subHeaderBackgroundView = contentsView.findViewById(R.id.sub_header_background);

		private final ViewGroup bottomConTainer = (ViewGroup) contentsView.findViewById(R.id.bottom_container);
		private final View locationIconView = contentsView.findViewById(R.id.location_icon);
		private final TextView locationTextView = (TextView) contentsView.findViewById(R.id.location_name);
		private final LinearLayout itemContainer = (LinearLayout) contentsView.findViewById(R.id.application_item_container);

		private final ViewGroup topConTainer = (ViewGroup) contentsView.findViewById(R.id.title_container);
		private final View imageIcon = contentsView.findViewById(R.id.image_icon);
		private final AnalogClockView analogClockView = (AnalogClockView) contentsView.findViewById(R.id.image_circle);
	}

	/**
	 * Each instance inflates a fresh item view, so the location branch creates one holder per
	 * installed map app.
	 */
	private class PhotoViewHolder {
		private final ViewGroup photoView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.card_context_schedule_application_time, null);
		private final ImageView thumbnailExtraView = (ImageView) photoView.findViewById(R.id.photo_item_image_extra_type1);
	}

	private ViewHolder mViewHolder;
	private NextEvent mData;
	private Handler mHandler;
	/**
	 * Milliseconds from now until the event start: positive before the event, zero or negative
	 * once it has begun; getTimeToSecond reads it.
	 */
	private long remainTime;
	/**
	 * Format strings for the upcoming and past countdown text, loaded in setView before the first
	 * getTimeToSecond call.
	 */
	private String beforeString, afterString;
	private String _id;

	public ScheduleCard(Context context) {
		super(context);
	}

	@Override
	protected void initView() {
		mViewHolder = new ViewHolder();
	}

	@Override
	public void setData(Object data) {
		if (data != null && data instanceof NextEvent && !mIsViewCreated) {
			mData = (NextEvent) data;
		}
	}

	@Override
	public void setView() {
		if (!mIsViewCreated && mData != null) {
			// header
			mViewHolder.cardContextDescription.setText(mData.getTitle());

			// These LayoutParams objects are edited in both branches; the title and description
			// ones are reapplied with setLayoutParams afterwards.
			RelativeLayout.LayoutParams titleConTainerLayoutParams = (RelativeLayout.LayoutParams) mViewHolder.topConTainer.getLayoutParams();
			RelativeLayout.LayoutParams cardContextTitleLayoutParams = (RelativeLayout.LayoutParams) mViewHolder.cardContextTitle.getLayoutParams();
			RelativeLayout.LayoutParams cardContextDescriptionLayoutParams = (RelativeLayout.LayoutParams) mViewHolder.cardContextDescription.getLayoutParams();
			// A null or empty location selects the compact clock layout. animationStart,
			// animationStop and reStartAnimation repeat this test, so they only touch the clock
			// when it is shown.
			boolean isNoLocationData = (mData.getLocation() == null || "".equals(mData.getLocation()));
			if(isNoLocationData) {
				// no Location Data
				mViewHolder.bottomConTainer.setVisibility(View.GONE);
				titleConTainerLayoutParams.topMargin = Utils.getPxFromDp(mContext, R.dimen.dp33);
				cardContextTitleLayoutParams.topMargin = Utils.getPxFromDp(mContext, R.dimen.dp6);
				cardContextTitleLayoutParams.leftMargin = Utils.getPxFromDp(mContext, R.dimen.dp18);
				mViewHolder.cardContextTitle.setGravity(Gravity.NO_GRAVITY);
				cardContextDescriptionLayoutParams.topMargin = Utils.getPxFromDp(mContext, R.dimen.dp31);
				cardContextDescriptionLayoutParams.leftMargin = Utils.getPxFromDp(mContext, R.dimen.dp18);

				mViewHolder.analogClockView.setVisibility(View.VISIBLE);
			} else {
				// has Location Data
				mViewHolder.bottomConTainer.setVisibility(View.VISIBLE);
				titleConTainerLayoutParams.topMargin = Utils.getPxFromDp(mContext, R.dimen.dp16);
				mViewHolder.cardContextTitle.setGravity(Gravity.CENTER_HORIZONTAL);
				cardContextTitleLayoutParams.topMargin = Utils.getPxFromDp(mContext, R.dimen.dp0);
				cardContextTitleLayoutParams.leftMargin = Utils.getPxFromDp(mContext, R.dimen.dp0);
				cardContextDescriptionLayoutParams.topMargin = Utils.getPxFromDp(mContext, R.dimen.dp25);
				cardContextDescriptionLayoutParams.leftMargin = Utils.getPxFromDp(mContext, R.dimen.dp0);

				mViewHolder.analogClockView.setVisibility(View.GONE);

				mViewHolder.locationTextView.setText(mData.getLocation());

				final ArrayList<String> installedMapList = mSPDataFramework.getInstalledMapList();

				// Items and spacers alternate in the container. With three map apps it receives
				// item 0, spacer, item 1, spacer, item 2, and no spacer follows the last item.
				for(int i=0; i < installedMapList.size() ; i++){
					PhotoViewHolder PhotoViewHolder = new PhotoViewHolder();
					BitmapDrawable extraDrawable = (BitmapDrawable) mOperator.getCurrentAppIcon(installedMapList.get(i));
					PhotoViewHolder.thumbnailExtraView.setImageDrawable(BitmapUtils.getRoundedBitmapDrawable(mContext, extraDrawable.getBitmap(), 3));
					mViewHolder.itemContainer.addView(PhotoViewHolder.photoView);
					// The loop index is stored as the view id, so the shared click handler maps a
					// tapped item back to its package through installedMapList.get(v.getId()).
					PhotoViewHolder.photoView.setId(i);
					PhotoViewHolder.photoView.setOnClickListener(new SingleClickListener() {
						@Override
						public void onSingleClick(View v) {
							IntentLauncher.launchMaps(mOperator.getActivity(), mData.getLocation(), installedMapList.get(v.getId()));
						}
					});
					
					if(i != installedMapList.size() - 1){
						View blankView = new View(mContext);
						blankView.setLayoutParams(new LinearLayout.LayoutParams(Utils.getPxFromDp(mContext, R.dimen.dp7), Utils.getPxFromDp(mContext, R.dimen.dp34)));
						mViewHolder.itemContainer.addView(blankView);
					}
				}
			}

			mViewHolder.cardContextTitle.setLayoutParams(cardContextTitleLayoutParams);
			mViewHolder.cardContextDescription.setLayoutParams(cardContextDescriptionLayoutParams);
			
			// The event id is kept for the card tap, which opens this event's detail view.
			_id = mData.get_id();

			// All-day events get fixed text and no countdown, so no Handler is created for them
			// and animationStop finds mHandler null.
			if (mData.getmIsAllday()) {
				mViewHolder.cardContextTitle.setText(mSPDataFramework.getMsgEventAllday());
				mViewHolder.cardContextDescription.setText(mSPDataFramework.getTimeEventAllday() + " " + mData.getTitle());
			} else {
				beforeString = mSPDataFramework.getMsgEventRemain();
				afterString = mSPDataFramework.getMsgEventPassed();
				remainTime = mSPDataFramework.getRemainEventTimeMillis(mData.getStartDate());

				mViewHolder.cardContextTitle.setText(getTimeToSecond());

				// A start time exactly on the hour in the device's local time zone is shown
				// with the hour-only format.
				String min = "";
				// 분 없이 표시를 위한 조건 값
				Calendar startCal = Calendar.getInstance();
				startCal.setTimeInMillis(mData.getStartDate());
				if(startCal.get(Calendar.MINUTE) == 0 && startCal.get(Calendar.SECOND) == 0 && startCal.get(Calendar.MILLISECOND) == 0)
					min = DateUtil.getMillisToTime(mData.getStartDate(), mContext.getString((R.string.comm_msg_event_time_hh)));
				else
					min = DateUtil.getMillisToTime(mData.getStartDate(), mContext.getString((R.string.comm_msg_event_time_hh_mm)));
				mViewHolder.cardContextDescription.setText(min + " " + mData.getTitle());

				// 시간 변화 업데이트
				mHandler = new Handler() {
			        public void handleMessage(Message msg) {
			        	mHandler.sendEmptyMessageDelayed(0, 1000);
			        	
			        	Calendar cal = Calendar.getInstance(); 
			        	long currentTime = cal.getTimeInMillis();
			        	remainTime = mData.getStartDate() - currentTime;
			        	// The title is redrawn only on ticks near a whole-minute boundary. Java's
			        	// % keeps the sign of the dividend. Before the start, a remainder in
			        	// (59000, 60000) matches, e.g. 179500 % 60000 = 59500. After the start, a
			        	// remainder in (-1200, 0) matches, e.g. -60500 % 60000 = -500. An exact
			        	// multiple of 60000 matches on either side.
			        	if( (remainTime > 0 && ((remainTime % 60000) == 0 ||(59000 < (remainTime % 60000) && (remainTime % 60000) < 60000))) ||
			        			(remainTime <= 0 && ((remainTime % 60000) == 0 ||(-1200 < (remainTime % 60000) && (remainTime % 60000) < 0))) ) {
							mViewHolder.cardContextTitle.setText(getTimeToSecond());
						}
			        }
			    };
			    // Sends the first tick at once; each later tick is posted by handleMessage itself.
			    mHandler.sendEmptyMessage(0);
			}
			// touch event
			mViewHolder.contentsView.setOnClickListener(new SingleClickListener() {
				@Override
				public void onSingleClick(View v) {
					if(mOperator != null) {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("access_time", System.currentTimeMillis());
						params.put("type", "CTX003");
						mOperator.sendLogEvent("smartpage_context", params);
					}
					IntentLauncher.launchCalendarDetailView(mOperator.getActivity(), _id);
				}
			});
			
			if (isNoLocationData) {
				animationStart();
			}
			mIsViewCreated = true;
		}
	}

	@Override
	public void animationStart() {
		if(mData.getLocation() == null || "".equals(mData.getLocation())) {
			mViewHolder.analogClockView.start();
		}
	}

	@Override
	public void animationStop() {
		// Clearing pending messages breaks the one-second chain, and nulling the field marks the
		// loop stopped. setView builds the Handler only once, so the countdown title is not
		// updated again after this.
		if(mHandler != null)
		{
			mHandler.removeMessages(0);
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		if(mData.getLocation() == null || "".equals(mData.getLocation())) {
			mViewHolder.analogClockView.stop();
		}
	}

	/**
	 * 밀리세컨을 ~시간 ~분 남음으로 바꿔줌
	 * 
	 */
	public String getTimeToSecond() {
		String text = "";
		// There are three ranges. Above zero uses the upcoming format (e.g. 90000). From just
		// above -60000 up to 0 shows the "now" message (e.g. -30000). At -60000 or below, the past
		// format is used (e.g. -90000).
		if (remainTime > 0) {
			text = String.format(beforeString, mSPDataFramework.getTimeTextFormat(remainTime));
		} else if (-60000 < remainTime && remainTime <= 0) {
			text = mSPDataFramework.getMsgEventNow();
		} else {
			text = String.format(afterString, mSPDataFramework.getTimeTextFormat(remainTime));
		}
		return text;
	}
	
	@Override
	public View getView() {
		// Each getView call restarts the clock animation before returning the view, but only when
		// the clock layout is shown.
		reStartAnimation();
		return mViewHolder.contentsView;
	}

	public void reStartAnimation() {
		if(mData.getLocation() == null || "".equals(mData.getLocation())) {
			mViewHolder.analogClockView.restartAnimation();
		}
	}

	@Override
	public View getSubContextBackgroundView() {
		return mViewHolder.subHeaderBackgroundView;
	}
}
