/*
 * A fixed header card with no data: initView inflates a one-title layout and gives it full width
 * and a height chosen by platform version, setData and setView do nothing, and getView blanks the
 * title every time it is called.
 */
package com.lanritro.smartpage.viewer.contents.card.header;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.contents.card.HeaderCard;

public class DefaultTextCard extends HeaderCard {
    public ViewHolder mViewHolder;

    private class ViewHolder {
        public final View rootView;
        public final TextView cardContextTitle;

        public ViewHolder() {
            rootView = LayoutInflater.from(mContext).inflate(R.layout.card_context_default_text, null);
            cardContextTitle = (TextView)rootView.findViewById(R.id.card_context_title);
        }
    }

    public DefaultTextCard(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        mViewHolder = new ViewHolder();

        FrameLayout.LayoutParams lp;
        // KITKAT and later get the dp154 height, earlier versions dp130.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utils.getPxFromDp(mContext, R.dimen.dp154));
        else
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utils.getPxFromDp(mContext, R.dimen.dp130));
        mViewHolder.rootView.setLayoutParams(lp);
    }

    @Override
    public void setData(Object data) {

    }

    @Override
    public void setView() {

    }

    @Override
    public View getView() {
        // Clears the title on every call, so any text set elsewhere is wiped each time the view is
        // fetched.
        mViewHolder.cardContextTitle.setText("");
        return mViewHolder.rootView;
    }

    @Override
    public void animationStart() {
    }

    @Override
    public void animationStop() {
    }

    @Override
    public View getSubContextBackgroundView() {
        // Returns null, so callers must handle a card with no sub-context background.
        return null;
    }

}
