/*
 * Lets the user pick an installed launcher app and adds it as a card on the current home. After
 * the opening effect ends, onViewCreated queries every launcher activity and drops this app's own
 * package and a few excluded package name fragments. It sorts the remaining apps by label through
 * a TreeMap and shows them in a grid. Tapping a cell reads the AppListAdapter holder stored as the
 * view's tag, and addCard either reports an existing card or stores the package, activity and
 * PNG-encoded icon under the Korean-locale name, after which the fragment closes itself. Attach
 * and detach are reported to mOperator, and detach also clears the adapter.
 */
package com.cysanix.cardviewer.fragment.contents;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.adapter.AppListAdapter;
import com.cysanix.cardviewer.listener.ClickListener;
import com.cysanix.cardviewer.controller.page.PageInstance;
import com.cysanix.cardviewer.custom.TitleBarView;
import com.cysanix.cardviewer.custom.EffectCallback;
import com.cysanix.cardviewer.util.StatusBarUtils;
import com.cysanix.cardviewer.flurry.CardViewerEventTracker;
import com.cysanix.cardviewer.fragment.BaseFragment;
import com.cysanix.cardviewer.fragment.support.CardDataHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class AppContentsFragment extends BaseFragment {

    private TitleBarView mTitleBarView;
    private GridView mGridListView;
    private AppListAdapter mAdapter;

    public AppContentsFragment(PageInstance pageInstance) {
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
        mRootView = inflater.inflate(R.layout.home_contents_app, container, false);
        mTitleBarView = (TitleBarView)mRootView.findViewById(R.id.contents_app_title_bar);
        mGridListView = (GridView)mRootView.findViewById(R.id.contents_app_listview);
        mGridListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so while the operator reports touch as
                // disabled the grid ignores scrolls and taps.
                return !mOperator.isTouchEnabled();
            }
        });
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // 상태아이콘 조정
        StatusBarUtils.adjustStatusBar(mRootView);
        createTitleBar();

        // The app list is built only in the effect's end callback, so the package query and the
        // grid setup run after the opening animation rather than during it.
        mEffecter.startEffect(mRootView, new EffectCallback() {
            @Override
            public void onEffectEnd() {
                // 앱 정보 생성
                PackageManager pm = mContext.getPackageManager();

                // Map을 이용하여 앱 이름 순으로 정렬한다.
                TreeMap<String, ResolveInfo> appListMap = new TreeMap<String, ResolveInfo>();
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> resList = pm.queryIntentActivities(mainIntent, 0);
                // Keys are display labels, so two apps with the same label leave only the one
                // queried last; an app whose label is null is keyed as the empty string and sorts
                // first.
                for (ResolveInfo resInfo : resList) {
                    CharSequence label = resInfo.loadLabel(pm);
                    String appName = label != null ? label.toString() : "";
                    // Excludes this app's own launcher entry and any package whose name contains
                    // one of the listed fragments; contains matches anywhere in the name, not only
                    // at its start.
                    if(!resInfo.activityInfo.applicationInfo.packageName.equals(mContext.getPackageName()) &&
                            !resInfo.activityInfo.applicationInfo.packageName.contains("com.cysanix.card.") &&
                            !resInfo.activityInfo.applicationInfo.packageName.contains("com.saltlux.zinynews.") &&
                            !resInfo.activityInfo.applicationInfo.packageName.contains("com.ATsolution.TCard")) {
                        appListMap.put(appName, resInfo);
                    }
                }

                // values() iterates in key order, so the adapter receives the apps sorted by label
                // in case-sensitive String order, e.g. "Zoo" comes before "apple".
                mAdapter = new AppListAdapter(mContext, new ArrayList<ResolveInfo>(appListMap.values()));

                // GridView에 어댑터를 연결
                mGridListView.setAdapter(mAdapter);
                mGridListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // addCard runs before onBackPressed so the tapped view and its tag holder
                        // are read while the fragment is still up; the event is sent whether the
                        // card was added or already existed.
                        addCard(view);
                        onBackPressed();
                        CardViewerEventTracker.sendEvent(mContext, CardViewerEventTracker.Event.EVENT_ADDAPP_DONE);
                    }
                });
                setShowCommonPopEffect(true);
            }
        });
    }

    /**
     * The title bar has only a cancel action button, which closes the fragment; its background
     * follows the page controller's home color, and a missing color resource leaves the background
     * unchanged.
     */
    private void createTitleBar() {
        mTitleBarView.setTitle(mContext.getString(R.string.home_contents_applink_titlebar));
        mTitleBarView.setTitleTextGravity(Gravity.CENTER_HORIZONTAL);
        ClickListener clickListener = new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if(v.getId() == mTitleBarView.getActionButtonId()) {
                    onBackPressed();
                }
            }
        };
        mTitleBarView.setActionButton(mContext.getString(R.string.home_contents_applink_cancel), clickListener);
        try {
            mTitleBarView.setBackgroundColor(mContext.getResources().getColor(mPageController.getHomeColor()));
        } catch(Resources.NotFoundException e) {
            e.getMessage();
        }
    }

    @Override
    public void onDetach() {
        // The adapter exists only once the effect callback has run, so detaching before the effect
        // ends finds mAdapter null; it is cleared before super.onDetach.
        if(mAdapter != null) {
            mAdapter.clear();
        }
        super.onDetach();
        if(mOperator != null) {
            mOperator.onContentsDetached();
        }
    }

    private void addCard(View view) {
        // The holder is the tag the adapter set on the cell view; its package, activity name, icon
        // and ResolveInfo are the data saved for the card.
        AppListAdapter.AppItemHolder holder = (AppListAdapter.AppItemHolder)view.getTag();
        String packageName = holder.getPackageName();
        // The card id uses the whole package name, so two apps whose names end in the same segment
        // are different cards.
        String cardContextId = mCardDataHelper.getCardContextId(
                CardDataHelper.APP_CARD_CONTEXT, packageName);

        // A duplicate context id only shows a toast and nothing is stored.
        if(mCardContractManager.hasCard(mHomeId, cardContextId)) {
            showToast(R.string.exception_card_already_exist);
        } else {
            HashMap<String, String> info = new HashMap<String, String>();
            ResolveInfo resInfo = holder.getResolveInfo();
            String appNameKor = getAppNameByLocale(resInfo, Locale.KOREA);
            String appNameEng = getAppNameByLocale(resInfo, Locale.ENGLISH);
            info.put(appNameKor, appNameEng);

            HashMap<String, Object> appInfo = new HashMap<String, Object>();
            appInfo.put("pkg", packageName);
            appInfo.put("activity", holder.getActivityName());
            // The icon is PNG-encoded into a byte array; PNG is lossless, so the quality argument
            // 100 has no effect on the output.
            Bitmap bitmap = holder.getIcon();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            appInfo.put("icon", baos.toByteArray());

            // The card is stored with the Korean-locale label as its name and the map of pkg,
            // activity and icon bytes as its data.
            mCardDataHelper.addInternalCard(cardContextId, appInfo, appNameKor);
        }
    }

    /**
     * Reads the activity label in the given locale from the target app's own resources. If the
     * package or string is missing, for example when no label id is set, it falls back to the
     * label in the current locale, or "" if that is null.
     */
    private String getAppNameByLocale(ResolveInfo resInfo, Locale locale) {
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        PackageManager pm = mContext.getPackageManager();
        String appName = null;

        try {
            Resources res = pm.getResourcesForApplication(resInfo.activityInfo.packageName);
            // updateConfiguration switches the target app's Resources object to the requested
            // locale, so getString returns that locale's translation when the app provides one.
            res.updateConfiguration(configuration, mActivity.getBaseContext().getResources().getDisplayMetrics());
            // Label id precedence is the resolve entry's own labelRes, then the activity's, then
            // the application's; 0 means unset and moves on to the next.
            int labelRes = resInfo.labelRes != 0 ? resInfo.labelRes : resInfo.activityInfo.labelRes;
            appName = res.getString(labelRes != 0 ? labelRes : resInfo.activityInfo.applicationInfo.labelRes);
            if (appName != null) {
                return appName;
            }
        } catch (Resources.NotFoundException e) {

            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        } finally {
            // The finally block also runs after the early return, but appName is non-null then, so
            // the fallback applies only when an exception was caught.
            if (appName == null) {
                CharSequence label = resInfo.loadLabel(pm);
                appName = label != null ? label.toString() : "";
            }
        }

        return appName;
    }
}
