/*
 * Shows a single RSS item (picture and title) in a square mini card and cycles through a list
 * built from all categories. The lifecycle follows the rectangle card: onResume advances the
 * current list, builds one from the context's cached map, or requests data. The next button also
 * advances the list. Each change goes through createFadeAnimation, whose fade-out end listener
 * calls setItemData, except when the error view was showing. setItemData leaves mCurItemIdx one
 * past the shown item, so the text click handler steps back one while the picture keeps the shown
 * index in its tag.
 */
package com.cysanix.card.huffpostcard;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cysanix.card.R;
import com.cysanix.card.huffpostcard.constants.CardConstants.CardType;
import com.cysanix.card.huffpostcard.constants.CardConstants.RssCategory;
import com.cysanix.card.huffpostcard.util.AnalyticsHelper;
import com.cysanix.card.huffpostcard.util.CardUtils;
import com.cysanix.card.huffpostcard.util.NetworkUtils;
import com.cysanix.card.huffpostcard.model.RssData;
import com.cysanix.card.huffpostcard.model.RssItem;
import com.cysanix.cfw.MiniCard;

import java.util.ArrayList;
import java.util.HashMap;

public class HuffPostSquareMiniCard extends MiniCard {

	private HuffPostCardContext mCardContext;
	
	private Activity mActivity;
	
	private View mViewContent;
	private View mViewText;
	private TextView mTviewTitle;
	private ImageView mIviewPicture;
	private View mViewError;
	private View mViewAni;
	
	private AnimatorSet mFaseAnimatorSet;
	
	/**
	 * Duration applied to each of the three animators in the set, so a full transition takes about
	 * twice this.
	 */
	private final int DURATION_TIME		 = 500;
	
	/**
	 * Index of the next item to show. After setItemData it points one past the shown item,
	 * wrapping to 0 after the last.
	 */
	private int mCurItemIdx 			= 0;
	private ArrayList<RssItem> mRssItemList;
	
	View.OnClickListener mContentOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int location = Integer.parseInt((String)v.getTag());
			RssItem rssItem = mRssItemList.get(location);
			
