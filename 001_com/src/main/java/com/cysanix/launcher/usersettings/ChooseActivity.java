/*
 * Hosts the app picker list, either in an action-bar window or in a dialog-style layout, depending
 * on the theme's windowActionBar attribute. It attaches one ChooseAppFragment under a fixed tag,
 * sets the title from the requestCode extra, and wires up a title bar that can switch to a search
 * field. Text typed into that field goes to the list adapter's filter. Leaving search clears the
 * field, which filters back to the full list. The fragment returns the chosen app and finishes
 * this activity.
 */
package com.cysanix.launcher.usersettings;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources.Theme;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.util.TrackedActivity;

public class ChooseActivity extends TrackedActivity {
    private ChooseAppFragment appFragment;
    private View searchTabContainer;
    private View titleTabContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        TypedValue typedValue = new TypedValue();
        Theme theme = getTheme();
        theme.resolveAttribute(android.R.attr.windowActionBar, typedValue, true);
        // A nonzero data value means the theme asks for an action bar. This choice decides the
        // layout and where the title is shown.
        boolean mUsingActionbar = (typedValue.data != 0);

        if (mUsingActionbar) {

            setContentView(R.layout.app_choose_activity);
            setTitle(R.string.setting_screen_hide_title);

            // counter textview shown in the action bar
            final Context context = this;
            ActionBar ab = getActionBar();
            // The counter view sits at the right of the action bar, centred vertically, with a 10
            // dp margin turned into pixels; for example, density 2.0 gives 20 px.
            View cv = View.inflate(context, R.layout.counter_textview, null);
            ActionBar.LayoutParams ablp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            ablp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            ablp.rightMargin = (int) (10 * getResources().getDisplayMetrics().density);
            ab.setCustomView(cv, ablp);
            ab.setDisplayShowCustomEnabled(true);
        }else {
            setContentView(R.layout.dialog_default_with_counter);
            TextView tv = (TextView) findViewById(R.id.title);
            tv.setText(R.string.setting_screen_hide_title);
        }

        // After the activity is recreated, the fragment manager restores the earlier fragment
        // under this tag, so a new one is added only when none is found. Whatever holds the tag
        // must be a ChooseAppFragment for the cast below.
        Fragment f = getFragmentManager().findFragmentByTag("ChooseAppFragment2");

        if (f == null) {
            f = new ChooseAppFragment();
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.content, f, "ChooseAppFragment2");
            ft.commit();
        }

        appFragment = (ChooseAppFragment) f;

        // Both layouts must contain R.id.bottom, because findViewById would return null and this
        // call would throw.
        findViewById(R.id.bottom).setVisibility(View.GONE);

        // get title from bundle
        Bundle bundle = getIntent().getExtras();
        if( bundle != null ) {
            // Without a requestCode extra, -1 is masked by REQUEST_CODE_MASK. The title only changes
            // when a string id is found for the gesture type.
            int gestureType = bundle.getInt("requestCode", -1) & MotionPreferenceFragment.REQUEST_CODE_MASK;
            int titleId = Gestures.getGestureStringIdByType(gestureType);
            if( titleId != -1 ) {
                if (mUsingActionbar) {
                    getActionBar().setTitle(titleId);
                } else {
                    ((TextView) findViewById(R.id.title)).setText(titleId);
                }
            }
        }

        // tab search or title
        searchTabContainer = findViewById(R.id.dialog_default_title_searchable_searchtab_container);
        titleTabContainer = findViewById(R.id.dialog_default_title_searchable_titletab_container);

        // The search button replaces the title bar with the search field; the back button switches
        // back.
        findViewById(R.id.dialog_default_title_searchable_titletab_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchTab();
            }
        });

        findViewById(R.id.dialog_default_title_searchable_searchtab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchTab();
            }
        });

        // search function
        EditText searchEdit = (EditText) findViewById(R.id.dialog_default_title_searchable_searchtab_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters the current adapter again; an adapter that is not
                // Filterable is left unchanged. getListView throws before the fragment's view
                // exists, so this depends on the list having been created.
                Adapter adapter = appFragment.getListView().getAdapter();
                if (adapter != null) {
                    if (adapter instanceof Filterable) {
                        ((Filterable) adapter).getFilter().filter(s);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-down of Enter is consumed: it hides the soft keyboard and clears
                // focus. Other keys, and the key-up of Enter, fall through to the default
                // handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            v.clearFocus();

                            return true;
                    }
                }

                return false;
            }
        });

    }

    /**
     * Shows the search field in place of the title, focuses it and asks the input method for the
     * keyboard. Focus is requested first because showSoftInput acts on the focused view.
     */
    public void showSearchTab() {
        titleTabContainer.setVisibility(View.INVISIBLE);
        searchTabContainer.setVisibility(View.VISIBLE);
        EditText edit = (EditText) findViewById(R.id.dialog_default_title_searchable_searchtab_edit);
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        edit.requestFocus();
        imm.showSoftInput(edit, 0);


    }
    /**
     * Restores the title bar. Clearing the text fires the watcher with an empty string, which
     * resets the filter to every app.
     */
    public void hideSearchTab() {
        titleTabContainer.setVisibility(View.VISIBLE);
        searchTabContainer.setVisibility(View.INVISIBLE);

        // clear text
        EditText edit = (EditText) findViewById(R.id.dialog_default_title_searchable_searchtab_edit);
        edit.setText("");
    }

}
