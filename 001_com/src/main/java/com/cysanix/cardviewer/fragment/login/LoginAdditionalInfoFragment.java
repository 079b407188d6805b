/*
 * Collects the extra sign-up details a user must give after choosing a login type, prefills what a
 * Facebook or Kakao profile supplies, and registers the member on the server. Text watchers,
 * agreement checkboxes and the gender and birth pickers all feed checkAdditionalInfo, which
 * selects and enables the join button only when the inputs needed for the current login type are
 * complete. Pressing join fills the registration request, then chains three calls: registration,
 * then addition, then information. The last call stores the user info and closes the activity with
 * RESULT_OK. When the server reports a duplicated uid, a dialog instead offers to log in and then
 * runs the same information call. The view must be built (onCreateView runs initView, then
 * initData) before any listener fires, and the two-argument constructor must have set the login
 * type and request objects first.
 */
package com.cysanix.cardviewer.fragment.login;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.model.GraphUser;
import com.kakao.UserProfile;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.activity.LoginActivity;
import com.cysanix.cardviewer.constant.ColorTheme;
import com.cysanix.cardviewer.constant.HelpUrl;
import com.cysanix.cardviewer.constant.LoginConstants.ErrorCode;
import com.cysanix.cardviewer.constant.LoginConstants.LoginFragmentId;
import com.cysanix.cardviewer.constant.LoginConstants.LoginType;
import com.cysanix.cardviewer.constant.ResultCode;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.data.UserInfo;
import com.cysanix.cardviewer.dialog.CustomDialog;
import com.cysanix.cardviewer.util.AppInstallChecker;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cardviewer.network.ApiClient;
import com.cysanix.cardviewer.network.data.request.RequestMemberAdditionObject;
import com.cysanix.cardviewer.network.data.request.RequestMemberInformationObject;
import com.cysanix.cardviewer.network.data.request.RequestMemberLoginObject;
import com.cysanix.cardviewer.network.data.request.RequestMemberRegistrationObject;
import com.cysanix.cardviewer.network.data.response.ResponseMemberAdditionObject;
import com.cysanix.cardviewer.network.data.response.ResponseMemberInformationObject;
import com.cysanix.cardviewer.network.data.response.ResponseMemberLoginObject;
import com.cysanix.cardviewer.network.data.response.ResponseMemberRegistrationObject;
import com.cysanix.cfw.L;
import com.cysanix.cfw.volley.JsonParsableObject;

/**
 * mActivity and mRootView, which every method below reads, are not declared here and so come from
 * LoginBaseFragment, as do the progress, toast and exception popup helpers.
 */
public class LoginAdditionalInfoFragment extends LoginBaseFragment {

    /** 추가정보 입력 */
    public static final String KEY_LOGIN_TYPE = "KEY_JOIN_TYPE";
    public static final String KEY_LOGIN_DATA = "KEY_LOGIN_DATA";
    
    /**
     * Bundle key the constructor reads for non-social logins; its value is one string of account
     * names joined by "/", which is split into mGoogleAccount.
     */
    public static final String KEY_GOOGLE_ACCOUNT = "KEY_GOOGLE_ACCOUNT";
    
    /** 로그인 종류 */
    private LoginType mLoginType = null;
    /** Google 계정 */
    private String mGoogleAccount[] = null;
    /** Facebook 사용자정보 */
    private GraphUser mGraphUser = null;
    /** 카카오 사용자정보 */
    private UserProfile mKaKaoUserProfile = null;
    /** 패스워드 최소글자수 */
    private final int SIZE_PASSWIRD_MIN = 8;
     
    /** 필수입력항목들(Edit 텍스트, Hint 텍스트), 이름, 이메일, 비밀번호, 비밀번호 확인 */
    private int mArrRequiredItemId[][] = {
    // EditText, Layout, Hint Text
            { R.id.etviewLgoinAdditionalInfoName, R.id.llLgoinAdditionalInfoName, R.id.tviewLgoinAdditionalInfoName },  
            { R.id.etviewLgoinAdditionalInfoEmail, R.id.llLgoinAdditionalInfoEmail, R.id.tviewLgoinAdditionalInfoEmail },  
            { R.id.etviewLgoinAdditionalInfoPW, R.id.llLgoinAdditionalInfoPW, R.id.tviewLgoinAdditionalInfoPW },
            { R.id.etviewLgoinAdditionalInfoRePW, R.id.llLgoinAdditionalInfoRePW, R.id.tviewLgoinAdditionalInfoRePW }
    };
    /** 필수입력항목 객체들 */
    private View mArrViewRequiredItem[][] = new View[mArrRequiredItemId.length][mArrRequiredItemId[0].length];
    /** 필수입력항목 Edit 텍스트 인덱스 */
    private final int IDX_REQUIRED_ITEM_ETEXT = 0;
    /** 필수입력항목 레이아웃 인덱스 */
    private final int IDX_REQUIRED_ITEM_LAYOUT = 1;
    /** 필수입력항목 Hint 텍스트 인덱스 */
    private final int IDX_REQUIRED_ITEM_TEXT = 2;
    
    /** 필수입력항목 이름 인덱스 */
    private final int IDX_REQUIRED_ITEM_NAME = 0;
    /** 필수입력항목 이메일 인덱스 */
    private final int IDX_REQUIRED_ITEM_EMAIL = 1;
    /** 필수입력항목 암호 인덱스 */
    private final int IDX_REQUIRED_ITEM_PASSWORD = 2;
    /** 필수입력항목 암호 확인 인덱스 */
    private final int IDX_REQUIRED_ITEM_PASSWORD_RE = 3;
    
    /**
     * View ids per gender row, in the order layout, title text, button image; the row order must
     * match ARR_GENDER_NAME and the IDX_GENDER_MALE/FEMALE/OTHER constants, since one index is
     * used for all three.
     */
    private int mArrGenderViewId[][] = {
            { R.id.llLgoinAdditionalInfoMale, R.id.tviewLgoinAdditionalInfoMale, R.id.iviewLgoinAdditionalInfoMale },
            { R.id.llLgoinAdditionalInfoFemale, R.id.tviewLgoinAdditionalInfoFemale, R.id.iviewLgoinAdditionalInfoFemale },
            { R.id.llLgoinAdditionalInfoOther, R.id.tviewLgoinAdditionalInfoOther, R.id.iviewLgoinAdditionalInfoOther }
    };
    /** 성별 객체들 */
    private View mArrViewGender[][] = new View[mArrGenderViewId.length][mArrGenderViewId[0].length];
    
    /** 성별 이름과 서버로 보내는 성별 값 (M, F, O) */
    private final String ARR_GENDER_NAME[][] = 
        {
            { "male",   "M" },
            { "female", "F" },
            { "other",  "O" }
        };
    /**
     * Column of the clickable row container in each gender row; it carries the click listener and
     * the string index tag.
     */
    private final int IDX_GENDER_LAYOUT = 0;
    /** 성별 텍스트 인덱스 */
    private final int IDX_GENDER_TITLE = 1;
    /** 성별 버튼 인덱스 */
    private final int IDX_GENDER_BUTTON = 2;
    /**
     * Row indexes into both mArrViewGender and ARR_GENDER_NAME.
     */
    private final int IDX_GENDER_MALE   = 0;
    private final int IDX_GENDER_FEMALE = 1;
    /**
     * Other is both the initial selection and the fallback when a Facebook gender name matches no
     * entry.
     */
    private final int IDX_GENDER_OTHER  = 2;
    /** 현재 선택된 성별 인덱스 */
    private int mCurGenderIdx = IDX_GENDER_OTHER;
    
