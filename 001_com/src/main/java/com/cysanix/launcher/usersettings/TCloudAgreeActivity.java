/*
 * Presents a consent form for joining tcloud and reports the outcome to the caller through an
 * EXTRA_TCLOUD_JOIN_MODE result. Click listeners wired in onCreate keep three required category
 * checkboxes, a yes/no pair for SMS reception, a yes/no pair for event reception and an agree-all
 * box consistent. The agree button calls joinTcloud only when all three categories and both yes
 * boxes are checked; otherwise it shows one of two dialog fragments. The SMS/push dialog's confirm
 * button also calls joinTcloud on its host activity. joinTcloud runs TCloudUtils.joinNew, sends
 * one more broadcast when the result code is "0", and finishes with RESULT_OK. onPause dismisses
 * either dialog.
 */
package com.cysanix.launcher.usersettings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.launcher.R;
import com.cysanix.launcher.tcloud.TCloudTask;
import com.cysanix.launcher.tcloud.TCloudUtils;
import com.cysanix.launcher.util.TrackedActivity;

import java.util.HashMap;

public class TCloudAgreeActivity extends TrackedActivity {
    /**
     * Result extra key. joinTcloud returns 1 or 3 under it. The later button echoes back whatever
     * value the launching intent carried, or 0 if it carried none.
     */
    public static final String EXTRA_TCLOUD_JOIN_MODE = "EXTRA_TCLOUD_JOIN_MODE";
    /**
     * Tags under which the agree button shows the dialogs, so onPause can find and dismiss them.
     */
    public static final String DIALOG_FRAGMENT_TAG_TCloudAgreeActivity_TcloudNecessaryAgreementDialog = "TCloudAgreeActivity_TcloudNecessaryAgreementDialog";
    public static final String DIALOG_FRAGMENT_TAG_TCloudAgreeActivity_TcloudSMSPushCheckDialog = "TCloudAgreeActivity_TcloudSMSPushCheckDialog";
    
