/*
 * Keeps a map from card id to CardContext for the current home page and turns those cards' mini
 * cards into views. The constructor fills the map with each context whose id ends in "_" plus the
 * home id from PageController. addCard adds further contexts and attaches their mini cards to the
 * activity. getCardView wraps a mini card's created view in a FrameLayout with a new-card badge
 * and an attendance mark. getNotUpdatableCardView returns the bare view without running the mini
 * card's create step. Call setMiniCardCallback before addCard, because addCard only passes on a
 * callback that is already set.
 */
package com.cysanix.cardviewer.fragment.support;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cysanix.card.common.InnerMiniCard;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cfw.CardContext;
import com.cysanix.cfw.MiniCard;
import com.cysanix.cfw.internal.CardManagerProxy;

import java.util.ArrayList;
import java.util.HashMap;

public class CardViewMapper {
	private Activity mActivity;
	private Bundle mSavedInstanceState;
	private CardManagerProxy mCardManagerProxy;
	private long mHomeId;
	private HashMap<String, CardContext> mCardContextMapper;
	private MiniCard.Callback mMiniCardCallback;
	
	/**
	 * These hold dimension resource ids, not pixels; getCardView turns each into pixels with
	 * CommonUtils.dimenToPx.
	 */
	private final int NEW_CARD_BEGE_WIDTH = R.dimen.dp13;
	private final int NEW_CARD_BEGE_PADDING = R.dimen.dp8;
	private final int ATTENDANCE_VIEW_WIDTH = R.dimen.dp62;
	
	/**
	 * Child positions inside the frame built by getCardView: 0 is the raw card view, 1 the badge
	 * and 2 the attendance mark. They hold only while the views are added in that order.
	 */
	public static final int NEW_BADGE_VIEW_INDEX = 1;
	public static final int ATTENDANCE_CHECK_VIEW_INDEX = 2;
	
	public CardViewMapper(Activity activity, CardManagerProxy proxy, Bundle bundle){
		this.mActivity = activity;
		this.mCardManagerProxy = proxy;
		this.mSavedInstanceState = bundle;
		this.mCardContextMapper = new HashMap<String, CardContext>();
		// The home id must be read before setMapper, whose id pattern is built from it.
		this.mHomeId = PageController.getInstance().getHomeId();
		setMapper();
	}
	
	/**
	 * Only adds or overwrites entries, so a refresh keeps contexts that no longer match.
	 */
	private void setMapper(){
		// The regex keeps ids that end in an underscore followed by the home id; with home id 5,
		// "abc_5" matches but "abc_15" does not.
		ArrayList<CardContext> cardContexts = new ArrayList<CardContext>(mCardManagerProxy.getCardContexts(".*_" + mHomeId + "$").values());
		if(cardContexts != null && cardContexts.size() > 0){
			for(CardContext context : cardContexts){
				mCardContextMapper.put(context.getId(), context);
			}
		}
	}
	
	public void refreshMapperInfo(){
		setMapper();
	}
	
	public void setMiniCardCallback(MiniCard.Callback callBack){
		mMiniCardCallback = callBack;
	}
	
	public void addCard(CardContext cardContext){
		if(cardContext != null){
			mCardContextMapper.put(cardContext.getId(), cardContext);
			// Both mini card types are attached, type 2 first, and each gets its own viewer
			// interface from a new CardDataHelper.
			int[] types = {2, 1};
			MiniCard miniCard = null;
			for(int type : types){
				miniCard = cardContext.getMiniCard(type);
				if(miniCard != null){ 
					miniCard.setCardViewer(new CardDataHelper(mActivity).getICardViewerInterface());
					miniCard.onAttach(mActivity);
					if(mMiniCardCallback != null){
						miniCard.setCallback(mMiniCardCallback);
					}
				}
			}
		}
	}
	
	public CardContext getCardContext(String cardId){
		return mCardContextMapper.get(cardId);
	}
	
	public View getCardView(String cardId, int type, boolean isDataForm, boolean isTodayCard, boolean isOn){
		// This always asks for the updatable view, so the mini card's onCreateView runs with the
		// saved instance state.
		View rawView = getRawCardView(cardId, type, isDataForm, true);
		View resultView = rawView;
		// All-kill search cards and null views are returned unwrapped; otherwise the returned
		// frame carries the card id as its tag.
		if(rawView != null && CardDataHelper.isAllKillSearchCard(cardId) == false){
			ImageView newCardBege = new ImageView(mActivity);
			newCardBege.setImageResource(R.drawable.card_new_bege);
			int width = CommonUtils.dimenToPx(mActivity, NEW_CARD_BEGE_WIDTH);
			int padding = CommonUtils.dimenToPx(mActivity, NEW_CARD_BEGE_PADDING);
			newCardBege.setLayoutParams(new ViewGroup.LayoutParams(width, width));
			// Padding only on the left and top pushes the badge image in from the frame's top-left
			// corner.
			newCardBege.setPadding(padding, padding, 0, 0);
			newCardBege.setVisibility(isTodayCard ? View.VISIBLE : View.GONE);

			ImageView attendanceView = new ImageView(mActivity);
			attendanceView.setImageResource(R.drawable.mini_event_02);
			int aWidth = CommonUtils.dimenToPx(mActivity, ATTENDANCE_VIEW_WIDTH);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(aWidth, aWidth);
			params.gravity = Gravity.RIGHT | Gravity.TOP;
			attendanceView.setLayoutParams(params);
			attendanceView.setVisibility(isOn ? View.VISIBLE : View.GONE);

			FrameLayout resultFrame = new FrameLayout(mActivity);
			resultFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			resultFrame.addView(rawView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			resultFrame.addView(newCardBege);
			resultFrame.addView(attendanceView);
			resultFrame.setTag(cardId);
			resultView = resultFrame;
		}
		return resultView;
	}
	
	/**
	 * Returns the bare view with no overlays, and the mini card's onCreateView is not called.
	 */
	public View getNotUpdatableCardView(String cardId, int type, boolean isDataForm){
		return getRawCardView(cardId, type, isDataForm, false);
	}
	

	private View getRawCardView(String cardId, int type, boolean isDataForm, boolean isUpdatable){
		if(CardDataHelper.isAllKillSearchCard(cardId)){
			return new AllKillSearchCard(mActivity).getAllKillSearchCardView();
		}
		CardContext context = mCardContextMapper.get(cardId);
		// When isDataForm is true, the caller's type is passed straight to getMiniCard.
		if(!isDataForm){
			// view type 0 uses mini card type 2, any other uses type 1
			type = type == 0 ? 2 : 1;
		}
		if(context != null){
			MiniCard miniCard = context.getMiniCard(type);
			if(miniCard != null){
				// Updatable views come from onCreateView. Otherwise an inner card returns its
				// current view, and any other card inflates its layout fresh from the card's own
				// context.
				return isUpdatable ? (miniCard.onCreateView(LayoutInflater.from(context.getContext()), null, mSavedInstanceState)) : ( CardDataHelper.isInnerCard(context) ? ((InnerMiniCard)miniCard).getCurrentView() : LayoutInflater.from(context.getContext()).inflate(miniCard.getCardLayout(), null));
			}
		}
		// Also reached when the id has no context or the context has no mini card of that type.
		return null;
	}
}
