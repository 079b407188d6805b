/*
 * Shows one card's full view inside a container and adds a title bar with a back button and a
 * quick-action menu. The same code locks a card as a fixed page, or unlocks it, and also runs an
 * attendance event panel. Once views exist, the fragment asks the server for the event list and
 * picks the event whose card id appears in this card's id. It then asks for the user's stamp
 * status and draws a month grid, a seven-day strip or a five-day strip in a sliding panel. From
 * that panel a logged-in user checks in and applies for a gift. Network callbacks write shared
 * fields (mEid, mEventInfo, mIsCompleted, mIsSubmit, mIsAlreadyAttend, isCheck, isAnimate) that
 * the click listeners later read, so responseEventCheck must have set mEventInfo and mEid before
 * any status, check-in or application request is sent.
 */
package com.cysanix.cardviewer.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.kakao.APIErrorResult;
import com.kakao.AuthType;
import com.kakao.MeResponseCallback;
import com.kakao.Session;
import com.kakao.SessionCallback;
import com.kakao.UserManagement;
import com.kakao.UserProfile;
import com.kakao.exception.KakaoException;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.data.UserInfo;
import com.cysanix.cardviewer.activity.CardManagementActivity;
import com.cysanix.cardviewer.activity.FullCardActivity;
import com.cysanix.cardviewer.activity.LoginActivity;
import com.cysanix.cardviewer.attendancecheck.AppPreferences;
import com.cysanix.cardviewer.attendancecheck.JoinActivity;
import com.cysanix.cardviewer.attendancecheck.adapter.AttendanceCalendarAdapter;
import com.cysanix.cardviewer.attendancecheck.dialog.EventResultDialog;
import com.cysanix.cardviewer.attendancecheck.dialog.EventSuccessDialog;
import com.cysanix.cardviewer.attendancecheck.dialog.JoinDialog;
import com.cysanix.cardviewer.attendancecheck.dialog.LoginDialog;
import com.cysanix.cardviewer.attendancecheck.dialog.PasswordResetDialog;
import com.cysanix.cardviewer.attendancecheck.model.AttendanceStatus;
import com.cysanix.cardviewer.attendancecheck.model.EventInfo;
import com.cysanix.cardviewer.attendancecheck.network.JsonPostRequest;
import com.cysanix.cardviewer.attendancecheck.network.RequestQueueManager;
import com.cysanix.cardviewer.attendancecheck.util.DeviceIdHelper;
import com.cysanix.cardviewer.attendancecheck.util.ErrorHandler;
import com.cysanix.cardviewer.attendancecheck.view.SlidingUpPanelLayout;
import com.cysanix.cardviewer.event.BackPressHandler;
import com.cysanix.cardviewer.listener.ClickListener;
import com.cysanix.cardviewer.common.ExceptionPopup;
import com.cysanix.cardviewer.common.ShareHelper;
import com.cysanix.cardviewer.constant.LoginConstants;
import com.cysanix.cardviewer.controller.page.CardItem;
import com.cysanix.cardviewer.controller.page.CardMenuListener;
import com.cysanix.cardviewer.controller.page.PageInstance;
import com.cysanix.cardviewer.custom.CustomFullCardContainer;
import com.cysanix.cardviewer.custom.EffectCallback;
import com.cysanix.cardviewer.flurry.CardViewerEventTracker;
import com.cysanix.cardviewer.fragment.listener.FullCardFragmentListener;
import com.cysanix.cardviewer.fragment.support.CardDataHelper;
import com.cysanix.cardviewer.quickaction.QuickActionMenu;
import com.cysanix.cardviewer.quickaction.model.QuickActionItem;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cardviewer.util.StatusBarUtils;
import com.cysanix.cfw.CardContext;
import com.cysanix.cfw.FullCard;
import com.cysanix.cfw.L;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the two title-bar buttons, and FullCardFragmentListener so
 * that FullCardHelper can call back into adjustFullCardLayout.
 */
public class FullCardFragment extends BaseFragment implements View.OnClickListener, FullCardFragmentListener {

    /**
     * Key of the argument bundle entry that onAttach reads into mCardId; the same id is used for
     * merged card info lookups, sharing and event tracking.
     */
    public static final String ARG_CARD_ID = "CARD_ID";
    private static final String TAG = "FullCardFragment";

    /**
     * Taken from the page instance in onAttach; when it is null, mFullcard stays null and no card
     * view is added in onViewCreated.
     */
    private CardContext mCardContext;
    private FullCard mFullcard;

    private CustomFullCardContainer mFullCardLayout;

    /**
     * Page properties (title, lock state, position, page id, card option); replaced by setCardLock
     * when the controller returns updated properties, and by updateTitle.
     */
    private CardItem mProperties;
    private String mCardId;

    private QuickActionMenu mMenuQuickAction;

    private View mRlFullCardTitleBar;
    private ImageView mIviewFullCardTitleBarBack;
    private ImageView mIviewFullCardTitleBarMenu;

    /**
     * True when the host activity is FullCardActivity. It decides whether back and lock finish the
     * activity or move between pages of the page controller.
     */
    private boolean mIsFromMiniCard = false;
    private FullCardHelper mFullCardHelper;

    // 이벤트
    String mStrUid, mStrDeviceId;
    /**
     * Event id of the matched event, 0 until responseEventCheck finds one; appended to the status,
     * check-in and application URLs.
     */
    private int mEid = 0;
    private EventResultDialog mEventResultDialog;
    private SlidingUpPanelLayout mLayout;
    private LinearLayout mConvertview;
    private Animation slideUp, slideDown;
    private TextView mTxtEventPeriod, mTxtEventMessage, mTxtEventGift;
    private TextView mTxtRemain;
    private CheckBox mChkArrow;
    private ImageView mImgLabel, mImgComplete, mIvClose;
    /**
     * isCheck false makes the next drag-panel click send a check-in; isAnimate true lets that
     * click toggle the panel instead; mDragClickListener resets both from mIsAlreadyAttend on
     * every click.
     */
    private boolean isCheck = false;
    private boolean isAnimate = false;

    private TextView mTxtCheckTitle;

    private Button mBtnAttendaceCheckTest;

    String mStrPwdAuthValue = "";

    /**
     * Shared yyyy-MM-dd formatter used for parsing and formatting; responseEventCheck also reads
     * its internal Calendar through getCalendar(), so the order of format calls there decides what
     * that Calendar holds.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Today's date string, written when no event matches this card or after a gift application;
     * initAttendanceView compares it with today to set isRequest. The field is reset to empty with
     * each new fragment instance.
     */
    private String tempDate = "";

    private EventInfo mEventInfo;
    /**
     * When isRequest is true, initAttendanceView skips requestEventCheck. isLogin, isComplete and
     * isSubmit hold the login and status results of the last panel render or status response.
     */
    private boolean isRequest;
    private boolean isLogin;
    private boolean isComplete;
    private boolean isSubmit;

    /**
     * mEventType 1 counts stamps cumulatively and any other value counts consecutive days;
     * mIsCompleted and mIsSubmit hold the server's is_completed and is_submit flags ("Y" makes
     * them true).
     */
    private int mEventType;
    private int mMaxAttendance;
    private boolean mIsCompleted;
    private boolean mIsSubmit;

    /**
     * Date in yyyy-MM-dd chosen in the test date picker; while it is set, getCurrentDate treats it
     * as today and check-ins send it as yyyymmdd.
     */
    private String mRequestAttendanceDate;

    private ViewGroup mContainerPeriod;
    private ViewGroup mContainerRemainTitle;

    // 패널 표시 상태를 처음 한 번만 정하기 위함
    private boolean mIsFirst;
    // 오늘 이미 출석했는지 여부
    private boolean mIsAlreadyAttend;

    // 완료 상태 값
    private int isCompleteFlag;

    /**
     * Day offset from the event start, written by checkRecentDay and used in the preference keys
     * written after a successful check-in; 0 until checkRecentDay runs.
     */
    private int mCurrentPeriod;

    /**
     * Floating icon that reopens the panel; initAttendanceView picks one of two layout views
     * depending on whether the card is locked.
     */
    private ImageView mIvFloating;

    /**
     * Request code used when the drag panel sends a logged-out user to LoginActivity.
     */
    public static final int ATTENDANCE_SIGNIN_REQUEST_CODE = 10001;

    /**
     * Runs before onCreateView, so mCardId, mProperties, mCardContext and mFullcard are ready when
     * views are built. mPageInstance is cast to CardMenuListener, which the rest of the class
     * depends on. A context without a full card turns off aligning the card life cycle.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCardId = bundle.getString(ARG_CARD_ID);
        }
        mProperties = ((CardMenuListener) mPageInstance).getProperties();
        mCardContext = (com.cysanix.cfw.CardContext) mPageInstance.getCardContext();
        if (mCardContext != null) {
            mFullcard = mCardContext.getFullCard();
            if (mFullcard == null) {
                setAlignCardLifeCycle(false);
            }
        }
    }

    /**
     * Public no-argument constructor, which the fragment framework uses when it recreates
     * fragments itself.
     */
    public FullCardFragment() {
    }

    /**
     * Normal entry point; BaseFragment keeps the page instance that onAttach and onCreateView read
     * through mPageInstance.
     */
    public FullCardFragment(PageInstance pageInstance) {
        super(pageInstance);
    }

    /**
     * Builds the root view, a FullCardHelper configured from the page's CardMenuListener, the
     * title bar and the attendance panel. The mini-card flag must be set first because
     * param.hideCustomButtons and the back-press choice below read it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.d();
        if (mActivity instanceof FullCardActivity) {
            setFromMiniCard(true);
        } else {
            setFromMiniCard(false);
        }

        mRootView = inflater.inflate(R.layout.fullcard_fragment, container, false);
        mFullCardLayout = (CustomFullCardContainer) mRootView.findViewById(R.id.flFullcardContainer);

        // Returning true consumes the touch, so while the operator reports the page as not
        // touchable, touches on the root view never reach the views beneath it.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return !(mOperator.isTouchable());
            }
        });

        // Web view cards use the title from the page properties; the card option doubles as the
        // refresh-on-click setting passed to the helper.
        FullCardHelper.FullCardParam param = new FullCardHelper.FullCardParam();
        param.toggled = ((CardMenuListener) mPageInstance).isToggled();
        param.title = getCardName();
        param.menuListener = (CardMenuListener) mPageInstance;
        param.refreshOnClick = mProperties.getCardOption();
        param.hideCustomButtons = isFromMiniCard();
        param.listener = this;
        mFullCardHelper = new FullCardHelper(mOperator, mRootView, mCardContext, param);
        // Looks up the title-bar buttons that setTitleAndBottomView uses in onViewCreated, and may
        // start the event-list request.
        initView();
        // Only page-hosted fragments register with BackPressHandler here; onPageSelected registers
        // again whenever the page becomes current.
        if (!isFromMiniCard()) {
            adjustBackPress();
        }

        return mRootView;
    }

    /**
     * Web view cards take the page title; other cards get their name from CardDataHelper using the
     * merged info stored for mCardId.
     */
    private String getCardName() {
        return FullCardHelper.isWebViewCard(mCardContext) ? mProperties.getTitle() : CardDataHelper.getCardName(mContext,
                mCardManagerProxy.getCardMergedInfo(mCardId));
    }

    /**
     * Routes the back key for mRootView to customBackPressed; because onPageSelected calls this
     * again, the registration follows whichever full-card page was selected last.
     */
    public void adjustBackPress() {
        BackPressHandler.register(mRootView, new BackPressHandler.BackPressListener() {
            @Override
            public void onBackPressed() {
                customBackPressed();
            }
        });
    }

    // 퀵 액션 메뉴가 떠 있으면 닫는다.
    public void dismissDialog() {
        // dismiss is only called on a menu that exists and is showing, so this is harmless before
        // createMenu has run.
        if (mMenuQuickAction != null && mMenuQuickAction.isShowing()) {
            mMenuQuickAction.dismiss();
        }
    }

    // 백키 이벤트
    public void customBackPressed() {
        // The card gets the first chance: if its onBackPressed returns true it has handled the key
        // (for example web history) and the fragment does nothing more.
        if (mFullcard != null) {
            if (!mFullcard.onBackPressed()) {
                rawCustomBackPressed();
            }
        } else {
            rawCustomBackPressed();
        }
    }

    /**
     * In activity mode the host's back handling runs; in page mode the pager returns to page 0.
     */
    private void rawCustomBackPressed() {
        if (isFromMiniCard()) {
            onBackPressed();
        } else {
            mPageController.moveToPage(0);
        }
    }

