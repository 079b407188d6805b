/*
 * Shows today's fortune text and the current month and day in a square mini card, and opens the
 * full card when tapped. On resume it fills the view if the shared FortuneCardContext already
 * holds today's data, and otherwise asks that context to request data for the square card type.
 * setData swaps the text with an animation: the old text slides up, the new text is set, and it
 * slides up from below while fading in. If the views were missing when the animator was built, the
 * text is set directly with no animation. When there is no data, an error view replaces the
 * content.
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
import com.cysanix.cfw.MiniCard;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 네모 형태의 미니카드 입니다.
 */
public class FortuneSquareMiniCard extends MiniCard {

	private TextView descriptionTextView;
	private TextView updateDate;

	private ObjectAnimator mAniFadeOut;
	private ObjectAnimator mAniFadeIn;
	private ObjectAnimator mAniMover;
	private AnimatorSet mFaseAnimatorSet;

	/**
	 * Shared card context that holds today's fortune data and performs the data request; the full
	 * card is opened with this same object.
	 */
	private FortuneCardContext mFortuneCardContext;

	private View mViewContent;
	private View mViewError;
	
	public FortuneSquareMiniCard(FortuneCardContext cardContext) {
		super(cardContext);
		
		mFortuneCardContext = cardContext;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle extras) {
		super.onCreate(extras);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle extras) {
		// The parent inflates the layout from getCardLayout, so the view lookups below depend on
		// the ids in that layout.
		View view = super.onCreateView(inflater, container, extras);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 카드가 클릭되면 풀카드를 띄워준다.
				getCallback().onShowFullCard(mFortuneCardContext);
			}
		});
		mViewContent = view.findViewById(R.id.viewContent);
		mViewError = view.findViewById(R.id.viewError);
		descriptionTextView = (TextView) view.findViewById(R.id.fortune_mini_entry_description);
		updateDate = (TextView) view.findViewById(R.id.fortune_date_update);

		// Must run after the lookups, because initAnimator targets descriptionTextView and builds
		// nothing while it is null.
		initAnimator();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {		
		super.onResume();
		// Reuses data the context already holds rather than requesting it again on every resume.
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
		// Releasing the views and animators here means setData and initAnimator must not run after
		// onDestroy.
		descriptionTextView = null;
		updateDate = null;
		mAniFadeOut = null;
		mAniFadeIn = null;
		mAniMover = null;
		mFaseAnimatorSet = null;
		mViewContent = null;
		mViewError = null;
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public int getCardLayout() {
		return R.layout.cv10_card_fortune_mini_card;
	}
	
	@Override
	public void onSelected() {
		super.onSelected();
	}

	@Override
	public void update() {
		// Only starts a request. The view is filled later, when setData is called with the
		// context's data.
		mFortuneCardContext.requestData(FortuneCardContext.CardType.CARD_TYPE_SQUARE);
	}

	/**
	 * data 채움
	 */
	public void setData() {
		// The date is refreshed even when there is no data, so the error view still shows today's
		// date.
		dateUpdate();
		if (mFortuneCardContext.getTodaysFortuneData() != null) {
			// The set exists only when initAnimator found the text view. A running set is
			// cancelled and then restarted from the beginning.
			if (mFaseAnimatorSet != null) {
				// 기존 애니메이션이 있었다면끝내고
				if (mFaseAnimatorSet.isRunning())
					mFaseAnimatorSet.cancel();

				// 다시 시작 시키자
				mFaseAnimatorSet.start();
			}
			else {
				// Without an animator, the text is replaced at once.
				setItemData();
			}
		} else {
			// 데이터가 널로 왔을때,  no-list 표시
			mViewContent.setVisibility(View.GONE);
			mViewError.setVisibility(View.VISIBLE);
		}
	}

	// 미니카드 아이템 데이터 채우기
	private void setItemData() {
		try {
			// The context is read again here because setItemData also runs later, from the
			// animator callback.
			FortuneData todaysFortune = mFortuneCardContext.getTodaysFortuneData();
			if(todaysFortune != null){
				mViewContent.setVisibility(View.VISIBLE);
				mViewError.setVisibility(View.GONE);

				String entryDescription = "";

				// Summary and detail are joined with no separator after all semicolons are
				// removed, so summary "a;b" and detail "c;" give "abc".
				entryDescription += todaysFortune.summary.replaceAll(";", "");
				entryDescription += todaysFortune.detail.replaceAll(";", "");

				descriptionTextView.setText(entryDescription);
			}
		}catch (Exception e){
			// A null summary or detail throws here. The error is logged, the old text stays, and
			// the content view remains visible.
			Log.e("Fortune", e.toString());
		}
	}

	// 최신 업데이트 날짜 셋팅
	private void dateUpdate() {
		if (updateDate != null) {
			Date date = Calendar.getInstance().getTime();
			// Uses the device's current time and default time zone; March 5 gives "03.05".
			SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
			updateDate.setText(sdf.format(date));
		}
	}

	// 애니메이션 설정
	private void initAnimator() {
		if (mFortuneCardContext == null)
			return;

		if (descriptionTextView == null)
			return;

		// Leaves the first half: the text moves from 0 to -400 px on the Y axis.
		mAniFadeOut = ObjectAnimator.ofFloat(descriptionTextView, "translationY",
				new float[] { 0.0F, -400.0F });
		mAniFadeIn = ObjectAnimator.ofFloat(descriptionTextView, "alpha",
				new float[] { 0.0F, 1.0F });
		mAniMover = ObjectAnimator.ofFloat(descriptionTextView, "translationY",
				new float[] { 400.0F, 0.0F });
		mFaseAnimatorSet = new AnimatorSet();
		// First mAniFadeOut runs, then mAniMover and mAniFadeIn run together, bringing the text
		// from +400 px back to 0 while alpha goes from 0 to 1.
		mFaseAnimatorSet.play(mAniMover).with(mAniFadeIn).after(mAniFadeOut);
		// The set applies 500 ms to each child animator, so one full swap takes about 1000 ms.
		mFaseAnimatorSet.setDuration(500L);
		mAniFadeOut.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				setItemData();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				// Cancelling also fills the text, so restarting the set during the first half
				// still shows the current data.
				setItemData();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
	}
}
