/*
 * Displays one card home and keeps it current. onAttach reads the HomeInfo from the page instance,
 * picks the home color and registers with the shared CardUpdateManager. onCreateView inflates the
 * layout and creates the HomeHelper. onViewCreated then builds the title bar, the quick-action
 * settings menu and the tile grid, sets up swipe refresh and back-key handling, and requests the
 * attendance event list. Tile drawing goes through rawRefreshTile under a write lock into
 * drawTile, which fills the shared TileGridAdapter. drawTile also updates the card counters and
 * mCardIdList, which addCardToTile, isMaxDisplayImageCardCount and responseEventList read later.
 */
package com.cysanix.cardviewer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.activity.MainActivity;
import com.cysanix.cardviewer.adapter.ColorGridAdapter;
import com.cysanix.cardviewer.attendancecheck.network.RequestQueueManager;
import com.cysanix.cardviewer.event.BackPressHandler;
import com.cysanix.cardviewer.listener.ClickListener;
import com.cysanix.cardviewer.common.ShareHelper;
import com.cysanix.cardviewer.constant.ColorTheme;
import com.cysanix.cardviewer.constant.LoginConstants;
import com.cysanix.cardviewer.constant.StoreType;
import com.cysanix.cardviewer.controller.page.CardItem;
import com.cysanix.cardviewer.controller.page.HomeInfo;
import com.cysanix.cardviewer.controller.page.HomeInfoProvider;
import com.cysanix.cardviewer.controller.page.PageInstance;
import com.cysanix.cardviewer.controller.update.CardUpdateManager;
import com.cysanix.cardviewer.custom.AnimationHelper;
import com.cysanix.cardviewer.custom.CardEffecter;
import com.cysanix.cardviewer.custom.CustomLayout;
import com.cysanix.cardviewer.custom.CustomTileView;
import com.cysanix.cardviewer.custom.EffectCallback;
import com.cysanix.cardviewer.custom.TitleBarView;
import com.cysanix.cardviewer.custom.effect.HomePageController;
import com.cysanix.cardviewer.custom.effect.ViewEffect;
import com.cysanix.cardviewer.custom.tile.TileGridAdapter;
import com.cysanix.cardviewer.data.ColorItem;
import com.cysanix.cardviewer.flurry.CardViewerEventTracker;
import com.cysanix.cardviewer.flurry.CardViewerEventTracker.Event;
import com.cysanix.cardviewer.fragment.contents.crop.CropHelper;
import com.cysanix.cardviewer.fragment.listener.HomeFragmentListener;
import com.cysanix.cardviewer.fragment.support.CardDataHelper;
import com.cysanix.cardviewer.fragment.support.CardViewMapper;
import com.cysanix.cardviewer.fragment.support.PreviewManager;
import com.cysanix.cardviewer.quickaction.QuickActionMenu;
import com.cysanix.cardviewer.quickaction.model.QuickActionItem;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cardviewer.util.DialogHelper;
import com.cysanix.cardviewer.util.PrefStore;
import com.cysanix.cardviewer.util.StatusBarUtils;
import com.cysanix.cfw.CardContext;
import com.cysanix.cfw.internal.CardManagerProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 홈 화면 클래스
 * @see HomeInfo : 홈 정보는 해당 객체 사용
 * @see HomeFragmentListener: 타 프래그먼트에서 홈과 관련된 작업을 할때를 위한 인터페이스
 */
