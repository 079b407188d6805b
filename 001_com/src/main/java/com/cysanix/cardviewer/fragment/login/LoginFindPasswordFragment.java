/*
 * Runs the password-reset screen of the login flow: the user enters a name and an email, and OK
 * checks both with CommonUtils. If both pass, OK sends the trimmed values plus the device id
 * through ApiClient.resetPassword. A success code shows a toast and returns to the login selection
 * fragment. Any other result, an unexpected response object or a Volley error opens an exception
 * popup. A field that fails is swapped out for a layout that shows the rejected text, and touching
 * that layout brings the EditText back. The social-login callbacks do nothing here.
 */
package com.cysanix.cardviewer.fragment.login;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.model.GraphUser;
import com.kakao.UserProfile;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.activity.LoginActivity;
import com.cysanix.cardviewer.listener.ClickListener;
import com.cysanix.cardviewer.constant.LoginConstants;
import com.cysanix.cardviewer.constant.ColorTheme;
import com.cysanix.cardviewer.constant.ResultCode;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cardviewer.network.ApiClient;
import com.cysanix.cardviewer.network.data.request.RequestMemberResetpasswordObject;
import com.cysanix.cardviewer.network.data.response.ResponseMemberResetpasswordObject;
import com.cysanix.cfw.volley.JsonParsableObject;

/**
 * 비밀번호찾기 Fragment
 */
public class LoginFindPasswordFragment extends LoginBaseFragment {

    /**
     * Each input uses a pair of views: the EditText and the mLl layout. Only one of the pair is
     * visible at a time, and mTviewName or mTviewEmail inside the layout shows the text that
     * failed validation.
     */
    private EditText mEtviewName;
    private View mLlName;
    private TextView mTviewName;
    private TextView mTviewNameError;
    private EditText mEtviewEmail;
    private View mLlEmail;
    private TextView mTviewEmail;
    private TextView mTviewEmailError;
	
 	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
 	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
		// mRootView must be set before initView runs, because every view lookup there goes through
		// it.
		mRootView = inflater.inflate(R.layout.fragment_login_find_password, container, false);
		
		// 초기화 진행.
		initData();
		initView();
		
