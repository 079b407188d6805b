/*
 * Shows a terms agreement overlay in the callback's card container, with two consent checkboxes
 * (personal information and location), an agree-to-all box, links that open each policy page, and
 * a confirm button. Three booleans hold the check state, and the click listeners keep allChecked
 * equal to individualChecked && locationChecked. Confirm goes on only when all are checked and a
 * network is available. If the phone state permission is already enabled, a fourteen-year check
 * dialog opens and closes the overlay from its action; otherwise the permission is requested or
 * the app settings screen is opened. The constructor inflates and binds, show() attaches once, and
 * close() detaches, notifies the callback and drops the activity.
 */
package com.lanritro.smartpage.viewer.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;
import com.lanritro.smartpage.dataframework.tool.SimpleActionListener;
import com.lanritro.smartpage.dataframework.util.NetworkStatusUtil;
import com.lanritro.smartpage.dataframework.util.PermissionUtil;
import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.CardContainerCallback;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.device.Prefs;
import com.lanritro.smartpage.viewer.fortune.IntentLauncher;
import com.lanritro.smartpage.viewer.listener.SingleClickListener;

import java.util.Set;

public class TermPopup {
    private ViewGroup cardContainer;
    private View rootView;
    private TermViews viewHolder;
    private Context appContext;
    private Activity activity;

    /**
     * Check state of the three boxes; every listener keeps allChecked true exactly when the other
     * two are both true, and bindViews() resets all of them to false.
     */
    private boolean individualChecked = false;
    private boolean locationChecked = false;
    private boolean allChecked = false;

    private CardContainerCallback pageCallback;
    private int pageId;

    /**
     * Permission name used for both the enabled check and the request.
     */
    private final String readPhoneStatePermission = "android.permission.READ_PHONE_STATE";

    /**
     * The activity is kept for launching dialogs, policy pages and permission requests; the
     * application context is used for resources and preferences.
     */
    public TermPopup(Activity activity, CardContainerCallback pageCallback, int pageId) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.pageCallback = pageCallback;
        this.pageId = pageId;