    // 출석 아이콘의 하단 여백을 하단바 높이로 되돌린다.
    public void restoreAttendanceIcon() {
        // Resets the icon only while it is visible; the layout params are cast to RelativeLayout,
        // so the icon must sit in a RelativeLayout.
        if (mIvFloating != null && (mIvFloating.getVisibility() == View.VISIBLE)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIvFloating.getLayoutParams();
            params.bottomMargin = CommonUtils.getDimension(mContext, R.dimen.dimen_full_card_bottom_bar_layout_height);
            mIvFloating.setLayoutParams(params);
        }
    }

    /**
     * Left empty, so a saved state handed in before attach is dropped and never restored through
     * this path.
     */
    @Override
    public void setInitialSavedState(Fragment.SavedState state) {
    }

    /**
     * Inflates the card's own view with an inflater from the card's Context, adds it to the
     * container, and logs how long this took. It then applies the back icon, menu, margins, title
     * bar and status bar color. The web lock guide runs last, after the title bar exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        L.d();
        if (mCardContext != null && mFullcard != null) {
            long startMills = System.currentTimeMillis();
            View fullcardView = mFullcard.onCreateView(LayoutInflater.from(mCardContext.getContext()), mFullCardLayout,
                    savedInstanceState);
            mFullCardLayout.addView(fullcardView);
            long endMills = System.currentTimeMillis();
            L.d(mCardContext.getId() + " ElapseTime = " + (endMills - startMills));
        }

        // Cards opened from a mini card always get the back icon and an unlocked-style menu; their
        // status bar color is handed to the page controller to apply later instead of being set
        // now.
        if (isFromMiniCard()) {
            setTitleAndBottomView(false);
            mPageController.setPendingFullCardStatusBarColor(getStatusBarColor());
        } else {
            setTitleAndBottomView(mProperties.isLocked());

            // A card that cannot scroll gets a bottom margin equal to the bottom bar height, so
            // its content is not hidden behind the bar.
            if (!mFullCardHelper.isScrollable()) {
                adjustLayout(false);
            }
        }

        mFullCardHelper.setTitleBar();

        // The color is only applied when the operator supports status bar colors and this page
        // asks for one.
        if (mOperator.isStatusBarColorSupported() && ((CardMenuListener) mPageInstance).isStatusBarColorRequired()) {
            setStatusBarColor();
        }

        if (mFullCardHelper.isWebViewCard()) {
            mFullCardHelper.showWebViewLockGuide();
        }
    }

    /**
     * A request to show the bottom bar removes the margin (0), so the card may run under the bar;
     * otherwise the card keeps the bar's full height free, for example the bottom bar dimension in
     * pixels.
     */
    private void adjustLayout(boolean showBottomBarViewRequested) {
        int fullCardLayoutMarginBottom = CommonUtils.getDimension(mContext, R.dimen.dimen_full_card_bottom_bar_layout_height);
        if (showBottomBarViewRequested) {
            fullCardLayoutMarginBottom = 0;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFullCardLayout.getLayoutParams();
        params.bottomMargin = fullCardLayoutMarginBottom;
        mFullCardLayout.setLayoutParams(params);
    }

    /**
     * The back button first drains a web card's history, calling onBackPressed until it returns
     * false. It then finishes the host activity or unlocks the page. The menu button relies on
     * createMenu having run from onViewCreated.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iviewFullCardTitleBarBack) {
            if (isFromMiniCard()) {
                if (mFullCardHelper.isWebViewCard()) {
                    while (mFullcard.onBackPressed())
                        ;
                }
                mActivity.finish();
            } else {
                if (mFullCardHelper.isWebViewCard()) {
                    while (mFullcard.onBackPressed())
                        ;
                }
                // The button is disabled right after unlocking so that a second tap cannot start
                // another close effect and page move while the first is running.
                unLockCard();
                v.setEnabled(false);
            }
        } else if (id == R.id.iviewFullCardTitleBarMenu) {
            mMenuQuickAction.show(mIviewFullCardTitleBarMenu);
        }
    }

    /**
     * Title bar first, then the attendance panel; initAttendanceView may fire the event-list
     * request at once.
     */
    private void initView() {
        initTitleBarView();
        initAttendanceView();
    }

    /**
     * adjustForStatusBar shifts the title bar clear of the status bar, and bringToFront keeps it
     * drawn above the card container that is added later in onViewCreated.
     */
    private void initTitleBarView() {
        mRlFullCardTitleBar = mRootView.findViewById(R.id.rlFullCardTitleBar);
        StatusBarUtils.adjustForStatusBar(mRlFullCardTitleBar);
        mRlFullCardTitleBar.bringToFront();

        mIviewFullCardTitleBarBack = (ImageView) mRootView.findViewById(R.id.iviewFullCardTitleBarBack);
        mIviewFullCardTitleBarMenu = (ImageView) mRootView.findViewById(R.id.iviewFullCardTitleBarMenu);
        mIviewFullCardTitleBarBack.setOnClickListener(this);
        mIviewFullCardTitleBarMenu.setOnClickListener(this);
    }

    /**
     * Takes a color resource id, not a color value; an unknown id leaves the background unchanged
     * because NotFoundException is caught.
     */
    public void setTitleBarColor(int colorResId) {
        try {
            mRlFullCardTitleBar.setBackgroundColor(mActivity.getResources().getColor(colorResId));
        } catch (Resources.NotFoundException e) {
            e.getMessage();
        }
    }

    // 메뉴를 만든다.
    private void createMenu(boolean isLocked) {
        // Rebuilt on each setTitleAndBottomView call, so the items always match the current lock
        // state. Each item's action id is its enum ordinal, which onItemClick turns back into a
        // FullCardMenuItem; for example SETTING has ordinal 6.
        mMenuQuickAction = new QuickActionMenu(mContext, false, R.layout.quick_action_title_bar_menu, -1,
                R.layout.quick_action_title_bar_menu_item, mArrMenuTopItemId, mMenuTopItemOnClickListener);
        mMenuQuickAction.setOnActionItemClickListener(mMenuOnActionItemClickListener);
        FullCardMenuItem.MenuFilter menuFilter = new FullCardMenuItem.MenuFilter();
        menuFilter.isLocked = isLocked;
        menuFilter.isExecuteAppShown = mFullCardHelper.isShowExecuteApp();
        menuFilter.isGuideShown = mFullCardHelper.isShowGuide();
        menuFilter.isSettingShown = mFullCardHelper.isShowSetting();
        menuFilter.isWebCard = mFullCardHelper.isWebViewCard();
        ArrayList<FullCardMenuItem> filteredMenuItems = FullCardMenuItem.filterMenuItems(menuFilter);
        for (FullCardMenuItem item : filteredMenuItems) {
            QuickActionItem menuItem = new QuickActionItem(item.ordinal(), mContext.getString(item.getLabelResId()),
                    null);
            mMenuQuickAction.addActionItem(menuItem);
        }
    }

    /**
     * Ids of the three top buttons; their clicks arrive in mMenuTopItemOnClickListener, which
     * compares against these same ids.
     */
    private int[] mArrMenuTopItemId = { R.id.btnQuickActionTopItemShare,
            R.id.btnQuickActionTopItemUpdate, R.id.btnQuickActionTopItemClose };
    /**
     * Share sends the card container view with the card id and card option; update asks the card
     * to refresh when one is loaded; close only dismisses the menu.
     */
    View.OnClickListener mMenuTopItemOnClickListener = new ClickListener() {
        @Override
        public void onClicked(View v) {
            int id = v.getId();
            if (id == R.id.btnQuickActionTopItemShare) {
                // 공유하기
                v.setPressed(false);
                ShareHelper.share(mOperator, mFullCardLayout, mCardId, mProperties.getCardOption());
            } else if (id == R.id.btnQuickActionTopItemUpdate) {
                // 새로고침
                if (mFullcard != null) {
                    mFullcard.update();
                }
            } else if (id == R.id.btnQuickActionTopItemClose) {
                // 닫기
                mMenuQuickAction.dismiss();
            }
        }
    };

    // 메뉴 항목 클릭 리스너
    QuickActionMenu.OnActionItemClickListener mMenuOnActionItemClickListener = new QuickActionMenu.OnActionItemClickListener() {

        // The menu is dismissed before the action runs, so actions that open screens or change
        // pages start with the menu gone.
        @Override
        public void onItemClick(QuickActionMenu source, int pos, int actionId) {
            mMenuQuickAction.dismiss();
            // The stored action id is the enum ordinal set in createMenu, so values()[id] gives
            // back the same item as long as both sides use this one enum.
            FullCardMenuItem curItem = FullCardMenuItem.values()[mMenuQuickAction.getActionItem(pos).getActionId()];
            switch (curItem) {
            case LOCK:
                setCardLock();
                break;
            case UNLOCK:
                unLockCard();
                break;
            case MANAGEMENT:
                // 미니카드 관리(카드 관리) 화면
                moveToCardManagement();
                break;
            case GUIDE:
                if (mFullcard != null) {
                    mFullcard.onShowGuide();
                }
                break;
            case EXECUTE_APP:
                if (mFullcard != null) {
                    mFullcard.onExecuteApp();
                }
                break;
            // The URL comes from the card context's meta map under "currentUrl", written
            // elsewhere, and is cast to String.
            case WEB_BROWSER: {
                String currentUrl = (String) mCardContext.getMetaInfo().get("currentUrl");
                CommonUtils.openUrl(mActivity, currentUrl);
                break;
            }
            case SETTING:
                if (mFullcard != null) {
                    mFullcard.onSettings();
                }
                break;
            }

        }
    };

    /**
     * Clears the lock and the attached flag first, then plays the close effect. When the effect
     * ends, the pager moves to the previous page (position minus one). The lock refresh for this
     * page id waits one default scroll duration so it runs after the scroll. Tracking sends a
     * web-card event or a card event with the English card name.
     */
    private void unLockCard() {
        setCardUnLock();
        mEffecter.startCloseEffect(mRootView, new EffectCallback() {
            @Override
            public void onEffectEnd() {
                mPageController.moveToPage(mProperties.getPosition() - 1);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPageController.refreshFullPageLock(mProperties.getPageId(), false);
                    }
                }, mPageController.getDefaultScrollDuration());
            }
        });

        if (mFullCardHelper.isWebViewCard()) {
            CardViewerEventTracker.sendEvent(mContext, CardViewerEventTracker.Event.EVENT_WEB_FULLCARD_DELETE);
        } else {
            CardViewerEventTracker.sendCardEvent(mContext, CardViewerEventTracker.Event.EVENT_FULLCARD_DELETE,
                    CardDataHelper.getCardNameEn(mContext, mCardManagerProxy.getCardMergedInfo(mCardId)));
        }
    }

    /**
     * Stores is_attached in the card's meta map (a new map when there is none), saves it under the
     * card id and reloads the context so the change takes effect. Does nothing without a card
     * context.
     */
    @SuppressWarnings("unchecked")
    private void setCardAttached(boolean isAttached) {
        if (mCardContext == null) {
            return;
        }

        HashMap<String, Object> metaInfo = mCardContext.getMetaInfo();
        if (metaInfo == null) {
            metaInfo = new HashMap<String, Object>();
        }

        metaInfo.put("is_attached", isAttached);

        String cardId = mCardContext.getId();
        mCardManagerProxy.saveCardContext(cardId, metaInfo);
        mCardManagerProxy.loadCardContext(cardId);
    }

    /**
     * In activity mode, locking adds this card as a fixed page. That is refused with a toast when
     * the controller reports the page limit is reached. An ExceptionPopup from adding the page is
     * shown and the activity stays open; on success the activity finishes and the lock is tracked.
     * In page mode only the page's lock flag changes, and the back icon and menu are refreshed
     * when the returned properties report a lock.
     */
    private void setCardLock() {
        if (isFromMiniCard()) {
            if (!mPageController.isPossibleToLock()) {
                showToast(R.string.cv10_common_exception_reach_max_page_count);
                return;
            }

            try {
                setCardAttached(true);

                if (mFullCardHelper.isWebViewCard()) {
                    mFullCardHelper.setWebViewLockGuide();
                }
                mPageController.addFullPage(mProperties);
                setAlignCardLifeCycle(false);
            } catch (ExceptionPopup e) {
                e.show(mContext);
                return;
            }
            mActivity.finish();
            if (mFullCardHelper.isWebViewCard()) {
                CardViewerEventTracker.sendEvent(mContext, CardViewerEventTracker.Event.EVENT_WEB_FULLCARD_FIX);
            } else {
                CardViewerEventTracker.sendCardEvent(mContext, CardViewerEventTracker.Event.EVENT_FULLCARD_FIX,
                        CardDataHelper.getCardNameEn(mContext, mCardManagerProxy.getCardMergedInfo(mCardId)));
            }
        } else {
            CardItem updatedProperties = mPageController.setFullPageLock(mProperties.getPageId(), true);
            if (updatedProperties != null) {
                mProperties = updatedProperties;
                if (mProperties.isLocked()) {
                    setTitleAndBottomView(mProperties.isLocked());
                }
            }
        }
    }

    /**
     * Lock flag first, then the attached meta flag, both for this page and card.
     */
    private void setCardUnLock() {
        mPageController.setFullPageLock(mProperties.getPageId(), false);
        setCardAttached(false);
    }

    /**
     * A locked page shows a close icon and a menu without LOCK; an unlocked page shows the back
     * icon and a menu without UNLOCK and MANAGEMENT.
     */
    private void setTitleAndBottomView(boolean isClosed) {
        if (isClosed) {
            mIviewFullCardTitleBarBack.setImageResource(R.xml.select_btn_title_bar_close);
        } else {
            mIviewFullCardTitleBarBack.setImageResource(R.xml.select_btn_title_bar_back);
        }

        createMenu(isClosed);
    }

    private boolean isFromMiniCard() {
        return mIsFromMiniCard;
    }

    private void setFromMiniCard(boolean isFromMiniCard) {
        this.mIsFromMiniCard = isFromMiniCard;
    }

    /**
     * Opens the card management screen on top of the current activity; this fragment is left as it
     * is.
     */
    private void moveToCardManagement() {
        Intent intent = new Intent(mActivity, CardManagementActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * Empty callback; calling it has no effect.
     */
    public void runCallBack() {
    }

    /**
     * Re-reads the properties from the page instance so later code sees the new title, not only
     * the helper.
     */
    public void updateTitle() {
        mProperties = ((CardMenuListener) mPageInstance).getProperties();
        mFullCardHelper.setTitle(mProperties.getTitle());
    }

    /**
     * Forwards the toggle state to the helper, which owns the toggle button.
     */
    public void updateToggleButtonResource(boolean toggled) {
        mFullCardHelper.updateToggleButtonResource(toggled);
    }

    /**
     * @return 헬퍼가 없는 경우 '-1'을 반환
     */
    public int setStatusBarColor() {
        // Returns -1 before onCreateView has built the helper; otherwise returns the color the
        // helper applied.
        return mFullCardHelper != null ? mFullCardHelper.setStatusBarColor() : -1;
    }

    /**
     * Called when this page becomes current: resumes the card when the helper says so, reapplies
     * the status bar color, takes over the back key and resets the floating icon margin.
     */
    public void onPageSelected() {
        if (mFullCardHelper != null && mFullCardHelper.isNeedToOnResume()) {
            mFullcard.onResume();
        }
        setStatusBarColor();
        adjustBackPress();
        restoreAttendanceIcon();
    }

    /**
     * 디테일 뷰의 statusbar 색상을 반환한다.
     * 
     * @return 헬퍼가 없는 경우 '-1'을 반환
     */
    public int getStatusBarColor() {
        // Gives the color the helper would apply, without applying it; onViewCreated hands this
        // value to the page controller in activity mode.
        return mFullCardHelper != null ? mFullCardHelper.getStatusBarColor() : -1;
    }

    /**
     * Only defers to the base class; no fields are cleared here.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Called by FullCardHelper; true removes the bottom margin, false restores the bar height.
     */
    @Override
    public void adjustFullCardLayout(boolean showBottomBarViewRequeted) {
        adjustLayout(showBottomBarViewRequeted);
    }

    /**
     * Both dialogs are created once in initAttendanceView and then reused by the listeners and
     * dismissAllDialog.
     */
    JoinDialog mJoinDialog;
    LoginDialog mLoginDailog;

    /**
     * Sets up the attendance panel. It finds the views, prepares the stamp animations and picks
     * the floating icon. Visibility depends on login and on whether the test app is installed. The
     * method then decides whether to ask for today's event list, which only happens for the KR
     * country.
     */
    private void initAttendanceView() {

        ImageView imgLabel = (ImageView) mRootView.findViewById(R.id.iv_attendance_check_full_event);
        ImageView imgComplete = (ImageView) mRootView.findViewById(R.id.ImgCheckComplete);

        SlidingUpPanelLayout mSlidingLayout = (SlidingUpPanelLayout) mRootView.findViewById(R.id.sliding_layout);
        LinearLayout convertview = (LinearLayout) mSlidingLayout.getDragView();

        // slideUp shows the check stamp when a check-in starts; slideDown hides it after a
        // check-in response.
        slideUp = AnimationUtils.loadAnimation(mContext, R.anim.abc_slide_in_bottom);
        slideDown = AnimationUtils.loadAnimation(mContext, R.anim.abc_slide_out_bottom);

        // Device id kept for gift applications; status and check-in requests read theirs from
        // CommonUtils.
        mStrDeviceId = DeviceIdHelper.getDeviceId(mContext);

        // Slide down animation 리스너
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // Hiding the stamp and setting isAnimate here lets the next drag-panel click toggle
            // the panel instead of checking in again.
            @Override
            public void onAnimationEnd(Animation animation) {
                mImgComplete.setVisibility(View.GONE);
                isAnimate = true;
            }
        });

        mContainerPeriod = (ViewGroup) mRootView.findViewById(R.id.ContainerRemainEventPeriod);
        mTxtEventPeriod = (TextView) mRootView.findViewById(R.id.TxtEventPeriod);
        mTxtEventMessage = (TextView) mRootView.findViewById(R.id.TxtEventMessage);
        mTxtEventGift = (TextView) mRootView.findViewById(R.id.TxtEventGift);
        mTxtRemain = (TextView) mRootView.findViewById(R.id.TxtCheckRemain);
        mChkArrow = (CheckBox) mRootView.findViewById(R.id.ChkRemainArrow);
        mTxtCheckTitle = (TextView) mRootView.findViewById(R.id.TxtcheckTitle);
        mContainerRemainTitle = (ViewGroup) mRootView.findViewById(R.id.ContainerRemainEventTitle);

        // Closing collapses and hides the panel and shows the floating icon, which is the only way
        // back to the panel.
        mIvClose = (ImageView) mRootView.findViewById(R.id.iv_close);
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCollapse();
                mConvertview.setVisibility(View.INVISIBLE);
                mIvFloating.setVisibility(View.VISIBLE);
            }
        });

        // A locked page uses the indicator icon and an unlocked page uses the plain one; both get
        // the same click handler below.
        if (mProperties.isLocked()) {
            mIvFloating = (ImageView) mRootView.findViewById(R.id.iv_floating_indicator);
        } else {
            mIvFloating = (ImageView) mRootView.findViewById(R.id.iv_floating);
        }

        // Once the gift application is submitted, the icon only shows a toast and the panel stays
        // hidden; otherwise the panel returns and the icon hides. The test button visibility is
        // refreshed on each tap.
        mIvFloating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInstalledAttendanceCheckTestApp(mContext)) {
                    mBtnAttendaceCheckTest.setVisibility(View.VISIBLE);
                } else {
                    mBtnAttendaceCheckTest.setVisibility(View.GONE);
                }

                if (mIsSubmit) { // 참여 완료 한 경우
                    Toast.makeText(mContext, "이미 이벤트 경품 신청을 하였습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    mConvertview.setVisibility(View.VISIBLE);
                    mIvFloating.setVisibility(View.GONE);
                }
            }
        });

        // Made visible here, then set again right below from whether the test app is installed.
        mBtnAttendaceCheckTest = (Button) mRootView.findViewById(R.id.btn_attendace_check_test);
        mBtnAttendaceCheckTest.setVisibility(View.VISIBLE);
        mBtnAttendaceCheckTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        if (isInstalledAttendanceCheckTestApp(mContext)) {
            mBtnAttendaceCheckTest.setVisibility(View.VISIBLE);
        } else {
            mBtnAttendaceCheckTest.setVisibility(View.GONE);
        }

        // Logged-out users see the outer period container, which setDragType later includes in the
        // panel height.
        boolean isLogined = UserInfo.getInstance().isLoggedIn();
        if (isLogined) {
            mContainerPeriod.setVisibility(View.GONE);
        } else {
            mContainerPeriod.setVisibility(View.VISIBLE);
        }

        if (mJoinDialog == null) {
            mJoinDialog = new JoinDialog(mContext, mJoinListener);
        }

        if (mLoginDailog == null) {
            mLoginDailog = new LoginDialog(mContext, mLoginListener);
        }

        // Locals are copied into fields here; mIsFirst true makes the first setDragType decide
        // between showing the panel and showing the floating icon.
        mImgLabel = imgLabel;
        mImgComplete = imgComplete;
        mLayout = mSlidingLayout;
        mConvertview = convertview;
        mIsFirst = true;

        // isRequest becomes false when tempDate is empty, true when tempDate equals today, and
        // otherwise keeps its value. A logged-out user always gets false. isCompleteFlag is read
        // from the plain "Complete" key, with no card id prefix.
        try {
            String todayStr = format.format(Calendar.getInstance().getTime());
            AppPreferences.getInstance().init(mContext);
            isCompleteFlag = AppPreferences.getInstance().getInt("Complete");

            if (tempDate.isEmpty()) {
                isRequest = false;
            } else if (todayStr.equals(tempDate)) {
                isRequest = true;
            }

            if (!isLogined) {
                isRequest = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The panel always starts collapsed, with the label hidden and the arrow pointing up and
        // unchecked, matching onPanelAnchored.
        if (mLayout != null) {
            mLayout.collapsePanel();
            mImgLabel.setVisibility(View.GONE);
            mChkArrow.setBackgroundResource(R.drawable.arrow_top);
            mChkArrow.setChecked(false);
        }

        // Uses the country part of the current locale; any country other than "KR", or an
        // isRequest already true, skips the request.
        String currentLocale = mContext.getResources().getConfiguration().locale.getCountry();
        if (!isRequest && "KR".equals(currentLocale)) {
            requestEventCheck();
        }
    }

    /**
     * max selects the layout: 0 is the month grid, 1 the seven-day strip and 2 the five-day strip.
     * Each branch shows one container and hides the other two. Login state picks between outer and
     * inner period views and sets the panel height. Event text goes into whichever views are
     * visible. The click and slide listeners are attached after every branch.
     */
    private void setDragType(int max, ArrayList<String> strStatus, EventInfo eventInfo, AttendanceStatus status) {

        LinearLayout convertview = (LinearLayout) mLayout.getDragView();

        if (isInstalledAttendanceCheckTestApp(mContext)) {
            mBtnAttendaceCheckTest.setVisibility(View.VISIBLE);
        } else {
            mBtnAttendaceCheckTest.setVisibility(View.GONE);
        }

        // Only on the first render: a user who already attended today, or already submitted, sees
        // the floating icon; everyone else sees the open panel.
        if (mIsFirst) {
            if (mIsAlreadyAttend || mIsSubmit) {
                mIvFloating.setVisibility(View.VISIBLE);
                mConvertview.setVisibility(View.GONE);
            } else {
                mIvFloating.setVisibility(View.GONE);
                mConvertview.setVisibility(View.VISIBLE);
            }

            mIsFirst = false;
        }

        if (max == 0) {
            LinearLayout containerCal = (LinearLayout) convertview.findViewById(R.id.ContainerCalendar);
            // 달력
            convertview.findViewById(R.id.ContainerWeek).setVisibility(View.GONE);
            convertview.findViewById(R.id.ContainerDay5).setVisibility(View.GONE);
            convertview.findViewById(R.id.ContainerCalendar).setVisibility(View.VISIBLE);

            RelativeLayout eventPeriod = (RelativeLayout) containerCal.findViewById(R.id.ContainerEventPeriod);
            TextView txtEventMessage = (TextView) containerCal.findViewById(R.id.TxtEventMessage);
            TextView txtEventPeriod = (TextView) containerCal.findViewById(R.id.TxtEventPeriod);
            TextView txtEventGift = (TextView) containerCal.findViewById(R.id.TxtEventGift);

            // 로그인 안했을때
            if (!UserInfo.getInstance().isLoggedIn()) {
                isLogin = false;
                if (mRootView.findViewById(R.id.ContainerRemainEventPeriod).getVisibility() == View.GONE) {
                    mRootView.findViewById(R.id.ContainerRemainEventPeriod).setVisibility(View.VISIBLE);
                }
                eventPeriod.setVisibility(View.GONE);
                setPannelHeight(true);

                if (eventInfo != null) {
                    setEventTextAndPeriod(mTxtEventMessage, mTxtEventPeriod, mTxtEventGift, eventInfo);
                }
            } else {
                isLogin = true;
                if (mRootView.findViewById(R.id.ContainerRemainEventPeriod).getVisibility() == View.VISIBLE) {
                    mRootView.findViewById(R.id.ContainerRemainEventPeriod).setVisibility(View.GONE);
                }
                eventPeriod.setVisibility(View.VISIBLE);
                setPannelHeight(false);

                if (eventInfo != null) {
                    setEventTextAndPeriod(txtEventMessage, txtEventPeriod, txtEventGift, eventInfo);
                }
            }

            // startDate is yyyy-MM-dd, so characters 0 to 4 hold the year and 5 to 7 the month;
            // Calendar months count from zero, hence startMonth - 1.
            String startDate = eventInfo.getStartDate();
            int startYear = Integer.parseInt(startDate.substring(0, 4));
            int startMonth = Integer.parseInt(startDate.substring(5, 7));

            Calendar cal1 = Calendar.getInstance();
            cal1.set(startYear, startMonth - 1, 1);

            // Number of blank cells before day 1 in a Sunday-first grid; a month starting on
            // Wednesday gives DAY_OF_WEEK 4, so day is 3 and three nulls are inserted at the front
            // of the caller's list.
            int day = cal1.get(Calendar.DAY_OF_WEEK) - 1;

            for (int i = 0; i < day; i++) {
                strStatus.add(0, null);
            }

            AttendanceCalendarAdapter monthAdapter = new AttendanceCalendarAdapter(mContext, strStatus, day);
            GridView gvMonth = (GridView) containerCal.findViewById(R.id.GridMonth);
            gvMonth.setAdapter(monthAdapter);

        } else if (max == 1) {

            LinearLayout containerWeek = (LinearLayout) convertview.findViewById(R.id.ContainerWeek);

            convertview.findViewById(R.id.ContainerCalendar).setVisibility(View.GONE);
            convertview.findViewById(R.id.ContainerDay5).setVisibility(View.GONE);
            convertview.findViewById(R.id.ContainerWeek).setVisibility(View.VISIBLE);

            // nStatus is the current streak; the strip needs layout ids TxtCalendarDay7_1 up to
            // TxtCalendarDay7_N (and ImgCalendarDay7_N) for N = max attendance.
            int nStatus = getAttendanceCountContinuously(strStatus, eventInfo);

            for (int i = 0; i < eventInfo.getMaxAttendance(); i++) {

                int textId = mContext.getResources().getIdentifier("TxtCalendarDay7_" + (i + 1), "id",
                        mContext.getPackageName());
                int imgId = mContext.getResources().getIdentifier("ImgCalendarDay7_" + (i + 1), "id",
                        mContext.getPackageName());

                TextView txtCal = (TextView) containerWeek.findViewById(textId);
                txtCal.setVisibility(View.VISIBLE);

                ImageView imgCal = (ImageView) containerWeek.findViewById(imgId);

                // With nStatus 3 on a seven-day strip, slots 1 to 3 show the end stamp, slot 3
                // also hides its label, and slots 4 to 7 show the open stamp.
                if (i < nStatus) {
                    if (i == (nStatus - 1)) {
                        txtCal.setVisibility(View.GONE);
                    }
                    imgCal.setImageResource(R.drawable.check_stamp_end);
                } else {
                    imgCal.setImageResource(R.drawable.check_stamp_attend);
                }
            }

            RelativeLayout eventPeriod = (RelativeLayout) containerWeek.findViewById(R.id.ContainerEventPeriod);
            TextView txtEventMessage = (TextView) containerWeek.findViewById(R.id.TxtEventMessage);
            TextView txtEventPeriod = (TextView) containerWeek.findViewById(R.id.TxtEventPeriod);
            TextView txtEventGift = (TextView) containerWeek.findViewById(R.id.TxtEventGift);

            if (!UserInfo.getInstance().isLoggedIn()) {
                isLogin = false;
                if (mRootView.findViewById(R.id.ContainerRemainEventPeriod).getVisibility() == View.GONE) {
                    mRootView.findViewById(R.id.ContainerRemainEventPeriod).setVisibility(View.VISIBLE);
                }
                eventPeriod.setVisibility(View.GONE);
                setPannelHeight(true);
                if (eventInfo != null) {
                    setEventTextAndPeriod(mTxtEventMessage, mTxtEventPeriod, mTxtEventGift, eventInfo);
                }
            } else {
                isLogin = true;
                if (mRootView.findViewById(R.id.ContainerRemainEventPeriod).getVisibility() == View.VISIBLE) {
                    mRootView.findViewById(R.id.ContainerRemainEventPeriod).setVisibility(View.GONE);
                }
                eventPeriod.setVisibility(View.VISIBLE);
                setPannelHeight(false);

                if (eventInfo != null) {
                    setEventTextAndPeriod(txtEventMessage, txtEventPeriod, txtEventGift, eventInfo);
                }
            }
        } else if (max == 2) {

            LinearLayout containerDay5 = (LinearLayout) convertview.findViewById(R.id.ContainerDay5);

            convertview.findViewById(R.id.ContainerWeek).setVisibility(View.GONE);
            convertview.findViewById(R.id.ContainerCalendar).setVisibility(View.GONE);
            convertview.findViewById(R.id.ContainerDay5).setVisibility(View.VISIBLE);

            // Same streak logic as the seven-day strip, using the TxtCalendarDay5_ and
            // ImgCalendarDay5_ ids.
            int nStatus = getAttendanceCountContinuously(strStatus, eventInfo);

            for (int i = 0; i < eventInfo.getMaxAttendance(); i++) {

                int textId = mContext.getResources().getIdentifier("TxtCalendarDay5_" + (i + 1), "id",
                        mContext.getPackageName());
                int imgId = mContext.getResources().getIdentifier("ImgCalendarDay5_" + (i + 1), "id",
                        mContext.getPackageName());

                TextView txtCal = (TextView) containerDay5.findViewById(textId);
                txtCal.setVisibility(View.VISIBLE);

                ImageView imgCal = (ImageView) containerDay5.findViewById(imgId);

                if (i < nStatus) {
                    if (i == (nStatus - 1)) {
                        txtCal.setVisibility(View.GONE);
                    }

                    imgCal.setImageResource(R.drawable.check_stamp_end);
                } else {
                    imgCal.setImageResource(R.drawable.check_stamp_attend);
                }
            }

            RelativeLayout eventPeriod = (RelativeLayout) containerDay5.findViewById(R.id.ContainerEventPeriod);
            TextView txtEventMessage = (TextView) containerDay5.findViewById(R.id.TxtEventMessage);
            TextView txtEventPeriod = (TextView) containerDay5.findViewById(R.id.TxtEventPeriod);
            TextView txtEventGift = (TextView) containerDay5.findViewById(R.id.TxtEventGift);

            AppPreferences.getInstance().init(mContext);

            if (!UserInfo.getInstance().isLoggedIn()) {
                isLogin = false;
                if (mRootView.findViewById(R.id.ContainerRemainEventPeriod).getVisibility() == View.GONE) {
                    mRootView.findViewById(R.id.ContainerRemainEventPeriod).setVisibility(View.VISIBLE);
                }
                eventPeriod.setVisibility(View.GONE);
                setPannelHeight(true);

                if (eventInfo != null) {
                    setEventTextAndPeriod(mTxtEventMessage, mTxtEventPeriod, mTxtEventGift, eventInfo);
                }
            } else {
                isLogin = true;
                if (mRootView.findViewById(R.id.ContainerRemainEventPeriod).getVisibility() == View.VISIBLE) {
                    mRootView.findViewById(R.id.ContainerRemainEventPeriod).setVisibility(View.GONE);
                }
                eventPeriod.setVisibility(View.VISIBLE);
                setPannelHeight(false);

                if (eventInfo != null) {
                    setEventTextAndPeriod(txtEventMessage, txtEventPeriod, txtEventGift, eventInfo);
                }
            }
        }

        // Listeners are set again on each render; the drag view's click starts a check-in, opens
        // the gift dialog or toggles the panel.
        convertview.setOnClickListener(mDragClickListener);
        mLayout.setPanelSlideListener(mPanelSlideListener);
        mConvertview.invalidate();

    }

    /**
     * Logged-out panels are as tall as the title plus the period block; logged-in panels as tall
     * as the title alone. Heights are whatever the views measure at call time, and getHeight gives
     * 0 before the first layout pass.
     */
    private void setPannelHeight(boolean expand) {
        if (expand) {
            int titleHeight = mContainerRemainTitle.getHeight();
            int periodHeight = mContainerPeriod.getHeight();
            mLayout.setPanelHeight(titleHeight + periodHeight);
        } else {
            int titleHeight = mContainerRemainTitle.getHeight();
            mLayout.setPanelHeight(titleHeight);
        }
    }

    /**
     * Always writes the gift text. Event type 1 gets a message for at least N stamps and type 2 a
     * message for N days in a row, with N the max attendance. Both render the period as
     * yy.MM.dd~yy.MM.dd. Any other type leaves message and period unchanged. A null event returns
     * without touching any view.
     */
    private void setEventTextAndPeriod(TextView txtEventMessage, TextView txtEventPeriod, TextView txtEventGift,
            EventInfo eventInfo) {
        if (eventInfo != null) {
            txtEventGift.setText(eventInfo.getEventGift());
        } else {
            return;
        }

        int type = eventInfo.getEventType();

        if (type == 1) { // 누적형

            int nStatusTarget = eventInfo.getMaxAttendance();

            SpannableString spannable = new SpannableString("이벤트 기간동안 ");
            SpannableString spannable2 = new SpannableString(nStatusTarget + "번 이상 출첵하면 ");
            SpannableString spannable3 = new SpannableString("경품을 드립니다.");
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(spannable);
            builder.append(spannable2);
            builder.append(spannable3);

            txtEventMessage.setText(builder);

            try {
                Date d1 = format.parse(eventInfo.getStartDate());
                Date d2 = format.parse(eventInfo.getEndDate());

                Calendar c1 = Calendar.getInstance();
                c1.setTime(d1);

                SimpleDateFormat formatter = new SimpleDateFormat("yy.MM.dd");
                String startdate = formatter.format(c1.getTime());

                Calendar c2 = Calendar.getInstance();
                c2.setTime(d2);

                String enddate = formatter.format(c2.getTime());

                txtEventPeriod.setText(startdate + "~" + enddate);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (type == 2) { // 연속형

            try {
                int nStatusTarget = eventInfo.getMaxAttendance();

                SpannableString spannable = new SpannableString("이벤트 기간동안 " + nStatusTarget + "일 연속 출첵하면 ");
                SpannableString spannable2 = new SpannableString("경품을 드립니다.");
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(spannable);
                builder.append(spannable2);

                txtEventMessage.setText(builder);

                Date d1 = format.parse(eventInfo.getStartDate());
                Date d2 = format.parse(eventInfo.getEndDate());

                Calendar c1 = Calendar.getInstance();
                c1.setTime(d1);

                SimpleDateFormat formatter = new SimpleDateFormat("yy.MM.dd");
                String startdate = formatter.format(c1.getTime());

                Calendar c2 = Calendar.getInstance();
                c2.setTime(d2);

                String enddate = formatter.format(c2.getTime());

                txtEventPeriod.setText(startdate + "~" + enddate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With a null body, Volley's JsonObjectRequest sends a GET. The service_mode TEST header is
     * added only when the test app is installed, and the response goes to responseEventCheck.
     */
    public void requestEventCheck() {

        JsonObjectRequest request = new JsonObjectRequest(com.cysanix.cardviewer.network.ApiClient.getServerUrl("https://api.attendance.example/server") + "/attendance/v2/eventlist", null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        responseEventCheck(response);
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        errorResponseEventCheck(error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {

                HashMap<String, String> headers = new HashMap<String, String>();
                if (isInstalledAttendanceCheckTestApp(mContext)) {
                    headers.put("service_mode", "TEST");
                }
                return headers;

            }
        };

        RequestQueueManager.getInstance(mContext).add(request);

    }

    /**
     * A missing result key leaves nResult at 0, which goes to the error branch with an empty
     * message. Events that parsed before a JSON error in the list are kept. The first event whose
     * card id is a substring of this card's id is used, and the loop stops there.
     */
    private void responseEventCheck(JSONObject response) {

        int nResult = 0;
        String msg = "";

        try {
            Log.d("DEV_LOG", "DEV_LOG - responseEventCheck - response : " + response);
            nResult = response.getInt("result");
            msg = response.getString("msg");
        } catch (JSONException e) {
        }

        if (nResult == 1) {
            ArrayList<EventInfo> arrEventInfo = new ArrayList<EventInfo>();
            int idx = 0;

            try {
                JSONArray events = response.getJSONArray("eventinfo");

                for (idx = 0; idx < events.length(); idx++) {

                    JSONObject events_item = events.getJSONObject(idx);

                    EventInfo event_info = new EventInfo();
                    event_info.setEventContent(events_item.getString("event_content"));
                    event_info.setDateColor(events_item.getString("date_color"));
                    event_info.setTargetAge(events_item.getInt("target_age"));
                    event_info.setEventPeriod(events_item.getInt("event_period"));
                    event_info.setIsClosed(events_item.getString("is_closed"));
                    event_info.setStartMonth(events_item.getInt("start_month"));
                    event_info.setStartYear(events_item.getInt("start_year"));
                    event_info.setEventType(events_item.getInt("event_type"));
                    event_info.setEventId(events_item.getInt("event_id"));
                    event_info.setMaxAttendance(events_item.getInt("max_attendance"));
                    event_info.setCardId(events_item.getString("card_id"));
                    event_info.setGiftColor(events_item.getString("gift_color"));
                    event_info.setTargetGender(events_item.getInt("target_gender"));
                    event_info.setEndDate(events_item.getString("end_date"));
                    event_info.setTitle(events_item.getString("title"));
                    event_info.setEventGift(events_item.getString("event_gift"));
                    event_info.setStartDate(events_item.getString("start_date"));

                    arrEventInfo.add(event_info);

                }
            } catch (JSONException e) {
            }

            // After the loop this holds the result for the last event checked; since a match
            // breaks the loop, false means no event matched or the list was empty.
            boolean isValidCard = false;

            for (int j = 0; j < arrEventInfo.size(); j++) {

                String card_id = mCardContext.getId();
                isValidCard = card_id.contains(arrEventInfo.get(j).getCardId());

                if (isValidCard) {
                    mEid = arrEventInfo.get(j).getEventId();
                    mEventInfo = arrEventInfo.get(j);
                    mEventType = mEventInfo.getEventType();
                    // 로그인 안된 상태
                    if (!UserInfo.getInstance().isLoggedIn()) {
                        if (mEventInfo.getEventType() == 1) {
                            mTxtRemain.setText(mEventInfo.getMaxAttendance() + "");

                            try {
                                Date d1 = format.parse(mEventInfo.getStartDate());
                                Date d2 = format.parse(mEventInfo.getEndDate());

                                Calendar c1 = Calendar.getInstance();
                                String startdate = format.format(d1);

                                // c1 becomes the formatter's own Calendar object, so the setTime
                                // call below also changes the Calendar that format uses.
                                c1 = format.getCalendar();
                                String enddate = format.format(d2);

                                c1.setTime(d1); // the calendar shows the start month, as when logged in

                                // One "N" per day of the start month, for example 30 entries for a
                                // 30-day month; setDragType then pads the front for the weekday
                                // offset.
                                int dayCnt = c1.getActualMaximum(Calendar.DAY_OF_MONTH);

                                ArrayList<String> strStatus = new ArrayList<String>();
                                for (int count = 0; count < dayCnt; count++) {
                                    strStatus.add("N");
                                }

                                setDragType(0, strStatus, mEventInfo, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            int count = mEventInfo.getMaxAttendance();
                            int strCount = 0;
                            // Only 5 and 7 map to a strip layout; any other count draws no strip
                            // and shows 0 remaining.
                            if (count == 5) {
                                ArrayList<String> strStatus = new ArrayList<String>();
                                for (int i = 0; i < 5; i++) {
                                    strStatus.add("N");
                                }

                                setDragType(2, strStatus, mEventInfo, null);

                                // Counted after setDragType, which does not pad the strip lists,
                                // so the count is 5 or 7, equal to the max attendance.
                                if (strStatus.size() != 0) {
                                    for (int i = 0; i < strStatus.size(); i++) {
                                        if ("N".equals(strStatus.get(i))) {
                                            strCount++;
                                        }
                                    }
                                }

                            } else if (count == 7) {
                                ArrayList<String> strStatus = new ArrayList<String>();
                                for (int i = 0; i < 7; i++) {
                                    strStatus.add("N");
                                }

                                setDragType(1, strStatus, mEventInfo, null);

                                if (strStatus.size() != 0) {
                                    for (int i = 0; i < strStatus.size(); i++) {
                                        if ("N".equals(strStatus.get(i))) {
                                            strCount++;
                                        }
                                    }
                                }
                            }

                            mTxtRemain.setText(strCount + "");
                        }

                        if (mEventInfo != null && mEventInfo.getTitle() != null && !mEventInfo.getTitle().isEmpty()) {
                            mTxtCheckTitle.setText(mEventInfo.getTitle());
                        }

                        break;
                    }

                    // Logged in: before and after are both set to format.getCalendar(), so they
                    // are one object. The method returns early when that shared Calendar satisfies
                    // the condition below; otherwise it asks for the user's status.
                    try {
                        Date d1 = format.parse(arrEventInfo.get(j).getStartDate());
                        Date d2 = format.parse(arrEventInfo.get(j).getEndDate());

                        Calendar today = Calendar.getInstance();

                        Calendar before = Calendar.getInstance();
                        String startdate = format.format(d1);

                        before = format.getCalendar();
                        Calendar after = Calendar.getInstance();
                        String enddate = format.format(d2);

                        after = format.getCalendar();

                        if ((before.after(today) && after.before(today)) || before.before(today)) {
                            return;
                        }
                        requestCheckStatus();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mRootView.invalidate();
                    break;

                } else {
                    continue;
                }
            }

            // With no matching event, today is recorded so that initAttendanceView skips the
            // request for the rest of the day.
            if (!isValidCard) {
                isRequest = true;
                tempDate = format.format(Calendar.getInstance().getTime());
                Log.d("Debug requestEventCheck", "requestEventCheck");
            }

        } else {
            ErrorHandler.showError(mContext, nResult, msg);
        }

    }

    /**
     * Network errors are ignored, so isRequest stays unchanged and the next initAttendanceView may
     * request again.
     */
    private void errorResponseEventCheck(VolleyError error) {

    }

    /**
     * POSTs uid and auth value from UserInfo and the device id from CommonUtils to the status URL
     * for mEid; errors are only printed.
     */
    public void requestCheckStatus() {

        String url = com.cysanix.cardviewer.network.ApiClient.getServerUrl("https://api.attendance.example/server") + "/attendance/v2/status/" + mEid;

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", (String) UserInfo.getInstance().getUid());
        params.put("deviceid", (String) CommonUtils.getDeviceId(mActivity));
        params.put("auth_value", (String) UserInfo.getInstance().getAuthValue());

        JsonPostRequest request = new JsonPostRequest(url, params, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                responseCheckStatus(response);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                if (isInstalledAttendanceCheckTestApp(mContext)) {
                    headers.put("service_mode", "TEST");
                }
                return headers;
            }
        };

        RequestQueueManager.getInstance(mContext).add(request);
    }

    /**
     * Turns the status response into flags and stamp lists. A submitted gift hides the panel and
     * shows the floating icon. Entries past the last day of the start month become null. The
     * remaining-stamp text is max attendance minus the count. Cumulative events draw the month
     * grid; others draw the five-day strip when max is 5 and the seven-day strip otherwise.
     */
    private void responseCheckStatus(String response) {

        String msg = "";
        int nResult = 0;

        JSONObject object = null;
        try {
            object = new JSONObject(response);
            Log.d("DEV_LOG", "DEV_LOG - responseCheckStatus - response : " + object);
            nResult = object.getInt("result");
            msg = object.getString("msg");

        } catch (JSONException e) {

        }

        if (nResult == 1) {

            AttendanceStatus status = new AttendanceStatus();

            try {
                status.setIsSubmit(object.getString("is_submit"));
                status.setIsWinner(object.getString("is_winner"));
                status.setIsCompleted(object.getString("is_completed"));

                ArrayList<String> arrStatus = new ArrayList<String>();

                JSONArray stampstatus = (JSONArray) object.getJSONArray("status");

                for (int i = 0; i < stampstatus.length(); i++) {
                    String strStatus = stampstatus.getString(i);
                    arrStatus.add(strStatus);
                }

                status.setStatusList(arrStatus);

            } catch (JSONException e) {
            }

            // Relies on responseEventCheck having set mEventInfo before it called
            // requestCheckStatus.
            mEventType = mEventInfo.getEventType();
            mMaxAttendance = mEventInfo.getMaxAttendance();

            if (status.getIsCompleted().equals("Y")) {
                mIsCompleted = true;
            } else {
                mIsCompleted = false;
            }

            if (status.getIsSubmit().equals("Y")) { // 경품을 신청한 상태
                mIsSubmit = true;
                mConvertview.setVisibility(View.INVISIBLE);
                mIvFloating.setVisibility(View.VISIBLE);
            } else {
                mIsSubmit = false;
            }

            ArrayList<String> strStatus = status.getStatusList();

            String startDate = mEventInfo.getStartDate();
            int startYear = Integer.parseInt(startDate.substring(0, 4));
            int startMonth = Integer.parseInt(startDate.substring(5, 7));

            Calendar cal1 = Calendar.getInstance();
            cal1.set(startYear, startMonth - 1, 1);

            // For a start month of 30 days and a 31-entry status list, index 30 is set to null, so
            // the grid only shows that month.
            int fromDayOfMonth = cal1.getActualMaximum(Calendar.DAY_OF_MONTH);

            for (int i = fromDayOfMonth; i < strStatus.size(); i++) {
                strStatus.set(i, null);
            }

            isComplete = false;
            isSubmit = false;

            // 완료 했는지 체크를 했는지
            if ("Y".equals(status.getIsCompleted())) {
                isComplete = true;

                if ("Y".equals(status.getIsSubmit())) {
                    isSubmit = true;
                }
            } else {
                // An event that is not completed stores 1 under the card-specific "Complete" key;
                // the flag is then read back from storage.
                AppPreferences.getInstance().putInt(mCardContext.getId() + "Complete", 1);
            }

            isCompleteFlag = AppPreferences.getInstance().getInt(mCardContext.getId() + "Complete");

            if (mEventType == 1) {
                int count = getAttendanceCountNormally(strStatus, mEventInfo);

                // Example: max attendance 10 with 4 counted stamps shows 6.
                mTxtRemain.setText((mEventInfo.getMaxAttendance() - count) + "");

                checkShared(strStatus, mEventInfo);
                setDragType(0, strStatus, mEventInfo, status);
            } else {
                int count = getAttendanceCountContinuously(strStatus, mEventInfo);
                mTxtRemain.setText((mEventInfo.getMaxAttendance() - count) + "");

                checkShared(strStatus, mEventInfo);

                if (mEventInfo.getMaxAttendance() == 5) {
                    setDragType(2, strStatus, mEventInfo, status);
                } else {
                    setDragType(1, strStatus, mEventInfo, status);
                }
            }

            if (mEventInfo != null && mEventInfo.getTitle() != null && !mEventInfo.getTitle().isEmpty()) {
                mTxtCheckTitle.setText(mEventInfo.getTitle());
            }

        } else {
            ErrorHandler.showError(mContext, nResult, msg);
        }
    }

    /**
     * Sends uid, device id and auth value from UserInfo and CommonUtils, not from the parameters.
     * yyyymmdd is added only when given, and its success path calls responseEventCheckIn with the
     * parameter values.
     */
    public void requestEventCheckIn(final String uid, final String deviceId, final String authValue, final int eid,
            String yyyymmdd) {

        String url = com.cysanix.cardviewer.network.ApiClient.getServerUrl("https://api.attendance.example/server") + "/attendance/v2/checkin/" + eid;
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", (String) UserInfo.getInstance().getUid());
        params.put("deviceid", (String) CommonUtils.getDeviceId(mActivity));
        params.put("auth_value", (String) UserInfo.getInstance().getAuthValue());

        if (yyyymmdd != null) {
            params.put("yyyymmdd", yyyymmdd);
        }

        JsonPostRequest request = new JsonPostRequest(url, params, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                responseEventCheckIn(uid, authValue, eid, response);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorResponseEventCheckIn(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                if (isInstalledAttendanceCheckTestApp(mContext)) {
                    headers.put("service_mode", "TEST");
                }
                return headers;
            }
        };

        RequestQueueManager.getInstance(mContext).add(request);
    }

    /**
     * On success, stores per-card flags keyed by card id, a label and mCurrentPeriod (plus uid for
     * one key), then refreshes the status. On failure the error is shown. In both cases the stamp
     * stays visible for 3 seconds before slideDown hides it and its listener sets isAnimate.
     */
    private void responseEventCheckIn(final String uid, final String authValue, final int eid, String response) {

        int nResult = 0;
        String msg = "";

        JSONObject object;

        try {
            object = new JSONObject(response);
            Log.d("DEV_LOG", "DEV_LOG - responseEventCheckIn - response : " + object);
            nResult = object.getInt("result");
            msg = object.getString("msg");

        } catch (JSONException e) {
        }

        if (nResult == 1) {
            AppPreferences.getInstance().init(mContext);
            AppPreferences.getInstance().putString(mCardContext.getId() + "useridcheck" + mCurrentPeriod + uid, "Y");

            Calendar c1 = Calendar.getInstance();
            String todayStr = format.format(c1.getTime());
            AppPreferences.getInstance().putString(mCardContext.getId() + "date" + mCurrentPeriod, todayStr);

            AppPreferences.getInstance().putString(mCardContext.getId() + "check" + mCurrentPeriod, "Y");

            requestCheckStatus();

            mRootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mImgComplete.startAnimation(slideDown);
                }
            }, 3000);
        } else {
            final int errorResult = nResult;
            final String errorMsg = msg;
            mRootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mImgComplete.startAnimation(slideDown);
                    ErrorHandler.showError(mContext, errorResult, errorMsg);
                }
            }, 3000);
        }
    }

    /**
     * Only logs; the stamp shown by slideUp is not slid down on this path.
     */
    private void errorResponseEventCheckIn(VolleyError error) {
        Log.e(TAG, "errorResponseEventCheckIn - VolleyError : " + error.getMessage());
    }

    /**
     * The phone number (mdn) is sent Base64-encoded along with uid, device id and auth value from
     * UserInfo and CommonUtils; a network error closes the result dialog.
     */
    public void requestEventAppliation(final String uid, final String deviceId, String authValue, String mdn,
            final int eid) {

        String url = com.cysanix.cardviewer.network.ApiClient.getServerUrl("https://api.attendance.example/server") + "/attendance/v2/eventapplication//" + eid;
        String encodeMdn = Base64.encodeToString(mdn.getBytes(), Base64.DEFAULT);

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", (String) UserInfo.getInstance().getUid());
        params.put("deviceid", (String) CommonUtils.getDeviceId(mActivity));
        params.put("auth_value", (String) UserInfo.getInstance().getAuthValue());
        params.put("mdn", encodeMdn);

        JsonPostRequest request = new JsonPostRequest(url, params, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                responseEventApplication(response);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (mEventResultDialog != null && mEventResultDialog.isShowing()) {
                    mEventResultDialog.dismiss();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                if (isInstalledAttendanceCheckTestApp(mContext)) {
                    headers.put("service_mode", "TEST");
                }
                return headers;
            }
        };

        RequestQueueManager.getInstance(mContext).add(request);
    }

    /**
     * On success the gift dialog closes and a toast is shown. isRequest, tempDate and the stored
     * "Complete" value of 2 stop further event requests today. mIsSubmit makes the floating icon
     * show a toast instead of the panel, and the panel collapses and hides. On failure the error
     * is shown and the dialog closes.
     */
    private void responseEventApplication(String response) {

        int nResult = 0;
        String msg = "";

        JSONObject object = null;

        try {
            object = new JSONObject(response);
            Log.d("DEV_LOG", "DEV_LOG - responseEventApplication - response : " + object);
            nResult = object.getInt("result");
            msg = object.getString("msg");
        } catch (JSONException e) {
        }

        if (nResult == 1) {

            if (mEventResultDialog != null && mEventResultDialog.isShowing()) {
                mEventResultDialog.dismiss();
            }

            Toast.makeText(mContext, "경품 신청 완료! 경품은 늦어도 3일 이내 문자로 받으실 수 있습니다.\n" + "문의는 예시서비스 블로그나 이메일을 이용해 주세요~~",
                    Toast.LENGTH_LONG).show();

            isComplete = false;
            isRequest = true; // 경품 받은 시점부터는 request 안하도록
            isCheck = true;
            isAnimate = true;
            isCompleteFlag = 2;
            isSubmit = true;

            AppPreferences.getInstance().putInt(mCardContext.getId() + "Complete", 2);

            Calendar c1 = Calendar.getInstance();
            String todayStr = format.format(c1.getTime());
            tempDate = todayStr;

            mIsCompleted = false;
            mIsSubmit = true;

            setCollapse();

            mConvertview.setVisibility(View.INVISIBLE);
            mIvFloating.setVisibility(View.VISIBLE);

        } else {
            ErrorHandler.showError(mContext, nResult, msg);

            if (mEventResultDialog != null && mEventResultDialog.isShowing()) {
                mEventResultDialog.dismiss();
            }
        }

    }

    /**
     * isShow is not read; the root view is only invalidated.
     */
    public void showVisibleEventContainer(boolean isShow) {
        mRootView.invalidate();
    }

    /**
     * POSTs uid, password and device id to the login endpoint. Social logins pass the provider
     * access token as password; type is 1 for Facebook and 2 for Kakao from the callers here.
     * Failures reset the stored loginType to -1.
     */
    final void requestAuthLogin(final String uid, String password, final int type) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("password", password);
        params.put("deviceid", CommonUtils.getDeviceId(mActivity));

        JsonPostRequest request = new JsonPostRequest(com.cysanix.cardviewer.network.ApiClient.getServerUrl("https://api.attendance.example/server") + "/member/login", params,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        responseAuthSignin(response, uid, type);
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        AppPreferences.getInstance().putInt("loginType", -1);
                        Toast.makeText(mContext, "로그인이 실패하였습니다.", 1 * 1000).show();
                    }
                });

        RequestQueueManager.getInstance(mContext).add(request);
    }

    /**
     * On success stores loginType, auth_value and the uid from UserInfo (not the uid argument),
     * then refreshes the attendance status; on failure loginType becomes -1.
     */
    private void responseAuthSignin(String response, String uid, int type) {

        int nResult = 0;
        String msg = "";

        JSONObject object = null;

        try {
            object = new JSONObject(response);
            // 응답에 인증 값이 들어 있으므로 본문은 로그에 남기지 않는다.
            Log.d("DEV_LOG", "DEV_LOG - responseAuthSignin");
            nResult = object.getInt("result");
            msg = object.getString("msg");
        } catch (JSONException e) {
        }

        if (nResult == 1) {

            String authValue = "";
            try {
                authValue = object.getString("auth_value");
            } catch (JSONException e) {
            }
            AppPreferences.getInstance().putInt("loginType", type);
            AppPreferences.getInstance().putString("auth_value", authValue);
            AppPreferences.getInstance().putString("uid", UserInfo.getInstance().getUid());

            requestCheckStatus();

            Toast.makeText(mContext, "로그인 완료 되었습니다.", 1 * 1000).show();

        } else {
            AppPreferences.getInstance().putInt("loginType", -1);
            ErrorHandler.showError(mContext, nResult, msg);
        }

    }

    /**
     * Called when a Kakao session is already open at join time: fetches the profile, caches it and
     * starts JoinActivity for result with uidType 2 and request code 583. mContext must be an
     * Activity for that cast.
     */
    private void onSessionOpened() {
        UserManagement.requestMe(new MeResponseCallback() {

            @Override
            protected void onSuccess(final UserProfile userProfile) {
                userProfile.saveUserToCache();
                Intent intent = new Intent(mContext, JoinActivity.class);
                intent.putExtra("uid", "" + userProfile.getId());
                intent.putExtra("uidType", 2);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ((Activity) mContext).startActivityForResult(intent, 583);
            }

            @Override
            protected void onNotSignedUp() {

            }

            @Override
            protected void onSessionClosedFailure(final APIErrorResult errorResult) {

            }

            @Override
            protected void onFailure(final APIErrorResult errorResult) {
                final String message = "failed to get user info. msg=" + errorResult;

            }
        });
    }

    /**
     * Join flow callback for Kakao: once the session opens, it does the same as onSessionOpened
     * above; a closed-session failure opens the session again with a null auth type.
     */
    private SessionCallback mJoinKakao = new SessionCallback() {

        @Override
        public void onSessionOpened() {
            UserManagement.requestMe(new MeResponseCallback() {

                @Override
                protected void onSuccess(UserProfile userProfile) {
                    userProfile.saveUserToCache();
                    Intent intent = new Intent(mContext, JoinActivity.class);
                    intent.putExtra("uid", "" + userProfile.getId());
                    intent.putExtra("uidType", 2);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((Activity) mContext).startActivityForResult(intent, 583);
                }

                @Override
                protected void onNotSignedUp() {

                }

                @Override
                protected void onSessionClosedFailure(APIErrorResult errorResult) {
                    Session.getCurrentSession().open(null);
                }

                @Override
                protected void onFailure(APIErrorResult errorResult) {
                    String message = "failed to get user info. msg=" + errorResult;

                }
            });
        }

        @Override
        public void onSessionClosed(final KakaoException exception) {

        }

    };

    /**
     * Login flow callback for Kakao: on profile success both dialogs are closed and
     * requestAuthLogin runs with the Kakao user id, the session access token and type 2.
     */
    SessionCallback mLoginKakao = new SessionCallback() {

        @Override
        public void onSessionOpened() {

            UserManagement.requestMe(new MeResponseCallback() {

                @Override
                protected void onSuccess(UserProfile result) {

                    if (mJoinDialog != null && mJoinDialog.isShowing()) {
                        mJoinDialog.dismiss();
                    }

                    if (mLoginDailog != null && mLoginDailog.isShowing()) {
                        mLoginDailog.dismiss();
                    }

                    result.saveUserToCache();
                    requestAuthLogin(result.getId() + "", Session.getCurrentSession().getAccessToken(), 2);
                }

                @Override
                protected void onNotSignedUp() {

                }

                @Override
                protected void onSessionClosedFailure(APIErrorResult errorResult) {

                }

                @Override
                protected void onFailure(APIErrorResult errorResult) {
                    String message = "failed to get user info. msg=" + errorResult;

                }
            });
        }

        @Override
        public void onSessionClosed(KakaoException exception) {

        }

    };

    /**
     * Join dialog actions: login switches to the login dialog, Kakao starts or reuses a session
     * with mJoinKakao, and Facebook opens a session and fetches the user. Facebook then moves to
     * JoinActivity with type 1, a profile picture URL and the email. Email moves to JoinActivity
     * with type 3.
     */
    private JoinDialog.JoinDialogListener mJoinListener = new JoinDialog.JoinDialogListener() {

        @Override
        public void onLoginClick(Dialog dialog) {
            if (mLoginDailog != null) {
                mLoginDailog.show();

            }
            dialog.dismiss();
        }

        @Override
        public void onCloseClick(Dialog dialog) {
            dialog.dismiss();
        }

        @Override
        public void onKakaoClick(Dialog dialog) {
            dialog.dismiss();

            Session.initializeSession(mContext, mJoinKakao, AuthType.KAKAO_ACCOUNT);

            if (Session.getCurrentSession().isOpened()) {
                FullCardFragment.this.onSessionOpened();
            } else {
                Session.getCurrentSession().open(AuthType.KAKAO_ACCOUNT);
            }
        }

        @Override
        public void onFacebookClick(final Dialog dialog) {
            com.facebook.Session.openActiveSession((Activity) mContext, true, new com.facebook.Session.StatusCallback() {

                @Override
                public void call(com.facebook.Session session, SessionState state, Exception exception) {
                    com.facebook.Session.saveSession(session, null);

                    Request.newMeRequest(session, new Request.GraphUserCallback() {

                        @Override
                        public void onCompleted(GraphUser user, Response response) {
                            if (user != null) {
                                String email = (String) user.getProperty("email");
                                moveJoinActivity(user.getId(), 1, "http://graph.facebook.com/" + user.getId()
                                        + "/picture", email, dialog);
                            }
                        }
                    }).executeAsync();

                }
            });

        }

        @Override
        public void onEmailClick(Dialog dialog) {
            moveJoinActivity("email", 3, "image", null, dialog);
        }

    };

    /**
     * Login dialog actions. Email login ignores its arguments and only opens the gift input dialog
     * when the event is completed and not yet submitted. Kakao uses mLoginKakao. Facebook either
     * opens that same gift dialog and stops, or logs in with type 1.
     */
    private LoginDialog.LoginActionListener mLoginListener = new LoginDialog.LoginActionListener() {

        @Override
        public void onEmailLogin(String email, String pwd) {
            if (mIsCompleted && !mIsSubmit) {
                mEventResultDialog = new EventResultDialog(mContext, EventResultDialog.TYPE_INPUT, mContext
                        .getResources().getString(R.string.join_result_message_type_title), mContext.getResources()
                        .getString(R.string.event_result_success), mEventResultListener);

                mEventResultDialog.show();
            }
        }

        @Override
        public void onFindPassword(String email, String pwd) {
            if (mLoginDailog != null) {
                mLoginDailog.dismiss();
            }

            PasswordResetDialog dailog = new PasswordResetDialog(mContext, mPwdResetListener);
            dailog.show();
        }

        @Override
        public void kakao() {

            Session.initializeSession(mContext, mLoginKakao);

            if (Session.getCurrentSession().isOpened()) {
                mLoginKakao.onSessionOpened();
            } else {
                Session.getCurrentSession().open(AuthType.KAKAO_ACCOUNT);
            }
        }

        @Override
        public void facebook() {
            com.facebook.Session.openActiveSession((Activity) mContext, true, new com.facebook.Session.StatusCallback() {

                @Override
                public void call(com.facebook.Session session, SessionState state, Exception exception) {
                    com.facebook.Session.saveSession(session, null);

                    Request.newMeRequest(session, new Request.GraphUserCallback() {

                        @Override
                        public void onCompleted(GraphUser user, Response response) {
                            if (user != null) {
                                String email = (String) user.getProperty("email");

                                if (mIsCompleted && !mIsSubmit) {
                                    mEventResultDialog = new EventResultDialog(mContext,
                                            EventResultDialog.TYPE_INPUT, mContext.getResources().getString(
                                                    R.string.join_result_message_type_title), mContext.getResources()
                                                    .getString(R.string.event_result_success), mEventResultListener);

                                    mEventResultDialog.show();
                                    return;
                                }

                                if (mLoginDailog != null && mLoginDailog.isShowing()) {
                                    mLoginDailog.dismiss();
                                }

                                requestAuthLogin(user.getId(), com.facebook.Session.getActiveSession().getAccessToken(), 1);
                            }
                        }

                    }).executeAsync();

                }

            });
        }

        @Override
        public void join() {
            if (mJoinDialog != null) {
                mJoinDialog.show();
            }
        }

    };

    /**
     * Saves the UserInfo uid to preferences before starting JoinActivity for result with code 583,
     * then closes the calling dialog when it is showing.
     */
    public void moveJoinActivity(String uid, int type, String profile, String email, final Dialog dialog) {

        Intent intent = new Intent(mContext, JoinActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("uidType", type);
        intent.putExtra("profile", profile);

        AppPreferences.getInstance().init(mContext);
        AppPreferences.getInstance().putString("uid", UserInfo.getInstance().getUid());

        if (email != null) {
            intent.putExtra("email", email);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ((Activity) mContext).startActivityForResult(intent, 583);

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Sending shows a toast with the address; cancelling reopens the login dialog.
     */
    PasswordResetDialog.PasswordResetListener mPwdResetListener = new PasswordResetDialog.PasswordResetListener() {

        @Override
        public void onSent(String email) {
            Toast.makeText(mContext, "발송 되었습니다.\n" + email, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void cancel() {
            if (mLoginDailog != null) {
                mLoginDailog.show();
            }
        }

    };

    /**
     * Confirm passes the dialog's message to EventSuccessDialog, whose onSubmit sends it as the
     * phone number; cancel, close and back only dismiss the result dialog.
     */
    private EventResultDialog.DialogListener mEventResultListener = new EventResultDialog.DialogListener() {

        @Override
        public void onCancel(String message) {
            mEventResultDialog.dismiss();
        }

        @Override
        public void onConfirm(String message) {
            EventSuccessDialog dialog = new EventSuccessDialog(mContext, message, mEventSuccessListener);
            dialog.show();
        }

        @Override
        public void onClose() {
            mEventResultDialog.dismiss();
        }

        @Override
        public void onBack() {
            mEventResultDialog.dismiss();

        }
    };

    /**
     * Submits the gift application for mEid with the entered message as mdn and the auth value
     * stored at login.
     */
    private EventSuccessDialog.EventSuccessListener mEventSuccessListener = new EventSuccessDialog.EventSuccessListener() {

        @Override
        public void onCancel() {

        }

        @Override
        public void onSubmit(String message) {
            AppPreferences.getInstance().init(mContext);

            String uid = UserInfo.getInstance().getUid();
            String deviceId = mStrDeviceId;
            String authValue = AppPreferences.getInstance().getString("auth_value");
            String mdn = message;

            requestEventAppliation(uid, deviceId, authValue, mdn, mEid);
        }
    };

    /**
     * Keeps one stored month and day per card, with the month counted from 1. Both equal to -1 is
     * handled as never stored. A stored value equal to today sets isCheck and isAnimate; any other
     * day clears both and stores today.
     */
    private void checkCalendar() {
        int month = AppPreferences.getInstance().getInt(mCardContext.getId() + "month");
        int day = AppPreferences.getInstance().getInt(mCardContext.getId() + "day");

        Calendar cal = Calendar.getInstance();

        if (month == -1 && day == -1) {
            isCheck = false;

            AppPreferences.getInstance().putInt(mCardContext.getId() + "month", cal.get(Calendar.MONTH) + 1);
            AppPreferences.getInstance().putInt(mCardContext.getId() + "day", cal.get(Calendar.DAY_OF_MONTH));

        } else {

            int nMonth = cal.get(Calendar.MONTH) + 1;
            int nDay = cal.get(Calendar.DAY_OF_MONTH);

            if (nDay == day && nMonth == month) {
                isAnimate = true;
                isCheck = true;
            } else {
                isCheck = false;
                isAnimate = false;

                AppPreferences.getInstance().init(mContext);

                AppPreferences.getInstance().putInt(mCardContext.getId() + "month", cal.get(Calendar.MONTH) + 1);
                AppPreferences.getInstance().putInt(mCardContext.getId() + "day", cal.get(Calendar.DAY_OF_MONTH));
            }
        }
    }

    /**
     * Streak up to today. mCurrentPeriod is the absolute day gap from the start, and the loop
     * checks that many days. A saved date equal to today counts one day once. Each "Y" extends the
     * streak, resetting to 0 when it reaches mMaxAttendance. Anything else resets to 0. Example:
     * Y,Y,N,Y with no saved date and max 7 gives 1,2,0,1, so 1. When the gap is not below the list
     * size, the result is 0.
     */
    private int checkRecentDay(ArrayList<String> strStatus, EventInfo eventInfo) {

        int count = 0;

        try {

            Date d1 = format.parse(eventInfo.getStartDate());
            Calendar today = Calendar.getInstance();
            String todayStr = format.format(today.getTime());
            mCurrentPeriod = Math.abs(CalculatePeriod(d1, today.getTime()));

            String savedString = AppPreferences.getInstance().getString(mCardContext.getId() + "date" + mCurrentPeriod);
            int tempCount = 0;

            if (mCurrentPeriod < strStatus.size()) {

                for (int i = 0; i < mCurrentPeriod; i++) {

                    if (todayStr.equals(savedString) && tempCount == 0) {
                        count++;
                        tempCount = 1;
                    } else if ("Y".equals(strStatus.get(i))) {
                        count++;

                        if (count == mMaxAttendance) {
                            count = 0;
                        }
                    } else {
                        count = 0;
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Day gap between two dates. The same month gives eDay - sDay. Different months in one year
     * sum the month lengths, then subtract sDay and the days after eDay. Different years are only
     * counted when the end month index is below the start month index; every other case returns 0.
     */
    private int CalculatePeriod(Date d1, Date d2) {

        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();

        c1.setTime(d1);
        c2.setTime(d2);

        int temp = 0;

        int sYear = c1.get(Calendar.YEAR);
        int sMonth = c1.get(Calendar.MONTH);
        int sDay = c1.get(Calendar.DAY_OF_MONTH);

        int eYear = c2.get(Calendar.YEAR);
        int eMonth = c2.get(Calendar.MONTH);
        int eDay = c2.get(Calendar.DAY_OF_MONTH);

        // 같은 해 일때
        if (sYear == eYear) {

            // 달이 다를 때
            if (sMonth < eMonth) {

                // Example: start month index 2, day 10 and end month index 4, day 5: 31+30+31 =
                // 92, minus 10 is 82, minus (31 - 5) is 56. February uses the start year's leap
                // rule; the other lengths come from a Calendar set to the current year.
                for (int for_count = (eMonth - sMonth); for_count > -1; for_count--) {

                    Calendar call = Calendar.getInstance();
                    call.set(Calendar.MONTH, eMonth - for_count);

                    if (eMonth - for_count == 1) {
                        if (((sYear % 4) == 0) && ((sYear % 100) != 0) || (sYear % 400) == 0) {
                            temp += 29;
                        } else {
                            temp += 28;
                        }
                    } else {
                        temp += call.getActualMaximum(Calendar.DAY_OF_MONTH);
                    }

                }

                // 시작 달은 마지막 날부터가 아닌, 시작한 날부터 계산해야하므로
                int day = sDay;

                if (day != 1) {
                    temp -= sDay;
                }

                if (eDay != c2.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    temp -= (c2.getActualMaximum(Calendar.DAY_OF_MONTH) - eDay);
                }

            } else if (sMonth == eMonth) {
                temp = eDay - sDay;
            }
        } else {
            // 해가 다를 때
            if (eMonth < sMonth) {

                temp = 0;

                for (int for_count = 0; for_count < eMonth + 2; for_count++) {
                    Calendar call = Calendar.getInstance();
                    call.set(Calendar.MONTH, sMonth + for_count);

                    temp += call.getActualMaximum(Calendar.DAY_OF_MONTH);

                    if (Calendar.DECEMBER == (sMonth + for_count)) {
                        sMonth = 0;
                        for_count = 0;
                    }

                }

                // 시작 달은 마지막 날부터가 아닌, 시작한 날부터 계산해야하므로
                int day = sDay;

                if (day != 1) {
                    temp -= sDay;
                }

                if (eDay != c2.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    temp -= (c2.getActualMaximum(Calendar.DAY_OF_MONTH) - eDay);
                }

            }

        }

        return temp;
    }

    /**
     * Empty; calling it has no effect on the stamps or the event.
     */
    private void checkShared(ArrayList<String> strStatus, EventInfo eventInfo) {
    }

    /**
     * Cumulative count. A completed event returns max attendance. Otherwise it counts "Y" entries
     * from the start date's index in the month list across the event length, stopping at max. A
     * "Y" at today's index also sets mIsAlreadyAttend. Any exception, such as a null entry past
     * the month, is logged and the count so far is returned.
     */
    private int getAttendanceCountNormally(ArrayList<String> arrStatus, EventInfo eventInfo) {

        int count = 0;

        if (mIsCompleted) {
            count = eventInfo.getMaxAttendance();
        } else {

            try {

                Log.d(TAG, "getAttendanceCountNormally - Start date : " + eventInfo.getStartDate());
                Log.d(TAG, "getAttendanceCountNormally - End date : " + eventInfo.getEndDate());
                Log.d(TAG, "getAttendanceCountNormally - Max attendance : " + eventInfo.getMaxAttendance());

                // 시작일을 yyyy-MM-01 로 바꿔 시작 월의 첫날을 구한다.
                Date monthStartDate = format.parse(eventInfo.getStartDate().substring(0, eventInfo.getStartDate().length() - 2) + "01");
                Date startDate = format.parse(eventInfo.getStartDate());
                Date endDate = format.parse(eventInfo.getEndDate());

                // Offsets are 1-based and reduced by one: a start date on day 5 gives
                // extractDayCount 5, so index 4; today counted from the start date becomes its
                // offset the same way.
                int extractDayCount = getEventDayTotalCount(monthStartDate, startDate);
                int eventDayTotalCount = getEventDayTotalCount(startDate, endDate);
                int currentDayIndex = getEventDayTotalCount(startDate, format.parse(getCurrentDate()));

                Log.d(TAG, "getAttendanceCountNormally - extractDayCount : " + extractDayCount);
                Log.d(TAG, "getAttendanceCountNormally - eventDayTotalCount : " + eventDayTotalCount);
                Log.d(TAG, "getAttendanceCountNormally - currentDayIndex : " + currentDayIndex);

                if (extractDayCount > 0) {
                    extractDayCount--;
                }
                if (currentDayIndex > 0) {
                    currentDayIndex--;
                }

                mIsAlreadyAttend = false;

                for (int index = extractDayCount; index < (extractDayCount + eventDayTotalCount); index++) {

                    if (count >= eventInfo.getMaxAttendance()) {
                        break;
                    } else if (arrStatus.get(index).equals("Y")) {
                        if (index == (extractDayCount + currentDayIndex)) {
                            mIsAlreadyAttend = true;
                        }

                        count++;
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "getAttendanceCountNormally - Exception : " + e.getMessage());
            }
        }

        return count;
    }

    /**
     * Consecutive count, indexed from the start date: today's entry counts when "Y" and marks
     * today attended, then earlier "Y" entries are added until a gap or max. Example: Y,Y,N,Y,Y
     * with today fifth gives 2; a non-"Y" today still counts yesterday's streak. Today before the
     * start gives index -1, which throws and returns 0.
     */
    private int getAttendanceCountContinuously(ArrayList<String> arrStatus, EventInfo eventInfo) {

        int count = 0;

        if (mIsCompleted) {
            count = eventInfo.getMaxAttendance();
        } else {

            try {

                Log.d(TAG, "getAttendanceCountContinuously - Start date : " + eventInfo.getStartDate());
                Log.d(TAG, "getAttendanceCountContinuously - End date : " + eventInfo.getEndDate());
                Log.d(TAG, "getAttendanceCountContinuously - Max attendance : " + eventInfo.getMaxAttendance());

                Date startDate = format.parse(eventInfo.getStartDate());
                Date endDate = format.parse(eventInfo.getEndDate());

                int eventDayTotalCount = getEventDayTotalCount(startDate, endDate);
                int currentDayIndex = getEventDayTotalCount(startDate, format.parse(getCurrentDate()));

                Log.d(TAG, "getAttendanceCountContinuously - eventDayTotalCount : " + eventDayTotalCount);
                Log.d(TAG, "getAttendanceCountContinuously - currentDayIndex : " + currentDayIndex);

                mIsAlreadyAttend = false;

                int index = currentDayIndex - 1;
                if (arrStatus.get(index).equals("Y")) {
                    // 오늘 출석한 상태
                    mIsAlreadyAttend = true;
                    count++;
                }

                index--;

                while (index >= 0 && count < eventInfo.getMaxAttendance() && arrStatus.get(index).equals("Y")) {
                    count++;
                    index--;
                }

            } catch (Exception e) {
                Log.e(TAG, "getAttendanceCountContinuously - Exception : " + e.getMessage());
            }
        }

        return count;
    }

    /**
     * @param start
     * @param end
     * @return 이벤트 시작일이 1 부터 카운트된다.
     */
    private int getEventDayTotalCount(Date start, Date end) {
        // Inclusive day count from millisecond difference: the same date gives 1 and the next date
        // gives 2. Dates parsed from yyyy-MM-dd fall at midnight; an end one day before the start
        // gives 0 because integer division truncates toward zero.
        int totalDayCount = (int) ((end.getTime() - start.getTime()) / (24 * 60 * 60 * 1000)) + 1;
        Log.d(TAG, "getEventDayCount - dayCount : " + totalDayCount);

        return totalDayCount;
    }

    /**
     * True only when the panel exists and is fully expanded; anchored counts as not expanded.
     */
    public boolean isExpand() {
        if (mLayout != null && mLayout.isPanelExpanded()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Collapses only an expanded panel and hides the label there, because onPanelCollapsed does
     * not reset it.
     */
    public void setCollapse() {
        if (mLayout != null && mLayout.isPanelExpanded()) {
            mLayout.collapsePanel();
            if (mImgLabel != null && mImgLabel.getVisibility() == View.VISIBLE) {
                mImgLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dismisses each dialog that exists, whether it is showing or not; the gift success dialog is
     * not tracked and stays open.
     */
    public void dismissAllDialog() {
        if (mJoinDialog != null) {
            mJoinDialog.dismiss();
        }

        if (mLoginDailog != null) {
            mLoginDailog.dismiss();
        }

        if (mEventResultDialog != null) {
            mEventResultDialog.dismiss();
        }
    }

    /**
     * A failed package lookup (the app is not installed) is caught and gives false. The result
     * switches on the date-picker test button and the service_mode TEST header on attendance
     * requests.
     */
    public static boolean isInstalledAttendanceCheckTestApp(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        boolean isInstalled;
        try {
            pm.getApplicationInfo("com.cysanix.attendancechecktest", PackageManager.GET_META_DATA);
            isInstalled = true;
        } catch (Exception e) {
            isInstalled = false;
        }

        return isInstalled;
    }

    /**
     * Expanding shows the label and sets the arrow down and checked; anchoring reverses this;
     * collapse and slide events change nothing.
     */
    private SlidingUpPanelLayout.PanelSlideListener mPanelSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {

        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelCollapsed(View panel) {
        }

        @Override
        public void onPanelExpanded(View panel) {
            mImgLabel.setVisibility(View.VISIBLE);
            mChkArrow.setBackgroundResource(R.drawable.arrow_bott);
            mChkArrow.setChecked(true);
        }

        @Override
        public void onPanelAnchored(View panel) {
            mImgLabel.setVisibility(View.GONE);
            mChkArrow.setBackgroundResource(R.drawable.arrow_top);
            mChkArrow.setChecked(false);
        }

        @Override
        public void onPanelHidden(View panel) {
        }
    };

    /**
     * Logged-out users are sent to LoginActivity for result. Otherwise, while the panel is
     * enabled: a completed event not yet submitted opens the gift input dialog. A user not yet
     * attended today starts a check-in with the stamp animation. An attended user toggles the
     * panel.
     */
    private View.OnClickListener mDragClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!UserInfo.getInstance().isLoggedIn()) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("KEY_LOGIN_FRAGMENT_ID", LoginConstants.LoginFragmentId.ID_LOGIN_FRAGMENT_MAIN);
                mActivity.startActivityForResult(intent, ATTENDANCE_SIGNIN_REQUEST_CODE);
                return;
            }

            // Both flags are set from mIsAlreadyAttend here, so in the last branch below isAnimate
            // is always true and the click always toggles the panel.
            if (mIsAlreadyAttend) {
                isCheck = true;
                isAnimate = true;
            } else {
                isCheck = false;
                isAnimate = false;
            }

            if (mLayout.isEnabled()) {
                if (mIsCompleted && !mIsSubmit) {
                    mEventResultDialog = new EventResultDialog(mContext, EventResultDialog.TYPE_INPUT,
                            mContext.getResources().getString(R.string.join_result_message_type_title), mContext
                                    .getResources().getString(R.string.event_result_success), mEventResultListener);

                    mEventResultDialog.show();
                } else if (!isCheck) {
                    isCheck = true;
                    mImgComplete.setVisibility(View.VISIBLE);
                    mImgComplete.startAnimation(slideUp);

                    String uid = UserInfo.getInstance().getUid();
                    String deviceId = mStrDeviceId;
                    String authValue = AppPreferences.getInstance().getString("auth_value");

                    // The picker date loses its dashes (yyyy-MM-dd becomes yyyyMMdd); without a
                    // picked date, null is passed and no date parameter is sent.
                    if (mRequestAttendanceDate != null) {
                        requestEventCheckIn(uid, deviceId, authValue, mEid, mRequestAttendanceDate.replace("-", ""));
                    } else {
                        requestEventCheckIn(uid, deviceId, authValue, mEid, null);
                    }
                } else {
                    if (isAnimate) {
                        if (mLayout.isPanelExpanded() || mLayout.isPanelAnchored()) {
                            mImgLabel.setVisibility(View.GONE);
                            mLayout.collapsePanel();

                        } else {
                            mLayout.expandPanel(1f);
                        }
                    }
                }
            }
        }
    };

    /**
     * Test-only date picker. Dates after today are refused with a toast. Month and day are
     * zero-padded, so month index 2 and day 7 give "03" and "07". Clearing mIsAlreadyAttend lets
     * the next panel click check in for the chosen date.
     */
    private void showDatePicker() {
        Calendar mCalendar = Calendar.getInstance();

        DatePickerDialog dialog = new DatePickerDialog(mContext, android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar now = Calendar.getInstance();
                        int mYear = now.get(Calendar.YEAR);
                        int mMonth = now.get(Calendar.MONTH);
                        int mDay = now.get(Calendar.DAY_OF_MONTH);

                        if (mYear < year) {
                            Toast.makeText(mContext, "과거 날짜만 설정이 가능합니다.", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            // 같은 해에서 선택한 월이 현재보다 미래인 경우
                            if (mYear == year && mMonth < monthOfYear) {
                                Toast.makeText(mContext, "과거 날짜만 설정이 가능합니다.", Toast.LENGTH_SHORT).show();
                                return;
                            } else if ((mYear == year && mMonth == monthOfYear) && mDay < dayOfMonth) {
                                Toast.makeText(mContext, "과거 날짜만 설정이 가능합니다.", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        String requestYear = year + "";
                        String requestMonth;
                        String requestDay;

                        if (monthOfYear + 1 < 10) {
                            requestMonth = "0" + (monthOfYear + 1);
                        } else {
                            requestMonth = (monthOfYear + 1) + "";
                        }

                        if (dayOfMonth < 10) {
                            requestDay = "0" + dayOfMonth;
                        } else {
                            requestDay = dayOfMonth + "";
                        }

                        mRequestAttendanceDate = requestYear + "-" + requestMonth + "-" + requestDay;

                        String dateInfo = requestYear + "년 " + requestMonth + "월 " + requestDay + "일로  설정 완료";

                        Toast.makeText(mContext, dateInfo, Toast.LENGTH_SHORT).show();

                        mIsAlreadyAttend = false;
                    }
                }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * A picked date is parsed and formatted again, giving a yyyy-MM-dd string; a parse failure
     * falls back to the real today.
     */
    private String getCurrentDate() {

        String currentDateString = "";

        if (mRequestAttendanceDate != null) {
            try {
                Date date = format.parse(mRequestAttendanceDate);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                currentDateString = format.format(calendar.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
                currentDateString = format.format(Calendar.getInstance().getTime());
            }
        } else {
            currentDateString = format.format(Calendar.getInstance().getTime());
        }

        return currentDateString;
    }

    /**
     * Midnight of the given date in the default time zone; month counts from zero, as in Calendar.
     */
    private Date getDate(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /**
     * Ordinals serve as quick-action ids, so the declaration order fixes the id of each menu item.
     */
    private enum FullCardMenuItem {
        LOCK(R.string.full_card_menu_lock),
        UNLOCK(R.string.full_card_menu_unlock),
        MANAGEMENT(R.string.full_card_menu_management),
        GUIDE(R.string.full_card_menu_guide),
        EXECUTE_APP(R.string.full_card_menu_execute_app),
        WEB_BROWSER(R.string.full_card_menu_web_browser),
        SETTING(R.string.full_card_menu_setting);

        private int labelResId;

        private FullCardMenuItem(int labelResId) {
            this.labelResId = labelResId;
        }

        public int getLabelResId() {
            return labelResId;
        }

        /**
         * A null filter keeps all seven items. Locked removes LOCK; unlocked removes UNLOCK and
         * MANAGEMENT. A web card drops EXECUTE_APP even when it would be shown, and any other card
         * drops WEB_BROWSER. Example: an unlocked web card with guide and setting shown keeps
         * LOCK, GUIDE, WEB_BROWSER and SETTING.
         */
        public static ArrayList<FullCardMenuItem> filterMenuItems(MenuFilter menuFilter) {
            List<FullCardMenuItem> menuItems = Arrays.asList(FullCardMenuItem.values());
            ArrayList<FullCardMenuItem> filteredMenuItems = new ArrayList<FullCardMenuItem>(menuItems);
            if (menuFilter != null) {
                if (menuFilter.isLocked) {
                    filteredMenuItems.remove(LOCK);
                } else {
                    filteredMenuItems.remove(UNLOCK);
                    filteredMenuItems.remove(MANAGEMENT);
                }
                if (!menuFilter.isGuideShown) {
                    filteredMenuItems.remove(GUIDE);
                }
                if (!menuFilter.isExecuteAppShown) {
                    filteredMenuItems.remove(EXECUTE_APP);
                }
                if (!menuFilter.isWebCard) {
                    filteredMenuItems.remove(WEB_BROWSER);
                } else {
                    filteredMenuItems.remove(EXECUTE_APP);
                }
                if (!menuFilter.isSettingShown) {
                    filteredMenuItems.remove(SETTING);
                }
            }
            return filteredMenuItems;
        }

        /**
         * Every flag defaults to false, and an all-default filter leaves only LOCK in the menu.
         */
        private static class MenuFilter {
            private boolean isLocked;
            private boolean isGuideShown;
            private boolean isExecuteAppShown;
            private boolean isWebCard;
            private boolean isSettingShown;
        }
    }
}
