/*
 * Lists server notices page by page and tracks which ones the user has read. onCreate loads
 * per-index read flags from the private file "notice.sav", records the last check date and starts
 * a NoticeFetchTask. The task posts the page request off the UI thread, flattens the JSON reply
 * into a string map and stores the notice array in the shared noticeArray field, which
 * onTaskComplete parses into notices on the UI thread. Scrolling to the end fetches the next page,
 * tapping a row marks it read and opens the detail screen, and onDestroy writes the flags back.
 */
package com.cysanix.launcher.usersettings;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.util.EventTracker;
import com.cysanix.launcher.util.TrackedActivity;
import com.cysanix.launchersupport.marketsupport.MarketType;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListActivity extends TrackedActivity implements OnScrollListener,
		TaskCallback<HashMap<String, String>> {
	public static final String EXTRA_NOTICE_LATEST_UPDATE_DATE = "notice.latestupdatdate";
	/**
	 * Notices registered more than this long ago, 604,800,000 ms, count as read.
	 */
	public static final long READ_VALID_DURATION = TimeUnit.DAYS.toMillis(7);
	private ArrayList<NoticeItem> notices;
	private ListView listView;
	private NoticeAdapter adapter;
	/**
	 * True from a fetch request until its onTaskComplete; it blocks a second page request while
	 * one is in flight.
	 */
	private boolean loading;
	/**
	 * Total notices on the server as reported by the last reply; paging stops once notices holds
	 * this many.
	 */
	private int totalCount;
	// one read flag per notice index, persisted in "notice.sav"
	private byte[] readFlags;
	private int selectedIndex;
	/**
	 * Set by parseJson on the background thread and read in onTaskComplete on the UI thread; it
	 * holds the latest reply's notice array.
	 */
	private JSONArray noticeArray;
	private int pageNum;
	private String language;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readFlags = new byte[8192];
		selectedIndex = -1;
		notices = new ArrayList<NoticeItem>();
		setContentView(R.layout.preference_notice_list_layout);
		// Only when Utilities.isLocaleKorea returns true, a help link is added at the right of the
		// action bar, 10 dp from the edge.
		if (Utilities.isLocaleKorea(this)) {
			ActionBar actionBar = getActionBar();
			TextView helpView = (TextView) View.inflate(this, R.layout.notice_title_textview, null);
			helpView.setText(R.string.setting_about_help_title);
			helpView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String helpUrl = Locale.getDefault().equals(Locale.KOREA) ?
							"http://m.help-blog.example/PostList.nhn?blogId=helpdesk&categoryNo=1"
							: "http://m.support.example/mobile/en/help.html";
					// Without an app to handle the view intent, the tap only logs the exception.
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(helpUrl));
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			});
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			float padding = 10 * getResources().getDisplayMetrics().density;
			params.rightMargin = (int)padding;
			actionBar.setCustomView(helpView, params);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		loading = true;
		pageNum = 1;
        language = Utilities.getLanguage();

		listView = (ListView) findViewById(R.id.notice_list_view);
		adapter = new NoticeAdapter(this);
		listView.setOnScrollListener(this);
		listView.setAdapter(adapter);

		loadReadFlags();

		Intent intent = getIntent();
		if (intent != null) {
			selectedIndex = (int) intent.getLongExtra(NoticeDetailActivity.EXTRA_NOTICE_IDX, -1);
			Long latestUpdateDate = intent.getLongExtra(EXTRA_NOTICE_LATEST_UPDATE_DATE, 0);
			// Coming back from a notice, the stored check date only moves forward; opened fresh,
			// it is overwritten with the extra, which is 0 when absent.
			if (selectedIndex > -1) {
				long lastCheck = Gestures.Settings2.getSettingPreferences(NoticeListActivity.this).getLong("notice.last.check.date", 0);
				if (latestUpdateDate > lastCheck) {
					saveLastCheckDate(latestUpdateDate);
				}
			} else {
				saveLastCheckDate(latestUpdateDate);
			}
		}

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NoticeItem item = adapter.getItem(position);
				String url = item.noticeUrl;

				// Only indexes 0 to 8191 have a read flag.
				int index = (int) item.index;
				Intent intent = new Intent(getBaseContext(), NoticeDetailActivity.class);
				intent.putExtra(NoticeDetailActivity.EXTRA_NOTICE_TITLE, item.title);
				intent.putExtra(NoticeDetailActivity.EXTRA_NOTICE_DATE, item.registerDate);
				intent.putExtra(NoticeDetailActivity.EXTRA_NOTICE_URL, url);

				// A notice that is already flagged or lies outside the flag range is left as is;
				// otherwise every loaded item with that index is marked read, so the adapter shows
				// it as read on resume.
				if (index >= 0 && index < readFlags.length && readFlags[index] != 1) {
					readFlags[index] = 1;
					for (int i = 0; i < notices.size(); i++) {
						NoticeItem notice = notices.get(i);
						if (index == notice.index) {
							notice.isRead = true;
						}
					}
				}

				startActivity(intent);
				sendStatistics(index);

            }
        });
		loadNotices();

        setLogEventForStart("Notice");
        EventTracker.sendEvent(this, "Notice");
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		saveReadFlags();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Rebinds the list on every resume, so rows marked read before the detail screen opened
		// are redrawn.
		adapter.setData(notices);
		super.onResume();
	}

	@Override
	public void onTaskComplete(HashMap<String, String> result, Object task) {
		// A null result means the request failed or had no body; only loading is cleared.
		if (result != null) {
			try {
				int resultCode = Integer.valueOf(result.get("resultCode"));
				// A resultCode of 0 shows a toast but parsing still goes on; a missing or
				// non-numeric code or count throws NumberFormatException, which skips the page.
				if (resultCode == 0) {
					Utilities.showToast(NoticeListActivity.this, "Protocol error", Toast.LENGTH_SHORT).show();
				}
				totalCount = Integer.valueOf(result.get("totalCount"));
				if (totalCount > 0 && noticeArray != null) {
					parseNotices(noticeArray);
					markNoticeRead(notices);
					adapter.setData(notices);
					// For example, after page 1 is parsed, pageNum becomes 2 for the next request
					// triggered by scrolling.
					pageNum++;
				} else {
					Utilities.showToast(NoticeListActivity.this, R.string.notice_toast_no_post,
							Toast.LENGTH_SHORT).show();
				}
			} catch (NumberFormatException e) {
			}
		}
		loading = false;
	}

	/**
	 * Marks the notice whose index came in the launching intent as read; the item flag is set for
	 * any match, the flag byte only for indexes below 8192.
	 */
	private void markNoticeRead(ArrayList<NoticeItem> notices) {
		Intent intent = getIntent();
		if (intent != null) {
			long idx = intent.getLongExtra(NoticeDetailActivity.EXTRA_NOTICE_IDX, -1);
			if (idx > -1) {
				for (NoticeItem notice : notices) {
					if (notice.index == idx) {
						notice.isRead = true;
						if (idx < readFlags.length) {
							readFlags[(int) idx] = 1;
						}
					}
				}
			}
		}
	}

	private void loadNotices() {
		loading = true;
		// Each call requests the page held in pageNum, at a path under the server domain that
		// Utilities returns.
		String url = Utilities.getServerDomain(this) + "/notice/getNoticeList";
		new NoticeFetchTask(this).execute(url);
	}

	private void saveLastCheckDate(long date) {
		SharedPreferences.Editor editor = Gestures.Settings2.getSettingPreferences(NoticeListActivity.this).edit();
		editor.putLong("notice.last.check.date", date);
		editor.commit();
	}

	/**
	 * Appends one NoticeItem per array entry to notices. A set flag makes an item read; otherwise
	 * the notice selected from the detail screen, or one older than READ_VALID_DURATION, is marked
	 * read and its flag is set so it stays read later. For example, an unflagged notice registered
	 * 10 days ago becomes read and its byte becomes 1. Indexes outside 0 to 8191 are parsed as
	 * unread.
	 */
	private void parseNotices(JSONArray array) {
		try {
			final int count = array.length();
			long now = System.currentTimeMillis();

			for (int i = 0; i < count; i++) {
				NoticeItem item = new NoticeItem();
				item.index = array.getJSONObject(i).getLong("idx");
				item.title = array.getJSONObject(i).getString("title");
				item.noticeUrl = array.getJSONObject(i).getString("noticeUrl");
				item.registerDate = array.getJSONObject(i).getLong("registerDate");
				item.updateDate = array.getJSONObject(i).getLong("updateDate");

				int index = (int) item.index;
				if (item.index >= 0 && item.index < readFlags.length) {
					if (readFlags[index] == 1) { // if it was read.
						item.isRead = true;
					} else {
						if (selectedIndex > -1 && selectedIndex == index) {
							item.isRead = true;
							readFlags[index] = 1;
						} else if (now - item.registerDate > READ_VALID_DURATION) {
							item.isRead = true;
							readFlags[index] = 1;
						} else {
							item.isRead = false;
						}
					}
				} else {
					item.isRead = false;
				}

				notices.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	private void loadReadFlags() {
		try {
			FileInputStream fs = openFileInput("notice.sav");
			try {
				// One read fills at most the 8192-byte array; a shorter file leaves the remaining
				// flags at 0.
				fs.read(readFlags);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			// With no saved file, every notice starts unread apart from the age and selection
			// rules in parseNotices.
			Arrays.fill(readFlags, (byte) 0);
			e.printStackTrace();
		}
	}

	private void saveReadFlags() {
		try {
			// Mode 0 is private mode and replaces the whole file with the current 8192 flags.
			FileOutputStream fs = getBaseContext().openFileOutput("notice.sav", 0);
			try {
				fs.write(readFlags);
			} finally {
				fs.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public class NoticeFetchTask extends AsyncTask<String, Integer, HashMap<String, String>> {
		private TaskCallback<HashMap<String, String>> callback;

		public NoticeFetchTask(TaskCallback<HashMap<String, String>> callback) {
			this.callback = callback;
		}

		@Override
		protected HashMap<String, String> doInBackground(String... url) {
			return request(url);
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			deliverResult(result);
		}

		protected HashMap<String, String> request(String... url) {
			String serverURL = url[0];
			HttpResponse response;
			HttpEntity entity;
			HashMap<String, String> result = null;
			HttpClient defaultHttpClient = null;

			try {
				defaultHttpClient = new DefaultHttpClient();
				HttpParams params = defaultHttpClient.getParams();
				// Connecting and waiting for data both give up after 3 seconds; the exception is
				// caught below and the method returns null.
				int timeoutMillis = 3000;
				HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
				HttpConnectionParams.setSoTimeout(params, timeoutMillis);
				HttpPost httpPost = new HttpPost(serverURL);
				List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
				urlParameters.add(new BasicNameValuePair("lang", language));
				urlParameters.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
				// Pages hold 12 notices; the server is asked for page pageNum in the current
				// language and market type.
				urlParameters.add(new BasicNameValuePair("pageSize", String.valueOf(12)));
				urlParameters.add(new BasicNameValuePair("marketType", MarketType.getCurrentMarket(NoticeListActivity.this).getTypeInitial()));

				httpPost.setEntity(new UrlEncodedFormEntity(urlParameters, "UTF-8"));

				response = defaultHttpClient.execute(httpPost);
				entity = response.getEntity();
				if (entity != null) {
					String retSrc = EntityUtils.toString(entity);
					JSONObject json = new JSONObject(retSrc);
					result = new HashMap<String, String>();
					parseJson(json, result);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (defaultHttpClient != null) {
					defaultHttpClient.getConnectionManager().shutdown();
				}
			}

			return result;
		}

		// flattens nested objects into the map and keeps the notice list aside
		private void parseJson(JSONObject json, HashMap<String, String> map) {
			Iterator<String> iter = json.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				// The array is also put into the map as its JSON text, since only JSONObject
				// values are recursed into.
				if (key.equals("noticeList")) {
					try {
						noticeArray = json.getJSONArray("noticeList");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				try {
					Object value = json.get(key);
					if (value instanceof JSONObject) {
						// Nested keys go into the same map, so a nested key can overwrite an outer
						// one of the same name, depending on iteration order.
						parseJson((JSONObject) value, map);
						continue;
					}
					map.put(key, value.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		protected void deliverResult(HashMap<String, String> result) {
			callback.onTaskComplete(result, this);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last row is visible: with 12 rows and 8 visible, firstVisibleItem 4 meets
		// 4 >= 12 - 8. An empty list never triggers a fetch, so the first page comes from
		// onCreate.
		if (firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount != 0) {
			if (!loading) {
				// Stops once every server notice is loaded.
				if (notices.size() < totalCount) {
					loadNotices();
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	private void sendStatistics(int index) {
		try {
			// The callback only logs the server's resultCode; any exception from creating or
			// starting the sender is caught and logged.
			StatisticsSender statisticsSender = new StatisticsSender(-1, "NOTICE", index,
					new TaskCallback<HashMap<String, String>>() {
						@Override
						public void onTaskComplete(HashMap<String, String> result, Object task) {
							if (result != null) {
								Log.d("NoticeListActivity", "statistics result="
										+ result.get("resultCode"));
							}
						}
					});
			statisticsSender.setLangParam(Utilities.getLanguage());
			statisticsSender.execute(
					Utilities.getServerDomain(NoticeListActivity.this)
							+ "/statistics/insertStatisticsData");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public static class NoticeItem {
        /**
         * The server-side idx, which is also the position in readFlags when it lies in 0 to 8191.
         */
        public long index;
        public String title;
        public String noticeUrl;
        public long registerDate;
        public long updateDate;
        public boolean isRead;
    }
}
