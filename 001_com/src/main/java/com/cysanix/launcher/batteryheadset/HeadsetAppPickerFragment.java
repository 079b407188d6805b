/*
 * Lets the user pick up to five launcher apps, shown in two grids. The first grid holds recorded,
 * recommended and media apps; the second holds every launcher activity. An AsyncTask started in
 * onActivityCreated fills usageItems and allItems off the UI thread, builds icons, then loads both
 * adapters, resizes the grids and dismisses a progress dialog. Clicks in either grid go to
 * onListItemClick, which updates the shared selectedItems list and mirrors the check state into
 * the other grid by comparing launch-intent URI strings. saveResult writes the selection to shared
 * preferences, and getTopRecommendIntent offers the same ranking statically without the fragment.
 */
package com.cysanix.launcher.batteryheadset;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.cysanix.launcher.R;
import com.cysanix.launcher.util.AppEventTracker;

import java.io.File;
import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class HeadsetAppPickerFragment extends Fragment {

	private final String tag = "HeadsetAppPickerFragment";
	/**
	 * Bound to R.id.dialog_widget_grid and filled from usageItems; resolved lazily by
	 * initListViews.
	 */
	private AbsListView usageListView;
	private ListAdapter listAdapter;
	/**
	 * Bound to R.id.dialog_widget_grid_all and filled from allItems.
	 */
	private AbsListView allListView;
	private ListAdapter list2Adapter;
	
	/**
	 * Shared by both grids, so clicks in either grid arrive at onListItemClick with the grid as
	 * the first argument.
	 */
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			onListItemClick((AbsListView)parent, view, position, id);
		}
	};
	/**
	 * Holds only apps that have a key in buildUsageCounts, each carrying that key's value as its
	 * count.
	 */
	private ArrayList<LaunchItemInfo> usageItems = new ArrayList<LaunchItemInfo>();
	/**
	 * Holds every launcher activity, sorted by title after the checked items.
	 */
	private ArrayList<LaunchItemInfo> allItems = new ArrayList<LaunchItemInfo>();
	
	/**
	 * Zero or less means the default layout headset_app_grid is inflated.
	 */
	private int layoutId;
	// 현재 선택된 앱 목록
	private ArrayList<LaunchItemInfo> selectedItems = new ArrayList<LaunchItemInfo>();
	/**
	 * Taken from the host activity and used to convert the 85-per-row grid height into pixels.
	 */
	private float density;
	/**
	 * Shown in onPreExecute and dismissed on the first layout pass of allListView after loading.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Takes effect only if called before onCreateView inflates the layout.
	 */
	public void setLayoutId(int resourceId) {
		layoutId = resourceId;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Requires a HeadsetAppPickerActivity host; any other activity makes this cast throw
		// ClassCastException.
		density = ((HeadsetAppPickerActivity)getActivity()).getDensity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(layoutId>0? layoutId : R.layout.headset_app_grid, container, false);
		return view;
	}
	
	/**
	 * Both list getters resolve the grids on first use, so they throw IllegalStateException if
	 * called before onCreateView has returned a view.
	 */
	public AbsListView getListView() {
		initListViews();
		return usageListView;
	}
	
	public AbsListView getList2View() {
		initListViews();
		return allListView;
	}
	
	/**
	 * The adapter is applied at once only when the grid has already been resolved; otherwise it is
	 * just stored.
	 */
	public void setListAdapter(ListAdapter listAdapter) {
		this.listAdapter = listAdapter;
		if (usageListView != null) {
			usageListView.setAdapter(listAdapter);
		}
	}
	public void setList2Adapter(ListAdapter listAdapter) {
		this.list2Adapter = listAdapter;
		if (allListView != null) {
			allListView.setAdapter(listAdapter);
		}
	}
	
	/**
	 * Runs its lookup once, keyed on usageListView being null, and resolves both grids together;
	 * either id missing or not an AbsListView throws.
	 */
	private void initListViews() {
		if (null == usageListView) {
			View root = getView();
			if (null == root) {
				throw new IllegalStateException(
						"Content view not yet created");
			}
			View rawListView = root.findViewById(R.id.dialog_widget_grid);
			if (!(rawListView instanceof AbsListView)) {
				throw new RuntimeException(
						"AbsListView must be given");
			}
			usageListView = (AbsListView) rawListView;
			usageListView.setOnItemClickListener(itemClickListener);
			
			View rawList2View = root.findViewById(R.id.dialog_widget_grid_all);
			if (!(rawList2View instanceof AbsListView)) {
				throw new RuntimeException(
						"AbsListView must be given");
			}
			allListView = (AbsListView) rawList2View;
			allListView.setOnItemClickListener(itemClickListener);
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	/**
	 * Toggling is allowed when the tapped item is already checked or fewer than five are selected.
	 * For example, with five selected, tapping an unchecked app leaves the selection unchanged. In
	 * that case, syncItemChecked writes the still-false state back into both grids, undoing any
	 * check mark a multiple-choice grid set on the tap.
	 */
	public void onListItemClick(AbsListView l, View v, int position, long id) {
		LaunchItemInfo item = (LaunchItemInfo) l.getItemAtPosition(position);

		if (item.haveToBeChecked || selectedItems.size() < 5) {
			item.haveToBeChecked = !item.haveToBeChecked;
			if (item.haveToBeChecked) {
				selectedItems.add(item);
			} else {
				selectedItems.remove(item);
			}
			syncItemChecked(item);		// 두 리스트의 체크박스 상태를 동일하게 한다.
			
			AppIconUtils.LOGI(tag, "현재 선택된 아이템 개수: " + selectedItems.size());
		} else {
			syncItemChecked(item);
		}
	}
	/**
	 * Matches items by their launch-intent URI rather than by position, because the same app sits
	 * at different positions in the two grids. Every matching row in both adapters gets the item's
	 * flag and check state.
	 */
	private void syncItemChecked(LaunchItemInfo item) {
		// Uses the same flags and toUri(0) form as loadAppList, buildUsageCounts and saveResult,
		// so the strings compare equal.
		String targetIntent = AppIconUtils.makeIntentFromComponentName(item.cn, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED).toUri(0);
		
		// grid_widget 동기화
		for (int i = 0; i < listAdapter.getCount(); i++) {
			LaunchItemInfo info = (LaunchItemInfo)listAdapter.getItem(i);
			String currIntent = AppIconUtils.makeIntentFromComponentName(info.cn, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED).toUri(0);
			if (targetIntent.equals(currIntent)) {
				info.haveToBeChecked = item.haveToBeChecked;
				getListView().setItemChecked(i, item.haveToBeChecked);
			}
		}
		
		// grid_widget2 동기화
		for (int i = 0; i < list2Adapter.getCount(); i++) {
			LaunchItemInfo info = (LaunchItemInfo)list2Adapter.getItem(i);
			String currIntent = AppIconUtils.makeIntentFromComponentName(info.cn, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED).toUri(0);
			if (targetIntent.equals(currIntent)) {
				info.haveToBeChecked = item.haveToBeChecked;
				getList2View().setItemChecked(i, item.haveToBeChecked);
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		// Replaces the listener set by initListViews on this grid; both paths end in
		// onListItemClick.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick(getListView(), view, position, id);
			}
		});

		// Both adapters start before the background load and receive their items in onPostExecute.
		usageAdapter = new HeadsetAppListAdapter(getActivity(), usageItems, getListView(), 5);
		setListAdapter(usageAdapter);
		allAdapter = new HeadsetAppListAdapter(getActivity(), allItems, getList2View(), 5);
		setList2Adapter(allAdapter);
		
		// The order is fixed: onPreExecute shows the dialog on the UI thread, doInBackground
		// builds and sorts the lists and decodes icons, and onPostExecute pushes everything into
		// the views.
		new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				Context context = getActivity();
				// A detached fragment has no activity, so loading is skipped and onPostExecute
				// runs with the lists as they were.
				if (context == null) {
					return null;
				}
				
				// loadAppList must run first, because the sort in loadAppsData relies on the count
				// and check fields it sets.
				loadAppList();
				loadAppsData();

				// Icons are decoded here, off the UI thread; a null drawable leaves the item's
				// icon null.
				PackageManager packageManager = context.getPackageManager();
				for (int i=0; i < usageItems.size(); i++) {
					LaunchItemInfo info = usageItems.get(i);
					Drawable icon = info.ri.loadIcon(packageManager);
					info.icon = icon != null? AppIconUtils.createIconBitmap(icon, context) : null;
				}
				for (int i=0; i < allItems.size(); i++) {
					LaunchItemInfo info = allItems.get(i);
					Drawable icon = info.ri.loadIcon(packageManager);
					info.icon = icon != null? AppIconUtils.createIconBitmap(icon, context) : null;
				}
				return null;
			}
			@Override
			protected void  onPreExecute() {
				progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.common_msg_wait));
			}
			@Override
			protected void onPostExecute(Void result) {
				// Check state is restored by each item's index in its list, which matches the grid
				// position only if the adapter keeps the list order.
				for (LaunchItemInfo launchItemInfo : usageItems) {
					if (launchItemInfo.haveToBeChecked)
						getListView().setItemChecked(usageItems.indexOf(launchItemInfo), true);
				}
				for (LaunchItemInfo launchItemInfo : allItems) {
					if (launchItemInfo.haveToBeChecked)
						getList2View().setItemChecked(allItems.indexOf(launchItemInfo), true);
				}
				usageAdapter.addAll(usageItems);
				usageAdapter.notifyDataSetChanged();
				allAdapter.addAll(allItems);
				allAdapter.notifyDataSetChanged();
				
				updateGridViewHeight();
				
				// updateGridViewHeight() 작업이 완료될 때까지 대기
				allListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top,
							int right, int bottom, int oldLeft, int oldTop,
							int oldRight, int oldBottom) {
						// Runs on the first layout change after updateGridViewHeight, then
						// unregisters itself so the dialog is dismissed once.
						progressDialog.dismiss();
						allListView.removeOnLayoutChangeListener(this);
					}
				});
			}
		}.execute();
	}
	
	/**
	 * The row count is ceil(count / 4), each row 85 units scaled by density. For example, 10 apps
	 * give (10 + 3) / 4 = 3 rows, which is 510 px at density 2. The full grid gets 150 px extra.
	 * Both grids need LinearLayout parents, or the casts throw.
	 */
	public void updateGridViewHeight() {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getListView().getLayoutParams();
		layoutParams.height = (int) (((usageAdapter.getCount() + 3) / 4) * 85 * density);
		getListView().setLayoutParams(layoutParams);
		
		LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) getList2View().getLayoutParams();
		layoutParams2.height = (int) (((allAdapter.getCount() + 3) / 4) * 85 * density + 150);
		getList2View().setLayoutParams(layoutParams2);
	}
	private HeadsetAppListAdapter usageAdapter;
	private HeadsetAppListAdapter allAdapter;

	@Override
	public void onResume() {
		super.onResume();
		// Logs a page-view event on every resume, not only the first.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Earphone Manger", "EpMngr setting app pick page view");
		AppEventTracker.logEvent(getActivity(), "Earphone Manger", params);
	}
	
	/**
	 * Order matters: buildUsageCounts gives earlier entries higher negative counts, and
	 * getTopRecommendIntent takes them first. Packages with no launch intent are skipped in both.
	 */
	public static final String[] RECOMMENDED_PACKAGES = new String[] {
		// 음악 어플리케이션
		"com.iloen.melon",				// 멜론
		"com.neowiz.android.bugs",		// 벅스
		"com.nhn.android.music",		// 네이버뮤직
		"com.ktmusic.geniemusic",		// 지니뮤직
		"com.soribada.android",			// 소리바다
		"com.mnet.app",					// 엠넷
		"com.samsung.radio",			// 삼성 라디오
		"com.kakao.music",				// 카카오뮤직
		"com.estsoft.alsong",
		"com.beatpacking.beat",			// 비트
		
		// 동영상
		"kr.co.nowcom.mobile.afreeca",	// Afreeca
		"com.skb.btvmobile",
		"com.skt.skaf.A000VODBOX",
		"com.google.android.youtube",
		"com.netflix.mediaclient",

		"com.sec.android.app.music",
		"com.samsung.android.videolist",
		"com.samsung.video",
		
		"com.gretech.gomplayerko", // Gom player
		"com.kmplayer", // KM player
		"com.maxmpz.audioplayer", // Power amp. Music player
		"com.mxtech.videoplayer.ad", // Mx 동영상 플레이어
		"com.mxtech.videoplayer.pro", // Mx 동영상 플레이어 프로
		"com.skplanet.hotzil.product", // HOTZIL
		
		
		"com.hulu.plus", // Hulu Plus
		"com.imdb.mobile", // IMDb
		
		"com.gretech.gomtv", // GOM tv
		"com.gomtv.gomaudio", "com.nhn.android.navertv", // Naver TV
		"com.nhn.android.naverplayer", // 네이버 플레이어
		"net.daum.android.tvpot", // 다음 tvpot
		"skplanet.musicmate", // skplanet musicmate
		// 라디오, TV
		"com.omnitel.android.dmb",
		"com.kt.otv", // olleh tv
		"net.cj.cjhv.gs.tving", // tving
		
		//전화
		"com.skt.prod.dialer", // SKT 전화
		"com.skt.prod.phone",
		"com.skt.prod.tphonelite",
		};
	
	private void loadAppList() {
		usageItems.clear();
		allItems.clear();
		// Clearing all three lists lets a repeated load start fresh instead of appending
		// duplicates.
		selectedItems.clear();
		
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		final PackageManager packageManager = getActivity().getPackageManager();
		
		// 이전에 등록해 둔 앱들이 있으면 ...
		String selectedStrings[] = AppPickPreference.getSelectedApps(getActivity());
		
		List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
		
		HashMap<String, Integer> usageCounts = buildUsageCounts();
		
		// Collects the package name of every launcher activity for the title-alias lookup below.
		HashSet<String> alarmPackages = new HashSet<String>(); 
		for (ResolveInfo app : apps) {
			LaunchItemInfo info = new LaunchItemInfo();
			info.title = app.loadLabel(packageManager);
			if (info.title == null) {
				info.title = app.activityInfo.name;
			}
			
			info.ri = app;
			info.cn = new ComponentName(app.activityInfo.packageName, app.activityInfo.name);
			alarmPackages.add(app.activityInfo.packageName);
			String titleIntent = AppIconUtils.makeIntentFromComponentName(info.cn, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED).toUri(0);

			// Only the first five saved URIs are matched, and each one's index becomes
			// haveToBeCheckedOrder. For example, with saved "A|B", B gets order 1 and stays after
			// A in both comparators.
			for (int i = 0; i < Math.min(selectedStrings.length, 5); i++) {
				if (titleIntent.equals(selectedStrings[i])) {
					info.haveToBeChecked = true;
					info.haveToBeCheckedOrder = i;
					selectedItems.add(info);
				}
			}

			// The same LaunchItemInfo object goes into allItems and, when it has a usage key, into
			// usageItems.
			allItems.add(info);
			
			// 사용 기록, 추천 목록 또는 미디어 목록에 있는 항목만 추린다.
			if (usageCounts.containsKey(titleIntent)) {
				// A count of 0 or more comes from usage records, -1, -2 and so on mark recommended
				// apps, and Integer.MIN_VALUE marks media apps.
				info.count = usageCounts.get(titleIntent);
				usageItems.add(info);
			}
		}
		
		// set titleAlias
		HashMap<String, String> titleAliases = com.cysanix.launcher.datasource.db.CategoryDatabase.getInstance().getTitleAliases(alarmPackages);
		// Aliases are keyed by package name; packages without an entry get a null alias.
		if (titleAliases != null) {
			for (LaunchItemInfo info : allItems) {
				info.titleAlias = titleAliases.get(info.cn.getPackageName());
			}
		}
		// All selected items are checked, so this orders them by haveToBeCheckedOrder, and
		// saveResult writes them back in their saved order.
		Collections.sort(selectedItems, titleComparator);
	}

	// 1. 현재 설치된 어플리캐이션만을 가져온다.
	// 2. 추천어플리캐이션이 있으면 추가
	// 3. 미디어 재생 어플을 추가
	private HashMap<String, Integer> buildUsageCounts() {
		PackageManager packageManager = getActivity().getPackageManager();
		
		Cursor cursor = HeadsetUsageDatabase.getInstance(getActivity()).selectRecords();
		HashMap<String, Integer> intentMap = new HashMap<String, Integer>();

		// A record is kept only if its intent URI parses and its package is still installed.
		if (cursor != null && cursor.getCount() > 0) {
			try {
				do {
					String intent = cursor.getString(cursor.getColumnIndex("intent"));
					try {
						String moreIntent = intent;
						Intent sIntent = Intent.parseUri(moreIntent, 0);
						// Throws NameNotFoundException for an uninstalled package; the continue
						// inside a do-while still evaluates moveToNext, so the scan advances.
						packageManager.getPackageInfo(sIntent.getComponent().getPackageName(), 0);
					} catch (URISyntaxException e) {
						e.printStackTrace();
						continue;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						continue;
					}
					
					// If one intent appears in several rows, the last row's usage value wins.
					intentMap.put(intent, cursor.getInt(cursor.getColumnIndex("usage")));
				} while (cursor.moveToNext());
			} catch (Exception e) {
				// Any other failure ends the scan, keeping the entries gathered so far; the cursor
				// is closed either way.
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		} else if (cursor != null) {
			cursor.close();
		}
		
		// 추천 리스트 추가
		int nextInt = -1;
		// Recommended apps get -1, -2 and so on in array order, ranking them after recorded apps
		// that have non-negative counts and keeping their array order among themselves.
		for (String packageName : RECOMMENDED_PACKAGES) {
			// Returns null when the package is not installed or has no launcher activity.
			Intent intent = packageManager.getLaunchIntentForPackage(packageName);
			if (intent != null) {
				String activityName = intent.getComponent().getClassName();
				ComponentName cn = new ComponentName(packageName, activityName);
				
				String intentString = AppIconUtils.makeIntentFromComponentName(cn, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED).toUri(0);
				// An existing entry from the usage records keeps its real count.
				if (!intentMap.containsKey(intentString)) {
					intentMap.put(intentString, nextInt);
					nextInt--;
				}
			}
		}
		
		// 미디어 리스트 추가
		List<ResolveInfo> mediaApp = getMediaResolveInfo(getActivity());
		// Media apps missing from both earlier sources get Integer.MIN_VALUE, so usageComparator
		// puts them last.
		for (ResolveInfo app : mediaApp) {
			String packageName = app.activityInfo.packageName;
			Intent mintent = packageManager.getLaunchIntentForPackage(packageName);
			if (mintent != null) {
				String activityName = mintent.getComponent().getClassName();
				ComponentName cn = new ComponentName(packageName, activityName);
				
				String intentString = AppIconUtils.makeIntentFromComponentName(cn, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED).toUri(0);
				if (!intentMap.containsKey(intentString)) {
					intentMap.put(intentString, Integer.MIN_VALUE);
				}
			}
		}
		
		return intentMap;
	}
	/**
	 * Returns at most maxCount launch-intent URIs, using recorded usage first, then recommended
	 * packages, then media players. For example, with maxCount 5, two valid records and many
	 * recommended apps installed, the result is those two plus the first three installed
	 * recommended apps. The size check follows each add, so one valid record is returned even when
	 * maxCount is zero.
	 */
	public static ArrayList<String> getTopRecommendIntent(Context con, int maxCount) {
		ArrayList<String> ret = new ArrayList<String>();
		
		// 사용량 기록 리스트
		PackageManager packageManager = con.getPackageManager();
		
		Cursor cursor = HeadsetUsageDatabase.getInstance(con).selectRecords();

		if (cursor != null && cursor.getCount() > 0) {
			try {
				do {
					String intent = cursor.getString(cursor.getColumnIndex("intent"));
					try {
						String moreIntent = intent;
						Intent sIntent = Intent.parseUri(moreIntent, 0);
						packageManager.getPackageInfo(sIntent.getComponent().getPackageName(), 0);
					} catch (URISyntaxException e) {
						e.printStackTrace();
						continue;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						continue;
					}
					
					// Recorded intents are not de-duplicated here, while the later sources check
					// contains before adding.
					ret.add(intent);
				} while (cursor.moveToNext() && ret.size() < maxCount);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		} else if (cursor != null) {
			cursor.close();
		}

		
		// 사용량 기록 리스트 부족하면
		if (ret.size() < maxCount) {
			// 추천 리스트 추가
			for (String packageName : RECOMMENDED_PACKAGES) {
				if (ret.size() >= maxCount) {
					break;
				}
				
				Intent intent = con.getPackageManager().getLaunchIntentForPackage(packageName);
				if (intent != null) {
					String activityName = intent.getComponent().getClassName();
					ComponentName cn = new ComponentName(packageName, activityName);
					
					String intentString = AppIconUtils.makeIntentFromComponentName(cn, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED).toUri(0);
					if (!ret.contains(intentString)) {
						ret.add(intentString);
					}
				}
			}
			
			// 추천 리스트로도 부족하면
			if (ret.size() >= maxCount) {
				// The list is already full, so the media query is skipped.
				return ret;
			}
			
			
			// 미디어 리스트 추가
			List<ResolveInfo> mediaApp = getMediaResolveInfo(con);
			// Media apps fill any remaining slots in query order, skipping URIs already present.
			for (ResolveInfo app : mediaApp) {
				if (ret.size() >= maxCount) {
					break;
				}
				
				String packageName = app.activityInfo.packageName;
				Intent mintent = con.getPackageManager().getLaunchIntentForPackage(packageName);
				if (mintent != null) {
					String activityName = mintent.getComponent().getClassName();
					ComponentName cn = new ComponentName(packageName, activityName);
					
					String intentString = AppIconUtils.makeIntentFromComponentName(cn, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED).toUri(0);
					if (!ret.contains(intentString)) {
						ret.add(intentString);
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Runs on the background thread after loadAppList, so the lists are ordered before
	 * onPostExecute hands them to the adapters.
	 */
	public void loadAppsData() {
		Collections.sort(usageItems, usageComparator);
		Collections.sort(allItems, titleComparator);
	}
	
	/**
	 * 변경된 결과를 저장한다.
	 */
	public boolean saveResult() {

		// Joins at most the first five selected URIs with "|" under "headset_app". An empty
		// selection stores an empty string. commit writes synchronously, and the method returns
		// true whatever the outcome.
		SharedPreferences sp = getActivity().getSharedPreferences("pref_headset", Context.MODE_PRIVATE);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < Math.min(selectedItems.size(), 5); i++) {
			if (i != 0) {
				sb.append("|");			// 구분자로 "|"를 사용한다.
			}
			// intent uri 스트링으로 묶어서 저장한다.
			sb.append(AppIconUtils.makeIntentFromComponentName(selectedItems.get(i).cn, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED).toUri(0));
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("headset_app", sb.toString());
		editor.commit();


		AppIconUtils.LOGI(tag, "저장할 뮤직 앱 : " + sb.toString());
		
		return true;
	}
	
	
	/**
	 * Null items sort first. Checked items come before unchecked ones, ordered by
	 * haveToBeCheckedOrder (0 to 4). Unchecked items are ordered by count, highest first. For
	 * example, counts 7, -1 and Integer.MIN_VALUE come out in that order. Using a comparison
	 * rather than subtraction stays correct for the MIN_VALUE media counts.
	 */
	Comparator<LaunchItemInfo> usageComparator = new Comparator<LaunchItemInfo>() {
		
		@Override
		public int compare(LaunchItemInfo lhs, LaunchItemInfo rhs) {
			if (lhs == null) {
				return -1;
			} else if (rhs == null) {
				return 1;
			} else if (lhs.haveToBeChecked == rhs.haveToBeChecked) {
				if (lhs.haveToBeChecked) {
					return lhs.haveToBeCheckedOrder - rhs.haveToBeCheckedOrder;
				} else {
					if (lhs.count == rhs.count) {
						return 0;
					} else {
						return rhs.count > lhs.count ? 1 : -1;
					}
				}
			} else if (rhs.haveToBeChecked) {
				return 1;
			} else {
				return -1;
			}
		}
	};
	
	/**
	 * Uses the same null and checked rules as usageComparator, but orders unchecked items by title
	 * with the default-locale Collator, with null titles first.
	 */
	Comparator<LaunchItemInfo> titleComparator = new java.util.Comparator<LaunchItemInfo>() {
		
		@Override
		public int compare(LaunchItemInfo lhs, LaunchItemInfo rhs) {
			
			if (lhs == null) {
				return -1;
			} else if (rhs == null) {
				return 1;
			} else if (lhs.haveToBeChecked == rhs.haveToBeChecked) {
				if (lhs.haveToBeChecked) {
					return lhs.haveToBeCheckedOrder - rhs.haveToBeCheckedOrder;
				} else {
					if (lhs.title == null) {
						return -1;
					} else if (rhs.title == null) {
						return 1;
					} else {
						return Collator.getInstance().compare(lhs.title, rhs.title);
					}
				}
			} else if (rhs.haveToBeChecked) {
				return 1;
			} else {
				return -1;
			}
		}
	};
	
	public static List<ResolveInfo> getMediaResolveInfo(Context c) {
        Intent vwrintent = new Intent(Intent.ACTION_VIEW);
        vwrintent.setDataAndType(Uri.fromFile(new File("content://media/internal/audio/media")), "audio/*");
        
        List<ResolveInfo> lstinfo = c.getPackageManager().queryIntentActivities(vwrintent, 0);
        for (int i = 0; i < lstinfo.size(); i++) {
			if (lstinfo.get(i).activityInfo.packageName.equals("com.sec.android.mmapp")) {
				lstinfo.remove(i);
				// Steps back after a removal so the element that shifted into slot i is checked
				// too.
				i--;
			}
		}
        
        
        // The same intent is reused with the video type; the package filter above applies only to
        // the audio results.
        vwrintent.setDataAndType(Uri.fromFile(new File("content://media/internal/audio/media")), "video/*");
        
        lstinfo.addAll(c.getPackageManager().queryIntentActivities(vwrintent, 0));
        
        return lstinfo;
    }

	/**
	 * Returns the fragment's own list, so the caller sees and shares later changes to the
	 * selection.
	 */
	public ArrayList<LaunchItemInfo> getSelectedItems() {
		return selectedItems;
	}
}
