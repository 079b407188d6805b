package com.cysanix.cardviewer.custom;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;

import com.cysanix.cardviewer.CardViewerOperator;
import com.cysanix.cardviewer.custom.effect.HomePageController;
import com.cysanix.cardviewer.custom.effect.ViewEffect;
import com.cysanix.cardviewer.custom.tile.TileView;

/**
 * The screen effects of the viewer's pages in their plainest form: a page that opens or closes
 * shows or hides at once and its callback runs right away; overlays fade in and out.
 */
public class CardEffecter {
	private final Context mContext;
	private final CardViewerOperator mOperator;

	public CardEffecter(Context context, CardViewerOperator operator) {
		mContext = context;
		mOperator = operator;
	}

	private static void run(View view, boolean show, EffectCallback callback) {
		if (callback != null) {
			callback.onStart();
		}
		if (view != null && show) {
			view.setVisibility(View.VISIBLE);
		}
		if (callback != null) {
			callback.end();
		}
	}

	/** A page opening. */
	public void showLaunchEffect(View view, EffectCallback callback) {
		run(view, true, callback);
	}

	public void startEffect(View view, EffectCallback callback) {
		run(view, true, callback);
	}

	/** A page closing (its callback pops it). */
	public void showPopEffect(View view, EffectCallback callback) {
		run(view, false, callback);
	}

	public void startCloseEffect(View view, EffectCallback callback) {
		run(view, false, callback);
	}

	/** An overlay opening from a point. */
	public void showEffect(View view, Point from) {
		AnimationHelper.fadeIn(view);
	}

	/** An overlay closing to a point; the listener runs when it is gone. */
	public void hideEffect(View view, Point to, AnimationHelper.AnimationEndListener listener) {
		view.setVisibility(View.INVISIBLE);
		if (listener != null) {
			listener.onAnimationEnd(null);
		}
	}

	/** A touched button; the listener runs after it. */
	public void playTouchEffect(Button button, Point at, AnimationHelper.AnimationEndListener listener) {
		if (listener != null) {
			listener.onAnimationEnd(null);
		}
	}

	/** Draws the eye to a view. */
	public void playHighlightEffect(View view) {
		view.startAnimation(getBlinkAnimation());
	}

	/** The home's last tile is gone. */
	public void playNoCardEffect(View view, ViewEffect.AnimationEndCallback callback) {
		if (callback != null) {
			callback.onEnd();
		}
	}

	/** The editor opening over the tiles at the given scroll offset. */
	public void play(View view, TileView tileView, int scrollYOffset) {
		view.setVisibility(View.VISIBLE);
		if (tileView != null) {
			tileView.scrollTo(0, scrollYOffset);
		}
	}

	public Animation getBlinkAnimation() {
		AlphaAnimation blink = new AlphaAnimation(1f, 0.2f);
		blink.setDuration(300);
		blink.setRepeatCount(3);
		blink.setRepeatMode(Animation.REVERSE);
		return blink;
	}

	/** The home page shrinking aside to show the side menu. */
	public HomePageController createShrinkNExpandEffect(CustomLayout shrinkView, View expandView, View homeView, EffectCallback callback) {
		return new HomePageController(shrinkView, expandView, homeView, callback);
	}
}
