/*
 * Builds the smart page card list and keeps it in step with data loaded by the card manager. Each
 * load call clears two ready flags and sets requestMode. The card manager is given the handler,
 * whose messages set those flags, and chechRefreshed rebuilds the list once the flags the mode
 * needs are set. refreshList binds or notifies the adapter, plays the fade and height animations
 * and stops the pull-to-refresh spinner. Header cards, the expander and the status bar cover
 * change in response to scroll, click and fade calls, and a header animator works on the same
 * views and card manager.
 */
package com.lanritro.smartpage.viewer.contents;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lanritro.smartpage.dataframework.util.NetworkStatusUtil;
import com.lanritro.smartpage.dataframework.util.PermissionUtil;
import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.LauncherBridge;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.SmartPageView;
import com.lanritro.smartpage.viewer.adapter.CardBoxAdapter;
import com.lanritro.smartpage.viewer.common.ViewerConstants;
import com.lanritro.smartpage.viewer.contents.card.Card;
import com.lanritro.smartpage.viewer.contents.card.CardBox;
import com.lanritro.smartpage.viewer.contents.card.HeaderCard;
import com.lanritro.smartpage.viewer.contents.card.header.ExtendViewCard;
import com.lanritro.smartpage.viewer.contents.cards.SmartPageCardManager;
import com.lanritro.smartpage.viewer.device.BitmapUtils;
import com.lanritro.smartpage.viewer.device.ViewUtils;
import com.lanritro.smartpage.viewer.fortune.PageSwipeController;
import com.lanritro.smartpage.viewer.listener.SingleClickListener;
import com.lanritro.smartpage.viewer.listener.SwipeTouchDetector;
import com.lanritro.smartpage.viewer.view.CustomContainer;

import java.util.ArrayList;

public class SmartPageContents implements SwipeRefreshLayout.OnRefreshListener, ContentsControl {

    /**
     * Base alpha passed with the fade ratio when the header background is faded.
     */
    private final float upperFadeBaseAlpha = 0.3f;
    /**
     * Cap on the status bar cover alpha that scrolling can produce.
     */
    private final float statusBarCoverMaxAlpha = 0.8f;
    /**
     * Cover alpha captured by setCurrentStatusBarCoverAlpha. Zero means nothing is captured, which
     * lets scrolling drive the cover; a positive value makes adjustUpperLayerFadeEffect fade from
     * it instead.
     */
    private float statusBarCoverAlpha;
    private int headerBottomLimit = -1;

    private final int refreshIntervalMillis = 2000;
    private long lastRefreshTime;
    /**
     * Set by loadPresetData and cleared by the next refreshList or onRefresh; if the page is
     * hidden when the list arrives, context data is reset to the default text.
     */
    private boolean pendingRefresh = false;
    private int statusBarHeight; 

    /**
     * Holds every view of the page. The container is inflated with its own children, while the
     * context expander, header and footer are inflated separately with no parent.
     */
    public static class ContentViews {
        final CustomContainer container;
        public final View contextExpanderView;
        final View contextExpanderIcon;
        final View contextExpanderIconMargin;
        public final View headerView;
        final View footerView;		
        public final View headerExpanderView;
        final View headerExpanderIcon;
        final View headerExpanderIconMargin;
        final View headerFooterMargin;
        final View statusBarCover;
        public final View headerBackgroundView;
        public final ViewGroup headerTopContentsView;
        public final ViewGroup headerBottomContentsView;
        public final View hiddenBtn;
        public final View hiddenBtn2;
        public final View hiddenBtn3;
        public final ListView listView;
        public ContentViews(Context context) {
        	container = (CustomContainer) LayoutInflater.from(context).inflate(R.layout.view_smartpage_container, null);
        	statusBarCover = container.findViewById(R.id.smartpage_statusbar_cover);
        	listView = (ListView)container.findViewById(R.id.smartpage_listview);
        	contextExpanderView = LayoutInflater.from(context).inflate(R.layout.card_context_extendview, null);
        	contextExpanderIcon = contextExpanderView.findViewById(R.id.header_expander_icon);
        	contextExpanderIconMargin = contextExpanderView.findViewById(R.id.header_expander_icon_margin);
        	headerView = LayoutInflater.from(context).inflate(R.layout.view_card_header, null);
        	footerView = LayoutInflater.from(context).inflate(R.layout.view_card_footer, null);
        	headerExpanderView = headerView.findViewById(R.id.header_expander);
            headerExpanderIcon = headerView.findViewById(R.id.header_expander_icon);
            headerExpanderIconMargin = headerView.findViewById(R.id.header_expander_icon_margin);
            headerFooterMargin = headerView.findViewById(R.id.header_footer_margin);
            headerBackgroundView = headerView.findViewById(R.id.header_background);
            headerTopContentsView = (ViewGroup) headerView.findViewById(R.id.header_top_contents);
            headerBottomContentsView = (ViewGroup) headerView.findViewById(R.id.header_bottom_contents);
        	hiddenBtn = container.findViewById(R.id.hidden_btn);
        	hiddenBtn2 = container.findViewById(R.id.hidden_btn2);
        	hiddenBtn3 = container.findViewById(R.id.hidden_btn3);
        }
    }

