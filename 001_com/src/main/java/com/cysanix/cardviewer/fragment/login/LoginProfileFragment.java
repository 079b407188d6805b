/*
 * Shows the signed-in user's profile (photo, nickname, email, introduction) above a three-page
 * pager of card-home, owned-card and new-card summaries, each page with a tab and an action
 * button. Counts come from three places: the card-home count from CardHomeDataManager when the
 * view is created, the owned-card count from the operator at attach time, and the total card count
 * from a network request sent on every resume. The new-card count is derived from the last two.
 * Tab clicks, pager swipes and resume all set mCurCardInfoTab and call
 * CardTabController.selectTab, so the highlighted tab matches the visible page. The action buttons
 * open a create-home dialog, open an email draft, or finish the host LoginActivity with the chosen
 * tab as the result.
 */
package com.cysanix.cardviewer.fragment.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.model.GraphUser;
import com.kakao.UserProfile;
import com.cysanix.cardviewer.CardViewerOperator;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.activity.LoginActivity;
import com.cysanix.cardviewer.constant.LoginConstants.CardInfoTab;
import com.cysanix.cardviewer.constant.LoginConstants.ErrorCode;
import com.cysanix.cardviewer.constant.LoginConstants.LoginFragmentId;
import com.cysanix.cardviewer.constant.ResultCode;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.controller.data.CardHomeDataManager;
import com.cysanix.cardviewer.dialog.CustomDialog;
import com.cysanix.cardviewer.flurry.CardViewerEventTracker;
import com.cysanix.cardviewer.listener.ClickListener;
import com.cysanix.cardviewer.data.UserInfo;
import com.cysanix.cardviewer.network.ApiClient;
import com.cysanix.cardviewer.network.data.response.ResponseCardTotalcountObject;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cfw.volley.JsonParsableObject;

import java.util.ArrayList;

public class LoginProfileFragment extends LoginBaseFragment {

	/**
	 * Resource ids per tab: each row is one tab, with column 0 its title TextView and column 1 its
	 * underline strip. Rows are read back by CardInfoTab.getIndex(), so the row order must match
	 * those indices.
	 */
	final private int[][] mArrCardInfoTabId = {{R.id.tviewLoginProfileTabCardHome, R.id.iviewLoginProfileTabCardHomeStrip},
													   {R.id.tviewLoginProfileTabInCard, R.id.iviewLoginProfileTabInCardStrip},
													   {R.id.tviewLoginProfileTabNewCard, R.id.iviewLoginProfileTabNewCardStrip}};
	/**
	 * Column of mArrCardInfoTabId and mArrCardInfoTabView that holds the title TextView; column 1
	 * holds the strip.
	 */
	final private int IDX_CARD_INFO_TAB_NAME = 0; 
	
	/**
	 * Views found for mArrCardInfoTabId, in the same 3 x 2 shape. They are filled in
	 * initContentTab, so every slot is null until onCreateView has run.
	 */
	private View mArrCardInfoTabView[][] = new View[mArrCardInfoTabId.length][mArrCardInfoTabId[0].length];
	/**
	 * Resolved color value, not a resource id. It is set in onAttach, before any view or
	 * CardTabController reads it.
	 */
	private int mHomeColor;
	
	//View 및 Data
	private CustomDialog mECustomDialog;
	private UserInfo mUserInfo;
	private CardHomeDataManager mCardHomeDataManager;
	private View mLoginProfileView;
	private View mCardTabView;
	private ImageView mIviewPhoto;
	private TextView mTviewNickname;
	private TextView mTviewEmail;
	private TextView mTviewIntroduction;
	private ArrayList<CardInfoTab> mListContent;
	private ContentPageChangeListener mContentPageChangeListener;
	private CardTabController mCardInfoTabOnClickListener;
	private ContentAdapter mContentAdapter;
	private ViewPager mPagerContent;
	
