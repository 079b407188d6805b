/*
 * Builds and drives the title bar of a full-screen card view and the extra menu buttons inside it.
 * The constructor reads the card's merged info, supported menu types and FullCard from the
 * CardContext. Later calls colour the bar and status bar, set the title and bind up to two custom
 * buttons (refresh, toggle, share, search) to click handlers that call back into the FullCard and
 * the param's listeners. The toggle state is kept as the drawable id now shown, and it drives
 * pager scroll locking for web cards. A one-time lock guide overlay for web cards is requested
 * through preferences, shown when the matching card opens, and cleared after a delay.
 */
package com.cysanix.cardviewer.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanix.cardviewer.CardViewerOperator;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.listener.ClickListener;
import com.cysanix.cardviewer.common.ShareHelper;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.controller.page.CardMenuListener;
import com.cysanix.cardviewer.custom.AnimationHelper;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cardviewer.util.PrefStore;
import com.cysanix.cardviewer.util.StatusBarUtils;
import com.cysanix.cardviewer.fragment.listener.FullCardFragmentListener;
import com.cysanix.cardviewer.fragment.support.CardDataHelper;
import com.cysanix.cfw.CardContext;
import com.cysanix.cfw.FullCard;
import com.cysanix.cfw.internal.CardManagerProxy;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class FullCardHelper {

    /**
     * While this is true, isScrollable returns true whatever the toggle state is.
     */
    private final boolean IS_SCROLL_FIX = true;

    // Menu types in button order: refresh, toggle, share, search
    private final int[] MENU_TYPE_FILTERS = new int[]{32, 64, 16, 256,};
    private final String[] RESUME_NEED_CARD_FILTERS = new String[]{};

    /**
     * Matched as substrings of the card id; on a match, a toggle click also asks the fragment
     * listener to re-lay out the card.
     */
    private final String[] FLEXIBLE_SCROLL_CARDS = new String[] {
        "youtube"
    };



    /**
     * Delay in milliseconds before the lock guide is removed and its preference flags are cleared.
     */
    private final long WEBVIEW_LOCK_GUIDE_DURATION = 5000;

    private Context mContext;
    private View mRootView;
    private ArrayList<Integer> mSupprotMenuTypeList = new ArrayList<Integer>();

    private CardViewerOperator mOperator;
    private View mTviewFullCardTitleBar;
    private TextView mTviewLFullCardTitleBarTitle;
    private ImageView mIviewFullCardTitleBarCustomBtn1;
    private ImageView mIviewFullCardTitleBarCustomBtn2;
    private View mWebViewLockGuideView;

    /**
     * Free button slots in the order btn1 then btn2. Each button that is shown takes the head of
     * the queue, so there are at most two custom buttons.
     */
    private Queue<ImageView> mCustomButtonViewQueue;
    private FullCard mFullCard;
    private CardManagerProxy.CardMergedInfoProxy mCardMergedInfo;
    private CardContext mCardContext;
    private FullCardParam mParam;

    /**
     * The on/off drawables differ between web cards and other cards and are fixed in the
     * constructor. The toggle state is read by comparing against these ids.
     */
    private final int TOGGLE_ON_ID;
    private final int TOGGLE_OFF_ID;
    private int mCurrentToggleResId;
    /**
     * Holds the button bound to the toggle menu type. It stays null until setCustomButton binds
     * one, and until then updateToggleButtonResource does nothing.
     */
    private ImageView mToggleView;

    /**
     * mCardContext must be set before isWebViewCard is called, because that check reads it to
     * choose the toggle drawables. The toggle always starts off and is corrected later from
     * param.toggled.
     */
    public FullCardHelper(final CardViewerOperator operator, final View rootView, final CardContext cardContext, final FullCardParam param) {
        this.mOperator = operator;
        this.mContext = operator.getContext();
        this.mRootView = rootView;
        this.mCardContext = cardContext;
        this.mParam = param;

        if(isWebViewCard()) {
            TOGGLE_ON_ID = R.drawable.btn_toggle_fliking_unlock;
            TOGGLE_OFF_ID = R.drawable.btn_toggle_fliking_lock;
        } else {
            TOGGLE_ON_ID = R.drawable.toggle_btn_02;
            TOGGLE_OFF_ID = R.drawable.toggle_btn_01;
        }

        mCurrentToggleResId = TOGGLE_OFF_ID;

        initialize();
    }

    private void initialize() {
        mTviewFullCardTitleBar = mRootView.findViewById(R.id.rlFullCardTitleBar);
        mTviewLFullCardTitleBarTitle = (TextView) mRootView.findViewById(R.id.tviewLFullCardTitleBarTitle);
        mIviewFullCardTitleBarCustomBtn1 = (ImageView) mRootView.findViewById(R.id.iviewFullCardTitleBar_custom_btn1);
        mIviewFullCardTitleBarCustomBtn2 = (ImageView) mRootView.findViewById(R.id.iviewFullCardTitleBar_custom_btn2);

        mWebViewLockGuideView = LayoutInflater.from(mContext).inflate(R.layout.fullcard_webview_lock, null);

        // The queue order decides placement: the first supported type in MENU_TYPE_FILTERS order
        // goes to btn1 and the second goes to btn2.
        this.mCustomButtonViewQueue = new LinkedList<ImageView>();
        this.mCustomButtonViewQueue.add(mIviewFullCardTitleBarCustomBtn1);
        this.mCustomButtonViewQueue.add(mIviewFullCardTitleBarCustomBtn2);

        // With no card context the menu list stays empty and mFullCard stays null, so setTitleBar
        // does nothing and every isShow check returns false.
        if (mCardContext != null) {
            this.mCardMergedInfo = CardManagerProxy.getInstance().getCardMergedInfo(mCardContext.getId());

            int[] supportMenuTypes = mCardContext.getSupportMenuType();
            for(int type : supportMenuTypes){
                mSupprotMenuTypeList.add(type);
            }

            mFullCard = mCardContext.getFullCard();
        }
    }

    public void setTitleBar() {
        if (mCardContext != null && mFullCard != null) {
            setColor();
            setTitle(mParam.title);

            // Buttons are skipped only when hideCustomButtons is set and the card is a web card;
            // non-web cards always get them.
            if(!mParam.hideCustomButtons || !isWebViewCard()) {
                setCustomButton(mFullCard, mSupprotMenuTypeList);	
            }
        }
    }

    private void setColor() {
        if (this.mCardMergedInfo != null) {
            String defaultTitleBarBgColor = mCardMergedInfo.mDefaultTitleBarBgColor;
            if (defaultTitleBarBgColor != null) {
                this.mTviewFullCardTitleBar.setBackgroundColor(Color
                        .parseColor(defaultTitleBarBgColor));
            }
        }
    }

    /**
     * Requires the operator's context to be an Activity because of the cast. Color.parseColor
     * throws IllegalArgumentException on a string it cannot parse. The status bar is only changed
     * when a colour string exists; white is just the return value otherwise.
     */
    public int setStatusBarColor() {
    	int statusBarColor = Color.WHITE;
        if (this.mCardMergedInfo != null) {
            String defaultTitleBarBgColor = mCardMergedInfo.mDefaultTitleBarBgColor;
            if (defaultTitleBarBgColor != null) {
                statusBarColor = Color.parseColor(defaultTitleBarBgColor);
                StatusBarUtils.setColor((Activity) mContext, statusBarColor);
            }
        }

        return statusBarColor;
    }

    /**
     * Same colour derivation as setStatusBarColor but with no side effect on the window.
     */
    public int getStatusBarColor() {
    	int statusBarColor = Color.WHITE;
        if (this.mCardMergedInfo != null) {
            String defaultTitleBarBgColor = mCardMergedInfo.mDefaultTitleBarBgColor;
            if (defaultTitleBarBgColor != null) {
                statusBarColor = Color.parseColor(defaultTitleBarBgColor);
            }
        }

        return statusBarColor;
    }

    public void setTitle(String title) {
        if (!CommonUtils.isEmpty(title)) {
            mTviewLFullCardTitleBarTitle.setText(title);
            mTviewLFullCardTitleBarTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For each supported type, in filter order, this picks a drawable and a handler, notifies
     * menuListener.onMenuSelected, then takes a free slot. For example, with supported {16, 32,
     * 256}, refresh goes to btn1 and share to btn2. Search is still reported through
     * onMenuSelected, but poll returns null and the method returns with no third button.
     */
    private void setCustomButton(final FullCard fullCard,
            ArrayList<Integer> supportMenuTypeList) {
        for(int menuType : MENU_TYPE_FILTERS){
            if(supportMenuTypeList.contains(menuType)){
                ClickListener listener = null;
                int selectResId = -1;

                switch(menuType){
                    case 32:
                        selectResId = R.drawable.select_refresh;

                        listener = new ClickListener() {
                            @Override
                            public void onViewClick(View v) {
                                fullCard.update();
                            }
                        };

                        mParam.menuListener.onMenuSelected(32);

                        break;
                    case 64:
                    	
                    	// When the param says the card starts toggled, the button shows the on
                    	// state and onToggle is called once so the card matches it.
                    	if(mParam != null) {
                    		if(mParam.toggled) {
                    			mCurrentToggleResId = TOGGLE_ON_ID;
                    			fullCard.onToggle();
                    		} else {
                    			mCurrentToggleResId = TOGGLE_OFF_ID;
                    		}
                    	}
                    	
                    	selectResId = mCurrentToggleResId;

                        listener = new ClickListener() {
                            @Override
                            public void onViewClick(View v) {

                                // Flips between the two drawable ids. For web cards the new state
                                // locks or unlocks pager swiping instead of notifying the card.
                                mCurrentToggleResId = (mCurrentToggleResId == TOGGLE_OFF_ID ? TOGGLE_ON_ID : TOGGLE_OFF_ID);
                                ((ImageView) v).setBackgroundResource(mCurrentToggleResId);

                                if(isWebViewCard()) {
                                    setFlickingLock();
                                }
                                else {
                                    fullCard.onToggle();
                                }

                            	// Reports the state after the flip, since isToggled reads the id
                            	// just assigned.
                            	mParam.menuListener.onToggleChanged(isToggled());

                            	if(isFlexiableScrollCard()) {
                                	mParam.listener.adjustFullCardLayout(isScrollable());
                            	}
                            }
                        };

                        mParam.menuListener.onMenuSelected(64);

                        break;
                    case 16:
                        selectResId = R.drawable.select_share;
                        listener = new ClickListener() {
                            @Override
                            public void onViewClick(View v) {
                                v.setPressed(false);
                                ShareHelper.share(mOperator, mRootView, mCardContext.getId(), mParam.refreshOnClick);
                            }
                        };

                        mParam.menuListener.onMenuSelected(16);

                        break;
                    case 256:
                        selectResId = R.drawable.select_search;
                        listener = new ClickListener() {
                            @Override
                            public void onViewClick(View v) {
                                fullCard.onSearch();
                            }
                        };

                        mParam.menuListener.onMenuSelected(256);
                        break;
                }

                // Only types handled by the switch set a drawable; a supported type outside the
                // four cases takes no slot.
                if(selectResId != -1){
                    ImageView view = this.mCustomButtonViewQueue.poll();
                    if (view == null) {
                        return;
                    }

                    if(menuType == 64) {
                    	mToggleView = view;
                    }
                    
                    view.setBackgroundResource(selectResId);
                    view.setOnClickListener(listener);
                    view.setVisibility(View.VISIBLE);

                    // Runs after each button is shown so the title stays left of the rightmost
                    // visible button.
                    adjustTitleTextArea();
                }
            }
        }

    }

    public boolean isShowExecuteApp() {
        return this.mSupprotMenuTypeList.contains(1);
    }

    public boolean isShowGuide() {
        return this.mSupprotMenuTypeList.contains(2);
    }

    public boolean isShowSetting() {
        return this.mSupprotMenuTypeList.contains(128);
    }

    /**
     * Only while IS_SCROLL_FIX is false does the result follow the inverse of the param's initial
     * toggled flag.
     */
    public boolean isScrollable() {
        return IS_SCROLL_FIX ? true : !(mParam.toggled);
    }

    public boolean isWebViewCard() {
        return mCardContext != null && mCardContext.getId().contains(CardDataHelper.WEB_CARD_CONTEXT);
    }

    /**
     * Returns true if the card id contains any filter entry; with an empty filter array the loop
     * body never runs.
     */
    public boolean isNeedToOnResume() {
        if(mCardContext != null) {
            final String id = mCardContext.getId();
            for(String s : RESUME_NEED_CARD_FILTERS)
                if(id.contains(s))
                    return true;
        }

        return false;
    }

    public static boolean isWebViewCard(CardContext cardContext) {
        return cardContext != null && cardContext.getId().contains(CardDataHelper.WEB_CARD_CONTEXT);
    }

    public boolean isToggled() {
    	return mCurrentToggleResId == TOGGLE_ON_ID;
    }

    /**
     * Lets callers sync the button with state changed elsewhere without running the click handler,
     * so no listeners are notified.
     */
    public void updateToggleButtonResource(boolean toggled) {
    	if(mToggleView != null) {
        	mCurrentToggleResId = (toggled) ? TOGGLE_ON_ID : TOGGLE_OFF_ID;
    		mToggleView.setBackgroundResource(mCurrentToggleResId);
    	}
    }

    /**
     * btn2 is checked first, so when both buttons are visible the title is anchored to btn2.
     * addRule replaces any earlier LEFT_OF rule, so repeated calls keep one anchor.
     */
    private void adjustTitleTextArea() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTviewLFullCardTitleBarTitle.getLayoutParams();
        int anchorId = -1;

        if(mIviewFullCardTitleBarCustomBtn2.getVisibility() == View.VISIBLE)
            anchorId = R.id.iviewFullCardTitleBar_custom_btn2;
        else if(mIviewFullCardTitleBarCustomBtn1.getVisibility() == View.VISIBLE)
            anchorId = R.id.iviewFullCardTitleBar_custom_btn1;

        if(anchorId != -1) {
            params.addRule(RelativeLayout.LEFT_OF, anchorId);
            mTviewLFullCardTitleBarTitle.setLayoutParams(params);
        }
    }

    /**
     * Passes true to lock the pager while toggled on, so swipes inside the web card do not change
     * pages.
     */
    private void setFlickingLock() {
        if(isToggled()) {
            PageController.getInstance().disableViewPagerScrolling(true);
        } else  {
            PageController.getInstance().disableViewPagerScrolling(false);
        }
    }

    /**
     * Places the guide at the right edge, just below the title bar, pulled up by 15dp so it
     * overlaps the bar's bottom.
     */
    private void addWebViewLockGuide() {
        mWebViewLockGuideView = LayoutInflater.from(mContext).inflate(R.layout.fullcard_webview_lock, null);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.alignWithParent = true;
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.BELOW, R.id.rlFullCardTitleBar);
        params.topMargin = -CommonUtils.dimenToPx(mContext, R.dimen.dp15);

        mWebViewLockGuideView.setLayoutParams(params);

        ((ViewGroup) mRootView).addView(mWebViewLockGuideView);
        AnimationHelper.show(mWebViewLockGuideView);
    }

    private void removeWebViewLockGuid() {
        if(mWebViewLockGuideView != null) {
            AnimationHelper.hide(mWebViewLockGuideView);
            ((ViewGroup) mRootView).removeView(mWebViewLockGuideView);
        }
    }

    /**
     * Records both the flag and this card's id, so the guide appears only when that same card next
     * calls showWebViewLockGuide.
     */
    public void setWebViewLockGuide() {
        PrefStore.Channel.FULL_CARD.put(mContext, PrefStore.PrefKey.FULL_CARD_IS_SHOW_WEBVIEW_LOCK_GUIDE.getKey(), true);
        PrefStore.Channel.FULL_CARD.put(mContext, PrefStore.PrefKey.FULL_CARD_ID_FOR_WEBVIEW_LOCK_GUIDE.getKey(), mCardContext.getId());
    }

    /**
     * The Handler binds to the calling thread's Looper, so this must run on a thread that has one.
     */
    public void showWebViewLockGuide() {
        final boolean isShow = PrefStore.Channel.FULL_CARD.getBoolean(mContext, PrefStore.PrefKey.FULL_CARD_IS_SHOW_WEBVIEW_LOCK_GUIDE.getKey());
        final String id = PrefStore.Channel.FULL_CARD.getString(mContext, PrefStore.PrefKey.FULL_CARD_ID_FOR_WEBVIEW_LOCK_GUIDE.getKey());

        // Both conditions must hold, so a guide requested for another card is left pending and not
        // shown here.
        if(isShow && mCardContext.getId().equals(id)) {
            addWebViewLockGuide();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeWebViewLockGuid();
                    // Clearing the flag and the id after removal makes the guide show once per
                    // request.
                    PrefStore.Channel.FULL_CARD.put(mContext, PrefStore.PrefKey.FULL_CARD_IS_SHOW_WEBVIEW_LOCK_GUIDE.getKey(), false);
                    PrefStore.Channel.FULL_CARD.put(mContext, PrefStore.PrefKey.FULL_CARD_ID_FOR_WEBVIEW_LOCK_GUIDE.getKey(), "");
                }
            }, WEBVIEW_LOCK_GUIDE_DURATION);
        }
    }

    /**
     * Substring match against FLEXIBLE_SCROLL_CARDS; it needs a non-null card context.
     */
    private boolean isFlexiableScrollCard() {
        boolean isFlexiable = false;

        for(String s : FLEXIBLE_SCROLL_CARDS) {
            if(mCardContext.getId().contains(s)) {
                isFlexiable = true;
                break;
            }
        }

        return isFlexiable;
    }

    /**
     * Options supplied by the fragment. toggled sets the initial toggle state, refreshOnClick is
     * forwarded to ShareHelper.share, and both listeners are called without null checks, so they
     * must be set before setTitleBar.
     */
    static class FullCardParam {
        String title;
        boolean toggled;
        boolean refreshOnClick;
        boolean hideCustomButtons;
        CardMenuListener menuListener;
        FullCardFragmentListener listener;
    }
}
