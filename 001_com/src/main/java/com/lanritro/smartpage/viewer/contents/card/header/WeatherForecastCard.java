/*
 * Builds a header card for the current weather forecast. initView inflates the layout and looks up
 * its child views, setData stores a WeatherForecast, and setView copies that data into the views
 * once. setView also wires a click that logs an event and opens the weather detail screen, then
 * adds an animated WeatherView and starts it. The mIsViewCreated flag is set at the end of setView
 * and freezes both data and views after the first successful build. animationStart and
 * animationStop only forward to that WeatherView.
 */
package com.lanritro.smartpage.viewer.contents.card.header;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritro.smartpage.dataframework.model.WeatherForecast;
import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.contents.card.HeaderCard;
import com.lanritro.smartpage.viewer.external.view.WeatherView;
import com.lanritro.smartpage.viewer.listener.SingleClickListener;

import java.util.HashMap;
import java.util.Map;

public class WeatherForecastCard extends HeaderCard {

    /**
     * Created by initView; setView and getView both read it, so initView must run before either of
     * them.
     */
    private ViewHolder mViewHolder;
    /**
     * Stays null until setData receives a WeatherForecast, and setView does nothing while it is
     * null.
     */
    private WeatherForecast mData;
    /**
     * Built anew inside setView, so animationStart and animationStop need setView to have finished
     * before they are called.
     */
    private WeatherView mWeatherView;

    private class ViewHolder {
        /**
         * Field initializers run in declaration order, so this inflate must stay first for the
         * lookups below, which all search inside this root.
         */
        private final ViewGroup contentsView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.card_context_weather_forecast, null);
        private final TextView cardContextTitle = contentsView.findViewById(R.id.card_context_title);
        private final View subHeaderBackgroundView = contentsView.findViewById(R.id.sub_header_background);

        private final View weatherLocationIconView = contentsView.findViewById(R.id.weather_location_icon);
        private final TextView weatherLocationTextView = contentsView.findViewById(R.id.weather_location_name);
        private final View weatherIconView = contentsView.findViewById(R.id.weather_icon);
        private final TextView weatherTemperatureTextView = contentsView.findViewById(R.id.weather_temperature);
        private final TextView weatherRainRateTextView = contentsView.findViewById(R.id.rain_rate);
        private final TextView weatherDustTextView = contentsView.findViewById(R.id.dust);
        private final RelativeLayout weatherStatusArea = contentsView.findViewById(R.id.weather_status_area);
        private final TextView weatherRainRateText = contentsView.findViewById(R.id.rain_rate_string);
        private final TextView weatherDustText = contentsView.findViewById(R.id.dust_string);

    }

    public WeatherForecastCard(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        mViewHolder = new ViewHolder();
    }

    @Override
    public void setData(Object obj) {
        // Any WeatherForecast passed before the view is built replaces the one stored earlier;
        // null, other types and every call after the build are ignored.
        if (obj != null && obj instanceof WeatherForecast && !mIsViewCreated) {
            mData = (WeatherForecast) obj;
        }
    }

    @Override
    public void setView() {
        // Runs at most once; without data it returns and leaves the flag false, so a later setData
        // followed by setView can still build.
        if (!mIsViewCreated && mData != null) {

            /* 타이틀 컨텍스트 */
            mViewHolder.cardContextTitle.setText(mData.getmMessage());

            /* GPS 아이콘 */
            RelativeLayout.LayoutParams weatherLocationIconViewParams = (RelativeLayout.LayoutParams) mViewHolder.weatherLocationIconView.getLayoutParams();
            // With GPS enabled the icon is vi_gps_sm at a dp7 square, otherwise vi_gps_no_sm at a
            // dp10 square; the cast assumes the icon's parent is a RelativeLayout.
            if (Utils.isGPSEnabled(mContext)) {
                mViewHolder.weatherLocationIconView.setBackgroundResource(R.drawable.vi_gps_sm);
                weatherLocationIconViewParams.width = Utils.getPxFromDp(mContext, R.dimen.dp7);
                weatherLocationIconViewParams.height = Utils.getPxFromDp(mContext, R.dimen.dp7);
            } else {
                mViewHolder.weatherLocationIconView.setBackgroundResource(R.drawable.vi_gps_no_sm);
                weatherLocationIconViewParams.width = Utils.getPxFromDp(mContext, R.dimen.dp10);
                weatherLocationIconViewParams.height = Utils.getPxFromDp(mContext, R.dimen.dp10);
            }
            // Setting the params back applies the new width and height; editing the returned
            // object alone does not request a new layout.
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

            mViewHolder.contentsView.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Without an operator the click does nothing, neither logging nor navigation.
                    if (mOperator != null) {

                        // The log carries the click time in epoch milliseconds and the fixed type
                        // CTX002, sent as smartpage_context before the detail screen opens for
                        // mCard.
                        Map<String, Object> parameters = new HashMap<>();
                        parameters.put("access_time",System.currentTimeMillis());
                        parameters.put("type", "CTX002");
                        mOperator.sendLogEvent("smartpage_context", parameters);
                        mOperator.launchWeatherDetailScreen(mCard);
                    }

                }
            });

            /* Weather 디테일 뷰 */
            // 날씨
            mWeatherView = new WeatherView(mContext, mData.getmIconCode());

            // The animated view takes getmIconCode while the static icon above takes
            // getmCurrentIconCode; it is added to the status area, then started.
            mViewHolder.weatherStatusArea.addView(mWeatherView);

            animationStart();

            // Set only after every step above has run; from here on setData and setView ignore
            // further calls.
            mIsViewCreated = true;
        }
    }

    /**
     * Left empty because the animation is driven inside WeatherView, so there is nothing to build
     * here.
     */
    public void setAnimation() {
        //override 할 필요가 없음
    }

    @Override
    public void animationStart() {
        /* 날씨 시작 */
        mWeatherView.start();
    }

    @Override
    public void animationStop() {
        /* 날씨 종료*/
        mWeatherView.stop();
    }

    @Override
    public View getView() {
        // Returns the inflated root, the same view that carries the click listener.
        return mViewHolder.contentsView;
    }

    @Override
    public View getSubContextBackgroundView() {
        return mViewHolder.subHeaderBackgroundView;
    }

}