    /**
     * Tappable birth row that opens the date picker; the three text views below only display the
     * chosen parts.
     */
    private View mRlLgoinAdditionalInfoBirth = null;
    /** 생년 Text */
    private TextView mTviewLgoinAdditionalInfoBirthYear = null;
    /** 생월 Text */
    private TextView mTviewLgoinAdditionalInfoBirthMonth = null;
    /** 생일 Text */
    private TextView mTviewLgoinAdditionalInfoBirthDay = null;
    
    /** 생년월일 포멧 */
    private String mArrFormatBirth[] = null;
    
    /** 생년월일 달력 dlg */
    private DatePickerDialog mDatePicker = null;
    /**
     * Positions inside mArrBirth and mArrFormatBirth; SIZE_BIRTHDAY is also the exact part count a
     * Facebook birthday must split into before it is used.
     */
    private final int IDX_BIRTH_YEAR = 0;
    private final int IDX_BIRTH_MONTH = 1;
    private final int IDX_BIRTH_DAY = 2;
    private final int SIZE_BIRTHDAY = 3;
    /** 생년월일 (연, 월, 일) */
    private String mArrBirth[] = null;
    /** 생년월일 구분자 */
    private final String WORD_SPLIT_BIRTH = "/";
    
    /** 약관 */
    private int mArrAgreeId[][] = {
            { R.id.llLgoinAdditionalInfoTerms, R.id.iviewLgoinAdditionalInfoTerms, R.id.tviewLgoinAdditionalInfoTerms },
            { R.id.llLgoinAdditionalInfoPersonalInfo, R.id.iviewLgoinAdditionalInfoPersonalInfo, R.id.tviewLgoinAdditionalInfoPersonalInfo },
            { R.id.llLgoinAdditionalInfoReceive, R.id.iviewLgoinAdditionalInfoReceive, R.id.tviewLgoinAdditionalInfoReceive }
    };
    /** 약관객체들 */
    private View mArrViewAgree[][] = new View[mArrAgreeId.length][mArrAgreeId[0].length];
    /**
     * Column of the row container in each agreement row; listeners are put on the button and text
     * columns instead.
     */
    private final int IDX_AGREE_LAYOUT = 0;
    /** 약관 버튼 인덱스 */
    private final int IDX_AGREE_BUTTON = 1;
    /** 약관 텍스트 인덱스 */
    private final int IDX_AGREE_TEXT = 2;
    /**
     * Terms and personal-info rows must both be checked before join is enabled; the receive row is
     * optional and only decides the Y/N event flag sent with registration.
     */
    private final int IDX_AGREE_TERMS = 0;
    private final int IDX_AGREE_PERSONAL_INFO = 1;
    private final int IDX_AGREE_RECEIVE = 2;
    
    /** 가입하기 버튼 */
    private Button mBtnLgoinAdditionalInfoJoin = null;
    
    /** 사용자가 등록버튼을 눌러 Request 할 객체 */
    private RequestMemberRegistrationObject mReqMemberRegistrationObject = null;
    /** 사용자가 추가정보를 눌러 Request 할 객체 */
    private RequestMemberAdditionObject mReqMemberAdditionObject = null;
    /** 사용자정보 Request 객체 */
    private RequestMemberInformationObject mRequestMemberInformationObject = null;
    /* CustomDialog */
    private CustomDialog mECustomDialog = null;
    /**
     * Popup under the email field that suggests a matching Google account while typing; tapping
     * its text copies the suggestion into the email field.
     */
    private View mRlEmailPView;
    private TextView mTviewEmailPView;
    
