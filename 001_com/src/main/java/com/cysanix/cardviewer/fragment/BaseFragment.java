/*
 * A base support fragment that wires each card viewer page to the shared controllers and the card
 * viewer operator, plays launch and pop animations, and routes back presses. onAttach looks up the
 * singletons and builds the effecter, which onViewCreated then uses on mRootView, so subclasses
 * must inflate mRootView in onCreateView. When the alignment flag is set, each lifecycle callback
 * is forwarded to the PageInstance after the framework call. The root view's back press listener
 * calls the overridable onBackPressed(), which either animates a pop through the operator or asks
 * the activity to go back.
 */
package com.cysanix.cardviewer.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.cysanix.cardviewer.CardViewerOperator;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.event.BackPressHandler;
import com.cysanix.cardviewer.constant.StoreType;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.controller.page.HomeInfo;
import com.cysanix.cardviewer.controller.page.HomeInfoProvider;
import com.cysanix.cardviewer.controller.page.PageInstance;
import com.cysanix.cardviewer.controller.data.CardContractManager;
import com.cysanix.cardviewer.custom.CardEffecter;
import com.cysanix.cardviewer.custom.EffectCallback;
import com.cysanix.cardviewer.fragment.support.CardDataHelper;
import com.cysanix.cfw.internal.CardManagerProxy;

public class BaseFragment extends Fragment {

    /**
     * Argument keys are shared with the code that builds a fragment's Bundle; only ARG_TILE_COUNT
     * is read here, in onAttach.
     */
    protected static final String ARG_CURRENT_HOME_ID = "current_home_id";
    protected static final int DEFAULT_CARD_TYPE = 0;
    public static final String ARG_SHOW_POP_EFFECT = "show_pop_effect";
    public static final String ARG_TILE_COUNT = "tile_count";

    protected PageController mPageController;
    protected Context mContext;
    protected CardContractManager mCardContractManager;
    protected CardManagerProxy mCardManagerProxy;
    protected CardDataHelper mCardDataHelper;
    protected CardViewerOperator mOperator;

    protected String mHomeName;
    protected long mHomeId;

    private boolean mIsShowCommonPopEffect = false;
    private boolean mIsAlignCardLifeCycle = false;

    protected FragmentActivity mActivity;
    protected View mRootView;
    protected CardEffecter mEffecter;

    /**
     * Tile count read from the arguments; it stays 0 when no Bundle was given, so
     * isMaxDisplayCount then returns false.
     */
    private int mCurrentTileCount;

    protected PageInstance mPageInstance;

    protected BaseFragment() {
    }

