/*
 * Shows the card store: a title bar, a horizontal tab strip and a ViewPager with one page per
 * store category. After the opening effect ends, a shared progress dialog is shown and the
 * category list is requested through ApiClient. Success builds one tab and one
 * CardContentsListFragment page per non-null category. A missing network, a non-success result, an
 * empty list or a request error ends in a popup handed the listener that closes the fragment. The
 * title bar action opens EditHomeFragment, and doPostPopBackStack re-enables that button;
 * detaching cancels pending requests and closes the shared progress.
 */
package com.cysanix.cardviewer.fragment.contents;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.listener.ClickListener;
import com.cysanix.cardviewer.common.ExceptionPopup;
import com.cysanix.cardviewer.core.RequestManager;
import com.cysanix.cardviewer.constant.ColorTheme;
import com.cysanix.cardviewer.constant.LoginConstants;
import com.cysanix.cardviewer.constant.ResultCode;
import com.cysanix.cardviewer.controller.page.PageInstance;
import com.cysanix.cardviewer.custom.HorizontalScrollTab;
import com.cysanix.cardviewer.custom.TitleBarView;
import com.cysanix.cardviewer.custom.EffectCallback;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cardviewer.util.StatusBarUtils;
import com.cysanix.cardviewer.fragment.BaseFragment;
import com.cysanix.cardviewer.fragment.EditHomeFragment;
import com.cysanix.cardviewer.fragment.support.CardDictionary;
import com.cysanix.cardviewer.network.ApiClient;
import com.cysanix.cardviewer.network.data.response.ResponseCategoryItemObject;
import com.cysanix.cardviewer.network.data.response.ResponseCategoryListObject;
import com.cysanix.cfw.volley.JsonParsableObject;

import java.util.ArrayList;

public class CardContentsFragment extends BaseFragment {

    public static final String LAYOUT_TYPE_LIST = "LIST";
    public static final String LAYOUT_TYPE_CARDBOX = "CARDBOX";

    private TitleBarView mTitleBarView;
    private ViewPager mViewPager;
    /**
     * The action button that disabled itself on tap, kept so doPostPopBackStack can make it
     * clickable again; null until that button is tapped.
     */
    private View mTitleBarActionView;
    /**
     * Loading indicator in the layout, hidden once a response or an error arrives.
     */
    private View mListLoadingView;
    private HorizontalScrollTab mTabView;

    public CardContentsFragment(PageInstance pageInstance) {
        super(pageInstance);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(mOperator != null) {
            mOperator.onContentsAttached();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.home_contents_card, container, false);
        mTitleBarView = (TitleBarView)mRootView.findViewById(R.id.contents_card_title_bar);
        mTabView = (HorizontalScrollTab)mRootView.findViewById(R.id.contents_card_tab);
        mViewPager = (ViewPager)mRootView.findViewById(R.id.contents_card_viewpager);
        mListLoadingView = mRootView.findViewById(R.id.card_list_loading);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // 상태아이콘 조정
        StatusBarUtils.adjustStatusBar(mRootView);
        createTitleBar();

        // 컴포넌트 컬러 처리
        setComponentColor();

        mEffecter.startEffect(mRootView, new EffectCallback() {
            @Override
            public void onEffectEnd() {
                // 팝업 애니메이션 처리가 완료된 후 진행
                CardContentsHelper.showCommonProgress(mContext);
                // The shared progress is opened first because every exit of getStoreCategoryList,
                // and onDetach, closes it through dismissCommonProgress.
                getStoreCategoryList();
            }
        });
        // Called right after starting the effect rather than in its callback, so it does not wait
        // for the animation to end.
        super.setShowCommonPopEffect(true);
    }