        initView();
    }

    /**
     * Returns early with no callback or no container, in which case show() later does nothing.
     */
    private void initView() {
        if (pageCallback == null) return;
        cardContainer = pageCallback.getCardContainerView();
        rootView = LayoutInflater.from(appContext).inflate(R.layout.activity_smartpage_term, null);

        if (cardContainer == null || rootView == null) return;
        bindViews(rootView);
    }

    /**
     * Attaches only when the view has no parent, so calling it twice does not throw.
     */
    public void show() {
        if (cardContainer == null || rootView == null) return;
        if (rootView.getParent() == null) {
            cardContainer.addView(rootView);
        }
    }

    public boolean isShowing() {
        return rootView != null && rootView.getParent() != null;
    }

    /**
     * Reached from the close button and from the age check dialog's action; the callback is
     * notified even if the view was never attached.
     */
    public void close() {
        if (cardContainer != null && rootView != null) {
            if (rootView.getParent() != null) {
                cardContainer.removeView(rootView);
            }
        }

        if (pageCallback != null) {
            pageCallback.onPageClose(pageId, activity);
        }

        activity = null;
    }

    /**
     * Looks up every control once; the casts require the layout to use these view types for these
     * ids.
     */
    private class TermViews {

        private final View container;
        private final View termClose;
        private final ViewGroup closeParent;
        private final TextView description;
        private final ViewGroup btnLayout;
        private final View locationCheckbox;
        private final TextView locationCheckboxText;
        private final TextView locationCheckboxView;
        private final View individualCheckbox;
        private final TextView individualCheckboxText;
        private final TextView individualCheckboxView;
        private final ViewGroup allCheckboxArea;
        private final View allCheckbox;
        private final TextView necessaryCheckboxText;

        public TermViews(View rootView) {
            container = rootView.findViewById(R.id.container);
            termClose = rootView.findViewById(R.id.term_close);
            closeParent = (ViewGroup) rootView.findViewById(R.id.close_parent);
            description = (TextView) rootView.findViewById(R.id.description);
            btnLayout = (ViewGroup) rootView.findViewById(R.id.btnLayout);
            locationCheckbox = rootView.findViewById(R.id.location_checkbox);
            locationCheckboxText = (TextView) rootView.findViewById(R.id.location_checkbox_text);
            locationCheckboxView = (TextView) rootView.findViewById(R.id.location_checkbox_view);
            individualCheckbox = rootView.findViewById(R.id.individual_checkbox);
            individualCheckboxText = (TextView) rootView.findViewById(R.id.individual_checkbox_text);
            individualCheckboxView = (TextView) rootView.findViewById(R.id.individual_checkbox_view);
            allCheckboxArea = (ViewGroup) rootView.findViewById(R.id.all_checkbox_area);
            allCheckbox = rootView.findViewById(R.id.all_checkbox);
            necessaryCheckboxText = (TextView) rootView.findViewById(R.id.necessary_checkbox_text);

        }
    }

    /**
     * Resets the check flags before wiring listeners so the state matches the unchecked drawables
     * the layout starts with.
     */
    private void bindViews(View rootView) {
        allChecked = false;
        individualChecked = false;
        locationChecked = false;

        viewHolder = new TermViews(rootView);
        // Below API level 19 the close area's top margin is forced to 0; the cast requires its
        // parent to be a RelativeLayout.
        if (Build.VERSION.SDK_INT < 19) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.closeParent.getLayoutParams();
            params.topMargin = 0;
            viewHolder.closeParent.setLayoutParams(params);
        }

        viewHolder.closeParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        // Toggles all three flags and drawables together, so one tap checks or clears every box.
        viewHolder.allCheckboxArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allChecked) {
                    allChecked = false;
                    individualChecked = false;
                    locationChecked = false;
                    viewHolder.allCheckbox.setBackgroundResource(R.drawable.bt_checkbox_off);
                    viewHolder.locationCheckbox.setBackgroundResource(R.drawable.bt_checkbox_off);
                    viewHolder.individualCheckbox.setBackgroundResource(R.drawable.bt_checkbox_off);
                } else {
                    allChecked = true;
                    individualChecked = true;
                    locationChecked = true;
                    viewHolder.allCheckbox.setBackgroundResource(R.drawable.bt_checkbox_on);
                    viewHolder.locationCheckbox.setBackgroundResource(R.drawable.bt_checkbox_on);
                    viewHolder.individualCheckbox.setBackgroundResource(R.drawable.bt_checkbox_on);
                }
            }
        });

        // Unchecking location always clears the all box; checking it sets the all box only when
        // individual is already checked. Example: individual true, location false, tap → location
        // true and all true.
        View.OnClickListener locationClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locationChecked) {
                    locationChecked = false;
                    viewHolder.locationCheckbox.setBackgroundResource(R.drawable.bt_checkbox_off);
                    if (allChecked) {
                        allChecked = false;
                        viewHolder.allCheckbox.setBackgroundResource(R.drawable.bt_checkbox_off);
                    }
                } else {
                    locationChecked = true;
                    viewHolder.locationCheckbox.setBackgroundResource(R.drawable.bt_checkbox_on);
                    if (individualChecked) {
                        allChecked = true;
                        viewHolder.allCheckbox.setBackgroundResource(R.drawable.bt_checkbox_on);
                    }
                }
            }
        };

        // Mirror of the location listener: checking individual sets the all box only when location
        // is already checked, and unchecking it clears the all box.
        View.OnClickListener individualClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (individualChecked) {
                    individualChecked = false;
                    viewHolder.individualCheckbox.setBackgroundResource(R.drawable.bt_checkbox_off);
                    if (allChecked) {
                        allChecked = false;
                        viewHolder.allCheckbox.setBackgroundResource(R.drawable.bt_checkbox_off);
                    }
                } else {
                    individualChecked = true;
                    viewHolder.individualCheckbox.setBackgroundResource(R.drawable.bt_checkbox_on);
                    if (locationChecked) {
                        allChecked = true;
                        viewHolder.allCheckbox.setBackgroundResource(R.drawable.bt_checkbox_on);
                    }
                }
            }
        };

        // Switches to the pressed background on down and back on up, on cancel, or when the finger
        // leaves the bounds. After each background change the horizontal padding is set again to
        // the dp29 dimension, because setting a background drawable can replace the view's padding
        // with the drawable's. Returning false lets the click listener still fire.
        viewHolder.btnLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setBackgroundResource(R.drawable.border_white_alpha15);
                        view.setPadding(Utils.getPxFromDp(appContext, R.dimen.dp29), view.getPaddingTop(),
                                Utils.getPxFromDp(appContext, R.dimen.dp29), view.getPaddingBottom());

                        break;
                    case MotionEvent.ACTION_UP:
                        view.setBackgroundResource(R.drawable.border_white);
                        view.setPadding(Utils.getPxFromDp(appContext, R.dimen.dp29), view.getPaddingTop(),
                                Utils.getPxFromDp(appContext, R.dimen.dp29), view.getPaddingBottom());

                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (x < 0 || x > view.getWidth() ||
                                y < 0 || y > view.getHeight()) {
                            view.setBackgroundResource(R.drawable.border_white);
                            view.setPadding(Utils.getPxFromDp(appContext, R.dimen.dp29), view.getPaddingTop(),
                                    Utils.getPxFromDp(appContext, R.dimen.dp29), view.getPaddingBottom());
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        view.setBackgroundResource(R.drawable.border_white);
                        view.setPadding(Utils.getPxFromDp(appContext, R.dimen.dp29), view.getPaddingTop(),
                                Utils.getPxFromDp(appContext, R.dimen.dp29), view.getPaddingBottom());
                        break;

                }

                return false;

            }
        });

        // Nothing proceeds until all boxes are checked. Then a network is required, and the phone
        // state permission decides between the age check dialog and the permission flow.
        viewHolder.btnLayout.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (allChecked) {
                    if (!NetworkStatusUtil.use3GnWifi(appContext)) {
                        // Without mobile data or Wi-Fi only a toast is shown and the overlay stays
                        // open.
                        Utils.showToast(appContext, R.string.network_error_status);
                    } else {
                        if (PermissionUtil.isEnalbedPermission(appContext, readPhoneStatePermission)) {


                            // The overlay closes only when the dialog's action runs, not when the
                            // dialog opens.
                            PopupDialogs.showFourteenYearCheckDlg(activity, new SimpleActionListener() {
                                @Override
                                public void doAction() {
                                    close();
                                }
                            });
                        } else {
                            requestPhonePermission();
                        }

                    }
                } else {
                    // Shows the notice that the required boxes must be checked.
                    viewHolder.necessaryCheckboxText.setVisibility(View.VISIBLE);
                }
            }
        });

        // Tapping the label text opens the policy page instead of toggling, since the toggle
        // listener is attached to the separate checkbox and text views below.
        viewHolder.individualCheckboxView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                openPolicy(getIndividualPolicyAddress());
            }
        });

        viewHolder.locationCheckboxView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                openPolicy(getLocationPolicyAddress());
            }
        });

        // The box and its label share one listener, so tapping either toggles the same flag.
        viewHolder.individualCheckbox.setOnClickListener(individualClickListener);
        viewHolder.individualCheckboxText.setOnClickListener(individualClickListener);
        viewHolder.locationCheckbox.setOnClickListener(locationClickListener);
        viewHolder.locationCheckboxText.setOnClickListener(locationClickListener);
    }

    /**
     * Korean locales get one policy address and all other locales get an English one.
     */
    public String getIndividualPolicyAddress() {
        return Utils.isKoreanLocale(appContext) ? "https://policy.example/api/agree/policy"
                : "https://policy.example/server/policyfull?lang=en";
    }

    public String getLocationPolicyAddress() {
        return Utils.isKoreanLocale(appContext) ? "http://legal.example/pop/legal1.html"
                : "http://legal.example/eng/etc/pop_legal2.aspx";
    }

    /**
     * The is_show_policy flag is passed in the bundle so the launched content link is opened as a
     * policy page.
     */
    private void openPolicy(String url) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_show_policy", true);
        IntentLauncher.launchContentLink(activity, url, bundle);
    }

    /**
     * Reads the same REQUEST_PERMISSION_SET preference that the permission popup uses, here
     * treated as the set of previously denied permissions.
     */
    private void requestPhonePermission() {
        Set<String> deniedPermissions = Prefs.PrefStore.COMMON.getStringSetValue(appContext, Prefs.PrefKey.REQUEST_PERMISSION_SET.key());

        // When the permission was denied before and the system would no longer show a rationale,
        // asking again would not bring up a dialog, so the settings screen opens instead. On a
        // first request the set lacks the permission and it is requested directly with code 100.
        if (deniedPermissions != null && deniedPermissions.contains(readPhoneStatePermission)) {
            // 전화기 권한고지 다이얼로그 확인 후 다시요청 체크박스 확인
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, readPhoneStatePermission)) {
                IntentLauncher.launchAppSettings(activity, appContext.getPackageName());
            } else {
                CompatibilitySupport.requestPermissions(activity, new String[]{readPhoneStatePermission}, 100);
            }
        } else {
            CompatibilitySupport.requestPermissions(activity, new String[]{readPhoneStatePermission}, 100);
        }
    }
}
