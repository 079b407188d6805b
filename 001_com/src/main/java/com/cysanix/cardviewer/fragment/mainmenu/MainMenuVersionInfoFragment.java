/*
 * Shows the installed version name next to the newest version reported by the server, and lets the
 * user open the store when the server's version is newer. Each onResume calls requestCardVersion,
 * which shows a progress dialog, asks ApiClient for the version and passes a successful result to
 * setNextVersion. setNextVersion compares the two versions part by part through compareVersions,
 * restyles the install button with the home color theme and sets mIsNextVersion. The button's
 * click handler checks that flag before opening the store. Back press returns to the card info
 * fragment instead of leaving the activity.
 */
package com.cysanix.cardviewer.fragment.mainmenu;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.activity.MainMenuActivity;
import com.cysanix.cardviewer.listener.ClickListener;
import com.cysanix.cardviewer.constant.ColorTheme;
import com.cysanix.cardviewer.constant.LoginConstants;
import com.cysanix.cardviewer.constant.ResultCode;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cardviewer.network.ApiClient;
import com.cysanix.cardviewer.network.data.response.ResponseCardVersionObject;
import com.cysanix.cfw.volley.JsonParsableObject;

public class MainMenuVersionInfoFragment extends MainMenuBaseFragment {
    /**
     * Kept as a field because setNextVersion updates it after the asynchronous version response.
     */
    private TextView tviewNewVersion = null;

    private String mCurVersion;
    /**
     * Stays null until a successful response supplies a non-empty version; initView shows whatever
     * value it holds when the view is built.
     */
    private String mNewVersion;

    private Button mBtnInfoInstall = null;

    /**
     * True only after the last non-empty server version compared newer than mCurVersion; the
     * install button does nothing while this is false.
     */
    private boolean mIsNextVersion = false;

    /**
     * Home color read once on attach; setNextVersion turns it into a ColorTheme for the
     * new-version text and the button.
     */
    private int mHomeColorId = 0;

    private final String GOOGLE_STORE_FORMAT = "market://details?id=%s";
    private final String TSTORE_FORMAT = "PRODUCT_VIEW/%s/0";
    private final String TSTORE_CLASS_NAME = "A000Z00040";
    private final String TSTORE_PACKAGE_NAME = "com.skt.skaf." + TSTORE_CLASS_NAME;
    private final String TSTORE_CLASS_FULLNAME = TSTORE_PACKAGE_NAME + "." + TSTORE_CLASS_NAME;

    public MainMenuVersionInfoFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mHomeColorId = PageController.getInstance().getHomeColor(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_main_menu_version_info, container, false);