		return mRootView;
	}
	
    @Override
    public void onResume() {
        super.onResume();
        
        // 속성 적용.
        resumeData();
    }
    
    /**
     * The back arrow, the Cancel button and a successful reset all come through here too. The
     * keyboard is hidden before the content is replaced with the selection fragment, and the
     * method always returns true.
     */
    @Override
    public boolean onFragmentBackPressed() {
    	// 키패드 숨기기
        CommonUtils.hideKeyboard(mActivity, mRootView);
    	
    	((LoginActivity) mActivity).loadLoginContentFragment(LoginConstants.LoginFragmentId.ID_LOGIN_FRAGMENT_SELECTION, null, null);
    	return true;
    }
    
	@Override
	public void onFacebookLoginSuccess(GraphUser user) {
		// 비밀번호찾기 페이지에서는 사용되지 않음
	}
    
	@Override
	public void onFacebookLoginFail() {
		// 비밀번호찾기 페이지에서는 사용되지 않음
	}
	
	@Override
	public void onKaKaoLoginSuccess(UserProfile userProfile) {
		// 비밀번호찾기 페이지에서는 사용되지 않음
	}

	@Override
	public void onKaKaoLoginFail() {
		// 비밀번호찾기 페이지에서는 사용되지 않음
	}
	
	@Override
	public boolean isLoginProcess() {
		// 비밀번호찾기 페이지에서는 false
		return false;
	}
	
    /******************************************************************
     * Customized method
     ******************************************************************/
    
	/**
	 * View 관련 변수들 초기화
	 */
	private void initData()  {
		
	}
	
	/**
     * View 관련 초기화
     */
    private void initView() {
        // 상단 타이틀바 관련 View
        initTitleBarView();

        // 하단 Content View
        initContentView();
    }
    
	/**
	 * View에 변수값 셋팅
	 */
	private void resumeData() {

	}
	
    /**
     * 상단 타이틀바 View 초기화
     */
    private void initTitleBarView() {
        
    	// 뒤로 가기 
        ImageView iviewBack = (ImageView) mRootView.findViewById(R.id.iviewLoginFindPwTitleBarBack);
        // Sends the title-bar back icon through the same path as the hardware back key, so it also
        // hides the keyboard.
        iviewBack.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View view) {
				onFragmentBackPressed();
			}
		});

    }
    
    /**
     * 아이디/비밀번호찾기 입력&결과 뷰 초기화.
     */
    private void initContentView() {

        // 아이디/비밀번호찾기 관련 구성 요소.
    	mEtviewName = (EditText) mRootView.findViewById(R.id.etviewFindPwName);
    	mLlName = mRootView.findViewById(R.id.llLoginFindPwName);
    	// Any touch on the error layout shows the EditText again and hides the layout. Returning
    	// false leaves the touch event unconsumed, so further touch handling still runs.
    	mLlName.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mEtviewName.setVisibility(View.VISIBLE);
				mLlName.setVisibility(View.GONE);
				return false;
			}
    	});
        mTviewName = (TextView) mRootView.findViewById(R.id.tviewLoginFindPwName);
        mTviewNameError = (TextView) mRootView.findViewById(R.id.tviewLoginFindPwNameError);
        mEtviewEmail = (EditText) mRootView.findViewById(R.id.etviewLoginFindPwEmail);
        mLlEmail = mRootView.findViewById(R.id.llLoginFindPwEmail);
        mLlEmail.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mEtviewEmail.setVisibility(View.VISIBLE);
				mLlEmail.setVisibility(View.GONE);
				return false;
			}
    	});
        mTviewEmail = (TextView) mRootView.findViewById(R.id.tviewLoginFindPwEmail);
        mTviewEmailError = (TextView) mRootView.findViewById(R.id.tviewLoginFindPwEmailError);

        Button btnOk = (Button) mRootView.findViewById(R.id.btnLoginFindPwOk);
        btnOk.setOnClickListener(mButtonOnClickListener);
        Button btnCancel = (Button) mRootView.findViewById(R.id.btnLoginFindPwCancel);
        btnCancel.setOnClickListener(mButtonOnClickListener);

        // Gives the OK button the current home theme's background. If that resource is missing,
        // Resources.NotFoundException is swallowed, the default background stays, and
        // setSelected(true) is skipped.
        try {
            // 배경 처리.
            int backgroundResource = ColorTheme
                    .getTheme(PageController.getInstance().getHomeColor(mActivity))
                    .getBackgroundResource();
            btnOk.setBackgroundResource(backgroundResource);
            btnOk.setSelected(true);
        } catch (Resources.NotFoundException e) {
            e.getMessage();
        }
    }
	
    /**
     * button Click Listener.
     */
    View.OnClickListener mButtonOnClickListener = new ClickListener() {
        @Override
        public void onViewClick(View view) {
            // Only the OK and Cancel ids are handled; any other id falls through with no effect.
            switch (view.getId()) {
                case R.id.btnLoginFindPwOk:
					// The keyboard is hidden before validation, so it closes whether or not the
					// input passes.
					CommonUtils.hideKeyboard(mActivity, mRootView);
                	if (checkUserInfo()) {
                		RequestMemberResetpasswordObject memberResetpasswordObject = 
                			new RequestMemberResetpasswordObject();
                		
                		memberResetpasswordObject.setNickname(mEtviewName.getText().toString().trim());
                		memberResetpasswordObject.setEmail(mEtviewEmail.getText().toString().trim());
                		memberResetpasswordObject.setDeviceid(CommonUtils.getDeviceId(mActivity));
                		
                		requestResetPassword(memberResetpasswordObject);
                	} else {
                		// Runs the checks again field by field, so only the field or fields that
                		// failed are switched to the error layout.
                		showEmailErrorMessage();
                	}
                    break;
                case R.id.btnLoginFindPwCancel:
                	onFragmentBackPressed();
                    break;
            }
        }
    };

    
    /**
     * 유저 정보 검사
     */
    private boolean checkUserInfo() {
    	boolean isValidInfo = true;
    	
    	String userName = mEtviewName.getText().toString().trim();
    	String userEmail = mEtviewEmail.getText().toString().trim();
    	
    	// Both checks must pass. For example, a valid name with an invalid email returns false.
    	if (!CommonUtils.isValidName(userName) || !CommonUtils.isValidEmail(userEmail)) {
    		isValidInfo = false;
    	}
    	
    	return isValidInfo;
    }
    
    /**
     * 이름, 이메일 정보 안내 메세지 표시
     */
    private void showEmailErrorMessage() {

    	String userName = mEtviewName.getText().toString().trim();
    	// Because only visibility changes, the EditText keeps its text. The user sees it again
    	// after touching the layout.
    	if (!CommonUtils.isValidName(userName)) {
    		// TextView 에 텍스트 셋팅
    		mTviewName.setText(userName);
    		mLlName.setVisibility(View.VISIBLE);
    		mEtviewName.setVisibility(View.GONE);
    	}
    	
    	String userEmail = mEtviewEmail.getText().toString().trim();
    	// This check is independent of the name check, so both fields can be switched at once.
    	if (!CommonUtils.isValidEmail(userEmail)) {
    		// TextView 에 텍스트 셋팅
    		mTviewEmail.setText(userEmail);
    		mLlEmail.setVisibility(View.VISIBLE);
    		mEtviewEmail.setVisibility(View.GONE);
    	}
    }

    /**
     * 비밀번호 초기화 api.
     * @param memberResetpasswordParam
     */
    private void requestResetPassword (RequestMemberResetpasswordObject memberResetpasswordParam) {
    	
    	ApiClient apiClinet = ApiClient.getInstance();
    	
    	// A null parameter does nothing: no dialog is shown and no request is sent.
    	if (memberResetpasswordParam != null) {
    		
    		// The progress dialog is shown before the request starts. Inside the response
    		// listener, hideProgressDialog is called only in the branch for a
    		// ResponseMemberResetpasswordObject.
    		showProgressDialog(mActivity.getString(R.string.common_dialog_find_password));
    		
    		// The raw Response.Listener hands over an Object, which onResponse casts to
    		// JsonParsableObject before checking the concrete type.
    		apiClinet.resetPassword(memberResetpasswordParam, new Response.Listener() {
    			@Override
    			public void onResponse(Object response) {
    				handleResponse((JsonParsableObject)response);
    			}
    			
    			public void handleResponse(JsonParsableObject response) {
    				
    				// Only a ResponseMemberResetpasswordObject counts as a server result. Null or
    				// any other response type leads to the unexpected-error popup below.
    				if (response != null && response instanceof ResponseMemberResetpasswordObject) {
    					
    					hideProgressDialog();
    					
    					ResponseMemberResetpasswordObject resetpasswordObject = (ResponseMemberResetpasswordObject) response; 
    					
    					// mResult is compared with the SUCCESS code. Any other value is mapped
    					// back to a ResultCode by fromCode and shown in a popup.
    					if (resetpasswordObject.mResult == ResultCode.SUCCESS.getCode()) {
    						// 성공했을 경우 알림 표시.
    						showToast(mActivity.getString(R.string.login_reset_password_success));

                            // 뒤로 동작.
                            onFragmentBackPressed();
    					} else {
    						// The fragment is not closed in this case, so the user can correct the
    						// input and press OK again.
    						showExceptionPopup(ResultCode.fromCode(resetpasswordObject.mResult));
    					}
    				} else {
    					// The message is looked up from the UNEXPECTED_ERROR code in
    					// LoginConstants instead of coming from the server.
    					showExceptionPopup(CommonUtils.getErrorMessage(mActivity, LoginConstants.ErrorCode.UNEXPECTED_ERROR.getCode()));
    				}
    			}
    			
    		}, new Response.ErrorListener() {
    			@Override
    			public void onErrorResponse(VolleyError error) {
    				// Transport or HTTP failures reported by Volley are passed straight to the
    				// popup as the VolleyError.
    				showExceptionPopup(error);
    			}
    		});
    	}
    }

}
