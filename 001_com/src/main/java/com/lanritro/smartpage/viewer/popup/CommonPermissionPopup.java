/*
 * Shows a full-screen permission notice as an overlay inside the card container that a
 * CardContainerCallback supplies, with one row per PermissionType value in a RecyclerView. The
 * constructor reads the stored permission set from preferences, then inflates and binds the views,
 * so show(), close() and the agree button work only if that setup found a callback and a
 * container. The agree button either opens the app's system settings page or asks for the given
 * permissions with request code 100. Both the agree path and the close path add one to a
 * per-caller counter in preferences. close() detaches the overlay, tells the callback which page
 * closed and drops the activity reference, so nothing that needs the activity should run after it.
 */
package com.lanritro.smartpage.viewer.popup;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;
import com.lanritro.smartpage.dataframework.SPDataFramework;
import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.CardContainerCallback;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.adapter.PermissionAdapter;
import com.lanritro.smartpage.viewer.common.PermissionType;
import com.lanritro.smartpage.viewer.contents.cards.PermissionItem;
import com.lanritro.smartpage.viewer.device.Prefs;
import com.lanritro.smartpage.viewer.device.ViewUtils;
import com.lanritro.smartpage.viewer.fortune.IntentLauncher;
import com.lanritro.smartpage.viewer.listener.SingleClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class CommonPermissionPopup {

    /**
     * Container view owned by the callback; the overlay is added to and removed from it only
     * through show() and close().
     */
    private ViewGroup cardContainer;
    private View permissionView;
    private PermissionViews holder;
    private LinearLayoutManager layoutManager;
    private PermissionAdapter permissionAdapter;
    private ArrayList<PermissionItem> permissionList;
    private Context appContext;
    private Activity activity;
    private CardContainerCallback pageCallback;
    private int pageId;
    private int callerId;
    private SPDataFramework dataFramework;
    /**
     * When true, the agree button goes straight to the app settings screen and skips every
     * permission check; set through setLaunchAppSetting().
     */
    private boolean launchAppSettings;
    /**
     * Read once in the constructor from the REQUEST_PERMISSION_SET preference and only read
     * afterwards by isPermissionGranted(), so later changes to that preference are not seen by
     * this instance.
     */
    private Set<String> grantedPermissions;
    /**
     * Optional callback, run only after the agree button has launched the app settings screen.
     */
    private PermissionPageListener pageListener;

    /**
     * Permissions the agree button classifies and requests; the click handler iterates it
     * directly, so it must not be null.
     */
    String[] permissions;

    /**
     * Fields are assigned before initView() because binding reads appContext, pageCallback and
     * activity, the last one for the soft key height.
     */
    public CommonPermissionPopup(Activity activity, CardContainerCallback pageCallback,
                                 int pageId, int callerId, String[] permissions) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.pageCallback = pageCallback;
        this.pageId = pageId;
        this.callerId = callerId;
        dataFramework = SPDataFramework.getInstance(appContext);
        this.permissions = permissions;

        launchAppSettings = false;
        grantedPermissions = Prefs.PrefStore.COMMON.getStringSetValue(activity, Prefs.PrefKey.REQUEST_PERMISSION_SET.key());
        initView();
    }

    /**
     * With no callback or no container it returns before bindViews(), and show() then does
     * nothing.
     */
    private void initView() {
        if (pageCallback == null) return;
        cardContainer = pageCallback.getCardContainerView();
        // Inflated with no parent, so the view stays detached until show() adds it to the
        // container.
        permissionView = LayoutInflater.from(appContext).inflate(R.layout.activity_common_permission, null);
        ViewUtils.preventTouchEventOfBehindView(permissionView);
        if (cardContainer == null || permissionView == null) return;
        bindViews(permissionView);
    }

    /**
     * Adds the view only when it has no parent, so repeated calls are harmless; adding a view that
     * already has a parent would throw IllegalStateException.
     */
    public void show() {
        if (cardContainer == null || permissionView == null) return;
        if (permissionView.getParent() == null) {
            cardContainer.addView(permissionView);
        }
    }

    public boolean isShowing() {
        return permissionView != null && permissionView.getParent() != null;
    }

    /**
     * The callback is told about the close even when the overlay was never shown.
     */
    public void close() {
        if (cardContainer != null && permissionView != null) {
            if (permissionView.getParent() != null) {
                cardContainer.removeView(permissionView);
            }
        }

        if (pageCallback != null) {
            pageCallback.onPageClose(pageId, activity);
        }

        activity = null;
    }

    private void bindViews(View rootView) {
        holder = new PermissionViews(rootView);

        // Below API level 19 the close button's top margin is forced to 0; the cast requires
        // close_parent to sit in a RelativeLayout.
        if (Build.VERSION.SDK_INT < 19) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.closeViewParent.getLayoutParams();
            params.topMargin = 0;
            holder.closeViewParent.setLayoutParams(params);
        }
        // Closing counts as a visit for the caller, so the counter is bumped before the view is
        // removed.
        holder.closeViewParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPreferencePageCaller();
                close();
            }
        });

        // Gives the button a pressed background on touch down and restores it on up, on cancel, or
        // when the finger moves outside the bounds (for example x = -5). Returning false lets the
        // click listener still receive the gesture.
        holder.agreeBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setBackgroundResource(R.drawable.border_white_alpha15);

                        break;
                    case MotionEvent.ACTION_UP:
                        view.setBackgroundResource(R.drawable.border_white);

                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (x < 0 || x > view.getWidth() ||
                                y < 0 || y > view.getHeight()) {
                            view.setBackgroundResource(R.drawable.border_white);
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        view.setBackgroundResource(R.drawable.border_white);
                        break;
                }

                return false;

            }
        });
        // Three outcomes: the settings flag forces the settings screen, the stored
        // IS_SHOW_PREMISSION_UI flag enables the classification below, and otherwise the
        // permissions are simply requested.
        holder.agreeBtn.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {

                if (launchAppSettings) {
                    IntentLauncher.launchAppSettings(activity, appContext.getPackageName());
                    checkPermissionPageListener();
                } else if (Prefs.PrefStore.COMMON.getBooleanValue(appContext, Prefs.PrefKey.IS_SHOW_PREMISSION_UI.key())) {
                    ArrayList<String> grantedPermissions = new ArrayList<String>();
                    ArrayList<String> neverShowPermissions = new ArrayList<String>();

                    // A permission is counted as granted only if it is in the stored set and the
                    // system would show no rationale. Example: {CAMERA} stored, rationale false,
                    // gives one granted and zero never-show, so the settings branch runs; with
                    // rationale true it becomes never-show and is requested again.
                    for (String permission : permissions) {
                        if (isPermissionGranted(permission) &&
                                !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                            grantedPermissions.add(permission);
                        } else {
                            neverShowPermissions.add(permission);
                        }
                    }


                    // The length check keeps an empty permissions array out of the settings
                    // branch; it goes to requestPermissions instead.
                    if (permissions.length > 0 && neverShowPermissions.size() == 0) {
                        IntentLauncher.launchAppSettings(activity, appContext.getPackageName());
                        checkPermissionPageListener();
                    } else {
                        CompatibilitySupport.requestPermissions(activity, permissions, 100);
                    }
                } else {
                    CompatibilitySupport.requestPermissions(activity, permissions, 100);
                }

                // Runs after every branch, so each agree click adds one to the caller's counter.
                setPreferencePageCaller();
            }
        });

        // Adds the soft key height to the existing bottom padding so the bottom group is laid out
        // above the navigation keys.
        holder.bottom_group.setPadding(holder.bottom_group.getPaddingLeft(), holder.bottom_group.getPaddingTop(),
                holder.bottom_group.getPaddingRight(), holder.bottom_group.getPaddingBottom() + ViewUtils.getSoftKeyHeight(activity));

        layoutManager = new LinearLayoutManager(appContext, LinearLayoutManager.VERTICAL, false);
        holder.permissionRecyclerView.setLayoutManager(layoutManager);

        // Must run before the adapter is built, because it creates the list the adapter receives.
        addPermissionList();

        permissionAdapter = new PermissionAdapter(appContext, permissionList);
        holder.permissionRecyclerView.setAdapter(permissionAdapter);
    }

    /**
     * The counter is keyed by the caller id written as a decimal string; for callerId 7 a stored 2
     * under key "7" becomes 3.
     */
    public void setPreferencePageCaller() {
        int preferenceCount = Prefs.PrefStore.COMMON.getIntValue(appContext, Integer.toString(callerId));
        Prefs.PrefStore.COMMON.setValue(appContext, Integer.toString(callerId), preferenceCount + 1);
    }

    /**
     * Builds a new list with one item per PermissionType constant, in declaration order, from the
     * enum's title and description strings, permission name and resource id.
     */
    public void addPermissionList() {
        permissionList = new ArrayList<>();
        if (PermissionType.values() != null && PermissionType.values().length > 0) {
            for (int index = 0; index < PermissionType.values().length; index++) {
                PermissionType permissionType = PermissionType.values()[index];
                permissionList.add(new PermissionItem(
                        appContext.getString(permissionType.getTitle()),
                        appContext.getString(permissionType.getDescrpition()),
                        permissionType.getPermissionName(),
                        permissionType.getResId()));
            }
        }
    }

    public void setLaunchAppSetting(boolean isCanLaunch) {
        launchAppSettings = isCanLaunch;
    }

    public View getRootView() {
        return permissionView;
    }

    /**
     * Looks up the overlay's child views once; the casts require the layout to use these view
     * types for these ids.
     */
    public class PermissionViews {

        public final View container;
        public final ViewGroup closeViewParent;
        public final LinearLayout bottom_group;
        public final TextView agreeBtn;
        public final RecyclerView permissionRecyclerView;

        public PermissionViews(View rootView) {

            this.container = rootView.findViewById(R.id.container);
            this.closeViewParent = (ViewGroup) rootView.findViewById(R.id.close_parent);
            this.bottom_group = (LinearLayout) rootView.findViewById(R.id.bottom_linear_group);
            this.agreeBtn = (TextView) rootView.findViewById(R.id.permission_notice_request_button);
            this.permissionRecyclerView = (RecyclerView) rootView.findViewById(R.id.permission_notice_recyclerview);

        }
    }

    /**
     * Returns false for an empty name or a missing stored set; otherwise reports whether the name
     * is in the set read at construction.
     */
    private boolean isPermissionGranted(String permission) {
        return (Utils.isEmptyString(permission) || grantedPermissions == null) ? false : grantedPermissions.contains(permission);
    }

    public interface PermissionPageListener {
        void doAction();
    }

    public void checkPermissionPageListener() {
        if (pageListener != null)
            pageListener.doAction();
    }

    /**
     * Returns this so the listener can be chained onto the constructor call.
     */
    public CommonPermissionPopup setonLaunchAppSettings(PermissionPageListener pageListener) {
        this.pageListener = pageListener;

        return this;
    }

    private String[] requiredPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_SMS,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    HashMap permissionMap = new HashMap<>();
}
