/*
 * Lets the user choose a title and URL for a new web card by typing them, or by tapping an entry
 * in one of three tabs: recommended sites read from a locale-specific XML resource, and, below
 * Android M, browser history and bookmarks read from the browser provider. onAttach registers a
 * broadcast receiver before anything else. onCreateView may start a background favicon download.
 * onViewCreated runs the entry effect, and its callback then builds the views, tabs and lists in
 * that order. Each broadcast carries an icon index, and the receiver uses it to fill missing
 * recommend icons in the list already shown. The set button stays hidden until both text fields
 * hold text; pressing it adds the card and leaves the screen.
 */
package com.cysanix.cardviewer.fragment.contents;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Browser;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cysanix.card.webview.flurry.WebViewEventTracker;
import com.cysanix.card.webview.favicon.RecommendFaviconTable;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.CardViewerOperator;
import com.cysanix.cardviewer.listener.ClickListener;
import com.cysanix.cardviewer.controller.page.PageInstance;
import com.cysanix.cardviewer.controller.data.CardContractManager;
import com.cysanix.cardviewer.custom.AnimationHelper;
import com.cysanix.cardviewer.custom.EffectCallback;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cardviewer.util.StatusBarUtils;
import com.cysanix.cardviewer.flurry.CardViewerEventTracker;
import com.cysanix.cardviewer.fragment.BaseFragment;
import com.cysanix.cardviewer.fragment.support.CardDataHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WebContentsFragment extends BaseFragment {

	// UI Index
	public static final int TYPE_RECOMMEND = 0;
	public static final int TYPE_HISTORY = 1;
	public static final int TYPE_BOOKMARK = 2;
	public static final String ARG_TITLE_COLOR = "title_color";
	/**
	 * Caps history rows and bookmark rows separately when reading the browser provider; each kind
	 * can hold up to 300 entries.
	 */
	private final int MAX_HISTORY_N_BOOKMARK_COUNT = 300;

	/**
	 * Set in onAttach; when true, only the recommend tab is added and history and bookmarks are
	 * never queried.
	 */
	private boolean mIsSDKAndroidM;
	private LinearLayout mHeader = null;
	private TabHost mTabHost = null;
	private TextView mBtnSet = null;
	private EditText mUserTitle = null;
	private EditText mUserUrl = null;
	/**
	 * Both flags start true, so the first call to updateOkBntVisibility in initViews hides the set
	 * button until both fields are filled.
	 */
	private boolean mIsTitleEmpty = true;
	private boolean mIsUrlEmpty = true;
	private ArrayList<ListView> mListViews = null;
	private ListView mRecommendListView = null;
	private ListView mHistoryListView = null;
	private ListView mBookMarkListView = null;
	private int mLocaleType = 0; // 0: Default(추천, US, 기타...), 1: Korean (추천)

	/**
	 * Highest recommend position known to have an icon; -1 means none has been seen yet.
	 */
	private int mLastLoadedIconIndex = -1;
	public static final int RECOMMEND_CNT_KOREA = 20;
	public static final int RECOMMEND_CNT_DEFAULT = 10;

	public WebContentsFragment(PageInstance pageInstance) {
		super(pageInstance);
	}

	@Override
	public void onAttach(Activity activity) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cysanix.card.webview.icondown");
		// Registered before super.onAttach and unregistered in onDetach, so icon broadcasts can
		// arrive before the list views exist; updateRecommendUrls skips the work while
		// mRecommendListView is still null.
		activity.registerReceiver(this.mReceiver, intentFilter);
		super.onAttach(activity);
		if (mOperator != null)
			mOperator.onContentsAttached();

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			mIsSDKAndroidM = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.home_contents_web, container, false);

		try {
				/*************************************************************************************************************************** 
				 * Locale에 일치하는 icon db cnt 값을 구함
				 * locale type이 한국어라면 RECOMMEND_CNT_KOREA(20)개 icon cnt
				 * ************************************************************************************************************************/
				int iconDbCnt = RECOMMEND_CNT_DEFAULT;

				// Only exact ko_KR or language-only ko locales count as Korean; any other locale,
				// including other ko variants, keeps type 0 and the count of 10.
				if (Locale.getDefault().equals(Locale.KOREA) || Locale.getDefault().equals(Locale.KOREAN)) {
					mLocaleType = 1;
					iconDbCnt = RECOMMEND_CNT_KOREA;
				}

				// Starts the download only when the stored icon count for this locale is below the
				// expected total, for example 12 stored against 20 for Korean.
				if (RecommendFaviconTable.getFaviconCount(mLocaleType) < iconDbCnt) {
					AsyncTaskDownloadIcons dowloader = new AsyncTaskDownloadIcons();
					dowloader.execute();
				}

		} catch (Exception e) {		
		} catch (Throwable e) {
			// Ordinary exceptions from the icon check are ignored so the view still returns;
			// anything that is not an Exception, such as an Error, is rethrown.
			throw e;
		}

		return mRootView;
	}

	/**
	 * Runs from the effect callback, after onCreateView has set mRootView; the fields found here
	 * are used by setTab, the list loaders and the listeners.
	 */
	private void initViews() {
		mTabHost = (TabHost) mRootView.findViewById(R.id.webcontents_tabhost);

		mRecommendListView = (ListView) mTabHost.findViewById(R.id.setting_tab_content_recomment);
		mHistoryListView = (ListView) mTabHost.findViewById(R.id.setting_tab_content_history);
		mBookMarkListView = (ListView) mTabHost.findViewById(R.id.setting_tab_content_bookmark);

		mListViews = new ArrayList<ListView>();
		mListViews.add(mRecommendListView);
		mListViews.add(mHistoryListView);
		mListViews.add(mBookMarkListView);

		// The same listener serves all three lists; it tells them apart through the current tab
		// rather than through its parent argument.
		for (ListView oneListView : mListViews) {
			oneListView.setOnItemClickListener(mOnItemClickListener);
		}

		mBtnSet = (TextView) mRootView.findViewById(R.id.setting_set_btn);
		if (mBtnSet != null)
			mBtnSet.setOnClickListener(mOnClickListener);

		// set header color
		mHeader = (LinearLayout) mRootView.findViewById(R.id.setting_header);
		// If the home color resource is missing, the exception is swallowed and the header keeps
		// its layout background.
		try {
			mHeader.setBackgroundColor(mContext.getResources().getColor(mPageController.getHomeColor()));
		} catch (Resources.NotFoundException e) {
			e.getMessage();
		}

		mUserTitle = (EditText) mRootView.findViewById(R.id.setting_title_edittext);
		mUserUrl = (EditText) mRootView.findViewById(R.id.setting_url_edittext);

		mUserTitle.setOnFocusChangeListener(mEditTextOnFocusChangeListener);
		mUserUrl.setOnFocusChangeListener(mEditTextOnFocusChangeListener);

		mUserTitle.addTextChangedListener(mOnTextChangedListener);
		mUserUrl.addTextChangedListener(mOnTextChangedListener);

		updateOkBntVisibility();
	}

	private View.OnFocusChangeListener mEditTextOnFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (v == mUserTitle) {
				// Clears the hint while the field has focus and restores it from resources when
				// focus leaves.
				mUserTitle.setHint(hasFocus ? "" : mContext.getString(R.string.cv10_web_setting_activity_edit_title_hint));
			} else if (v == mUserUrl) {
				mUserUrl.setHint(hasFocus ? "" : mContext.getString(R.string.cv10_web_setting_activity_edit_url_hint));
			}
		}
	};

	private TextWatcher mOnTextChangedListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			boolean isEmpty = false;
			boolean needToUpdate = false;

			isEmpty = (s.length() == 0) ? true : false;

			// Only the focused field's flag is updated, so a change to a field without focus
			// leaves the flags as they were; onItemClick sets both flags itself for that reason.
			if (mUserTitle.isFocused()) {
				// The button is refreshed only when a field switches between empty and non-empty,
				// not on every keystroke.
				if (isEmpty != mIsTitleEmpty) {
					mIsTitleEmpty = isEmpty;
					needToUpdate = true;
				}
			} else if (mUserUrl.isFocused()) {
				if (isEmpty != mIsUrlEmpty) {
					mIsUrlEmpty = isEmpty;
					needToUpdate = true;
				}
			}

			if (needToUpdate) {
				updateOkBntVisibility();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private android.view.View.OnClickListener mOnClickListener = new ClickListener() {

		@Override
		public void onClicked(View v) {
			if (v.equals(mBtnSet)) {
				String title = "";
				String url = "";
				if (mUserTitle != null) {
					title = mUserTitle.getText().toString();
				}
				if (mUserUrl != null) {
					url = mUserUrl.getText().toString();
				}
				// Nothing happens unless both fields hold text.
				if (!title.equals("") && !url.equals("")) {
					Intent outIntent = new Intent();
					outIntent.putExtra("title", title);
					outIntent.putExtra("url", url);

					if (!url.contains("http://") && !url.contains("https://")) {
						url = "http://" + url;
					}
					addCard(title, url);

					CardViewerEventTracker.sendEvent(mContext, CardViewerEventTracker.Event.EVENT_ADDURL_DONE);
					// addCard runs first and has already called onBackPressed before the keyboard
					// is hidden.
					CommonUtils.hideKeyboard(mContext, mRootView);

				}
			}
		}

	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		StatusBarUtils.adjustView(mRootView);
		
		// All view setup waits until the entry effect finishes, so the lists are empty until then.
		mEffecter.startEffect(mRootView, new EffectCallback() {

			@Override
			public void onEffectFinished() {
				initViews();
				setTab();
				getRecommendUrls();

				// 안드로이드 M 부터 북마크와 히스토리 정보에 접근하지 못하게 막음
				if (!mIsSDKAndroidM) {
					getBookmarkData();
				}

				setShowCommonPopEffect(true);
			}
		});

	}

	private void updateOkBntVisibility() {
		boolean isShow = ((this.mBtnSet != null) && (View.VISIBLE == this.mBtnSet.getVisibility()));
		// Shown only when both fields are non-empty; the visibility is changed only when it
		// differs from the current one.
		boolean shouldShow = !((this.mIsTitleEmpty) || (this.mIsUrlEmpty));

		if (shouldShow != isShow) {
			if (shouldShow) {
				this.mBtnSet.setVisibility(View.VISIBLE);
			} else {
				this.mBtnSet.setVisibility(View.GONE);
			}
		}
	}

	private void setTab() {
		// setup must run before addTab when the TabHost is found by id rather than hosted by a
		// TabActivity.
		mTabHost.setup();

		LayoutInflater inflater = getActivity().getLayoutInflater();

		String[] tabTags = { "recommend", "history", "favorite" };

		final int[][] tabsInfo = { { R.string.cv10_web_setting_tab_1, R.id.setting_tab_content_recomment }, { R.string.cv10_web_setting_tab_2, R.id.setting_tab_content_history },
				{ R.string.cv10_web_setting_tab_3, R.id.setting_tab_content_bookmark } };



		// Each tab gets an inflated title view and its content list view, both taken from the
		// matching row of tabsInfo.
		for (int i = 0; i < tabTags.length; i++) {
			View tabView = inflater.inflate(R.layout.cv10_web_setting_tab_title, mTabHost.getTabWidget(), false);
			TextView title = (TextView) tabView.findViewById(R.id.tab_title);
			title.setText(getResources().getString(tabsInfo[i][0]));

			mTabHost.addTab(mTabHost.newTabSpec(tabTags[i]).setIndicator(tabView).setContent(tabsInfo[i][1]));

			// Leaving after the first pass means Android M and later only get the recommend tab,
			// so getCurrentTab always returns 0 there.
			if (mIsSDKAndroidM) {
				//	M 이상에서는 탭을 쓰지만 최근 방문이나 즐겨찾기는 동작하지 않으므로 최초 탭만 설정해줌
				break;
			}
		}
		
		StatusBarUtils.adjustView(mTabHost);
	}

	private void getRecommendUrls() {
		List<ListItem> list = new ArrayList<WebContentsFragment.ListItem>();
		XmlResourceParser parser = null;
		try {

			// Locale을 확인해서, Korea인 경우는 Locale에 맞는 xml을 불러온다
			if (Locale.getDefault().equals(Locale.KOREA) || Locale.getDefault().equals(Locale.KOREAN)) {
				parser = getResources().getXml(R.xml.cv10_web_recommend_ko);
			} else {
				parser = getResources().getXml(R.xml.cv10_web_recommend_default);			
			}

			byte[] favicon = null;
			int itemIndex = 0;

			// Walks the pull parser event by event; each recommend start tag becomes one list item
			// in document order.
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if ((parser.getEventType() == XmlPullParser.START_TAG) && (parser.getName().equals("recommend"))) {

					// Title and URL are read by attribute position, so each recommend tag must
					// list its title first and its URL second.
					String title = parser.getAttributeValue(0);
					String url = parser.getAttributeValue(1);

					// Icons are looked up by locale type and by the item's position in the XML, so
					// the table is indexed by the same order as the resource file.
					favicon = RecommendFaviconTable.getFavicon(mLocaleType, itemIndex);
					list.add(new ListItem(title, url, favicon));
					if (favicon != null) {
						mLastLoadedIconIndex = itemIndex;
					}
					itemIndex++;
				}
				parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The parser is closed whether or not parsing failed; items read before a failure
			// still reach the list.
			if (parser != null)
				parser.close();
		}

		setTabContents(TYPE_RECOMMEND, list);

		AnimationHelper.setup(mRecommendListView, StatusBarUtils.getStatusBarHeight(mActivity), null);
	}

	/**
	 * Called from the icon broadcast with the highest position the download has stored so far, for
	 * example 4 after the fifth icon has been saved.
	 */
	private void updateRecommendUrls(final int lastLoadedIconIndex) {
		int iconDbCnt = RECOMMEND_CNT_DEFAULT;
		if (this.mLocaleType == 1) {
			iconDbCnt = RECOMMEND_CNT_KOREA;
		}

		// 이미 Recommend가 로드가 되어 List가 셋팅된 상태에서 icon만 추가해주는 로직
		if (mRecommendListView != null) {
			ListAdapter adapter = mRecommendListView.getAdapter();
			// The icon update runs only when the recommend list holds exactly the expected count:
			// 20 items in Korean, 10 otherwise. It checks every position still without an icon
			// up to the broadcast index, inclusive. An index of -1 makes the loop run zero times.
			if ((adapter != null) && (adapter.getCount() == iconDbCnt)) {
				// Positions that already have an icon are skipped, so repeated broadcasts do not
				// reload stored icons.
				for (int listPosition = 0; listPosition <= lastLoadedIconIndex; listPosition++) {
					ListItem item = (ListItem)adapter.getItem(listPosition);
					if (item.favicon == null) {
						// favicon이 null이였던 position이라면 db에 해당 idx의 icon이 들어가 있는지 먼저 확인
						item.favicon = RecommendFaviconTable.getFavicon(mLocaleType, listPosition);
						if (item.favicon != null) {
							// 해당 idx의 icon이 확인되면 마지막으로 icon 부착된 idx 저장
							mLastLoadedIconIndex = Math.max(mLastLoadedIconIndex, listPosition);
						}
					}
				}
			}

			((ArrayAdapter<ListItem>) adapter).notifyDataSetChanged();			
		}

	}

	private void getBookmarkData() {
		final ContentResolver contentResolver = mContext.getContentResolver();
		List<ListItem> historyList = new ArrayList<WebContentsFragment.ListItem>();
		List<ListItem> bookmarkList = new ArrayList<WebContentsFragment.ListItem>();
		Cursor cursor = null;

		// History rows are keyed by their date, so reading the map in descending order puts the
		// newest first; two rows with the same date keep only the later row.
		TreeMap<Long, ListItem> treeMap = new TreeMap<Long, ListItem>();

		try {
			String[] projection = new String[] { Browser.BookmarkColumns.BOOKMARK, Browser.BookmarkColumns.TITLE, Browser.BookmarkColumns.URL, Browser.BookmarkColumns.FAVICON,
					Browser.BookmarkColumns.DATE };
			// Reads both history and bookmark rows from a single query; the BOOKMARK column tells
			// them apart.
			cursor = contentResolver.query(Browser.BOOKMARKS_URI, projection, null, null, null);

			if ((cursor != null) && (cursor.getCount() != 0)) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					// Column indices are looked up again on every row; a missing column throws,
					// and the outer catch then leaves both lists empty.
					final int bookmarkIndex = cursor.getColumnIndexOrThrow(Browser.BookmarkColumns.BOOKMARK);
					final int titleIndex = cursor.getColumnIndexOrThrow(Browser.BookmarkColumns.TITLE);
					final int urlIndex = cursor.getColumnIndexOrThrow(Browser.BookmarkColumns.URL);
					final int faviconIndex = cursor.getColumnIndexOrThrow(Browser.BookmarkColumns.FAVICON);
					final int dataIndex = cursor.getColumnIndexOrThrow(Browser.BookmarkColumns.DATE);

					final int bookMarkCol = cursor.getInt(bookmarkIndex);
					final String titleCol = cursor.getString(titleIndex);
					final String urlCol = cursor.getString(urlIndex);
					final byte[] faviconCol = cursor.getBlob(faviconIndex);
					final long dateCol = cursor.getLong(dataIndex);

					// Sizes are taken before this row is added, so the loop stops at the first row
					// read after both kinds have reached 300.
					final int treeMapSize = treeMap.size();
					final int bookmarkCount = bookmarkList.size();

					// BOOKMARK 0 marks a history row and 1 marks a bookmark; rows with any other
					// value are skipped.
					if (bookMarkCol == 0) {
						if (treeMapSize < MAX_HISTORY_N_BOOKMARK_COUNT) {
							treeMap.put(dateCol, new ListItem(titleCol, urlCol, faviconCol));
						}
					} else if ((bookMarkCol == 1) && (bookmarkCount < MAX_HISTORY_N_BOOKMARK_COUNT)) {
						bookmarkList.add(new ListItem(titleCol, urlCol, faviconCol));
					}

					if ((treeMapSize >= MAX_HISTORY_N_BOOKMARK_COUNT) && (bookmarkCount >= MAX_HISTORY_N_BOOKMARK_COUNT)) {
						break;
					}
					cursor.moveToNext();
				}

				// Built only when the cursor had rows; otherwise historyList stays as the empty
				// list created above.
				historyList = new ArrayList<ListItem>(treeMap.descendingMap().values());
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// A tab whose list is empty gets no adapter at all, so its list view shows nothing and
		// item clicks on it find no adapter.
		if (historyList.size() != 0) {
			setTabContents(TYPE_HISTORY, historyList);
		}
		if (bookmarkList.size() != 0) {
			setTabContents(TYPE_BOOKMARK, bookmarkList);
		}
	}

	/**
	 * Each call replaces the target list's adapter with a new one built over the given list.
	 */
	private void setTabContents(final int index, List<ListItem> list) {
		switch (index) {
			case TYPE_RECOMMEND:
				mRecommendListView.setAdapter(new WebListAdapter(mContext, R.layout.cv10_web_list_item, list));
				break;
			case TYPE_HISTORY:
				mHistoryListView.setAdapter(new WebListAdapter(mContext, R.layout.cv10_web_list_item, list));
				break;
			case TYPE_BOOKMARK:
				mBookMarkListView.setAdapter(new WebListAdapter(mContext, R.layout.cv10_web_list_item, list));
				break;
		}
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

			// Relies on tab index and list order matching: tab 0 recommend, tab 1 history, tab 2
			// bookmarks.
			ListView listView = mListViews.get(mTabHost.getCurrentTab());

			ListItem listItem = null;
			// The position is checked against the adapter's count before the item is read.
			if ((listView != null) && (listView.getAdapter() != null) && (listView.getAdapter().getCount() > position)) {
				listItem = (ListItem) listView.getAdapter().getItem(position);
			}

			if (listItem != null) {
				mUserTitle.setText(listItem.title);
				mUserUrl.setText(listItem.url);

				// Both flags are set directly because setText fires the text watcher, which
				// updates only the focused field's flag.
				mIsTitleEmpty = mIsUrlEmpty = false;

				updateOkBntVisibility();
			}

		}
	};

	/**
	 * Fields are package-visible and favicon is mutable, so updateRecommendUrls can attach icons
	 * to items already held by the adapter.
	 */
	public class ListItem {
		String title;
		String url;
		byte[] favicon = null;

		ListItem(String title, String url, byte[] favicon) {
			this.title = title;
			this.url = url;
			this.favicon = favicon;
		}
	}

	private class ListItemViewHolder {
		TextView titleView;
		TextView urlView;
		ImageView faviconView;
	}

	/**
	 * Keeps its own reference to the list it was built from, and getView reads items from that
	 * reference.
	 */
	private class WebListAdapter extends ArrayAdapter<ListItem> {
		List<ListItem> items;

		public WebListAdapter(Context context, int viewResourceId, List<ListItem> items) {
			super(context, viewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemViewHolder viewHolder;
			// New rows are inflated once and their child views are cached in a holder stored as
			// the view tag; recycled rows reuse that holder.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.cv10_web_list_item, parent, false);

				viewHolder = new ListItemViewHolder();
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.list_title);
				viewHolder.urlView = (TextView) convertView.findViewById(R.id.list_url);
				viewHolder.faviconView = (ImageView) convertView.findViewById(R.id.list_fav);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ListItemViewHolder) convertView.getTag();
			}

			ListItem item = items.get(position);
			viewHolder.titleView.setText(item.title); // set title
			viewHolder.urlView.setText(item.url); // set url

			byte[] imageByte = item.favicon; 
			boolean imageVisible = false;
			if (imageByte != null) {
				try { // exception 발생시 기본 아이콘 보이게
					// An exception while decoding is caught, so the default icon is shown instead.
					Bitmap favImageBitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
					viewHolder.faviconView.setImageBitmap(favImageBitmap);

					imageVisible = true;

				} catch (Exception e) {
				}
			}
			// Items with no favicon bytes, or whose decode threw, get the default bookmark icon,
			// so a recycled row never keeps the previous row's image.
			if (!imageVisible)
				viewHolder.faviconView.setImageResource(R.drawable.cv10_web_bookmark_icon_dafault_list);
			return convertView;
		}
	}

	/**
	 * The icon download runs off the main thread. The fragment learns of new icons only through
	 * the "com.cysanix.card.webview.icondown" receiver.
	 */
	public class AsyncTaskDownloadIcons extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// A new favicon table is created over the fragment context, and downloadFavicons runs
			// on the task's worker thread.
			RecommendFaviconTable iconDownloader = new RecommendFaviconTable(mContext);
			iconDownloader.downloadFavicons();
			return null;
		}

	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			// A missing index extra yields -1, which makes updateRecommendUrls scan no positions
			// but still redraw the list.
			int index = intent.getIntExtra("index", -1);
			updateRecommendUrls(index);
		}
	};

	@Override
	public void onDetach() {
		// Unregisters the receiver that onAttach registered, before the base fragment detaches.
		this.mActivity.unregisterReceiver(mReceiver);
		super.onDetach();
		if (mOperator != null)
			mOperator.onContentsDetached();
	}

	/**
	 * Bundles what the static addCard needs, so a card can be added with no fragment instance;
	 * callers outside this class fill it through the setters.
	 */
	public static class Param {
		private Context context;
		private CardContractManager cardContractManager;
		private CardDataHelper cardDataHelper;
		private CardViewerOperator operator;
		private long homeId;

		public void setCardViewerOperator(CardViewerOperator operator) {
			this.operator = operator;
		}

		public void setContext(Context context) {
			this.context = context;
		}

		public void setCardDataHelper(CardDataHelper cardDataHelper) {
			this.cardDataHelper = cardDataHelper;
		}

		public void setCardContractManager(CardContractManager cardContractManager) {
			this.cardContractManager = cardContractManager;
		}

		public void setHomeId(long homeId) {
			this.homeId = homeId;
		}
	}

	/**
	 * Copies this fragment's operator, context, helpers and home id into a Param, adds the card,
	 * then leaves the screen with onBackPressed.
	 */
	public void addCard(String title, String url) {
		Param param = new Param();
		param.operator = mOperator;
		param.context = mContext;
		param.cardDataHelper = mCardDataHelper;
		param.cardContractManager = mCardContractManager;
		param.homeId = mHomeId;
		addCard(param, title, url);
		this.onBackPressed();
	}

	public static void addCard(Param param, String title, String url) {

		String cardContextId = param.cardDataHelper.getCardContextId(param.homeId, CardDataHelper.WEB_CARD_CONTEXT, url.substring(url.indexOf("://") + 3) + "0");

		int k = 0;
		// While a card with that id already exists for the home, the counter is raised and the id
		// rebuilt, giving "abc1", "abc2" and so on; the rebuild calls getCardContextId without the
		// home id.
		while (param.cardContractManager.hasCard(param.homeId, cardContextId)) {
			cardContextId = param.cardDataHelper.getCardContextId(CardDataHelper.WEB_CARD_CONTEXT, url.substring(url.indexOf("://") + 3) + ++k);
		}

		HashMap<String, String> localHashMap1 = new HashMap<String, String>();
		localHashMap1.put(param.context.getResources().getString(R.string.contents_web_cardname_kr), param.context.getResources().getString(R.string.contents_web_cardname_en));

		HashMap<String, Object> cardData = new HashMap<String, Object>();
		cardData.put("title", title);
		cardData.put("url", url);

		// The home id is passed in the bundle along with the card data that holds the title and
		// URL.
		Bundle bundle = new Bundle();
		bundle.putLong("home_id", param.homeId);

		param.cardDataHelper.addInternalCard(cardContextId, cardData, title, bundle);

		HashMap<String, String> flurryParams = new HashMap<String, String>(1);
		flurryParams.put("WebViewCard_Edit_Url", url);
		WebViewEventTracker.logEvent(param.context, "WebViewCard_Edit_Url", flurryParams);
	}
}
