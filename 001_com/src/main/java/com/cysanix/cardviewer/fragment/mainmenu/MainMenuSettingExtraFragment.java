/*
 * Builds the extra settings screen, where the user picks a launch way from the SwipeMode rows and
 * turns the contents filter on or off, each choice shown as rows with themed radio images.
 * onAttach resolves the ColorTheme before onCreateView finds the views and calls initView, which
 * paints the title bar, binds the launch-way rows and loads the filter state. The filter choice is
 * written to PrefStore as soon as a row is touched. The launch-way choice is only kept in
 * mLaunchWay and handed to mOperator when back is pressed. On back the fragment returns RESULT_OK
 * with a flag telling whether the filter setting now differs from its value when the screen was
 * built.
 */
package com.cysanix.cardviewer.fragment.mainmenu;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.activity.MainMenuActivity;
import com.cysanix.cardviewer.listener.ClickListener;
import com.cysanix.cardviewer.constant.ColorTheme;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.custom.TitleBarView;
import com.cysanix.cardviewer.util.PrefStore;

import java.util.ArrayList;

public class MainMenuSettingExtraFragment extends MainMenuBaseFragment {

    /**
     * Extra key in the result Intent; its boolean is true when the contents-filter preference
     * changed while this screen was open.
     */
    public static final String RESULT_DATA_IS_NEED_TO_REFRESH_HOME = "is_need_to_refresh_home";

    private ColorTheme mPalette; // 테마 컬러

    private TitleBarView mTitleBarView; // 제목 바
    private TextView mSubTitleView; // 보기 방식

    private TextView mContentsFilterUseTitleView; // 컨텐츠 필터 사용 여부
    private View mUseView; // 필터 사용함 뷰
    private ImageView mUseRadioView; // 필터 사용함 라디오 버튼 뷰
    private View mNoUseView; // 필터 사용 안함 뷰
    private ImageView mNoUseRadioView; // 필터 사용 안함 라디오 버튼 뷰

    /**
     * Filter preference as read when the view was built; onFragmentBackPressed compares the stored
     * value against it to decide whether home needs a refresh.
     */
    private boolean mIsContentsFilterUsedBefore; // 컨텐츠 필터링 사용 기억

    /**
     * One Intent is kept for the fragment's life, and each back press overwrites the same extra
     * before handing it over.
     */
    private Intent mResultIntent = new Intent(); // 결과 Intent

    /**
     * Ordinal of the SwipeMode row the user last touched, or -1 while no row has been touched, in
     * which case back press leaves the stored launch way as it is.
     */
    private int mLaunchWay = -1;


    /**
     * Runs before onCreateView in the fragment lifecycle, so mPalette is set before initView,
     * setContentsFilter and LaunchWayBinder read it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // 테마 컬러
        mPalette = ColorTheme.fromColor(PageController.getInstance().getHomeColor(mActivity));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All views are looked up here before initView because every step inside it dereferences
        // these fields.
        mRootView = inflater.inflate(R.layout.fragment_main_menu_setting_extra, container, false);

        mTitleBarView = (TitleBarView) mRootView.findViewById(R.id.main_menu_setting_title_bar);
        mSubTitleView = (TextView) mRootView.findViewById(R.id.main_menu_setting_sub_title);
        mContentsFilterUseTitleView = (TextView) mRootView.findViewById(R.id.main_menu_setting_contents_filter_title);
        mUseView = mRootView.findViewById(R.id.main_menu_setting_contents_filter_use);
        mUseRadioView = (ImageView) mRootView.findViewById(R.id.main_menu_setting_contents_filter_use_radio);
        mNoUseView = mRootView.findViewById(R.id.main_menu_setting_contents_filter_no_use);
        mNoUseRadioView = (ImageView) mRootView.findViewById(R.id.main_menu_setting_contents_filter_no_use_radio);

        initView();

        return mRootView;
    }

    /**
     * 화면 설정 초기화
     */
    private void initView() {
        // 제목 바 설정
        createTitleBar();

        // 컬러 테마 적용
        try {
            mSubTitleView.setTextColor(getResources().getColor(mPalette.getMainColor()));
            mContentsFilterUseTitleView.setTextColor(getResources().getColor(mPalette.getMainColor()));
        } catch (Resources.NotFoundException e) {
            e.getMessage();
        }

        // A fresh binder is made each time the view is inflated, so its itemViews list only holds
        // radios from this root view.
        new LaunchWayBinder(mRootView).bindItems();

        // 컨텐츠 필터링 사용 여부
        setContentsFilter();
    }

