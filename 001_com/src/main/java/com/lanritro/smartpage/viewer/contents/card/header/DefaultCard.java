/*
 * Builds the default header card: a date title, a message, and a weather row with a location, a
 * GPS indicator, a weather icon and a temperature. Like the other header cards, initView caches
 * the views, setData accepts a BasicCard once, and setView binds it a single time behind
 * mIsViewCreated. Whether the network is usable and which weather fields are present decide if the
 * weather row is shown, and with it the vertical margins of the title and message. Tapping the
 * weather row logs an event and asks mOperator to open the weather detail screen.
 */
package com.lanritro.smartpage.viewer.contents.card.header;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritro.smartpage.dataframework.model.BasicCard;
import com.lanritro.smartpage.dataframework.util.NetworkStatusUtil;
import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.contents.card.HeaderCard;
import com.lanritro.smartpage.viewer.listener.SingleClickListener;

import java.util.HashMap;
import java.util.Map;

public class DefaultCard extends HeaderCard {
    private ViewHolder mViewHolder;
    /**
     * Holds only the first BasicCard passed before setView runs; later calls to setData are
     * ignored.
     */
    private BasicCard mData;

    public DefaultCard(Context context) {
        super(context);
    }

    private class ViewHolder {
        private final ViewGroup contentsView;
        private final TextView cardContextTitle;
        private final TextView cardContextDescription;
        private final View subHeaderBackgroundView;
        private final View weatherLocationIconView;
        private final TextView weatherLocationTextView;
        private final TextView weatherTemperatureTextView;
        private final View weatherIconView;
        private final RelativeLayout descriptionContainer;

        public ViewHolder() {
            contentsView = (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.card_context_default, null);
            cardContextTitle = (TextView)contentsView.findViewById(R.id.card_context_title);
            cardContextDescription = (TextView)contentsView.findViewById(R.id.card_context_description);
            subHeaderBackgroundView = contentsView.findViewById(R.id.sub_header_background);
            weatherLocationIconView = contentsView.findViewById(R.id.weather_location_icon);
            weatherLocationTextView = (TextView)contentsView.findViewById(R.id.weather_location_name);
            weatherIconView = contentsView.findViewById(R.id.weather_icon);
            weatherTemperatureTextView = (TextView)contentsView.findViewById(R.id.weather_temperature);
            descriptionContainer = (RelativeLayout)contentsView.findViewById(R.id.description);
        }
    }

    @Override
    protected void initView() {
        mViewHolder = new ViewHolder();
    }

    @Override
    public void setData(Object data) {
        // Only a non-null BasicCard given before the view exists is kept.
        if (data != null && data instanceof BasicCard && !mIsViewCreated) {
            mData = (BasicCard) data;
        }
    }

    @Override
    public void setView() {
        // One-shot binding: mIsViewCreated is set at the end, so a second call leaves the views
        // untouched.
        if (!mIsViewCreated && mData != null) {
            mViewHolder.cardContextTitle.setText(mData.getmFullDate());
            mViewHolder.cardContextDescription.setText(mData.getmMessage());
            RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) mViewHolder.cardContextTitle.getLayoutParams();
            RelativeLayout.LayoutParams descriptionLayoutParams = (RelativeLayout.LayoutParams) mViewHolder.cardContextDescription.getLayoutParams();
            RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) mViewHolder.weatherLocationIconView.getLayoutParams();
            // The weather row is hidden when NetworkStatusUtil.use3GnWifi is false, or when
            // location, temperature and icon code are all empty; a single non-empty field is
            // enough to show it if the network check passes.
            if (!NetworkStatusUtil.use3GnWifi(mContext) || (Utils.isEmptyString(mData.getmLocation()) && Utils.isEmptyString(mData.getmTemperature()) && Utils.isEmptyString(mData.getmWeatherIconCode()))) {
                mViewHolder.descriptionContainer.setVisibility(View.GONE);

                // With the row hidden, the title and message sit lower (dp40/dp66 instead of
                // dp25/dp51) to fill the space the row leaves.
                titleLayoutParams.topMargin = Utils.getPxFromDp(mContext, R.dimen.dp40);
                descriptionLayoutParams.topMargin = Utils.getPxFromDp(mContext, R.dimen.dp66);
            } else {
                mViewHolder.descriptionContainer.setVisibility(View.VISIBLE);

                titleLayoutParams.topMargin = Utils.getPxFromDp(mContext, R.dimen.dp25);
                descriptionLayoutParams.topMargin = Utils.getPxFromDp(mContext, R.dimen.dp51);

                // Without GPS enabled or a location string, the "no GPS" icon is shown at dp10
                // square; otherwise the GPS icon at dp7 square.
                if (!Utils.isGPSEnabled(mContext) || Utils.isEmptyString(mData.getmLocation())) {
                    mViewHolder.weatherLocationIconView.setBackgroundResource(R.drawable.vi_gps_no_sm);
                    iconLayoutParams.width = Utils.getPxFromDp(mContext, R.dimen.dp10);
                    iconLayoutParams.height = Utils.getPxFromDp(mContext, R.dimen.dp10);
                } else {
                    mViewHolder.weatherLocationIconView.setBackgroundResource(R.drawable.vi_gps_sm);
                    iconLayoutParams.width = Utils.getPxFromDp(mContext, R.dimen.dp7);
                    iconLayoutParams.height = Utils.getPxFromDp(mContext, R.dimen.dp7);
                }
                mViewHolder.weatherLocationIconView.setLayoutParams(iconLayoutParams);
            }
            // Applied after both branches because each branch only changes the margins, not the
            // params objects.
            mViewHolder.cardContextTitle.setLayoutParams(titleLayoutParams);
            mViewHolder.cardContextDescription.setLayoutParams(descriptionLayoutParams);

            // The weather fields are filled even when the row is hidden; an empty location shows
            // the R.string.unknown text.
            if (Utils.isEmptyString(mData.getmLocation())) {
                mViewHolder.weatherLocationTextView.setText(R.string.unknown);
            } else {
                mViewHolder.weatherLocationTextView.setText(mData.getmLocation());
            }
            // mSPDataFramework.getWeatherIconId turns the icon code into a drawable resource id.
            mViewHolder.weatherIconView.setBackgroundResource(mSPDataFramework.getWeatherIconId(mData.getmWeatherIconCode()));
            mViewHolder.weatherTemperatureTextView.setText(mData.getmTemperature());
            mViewHolder.descriptionContainer.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // Both the log and the weather-screen launch are skipped when mOperator is
                    // null, so a tap then does nothing.
                    if (mOperator != null) {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("access_time", System.currentTimeMillis());
                        params.put("type", "CTX001");
                        mOperator.sendLogEvent("smartpage_context", params);
                        mOperator.launchWeatherDetailScreen(mCard);
                    }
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
    public void animationStart() {}

    @Override
    public void animationStop() {}

    @Override
    public View getSubContextBackgroundView() {
        return mViewHolder.subHeaderBackgroundView;
    }
}
