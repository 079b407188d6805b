/*
 * Hosts HotseatAppChooseFragment so the user can pick one item for the hotseat. When the theme has
 * an action bar, the picker uses it and puts an item counter in its custom view; otherwise a
 * dialog-style layout with its own counter is used. A custom title bar switches between a title
 * tab and a search tab. Text typed into the search box filters the fragment's adapter when that
 * adapter is Filterable, and Back closes the search before it closes the activity. onUpdateCounter
 * writes the counts into whichever counter view was set up.
 */
package com.cysanix.launcher;

import android.app.ActionBar;
import android.app.FragmentTransaction;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.launcher.usersettings.UpdateCounterListener;
import com.cysanix.launcher.util.EventTracker;
import com.cysanix.launcher.util.TrackedActivity;

public class HotseatAppChooseActivity extends TrackedActivity implements UpdateCounterListener {

    private HotseatAppChooseFragment appChooseFragment;
    private TextView counterText;
    private View searchTab, titleTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ActionBar 가 사용가능한지 확인합니다.
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.windowActionBar, typedValue, true);
        // The resolved boolean attribute is true when data is non-zero.
        boolean hasActionBar = typedValue.data != 0;

        String tag;
        if (hasActionBar) {
            // ActionBar 를 사용합니다.
            setContentView(R.layout.app_choose_activity);
            setTitle(R.string.add_to_hotseat);

            ActionBar actionBar = getActionBar();
            counterText = (TextView) View.inflate(this, R.layout.counter_textview, null);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            // 10dp is converted to pixels, so density 2.0 gives a 20px right margin.
            params.rightMargin = (int)(10.f * getResources().getDisplayMetrics().density);
            actionBar.setCustomView(counterText, params);
            actionBar.setDisplayShowCustomEnabled(true);

            // Each layout uses its own tag, so a fragment restored from one layout is never reused
            // in the other.
            tag = "hotseatappchoosefragment";
        } else {
            // 보통의 다이얼로그를 사용합니다.
            setContentView(R.layout.dialog_default_with_counter);
            
            counterText = (TextView)findViewById(R.id.counter);
            counterText.setVisibility(View.VISIBLE);
            
            TextView title = (TextView)findViewById(R.id.title);
            title.setText(R.string.add_to_hotseat);
            tag = "hotseatappchoosefragment_dialog";
        }

        // Looking the fragment up by tag first reuses the one the FragmentManager restored after
        // recreation, instead of adding a second copy.
        HotseatAppChooseFragment fragment = (HotseatAppChooseFragment)getFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new HotseatAppChooseFragment();

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Both layouts must contain an R.id.content container for this add to succeed.
            transaction.add(R.id.content, fragment, tag);
            transaction.commit();
        }
        appChooseFragment = fragment;

        LinearLayout bottomContainer = (LinearLayout)findViewById(R.id.bottom);
        // Both layouts must also provide R.id.bottom and the searchable title views below, because
        // they are used without null checks.
        bottomContainer.setVisibility(View.GONE);

        searchTab = findViewById(R.id.dialog_default_title_searchable_searchtab_container);
        titleTab = findViewById(R.id.dialog_default_title_searchable_titletab_container);

        View title = findViewById(R.id.dialog_default_title_searchable_titletab_search);
        title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSearchTab();
            }
        });

        View backSearchTitleTab = findViewById(R.id.dialog_default_title_searchable_searchtab_back);
        backSearchTitleTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSearchTab();
            }
        });

        EditText edit = (EditText)findViewById(R.id.dialog_default_title_searchable_searchtab_edit);
        edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke; a null or non-Filterable adapter simply ignores the
                // text. getListView throws if the fragment's view does not exist yet.
                Adapter adapter = appChooseFragment.getListView().getAdapter();
                if (adapter != null && adapter instanceof Filterable) {
                    ((Filterable)adapter).getFilter().filter(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key-down hides the keyboard, clears focus and consumes the key; all
                // other keys return false so the EditText handles them.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch(keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            v.clearFocus();
                            return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search tab and only then finishes the activity.
        if (isSearchTabVisible()) {
            hideSearchTab();
        } else {
            super.onBackPressed();
        }
    }

    public boolean isSearchTabVisible() {
        // The null check covers calls made before onCreate has looked up the tabs.
        return searchTab != null && searchTab.getVisibility() == View.VISIBLE;
    }

    public void showSearchTab() {
        // Showing the search tab also focuses the edit box and asks for the keyboard, then logs
        // two tracking events.
        titleTab.setVisibility(View.INVISIBLE);
        searchTab.setVisibility(View.VISIBLE);
        EditText edit = (EditText)findViewById(
                R.id.dialog_default_title_searchable_searchtab_edit);
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        edit.requestFocus();
        imm.showSoftInput(edit, 0);
        
        EventTracker.sendEvent(this, "applist search", "add app");
        EventTracker.sendEvent(this, "applist search", "all");
    }

    public void hideSearchTab() {
        titleTab.setVisibility(View.VISIBLE);
        searchTab.setVisibility(View.INVISIBLE);
        EditText edit = (EditText)findViewById(
                R.id.dialog_default_title_searchable_searchtab_edit);
        // Clearing the text fires onTextChanged with an empty string, which removes the filter and
        // restores the full list.
        edit.setText("");
    }

    @Override
    public void onUpdateCounter(int checkedCount, int totalCount) {
        if (counterText != null) {
            // For example, 3 checked of 10 shows "3/10".
            counterText.setText(checkedCount + "/" + totalCount);
        }
    }
}
