/*
 * Shows a fixed list of information rows in a ListView and turns a tap on a row into navigation to
 * another main-menu fragment, or into an email draft. onAttach reads the home color. onCreateView
 * inflates the layout, then initData builds the row list and initView binds it to a
 * CardplusInfoItemAdapter. The adapter tags each row view with a ViewHolder that holds the row's
 * last bound position. On a tap, the adapter reads that position, fetches the item and passes it
 * to this fragment's CardplusInfoItemClickListener, which switches on the item's CardplusInfoId.
 * Every navigation call casts mActivity to MainMenuActivity, so the fragment must be hosted by
 * that activity.
 */
package com.cysanix.cardviewer.fragment.mainmenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.activity.MainMenuActivity;
import com.cysanix.cardviewer.listener.ClickListener;
import com.cysanix.cardviewer.constant.ColorTheme;
import com.cysanix.cardviewer.constant.HelpUrl;
import com.cysanix.cardviewer.constant.LoginConstants.MainMenuFragmentId;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.util.CommonUtils;

import java.util.ArrayList;

/**
 * <pre>
 * 카드플래닛 정보 Fragment 클래스
 * </pre>
 * 
 */

public class MainMenuCardplusInfoFragment extends MainMenuBaseFragment {

    /**
     * Item Row 출력 타입 TITLE
     */
    public static final int TYPE_ONLY_TITLE = 0;

    /**
     * Item Row 출력 타입 TITLE + VALUE
     */
    public static final int TYPE_TITLE_VELUE = 1;

    /**
     * 카드플러스 정보 Adapter Item
     */
    private ArrayList<CardplusInfoItem> mListCardplusInfoItem;

    /**
     * 카드플러스 정보 ListView Adapter
     */
    private CardplusInfoItemAdapter mCardplusInfoItemAdapter;

    /**
     * 카드플러스 정보 ListView
     */
    private ListView mLviewFragmentCardplusInfo;

    /**
     * 홈 색
     */
    private int mHomeColorId;

