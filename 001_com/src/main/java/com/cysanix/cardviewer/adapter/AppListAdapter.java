/*
 * Shows the given launcher activities as centred text cells, with each app's label under its icon.
 * Each bound cell carries a fresh AppItemHolder as its tag, so a click on the cell can read the
 * package, the activity name and the icon straight from the view. The adapter works on the
 * caller's own list.
 */
package com.cysanix.cardviewer.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The apps that can be linked from a home (one launcher activity each), with icon and name. Each
 * cell's tag is its AppItemHolder.
 */
public class AppListAdapter extends BaseAdapter {
	private final Context mContext;
	/**
	 * The caller's list itself, not a copy, so clear() empties it for the caller too.
	 */
	private final ArrayList<ResolveInfo> mApps;

	/** What a cell shows: the app's package, activity and name. */
	public static class AppItemHolder {
		private final ResolveInfo mInfo;
		private final PackageManager mPackageManager;

		AppItemHolder(ResolveInfo info, PackageManager packageManager) {
			mInfo = info;
			mPackageManager = packageManager;
		}

		public String getPackageName() {
			return mInfo.activityInfo.packageName;
		}

		public String getActivityName() {
			return mInfo.activityInfo.name;
		}

		public ResolveInfo getResolveInfo() {
			return mInfo;
		}

		/** The app's icon as a picture. */
		public android.graphics.Bitmap getIcon() {
			android.graphics.drawable.Drawable d = mInfo.loadIcon(mPackageManager);
			// A bitmap drawable hands back its own bitmap, shared with the drawable.
			if (d instanceof android.graphics.drawable.BitmapDrawable) {
				return ((android.graphics.drawable.BitmapDrawable) d).getBitmap();
			}
			// A drawable with no intrinsic size reports -1, so the floor of 1 keeps createBitmap
			// from getting a size of zero or less; such an icon becomes a 1x1 picture.
			int w = Math.max(1, d.getIntrinsicWidth());
			int h = Math.max(1, d.getIntrinsicHeight());
			android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
			android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
			d.setBounds(0, 0, w, h);
			d.draw(canvas);
			return bitmap;
		}
	}

	public AppListAdapter(Context context, ArrayList<ResolveInfo> apps) {
		mContext = context;
		mApps = apps;
	}

	public void clear() {
		mApps.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mApps.size();
	}

	@Override
	public Object getItem(int position) {
		return mApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a recycled TextView is reused; any other convertView is dropped.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		ResolveInfo info = mApps.get(position);
		PackageManager pm = mContext.getPackageManager();
		view.setText(info.loadLabel(pm));
		// The icon is set as the top drawable at its intrinsic size, so it sits above the label.
		view.setCompoundDrawablesWithIntrinsicBounds(null, info.loadIcon(pm), null, null);
		view.setGravity(Gravity.CENTER_HORIZONTAL);
		// A new holder on every bind keeps the tag matching the row's position when a cell is
		// reused.
		view.setTag(new AppItemHolder(info, pm));
		return view;
	}
}