    private void createTitleBar() {
        mTitleBarView.setTitle(mContext.getString(R.string.home_contents_card_titlebar));

        ClickListener clickListener = new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Every tapped title bar button disables itself to block repeated taps; only the
                // action button is remembered for re-enabling in doPostPopBackStack.
                v.setClickable(false);
                int id = v.getId();
                if(id == mTitleBarView.getMenuButtonId()) {
                    // 백버튼
                    onBackPressed();
                } else if(id == mTitleBarView.getActionButtonId()) {
                    // 홈 편집
                    mTitleBarActionView = v;
                    EditHomeFragment f = new EditHomeFragment(mPageInstance);
                    Bundle b = new Bundle();
                    b.putBoolean("from_card_store", true);
                    f.setArguments(b);
                    runFragment(f);
                }
            }
        };

        mTitleBarView.setMenuButton(R.drawable.select_edit_home_back, clickListener);
        mTitleBarView.setActionButton(mContext.getString(R.string.home_contents_card_go_edit), clickListener);
    }

    private void setComponentColor() {
        try {
            // Both bars take the main color of the theme derived from the home color; if a color
            // resource is missing, the remaining coloring is skipped.
            ColorTheme colorTheme = ColorTheme.fromHomeColor(mPageController.getHomeColor());
            mTitleBarView.setBackgroundColor(mContext.getResources().getColor(colorTheme.getMainColor()));
            mTabView.setBackgroundColor(mContext.getResources().getColor(colorTheme.getMainColor()));
        } catch (Resources.NotFoundException e) {
            e.getMessage();
        }
    }

    private void setViewPager(ArrayList<ResponseCategoryItemObject> categoryList) {
        // Returns without touching the tabs or pager for a null or empty list.
        if(categoryList == null || categoryList.size() == 0) {
            return;
        }
        
        // 어댑터 생성
        CategoryPagerAdapter adapter = new CategoryPagerAdapter(getChildFragmentManager());

        // One listener is shared by all tabs: selecting tab n shows page n.
        final HorizontalScrollTab.TabSelectedListener listener = new HorizontalScrollTab.TabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                mViewPager.setCurrentItem(position);
            }
        };

        // Tabs and pages are added in the same loop and null categories are skipped for both, so
        // tab and page indexes stay equal; e.g. [A, null, B] gives tabs 0=A, 1=B and pages 0=A,
        // 1=B.
        for(ResponseCategoryItemObject category : categoryList) {
            if(category != null) {
                mTabView.addTab(CardDictionary.getInstance().getCategoryName(category), listener);

                CategoryItem item = new CategoryItem();
                item.categoryIdx = category.getIdx();
                item.appCount = category.getAppCount();
                adapter.addItem(item);
            }
        }

        // 뷰페이저 어댑터 설정
        mViewPager.setAdapter(adapter);
        // Swiping selects the matching tab and tapping a tab sets the page, keeping the two in
        // step both ways.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTabView.selectTab(position);
            }
        });
    }

    /**
     * Passed to the network check and to every error popup; running it closes the store fragment.
     */
    private BaseFragmentListener mExceptionCloseListener = new BaseFragmentListener() {
        @Override
        public void doAction() {
            onBackPressed();
        }
    };

    private void showErrorPopup(int error) {
        CardContentsHelper.dismissCommonProgress();
        // The popup text is the generic server error message, a newline, then a second line formed
        // by exception_server_error_code with the given code.
        String content = mContext.getString(ExceptionPopup.ErrorType.EXCEPTION_TYPE_SERVER_ERROR.getMessageResId());
        String errorMsg = mContext.getString(R.string.exception_server_error_code, error);
        ExceptionPopup exception = new ExceptionPopup(content + "\n" + errorMsg, ExceptionPopup.ErrorType.EXCEPTION_TYPE_SERVER_ERROR);
        exception.show(mContext, mExceptionCloseListener);
    }

    /**
     * 웹에 등록된 Category List를 조회한다.
     */
    private void getStoreCategoryList() {
        // 네트워크 체크
        if(!CommonUtils.checkNetwork(mContext, mExceptionCloseListener)) {
            // Without a network the request is never sent, so the progress opened in onEffectEnd
            // is closed here.
            CardContentsHelper.dismissCommonProgress();
            return;
        }

        Response.Listener<JsonParsableObject> listener = new Response.Listener<JsonParsableObject>() {
            @Override
            public void onResponse(JsonParsableObject jsonObject) {
                handleCategoryList(jsonObject);
            }

            // Every branch closes the progress and hides the loading view first; then a null body
            // reports UNKNOWN, a non-success result reports its own code, an empty list reports
            // NO_DATA, and only a non-empty list builds the pager.
            public void handleCategoryList(JsonParsableObject jsonObject) {
                CardContentsHelper.dismissCommonProgress();
                mListLoadingView.setVisibility(View.GONE);
                if(jsonObject != null) {
                    // The cast requires that requestCategoryList deliver the body parsed as a
                    // ResponseCategoryListObject.
                    ResponseCategoryListObject responseObj = (ResponseCategoryListObject)jsonObject;
                    int result = responseObj.getResult();
                    if(result != ResultCode.SUCCESS.code) {
                        showErrorPopup(result);
                    } else {
                        ArrayList<ResponseCategoryItemObject> categoryList = responseObj.getCategoryList();
                        if(categoryList != null && categoryList.size() > 0) {
                            setViewPager(categoryList);
                        } else {
                            // 카테고리 정보 없는 경우 처리
                            showErrorPopup(ResultCode.NO_DATA.code);
                        }
                    }
                } else {
                    showErrorPopup(ResultCode.UNKNOWN.code);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A Volley error carries no result code here, so the popup shows UNKNOWN;
                // showErrorPopup also closes the shared progress.
                mListLoadingView.setVisibility(View.GONE);
                showErrorPopup(ResultCode.UNKNOWN.code);
            }
        };

        ApiClient.getInstance().requestCategoryList(listener, errorListener);
    }


    /**
     * Re-enables the edit-home action button that onViewClick disabled; nothing happens if that
     * button was never tapped.
     */
    @Override
    public void doPostPopBackStack() {
        if(mTitleBarActionView != null) {
            mTitleBarActionView.setClickable(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(mOperator != null) {
            mOperator.onContentsDetached();
        }

        // 리퀘스트 삭제
        RequestManager.getInstance().cancelAll();
        // Cancelled requests run no listener, so the shared progress is closed here.
        CardContentsHelper.dismissCommonProgress();
    }

    /**
     * Per-page data copied from one category response: its index and its app count.
     */
    class CategoryItem {
        private int categoryIdx;
        private int appCount;
    }

    /**
     * Pages are built lazily from items, which must be filled before setAdapter because getCount
     * reads its size; it is created with the child fragment manager, so the pages belong to this
     * fragment.
     */
    class CategoryPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<CategoryItem> items = new ArrayList<CardContentsFragment.CategoryItem>();

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addItem(CategoryItem item) {
            items.add(item);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call creates a new CardContentsListFragment whose arguments carry the category
            // index and the app count as total_installable_count; the state adapter may call this
            // again for a position after destroying its page.
            Bundle b = new Bundle();
            CategoryItem item = items.get(position);
            b.putInt("category_idx", item.categoryIdx);
            b.putInt("total_installable_count", item.appCount);
            Fragment fragment = new CardContentsListFragment();
            fragment.setArguments(b);
            return fragment;
        }

        @Override
        public int getCount() {
            return items.size();
        }

    }
}
