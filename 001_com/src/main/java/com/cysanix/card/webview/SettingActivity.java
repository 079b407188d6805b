/*
 * Lets the user pick a site title and URL, either by typing them or by tapping an entry in tabbed
 * lists, and returns them to the caller as result extras. onCreate chooses region and counts from
 * the locale, starts a background favicon download when the stored recommended icons are
 * incomplete, then runs initViews, setupTabs and the loaders in that order, since the later steps
 * use the views initViews finds. Recommended sites come from a locale-specific XML resource;
 * history and bookmarks come from the browser content provider only below API 23. The titleEmpty
 * and urlEmpty flags, kept by the text watcher and list clicks, decide whether the set button
 * shows.
 */
package com.cysanix.card.webview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Browser;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cysanix.card.R;
import com.cysanix.card.webview.favicon.RecommendFaviconTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SettingActivity extends Activity {
	public static String logTag = "webviewcard_setting";

	/**
	 * Caps the history and bookmark lists separately, at 500 each, while the browser cursor is
	 * read.
	 */
	private final int maxItems = 500;
	/**
	 * Set on API 23 and above; then only the recommend tab is added and browser data is never
	 * loaded.
	 */
	private boolean hideExtraTabs = false;
	private TabHost tabHost = null;
	private TextView setButton = null;
	private EditText titleEdit = null, urlEdit = null;
	/**
	 * True when the matching field has no text; the set button shows only when both are false.
	 */
	private boolean titleEmpty = true, urlEmpty = true;
	/**
	 * Ordered recommend, history, bookmark, so the current tab index selects the list an item
	 * click came from.
	 */
	private ArrayList<ListView> listViews = null;
	private ListView recommendList = null;
	private ListView historyList = null;
	private ListView bookmarkList = null;
	// 0: default region, 1: Korea
	private int regionType = 0;
	/**
	 * Highest recommended position known to have a favicon, or -1 before any is found.
	 */
	private int lastFaviconIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.cv10_web_setting_activity);
		if(Build.VERSION.SDK_INT >= 23) {
			hideExtraTabs = true;
		}

		// Expected number of recommended sites: 10 by default and 20 for the Korean region;
		// loadFavicons uses the same counts.
		int recommendCount = 10;

		if(Locale.getDefault().equals(Locale.KOREA) || Locale.getDefault().equals(Locale.KOREAN)) {
			regionType = 1;
			recommendCount = 20;
		}

		int faviconCnt = RecommendFaviconTable.getFaviconCount(regionType);

		// Fewer stored favicons than sites means some are missing; the task fetches them off the
		// UI thread, and updates arrive later through iconReceiver.
		if(faviconCnt < recommendCount) {
			Log.w(logTag, "recommend favicon not saved all. download again... current cnt : " + faviconCnt);
			FaviconSaveTask task = new FaviconSaveTask();
			task.execute();
		}

		initViews();
		setupTabs();
		loadRecommendList();
		if(!hideExtraTabs) {
			loadBrowserData();
		}
	}

	private void initViews() {
		// The tab host is inflated on its own rather than found in the content view; setupTabs
		// adds it to the window later.
		tabHost = (TabHost) View.inflate(this, R.layout.cv10_web_setting_tab, null);

		recommendList = (ListView)tabHost.findViewById(R.id.setting_tab_content_recomment);
		historyList = (ListView)tabHost.findViewById(R.id.setting_tab_content_history);
		bookmarkList = (ListView)tabHost.findViewById(R.id.setting_tab_content_bookmark);

		listViews = new ArrayList<ListView>();
		listViews.add(recommendList);
		listViews.add(historyList);
		listViews.add(bookmarkList);

		for(ListView listView : listViews) {
			listView.setOnItemClickListener(itemClickListener);
		}

		setButton = (TextView)findViewById(R.id.setting_set_btn);
		if(setButton != null)
			setButton.setOnClickListener(setClickListener);

		titleEdit = (EditText)findViewById(R.id.setting_title_edittext);
		urlEdit = (EditText)findViewById(R.id.setting_url_edittext);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String url = intent.getStringExtra("url");

		if(titleEdit != null)
			titleEdit.setText(title);
		// Each flag follows whether its extra was null or empty.
		titleEmpty = title == null || title.length() == 0;
		if(urlEdit != null)
			urlEdit.setText(url);
		urlEmpty = url == null || url.length() == 0;

		titleEdit.setOnFocusChangeListener(focusListener);
		urlEdit.setOnFocusChangeListener(focusListener);

		titleEdit.addTextChangedListener(textWatcher);
		urlEdit.addTextChangedListener(textWatcher);

		// Focus moves to the tab host so neither edit field starts focused; the focus listener
		// clears a field's hint only while that field holds focus.
		tabHost.requestFocus();
		updateSetButton();
	}

	/**
	 * Shows the set button when both fields have text and hides it with GONE otherwise, changing
	 * visibility only when it differs from the current state.
	 */
	private void updateSetButton() {
		boolean showButton = false;
		boolean curShowButton = false;

		if(setButton != null && setButton.getVisibility() == View.VISIBLE)
			curShowButton = true;

		if(!titleEmpty && !urlEmpty)
			showButton = true;

		if(showButton != curShowButton) {
			if(showButton)
				setButton.setVisibility(View.VISIBLE);
			else
				setButton.setVisibility(View.GONE);
		}
	}

	private void setupTabs() {
		// setup() must run before addTab on a TabHost that does not come from a TabActivity.
		tabHost.setup();

		// The tab host is laid over the content layout at full size; the top margin set below
		// pushes it under the header.
		addContentView(tabHost, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		View tab1 = getLayoutInflater().inflate(R.layout.cv10_web_setting_tab_title, tabHost.getTabWidget(), false);
		((TextView)tab1.findViewById(R.id.tab_title)).setText(getResources().getString(R.string.cv10_web_setting_tab_1));
		tabHost.addTab(tabHost.newTabSpec("recommend").setIndicator(tab1).setContent(R.id.setting_tab_content_recomment));

		if(!hideExtraTabs) {
			View tab2 = getLayoutInflater().inflate(R.layout.cv10_web_setting_tab_title, tabHost.getTabWidget(), false);
			((TextView)tab2.findViewById(R.id.tab_title)).setText(getResources().getString(R.string.cv10_web_setting_tab_2));
			tabHost.addTab(tabHost.newTabSpec("history").setIndicator(tab2).setContent(R.id.setting_tab_content_history));

			View tab3 = getLayoutInflater().inflate(R.layout.cv10_web_setting_tab_title, tabHost.getTabWidget(), false);
			((TextView)tab3.findViewById(R.id.tab_title)).setText(getResources().getString(R.string.cv10_web_setting_tab_3));
			tabHost.addTab(tabHost.newTabSpec("bookmark").setIndicator(tab3).setContent(R.id.setting_tab_content_bookmark));
		}

		int headerHeight = getResources().getDimensionPixelOffset(R.dimen.cv10_web_setting_header_height);
		// The cast holds because addContentView puts the view in the window's FrameLayout content
		// parent, which gave it FrameLayout params.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)tabHost.getLayoutParams();
		params.topMargin = headerHeight;
		tabHost.setLayoutParams(params);
	}

	/**
	 * Turns each recommend start tag of the locale's XML into a SiteItem, taking its first
	 * attribute as title and its second as URL, and attaches the favicon stored for that position.
	 * A parse error keeps the items read so far, and the adapter is set even when the list is
	 * empty.
	 */
	private void loadRecommendList() {
		List<SiteItem> itemList = new ArrayList<SiteItem>();
		XmlResourceParser recommItemInfo = null;

		try {
			if(Locale.getDefault().equals(Locale.KOREA) || Locale.getDefault().equals(Locale.KOREAN)) {
				recommItemInfo = getResources().getXml(R.xml.cv10_web_recommend_ko);
			} else {
				recommItemInfo = getResources().getXml(R.xml.cv10_web_recommend_default);
			}

			// index counts only recommend tags, so it equals the item's list position, which is
			// also the key into the favicon table.
			int index = 0;
			for(int event_type = recommItemInfo.getEventType(); event_type != XmlPullParser.END_DOCUMENT; event_type=recommItemInfo.next()) {
				if(event_type == XmlPullParser.START_TAG) {
					if (recommItemInfo.getName().equals("recommend")) {
						String recomm_title = recommItemInfo.getAttributeValue(0);
						String recomm_url = recommItemInfo.getAttributeValue(1);
						byte[] favicon = RecommendFaviconTable.getFavicon(regionType, index);

						SiteItem item = new SiteItem(recomm_title, recomm_url, favicon);
						itemList.add(item);

						// Because index only grows, this ends as the last position with a stored
						// favicon, e.g. 7 when positions 0 to 7 have icons and 8 and 9 do not.
						if(favicon != null)
							lastFaviconIndex = index;
						index++;
					}
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(recommItemInfo != null)
				recommItemInfo.close();
		}

		setListAdapter(0, itemList);
	}

	/**
	 * Fills missing favicons for positions up to index, and only when the list
	 * holds the full expected count. An index of -1 adds nothing.
	 */
	private void loadFavicons(int index) {
		ListAdapter adapter = recommendList.getAdapter();
		int recommendCount = 10;
		if(regionType == 1) {
			recommendCount = 20;
		}

		// Example: a broadcast index of 3 with all 10 items present checks positions 0 to 3 and
		// fills each favicon that is still null from the table.
		if(adapter != null && adapter.getCount() == recommendCount) {
			for(int i = 0; i <= index; i++) {
				SiteItem item = (SiteItem)adapter.getItem(i);
				if(item.favicon == null) {
					byte[] favicon = RecommendFaviconTable.getFavicon(regionType, i);
					if(favicon != null) {
						item.favicon = favicon;
						lastFaviconIndex = Math.max(lastFaviconIndex, i);
					}
				}
			}
		}

		((ArrayAdapter<?>)adapter).notifyDataSetChanged();
	}

	/**
	 * Reads the browser bookmarks provider in one pass and splits rows by the bookmark flag: 1
	 * goes to the bookmark list in cursor order, 0 to the history map keyed by date. Any exception
	 * ends reading; bookmarks gathered so far are still shown, but history, which is only built
	 * after the loop, stays empty.
	 */
	private void loadBrowserData() {
		ContentResolver cr = getContentResolver();
		Cursor cursor = null;

		List<SiteItem> historyList = new ArrayList<SiteItem>();
		List<SiteItem> bookmarkList = new ArrayList<SiteItem>();
		TreeMap<Long, SiteItem> sortedMap = new TreeMap<Long, SiteItem>();

		try{
			final String [] HISTORY_PROJECTION = new String [] {
					Browser.BookmarkColumns.BOOKMARK,			//0
					Browser.BookmarkColumns.TITLE,				//1
					Browser.BookmarkColumns.URL,				//2
					Browser.BookmarkColumns.FAVICON,			//3
					Browser.BookmarkColumns.DATE				//4
			};

			int idxIsBookmark = -1;
			int idxTitle = -1, idxUrl = -1, idxIcon = -1, idxDate = -1;
			int bookmarkType = 0;
			String title = "", url = "";
			byte[] favicon = null;
			long date = 0;

			cursor = cr.query(Browser.BOOKMARKS_URI, HISTORY_PROJECTION, null, null, null);

			if(cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();

				while(!cursor.isAfterLast()) {
					idxIsBookmark = cursor.getColumnIndexOrThrow(Browser.BookmarkColumns.BOOKMARK);
					idxTitle = cursor.getColumnIndexOrThrow(Browser.BookmarkColumns.TITLE);
					idxUrl = cursor.getColumnIndexOrThrow(Browser.BookmarkColumns.URL);
					idxIcon = cursor.getColumnIndexOrThrow(Browser.BookmarkColumns.FAVICON);
					idxDate = cursor.getColumnIndexOrThrow(Browser.BookmarkColumns.DATE);

					bookmarkType = cursor.getInt(idxIsBookmark);
					title = cursor.getString(idxTitle);
					url = cursor.getString(idxUrl);
					favicon = cursor.getBlob(idxIcon);
					date = cursor.getLong(idxDate);

					// Sizes are taken before this row is added, so the checks below and the stop
					// test compare the counts from before the insert.
					int capacityHistory = sortedMap.size();
					int capacityBookmark = bookmarkList.size();

					if(bookmarkType == 1) {
						if(capacityBookmark < maxItems)
							bookmarkList.add(new SiteItem(title, url, favicon));
					} else if(bookmarkType == 0) {
						if(capacityHistory < maxItems)
							sortedMap.put(date, new SiteItem(title, url, favicon));
					}

					// The cursor advances while either list is below maxItems; reading stops only
					// once both are full.
					if(capacityHistory < maxItems || capacityBookmark < maxItems ) {
						cursor.moveToNext();
						continue;
					}

					break;
				}

				// history sorted by date, newest first
				NavigableMap<Long, SiteItem> descendingMap = sortedMap.descendingMap();
				historyList = new ArrayList<SiteItem>(descendingMap.values());
			}
		} catch(Exception e) {
		} finally {
			if(cursor != null)
				cursor.close();
		}


		// An empty list leaves its tab without an adapter.
		if(historyList.size() != 0)
			setListAdapter(1, historyList);
		if(bookmarkList.size() != 0)
			setListAdapter(2, bookmarkList);
	}

	/**
	 * Style 0, 1 and 2 select the recommend, history and bookmark list; any other value sets
	 * nothing.
	 */
	private void setListAdapter(int style, List<SiteItem> items) {
		ListAdapter adapter = null;
		switch(style) {
			case 0:
				adapter = new ListItemAdapter(SettingActivity.this, R.layout.cv10_web_list_item, items);
				recommendList.setAdapter(adapter);
				break;
			case 1:
				adapter = new ListItemAdapter(SettingActivity.this, R.layout.cv10_web_list_item, items);
				historyList.setAdapter(adapter);
				break;
			case 2:
				adapter = new ListItemAdapter(SettingActivity.this, R.layout.cv10_web_list_item, items);
				bookmarkList.setAdapter(adapter);
				break;
		}
	}

	public class SiteItem {
		String title;
		String url;
		/**
		 * Left mutable so loadFavicons can fill it in after the list is built; a null value shows
		 * the default icon in the adapter.
		 */
		byte[] favicon = null;

		SiteItem(String title, String url, byte[] favicon) {
			this.title = title;
			this.url = url;
			this.favicon = favicon;
		}
	}

	/**
	 * Blanks the hint of a field while it has focus and restores its string resource hint when
	 * focus leaves.
	 */
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(v == titleEdit) {
				titleEdit.setHint(hasFocus ? "" : SettingActivity.this.getString(R.string.cv10_web_setting_activity_edit_title_hint));
			} else if(v == urlEdit) {
				urlEdit.setHint(hasFocus ? "" : SettingActivity.this.getString(R.string.cv10_web_setting_activity_edit_url_hint));
			}
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Both fields share this watcher, so the focused field decides which flag the change
			// belongs to; a change to an unfocused field, as from setText, updates neither flag.
			boolean empty = s.length() == 0;
			boolean changed = false;

			if(titleEdit.isFocused()) {
				if(empty != titleEmpty) {
					titleEmpty = empty;
					changed = true;
				}
			} else if(urlEdit.isFocused()) {
				if(empty != urlEmpty) {
					urlEmpty = empty;
					changed = true;
				}
			}
			if(changed)
				updateSetButton();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void afterTextChanged(Editable s) {}
	};

	private View.OnClickListener setClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.equals(setButton)) {
				String title = titleEdit != null ? titleEdit.getText().toString() : "";
				String url = urlEdit != null ? urlEdit.getText().toString() : "";
				// Rechecks emptiness from the field text itself rather than trusting the flags.
				if(title.equals("") || url.equals(""))
					return;
				Intent intent = new Intent();
				intent.putExtra("title", title);
				intent.putExtra("url", url);
				// Hands title and url back to the starting activity under the same extra keys
				// initViews reads, with result code 0.
				SettingActivity.this.setResult(0, intent);
				SettingActivity.this.finish();
			}
		}
	};

	private ListView.OnItemClickListener itemClickListener = new ListView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list is chosen by the current tab index, which follows the order of listViews;
			// the count check keeps getItem in range.
			ListView curListView = listViews.get(tabHost.getCurrentTab());

			SiteItem item = null;
			if(curListView != null && curListView.getAdapter() != null && curListView.getAdapter().getCount() > position)
				item = (SiteItem)curListView.getAdapter().getItem(position);

			if(item != null) {
				titleEdit.setText(item.title);
				urlEdit.setText(item.url);
				// The flags are set directly because setText here may run while neither field has
				// focus, and the text watcher ignores such changes.
				titleEmpty = urlEmpty = false;

				updateSetButton();
			}
		}
	};


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class ViewHolder {
		TextView titleView;
		TextView urlView;
		ImageView iconView;
	}

	private class ListItemAdapter extends ArrayAdapter<SiteItem> {
		List<SiteItem> items;

		public ListItemAdapter(Context context, int textViewResourceId, List<SiteItem> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows are inflated and get a ViewHolder as their tag; recycled rows reuse that
			// holder and skip findViewById.
			View v = convertView;
			ViewHolder holder = null;
			boolean iconSet = true;

			if(convertView == null) {
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.cv10_web_list_item, parent, false);

				holder = new ViewHolder();
				holder.titleView = (TextView) v.findViewById(R.id.list_title);
				holder.urlView = (TextView) v.findViewById(R.id.list_url);
				holder.iconView = (ImageView) v.findViewById(R.id.list_fav);

				v.setTag(holder);
			} else {
				holder = (ViewHolder)v.getTag();
			}

			SiteItem item = items.get(position);
			holder.titleView.setText(item.title);
			holder.urlView.setText(item.url);

			// A null favicon throws on its length and falls back to the default icon through
			// iconSet.
			try {
				holder.iconView.setImageBitmap(BitmapFactory.decodeByteArray(item.favicon, 0, item.favicon.length));
			} catch(Exception e) {
				iconSet = false;
			}

			if(!iconSet) {
				holder.iconView.setImageResource(R.drawable.cv10_web_bookmark_icon_dafault_list);
			}

			return v;
		}
	}


	/**------------------------------------------------------------------------------------------
	 *  favicon
	 * ------------------------------------------------------------------------------------------*/
	public class FaviconSaveTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Runs the download on the AsyncTask background thread; the task returns nothing to
			// the activity, and iconReceiver handles the icondown broadcasts separately.
			new RecommendFaviconTable(SettingActivity.this).downloadFavicons();
			return null;
		}
	}

	private final BroadcastReceiver iconReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing index extra gives -1, for which loadFavicons fills nothing but still
			// refreshes the list.
			int index = intent.getIntExtra("index", -1);
			loadFavicons(index);
		}
	};

	@Override
	public void onAttachedToWindow() {
		// Registered when the window attaches and unregistered on detach, so broadcasts reach
		// loadFavicons only while the list views exist.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cysanix.card.webview.icondown");

		registerReceiver(iconReceiver, intentFilter);


		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		unregisterReceiver(iconReceiver);
		super.onDetachedFromWindow();
	}

}