			if(rssItem != null) {
				mCardContext.moveToRssFeedItemActivity(mActivity, rssItem, CardType.CARD_TYPE_SQUARE);
			}
		}
	};
	

	public HuffPostSquareMiniCard(HuffPostCardContext activity) {
		super(activity);
		
		mCardContext 	= (HuffPostCardContext)activity;
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		mActivity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = super.onCreateView(inflater, container, savedInstanceState);
		
		initData();
		
		initView(mainView);
		
		return mainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// When a list is already loaded, only advance to the next item.
		if(mRssItemList != null && mRssItemList.size() > 0) {
			nextRssFeedItem();
			
		} else {
			// With no list yet, build one from the context's cached data, or request it if the
			// context has none.
			HashMap<String, RssData> mapRssData = mCardContext.getMapRssData();
			
			if(mapRssData != null && mapRssData.size() > 0) {
				setRssItem(mapRssData);
				
			} else {
				update();
			}
		}
		
	}
	
	@Override
	public void update() {
		requestRssFeedItem();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		
		// Stops any running transition before mViewAni and the other views are released.
		if(mFaseAnimatorSet != null) {
			mFaseAnimatorSet.cancel();
			mFaseAnimatorSet = null;
		}
		
		mActivity	 	= null;
		mViewAni		= null;
		mViewText		= null;
		mTviewTitle		= null;
		mIviewPicture	= null;
		mRssItemList	= null;
		
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public int getCardLayout() {
		return R.layout.huffpost_view_minicard_square;
	}

	@Override
	public boolean isNeedToResume() {
		return true;
	}
	
	
	
	
	/**
	 * Once the list is null, the next onResume rebuilds it from the context's map or requests
	 * fresh data.
	 */
	public void clearRssItemList() {
		
		if(mRssItemList != null) {
			mRssItemList.clear();
			mRssItemList = null;
		}
	}
	
	
	
	
	private void initData() {
		mCurItemIdx = 0;
	}
	
	private void initView(View mainView) {
		
		mViewContent 	= mainView.findViewById(R.id.viewContent);
		
		mViewText	 	= mainView.findViewById(R.id.viewText);
		mViewText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// the index was already advanced past the shown item; wrap back to the last item
				int location = mCurItemIdx - 1;
				
				// For example, with 5 items after showing item 4, the index has wrapped to 0, so
				// -1 becomes 4.
				if(location < 0 && mRssItemList != null) {
					location = mRssItemList.size() - 1;
				}
				
				// location stays negative only when the list is null, in which case the click does
				// nothing.
				if(location >= 0) {
					RssItem rssItem = mRssItemList.get(location);
					mCardContext.moveToRssFeedItemActivity(mActivity, rssItem, CardType.CARD_TYPE_SQUARE);
				}
				
			}
		});
		
		mViewError 		= mainView.findViewById(R.id.viewError);

		mViewAni 		= mainView.findViewById(R.id.viewAni);
		
		
		View mViewMore = mainView.findViewById(R.id.viewMore);
		mViewMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCardContext.showFullCard(getCallback());
			}
		});
		
        ImageView iviewNext = (ImageView)mainView.findViewById(R.id.iviewNext);
        iviewNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records the refresh event before advancing to the next item.
				AnalyticsHelper.trackEvent(mActivity, "Huffpost_MiniCard_Refresh");
				nextRssFeedItem();
			}
		});
        
        
        mTviewTitle = (TextView)mainView.findViewById(R.id.tviewTitle);
		mIviewPicture = (ImageView)mainView.findViewById(R.id.iviewPicture);
		mIviewPicture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag holds the shown item's index, written by setItemData, so no step back is
				// needed here.
				int location = Integer.parseInt((String)v.getTag());
				RssItem rssItem = mRssItemList.get(location);
				mCardContext.moveToRssFeedItemActivity(mActivity, rssItem, CardType.CARD_TYPE_SQUARE);
			}
		});
	}
	
	
	
	private void setErrorView(boolean isError) {
		
		if(isError) {
			mViewContent.setVisibility(View.GONE);
			mViewError.setVisibility(View.VISIBLE);
			
		} else {
			mViewContent.setVisibility(View.VISIBLE);
			mViewError.setVisibility(View.GONE);
		}
		
	}
	
	private boolean isErrorView() {
		return (mViewError.getVisibility() == View.VISIBLE) ? true : false;
	}
	
	
	
	
	
	public void setRssItem(HashMap<String, RssData> mapRssData) {
		
		if(mFaseAnimatorSet != null) {
			// Finishes any running transition at once; createFadeAnimation returns early while a
			// set is still running, which would skip showing the new list.
			mFaseAnimatorSet.end();
		}
		
		if(mapRssData != null && mapRssData.size() > 0) {
			ArrayList<RssItem> rssItemList = new ArrayList<RssItem>();
			
			// Joins the items of each category in ARRAY_CATEGORY order; categories absent from the
			// map are skipped.
			for(String category : RssCategory.ARRAY_CATEGORY) {
				
				if(mapRssData.containsKey(category)) {
					rssItemList.addAll(mapRssData.get(category).getItem());
				}
				
			}
			
			mRssItemList = rssItemList;
			mCurItemIdx = 0;
			
			if(mRssItemList.size() > 0) {
				
				// While the error view is showing, the content is hidden, so the item is set
				// directly without a fade-out.
				if(isErrorView()) {
					setErrorView(false);
					setItemData();
					
				} else {
					setErrorView(false);
					createFadeAnimation();
				}
				
			} else {
				setErrorView(true);
			}
			
		} else {
			setErrorView(true);
		}
	}
	
	private void nextRssFeedItem() {
		
		if(mFaseAnimatorSet != null) {
			mFaseAnimatorSet.end();
		}
		
		// The next button can call this at any time, so the list itself is checked; a null or
		// empty list shows the error view.
		if(mRssItemList != null && mRssItemList.size() > 0) {
			
			if(isErrorView()) {
				setErrorView(false);
				setItemData();
				
			} else {
				setErrorView(false);
				createFadeAnimation();
			}
			
		} else {
			setErrorView(true);
		}
		
	}
	
	
	
	
	/**
	 * Shows the item at mCurItemIdx and then advances the index. A negative index is reset to 0
	 * first.
	 */
	private void setItemData() {
		
		if(mCurItemIdx < 0) {
			mCurItemIdx = 0;
		}
		
		RssItem rssItem = null;
		
		rssItem = mRssItemList.get(mCurItemIdx);
		
		// A null entry triggers a fresh request instead of being shown, and the index is not
		// advanced.
		if(rssItem == null) {
			update();
			
		} else {
			
			String picture = rssItem.getPicture();
			
			if(CardUtils.isNotEmpty(picture)) {
				// Requests the variant of the picture with the -large570 suffix. Passing 0 for the
				// default and error images means no placeholder is set while loading.
				picture = CardUtils.getImageUrlWithSuffix(picture, "-large570");
				mCardContext.getImageLoader().get(picture, ImageLoader.getImageListener(mIviewPicture, 0, 0));
				
				// A loaded picture is cropped to fill the view, while the no-image logo is
				// centered without scaling.
				mIviewPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
			} else {
				mIviewPicture.setImageResource(R.drawable.cp_huffington_noimage_logo);
				mIviewPicture.setScaleType(ImageView.ScaleType.CENTER);
			}
			
			mIviewPicture.setTag(String.valueOf(mCurItemIdx));
			
			mTviewTitle.setText(rssItem.getTitle());
			
			// For example, with 3 items, showing index 2 wraps the index back to 0.
			if(mCurItemIdx >= mRssItemList.size() - 1) {
				mCurItemIdx = 0;
			} else {
				mCurItemIdx += 1;
			}
			
		}
		
	}
	
	

	private void requestRssFeedItem() {
		
		if(NetworkUtils.isNetworkAvailable(mContext)) {
			mCardContext.requestRssFeedItem(CardType.CARD_TYPE_SQUARE, RssCategory.RSS_ALL, null);
		}
		
	}
	
	
	
	/**
	 * Fades mViewAni out, then slides it in from -500 on X while fading it back in. setItemData
	 * runs at the end of the fade-out, so the item changes while the view is invisible.
	 */
	private void createFadeAnimation() {
		if(mFaseAnimatorSet != null && mFaseAnimatorSet.isRunning()) {
			return;
		}
		
		// fade out
		ObjectAnimator objAnimatorOut = ObjectAnimator.ofFloat(mViewAni, "alpha", 0f);
		objAnimatorOut.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				
				// Swaps in the next item while mViewAni is fully transparent, just before the
				// slide and fade-in start.
				setItemData();
				
				mFaseAnimatorSet = null;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				
				mFaseAnimatorSet = null;
			}
		});
		
		// flow in
		ObjectAnimator objAnimatorIn = ObjectAnimator.ofFloat(mViewAni, "alpha", 0f, 1f);
		ObjectAnimator objAnimatorFollow = ObjectAnimator.ofFloat(mViewAni, "translationX", -500f, 0f);
		
		mFaseAnimatorSet = new AnimatorSet();
        mFaseAnimatorSet.play(objAnimatorFollow).with(objAnimatorIn).after(objAnimatorOut);
        mFaseAnimatorSet.setDuration(DURATION_TIME);
        mFaseAnimatorSet.start();
	}
}
