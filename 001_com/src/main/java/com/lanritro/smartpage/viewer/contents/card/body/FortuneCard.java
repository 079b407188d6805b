/*
 * Wraps a fortune input view in a card. The constructor inflates card_fortune_list and binds its
 * views into SettingViews, and the first getView runs init once through setView. init needs
 * mOperator set, because it passes mOperator.getActivity() to FortuneInputView and binds the
 * result area's click.
 */
package com.lanritro.smartpage.viewer.contents.card.body;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.contents.card.Card;
import com.lanritro.smartpage.viewer.contents.cards.SettingViews;
import com.lanritro.smartpage.viewer.fortune.FortuneInputView;
import com.lanritro.smartpage.viewer.listener.SingleClickListener;

public class FortuneCard extends Card {

    public final ViewGroup rootViewGroup;
    private SettingViews mViewHolder;
    private FortuneInputView mFortuneManager;

    public String iconId;
    public String text;

    public FortuneCard(Context context) {
        super(context);
        rootViewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.card_fortune_list, null);
        mViewHolder = new SettingViews(context, rootViewGroup);
    }

    public void init() {
        // The manager is created only here, so refreshData does nothing until the first getView.
        mFortuneManager = new FortuneInputView(mContext, mOperator.getActivity(), mViewHolder, false);
        mFortuneManager.init();

        mViewHolder.resultViewGroup.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (mOperator == null) {
                    return;
                }
                sendExtraContentsLogEvent();
                // Passes the values last stored by setTitle(String, String), which are null if it
                // was never called.
                mOperator.launchFortuneDetailScreen(iconId, text);
            }
        });
    }

    /**
     * Stores the icon id and text that are read at click time, so this can be called before or
     * after the view is built.
     */
    public void setTitle(String iconId, String text) {
        this.iconId = iconId;
        this.text = text;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void setData(Object datas) {
    }

    @Override
    public void setView() {
        if (!mIsViewCreated) {
            init();

            mIsViewCreated = true;
        }

    }

    @Override
    public View getView() {
        setView();
        return rootViewGroup;
    }

    @Override
    public void refreshData() {
        if (mFortuneManager != null) {
            mFortuneManager.refresh();
        }

    }

    /**
     * No-op; the two-argument setTitle holds the values this card uses.
     */
    @Override
    public void setTitle(String text) {

    }
}