        initData();
        initView();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeData();
    }

    /**
     * Back Key 입력 처리
     *
     * @return true 면 backKey Event 를 consume 한다.
     */
    @Override
    public boolean onFragmentBackPressed() {
        ((MainMenuActivity) mActivity).loadLoginContentFragment(LoginConstants.MainMenuFragmentId.ID_MAIN_MENU_FRAGMENT_CARDPLUS_INFO, null);
        // Returns true so the back event is consumed once the card info fragment is loaded.
        return true;
    }

    /*******************************************************
     * <pre>
     *    MainMenuVersionInfoFragment 초기화
     * </pre>
     *******************************************************/

    private void initData() {
        // 설정 버전 가져오기
        mCurVersion = mOperator.getVersionName();
    }

    private void initView() {

        ImageView viewBack = (ImageView) mRootView.findViewById(R.id.iviewFragmentVersionInfoTitleBarBack);
        viewBack.setOnClickListener(new ClickListener() {

            @Override
            public void onViewClick(View v) {
                // The title-bar back icon takes the same path as the back key.
                onFragmentBackPressed();
            }
        });

        TextView tviewCurVersion = (TextView) mRootView.findViewById(R.id.tviewFragmentVersionInfoCurVersion);
        tviewCurVersion.setText(mCurVersion);

        tviewNewVersion = (TextView) mRootView.findViewById(R.id.tviewFragmentVersionInfoNewVersion);
        // Null on first creation, so nothing shows until a response arrives; if the view is
        // recreated, the last received version is shown again.
        tviewNewVersion.setText(mNewVersion);

        mBtnInfoInstall = (Button) mRootView.findViewById(R.id.btnFragmentVersionInfoInstall);
        mBtnInfoInstall.setOnClickListener(new ClickListener() {

            @Override
            public void onViewClick(View v) {
                // 스토어로 연결
                if (mIsNextVersion) {
                    // Opens the store only after a newer version was found; otherwise the click is
                    // ignored.
                    CommonUtils.openStore(mActivity, mOperator.getStoreType(), "0000400599", mActivity.getPackageName());
                }
            }
        });
    }

    /*******************************************************
     * <pre>
     *    MainMenuVersionInfoFragment 재시작
     * </pre>
     *******************************************************/
    private void resumeData() {
        // Runs on every resume, so returning from the store or another screen fetches the version
        // again.
        requestCardVersion();
    }

    /*******************************************************
     * <pre>
     * 	카드 버전을 세팅한다.
     * </pre>
     *
     * @param nextVersion 다음 버전
     *******************************************************/
    private void setNextVersion(String nextVersion) {
        // A null or empty version is ignored, leaving the previous text, button style and
        // mIsNextVersion in place.
        if (CommonUtils.isNotEmpty(nextVersion)) {
            mNewVersion = nextVersion;
            tviewNewVersion.setText(mNewVersion);
            // Part-by-part numeric comparison, so "1.10.0" against "1.9.0" is positive and
            // counts as newer. An equal version takes the else branch.
            if (compareVersions(mNewVersion, mCurVersion) > 0) {
                mBtnInfoInstall.setText(R.string.fragment_version_info_install);
                try {
                    ColorTheme nextColorTheme = ColorTheme.fromColor(mHomeColorId);
                    tviewNewVersion.setTextColor(mActivity.getResources().getColor(nextColorTheme.getMainColor()));
                    mBtnInfoInstall.setTextColor(mActivity.getResources().getColor(R.color.color_white));
                    mBtnInfoInstall.setBackgroundResource(nextColorTheme.getButtonBackground());
                    mBtnInfoInstall.setSelected(true);
                } catch (Resources.NotFoundException e) {
                    e.getMessage();
                }
                // Set after the styling try block, so a missing color resource still leaves the
                // button able to open the store.
                mIsNextVersion = true;
            } else {
                // Equal or older server versions take this branch, e.g. server 1.9.0 with
                // installed 1.10.0.
                mBtnInfoInstall.setText(R.string.fragment_version_info_not_install);
                mBtnInfoInstall.setTextColor(mActivity.getResources().getColor(R.color.color_505050));
                mBtnInfoInstall.setBackgroundResource(R.drawable.cp_version_btn);
                mIsNextVersion = false;
            }
        }
    }

    /**
     * Returns a negative, zero or positive number as a is older than, equal to or newer than b,
     * taken from the first part that differs. Both arguments must be non-null, since split is
     * called on each.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        // Loops over the longer part count and treats a missing part as 0, so "1.2" and "1.2.0"
        // compare equal.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i].trim() : "0";
            String sb = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                // Long holds parts longer than an int allows, and trimming lets parts such as " 3"
                // still parse.
                c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
            } catch (NumberFormatException e) {
                // A part that is not a plain number, such as "2b" or the empty part from "1..2",
                // is compared as text ignoring case, so "2b" against "2a" is positive.
                c = sa.compareToIgnoreCase(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /*******************************************************
     * <pre>
     * 	최신 버전을 요청한다.
     * </pre>
     *******************************************************/
    private void requestCardVersion() {
        // Without a network no request is made, and the screen keeps what it last showed.
        if (!isNetworkOn()) {
            return;
        }

        ApiClient apiClient = ApiClient.getInstance();
        // The dialog is shown before the request and hidden once a response of the expected type
        // arrives.
        showProgressDialog(mActivity.getString(R.string.common_dialog_loading));
        apiClient.requestCardVersion(
                new Response.Listener<JsonParsableObject>() {
                    @Override
                    public void onResponse(JsonParsableObject response) {
                        // A null response, or one of another type, is treated as an unexpected
                        // error.
                        if (response == null || !(response instanceof ResponseCardVersionObject)) {
                            showExceptionPopup(CommonUtils.getErrorMessage(mActivity, LoginConstants.ErrorCode.UNEXPECTED_ERROR.getCode()));
                            return;
                        }

                        hideProgressDialog();

                        ResponseCardVersionObject responseData = (ResponseCardVersionObject) response;
                        // mResult is compared with the success code; any other code is turned into
                        // a ResultCode for the popup.
                        if (responseData.mResult == ResultCode.SUCCESS.getCode()) {
                            setNextVersion(responseData.mVersion);
                        } else {
                            showExceptionPopup(ResultCode.fromCode(responseData.mResult));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley and network failures are passed straight to the base popup.
                        showExceptionPopup(error);
                    }
                });
    }
}