	/**
	 * These counts drive the tab titles and the page texts. mTotalCardSize stays 0 until the
	 * total-count response arrives, and mNewCardSize is total minus owned, floored at 0.
	 */
	private int mCardHomeSize = 0;
	private int mHaveCardSize = 0;
	private int mTotalCardSize = 0;
	private int mNewCardSize = 0;
	/**
	 * Tab of the page currently on screen; the shared action-button listener reads it to decide
	 * what a click does.
	 */
	private CardInfoTab mCurCardInfoTab;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Done in onAttach because onAttach runs before onCreateView, where CardTabController
		// copies this color as its unselected strip color.
		mHomeColor = activity.getResources().getColor(PageController.getInstance().getHomeColor(activity));
		
		// 나의 카드수를 표시하기 위해 가져온다
		CardViewerOperator cardViewerOperator = PageController.getInstance().getCardViewerOperator();
		// With no operator the owned count stays 0, which selects the below-average texts on the
		// owned-card page.
		if (cardViewerOperator != null) {
			mHaveCardSize = cardViewerOperator.getHaveCardSize();			
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup arg1, Bundle aSavedInstanceState) {
		
		mRootView = inflater.inflate(R.layout.fragment_login_profile, arg1, false);
		mLoginProfileView = mRootView.findViewById(R.id.LoginProfile);
		mCardTabView = mRootView.findViewById(R.id.LoginProfile_tab);
		// Must be built after inflation, because its constructor looks up the tab views in
		// mRootView.
		mCardInfoTabOnClickListener = new CardTabController();
		
		// Data comes first, since initContent hands mListContent to the adapter and the tab titles
		// use mCardHomeSize.
		initData();
		
		initView();
		
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every return to the fragment. It refreshes the profile and counts and moves the
		// pager back to the card-home page.
		resumeData();
	}

	@Override
	public boolean onFragmentBackPressed() {
		return false;
	}

	/**
	 * Fixes the page order: pager position i shows mListContent.get(i), and setContnetData assumes
	 * that position equals each tab's getIndex().
	 */
	private void initData() {
		mUserInfo = UserInfo.getInstance();
		mListContent = new ArrayList<CardInfoTab>();
		mListContent.add(CardInfoTab.CardHome);
		mListContent.add(CardInfoTab.HaveCard);
		mListContent.add(CardInfoTab.NewCard);
		
		mCardHomeDataManager = new CardHomeDataManager();
		// The home count is read only here. A home added through the dialog is not recounted,
		// because the activity is finished right after it is added.
		mCardHomeDataManager.loadHomeList();
		mCardHomeSize = mCardHomeDataManager.getHomeCount();
	}
	
	private void initView() {
		
		initTitleBarView();
		initProfileView();
		initContentView();
		
		setComponentColor();
	}
	
	private void initTitleBarView() {
		((ImageView)mRootView.findViewById(R.id.iviewLoginProfileInfoTitleBarClose)).setOnClickListener(mButtonOnClickListener);
		((ImageView)mRootView.findViewById(R.id.iviewLoginProfileInfoTitleBarEdit)).setOnClickListener(mButtonOnClickListener);
	}
	
	private void initProfileView() {
		mIviewPhoto = (ImageView)mRootView.findViewById(R.id.iviewLoginProfilePhoto);
		
		mTviewNickname = (TextView)mRootView.findViewById(R.id.tviewLoginProfileNickname);
		mTviewEmail = (TextView)mRootView.findViewById(R.id.tviewLoginProfileEmail);
		mTviewIntroduction = (TextView)mRootView.findViewById(R.id.tviewLoginProfileIntroduction);
	}
	
	private void initContentView() {
		//콘텐츠 탭
		initContentTab();
		
		//콘텐츠
		initContent();
	}
	
	private void initContentTab() {
		mRootView.findViewById(R.id.llLoginProfileTabCardHome).setOnClickListener(mCardInfoTabOnClickListener);
		mRootView.findViewById(R.id.llLoginProfileTabInCard).setOnClickListener(mCardInfoTabOnClickListener);
		mRootView.findViewById(R.id.llLoginProfileTabNewCard).setOnClickListener(mCardInfoTabOnClickListener);
		
		for(int i=0;i<mArrCardInfoTabView.length;i++) {
			for(int j=0;j<mArrCardInfoTabView[i].length;j++) {
				mArrCardInfoTabView[i][j] = mRootView.findViewById(mArrCardInfoTabId[i][j]);
			}
		}
	}
	
