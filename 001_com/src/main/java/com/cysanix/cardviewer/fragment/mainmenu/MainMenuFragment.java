/*
 * Drives the slide-in side menu: it shows the signed-in user's profile and lists the user's card
 * homes, which can be created, renamed and removed. It also offers Google Drive backup and
 * restore, plus links to settings, notice and info screens. Dependencies are fetched in onAttach.
 * Views are inflated and wired once in onCreateView, and every onResume re-reads the profile, the
 * home list, the backup state and the newest notice date. Most clicks go through one shared
 * listener that branches on the view id and sends a tracking event at the end, while backup state
 * changes arrive through mLinkListener and answers from the profile, recovery and setting screens
 * arrive through onActivityResult.
 */
package com.cysanix.cardviewer.fragment.mainmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.drive.DriveId;
import com.cysanix.cardviewer.CardViewerOperator;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.adapter.CardHomeListAdapter;
import com.cysanix.cardviewer.adapter.CardHomeListAdapter.CardHomeItemClickListener;
import com.cysanix.cardviewer.activity.LoginActivity;
import com.cysanix.cardviewer.activity.MainMenuActivity;
import com.cysanix.cardviewer.listener.ClickListener;
import com.cysanix.cardviewer.common.ExceptionPopup;
import com.cysanix.cardviewer.constant.LoginConstants.CardInfoTab;
import com.cysanix.cardviewer.constant.LoginConstants.LoginFragmentId;
import com.cysanix.cardviewer.constant.LoginConstants.MainMenuFragmentId;
import com.cysanix.cardviewer.constant.ResultCode;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.controller.data.CardContractManager;
import com.cysanix.cardviewer.controller.data.CardHomeDataManager;
import com.cysanix.cardviewer.controller.page.HomeInfo;
import com.cysanix.cardviewer.custom.effect.HomePageController.OnHomePageActionListener;
import com.cysanix.cardviewer.dialog.CustomDialog;
import com.cysanix.cardviewer.dialog.CustomDialog.ECustomDialogListener;
import com.cysanix.cardviewer.quickaction.QuickActionMenu;
import com.cysanix.cardviewer.dialog.SelectAccountDialog;
import com.cysanix.cardviewer.dialog.SelectAccountDialog.OnSelectAccountListener;
import com.cysanix.cardviewer.quickaction.model.QuickActionItem;
import com.cysanix.cardviewer.flurry.CardViewerEventTracker;
import com.cysanix.cardviewer.fragment.BaseFragment;
import com.cysanix.cardviewer.fragment.contents.CardContentsFragment;
import com.cysanix.cardviewer.network.ApiClient;
import com.cysanix.cardviewer.network.CardBackupHelper;
import com.cysanix.cardviewer.network.CardBackupHelper.OnBackupResultListener;
import com.cysanix.cardviewer.network.data.request.RequestLatestupdatedateObject;
import com.cysanix.cardviewer.network.data.response.ResponseNoticeLatestUpdateDateObject;
import com.cysanix.cardviewer.user.AccountInfo;
import com.cysanix.cardviewer.data.UserInfo;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cardviewer.util.DialogHelper;
import com.cysanix.cardviewer.util.PrefStore;
import com.cysanix.cfw.CFWManagerFactory;
import com.cysanix.cfw.INetworkManager;
import com.cysanix.cfw.L;
import com.cysanix.cfw.volley.JsonParsableObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
 * 좌측 메인 메뉴 화면의 프래그먼트 입니다.
 * 
 */
public class MainMenuFragment extends BaseFragment {

	/** ProfileEdit 요청 코드 **/
	public static final int REQUEST_CODE_PROFILE = 100;

	/** 복원 요청 코드 **/
	public static final int REQUEST_CODE_RECOVERY = 101;

	/** PageController **/
	private PageController mPageController;

	/** 메인 모뉴 UI **/
	private View mViewMainMenu;

	/** 사용자 프로필 아이콘 이미지 **/
	private ImageView mIviewMainMenuProfileIcon;
	/** 닉네임 텍스트 **/
	private TextView mTviewMainMenuProfileName;
	/** 계정 이름 텍스트 **/
	private TextView mTviewMainMenuProfileAccount;

	/** Card Home 데이터 **/
	private ArrayList<HomeInfo> mOriginalCardHomeDataList;
	/** Card Home 화면 리스트바 **/
	private ListView mLviewMainMenuCardHome;
	/** Card Home 리스트뷰 아답터 **/
	private CardHomeListAdapter mMainMenuCardHomeAdapter;
	/** Card Home 생성 아이템 **/
	private View mViewMainMenuCardHomeAdd;
	/** Card Home 편집 취소/확인 **/
	private View mViewMainMenuCardHomeCancelOk;

	/** 사용자 정보 **/
	private UserInfo mUserInfo;

	/** 백업 버튼 상태 위치 **/
	private final int IDX_BACKUP = 0;

	/** 복원 버튼 상태 위치 **/
	private final int IDX_RECOVERY = 1;

	/** 백업 복원 버튼 아이콘 **/
	private final int IDX_BACKUP_RECOVERY_ICON = 0;

	/** 백업 복원 버튼 타이틀 **/
	private final int IDX_BACKUP_RECOVERY_TITLE = 1;

	/** 백업 세부 메뉴 - 연결 상태 키 **/
	private final int KEY_BACKUP_DETAIL_STATE = 1;

	/** 백업 세부 메뉴 - 연결 해제 키 **/
	private final int KEY_BACKUP_DETAIL_DISCONNECT = 2;

	/** 백업 세부 메뉴 - 계정 선택 키 **/
	private final int KEY_BACKUP_DETAIL_ACCOUNT = 3;

	/** CardHome 최소 개수 **/
	private final int MIN_CARD_HOME_SIZE = 1;

	/** 백업/복원 세부 메뉴 아이템 사이즈 **/
	private final int SIZE_BACKUP_QUICK_ACTION_ITEM = 3;

	/** 백업 파일 날짜 포맷 **/
	private final String BACKUP_FILE_DATE_FORMAT = "yyyy:MM:dd/HH:mm";

	/** 백업 파일 날짜와 시간 구분자 **/
	private final String WORD_SPLIT_DATE = "/";

	/** 백업/복원 상태 아이콘 **/
	private int[][] mBackupRecoveryId = {
			{ R.id.iviewMainMenuSettingBackUpIconDot,
					R.id.tviewMainMenuSettingBackUpTitle },
			{ R.id.iviewMainMenuSettingRecoveryIcon,
					R.id.tviewMainMenuSettingRecoveryTitle } };

	/** 백업/복원 상태 View **/
	private View[][] mArrViewBackupRecovery = new View[mBackupRecoveryId.length][mBackupRecoveryId[0].length];

	/** 공용 커스텀 Dialog **/
	private CustomDialog mECustomDialog;

	/** 현재 접속한 시간 **/
	private String mCurrentDate;

	/** 날짜 포멧 - TextView Set **/
	private final String mDateFormat = "%s %s";

	/** 날짜 포멧 - SharedPreference **/
	private final String mSaveDateFormat = "%s:%s";

	/** 카드 홈 아이템 삭제 변수 **/
	private HomeInfo mRemoveCardHome;

	/** Card Home 데이터 매니저 **/
	private CardHomeDataManager mCardHomeDataManager;

	/** 계정 선택 다이얼로그 **/
	private SelectAccountDialog mSelectAccountDialog;

