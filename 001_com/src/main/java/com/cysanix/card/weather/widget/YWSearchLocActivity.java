/*
 * Runs a location search screen: text typed into the search field is sent through
 * LocationSearchTask on a background thread, and the matches fill the locations list that
 * LocationAdapter shows. The IME search key and the search button both go through startSearch,
 * which cancels any running task before starting a new one. refreshResultState switches between
 * the list and the empty or "finding" message, based on the typed keyword and the list count.
 * Tapping a result broadcasts it and closes the screen, and so does receiving the close action.
 */
package com.cysanix.card.weather.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.cysanix.card.R;
import com.cysanix.card.weather.util.UiUtils;
import com.cysanix.card.weather.data.CommonUtils;
import com.cysanix.card.weather.data.Config;
import com.cysanix.card.weather.data.LocationApi;
import com.cysanix.card.weather.c.LocationInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class YWSearchLocActivity extends Activity {
	private EditText searchEditText;
	private TextView emptyView;
	private ListView resultList;
	private View searchButton;
	private View deleteButton;

	/**
	 * Shared between the adapter, which reads it, and the search task, which clears it before a
	 * search and fills it afterwards; both run on the UI thread.
	 */
	private List<LocationInfo> locations;
	private LayoutInflater inflater;
	/**
	 * Holds the latest search so that a new search can cancel it.
	 */
	private AsyncTask<?, ?, ?> searchTask = null;
	/**
	 * Queries that equal one of these names, ignoring case, are replaced by an empty query in
	 * startSearch.
	 */
	private static final String[] specialNames = new String[] { "독도", "dokdo", "takeshima", "울릉도", "ulleungdo" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		locations = new ArrayList<LocationInfo>();

		setContentView(R.layout.yw_search_loc_activity);

		UiUtils.setTitleColor(this, YWSearchLocActivity.this.getResources().getColor(R.color.yw_color_title));
		searchEditText = (EditText) findViewById(R.id.search_text);
		searchEditText.addTextChangedListener(textWatcher);
		searchButton = findViewById(R.id.search_btn);
		deleteButton = findViewById(R.id.delete_btn);
		resultList = (ListView) findViewById(R.id.search_result);
		emptyView = (TextView) findViewById(R.id.search_empty);
		inflater = LayoutInflater.from(this);

		searchEditText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					startSearch();
				}
				// Returns true for every action id, so the editor action is always consumed, not
				// only the search action.
				return true;
			}
		});

		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startSearch();
			}
		});

		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEditText.setText("");
			}
		});

		LocationAdapter adapter = new LocationAdapter();
		resultList.setAdapter(adapter);
		resultList.setOnItemClickListener(adapter);

		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cysanix.card.weather.action_20");
		registerReceiver(closeReceiver, intentFilter);

		// Runs with the field still empty, so the list is shown and the empty message is hidden.
		refreshResultState(false);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Finishes the activity when the close action arrives; the search task sends this action when
	 * a lookup throws IOException.
	 */
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.cysanix.card.weather.action_20".equals(action)) {
				YWSearchLocActivity.this.finish();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
	}

	/**
	 * Serves the locations list to the ListView and also handles taps on its rows.
	 */
	private class LocationAdapter extends BaseAdapter implements
			OnItemClickListener {

		@Override
		public int getCount() {
			return locations.size();
		}

		@Override
		public Object getItem(int position) {
			return locations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View root = convertView;
			if (root == null) {
				root = inflater.inflate(R.layout.yw_search_loc_listitem, parent,
						false);
			}

			// Builds the label from name, subName and region, skipping any empty or null part; for
			// example, a name "Gangnam", an empty subName and the region "Seoul" give "Gangnam,
			// Seoul".
			LocationInfo li = (LocationInfo) getItem(position);
			String locName = li.name;
			if (li.subName != null && li.subName.length() > 0) {
				locName = locName + ", " + li.subName;
			}
			if (li.region != null && li.region.length() > 0) {
				locName = locName + ", " + li.region;
			}

			TextView locationname = (TextView) root.findViewById(R.id.location);
			locationname.setText(locName);

			return root;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			final LocationInfo li = (LocationInfo) getItem(position);
			// Hands the chosen location to whoever listens for this action, under the "location"
			// extra, and then closes the search screen.
			Intent i = new Intent("com.cysanix.card.weather.action_0");
			i.putExtra("location", li);
			YWSearchLocActivity.this.sendBroadcast(i);
			YWSearchLocActivity.this.finish();
		}
	}

	private void startSearch() {
		if (searchTask != null) {
			// Cancelling stops a stale search from adding its results, because AsyncTask does not
			// call onPostExecute for a cancelled task.
			searchTask.cancel(true);
		}
		searchTask = null;

		String loc = searchEditText.getText().toString();
		// An empty field starts no search, so the current list and message stay as they are.
		if (loc != null && loc.length() > 0) {
			for (int i = 0; i < specialNames.length; i++) {
				if (specialNames[i].equalsIgnoreCase(loc)) {
					// A special name gives an empty query, which doInBackground answers with null,
					// so the search ends with the "empty" message.
					loc = "";
				}
			}
			LocationSearchTask task = new LocationSearchTask(loc);
			task.execute();
			searchTask = task;
		}
	}

	/**
	 * Shows the clear button only while the field has text.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (UiUtils.hasText(s.toString())) {
				deleteButton.setVisibility(View.VISIBLE);
			} else {
				deleteButton.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * The finding flag picks the message shown while the list is empty: true during a search (set
	 * in onPreExecute), false once results arrive. The message appears only if the keyword is
	 * non-empty.
	 */
	private void refreshResultState(boolean finding) {
		LocationAdapter adapter = (LocationAdapter) resultList.getAdapter();
		adapter.notifyDataSetChanged();

		boolean shouldShowEmptyText = true;
		
		String keyword = searchEditText.getText().toString();
		if (keyword == null || keyword.length() <= 0) {
			shouldShowEmptyText = false;
		}

		if (shouldShowEmptyText) {
			if (resultList.getCount() == 0) {
				resultList.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);

				if (finding) {
					emptyView.setText(R.string.yw_search_loc_finding);
				} else {
					emptyView.setText(R.string.yw_search_loc_empty);
				}
			} else {
				resultList.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
		} else {
			resultList.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}

	private class LocationSearchTask extends
	AsyncTask<Void, Void, List<LocationInfo>> {

		private final String query;

		public LocationSearchTask(String query) {
			this.query = query;
		}

		@Override
		protected List<LocationInfo> doInBackground(Void... params) {
			List<LocationInfo> locInfo;
			// An empty query, which comes from the special-name rule, skips the network lookup.
			if(query.length()==0) {
				return null;
			}
			String encoding=CommonUtils.getEncoding();

			try {
				// Exact+Prefix Searching
				locInfo = LocationApi.search(query + "*", encoding);
				if(locInfo==null||locInfo.size()==0) {
					// Exact Searching
					locInfo =LocationApi.search(query,encoding);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// On a network failure, sends the action that closeReceiver finishes the activity
				// on, and returns no results.
				CommonUtils.sendBroadcast(YWSearchLocActivity.this, "com.cysanix.card.weather.action_20");
				locInfo = null;
			}

			return locInfo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clears the list before the lookup starts, so the count is 0 and refreshResultState
			// shows the "finding" text.
			locations.clear();
			refreshResultState(true);
		}

		@Override
		protected void onPostExecute(List<LocationInfo> result) {
			super.onPostExecute(result);

			if (Config.DEBUG) {
				Log.d("YWWeather", "count:" + (result == null ? 0 : result.size()) );
			}

			// A null result, from an empty query or an IOException, adds nothing, and the "empty"
			// message then shows.
			if (result != null) {
				locations.addAll(result);
			}

			refreshResultState(false);
		}
	}
}
