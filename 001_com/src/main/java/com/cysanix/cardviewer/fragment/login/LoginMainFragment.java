/*
 * Shows a three-page swipeable guide with a row of indicator dots, plus buttons for email,
 * Facebook and Kakao sign-up, login and skipping. After a Facebook or Kakao login succeeds, it
 * runs three server calls in a chain: a member check, then login, then a member information
 * request. When every step reports success, it stores the auth value and user info in the UserInfo
 * singleton and finishes the activity with RESULT_OK; most other outcomes send the user to the
 * additional-info fragment for the current login type. The login callbacks store mCurLoginType and
 * the social user object before the chain starts, because createLoginObject and
 * moveToAdditionalInfoFragment read them later. The progress dialog opened by requestMemberHas
 * stays up across the chained calls until a final outcome hides it.
 */
package com.cysanix.cardviewer.fragment.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.kakao.UserProfile;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.activity.LoginActivity;
import com.cysanix.cardviewer.listener.ClickListener;
import com.cysanix.cardviewer.constant.LoginConstants;
import com.cysanix.cardviewer.constant.ResultCode;
import com.cysanix.cardviewer.data.UserInfo;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cardviewer.util.StatusBarUtils;
import com.cysanix.cardviewer.flurry.CardViewerEventTracker;
import com.cysanix.cardviewer.network.ApiClient;
import com.cysanix.cardviewer.network.data.request.RequestMemberInformationObject;
import com.cysanix.cardviewer.network.data.request.RequestMemberLoginObject;
import com.cysanix.cardviewer.network.data.response.ResponseMemberHasObject;
import com.cysanix.cardviewer.network.data.response.ResponseMemberInformationObject;
import com.cysanix.cardviewer.network.data.response.ResponseMemberLoginObject;
import com.cysanix.cfw.volley.JsonParsableObject;

import java.util.Arrays;

/**
 * 개요 : 로그인 초기. 가이드와 기타 정보를 노출한다.<br/>
 */
public class LoginMainFragment extends LoginBaseFragment {

    // Layout & View
    private LinearLayout mLlGuideItemIndicator;

    /**
     * Null until initGuideView runs; resumeData checks for null before using it.
     */
    private ViewPager mPagerGuide;

    // Data
    private final int HEIGHT_ADJUST_VALUE_ID = R.dimen.dp30; // 상태표시줄 있는 경우 타이틀 상단 보정값
    /**
     * Used as the page count by getCount and as the number of dots created in createIndicator, so
     * it must equal the number of rows in mArrGuideItemId.
     */
    private final int SIZE_GUIDE_ITEM = 3;
    // drawable 이미지, 제목1, 하이라이트1, 문구1, 하이라이트2
    private int[][] mArrGuideItemId = {
            { R.drawable.cp_join_01, R.string.login_main_guide_title1_1, R.string.login_main_guide_title1_1_1,
                    R.string.login_main_guide_title1_2, R.string.login_main_guide_title1_2_1 },
            { R.drawable.cp_join_02, R.string.login_main_guide_title2_1, -1, R.string.login_main_guide_title2_2,
                    R.string.login_main_guide_title2_2_1 },
            { R.drawable.cp_join_03, R.string.login_main_guide_title3_1, -1, R.string.login_main_guide_title3_2,
                    R.string.login_main_guide_title3_2_1 } };
    /**
     * Column indexes into a row of mArrGuideItemId; a -1 in a highlight column means that text
     * gets no highlight, because instantiateItem only highlights when the value is greater than
     * zero.
     */
    private final int IDX_GUIDE_ITEM_IMAGE = 0; // 가이드 이미지
    private final int IDX_GUIDE_ITEM_TEXT1 = 1; // 제목텍스트1
    private final int IDX_GUIDE_ITEM_TEXT1_1 = 2; // 제목텍스트1_1
    private final int IDX_GUIDE_ITEM_TEXT2 = 3; // 하단텍스트1
    private final int IDX_GUIDE_ITEM_TEXT2_1 = 4; //하단텍스트1_1

