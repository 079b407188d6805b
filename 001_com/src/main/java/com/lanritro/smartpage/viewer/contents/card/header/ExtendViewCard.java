/*
 * A header card that only carries an expander: initView inflates its layout, sets the icon margin
 * view to half the display width and resets the expanded flag to false. getIconView and
 * getIconMarginView expose those views to callers, and setIsContextExtended / getIsContextExtended
 * hold the expanded state; the card keeps no data, so setData and setView do nothing.
 */
package com.lanritro.smartpage.viewer.contents.card.header;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.contents.card.HeaderCard;
import com.lanritro.smartpage.viewer.device.ViewUtils;

public class ExtendViewCard extends HeaderCard {
    public ViewHolder mViewHolder;
    /**
     * False after initView; changes only through setIsContextExtended or direct access, since the
     * field is public.
     */
    public boolean mIsContextExpanded;

    private class ViewHolder {
        public final View rootView;
        public final View contextExpanderView;
        public final View contextExpanderIconView;
        public final View contextExpanderIconMarginView;

        public ViewHolder() {
            rootView = LayoutInflater.from(mContext).inflate(R.layout.card_context_extendview, null);
            contextExpanderView = rootView.findViewById(R.id.header_expander);
            contextExpanderIconView = rootView.findViewById(R.id.header_expander_icon);
            contextExpanderIconMarginView = rootView.findViewById(R.id.header_expander_icon_margin);
        }
    }

    public ExtendViewCard(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        mViewHolder = new ViewHolder();

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mViewHolder.contextExpanderIconMarginView.getLayoutParams();
        // Half the display width in pixels, for example 540 on a 1080-pixel-wide display, computed
        // once when the view is built.
        lp.width = ViewUtils.getDisplayWidth(mContext)/2;
        mViewHolder.contextExpanderIconMarginView.setLayoutParams(lp);

        mIsContextExpanded = false;
    }

    @Override
    public void setData(Object data) {

    }

    @Override
    public void setView() {

    }

    @Override
    public View getView() {
        return mViewHolder.rootView;
    }

    public View getIconView() {
        return mViewHolder.contextExpanderIconView;
    }

    public View getIconMarginView() {
        return mViewHolder.contextExpanderIconMarginView;
    }

    public void setIsContextExtended(boolean val) {
        mIsContextExpanded = val;
    }

    public boolean getIsContextExtended() {
        return mIsContextExpanded;
    }

    @Override
    public View getSubContextBackgroundView() {
        // No sub-context background here, so callers get null.
        return null;
    }

    @Override
    public void animationStart() {
    }

    @Override
    public void animationStop() {
    }
}
