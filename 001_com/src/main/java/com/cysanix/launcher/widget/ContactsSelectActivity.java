/*
 * Lets the user pick one contact for a numbered slot of a home widget. onCreate reads the slot
 * index and widget id and opens the system contact picker. onActivityResult stores the chosen
 * contact URI in that widget's preferences, then broadcasts the slot index and widget id and
 * finishes. The broadcast is sent whether or not a contact was chosen.
 */
package com.cysanix.launcher.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;

import com.cysanix.launcher.LauncherHomeWidgetConfigureActivity;
import com.cysanix.launcher.util.TrackedActivity;

public class ContactsSelectActivity extends TrackedActivity {

    public static final int REQUEST_CONTACT = 1;
    public static final String EXTRA_CONTACT_INDEX = "contact_index";

    /**
     * Both values stay -1 until read from the starting intent; on recreation onCreate reads them
     * from the intent again.
     */
    private int contactIndex = -1;
    private int widgetId = -1;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CONTACT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri contactData = data.getData();
                if (contactData != null) {
                    final SharedPreferences prefs = LauncherHomeWidgetConfigureActivity.getSharedPreferences(this, widgetId);
                    SharedPreferences.Editor edit = prefs.edit();
                    // Stored under "u" plus the slot index, so slot 2 is saved as "u2".
                    edit.putString("u" + contactIndex, contactData.toString());
                    // commit writes synchronously, so the URI is saved before the broadcast below
                    // goes out.
                    edit.commit();
                }
            }
        }
        // Sent after success, cancel or a null result alike, so the receiver must check the
        // preference itself.
        Intent inform = new Intent("com.cysanix.launcher.WIDGET.CONTACT");
        inform.putExtra("homeWidgetId", widgetId);
        inform.putExtra(EXTRA_CONTACT_INDEX, contactIndex);
        sendBroadcast(inform);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        if (intent != null) {
            contactIndex = intent.getIntExtra(EXTRA_CONTACT_INDEX, -1);
            widgetId = intent.getIntExtra("homeWidgetId", -1);
        }
        
        // The picker is started only when a slot index was passed in, and not again on recreation.
        if (contactIndex != -1 && savedInstanceState == null) {
            Intent selectContact = new Intent(Intent.ACTION_GET_CONTENT);
            selectContact.setType(Contacts.CONTENT_ITEM_TYPE);
            startActivityForResult(selectContact, REQUEST_CONTACT);
        }
        
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {        
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
}
