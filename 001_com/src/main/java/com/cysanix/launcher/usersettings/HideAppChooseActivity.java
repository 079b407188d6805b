/*
 * Activity that lets the user choose which apps to hide from the launcher. It hosts a
 * HideAppChooseFragment and shows a "checked/total" counter that the fragment updates through
 * onUpdateCounter. onCreate picks one of two layouts depending on whether the theme has a window
 * action bar: with one, the counter goes into a custom action bar view; without one, a
 * dialog-style layout with its own title and counter is used. The OK button asks the fragment to
 * save and finishes. When the layout has a searchable title bar, the user can switch between a
 * title tab and a search tab, and the search text filters the fragment's adapter.
 */
package com.cysanix.launcher.usersettings;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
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
import com.cysanix.launcher.util.EventTracker;
import com.cysanix.launcher.util.TrackedActivity;

public class HideAppChooseActivity extends TrackedActivity implements UpdateCounterListener {
    private HideAppChooseFragment listFragment;
    private View titleTabContainer;
    private View searchTabContainer;
    private TextView counterView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The windowActionBar theme attribute resolves to a boolean, and nonzero data means the
        // theme provides an action bar, so the activity uses the action-bar layout.
        boolean isUseCustomTitle;
        TypedValue outTypedValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.windowActionBar, outTypedValue, true);
        isUseCustomTitle = outTypedValue.data != 0;

        String fragmentTag;
        int gridViewId;

        if (isUseCustomTitle) {
            setContentView(R.layout.app_choose_activity);
            setTitle(R.string.setting_screen_hide_title);

            ActionBar actionBar = getActionBar();
            View counterTextViewContainer =
                    View.inflate(HideAppChooseActivity.this, R.layout.counter_textview, null);
            counterView =
                    (TextView) counterTextViewContainer.findViewById(R.id.counter_text);

            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            // Converts 10dp to pixels, so a density of 2.0 gives a 20 px right margin.
            layoutParams.rightMargin = (int) (10 * getResources().getDisplayMetrics().density);
            actionBar.setCustomView(counterTextViewContainer, layoutParams);
            actionBar.setDisplayShowCustomEnabled(true);

            // Each layout uses its own tag, so findFragmentByTag below finds only a fragment
            // created for the same layout.
            fragmentTag = "hideappfragment";
            gridViewId = R.layout.app_choose_grid;
        } else {
            setContentView(R.layout.dialog_default_with_counter);
            counterView = (TextView) findViewById(R.id.counter);
            counterView.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.title)).setText(R.string.setting_screen_hide_title);
            fragmentTag = "hideappfragment_dialog";
            gridViewId = R.layout.dialog_widget_grid;
        }

        HideAppChooseFragment fragment =
                (HideAppChooseFragment) getFragmentManager().findFragmentByTag(fragmentTag);

        // A fragment is added only when none exists under the tag yet, which avoids stacking a
        // second copy when the activity is recreated.
        if (fragment == null) {
            fragment = new HideAppChooseFragment();
            fragment.setLayoutId(gridViewId);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.content, fragment, fragmentTag);
            ft.commit();
        }
        listFragment = fragment;
        // The listener is attached on every onCreate because the fragment drops it in
        // onDestroyView.
        listFragment.setUpdateCounterListener(this);

        findViewById(R.id.btn_preference_ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // saveResult returns true only when at least one app's hidden state
                        // changed and the model was updated, so the reset broadcast is sent only
                        // in that case.
                        if (listFragment.saveResult()) {
                            Intent intent = new Intent("com.cysanix.launcher.intent.action.LAUNCHER_RESET");
                            intent.putExtra("onlyModel", true);
                            sendBroadcast(intent);
                        }
                        finish();
                    }
                });


        // These views exist only in layouts with a searchable title, which is why every use below
        // checks for null.
        searchTabContainer = findViewById(R.id.dialog_default_title_searchable_searchtab_container);
        titleTabContainer = findViewById(R.id.dialog_default_title_searchable_titletab_container);

        // The search button is hidden by default and becomes visible only when the layout provides
        // one.
        View searchButton = findViewById(R.id.dialog_default_title_searchable_titletab_search);
        if (searchButton != null) {
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSearchTab();
                }
            });
        }
        View searchBackButton = findViewById(R.id.dialog_default_title_searchable_searchtab_back);
        if (searchBackButton != null) {
            searchBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSearchTab();
                }
            });
        }

        EditText editText = (EditText) findViewById(R.id.dialog_default_title_searchable_searchtab_edit);
        if (editText != null) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every keystroke re-runs the adapter's filter with the whole current text,
                    // but only when the adapter is Filterable.
                    Adapter listViewAdapter = listFragment.getListView().getAdapter();
                    if (listViewAdapter != null && listViewAdapter instanceof Filterable) {
                        ((Filterable) listViewAdapter).getFilter().filter(s);
                    }
                }
            });
            // Only an Enter key-down is consumed: the keyboard is hidden and focus cleared; all
            // other keys return false and behave normally.
            editText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // when Enter key down, out from softinput
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER: {
                                InputMethodManager imm =
                                        (InputMethodManager) getSystemService(
                                                Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                v.clearFocus();
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search tab and only leaves the activity when no search tab is
        // showing.
        if (isSearchTabVisible()) {
            hideSearchTab();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns false when the layout has no search tab at all.
     */
    public boolean isSearchTabVisible() {
        return searchTabContainer != null && searchTabContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Swaps the title tab for the search tab, then focuses the edit field and opens the soft
     * keyboard so the user can type at once.
     */
    public void showSearchTab() {
        if (titleTabContainer != null) {
            titleTabContainer.setVisibility(View.GONE);
        }
        if (searchTabContainer != null) {
            searchTabContainer.setVisibility(View.VISIBLE);
        }
        EditText editText = (EditText) findViewById(R.id.dialog_default_title_searchable_searchtab_edit);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.requestFocus();
        imm.showSoftInput(editText, 0);

        callGAEvent();
    }

    /**
     * Sends two analytics events; subclasses override this to report a different label for the
     * same action.
     */
    public void callGAEvent() {
        EventTracker.sendEvent(this, "applist search", "launchersettings hide");
        EventTracker.sendEvent(this, "applist search", "all");
    }

    /**
     * Clearing the text triggers onTextChanged with an empty string, which also resets the adapter
     * filter to show every app.
     */
    public void hideSearchTab() {
        if (titleTabContainer != null) {
            titleTabContainer.setVisibility(View.VISIBLE);
        }
        if (searchTabContainer != null) {
            searchTabContainer.setVisibility(View.GONE);
        }
        ((EditText) findViewById(R.id.dialog_default_title_searchable_searchtab_edit)).setText("");
    }

    @Override
    public void onUpdateCounter(int checked, int apps) {
        if (counterView != null) {
            // Shows the hidden count over the total, for example 3 checked of 40 apps gives
            // "3/40".
            counterView.setText(checked + "/" + apps);
        }
    }
}
