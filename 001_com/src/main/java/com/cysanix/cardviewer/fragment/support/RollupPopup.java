/*
 * Shows a rollup popup as a dimmed full-screen background plus a panel at the bottom of a given
 * ViewGroup, with its texts taken from CardDictionary for a RollupInfo. The constructor builds
 * both views with the panel hidden and makes back press on the background hide the popup.
 * showRollup adds both views and animates them in. hideRollup slides the panel out, removes both
 * views and then calls the fragment listener. Each button hides the popup, and confirm also opens
 * a web URL or the store, so the context must be an Activity for that cast.
 */
package com.cysanix.cardviewer.fragment.support;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.event.BackPressHandler;
import com.cysanix.cardviewer.constant.StoreType;
import com.cysanix.cardviewer.custom.AnimationHelper;
import com.cysanix.cardviewer.model.preview.RollupInfo;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cardviewer.util.StatusBarUtils;
import com.cysanix.cardviewer.flurry.CardViewerEventTracker;
import com.cysanix.cardviewer.fragment.BaseFragment;

public class RollupPopup implements View.OnClickListener {
	private RollupInfo mRollup;
	private Context mContext;
	private CardDictionary mDictionary;
	private ViewGroup mAttachedView;
	private View mBackgroundView;
	private TextView mPopupContentsView;
	private StoreType mStore;
	private View mPopupView;
	private BaseFragment.BaseFragmentListener mBaseFragmentListener;
	
	public RollupPopup(Context context, View attachedView, RollupInfo rollup) {
		this.mContext = context;
		// The attached view must be a ViewGroup, and the views added to it get RelativeLayout
		// params.
		this.mAttachedView = (ViewGroup) attachedView;
		this.mRollup = rollup;
		this.mDictionary = CardDictionary.getInstance();
		
		// drawView must run first, because the back-press listener is set on the background view
		// it creates.
		drawView();
		
		BackPressHandler.setListener(mBackgroundView, new BackPressHandler.BackPressListener() {
			@Override
			public void onBackPressed() {
				hideRollup();
			}
		});
	}
	
	/**
	 * The store type stays null until set, and it is passed to openStoreApp on confirm.
	 */
	public void setCurrentStoreType(StoreType store){
		this.mStore = store;
	}
	
	private void drawView(){
		mBackgroundView = new View(mContext);
		mBackgroundView.setBackgroundColor(mContext.getResources().getColor(R.color.color_black));
		mBackgroundView.setAlpha(0.8f);
		StatusBarUtils.setBlocking(mBackgroundView);
		
		mPopupView = LayoutInflater.from(mContext).inflate(R.layout.home_rollup, null);
		mPopupContentsView = (TextView)mPopupView.findViewById(R.id.rollup_contents);
		Button cancelButton = (Button)mPopupView.findViewById(R.id.rollup_close);
		Button confirmButton = (Button)mPopupView.findViewById(R.id.rollup_confirm);
		Button notOpenButton = (Button)mPopupView.findViewById(R.id.rollup_cancel);
		// The panel is full width with wrapped height and pinned to the parent's bottom.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.alignWithParent = true;
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mPopupView.setLayoutParams(param);
		// The panel stays hidden until the first slide call in showRollup ends.
		mPopupView.setVisibility(View.GONE);
		
		// The confirm button is measured with no size limit, and its width is copied to the
		// not-open button so both buttons are equally wide.
		measure(confirmButton, 0, 0);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)notOpenButton.getLayoutParams();
		params.width = confirmButton.getMeasuredWidth();
		notOpenButton.setLayoutParams(params);
		
		confirmButton.setText(mDictionary.getRollupOkButtonDesc(mRollup));
		notOpenButton.setText(mDictionary.getRollupCancelButtonDesc(mRollup));
		
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		notOpenButton.setOnClickListener(this);
	}
	
	private void measure(View view, int widthSize, int heightSize){
		view.measure(View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.UNSPECIFIED));
	}
	
	public void showRollup(){
		mPopupContentsView.setText(mDictionary.getRollupDescription(mRollup));
		// The background is added before the panel, so the panel draws above it.
		mAttachedView.addView(mBackgroundView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		mAttachedView.addView(mPopupView);
		
		// Measuring here gives getMeasuredHeight a value, and both the slide-in and the slide-out
		// use it as their distance.
		measure(mPopupView, 0, 0);
		
		AnimationHelper.fadeIn(mBackgroundView);
		
		AnimationHelper.AnimationEndListener endListener = new AnimationHelper.AnimationEndListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				mPopupView.setVisibility(View.VISIBLE);
				AnimationHelper.slideIn(mPopupView, mPopupView.getMeasuredHeight(), null);
			}
		};
		
		// The panel becomes visible only when this first slide call ends; it then slides again by
		// its measured height.
		AnimationHelper.slideIn(mPopupView, endListener);
	}
	
	private void hideRollup(){
		AnimationHelper.AnimationEndListener endListener = new AnimationHelper.AnimationEndListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				// The views are removed only after the slide-out ends, and the fragment listener
				// runs last.
				AnimationHelper.fadeOut(mBackgroundView);
				mAttachedView.removeView(mPopupView);
				mAttachedView.removeView(mBackgroundView);
				if(mBaseFragmentListener != null){
					mBaseFragmentListener.doAction();
				}
			}
		};
		AnimationHelper.slideOut(mPopupView, mPopupView.getMeasuredHeight(), endListener);
	}
	
	public void setFragmentListener(BaseFragment.BaseFragmentListener listener){
		this.mBaseFragmentListener = listener;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		CardViewerEventTracker.Event event = null;
		// With link type "w" the URL opens; otherwise the store opens with the link path's last
		// segment and the rollup id.
		if(id == R.id.rollup_confirm){
			String linkType = mRollup.getLinkType();
			if("w".equalsIgnoreCase(linkType)){
				CommonUtils.openUrl((Activity)mContext, mRollup.getUrl());
			}else{
				String path = mRollup.getLinkPath();
				String linkPath = path;
				if(CommonUtils.isEmpty(path) == false){
					linkPath = path.substring(path.lastIndexOf("/") + 1);
				}
				CommonUtils.openStoreApp((Activity)mContext,mStore, linkPath, mRollup.getId());
			}
			event = CardViewerEventTracker.Event.EVENT_ROLLUPPOPUP_OK;
		}else if(id == R.id.rollup_cancel){
			// no event is sent for this button
		}else if(id == R.id.rollup_close){
			event = CardViewerEventTracker.Event.EVENT_ROLLUPPOPUP_CANCEL;
		}
		// Every button id hides the popup.
		hideRollup();
		// The event is sent after hiding starts. The not-open button leaves the event null, so
		// nothing is sent for it.
		if(event != null){
			CardViewerEventTracker.sendEvent(mContext, event);
		}
	}
}