	private void initContent() {
		mContentAdapter = new ContentAdapter(mListContent);
		mContentPageChangeListener = new ContentPageChangeListener();
		
		mPagerContent = (ViewPager)mRootView.findViewById(R.id.pagerLoginProfileContent);
		// Keeps the tab highlight in step when the user swipes instead of tapping a tab.
		mPagerContent.setOnPageChangeListener(mContentPageChangeListener);
		mPagerContent.setAdapter(mContentAdapter);
	}
	
	private void setComponentColor() {
		try {
			mLoginProfileView.setBackgroundColor(mHomeColor);
			mCardTabView.setBackgroundColor(mHomeColor);
		} catch (Resources.NotFoundException notFound) {
			notFound.getMessage();
		}
	}
	
	/**
	 * The count request is asynchronous. The titles and pages first show the cached counts and are
	 * redrawn by setCardSizeInfo when the response arrives.
	 */
	private void resumeData() {
		//카드 총개수 요청
		requestCardTotalcount();

		setProfileData();
		setContentTabData();
		setContnetData(CardInfoTab.CardHome);
	} 
	
	/**
	 * Example: a total of 25 with 18 owned gives 7 new; a total of 10 with 12 owned gives 0. A
	 * total of 0 or less is ignored and leaves the earlier counts and views as they were.
	 */
	private void setCardSizeInfo(int totalCount) {
		
		if (totalCount > 0)
		{
			mTotalCardSize = totalCount;
			
			if (mTotalCardSize > mHaveCardSize) {
				mNewCardSize = mTotalCardSize - mHaveCardSize;
			} else {
				mNewCardSize = 0;
			}
			
			setContentTabData();
			// Because getItemPosition returns POSITION_NONE, this makes the pager rebuild every
			// page and re-evaluate its texts against the new total.
			mContentAdapter.notifyDataSetChanged();
		}
	}
	
