/*
 * Builds a picker of apps that can set the wallpaper by querying activities that handle
 * ACTION_SET_WALLPAPER, then swapping in a package's own image-picking GET_CONTENT activity when
 * it has one. onCreate must assign mPackageManager and mInflater before loadWallpapers and the
 * adapter read them. With no candidates the activity just finishes, and with one it launches it
 * directly without showing the grid. Otherwise the grid lists the items, and a tap launches the
 * chosen entry and closes this activity.
 */
package com.cysanix.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user choose which app to set the wallpaper with.
 */
public class WallpapersActivity extends Activity {
	private LayoutInflater mInflater;
	private WallpaperAdapter mAdapter;
	private PackageManager mPackageManager;
	private List<WallpaperItem> mItems;

	public static class WallpapersGridView extends GridView {

		public WallpapersGridView(Context context) {
			super(context);

		}

		public WallpapersGridView(Context context, AttributeSet attrs) {
			super(context, attrs);

		}

		public WallpapersGridView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);

		}

		/**
		 * Caps the height at three item rows plus vertical padding. For example, with an item size
		 * of 100px and 20px of padding the cap is 320, so a measured height of 500 becomes 320
		 * while 250 is left alone.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			int width = getMeasuredWidth();

			int paddingHeight = getPaddingTop() + getPaddingBottom();

			Resources res = getResources();
			int buttonSize = res.getDimensionPixelOffset(R.dimen.wallpapers_item_size);

			// The space they want is three buttons
			int height = (buttonSize * 3) + paddingHeight;

			// unless they gave us less space
			if (getMeasuredHeight() > height) {
				setMeasuredDimension(width, height);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wallpapers_activity);

		mPackageManager = getPackageManager();
		mInflater = getLayoutInflater();

		List<WallpaperItem> items = loadWallpapers();

		if (items == null || items.isEmpty()) {
			finish();
		} else if (items.size() == 1) {
			// The boolean from launchItem is ignored, so the activity finishes even if the launch
			// failed.
			launchItem(items.get(0));
			finish();
		} else {
			// mItems must be assigned before the adapter is attached, because getCount and getItem
			// read it.
			mItems = items;
			final GridView grid = (GridView) findViewById(R.id.grid);
			mAdapter = new WallpaperAdapter();
			grid.setAdapter(mAdapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// The position indexes mItems directly because the adapter serves that same
					// list in order.
					launchItem(mItems.get(position));
					finish();
				}
			});

			// It's the wallpaper picker activity... set the title!
			final TextView title = (TextView) findViewById(R.id.title);
			title.setText(R.string.chooser_wallpaper);
		}
	}

	/**
	 * Returns null only when the query itself returns null; otherwise the list may be empty.
	 */
	private List<WallpaperItem> loadWallpapers() {
		final Intent mainIntent = new Intent(Intent.ACTION_SET_WALLPAPER);
		final List<ResolveInfo> wallpaperList = mPackageManager.queryIntentActivities(mainIntent,
				PackageManager.GET_INTENT_FILTERS | PackageManager.MATCH_DEFAULT_ONLY);

		if (wallpaperList == null) {
			return null;
		}

		// Sorts alphabetically by each activity's display label; sorting is skipped for lists of
		// zero or one.
		if (wallpaperList.size() > 1) {
			Collections.sort(wallpaperList,
					new ResolveInfo.DisplayNameComparator(mPackageManager));
		}

		final Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
		getContentIntent.setType("image/*");
		final List<ResolveInfo> getContentActivityList = mPackageManager.queryIntentActivities(
				getContentIntent, PackageManager.GET_INTENT_FILTERS
						| PackageManager.MATCH_DEFAULT_ONLY);

		final List<WallpaperItem> items = new ArrayList<WallpaperItem>();

		for (ResolveInfo info : wallpaperList) {
			Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
			// Prefer the package's image picker activity when it has one
			ResolveInfo target = info;

			// The first GET_CONTENT activity from the same package replaces both the target and
			// the intent, so that activity's label and icon are shown instead.
			for (ResolveInfo in : getContentActivityList) {
				if (in.activityInfo.packageName.equals(info.activityInfo.packageName)) {
					target = in;
					intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");

					break;
				}
			}

			// Setting an explicit component sends the intent to exactly this activity rather than
			// to a system chooser.
			intent.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
			final WallpaperItem item = new WallpaperItem(target, target.loadLabel(mPackageManager),
					intent);
			// Entries from this launcher's package are inserted at index 0, so they appear first
			// in the grid.
			if (target.activityInfo.packageName.equals("com.cysanix.launcher")) {
				items.add(0, item);
			} else {
				items.add(item);
			}
		}

		return items;
	}

	private boolean launchItem(WallpaperItem item) {
		boolean success = false;
		if (item != null && item.intent != null) {
			Intent intent = item.intent;
			// The flags are added to the item's stored intent, which changes it in place.
			// FORWARD_RESULT passes any result back to this activity's caller.
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT
					| Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);

			try {
				startActivity(intent);
				success = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	private final class WallpaperItem {
		Intent intent;
		ResolveInfo info;
		CharSequence label;
		/**
		 * Stays null until the item is first shown; getView loads and caches it then.
		 */
		Drawable icon;

		WallpaperItem(ResolveInfo info, CharSequence label, Intent intent) {
			this.info = info;
			this.label = label;
			this.intent = intent;
		}
	}

	private class WallpaperAdapter extends BaseAdapter {
		public int getCount() {
			return mItems.size();
		}

		public Object getItem(int position) {
			return mItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// A recycled row view is reused; a new one is inflated only when none is supplied.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.wallpapers_activity_item, parent, false);
			} else {
				view = convertView;
			}

			WallpaperItem item = (WallpaperItem) getItem(position);

			TextView textView = (TextView) view.findViewById(R.id.title);
			textView.setText(item.label);

			ImageView imageView = (ImageView) view.findViewById(R.id.icon);
			if (item.icon == null) {
				item.icon = item.info.loadIcon(mPackageManager);
			}
			imageView.setImageDrawable(item.icon);

			return view;
		}
	}
}
