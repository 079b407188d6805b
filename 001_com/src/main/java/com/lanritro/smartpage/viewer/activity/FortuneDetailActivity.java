/*
 * Shows a fortune detail screen made of a title card built from the intent's "iconId" and "text"
 * extras, a FortuneInputView that fills the content area, and a looping two-bar loading indicator.
 * onCreate must set context before setupViews, which builds the view holder, adds the title,
 * creates the input view and starts the indicator. Shortly after each resume a handler callback
 * hides the indicator again, and onStop and finish do the same. finish reports RESULT_OK to the
 * caller only when the input view says it was updated.
 */
package com.lanritro.smartpage.viewer.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.contents.card.body.TitleCard;
import com.lanritro.smartpage.viewer.contents.cards.SettingViews;
import com.lanritro.smartpage.viewer.device.ViewUtils;
import com.lanritro.smartpage.viewer.fortune.FortuneInputView;

public class FortuneDetailActivity extends BaseActivity {

	private Context context;
	private Handler handler;
	private FortuneInputView cardController;
	private DetailViews views;
	private ValueAnimator showAnimator;
	private ValueAnimator hideAnimator;
	private boolean isTopPhase;
	private boolean isBottomPhase;
	/**
	 * Used both as the duration of each top-bar pass and as the start delay of each bottom-bar
	 * pass; maxAlpha caps the bars' opacity.
	 */
	private final int animDurationMs = 200;
	private final float maxAlpha = 0.7f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.setFullScreenMode(this);

