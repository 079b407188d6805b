/*
 * Fills a header card with a weather-change summary and keeps three arrow views blinking in turn
 * between the before and after weather icons. setData keeps the WeatherChanged model only until
 * the view is built. setView then binds it once, wires a click that logs an event and opens the
 * weather detail screen, and starts the arrow loop. The six alpha animators form a ring through
 * their end listeners, so the loop runs until animationStop cancels them and strips their
 * listeners. After that, animationStart builds a fresh ring.
 */
package com.lanritro.smartpage.viewer.contents.card.header;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritro.smartpage.dataframework.model.WeatherChanged;
import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.contents.card.HeaderCard;
import com.lanritro.smartpage.viewer.listener.SingleClickListener;

import java.util.HashMap;
import java.util.Map;

public class WeatherChangeCard extends HeaderCard {
	/**
	 * Length in milliseconds of each single fade. One pass over the three arrows takes six fades,
	 * so it lasts 6 × 200 = 1200 ms.
	 */
	private int animationDuration = 200;
	/**
	 * Model read by setView. It is replaced only while mIsViewCreated is false, so data passed in
	 * after the view is built is ignored.
	 */
	private WeatherChanged mData;
	private ViewHolder mViewHolder;

	/**
	 * Each fadeOut animator takes its arrow's alpha from 0 to 1, and each fadeIn animator takes it
	 * from 1 back to 0. setAnimation links all six through end listeners.
	 */
	private ObjectAnimator fadeOutWeatherStatusArrow1Anim;
	private ObjectAnimator fadeInWeatherStatusArrow1Anim;
	private ObjectAnimator fadeOutWeatherStatusBeforeAnim;
	private ObjectAnimator fadeInWeatherStatusBeforeAnim;
	private ObjectAnimator fadeOutWeatherStatusArrow2Anim;
	private ObjectAnimator fadeInWeatherStatusArrow2Anim;
	private ObjectAnimator fadeOutWeatherStatusArrow3Anim;
	private ObjectAnimator fadeInWeatherStatusArrow3Anim;
	private ObjectAnimator fadeOutWeatherStatusAfterAnim;
	private ObjectAnimator fadeInWeatherStatusAfterAnim;
	private AnimatorSet animatorSet;

	public WeatherChangeCard(Context context) {
		super(context);
	}

	@Override
	protected void initView() {
		mViewHolder = new ViewHolder();
	}

	@Override
	public void setData(final Object data) {
		if (data != null) {
			if (data instanceof WeatherChanged) {
				if (!mIsViewCreated) {
					mData = (WeatherChanged)data;
				}
			}
		}
	}

	@Override
	public void setView() {
		// Binding happens once: after mIsViewCreated is set below, later calls neither rebind data
		// nor start a second arrow loop.
		if (!mIsViewCreated) {
			// With no data yet, nothing is bound and the flag stays false, so a later setView that
			// follows setData can still build the card.
			if (mData != null) {
				mViewHolder.cardContextDescription.setText(mData.getmMessage());

				// The location icon is square: 7 dp with the GPS drawable when GPS is enabled, 10
				// dp with the no-GPS drawable otherwise. The params are edited in place and then
				// set again so the new size is applied.
				RelativeLayout.LayoutParams locationParams = (RelativeLayout.LayoutParams)mViewHolder.weatherLocationIconView.getLayoutParams();
				if (Utils.isGPSEnabled(mContext)) {
					mViewHolder.weatherLocationIconView.setBackgroundResource(R.drawable.vi_gps_sm);
					locationParams.width = Utils.getPxFromDp(mContext, R.dimen.dp7);
					locationParams.height = Utils.getPxFromDp(mContext, R.dimen.dp7);
				} else {
					mViewHolder.weatherLocationIconView.setBackgroundResource(R.drawable.vi_gps_no_sm);
					locationParams.width = Utils.getPxFromDp(mContext, R.dimen.dp10);
					locationParams.height = Utils.getPxFromDp(mContext, R.dimen.dp10);
				}
				mViewHolder.weatherLocationIconView.setLayoutParams(locationParams);

				mViewHolder.weatherLocationTextView.setText(mData.getmSimpleLocation());
				// mSPDataFramework maps icon codes to drawable resource ids: the small icon for
				// current weather here, and the big-size variants for the before and after states
				// below.
				mViewHolder.weatherIconView.setBackgroundResource(mSPDataFramework.getWeatherIconId(mData.getmCurrentIconCode()));
				mViewHolder.weatherTemperatureTextView.setText(mData.getmTemperature());
				mViewHolder.weatherRainRateText.setText(mData.getmRainfallProb());
				mViewHolder.weatherDustText.setText(mData.getmDust());
				mViewHolder.weatherStatusBefore.setBackgroundResource(mSPDataFramework.getWeatherIconBigSizeId(mData.getmIconCode()));
				mViewHolder.weatherStatusAfter.setBackgroundResource(mSPDataFramework.getWeatherIconBigSizeId(mData.getmChangedIconCode()));
				// A tap logs a smartpage_context event of type CTX002 stamped with the current
				// epoch milliseconds, then opens the weather detail screen for mCard. When
				// mOperator is null the tap does nothing.
				mViewHolder.contentsView.setOnClickListener(new SingleClickListener() {
					@Override
					public void onSingleClick(View v) {
						if (mOperator != null) {
							Map<String, Object> logData = new HashMap<String, Object>();
							logData.put("access_time", new Long(System.currentTimeMillis()));
							logData.put("type", "CTX002");
							mOperator.sendLogEvent("smartpage_context", logData);

							mOperator.launchWeatherDetailScreen(mCard);
						}
					}
				});

				// The loop starts with the first successful bind; later setView calls skip this
				// because of the flag.
				animationStart();

				mIsViewCreated = true;
			}
		}
	}