    /**
     * Set only by onKaKaoLoginSuccess; createLoginObject and moveToAdditionalInfoFragment read it
     * when mCurLoginType is KAKAO.
     */
    private UserProfile mUserProfile; // 인증서버 커넥션 수립후 카카오톡에서 전달받는 사용자 정보
    /**
     * Set only by onFacebookLoginSuccess; createLoginObject and moveToAdditionalInfoFragment read
     * it when mCurLoginType is FACEBOOK.
     */
    private GraphUser mGraphUser; // 인증서버 커넥션 수립후 페이스북에서 전달받는 사용자 정보

    private GuideAdapter mGuideAdapter;
    private GuideItemChangeListener mGuideItemChangeListener;
    private ImageView[] mIviewIndicator;
    /**
     * Chooses which social user and token createLoginObject uses and which arguments
     * moveToAdditionalInfoFragment passes; it stays null until a social login succeeds.
     */
    private LoginConstants.LoginType mCurLoginType;

    /**
     * Built only after a successful login response, from the returned auth value, the device id
     * and the uid used for login.
     */
    private RequestMemberInformationObject mRequestMemberInformationObject;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is inflated without attaching it to the container, and initData runs before
        // initView so that views can rely on prepared data.
        mRootView = inflater.inflate(R.layout.fragment_login_main, container, false);
        initData(); // 데이터 초기화
        initView(); // 뷰 초기화
        return mRootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Moves the guide back to its first page on every resume.
        resumeData();
    }

    @Override
    public boolean onFragmentBackPressed()
    {
        return false;
    }

    @Override
    public void onFacebookLoginSuccess(GraphUser user)
    {
        // The user and the login type must be stored before requestMemberHas, because its
        // asynchronous callbacks later build the login request and the fallback navigation from
        // these fields.
        mGraphUser = user;
        mCurLoginType = LoginConstants.LoginType.FACEBOOK;
        requestMemberHas(user.getId()); // 본인인증 유무 호출
    }

    @Override
    public void onFacebookLoginFail() { }

    @Override
    public void onKaKaoLoginSuccess(UserProfile user)
    {
        mUserProfile = user;
        mCurLoginType = LoginConstants.LoginType.KAKAO;
        // The Kakao id is turned into a String so both social paths share requestMemberHas and the
        // same uid handling.
        requestMemberHas(String.valueOf(user.getId())); // 본인인증 유무 호출
    }

    @Override
    public void onKaKaoLoginFail() { }

    @Override
    public boolean isLoginProcess()
    {
        return true;
    }

    /**
     * 데이터 초기화
     */
    private void initData() { }

    /**
     * 뷰 초기화
     */
    private void initView() {
        // createIndicator must run after initGuideView, since it adds the dots to
        // mLlGuideItemIndicator, which initGuideView looks up.
        initTitleBarView();
        initGuideView();
        initButtonView();
        createIndicator();
    }

    /**
     * 데이터 resume시 View 초기화
     */
    private void resumeData() {
        // The null check covers a resume that happens before initGuideView has assigned the pager.
        if (mPagerGuide != null) { mPagerGuide.setCurrentItem(0); }
    }

    /**
     * 타이틀 뷰 초기화
     */
    private void initTitleBarView() { }

    /**
     * 가이드 뷰 초기화
     */
    private void initGuideView() {
        mGuideAdapter = new GuideAdapter();
        mGuideItemChangeListener = new GuideItemChangeListener();
        mPagerGuide = (ViewPager)mRootView.findViewById(R.id.pagerLoginMainGuide);
        // Page selection reaches setGuideItem through this listener, which keeps the dots in step
        // with the visible page.
        mPagerGuide.setOnPageChangeListener(mGuideItemChangeListener);
        mPagerGuide.setAdapter(mGuideAdapter);
        if (StatusBarUtils.hasStatusBar(mActivity)) {
            ViewGroup.LayoutParams params = mPagerGuide.getLayoutParams();
            // For example, with a layout height of 600px and the dimension resolving to 90px, the
            // pager becomes 510px tall.
            params.height -= mActivity.getResources().getDimensionPixelSize(HEIGHT_ADJUST_VALUE_ID);
            mPagerGuide.setLayoutParams(params);
        }
        // Looked up here so that createIndicator has a container to fill.
        mLlGuideItemIndicator = (LinearLayout)mRootView.findViewById(R.id.llLoginMainIndicator);
    }

    /**
     * 버튼 뷰 초기화
     */
    private void initButtonView() {
        // 페이스북 회원가입 버튼
        LoginButton faceBookBtn = (LoginButton)mRootView.findViewById(R.id.btnLoginMainJoinFaceBook);
        // These read permissions are requested when the Facebook button starts a login.
        faceBookBtn.setReadPermissions(Arrays.asList("public_profile", "user_birthday", "email"));
        // The click also reaches mButtonOnClickListener, whose only action for this button is
        // logging EVENT_SIGNUP_FACEBOOK.
        faceBookBtn.setOnClickListener(mButtonOnClickListener);

        // 카카오톡 회원가입 버튼
        com.kakao.widget.LoginButton kakaoTalkBtn = (com.kakao.widget.LoginButton)mRootView
                .findViewById(R.id.btnLoginMainJoinKaKaoTalk);
        // A touch listener is used instead of a click listener: every touch event marks the
        // activity as requesting a Kakao login, and only ACTION_UP sends the tracking event;
        // returning false leaves the touch for the button's own handling.
        kakaoTalkBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                ((LoginActivity)mActivity).setRequestLoginToKaKao(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    CardViewerEventTracker.sendEvent(mActivity, CardViewerEventTracker.Event.EVENT_SIGNUP_KAKAO);
                }
                return false;
            }
        });

        // 이메일 회원가입 버튼
        Button emailBtn = (Button)mRootView.findViewById(R.id.btnLoginMainJoinEmail);
        emailBtn.setOnClickListener(mButtonOnClickListener);

        // 로그인 버튼
        mRootView.findViewById(R.id.llLoginMainLogin).setOnClickListener(mButtonOnClickListener);
        TextView tviewLogin = (TextView)mRootView
                .findViewById(R.id.tviewLoginMainLogin);
        // A trailing space is appended to the clause text shown on the login row.
        tviewLogin.setText(mActivity.getString(R.string.login_btn_login_clause) + " ");

        // 나중에 하기 버튼
        mRootView.findViewById(R.id.llLoginMainSkip).setOnClickListener(mButtonOnClickListener);
    }

    private void createIndicator() {
        // One dot per guide page; the first starts in the on state to match the pager opening on
        // page 0.
        mIviewIndicator = new ImageView[SIZE_GUIDE_ITEM];
        LinearLayout.LayoutParams params = null;
        for (int i = 0; i < SIZE_GUIDE_ITEM; ++i) {
            mIviewIndicator[i] = new ImageView(mActivity);
            mIviewIndicator[i].setScaleType(ImageView.ScaleType.FIT_XY);
            if (i == 0) {
                mIviewIndicator[i].setImageResource(R.drawable.navigation_on);
            } else {
                mIviewIndicator[i].setImageResource(R.drawable.navigation_off);
            }
            params = new LinearLayout.LayoutParams(
                    mActivity.getResources().getDimensionPixelSize(R.dimen.dimen_login_main_guide_indicator_size),
                    mActivity.getResources().getDimensionPixelSize(R.dimen.dimen_login_main_guide_indicator_size));
            // Only dots after the first get a left margin, so the margins fall between dots: three
            // dots give two margins.
            if (i != 0) {
                params.leftMargin = mActivity.getResources()
                        .getDimensionPixelSize(R.dimen.dimen_login_main_guide_indicator_margin_left);
            }
            mLlGuideItemIndicator.addView(mIviewIndicator[i], params);
        }
    }

    /**
     * 가이드 인디케이터 설정
     * @param index
     */
    private void setGuideItem(int index) {
        // All dots are switched off first and then the selected one is switched on; index comes
        // from onPageSelected, so it lies from 0 to SIZE_GUIDE_ITEM - 1.
        resetIndicator();
        mIviewIndicator[index].setImageResource(R.drawable.navigation_on);
    }

    /**
     * 가이드 인디케이터 초기화
     */
    private void resetIndicator() {
        for (ImageView iviewIndicator : mIviewIndicator) {
            iviewIndicator.setImageResource(R.drawable.navigation_off);
        }
    }

    /**
     * 버튼 클릭 리스너
     */
    View.OnClickListener mButtonOnClickListener = new ClickListener() {
        // Dispatches on the clicked view's id; only the branches that set eventId send a tracking
        // event, so the login row sends none.
        @Override
        public void onViewClick(View v)
        {
            CardViewerEventTracker.Event eventId = null;
            int id = v.getId();
            if (id == R.id.btnLoginMainJoinEmail) {
                // 이메일 회원가입
            	Bundle bundle = new Bundle();
            	// The activity's Google account is handed to the additional-info fragment under
            	// the key KEY_GOOGLE_ACCOUNT, with login type EMAIL.
            	bundle.putString("KEY_GOOGLE_ACCOUNT", ((LoginActivity)mActivity).getGoogleAccount());
                // 개인정보입력화면으로 이동
                ((LoginActivity)mActivity)
                        .loadLoginContentFragment(LoginConstants.LoginFragmentId.ID_LOGIN_FRAGMENT_ADDITIONAL_INFO,
                                LoginConstants.LoginType.EMAIL, bundle);
                eventId = CardViewerEventTracker.Event.EVENT_SIGNUP_EMAIL;
            } else if (id == R.id.llLoginMainLogin) {
                // 로그인
                ((LoginActivity)mActivity)
                        .loadLoginContentFragment(LoginConstants.LoginFragmentId.ID_LOGIN_FRAGMENT_SELECTION, null,
                                null);
            } else if (id == R.id.llLoginMainSkip) {
                // 나중에 하기(손님)
                ((LoginActivity)mActivity).exitActivity();
                // The skip event is still sent after exitActivity, because the tracker call below
                // uses the mActivity reference that this fragment still holds.
                eventId = CardViewerEventTracker.Event.EVENT_SIGNUP_SKIP;
            } else if (id == R.id.btnLoginMainJoinFaceBook) {
                eventId = CardViewerEventTracker.Event.EVENT_SIGNUP_FACEBOOK;
            }

            // Clicks that set no event id are not tracked.
            if (eventId != null) {
                CardViewerEventTracker.sendEvent(mActivity, eventId);
            }
        }
    };

    /**
     * [서버콜] 본인인증 유무 확인
     *
     * @param uid 소셜 커넥션 계정명
     */
    private void requestMemberHas(String uid) {
        // Every request in this chain goes through the shared instance from ApiClient.getInstance.
        ApiClient apiclient = ApiClient.getInstance(); // 네트워크 통신을 담당해주는 클래스 객체
        // An empty uid makes the call do nothing: no dialog is shown and no request is sent.
        if (CommonUtils.isNotEmpty(uid)) // 아이디 파라미터
        {
            // 프로그레스 dlg 생성
            showProgressDialog(mActivity.getString(R.string.common_dialog_login));
            // The dialog shown just above stays open on the success path, and requestLogin and
            // requestInformation hide it later.
            apiclient.requestMemberHas(uid, new Response.Listener<JsonParsableObject>() {
                /**
                 * 서버 Response
                 *
                 * @param response 서버의 데이터. 데이터를 <code>JsonParsable</code>객체로 만들어 보내 줍니다.
                 */
                @Override
                public void onResponse(JsonParsableObject response)
                {
                    // 응답결과 리스너
                    if (response != null && response instanceof ResponseMemberHasObject) {
                        // ResponseMemberHasObject 리턴
                        ResponseMemberHasObject resObj = (ResponseMemberHasObject)response;
                        // SUCCESS means the member already exists, so the chain goes on to login;
                        // any other result code, an unexpected response type or a network error
                        // leads to the additional-info screen.
                        if (resObj.mResult == ResultCode.SUCCESS.getValue()) {
                            // 로그인 호출
                            requestLogin(createLoginObject());
                        } else {
                            hideProgressDialog();
                            // 본인인증이 필요한 경우
                            moveToAdditionalInfoFragment();
                        }
                    } else {
                        hideProgressDialog();
                        moveToAdditionalInfoFragment();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error)
                {
                    hideProgressDialog();
                    moveToAdditionalInfoFragment();
                }
            });
        }
    }

    /**
     * [서버콜] 로그인처리
     *
     * @param requestMemberLoginObj 로그인요청 정보
     */
    private void requestLogin(final RequestMemberLoginObject requestMemberLoginObj) {
        // Called from the member-check response with the object built by createLoginObject, which
        // may be null.
        ApiClient apiclient = ApiClient.getInstance(); // 네트워크 통신을 담당해주는 클래스
        // 객체
        if (requestMemberLoginObj != null) {
            // 프로그레스 dlg 생성
            if (!isProgressDlgShowing()) // Progress dlg가 이미 떠 있는 경우 다시 띄우지 않음.
            {
                showProgressDialog(mActivity.getString(R.string.common_dialog_login));
            }
            apiclient.requestMemberLogin(requestMemberLoginObj, new Response.Listener<JsonParsableObject>() {
                /**
                 * 서버 Response
                 *
                 * @param response 서버의 데이터. 데이터를 <code>JsonParsable</code>객체로 만들어 보내 줍니다.
                 */
                @Override
                public void onResponse(JsonParsableObject response)
                {
                    // 응답결과 리스너
                    if (response != null && response instanceof ResponseMemberLoginObject) {
                        // ResponseMemberLoginObject 리턴
                        ResponseMemberLoginObject resObj = (ResponseMemberLoginObject)response;
                        // The auth value goes into the UserInfo singleton and is also copied into
                        // the information request built below.
                        if (resObj.mResult == ResultCode.SUCCESS.getValue()) {
                            // 인증값을 저장한다.
                            UserInfo.getInstance().setAuthValue(resObj.mAuthValue);
                            // 회원 정보 요청
                            mRequestMemberInformationObject = new RequestMemberInformationObject();
                            mRequestMemberInformationObject.setAuthValue(resObj.mAuthValue);
                            mRequestMemberInformationObject.setDeviceid(CommonUtils.getDeviceId(mActivity));
                            // The information request reuses the uid that was just used to log in.
                            mRequestMemberInformationObject.setUid(requestMemberLoginObj.getUid());
                            requestInformation(mRequestMemberInformationObject); // 사용자 정보를 호출한다.
                        } else {
                            // A non-success login result is mapped through ResultCode.fromValue
                            // and shown in an exception popup instead of the additional-info
                            // screen.
                            showExceptionPopup(ResultCode.fromValue(resObj.mResult));
                        }
                    } else {
                        hideProgressDialog();
                        moveToAdditionalInfoFragment();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error)
                {
                    hideProgressDialog();
                    moveToAdditionalInfoFragment();
                }
            });
        } else {
            // A null request object, which createLoginObject returns when building it threw, also
            // falls back to the additional-info screen.
            hideProgressDialog();
            moveToAdditionalInfoFragment();
        }
    }

    /**
     * [서버콜] 사용자 정보 설정
     * @param requestObject
     */
    private void requestInformation(RequestMemberInformationObject requestObject) {
        // This call shows no dialog of its own; it relies on the one opened earlier in the chain.
        ApiClient apiclient = ApiClient.getInstance(); // 네트워크 통신을 담당해주는 클래스 객체
        // A null request object sends nothing.
        if (requestObject != null) {
            apiclient.requestMemberInformation(requestObject, new Response.Listener<JsonParsableObject>() {
                /**
                 * 서버 Response
                 *
                 * @param response 서버의 데이터. 데이터를 <code>JsonParsable</code>객체로 만들어 보내 줍니다.
                 */
                @Override
                public void onResponse(JsonParsableObject response)
                {
                    // 응답결과 리스너
                    if (response != null && response instanceof ResponseMemberInformationObject) {
                        // The dialog is hidden as soon as a response of the expected type arrives,
                        // before the result code is checked.
                        hideProgressDialog();
                        // ResponseMemberInformationObject 리턴
                        ResponseMemberInformationObject resObj = (ResponseMemberInformationObject)response;
                        if (resObj.mResult == ResultCode.SUCCESS.getValue()) {
                            // When the result is SUCCESS but mUserInfo is null, the logged-in flag
                            // and user info are left unset, yet the activity still finishes with
                            // RESULT_OK below.
                            if (resObj.mUserInfo != null) {
                                UserInfo userInfo = UserInfo.getInstance();
                                userInfo.setLoggedIn(true);
                                userInfo.setUserInfo(resObj.mUserInfo);
                            }
                        } else {
                            // 미인증 상태인 경우
                            moveToAdditionalInfoFragment();
                            // Returning here skips exitResultActivity, so a non-success
                            // information result leaves the login activity open on the
                            // additional-info screen.
                            return;
                        }
                        // 액티비티 종료
                        ((LoginActivity)mActivity).exitResultActivity(Activity.RESULT_OK, null);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error)
                {
                    hideProgressDialog();
                    moveToAdditionalInfoFragment();
                }
            });
        }
    }

    /**
     * 로그인용 매개변수 생성
     *
     * @return RequestMemberLoginObject
     */
    private RequestMemberLoginObject createLoginObject() {
        // Fills in the uid, the platform token as password and the device id for the current login
        // type; when the type is neither FACEBOOK nor KAKAO, the object comes back with none of
        // them set.
        RequestMemberLoginObject obj = new RequestMemberLoginObject();
        // Any exception, such as a NullPointerException when the matching user field is null,
        // makes this method return null, which requestLogin treats as a failure.
        try {
            if (mCurLoginType == LoginConstants.LoginType.FACEBOOK) {
                obj.setUid(mGraphUser.getId());
                obj.setPassword(((LoginActivity)mActivity).getFaceBookToken());
                obj.setDeviceid(CommonUtils.getDeviceId(mActivity));
            } else if (mCurLoginType == LoginConstants.LoginType.KAKAO) {
                obj.setUid(String.valueOf(mUserProfile.getId()));
                obj.setPassword(((LoginActivity)mActivity).getKaKaoToken());
                obj.setDeviceid(CommonUtils.getDeviceId(mActivity));
            }
        } catch (Exception e) {
            obj = null;
        }

        return obj;
    }

    /**
     * 개인정보 입력화면으로 이동
     */
    private void moveToAdditionalInfoFragment() {
        // The social user object of the current type goes to the additional-info fragment; any
        // other login type, including null, leads to no navigation.
        if (mCurLoginType == LoginConstants.LoginType.FACEBOOK) {
            ((LoginActivity)mActivity).loadLoginContentFragment(
                    LoginConstants.LoginFragmentId.ID_LOGIN_FRAGMENT_ADDITIONAL_INFO,
                    LoginConstants.LoginType.FACEBOOK, mGraphUser);
        } else if (mCurLoginType == LoginConstants.LoginType.KAKAO) {
            ((LoginActivity)mActivity).loadLoginContentFragment(
                    LoginConstants.LoginFragmentId.ID_LOGIN_FRAGMENT_ADDITIONAL_INFO, LoginConstants.LoginType.KAKAO,
                    mUserProfile);
        }
    }

    /**
     * 가이드 ViewPage 어댑터
     */
    public class GuideAdapter extends PagerAdapter {

        /**
         * The count comes from SIZE_GUIDE_ITEM, not from the length of mArrGuideItemId.
         */
        @Override
        public int getCount()
        {
            return SIZE_GUIDE_ITEM;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        /**
         * Removes the page view that instantiateItem added to the pager and returned as its key.
         */
        @Override
        public void destroyItem(View container, int position, Object obj)
        {
            ((ViewPager)container).removeView((View)obj);
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE marks every existing page as changed, so the pager recreates pages
            // whenever the adapter reports a data change.
            return POSITION_NONE;
        }

        /**
         * Returns one row of resource ids, read with the IDX_GUIDE_ITEM_* constants.
         */
        public int[] getItem(int idx) {
            return mArrGuideItemId[idx];
        }

        @Override
        public Object instantiateItem(View container, int position)
        {
            LayoutInflater lInflater = (LayoutInflater)container.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The page is inflated without a parent and added to the pager further down, at index
            // 0.
            View view = lInflater.inflate(R.layout.view_login_main_guide_item, null);
            TextView tviewTitle = (TextView)view.findViewById(R.id.tviewLoginTitle); // 상단 타이틀(회색)
            ImageView iviewGuide = (ImageView)view.findViewById(R.id.iviewLoginMainGuideItem);
            TextView tviewGuideText1 = (TextView)view.findViewById(R.id.tviewLoginMainGuideItem1);
            TextView tviewGuideText2 = (TextView)view.findViewById(R.id.tviewLoginMainGuideItem2);

            // Shortens the page title by the same status-bar adjustment that initGuideView applies
            // to the pager.
            if (StatusBarUtils.hasStatusBar(mActivity)) {
                ViewGroup.LayoutParams params = tviewTitle.getLayoutParams();
                params.height -= mActivity.getResources().getDimensionPixelSize(HEIGHT_ADJUST_VALUE_ID);
                tviewTitle.setLayoutParams(params);
            }

            int[] guideItem = getItem(position);
            iviewGuide.setImageResource(guideItem[IDX_GUIDE_ITEM_IMAGE]); // 중간 이미지
            tviewGuideText1.setText(guideItem[IDX_GUIDE_ITEM_TEXT1]); // 중간 텍스트1
            // Pages 1 and 2 hold -1 in this column, so only page 0 highlights part of its first
            // text; all three pages highlight part of their second text.
            if (guideItem[IDX_GUIDE_ITEM_TEXT1_1] > 0) {
                // Passes the full text and the highlight text, both resolved from their resource
                // ids, with a highlight size taken from a dimension resource.
                CommonUtils.setHighlightText(tviewGuideText1, mActivity.getString(guideItem[IDX_GUIDE_ITEM_TEXT1]),
                        mActivity.getString(guideItem[IDX_GUIDE_ITEM_TEXT1_1]),
                        mActivity.getResources().getDimensionPixelSize(R.dimen.dimen_login_main_guide_text_highlight_size),
                        true);
            }
            tviewGuideText2.setText(guideItem[IDX_GUIDE_ITEM_TEXT2]); // 중간 텍스트2
            if (guideItem[IDX_GUIDE_ITEM_TEXT2_1] > 0) {
                CommonUtils.setHighlightText(tviewGuideText2, mActivity.getString(guideItem[IDX_GUIDE_ITEM_TEXT2]),
                        mActivity.getString(guideItem[IDX_GUIDE_ITEM_TEXT2_1]),
                        mActivity.getResources().getDimensionPixelSize(R.dimen.dimen_login_main_guide_text_highlight_size),
                        true);
            }
            ((ViewPager)container).addView(view, 0);
            // The view itself serves as the page key, which isViewFromObject checks by reference.
            return view;
        }
    }

    /**
     * 개요 : ViewPage 가이트 아이템 변경 리스너<br/>
     */
    public class GuideItemChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) { // 가로
            // 스크롤 하는
            // 중
        }

        /**
         * Fires once a new page is selected, and only then do the indicator dots update; scroll
         * progress and scroll state changes are ignored.
         */
        @Override
        public void onPageSelected(int position) { // 뷰페이저 아이템 변경이 끝난
            // 시점
            setGuideItem(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) { // PAGE 상태값
        }
    }

}
