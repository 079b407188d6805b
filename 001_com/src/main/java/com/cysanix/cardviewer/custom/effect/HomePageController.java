package com.cysanix.cardviewer.custom.effect;

import android.view.View;

import com.cysanix.cardviewer.custom.EffectCallback;

/**
 * Shrinks the home page aside to show the side menu (the expand view) and brings it back. While
 * the menu shows, a dim view lies over the home page; a tap on it or the back key brings the home
 * back, and the callback's end runs.
 */
public class HomePageController {

	/** An action that waits until the home page is back: onComplete runs it. */
	public static abstract class OnHomePageActionListener {
		public void onAction() {
		}

		public void onComplete() {
			onAction();
		}
	}

	private final View mShrinkView;
	private final View mExpandView;
	private final View mHomeView;
	private final EffectCallback mCallback;
	private View mDimView;
	private boolean mShrunk;

	public HomePageController(View shrinkView, View expandView, View homeView, EffectCallback callback) {
		mShrinkView = shrinkView;
		mExpandView = expandView;
		mHomeView = homeView;
		mCallback = callback;
	}

	public boolean isShrunk() {
		return mShrunk;
	}

	/** Shrinks the home page and shows the menu. */
	public void start() {
		mShrunk = true;
		if (mCallback != null) {
			mCallback.onStart();
		}
		if (mExpandView != null) {
			mExpandView.setVisibility(View.VISIBLE);
		}
		if (mShrinkView != null) {
			mShrinkView.setScaleX(0.8f);
			mShrinkView.setScaleY(0.8f);
		}
		addDimView();
		restoreKeyEvent();
	}

	/** Brings the home page back and ends the effect. */
	public void expand() {
		if (!mShrunk) {
			return;
		}
		mShrunk = false;
		if (mShrinkView != null) {
			mShrinkView.setScaleX(1f);
			mShrinkView.setScaleY(1f);
		}
		if (mExpandView != null) {
			mExpandView.setVisibility(View.GONE);
		}
		if (mDimView != null) {
			mDimView.setOnClickListener(null);
			mDimView = null;
		}
		if (mCallback != null) {
			// the end comes once the effect has run, after what its caller does next (the menu
			// stores the home picked right after asking for the home back)
			new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mCallback.end();
				}
			});
		}
	}

	/** Makes a tap on the shrunk home page bring it back. */
	public void addDimView() {
		mDimView = mHomeView;
		if (mDimView != null) {
			mDimView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					expand();
				}
			});
		}
	}

	/** Gives the back key to the shrunk home page again: back brings it back. */
	public void restoreKeyEvent() {
		if (mHomeView == null) {
			return;
		}
		mHomeView.setFocusableInTouchMode(true);
		mHomeView.requestFocus();
		mHomeView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
				if (keyCode == android.view.KeyEvent.KEYCODE_BACK && mShrunk) {
					// the menu's own close (BaseFragment.dispatchBackPress) sends the key down only
					if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
						expand();
					}
					return true;
				}
				return false;
			}
		});
	}
}
