/*
 * Shows a signed-in member's profile for editing (photo, nickname, introduction, gender and birth
 * date) and also offers password change, logout and account deletion. onCreateView runs initData
 * and then initView, which binds the views, adapts the layout to the device language and fills the
 * fields from the UserInfo singleton. A new photo goes through album or camera, then a crop step
 * in onActivityResult, and ends up in mPhotoBitmap and mCropFile. On OK, checkMemberInfo builds
 * the request objects. They then run as a chain: image upload (only when there is a new photo),
 * then profile addition, then a fresh member-information fetch, and finally a return to the
 * profile fragment. Logout and deletion each confirm in a dialog first and close the activity when
 * the server reports success.
 */
package com.cysanix.cardviewer.fragment.login;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.model.GraphUser;
import com.kakao.UserProfile;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.activity.LoginActivity;
import com.cysanix.cardviewer.listener.ClickListener;
import com.cysanix.cardviewer.constant.ColorTheme;
import com.cysanix.cardviewer.constant.LoginConstants;
import com.cysanix.cardviewer.constant.LoginConstants.LoginFragmentId;
import com.cysanix.cardviewer.constant.LoginConstants.LoginType;
import com.cysanix.cardviewer.constant.ResultCode;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.data.UserInfo;
import com.cysanix.cardviewer.dialog.CustomDialog;
import com.cysanix.cardviewer.dialog.ListItemDialog;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cardviewer.flurry.CardViewerEventTracker;
import com.cysanix.cardviewer.network.ApiClient;
import com.cysanix.cardviewer.network.CardBackupHelper;
import com.cysanix.cardviewer.network.data.request.RequestMemberAdditionObject;
import com.cysanix.cardviewer.network.data.request.RequestMemberInformationObject;
import com.cysanix.cardviewer.network.data.request.RequestMemberLogoutObject;
import com.cysanix.cardviewer.network.data.request.RequestMemberProfileimageObject;
import com.cysanix.cardviewer.network.data.request.RequestMemberWithdrawalObject;
import com.cysanix.cardviewer.network.data.response.ResponseMemberAdditionObject;
import com.cysanix.cardviewer.network.data.response.ResponseMemberInformationObject;
import com.cysanix.cardviewer.network.data.response.ResponseMemberLogoutObject;
import com.cysanix.cardviewer.network.data.response.ResponseMemberProfileObject;
import com.cysanix.cardviewer.network.data.response.ResponseMemberWithdrawalObject;
import com.cysanix.cfw.volley.JsonParsableObject;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/*******************************************************************************
 * Description : 정보 등록을 위한 Fragment
 *******************************************************************************/
public class LoginEditProfileFragment extends LoginBaseFragment {
    /**
     * Two alternative birth-date areas: the first shows separate year, month and day texts and is
     * used for Korean, the second shows one locale-formatted date; adjustLayoutByLocale hides the
     * first and shows the second for any other language.
     */
    private View mProfileBirthLayout1;
    private View mProfileBirthLayout2;
    private TextView mBirthDateView;
    /**
     * The editable nickname field; showMemberInfoErrorMessage hides it and shows the row below
     * when the trimmed name is empty on save.
     */
    private EditText mEtviewName;
    /**
     * Row shown in place of the name field after a failed save; tapping it swaps the field back
     * and opens the keyboard.
     */
    private View mLlLoginEditProfileInfoName;
    private EditText mEtviewIntroduction;
    /**
     * One row per gender (male, female, other) and one column per part (layout, title, radio
     * image), addressed by the IDX_GENDER_* constants; the row order must match ARR_GENDER_NAME
     * because both are indexed by the same gender index.
     */
    private int[][] mArrGenderViewId = {
            {R.id.llLoginEditProfileMale, R.id.tviewLoginEditProfileMale, R.id.iviewLoginEditProfileMale},
            {R.id.llLoginEditProfileFemale, R.id.tviewLoginEditProfileFemale, R.id.iviewLoginEditProfileFemale},
            {R.id.llLoginEditProfileOther, R.id.tviewLoginEditProfileOther, R.id.iviewLoginEditProfileOther}
    };
    /**
     * Sized from the id table (3 by 3) and filled with the found views in initMemberInfoView.
     */
    private View[][] mArrViewGender = new View[mArrGenderViewId.length][mArrGenderViewId[0].length];

    /**
     * Column 1 is the gender code that is compared with UserInfo.getGender and sent in the
     * addition request; column 0 is not read in this class.
     */
    private final String[][] ARR_GENDER_NAME = {
            {"male", "M"},
            {"female", "F"},
            {"other", "O"}
    };
    private final int IDX_GENDER_LAYOUT = 0;
    private final int IDX_GENDER_TITLE = 1;
    private final int IDX_GENDER_BUTTON = 2;

    private final int IDX_GENDER_MALE = 0;
    private final int IDX_GENDER_FEMALE = 1;
    private final int IDX_GENDER_OTHER = 2;
    /**
     * Index of the selected gender row; it starts at other, which is also the fallback for an
     * unknown or null gender code.
     */
    private int mCurGenderIdx = IDX_GENDER_OTHER;
    /**
     * Birth date as strings in the order year, month, day, with month 1-based; it stays null until
     * setDate runs, and showDateDialog and checkMemberInfo both treat null as no date chosen.
     */
    private String[] mArrBirth = null;
    private final String WORD_SPLIT_BIRTH = "/";