	private void setProfileData() {
		//프로필 이미지 : iviewLoginProfilePhoto
		String profileImgURL = mUserInfo.getProfileImageUrl();
		// With no URL no image is requested, and the photo view keeps its current image. A failed
		// load is ignored.
		if(CommonUtils.isNotEmpty(profileImgURL)) { 
			ImageLoader imageLoader = getImageLoader();
			imageLoader.get(profileImgURL,new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
				}
				@Override
				public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
					// Volley's ImageLoader may call this once right away, with a null bitmap when
					// the image is not cached, and again when the load completes.
					mIviewPhoto.setImageBitmap(arg0.getBitmap());
				}
			});
		}
		
		//닉네임 : tviewLoginProfileNickname
		mTviewNickname.setText(mUserInfo.getNickname());
		
		//이메일 : tviewLoginProfileEmail
		mTviewEmail.setText(mUserInfo.getEmail());
		
		//프로필 표시 메시지 : tviewLoginProfileIntroduction
		String intro = mUserInfo.getIntroduction();
		// An empty introduction leaves the view's current text in place.
		if(CommonUtils.isNotEmpty(intro)) {
			mTviewIntroduction.setText(intro);
		}
	}
	
	/**
	 * Each title is a format string with one placeholder filled by a count; for example, 3 card
	 * homes puts 3 into the card-home title.
	 */
	private void setContentTabData() {
		//카드홈 제목 : TextView mArrCardInfoTabView[CardInfoTab.CardHome][IDX_CARD_INFO_TAB_NAME]
		((TextView)mArrCardInfoTabView[CardInfoTab.CardHome.getIndex()][IDX_CARD_INFO_TAB_NAME]).setText(String.format(mActivity.getString(R.string.login_profile_tab_card_home), mCardHomeSize));
		
		//보유카드 제목 : TextView mArrCardInfoTabView[CardInfoTab.HaveCard][IDX_CARD_INFO_TAB_NAME]
		((TextView)mArrCardInfoTabView[CardInfoTab.HaveCard.getIndex()][IDX_CARD_INFO_TAB_NAME]).setText(String.format(mActivity.getString(R.string.login_profile_tab_in_card), mHaveCardSize));
		
		//새카드 제목 : TextView mArrCardInfoTabView[CardInfoTab.NewCard][IDX_CARD_INFO_TAB_NAME]
		((TextView)mArrCardInfoTabView[CardInfoTab.NewCard.getIndex()][IDX_CARD_INFO_TAB_NAME]).setText(String.format(mActivity.getString(R.string.login_profile_tab_new_card), mNewCardSize));
	}
	
	/**
	 * Sets both the tab look and the pager page. Moving the pager to a different page also fires
	 * onPageSelected, which selects the same tab again.
	 */
	private void setContnetData(CardInfoTab position) {
		mCurCardInfoTab = position;
		
		mCardInfoTabOnClickListener.selectTab(position);
		mPagerContent.setCurrentItem(position.getIndex());
	}
	
	/**
	 * Reached only while fewer than 10 homes exist.
	 */
	private void showCreateHomeDialog() {
		View dialogContentView = CommonUtils.inflateView(mActivity, R.layout.view_content_create_card_home);
		final EditText editText = (EditText)dialogContentView.findViewById(R.id.etviewCreateCardHom);
		
		mECustomDialog = new CustomDialog(mActivity,
				mActivity.getString(R.string.create_card_home_dlg_title),
				dialogContentView,
				new CustomDialog.ECustomDialogListener(){
					@Override
					public void onCancel() {
						mECustomDialog.dismiss();
						mECustomDialog = null;
					}

					@Override
					public void onConfirm() {
						String inputCardHomeName = editText.getText().toString();
						// An empty name does nothing, so the dialog stays open for another try.
						if(CommonUtils.isNotEmpty(inputCardHomeName)) {
							mECustomDialog.dismiss();
							mECustomDialog = null;
							
							//카드홈 생성하기.
							mCardHomeDataManager.addHome(inputCardHomeName);
							
							//카드홈 으로 이동!
							setResultActivity(CardInfoTab.CardHome); 
						}
					}
		});
		mECustomDialog.setInputMode(true);
		mECustomDialog.showDialog(mActivity, null);
	}
	
	/**
	 * Styles the three tab titles and strips and routes tab clicks. Each view is tagged with its
	 * CardInfoTab, so updateTabAppearance can match views to the chosen tab by tag alone.
	 */
	class CardTabController implements View.OnClickListener {
		private final float selectedAlpha = 1.0f;				// 어떤 Color에 대해서도 선택 시 alpha 처리
		private final float unselectedAlpha = 0.45f;			// 어떤 Color에 대해서도 미선택 시 alpha 처리
		private final float stripAlpha = 0.20f;					// 선택된 텝 아래의 띠는 alpha 처리
		private final int textColorResId = R.color.color_black;	// 모든 Color에 대해서 Black
		
		private TextView cardHomeTabView, haveCardTabView, newCardTabView;
		private View cardHomeStripView, haveCardStripView, newCardStripView;
		
		
		//선택된 탭뷰 색상과 선택되지 않은 탭뷰에 대한 설정 
		private int selectedColor, unselectedColor;
		
		View[] allTabViews;
	
		/**
		 * Relies on mRootView, mHomeColor and mActivity already being set, which holds because it
		 * is created in onCreateView after inflation.
		 */
		public CardTabController() {
			super();
			findTabViews();
			selectedColor = mActivity.getResources().getColor(textColorResId);		// selectedColor는 어떤 Color에 대해서도 Black 적용
			unselectedColor = mHomeColor;  											// unselectedColor는 각 홈별 Color 적용
		}
		
		private void findTabViews() {
			cardHomeTabView = (TextView) mRootView.findViewById(R.id.tviewLoginProfileTabCardHome);
			haveCardTabView = (TextView) mRootView.findViewById(R.id.tviewLoginProfileTabInCard);
			newCardTabView = (TextView) mRootView.findViewById(R.id.tviewLoginProfileTabNewCard);
			cardHomeStripView = mRootView.findViewById(R.id.iviewLoginProfileTabCardHomeStrip);
			haveCardStripView = mRootView.findViewById(R.id.iviewLoginProfileTabInCardStrip);
			newCardStripView = mRootView.findViewById(R.id.iviewLoginProfileTabNewCardStrip); 
			cardHomeTabView.setTag(CardInfoTab.CardHome);
			cardHomeStripView.setTag(CardInfoTab.CardHome);
			haveCardTabView.setTag(CardInfoTab.HaveCard);
			haveCardStripView.setTag(CardInfoTab.HaveCard);
			newCardTabView.setTag(CardInfoTab.NewCard);
			newCardStripView.setTag(CardInfoTab.NewCard); 	
			
			// The order of this array does not matter, because updateTabAppearance checks every
			// view's tag.
			allTabViews = new View[] { cardHomeTabView, cardHomeStripView, haveCardTabView, haveCardStripView, newCardTabView, newCardStripView };
		}
		
		public void selectTab(CardInfoTab cardInfoTab) {
			updateTabAppearance(cardInfoTab);
		}
		
		/**
		 * Example for HaveCard: its title goes to alpha 1.0 and its strip gets the black color at
		 * alpha 0.20. The other two titles go to 0.45, and their strips take the home color.
		 */
		private void updateTabAppearance(CardInfoTab cardInfoTab) {
			for( View iter: allTabViews) {
				if (iter.getTag().equals(cardInfoTab)) { // selected
					if (iter instanceof TextView) {
						((TextView)iter).setAlpha(selectedAlpha);
					} else {
						iter.setBackgroundColor(selectedColor);
						iter.setAlpha(stripAlpha);
					}
				} else { // unselected
					if (iter instanceof TextView) {
						((TextView)iter).setAlpha(unselectedAlpha);
					} else {
						iter.setBackgroundColor(unselectedColor);
					}
				}
			} 
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// These are the ids of the enclosing layouts wired in initContentTab, not of the title
			// views.
			if (id == R.id.llLoginProfileTabCardHome) { // 카드 홈 
				updateTabAppearance(CardInfoTab.CardHome);
				setContnetData(CardInfoTab.CardHome);
			} else if(id == R.id.llLoginProfileTabInCard) { // 보유 카드
				updateTabAppearance(CardInfoTab.HaveCard);
				setContnetData(CardInfoTab.HaveCard);
			} else if (id == R.id.llLoginProfileTabNewCard) { // 새 카드 
				updateTabAppearance(CardInfoTab.NewCard);
				setContnetData(CardInfoTab.NewCard);
			}
		}
	}
	
	public class ContentPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Maps a pager position back to a tab by comparing it with getIndex(). Any position other
		 * than the first two is treated as the new-card tab.
		 */
		@Override
		public void onPageSelected(int arg0) {
			CardInfoTab tab = null;
			if(arg0 == CardInfoTab.CardHome.getIndex()) {
				tab = CardInfoTab.CardHome;
			} else if(arg0 == CardInfoTab.HaveCard.getIndex()) {
				tab = CardInfoTab.HaveCard;
			} else {
				tab = CardInfoTab.NewCard;
			}
			
			mCurCardInfoTab = tab;
			mCardInfoTabOnClickListener.selectTab(tab);
		}
	}
	
	/**
	 * Builds one page per CardInfoTab in mListContent. Every page's button shares
	 * mCardMoreButtonOnClickListener, which acts on mCurCardInfoTab rather than on the page the
	 * button belongs to.
	 */
	public class ContentAdapter extends PagerAdapter {
		
		View.OnClickListener mCardMoreButtonOnClickListener = new ClickListener() {

			@Override
			public void onClicked(View v) {
				String emailId = "feedback@mail.example";
				CardViewerEventTracker.Event event = null;
				switch (mCurCardInfoTab) {
				case CardHome:
					//카드홈 탭 만들기 클릭시 - 카드홈 생성다이얼로그 노출
					if(mCardHomeDataManager.getHomeCount() < 10){ 
						showCreateHomeDialog();
					} else { //카드홈을 더 만들 수 없으면 문의 메일 작성
						CommonUtils.sendEmail(mActivity, new String[]{emailId}, null, null);
					}
					event = CardViewerEventTracker.Event.EVENT_PROFILE_CARDHOME_CREATEHOME;
					break;
				case HaveCard: 
					//보유카드 탭에서 카드 모아보기 클릭시
					setResultActivity(mCurCardInfoTab); 
					event = CardViewerEventTracker.Event.EVENT_PROFILE_MYCARD_MORECARDS;
					break;
				case NewCard: //새카드 탭에서 새카드 받아보기 클릭시
					setResultActivity(mCurCardInfoTab);
					event = CardViewerEventTracker.Event.EVENT_PROFILE_ALLCARD_MORECARDS;
					break;
				default:
					break;
				}
				
				//Flurry Event
				if(event != null) {
					CardViewerEventTracker.sendEvent(mActivity, event);
				}
			}
		};
		
		ArrayList<CardInfoTab> mListContent;
		
		public ContentAdapter(ArrayList<CardInfoTab> listContent) {
			mListContent = listContent;
		}
		
		@Override
		public int getCount() {
			return mListContent.size();
		}

		@Override
		public boolean isViewFromObject(View container, Object object) {
			return container == ((View)object);
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes notifyDataSetChanged destroy and recreate every page.
			return POSITION_NONE;
		}
		
		public CardInfoTab getItem(int i) {
			return mListContent.get(i);
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			
			LayoutInflater inflater = (LayoutInflater)container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each content array must hold at least three entries: a first line formatted with the
			// count text, a second line, and the button label.
			View view = inflater.inflate(R.layout.view_login_profile_item, null);
			
			TextView tviewContentUse = (TextView)view.findViewById(R.id.tviewLoginProfileContentUse);
			TextView tviewContentMore = (TextView)view.findViewById(R.id.tviewLoginProfileContentMore);
			Button btnContentMore = (Button)view.findViewById(R.id.btnLoginProfileContentMore);
			btnContentMore.setOnClickListener(mCardMoreButtonOnClickListener);
			
			CardInfoTab cardInfoTab = getItem(position);
			// For the new-card page this is also the owned count, not the new count; the new count
			// enters only the second line.
			int haveCardSize = getHaveCardSize(cardInfoTab);
			String cardSizeStr = String.format(mActivity.getString(R.string.common_card_size_format), haveCardSize);

			//상태별 내용
			String[] content = getContentData(cardInfoTab, haveCardSize);
			
			// The count text inside the first line is highlighted in the home color.
			CommonUtils.setHighlightText(tviewContentUse, String.format(content[0], cardSizeStr), cardSizeStr, mHomeColor);
			//새카드 탭만 두번째 문구에 새카드 개수가 들어간다.
			if(cardInfoTab == CardInfoTab.NewCard) {
				cardSizeStr = String.format(mActivity.getString(R.string.common_card_size_format), mNewCardSize);
				tviewContentMore.setText(String.format(content[1],cardSizeStr));
			} else {
				tviewContentMore.setText(content[1]);
			}
			
			//버튼 텍스트
			btnContentMore.setText(content[2]);
			
			try {
				btnContentMore.setBackgroundColor(mHomeColor);
			} catch (Resources.NotFoundException notFound) {
				notFound.getMessage();
			}
			
			((ViewPager)container).addView(view, 0);
			return view;
		}
		
		private int getHaveCardSize(CardInfoTab cardInfoTab) {
			int size = 0;
			
			switch(cardInfoTab) {
			case CardHome:
				size = mCardHomeSize;
				break;
			case HaveCard:
			case NewCard:
				size = mHaveCardSize;
				break;
			default:
				break;
			}
			
			return size;
		}
		
		private String[] getContentData(CardInfoTab cardInfoTab, int haveCardSize) {
			String[] content = null;
			
			switch(cardInfoTab) {
			case CardHome: 
				// Example: 2 homes gives the below texts, exactly 10 gives the max texts, and 3 to
				// 9 give the above texts.
				if(haveCardSize < 3) {
					content = mActivity.getResources().getStringArray(R.array.card_home_average_below);
				} else if(haveCardSize == 10) {
					content = mActivity.getResources().getStringArray(R.array.card_home_average_max);
				} else {
					content = mActivity.getResources().getStringArray(R.array.card_home_average_above);
				}
				break;
			case HaveCard: 
				// Example with a total of 40: 8 owned gives below, 40 gives max, and 25 gives
				// above. Until the total arrives it is 0, so any owned count of 10 or more picks
				// max.
				if(haveCardSize < 10) {
					content = mActivity.getResources().getStringArray(R.array.in_card_average_below);
				} else if(haveCardSize >= mTotalCardSize){
					content = mActivity.getResources().getStringArray(R.array.in_card_home_average_max);
				} else {
					content = mActivity.getResources().getStringArray(R.array.in_card_home_average_above);
				}
				break;
			case NewCard:
				// Until the total arrives mTotalCardSize is 0, so this page shows the not-possible
				// texts until setCardSizeInfo refreshes the pager.
				if(haveCardSize >= mTotalCardSize){
					content = mActivity.getResources().getStringArray(R.array.new_card_not_possible);
				} else {
					content = mActivity.getResources().getStringArray(R.array.new_card_possible);
				}
				break;
			default:
				break;
			}
			
			return content;
		}
	}
	
	/**
	 * The login callbacks are empty and isLoginProcess returns false, so this fragment takes no
	 * part in a login flow.
	 */
	@Override
	public void onFacebookLoginSuccess(GraphUser aFacebookUser) { }

	@Override
	public void onFacebookLoginFail() { }

	@Override
	public void onKaKaoLoginSuccess(UserProfile aKaKaoUserProfile) { }

	@Override
	public void onKaKaoLoginFail() { }

	@Override
	public boolean isLoginProcess() {
		return false;
	}

	/**
	 * 선택된 탭 정보를 결과로 넘기고 액티비티를 종료한다.
	 * @param cardInfoTab
	 */
	private void setResultActivity(CardInfoTab cardInfoTab) {
		// The enum goes in as a Serializable extra, and the receiver must read it under the same
		// key. The cast below requires the host activity to be a LoginActivity.
		Intent resultIntent = new Intent();
		resultIntent.putExtra("KEY_CARD_INFO_TAB", cardInfoTab);
		((LoginActivity)mActivity).exitResultActivity(Activity.RESULT_OK, resultIntent);
	}
	
	/**
	 * 닫기/편집 버튼 처리.
	 */
	View.OnClickListener mButtonOnClickListener = new ClickListener() { 
		@Override
		public void onClicked(View aView) {
			// Close calls exitActivity on the host. Edit swaps in the edit-profile fragment and
			// logs an event.
			int aId = aView.getId();
			if(aId == R.id.iviewLoginProfileInfoTitleBarClose){
				((LoginActivity)mActivity).exitActivity();
			}else if(aId == R.id.iviewLoginProfileInfoTitleBarEdit){	//개인정보수정
				((LoginActivity)mActivity).loadLoginContentFragment(LoginFragmentId.ID_LOGIN_FRAGMENT_EDIT_PROFILE, null, null);
				
				//Flurry Event
				CardViewerEventTracker.sendEvent(mActivity, CardViewerEventTracker.Event.EVENT_PROFILE_EDIT);
			} 
		}
	};
	
	/**
	 * 카드개수 통신
	 */
	private void requestCardTotalcount() {
		ApiClient apiClient = ApiClient.getInstance();
		// The progress dialog is hidden in the response branch where a
		// ResponseCardTotalcountObject arrives.
		showProgressDialog(mActivity.getString(R.string.common_dialog_loading));
		apiClient.requestCardTotalCount(
				new Response.Listener<JsonParsableObject>() { @Override public void onResponse(JsonParsableObject aJsonParsableObject) {
					if(aJsonParsableObject != null && aJsonParsableObject instanceof ResponseCardTotalcountObject){
						hideProgressDialog();
						ResponseCardTotalcountObject aResullt = (ResponseCardTotalcountObject)aJsonParsableObject;
						// A success code updates the counts, and any other code shows a popup
						// built from ResultCode.fromCode. A null or differently typed object shows
						// the generic unexpected-error message, and a transport error shows the
						// VolleyError popup.
						if(aResullt.mResult == ResultCode.SUCCESS.getCode()){
							setCardSizeInfo(aResullt.mTotalCount);
						}else{
							showExceptionPopup(ResultCode.fromCode(aResullt.mResult));
						}
					}else{
						showExceptionPopup(CommonUtils.getErrorMessage(mActivity, ErrorCode.UNEXPECTED_ERROR.getCode()));
					}
				} },
				new Response.ErrorListener() { @Override public void onErrorResponse( VolleyError volleyError) {
					showExceptionPopup(volleyError);
				} } );
	}
}
