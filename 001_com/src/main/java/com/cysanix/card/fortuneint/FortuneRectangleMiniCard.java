/*
 * Runs the small rectangular fortune card, which shows today's fortune text, two lucky numbers and
 * today's month and day; tapping it opens the full card through the framework callback. onResume
 * shows FortuneCardContext's data if it has any, and otherwise calls update, which asks the
 * context to load data for CARD_TYPE_RECTANGLE. setData stamps the date, then either shows the
 * error view or runs a fade-out and fade-in on the animated view. The text is filled in the
 * fade-out listener, so it changes while the view is invisible.
 */
package com.cysanix.card.fortuneint;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysanix.card.R;
import com.cysanix.card.fortuneint.network.model.FortuneData;
import com.cysanix.card.fortuneint.network.model.LuckyNumberData;
import com.cysanix.cfw.MiniCard;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FortuneRectangleMiniCard extends MiniCard {

    private FortuneCardContext mFortuneCardContext    = null;
    private TextView           descriptionTextView = null;

    private TextView           updateDate         = null;
    private TextView           mTviewLuckyNum1    = null;
    private TextView           mTviewLuckyNum2    = null;
    private View               mViewContent        = null;
    private View               mViewError          = null;
    private View               mViewAni            = null;


    private AnimatorSet mFaseAnimatorSet;
    private ObjectAnimator mAniFadeOut;
    private ObjectAnimator mAniFadeIn;
    private ObjectAnimator mAniMover;

    public FortuneRectangleMiniCard(FortuneCardContext context) {
        super(context);
        mFortuneCardContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = super.onCreateView(inflater, container, bundle);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full card gets the same context, so it sees the data this card already has.
                getCallback().onShowFullCard(mFortuneCardContext);
            }
        });

        mViewContent = view.findViewById(R.id.viewContent);
        mViewError = view.findViewById(R.id.viewError);
        mViewAni = view.findViewById(R.id.viewAni);

        descriptionTextView = (TextView) view.findViewById(R.id.fortune_mini_entry_description);
        updateDate = (TextView) view.findViewById(R.id.fortune_date_update);
        mTviewLuckyNum1 = (TextView) view.findViewById(R.id.tviewLuckyNum1);
        mTviewLuckyNum2 = (TextView) view.findViewById(R.id.tviewLuckyNum2);

        // Built after the views are found, because the animators target mViewAni.
        initAnimator();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cached data is shown at once; with none, a request is made.
        if (mFortuneCardContext.getTodaysFortuneData() != null) {
            setData();
        } else {
            update();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Cancelled before the view fields are nulled, because the fade-out listener fills those
        // views when that animation is cancelled or ends.
        if (mFaseAnimatorSet != null) {
            mFaseAnimatorSet.cancel();
        }
        descriptionTextView = null;

        updateDate = null;
        mTviewLuckyNum1 = null;
        mTviewLuckyNum2 = null;

        mViewContent = null;
        mViewError = null;

        mViewAni = null;

        mAniFadeOut = null;
        mAniFadeIn = null;
        mAniMover = null;
        mFaseAnimatorSet = null;

        super.onDestroy();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public int getCardLayout() {
        return R.layout.cv10_card_fortune_rectangle_mini_card;
    }

    @Override
    public void onSelected() {
        super.onSelected();
    }

    @Override
    public void update() {
        mFortuneCardContext.requestData(FortuneCardContext.CardType.CARD_TYPE_RECTANGLE);
    }

    public void setData() {

        dateUpdate();

        try {
            if (mFortuneCardContext.getTodaysFortuneData() != null) {
                // A running set is cancelled so that start begins again with the fade-out. Without
                // an animator, the views are filled directly.
                if(mFaseAnimatorSet !=  null ){
                    if(mFaseAnimatorSet.isRunning()){
                        mFaseAnimatorSet.cancel();
                    }
                    // The fade-out runs first, then the fade-in; setDuration on the set gives each
                    // 800 ms.
                    mFaseAnimatorSet.start();
                }else{
                    setItemData();
                }
            } else {
                setErrorView(true);
            }
        } catch (Exception e) {
            Log.e("Fortune", e.toString());
        }

    }

    private void setItemData() {
        FortuneData fortune = mFortuneCardContext.getTodaysFortuneData();
        if (fortune != null) {

            setErrorView(false);

            // Semicolons are removed and the summary and detail are joined with no separator.
            String summary = fortune.summary.replaceAll(";","");
            String detail = fortune.detail.replaceAll(";","");
            descriptionTextView.setText(summary + detail);

            //lucky number setting
            LuckyNumberData luckyData = mFortuneCardContext.getLuckyNumberData();
            if (luckyData != null) {
                mTviewLuckyNum1.setText(luckyData.first);
                mTviewLuckyNum2.setText(luckyData.second);
            }
        }
    }

    /**
     * true shows the error view and hides the content; false does the reverse.
     */
    private void setErrorView(boolean bVaule){
        if(bVaule){
            mViewContent.setVisibility(View.GONE);
            mViewError.setVisibility(View.VISIBLE);
        }else{
            mViewContent.setVisibility(View.VISIBLE);
            mViewError.setVisibility(View.GONE);
        }
    }

    private void dateUpdate() {
        if (updateDate != null) {
            Date date = Calendar.getInstance().getTime();
            // Today's device date as month.day, e.g. "03.07", in the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
            String formattedDate = sdf.format(date);
            updateDate.setText(formattedDate);
        }
    }

    private void initAnimator(){
        if (mFortuneCardContext != null && mViewAni != null) {
            // Given a single value, the fade-out animates from the current alpha to 0; the fade-in
            // runs from 0 to 1.
            mAniFadeOut = ObjectAnimator.ofFloat(mViewAni, "alpha", 0);
            mAniFadeIn = ObjectAnimator.ofFloat(mViewAni, "alpha", 0,1);

            mFaseAnimatorSet = new AnimatorSet();
            mFaseAnimatorSet.play(mAniFadeIn).after(mAniFadeOut);
            mFaseAnimatorSet.setDuration(800);

            mAniFadeOut.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Fills the text while the view is fully faded out, just before the fade-in.
                    setItemData();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Fills the text on cancel as well, so a restart that cancels a running fade
                    // still updates the content.
                    setItemData();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

}