    private final int IDX_BIRTH_YEAR = 0;
    private final int IDX_BIRTH_MONTH = 1;
    private final int IDX_BIRTH_DAY = 2;
    private final int SIZE_BIRTHDAY = 3;
    /**
     * Format strings from R.array.arrays_birth_format, indexed by IDX_BIRTH_*; only the Korean
     * branch of setDate uses them.
     */
    private String[] mArrFormatBirth;

    /**
     * Set to true only when a cropped file decodes to a bitmap; a photo loaded from the profile
     * URL leaves it false, so the photo dialog then offers no delete item and no image upload is
     * made.
     */
    private boolean mIsPhoto = false;
    /**
     * Request codes for onActivityResult: album and camera results both start a crop with
     * CODE_REQ_FROM_CROP, and the crop result loads the bitmap.
     */
    private final int CODE_REQ_FROM_ALBUM = 1;
    private final int CODE_REQ_FROM_CAMERA = 2;
    private final int CODE_REQ_FROM_CROP = 3;
    /**
     * Bitmap currently shown from a new crop; setPhotoImg(null) recycles it and sets it to null.
     */
    private Bitmap mPhotoBitmap;
    /**
     * File that receives the camera shot and the crop output; the same file is uploaded as the
     * profile image.
     */
    private File mCropFile;

    /**
     * Minimum length accepted for the password typed in the delete-account dialog by email-login
     * members.
     */
    private final int SIZE_PASSWIRD_MIN = 8;

    /**
     * Language code from CommonUtils.getLanguage, with empty replaced by "ko"; setDate and
     * adjustLayoutByLocale branch on whether it equals "ko".
     */
    private String mLanguage;
    private UserInfo mUserInfo;

    //플래그먼트 내 UI 객체
    private ImageView mIviewPhoto;
    /**
     * Small edit icon drawn over the photo; setPhotoImg brings it to the front after each change
     * of the photo.
     */
    private ImageView mIviewPhotoEdit;
    private TextView mTviewBirthYear;
    private TextView mTviewBirthMonth;
    private TextView mTtviewBirthDay;

    private CustomDialog mECustomDialog;
    private DatePickerDialog mDatePicker;
    private ListItemDialog mListItemDialog;

    /**
     * True when the title-bar back arrow started the back navigation, so onFragmentBackPressed can
     * send a different tracking event than for the hardware back key.
     */
    private boolean mIsBackArrowPressed;