	/** 클라우드 백업 플러스 요청 헬퍼 **/
	private CardBackupHelper mCardPlusBackupHelper;

	/** 클라우드 플러스 백업 세부 메뉴 액션 **/
	private QuickActionMenu mBackUpQuickAction;

	/** Home 화면 변경 여부 **/
	private boolean mIsHomeChanged;

	/** 백업 복원 클릭 상태 판단 여부 **/
	private boolean mIsBackupBtnPressed;

	/** 새로운 Notice 알림 아이콘 **/
	private ImageView mIviewNoticeNewIcon;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Runs before onCreateView, so every object the click handlers and resumeData use already
		// exists when the views are wired; initData later replaces mCardHomeDataManager with a
		// fresh instance.
		mPageController = PageController.getInstance();
		mCardHomeDataManager = new CardHomeDataManager();
		mUserInfo = UserInfo.getInstance();

		mCardPlusBackupHelper = CardBackupHelper.getInstance();
		// mLinkListener is set by a field initializer during construction, so it is never null
		// here; registering it lets the helper push connection changes that end in
		// initSettingState.
		mCardPlusBackupHelper.setStateListener(mLinkListener);
	}

	/**
	 * 백업 연결 상태 변경 시 환경설정 상태를 갱신하는 리스너입니다.
	 */
	private MainMenuFragmentListener mLinkListener = new MainMenuFragmentListener() {
		@Override
		public void doAction() {
			// The view update is posted with runOnUiThread, so the callback may arrive on any
			// thread without touching views off the main thread.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initSettingState();
				}
			});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is inflated without attaching it to container, since the fragment manager
		// attaches the returned view itself.
		mViewMainMenu = inflater.inflate(R.layout.flagment_main_menu,
				container, false);
		// BaseFragment's launch effect and back key work on mRootView
		mRootView = mViewMainMenu;

		// Data is prepared before the views because the card home list reads the manager; these
		// calls only look up and wire views, and filling them with content is left to resumeData
		// in onResume.
		initData();
		initView();

		return mViewMainMenu;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to the menu refreshes profile, homes, backup state and the notice badge, so
		// changes made in other screens show up without rebuilding the view.
		resumeData();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void setInitialSavedState(SavedState state) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is acted on; RESULT_CANCELED and any other result code fall through with
		// no effect. Inside, the request code selects which screen answered.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case REQUEST_CODE_PROFILE:
				// Expects the returned Intent to carry a CardInfoTab under KEY_CARD_INFO_TAB; when
				// the tab is absent nothing happens.
				CardInfoTab cardInfoTab = (CardInfoTab) data
						.getSerializableExtra("KEY_CARD_INFO_TAB");

				if (cardInfoTab != null) {
					// Choosing the card home tab just closes the menu; any other tab first queues
					// an action on the home page that opens CardContentsFragment for that page,
					// and only then closes the menu.
					if (cardInfoTab == CardInfoTab.CardHome) {
						dispatchBackPress(100L);
					} else {
						mPageController.getHomePageInstance()
								.setPendingAction(
										new OnHomePageActionListener() {

											@Override
											public void onAction() {
												runFragment(new CardContentsFragment(
														mPageController
																.getHomePageInstance()));
											}
										});

						dispatchBackPress();
					}
				}
				break;
			// After a restore, a success flag is written to the common preferences before the
			// operator resets its data and reloads the main view.
			case REQUEST_CODE_RECOVERY:
				// MainView도 Reset 해 주어야 한다
				PrefStore.Channel.COMMOM.put(mActivity, PrefStore.PrefKey.COMMON_IS_SHOW_RECOVERY_SUCCESS.getKey(), true);
				mOperator.resetData();
				mOperator.reloadMainView();
				
				break;
			// 65526 is the request code the Settings item passes to moveToMainMenuFragment, so
			// this branch handles the settings screen's answer; the home is refreshed only when
			// the result carries is_need_to_refresh_home set to true.
			case 65526:
				if (data != null) {
					boolean isNeedToRefresh = data.getBooleanExtra(
							"is_need_to_refresh_home", false);
					if (isNeedToRefresh) {
						
						// The refresh is queued on the home page rather than run now; when the
						// action fires it goes through the operator's executeAction if an operator
						// exists, and otherwise calls mPageController.refresh directly.
						mPageController
								.getHomePageInstance()
								.setPendingAction(
										new OnHomePageActionListener() {

											@Override
											public void onAction() {
												BaseFragmentListener a_BaseFragmentListener = new BaseFragmentListener() {

													@Override
													public void doAction() {
														mPageController.refresh();
													}
												};

												CardViewerOperator temp_operator = mPageController
														.getCardViewerOperator();

												if (temp_operator != null) {
													temp_operator
															.executeAction(a_BaseFragmentListener);
												} else {
													a_BaseFragmentListener
															.doAction();
												}
											}
										});
					}
				}
				break;
			}
			break;
		case Activity.RESULT_CANCELED:
			break;
		}
	}

	/**
	 * 데이터를 초기화 합니다.
	 */
	private void initData() {
		L.d();
		// Each newly created view gets its own manager instance, replacing the one made in
		// onAttach.
		mCardHomeDataManager = new CardHomeDataManager();
	}

	/**
	 * View 를 초기화 합니다.
	 */
	private void initView() {
		L.d();
		// Each init method caches views and wires listeners that resumeData reads later, such as
		// the backup view table and the notice badge, so all four must run before the first
		// onResume.
		initProfileView();
		initCardHomeView();
		initSettingView();
		initOtherView();
	}

	/**
	 * 프로필 View 를 초기화합니다.
	 */
	private void initProfileView() {
		mViewMainMenu.findViewById(R.id.llMainMenuProfile)
				.setOnClickListener(new ClickListener() {
					@Override
					public void onClicked(View v) {
						// Logged-in users open the profile screen for a result, which
						// onActivityResult turns into closing the menu or opening a tab;
						// logged-out users get the login flow with no result and a tracking event.
						if (mUserInfo.isLoggedIn()) {
							Intent intent = new Intent(mContext,
									LoginActivity.class);
							intent.putExtra("KEY_LOGIN_FRAGMENT_ID",
									LoginFragmentId.ID_LOGIN_FRAGMENT_PROFILE);
							// 100 equals REQUEST_CODE_PROFILE; started through the fragment, so
							// that the result comes back to onActivityResult here.
							startActivityForResult(intent, 100);
						} else {
							mActivity.startActivity(new Intent(mContext,
									LoginActivity.class));
							CardViewerEventTracker.sendEvent(mContext,
									CardViewerEventTracker.Event.EVENT_SIDE_LOGIN);
						}
					}
				});

		mIviewMainMenuProfileIcon = (ImageView) mViewMainMenu
				.findViewById(R.id.iviewMainMenuProfileIcon);
		mTviewMainMenuProfileName = (TextView) mViewMainMenu
				.findViewById(R.id.tviewMainMenuProfileName);
		mTviewMainMenuProfileAccount = (TextView) mViewMainMenu
				.findViewById(R.id.tviewMainMenuProfileAccount);

		Button b = (Button) mViewMainMenu
				.findViewById(R.id.btnMainMenuProfileClose);
		// The close button uses the shared click listener, which maps it to dispatchBackPress.
		b.setOnClickListener(mItemOnClickListener);
	}

	/**
	 * CardHome View 를 초기화합니다.
	 */
	private void initCardHomeView() {
		mLviewMainMenuCardHome = (ListView) mViewMainMenu
				.findViewById(R.id.lviewMainMenuCardHome);
		// The adapter starts empty; rows arrive in initCardHomeData on resume. Clicks, long clicks
		// and removals on rows come back through mCardHomeItemClickListener.
		mMainMenuCardHomeAdapter = new CardHomeListAdapter(mContext,
				mCardHomeItemClickListener);
		mLviewMainMenuCardHome.setAdapter(mMainMenuCardHomeAdapter);

		mViewMainMenuCardHomeAdd = mViewMainMenu
				.findViewById(R.id.llMainMenuCardHomeAdd);
		// The list starts outside edit mode, with the add row visible and the cancel/ok row
		// hidden, the same state setCardHomeEditMode(false) produces.
		mViewMainMenuCardHomeAdd.setVisibility(View.VISIBLE);
		mViewMainMenuCardHomeAdd.setOnClickListener(mItemOnClickListener);

		mViewMainMenuCardHomeCancelOk = mViewMainMenu
				.findViewById(R.id.llMainMenuCardHomeCancelOk);
		mViewMainMenuCardHomeCancelOk.setVisibility(View.GONE);

		Button btnMainMenuCardHomeCancel = (Button) mViewMainMenu
				.findViewById(R.id.btnMainMenuCardHomeCancel);
		Button btnMainMenuCardHomeOk = (Button) mViewMainMenu
				.findViewById(R.id.btnMainMenuCardHomeOk);

		btnMainMenuCardHomeCancel.setOnClickListener(mItemOnClickListener);
		btnMainMenuCardHomeOk.setOnClickListener(mItemOnClickListener);
	}

	/**
	 * 환경설정 View 를 초기화합니다.
	 */
	private void initSettingView() {
		// The backup row and its detail arrow are separate targets: the row starts a backup, while
		// the arrow opens the quick action menu with connection and account actions.
		mViewMainMenu.findViewById(R.id.llMainMenuSettingBackUp)
				.setOnClickListener(mItemOnClickListener);
		ImageView ivMainMenuSettingBackUpDetail = (ImageView) mViewMainMenu
				.findViewById(R.id.iviewMainMenuSettingBackUpDetail);
		ivMainMenuSettingBackUpDetail.setOnClickListener(mItemOnClickListener);
		mViewMainMenu.findViewById(R.id.llMainMenuSettingRecovery)
				.setOnClickListener(mItemOnClickListener);
		mViewMainMenu.findViewById(R.id.llMainMenuSettingSetting)
				.setOnClickListener(mItemOnClickListener);
	}

	/**
	 * 기타 View 를 초기화합니다.
	 */
	private void initOtherView() {
		mViewMainMenu.findViewById(R.id.llMainMenuOtherCardPlanetInfo)
				.setOnClickListener(mItemOnClickListener);
		mViewMainMenu.findViewById(R.id.llMainMenuOtherNotice)
				.setOnClickListener(mItemOnClickListener);

		// Fills the 2x2 view table from the id table, so [IDX_BACKUP][IDX_BACKUP_RECOVERY_ICON] is
		// the backup dot and [IDX_RECOVERY][IDX_BACKUP_RECOVERY_TITLE] the recovery title;
		// initSettingState and connectBlocking index it with these constants.
		for (int i = 0; i < mArrViewBackupRecovery.length; i++) {
			for (int j = 0; j < mArrViewBackupRecovery[i].length; j++) {
				mArrViewBackupRecovery[i][j] = (View) mViewMainMenu
						.findViewById(mBackupRecoveryId[i][j]);
			}
		}

		mIviewNoticeNewIcon = (ImageView) mViewMainMenu
				.findViewById(R.id.iviewMainMenuOtherNoticeNewIcon);
	}

	/**
	 * 데이터를 Resume 한다
	 */
	private void resumeData() {
		L.d();

		// These guards recreate the manager and user info if they are missing, so the refresh
		// below never works on null references.
		if (mCardHomeDataManager == null) {
			mCardHomeDataManager = new CardHomeDataManager();
		}

		if (mUserInfo == null) {
			mUserInfo = UserInfo.getInstance();
		}

		// 최신 공지사항 존재 여부 설정
		setLatestNoticeDate();

		// The notice request above only starts a network call and the badge is updated later in
		// its callback, so these steps do not wait for it.
		initUserProfile();
		initCardHomeData();
		initSettingState();
	}
	
	/**
	 * CardHome 데이터를 초기화합니다.
	 */
	private void initCardHomeData() {
		// Reloads homes from storage, drops the old row views, resizes the list to the new count
		// and rebinds; the height is computed from the manager's list, so loadHomeList must come
		// first.
		mCardHomeDataManager.loadHomeList();
		mLviewMainMenuCardHome.removeAllViewsInLayout();
		setCardHomeListHeight();
		mMainMenuCardHomeAdapter.setItems(mCardHomeDataManager.getHomeList());
		mMainMenuCardHomeAdapter.notifyDataSetChanged();
	}

	/**
	 * 프로필 정보를 초기화 합니다.
	 */
	private void initUserProfile() {
		// Logged-in users see their own picture, nickname and account, with the nickname and
		// account falling back to empty text when missing; logged-out users see the default icon
		// and a login prompt.
		if (mUserInfo.isLoggedIn()) {
			String url = mUserInfo.getProfileImageUrl();

			if (CommonUtils.isNotEmpty(url)) {
				INetworkManager mgr = (INetworkManager) CFWManagerFactory
						.getManager(40);
				// The picture loads asynchronously through Volley's ImageLoader, which can call
				// onResponse first with isImmediate true and a null bitmap when nothing is cached,
				// then again once the image arrives; an error leaves the icon as it is.
				mgr.getImageLoader().get(url, new ImageLoader.ImageListener() {
					@Override
					public void onResponse(ImageLoader.ImageContainer response,
							boolean isImmediate) {

						mIviewMainMenuProfileIcon.setImageBitmap(response
								.getBitmap());
					}

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
			}

			String common_name = mUserInfo.getNickname();
			String account = mUserInfo.getAccount();

			if (!CommonUtils.isNotEmpty(common_name)) {
				common_name = "";
			}

			mTviewMainMenuProfileName.setText(common_name);

			if (!CommonUtils.isNotEmpty(account)) {
				account = "";
			}

			mTviewMainMenuProfileAccount.setText(account);
			
		
		} else {
			mIviewMainMenuProfileIcon
					.setImageResource(R.drawable.cp_menu_profile_default);
			mTviewMainMenuProfileName.setText(R.string.common_login);
			mTviewMainMenuProfileAccount
					.setText(R.string.main_menu_login_hint);
		}

		
	}

	/**
	 * 환경설정 상태 정보를 초기화합니다.
	 */
	private void initSettingState() {
		// While a connection is in progress nothing changes, so the blink started by
		// connectBlocking keeps running; once connecting ends, the blink is cleared and the
		// enabled state recomputed.
		if(!mCardPlusBackupHelper.isConnecting()) {
			// Default Stop Animation
			mArrViewBackupRecovery[IDX_BACKUP][IDX_BACKUP_RECOVERY_ICON]
					.clearAnimation();

			if (mUserInfo.isLoggedIn()) {
				// Icon cells need both a Drive connection and support; title cells need support
				// only. For example, logged in, supported and not connected gives both titles
				// enabled and both icons disabled. Logged out disables all four views.
				for (int i = 0; i < mArrViewBackupRecovery.length; i++) {
					for (int j = 0; j < mArrViewBackupRecovery[i].length; j++) {
						if (j == IDX_BACKUP_RECOVERY_ICON
								&& !mCardPlusBackupHelper.isConnected()) {
							mArrViewBackupRecovery[i][j].setEnabled(false);
						} else {
							mArrViewBackupRecovery[i][j]
									.setEnabled(CardViewerOperator.isNotSupported() ? false
											: true);
						}
					}
				}
			} else {
				for (int i = 0; i < mArrViewBackupRecovery.length; i++) {
					for (int j = 0; j < mArrViewBackupRecovery[i].length; j++) {
						mArrViewBackupRecovery[i][j].setEnabled(false);
					}
				}
			}
		}
	}

	/**
	 * CardHome 리스트를 갱신합니다.
	 */
	private void reFreshCardHomeData() {
		// Unlike initCardHomeData this skips loadHomeList and shows the manager's in-memory list,
		// which is what the remove dialog needs right after deleteHome has changed it.
		mLviewMainMenuCardHome.removeAllViewsInLayout();
		setCardHomeListHeight();
		mMainMenuCardHomeAdapter.setItems(mCardHomeDataManager.getHomeList());
		mMainMenuCardHomeAdapter.notifyDataSetChanged();
	}

	/**
	 * 지정 위치의 Fragment를 오픈한다.
	 * 
	 * @param fragmentId
	 * @param bundle
	 */
	private void moveToMainMenuFragment(MainMenuFragmentId fragmentId,
			Bundle bundle) {
		// Opens MainMenuActivity on the requested screen with no result; the optional bundle
		// travels under KEY_MAIN_MENU_DATA_OBJECT.
		Intent intent = new Intent(mActivity, MainMenuActivity.class);
		intent.putExtra("KEY_MAIN_MENU_FRAGMENT_ID", fragmentId);

		if (bundle != null) {
			intent.putExtra(
					"KEY_MAIN_MENU_DATA_OBJECT", bundle);
		}

		mActivity.startActivity(intent);
	}

	/**
	 * 지정 위치의 Fragment를 오픈한다.
	 * 
	 * @param fragmentId
	 * @param bundle
	 * @param requestCode
	 */
	private void moveToMainMenuFragment(MainMenuFragmentId fragmentId,
			Bundle bundle, int requestCode) {
		// Same intent as the overload above, but started for a result, so the request code decides
		// which onActivityResult branch handles the answer.
		Intent intent = new Intent(mActivity, MainMenuActivity.class);
		intent.putExtra("KEY_MAIN_MENU_FRAGMENT_ID", fragmentId);

		if (bundle != null) {
			intent.putExtra(
					"KEY_MAIN_MENU_DATA_OBJECT", bundle);
		}

		// through the fragment, so that the result comes back to onActivityResult here
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Card Home 을 생성합니다.
	 * 로그인 상태는 최대 10개, 비로그인 상태는 3개 이상일 때 로그인 알림을 보여줍니다.
	 */
	private void createCardHome() {
		// The limit depends on login: a logged-in user with 10 or more homes gets an error popup,
		// a logged-out user with 3 or more gets the login alert, and anyone under the limit gets
		// the name dialog. For example, a logged-out user with 2 homes may create one more,
		// reaching 3, and the next attempt asks to log in.
		int homeCount = mCardHomeDataManager.getHomeCount();

		if (mUserInfo.isLoggedIn()) {
			if (homeCount >= 10) {
				new ExceptionPopup(
						mActivity.getString(R.string.main_menu_max_cardhome_error))
						.show(mActivity);
			} else {
				showCreateHomeDialog();
			}
		} else if (homeCount >= 3) {
			showLoginAlertDialog();
		} else {
			showCreateHomeDialog();
		}
	}

	/**
	 * Card Home 클릭 리스너 - CardHomeListAdapter
	 */
	CardHomeItemClickListener mCardHomeItemClickListener = new CardHomeItemClickListener() {

		/**
		 * CardHome 아이템 선택시 처리
		 */
		@Override
		public void onItemClick(int position, HomeInfo homeInfo) {
			// Selecting a home closes the menu and stores its id as the current home in the HOME
			// preferences channel; the same id is sent with the tracking event.
			dispatchBackPress();
			PrefStore.Channel.HOME.put(mActivity, PrefStore.PrefKey.HOME_CURRENT_HOME.getKey(),
					homeInfo.getId());
			
			CardViewerEventTracker.sendEvent(mContext, CardViewerEventTracker.Event.EVENT_SIDE_SELECTHOME_N, String.valueOf(homeInfo.getId()));
		}

		/**
		 * CardHome 롱 클릭 아이템 선택시 처리
		 */
		@Override
		public void onItemLongClick(int position, HomeInfo homeInfo) {
			// A long click enters edit mode once; copyItems snapshots the rows so
			// setEditedCardHomeData can later diff renames and removals against it. Further long
			// clicks in edit mode keep the first snapshot.
			if (!mMainMenuCardHomeAdapter.isEditMode()) {
				mOriginalCardHomeDataList = mMainMenuCardHomeAdapter.copyItems();
				setCardHomeEditMode(true);

				mMainMenuCardHomeAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * CardHome 아이템 삭제시
		 */
		@Override
		public void onItemRemove(int position, HomeInfo homeInfo) {
			// The default home can never be removed, and any other home only while more than
			// MIN_CARD_HOME_SIZE homes exist; with one home left the tap does nothing.
			if (homeInfo.getId() == mPageController.getDefaultHomeId()) {
				showToast(R.string.main_menu_prevent_remove_default_home_msg);
			} else if (mCardHomeDataManager.getHomeCount() > MIN_CARD_HOME_SIZE) {
				
				// The target is kept in a field because the confirm callback runs later, when the
				// user answers the dialog.
				mRemoveCardHome = homeInfo;

				String hintTitle = mContext.getResources().getString(
						R.string.main_menu_remove_card_home_title);

				// 삭제 확인 다이얼로그 노출
				View view = (View) CommonUtils.inflateView(mActivity,
						R.layout.home_dlg_simple);
				
				TextView alertMsg = (TextView) view.findViewById(R.id.dialog_simple_text);
				alertMsg.setText(mActivity.getString(R.string.main_menu_remove_card_home_content));
				
				DialogHelper.showDialog(
						mContext, 
						hintTitle, 
						view, 
						new DialogHelper.DialogButtonListener() {	
							@Override
							public void onConfirm() {
								// Confirming deletes the home in storage right away, even inside
								// edit mode, and redraws from the in-memory list. If it was the
								// current home, mIsHomeChanged is set so the Ok button later makes
								// the default home current.
								if (mRemoveCardHome != null) {
									long removeHomeId = mRemoveCardHome.getId();
									long currentHomeId = PrefStore.Channel.HOME.getLong(mActivity, PrefStore.PrefKey.HOME_CURRENT_HOME.getKey());
									
									if (mCardHomeDataManager
											.deleteHome(mContext, mRemoveCardHome)) {
										reFreshCardHomeData();
										// 삭제된 홈이 현재 홈일 경우 Refresh
										if (removeHomeId == currentHomeId) {
											mIsHomeChanged = true;
										}
									}
								}
							}
						});
			}
		}
	};

	/**
	 * 버튼 클릭 리스너
	 */
	View.OnClickListener mItemOnClickListener = new ClickListener() {
		@Override
		public void onClicked(View view) {
			// One listener serves every button here; each branch may set a tracking event, which
			// is sent once at the end. The not-supported early returns skip that event.
			CardViewerEventTracker.Event a_Event = null;
			int viewId = view.getId();
			
			if (viewId == R.id.btnMainMenuProfileClose) {
				// --------------------------- Profile ---------------------------

				// 닫기
				dispatchBackPress();
			} else if (viewId == R.id.llMainMenuCardHomeAdd) {
				// ------------------------ CardHome -----------------------------

				// Card Home 생성 아이템
				createCardHome();
				a_Event = CardViewerEventTracker.Event.EVENT_SIDE_CREATEHOME;
			} else if (viewId == R.id.llMainMenuSettingBackUp) {
				// -------------------------- Setting -----------------------------
				if(CardViewerOperator.isNotSupported()) {
					showToast(R.string.common_not_supported);
					return;
				}
				// 백업
				// Google Drive 백업 버튼을 Clicked 하였는지 여부를 판단
				mIsBackupBtnPressed = true;
				// 로그인 상태라면 백업폴더 생성 가능, 비 로그인의 경우 로그인 알림 노출
				if (mUserInfo.isLoggedIn()) {
					// mIsBackupBtnPressed, set just above, records which button led to the login
					// alert, so mLoginAlertDialogOnClickListener can send the backup or the
					// restore variant of its signup and login events.
					setBackUp();
				} else {
					showLoginAlertDialog();
				}
				
				a_Event = CardViewerEventTracker.Event.EVENT_SIDE_BACKUP;
			} else if (viewId == R.id.iviewMainMenuSettingBackUpDetail) {
				// 클라우드 백업 세부 진행 사항 버튼
				if(CardViewerOperator.isNotSupported()) {
					showToast(R.string.common_not_supported);
					return;
				}
				
				// 클라우드 백업 세부 사항 설정
				if (mUserInfo.isLoggedIn()) {
					// The detail menu opens only for logged-in users; a logged-out tap does
					// nothing and sends no event.
					showBackUpDetailQuickAction(view);
				}
			} else if (viewId == R.id.llMainMenuSettingRecovery) {
				// 복원
				// Google Drive 복원 버튼을 Clicked 하였는지 여부를 판단
				// 백업 버튼 또는 초기 구글 드라이브 연결 때문에 사용
				if(CardViewerOperator.isNotSupported()) {
					showToast(R.string.common_not_supported);
					return;
				}
				
				mIsBackupBtnPressed = false;

				// 로그인 상태라면 백업된 폴더에 대해 복원이 가능, 비 로그인의 경우 로그인 알림 노출
				if (mUserInfo.isLoggedIn()) {
					// Restore follows the same connection states as setBackUp: a toast while
					// connecting, the recovery screen for a result once connected, and a new
					// connection attempt otherwise; the recovery answer is handled under
					// REQUEST_CODE_RECOVERY.
					if (mCardPlusBackupHelper.isConnecting()) {
						showToast(mActivity
								.getString(R.string.common_backup_connecting));
					} else if (mCardPlusBackupHelper.isConnected()) {
						moveToMainMenuFragment(
								MainMenuFragmentId.ID_MAIN_MENU_FRAGMENT_RECOVERY,
								null, REQUEST_CODE_RECOVERY);
					} else {
						connectBlocking();
					}
				} else {
					showLoginAlertDialog();
				}
				a_Event = CardViewerEventTracker.Event.EVENT_SIDE_RESTORE;
			} else if (viewId == R.id.llMainMenuSettingSetting) {
				// 환경 설정
				moveToMainMenuFragment(
						MainMenuFragmentId.ID_MAIN_MENU_FRAGMENT_SETTING, null,
						65526);
			} else if (viewId == R.id.llMainMenuOtherNotice) {
				// 공지 사항
				PrefStore.Channel.COMMOM.put(mContext,
						PrefStore.PrefKey.COMMON_NOTICE_UPDATE_DATE.getKey(),
						CommonUtils.getCurrentTime());
				// The time saved just above marks the last notice visit; compareLatestNoticeDate
				// compares the server date with it to decide whether to show the new badge.
				moveToMainMenuFragment(
						MainMenuFragmentId.ID_MAIN_MENU_FRAGMENT_NOTICE, null);
				
				a_Event = CardViewerEventTracker.Event.EVENT_SIDE_NOTICE;
			} else if (viewId == R.id.llMainMenuOtherCardPlanetInfo) {
				// 카드 유니버스 정보
				moveToMainMenuFragment(
						MainMenuFragmentId.ID_MAIN_MENU_FRAGMENT_CARDPLUS_INFO,
						null);
				
				a_Event = CardViewerEventTracker.Event.EVENT_SIDE_INFO;
			} else if (viewId == R.id.btnMainMenuCardHomeCancel) {
				// 편집 취소
				CommonUtils.hideKeyboard(mContext, view);
				
				// Cancel leaves edit mode and reloads homes from storage, dropping edits held only
				// in the adapter; homes deleted through the remove dialog stay deleted because
				// that dialog writes to storage at once. The home page list is reloaded to match.
				setCardHomeEditMode(false);
				initCardHomeData();
				mPageController.getHomePageInstance().reloadHomeList();
			} else if (viewId == R.id.btnMainMenuCardHomeOk) {
				// 편집 완료
				CommonUtils.hideKeyboard(mContext, view);
				
				// If the current home was deleted during editing, the default home becomes current
				// before saving, and the flag is reset so the next edit starts clean.
				if (mIsHomeChanged) {
					PrefStore.Channel.HOME.put(mActivity, PrefStore.PrefKey.HOME_CURRENT_HOME.getKey(),
							mPageController.getDefaultHomeId());
					mPageController.getHomePageInstance().moveToCurrentHome();
					mIsHomeChanged = false;
				}
				// updateCardHomeName passes each row view to the adapter first, so whatever it
				// copies into the items is in place when setEditedCardHomeData compares them with
				// the snapshot; initCardHomeData then reloads the saved result from storage.
				updateCardHomeName();
				setCardHomeEditMode(false);
				setEditedCardHomeData();
				initCardHomeData();
				mPageController.getHomePageInstance().reloadHomeList();
			}
			
			if(a_Event != null) {
				CardViewerEventTracker.sendEvent(mContext, a_Event);
			}
		}
	};

	/**
	 * 로그인 화면 이동 관련 클릭 처리
	 */
	View.OnClickListener mLoginAlertDialogOnClickListener = new ClickListener() {
		@Override
		public void onClicked(View view) {
			CardViewerEventTracker.Event a_Event = null;
			// Each of the three buttons, including the skip text that has no branch below, first
			// dismisses and clears the alert dialog; skip does nothing else and sends no event.
			mECustomDialog.dismiss();
			mECustomDialog = null;

			int viewId = view.getId();

			// Join opens the login activity on its main fragment and Login on its selection
			// fragment; the event variant depends on mIsBackupBtnPressed, set by the backup or
			// restore click that showed this alert.
			if (viewId == R.id.btnLoginAlertDlgJoin) {
				// 회원 가입 이동
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("KEY_LOGIN_FRAGMENT_ID",
						LoginFragmentId.ID_LOGIN_FRAGMENT_MAIN);
				mContext.startActivity(intent);
				
				if(mIsBackupBtnPressed) {
					a_Event = CardViewerEventTracker.Event.EVENT_SIDE_BACKUP_SIGNUP;
				} else {
					a_Event = CardViewerEventTracker.Event.EVENT_SIDE_RESTORE_SIGNUP;
				}
			} else if (viewId == R.id.btnLoginAlertDlgLogin) {
				// 로그인 화면 이동
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("KEY_LOGIN_FRAGMENT_ID",
						LoginFragmentId.ID_LOGIN_FRAGMENT_SELECTION);
				mContext.startActivity(intent);
				
				if(mIsBackupBtnPressed) {
					a_Event = CardViewerEventTracker.Event.EVENT_SIDE_BACKUP_LOGIN;
				} else {
					a_Event = CardViewerEventTracker.Event.EVENT_SIDE_RESTORE_LOGIN;
				}
			}
			
			if(a_Event != null) {
				CardViewerEventTracker.sendEvent(mContext, a_Event);
			}
		}
	};

	/**
	 * 백업 세부 메뉴 아이템 클릭 리스너
	 */
	QuickActionMenu.OnActionItemClickListener mBackUpDetailOnActionItemClickListener = new QuickActionMenu.OnActionItemClickListener() {
		@Override
		public void onItemClick(QuickActionMenu source, int position, int actionId) {
			CardViewerEventTracker.Event a_Event = null;
			// The action is read from the item at the clicked position, so the KEY_BACKUP_DETAIL
			// values set on the items in showBackUpDetailQuickAction drive the switch.
			QuickActionItem actionItem = mBackUpQuickAction.getActionItem(position);
			
			switch (actionItem.getActionId()) {
			// 백업 계정 초기화 (클라우드 내에서 로그아웃 처리)
			case KEY_BACKUP_DETAIL_DISCONNECT: {
				// This item is titled disconnect when connected and connect otherwise, so it
				// either clears the Drive account, removing the backup account from UserInfo only
				// when clearAccount returns true, or starts a connection.
				if (mCardPlusBackupHelper.isConnected()) {
					if (mCardPlusBackupHelper.clearAccount()) {
						UserInfo.getInstance().setBackupAccount(null);
						showToast(mActivity
								.getString(R.string.fragment_backup_accoaunt_clear_complete));
					}
					
				} else {
					connectBlocking();
				}
				
				a_Event = CardViewerEventTracker.Event.EVENT_SIDE_BACKUP_DISCONNECT;
				break;
			}
			// SDK 계정 선택창
			case KEY_BACKUP_DETAIL_ACCOUNT: {
				// Hands the account picker to the backup helper, which needs the activity to show
				// it.
				mCardPlusBackupHelper.selectAccount(mActivity);
				a_Event = CardViewerEventTracker.Event.EVENT_SIDE_BACKUP_SELECTACCOUNT;
				break;
			}
			// Google Drive 접속 상태
			case KEY_BACKUP_DETAIL_STATE:
				// The state row only shows the connection text; tapping it does nothing and sends
				// no event.
				break;
			}
			
			if(a_Event != null) {
				CardViewerEventTracker.sendEvent(mContext, a_Event);
			}
		}
	};

	/**
	 * 리스트 사이즈를 설정합니다.
	 */
	private void setCardHomeListHeight() {
		// The list is made exactly as tall as all its rows, so it does not scroll by itself. For
		// example, 4 homes with a 60px item height give a 240px list. The layout params must be
		// LinearLayout params, or the cast fails.
		float itemHeight = getResources()
				.getDimension(
						R.dimen.dimen_main_menu_card_home_item_layout_height);

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLviewMainMenuCardHome
				.getLayoutParams();
		layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		layoutParams.height = (int) (itemHeight * mCardHomeDataManager.getHomeList()
				.size());
		mLviewMainMenuCardHome.setLayoutParams(layoutParams);
	}

	/**
	 * 클라우드 플러스 백업을 생성합니다.
	 */
	private void setBackUp() {
		// A connecting helper shows a toast, a running backup shows another, a connected idle
		// helper opens the file name dialog, and a disconnected helper starts connecting with the
		// blinking icon.
		if (mCardPlusBackupHelper.isConnecting()) {
			showToast(mActivity.getString(R.string.common_backup_connecting));
		} else if (mCardPlusBackupHelper.isConnected()) {
			if (mCardPlusBackupHelper.isBackingUp()) {
				showToast(mActivity.getString(R.string.common_backup_of));
			} else {
				showCreateBackupFileDialog();
			}
		} else {
			connectBlocking();
		}
	}

	/**
	 * 컨텐츠 홈생성 다이얼로그를 보여줍니다.
	 */
	private void showCreateHomeDialog() {

		// Custom Card 팝업 UI 오픈
		View view = (View) CommonUtils.inflateView(mActivity,
				R.layout.view_content_create_card_home);
		// Declared final so the confirm callback can read the typed name.
		final EditText et = (EditText) view
				.findViewById(R.id.etviewCreateCardHom);

		mECustomDialog = new CustomDialog(mActivity,
				mActivity.getString(R.string.create_card_home_dlg_title), view,
				new ECustomDialogListener() {

					@Override
					public void onCancel() {
						mECustomDialog.dismiss();
						mECustomDialog = null;
					}

					@Override
					public void onConfirm() {

						// An empty name keeps the dialog open and adds nothing; a non-empty one is
						// added, the list is reloaded from storage, and the menu is closed.
						String name = et.getText().toString();
						if (CommonUtils.isNotEmpty(name)) {
							mECustomDialog.dismiss();
							mECustomDialog = null;

							mCardHomeDataManager.addHome(name);
							initCardHomeData();
							dispatchBackPress(100L);
						}
					}
				});
		mECustomDialog.setOutsideCancelable(true);
		mECustomDialog.showDialog(mActivity, null);
	}

	/**
	 * 클라우드 플러스 백업 생성 다이얼로그를 보여줍니다.
	 */
	private void showCreateBackupFileDialog() {
		// Custom Card 팝업 UI 오픈
		View view = (View) CommonUtils.inflateView(mActivity,
				R.layout.view_content_create_backup_file);
		final TextView tviewBackupFileDate = (TextView) view
				.findViewById(R.id.tviewBackupFileDate);
		final EditText etviewBackupFileName = (EditText) view
				.findViewById(R.id.etviewBackupFileName);

		// The date string is split at the slash into date and time: with BACKUP_FILE_DATE_FORMAT
		// the first part is yyyy:MM:dd and the second HH:mm. The dialog shows them joined by a
		// space, while mCurrentDate joins them by a colon. Two parts are required; a string
		// without a slash would throw on dateTime[1].
		String currentDate = CommonUtils.getCurrentDate(mActivity,
				BACKUP_FILE_DATE_FORMAT);
		String[] dateTime = currentDate.split(WORD_SPLIT_DATE);
		tviewBackupFileDate.setText(String.format(mDateFormat, dateTime[0],
				dateTime[1]));

		// 데이터 레이어에서 사용할 데이터를 동일하게 처기 위해
		mCurrentDate = String.format(mSaveDateFormat, dateTime[0], dateTime[1]);

		mECustomDialog = new CustomDialog(mActivity,
				mActivity.getString(R.string.create_backup_file_title), view,
				new ECustomDialogListener() {
					@Override
					public void onCancel() {
						mECustomDialog.dismiss();
						mECustomDialog = null;
					}

					@Override
					public void onConfirm() {
						// The dialog closes before the backup starts, whatever the outcome. An
						// empty name or exactly cardbackup becomes cardbackup_ followed by
						// mCurrentDate, captured when the dialog opened; any other name is used as
						// typed.
						mECustomDialog.dismiss();
						mECustomDialog = null;
						String fileName = etviewBackupFileName.getText()
								.toString();

						// 입력이 없거나 기본 이름인 경우 날짜를 붙인 이름 사용
						if (CommonUtils.isNotEmpty(fileName)
								&& !fileName.equals("cardbackup")) {
							fileName = "" + fileName;
						} else {
							fileName = "cardbackup_" + mCurrentDate;
						}

						// Backup needs contract info; when it is empty an error popup appears and
						// no backup runs. Otherwise the outcome arrives later as a success or
						// failure toast.
						String strContractInfo = CardContractManager.getInstance()
								.getContractInfo();

						if (CommonUtils.isNotEmpty(strContractInfo)) {
							mCardPlusBackupHelper.backup(fileName,
									strContractInfo,
									new OnBackupResultListener() {
										@Override
										public void onSuccess(DriveId driveId) {
											showToast(mActivity
													.getString(R.string.common_backup_success));
										}

										@Override
										public void onFailure() {
											showToast(mActivity
													.getString(R.string.common_backup_fail));
										}
									});
						} else {
							new ExceptionPopup(
									mActivity
											.getString(R.string.common_backup_of_fail))
									.show(mActivity);
						}
					}
				});

		mECustomDialog.showDialog(mActivity, null);
	}

	/**
	 * 로그인 알림 다이얼로그를 보여줍니다.
	 */
	private void showLoginAlertDialog() {
		// Custom Card 팝업 UI 오픈
		View content = (View) CommonUtils.inflateView(mActivity,
				R.layout.view_contnet_login_alert);
		// Join, Login and the skip text share mLoginAlertDialogOnClickListener, which dismisses
		// mECustomDialog; the dialog itself gets no listener, so that field must hold this dialog
		// when a button is clicked.
		Button btnJoin = (Button) content
				.findViewById(R.id.btnLoginAlertDlgJoin);
		btnJoin.setOnClickListener(mLoginAlertDialogOnClickListener);

		Button btnLogin = (Button) content
				.findViewById(R.id.btnLoginAlertDlgLogin);
		btnLogin.setOnClickListener(mLoginAlertDialogOnClickListener);

		TextView tviewSkip = (TextView) content
				.findViewById(R.id.tviewLoginAlertDlgSkip);
		tviewSkip.setOnClickListener(mLoginAlertDialogOnClickListener);

		mECustomDialog = new CustomDialog(mActivity,
				mActivity.getString(R.string.login_alert_dlg_title), content,
				null);
		mECustomDialog.setOutsideCancelable(true);
		mECustomDialog.showDialog(mActivity, null);
	}

	/**
	 * Account 사용자 계정 정보 화면
	 * 
	 * @param listAccount
	 */
	private void showSelectAccountDialog(ArrayList<AccountInfo> listAccount) {
		// Either callback closes and clears the dialog. Choosing the entry whose name equals the
		// add-account string opens the system add-account settings; any other choice only closes
		// the dialog.
		mSelectAccountDialog = new SelectAccountDialog(mContext, listAccount,
				new OnSelectAccountListener() {
					@Override
					public void onCancel() {
						if (mSelectAccountDialog != null) {
							mSelectAccountDialog.dismiss();
							mSelectAccountDialog = null;
						}

					}

					@Override
					public void onAccountSelected(int position, AccountInfo accountInfo) {
						if (mSelectAccountDialog != null) {
							mSelectAccountDialog.dismiss();
							mSelectAccountDialog = null;
						}

						if (accountInfo.getName().equals(
								mContext.getString(R.string.login_select_add_account))) {
							Intent intent = new Intent(
									Settings.ACTION_ADD_ACCOUNT);
							mContext.startActivity(intent);
						}
					}
				});
		mSelectAccountDialog.show();
	}

	/**
	 * 클라우드 플러스 백업 세무 상세 정보를 위한 액션을 설정합니다.
	 * @param view
	 */
	private void showBackUpDetailQuickAction(View view) {
		// Placement is worked out for SIZE_BACKUP_QUICK_ACTION_ITEM rows. The state text and the
		// action title both follow the current connection: connected gives a connected state and a
		// disconnect action, otherwise a not-connected state and a connect action.
		boolean isAboutTop = isTopAboutQuickActionView(view,
				SIZE_BACKUP_QUICK_ACTION_ITEM);
		String title = mContext.getString(R.string.main_menu_backup_detail_account);
		String connectionTitle;
		String connectionButtonTitle;

		// Google Drive 연결 여부
		if (mCardPlusBackupHelper.isConnected()) {
			connectionTitle = mActivity
					.getString(R.string.main_menu_google_drive_connected);
			connectionButtonTitle = mContext.getResources().getString(
					R.string.main_menu_backup_detail_disconnect);
		} else {
			connectionTitle = mActivity
					.getString(R.string.main_menu_google_drive_not_connected);
			connectionButtonTitle = mActivity
					.getString(R.string.main_menu_google_drive_connect);
		}

		QuickActionItem connect = new QuickActionItem(KEY_BACKUP_DETAIL_STATE,
				connectionTitle, null);
		QuickActionItem disconnect = new QuickActionItem(
				KEY_BACKUP_DETAIL_DISCONNECT, connectionButtonTitle, null);
		QuickActionItem accountSettup = new QuickActionItem(
				KEY_BACKUP_DETAIL_ACCOUNT, title, null);

		// The popup background matches the placement: the up drawable when shown above the view,
		// the down drawable when below.
		int backgroundId = isAboutTop ? R.drawable.cp_btn_menu_up_detai_popup
				: R.drawable.cp_btn_menu_down_detai_popup;
		mBackUpQuickAction = new QuickActionMenu(mContext, isAboutTop,
				R.layout.quick_action_backup, backgroundId,
				R.layout.quick_action_backup_item);
		mBackUpQuickAction.setOnActionItemClickListener(mBackUpDetailOnActionItemClickListener);

		// Items are added in opposite orders for the two placements: above the view the state row
		// comes last, below it the state row comes first.
		if (isAboutTop) {
			mBackUpQuickAction.addActionItem(disconnect);
			mBackUpQuickAction.addActionItem(accountSettup);
			mBackUpQuickAction.addActionItem(connect);
		} else {
			mBackUpQuickAction.addActionItem(connect);
			mBackUpQuickAction.addActionItem(disconnect);
			mBackUpQuickAction.addActionItem(accountSettup);
		}

		mBackUpQuickAction.show(view);
	}

	/**
	 * 카드 홈 편집 상태 설정
	 * @param enable
	 */
	private void setCardHomeEditMode(boolean enable) {
		// Edit mode swaps the add row for the cancel/ok row and back, and tells the adapter to
		// render rows in the matching mode.
		if (enable) {
			mViewMainMenuCardHomeAdd.setVisibility(View.GONE);
			mViewMainMenuCardHomeCancelOk.setVisibility(View.VISIBLE);
		} else {
			mViewMainMenuCardHomeAdd.setVisibility(View.VISIBLE);
			mViewMainMenuCardHomeCancelOk.setVisibility(View.GONE);
		}

		mMainMenuCardHomeAdapter.setEditMode(enable);
	}

	/**
	 * Quick Action 을 View 상단에 표시해야 하는지 판단합니다.
	 * @param view
	 * @param itemCount
	 * @return 하단 영역이 부족하면 true
	 */
	private boolean isTopAboutQuickActionView(View view, int itemCount) {
		// Returns false when all rows fit between the view's top edge on screen and the screen
		// bottom, true otherwise. For example, 3 rows of 100px from a view at y=1700 end at 2000;
		// on a 1920px-high screen they do not fit, so the menu goes above.
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowService = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		windowService.getDefaultDisplay().getMetrics(metrics);

		// 화면 하단 영역이 부족할 경우 상단으로 위치 변경
		if (metrics != null) {
			int itemHeight = (int) getResources()
					.getDimension(
							R.dimen.dimen_main_menu_quick_action_backup_layout_height);

			int[] location = new int[2];
			view.getLocationOnScreen(location);

			int viewBottomLocation = itemHeight * itemCount + location[1];

			if ((metrics.heightPixels) > viewBottomLocation) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Google드라이브 연동 시작
	 */
	private void connectBlocking() {
		// The backup dot is enabled and made to blink while the helper connects; initSettingState
		// clears the blink once the helper reports through mLinkListener that it is no longer
		// connecting.
		mArrViewBackupRecovery[IDX_BACKUP][IDX_BACKUP_RECOVERY_ICON]
				.setEnabled(true);
		mArrViewBackupRecovery[IDX_BACKUP][IDX_BACKUP_RECOVERY_ICON]
				.startAnimation(mEffecter.getBlinkAnimation());

		mCardPlusBackupHelper.connect(mActivity);
	}

	/**
	 * 카드 홈 편집 데이터 설정
	 */
	private void setEditedCardHomeData() {
		// Nothing happens unless a long click took a snapshot. Each original home is matched by id
		// against the adapter's current items: a changed name is saved with updateHome, and a home
		// with no match is deleted. For example, originals {1: A, 2: B} against edited {1: A2}
		// update home 1 and delete home 2. Only the snapshot is walked, and it is cleared
		// afterwards.
		if (mOriginalCardHomeDataList != null) {
			HomeInfo orgHomeInfo;
			ArrayList<HomeInfo> homeList = mMainMenuCardHomeAdapter.getItems();

			for (Iterator iterator = mOriginalCardHomeDataList.iterator(); iterator
					.hasNext();) {
				orgHomeInfo = (HomeInfo) iterator.next();
				boolean isNoneMatched = true;

				for (HomeInfo newHomeInfo : homeList) {
					if (newHomeInfo.getId() == orgHomeInfo.getId()) {
						isNoneMatched = false;
						if (!newHomeInfo.getName().equals(orgHomeInfo.getName())) {
							mCardHomeDataManager.updateHome(newHomeInfo);
						}
						break;
					}
				}

				if (isNoneMatched) {
					mCardHomeDataManager.deleteHome(mContext,
							orgHomeInfo);
				}
			}

			// 클린
			mOriginalCardHomeDataList = null;
		}
	}

	/**
	 * 카드 홈 이름을 업데이트 합니다.
	 */
	private void updateCardHomeName() {
		// Each row view currently attached to the list is passed to the adapter; a row that throws
		// is logged and skipped, so one bad row does not stop the others.
		for (int i = 0; i < mLviewMainMenuCardHome.getChildCount(); i++) {
			View homeView;
			try {
				homeView = mLviewMainMenuCardHome.getChildAt(i);
				if (homeView != null) {
					mMainMenuCardHomeAdapter.updateItemName(homeView);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 에러메시지를 설정합니다.
	 * 
	 * @param errorMessage
	 */
	private void setAlertErrorMessage(String errorMessage) {
		
		// Shows errorMessage in the simple dialog layout under the error title, with a single Ok
		// button whose confirm callback is empty.
		View view = (View) CommonUtils.inflateView(mActivity,
				R.layout.home_dlg_simple);
		
		TextView alertMsg = (TextView) view.findViewById(R.id.dialog_simple_text);
		alertMsg.setText(errorMessage);
		
		String strTitle = mActivity
				.getString(R.string.popup_dialog_error_title);

		DialogHelper.showDialog(mActivity,
				strTitle, 
				view, 
				new DialogHelper.DialogButtonListener(
						mActivity.getString(R.string.popup_dialog_exit_ok)) {
					
					@Override
					public void onConfirm() {
					}
				});
	}

	/**
	 * 마지막 업데이트된 공지사항을 요청합니다.
	 */

	private void setLatestNoticeDate() {
		// The badge is hidden first and only shown again by a successful response, so a failed or
		// slow request leaves it hidden.
		mIviewNoticeNewIcon.setVisibility(View.GONE);

		RequestLatestupdatedateObject a_RequestLatestupdatedateObject = new RequestLatestupdatedateObject();
		a_RequestLatestupdatedateObject.setLanguage(CommonUtils.getLanguage(mActivity));

		requestLatestNoticeDate(a_RequestLatestupdatedateObject);
	}

	/**
	 * 최신 공지사항 확인
	 * @param latestNoticeDate
	 */
	private void compareLatestNoticeDate(String latestNoticeDate) {
		// An empty date leaves the badge as it is. Otherwise the server value is parsed as a long
		// and compared with the time stored when the notice screen was last opened, and an equal
		// or newer value shows the badge. For example, 1500 against a stored 1200 shows it, while
		// 1100 hides it. A non-numeric value throws NumberFormatException.
		if (CommonUtils.isNotEmpty(latestNoticeDate)) {
			if (Long.parseLong(latestNoticeDate) >= PrefStore.Channel.COMMOM
					.getLong(mContext,
							PrefStore.PrefKey.COMMON_NOTICE_UPDATE_DATE.getKey())) {
				mIviewNoticeNewIcon.setVisibility(View.VISIBLE);
			} else {
				mIviewNoticeNewIcon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 공지사항 데헤이터를 호출합니다.
	 * @param a_RequestLatestupdatedateObject
	 */
	private void requestLatestNoticeDate(
			RequestLatestupdatedateObject a_RequestLatestupdatedateObject) {
		// The request carries the device language; a response counts only when it is a
		// ResponseNoticeLatestUpdateDateObject whose result equals ResultCode.SUCCESS, and a
		// network error is only logged.
		ApiClient.getInstance().requestNoticeLatestUpdateDate(a_RequestLatestupdatedateObject,
				new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						handleResponse((JsonParsableObject) response);
					}

					public void handleResponse(JsonParsableObject jsonParsableObject) {
						if (jsonParsableObject != null) {
							if (jsonParsableObject instanceof ResponseNoticeLatestUpdateDateObject) {
								ResponseNoticeLatestUpdateDateObject a_ResponseNoticeUpdateDateObject = (ResponseNoticeLatestUpdateDateObject) jsonParsableObject;
								if (a_ResponseNoticeUpdateDateObject.mResult == ResultCode.SUCCESS
										.getCode()) {
									compareLatestNoticeDate(a_ResponseNoticeUpdateDateObject.mUpdate_date);
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						L.e(volleyError.getMessage());
					}
				});
	}

	/**
	 * 좌측 메뉴 닫기 등
	 * 
	 */
	public interface MainMenuItemSelectedListener {
		void onMainMenuClose();

		void onMainMenuCardHomeItemSelected(int position);
	}

	/**
	 * 메인 메뉴 실행 상태 확인
	 * 
	 */
	public interface MainMenuFragmentListener {
		/**
		 * Single no-argument callback; mLinkListener implements it and is registered through
		 * CardBackupHelper.setStateListener to refresh the backup state.
		 */
		void doAction();
	}
}
