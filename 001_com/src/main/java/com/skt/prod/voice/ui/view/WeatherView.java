package com.skt.prod.voice.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.skt.prod.voice.ui.data.WeatherResultData;
import com.skt.prod.voice.ui.network.WeatherDataResponse;

/** The weather answer: today, another day, or a line per day of the week. */
public class WeatherView extends SubView {
	public enum Type { today, someday, weekly }

	private WeatherResultData data;

	public WeatherView(Context context) {
		super(context);
	}

	public void setWeatherResultData(WeatherResultData data) {
		this.data = data;
	}

	static String line(WeatherDataResponse.WeatherResult r) {
		StringBuilder sb = new StringBuilder();
		if (r.day != null) sb.append(r.day).append(' ');
		if (r.temperature != null) {
			if (r.temperature.tc != null) sb.append(r.temperature.tc).append("° ");
			if (r.temperature.tmin != null && r.temperature.tmax != null) sb.append(r.temperature.tmin).append("°/").append(r.temperature.tmax).append("° ");
		}
		if (r.precipitation != null && r.precipitation.prob != null) sb.append("강수 ").append(r.precipitation.prob).append("% ");
		if (r.dust != null) sb.append("미세먼지 ").append(r.dust);
		return sb.toString().trim();
	}

	@Override
	protected void onInit() {
		WeatherDataResponse response = data.getWeatherDataResponse();
		WeatherDataResponse.WeatherResult first = response.info.result.get(0);
		if (first.location != null) title.setText(first.location.city != null ? first.location.city : "");
		int n = data.getType() == Type.weekly ? response.info.result.size() : 1;
		for (int i = 0; i < n; i++) {
			TextView tv = text(18, Color.WHITE);
			tv.setText(line(response.info.result.get(i)));
			content.addView(tv);
		}
		if (response.voice != null && !response.voice.isEmpty()) {
			TextView tv = text(16, Color.WHITE);
			tv.setText(response.voice.get(0));
			content.addView(tv);
		}
	}

	public void showBackgroundColorAnimation() {
		ValueAnimator animator = ObjectAnimator.ofInt(root, "backgroundColor", 0xCC1B1740, 0xCC2E6BC6);
		animator.setEvaluator(new ArgbEvaluator());
		animator.setDuration(600);
		animator.start();
	}
}