    //네트워크 객체
    private RequestMemberAdditionObject mReqMemberAdditionObject;
    /**
     * Request objects are kept in fields because callbacks read them later; for example, the
     * image-upload response puts the returned URL into mReqMemberAdditionObject before sending it.
     */
    private RequestMemberLogoutObject mRequestMemberLogoutObject;
    private RequestMemberWithdrawalObject mRequestMemberWithdrawalObject;
    private RequestMemberProfileimageObject mRequestMemberProfileimageObject;
    private RequestMemberInformationObject mRequestMemberInformationObject;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The birth layouts are found before initView because adjustLayoutByLocale toggles them
        // and setDate writes into mBirthDateView; initData must run first since initView reads
        // mUserInfo and mArrFormatBirth.
        mRootView = inflater.inflate(R.layout.fragment_login_edit_profile, container, false);
        mProfileBirthLayout1 = mRootView.findViewById(R.id.edit_profile_birth_layout1);
        mProfileBirthLayout2 = mRootView.findViewById(R.id.edit_profile_birth_layout2);
        mBirthDateView = (TextView) mProfileBirthLayout2.findViewById(R.id.edit_profile_birth_date);
        initData();
        initView();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeData();
    }

    @Override
    public boolean onFragmentBackPressed() {
        // Leaves without saving: hides the keyboard, returns to the profile fragment and returns
        // true so the back press counts as handled.
        CommonUtils.hideKeyboard(mActivity, mRootView);
        ((LoginActivity) mActivity).loadLoginContentFragment(LoginFragmentId.ID_LOGIN_FRAGMENT_PROFILE, null, null);
        CardViewerEventTracker.sendEvent(mActivity, (mIsBackArrowPressed) ? CardViewerEventTracker.Event.EVENT_CARDHOMEEDIT_BACKARROW : CardViewerEventTracker.Event.EVENT_PROFILEEDIT_BACKKEY);
        return true;
    }

    /**
     * Social-login callbacks do nothing on this screen, and isLoginProcess reports false because
     * no login runs here.
     */
    @Override
    public void onFacebookLoginSuccess(GraphUser user) {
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
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the current photo, mIsPhoto and mCropFile
        // stay as they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CODE_REQ_FROM_ALBUM:
                // An album pick returns a content Uri; it is turned into a file path, and a crop
                // is started that writes into a new file named by the current time in
                // milliseconds.
                Uri photoUri = data.getData();
                File cropFile = new File(CommonUtils.getCropFolder() + System.currentTimeMillis() + ".jpg");
                try {
                    String path = CommonUtils.getImagePath(mActivity, photoUri);
                    Uri src = Uri.fromFile(new File(path));
                    CommonUtils.cropPhoto(LoginEditProfileFragment.this, src, Uri.fromFile(cropFile), CODE_REQ_FROM_CROP);
                    // Assigned only after cropPhoto returns without throwing, so a failure keeps
                    // the earlier crop file.
                    mCropFile = cropFile;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case CODE_REQ_FROM_CAMERA:
                // The camera wrote its picture into mCropFile (prepared in showPhotoDialog), so
                // the crop reads from and writes back to that same file.
                if (mCropFile != null) {
                    CommonUtils.cropPhoto(LoginEditProfileFragment.this, Uri.fromFile(mCropFile), Uri.fromFile(mCropFile), CODE_REQ_FROM_CROP);
                }
                break;
            case CODE_REQ_FROM_CROP:
                try {
                    if (mCropFile != null) {
                        // An inSampleSize of 1 decodes at full size; if decoding returns null,
                        // mIsPhoto is cleared but the view keeps showing the earlier image.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 1;
                        Bitmap photoBitmap = BitmapFactory.decodeFile(mCropFile.getPath(), options);
                        if (photoBitmap != null) {
                            mIsPhoto = true;
                            setPhotoImg(photoBitmap);
                        } else {
                            mIsPhoto = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    //데이터 초기화
    private void initData() {
        // The shared UserInfo singleton supplies the uid, auth value, provider and current profile
        // values for every request built here.
        mUserInfo = UserInfo.getInstance();
        mArrFormatBirth = mActivity.getResources().getStringArray(R.array.arrays_birth_format);
    }

    //화면 UI 생성 및 구성
    private void initView() {
        // The order matters: views are bound first, adjustLayoutByLocale sets mLanguage, and
        // setMemberInfoData runs last because setDate picks its branch from mLanguage.
        initTitleBarView();
        initMemberInfoView();
        initButtonView();
        adjustLayoutByLocale();
        setMemberInfoData();
    }

    private void adjustLayoutByLocale() {
        // An empty language is treated as Korean, so the Korean three-part birth layout stays
        // visible.
        mLanguage = CommonUtils.getLanguage(mActivity);
        if (CommonUtils.isEmpty(mLanguage)) {
            mLanguage = "ko";
        }

        // For any other language, the female label gets a fixed width, right margin and left
        // padding, and the single-date birth layout replaces the three-part one.
        if (!"ko".equals(mLanguage)) {
            View view = mRootView.findViewById(R.id.tviewLoginEditProfileFemale);
            LinearLayout.LayoutParams param =  (LinearLayout.LayoutParams) view.getLayoutParams();

            param.width = CommonUtils.dimenToPx(mActivity, R.dimen.dp57);
            param.rightMargin = CommonUtils.dimenToPx(mActivity, R.dimen.dp6);
            view.setLayoutParams(param);

            view.setPadding(CommonUtils.dimenToPx(mActivity, R.dimen.dp3), 0, 0, 0);

            mProfileBirthLayout1.setVisibility(View.GONE);
            mProfileBirthLayout2.setVisibility(View.VISIBLE);
        }
    }

    //타이틀바 View 설정
    private void initTitleBarView() {
        ((ImageView) mRootView.findViewById(R.id.iviewLoginEditProfileTitleBarBack)).setOnClickListener(mButtonOnClickListener);
        // The OK area shares the button listener, which validates the form and starts the save
        // chain.
        mRootView.findViewById(R.id.rlLoginEditProfileTitleBarOk).setOnClickListener(mButtonOnClickListener);
    }

    //멤버 정보 입력부분 UI 설정
    private void initMemberInfoView() {
        mRootView.findViewById(R.id.flLoginEditProfilePhoto).setOnClickListener(mButtonOnClickListener);

        mIviewPhoto = (ImageView) mRootView.findViewById(R.id.iviewLoginEditProfilePhoto);
        mIviewPhotoEdit = (ImageView) mRootView.findViewById(R.id.iviewLoginEditProfilePhotoEdit);

        mEtviewName = (EditText) mRootView.findViewById(R.id.etviewLoginEditProfileName);
        mLlLoginEditProfileInfoName = mRootView.findViewById(R.id.llLoginEditProfileInfoName);
        // Tapping the name row brings back the edit field and opens the keyboard on it.
        mLlLoginEditProfileInfoName.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                mEtviewName.setVisibility(View.VISIBLE);
                mLlLoginEditProfileInfoName.setVisibility(View.GONE);
                CommonUtils.showKeyboard(mActivity, mEtviewName);
            }
        });
        mEtviewIntroduction = (EditText) mRootView.findViewById(R.id.etviewLoginEditProfileIntroduction);

        // Fills mArrViewGender by looking up each id in the same position of mArrGenderViewId.
        for (int i = 0; i < mArrViewGender.length; i++) {
            for (int j = 0; j < mArrViewGender[i].length; j++) {
                mArrViewGender[i][j] = mRootView.findViewById(mArrGenderViewId[i][j]);
            }
        }

        for (int i = 0; i < mArrViewGender.length; i++) {
            mArrViewGender[i][IDX_GENDER_LAYOUT].setOnClickListener(mGenderButtonOnClickListener);
            // The tag stores the row index as a string; mGenderButtonOnClickListener parses it
            // back to select that gender.
            mArrViewGender[i][IDX_GENDER_LAYOUT].setTag(String.valueOf(i));
        }

        mRootView.findViewById(R.id.rlLoginEditProfileBirth).setOnClickListener(mButtonOnClickListener);
        mTviewBirthYear = (TextView) mRootView.findViewById(R.id.tviewLoginEditProfileBirthYear);
        mTviewBirthMonth = (TextView) mRootView.findViewById(R.id.tviewLoginEditProfileBirthMonth);
        mTtviewBirthDay = (TextView) mRootView.findViewById(R.id.tviewLoginEditProfileBirthDay);
    }

    //버튼 구성
    private void initButtonView() {
        Button btnPassword = (Button) mRootView.findViewById(R.id.btnLoginEditProfileChangePassword);
        btnPassword.setOnClickListener(mButtonOnClickListener);
        ((Button) mRootView.findViewById(R.id.btnLoginEditProfileLogout)).setOnClickListener(mButtonOnClickListener);
        ((Button) mRootView.findViewById(R.id.btnLoginEditProfileDeleteAccount)).setOnClickListener(mButtonOnClickListener);

        // The change-password button is only shown for email-provider accounts; a null provider
        // hides it too.
        if (mUserInfo.getProvider() == null || !mUserInfo.getProvider().equals(LoginType.EMAIL.getProvider())) {
            btnPassword.setVisibility(View.GONE);
        }
    }

    //화면 진입시 데이터 처리
    private void resumeData() {
    }

    //사용자 정보 표시
    private void setMemberInfoData() {
        final String photoUrl = mUserInfo.getProfileImageUrl();
        if (CommonUtils.isNotEmpty(photoUrl)) {
            // Volley's ImageLoader may call onResponse right away with a cached or null bitmap and
            // again when the download ends; errors are ignored, so the placeholder stays.
            getImageLoader().get(photoUrl,
                    new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            mIviewPhoto.setImageBitmap(response.getBitmap());
                        }
                    });
        }
        mEtviewName.setText(mUserInfo.getNickname());
        mEtviewIntroduction.setText(mUserInfo.getIntroduction());
        // The stored gender code is mapped to a row index, so "F" selects female and a null or
        // unknown code selects other.
        setGender(getIndexWithGenderName(mUserInfo.getGender()));
        // The birth date is only filled when the stored year is positive; otherwise mArrBirth
        // stays null and the date dialog opens at its default.
        if (mUserInfo.getBirthYear() > 0) {
            setDate(mUserInfo.getBirthYear(), mUserInfo.getBirthMonth(), mUserInfo.getBirthDay());
        }
    }

    /**
     * With null it shows the placeholder and recycles the held bitmap; otherwise it shows and
     * keeps the given bitmap as mPhotoBitmap.
     */
    private void setPhotoImg(Bitmap photoBitmap) {
        if (photoBitmap == null) {
            mIviewPhoto.setImageResource(R.drawable.cp_profile_edit_bg);
            if (mPhotoBitmap != null) {
                mPhotoBitmap.recycle();
                mPhotoBitmap = null;
            }
        } else {
            mIviewPhoto.setImageBitmap(photoBitmap);
            mPhotoBitmap = photoBitmap;
        }
        // Keeps the edit icon drawn above the photo after the image changes.
        mIviewPhotoEdit.bringToFront();
    }

    //성별 설정
    private void setGender(int idxGender) {
        // Every radio image gets the drawable of the current home color theme, and the selected
        // state alone marks which option is chosen.
        ColorTheme colorTheme = ColorTheme.fromColorId(PageController.getInstance().getHomeColor(mActivity));
        // The given index must be 0 to 2, since it indexes mArrViewGender directly.
        mCurGenderIdx = idxGender;
        for (int i = 0; i < mArrViewGender.length; i++) {
            ((ImageView) mArrViewGender[i][IDX_GENDER_BUTTON]).setImageResource(colorTheme.getRadioDrawable());
            mArrViewGender[i][IDX_GENDER_TITLE].setSelected(false);
            mArrViewGender[i][IDX_GENDER_BUTTON].setSelected(false);
        }
        ((ImageView) mArrViewGender[idxGender][IDX_GENDER_BUTTON]).setImageResource(colorTheme.getRadioDrawable());
        // Only the chosen row's title and radio image are marked as selected, after the loop
        // cleared all three.
        mArrViewGender[idxGender][IDX_GENDER_TITLE].setSelected(true);
        mArrViewGender[idxGender][IDX_GENDER_BUTTON].setSelected(true);
    }

    //gender 명을 이용해서 해당 성별의 index값 반환
    private int getIndexWithGenderName(String genderName) {
        // Compares against the code column, e.g. "M" returns 0; a null argument matches nothing
        // because equals(null) is false, so it returns other.
        for (int i = 0; i < ARR_GENDER_NAME.length; i++) {
            if (ARR_GENDER_NAME[i][1].equals(genderName)) {
                return i;
            }
        }
        return IDX_GENDER_OTHER;
    }

    //프로필 사진 변경 선택 다이얼로그
    private void showPhotoDialog() {
        String[] arrPhotoItems;
        Resources resources = mActivity.getResources();
        // The delete item is only offered when a new photo was set in this session; item 0 opens
        // the album, item 1 the camera, and any other index clears the photo.
        if (mIsPhoto) {
            arrPhotoItems = resources.getStringArray(R.array.select_photo_and_delete);
        } else {
            arrPhotoItems = resources.getStringArray(R.array.select_photo);
        }
        ArrayList<String> arrItem = new ArrayList<>();
        for (String item : arrPhotoItems) {
            arrItem.add(item);
        }
        mListItemDialog = new ListItemDialog(mActivity, mActivity.getString(R.string.select_photo), arrItem, new ListItemDialog.ListItemDialogListener() {
            @Override
            public void onItemSelected(String item, int idx) {
                mListItemDialog.dismiss();
                mListItemDialog = null;

                if (idx == 0) {
                    // On Android 6.0 and above, a hint toast is shown before the gallery opens.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        showToast(mActivity.getString(R.string.login_edit_profile_choose_gallery));
                    }
                    CommonUtils.pickPhoto(LoginEditProfileFragment.this, CODE_REQ_FROM_ALBUM);
                } else if (idx == 1) {
                    // A crop file is created only if none exists yet; otherwise the camera
                    // overwrites the file from an earlier pick or shot.
                    if (mCropFile == null) {
                        String fileName = CommonUtils.getCropFolder() + System.currentTimeMillis() + ".jpg";
                        mCropFile = new File(fileName);
                    }
                    CommonUtils.takePhoto(LoginEditProfileFragment.this, mCropFile, CODE_REQ_FROM_CAMERA);
                } else {
                    // Removing the photo clears the flag and recycles the bitmap, so the next save
                    // sends no image request.
                    mIsPhoto = false;
                    setPhotoImg(null);
                }
            }

            @Override
            public void onCancel() {
                mListItemDialog.dismiss();
                mListItemDialog = null;
            }
        });

        mListItemDialog.show();
    }

    //생년월일 선택 다이얼로그
    private void showDateDialog() {
        String[] arrBirth;
        // With no date chosen, the picker opens at 1980/1/1; the stored month is 1-based and is
        // lowered by one because DatePickerDialog expects a 0-based month.
        if (mArrBirth == null) {
            arrBirth = "1980/1/1".split(WORD_SPLIT_BIRTH);
        } else {
            arrBirth = mArrBirth;
        }

        mDatePicker = new DatePickerDialog(mActivity, mDatePickerListener,
                Integer.parseInt(arrBirth[IDX_BIRTH_YEAR]), Integer.parseInt(arrBirth[IDX_BIRTH_MONTH]) - 1, Integer.parseInt(arrBirth[IDX_BIRTH_DAY]));
        mDatePicker.setTitle(R.string.login_additional_item_select_birthday);
        mDatePicker.show();
    }

    //mDatePicker 선택시 리스너
    private DatePickerDialog.OnDateSetListener mDatePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // The picker reports a 0-based month, so picking March gives month 2, which is stored
            // as "3".
            setDate(year, month + 1, dayOfMonth);
        }
    };

    //생년월일 뷰에 값 설정
    private void setDate(int year, int month, int day) {
        // The array is created on first use and then reused, so later picks overwrite the same
        // three slots.
        if (mArrBirth == null) {
            mArrBirth = new String[SIZE_BIRTHDAY];
        }
        mArrBirth[IDX_BIRTH_YEAR] = String.valueOf(year);
        mArrBirth[IDX_BIRTH_MONTH] = String.valueOf(month);
        mArrBirth[IDX_BIRTH_DAY] = String.valueOf(day);

        // Korean shows each part through its own format string; other languages build a Calendar
        // and format it with the default-locale medium date style.
        if ("ko".equals(mLanguage)) {
            mTviewBirthYear.setText(String.format(mArrFormatBirth[IDX_BIRTH_YEAR], CommonUtils.formatNumber(year)));
            mTviewBirthMonth.setText(String.format(mArrFormatBirth[IDX_BIRTH_MONTH], CommonUtils.formatNumber(month)));
            mTtviewBirthDay.setText(String.format(mArrFormatBirth[IDX_BIRTH_DAY], CommonUtils.formatNumber(day)));
        } else {
            Calendar c = Calendar.getInstance();
            // clear() resets every field, including the time, so only the year, month (back to
            // 0-based) and day set below affect the displayed date.
            c.clear();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month - 1);
            c.set(Calendar.DAY_OF_MONTH, day);

            mBirthDateView.setText(DateFormat.getDateInstance().format(c.getTime()));
        }
    }

    //로그 아웃 다이얼로그
    private void showLogoutDialog() {

        // On confirm, the logout request is built from the uid, auth value and device id, then
        // sent by requestLogout.
        View vContent = CommonUtils.inflateView(mActivity, R.layout.view_ecustom_simple_content);
        TextView tviewContent = (TextView) vContent.findViewById(R.id.tviewECustomContent);
        tviewContent.setText(R.string.request_logout_content);
        mECustomDialog = new CustomDialog(mActivity, mActivity.getString(R.string.request_logout), vContent,
                new CustomDialog.ECustomDialogListener() {
                    @Override
                    public void onCancel() {
                        mECustomDialog.dismiss();
                        mECustomDialog = null;
                    }

                    @Override
                    public void onConfirm() {
                        mECustomDialog.dismiss();
                        mECustomDialog = null;
                        mRequestMemberLogoutObject = new RequestMemberLogoutObject();
                        mRequestMemberLogoutObject.setUid(mUserInfo.getUid());
                        mRequestMemberLogoutObject.setAuthValue(mUserInfo.getAuthValue());
                        mRequestMemberLogoutObject.setDeviceid(CommonUtils.getDeviceId(mActivity));
                        requestLogout(mRequestMemberLogoutObject);
                    }
                });
        mECustomDialog.showDialog(mActivity, null);
    }

    //회원 탈퇴 다이얼로그
    private void showDeleteAccountDialog() {
        // Email-login members confirm deletion with their password; other members type their email
        // address into the same field, which is switched to email input.
        boolean isEmailType = false;
        if (LoginType.EMAIL.getProvider().equals(mUserInfo.getProvider())) {
            isEmailType = true;
        }
        View vContent = CommonUtils.inflateView(mActivity, R.layout.view_content_request_password);
        final EditText etviewPassword = (EditText) vContent.findViewById(R.id.etviewPassword);
        final TextView tviewDiscription = (TextView) vContent.findViewById(R.id.tviewDiscription);
        if (isEmailType) {
            tviewDiscription.setText(mActivity.getString(R.string.common_insert_password_content));
        } else {
            etviewPassword.setPrivateImeOptions("defaultInputmode=english;");
            etviewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            tviewDiscription.setText(mActivity.getString(R.string.common_insert_email_content));
        }

        mECustomDialog = new CustomDialog(mActivity,
                mActivity.getString((isEmailType) ? R.string.common_insert_password_title : R.string.common_insert_email_title),
                vContent,
                new CustomDialog.ECustomDialogListener() {
                    @Override
                    public void onCancel() {
                        mECustomDialog.dismiss();
                        mECustomDialog = null;
                        showToast(mActivity.getString(R.string.login_edit_profile_cancel_delete_account));
                    }

                    @Override
                    public void onConfirm() {
                        // For members who are not email-login accounts, this value is the typed
                        // email address and is sent as the password field of the withdrawal
                        // request.
                        String password = etviewPassword.getText().toString();

                        boolean isEmail = false;
                        if (LoginType.EMAIL.getProvider().equals(mUserInfo.getProvider())) {
                            isEmail = true;
                        }

                        // Checks run in order: empty input, then a password shorter than 8
                        // characters for email accounts, then email format for the others; on any
                        // failure a toast is shown and the dialog stays open.
                        if (CommonUtils.isEmpty(password)) {
                            if (isEmail)
                                showToast(mActivity.getString(R.string.common_error_insert_password));
                            else
                                showToast(mActivity.getString(R.string.common_error_insert_email));

                        } else if (isEmail && password.length() < SIZE_PASSWIRD_MIN) {
                            // For example, an email-login member who enters "abc123" (6
                            // characters) gets this error.
                            showToast(mActivity.getString(R.string.common_error_password));
                        } else if (!isEmail && !CommonUtils.isValidEmail(password)) {
                            showToast(mActivity.getString(R.string.common_error_email));
                        } else {
                            // Only valid input closes the dialog and sends the withdrawal request
                            // with the current credentials.
                            CommonUtils.hideKeyboard(mActivity, etviewPassword);
                            mECustomDialog.dismiss();
                            mECustomDialog = null;
                            mRequestMemberWithdrawalObject = new RequestMemberWithdrawalObject();
                            mRequestMemberWithdrawalObject.setUid(mUserInfo.getUid());
                            mRequestMemberWithdrawalObject.setAuthValue(mUserInfo.getAuthValue());
                            mRequestMemberWithdrawalObject.setDeviceid(CommonUtils.getDeviceId(mActivity));
                            mRequestMemberWithdrawalObject.setPassword(password);
                            requestWithdrawal(mRequestMemberWithdrawalObject);
                        }
                    }
                });
        mECustomDialog.showDialog(mActivity, null);
    }

    //입력된 프로필 정보의 유효성 검사
    private boolean checkMemberInfo() {
        // Validation only rejects an empty trimmed nickname; otherwise it builds a new addition
        // request and, when there is a new photo, an image request.
        boolean isPass = true;
        String name = mEtviewName.getText().toString().trim();
        if (CommonUtils.isNotEmpty(name)) {
            mReqMemberAdditionObject = new RequestMemberAdditionObject();
            mReqMemberAdditionObject.setUid(mUserInfo.getUid());
            mReqMemberAdditionObject.setDeviceid(CommonUtils.getDeviceId(mActivity));
            mReqMemberAdditionObject.setAuthValue(mUserInfo.getAuthValue());
            mReqMemberAdditionObject.setNickname(mEtviewName.getText().toString().trim());
            mReqMemberAdditionObject.setSelfIntro(mEtviewIntroduction.getText().toString());
            // The code of the selected gender row is sent, e.g. index 1 sends "F".
            mReqMemberAdditionObject.setGender(ARR_GENDER_NAME[mCurGenderIdx][1]);
            // Birth fields are sent only when a date was set and the year is positive; otherwise
            // the request carries no birth date.
            if (mArrBirth != null && Integer.parseInt(mArrBirth[IDX_BIRTH_YEAR]) > 0) {
                mReqMemberAdditionObject.setBirthYear(mArrBirth[IDX_BIRTH_YEAR]);
                mReqMemberAdditionObject.setBirthMonth(mArrBirth[IDX_BIRTH_MONTH]);
                mReqMemberAdditionObject.setBirthDay(mArrBirth[IDX_BIRTH_DAY]);
            }

            // The image request is built only when a new photo was decoded and its file is known,
            // which is the same test isHavePhotoImg makes.
            if (mIsPhoto && mPhotoBitmap != null && mCropFile != null) {
                mRequestMemberProfileimageObject = new RequestMemberProfileimageObject();
                mRequestMemberProfileimageObject.setUid(mUserInfo.getUid());
                mRequestMemberProfileimageObject.setDeviceid(CommonUtils.getDeviceId(mActivity));
                mRequestMemberProfileimageObject.setAuthValue(mUserInfo.getAuthValue());
                mRequestMemberProfileimageObject.setImageFile(mCropFile);
            }
        } else {
            isPass = false;
        }
        return isPass;
    }

    //프로필 정보 오류 메세지 출력부분 설정
    private void showMemberInfoErrorMessage() {
        // Shows the name row instead of the edit field to signal that a nickname is required.
        mEtviewName.setVisibility(View.GONE);
        mLlLoginEditProfileInfoName.setVisibility(View.VISIBLE);
    }

    //사용자가 사진이미지를 설정했는지 확인하는 메소드
    private boolean isHavePhotoImg() {
        return (mIsPhoto && mPhotoBitmap != null && mCropFile != null);
    }


    //프로필 이미지 등록
    private void requestProfileimage(RequestMemberProfileimageObject reqMemberProfileimageObject) {
        // Starts the save chain: the progress dialog opened here stays up through requestAddition,
        // which skips opening another, until requestInformation hides it.
        ApiClient apiClient = ApiClient.getInstance();
        if (reqMemberProfileimageObject != null) {
            showProgressDialog(mActivity.getString(R.string.common_dialog_registration));
            // The crop file is sent under the part name "image" with MIME type "image/jpg",
            // together with the request's map of fields.
            apiClient.requestMemberProfileImage(reqMemberProfileimageObject.makeMapObject(),
                    "image",
                    reqMemberProfileimageObject.getImageFile(),
                    "image/jpg",
                    new Response.Listener<JsonParsableObject>() {
                        @Override
                        public void onResponse(JsonParsableObject response) {
                            if (response != null && response instanceof ResponseMemberProfileObject) {
                                ResponseMemberProfileObject object = (ResponseMemberProfileObject) response;
                                // On success, the URL returned by the server is added to the
                                // pending addition request before it is sent.
                                if (object.mResult == ResultCode.SUCCESS.getCode()) {
                                    mReqMemberAdditionObject.setProfileImage(object.mProfileUrl);
                                    requestAddition(mReqMemberAdditionObject);
                                } else {
                                    showExceptionPopup(ResultCode.fromCode(object.mResult));
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showExceptionPopup(error);
                        }
                    });
        }
    }

    //프로필 정보 등록 요청
    private void requestAddition(final RequestMemberAdditionObject reqMemberAdditionObject) {
        // Also called directly from the OK button when there is no new photo, in which case it
        // opens the progress dialog itself.
        ApiClient apiClient = ApiClient.getInstance();
        if (reqMemberAdditionObject != null) {
            if (!isProgressDlgShowing()) {
                showProgressDialog(mActivity.getString(R.string.common_dialog_registration));
            }

            apiClient.requestMemberAddition(reqMemberAdditionObject,
                    new Response.Listener<JsonParsableObject>() {
                        @Override
                        public void onResponse(JsonParsableObject response) {
                            if (response != null && response instanceof ResponseMemberAdditionObject) {
                                ResponseMemberAdditionObject object = (ResponseMemberAdditionObject) response;
                                if (object.mResult == ResultCode.SUCCESS.getCode()) {
                                    // After a successful save, the member information is fetched
                                    // again with the same uid, auth value and device id, so the
                                    // shared UserInfo holds the server's values.
                                    mRequestMemberInformationObject = new RequestMemberInformationObject();
                                    mRequestMemberInformationObject.setAuthValue(reqMemberAdditionObject.getAuthValue());
                                    mRequestMemberInformationObject.setDeviceid(reqMemberAdditionObject.getDeviceid());
                                    mRequestMemberInformationObject.setUid(reqMemberAdditionObject.getUid());
                                    requestInformation(mRequestMemberInformationObject);
                                } else {
                                    showExceptionPopup(ResultCode.fromCode(object.mResult));
                                }
                            } else {
                                showExceptionPopup(CommonUtils.getErrorMessages(mActivity, LoginConstants.ErrorCode.UNEXPECTED_ERROR.getCode()));
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showExceptionPopup(error);
                        }
                    });
        }
    }

    //사용자 정보 요청
    private void requestInformation(RequestMemberInformationObject reqMemberInformationObject) {
        ApiClient apiClient = ApiClient.getInstance();
        if (reqMemberInformationObject != null) {
            apiClient.requestMemberInformation(reqMemberInformationObject,
                    new Response.Listener<JsonParsableObject>() {
                        @Override
                        public void onResponse(JsonParsableObject response) {
                            if (response != null && response instanceof ResponseMemberInformationObject) {
                                // The singleton is only replaced when the result is success with
                                // user data, but the screen returns to the profile fragment either
                                // way.
                                hideProgressDialog();
                                ResponseMemberInformationObject object = (ResponseMemberInformationObject) response;
                                if (object.mResult == ResultCode.SUCCESS.getCode() && object.mUserInfo != null) {
                                    UserInfo.getInstance().setUserInfo(object.mUserInfo);
                                }

                                ((LoginActivity) mActivity).loadLoginContentFragment(LoginFragmentId.ID_LOGIN_FRAGMENT_PROFILE, null, null);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network error also ends the flow on the profile fragment, keeping
                            // the local UserInfo as it was.
                            hideProgressDialog();
                            ((LoginActivity) mActivity).loadLoginContentFragment(LoginFragmentId.ID_LOGIN_FRAGMENT_PROFILE, null, null);
                        }
                    });
        }
    }

    //로그 아웃 요청
    private void requestLogout(RequestMemberLogoutObject reqMemberLogoutObject) {
        // Success marks the user as logged out, clears the backup account and closes the login
        // activity; a failure code or an unexpected response type shows an error popup.
        ApiClient apiClient = ApiClient.getInstance();
        if (reqMemberLogoutObject != null) {
            showProgressDialog(mActivity.getString(R.string.common_dialog_logout));
            apiClient.requestMemberLogout(reqMemberLogoutObject,
                    new Response.Listener<JsonParsableObject>() {
                        @Override
                        public void onResponse(JsonParsableObject response) {
                            if (response != null && response instanceof ResponseMemberLogoutObject) {
                                hideProgressDialog();
                                ResponseMemberLogoutObject object = (ResponseMemberLogoutObject) response;
                                if (object.mResult == ResultCode.SUCCESS.getCode()) {
                                    showToast(mActivity.getString(R.string.common_success_logout));
                                    mUserInfo.setLoggedIn(false);
                                    // Removes the account used by card backup so it is no longer
                                    // tied to the logged-out member.
                                    CardBackupHelper.getInstance().clearAccount();
                                    ((LoginActivity) mActivity).exitActivity();
                                } else {
                                    showExceptionPopup(ResultCode.fromCode(object.mResult));
                                }
                            } else {
                                showExceptionPopup(CommonUtils.getErrorMessages(mActivity, LoginConstants.ErrorCode.UNEXPECTED_ERROR.getCode()));
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showExceptionPopup(error);
                        }
                    });
        }
    }

    //회원 탈퇴 요청
    private void requestWithdrawal(RequestMemberWithdrawalObject reqMemberWithdrawalObject) {
        // Follows the same flow as logout, but on success it only marks the user as logged out
        // before closing the activity, without clearing the backup account.
        ApiClient apiClient = ApiClient.getInstance();
        if (reqMemberWithdrawalObject != null) {
            showProgressDialog(mActivity.getString(R.string.common_dialog_withdrawal));
            apiClient.requestMemberWithdrawal(reqMemberWithdrawalObject,
                    new Response.Listener<JsonParsableObject>() {
                        @Override
                        public void onResponse(JsonParsableObject response) {
                            if (response != null && response instanceof ResponseMemberWithdrawalObject) {
                                hideProgressDialog();
                                ResponseMemberWithdrawalObject object = (ResponseMemberWithdrawalObject) response;
                                if (object.mResult == ResultCode.SUCCESS.getCode()) {
                                    showToast(mActivity.getString(R.string.common_success_withdrawal));
                                    // The shared UserInfo is marked as logged out before the
                                    // activity closes.
                                    mUserInfo.setLoggedIn(false);
                                    ((LoginActivity) mActivity).exitActivity();
                                } else {
                                    showExceptionPopup(ResultCode.fromCode(object.mResult));
                                }
                            } else {
                                showExceptionPopup(CommonUtils.getErrorMessages(mActivity, LoginConstants.ErrorCode.UNEXPECTED_ERROR.getCode()));
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showExceptionPopup(error);
                        }
                    });
        }
    }

    //버튼 클릭 리스너
    View.OnClickListener mButtonOnClickListener = new ClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Dispatches on the clicked view id; only OK, logout and delete-account set an event
            // here, while the back arrow sends its own event through onFragmentBackPressed.
            int id = v.getId();
            CardViewerEventTracker.Event event = null;
            if (id == R.id.iviewLoginEditProfileTitleBarBack) {
                // Set before onFragmentBackPressed runs, because that method reads it to choose
                // the tracking event.
                mIsBackArrowPressed = true;
                onFragmentBackPressed();
            } else if (id == R.id.rlLoginEditProfileTitleBarOk) {
                CommonUtils.hideKeyboard(mActivity, mEtviewName);
                // A valid form with a new photo uploads the image first, and the upload's success
                // sends the addition; otherwise the addition is sent at once.
                if (checkMemberInfo()) {
                    if (isHavePhotoImg() && mRequestMemberProfileimageObject != null) {
                        requestProfileimage(mRequestMemberProfileimageObject);
                    } else {
                        requestAddition(mReqMemberAdditionObject);
                    }
                } else {
                    showMemberInfoErrorMessage();
                }

                // The done event is sent whether or not validation passed.
                event = CardViewerEventTracker.Event.EVENT_PROFILEEDIT_DONE;
            } else if (id == R.id.flLoginEditProfilePhoto) {
                showPhotoDialog();
            } else if (id == R.id.rlLoginEditProfileBirth) {
                showDateDialog();
            } else if (id == R.id.btnLoginEditProfileChangePassword) {
                ((LoginActivity) mActivity).loadLoginContentFragment(LoginFragmentId.ID_LOGIN_FRAGMENT_CHANGE_PASSWORD, null, null);
            } else if (id == R.id.btnLoginEditProfileLogout) {
                showLogoutDialog();
                event = CardViewerEventTracker.Event.EVENT_PROFILEEDIT_LOGOUT;
            } else if (id == R.id.btnLoginEditProfileDeleteAccount) {
                showDeleteAccountDialog();
                event = CardViewerEventTracker.Event.EVENT_PROFILEEDIT_DELETEACCOUNT;
            }

            if (event != null) {
                CardViewerEventTracker.sendEvent(mActivity, event);
            }

        }
    };

    //성별 체크 버튼 리스너
    View.OnClickListener mGenderButtonOnClickListener = new ClickListener() {
        @Override
        public void onSingleClick(View v) {
            // The tag set in initMemberInfoView is the row index as a string, e.g. "2" selects
            // other.
            setGender(Integer.parseInt((String) v.getTag()));
        }
    };
}