	/**
	 * Creates new animators for the three arrows and links them into a ring: arrow1 up, arrow1
	 * down, arrow2 up, arrow2 down, arrow3 up, arrow3 down, then back to arrow1 up. Each call
	 * replaces the animator fields.
	 */
	public void setAnimation() {
		animatorSet = new AnimatorSet();
		fadeOutWeatherStatusArrow1Anim = ObjectAnimator.ofFloat(mViewHolder.weatherStatusArrow1, "alpha", 0.0F, 1.0F);
		fadeInWeatherStatusArrow1Anim = ObjectAnimator.ofFloat(mViewHolder.weatherStatusArrow1, "alpha", 1.0F, 0.0F);
		fadeOutWeatherStatusArrow1Anim.setDuration(animationDuration);
		fadeInWeatherStatusArrow1Anim.setDuration(animationDuration);

		fadeOutWeatherStatusArrow2Anim = ObjectAnimator.ofFloat(mViewHolder.weatherStatusArrow2, "alpha", 0.0F, 1.0F);
		fadeInWeatherStatusArrow2Anim = ObjectAnimator.ofFloat(mViewHolder.weatherStatusArrow2, "alpha", 1.0F, 0.0F);
		fadeOutWeatherStatusArrow2Anim.setDuration(animationDuration);
		fadeInWeatherStatusArrow2Anim.setDuration(animationDuration);

		fadeOutWeatherStatusArrow3Anim = ObjectAnimator.ofFloat(mViewHolder.weatherStatusArrow3, "alpha", 0.0F, 1.0F);
		fadeInWeatherStatusArrow3Anim = ObjectAnimator.ofFloat(mViewHolder.weatherStatusArrow3, "alpha", 1.0F, 0.0F);
		fadeOutWeatherStatusArrow3Anim.setDuration(animationDuration);
		fadeInWeatherStatusArrow3Anim.setDuration(animationDuration);

		// The arrows blink one after another; after the third one the sequence restarts with a pause
		fadeOutWeatherStatusArrow1Anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				fadeInWeatherStatusArrow1Anim.start();
			}
		});
		fadeInWeatherStatusArrow1Anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				fadeOutWeatherStatusArrow2Anim.start();
			}
		});
		fadeOutWeatherStatusArrow2Anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				fadeInWeatherStatusArrow2Anim.start();
			}
		});
		fadeInWeatherStatusArrow2Anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				fadeOutWeatherStatusArrow3Anim.start();
			}
		});
		fadeOutWeatherStatusArrow3Anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				fadeInWeatherStatusArrow3Anim.start();
			}
		});
		fadeInWeatherStatusArrow3Anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// From the second pass on, arrow1 waits 1600 ms, so each later cycle lasts 1600 +
				// 1200 = 2800 ms. The delay stays on this animator object, so only a ring rebuilt
				// by setAnimation starts without it.
				fadeOutWeatherStatusArrow1Anim.setStartDelay(1600);
				fadeOutWeatherStatusArrow1Anim.start();
			}
		});
	}


	@Override
	public void animationStart() {
		// The animators are built lazily on the first start, and later calls reuse them while their
		// chaining listeners are still attached.
		if ((fadeOutWeatherStatusArrow1Anim == null) ||
				(fadeInWeatherStatusArrow1Anim == null) ||
				(fadeOutWeatherStatusArrow2Anim == null) ||
				(fadeInWeatherStatusArrow2Anim == null) ||
				(fadeOutWeatherStatusArrow3Anim == null) ||
				(fadeInWeatherStatusArrow3Anim == null) ||
				(fadeOutWeatherStatusArrow1Anim.getListeners() == null)) {
			// Reached on the first start, or after animationStop, because removeAllListeners makes
			// getListeners return null. Checking the listeners of only this one animator is
			// enough, since a stop strips all six together.
			setAnimation();
		}
		// Only the head of the ring is started here; every later step is started by the previous
		// animator's end listener.
		fadeOutWeatherStatusArrow1Anim.start();
	}

	@Override
	public void animationStop() {
		if (fadeOutWeatherStatusArrow1Anim != null) {
			fadeOutWeatherStatusArrow1Anim.cancel();
		}
		if (fadeInWeatherStatusArrow1Anim != null) {
			fadeInWeatherStatusArrow1Anim.cancel();
		}
		if (fadeOutWeatherStatusArrow2Anim != null) {
			fadeOutWeatherStatusArrow2Anim.cancel();
		}
		if (fadeInWeatherStatusArrow2Anim != null) {
			fadeInWeatherStatusArrow2Anim.cancel();
		}
		if (fadeOutWeatherStatusArrow3Anim != null) {
			fadeOutWeatherStatusArrow3Anim.cancel();
		}
		if (fadeInWeatherStatusArrow3Anim != null) {
			fadeInWeatherStatusArrow3Anim.cancel();
		}
		if (fadeOutWeatherStatusArrow1Anim != null) {
			fadeOutWeatherStatusArrow1Anim.removeAllListeners();
		}
		if (fadeInWeatherStatusArrow1Anim != null) {
			fadeInWeatherStatusArrow1Anim.removeAllListeners();
		}
		if (fadeOutWeatherStatusArrow2Anim != null) {
			fadeOutWeatherStatusArrow2Anim.removeAllListeners();
		}
		if (fadeInWeatherStatusArrow2Anim != null) {
			fadeInWeatherStatusArrow2Anim.removeAllListeners();
		}
		if (fadeOutWeatherStatusArrow3Anim != null) {
			fadeOutWeatherStatusArrow3Anim.removeAllListeners();
		}
		if (fadeInWeatherStatusArrow3Anim != null) {
			fadeInWeatherStatusArrow3Anim.removeAllListeners();
		}
	}

	@Override
	public View getView() {
		// Returns the inflated root, which exists from initView on, even before setView binds any
		// data.
		return mViewHolder.contentsView;
	}

	@Override
	public View getSubContextBackgroundView() {
		return mViewHolder.subHeaderBackgroundView;
	}

	/**
	 * Inflates card_context_weather_change without a parent and caches its child views once. A
	 * cast to TextView throws at construction if the view under that id is of another type.
	 */
	private class ViewHolder {
		private final ViewGroup contentsView;
		private final TextView cardContextDescription;
		private final View subHeaderBackgroundView;
		private final View weatherLocationIconView;
		private final TextView weatherLocationTextView;
		private final View weatherIconView;
		private final TextView weatherTemperatureTextView;
		private final TextView weatherRainRateTextView;
		private final TextView weatherDustTextView;
		private final View weatherStatusBefore;
		private final View weatherStatusArrow1;
		private final View weatherStatusArrow2;
		private final View weatherStatusArrow3;
		private final View weatherStatusAfter;
		private final TextView weatherRainRateText;
		private final TextView weatherDustText;

		public ViewHolder() {
			contentsView = (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.card_context_weather_change, null);
			cardContextDescription = (TextView)contentsView.findViewById(R.id.card_context_description);
			subHeaderBackgroundView = contentsView.findViewById(R.id.sub_header_background);
			weatherLocationIconView = contentsView.findViewById(R.id.weather_location_icon);
			weatherLocationTextView = (TextView)contentsView.findViewById(R.id.weather_location_name);
			weatherIconView = contentsView.findViewById(R.id.weather_icon);
			weatherTemperatureTextView = (TextView)contentsView.findViewById(R.id.weather_temperature);
			weatherRainRateTextView = (TextView)contentsView.findViewById(R.id.rain_rate);
			weatherDustTextView = (TextView)contentsView.findViewById(R.id.dust);
			weatherStatusBefore = contentsView.findViewById(R.id.weather_status_before);
			weatherStatusArrow1 = contentsView.findViewById(R.id.weather_status_arrow1);
			weatherStatusArrow2 = contentsView.findViewById(R.id.weather_status_arrow2);
			weatherStatusArrow3 = contentsView.findViewById(R.id.weather_status_arrow3);
			weatherStatusAfter = contentsView.findViewById(R.id.weather_status_after);
			weatherRainRateText = (TextView)contentsView.findViewById(R.id.rain_rate_string);
			weatherDustText = (TextView)contentsView.findViewById(R.id.dust_string);
		}
	}
}
