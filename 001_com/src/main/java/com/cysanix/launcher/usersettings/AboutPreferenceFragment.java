/*
 * Builds the launcher's About settings page from an XML preference resource and sends every row
 * click through one listener, which logs an analytics label and then opens a web page, share
 * sheet, email, dialog, permission page or launcher-recreate broadcast. The version row's summary
 * follows the shared VersionChecker through a listener that is added in onCreate and removed in
 * onDestroy. onTaskComplete lights the notice row's badge when a fetched notice date is recent and
 * newer than the last stored check date, and a click clears it again. Clearing private info is a
 * chain of two dialogs: confirming the first asks AgreementManager to withdraw consent, and its
 * callback shows the second dialog, which removes the reset row from the screen.
 */
package com.cysanix.launcher.usersettings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.cardui.smartpage.AgreementManager;
import com.cysanix.launcher.cardui.smartpage.SmartPageUtils;
import com.cysanix.launcher.cardui.smartpage.permission.PermissionPageController;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.TrackedPreferenceFragment;
import com.lanritro.smartpage.dataframework.tool.SimpleActionListener;

import java.util.HashMap;
import java.util.Locale;

public class AboutPreferenceFragment extends TrackedPreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private Preference recommendPreference;
    private Preference openSourcePreference;
    private Preference manualPreference;
    private Preference versionPreference;
    private Preference moveToOtherLauncherPreference;
    private Preference termsOfUsePreference;
    private Preference privateInformationPreference;
    private Preference gpsAgreementPreference;
    private Preference homepagePreference;
    private Preference blogPreference;
    private Preference facebookPreference;
    private Preference instagramPreference;

    private PreferenceScreen sendEmailPreference;
    private PreferenceScreen helpPreference;
    private PreferenceScreen initPrivateInfoPreference;
    private PreferenceScreen devicePermissionGuidePreference;

    private NewBadgePreference noticePreference;

    private InitPrivateInfoDialog initPrivateInfoDialog;
    private InitPrivateInfoDialog2 initPrivateInfoDialog2;

    /**
     * Time of the latest notice in epoch milliseconds, parsed in onTaskComplete. It stays 0 until
     * a nonzero result arrives and is passed to the notice list on click.
     */
    private long latestUpdateDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findPreference lookup below depends on a key defined in this resource. A key
        // missing from it returns null, and the setOnPreferenceClickListener call that follows
        // would throw NullPointerException.
        addPreferencesFromResource(R.xml.launcher_usersettings_about);

        PreferenceScreen preferenceScreen = getPreferenceScreen();

        // The XML must declare about_notice as a NewBadgePreference, otherwise this cast throws
        // ClassCastException.
        noticePreference = (NewBadgePreference) preferenceScreen.findPreference("about_notice");

        noticePreference.setOnPreferenceClickListener(this);

        moveToOtherLauncherPreference = preferenceScreen
                .findPreference("management_move_to_other_launcher");
        moveToOtherLauncherPreference.setOnPreferenceClickListener(this);

        sendEmailPreference = (PreferenceScreen) preferenceScreen.findPreference("about_send_email");
        sendEmailPreference.setOnPreferenceClickListener(this);

        manualPreference = preferenceScreen.findPreference("about_manual");
        manualPreference.setOnPreferenceClickListener(this);

        recommendPreference = preferenceScreen.findPreference("about_recommend_to_friend");
        recommendPreference.setOnPreferenceClickListener(this);

        helpPreference = (PreferenceScreen) preferenceScreen.findPreference("about_help");
        helpPreference.setOnPreferenceClickListener(this);
        // The help row gets its click listener and is then removed at once, so it does not appear
        // in the list.
        preferenceScreen.removePreference(helpPreference);

        versionPreference = preferenceScreen.findPreference("about_version");
        versionPreference.setOnPreferenceClickListener(this);

        moveToOtherLauncherPreference = preferenceScreen
                .findPreference("management_move_to_other_launcher");
        moveToOtherLauncherPreference.setOnPreferenceClickListener(this);

        termsOfUsePreference = preferenceScreen.findPreference("for_use");
        termsOfUsePreference.setOnPreferenceClickListener(this);

        privateInformationPreference = preferenceScreen.findPreference("private_information");
        privateInformationPreference.setOnPreferenceClickListener(this);

        gpsAgreementPreference = preferenceScreen.findPreference("gps_agreement");
        gpsAgreementPreference.setOnPreferenceClickListener(this);

        openSourcePreference = preferenceScreen.findPreference("about_opensource");
        openSourcePreference.setOnPreferenceClickListener(this);

        initPrivateInfoPreference = (PreferenceScreen) preferenceScreen
                .findPreference("smartpage_initialize_private_info");
        initPrivateInfoPreference.setOnPreferenceClickListener(this);

        devicePermissionGuidePreference = (PreferenceScreen) preferenceScreen
                .findPreference("device_access_permission_guide");
        devicePermissionGuidePreference.setOnPreferenceClickListener(this);

        homepagePreference = preferenceScreen.findPreference("about_homepage");
        homepagePreference.setOnPreferenceClickListener(this);

        blogPreference = preferenceScreen.findPreference("about_blog");
        blogPreference.setOnPreferenceClickListener(this);

        facebookPreference = preferenceScreen.findPreference("about_facebook");
        facebookPreference.setOnPreferenceClickListener(this);

        instagramPreference = preferenceScreen.findPreference("about_insta");
        instagramPreference.setOnPreferenceClickListener(this);

        // Outside the Korean locale, the manual, blog and GPS agreement rows are dropped.
        if (!Utilities.isLocaleKorea(getActivity())) {
            preferenceScreen.removePreference(manualPreference);
            preferenceScreen.removePreference(blogPreference);
            preferenceScreen.removePreference(gpsAgreementPreference);
        }

        // These rows are removed for every locale. Removing a row that is already gone, such as
        // the GPS row for non-Korean locales, only makes removePreference return false.
        preferenceScreen.removePreference(sendEmailPreference);
        preferenceScreen.removePreference(initPrivateInfoPreference);
        preferenceScreen.removePreference(homepagePreference);
        preferenceScreen.removePreference(facebookPreference);
        preferenceScreen.removePreference(instagramPreference);
        preferenceScreen.removePreference(privateInformationPreference);
        preferenceScreen.removePreference(gpsAgreementPreference);

        // Sets the summary from what the checker already knows, then registers for later
        // completions. onDestroy unregisters so the checker stops calling into this fragment.
        updateVersionSummary();
        VersionChecker.getInstance().addOnVersionCheckCompleteListener(versionCheckListener);

        // Without consent to personal-info use, the reset row is hidden. hideInitPrivateInfo
        // tolerates the row having been removed already.
        if (!AgreementManager.isAgreeUsingPersonalInfo(getActivity())) {
            hideInitPrivateInfo();
        }

    }

    /**
     * Untyped entry point that casts the result to a string map and delegates. A result of any
     * other type throws ClassCastException.
     */
    public void onTaskComplete(Object result, final FrameLayout notificationPanelLayout) {
        onTaskComplete((HashMap<String, String>) result, notificationPanelLayout);
    }

    public void onTaskComplete(HashMap<String, String> result, final FrameLayout notificationPanelLayout) {
        // resultCode must be numeric; a missing key or non-numeric text makes parseInt throw. Code
        // 0 leaves the badge untouched, and any other code requires a numeric updateDate.
        if (result != null && Integer.parseInt(result.get("resultCode")) != 0) {
            latestUpdateDate = Long.parseLong(result.get("updateDate"));
            // The last time the notice list was checked defaults to 0, so a recent notice counts
            // as unseen when nothing has been stored yet.
            SharedPreferences newPrefs = Gestures.Settings2.getSettingPreferences(getActivity().getApplicationContext());
            long lastNoticeCheckDate = newPrefs.getLong("notice.last.check.date", 0);
            if (isRecentNotice(latestUpdateDate) && latestUpdateDate > lastNoticeCheckDate) {
                // This only ever turns the badge on; the click handler clears it.
                noticePreference.updateBadgeStatus(true);
            }
        }
    }

    /**
     * True when the notice is at most READ_VALID_DURATION milliseconds old. For example, with a
     * duration of 1000 and a notice 400 ms old, 400 <= 1000 gives true. A future date gives a
     * negative difference, which also returns true.
     */
    private boolean isRecentNotice(long latestUpdateDate) {
        long newDate = System.currentTimeMillis();
        return  (newDate - latestUpdateDate) <= NoticeListActivity.READ_VALID_DURATION;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VersionChecker.getInstance().removeOnVersionCheckCompleteListener(versionCheckListener);
    }

    /**
     * With no current version the summary is empty. With a version, an attached activity and a
     * newer release, it shows the new-version string. Otherwise it shows "v. " plus the version,
     * e.g. "v. 2.1". The row is disabled while the fragment has no activity, which can happen when
     * the checker's callback arrives after detach.
     */
    private void updateVersionSummary() {
        String currentVersion = VersionChecker.getInstance().getCurrentVersion();
        if (currentVersion != null) {
            Activity activity = getActivity();
            versionPreference.setEnabled(activity != null);
            if (activity != null && VersionChecker.getInstance().isNewVersionAvailable()) {
                versionPreference.setSummary(R.string.setting_about_version_new_version);
            } else {
                versionPreference.setSummary("v. " + currentVersion);
            }
        } else {
            versionPreference.setSummary("");
        }
    }

    /**
     * Refreshes the version row each time the shared checker finishes a check.
     */
    VersionChecker.OnVersionCheckCompleteListener versionCheckListener = new VersionChecker.OnVersionCheckCompleteListener() {
        @Override
        public void onVersionCheckComplete() {
            updateVersionSummary();
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView list = getListView();
        // Clears the list's default padding so rows reach the edges.
        list.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The action bar is null when the activity's theme has none, so the icon is set only when
        // one exists.
        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().setIcon(R.drawable.ic_preference_about);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false tells the framework not to store the new value.
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Starts as handled. The launcher-recreate branch and unmatched rows set it to false.
        boolean result = true;

        // This first chain only picks an analytics label, and the action runs in the second chain
        // below, so both chains must be updated when a row is added. Rows without a label here,
        // such as the permission guide and the private-info reset, log nothing.
        String screen = null;
        if (preference == versionPreference) {
            screen = "Version";
        } else if (preference == recommendPreference) {
            screen = "Recoommend to Friend";
        } else if (preference == sendEmailPreference) {
            screen = "Send Email";
        } else if (preference == helpPreference) {
            screen = "Help";
        } else if (preference == manualPreference) {
            screen = "Manual";
        } else if (preference == moveToOtherLauncherPreference) {
            screen = "Launcher Restart";
        } else if (preference == termsOfUsePreference) {
            screen = "For use";
        } else if (preference == privateInformationPreference) {
            screen = "Private Information";
        } else if (preference == gpsAgreementPreference) {
            screen = "Gps Agreement";
        } else if (preference == openSourcePreference) {
            screen = "Opensource";
        } else if (preference == homepagePreference) {
            screen = "HomePage";
        } else if (preference == blogPreference) {
            screen = "Blog";
        } else if (preference == facebookPreference) {
            screen = "Facebook";
        } else if (preference == instagramPreference) {
            screen = "Instagram";
        } else if (preference == noticePreference) {
            screen = "Settings Notice Click";

            // The notice row's action runs here rather than below. It needs a network connection
            // and passes latestUpdateDate, which is 0 if no result has arrived yet.
            Context context = getActivity().getApplicationContext();
            if (Utilities.isConnectedNetwork(context)) {
                Intent i = new Intent(context, NoticeListActivity.class);
                i.putExtra("notice.latestupdatdate", latestUpdateDate);
                Utilities.startActivitySafely(getActivity(), i);
            } else {
                Utilities.showToast(context, R.string.check_network, Toast.LENGTH_SHORT).show();
            }
        }

        // The event name and the parameter key are the same string; the value is the row label.
        if (screen != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("Settings Information Menu Click", screen);
            AppEventTracker.logEvent(getActivity(), "Settings Information Menu Click", params);
        }

        // Computed once for the link choices below. The manual branch instead compares the default
        // locale with Locale.KOREA, which matches only Korean language with the KR country.
        boolean isKo = Utilities.isLocaleKorea(getActivity());

        if (preference == sendEmailPreference) {
            Utilities.sendEmail(getActivity());
        } else if (preference == manualPreference) {
            Uri uri = Uri.parse(Locale.getDefault().equals(Locale.KOREA) ? "http://blog.example/app/manual"
                    : "http://m.app.example/mobile/en/help.html");
            openUri(uri);
        } else if (preference == helpPreference) {
            if (Utilities.isConnectedNetwork(getActivity())) {
                startActivity(new Intent(getActivity(), HelpActivity.class));
            } else {
                Utilities.showToast(getActivity(), R.string.check_network, Toast.LENGTH_SHORT).show();
            }
        } else if (preference == recommendPreference) {
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(android.content.Intent.EXTRA_TEXT,
                           getString(R.string.recommend_to_friend_title) + "\n"
                           + getString(R.string.recommend_to_friend_msg) + "\nhttps://short.example/share");
            // If no app handles ACTION_SEND, the exception is swallowed and the click does nothing
            // visible.
            try {
                startActivity(share);
            } catch (ActivityNotFoundException e) {
                // could not found the share activity
            }
        } else if (preference == termsOfUsePreference) {
            // Korean locales get the base page; other locales get the same page with an English
            // language query added.
            Uri uri = Uri.parse(isKo ? "https://app-blog.example/category/terms-of-use/"
                    : "https://app-blog.example/category/terms-of-use/?lang=en");
            openUri(uri);
        } else if (preference == privateInformationPreference) {
            Uri uri = Uri.parse(isKo ? "https://app-blog.example/category/privacy-policy/"
                    : "https://app-blog.example/category/privacy-policy/?lang=en");
            openUri(uri);
        } else if (preference == openSourcePreference) {
            Uri uri = Uri.parse(isKo ? "https://app-blog.example/category/oss-license/"
                    : "https://app-blog.example/category/oss-license/?lang=en");
            openUri(uri);
        } else if (preference == gpsAgreementPreference) {
            Uri uri = Uri.parse(isKo ? "http://www.company.example/pop/legal1.html"
                    : "http://www.company-global.example/eng/etc/pop_legal2.aspx");
            openUri(uri);
        } else if (preference == homepagePreference) {
            Uri uri = Uri.parse(isKo ? "http://m.app.example/mobile/kr/index.jsp"
                    : "http://m.app.example/mobile/en/index.jsp");
            openUri(uri);
        } else if (preference == blogPreference) {
            Uri uri = Uri.parse("http://blog.example/app");
            openUri(uri);
        } else if (preference == facebookPreference) {
            Uri uri = Uri.parse(isKo ? "https://www.social.example/AppPage/?ref=bookmarks"
                    : "https://m.social.example/AppPageGlobal");
            openUri(uri);
        } else if (preference == instagramPreference) {
            Uri uri = Uri.parse("https://www.photos.example/app_page/");
            openUri(uri);
        }
        else if (preference == initPrivateInfoPreference) {
            initPrivateInfoDialog = new InitPrivateInfoDialog();
            // An inner DialogFragment, so its confirmation flow can use this fragment's fields and
            // hideInitPrivateInfo.
            initPrivateInfoDialog.show(getFragmentManager(), "SmartVoice_Init_Private_Info_Dialog");
        } else if (preference == devicePermissionGuidePreference) {
            // Opens the device permission page for the user.
            PermissionPageController.getInstance().showPermissionPageUnconditionally(getActivity());
        } else if (preference == moveToOtherLauncherPreference) {
            // Ask the launcher to recreate itself.
            Intent finishIntent = new Intent("com.cysanix.launcher.intent.action.LAUNCHER_RECREATE");
            // Returning false after the broadcast reports the click as unhandled, so the
            // Preference's own default click handling still runs.
            getActivity().sendBroadcast(finishIntent);
            result = false;
        } else {
            result = false;
        }

        // Clear the new badge once the preference has been clicked
        if (preference != null && preference instanceof NewBadgePreference) {
            // Any NewBadgePreference row, such as the notice row, has its badge cleared and
            // redrawn only when the badge was showing. A click on a row without a badge does no
            // view work.
            if (((NewBadgePreference) preference).isNewBadge()) {
                ((NewBadgePreference) preference).updateBadgeStatus(false);
                ((NewBadgePreference) preference).updateView();
            }
        }

        return result;
    }

    /**
     * Opens the URI in whichever app handles ACTION_VIEW for it. If there is none, the stack trace
     * is printed and nothing else happens.
     */
    private void openUri(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * First step of the private-info reset: a custom-layout dialog with cancel and OK buttons. OK
     * starts the withdrawal only when the network check passes.
     */
    public class InitPrivateInfoDialog extends DialogFragment {

        @SuppressLint("InflateParams")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity());
            // Inflating with a null root drops the root's layout params, which is why the
            // InflateParams lint warning is suppressed. The Dialog sizes the content view itself.
            ViewGroup viewGroup = (ViewGroup) getActivity().getLayoutInflater().inflate(
                R.layout.dialog_default, null);
            dialog.setContentView(viewGroup);

            TextView tvTitle = (TextView) viewGroup.findViewById(R.id.title);
            FrameLayout layoutContent = (FrameLayout) viewGroup.findViewById(R.id.content);
            tvTitle.setText(R.string.setting_smartpage_initialize_private_info_title);

            // Inflated against layoutContent with attachToRoot set to false, so its layout params
            // are built for the frame, and then added explicitly.
            LinearLayout contentLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(
                R.layout.preference_smartvoice_info_dialog_content, layoutContent, false);
            layoutContent.addView(contentLayout);
            TextView tvContent = (TextView) contentLayout.findViewById(R.id.preference_smartvoice_info_dialog_text);
            tvContent.setText(R.string.setting_smartpage_initialize_private_info_dialog_contents1);

            FrameLayout btnNegative = (FrameLayout) viewGroup.findViewById(R.id.btn_preference_cancel);
            FrameLayout btnPositive = (FrameLayout) viewGroup.findViewById(R.id.btn_preference_ok);
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickNegativeButton();
                }
            });
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickPositiveButton();
                }
            });
            return dialog;
        }

        /**
         * When the network check fails, the dialog stays open. The FragmentManager is captured
         * before dismiss() because the withdrawal callback may run after this dialog is gone.
         */
        public void clickPositiveButton() {
            if (SmartPageUtils.checkNetworkStatus(getActivity())) {
                final FragmentManager fragmentManager = getFragmentManager();
                AgreementManager.requestWithdrawAgreement(getActivity(), new SimpleActionListener() {
                    @Override
                    public void doAction() {
                        initPrivateInfoDialog2 = new InitPrivateInfoDialog2();
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.add(initPrivateInfoDialog2, "SmartVoice_Init_Private_Info_Dialog2");
                        // Allows the commit even after the activity has saved its state, because
                        // the callback's timing is not tied to the UI lifecycle. The added dialog
                        // is lost if that saved state is later restored.
                        ft.commitAllowingStateLoss();
                    }
                });
                dismiss();
            }
        }

        public void clickNegativeButton() {
            dismiss();
        }
    }

    /**
     * Second step: reports the reset result with a single OK button and removes the reset row from
     * the settings screen.
     */
    public class InitPrivateInfoDialog2 extends DialogFragment {

        @SuppressLint("InflateParams")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity());
            ViewGroup viewGroup = (ViewGroup) getActivity().getLayoutInflater().inflate(
                R.layout.dialog_default2, null);
            dialog.setContentView(viewGroup);

            TextView tvTitle = (TextView) viewGroup.findViewById(R.id.title);
            FrameLayout layoutContent = (FrameLayout) viewGroup.findViewById(R.id.content);
            tvTitle.setText(R.string.setting_smartpage_initialize_private_info_title);

            LinearLayout contentLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(
                R.layout.preference_smartvoice_info_dialog_content, layoutContent, false);
            layoutContent.addView(contentLayout);
            TextView tvContent = (TextView) contentLayout.findViewById(R.id.preference_smartvoice_info_dialog_text);
            tvContent.setText(R.string.setting_smartpage_initialize_private_info_dialog_contents2);

            FrameLayout btnPositive = (FrameLayout) viewGroup.findViewById(R.id.btn_preference_ok);
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickConfirmButton();
                }
            });
            // Removes the reset row as soon as the result dialog is built, so another withdrawal
            // cannot be started from this screen.
            hideInitPrivateInfo();
            return dialog;
        }

        public void clickConfirmButton() {
            dismiss();
        }
    }

    /**
     * Same single-button layout as the second dialog, but with the third message, and it leaves
     * the reset row in place.
     */
    public class InitPrivateInfoDialog3 extends DialogFragment {

        @SuppressLint("InflateParams")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity());
            ViewGroup viewGroup = (ViewGroup) getActivity().getLayoutInflater().inflate(
                R.layout.dialog_default2, null);
            dialog.setContentView(viewGroup);

            TextView tvTitle = (TextView) viewGroup.findViewById(R.id.title);
            FrameLayout layoutContent = (FrameLayout) viewGroup.findViewById(R.id.content);
            tvTitle.setText(R.string.setting_smartpage_initialize_private_info_title);

            LinearLayout contentLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(
                R.layout.preference_smartvoice_info_dialog_content, layoutContent, false);
            layoutContent.addView(contentLayout);
            TextView tvContent = (TextView) contentLayout.findViewById(R.id.preference_smartvoice_info_dialog_text);
            tvContent.setText(R.string.setting_smartpage_initialize_private_info_dialog_contents3);

            FrameLayout btnPositive = (FrameLayout) viewGroup.findViewById(R.id.btn_preference_ok);
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickConfirmButton();
                }
            });
            return dialog;
        }

        public void clickConfirmButton() {
            dismiss();
        }
    }

    /**
     * The null check covers a call made before onCreate has set the field. Removing a row that is
     * already gone only returns false.
     */
    private void hideInitPrivateInfo() {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (initPrivateInfoPreference != null) {
            preferenceScreen.removePreference(initPrivateInfoPreference);
        }
    }

}
