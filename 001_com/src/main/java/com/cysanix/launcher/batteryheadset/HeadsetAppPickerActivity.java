/*
 * Hosts a fragment for picking apps, under a title bar that can swap to a search bar. The fragment
 * is added once under a tag and found again after the activity is recreated. OK saves the
 * fragment's selection, logs how many apps are selected, and closes. Typing in the search field
 * filters both of the fragment's lists. Back closes the search bar before it leaves the screen.
 */
package com.cysanix.launcher.batteryheadset;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Filterable;

import com.cysanix.launcher.R;
import com.cysanix.launcher.util.AppEventTracker;

import java.util.HashMap;

public class HeadsetAppPickerActivity extends Activity{
	private static final String HIDE_APP_FRAGMENT = "hideappfragment";

	private HeadsetAppPickerFragment pickerFragment;
	private View titleTabContainer;
	private View searchTabContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppEventTracker.onActivityStartImpl(this);
		
		TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.windowActionBar, typedValue, true);
        if (typedValue.data != 0) {
        }		
		setContentView(R.layout.headset_app_picker_activity);
		
		// Looking up by tag reuses the fragment the framework restores after a configuration
		// change, so a second copy is not stacked into R.id.content.
		Fragment picker = getFragmentManager().findFragmentByTag(HIDE_APP_FRAGMENT);
		if(picker == null ) {
			picker = new HeadsetAppPickerFragment();
			((HeadsetAppPickerFragment)picker).setLayoutId(0);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.add(R.id.content, picker, HIDE_APP_FRAGMENT);
			transaction.commit();
		}

		// Both branches leave picker non-null, and the listeners below rely on pickerFragment
		// being set.
		pickerFragment = (HeadsetAppPickerFragment) picker;

		findViewById(R.id.btn_preference_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is saved before the count is read. The activity finishes whatever
				// saveResult returns.
				if(pickerFragment.saveResult()){
				}

				HashMap<String, String> maps = new HashMap<String, String>();
				// The count is logged as text, so three selected apps are sent as "3".
				maps.put("EpMngr selected app count", String.valueOf(pickerFragment.getSelectedItems().size()));
				AppEventTracker.logEvent(HeadsetAppPickerActivity.this, "Earphone Manger", maps);

				finish();
			}
		});

		// Either container can be null if the layout lacks it, which is why the show and hide
		// methods check them before use.
		searchTabContainer = findViewById(R.id.dialog_default_title_searchable_searchtab_container);
		titleTabContainer = findViewById(R.id.dialog_default_title_searchable_titletab_container);
		
		View v = findViewById(R.id.dialog_default_title_searchable_titletab_search);
		if(v != null){
			v.setVisibility(View.VISIBLE);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showSearchTab();
				}
			});
		}

		v = findViewById(R.id.dialog_default_title_searchable_searchtab_back);
		if(v != null){
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					hideSearchTab();					
				}
			});
		}

		EditText et = (EditText)findViewById(R.id.dialog_default_title_searchable_searchtab_edit);
		if(et != null){
			et.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Each change filters both lists independently. A list is filtered only if its
					// adapter implements Filterable.
					Adapter adapter = pickerFragment.getListView().getAdapter();
					if(adapter != null && adapter instanceof Filterable){
						((Filterable)adapter).getFilter().filter(s);
					}
					Adapter adapterLv2 = pickerFragment.getList2View().getAdapter();
					if(adapterLv2 != null && adapterLv2 instanceof Filterable){	
						((Filterable)adapterLv2).getFilter().filter(s);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					pickerFragment.updateGridViewHeight();
				}
			});

			et.setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Only the key-down of Enter is consumed, which hides the keyboard. Returning
					// false for other keys lets them reach the field normally.
					if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_ENTER:
							InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
							return true;
						default:
							break;
						}
					}
					return false;
				}
			});
		}
	}
	
	 @Override
    public void onBackPressed() {
         // Back first collapses an open search bar. Only a second press leaves the activity.
         if (isSearchTabVisible()) {
             hideSearchTab();
        } else {
             super.onBackPressed();
         }
    }
	
	public boolean isSearchTabVisible() {
		return searchTabContainer != null 
				&& searchTabContainer.getVisibility() == View.VISIBLE;
	}
	
	public void showSearchTab() {
		if(titleTabContainer != null){
			titleTabContainer.setVisibility(View.GONE);
		}
		if(searchTabContainer != null){
			searchTabContainer.setVisibility(View.VISIBLE);
		}
		// The field gets focus before showSoftInput, so the keyboard opens for the search box.
		EditText et = (EditText)findViewById(R.id.dialog_default_title_searchable_searchtab_edit);
	    InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		et.requestFocus();
		inputManager.showSoftInput(et, 0);
	    callGAEvent();
	}

	public void callGAEvent() {}
	
	public void hideSearchTab() {
		if(titleTabContainer != null){
			titleTabContainer.setVisibility(View.VISIBLE);
		}
		if(searchTabContainer != null){
			searchTabContainer.setVisibility(View.GONE);
		}
		EditText et = (EditText)findViewById(R.id.dialog_default_title_searchable_searchtab_edit);
		// Clearing the text fires onTextChanged with an empty string. That resets both filters, so
		// the full lists show again.
		et.setText("");
	}
	
	public float getDensity() {
    	DisplayMetrics displaymetrics = new DisplayMetrics();
	    ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
	    // Density is the pixels-per-dp factor, so 2.0 means one dp spans two pixels.
	    return displaymetrics.density;
	}
	
	
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		// This pairs with onActivityStartImpl in onCreate, closing the tracking session for this
		// activity.
		AppEventTracker.onActivityStopImpl(this);
	}
}