    private SmartPageView smartPageOperator;
    private Context context;
    private SmartPageCardManager contentsCardManager;
    private ContentViews views;
    private CardBoxAdapter cardAdapter;
    private ContentsHeaderAnimator headerAnimator;
    private SwipeTouchDetector headMotionDetector;
    /**
     * No-op listener, so swipes seen by headMotionDetector trigger nothing here.
     */
    private SwipeTouchDetector.SwipeDownListener emptyListener = new SwipeTouchDetector.SwipeDownListener() {
        @Override
        public void swipeDown() {
        }
    };
    private SwipeRefreshLayout refreshLayout;

    private Handler handler;
    private boolean contextReady;
    private boolean contentReady;

    // 0: context only, 1: content only, 2: context and content
    private int requestMode;

    public SmartPageContents(SmartPageView operator) {
        smartPageOperator = operator;
        context = smartPageOperator.getContext();
        statusBarHeight = ViewUtils.getStatusBarHeight(context);
        headMotionDetector = new SwipeTouchDetector(emptyListener);
        // Handler() binds to the calling thread's Looper, so the constructor must run on a thread
        // that has one. A message with what 0 marks context data loaded and 1 marks content data
        // loaded.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0: // context data loaded
                        onContextReady();
                        break;
                    case 1: // content data loaded
                        onContentReady();
                        break;
                        
                    default:
                        break;
                }
            }
        };
        contextReady = false;
        contentReady = false;
        // The card manager is given the handler that reports finished loads back to this class.
        contentsCardManager = new SmartPageCardManager(smartPageOperator, handler);
        BitmapUtils.initImageSize(context);
        initViews();
    }

    private void initViews() {
    	views = new ContentViews(context);

        // Below API 19 the header top area loses its padding and is given a fixed height of 134dp.
        if(Build.VERSION.SDK_INT < 19) {
            views.headerTopContentsView.setPadding(0,0,0,0);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) views.headerTopContentsView.getLayoutParams();
            layoutParams.height = Utils.getPxFromDp(context, R.dimen.dp134);
            views.headerTopContentsView.setLayoutParams(layoutParams);

            views.listView.getLayoutParams();
        }


        headerAnimator = new ContentsHeaderAnimator(context, views, contentsCardManager);
        views.container.setSmartPageOperator(smartPageOperator);

        // The container asks the header animator whether an animation is running.
        views.container.setAnimationActiveChecker(headerAnimator.getAnimationActive());
        views.container.setPageMotionController(new PageSwipeController(smartPageOperator));

        ViewGroup.LayoutParams statusBarParams = views.statusBarCover.getLayoutParams();
        if(statusBarParams != null) {
            // Sizes the cover to exactly the status bar height, which is also the unit used by the
            // scroll fade below.
            statusBarParams.height = statusBarHeight;
            views.statusBarCover.setLayoutParams(statusBarParams);
        }
        headerAnimator.adjustHeaderBackgroundViewHeight();

        // The first card of the extend-view box carries the header toggle; its clicks are ignored
        // while the refresh spinner is showing.
        ExtendViewCard extendViewCard1 = (ExtendViewCard) contentsCardManager.getExtendViewCard().getCard(0);
        extendViewCard1.getIconMarginView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!refreshLayout.isRefreshing()) {
                    if (headerAnimator.isHeaderExpanded()) {
                        headerAnimator.shrinkHeader();
                    } else {
                        headerAnimator.expandHeader();
                    }
                }
            }
        });

        // Fades the status bar cover in as the list's first item scrolls up, but only while the
        // status bar is visible.
        views.listView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if(smartPageOperator == null || !smartPageOperator.isStatusBarVisible()) {
                	return;
                }            
                View firstChild = views.listView.getChildAt(0);
                if(firstChild != null) {
                	// Only the view tagged as adapter position 0 drives the fade, because its top
                	// offset measures how far the list has scrolled.
                	Integer adapterPosition = (Integer) firstChild.getTag(R.integer.view_tag_list_position);
                	if(adapterPosition != null && adapterPosition == 0) {
                        // Alpha is |top| / (2 × statusBarHeight) / 2. With a 72px status bar and
                        // top = -144 this gives 144 / 144 / 2 = 0.5. With top = -300 it gives
                        // about 1.04, which is capped to 0.8.
                        float statusBarCoverAlpha = (Math.abs(firstChild.getTop()) / (2.0f * statusBarHeight) / 2.0f);
                        if(statusBarCoverAlpha > statusBarCoverMaxAlpha) {
                        	statusBarCoverAlpha = statusBarCoverMaxAlpha;
                        }

                        // The alpha is written only when it changed and no alpha has been
                        // captured; once setCurrentStatusBarCoverAlpha stores a value, scrolling
                        // leaves the cover alone.
                        if(views.statusBarCover.getAlpha() != statusBarCoverAlpha 
                        		&& SmartPageContents.this.statusBarCoverAlpha == 0) {
                            views.statusBarCover.setAlpha(statusBarCoverAlpha);
                        }
                	}
                }
            }
        });

        views.listView.setDividerHeight(0);
        views.hiddenBtn.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if(smartPageOperator != null) {
                    smartPageOperator.launchSmartPageTermScreen();
                }
            }
        });
        views.hiddenBtn2.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if(smartPageOperator != null) {
                    smartPageOperator.launchSmartPageSettingsScreen();
                }
            }
        });
        views.hiddenBtn3.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if(smartPageOperator != null) {
                	String[] requiredPermissions = PermissionUtil.getPermissionListForSmartPage(context);
                	// Passes the permission list the page needs, with request code 4096.
                	smartPageOperator.launchPermissionScreen(requiredPermissions, 4096);
                }
            }
        });
     
        // The refresh layout comes from the container and is used by the click handler above, so
        // these calls must finish before any click arrives.
        refreshLayout = (SwipeRefreshLayout) views.container.findViewById(R.id.swipe_container);
        setRefreshListener();
    }

    @Override
    public void loadPresetData() {
        // Marks this as a preset load, so refreshList can reset context data if the page is not
        // showing when the list arrives.
        pendingRefresh = true;
        requestCachedData();
    }    

    /**
     * Used by pull-to-refresh. Offline, it falls back to context-only mode and shows a network
     * exception card in the content list; online, it requests context and content together (mode
     * 2).
     */
    private void requestNetworkData() {
        contextReady = false;
        contentReady = false;
        ArrayList<CardBox> exceptionCardBoxList = new ArrayList<CardBox>();
        if(NetworkStatusUtil.use3GnWifi(context) == false) {
        	requestMode = 0;
        	clearContentData();
    		// Flags that the content list now holds the exception box; makeContextCardList
    		// rebuilds the content before it builds the context list.
    		contentsCardManager.isUseContentList = true;
    		contentsCardManager.addContentCardList(contentsCardManager.getNetworkExceptionCardBox(true, 0));
    		loadContextData();
    		// With the networking flag false, the next onRefresh skips the 60-second limit.
    		contentsCardManager.mNetworkingStatus = false;
        } else {
        	requestMode = 2;
        	contentsCardManager.requestData();
        }
    }

    /**
     * Same offline fallback as requestNetworkData. Online, it asks for content with cache (mode
     * 1), so only a content message completes the load.
     */
    private void requestCachedData() {
        contextReady = false;
        contentReady = false;
        ArrayList<CardBox> exceptionCardBoxList = new ArrayList<CardBox>();
        if(NetworkStatusUtil.use3GnWifi(context) == false) {
        	requestMode = 0;
        	clearContentData();
        	contentsCardManager.isUseContentList = true;
        	contentsCardManager.addContentCardList(contentsCardManager.getNetworkExceptionCardBox(true, 0));
        	loadContextData();
    		contentsCardManager.mNetworkingStatus = false;
        } else {
        	requestMode = 1;
        	contentsCardManager.requestDataWithCache();
        }
    }

    @Override
    public void loadContextData() {
        // Both flags are cleared so that a message still left from an earlier request cannot count
        // toward this one.
        contextReady = false;
        contentReady = false;
        requestMode = 0;
        contentsCardManager.requestContextData();
    }

    @Override
    public void loadContentData(boolean loadAll) {
        contextReady = false;
        contentReady = false;

        // loadAll waits for both context and content (mode 2); otherwise only a content message is
        // needed (mode 1).
        if(loadAll) {
        	requestMode = 2;
            contentsCardManager.requestData();
        } else {
        	requestMode = 1;
            contentsCardManager.requestContentData();
        }
    }

    /**
     * Resets context to the default text and rebuilds the list with false, unlike
     * makeContextCardList, which passes true. The adapter is created from the manager's card list
     * on first use and only notified afterwards.
     */
    @Override
    public void clearContextData() {
    	headerAnimator.stopArrowAutoDownAnimatnion(null);
        contentsCardManager.clearContextData();
        contentsCardManager.addContextCardList(contentsCardManager.getDefaultContextText());
    	contentsCardManager.makeCardListForContext(false);
    	
        if(cardAdapter == null) {
            cardAdapter = new CardBoxAdapter(context,  contentsCardManager.getCardList());
            views.listView.setAdapter(cardAdapter);
        } else {
            cardAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void release() {
    	headerAnimator.stopArrowAutoDownAnimatnion(null);
    	contentsCardManager.clearContextData();
    	// Drops any pending load messages, so no late message reaches chechRefreshed after
    	// release.
    	handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    public void clearContentData() {
        contentsCardManager.clearContentData();
    }

    @Override
    public boolean isEmptyContent() {
        return contentsCardManager.getContentCardList().isEmpty();
    }

    private void onContextReady() {
        contextReady = true;
        chechRefreshed();
    }
    
    /**
     * Both context and content have arrived; stop the arrow animation and show the combined list.
     */
    public void makeAllCardList()
    {
    	headerAnimator.stopArrowAutoDownAnimatnion(null);
    	refreshList( contentsCardManager.makeCardListForAll());
    	
    }

    public void makeContextCardList()
    {
    	headerAnimator.stopArrowAutoDownAnimatnion(null);
    	// After the offline fallback, the card list is cleared and the content rebuilt before the
    	// context list is made, and the flag is then reset.
    	if( contentsCardManager.isUseContentList == true )
    	{
            contentsCardManager.cardListClear();
            contentsCardManager.makeContent();
            contentsCardManager.isUseContentList = false;
    	}
    	refreshList( contentsCardManager.makeCardListForContext(true));
    	
    }

    public void makeContentCardList()
    {

    	refreshList( contentsCardManager.makeCardListForContent());
    }

    /**
     * Called after each ready message; it builds the list only when the flags required by
     * requestMode are set. In mode 2, a context message alone does nothing; the later content
     * message then builds the full list. In mode 0 a content message is ignored.
     */
    public void chechRefreshed()
    {

    	if( requestMode == 2 && contextReady == true && contentReady == true )
    	{
    		makeAllCardList();
    	}
    	else if( requestMode == 0 && contextReady == true  )
    	{
    		makeContextCardList();
    	}
    	else if( requestMode == 1 && contentReady == true  )
    	{
    		makeContentCardList();
    	}
    
    }
    
    /**
     * Stops the refresh spinner, shows the list and, for modes 0 and 2, animates the context
     * cards.
     */
    public void refreshList( ArrayList< CardBox > cardBoxList  )
    {
        refreshLayout.setRefreshing(false);

        ValueAnimator itemHeightAnimator = null;

        // The adapter is created from the first list passed in; later calls only notify it and do
        // not hand it cardBoxList.
        if (cardAdapter == null) {
            cardAdapter = new CardBoxAdapter(context, cardBoxList);
            views.listView.setAdapter(cardAdapter);
        } else {
            cardAdapter.notifyDataSetChanged();
        }

        if (requestMode == 2 || requestMode == 0) {

            if (cardBoxList.size() > 0) {
                ObjectAnimator alphaAnim = null;

                // Needs the first box to hold a card. Every first card except the default-text
                // card fades in.
                if (cardBoxList.get(0).getCard(0).getCardType() != ViewerConstants.CARD_CONTEXT_DEFAULTTEXT_TYPE) {
                    alphaAnim = createAlphaAnimator(cardBoxList.get(0).getCard(0).getView());
                }

                // Only the first box whose first card is an extend-view card gets the height
                // animation.
                for (int i = 0; i < cardBoxList.size(); i++) {
                    if (cardBoxList.get(i).getCardList() != null && cardBoxList.get(i).getCardList().size() > 0) {
                        if (cardBoxList.get(i).getCard(0).getCardType() == ViewerConstants.CARD_CONTEXT_EXTENDVIEW_TYPE) {
                            itemHeightAnimator = createItemHeightAnimator(i);
                            break;
                        }
                    }
                }
                // When both animations exist they start together; otherwise whichever one exists
                // starts alone.
                if (alphaAnim != null && itemHeightAnimator != null) {
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(alphaAnim, itemHeightAnimator);
                    animatorSet.start();
                } else if (alphaAnim != null) {
                    alphaAnim.start();
                } else if (itemHeightAnimator != null) {
                    itemHeightAnimator.start();
                }
            }
        }
    	if (requestMode == 2 || requestMode == 0) {
    		
    		// With more than one context item, the expander icon is switched and the arrow hint
    		// animation starts.
    		if( contentsCardManager.mContextCount > 1 )
            {
        	    headerAnimator.changeContextExpanderIcon(false);
        	    headerAnimator.playArrowAutoDownAnimatnion();
            }
    		
    	}	
        
        // A preset load that finishes while the page is hidden puts the context back to the
        // default text.
        if(pendingRefresh && smartPageOperator.isShowSmartPage() == false) {
            clearContextData();
        }
        pendingRefresh = false;
    }

 

    public void animationStop( HeaderCard card )
    {
    	card.animationStop();
    }
    
    private void onContentReady() {
        contentReady = true;
        chechRefreshed();
    }

    /**
     * The first header card goes into the top area and fades in. Each later card is added to the
     * bottom area as a 140dp row with a 10dp top padding.
     */
    public void addHeaderCard(Card headerCard, boolean immediately) {
        if(views.headerTopContentsView.getChildCount() > 0) {
            int headerTopContentsHeight = Utils.getPxFromDp(context, R.dimen.dp140);
            int topMargin = Utils.getPxFromDp(context, R.dimen.dp10);
            RelativeLayout.LayoutParams  headerBottomParams = new RelativeLayout.LayoutParams(
            		ViewGroup.LayoutParams.MATCH_PARENT, headerTopContentsHeight);

            ViewGroup.LayoutParams bottomContentsParams = views.headerBottomContentsView.getLayoutParams();
            if(bottomContentsParams != null) {
                // A height of zero or less means the area is not yet sized, so it starts at 140 +
                // 20dp. Otherwise it grows by 140dp per card, so the first bottom card gives 160dp
                // and the second 300dp.
                if(bottomContentsParams.height <= 0) {
                    bottomContentsParams.height = headerTopContentsHeight + Utils.getPxFromDp(context, R.dimen.dp20);
                } else {
                    bottomContentsParams.height = headerTopContentsHeight + bottomContentsParams.height;
                }
                views.headerBottomContentsView.setLayoutParams(bottomContentsParams);
            }
            // The bottom card is added fully transparent; nothing in this method fades it in.
            headerCard.getView().setAlpha(0);
            headerCard.getView().setPadding(headerCard.getView().getPaddingLeft(), topMargin, headerCard.getView().getPaddingRight(), headerCard.getView().getPaddingBottom());
            views.headerBottomContentsView.addView(headerCard.getView(), headerBottomParams);
        } else {
        	views.headerTopContentsView.setAlpha(0f);
        	views.headerTopContentsView.setVisibility(View.VISIBLE);
        	views.headerTopContentsView.addView(headerCard.getView());

    		createAlphaAnimator(views.headerTopContentsView).start();
        	}
    }

    /**
     * Handles three cases. With no bottom cards, the bottom area and expander are hidden. With the
     * expander already shown, the bottom area and arrow follow the header's expanded state.
     * Otherwise the expander grows in first, and the same state sync runs when that animation
     * ends.
     */
    public void checkHeaderViewVisibility() {
        if (views.headerBottomContentsView.getChildCount() == 0) {
            views.headerBottomContentsView.setVisibility(View.GONE);
            headerAnimator.hideHeaderExpanderView(true);
            headerAnimator.adjustHeaderBackgroundViewHeight();
        } else if (views.headerExpanderView.getVisibility() == View.VISIBLE) {
    		if( headerAnimator.isHeaderExpanded() )
    		{
                views.headerBottomContentsView.setVisibility(View.VISIBLE);
            headerAnimator.changeHeaderExpanderIcon(true);
            headerAnimator.stopArrowAutoDownAnimatnion(null);
    		}
    		else
    		{
                views.headerBottomContentsView.setVisibility(View.GONE);
            headerAnimator.changeHeaderExpanderIcon(false);
            headerAnimator.playArrowAutoDownAnimatnion();
    		}
            headerAnimator.adjustHeaderBackgroundViewHeight();
        } else {
            views.headerExpanderView.setVisibility(View.VISIBLE);


            ViewGroup.LayoutParams expanderParams = views.headerExpanderView.getLayoutParams();
            // Grows the expander from 0 to 30dp over 300ms. The background height is re-adjusted
            // on each frame once the height passes 10dp.
            ValueAnimator expanderAnimator = ValueAnimator.ofInt(0, Utils.getPxFromDp(context, R.dimen.dp30));
            expanderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    expanderParams.height = (Integer) animation.getAnimatedValue();
                    views.headerExpanderView.setLayoutParams(expanderParams);
                    if (expanderParams.height > Utils.getPxFromDp(context, R.dimen.dp10)) {
                        headerAnimator.adjustHeaderBackgroundViewHeight();
                    }
                }
            });

            expanderAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if(headerAnimator.isHeaderExpanded()) {
                        views.headerBottomContentsView.setVisibility(View.VISIBLE);
                        headerAnimator.changeHeaderExpanderIcon(true);
                        headerAnimator.stopArrowAutoDownAnimatnion(null);
                    } else {
                        views.headerBottomContentsView.setVisibility(View.GONE);
                        headerAnimator.changeHeaderExpanderIcon(false);
                        headerAnimator.playArrowAutoDownAnimatnion();
                    }

                    headerAnimator.adjustHeaderBackgroundViewHeight();
                }
            });
            expanderAnimator.setDuration(300).start();
        }
    }

    private ObjectAnimator createAlphaAnimator(View targetView) {
        return ObjectAnimator.ofFloat(targetView, "alpha", 0f, 1f).setDuration(300L);
    }

    /**
     * Returns null when the list has no item at that position or the box has no first card.
     * Otherwise it animates that card's height from 10dp to 30dp over 300ms.
     */
    private ValueAnimator createItemHeightAnimator(int listPosition) {
        ValueAnimator itemHeightAnimator = null;
        if (views.listView.getItemAtPosition(listPosition) == null) {
            return null;
        } else {
            CardBox cardBox = (CardBox) views.listView.getItemAtPosition(listPosition);
            if(cardBox == null || cardBox.getCardList() == null || cardBox.getCardList().size() == 0 ||
                cardBox.getCard(0) == null) {
                return null;
            }
            final View itemView = cardBox.getCard(0).getView();
            // Requires the card view to carry LinearLayout parameters.
            final LinearLayout.LayoutParams cardParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
            itemHeightAnimator = ValueAnimator.ofInt(
                    Utils.getPxFromDp(context, R.dimen.dp10),
                    Utils.getPxFromDp(context, R.dimen.dp30));
            itemHeightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    cardParams.height = (Integer) animation.getAnimatedValue();
                    itemView.setLayoutParams(cardParams);
                }
            });

            itemHeightAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });
            return itemHeightAnimator.setDuration(300L);
        }
    }

    @Override
    public View getRootView() {
        return views.container;
    }

    /**
     * Fades the header background from the ratio and the base alpha. The status bar cover is faded
     * only when an alpha was captured, so with nothing captured it keeps its scroll-driven value.
     */
    @Override
    public void adjustUpperLayerFadeEffect(float statusBarCoverAlphaRatio) {
        if(views.headerBackgroundView != null) {
            views.headerBackgroundView.setAlpha(ViewUtils.getAdjustAlpha(statusBarCoverAlphaRatio, upperFadeBaseAlpha));
        }

        if(views.statusBarCover != null) {
        	if(statusBarCoverAlpha > 0) {
                float coverAlpha = ViewUtils.getAdjustAlpha(statusBarCoverAlphaRatio, statusBarCoverAlpha);
                views.statusBarCover.setAlpha(coverAlpha);
        	}
        }
    }

    @Override
    public void setScrollYToTop() {
        if(views.listView != null) {
            views.listView.setSelection(0);
        }
    }

    @Override
    public void setCurrentStatusBarCoverAlpha() {
        if(views.statusBarCover != null) {
            // Only a positive alpha is captured, so a cover that is fully clear leaves the stored
            // value unchanged.
            if(views.statusBarCover.getAlpha() > 0) {
                statusBarCoverAlpha = views.statusBarCover.getAlpha();
            }
        }
    }

    @Override
    public void resetCurrentStatusBarCoverAlpha() {
        statusBarCoverAlpha = 0;
    }

    @Override
    public void refreshData( int adapterId ) {
        contentsCardManager.refreshData();
    }
    
    private void setRefreshListener() {
        refreshLayout.setOnRefreshListener(this);

        refreshLayout.setColorSchemeResources(R.color.color_9F9F9F);

    }    

    @Override
    public void onRefresh() {
        pendingRefresh = false;
        long currentTime = System.currentTimeMillis();
        LauncherBridge.getInstance().sendLogEvent("PullToRefresh");
        LauncherBridge.getInstance().sendLogEvent("SmartPage_Use");

        // Offline, or after a failed network state, the request always goes through. Otherwise
        // refreshes are limited to one per 60 seconds. lastRefreshTime starts at 0, so the first
        // refresh always passes. For example, a pull 30 seconds after the last one shows the
        // already-updated toast and stops the spinner.
        if(!NetworkStatusUtil.use3GnWifi(context) || 
        		contentsCardManager.mNetworkingStatus == false) {
    	        requestNetworkData();
    	        lastRefreshTime = currentTime;
        } else {
            if((currentTime - lastRefreshTime) > 60 * 1000 ) {
                requestNetworkData();
            	lastRefreshTime = currentTime;
            } else {
                Utils.showToast(context, R.string.already_update);
                refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * When the content list holds more than one box, it is emptied and the adapter is refilled
     * with the context cards only.
     */
    public void testChangeContents() {
        if(contentsCardManager == null || cardAdapter == null) {
            return;
        }

        ArrayList<CardBox> cardBoxes = contentsCardManager.getContentCardList();
        if(cardBoxes == null || cardBoxes.size() <= 1) {
            return;
        }

        cardBoxes.clear();
        cardAdapter.clear();
        cardAdapter.addAll(contentsCardManager.getContextCardList());
    }
}