    /**
     * Assigned in onCreate after the first category listener is created. That listener reads them
     * only when clicked, and by then they are set.
     */
    private CheckBox smsReceiveNoCheck;
    private CheckBox smsReceiveYesCheck;
    private CheckBox eventReceiveNoCheck;
    private CheckBox eventReceiveYesCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tcloud_agree_activity);

        final CheckBox categoryCheck00 = (CheckBox)findViewById(R.id.tcloud_agree_activity_agree_category_check_00);
        final CheckBox categoryCheck01 = (CheckBox)findViewById(R.id.tcloud_agree_activity_agree_category_check_01);
        final CheckBox categoryCheck02 = (CheckBox)findViewById(R.id.tcloud_agree_activity_agree_category_check_02);

        // Unchecking the last checked category resets both the SMS choice and the event choice to
        // no. This check runs only on clicks of categoryCheck00, not of the other two categories.
        categoryCheck00.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!categoryCheck00.isChecked()
                        && !categoryCheck01.isChecked()
                        && !categoryCheck02.isChecked()) {
                    smsReceiveYesCheck.setChecked(false);
                    smsReceiveNoCheck.setChecked(true);
                    eventReceiveYesCheck.setChecked(false);
                    eventReceiveNoCheck.setChecked(true);
                }
            }
        });

        smsReceiveYesCheck = (CheckBox)findViewById(R.id.tcloud_agree_activity_agree_category_sms_receive_check_yes);
        smsReceiveNoCheck = (CheckBox)findViewById(R.id.tcloud_agree_activity_agree_category_sms_receive_check_no);

        // Each yes/no pair is kept opposite: a click on one box sets the other to its inverse. For
        // example, checking yes unchecks no, and unchecking yes checks no.
        smsReceiveYesCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                smsReceiveNoCheck.setChecked(!smsReceiveYesCheck.isChecked());
            }
        });
        smsReceiveNoCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                smsReceiveYesCheck.setChecked(!smsReceiveNoCheck.isChecked());
            }
        });

        eventReceiveYesCheck = (CheckBox)findViewById(R.id.tcloud_agree_activity_agree_category_event_receive_check_yes);
        eventReceiveNoCheck = (CheckBox)findViewById(R.id.tcloud_agree_activity_agree_category_event_receive_check_no);

        // Same mirroring as the SMS pair, applied to the event reception pair.
        eventReceiveYesCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                eventReceiveNoCheck.setChecked(!eventReceiveYesCheck.isChecked());
            }
        });
        eventReceiveNoCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                eventReceiveYesCheck.setChecked(!eventReceiveNoCheck.isChecked());
            }
        });

        CheckBox agreeAllCheck = (CheckBox)findViewById(R.id.tcloud_agree_activity_agree_all_check);
        // Both boxes of each yes/no pair are set explicitly here, because setChecked does not run
        // the pairs' click listeners that normally keep them opposite. Checking selects everything
        // with both yes boxes; unchecking clears the categories and selects both no boxes.
        agreeAllCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    categoryCheck00.setChecked(true);
                    categoryCheck01.setChecked(true);
                    categoryCheck02.setChecked(true);
                    smsReceiveYesCheck.setChecked(true);
                    smsReceiveNoCheck.setChecked(false);
                    eventReceiveYesCheck.setChecked(true);
                    eventReceiveNoCheck.setChecked(false);
                } else {
                    categoryCheck00.setChecked(false);
                    categoryCheck01.setChecked(false);
                    categoryCheck02.setChecked(false);
                    smsReceiveYesCheck.setChecked(false);
                    smsReceiveNoCheck.setChecked(true);
                    eventReceiveYesCheck.setChecked(false);
                    eventReceiveNoCheck.setChecked(true);
                }
            }
        });

        TextView agreeButton = (TextView)findViewById(R.id.tcloud_agree_activity_agree_agree);
        agreeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three categories are required; without them the necessary-agreement dialog
                // appears. With the categories complete, two yes answers join at once, and any no
                // answer shows the SMS/push dialog, whose confirm still joins.
                if(categoryCheck00.isChecked()
                        && categoryCheck01.isChecked()
                            && categoryCheck02.isChecked()) {
                    if(smsReceiveYesCheck.isChecked() && eventReceiveYesCheck.isChecked()) {
                        joinTcloud();
                    } else {
                        TcloudSMSPushCheckDialog.newInstance().show(getFragmentManager(), DIALOG_FRAGMENT_TAG_TCloudAgreeActivity_TcloudSMSPushCheckDialog);
                    }
                } else {
                    TcloudNecessaryAgreementDialog.newInstance().show(getFragmentManager(), DIALOG_FRAGMENT_TAG_TCloudAgreeActivity_TcloudNecessaryAgreementDialog);
                }
            }
        });

        TextView agreeLater = (TextView)findViewById(R.id.tcloud_agree_activity_agree_later);
        agreeLater.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving without agreeing passes the incoming join mode back unchanged with
                // RESULT_CANCELED. For example, a caller that sent 2 receives 2.
                Intent intent = new Intent();
                intent.putExtra(EXTRA_TCLOUD_JOIN_MODE, getIntent().getIntExtra(EXTRA_TCLOUD_JOIN_MODE, 0));
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

        TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getLine1Number can return null, which setText shows as empty text.
        String phoneNumber = tMgr.getLine1Number();

        TextView userPhoneNumber = (TextView)findViewById(R.id.tcloud_agree_activity_userphonenumber);
        userPhoneNumber.setText(phoneNumber);

        // Each of the three containers opens TCloudAgreeDetailActivity with a page address in the
        // "url" extra. The three addresses differ only in the tabLoc query value: 101, 102 or 103.
        findViewById(R.id.tcloud_agree_activity_container_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TCloudAgreeActivity.this, TCloudAgreeDetailActivity.class);
                intent.putExtra("url", "https://tcapi.tcloud.co.kr:10444/member/lastClauseInfo.do?tabLoc=101");
                startActivity(intent);
            }
        });
        findViewById(R.id.tcloud_agree_activity_container_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TCloudAgreeActivity.this, TCloudAgreeDetailActivity.class);
                intent.putExtra("url", "https://tcapi.tcloud.co.kr:10444/member/lastClauseInfo.do?tabLoc=102");
                startActivity(intent);
            }
        });
        findViewById(R.id.tcloud_agree_activity_container_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TCloudAgreeActivity.this, TCloudAgreeDetailActivity.class);
                intent.putExtra("url", "https://tcapi.tcloud.co.kr:10444/member/lastClauseInfo.do?tabLoc=103");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // findFragmentByTag returns null when a dialog is not showing, and null fails the
        // instanceof test, so only a dialog that is present gets dismissed whenever the activity
        // pauses.
        Fragment fragment = getFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TAG_TCloudAgreeActivity_TcloudNecessaryAgreementDialog);
        if(fragment instanceof DialogFragment) {
            ((DialogFragment)fragment).dismiss();
        }
        fragment = getFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TAG_TCloudAgreeActivity_TcloudSMSPushCheckDialog);
        if(fragment instanceof DialogFragment) {
            ((DialogFragment)fragment).dismiss();
        }
    }

    /**
     * Runs asynchronously. A null result map shows a toast and finishes with join mode 3. Any
     * non-null map finishes with join mode 1, after an extra broadcast exchange when its "code"
     * entry is "0". Both paths use RESULT_OK, so the caller tells them apart by the mode.
     */
    private void joinTcloud() {
        TCloudUtils.joinNew(this, new TCloudTask.TaskCallback() {
            @Override
            public void onFinished(HashMap<String, String> result, Exception e) {
                if(result == null) {
                    Toast.makeText(TCloudAgreeActivity.this, R.string.tcloud_check_failed_toast, Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_TCLOUD_JOIN_MODE, 3);
                    setResult(RESULT_OK, intent);
                    finish();

                } else {
                    if(result.get("code").equals("0")) {

                        // Registered on the application context so it outlives this activity,
                        // which finishes right after. The receiver unregisters itself on the first
                        // matching callback, so it handles only one reply.
                        getApplicationContext().registerReceiver(new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                if(intent.getAction().equals("com.skt.tbagplus.ACTION_CALLBACK_TCLOUD")) {
                                    int result = intent.getIntExtra("result", 0);
                                    if(result == 200) {
                                    }
                                    context.getApplicationContext().unregisterReceiver(this);
                                }
                            }
                        }, new IntentFilter("com.skt.tbagplus.ACTION_CALLBACK_TCLOUD"));

                        // Sent after the receiver is registered, so a reply cannot arrive before
                        // anything is listening. FLAG_INCLUDE_STOPPED_PACKAGES lets it reach apps
                        // that have not run since install or a force-stop.
                        Intent intent = new Intent("com.skt.tbagplus.ACTION_EVOKE_TCLOUD");
                        intent.putExtra("caller", "com.cysanix.launcher");
                        intent.putExtra("service_function", 2);
                        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        sendBroadcast(intent);

                    }

                    // Reached for every non-null result, whether or not the code was "0".
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_TCLOUD_JOIN_MODE, 1);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * One-button notice shown when a required category is unchecked. Its ok button only closes it,
     * and its cancel button is hidden.
     */
    public static class TcloudNecessaryAgreementDialog extends DialogFragment {

        public static TcloudNecessaryAgreementDialog newInstance() {
            TcloudNecessaryAgreementDialog tcloudNecessaryAgreementDialog = new TcloudNecessaryAgreementDialog();
            return tcloudNecessaryAgreementDialog;
        }

        @SuppressLint("InflateParams")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            final Dialog dialog = new Dialog(getActivity());
            // Inflated with a null parent because the dialog has no view hierarchy yet. The
            // SuppressLint annotation silences the lint warning about that.
            ViewGroup dialogLayout = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.dialog_default, null);
            dialog.setContentView(dialogLayout);

            TextView titleTextView = ((TextView)dialogLayout.findViewById(R.id.title));
            titleTextView.setText(R.string.tcloud_agree_activity_dialog_necessary_agreement_title);

            FrameLayout contentLayout = (FrameLayout)dialogLayout.findViewById(R.id.content);
            TextView textView = (TextView)getActivity().getLayoutInflater().inflate(R.layout.dialog_widget_text, contentLayout, false);
            textView.setText(R.string.tcloud_agree_activity_dialog_necessary_agreement_description);
            contentLayout.addView(textView);

            // backupbtn holds dialog_default's ok button and restorebtn its cancel button.
            View backupbtn = dialogLayout.findViewById(R.id.btn_preference_ok);
            View restorebtn = dialogLayout.findViewById(R.id.btn_preference_cancel);

            backupbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            restorebtn.setVisibility(View.GONE);
            return dialog;
        }
    }

    /**
     * Shown when all categories are checked but SMS or event reception is declined. Ok joins
     * anyway, and cancel returns to the form so the choices can be changed.
     */
    public static class TcloudSMSPushCheckDialog extends DialogFragment {

        public static TcloudSMSPushCheckDialog newInstance() {
            TcloudSMSPushCheckDialog tcloudSMSPushCheckDialog = new TcloudSMSPushCheckDialog();
            return tcloudSMSPushCheckDialog;
        }

        @SuppressLint("InflateParams")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            final Dialog dialog = new Dialog(getActivity());
            ViewGroup dialogLayout = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.dialog_default, null);
            dialog.setContentView(dialogLayout);

            TextView titleTextView = ((TextView)dialogLayout.findViewById(R.id.title));
            titleTextView.setText(R.string.tcloud_agree_activity_dialog_smspush_check_title);

            FrameLayout contentLayout = (FrameLayout)dialogLayout.findViewById(R.id.content);
            TextView textView = (TextView)getActivity().getLayoutInflater().inflate(R.layout.dialog_widget_text, contentLayout, false);
            textView.setText(R.string.tcloud_agree_activity_dialog_smspush_check_description);
            contentLayout.addView(textView);

            View backupbtn = dialogLayout.findViewById(R.id.btn_preference_ok);
            View restorebtn = dialogLayout.findViewById(R.id.btn_preference_cancel);

            backupbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getActivity is cast to TCloudAgreeActivity to reach its private joinTcloud,
                    // which a nested class is allowed to call.
                    dialog.dismiss();
                    ((TCloudAgreeActivity)getActivity()).joinTcloud();
                }
            });
            restorebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            return dialog;
        }
    }
}
