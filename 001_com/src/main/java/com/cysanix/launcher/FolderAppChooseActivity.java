/*
 * Shows a dialog-styled screen where a FolderAppChooseFragment lists apps to add to a folder, with
 * a count/max indicator and a title bar that can switch to a search field. onCreate reads the
 * folder id and flags from the intent extras, asks the favorites provider for the folder's
 * category when the plan-set flag was not passed, and then creates or reuses the fragment tagged
 * "folderfragment". The activity registers itself as the fragment's counter listener, so
 * onUpdateCounter shows the fragment's counts in the counter view. Typing in the search field
 * filters the fragment's list adapter when that adapter is Filterable, and the OK button calls
 * submitResult on the fragment before finishing.
 */
package com.cysanix.launcher;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.TextView;

import com.cysanix.launcher.datasource.db.FavoritesDbInfo;
import com.cysanix.launcher.datasource.db.FavoritesDbInfo.FavoritesColumn;
import com.cysanix.launcher.usersettings.UpdateCounterListener;
import com.cysanix.launcher.util.EventTracker;
import com.cysanix.launcher.util.TrackedActivity;

public class FolderAppChooseActivity extends TrackedActivity implements
		UpdateCounterListener {

	/**
	 * Set once in onCreate from either the new or the reused fragment; the OK button, the search
	 * filter and hideSearchTab all go through it.
	 */
	private FolderAppChooseFragment folderFragment;
	/**
	 * These two containers swap visibility, and whichever one is VISIBLE decides what the back key
	 * does.
	 */
	private View titleTabContainer, searchTabContainer;
	private TextView counterView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_default_with_counter);

		counterView = (TextView) findViewById(R.id.counter);
		counterView.setVisibility(View.VISIBLE);

		TextView title = (TextView) findViewById(com.cysanix.launcher.R.id.title);
		title.setText(R.string.folder_app_add);

		Bundle data = getIntent().getExtras();
		boolean fromAllApps = false;
		// Stays -1 when there are no extras, and the category lookup below then queries id -1. The
		// extra is stored as a long and cast to int.
		int folderId = -1;

		boolean planPlusFolderCase = false;

		if (data != null) {
			folderId = (int) data.getLong("folderId");
			fromAllApps = data.getBoolean("fromAllApps", false);
			planPlusFolderCase = data.getBoolean(
					"IS_PLANSET_SHORT_APPENDABLE_FOLDER", false);
		}

		// The provider lookup runs only when the caller has not already set the flag. A row whose
		// category equals -303 turns the flag on, while a null cursor or an empty result leaves it
		// false.
		if (!planPlusFolderCase) {
			// 이 폴더가 플랜셋 폴더인지 여부를 여기서 한번 결정한다.
			// 애초에 들어올때부터 플랜셋 활성폴더로 들어온것이면 그대로 간다.
			Cursor sc = getContentResolver().query(
					FavoritesDbInfo.CONTENT_URI_NO_NOTIFICATION,
					new String[] { FavoritesColumn.CATEGORY.getFieldName() },
					FavoritesColumn.ID.getFieldName() + "=?",
					new String[] { String.valueOf(folderId) }, null);
			if (sc != null && !sc.isClosed()) {
				if (sc.moveToFirst()) {
					int cate = sc.getInt((sc.getColumnIndex(FavoritesColumn.CATEGORY
							.getFieldName())));
					if (cate == -303) {
						planPlusFolderCase = true;
					}
				}
				sc.close();
			}
		}

		Fragment fragment = getFragmentManager().findFragmentByTag(
				"folderfragment");
		// On a fresh start no tagged fragment exists, so one is built from the intent values and
		// added to R.id.content. When a tagged fragment is found instead, it is kept and only its
		// counter listener is pointed at this activity instance.
		if (fragment == null) {
			fragment = FolderAppChooseFragment.newInstance(folderId,
					fromAllApps, planPlusFolderCase);
			((FolderAppChooseFragment) fragment)
					.setUpdateCounterListener(this);

			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(R.id.content, fragment, "folderfragment");
			ft.commit();
		} else {
			((FolderAppChooseFragment) fragment).setUpdateCounterListener(this);
		}

		folderFragment = (FolderAppChooseFragment) fragment;

		findViewById(R.id.btn_preference_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 확인 버튼의 동작
						folderFragment.submitResult();
						// submitResult is called before finish(), so the fragment hands over its
						// result while the activity is still alive.
						finish();
					}
				});

		searchTabContainer = findViewById(R.id.dialog_default_title_searchable_searchtab_container);
		titleTabContainer = findViewById(R.id.dialog_default_title_searchable_titletab_container);

		// Title 영역 돋보기 버튼
		findViewById(R.id.dialog_default_title_searchable_titletab_search)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showSearchTab();
					}
				});

		// 검색창 뒤로가기 버튼
		findViewById(R.id.dialog_default_title_searchable_searchtab_back)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						hideSearchTab();
					}
				});

		// 검색창 EditText 글 변함에 따른 검색동작
		EditText searchViewEdit = (EditText) findViewById(R.id.dialog_default_title_searchable_searchtab_edit);
		searchViewEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The adapter is read again on every change rather than cached. While it is null
				// or not Filterable, the list is simply left unfiltered.
				Adapter adapter = folderFragment.getListView().getAdapter();
				Log.i("devlog", "devlog,, onTextChanged " + s + " , " + adapter);

				if (adapter != null && adapter instanceof Filterable) {
					Filterable filterable = (Filterable) adapter;
					filterable.getFilter().filter(s);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 검색창 EditText 엔터키로 키보드 hide
		searchViewEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Only a key-down of ENTER is consumed: it hides the keyboard and clears focus.
				// Every other key and every key-up return false, so the EditText still handles
				// them.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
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
		// Back first closes an open search tab. It leaves the activity only when the title tab is
		// showing.
		if (isSearchTabVisible()) {
			hideSearchTab();
		} else {
			super.onBackPressed();
		}
	}

	public boolean isSearchTabVisible() {
		// Returns false when the container was not found in the layout.
		if (searchTabContainer != null) {

			return searchTabContainer.getVisibility() == View.VISIBLE ? true
					: false;
		}

		return false;
	}

	public void showSearchTab() {
		// INVISIBLE, unlike GONE, keeps the hidden container's layout space.
		titleTabContainer.setVisibility(View.INVISIBLE);
		searchTabContainer.setVisibility(View.VISIBLE);

		EditText searchViewEdit = (EditText) findViewById(R.id.dialog_default_title_searchable_searchtab_edit);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus is requested before showSoftInput so the keyboard opens for the search field.
		searchViewEdit.requestFocus();

		imm.showSoftInput(searchViewEdit, 0);

		// 애플리케이션 >> 검색창 >> 애플리케이션 추가에서 검색하는 경우 PV
		EventTracker.sendEvent(this, "applist search", "add app");
		// 검색 대상 PV
		EventTracker.sendEvent(this, "applist search",
				"all");
	}

	public void hideSearchTab() {
		titleTabContainer.setVisibility(View.VISIBLE);
		searchTabContainer.setVisibility(View.INVISIBLE);

		EditText searchViewEdit = (EditText) findViewById(R.id.dialog_default_title_searchable_searchtab_edit);
		// Clearing the text fires onTextChanged with an empty string, which resets the adapter's
		// filter. The fragment is then asked to refresh the counter.
		searchViewEdit.setText("");

		folderFragment.notifyNeedCounterUpdate();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Called when the activity has been completely stopped and is about to be
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onUpdateCounter(int count, int max) {
		if (counterView != null) {
			// For example, a count of 3 and a max of 10 display as "3/10". Nothing is shown if the
			// counter view was not found.
			counterView.setText(count + "/" + max);
		}
	}

}