    /**
     * 카드플러스 정보 ListView Adapter Item Click Listener
     */
    CardplusInfoItemClickListener mCardplanetInfoItemClickListener = new CardplusInfoItemClickListener() {
        // Called by the adapter's row click listener with the item at the tapped row. The item's
        // id alone picks the destination, and its value is not read here.
        @Override
        public void onItemClickListener(CardplusInfoItem cardplanetInfoItem) {
            CardplusInfoId cardplanetInfoId = cardplanetInfoItem.getCardplanetInfoId();
            switch (cardplanetInfoId) {
                // The version row opens its own fragment with no arguments bundle.
                case VERSION:
                    ((MainMenuActivity) mActivity).loadLoginContentFragment(MainMenuFragmentId.ID_MAIN_MENU_FRAGMENT_VERSION_INFO, null);
                    break;
                case OPERATION_GUIDE:
                    // In a switch, all cases share one scope, so the later cases reuse this bundle
                    // variable and assign a fresh Bundle before filling it. Each bundle carries
                    // this fragment's own id under KEY_MAIN_MENU_FRAGMENT_ID.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_MAIN_MENU_FRAGMENT_ID", MainMenuFragmentId.ID_MAIN_MENU_FRAGMENT_CARDPLUS_INFO);
                    ((MainMenuActivity) mActivity).loadLoginContentFragment(MainMenuFragmentId.ID_MAIN_MENU_FRAGMENT_OPERATION_GUIDE, bundle);
                    break;
                case PERSONAL_INFO:
                    bundle = new Bundle();
                    bundle.putSerializable("KEY_MAIN_MENU_FRAGMENT_ID", MainMenuFragmentId.ID_MAIN_MENU_FRAGMENT_CARDPLUS_INFO);
                    // The four policy rows follow one pattern and differ only in the title string
                    // resource and the HelpUrl entry. All four load the same web-view fragment,
                    // which receives its title bar text and address through the bundle.
                    bundle.putString("KEY_TITLE_BAR_TITLE", mActivity.getString(R.string.fragment_cardplanet_info_personalinfo_title));
                    bundle.putString("KEY_SERVER_URL", HelpUrl.POLICY_OF_PERSONAL_INFO.getUrl());
                    ((MainMenuActivity) mActivity).loadLoginContentFragment(MainMenuFragmentId.ID_MAIN_MENU_FRAGMENT_WEBVIEW, bundle);
                    break;
                case USE_AGREEMENT:
                    bundle = new Bundle();
                    bundle.putSerializable("KEY_MAIN_MENU_FRAGMENT_ID", MainMenuFragmentId.ID_MAIN_MENU_FRAGMENT_CARDPLUS_INFO);
                    bundle.putString("KEY_TITLE_BAR_TITLE", mActivity.getString(R.string.fragment_cardplanet_info_use_agreement_title));
                    bundle.putString("KEY_SERVER_URL", HelpUrl.TERMS_OF_USE.getUrl());
                    ((MainMenuActivity) mActivity).loadLoginContentFragment(MainMenuFragmentId.ID_MAIN_MENU_FRAGMENT_WEBVIEW, bundle);
                    break;
                case LOCATION_USE_AGREEMENT:
                    bundle = new Bundle();
                    bundle.putSerializable("KEY_MAIN_MENU_FRAGMENT_ID", MainMenuFragmentId.ID_MAIN_MENU_FRAGMENT_CARDPLUS_INFO);
                    bundle.putString("KEY_TITLE_BAR_TITLE", mActivity.getString(R.string.fragment_cardplanet_info_location_use_agreement_title));
                    bundle.putString("KEY_SERVER_URL", HelpUrl.USE_AGREEMENT.getUrl());
                    ((MainMenuActivity) mActivity).loadLoginContentFragment(MainMenuFragmentId.ID_MAIN_MENU_FRAGMENT_WEBVIEW, bundle);
                    break;
                case OPEN_SOURCE_LICENSE:
                    bundle = new Bundle();
                    bundle.putSerializable("KEY_MAIN_MENU_FRAGMENT_ID", MainMenuFragmentId.ID_MAIN_MENU_FRAGMENT_CARDPLUS_INFO);
                    bundle.putString("KEY_TITLE_BAR_TITLE", mActivity.getString(R.string.fragment_cardplanet_info_opensource_title));
                    bundle.putString("KEY_SERVER_URL", HelpUrl.OPEN_SOURCE_LICENSE.getUrl());
                    ((MainMenuActivity) mActivity).loadLoginContentFragment(MainMenuFragmentId.ID_MAIN_MENU_FRAGMENT_WEBVIEW, bundle);
                    break;
                case ALLIANCE:
                    // The alliance row opens an email draft to a single fixed recipient and passes
                    // null for the last two arguments of CommonUtils.sendEmail.
                    String[] addr = {"partners@mail.example"};
                    CommonUtils.sendEmail(mActivity, addr, null, null);
                    break;
            }
        }
    };

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        // Must run before anything else here, because the base class sets mActivity and mOperator
        // in onAttach. initData and the click handlers later depend on both.
        super.onAttach(activity);