    /**
     * Shared click handler for the back arrow, the birth row, the join button and the title-bar
     * menu, dispatched on the clicked view's id.
     */
    View.OnClickListener mButtonOnClickListener = new View.OnClickListener() {    
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if(viewId == R.id.iviewLgoinAdditionalInfoTitleBarBack){
                handleBackPressed();
            }else if(viewId == R.id.rlLgoinAdditionalInfoBirth){
                // The email suggestion and the keyboard are hidden first so neither stays over the
                // date dialog.
                mRlEmailPView.setVisibility(View.GONE);
                CommonUtils.hideKeyboard(mActivity, mRootView);
                showDateDialog();
            }else if(viewId == R.id.btnLgoinAdditionalInfoJoin){
                // The selected state mirrors the last checkAdditionalInfo result, so a click on an
                // incomplete form sends nothing; the touch listener has already shown the errors
                // in that case.
                if (mBtnLgoinAdditionalInfoJoin.isSelected()) {
                    // 가입버튼을 누를때마다 서버로 보내는 등록정보를 설정한다.
                    setRegistrationObjectData();
                    requestRegistration(mReqMemberRegistrationObject);
                }
            }else if(viewId == R.id.rlLgoinAdditionalInfoTitleBarMenu){
                if (!mBtnLgoinAdditionalInfoJoin.isSelected()) {
                    showAdditionalInfoErrorMessage();
                } else {
                    setRegistrationObjectData();
                    requestRegistration(mReqMemberRegistrationObject);
                }
                
            }
        }
    };
    
    /**
     * Runs when the user taps a required field's error overlay: it hides the overlay, shows the
     * edit text again, focuses it and opens the keyboard. The tag is the row index as a string,
     * set in initRequiredItemView.
     */
    View.OnClickListener mRequiredItemOnClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            int index = Integer.parseInt((String)v.getTag());
            mArrViewRequiredItem[index][IDX_REQUIRED_ITEM_LAYOUT].setVisibility(View.GONE);
            mArrViewRequiredItem[index][IDX_REQUIRED_ITEM_ETEXT].setVisibility(View.VISIBLE);
            mArrViewRequiredItem[index][IDX_REQUIRED_ITEM_ETEXT].requestFocus();
            CommonUtils.showKeyboard(mActivity, mArrViewRequiredItem[index][IDX_REQUIRED_ITEM_ETEXT]);
        }
    };
    
    /**
     * Shows why the form is incomplete whenever the join button is touched while not selected.
     * Returning false leaves the event to the button's own handling, so a click still reaches the
     * shared click handler when the button is clickable.
     */
    View.OnTouchListener mRegButtonOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(!mBtnLgoinAdditionalInfoJoin.isSelected()){
                showAdditionalInfoErrorMessage();
            }
            return false;
        }
    };
    
    /**
     * The tag holds the gender row index as a string; tapping a row also hides the email
     * suggestion.
     */
    View.OnClickListener mGenderButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mRlEmailPView.setVisibility(View.GONE);
            int index = Integer.parseInt((String)v.getTag());
            setGender(index);
        }
    };
    
    /**
     * Flips the checkbox image's selected state and then re-runs checkAdditionalInfo, because the
     * terms and personal-info checkboxes take part in enabling join.
     */
    View.OnClickListener mAgreeButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mRlEmailPView.setVisibility(View.GONE);
            int index = Integer.parseInt((String)v.getTag());
            ImageView imgView = (ImageView)mArrViewAgree[index][IDX_AGREE_BUTTON];
            if(imgView != null){
                if(imgView.isSelected()){
                    imgView.setSelected(false);
                }else{
                    imgView.setSelected(true);
                }
                checkAdditionalInfo();
            }
        }
    };
    
    /**
     * Opens the web view fragment for the tapped agreement text, passing a title and a HelpUrl
     * address, plus this fragment's id under KEY_LOGIN_FRAGMENT_ID. The receive row reuses the
     * personal-info title with its own optional-policy URL.
     */
    View.OnClickListener mAgreeTextOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = Integer.parseInt((String)v.getTag());
          
            Bundle params = new Bundle();
            params.putSerializable("KEY_LOGIN_FRAGMENT_ID", LoginFragmentId.ID_LOGIN_FRAGMENT_ADDITIONAL_INFO);
            if (index == IDX_AGREE_TERMS) {
                params.putString("KEY_TITLE_BAR_TITLE", mActivity.getString(R.string.common_terms_of_use));
                params.putString("KEY_SERVER_URL", HelpUrl.TERMS_OF_USE.getUrl());
            } else if (index == IDX_AGREE_PERSONAL_INFO) {
                params.putString("KEY_TITLE_BAR_TITLE", mActivity.getString(R.string.common_policy_of_personal_info));
                params.putString("KEY_SERVER_URL", HelpUrl.POLICY_OF_PERSONAL_INFO.getUrl());
            } else if (index == IDX_AGREE_RECEIVE) {
                params.putString("KEY_TITLE_BAR_TITLE", mActivity.getString(R.string.common_policy_of_personal_info));
                params.putString("KEY_SERVER_URL", HelpUrl.POLICY_OF_PERSONAL_INFO_OPTION.getUrl());
            }
           ((LoginActivity)mActivity).loadLoginContentFragment(LoginFragmentId.ID_LOGIN_FRAGMENT_WEBVIEW, null, params);
        }
    };

    /**
     * Leaves mLoginType, the account data and both request objects null; the methods below read
     * them without checking.
     */
    public LoginAdditionalInfoFragment() {
    }

    public LoginAdditionalInfoFragment(final LoginType loginType, final Object loginData) {
        mLoginType = loginType;
        if(mLoginType == LoginType.FACEBOOK){
            mGraphUser = (GraphUser)loginData;
        }else if(mLoginType == LoginType.KAKAO){
            mKaKaoUserProfile = (UserProfile)loginData;
        }else{
            String google = ((Bundle)loginData).getString(KEY_GOOGLE_ACCOUNT);
            if(CommonUtils.isNotEmpty(google)){
                mGoogleAccount = google.split(WORD_SPLIT_BIRTH);
            }
        }
        // Both request objects are created here, not in onCreateView, because setGraphUser and
        // setKaKaoUserProfile already write the uid into the registration object during initData.
        mReqMemberRegistrationObject = new RequestMemberRegistrationObject();
        mReqMemberAdditionObject = new RequestMemberAdditionObject();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        L.d();
    }
    
    /**
     * The inflated view is kept in mRootView and reused when the fragment's view is recreated. It
     * is first detached from its old parent, because a view with a parent cannot be added to
     * another container. initView must run before initData, since initData writes into the views
     * that initView looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        L.d();
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_login_additional_info, parent, false);
            initView();
            initData();
        } else {
            ViewGroup p = (ViewGroup) mRootView.getParent();
            if (p != null) {
                p.removeView(mRootView);
            }
        }
        return mRootView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Each resume puts focus on the first empty required field.
        resumeData();
    }

    /**
     * The social login callbacks are left empty; by the time this screen shows, the provider login
     * has already finished.
     */
    @Override
    public void onFacebookLoginSuccess(GraphUser Graphuser) {
    }
    
    @Override
    public void onFacebookLoginFail() {
    }

    @Override
    public void onKaKaoLoginSuccess(UserProfile userProfile) {
    }
    
    @Override
    public void onKaKaoLoginFail() {
        
    }

    @Override
    public boolean isLoginProcess() {
        // Reports to the base class that no login is in progress on this screen.
        return false;
    }
    
    @Override
    public boolean onFragmentBackPressed() {
        // Returning true reports the back press as handled, after the same logout and navigation
        // the title-bar back arrow performs.
        handleBackPressed();
        return true;
    }
    
    /**
     * Leaving this screen logs out of every provider through the activity and returns to the main
     * login fragment, so the half-finished sign-up is dropped.
     */
    private void handleBackPressed(){
        CommonUtils.hideKeyboard(mActivity, mRootView);
        ((LoginActivity)mActivity).requestLogoutAll();
        ((LoginActivity)mActivity).loadLoginContentFragment(LoginFragmentId.ID_LOGIN_FRAGMENT_MAIN, null, null);
    }
    
    private void initData() {
        // The birth formats are loaded before setGraphUser, which formats a Facebook birthday with
        // them; Kakao only fills the uid and the name.
        mArrFormatBirth = mActivity.getResources().getStringArray(R.array.arrays_birth_format);
        
        if (mLoginType == LoginType.FACEBOOK) {
            setGraphUser();
        }else if(mLoginType == LoginType.KAKAO){
            setKaKaoUserProfile();
        }
    }
    
    private void resumeData() {
        L.d();
        // Runs on every resume, so returning from the terms web view moves focus to the first
        // empty field again.
        setKeyBoradPosition();
    }

    private void initView() {
        // Order matters: the email suggestion views are looked up before the required fields,
        // because prefilling the email fires its text watcher, which reads mRlEmailPView. The
        // gender, agreement and join views are looked up before that as well, since the watcher
        // calls checkAdditionalInfo. Colours are applied last, once those views exist.
        initTitleBarView();
        initEmailPreview();
        initUserInfoView();
        initRequiredItemView();
        setComponentColor();
    }
    
    /**
     * Title View.
     */
    private void initTitleBarView() {
        // The back arrow and the title-bar menu share mButtonOnClickListener, which tells them
        // apart by view id.
        ImageView iviewTitleBarBack = (ImageView) mRootView.findViewById(R.id.iviewLgoinAdditionalInfoTitleBarBack);
        iviewTitleBarBack.setOnClickListener(mButtonOnClickListener);

        mRootView.findViewById(R.id.rlLgoinAdditionalInfoTitleBarMenu).setOnClickListener(mButtonOnClickListener);
    }
    
    /**
     * 성별부분/생일부분/요약/광성전송 부분을 초기화한다.
     */
    private void initUserInfoView() {
        // Fills the gender view matrix by id, row by row, in the same layout/title/button column
        // order as mArrGenderViewId.
        for(int i = 0;i< mArrViewGender.length;i++){
            for(int j= 0;j< mArrViewGender[i].length;j++){
                mArrViewGender[i][j] = mRootView.findViewById(mArrGenderViewId[i][j]);
            }
        }
        
        for(int i = 0;i< mArrViewGender.length;i++){
            mArrViewGender[i][IDX_GENDER_LAYOUT].setOnClickListener(mGenderButtonOnClickListener);
            // The tag is a string because the listeners read it back with
            // Integer.parseInt((String) tag).
            mArrViewGender[i][IDX_GENDER_LAYOUT].setTag(String.valueOf(i));
        }
        // Marks Other as selected before any profile data arrives; setGraphUser may change it
        // later.
        setGender(IDX_GENDER_OTHER);
        
        mRlLgoinAdditionalInfoBirth = mRootView.findViewById(R.id.rlLgoinAdditionalInfoBirth);
        mRlLgoinAdditionalInfoBirth.setOnClickListener(mButtonOnClickListener);
        mTviewLgoinAdditionalInfoBirthYear = (TextView)mRootView.findViewById(R.id.tviewLgoinAdditionalInfoBirthYear);
        mTviewLgoinAdditionalInfoBirthMonth = (TextView)mRootView.findViewById(R.id.tviewLgoinAdditionalInfoBirthMonth);
        mTviewLgoinAdditionalInfoBirthDay = (TextView)mRootView.findViewById(R.id.tviewLgoinAdditionalInfoBirthDay);
        
        /** 가입버튼 */
        mBtnLgoinAdditionalInfoJoin = (Button)mRootView.findViewById(R.id.btnLgoinAdditionalInfoJoin);
        mBtnLgoinAdditionalInfoJoin.setOnClickListener(mButtonOnClickListener);
        // The touch listener shows the error messages when an incomplete form is touched, while
        // the click listener submits the form.
        mBtnLgoinAdditionalInfoJoin.setOnTouchListener(mRegButtonOnTouchListener);
        // setOnClickListener makes a view clickable, so this call must come after it to keep join
        // disabled until checkAdditionalInfo turns it on.
        mBtnLgoinAdditionalInfoJoin.setClickable(false);
        
        /** 약관부분에 대한 처리 */
        for(int i = 0;i< mArrViewAgree.length;i++){
            // Fills the agreement view matrix in button, image and text column order, as given in
            // mArrAgreeId.
            for(int j= 0;j< mArrViewAgree[i].length;j++){
                mArrViewAgree[i][j] = mRootView.findViewById(mArrAgreeId[i][j]);
            }
        }
        
        // Both the checkbox image and its text carry the row index as their tag; the image toggles
        // the agreement and the text opens the document.
        for(int i = 0;i< mArrViewAgree.length;i++){
            (mArrViewAgree[i][IDX_AGREE_BUTTON]).setOnClickListener(mAgreeButtonOnClickListener);
            (mArrViewAgree[i][IDX_AGREE_BUTTON]).setTag(String.valueOf(i));
            
            (mArrViewAgree[i][IDX_AGREE_TEXT]).setOnClickListener(mAgreeTextOnClickListener);
            (mArrViewAgree[i][IDX_AGREE_TEXT]).setTag(String.valueOf(i));
        }
    }
    
    /**
     * Looks up each required field's edit text, error overlay and overlay text. It hides the
     * overlays, attaches the watchers, and applies the Google prefill or hides the password
     * section depending on the login type.
     */
    private void initRequiredItemView(){
        for(int i = 0;i< mArrViewRequiredItem.length;i++){
            for(int j= 0;j< mArrViewRequiredItem[i].length;j++){
                mArrViewRequiredItem[i][j] = mRootView.findViewById(mArrRequiredItemId[i][j]);
            }
        }
        
        for(int i = 0;i< mArrViewRequiredItem.length;i++){
            // Error overlays start hidden; showAdditionalInfoErrorMessage shows them later, and
            // tapping one hides it again.
            mArrViewRequiredItem[i][IDX_REQUIRED_ITEM_LAYOUT].setVisibility(View.GONE);
            mArrViewRequiredItem[i][IDX_REQUIRED_ITEM_LAYOUT].setOnClickListener(mRequiredItemOnClickListener);
            mArrViewRequiredItem[i][IDX_REQUIRED_ITEM_LAYOUT].setTag(String.valueOf(i));
        }
        
        // 추가정보입력 화면정보 텍스트 변화감지
        for(int i = 0;i< mArrViewRequiredItem.length;i++){
            EditText edit = (EditText)mArrViewRequiredItem[i][IDX_REQUIRED_ITEM_ETEXT];
            // Only the email field gets the watcher that also drives the account suggestion; the
            // other fields only re-check the join state.
            if( mArrRequiredItemId[IDX_REQUIRED_ITEM_EMAIL][IDX_REQUIRED_ITEM_ETEXT] == edit.getId()){
                edit.addTextChangedListener(mEmailTextWatcher);
            }else{
                edit.addTextChangedListener(mTextWatcher);
            }
        }
        
        // Password rows and Google suggestions apply to email login only. For social logins the
        // password section is hidden, and checkAdditionalInfo then skips the password rules.
        if(mLoginType == LoginType.EMAIL){
            if(mGoogleAccount != null){
                // Exactly one account is prefilled right away; with several, the email watcher
                // suggests one as the user types.
                if(mGoogleAccount.length == 1){
                    setTextAtRequiredItem(IDX_REQUIRED_ITEM_EMAIL, mGoogleAccount[0]);
                }
                ((EditText)mArrViewRequiredItem[IDX_REQUIRED_ITEM_EMAIL][IDX_REQUIRED_ITEM_ETEXT]).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Losing focus on the email field hides the suggestion, so it never floats
                        // over another field.
                        if(!hasFocus){
                            mRlEmailPView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }else{
            mRootView.findViewById(R.id.viewLgoinAdditionalPassword).setVisibility(View.GONE);
        }
    }
    
    /**
     * 필수항목 텍스트 변화감지
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Re-evaluates the join button after every change to the name or password fields.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkAdditionalInfo();
        }
    };
    
    /**
     * 이메일 텍스트 변화감지, 입력과 맞는 구글 계정을 미리보기로 보여준다.
     */
    TextWatcher mEmailTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkAdditionalInfo();
            if(mLoginType == LoginType.EMAIL){
                String email = getTextFromRequiredItem(IDX_REQUIRED_ITEM_EMAIL);
                if(CommonUtils.isNotEmpty(email) && mGoogleAccount != null && mGoogleAccount.length > 1){
                    String temp = "";
                    boolean isContain = false;
                    
                    for(String item : mGoogleAccount){
                        if(item.startsWith(email)){
                            temp = item;
                            isContain = true;
                            break;
                        }
                    }
                    
                    if(isContain){
                        if(email.equals(temp)){
                            mRlEmailPView.setVisibility(View.GONE);
                        }else{
                            // Visibility is set and the popup raised only when it is not already
                            // shown; otherwise just its text changes.
                            if(!mRlEmailPView.isShown()){
                                mRlEmailPView.setVisibility(View.VISIBLE);
                                mRlEmailPView.bringToFront();
                            }
                            mTviewEmailPView.setText(temp);
                        }
                    }
                }else {
                    mRlEmailPView.setVisibility(View.GONE);
                }
            }
        }
    };
    
    private void initEmailPreview(){
        mRlEmailPView = mRootView.findViewById(R.id.rlLgoinAdditionalInfoEmailPView);
        mTviewEmailPView = (TextView)mRootView.findViewById(R.id.tviewLgoinAdditionalInfoEmailPView);
        mTviewEmailPView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copying the suggestion into the field fires the email watcher again; the text
                // now equals the match, so the watcher hides the popup as well.
                String email = mTviewEmailPView.getText().toString();
                setTextAtRequiredItem(IDX_REQUIRED_ITEM_EMAIL, email);
                mRlEmailPView.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * 홈 색상에 따라 컨포넌트 칼라 조정
     */
    private void setComponentColor() {
        try {
            // Chooses radio, checkbox and button images from the theme that matches the home
            // colour; a missing resource stops the loop, and the remaining views keep their layout
            // images.
            ColorTheme colorTheme = ColorTheme.fromColor(PageController.getInstance().getHomeColor(mActivity));

            for(int i = 0;i< mArrViewGender.length;i++){
                ((ImageView)mArrViewGender[i][IDX_GENDER_BUTTON]).setImageResource(colorTheme.getRadioButtonResId());
            }
            
            for (int i = 0; i < mArrViewAgree.length; i++) {
                ((ImageView)mArrViewAgree[i][IDX_AGREE_BUTTON]).setImageResource(colorTheme.getCheckBoxResId());
            }

            mBtnLgoinAdditionalInfoJoin.setBackgroundResource(colorTheme.getButtonBackgroundResId());
        } catch (Resources.NotFoundException e) {
            e.getMessage();
        } 
    }
    
    /**
     * 페이스북 정보로 추가정보 초기화.
     */
    private void setGraphUser(){
        // Prefills uid and name from the Facebook profile. When the profile has an email, it is
        // filled in and the email row is hidden; otherwise the row is shown so the user can type
        // one.
        mReqMemberRegistrationObject.setUid(mGraphUser.getId());
        setTextAtRequiredItem(IDX_REQUIRED_ITEM_NAME, mGraphUser.getName());
        
        View faceBookItemView = mRootView.findViewById(R.id.viewLgoinAdditionalInfoEmail);
        
        if(mGraphUser.getProperty("email") != null){
            setTextAtRequiredItem(IDX_REQUIRED_ITEM_EMAIL, mGraphUser.getProperty("email").toString());
            faceBookItemView.setVisibility(View.GONE);
        }else{
            faceBookItemView.setVisibility(View.VISIBLE);
        }
        
        // Gender names are matched exactly against the lowercase table; anything else, such as
        // "Male", falls back to Other.
        Object genderProperty = mGraphUser.getProperty("gender");
        if(genderProperty != null){
            String gender = genderProperty.toString(); 
            
            if(CommonUtils.isNotEmpty(gender)){
                int idx = getIndexWithGenderName(gender);
                setGender(idx);
            }
        }
        
        // The birthday is used only when it splits on "/" into exactly three parts, which are
        // reordered as third to year, first to month and second to day. Example: "07/15/1990"
        // gives year "1990", month "07", day "15". The strings are shown without padding, unlike
        // the date picker path.
        String birth = mGraphUser.getBirthday();

        if(CommonUtils.isNotEmpty(birth)){
            String arrBirth[] = birth.split(WORD_SPLIT_BIRTH);
            if(arrBirth.length == SIZE_BIRTHDAY){
                if(mArrBirth == null){
                    mArrBirth = new String[SIZE_BIRTHDAY];
                }
                mArrBirth[ IDX_BIRTH_YEAR ]  = arrBirth[IDX_BIRTH_DAY];
                mArrBirth[ IDX_BIRTH_MONTH ] = arrBirth[IDX_BIRTH_YEAR];
                mArrBirth[ IDX_BIRTH_DAY ]   = arrBirth[IDX_BIRTH_MONTH];
                
                mTviewLgoinAdditionalInfoBirthYear.setText(String.format(mArrFormatBirth[IDX_BIRTH_YEAR], arrBirth[IDX_BIRTH_DAY]));
                mTviewLgoinAdditionalInfoBirthMonth.setText(String.format(mArrFormatBirth[IDX_BIRTH_MONTH], arrBirth[IDX_BIRTH_YEAR]));
                mTviewLgoinAdditionalInfoBirthDay.setText(String.format(mArrFormatBirth[IDX_BIRTH_DAY], arrBirth[IDX_BIRTH_MONTH]));
            }
        }
    }
    
    /**
     * 카카오톡 정보로 추가정보 초기화.
     */
    private void setKaKaoUserProfile(){
        // Kakao gives only the numeric id, used as uid, and the nickname; the email is left for
        // the user to type.
        mReqMemberRegistrationObject.setUid(String.valueOf(mKaKaoUserProfile.getId()));
        setTextAtRequiredItem(IDX_REQUIRED_ITEM_NAME, mKaKaoUserProfile.getNickname());
    }
    
    
    /**
     * param idx 필수 항목에 text를 설정한다.
     */
    private void setTextAtRequiredItem(int idx, String text) {
        ((EditText) mArrViewRequiredItem[idx][IDX_REQUIRED_ITEM_ETEXT]).setText(text);
    }
  
    /**
     * param  idx 필수항목 포커스를 설정한다.
     */
    private void setRequestFocusAtRequiredItem(int idx) {
        mArrViewRequiredItem[idx][IDX_REQUIRED_ITEM_ETEXT].requestFocus();
    }
    
    /**
     * @param idx 필수 항목idx
     * @return  필수 항목 idx 에 해당하는 텍스트
     */
    private String getTextFromRequiredItem(int idx) {
        // Text is trimmed, so a field holding only spaces counts as empty in every check here.
        return ((EditText) mArrViewRequiredItem[idx][IDX_REQUIRED_ITEM_ETEXT]).getText().toString().trim();
    }
    
    /**
     * param idx 필수 항목 idx
     * @return  필수 항목 idx 에 해당하는 EditText
     */
    private EditText getEditTextFromRequiredItem(int idx) {
        return ((EditText) mArrViewRequiredItem[idx][IDX_REQUIRED_ITEM_ETEXT]);
    }

    /**
     * 마케팅수신 동의 여부
     * @return Y/N
     */
    private String getAgreeEventState() {
        // Only the optional receive checkbox is reported here; the two required agreements are not
        // sent to the server.
        return mArrViewAgree[IDX_AGREE_RECEIVE][IDX_AGREE_BUTTON].isSelected() ? "Y" : "N";
    }
    
    /**
     * Puts focus and the keyboard on the first empty field in the order name, email, then (email
     * login only) password and re-password. When nothing is empty, it hides the keyboard.
     */
    private void setKeyBoradPosition(){
        mRlEmailPView.setVisibility(View.GONE);
        String name = getTextFromRequiredItem(IDX_REQUIRED_ITEM_NAME);
        String email = getTextFromRequiredItem(IDX_REQUIRED_ITEM_EMAIL);
        if(!CommonUtils.isNotEmpty(name)){
            setRequestFocusAtRequiredItem(IDX_REQUIRED_ITEM_NAME);
            CommonUtils.showKeyboard(mActivity,  getEditTextFromRequiredItem(IDX_REQUIRED_ITEM_NAME));
        }else if(!CommonUtils.isNotEmpty(email)){
            setRequestFocusAtRequiredItem(IDX_REQUIRED_ITEM_EMAIL);
            CommonUtils.showKeyboard(mActivity,  getEditTextFromRequiredItem(IDX_REQUIRED_ITEM_EMAIL));
        }else if(mLoginType == LoginType.EMAIL){
            String password = getTextFromRequiredItem(IDX_REQUIRED_ITEM_PASSWORD);
            String passwordRe = getTextFromRequiredItem(IDX_REQUIRED_ITEM_PASSWORD_RE);
            if(!CommonUtils.isNotEmpty(password)){
                setRequestFocusAtRequiredItem(IDX_REQUIRED_ITEM_PASSWORD);
                CommonUtils.showKeyboard(mActivity,  getEditTextFromRequiredItem(IDX_REQUIRED_ITEM_PASSWORD));
            }else if(!CommonUtils.isNotEmpty(passwordRe)){
                setRequestFocusAtRequiredItem(IDX_REQUIRED_ITEM_PASSWORD_RE);
                CommonUtils.showKeyboard(mActivity,  getEditTextFromRequiredItem(IDX_REQUIRED_ITEM_PASSWORD_RE));
            }else{
                CommonUtils.hideKeyboard(mActivity, mRootView);
            }
        }else{
            CommonUtils.hideKeyboard(mActivity, mRootView);
        }
    }

    /**
     * param gender 성별 인덱스
     */
    private void setGender(int gender) {
        // Clears every gender row, then selects one, so exactly one stays selected; the index must
        // be 0 to 2, or the array access throws. mCurGenderIdx later picks the server code.
        mCurGenderIdx = gender;
        for(int i = 0;i< mArrViewGender.length;i++){
            mArrViewGender[i][IDX_GENDER_TITLE].setSelected(false);
            mArrViewGender[i][IDX_GENDER_BUTTON].setSelected(false);
        }
        mArrViewGender[gender][IDX_GENDER_TITLE].setSelected(true);
        mArrViewGender[gender][IDX_GENDER_BUTTON].setSelected(true);
    }
    
    /**
     * Returns the row whose name equals genderName, such as "female" giving 1, or IDX_GENDER_OTHER
     * when none does.
     */
    private int getIndexWithGenderName(final String genderName) {
        for (int i = 0; i < ARR_GENDER_NAME.length; i++) {
            if (ARR_GENDER_NAME[i][0].equals(genderName)) {
                return i;
            }
        }
        return IDX_GENDER_OTHER;
    }
    
    /**
     * 날짜달력 show
     */
    private void showDateDialog(){
        // With no birth chosen yet, the picker opens on 1980/1/1. The month is reduced by one
        // because DatePickerDialog counts months from zero; a Facebook month such as "07" parses
        // to 7.
        String arrBirth[] = null;
        
        if (mArrBirth == null) {
            String birth = "1980/1/1";
            arrBirth = birth.split("/");
        } else {
            arrBirth = mArrBirth;
        }
        
        mDatePicker = new DatePickerDialog(mActivity, mDatePickerListener,
                                                            Integer.parseInt(arrBirth[IDX_BIRTH_YEAR]), 
                                                            Integer.parseInt(arrBirth[IDX_BIRTH_MONTH])-1, 
                                                            Integer.parseInt(arrBirth[IDX_BIRTH_DAY])
                                                        );
        mDatePicker.setTitle(R.string.login_additional_item_select_birthday);
        mDatePicker.show();
    }
    
    /**
     * 날짜달력 변화감지
     */
    private DatePickerDialog.OnDateSetListener mDatePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if(mArrBirth == null){
                mArrBirth = new String[SIZE_BIRTHDAY];
            }
            // Converts the picker's zero-based month back to 1 to 12 before storing it; the stored
            // strings are unpadded, and only the displayed text goes through formatNumber.
            monthOfYear = monthOfYear+1;
            mArrBirth[ IDX_BIRTH_YEAR ]  = String.valueOf(year);
            mArrBirth[ IDX_BIRTH_MONTH ] = String.valueOf(monthOfYear);
            mArrBirth[ IDX_BIRTH_DAY ]   = String.valueOf(dayOfMonth);
            
            mTviewLgoinAdditionalInfoBirthYear.setText(String.format(mArrFormatBirth[IDX_BIRTH_YEAR], CommonUtils.formatNumber(year)  ));
            mTviewLgoinAdditionalInfoBirthMonth.setText(String.format(mArrFormatBirth[IDX_BIRTH_MONTH],CommonUtils.formatNumber(monthOfYear)));
            mTviewLgoinAdditionalInfoBirthDay.setText(String.format(mArrFormatBirth[IDX_BIRTH_DAY],   CommonUtils.formatNumber(dayOfMonth) ));
        }
    };
    
    /**
     * 필수항목과 약관이 맞게 체크되였나를 판단하여 가입버튼을 설정한다.
     * @return 가입 가능 여부
     */
    private boolean checkAdditionalInfo() {
        // Email login needs name, email, both passwords, the terms and personal-info agreements,
        // equal passwords and at least SIZE_PASSWIRD_MIN characters. Example: "secret12" twice
        // passes, while "secret1" fails on length. Other logins need only name, email and the two
        // agreements. Email format is not checked here.
        boolean isAdditionalInfoString = true;

        String name = getTextFromRequiredItem(IDX_REQUIRED_ITEM_NAME);
        String email = getTextFromRequiredItem(IDX_REQUIRED_ITEM_EMAIL);
        String password = getTextFromRequiredItem(IDX_REQUIRED_ITEM_PASSWORD);
        String passwordRe = getTextFromRequiredItem(IDX_REQUIRED_ITEM_PASSWORD_RE);
        
        if (mLoginType == LoginType.EMAIL) {
            if (CommonUtils.isNotEmpty(name) && CommonUtils.isNotEmpty(email)
                    && CommonUtils.isNotEmpty(password) && CommonUtils.isNotEmpty(passwordRe) 
                    && mArrViewAgree[IDX_AGREE_TERMS][IDX_AGREE_BUTTON].isSelected() 
                    && mArrViewAgree[IDX_AGREE_PERSONAL_INFO][IDX_AGREE_BUTTON].isSelected()
                    && password.equals(passwordRe)
                    && password.length() >= SIZE_PASSWIRD_MIN) {
                isAdditionalInfoString = true;
            } else {
                isAdditionalInfoString = false;
            }
        } else {
            if (CommonUtils.isNotEmpty(name)  && CommonUtils.isNotEmpty(email)
                    && mArrViewAgree[IDX_AGREE_TERMS][IDX_AGREE_BUTTON].isSelected() 
                    && mArrViewAgree[IDX_AGREE_PERSONAL_INFO][IDX_AGREE_BUTTON].isSelected()) {
                isAdditionalInfoString = true;
            } else {
                isAdditionalInfoString = false;
            }
        }
        
        // Selected and clickable always change together; join's click handler reads the selected
        // state.
        if (isAdditionalInfoString) {
            mBtnLgoinAdditionalInfoJoin.setSelected(true);
            mBtnLgoinAdditionalInfoJoin.setClickable(true);
        } else {
            mBtnLgoinAdditionalInfoJoin.setSelected(false);
            mBtnLgoinAdditionalInfoJoin.setClickable(false);
        }
        return isAdditionalInfoString;
    }
    
    /**
     * 추가정보에 잘못된 부분이 존재하면, 에러메세지를 보여준다.
     */
    private void showAdditionalInfoErrorMessage(){
        // Shows the overlay on each field that fails its rule: empty name, empty or badly formed
        // email (whose typed text is copied into the overlay), a password shorter than the
        // minimum, or a non-empty confirmation that does not match. Missing required agreements
        // produce a toast instead. The keyboard is hidden and focus moved to join, so the overlays
        // stay visible.
        mRlEmailPView.setVisibility(View.GONE);
        mBtnLgoinAdditionalInfoJoin.requestFocus();
        CommonUtils.hideKeyboard(mActivity, mRootView);
        
        String name = getTextFromRequiredItem(IDX_REQUIRED_ITEM_NAME);
        String email = getTextFromRequiredItem(IDX_REQUIRED_ITEM_EMAIL);
        String password = getTextFromRequiredItem(IDX_REQUIRED_ITEM_PASSWORD);
        String passwordRe = getTextFromRequiredItem(IDX_REQUIRED_ITEM_PASSWORD_RE);
        
        if(!CommonUtils.isNotEmpty(name)){
            mArrViewRequiredItem[IDX_REQUIRED_ITEM_NAME][IDX_REQUIRED_ITEM_ETEXT].setVisibility(View.GONE);
            mArrViewRequiredItem[IDX_REQUIRED_ITEM_NAME][IDX_REQUIRED_ITEM_LAYOUT].setVisibility(View.VISIBLE);
        }
        if(!CommonUtils.isNotEmpty(email) || !CommonUtils.isValidEmail(email) ){
            mArrViewRequiredItem[IDX_REQUIRED_ITEM_EMAIL][IDX_REQUIRED_ITEM_ETEXT].setVisibility(View.GONE);
            mArrViewRequiredItem[IDX_REQUIRED_ITEM_EMAIL][IDX_REQUIRED_ITEM_LAYOUT].setVisibility(View.VISIBLE);
            ((TextView)mArrViewRequiredItem[IDX_REQUIRED_ITEM_EMAIL][IDX_REQUIRED_ITEM_TEXT]).setText(email);
        }
        if(!CommonUtils.isNotEmpty(password) || password.length() < SIZE_PASSWIRD_MIN ){
            mArrViewRequiredItem[IDX_REQUIRED_ITEM_PASSWORD][IDX_REQUIRED_ITEM_ETEXT].setVisibility(View.GONE);
            mArrViewRequiredItem[IDX_REQUIRED_ITEM_PASSWORD][IDX_REQUIRED_ITEM_LAYOUT].setVisibility(View.VISIBLE);
        }
        if(CommonUtils.isNotEmpty(passwordRe) && !password.equals(passwordRe)){
            mArrViewRequiredItem[IDX_REQUIRED_ITEM_PASSWORD_RE][IDX_REQUIRED_ITEM_ETEXT].setVisibility(View.GONE);
            mArrViewRequiredItem[IDX_REQUIRED_ITEM_PASSWORD_RE][IDX_REQUIRED_ITEM_LAYOUT].setVisibility(View.VISIBLE);
        }
        
        if(!mArrViewAgree[IDX_AGREE_TERMS][IDX_AGREE_BUTTON].isSelected() || !mArrViewAgree[IDX_AGREE_PERSONAL_INFO][IDX_AGREE_BUTTON].isSelected()){
            showToast(mActivity.getString(R.string.login_additional_item_agreement_error));
        }
    }
    
    /**
     * 사용자가 등록버튼을 눌러 RequestMemberRegistrationObject에 설정한다.
     */
    private void setRegistrationObjectData(){
        // Rebuilt on every join press, so changes made after a failed attempt are sent. For email
        // login, the uid is the encoded email and the access token is the encoded email followed
        // by the device id. Social logins keep the uid set at init and take the token from the
        // activity.
        mRlEmailPView.setVisibility(View.GONE);
        CommonUtils.hideKeyboard(mActivity, mRootView);
        
        String name = getTextFromRequiredItem(IDX_REQUIRED_ITEM_NAME);
        String email = getTextFromRequiredItem(IDX_REQUIRED_ITEM_EMAIL);
        String password = getTextFromRequiredItem(IDX_REQUIRED_ITEM_PASSWORD);
        
        mReqMemberRegistrationObject.setNickname(name);
        mReqMemberRegistrationObject.setEmail(email);
        mReqMemberRegistrationObject.setPassword(password);
        mReqMemberRegistrationObject.setProvider(mLoginType.getProvider());
        mReqMemberRegistrationObject.setDeviceid(CommonUtils.getDeviceId(mActivity));
        mReqMemberRegistrationObject.setAgreeEvent(getAgreeEventState());
        
        
        if(mLoginType == LoginType.FACEBOOK){
            mReqMemberRegistrationObject.setAccessToken( ((LoginActivity)mActivity).getFaceBookToken() );
        }else if(mLoginType == LoginType.KAKAO){
            mReqMemberRegistrationObject.setAccessToken( ((LoginActivity)mActivity).getKaKaoToken() );
        }else{
            mReqMemberRegistrationObject.setUid( CommonUtils.encode(email).trim() );
            mReqMemberRegistrationObject.setAccessToken( CommonUtils.encode( mReqMemberRegistrationObject.getEmail() + mReqMemberRegistrationObject.getDeviceid() ).trim());
        }
    }
    
    /**
     * 등록 후 받은 authValue로 추가정보 Request 객체를 설정한다.
     * @param authValue 등록 결과로 받은 authValue
     */
    private void setAdditionObjectData(String authValue){

        // Copies uid and device id from the registration request so the addition call targets the
        // same member. The gender code comes from ARR_GENDER_NAME, such as "F" for row 1.
        mReqMemberAdditionObject.setUid( mReqMemberRegistrationObject.getUid() );
        mReqMemberAdditionObject.setDeviceid( mReqMemberRegistrationObject.getDeviceid() );
        mReqMemberAdditionObject.setAuthValue(authValue);
        mReqMemberAdditionObject.setDevice(Build.MODEL);
        mReqMemberAdditionObject.setOs(Build.VERSION.RELEASE);
        mReqMemberAdditionObject.setComms(CommonUtils.getCarrier(mActivity));
        mReqMemberAdditionObject.setStore(AppInstallChecker.getStore(mActivity));
        mReqMemberAdditionObject.setGender(ARR_GENDER_NAME[mCurGenderIdx][1]);
        
        // Birth fields are sent only when a birth was chosen and its year parses above zero; a
        // non-numeric year string makes parseInt throw.
        if(mArrBirth != null && Integer.parseInt(mArrBirth[IDX_BIRTH_YEAR]) > 0){
            mReqMemberAdditionObject.setBirthYear(mArrBirth[IDX_BIRTH_YEAR]);
            mReqMemberAdditionObject.setBirthMonth(mArrBirth[IDX_BIRTH_MONTH]);
            mReqMemberAdditionObject.setBirthDay(mArrBirth[IDX_BIRTH_DAY]);
        }
    }
    
    /**
     * Builds the login request used after a duplicated uid. Social logins send the provider id
     * with the provider token as the password; email login sends the encoded email and the typed
     * password. Each sends the device id.
     */
    private RequestMemberLoginObject createLoginObject(){
        RequestMemberLoginObject requestMemberObject = new RequestMemberLoginObject();
        if(mLoginType == LoginType.FACEBOOK){
            requestMemberObject.setUid(mGraphUser.getId());
            requestMemberObject.setPassword(((LoginActivity)mActivity).getFaceBookToken());
            requestMemberObject.setDeviceid(CommonUtils.getDeviceId(mActivity));
        }else if(mLoginType == LoginType.KAKAO){
            requestMemberObject.setUid(String.valueOf(mKaKaoUserProfile.getId()));
            requestMemberObject.setPassword(((LoginActivity)mActivity).getKaKaoToken());
            requestMemberObject.setDeviceid( CommonUtils.getDeviceId(mActivity) );
        }else{
            String email = getTextFromRequiredItem(IDX_REQUIRED_ITEM_EMAIL);
            String password = getTextFromRequiredItem(IDX_REQUIRED_ITEM_PASSWORD);
            requestMemberObject.setUid( CommonUtils.encode(email) );
            requestMemberObject.setPassword(password);
            requestMemberObject.setDeviceid( CommonUtils.getDeviceId(mActivity) );
        }
        return requestMemberObject;
    }
    
    /**
     * 이미 가입된 uid 다이얼로그, 확인을 누르면 로그인한다.
     */
    private void createDuplicatedUidDlg(){
        // Confirm dismisses the dialog and logs in with the form's data; cancel only dismisses it
        // and leaves the user on this screen. Each clears mECustomDialog after dismissing it.
        View content = CommonUtils.inflateView(mActivity, R.layout.view_ecustom_simple_content);
        
        TextView view = (TextView) content.findViewById(R.id.tviewECustomContent);
        view.setText(R.string.login_duplicated_uid_dlg);
        
        mECustomDialog = new CustomDialog(mActivity, mActivity.getString(R.string.common_login), content, new CustomDialog.ECustomDialogListener() {
            @Override
            public void onConfirm() {
                mECustomDialog.dismiss();
                mECustomDialog = null;
                requestLogin(createLoginObject());
            }

            @Override
            public void onCancel() {
                mECustomDialog.dismiss();
                mECustomDialog = null;
            }
        });
        mECustomDialog.showDialog(mActivity, null);
    }

    /**
     * 등록부분(Api 호출)
     * @param registrationObject 서버와의 규약에 따르는 데이터구조
     */
    private void requestRegistration(RequestMemberRegistrationObject registrationObject){
        // The progress dialog shown here stays open through the addition call and is hidden when
        // the information response arrives or on a duplicated uid; other failures go to
        // showExceptionPopup.
        ApiClient apiClient = ApiClient.getInstance();
        if(registrationObject != null){
            showProgressDialog(mActivity.getString(R.string.common_dialog_registration));
            
            apiClient.requestMemberRegistration(registrationObject, new Response.Listener<JsonParsableObject>() {

                @Override
                public void onResponse(JsonParsableObject response) {
                    if (response != null && response instanceof ResponseMemberRegistrationObject) {
                        ResponseMemberRegistrationObject registration = (ResponseMemberRegistrationObject) response;
                        // On success the auth value is stored in UserInfo and copied into the
                        // addition request before the addition call starts.
                        if (registration.mResult == ResultCode.SUCCESS.getCode() ) {
                            UserInfo.getInstance().setAuthValue(registration.mAuthValue);
                            setAdditionObjectData(registration.mAuthValue);
                            requestAddition(mReqMemberAdditionObject);
                        } else if(ResultCode.DUPLICATED_UID.getCode() == registration.mResult){
                            hideProgressDialog();
                            createDuplicatedUidDlg();
                        }else {
                            showExceptionPopup(ResultCode.fromCode(registration.mResult));
                        }
                    } else {
                        showExceptionPopup(CommonUtils.getErrorMessage(mActivity, ErrorCode.UNEXPECTED_ERROR.getCode()));
                    }
                }

            }, new Response.ErrorListener() {
                
                @Override
                public void onErrorResponse(VolleyError error) {
                    showExceptionPopup(error);
                }
            });
        }
    }
    
    /**
     * 등록 후, 추가정보(addition)호출 성과를 가져온다.
     */
    private void requestAddition(final RequestMemberAdditionObject additionObject){
        ApiClient apiClient = ApiClient.getInstance();
        if(additionObject != null){
            // The addition call reuses the progress dialog from registration and opens none of its
            // own.
            apiClient.requestMemberAddition(additionObject, new Response.Listener<JsonParsableObject>() {
                
                @Override
                public void onResponse(JsonParsableObject response) {
                    if (response != null && response instanceof ResponseMemberAdditionObject) {
                        ResponseMemberAdditionObject addition = (ResponseMemberAdditionObject) response;
                        if (addition.mResult == ResultCode.SUCCESS.getCode()) {
                            // The information request reuses the auth value, device id and uid
                            // that were just sent with the addition, so it identifies the same
                            // member.
                            mRequestMemberInformationObject = new RequestMemberInformationObject();
                            mRequestMemberInformationObject.setAuthValue( additionObject.getAuthValue() );
                            mRequestMemberInformationObject.setDeviceid( additionObject.getDeviceid() );
                            mRequestMemberInformationObject.setUid( additionObject.getUid() );
                            
                            requestInformation(mRequestMemberInformationObject);
                        }else {
                            showExceptionPopup(ResultCode.fromCode(addition.mResult));
                        }
                    } else {
                        showExceptionPopup(CommonUtils.getErrorMessage(mActivity, ErrorCode.UNEXPECTED_ERROR.getCode()));
                    }
                }
                
            }, new Response.ErrorListener() {
                
                @Override
                public void onErrorResponse(VolleyError error) {
                    showExceptionPopup(error);
                }
            });
        }
    }
    
    /**
     * 로그인 후 사용자정보를 요청한다.
     */
    private void requestLogin(final RequestMemberLoginObject loginObject){
        ApiClient apiClient = ApiClient.getInstance();
        if(loginObject != null){
            // A progress dialog is opened only when none is showing, so a call that follows
            // another step does not stack a second one.
            if (!isProgressDlgShowing()) {
                showProgressDialog(mActivity.getString(R.string.common_dialog_login));
            }
            apiClient.requestMemberLogin(loginObject, new Response.Listener<JsonParsableObject>() {

                @Override
                public void onResponse(JsonParsableObject response) {
                    if (response != null && response instanceof ResponseMemberLoginObject) {
                        ResponseMemberLoginObject login = (ResponseMemberLoginObject) response;
                        if (login.mResult == ResultCode.SUCCESS.getCode()) {
                            // The login's auth value replaces the stored one; the uid comes from
                            // the login request, and the device id is read again from the device.
                            UserInfo.getInstance().setAuthValue(login.mAuthValue);
                            
                            mRequestMemberInformationObject = new RequestMemberInformationObject();
                            mRequestMemberInformationObject.setAuthValue( login.mAuthValue );
                            mRequestMemberInformationObject.setDeviceid( CommonUtils.getDeviceId(mActivity));
                            mRequestMemberInformationObject.setUid( loginObject.getUid() );
                            
                            requestInformation(mRequestMemberInformationObject);
                        } else {
                            showExceptionPopup(ResultCode.fromCode(login.mResult));
                        }
                    } else {
                        showExceptionPopup(CommonUtils.getErrorMessage(mActivity, ErrorCode.UNEXPECTED_ERROR.getCode()));
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    showExceptionPopup(error);
                }
            });
        }
    }
    
    /**
     * 사용자정보 호출부분
     */
    private void requestInformation(RequestMemberInformationObject requestMemberInformationObject){
        ApiClient apiClient = ApiClient.getInstance();
        
        if (requestMemberInformationObject != null) {
            // Last step of both the registration and the login paths: it hides the progress
            // dialog, then on success marks the user logged in, stores the returned info and
            // closes the activity with RESULT_OK.
            apiClient.requestMemberInformation(requestMemberInformationObject, new Response.Listener<JsonParsableObject>() {
                @Override
                public void onResponse(JsonParsableObject response) {
                    if (response != null && response instanceof ResponseMemberInformationObject) {
                        
                        hideProgressDialog();
                        ResponseMemberInformationObject information = (ResponseMemberInformationObject) response;
                        if (information.mResult == ResultCode.SUCCESS.getCode() && information.mUserInfo != null) {
                            UserInfo userInfo = UserInfo.getInstance();
                            userInfo.setLogin(true);
                            userInfo.setUserInfo(information.mUserInfo);
                            ((LoginActivity)mActivity).exitResultActivity(Activity.RESULT_OK, null);
                        } else if (information.mResult != ResultCode.SUCCESS.getCode()) {
                            showExceptionPopup(ResultCode.fromCode(information.mResult));
                        } else {
                            showExceptionPopup(CommonUtils.getErrorMessage(mActivity, ErrorCode.UNEXPECTED_ERROR.getCode()));
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showExceptionPopup(error);
                }
            });
        }
    }
}