public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnLongClickListener, HomeFragmentListener {
	
	/**
	 * 메뉴 동작
	 */
	enum MenuAction {
	      //순서대로 아이디 부여, 동일 아이디로 동일 아이템 구분
		  SAVE(0, R.string.home_card_setting_save),
		  RENAME(1, R.string.home_card_setting_rename),
		  DELETE(2, R.string.home_card_setting_delete),
		  CHANGE_COLOR(3, R.string.home_card_setting_change_color),
		  HELP(4, R.string.home_card_setting_help);

		/**
		 * Id given to each QuickActionItem and compared in mActionItemClickListener. The constants
		 * use 0 to 4 in order, and each id must stay distinct or a click would reach the wrong
		 * branch.
		 */
		private final int id;
	    private final int titleRes;

	    MenuAction(int id, int titleRes) {
	      this.id = id;
	      this.titleRes = titleRes;
	    }
	    public int getId() {
	      return id;
	    }
	    public int getTitleRes() {
	      return titleRes;
	    }
	 }
	
	private static final String TAG = "HomeFragment";

	/**
	 * Set in onAttach from the page instance. It supplies the home name, the database id and the
	 * default flag used by the title, the rename and delete actions, and the card list query.
	 */
	private HomeInfo mProperties; //홈 정보 객체
	
	private HomeHelper mHomeHelper; //홈 도우미 클래스

	/**
	 * Created once with the fragment and reused by every draw path, which only adds tiles, so a
	 * full redraw must clear it first, as createTileView and refreshTile do.
	 */
	private TileGridAdapter mTileGridAdapter = new TileGridAdapter();

    private CardUpdateManager mCardUpdateManager;
    
	private QuickActionMenu mMenuQuickAction;
	
	/**
	 * 카드 뷰
	 */
	private CustomTileView mTileView;
	/**
	 * 타이틀 바
	 */
	private TitleBarView mTitleBarView;
	/**
	 * 추가 버튼 뷰
	 */
	private Button mAddCardView;
	/**
	 * 추가 버튼 전체 해당 뷰
	 */
	private View mAddCardOuterView;
	/**
	 * 새로고침을 처리할 수 있도록 만들어진 레이아웃
	 */
	private SwipeRefreshLayout mSwipeLayout;
	
	private View mNoCardView;
	
	private HomePageController mShrinkNExpandEffect;
	
	private CustomLayout mShrinkView;
	
	private View mExpandView;
	
	private DialogHelper.SimpleDialogFragment mDlgFragment;
	
	private HomePageController.OnHomePageActionListener mShrinkNExpandCallBack;
	
	/**
	 * Color resource id, first taken from the page controller in onAttach and replaced when a
	 * color is picked in the change-color dialog. The title bar, add button and status bar are all
	 * painted from it.
	 */
	private int mHomeColorId;
		
	/**
	 * Created lazily by whichever of addCardToTile or drawTile runs first. Only drawTile passes
	 * the saved-state bundle to it; later drawTile calls refresh it instead.
	 */
	private CardViewMapper mCardViewMapper;
	
	/**
	 * When true, createSettingMenu leaves out the DELETE item, so the default home cannot be
	 * removed from this menu.
	 */
	private boolean mIsDefaultHome;
	
	/**
	 * 메뉴 표시 버튼 영역
	 */
	private int[] mArrMenuTopItemId = new int[] { R.id.btnQuickActionTopItemShare, R.id.btnQuickActionTopItemUpdate, R.id.btnQuickActionTopItemClose };
	
	/**
	 * Count of image cards added by drawTile or addCardToTile. isMaxDisplayImageCardCount reports
	 * the limit once it reaches 15.
	 */
	private int mImageCardCount;
	
	/**
	 * Count of ordinary cards: not image, inner or all-kill search cards. drawTile adds a tile
	 * only while the old value is below 15.
	 */
	private int mPureCardCount;
	
	/**
	 * 타일을 그리는 중인지 여부
	 */
	private boolean mIsDrawTile;
	
	/**
	 * Holds a dimen resource id, not a pixel size; applyBoldInSpecificWord converts it to pixels
	 * through CommonUtils.
	 */
	private final int NO_CARD_BOLD_TEXT_SIZE = R.dimen.dp19;
	
	/**
	 * Delay in milliseconds, so 2000 gives onRefresh two seconds of spinner before the update
	 * runs.
	 */
	private final int UPDATE_TIME = 2000;
	
	/**
	 * The given PageInstance must also be a HomeInfoProvider, because onAttach, drawTile and
	 * addCardToTile cast it to that type.
	 */
	public HomeFragment(PageInstance info) {
		super(info);
	}
	
	/**
	 * 프래그먼트가 액티비티에 attach될 때 호출된다. Bundle을 넘겨 받게되는 콜백이다. 
	 * 이전에 onSaveInstanceState(android.os.Bundle)에 의해 저장된 프래그먼트의 정적 값을 포함할수도 있다. 
	 * 이곳에서 인자들을 retrieve하기 위하여 onCreate()에 프래그먼트를 떼어낸다
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		dismissCoverProgress();
		
		// Throws ClassCastException if the page instance is not a HomeInfoProvider.
		mProperties = ((HomeInfoProvider)mPageInstance).getHomeInfo();
		mIsDefaultHome = mProperties.isDefault();
		
		mHomeColorId = mPageController.getHomeColor(activity);
		
		// 카드 업데이트 매니져에 현재 카드홈 등록해주기
		mCardUpdateManager = CardUpdateManager.getInstance();
		// The same singleton instance is later used by drawTile and addCardToTile to prepare and
		// request tile updates.
		mCardUpdateManager.register(this);
		
		/*
		 * 에러에 대한 메세지 처리
		 */
		mCardManagerProxy.addUncaughtExceptionListeners(mCardDataHelper.getUncaughtExceptionListener());
		
		// 카드 네트워크 매니저를 통한 강제 업데이트
		mCardManagerProxy.updateByCardNetworkManager();
		
		// 빈 업데이트 리스너 등록
		mCardManagerProxy.addUpdateListener(new CardManagerProxy.UpdateListener() {
			@Override
			public void onUpdate() {
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false, so the container only provides layout parameters and the fragment
		// manager adds the view itself.
		mRootView = inflater.inflate(R.layout.home_fragment, container, false);
		
		mTileView = (CustomTileView) mRootView.findViewById(R.id.home_listview);
		mTitleBarView = (TitleBarView) mRootView.findViewById(R.id.home_title_bar);
		mAddCardView = (Button) mRootView.findViewById(R.id.home_add);
		mAddCardOuterView = mRootView.findViewById(R.id.home_add_outer_line);
		mSwipeLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_container);
		// The shrink and expand views come from the operator rather than this layout;
		// getShrinkNExpandEffect animates between them and the root view.
		mShrinkView = (CustomLayout) mOperator.getShrinkView();
		mExpandView = mOperator.getExpandView();
		mNoCardView = mRootView.findViewById(R.id.home_no_card);
		
		// 작업에 필요한 초기화 처리
		mHomeHelper = new HomeHelper(mContext, mRootView, mAddCardView, this);
		
		return mRootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		// Order matters here. createSettingMenu must run before the settings button can be
		// clicked, because the title listener calls mMenuQuickAction.show. createTileView relies
		// on mHomeHelper from onCreateView.
		mAddCardView.setOnClickListener(mOnClickListener);
		
		//타이틀 바 생성
		createTitleBar();
		
		//홈 설정 메뉴 생성
		createSettingMenu();
		
		//카드 뷰 생성
		createTileView(savedInstanceState);
		
		//롤업 표시
		mHomeHelper.showRollupPopup(false);
		
		// 컴포넌트 칼라 설정
		setComponentColor(mHomeColorId);
		
		// 새로 고침 레이아웃(pull to ref...) 세팅
		setSwipeLayoutSetting();
		
		//백키 동작관련 추가 처리 생성
		adjustBackPress();
		
		// Called after createTileView, so mCardIdList already holds the drawn card ids when the
		// response is matched against it.
		requestEventList();
	}
	
	/**
	 * 카드 홈화면 최초 표시 시 추가 버튼 효과 실행
	 */
	public void onFirstShowCardHomeInLauncher() { 
		// The add button's click clears this animation from the outer view before playing its own
		// touch effect.
		mEffecter.playHighlightEffect(mAddCardOuterView);
	}
	
	@Override
	public void onResume() {
		// Hides the intro skin before super.onResume. The cast assumes the hosting activity is a
		// MainActivity.
		if (mOperator.isIntroSkinShowing()) { // intro 화면 hide
			((MainActivity)mActivity).hideIntroSkin();
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Each reference is checked in turn, so a fragment with no dialog is skipped. The field is
		// cleared so the next dialog starts fresh.
		if (mDlgFragment != null && mDlgFragment.getDialog() != null && mDlgFragment.getDialog().isShowing()) {
			mDlgFragment.dismiss();
			mDlgFragment = null;
		}
	}

	/**
	 * 백키 동작관련 추가 처리 생성
	 */
	public void adjustBackPress() {

		// Back key presses on the root view are forwarded to onBackPressed.
		BackPressHandler.setBackPressListener(mRootView, new BackPressHandler.BackPressListener() {

			@Override
			public void onBackKey() {

				onBackPressed();
			}
		});
	}
	
	@Override
	public void onDetach() {
		// Releases the bitmaps held by the PreviewManager singleton before the base class
		// detaches.
		PreviewManager.getInstance().cleanBitmap();
		
		super.onDetach();
	}
	
	public void dismissDialog() {
		// Dismisses only while the menu is showing; when no menu exists this does nothing.
		if( mMenuQuickAction != null && mMenuQuickAction.isShowing() ){
			mMenuQuickAction.dismiss();
		}
	}
	
	/**
	 * 새로 고침 레이아웃(pull to ref...) 세팅
	 */
	private void setSwipeLayoutSetting() {
		
		// This fragment's onRefresh receives the pull gesture; the four colors cycle in the
		// spinner.
		mSwipeLayout.setOnRefreshListener(this);
		
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**
		 * 이미지 가져옴 요청에 대한 onActivityResult
		 */
		if (requestCode == 65534) {
			// Result for request code 65534 is handed to CropHelper.completeGetImage with this
			// fragment. A canceled result or null data is ignored.
			if (resultCode == Activity.RESULT_OK && data != null) {
				CropHelper.getInstance(mActivity).completeGetImage(this, data);
			}
		/**
		 * 이미지 가져와서 자르기 수행 요청에 대한 onActivityResult
		 */
		} else if (requestCode == 65533) {
			// Result for request code 65533 goes to completeCropImage. As above, a canceled result
			// or null data is ignored.
			if (resultCode == Activity.RESULT_OK && data != null) {
				CropHelper.getInstance(mActivity).completeCropImage(data);
			}
		}

	}
	
	/**
	 * 타이틀 바 생성
	 */
	private void createTitleBar() {
		mTitleBarView.setTitle(mProperties.getName());
		
		// One listener serves all four title buttons and dispatches on the view id. An id that
		// matches none leaves event null, so nothing is tracked.
		ClickListener listener = new ClickListener() {
			@Override
			public void onClicked(View v) {
				Event event = null;
				
				int id = v.getId();
					
				if(id == mTitleBarView.getMenuButtonId()) {
					// Clears the pressed state before the side menu is prepared and the shrink
					// effect starts.
					v.setPressed(false);
					mOperator.prepareSideMenu();
					/*
					 * 카드 <-> 환경설정 화면 변화 에니메이션 처리용 클래스 생성
					 */
					mShrinkNExpandEffect = getShrinkNExpandEffect();
					// A new effect is built on every menu click and kept in the field, so
					// addDimeView and restoreShrinkNExpandEffectKeyEvent act on the latest one.
					mShrinkNExpandEffect.start();
					event = Event.EVENT_CARDHOME_SIDE;
				} else if (id == mTitleBarView.getSettingButtonId()) {
					mMenuQuickAction.show(v);
					event = Event.EVENT_CARDHOME_ACTIONFLOW;
				} else if (id == mTitleBarView.getCustomButton1Id()) {
					runEditHome();
					event = Event.EVENT_CARDHOME_EDIT;
				} else if (id == mTitleBarView.getCustomButton2Id()) {
					updateCard();
					event = Event.EVENT_CARDHOME_UPDATE;
				}
				
				if (event != null) {
					CardViewerEventTracker.sendEvent(mContext, event);
				}
			}
		};

		mTitleBarView.setMenuButton(R.drawable.select_home_menu, listener);
		mTitleBarView.setSettingButton(R.drawable.select_home_setting, listener);
		mTitleBarView.setCustomButton1(R.drawable.select_edit, listener);
		mTitleBarView.setCustomButton2(R.drawable.select_refresh, listener);
    }
	
	/**
	 * 타이틀 바의 하단 위치 리턴.
	 */
	public int getTitleBarBottom() {
		return StatusBarUtils.getViewBottom(mTitleBarView);
	}
	
	/**
	 * 홈 설정 메뉴 생성
	 */
	private void createSettingMenu() {
		// Clicks on the top items (share, update, close) go to mOnClickListener. Clicks on list
		// items go to mActionItemClickListener, set below.
		mMenuQuickAction = new QuickActionMenu(
				mContext, 
				false, 
				R.layout.quick_action_title_bar_menu, 
				-1, 
				R.layout.quick_action_title_bar_menu_item, 
				mArrMenuTopItemId, 
				mOnClickListener);
		
		// Items are added in enum order with DELETE skipped for the default home. The default home
		// therefore shows 4 items and any other home shows 5.
		MenuAction[] menuAction = MenuAction.values();
		for(MenuAction value : menuAction) {
			//기본 홈 인 경우는 기본 홈은 삭제가 되지 않도록 처리
			if(value == MenuAction.DELETE && mIsDefaultHome) {
				continue;
			}
			
			mMenuQuickAction.addActionItem(new QuickActionItem(
					value.getId(), 
					mContext.getString(value.getTitleRes()), 
					null));
		}
		
		mMenuQuickAction.setOnActionItemClickListener(mActionItemClickListener);
	}
	
	/**
	 * 카드 뷰 생성
	 */
	private void createTileView(Bundle savedInstanceState) {
		// a reload builds the view of the same fragment again: the tiles start over, as in refreshTile
		mTileGridAdapter.clearTiles();
		mPureCardCount = 0;
		mImageCardCount = 0;
		// true makes drawTile read the card list from the page instance instead of the database.
		rawRefreshTile(savedInstanceState, true);
	}
	
	
	/************************************************************
	 * Mini Card View Control
	 * - MINI CARD 추가 시 자동 업데이트용
	 *
	 */
	
	public void addCardToTile(CardContext cardContext, CardItem cardItem) {
		// Built without a saved-state bundle when this path runs before any drawTile.
		if (mCardViewMapper == null) {
			mCardViewMapper = new CardViewMapper(mActivity, mCardManagerProxy, null);
			mCardViewMapper.setMiniCardCallback(((HomeInfoProvider)mPageInstance).getMiniCardCallback());
		}
		mCardViewMapper.addCard(cardContext);
		
		// 마지막 미리보기 카드는 잠시 빼두었다가 다시 추가
		View previewTileCard = null;
		// A tail preview stays last. With 5 tiles whose last one is the preview, index 4 is
		// removed, the new card is appended at index 4, and the preview is added back at index 5.
		int totalCardCount = mTileGridAdapter.getTileCount();
		if (totalCardCount > 0 && PreviewManager.isTailPreviewCard(previewTileCard = mTileGridAdapter.getTileView(totalCardCount - 1))) {
			mTileGridAdapter.removeTile(totalCardCount - 1);
		} else {
			previewTileCard = null;
		}
		
		// prepareUpdate runs before the card is added and requestUpdate after it, so the update
		// manager sees the adapter both before and after the change.
		mCardUpdateManager.prepareUpdate(mTileGridAdapter);
		
		// A disabled card adds no tile, but the update request and the preview re-add below still
		// run.
		if (cardItem.isEnabled()) {
			int cardType = cardItem.getType();
			String cardId = cardItem.getCardId();
			boolean isUrgent = cardItem.isUrgent();
			View card = mCardViewMapper.getCardView(cardId, cardType, false, isUrgent, false);
			if (card != null) {
				int cardHeight;
				// Type 0 cards take their height from the card item; every other type uses the
				// fixed LoginConstants.CARD_HEIGHT_RES dimension.
				if (cardType == 0) {
					cardHeight = cardItem.getCardHeight(mContext);
				} else {
					cardHeight = CommonUtils.getDimensionPixelSize(mContext, LoginConstants.CARD_HEIGHT_RES);
				}
				card.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cardHeight));
				mTileGridAdapter.addTile(card, cardType);
				
				// Counted the same way as drawTile, but this path adds the tile with no 15-card
				// cap.
				if (CardDataHelper.isImageCard(cardId)) {
					mImageCardCount++;
				} else if (!CardDataHelper.isInnerCard(cardId) && !CardDataHelper.isAllKillSearchCard(cardId)) {
					mPureCardCount++;
				}
			}
		}
		
		// 카드가 추가 되었으므로
		mCardUpdateManager.requestUpdate(mContext, mTileGridAdapter);
		
		// The preview that was taken out earlier is appended again with tile type 0.
		if (previewTileCard != null) {
			mTileGridAdapter.addTile(previewTileCard, 0);
		}
		
		// The first tile ends the empty state. This hides the no-card view and restores the
		// spacing and long-click listener that drawTile sets for a non-empty grid.
		if (mNoCardView.getVisibility() == View.VISIBLE && mTileGridAdapter.getTileCount() > 0) {
			showNoCardView(false);
			mTileView.setTileSpacing(CommonUtils.getDimensionPixelSize(mContext, R.dimen.dp4));
			mTileView.setOnLongClickListener(this);
		}
		
		// If notifying the tile view fails, the operator is flagged to recreate instead of letting
		// the exception escape.
		try {
			mTileView.notifyTileChanged();
		} catch (Exception e) {
			// 타일 갱신 실패 시 처리
			mOperator.setRecreateRequired(true);
		}
	}


	/************************************************************
	 * Home Tile View refresh
	 */
	
	public void refreshTile() {
		// Resets the view and the adapter, clears the counters, then redraws from the database
		// (false) with no saved state.
		mTileView.resetTiles();
		mTileGridAdapter.clearTiles();
		mPureCardCount = 0;
		mImageCardCount = 0;
		rawRefreshTile(null, false);
	}
	
	/**
	 * 홈 전환 등으로 인해서 홈에 표시해야 하는 카드뷰를 배치하기 위한 로직
	 */
	private void drawTile(Bundle savedInstanceState, boolean useSavedInstanceInfo) {
        ArrayList<CardItem> homeCardList;
		
        // Returns two slots. Slot 0 is added before the cards and slot 1 after them; either may be
        // null and is then skipped.
        View[] previewViewArr = mHomeHelper.getPreviewCard(false);
		if (previewViewArr[0] != null) {
			mTileGridAdapter.addTile(previewViewArr[0], 0);
		}
		
		 /* 
		 * 1. 페이지 인스턴스의 카드 목록을 사용하는 경우
		 * 2. DB를 사용하는 경우
		 */
		if (useSavedInstanceInfo) {
			homeCardList = (ArrayList<CardItem>)((HomeInfoProvider)mPageInstance).getCardList();
		} else {
			// Loads the cards stored for this home's id from the database.
			homeCardList = mCardContractManager.getCardList(mProperties.getId(), null);
		}
				
		if (homeCardList.size() > 0) {
			
			if (mCardViewMapper == null) {
				mCardViewMapper = new CardViewMapper(mActivity, mCardManagerProxy, savedInstanceState);
				mCardViewMapper.setMiniCardCallback(((HomeInfoProvider)mPageInstance).getMiniCardCallback());
			} else {
				// Reuses the existing mapper. The saved-state bundle only matters when the mapper
				// is first created.
				mCardViewMapper.refreshMapperInfo();
			}
			
			// Rebuilt with the id of every listed card, including disabled ones. responseEventList
			// matches event ids against this list.
			mCardIdList.clear();
			String cardId;
			for (CardItem card : homeCardList) {
				cardId = card.getCardId();
				mCardIdList.add(cardId);
				
				CardManagerProxy.CardMergedInfoProxy cardInfo = mCardManagerProxy.getCardMergedInfo(cardId);
				// Cards that are disabled or flagged by isRealUrgentDisable are skipped entirely
				// and add no tile or count.
				boolean isRealUrgent = CardDataHelper.isRealUrgentDisable(cardInfo);
				if (card.isEnabled() && !isRealUrgent) {
					boolean isUrgent = card.isUrgent();
					
					int cardType = card.getType();
					
					View retVal = mCardViewMapper.getCardView(cardId, cardType, false, isUrgent, false);
					
					if(retVal != null) {
						int sizeType;
						if(!CardDataHelper.isImageCard(cardId)) {
						    /*
						     * 올킬 검색 카드는 높이를 41dp로 고정
						     */
                            if(CardDataHelper.isAllKillSearchCard(cardId)){
                                sizeType = 41;
                            }else{
                                // Strips the unit from the default height. For example "120dp"
                                // becomes 120, which setHeightDp stores on the card item.
                                sizeType = Integer.valueOf(cardInfo.mDefaultRectangleHeight.replaceAll("dp", ""));
                            }
							
							card.setHeightDp(sizeType);
						} else {
							// Image cards keep their own height setting and are only counted here.
							mImageCardCount++;
						}
						
						int cardHeight;
						// Same height rule as addCardToTile: type 0 uses the card item's height
						// and other types use the fixed dimension.
						if (cardType == 0) {
							cardHeight = card.getCardHeight(mContext);
						} else {
							cardHeight = CommonUtils.getDimensionPixelSize(mContext, LoginConstants.CARD_HEIGHT_RES);
						}
						retVal.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cardHeight));
						
						if (!CardDataHelper.isInnerCard(cardId) && !CardDataHelper.isAllKillSearchCard(cardId)) {
							/*
							 * 일반 카드는 15개까지만 표시한다.
							 */
							if(mPureCardCount++ < 15) {
								mTileGridAdapter.addTile(retVal, cardType);
							}
						} else {
							// Inner and all-kill search cards are always added and do not count
							// toward the 15.
							mTileGridAdapter.addTile(retVal, cardType);
						}
					}
				}
			}
		}
		
		// The update is requested after the cards are added and before the tail preview, so the
		// tail preview is not part of it.
		mCardUpdateManager.requestUpdate(mContext, mTileGridAdapter);
		
        if (previewViewArr[1] != null) {
            mTileGridAdapter.addTile(previewViewArr[1], 0);
        }
		
		//카드 컴포넌트가 미리 부착된 Tile Adapter의 설정
		
		if (mTileGridAdapter.getTileCount() > 0) {
			// For a non-empty grid, sets spacing, the long-click entry to edit mode and
			// unconditional measuring before the adapter is attached.
			mTileView.setTileSpacing(CommonUtils.getDimensionPixelSize(mContext, R.dimen.dp4));
			mTileView.setOnLongClickListener(this);
			mTileView.setMeasureUnconditionally(true);
			mTileView.setAdapter(mTileGridAdapter);
		} else {
			// The adapter is attached even when empty. Only the database path notifies the view
			// before the no-card screen is shown.
			mTileView.setAdapter(mTileGridAdapter);
			
			if (!useSavedInstanceInfo) {
				mTileView.notifyTileChanged();
			}
			showNoCardView(true);
		}
	}
	
	/**
	 * Guards mIsDrawTile. rawRefreshTile holds the write lock for the whole draw and isDrawingTile
	 * reads the flag under the read lock.
	 */
	private final ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
	
	// rawRefreshTile을 할때 동시 접근을 막기 위함
	private void rawRefreshTile(Bundle savedInstanceState, boolean useSavedInstanceInfo) {
		// The flag is set after locking, and the finally block resets it and releases the lock
		// even if drawTile throws.
		ReentrantReadWriteLock.WriteLock writeLock = mLock.writeLock();
		try {
			writeLock.lock();
			mIsDrawTile = true;
			drawTile(savedInstanceState, useSavedInstanceInfo);
		} finally {
			mIsDrawTile = false;
	        writeLock.unlock();
		}
	}
	
	/**
	 * 컴포넌트 칼라 설정, 타이틀 바와 추가 버튼 포함
	 */
	private void setComponentColor(int homeColorId) {
		try {
			// getColor throws NotFoundException for an unknown id; the catch below then leaves the
			// title bar and the add button unchanged.
			mTitleBarView.setBackgroundColor(mContext.getResources().getColor(homeColorId));
			ColorTheme ct = ColorTheme.fromColorId(homeColorId);
			mAddCardView.setBackgroundResource(ct.getAddButtonRes());
		}catch (Resources.NotFoundException e) {
			e.getMessage();
		}
	}
	
	private void showNoCardView(boolean show) {
		if (show) {
			// Long-pressing the empty screen also enters edit mode through onLongClick.
			mNoCardView.setVisibility(View.VISIBLE);
			mNoCardView.setOnLongClickListener(this);
			
			TextView[] desc = new TextView[] {
					(TextView)mNoCardView.findViewById(R.id.home_no_card_desc1),
					(TextView)mNoCardView.findViewById(R.id.home_no_card_desc2)
			};
			
			// desc[i] pairs with descFormat[i]: each string array lists the words to bold in the
			// matching description.
			String[][] descFormat = new String[][] {
					mContext.getResources().getStringArray(R.array.no_card_desc1_bold_text),
					mContext.getResources().getStringArray(R.array.no_card_desc2_bold_text)
			};
			
			for (int i = 0; i < desc.length; i++) {
				applyBoldInSpecificWord(desc[i], descFormat[i]);
			}
		} else {
			mNoCardView.setVisibility(View.GONE);
		}
	}
	
	private void applyBoldInSpecificWord(TextView tv, String[] wordArr) {
		String text = tv.getText().toString();
		Spannable span = new SpannableString(text);
		
		int startIndex;
		int endIndex;
		String keyword;
		
		for (String str : wordArr) {
			// Only the first occurrence of each word is styled, and a missing word gives -1 and is
			// skipped. For example, in "Tap + to add" the word "add" spans 9 to 12.
			startIndex = text.indexOf(str);
			keyword = str;
			endIndex = startIndex + keyword.length();
			if (startIndex >= 0) {
				span.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Applies the converted pixel size together with bold over the same exclusive
				// range.
				span.setSpan(new AbsoluteSizeSpan(CommonUtils.getDimensionPixelSize(mContext, NO_CARD_BOLD_TEXT_SIZE)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		tv.setText(span);
	}
	
	/************************************************************
	 * Etc Methods
	 */
	private HomePageController getShrinkNExpandEffect() {
		// onStart blocks ViewPager scrolling during the animation and onEnd allows it again, with
		// the operator told at both ends when present.
		EffectCallback callBack = new EffectCallback() {
			@Override
			public void onStart() {
				if(mOperator != null) {
					mOperator.onShrinkNExpandStart();
				}
				mPageController.disableViewPagerScrolling(true);
			}
			
			@Override
			public void onEnd() {
				if(mOperator != null) {
					mOperator.onShrinkNExpandEnd();
				}
				mPageController.disableViewPagerScrolling(false);
				
				// A pending callback runs once and is cleared. Otherwise, if the stored
				// current-home id differs from this home's mHomeId, a cover progress is shown and
				// the page controller refreshes.
				if (mShrinkNExpandCallBack != null) {
					mShrinkNExpandCallBack.onComplete();
					mShrinkNExpandCallBack = null;
				} else if (mHomeId != PrefStore.Channel.HOME.getLong(mActivity, PrefStore.PrefKey.HOME_CURRENT_HOME.getKey())) {
					showCoverProgress(new BaseFragmentListener() {
						@Override
						public void doAction() {
							mPageController.refresh();
						}
					});
				}
			}
		};
		
		return mEffecter.createShrinkNExpandEffect(mShrinkView, mExpandView, mRootView, callBack);
	}
	
	public void restoreShrinkNExpandEffectKeyEvent() {
		if (mShrinkNExpandEffect != null) {
			mShrinkNExpandEffect.restoreKeyEvent();
		}
	}
	
	/************************************************************
	 * Public Methods
	 */
	
	public void setShrinkNExpandCallBack(HomePageController.OnHomePageActionListener onShrinkNExpandListener) {
		// Used once by the next shrink/expand end, then cleared there.
		mShrinkNExpandCallBack = onShrinkNExpandListener;
	}
	
	/**
	 * 축소된 상태의 HomePage에 검은색 화면을 추가
	 */
	public void addDimeView() {
		// Does nothing until the title bar menu has created an effect.
		if (mShrinkNExpandEffect != null) {
			mShrinkNExpandEffect.addDimView();
		}
	}
	
	public void updateHomeName() {
		mTitleBarView.setTitle(mProperties.getName());
	}
	
	public void setStatusBarColor() {
		StatusBarUtils.setStatusBarColor(mActivity, mHomeColorId);
	}
	
	public void hideNewBadgeInTile(String cardId) {
		// Hides child one of the tile whose card id matches.
		mTileView.getHelperInstance().setChildOneVisibility(cardId, false);
	}
	
	public void setDisplayAttendanceCheck(String cardId, boolean isEventCard) {
		// Child two is shown for event cards and hidden otherwise; responseEventList drives this.
		mTileView.getHelperInstance().setChildTwoVisibility(cardId, isEventCard);
	}
	
	private void updateCard() {
		// Without a network connection nothing runs and no toast appears.
		if(CommonUtils.isNetworkAvailable(mContext)) {
			requestEventList();
			mCardManagerProxy.updateByCardNetworkManager();
			update(); //update cbm
			
			// Called for its side effect; the returned preview views are not used here.
			mHomeHelper.getPreviewCard(true);
			mHomeHelper.showRollupPopup(true);
			showToast(R.string.home_update_complete);
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		// While the ViewPager scrolls the press is ignored. The method returns true either way, so
		// the long click is always consumed.
		if(!mPageController.isViewPagerScrolling()) {
			// A 50 ms vibration confirms the press before edit mode opens.
			CommonUtils.vibrate(mContext, 50L);
			runEditHome();
		}
		return true;
	}
	
	/**
	 * 홈 편집 화면 진입에 대한 공통 처리
	 */
	private void runEditHome() {
		// 타일 터치 이벤트 잠금
		setTileTouchEventLock(true);
		mCardManagerProxy.updateByCardNetworkManager();
		EditHomeFragment fragment = new EditHomeFragment(mPageInstance);
		Bundle args = new Bundle();
		// The tile view's current vertical scroll is passed under "tile_scroll_y" in the
		// fragment's arguments.
		args.putInt("tile_scroll_y", mTileView.getScrollY());
		fragment.setArguments(args);
		runFragment(fragment);
		
		CardViewerEventTracker.sendEvent(mContext, Event.EVENT_CARDHOMEEDIT_VISIT);
	}
	
	public void setTileTouchEventLock(boolean locked) {
		// Guarded because callers may reach this before onCreateView has assigned the tile view.
		if (mTileView != null) {
			mTileView.setTouchEventLock(locked);
		}
	}
	
	@Override
	public PageInstance getHomePageInstance() {
		return mPageInstance;
	}
	
	@Override
	public void executeRunFragment(Fragment fragment) {
		runFragment(fragment);
	}
	
	@Override
	public CardEffecter getCardEffecter() {
		return mEffecter;
	}

	@Override
	public TileGridAdapter getTileGridAdapter() {
		return mTileGridAdapter;
	}
	
	@Override
	public void refreshPreview(View del, View setting, SparseArray<View> arrView) {
		// 카드가 없을 때 표시되던 화면 숨김
		if (mNoCardView.getVisibility() == View.VISIBLE) {
			showNoCardView(false);
			AnimationHelper.resetView(mNoCardView);
		}
		mTileView.refreshPreview(del, setting, arrView);
		mTileView.setOnLongClickListener(this);
	}
	
	@Override
	public void setPreviewOnclickEvent(View view) {
		AnimationHelper.AnimationEndListener listener = new AnimationHelper.AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// After the removal animation, an empty grid plays the no-card effect and then
				// shows the empty screen.
				if (mTileGridAdapter.getTileCount() == 0) {
					mEffecter.playNoCardEffect(mRootView, new ViewEffect.AnimationEndCallback() {
						@Override
						public void onEnd() {
							showNoCardView(true);
						}
					});
				}
			}
		};
		// The tile to remove is the clicked view's parent, not the clicked view itself.
		View v = (View) view.getParent();
		mTileView.removeTileView(v, listener);
	}
	
	@Override
	public int getCurrentHomeColorId() {
		return mHomeColorId;
	}
	
	@Override
	public StoreType getCurrentStoreType()
	{
		return super.getCurrentStoreType();
	}
	
	@Override
	public boolean isDrawingTile() {
		// The read lock waits while another thread holds the write lock, so such a caller reads
		// the flag only after drawing ends. The drawing thread itself may take the read lock and
		// sees true.
		ReentrantReadWriteLock.ReadLock readLock = mLock.readLock();
		try {
			readLock.lock();
			return mIsDrawTile;
		} finally {
			readLock.unlock();
		}
	}

    @Override
    public void removeTile(String cardId) {
        mTileView.removeTile(cardId);
    }
    
    @Override
    public boolean isMaxDisplayImageCardCount() {
    	// For example, 14 image cards returns false; 15 or more shows the limit toast and returns
    	// true.
    	if(mImageCardCount < 15) {
    		return false;
    	}
    	
		showToast(R.string.edit_home_reach_max_display_count);
    	return true;
    }

	/************************************************************
	 * Handlers, Listeners, Receivers.....
	 */
	private View.OnClickListener mOnClickListener = new ClickListener() {
		@Override
		public void onClicked(View v) {
			Event event = null;
			int id = v.getId();
			
			if (id == R.id.home_add) {
				/*
				 * 카드홈 + 버튼에 대한 동작
				 */
				mAddCardOuterView.clearAnimation();
				// The touch effect starts at the button's center; for a 200 by 100 button that is
				// Point(100, 50). The add-contents view opens only after the animation ends.
				mEffecter.playTouchEffect(mAddCardView, new Point(mAddCardView.getWidth()/2, mAddCardView.getHeight()/2), new AnimationHelper.AnimationEndListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						mHomeHelper.showAddContentsView();
					}
				});
				event = Event.EVENT_CARDHOME_ADDBUTTON;
			} else if (id == R.id.btnQuickActionTopItemShare) {
				ShareHelper.share(mOperator, mRootView);
				event = Event.EVENT_ACTIONFLOW_SHARE;
			} else if (id == R.id.btnQuickActionTopItemUpdate) {
				updateCard();
				event = Event.EVENT_ACTIONFLOW_UPDATE;
			} else if (id == R.id.btnQuickActionTopItemClose) {
				// Close only dismisses the menu and sends no tracking event.
				mMenuQuickAction.dismiss();
			}
			
			if (event != null) {
				CardViewerEventTracker.sendEvent(mContext, event);
			}
		}
	};
	
	private QuickActionMenu.OnActionItemClickListener mActionItemClickListener = new QuickActionMenu.OnActionItemClickListener() {
		
		@Override
		public void onItemClick(QuickActionMenu source, int pos, int actionId) {
			Event event = null;
			// The menu is closed first so every action opens over a dismissed menu.
			mMenuQuickAction.dismiss();
			
				if(actionId == MenuAction.SAVE.getId()) {
					runEditHome();
					event = Event.EVENT_ACTIONFLOW_EDIT;
				}
				else if(actionId == MenuAction.RENAME.getId()) {
					final String title = mContext.getString(R.string.home_card_dlg_rename_title);
					
					// dialog content 생성
					View view = LayoutInflater.from(mContext).inflate(R.layout.home_dlg_rename, null);
					final EditText nameEditText = (EditText) view.findViewById(R.id.home_dialog_rename_edit);
					// The current name is filled in and fully selected so typing replaces it.
					nameEditText.setText(mProperties.getName());
					nameEditText.requestFocus();
					nameEditText.selectAll();
					
					mDlgFragment = DialogHelper.showDialog(mContext, title, view, true, new DialogHelper.DialogButtonListener() {
						@Override
						public void onConfirm() {
							// Stores the typed text as the home name, then refreshes the page
							// controller so the new name is shown.
							mCardContractManager.updateHomeName(mProperties.getId(), nameEditText.getText().toString());
							mPageController.refresh();
						}
					});
					event = Event.EVENT_ACTIONFLOW_TITLE;
				}
				else if(actionId == MenuAction.DELETE.getId()) {
					String title = mContext.getString(R.string.home_card_dlg_delete_title);
					
					// dialog content 생성
					View view = LayoutInflater.from(mContext).inflate(R.layout.home_dlg_simple, null);
					TextView textView = (TextView) view.findViewById(R.id.dialog_simple_text);
					textView.setText(R.string.home_card_dlg_delete_content);
					mDlgFragment = DialogHelper.showDialog(mContext, title, view, new DialogHelper.DialogButtonListener(mContext.getString(R.string.dialog_btn_delete)) {

						@Override
						public void onConfirm() {
							// Deletes this home, makes the stored default home the current home,
							// then refreshes the pages.
							new CardDataHelper(mContext).removeHome(mHomeId);
							// 기본 홈을 현재 홈으로 설정
							long defaultHomeId = PrefStore.Channel.HOME.getLong(mContext, PrefStore.PrefKey.HOME_DEFAULT_HOME.getKey());
							PrefStore.Channel.HOME.putLong(mContext, PrefStore.PrefKey.HOME_CURRENT_HOME.getKey(), Long.valueOf(defaultHomeId));
							mPageController.refresh();
						}
					});
					event = Event.EVENT_ACTIONFLOW_DELETE;
				}
				else if(actionId == MenuAction.CHANGE_COLOR.getId()) {
					final String title = mContext.getString(R.string.home_card_dlg_change_color_title);
					
					// dialog content 생성
					View view = LayoutInflater.from(mContext).inflate(R.layout.home_dlg_change_color, null);

					// One ColorItem per ColorTheme, with the item matching the current color
					// marked as selected.
					ArrayList<ColorItem> dataList = new ArrayList<>();

                    for(ColorTheme ct : ColorTheme.values()) {
                        int color = ct.getColorId();
                        ColorItem colorItem = new ColorItem(ct.getIconRes(), color);
						if(color == mHomeColorId) {
                            colorItem.setSelected(true);
                        }
                        dataList.add(colorItem);

					}

					final ColorGridAdapter colorAdapter = new ColorGridAdapter(mContext, dataList);
					GridView colorGridView = (GridView) view.findViewById(R.id.change_color_gridview);
					colorGridView.setAdapter(colorAdapter);
					// The dialog is stored so the grid click below can dismiss it after a color is
					// chosen.
					mDlgFragment = DialogHelper.showDialog(mContext, title, view);

					colorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> adpterView, View view, int position, long id) {
                                ColorItem selectedItem = (ColorItem) colorAdapter.getItem(position);
                                // A pick updates the field, the page theme, the title bar and add
                                // button, and the status bar, then closes the dialog.
                                mHomeColorId = selectedItem.getColorId();
								mPageController.updateHomeColor(ColorTheme.fromColorId(mHomeColorId).getThemeColor());
								setComponentColor(mHomeColorId);
								StatusBarUtils.setStatusBarColor(mActivity, mHomeColorId);

								if(mDlgFragment != null) {
									mDlgFragment.dismiss();
								}
							}
					});
					event = Event.EVENT_ACTIONFLOW_COLOR;
				}
				else if(actionId == MenuAction.HELP.getId()) {
					//소개에 대한 동작
					CardHelpFragment fragment = new CardHelpFragment(mPageInstance);
					// Opens the help fragment for this page instance.
					runFragment(fragment);
					
					event = Event.EVENT_ACTIONFLOW_TIP;
				}
				
				// Only branches that set an event are tracked.
				if(event != null) {
					CardViewerEventTracker.sendEvent(mContext, event);
				}
			}
	};

	@Override
	public void onRefresh() {
		// 2초간 스크롤링이 새로운 업데이트 중임을 표시..
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				// After the delay the spinner stops first, so it also stops when updateCard finds
				// no network and does nothing.
				mSwipeLayout.setRefreshing(false);

				updateCard();

				CardViewerEventTracker.sendEvent(mContext, Event.EVENT_CARDHOME_PULLTOREFRESH);
			}
		}, UPDATE_TIME);
	}

	/**
	 * Ids of the cards listed by the last drawTile, matched against the event list.
	 */
	private ArrayList<String> mCardIdList = new ArrayList<>();
	/**
	 * Cards currently marked as events, kept so the next response can clear their markers first.
	 */
	private ArrayList<String> mEventCardIdList = new ArrayList<>();
	public void requestEventList() {
		Locale locale = mContext.getResources().getConfiguration().locale;
		// The request runs only when the configuration locale's country is KR; otherwise no
		// request is made and no markers change.
		if(!"KR".equals(locale.getCountry())) {
			return;
		}
		
		// Volley StringRequest with the default GET method; the listeners are called on the main
		// thread.
		StringRequest stringRequest = new StringRequest(com.cysanix.cardviewer.network.ApiClient.getServerUrl("https://api.cardhome.example/server") + "/attendance/v2/eventlist", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				responseEventList(response);
			}

		}, new Response.ErrorListener() {
			// Errors are ignored, so markers from the last successful response remain.
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				// The service_mode header is sent only when the attendance check test app is
				// installed; otherwise no extra headers are sent.
				Map<String, String> headerMap = new HashMap<>();
				if(FullCardFragment.isInstalledAttendanceCheckTestApp(mContext)) {
					headerMap.put("service_mode", "TEST");
				}
				return headerMap;
			}
		};

		RequestQueueManager.getInstance(mContext).addRequest(stringRequest);
	}
	
	private void responseEventList(String response) {
		// Old markers are cleared before parsing, so a failed or empty response leaves no card
		// marked.
		for(String id : mEventCardIdList) {
			setDisplayAttendanceCheck(id, false);
		}
		mEventCardIdList.clear();
		
		boolean isSuccess = false;
		JSONObject responseObject = null;
		try {
			int result = 0;
			responseObject = new JSONObject(response);
			// Success requires "result" equal to 1; any JSON error leaves isSuccess false.
			result = responseObject.getInt("result");
			if(result == 1) {
				isSuccess = true;
			}
		} catch (JSONException e) {
		}
		
		if(isSuccess) {
			try {
				JSONArray eventInfoArr = responseObject.getJSONArray("eventinfo");
				for(int i = 0; i < eventInfoArr.length(); i++) {
					JSONObject eventInfo = eventInfoArr.getJSONObject(i);
					String id = eventInfo.getString("card_id");
					// Matching uses substring containment, so event id "123" matches card id
					// "card.123.x". The loop stops at the first match, so each event entry marks
					// at most one card, in list order.
					for(String cardId : mCardIdList) {
						if(cardId.contains(id)) {
							mEventCardIdList.add(cardId);
							setDisplayAttendanceCheck(cardId, true);
							break;
						}
					}
				}
			} catch (JSONException e) {
			}
		}
	}
}