        // 홈 색 정보 초기화
        mHomeColorId = PageController.getInstance().getHomeColor(activity);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
     * , android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. mRootView must be assigned before initView, which looks up its
        // children.
        mRootView = inflater.inflate(R.layout.fragment_main_menu_cardplus_info, container, false);
        // initData must come before initView, because the adapter is built from the list that
        // initData creates.
        initData();
        initView();
        return mRootView;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        resumeData();
    }

    /*
     * (non-Javadoc)
     * @see
     * com.cysanix.cardviewer.fragment.mainmenu.MainMenuBaseFragment#onFragmentBackPressed()
     */
    @Override
    public boolean onFragmentBackPressed() {
        // Returns false, which by the base contract means this fragment does not act on the back
        // key itself.
        return false;
    }

    /**
     * 데이터 초기화
     */
    private void initData() {
        // Insertion order is display order. VERSION, OPERATION_GUIDE and ALLIANCE are always
        // added, so the list has 3 rows when the operator hides the policy menu and 7 rows
        // otherwise. Only VERSION gets a value, the operator's app version.
        mListCardplusInfoItem = new ArrayList<CardplusInfoItem>();
        mListCardplusInfoItem.add(new CardplusInfoItem(CardplusInfoId.VERSION, mOperator.getAppVersion()));
        mListCardplusInfoItem.add(new CardplusInfoItem(CardplusInfoId.OPERATION_GUIDE, null));
        mListCardplusInfoItem.add(new CardplusInfoItem(CardplusInfoId.ALLIANCE, null));
        // When isPolicyMenuHidden returns true, the four policy rows are never added, so their
        // switch cases cannot be reached from this list.
        if (!mOperator.isPolicyMenuHidden()) {
            mListCardplusInfoItem.add(new CardplusInfoItem(CardplusInfoId.PERSONAL_INFO, null));
            mListCardplusInfoItem.add(new CardplusInfoItem(CardplusInfoId.USE_AGREEMENT, null));
            mListCardplusInfoItem.add(new CardplusInfoItem(CardplusInfoId.LOCATION_USE_AGREEMENT, null));
            mListCardplusInfoItem.add(new CardplusInfoItem(CardplusInfoId.OPEN_SOURCE_LICENSE, null));
        }
    }

    /**
     * UI 컴포넌트 초기화
     */
    private void initView() {
        // The title bar is wired first. Its back control does not depend on the list.
        initTitleVarView();
        mCardplusInfoItemAdapter = new CardplusInfoItemAdapter(
                mActivity, mListCardplusInfoItem, mCardplanetInfoItemClickListener);
        mLviewFragmentCardplusInfo = (ListView) mRootView.findViewById(
                R.id.lviewFragmentCardplanetInfo);
        // The adapter holds the same ArrayList reference as mListCardplusInfoItem, so both the
        // fragment and the adapter read one list.
        mLviewFragmentCardplusInfo.setAdapter(mCardplusInfoItemAdapter);
    }

    /**
     * 타이틀바 컴포넌트 초기화
     */
    private void initTitleVarView() {
        ImageView iviewFragmentCardplanetInfoTitleBarBack
                = (ImageView) mRootView.findViewById(R.id.iviewFragmentCardplanetInfoTitleBarBack);
        // The back icon ends the whole activity by calling exitActivity, rather than returning to
        // a previous fragment.
        iviewFragmentCardplanetInfoTitleBarBack.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                ((MainMenuActivity) mActivity).exitActivity();
            }
        });
    }

    /**
     * Fragment OnResume 데이터 처리
     */
    private void resumeData() {

    }

    /**
     * 포함 하위 Adapter ListView
     */
    public class CardplusInfoItemAdapter extends BaseAdapter {

        /**
         * Adapter Item 리스트
         */
        private ArrayList<CardplusInfoItem> mListCardplusInfoItem;

        /**
         * Adapter Item Click 리스너
         */
        private CardplusInfoItemClickListener mItemClickListener;

        /**
         * 현재 Adapter
         */
        private CardplusInfoItemAdapter mCardplanetInfoItemAdapter;

        /**
         * Context
         */
        private Context mContext;

        /**
         * 선택한 Item 포지션
         */
        private int mSelectedPosition = -1;

        /**
         * CardplusInfoItemAdapter
         */
        public CardplusInfoItemAdapter(Context context,
                ArrayList<CardplusInfoItem> listFaq,
                CardplusInfoItemClickListener cardplanetInfoItemClickListener) {
            // Stores the given list and listener references as they are. The click listener is
            // called for every row tap.
            this.mContext = context;
            this.mListCardplusInfoItem = listFaq;
            this.mItemClickListener = cardplanetInfoItemClickListener;
            this.mCardplanetInfoItemAdapter = this;
        }

        /*
         * (non-Javadoc)
         * @see
         * android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            // A null list yields zero rows instead of throwing.
            return mListCardplusInfoItem == null ? 0 : mListCardplusInfoItem.size();
        }

        /*
         * (non-Javadoc)
         * @see
         * android.widget.Adapter#getItem(int)
         */
        @Override
        public CardplusInfoItem getItem(int position) {
            // Relies on ArrayList.get, so a position outside 0 to size minus 1 throws
            // IndexOutOfBoundsException.
            return mListCardplusInfoItem.get(position);
        }

        /*
         * (non-Javadoc)
         * @see
         * android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row ids cannot tell rows apart.
            return 0;
        }

        /**
         * 아답터 아이템 셋팅
         * 
         * @param listCardplusInfoItem
         *            아답터 아이템 리스트
         */
        public void setItem(ArrayList<CardplusInfoItem> listCardplusInfoItem) {
            // Replaces only the list reference. The ListView picks up the new rows once
            // notifyDataSetChanged is called on this adapter.
            this.mListCardplusInfoItem = listCardplusInfoItem;
        }

        /**
         * 선택한 Item 포지션
         * 
         * @return int
         */
        public int getSelectedPosition() {
            return mSelectedPosition;
        }

        /*
         * (non-Javadoc)
         * @see
         * android.widget.Adapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row only when the ListView has no recycled view to hand over, with a
            // null parent. Otherwise the recycled view and its holder are reused.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        R.layout.view_cardplanet_info_item, null);
            }
            // Holder 생성
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // The tag is null only on a freshly inflated row. initHolder creates the holder and
            // stores it as the tag, so later binds of the same view skip this step.
            if (holder == null) {
                holder = initHolder(convertView, position);
            }
            // 재사용된 Row의 포지션 갱신
            holder.mPosition = position;

            // holder.mPosition was just overwritten, so a tap on a recycled row resolves to this
            // position and not to the one the view was first created for.
            CardplusInfoItem item = getItem(position);

            CardplusInfoId cardplanetInfoId = item.getCardplanetInfoId();
            holder.mTviewFragmentCardplanetInfoVersionTitle.setText(
                    mContext.getString(cardplanetInfoId.getTitleId()));
            // For example, VERSION was declared with item type 1, equal to TYPE_TITLE_VELUE, so
            // its value view is shown with the version string. ALLIANCE has type 0, so its value
            // view becomes GONE. The else branch is needed because a recycled row may still show a
            // value from an earlier bind.
            if (cardplanetInfoId.getItemType() == TYPE_TITLE_VELUE) {
                holder.mTviewFragmentCardplanetInfoVersionVelue.setVisibility(View.VISIBLE);
                holder.mTviewFragmentCardplanetInfoVersionVelue.setText(item.getVelue());
            }
            else {
                holder.mTviewFragmentCardplanetInfoVersionVelue.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Item Row Holder 초기화
         * 
         * @param convertView Item Row View
         * @param position position 위치
         */
        private ViewHolder initHolder(View convertView, int position) {
            // The position given here is replaced on every bind in getView, so the constructor
            // value only matters until the first overwrite.
            ViewHolder holder = new ViewHolder(position);
            holder.mViewRoot = convertView;
            convertView.setTag(holder);
            // One listener instance is shared by all rows. It tells rows apart through the
            // ViewHolder stored as the view's tag.
            holder.mViewRoot.setOnClickListener(mItemOnClickListener);

            holder.mTviewFragmentCardplanetInfoVersionTitle =
                    (TextView) convertView.findViewById(R.id.tviewFragmentCardplanetInfoVersionTitle);
            holder.mTviewFragmentCardplanetInfoVersionVelue =
                    (TextView) convertView.findViewById(R.id.tviewFragmentCardplanetInfoVersionVelue);

            try {
                // The color comes from the home color captured in onAttach. It is applied once,
                // when the holder is created, not on every bind. If the color resource is missing,
                // the NotFoundException is caught and the value text keeps its default color.
                ColorTheme colorTheme = ColorTheme.fromId(mHomeColorId);
                holder.mTviewFragmentCardplanetInfoVersionVelue.setTextColor(mActivity.getResources().getColor(
                        colorTheme.getColorId()));
            } catch (Resources.NotFoundException e) {
                e.getMessage();
            }

            return holder;
        }

        /**
         * Item Row Click 리스너
         */
        View.OnClickListener mItemOnClickListener = new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // The tag is the holder set in initHolder. getId returns the position of the row's
                // latest bind, which getItem turns into the item that is forwarded to the
                // fragment's listener.
                ViewHolder holder = (ViewHolder) v.getTag();
                mItemClickListener.onItemClickListener(getItem(holder.getId()));
            }
        };

        /**
         * Item 포지션값을 갖는 Item Row Holder 클래스
         */
        public class ViewHolder {

            /**
             * Fragment View Root
             */
            private View mViewRoot;

            /**
             * 카드플러스 버전 정보 Title
             */
            private TextView mTviewFragmentCardplanetInfoVersionTitle;

            /**
             * 카드플러스 버전 정보 Title에 대한 Value
             */
            private TextView mTviewFragmentCardplanetInfoVersionVelue;

            /**
             * Item 포지션 값
             */
            private int mPosition = -1;

            /**
             * ViewHolder
             */
            public ViewHolder(int pos) {
                // Only the starting position; getView rewrites mPosition on each bind.
                this.mPosition = pos;
            }

            /**
             * Item 포지션 값
             * 
             * @return int Item 포지션 값
             */
            public int getId() {
                return mPosition;
            }
        }
    }

    /**
     * 카드플러스 정보 Adapter Item Click Listener
     */
    public interface CardplusInfoItemClickListener {

        /**
         * OnItem Click Listener
         * 
         * @param cardplanetInfoItem
         *            CardplusInfoItem
         */
        void onItemClickListener(CardplusInfoItem cardplanetInfoItem);
    }

    /**
     * 카드플러스 정보 Adapter Item
     */
    public class CardplusInfoItem {

        /**
         * CardplusInfoId
         */
        private CardplusInfoId mCardplanetInfoId;

        /**
         * 카드플러스 버전 정보 Title에 대한 Value
         */
        private String mVelue;

        /**
         * CardplusInfoId 와 카드플러스 버전 정보 Title에 대한 Value
         * 
         * @param cardplanetInfoId 카드플러스 정보 Id
         * @param versionVelue 카드플러스 버전값
         */
        public CardplusInfoItem(CardplusInfoId cardplanetInfoId, String versionVelue) {
            // The value is non-null only for the VERSION row, and getView shows it only when the
            // id's item type is TYPE_TITLE_VELUE.
            mCardplanetInfoId = cardplanetInfoId;
            mVelue = versionVelue;
        }

        /**
         * 카드플래닛 정보 Id
         * 
         * @return CardplusInfoId
         */
        public CardplusInfoId getCardplanetInfoId() {
            return mCardplanetInfoId;
        }

        /**
         * 카드플러스 버전값
         * 
         * @return String
         */
        public String getVelue() {
            return mVelue;
        }
    }

    /**
     * 카드플래닛 정보 Item Id
     */
    public enum CardplusInfoId {

        /**
         * 버전 정보
         */
        VERSION(R.string.fragment_cardplanet_info_version_title, 1),
        /**
         * 협력사 문의
         */
        ALLIANCE(R.string.fragment_cardplanet_info_alliance_title, 0),
        /**
         * 운영원칙 안내
         */
        OPERATION_GUIDE(R.string.fragment_cardplanet_info_guide_title, 0),
        /**
         * 개인정보 수집 및 이용동의
         */
        PERSONAL_INFO(R.string.fragment_cardplanet_info_personalinfo_title, 0),
        /**
         * 회원약관
         */
        USE_AGREEMENT(R.string.fragment_cardplanet_info_use_agreement_title, 0),
        /**
         * 위치기반 서비스 이용약관
         */
        LOCATION_USE_AGREEMENT(R.string.fragment_cardplanet_info_location_use_agreement_title, 0),
        /**
         * 오픈소스 라이선스
         */
        OPEN_SOURCE_LICENSE(R.string.fragment_cardplanet_info_opensource_title, 0);

        /**
         * Item Title 텍스트 리소스 ID
         */
        private int mTitleId;

        /**
         * Item Row 출력 타입
         */
        private int mItemType;

        /**
         * 생성자
         * 
         * @param titleId Item Title 텍스트 리소스 ID
         * @param itemType Item Row 출력 타입
         */
        private CardplusInfoId(int titleId, int itemType) {
            // itemType is expected to be TYPE_ONLY_TITLE (0) or TYPE_TITLE_VELUE (1). getView
            // compares only against TYPE_TITLE_VELUE, so any other number hides the value view
            // like 0 does.
            mTitleId = titleId;
            mItemType = itemType;
        }

        /**
         * Item Title 텍스트 리소스 ID
         * 
         * @return int Item Title 텍스트 리소스 ID
         */
        public int getTitleId() {
            // Used by getView as a string resource id to set the row title.
            return mTitleId;
        }

        /**
         * Item Row 출력 타입
         * 
         * @return TYPE_ONLY_TITLE 또는 TYPE_TITLE_VELUE
         */
        public int getItemType() {
            // Decides in getView whether the value view is shown or set to GONE.
            return mItemType;
        }
    }

}