		View decorView = View.inflate(getApplicationContext(),
				R.layout.activity_fortune_detail, null);
		setContentView((ViewGroup) decorView);
		// context is assigned before setupViews because the view holder and setTitle both pass it
		// to new views; the handler is only needed later, by onResume.
		context = this;
		setupViews();
		handler = new Handler();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopAnimation();
	}

	@Override
	public void finish() {
		// With no controller, or a controller that reports no update, the caller receives
		// RESULT_CANCELED.
		if(cardController != null && cardController.getIsUpdated()){
			setResult(Activity.RESULT_OK);
		}else{
			setResult(Activity.RESULT_CANCELED);
		}
		super.finish();
		stopAnimation();
		handler = null;
		// No enter animation for the screen underneath and the fast fade-out as this screen's
		// exit.
		overridePendingTransition(0, R.anim.activity_finish_fide_out_fast);
	}

	@SuppressWarnings("deprecation")
	private void setupViews() {
		views = new DetailViews(getWindow().getDecorView());
		final Intent intent = getIntent();
		if (intent != null) {
			String iconId = "";
			String text = "";
			if (intent.getExtras() != null) {
				// Bundle.getString returns null for an absent key, so either value may reach
				// setTitle as null.
				iconId = intent.getExtras().getString("iconId");
				text = intent.getExtras().getString("text");
			}
			setTitle(iconId, text);
		}
		// The bottom padding adds the soft-key height so the detail content clears the on-screen
		// navigation keys.
		views.detailGroup.setPadding(0, 0, Utils.getPxFromDp(context, R.dimen.dp15), Utils.getPxFromDp(context, R.dimen.dp18)+ViewUtils.getSoftKeyHeight(this));
		
		cardController = new FortuneInputView(getApplicationContext(), this,
				views.contentsHelper, true);
		cardController.init();
		startAnimation();

		views.closeParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Each call appends another title view to titleArea, so views must already be built; the
	 * title's own padding is cleared so it sits flush in that area.
	 */
	public void setTitle(String iconId, String text) {
		TitleCard titleController = new TitleCard(context);
		titleController.setTitle(iconId, text);
		ViewGroup findViewById = (ViewGroup) titleController.getView();
		findViewById.setPadding(0, 0, 0, 0);
		views.titleArea.addView(findViewById);
	}

	private class DetailViews {

		private final ViewGroup closeParent;
		private final RelativeLayout loadingContainer;
		private final View loadingTop;
		private final View loadingBottom;
		private final SettingViews contentsHelper;
		private final ViewGroup titleArea;
		private final ViewGroup detailGroup;

		public DetailViews(View view) {
			closeParent = (ViewGroup) view
					.findViewById(R.id.weather_close_parent);
			loadingContainer = (RelativeLayout) findViewById(R.id.loading_container);
			loadingTop = findViewById(R.id.loading_top);
			loadingBottom = findViewById(R.id.loading_bottom);
			contentsHelper = new SettingViews(context, (ViewGroup) view);
			titleArea = (ViewGroup) view.findViewById(R.id.title_area);
			detailGroup = (ViewGroup) view.findViewById(R.id.detail_group);
		}
	}

	private void stopAnimationLater() {
		stopAnimation();
	}

	/**
	 * Builds a four-pass loop that chains itself through the end listeners: the top bar grows, the
	 * bottom bar grows, the top bar shrinks, the bottom bar shrinks, and then it repeats. Each top
	 * pass waits 800 ms and runs 200 ms; each bottom pass waits 200 ms and runs 400 ms. The phase
	 * flags flip at the end of every pass, so each animator alternates between growing and
	 * shrinking its bar.
	 */
	public void initAnimation() {
		isTopPhase = false;
		isBottomPhase = false;

		final int topHeight = Utils.getPxFromDp(getApplicationContext(),
				R.dimen.dp7);
		final int bottomHeight = Utils.getPxFromDp(getApplicationContext(),
				R.dimen.dp11);
		final RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) views.loadingTop
				.getLayoutParams();
		final RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) views.loadingBottom
				.getLayoutParams();

		showAnimator = ValueAnimator.ofInt(0, topHeight);
		showAnimator.setDuration((long) animDurationMs);
		showAnimator.setStartDelay(800);
		showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					float animatedValue = 0;
					float alphaValue = 0;

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						animatedValue = (Integer) animation.getAnimatedValue();
						if (isTopPhase) {
							// While shrinking, the height loses what topMargin gains, so the bar
							// collapses toward its bottom edge; e.g. with topHeight 14 px and
							// value 7, height 7, margin 7, alpha (14 - 7) / 14 * 0.7 = 0.35.
							topParams.height = (topHeight - (int) animatedValue);
							topParams.topMargin = ((int) animatedValue);
							alphaValue = ((topHeight - animatedValue) / (float) topHeight)
									* maxAlpha;
							views.loadingTop.setAlpha(alphaValue);
							views.loadingTop.setLayoutParams(topParams);
						} else {
							// Growing pass: height and alpha rise together from 0 to topHeight and
							// maxAlpha.
							topParams.height = (int) animatedValue;
							alphaValue = (animatedValue / (float) topHeight)
									* maxAlpha;
							views.loadingTop.setAlpha(alphaValue);
							views.loadingTop.setLayoutParams(topParams);
						}
					}
				});

		hideAnimator = ValueAnimator.ofInt(0, bottomHeight);
		hideAnimator.setDuration(400L);
		hideAnimator.setStartDelay(animDurationMs);
		hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					float animatedValue = 0;
					float alphaValue = 0;

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						animatedValue = (Integer) animation.getAnimatedValue();
						if (isBottomPhase) {
							alphaValue = ((bottomHeight - animatedValue) / (float) bottomHeight)
									* maxAlpha;
							bottomParams.height = (bottomHeight - (int) animatedValue);
							bottomParams.topMargin = ((int) animatedValue);
							views.loadingBottom.setAlpha(alphaValue);
							views.loadingBottom.setLayoutParams(bottomParams);
						} else {
							alphaValue = (animatedValue / (float) bottomHeight)
									* maxAlpha;
							bottomParams.height = (int) animatedValue;
							views.loadingBottom.setAlpha(alphaValue);
							views.loadingBottom.setLayoutParams(bottomParams);
						}
					}
				});

		showAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				if (isTopPhase) {
					isTopPhase = false;
				} else {
					isTopPhase = true;
				}
				hideAnimator.start();
			}
		});

		hideAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				if (isBottomPhase) {
					isBottomPhase = false;
					// After both bars have shrunk, their top margins return to 0 so the next
					// growing passes start from the top; these params are only applied on the next
					// update.
					topParams.topMargin = (0);
					bottomParams.topMargin = (0);
				} else {
					isBottomPhase = true;
				}
				showAnimator.start();
			}
		});
	}

	public void startAnimation() {
		if (showAnimator == null) {
			initAnimation();
		}
		views.loadingContainer.setVisibility(View.VISIBLE);
		showAnimator.start();
	}

	/**
	 * Hides the container and removes the end listeners, which breaks the chain so no further pass
	 * starts; an animator already running is not cancelled here and completes its current pass.
	 */
	public void stopAnimation() {
		views.loadingContainer.setVisibility(View.GONE);
		if (showAnimator != null) {
			showAnimator.removeAllListeners();
		}

		if (hideAnimator != null) {
			hideAnimator.removeAllListeners();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The handler is copied to a local so the posted task does not read the field, which
		// finish sets to null. Posting through the handler made in onCreate runs
		// stopAnimationLater on that handler's thread rather than on the worker thread.
		final Handler resumeHandler = handler;
		new Thread(new Runnable() {
			@Override
			public void run() {
				resumeHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						stopAnimationLater();
					}
				}, 1);
			}
		}).start();
	}

}
