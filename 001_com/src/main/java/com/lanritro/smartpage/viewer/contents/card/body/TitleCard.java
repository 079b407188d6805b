/*
 * Draws a card heading made of an icon and HTML text, and exposes a sub-title container for
 * callers to fill. setTitle with an icon and text applies both at once, while getView reapplies
 * whatever is stored before returning the root layout.
 */
package com.lanritro.smartpage.viewer.contents.card.body;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanritro.smartpage.dataframework.SPDataFramework;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.contents.card.Card;

public class TitleCard extends Card {
    private ViewHolder mViewHolder;
    private String mIconId;
    private String mText;

    public TitleCard(Context context) {
        super(context);
        // The views are built here rather than in initView, which is left empty, so they exist
        // before any setTitle call.
        mViewHolder = new ViewHolder(context);
    }

    public void setTitle(String iconId, String text) {
        mIconId = iconId;
        mText = text;

        setView();
    }

    /**
     * Stores only the text, and nothing changes on screen until setView or getView runs.
     */
    @Override
    public void setTitle(String title) {
        mText = title;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void setData(Object data) {

    }

    @Override
    public void setView() {

        SPDataFramework framework = SPDataFramework.getInstance(mContext.getApplicationContext());

        // Without a framework instance the icon is left as it was, but the text is still set.
        if (framework != null) {
            int resId = framework.getContentsIconId(mIconId);
            // A bundled icon resource is used whenever the framework resolves mIconId to an id
            // other than -1.
            if (resId != -1) {
                mViewHolder.titleIconView.setBackgroundResource(resId);
            } else {
                // no bundled icon: load the icon id as an image address
                setImageFresco(mViewHolder.titleIconView, mIconId, 4);
            }
        }

        // The text is parsed as HTML, so tags in the title render as styling.
        mViewHolder.titleTextView.setText(Html.fromHtml(mText));
    }

    @Override
    public View getView() {
        setView();
        return mViewHolder.rootView;
    }

    public View getSubTitleGroup() {
        return mViewHolder.subTitleGroup;
    }

    /**
     * Returns the displayed text with its HTML markup already rendered away, not the raw mText.
     */
    public String getTitle() {
        return mViewHolder.titleTextView.getText().toString();
    }

    public class ViewHolder {
        public final ViewGroup rootView;
        public final SimpleDraweeView titleIconView;
        public final TextView titleTextView;
        public final LinearLayout subTitleGroup;

        public ViewHolder(Context context) {
            rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.card_title, null);
            titleIconView = (SimpleDraweeView) rootView.findViewById(R.id.card_title_icon);
            titleTextView = (TextView) rootView.findViewById(R.id.card_title_text);
            subTitleGroup = (LinearLayout) rootView.findViewById(R.id.sub_title_group);
            settingFrescoTitleImageView(titleIconView);
        }
    }

    @Override
    public void refreshData() {
    }
}