    /**
     * 제목바 설정
     */
    private void createTitleBar() {
        mTitleBarView.setTitle(getString(R.string.main_menu_setting));

        ClickListener buttonClickListener = new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Routes the title-bar back button through onFragmentBackPressed, so leaving this
                // way also sends the refresh flag and applies the chosen launch way.
                if (v.getId() == mTitleBarView.getMenuButtonId()) {
                    onFragmentBackPressed();
                }
            }
        };
        mTitleBarView.setMenuButton(R.drawable.select_edit_home_back, buttonClickListener);

        try {
            mTitleBarView.setBackgroundColor(getResources().getColor(mPalette.getMainColor()));
        } catch (Resources.NotFoundException e) {
            e.getMessage();
        }
    }

    /**
     * 피처 필터링 세팅
     */
    private void setContentsFilter() {
        // Both radios use the same drawable; which one looks checked comes only from the selected
        // state set below.
        mUseRadioView.setImageResource(mPalette.getRadioDrawable());
        mNoUseRadioView.setImageResource(mPalette.getRadioDrawable());

        // 기본값은 true
        mIsContentsFilterUsedBefore = PrefStore.Channel.COMMOM.getBoolean(mActivity, PrefStore.PrefKey.COMMON_IS_USE_CONTENTS_FILTER.getKey(), true);
        // The snapshot above is taken once per view creation, and the same default of true is used
        // on back, so an absent preference compares as unchanged.
        setContentsRadioStatus(mIsContentsFilterUsedBefore);

        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the row that is already selected does nothing; once the first event of
                // a gesture selects the row, later move and up events skip this branch. Example:
                // stored true, user touches the no-use row, the radios flip and false is saved;
                // touching use again saves true and back then reports no change.
                if (!v.isSelected()) {
                    setContentsRadioStatus(v == mUseView);
                    PrefStore.Channel.COMMOM.put(mActivity, PrefStore.PrefKey.COMMON_IS_USE_CONTENTS_FILTER.getKey(), Boolean.valueOf(v == mUseView));
                }
                // Returning false leaves the touch unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        };

        mUseView.setOnTouchListener(onTouchListener);
        mNoUseView.setOnTouchListener(onTouchListener);
    }

    /**
     * 피처 필터 라디오 버튼 셋팅
     */
    private void setContentsRadioStatus(boolean isUse) {
        // Keeps exactly one row and its radio selected and clears the other pair, so the two rows
        // act as a radio group.
        if (isUse) {
            mUseView.setSelected(true);
            mUseRadioView.setSelected(true);
            mNoUseView.setSelected(false);
            mNoUseRadioView.setSelected(false);
        } else {
            mUseView.setSelected(false);
            mUseRadioView.setSelected(false);
            mNoUseView.setSelected(true);
            mNoUseRadioView.setSelected(true);
        }
    }

    /**
     * Back Key 입력 처리
     *
     * @return true 면 backKey Event 를 consume 한다.
     */
    @Override
    public boolean onFragmentBackPressed() {
        // 피처 필터 사용여부가 변경 되었다는 Result 전달
        mResultIntent.putExtra(RESULT_DATA_IS_NEED_TO_REFRESH_HOME,
                mIsContentsFilterUsedBefore != PrefStore.Channel.COMMOM.getBoolean(mActivity, PrefStore.PrefKey.COMMON_IS_USE_CONTENTS_FILTER.getKey(), true));
        ((MainMenuActivity) mActivity).exitResultActivity(Activity.RESULT_OK, mResultIntent);

        // Applied after the result is handed to the activity; the value is a SwipeMode ordinal,
        // e.g. 1 when the stable swipe row was touched last.
        if (mLaunchWay != -1) mOperator.setLaunchWay(mLaunchWay, mActivity);

        // Returns false, so the back event is not consumed here.
        return false;
    }

    /**
     * Fills each SwipeMode row from the enum and makes the rows act as one radio group whose
     * choice is kept in mLaunchWay.
     */
    private class LaunchWayBinder {

        private View rootView;
        /**
         * Holds the radio ImageView of each row, not the row itself; the touch listener reaches
         * the row through each radio's parent.
         */
        private ArrayList<View> itemViews;

        public LaunchWayBinder(View rootView) {
            this.rootView = rootView;
        }

        public void bindItems() {
            SwipeMode[] items = SwipeMode.values();

            itemViews = new ArrayList<View>();

            // The saved launch way is a SwipeMode ordinal, so reordering the enum constants would
            // change which row each stored value selects.
            int savedLaunch = PrefStore.Channel.COMMOM.getInt(mActivity, PrefStore.PrefKey.COMMON_LAUNCH_WAY.getKey());

            for (SwipeMode item : items) {
                View itemView = rootView.findViewById(item.viewId);
                ImageView radio = (ImageView) itemView.findViewById(R.id.main_menu_setting_item_radio);
                ImageView icon = (ImageView) itemView.findViewById(R.id.main_menu_setting_item_icon);
                TextView title = (TextView) itemView.findViewById(R.id.main_menu_setting_item_title);
                TextView description = (TextView) itemView.findViewById(R.id.main_menu_setting_item_description);

                icon.setImageResource(item.iconRes);
                title.setText(item.titleRes);
                description.setText(item.descriptionRes);

                radio.setImageResource(mPalette.getRadioDrawable());
                // The ordinal tag is what the touch listener later reads back into mLaunchWay.
                radio.setTag(item.ordinal());
                radio.setSelected(item.ordinal() == savedLaunch);
                itemView.setSelected(item.ordinal() == savedLaunch);

                itemViews.add(radio);
                itemView.setOnTouchListener(itemTouchListener);
            }
        }

        private View.OnTouchListener itemTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the row already selected leaves everything unchanged, including
                // mLaunchWay.
                if (!v.isSelected()) {
                    if (itemViews != null && itemViews.size() > 0) {
                        for (View item : itemViews) {
                            // Matching by direct parent requires each radio to be an immediate
                            // child of its row view; a radio nested deeper would never match the
                            // touched row.
                            View parent = (View) item.getParent();

                            if (parent == v) {
                                item.setSelected(true);
                                parent.setSelected(true);

                                Integer index = (Integer) item.getTag();

                                // Only remembered here; it is written through mOperator on back
                                // press.
                                mLaunchWay = index;
                            } else {
                                item.setSelected(false);
                                parent.setSelected(false);
                            }
                        }
                    }
                }

                // Returns false so the row's own touch handling still runs.
                return false;
            }
        };
    }

    /**
     * Each constant ties a row view id to its icon, title and description resources, and its
     * ordinal is the value saved as the launch way.
     */
    private enum SwipeMode {
        FAST_SWIPE(R.id.main_menu_setting_fast_swipe,
                R.drawable.icon_fast_swipe,
                R.string.main_menu_setting_fast_swipe_title,
                R.string.main_menu_setting_fast_swipe_description),

        STABLE_SWIPE(R.id.main_menu_setting_stable_swipe,
                R.drawable.icon_stable_swipe,
                R.string.main_menu_setting_stable_swipe_title,
                R.string.main_menu_setting_stable_swipe_description);

        public final int viewId;
        public final int iconRes;
        public final int titleRes;
        public final int descriptionRes;

        SwipeMode(int viewId, int iconRes, int titleRes, int descriptionRes) {
            this.viewId = viewId;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.descriptionRes = descriptionRes;
        }
    }
}
