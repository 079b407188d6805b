/*
 * Lets the user choose which launcher-category activities are hidden, using a multi-choice grid.
 * onActivityCreated builds the list in order: it queries launchable activities, merges in the
 * hidden entries stored in the favorites provider, sorts the result, and snapshots each position's
 * hidden flag into checkedStates. A click flips an item's hidden flag and reports the hidden and
 * total counts to HideAppCountListener. saveChanges compares each item with the snapshot at the
 * same position and passes only the differences to LauncherModel.updateHiddenApps. Because the
 * snapshot is indexed by position, the order of apps must not change between syncHiddenState and
 * saveChanges.
 */
package com.cysanix.launcher;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;

import com.cysanix.launcher.usersettings.AppChooserAdapter;
import com.cysanix.launcher.usersettings.AppChooserAdapter.AppItem;
import com.cysanix.launcher.widget.DetectOverscollGridView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class HideAppChooseFragment extends Fragment {

	@SuppressWarnings("unused")
	private final String tag = "HideAppChooseFragment";

	/**
	 * A value of zero or less makes onCreateView fall back to dialog_widget_grid, so
	 * setLayoutResource only takes effect if it is called before the view is created.
	 */
	private int layoutResId;
	/**
	 * Resolved lazily by ensureListView from the fragment's root view.
	 */
	private AbsListView listView;
	private ListAdapter adapter;

	private HideAppCountListener hideCountListener;
	private ArrayList<AppItem> apps = new ArrayList<AppItem>();
	/**
	 * Maps each list position to the hidden flag it had when syncHiddenState last ran. saveChanges
	 * treats it as the baseline for detecting edits.
	 */
	private SparseBooleanArray checkedStates = new SparseBooleanArray();

	public HideAppChooseFragment() {
		super();
	}

	public void setLayoutResource(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(layoutResId > 0 ? layoutResId
				: R.layout.dialog_widget_grid, container, false);
	}

	public AbsListView getListView() {
		ensureListView();
		return listView;
	}

	public void setListAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		if (listView != null) {
			listView.setAdapter(adapter);
		}
	}

	/**
	 * The inflated root must itself be an AbsListView. Before onCreateView returns there is no
	 * root, so this throws IllegalStateException; a root of any other type throws
	 * RuntimeException.
	 */
	private void ensureListView() {
		if (listView == null) {
			View root = getView();
			if (root == null) {
				throw new IllegalStateException("Content view not yet created");
			}
			if (root instanceof AbsListView) {
				listView = (AbsListView) root;
			} else {
				throw new RuntimeException("AbsListView must be given");
			}
			listView.setOnItemClickListener(itemClickListener);
		}
	}

	public void setHideCountListener(HideAppCountListener listener) {
		hideCountListener = listener;
	}

	/**
	 * Counts items whose hidden flag is set and reports that count with the list size; for
	 * example, 3 hidden out of 40 items gives onCountChanged(3, 40). Nothing is computed when no
	 * listener is set.
	 */
	public void updateCount() {
		if (hideCountListener != null) {
			int count = 0;
			for (AppItem i : apps) {
				if (i.hidden) {
					count++;
				}
			}
			hideCountListener.onCountChanged(count, apps.size());
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The listener is dropped together with the view, so it must be set again after the view
		// is recreated for counts to keep arriving.
		hideCountListener = null;
	}

	private final OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			onItemClicked((AbsListView) parent, view, position, id);
		}
	};

	/**
	 * Only the model flag is flipped here. The row's checked state is toggled by the list view
	 * itself, because onActivityCreated puts it in CHOICE_MODE_MULTIPLE.
	 */
	public void onItemClicked(AbsListView parent, View view, int position,
			long id) {

		AppItem ai = (AppItem) parent.getItemAtPosition(position);
		ai.hidden = !ai.hidden;

		updateCount();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		// This replaces the listener installed by ensureListView; both routes end in
		// onItemClicked.
		getListView().setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onItemClicked(getListView(), view, position, id);
			}
		});

		// react to an overscroll at the top of the grid
		AbsListView absListView = getListView();
		// scrolledUp remembers the direction of the last unclamped overscroll. The header is shown
		// only when the grid is clamped at the top (scrollY 0), the last movement was upward and
		// the header is hidden. The cast requires the host to be HideAppChooseActivity.
		if (absListView instanceof DetectOverscollGridView) {
			((DetectOverscollGridView) absListView)
					.setOnOverScrolled(new DetectOverscollGridView.OnOverScrollListener() {
						boolean scrolledUp = true;

						@Override
						public void onOverScrolled(int scrollX, int scrollY,
								boolean clampedX, boolean clampedY) {
							HideAppChooseActivity activity = (HideAppChooseActivity) getActivity();
							if (!clampedY) {
								if (scrollY < 0) {
									scrolledUp = true;
								} else if (scrollY > 0) {
									scrolledUp = false;
								}
							}

							if (clampedY && scrollY == 0
									&& !activity.isHeaderShown() && scrolledUp) {
								activity.showHeader();
							}
						}
					});
		}

		AppChooserAdapter adapter = new AppChooserAdapter(getActivity(), apps,
				getListView(), Integer.MAX_VALUE);
		setListAdapter(adapter);

		// syncHiddenState must run after loadApps and before the adapter is filled, so the adapter
		// receives the merged and sorted list and checkedStates matches its positions.
		loadApps();
		syncHiddenState();

		adapter.addAll(apps);
		adapter.notifyDataSetChanged();

		updateCount();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateCount();
	}

	/**
	 * Each activity that resolves for MAIN/LAUNCHER becomes one AppItem, labelled with the
	 * activity class name when loadLabel returns null. The local list shadows the field, which is
	 * why the field is written through this.apps.
	 */
	private void loadApps() {
		apps.clear();
		Intent baseIntent = new Intent(Intent.ACTION_MAIN, null);
		baseIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		final PackageManager manager = getActivity().getPackageManager();
		getActivity().getPackageName();
		List<ResolveInfo> apps = manager.queryIntentActivities(baseIntent, 0);
		for (ResolveInfo app : apps) {
			AppItem application = new AppItem();
			application.label = app.loadLabel(manager);
			if (application.label == null) {
				application.label = app.activityInfo.name;
			}
			application.resolveInfo = app;
			application.component = new ComponentName(
					app.activityInfo.packageName, app.activityInfo.name);

			this.apps.add(application);
		}
	}

	/**
	 * Reads favorites rows with hidden=1 and itemType 100. Rows whose intent does not parse to a
	 * component are skipped. Entries are keyed by intent string, so duplicate intents collapse to
	 * the last row read. Query and cursor errors are logged, and whatever was collected is still
	 * returned.
	 */
	public ArrayList<AppItem> loadHiddenApps() {
		HashMap<String, AppItem> hashMap = new HashMap<String, AppItem>();
		ArrayList<AppItem> hiddens = new ArrayList<AppItem>();

		final ContentResolver cr = getActivity().getContentResolver();
		final Uri contentUri = LauncherContract.FavoritesContract.contentUri;
		String selection = "hidden=? AND itemType=?";
		String[] selectionArgs = new String[] { "1",
				Integer.toString(100) };
		String sortOrder = "_id";
		Cursor c = null;
		try {
			c = cr.query(contentUri, new String[] { "_id", "title", "intent" },
					selection, selectionArgs, sortOrder);
			final int titleIndex = c.getColumnIndexOrThrow("title");
			final int intentIndex = c.getColumnIndexOrThrow("intent");

			while (c.moveToNext()) {
				String intentString = c.getString(intentIndex);
				ComponentName componentName = LauncherModel.parseComponentName(intentString);

				if (componentName != null) {
					AppItem hiddenItem = new AppItem();
					hiddenItem.hidden = true;
					hiddenItem.component = componentName;
					hiddenItem.label = c.getString(titleIndex);
					hiddenItem.resolveInfo = null;
					hiddenItem.intent = null;
					hashMap.put(intentString, hiddenItem);
				}
			}
		} catch (SQLiteException e) {
			Log.e("HideAppChooseFragment", "loadHideApps() " + this.toString(),
					e);
		} catch (IllegalStateException e) {
			Log.e("HideAppChooseFragment", "loadHideApps() " + this.toString(),
					e);
		} catch (IllegalArgumentException e) {
			Log.e("HideAppChooseFragment", "loadHideApps() " + this.toString(),
					e);
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (SQLiteException e) {
					Log.e("HideAppChooseFragment", "loadHideApps() " + this.toString(),
							e);
				} catch (IllegalStateException e) {
					Log.e("HideAppChooseFragment", "loadHideApps() " + this.toString(),
							e);
				} catch (IllegalArgumentException e) {
					Log.e("HideAppChooseFragment", "loadHideApps() " + this.toString(),
							e);
				}
			}
		}

		// HashMap order is unspecified; syncHiddenState sorts the result afterwards.
		hiddens.addAll(hashMap.values());

		return hiddens;
	}

	/**
	 * A stored hidden entry that matches an installed component only sets that item's flag. An
	 * entry with no installed match is appended as its own item with a null resolveInfo.
	 */
	public void syncHiddenState() {

		List<AppItem> hiddenApps = loadHiddenApps();
		List<AppItem> toAdd = new ArrayList<AppItem>();

		for (AppItem hiddenApp : hiddenApps) {
			boolean matching = false;

			for (AppItem visibleApp : apps) {
				if (visibleApp.component.compareTo(hiddenApp.component) == 0) {
					visibleApp.hidden = true;
					matching = true;
					break;
				}
			}

			if (!matching) {
				toAdd.add(hiddenApp);
			}
		}

		apps.addAll(toAdd);

		// Hidden items sort before visible ones: with lhs hidden and rhs visible, rhs.hidden is
		// false, so compare returns -1. Within each group, null labels come first and the rest
		// follow Collator order.
		Collections.sort(apps, new Comparator<AppItem>() {

			@Override
			public int compare(AppItem lhs, AppItem rhs) {
				if (lhs == null) {
					return -1;
				} else if (rhs == null) {
					return 1;
				}

				if (lhs.hidden == rhs.hidden) {
					if (lhs.label == null) {
						return rhs.label == null ? 0 : -1;
					} else if (rhs.label == null) {
						return 1;
					} else {
						Collator c = Collator.getInstance();
						return c.compare(lhs.label, rhs.label);
					}
				} else {
					if (rhs.hidden) {
						return 1;
					} else {
						return -1;
					}
				}
			}
		});

		// update view
		checkedStates.clear();
		// Rebuilds the baseline after sorting: hidden rows are checked in the list view, and
		// position i stores its hidden flag.
		int i = 0;
		for (AppItem item : apps) {
			if (item.hidden) {
				getListView().setItemChecked(apps.indexOf(item), true);
			}
			checkedStates.put(i++, item.hidden);
		}
	}

	/**
	 * Returns true only when at least one item differs from the snapshot. For example, if position
	 * 5 was visible and is now hidden, the map gets the item's launch-intent URI mapped to true.
	 */
	public boolean saveChanges() {
		boolean changed = false;
		HashMap<String, Boolean> keyToHidden = new HashMap<String, Boolean>();
		for (int i=0; i<apps.size(); i++) {
			AppItem app = apps.get(i);
			boolean changedHidden = app.hidden;
			boolean prevHidden = checkedStates.get(i);
			if (prevHidden != changedHidden) {
				String key = AppInfo.makeLaunchIntent(app.component,
						Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED).toUri(0);

				keyToHidden.put(key, changedHidden);
			}
		}
		if (keyToHidden.size() == 0) {
			Log.d("HideAppChooseFragment", "nothing to save");
		} else {
			LauncherModel
					.updateHiddenApps(getActivity(), keyToHidden, true);
			changed = true;
		}
		return changed;
	}
}
