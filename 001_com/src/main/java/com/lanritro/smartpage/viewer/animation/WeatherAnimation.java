/*
 * Base for the weather animations: the constructor looks up a fixed set of cloud, bolt, rain and
 * snow image views under the given root, hides every one, then shows only those the subclass
 * returns from getAnimatedViews. Subclasses reach the views through the package-level fields and
 * drive them in start and stop, using getContext and the null-tolerant cancelAnimation helper.
 */
package com.lanritro.smartpage.viewer.animation;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.animation.error.NoViewError;

public abstract class WeatherAnimation implements AnimationController {

	private Context context;
	
	/**
	 * Package-visible so subclasses in this package can animate them directly.
	 */
	ImageView cloudImage;
	ImageView cloudBImage;
	ImageView cloudSmImage;
	
	ImageView lightImage1;
	ImageView lightImage2;
	ImageView lightImage3;
	
	ImageView rainImage1;
	ImageView rainImage2;
	ImageView rainImage3;
	ImageView rainImage4;
	ImageView rainImage5;
	
	ImageView snowImage1;
	ImageView snowImage2;
	ImageView snowImage3;
	ImageView snowImage4;
	ImageView snowImage5;

	private View rootView;
	
	public WeatherAnimation(View rootView) {
		this.rootView = rootView;
		context = rootView.getContext();
		
		// The root must contain all sixteen ids; a missing one leaves a field null and its
		// setVisibility call below throws NullPointerException.
		cloudImage = (ImageView) rootView.findViewById(R.id.weather_cloud_imageview);
		cloudBImage = (ImageView) rootView.findViewById(R.id.weather_cloud_b_imageview);
		cloudSmImage = (ImageView) rootView.findViewById(R.id.weather_cloud_sm_imageview);
		
		lightImage1 = (ImageView) rootView.findViewById(R.id.weather_light_imageview1);
		lightImage2 = (ImageView) rootView.findViewById(R.id.weather_light_imageview2);
		lightImage3 = (ImageView) rootView.findViewById(R.id.weather_light_imageview3);
		
		rainImage1 = (ImageView) rootView.findViewById(R.id.weather_rain_imageview1);
		rainImage2 = (ImageView) rootView.findViewById(R.id.weather_rain_imageview2);
		rainImage3 = (ImageView) rootView.findViewById(R.id.weather_rain_imageview3);
		rainImage4 = (ImageView) rootView.findViewById(R.id.weather_rain_imageview4);
		rainImage5 = (ImageView) rootView.findViewById(R.id.weather_rain_imageview5);
		
		snowImage1 = (ImageView) rootView.findViewById(R.id.weather_snow_imageview1);
		snowImage2 = (ImageView) rootView.findViewById(R.id.weather_snow_imageview2);
		snowImage3 = (ImageView) rootView.findViewById(R.id.weather_snow_imageview3);
		snowImage4 = (ImageView) rootView.findViewById(R.id.weather_snow_imageview4);
		snowImage5 = (ImageView) rootView.findViewById(R.id.weather_snow_imageview5);
		
		cloudImage.setVisibility(View.GONE);
		cloudBImage.setVisibility(View.GONE);
		cloudSmImage.setVisibility(View.GONE);
		
		lightImage1.setVisibility(View.GONE);
		lightImage2.setVisibility(View.GONE);
		lightImage3.setVisibility(View.GONE);
		
		rainImage1.setVisibility(View.GONE);
		rainImage2.setVisibility(View.GONE);
		rainImage3.setVisibility(View.GONE);
		rainImage4.setVisibility(View.GONE);
		rainImage5.setVisibility(View.GONE);
		
		snowImage1.setVisibility(View.GONE);
		snowImage2.setVisibility(View.GONE);
		snowImage3.setVisibility(View.GONE);
		snowImage4.setVisibility(View.GONE);
		snowImage5.setVisibility(View.GONE);

		// Runs inside the superclass constructor, before any subclass field initialisers, so
		// getAnimatedViews implementations may only use the fields assigned above.
		this.showViews();
	}
	
	protected abstract View[] getAnimatedViews();
	
	private void showViews() {
		View[] availableViews = getAnimatedViews();
		// A null array is treated like an empty one.
		int viewCount = availableViews == null ? 0 : availableViews.length;
		
		if (viewCount == 0) {
			// Thrown for a null or empty array, after all sixteen views have already been hidden.
			throw new NoViewError();
		} else {
			for (int i=0; i<viewCount; i++) {
				// A null entry in the array would throw here.
				availableViews[i].setVisibility(View.VISIBLE);
			}
		}
	}

	protected Context getContext() {
		return context;
	}
	
	/**
	 * Accepts null because the subclasses here create each set only when its stage runs, so stop
	 * may come before a set exists.
	 */
	protected void cancelAnimation(AnimatorSet set) {
		if (set != null) {
			set.cancel();
		}
	}
}
