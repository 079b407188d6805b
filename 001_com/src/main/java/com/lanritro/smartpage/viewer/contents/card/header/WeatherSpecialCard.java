/*
 * Builds a header card for a weather alert. It shows the alert message and value above the same
 * location, icon, temperature, rain and dust fields that the forecast card uses. initView inflates
 * the layout, setData keeps a WeatherAlert, and setView fills the views once. setView also wires a
 * click that logs an event and opens the weather detail screen, then starts a looping pulse on the
 * title area. The pulse is two ObjectAnimators that start each other from their end listeners.
 * animationStop cancels both and removes their listeners, which makes the next animationStart
 * rebuild them.
 */
package com.lanritro.smartpage.viewer.contents.card.header;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritro.smartpage.dataframework.model.WeatherAlert;
import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.contents.card.HeaderCard;
import com.lanritro.smartpage.viewer.listener.SingleClickListener;

import java.util.HashMap;
import java.util.Map;

public class WeatherSpecialCard extends HeaderCard {

    /**
     * Set by initView; setView, setAnimation and getView all read it, so initView must run first.
     */
    private ViewHolder mViewHolder;
    private WeatherAlert mData;

    /**
     * Used three times: as the fade-out's start delay and as the duration of both fades, so
     * changing it rescales the whole cycle.
     */
    private int animationDuration = 400; // ms
    /**
     * Both animators are null until setAnimation builds them, which happens from animationStart.
     */
    private ObjectAnimator fadeOutTitleViewAnim;
    private ObjectAnimator fadeInTitleViewAnim;


    /**
     * Field initializers run in declaration order, so the inflate must stay first for the lookups
     * below.
     */
    private class ViewHolder {
        private final ViewGroup contentsView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.card_context_weather_special, null);
        private final TextView cardContextTitle = contentsView.findViewById(R.id.card_context_title);
        private final TextView cardContextTitleHidden = contentsView.findViewById(R.id.card_context_title_hidden);
        private final RelativeLayout titleArea = contentsView.findViewById(R.id.title_area);
        private final TextView cardContextDescription = contentsView.findViewById(R.id.card_context_description);

        private final View subHeaderBackgroundView = contentsView.findViewById(R.id.sub_header_background);

