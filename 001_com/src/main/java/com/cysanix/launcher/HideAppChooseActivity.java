/*
 * Screen for choosing which apps to hide: it hosts a HideAppChooseFragment, shows a hidden/total
 * counter, and offers a search field that filters the fragment's list. The theme decides between
 * an action-bar layout with the counter in the bar and a dialog-style layout with its own title
 * and counter. The OK button asks the fragment to save and, when it reports a change, broadcasts a
 * model-only launcher reset before closing. Subclasses change only how search openings are logged.
 */
package com.cysanix.launcher;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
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

import com.cysanix.launcher.util.EventLogger;
import com.cysanix.launcher.util.TrackedActivity;

public class HideAppChooseActivity extends TrackedActivity implements HideCountListener {
    /**
     * The fragment found or created in onCreate; the OK button, the search filter and the count
     * updates all go through it.
     */
    private HideAppChooseFragment fragment;

    private TextView counter;

    private View titleTabContainer;
    private View searchTabContainer;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Reads the theme's windowActionBar flag; a nonzero value selects the action-bar layout.
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.windowActionBar, outValue, true);
        boolean actionbarEnabled = outValue.data != 0;
        String name;
        int layout;

        if (actionbarEnabled) {
            setContentView(R.layout.app_choose_activity);
            setTitle(R.string.setting_screen_hide_title);

            ActionBar bar = getActionBar();
            View v = View.inflate(this, R.layout.counter_textview, null);
            counter = (TextView)v.findViewById(R.id.counter_text);
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
            // 10 dp converted to pixels, e.g. 20 px at density 2.
            lp.rightMargin = (int)(10.f * getResources().getDisplayMetrics().density);
            bar.setCustomView(v, lp);
            bar.setDisplayShowCustomEnabled(true);

            // Each layout uses its own fragment tag and grid layout resource.
            name = "hideappfragment";
            layout = R.layout.app_choose_grid;
        }
        else {
            setContentView(R.layout.dialog_default_with_counter);

            counter = (TextView)findViewById(R.id.counter);
            counter.setVisibility(View.VISIBLE);

            TextView title = (TextView)findViewById(R.id.title);
            title.setText(R.string.setting_screen_hide_title);

            name = "hideappfragment_dialog";
            layout = R.layout.dialog_widget_grid;
        }

        // After recreation the fragment manager still holds the fragment under this tag, so it is
        // reused instead of added twice; the layout resource is only set on a new one.
        Fragment f = getFragmentManager().findFragmentByTag(name);
        if (f == null) {
            f = new HideAppChooseFragment();
            ((HideAppChooseFragment)f).setLayoutResource(layout);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.content, f, name);
            ft.commit();
        }

        fragment = (HideAppChooseFragment)f;
        // Set on every create, reused fragment included, so counts reach this activity through
        // updateCount.
        fragment.setHideCountListener(this);

        findViewById(R.id.btn_preference_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset broadcast is sent only when saveChanges returns true; the activity
                // closes either way.
                if (fragment.saveChanges()) {
                    Intent broadcastIntent = new Intent("com.cysanix.launcher.intent.action.LAUNCHER_RESET");
                    broadcastIntent.putExtra("onlyModel", true);
                    sendBroadcast(broadcastIntent);
                }
                finish();
            }
        });


        // Either layout may lack the search views, so these lookups may return null and the wiring
        // below checks each one.
        searchTabContainer = findViewById(R.id.dialog_default_title_searchable_searchtab_container);
        titleTabContainer = findViewById(R.id.dialog_default_title_searchable_titletab_container);

        View btn = findViewById(R.id.dialog_default_title_searchable_titletab_search);
        if (btn != null) {
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSearch();
                }
            });
        }
        btn = findViewById(R.id.dialog_default_title_searchable_searchtab_back);
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSearch();
                }
            });
        }
        EditText edit = (EditText)findViewById(R.id.dialog_default_title_searchable_searchtab_edit);
        if (edit != null) {
            edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke filters the list adapter's contents when that adapter
                    // supports filtering.
                    Adapter a = fragment.getListView().getAdapter();
                    if (a != null && a instanceof Filterable) {
                        ((Filterable)a).getFilter().filter(s);
                    }
                }
            });
            edit.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Enter hides the keyboard and is consumed; all other keys fall through to
                    // normal handling.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER: {
                                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                imm.focusOut(v);
                                return true; // handled
                            }
                            default:
                                break;
                        }
                    }
                    return false; // unhandled
                }
            });
        }

        // The second label follows the layout choice made above.
        trackScreen("Hide apps", actionbarEnabled ? "from Launcher setting" : "from Allapps");
    }

    @Override
    public void onBackPressed() {
        // Back closes an open search first and only leaves the screen when search is hidden.
        if (isSearchVisible()) {
            hideSearch();
        }
        else {
            super.onBackPressed();
        }
    }

    public boolean isSearchVisible() {
        return (searchTabContainer != null) && (searchTabContainer.getVisibility() == View.VISIBLE);
    }

    /**
     * Swaps the title bar for the search bar, focuses the edit field and raises the keyboard; it
     * expects the edit field to exist in the current layout.
     */
    public void showSearch() {
        if (titleTabContainer != null) {
            titleTabContainer.setVisibility(View.GONE);
        }
        if (searchTabContainer != null) {
            searchTabContainer.setVisibility(View.VISIBLE);
        }
        EditText v = (EditText)findViewById(R.id.dialog_default_title_searchable_searchtab_edit);
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        v.requestFocus();
        imm.focusIn(v);
        imm.showSoftInput(v, 0);
        logSearchOpened();
    }

    /**
     * Overridable hook that logs a source-specific event plus a shared one.
     */
    public void logSearchOpened() {
        EventLogger.logEvent(this, "applist search", "launchersettings hide");
        EventLogger.logEvent(this, "applist search", "all");
    }

    /**
     * Clearing the text also resets the list filter through the text watcher.
     */
    public void hideSearch() {
        if (titleTabContainer != null) {
            titleTabContainer.setVisibility(View.VISIBLE);
        }
        if (searchTabContainer != null) {
            searchTabContainer.setVisibility(View.GONE);
        }

        EditText v = (EditText)findViewById(R.id.dialog_default_title_searchable_searchtab_edit);
        v.setText("");
    }

    @Override
    public void updateCount(int hide, int total) {
        if (counter != null)
            counter.setText(hide + "/" + total);
    }
}
