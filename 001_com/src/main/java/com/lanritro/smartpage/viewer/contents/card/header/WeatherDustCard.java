/*
 * Fills a header card with a fine-dust summary and makes four dust images pulse between 0.3 and
 * 0.6 alpha. setData keeps the WeatherDust model only until the view is built. setView binds it
 * once, wires a click that logs an event and opens the weather detail screen, and starts the
 * pulse. Each image has its own pair of alpha animators that restart each other through end
 * listeners. An AnimatorSet only starts the four rising halves together, and each rise can carry
 * its own start delay. animationStop cancels everything and strips the listeners, so the next
 * animationStart rebuilds the animators.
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

import com.lanritro.smartpage.dataframework.model.WeatherDust;
import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.contents.card.HeaderCard;
import com.lanritro.smartpage.viewer.listener.SingleClickListener;

import java.util.HashMap;
import java.util.Map;

public class WeatherDustCard extends HeaderCard {
	/**
	 * Half of one pulse in milliseconds, so a full rise and fall for each image takes 2 × 800 =
	 * 1600 ms.
	 */
	private int animationDuration = 800;
	/**
	 * These three values are used only as first start delays for images 2, 3 and 4; image 1 starts
	 * at once. The rises therefore begin in this order: image1 at 0 ms, image3 at 120 ms, image4
	 * at 240 ms, image2 at 320 ms.
	 */
	private int animationImage2Duration = 320;
	private int animationImage3Duration = 120;
	private int animationImage4Duration = 240;
	/**
	 * Model read by setView. It is replaced only while mIsViewCreated is false.
	 */
	private WeatherDust mData;
	private ViewHolder mViewHolder;
	/**
	 * Created last in setAnimation and used only for the first, combined start of the four rising
	 * animators.
	 */
	private AnimatorSet animationSet;
	private ObjectAnimator fadeInImage1Anim;
	private ObjectAnimator fadeOutImage1Anim;
	private ObjectAnimator fadeInImage2Anim;
	private ObjectAnimator fadeOutImage2Anim;
	private ObjectAnimator fadeInImage3Anim;
	private ObjectAnimator fadeOutImage3Anim;
	private ObjectAnimator fadeInImage4Anim;
	private ObjectAnimator fadeOutImage4Anim;

	public WeatherDustCard(Context context) {
		super(context);
	}

	@Override
	protected void initView() {
		mViewHolder = new ViewHolder();
	}

	@Override
	public void setData(final Object data) {
		if (data != null) {
			if (data instanceof WeatherDust) {
				if (!mIsViewCreated) {
					mData = (WeatherDust)data;
				}
			}
		}
	}

	@Override
	public void setView() {
		// Binding happens once: later calls neither rebind data nor start another set of pulses.
		if (!mIsViewCreated) {
			// With no data yet, nothing is bound and the flag stays false, so a later setView that
			// follows setData can still build the card.
			if (mData != null) {
				// The model's message fills the title line and its value fills the description
				// line.
				mViewHolder.cardContextTitle.setText(mData.getmMessage());
				mViewHolder.cardContextDescription.setText(mData.getmValue());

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
				// mSPDataFramework maps the current icon code to a drawable resource id.
				mViewHolder.weatherIconView.setBackgroundResource(mSPDataFramework.getWeatherIconId(mData.getmCurrentIconCode()));
				mViewHolder.weatherTemperatureTextView.setText(mData.getmTemperature());
				mViewHolder.weatherRainRateText.setText(mData.getmRainfallProb());
				mViewHolder.weatherDustText.setText(mData.getmDust());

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

				// The pulse starts with the first successful bind, before the flag is set, so
				// later setView calls do not start it again.
				animationStart();

				mIsViewCreated = true;
			}
		}
	}

	@Override
	public void animationStart() {
		// animationSet is created last in setAnimation, so a non-null set means all eight
		// animators already exist; they are built again once a stop has removed their listeners.
		if (animationSet == null || fadeInImage1Anim.getListeners() == null) {
			// The || is evaluated left to right, so fadeInImage1Anim is only read once the set
			// exists. After animationStop its listeners are null, and the whole group of eight is
			// rebuilt.
			setAnimation();
		}
		// Starting the set starts the four rising animators. From then on each image loops through
		// its own pair of listeners, apart from the set.
		animationSet.start();
	}

	@Override
	public void animationStop() {
		if (animationSet != null) {
			animationSet.cancel();
		}
		if (fadeInImage1Anim != null) {
			fadeInImage1Anim.cancel();
		}
		if (fadeInImage2Anim != null) {
			fadeInImage2Anim.cancel();
		}
		if (fadeInImage3Anim != null) {
			fadeInImage3Anim.cancel();
		}
		if (fadeInImage4Anim != null) {
			fadeInImage4Anim.cancel();
		}
		if (fadeOutImage1Anim != null) {
			fadeOutImage1Anim.cancel();
		}
		if (fadeOutImage2Anim != null) {
			fadeOutImage2Anim.cancel();
		}
		if (fadeOutImage3Anim != null) {
			fadeOutImage3Anim.cancel();
		}
		if (fadeOutImage4Anim != null) {
			fadeOutImage4Anim.cancel();
		}
		if (fadeInImage1Anim != null) {
			fadeInImage1Anim.removeAllListeners();
		}
		if (fadeInImage2Anim != null) {
			fadeInImage2Anim.removeAllListeners();
		}
		if (fadeInImage3Anim != null) {
			fadeInImage3Anim.removeAllListeners();
		}
		if (fadeInImage4Anim != null) {
			fadeInImage4Anim.removeAllListeners();
		}
		if (fadeOutImage1Anim != null) {
			fadeOutImage1Anim.removeAllListeners();
		}
		if (fadeOutImage2Anim != null) {
			fadeOutImage2Anim.removeAllListeners();
		}
		if (fadeOutImage3Anim != null) {
			fadeOutImage3Anim.removeAllListeners();
		}
		if (fadeOutImage4Anim != null) {
			fadeOutImage4Anim.removeAllListeners();
		}
	}

	/**
	 * Creates all eight animators anew on each call. For each image there is a rise from 0.3 to
	 * 0.6 alpha and a fall back to 0.3, each lasting 800 ms.
	 */
	public void setAnimation() {
		fadeInImage1Anim = ObjectAnimator.ofFloat(mViewHolder.dustImage1, "alpha", 0.3F, 0.6F);
		fadeOutImage1Anim = ObjectAnimator.ofFloat(mViewHolder.dustImage1, "alpha", 0.6F, 0.3F);
		fadeInImage2Anim = ObjectAnimator.ofFloat(mViewHolder.dustImage2, "alpha", 0.3F, 0.6F);
		fadeOutImage2Anim = ObjectAnimator.ofFloat(mViewHolder.dustImage2, "alpha", 0.6F, 0.3F);
		fadeInImage3Anim = ObjectAnimator.ofFloat(mViewHolder.dustImage3, "alpha", 0.3F, 0.6F);
		fadeOutImage3Anim = ObjectAnimator.ofFloat(mViewHolder.dustImage3, "alpha", 0.6F, 0.3F);
		fadeInImage4Anim = ObjectAnimator.ofFloat(mViewHolder.dustImage4, "alpha", 0.3F, 0.6F);
		fadeOutImage4Anim = ObjectAnimator.ofFloat(mViewHolder.dustImage4, "alpha", 0.6F, 0.3F);

		fadeInImage1Anim.setDuration(animationDuration);
		fadeOutImage1Anim.setDuration(animationDuration);
		fadeInImage2Anim.setDuration(animationDuration);
		fadeOutImage2Anim.setDuration(animationDuration);
		fadeInImage3Anim.setDuration(animationDuration);
		fadeOutImage3Anim.setDuration(animationDuration);
		fadeInImage4Anim.setDuration(animationDuration);
		fadeOutImage4Anim.setDuration(animationDuration);

		// Staggered first start only; the loop below resets the delay to zero
		fadeInImage2Anim.setStartDelay(animationImage2Duration);
		fadeInImage3Anim.setStartDelay(animationImage3Duration);
		fadeInImage4Anim.setStartDelay(animationImage4Duration);

		fadeInImage1Anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The fall follows the rise directly, with no delay of its own.
				fadeOutImage1Anim.start();
			}
		});

		fadeOutImage1Anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				fadeInImage1Anim.setStartDelay(0);
				fadeInImage1Anim.start();
			}
		});

		fadeInImage2Anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				fadeOutImage2Anim.start();
			}
		});

		fadeOutImage2Anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Each loop lasts exactly 1600 ms, so the 320, 120 and 240 ms offsets from the
				// first start remain as a fixed phase shift between the images.
				fadeInImage2Anim.setStartDelay(0);
				fadeInImage2Anim.start();
			}
		});
		fadeInImage3Anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				fadeOutImage3Anim.start();
			}
		});

		fadeOutImage3Anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				fadeInImage3Anim.setStartDelay(0);
				fadeInImage3Anim.start();
			}
		});
		fadeInImage4Anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				fadeOutImage4Anim.start();
			}
		});

		fadeOutImage4Anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				fadeInImage4Anim.setStartDelay(0);
				fadeInImage4Anim.start();
			}
		});

		// Built after every listener is attached, so a non-null set means the group is complete.
		// playTogether starts all four rises at once, and each rise still waits for its own start
		// delay.
		animationSet = new AnimatorSet();
		animationSet.playTogether(fadeInImage1Anim, fadeInImage2Anim, fadeInImage3Anim, fadeInImage4Anim);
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
	 * Inflates card_context_weather_dust without a parent and caches its child views once. A cast
	 * to TextView throws at construction if the view under that id is of another type.
	 */
	private class ViewHolder {
		private final ViewGroup contentsView;
		private final TextView cardContextTitle;
		private final TextView cardContextDescription;
		private final View subHeaderBackgroundView;
		private final View weatherLocationIconView;
		private final TextView weatherLocationTextView;
		private final View weatherIconView;
		private final TextView weatherTemperatureTextView;
		private final TextView weatherRainRateTextView;
		private final TextView weatherDustTextView;
		private final View dustImage1;
		private final View dustImage2;
		private final View dustImage3;
		private final View dustImage4;
		private final TextView weatherRainRateText;
		private final TextView weatherDustText;

		public ViewHolder() {
			contentsView = (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.card_context_weather_dust, null);
			cardContextTitle = (TextView)contentsView.findViewById(R.id.card_context_title);
			cardContextDescription = (TextView)contentsView.findViewById(R.id.card_context_description);
			subHeaderBackgroundView = contentsView.findViewById(R.id.sub_header_background);
			weatherLocationIconView = contentsView.findViewById(R.id.weather_location_icon);
			weatherLocationTextView = (TextView)contentsView.findViewById(R.id.weather_location_name);
			weatherIconView = contentsView.findViewById(R.id.weather_icon);
			weatherTemperatureTextView = (TextView)contentsView.findViewById(R.id.weather_temperature);
			weatherRainRateTextView = (TextView)contentsView.findViewById(R.id.rain_rate);
			weatherDustTextView = (TextView)contentsView.findViewById(R.id.dust);
			dustImage1 = contentsView.findViewById(R.id.dust_image1);
			dustImage2 = contentsView.findViewById(R.id.dust_image2);
			dustImage3 = contentsView.findViewById(R.id.dust_image3);
			dustImage4 = contentsView.findViewById(R.id.dust_image4);
			weatherRainRateText = (TextView)contentsView.findViewById(R.id.rain_rate_string);
			weatherDustText = (TextView)contentsView.findViewById(R.id.dust_string);
		}
	}
}
