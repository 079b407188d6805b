/*
 * Shows two RSS items at a time in a rectangle mini card and moves on to the next pair each time
 * the card resumes. onCreateView looks up the row views once. onResume then does one of three
 * things: it advances an existing list, builds a list from the context's cached map through
 * setRssItem, or asks the context to fetch data through update. A new pair normally appears
 * through createFadeAnimation, whose fade-out end listener calls setItemData; when the error view
 * was showing, setItemData is called directly instead. mFaseAnimatorSet is ended before each
 * refresh and set back to null by the animation listener.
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
import com.cysanix.card.huffpostcard.util.CardUtils;
import com.cysanix.card.huffpostcard.util.NetworkUtils;
import com.cysanix.card.huffpostcard.model.RssData;
import com.cysanix.card.huffpostcard.model.RssItem;
import com.cysanix.cfw.MiniCard;

import java.util.ArrayList;
import java.util.HashMap;

public class HuffPostRectangleMiniCard extends MiniCard {

	private HuffPostCardContext mCardContext;
	
	private Activity mActivity;
	private View mRootView;
	
	private View mViewContent;
	private View mViewAni;
	private View mViewError;
	private View mViewMore;
	
	private AnimatorSet mFaseAnimatorSet;
	
	/**
	 * Each row lists the view ids for one item slot in the order of the IDX_ constants: container,
	 * title, date, thumbnail. initItemView and setItemData index the rows by those constants.
	 */
	private int[][] mArrayViewItemId = {
            {R.id.viewItem1, R.id.tviewItemTitle1, R.id.tviewItemDate1,  R.id.iviewThumbnail1},
            {R.id.viewItem2, R.id.tviewItemTitle2, R.id.tviewItemDate2,  R.id.iviewThumbnail2}
    };

    /**
     * Sized from the id table (2 rows by 4 views) and filled by initItemView with the views found
     * for those ids.
     */
    private View mArrayViewItem[][] = new View[mArrayViewItemId.length][mArrayViewItemId[0].length];

	
	private final int IDX_ITEM_RAYOUT	= 0;
	private final int IDX_ITEM_TITLE 	= 1;
	private final int IDX_ITEM_DATE	 	= 2;
	private final int IDX_ITEM_THUMBNAIL = 3;
	
	/**
	 * Must not exceed the number of rows in mArrayViewItemId, because setItemData indexes rows
	 * from 0 up to this value.
	 */
	private final int SIZE_MAX_ITEM	 	= 2;
	
	/**
	 * Index of the next list item to show. setItemData moves it forward once per filled row and
	 * wraps it to 0 after the last item.
	 */
	private int mCurItemIdx 			= 0;
	private ArrayList<RssItem> mRssItemList;
	
	
	public HuffPostRectangleMiniCard(HuffPostCardContext activity) {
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
		mRootView = super.onCreateView(inflater, container, savedInstanceState);
		
		initData();
		
		initView(mRootView);
		
		return mRootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// When a list is already loaded, only advance to the next pair instead of rebuilding the
		// list.
		if(mRssItemList != null && mRssItemList.size() > 0) {
			nextRssFeedItem();
			
		} else {
			// With no list yet, build one from data the context already holds; if the context has
			// none either, request it from the network.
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
		
		mActivity	 	= null;
		
		// Stops any running transition before the list reference is dropped.
		if(mFaseAnimatorSet != null) {
			mFaseAnimatorSet.cancel();
			mFaseAnimatorSet = null;
		}
		mRssItemList	= null;
		
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	
	@Override
	public int getCardLayout() {
		return R.layout.huffpost_view_minicard_rectangle;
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
		mViewAni 		= mainView.findViewById(R.id.viewAni);
		mViewError 		= mainView.findViewById(R.id.viewError);
		mViewMore 		= mainView.findViewById(R.id.viewMore);
		mViewMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCardContext.showFullCard(getCallback());
			}
		});
        initItemView(mainView);
	}
	
	private void initItemView(View mainView) {
		
		for(int index = 0; index < mArrayViewItemId.length; index++) {
			for(int subindex = 0; subindex < mArrayViewItemId[index].length; subindex++) {
				mArrayViewItem[index][subindex] = mainView.findViewById(mArrayViewItemId[index][subindex]);
				
				// Only the row container gets the click listener; setItemData stores the row's
				// list index in the container's tag.
				if(subindex == IDX_ITEM_RAYOUT) {
					mArrayViewItem[index][subindex].setOnClickListener(mItemOnClickListener);
				}
			}
		}
		
	}

	
	View.OnClickListener mItemOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads back the list index that setItemData wrote as a string tag on the clicked row.
			int location = Integer.parseInt((String)v.getTag());
			RssItem rssItem = mRssItemList.get(location);
			
			mCardContext.moveToRssFeedItemActivity(mActivity, rssItem, CardType.CARD_TYPE_RECTANGLE);
	    }
	};
	
	
	
	
	
	public void setRssItem(HashMap<String, RssData> mapRssData) {
		
		// Finishes any running transition at once; createFadeAnimation returns early while a set
		// is still running, which would skip showing the new list.
		if(mFaseAnimatorSet != null) {
			mFaseAnimatorSet.end();
		}
		
		if(mapRssData != null && mapRssData.size() > 0) {
			ArrayList<RssItem> rssItemList = new ArrayList<RssItem>();
			
			// Joins the items of each category in ARRAY_CATEGORY order. Categories missing from
			// the map are skipped, and map keys that are not in the array are ignored.
			for(String category : RssCategory.ARRAY_CATEGORY) {
				if(mapRssData.containsKey(category)) {
					rssItemList.addAll(mapRssData.get(category).getItem());
				}
				
			}
			
			mRssItemList = rssItemList;
			
			mCurItemIdx = 0;
			
			if(mRssItemList.size() > 0) {
				// While the error view is showing, the content is hidden, so there is nothing to
				// fade out and the rows are filled immediately.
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
		
		if(isErrorView()) {
			setErrorView(false);
			setItemData();
			
		} else {
			setErrorView(false);
			createFadeAnimation();
		}
		
	}
	
	/**
	 * Fills up to two rows starting at mCurItemIdx and wraps around the list. For example, with 3
	 * items and an index of 2, row 0 gets item 2, the index wraps to 0, row 1 gets item 0, and the
	 * index ends at 1.
	 */
	private void setItemData() {
		int activeItemSize = SIZE_MAX_ITEM;
		
		int dataSize = mRssItemList.size();
		
		if(dataSize == 1) {
			activeItemSize = 1;
		}
		
		// 초기화.
		for(int rowIdx = 0; rowIdx < SIZE_MAX_ITEM; rowIdx++) {
			// Hides both rows first so that a one-item list leaves the second row hidden.
			mArrayViewItem[rowIdx][IDX_ITEM_RAYOUT].setVisibility(View.GONE);
		}
		
		for(int rowIdx = 0; rowIdx < activeItemSize; rowIdx++) {
			RssItem rssItem = mRssItemList.get(mCurItemIdx);
			
			mArrayViewItem[rowIdx][IDX_ITEM_RAYOUT].setVisibility(View.VISIBLE);
			mArrayViewItem[rowIdx][IDX_ITEM_RAYOUT].setTag(String.valueOf(mCurItemIdx));
			
			ImageView tviewItemThumbnail = (ImageView)mArrayViewItem[rowIdx][IDX_ITEM_THUMBNAIL];
			String picture = rssItem.getPicture();
			
			if(CardUtils.isNotEmpty(picture)) {
				// Asks for the variant of the picture with the -large suffix. Passing 0 for both
				// the default and the error image means no placeholder is set while loading or on
				// failure.
				String thumbnail = CardUtils.getImageUrlWithSuffix(picture, "-large");
				mCardContext.getImageLoader().get(thumbnail, ImageLoader.getImageListener(tviewItemThumbnail, 0, 0));
				
			} else {
				tviewItemThumbnail.setImageResource(R.drawable.empty_box);
			}
			
			
			TextView tviewItemTitle = (TextView)mArrayViewItem[rowIdx][IDX_ITEM_TITLE];
			tviewItemTitle.setText(rssItem.getTitle());
			
			TextView tviewItemDate = (TextView)mArrayViewItem[rowIdx][IDX_ITEM_DATE];
			long pubDate;
			
			pubDate = rssItem.getPubDate();
			
			String strPubDate = CardUtils.formatDate("yyyy.MM.dd. HH:mm:ss", pubDate);
			tviewItemDate.setText(strPubDate);
			
			// Wraps the index back to the first item after the last one.
			if(mCurItemIdx >= mRssItemList.size() - 1) {
				mCurItemIdx = 0;
			} else {
				mCurItemIdx += 1;
			}
			
		}
	}
	
	

	private void setErrorView(boolean isError) {
		
		if(isError) {
			mViewContent.setVisibility(View.GONE);
			mViewError.setVisibility(View.VISIBLE);
			
		} else {
			mViewError.setVisibility(View.GONE);
			mViewContent.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * The error state is read from the view's visibility rather than kept in a separate field.
	 */
	private boolean isErrorView() {
		return (mViewError.getVisibility() == View.VISIBLE) ? true : false;
	}
	
	
	

	private void requestRssFeedItem() {
		
		// With no network, nothing is requested and the current view state is left as it is.
		if(NetworkUtils.isNetworkAvailable(mContext)) {
			mCardContext.requestRssFeedItem(CardType.CARD_TYPE_RECTANGLE, RssCategory.RSS_ALL, null);
		}
		
	}
	
	
	
	
	/**
	 * The fade-out takes mViewAni's alpha from its current value to 0. Afterwards, a slide from
	 * -500 to 0 on X and an alpha rise from 0 to 1 run together. At 500 ms each, the whole
	 * transition takes about one second, and the content changes while the view is invisible.
	 */
	private void createFadeAnimation() {
		
		// A running transition absorbs further refresh requests.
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
				
				// Fills the rows while mViewAni is fully transparent, just before the fade-in
				// starts.
				setItemData();
				
				mFaseAnimatorSet = null;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				
				mFaseAnimatorSet = null;
			}
		});
		
		// default in
		ObjectAnimator objAnimatorIn = ObjectAnimator.ofFloat(mViewAni, "alpha", 0f, 1f);
		
		// flow in
		ObjectAnimator objAnimatorFollow = ObjectAnimator.ofFloat(mViewAni, "translationX", -500f, 0f);
		
		mFaseAnimatorSet = new AnimatorSet();
        mFaseAnimatorSet.play(objAnimatorFollow).with(objAnimatorIn).after(objAnimatorOut);
        mFaseAnimatorSet.setDuration(500);
        mFaseAnimatorSet.start();
	}
	
}
