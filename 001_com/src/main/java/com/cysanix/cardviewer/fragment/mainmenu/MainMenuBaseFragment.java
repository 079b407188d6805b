package com.cysanix.cardviewer.fragment.mainmenu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.cysanix.cardviewer.CardViewerOperator;
import com.cysanix.cardviewer.common.ExceptionPopup;
import com.cysanix.cardviewer.constant.LoginConstants;
import com.cysanix.cardviewer.constant.ResultCode;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cfw.CFWManagerFactory;
import com.cysanix.cfw.INetworkManager;
import com.cysanix.cfw.L;

/**
 * <pre>
 * 메인 메뉴 화면의 Fragment들이 상속 받는 클래스
 * </pre>
 * 
 */

public abstract class MainMenuBaseFragment extends Fragment {

    /**
     * Activity
     */
    protected Activity mActivity;
    /**
     * 상위 부모 Operator
     */
    protected CardViewerOperator mOperator;
    /**
     * Fragment View
     */
    protected View mRootView;
    /**
     * 프로그레스 팝업 창
     */
    protected ProgressDialog mProgressDlg;
    /**
     * 네트워크 연결 여부 (0: 미확인, 1: 연결, 2: 해제)
     */
    protected int mNetworkStatus = 0;

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach sets mActivity and mOperator. Every helper here uses mActivity, so they only
        // work while the fragment is attached; before the first onAttach both fields are null.
        mOperator = PageController.getInstance().getCardViewerOperator();
        mActivity = activity;
    }

    /**
     * 이미지 로더
     * 
     * @return ImageLoader
     */
    public ImageLoader getImageLoader() {

        ImageLoader imageLoader = null;

        // 40: 네트워크 매니저
        INetworkManager networkManager = (INetworkManager) CFWManagerFactory.getManager(40);

        if (networkManager != null) {
            imageLoader = networkManager.getImageLoader();
        }
        return imageLoader;
    }

    /**
     * 프로그래스바 팝업 창 열기
     * 
     * @param message 출력 메세지
     */
    public void showProgressDialog(String message) {
        // Any dialog already open is dismissed first. Otherwise a second show would leave the
        // earlier dialog on screen with no reference left to dismiss it.
        removeProgressDialog();
        mProgressDlg = ProgressDialog.show(mActivity, null, message);
    }

    /**
     * 프로그래스바 팝업 창 숨기기
     */
    public void hideProgressDialog() {
        removeProgressDialog();
    }

    /**
     * 프로그래스바 팝업 창 삭제
     */
    public void removeProgressDialog() {
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
            // Clearing the field makes repeated calls do nothing and makes isProgressDlgShowing
            // report false.
            mProgressDlg = null;
        }
    }

    /**
     * 프로그래스바 팝업 창 상태
     * 
     * @return true -> 팝업 창 열림, false -> 팝업 창 닫김
     */
    public boolean isProgressDlgShowing() {
        boolean result = false;
        if (mProgressDlg != null) {
            result = mProgressDlg.isShowing();
        }
        return result;
    }

    /**
     * 토스트 팝업 창을 생성 한다.
     * 
     * @param message 출력 메세지
     */
    protected void showToast(String message) {
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 예외 팝업 창을 생성한다.
     * 
     * @param message 출력 메세지
     */
    public void showExceptionPopup(String message) {
        // The progress dialog is closed before the popup so it does not stay up alongside the
        // error.
        hideProgressDialog();
        ExceptionPopup mExceptionPopup = new ExceptionPopup(message);
        mExceptionPopup.show(mActivity);
    }

    /**
     * 예외 팝업 창을 생성한다.
     * 
     * @param resultCode 출력 메세지 배열 리소스를 갖는 결과 코드
     */
    public void showExceptionPopup(ResultCode resultCode) {
        hideProgressDialog();
        // The string array for this code needs at least two entries. Index 0 and index 1 both go
        // to the popup, and a shorter array throws ArrayIndexOutOfBoundsException.
        final String[] msgArr = mActivity.getResources().getStringArray(resultCode.getMessageArrayId());
        ExceptionPopup mExceptionPopup = new ExceptionPopup(msgArr[0], msgArr[1]);
        mExceptionPopup.show(mActivity);
    }

    /**
     * 예외 팝업 창을 생성한다.
     * 
     * @param msgArr 출력 메세지 (두 번째 값 사용)
     */
    public void showExceptionPopup(String[] msgArr) {
        hideProgressDialog();
        // Only the second element is shown, so msgArr must have at least two entries.
        ExceptionPopup mExceptionPopup = new ExceptionPopup(msgArr[1]);
        mExceptionPopup.show(mActivity);
    }

    /**
     * 예외 팝업 창을 생성한다.
     * 
     * @param volleyError 네트워크 오류
     */
    public void showExceptionPopup(VolleyError volleyError) {
        String[] message;
        if (volleyError != null) {
            L.e(volleyError.toString());
            Class<?> e = volleyError.getClass();
            // This compares exact classes, so only a plain TimeoutError maps to
            // NOT_CONNECT_TO_SERVER. Subclasses and every other error, including null, map to
            // UNEXPECTED_ERROR.
            if (e.equals(TimeoutError.class)) {
                message = CommonUtils.getErrorMessages(mActivity,
                        LoginConstants.ErrorCode.NOT_CONNECT_TO_SERVER.getCode());
            }
            else {
                message = CommonUtils.getErrorMessages(mActivity,
                        LoginConstants.ErrorCode.UNEXPECTED_ERROR.getCode());
            }
        }
        else {
            message = CommonUtils.getErrorMessages(mActivity,
                    LoginConstants.ErrorCode.UNEXPECTED_ERROR.getCode());
        }

        // This goes through the String[] overload, which shows message[1] and also hides the
        // progress dialog.
        showExceptionPopup(message);
    }

    /**
     * 네트워크 연결 여부
     * 
     * @return true -> 연결 상태, false -> 해제 상태
     */
    protected boolean isNetworkOn() {
        // The network check runs once. The first call stores 1 (connected) or 2 (not connected),
        // and later calls return that stored result even if connectivity changes, until
        // mNetworkStatus is set back to 0.
        if (mNetworkStatus == 0) {
            mNetworkStatus = CommonUtils.isNetworkConnected(mActivity) ? 1 : 2;
        }
        return mNetworkStatus == 1 ? true : false;
    }

    /**
     * 해당 Fragment에서 BackKey를 동작 여부
     * 
     * @return true ->동작 , false -> 동작 하지 않음
     */
    public abstract boolean onFragmentBackPressed();
}
