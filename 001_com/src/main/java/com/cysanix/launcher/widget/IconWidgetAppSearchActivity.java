/*
 * Lets the user find a launchable app by name and returns it to the caller. onCreate lists each
 * activity that answers MAIN with the LAUNCHER category, and typing or tapping the search button
 * runs the adapter's filter on the query. Tapping a result sets "packageName" and "className" on
 * the starting intent and finishes with RESULT_OK.
 */
package com.cysanix.launcher.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.util.TrackedActivity;

import java.util.ArrayList;

public class IconWidgetAppSearchActivity extends TrackedActivity {

	/**
	 * Every launcher activity from the package manager, read once in onCreate and exposed through
	 * getItems.
	 */
	private ArrayList<ResolveInfo> items;

	private EditText searchInput;
	AppSearchAdapter adapter;
	private GridView resultGrid;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iconwidget_app_search_layout);
		searchInput = (EditText) findViewById(R.id.input_app_name);
		// The keyboard request runs 400 ms later through a handler on the thread that runs
		// onCreate.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 400);
		ImageView searchBtn = (ImageView) findViewById(R.id.app_search_btn);
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adapter.getFilter().filter(searchInput.getText());
			}
		});

		resultGrid = (GridView) findViewById(R.id.searching_result);
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		items = (ArrayList<ResolveInfo>) getApplicationContext().getPackageManager().queryIntentActivities(mainIntent, 0);
		// The adapter starts with an empty list and gets this activity as well.
		adapter = new AppSearchAdapter(getApplicationContext(), new ArrayList<ResolveInfo>(), IconWidgetAppSearchActivity.this);
		resultGrid.setAdapter(adapter);
		resultGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ResolveInfo info = (ResolveInfo) resultGrid.getItemAtPosition(position);

				// The result reuses the intent that started this activity, so its extras go back
				// along with the two names.
				Intent intent = getIntent();
				intent.putExtra("packageName", info.activityInfo.packageName);
				intent.putExtra("className", info.activityInfo.name);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke refilters, so the search button only repeats the current query.
				adapter.getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	/**
	 * Returns the list itself, not a copy.
	 */
	public ArrayList<ResolveInfo> getItems() {
		return items;
	}

}