        private final View weatherLocationIconView = contentsView.findViewById(R.id.weather_location_icon);
        private final TextView weatherLocationTextView = contentsView.findViewById(R.id.weather_location_name);
        private final View weatherIconView = contentsView.findViewById(R.id.weather_icon);
        private final TextView weatherTemperatureTextView = contentsView.findViewById(R.id.weather_temperature);
        private final TextView weatherRainRateTextView = contentsView.findViewById(R.id.rain_rate);
        private final TextView weatherDustTextView = contentsView.findViewById(R.id.dust);
        private final TextView weatherRainRateText = contentsView.findViewById(R.id.rain_rate_string);
        private final TextView weatherDustText = contentsView.findViewById(R.id.dust_string);

    }

    public WeatherSpecialCard(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        mViewHolder = new ViewHolder();
    }

    @Override
    public void setData(Object obj) {
        // Any WeatherAlert passed before the view is built replaces the one stored earlier; null,
        // other types and every call after the build are ignored.
        if (obj != null && obj instanceof WeatherAlert && !mIsViewCreated) {
            mData = (WeatherAlert) obj;
        }
    }

    @Override
    public void setView() {
        // Runs at most once; missing data leaves the flag false, so a later setData followed by
        // setView can still build.
        if (!mIsViewCreated && mData != null) {

            /* 타이틀 컨텍스트 */
            mViewHolder.cardContextTitle.setText(mData.getmMessage());
            // The hidden title receives the same message as the visible one, so the two always
            // show the same text.
            mViewHolder.cardContextTitleHidden.setText(mData.getmMessage());

            /* 타이틀 컨텍스트(하단 설명) */
            mViewHolder.cardContextDescription.setText(mData.getmValue());

            /* GPS 아이콘 */
            RelativeLayout.LayoutParams weatherLocationIconViewParams = (RelativeLayout.LayoutParams) mViewHolder.weatherLocationIconView.getLayoutParams();
            // With GPS enabled the icon is vi_gps_sm at a dp7 square, otherwise vi_gps_no_sm at a
            // dp10 square; the cast assumes a RelativeLayout parent, and setLayoutParams below is
            // what applies the sizes.
            if (Utils.isGPSEnabled(mContext)) {
                mViewHolder.weatherLocationIconView.setBackgroundResource(R.drawable.vi_gps_sm);
                weatherLocationIconViewParams.width = Utils.getPxFromDp(mContext, R.dimen.dp7);
                weatherLocationIconViewParams.height = Utils.getPxFromDp(mContext, R.dimen.dp7);
            } else {
                mViewHolder.weatherLocationIconView.setBackgroundResource(R.drawable.vi_gps_no_sm);
                weatherLocationIconViewParams.width = Utils.getPxFromDp(mContext, R.dimen.dp10);
                weatherLocationIconViewParams.height = Utils.getPxFromDp(mContext, R.dimen.dp10);
            }
            mViewHolder.weatherLocationIconView.setLayoutParams(weatherLocationIconViewParams);

            /* 날씨 위치 정보 */
            mViewHolder.weatherLocationTextView.setText(mData.getmSimpleLocation());

            /* 날씨 아이콘 */
            mViewHolder.weatherIconView.setBackgroundResource(mSPDataFramework.getWeatherIconId(mData.getmCurrentIconCode()));

            /* 날씨 온도 */
            mViewHolder.weatherTemperatureTextView.setText(mData.getmTemperature());

            /* 날씨 강수확률 */
            mViewHolder.weatherRainRateText.setText(mData.getmRainfallProb());

            /* 날씨 미세먼지 */
            mViewHolder.weatherDustText.setText(mData.getmDust());

            /* Weather 헤더 클릭 이벤트 */
            mViewHolder.contentsView.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Without an operator the click does nothing; otherwise it logs
                    // smartpage_context with the click time in epoch milliseconds and type CTX002,
                    // then opens the detail screen for mCard.
                    if (mOperator != null) {
                        Map<String, Object> parameters = new HashMap<>();
                        parameters.put("access_time",System.currentTimeMillis());
                        parameters.put("type", "CTX002");
                        mOperator.sendLogEvent("smartpage_context", parameters);
                        mOperator.launchWeatherDetailScreen(mCard);
                    }

                }
            });

            // Starts the title pulse, building the animators on first use.
            animationStart();

            // Set only after every step above has run; from here on setData and setView do
            // nothing.
            mIsViewCreated = true;
        }
    }

    /**
     * The fade-out waits 400 ms, then dims the title area from alpha 1 to 0.6 over 400 ms. Its end
     * starts the fade-in back to 1 over 400 ms, whose end starts the fade-out again, so one cycle
     * lasts 1200 ms and repeats.
     */
    public void setAnimation() {
        fadeOutTitleViewAnim = ObjectAnimator.ofFloat(mViewHolder.titleArea, "alpha", 1f, .60f);
        fadeInTitleViewAnim = ObjectAnimator.ofFloat(mViewHolder.titleArea, "alpha", .60f, 1f);

        // The start delay applies on every restart too, so the title stays at full opacity for 400
        // ms at the top of each cycle.
        fadeOutTitleViewAnim.setStartDelay(animationDuration);
        fadeOutTitleViewAnim.setDuration(animationDuration);
        fadeInTitleViewAnim.setDuration(animationDuration);

        // Each end listener starts the other animator, and these two links are the only thing that
        // keeps the loop running.
        fadeOutTitleViewAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fadeInTitleViewAnim.start();

            }
        });

        fadeInTitleViewAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fadeOutTitleViewAnim.start();

            }
        });
    }

    /**
     * Rebuilds the animators when either is missing or the fade-out has no listeners, as after
     * animationStop, where removeAllListeners leaves getListeners returning null. Without the
     * rebuild, the fade-out would run once and the loop would not continue.
     */
    @Override
    public void animationStart() {
        /* 애니메이션 시작 */
        if (fadeOutTitleViewAnim == null || fadeInTitleViewAnim == null || fadeOutTitleViewAnim.getListeners() == null) {
            setAnimation();
        }

        fadeOutTitleViewAnim.start();

    }

    /**
     * Cancels both fades, then removes their listeners. That breaks the chain between them and,
     * through the getListeners check, makes the next animationStart build fresh animators.
     */
    @Override
    public void animationStop() {
        /* 애니메이션 종료 */
        if (fadeOutTitleViewAnim != null)
            fadeOutTitleViewAnim.cancel();
        if (fadeInTitleViewAnim != null)
            fadeInTitleViewAnim.cancel();
        if (fadeOutTitleViewAnim != null)
            fadeOutTitleViewAnim.removeAllListeners();
        if (fadeInTitleViewAnim != null)
            fadeInTitleViewAnim.removeAllListeners();

    }

    /**
     * Returns the inflated root, which also carries the click listener.
     */
    @Override
    public View getView() {
        return mViewHolder.contentsView;
    }

    @Override
    public View getSubContextBackgroundView() {
        return mViewHolder.subHeaderBackgroundView;
    }

}