    /**
     * Copies the home id and name once, only when the page instance provides home info; other
     * instances leave mHomeId at 0 and mHomeName null.
     */
    protected BaseFragment(PageInstance instance) {
        mPageInstance = instance;

        if (mPageInstance instanceof HomeInfoProvider) {
            HomeInfo homeInfo = ((HomeInfoProvider) mPageInstance).getHomeInfo();
            mHomeId = homeInfo.getId();
            mHomeName = homeInfo.getName();
        }

        // Only home and full card pages forward the fragment lifecycle to their page instance
        if ( this instanceof HomeFragment || this instanceof FullCardFragment) {
            mIsAlignCardLifeCycle = true;
        } else {
            mIsAlignCardLifeCycle = false;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires a FragmentActivity host; dispatchBackPress and onBackPressed use
        // mActivity later.
        mActivity = (FragmentActivity) activity;
        mContext = activity;
        mPageController = PageController.getInstance();
        mCardContractManager = CardContractManager.getInstance();
        mCardManagerProxy = CardManagerProxy.getInstance();
        mCardDataHelper = new CardDataHelper(mContext);
        // The operator must be fetched before the effecter is built, because the effecter is given
        // it.
        mOperator = mPageController.getCardViewerOperator();
        mEffecter = new CardEffecter(mContext, mOperator);

        Bundle args = getArguments();
        if (args != null) {
            mCurrentTileCount = args.getInt(ARG_TILE_COUNT);
        }

        // Pages other than home and full card pages stop the view pager from scrolling while
        // attached; onDetach turns scrolling back on.
        if (!(this instanceof HomeFragment) && !(this instanceof FullCardFragment)) {
            mPageController.disableViewPagerScrolling(true);
        }

        if (mPageInstance != null && mIsAlignCardLifeCycle) {
            mPageInstance.onAttach(activity);
        }
    }

    public void setCardViewerOperation(CardViewerOperator operator) {
        mOperator = operator;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        if (mPageInstance != null && mIsAlignCardLifeCycle) {
            mPageInstance.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if  (mPageInstance != null  && mIsAlignCardLifeCycle) {
            mPageInstance.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs before super so the pop effect flag and the back press listener are in place as
        // soon as the view exists.
        showLaunchFragmentEffect();
        super.onViewCreated(view, savedInstanceState);
    }

    private void showLaunchFragmentEffect() {
        mIsShowCommonPopEffect = true;
        // Registering the listener here means a root view back press always reaches
        // onBackPressed(), including subclass overrides.
        setCustomBackPress();
        mEffecter.showLaunchEffect(mRootView, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        if  (mPageInstance != null  && mIsAlignCardLifeCycle) {
            mPageInstance.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if  (mPageInstance != null  && mIsAlignCardLifeCycle) {
            mPageInstance.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if  (mPageInstance != null  && mIsAlignCardLifeCycle) {
            mPageInstance.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if  (mPageInstance != null  && mIsAlignCardLifeCycle) {
            mPageInstance.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if  (mPageInstance != null  && mIsAlignCardLifeCycle) {
            mPageInstance.onDestroyView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if  (mPageInstance != null  && mIsAlignCardLifeCycle) {
            mPageInstance.onDestroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (!(this instanceof HomeFragment) && !(this instanceof FullCardFragment)) {
            mPageController.disableViewPagerScrolling(false);
        }
        // The detach callback is forwarded last, after the view pager's scrolling has been turned
        // back on.
        if  (mPageInstance != null  & mIsAlignCardLifeCycle) {
            mPageInstance.onDetach();
        }
    }

    /**
     * Lets owners refresh the page; it forwards only when the lifecycle is aligned and does
     * nothing otherwise.
     */
    public void update() {
        if (mPageInstance != null & mIsAlignCardLifeCycle) {
            mPageInstance.update();
        }
    }

    protected void showToast(String msg) {
        if (mOperator != null) {
            mOperator.showToast(msg);
        }
    }

    protected void showToast(int msg) {
        if (mOperator != null) {
            mOperator.showToast(msg);
        }
    }

    protected void dispatchBackPress() {
        // Sends only a key down event to the activity, as if the back key had been pressed.
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    protected void dispatchBackPress(long millis) {
        // Uses a Handler with no arguments, so it posts to the calling thread's looper; the key
        // event fires after millis ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        }, millis);
    }

    protected void onBackPressed() {
        onBackPressed(1);
    }

    /**
     * Each pass either plays the animated pop or calls the activity's back handling. The animated
     * pop is used only when the flag is on and backcount is below 2. With the flag on, backcount 1
     * gives one animated pop, while backcount 3 gives three plain activity back presses. A
     * backcount of 0 or less does nothing.
     */
    protected void onBackPressed(int backcount) {
        for(int i = 0; i < backcount; i ++) {
            if (mIsShowCommonPopEffect == true
                    && backcount < 2) {
                showPopEffectNBackPress();
            } else {
                mActivity.onBackPressed();
            }
        }
    }

    /**
     * Turning the flag on also attaches the root view listener; turning it off leaves any listener
     * that is already registered.
     */
    protected void setShowCommonPopEffect(boolean isShow) {
        mIsShowCommonPopEffect = isShow;

        if (mIsShowCommonPopEffect == true) {
            setCustomBackPress();
        }
    }

    private void setCustomBackPress() {
        BackPressHandler.setBackPressListener(mRootView, new BackPressHandler.BackPressListener() {
            @Override
            public void onBackPressed() {
                BaseFragment.this.onBackPressed();
            }
        });
    }

    private void showPopEffectNBackPress() {
        // The fragment is popped only once the animation reports that it has finished, so the view
        // stays visible while the effect plays.
        mEffecter.showPopEffect(mRootView, new EffectCallback() {
            @Override
            public void onEffectFinished() {
                if (mOperator != null) {
                    mOperator.popFragment();
                }
            }
        });
    }

    protected void runFragment(Fragment newFragment) {
        if (mOperator != null) {
            mOperator.runFragment(newFragment);
        }
    }

    protected boolean isRefreshExternalCard() {
        if (mOperator != null) {
            return mOperator.isRefreshExternalCard();
        }
        return false;
    }

    protected void setRefreshExternalCard(boolean isRefresh) {
        if (mOperator != null) {
            mOperator.setRefreshExternalCard(isRefresh);
        }
    }

    /**
     * Re-attaches the root view back listener only when the pop effect flag is set.
     */
    public void restoreManualPopEffect() {
        if (mIsShowCommonPopEffect == true) {
            setCustomBackPress();
        }
    }

    public void doPostPopBackStack() {
    }

    /**
     * For example, a tile count of 14 returns false, while 15 or more shows the limit toast and
     * returns true.
     */
    protected boolean isMaxDisplayCount() {
        if (mCurrentTileCount >= 15) {
            showToast(R.string.edit_home_reach_max_display_count);
            return true;
        }

        return false;
    }

    protected void setActivateTouchEvent(boolean activate) {
        if (mOperator != null) {
            mOperator.setActivateTouchEvent(activate);
        }
    }

    protected void showCoverProgress(BaseFragmentListener listener) {
        if (mOperator != null) {
            mOperator.showCoverProgress(listener);
        }
    }

    protected void dismissCoverProgress() {
        if (mOperator != null) {
            mOperator.dismissCoverProgress();
        }
    }

    protected StoreType getCurrentStoreType() {
        // Falls back to GOOGLE when no operator is set.
        return mOperator != null ? mOperator.getCurrentStoreType() : StoreType.GOOGLE;
    }

    public interface BaseFragmentListener {
        void doAction();
    }

    /**
     * Overrides the choice made in the constructor; later lifecycle callbacks check the flag each
     * time, so only callbacks after the change are affected.
     */
    protected void setAlignCardLifeCycle(boolean isAlign) {
        mIsAlignCardLifeCycle = isAlign;
    }
}
