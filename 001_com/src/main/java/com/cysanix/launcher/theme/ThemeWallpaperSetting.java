/*
 * Lets the user choose which wallpapers of a theme are used and how they change, then returns that
 * choice to the caller. onCreate reads the theme, the previously used paths and the change type
 * from the intent extras, and closes with a toast when no theme arrives. The grid gets one item
 * per theme wallpaper, with thumbnails loaded through the image-loader adapter. A popup offers
 * three change types, and type 2 disables the checkboxes. Pressing back returns the change type
 * and the currently checked paths as the result.
 */
package com.cysanix.launcher.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.util.ResourceManager;
import com.cysanix.launcher.util.TrackedActivity;

import java.util.ArrayList;
import java.util.List;

public class ThemeWallpaperSetting extends TrackedActivity {
	
	private GridView gridView;
	private TextView summaryView;
	private Button spinnerButton;
	
	private ThemeInfo themeInfo;
	/**
	 * Paths the caller had in use; when absent or empty, every wallpaper starts checked.
	 */
	private String[] usedWallpapers;
	/**
	 * Index 0-2 into changeTypeNames; value 2 shows the off summary and disables every checkbox.
	 */
	private int changeType;
	
	private ResourceManager resourceManager;
	private WallpaperAdapter adapter;
	private CharSequence[] changeTypeNames;
	
	/**
	 * Thumbnail edge in pixels, computed once in setupWallpaperList and reused by getView and
	 * loadBitmap; the height equals the width.
	 */
	private int thumbWidth;
	private int thumbHeight;
	
	/**
	 * Spinner drawable taken from a small progress bar that is inflated but never shown; getView
	 * compares against it by identity to pick the scale type.
	 */
	private Drawable loadingDrawable;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.theme_wallpaper_setting);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			themeInfo = bundle.getParcelable("theme.info");
			usedWallpapers = bundle.getStringArray("theme.wallpaper.used");
			changeType = bundle.getInt("theme.wallpaper.change_type", 0);
		}
		
		// Without a theme there is nothing to list, so the activity closes at once.
		if (themeInfo == null) {
			showErrorAndFinish();
		} else {
			resourceManager = LauncherApp.getInstance().getResourceManager();
			
			spinnerButton = (Button)findViewById(R.id.spinnerbutton);
			gridView = ((GridView)findViewById(R.id.grid));
			summaryView = (TextView)findViewById(R.id.summary);
			
			loadingDrawable = ((ProgressBar)getLayoutInflater().inflate(R.layout.progressbar_small, gridView, false)).getIndeterminateDrawable();
			
			setupWallpaperList();
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The adapter is still null when setup closed early, so this is guarded.
		if (adapter != null) {
			adapter.destory();
		}
	}
	
	public void onBackPressed() {
		// Builds the result from the adapter's current items, so toggles made here are reported;
		// the extra keys match the ones onCreate reads.
		Intent data = new Intent();
		data.putExtra("theme.wallpaper.change_type", changeType);
		ArrayList<String> list = new ArrayList<String>();
		final int count = gridView.getAdapter().getCount();
		for (int i=0; i<count; i++) {
			WallpaperItem item = (WallpaperItem)gridView.getAdapter().getItem(i);
			if (item.checked) {
				list.add(item.path);
			}
		}
		data.putExtra("theme.wallpaper.used", list.toArray(new String[0]));
		setResult(Activity.RESULT_OK, data);
		
		super.onBackPressed();
	}
	
	private void showErrorAndFinish() {
		Utilities.showToast(ThemeWallpaperSetting.this, "error", Toast.LENGTH_SHORT).show();
		finish();
	}
	
	private void setChangeType(int type) {
		// Only a real change refreshes the grid, because getView reads changeType to enable or
		// disable the checkboxes.
		int prevType = changeType;
		changeType = type;
		
		spinnerButton.setText(changeTypeNames[changeType]);
		summaryView.setText(type == 2 ? 
				R.string.setting_theme_wallpaper_change_off_summary : R.string.setting_theme_wallpaper_change_text1);
		
		if (prevType != changeType && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	private void setupWallpaperList() {
		String[] wallpapers = resourceManager.getThemeManager().getWallpaperList(themeInfo);
		
		// A theme with no wallpapers leaves nothing to choose from, so the screen shows the error
		// and closes.
		if (wallpapers == null || wallpapers.length == 0) {
			showErrorAndFinish();
			return ;
		}
		
		changeTypeNames = getResources().getTextArray(R.array.theme_wallpaper_change);
		
		LinearLayout wrapper = (LinearLayout)getLayoutInflater().inflate(R.layout.theme_wallpaper_setting_dropdown, null);
		final PopupWindow dropdownWindow = new PopupWindow(this);
		
		spinnerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sizes the popup on every click from the button's current width minus its
				// background padding, so it lines up with the button's visible area.
				dropdownWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
				final Drawable bg = spinnerButton.getBackground();
				if (bg != null) {
					Rect r = new Rect();
					bg.getPadding(r);
					dropdownWindow.setWidth(v.getWidth() - r.left - r.right);
					dropdownWindow.showAsDropDown(v, r.left, -r.bottom);
					dropdownWindow.showAsDropDown(v);
				} else {
					dropdownWindow.setWidth(v.getWidth());
					dropdownWindow.showAsDropDown(v);
				}
			}
		});
		dropdownWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		dropdownWindow.setContentView(wrapper);
		dropdownWindow.setFocusable(true);
		
		TextView type1 = ((TextView)wrapper.findViewById(R.id.type1));
		type1.setText(changeTypeNames[0]);
		type1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setChangeType(0);
				dropdownWindow.dismiss();
			}
		});
		TextView type2 = ((TextView)wrapper.findViewById(R.id.type2));
		type2.setText(changeTypeNames[1]);
		type2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setChangeType(1);
				dropdownWindow.dismiss();
			}
		});
		TextView type3 = ((TextView)wrapper.findViewById(R.id.type3));
		type3.setText(changeTypeNames[2]);
		type3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setChangeType(2);
				dropdownWindow.dismiss();
			}
		});
		
		// Applies the incoming type to the label and summary; the adapter is still null at this
		// point, so no grid refresh happens.
		setChangeType(changeType);
		
		ArrayList<WallpaperItem> items = new ArrayList<WallpaperItem>();
		int position = 0;
		for (String wp : wallpapers) {
			if (wp != null) {
				WallpaperItem item = new WallpaperItem();
			
				item.path = wp;
				boolean checked = true;
				
				// with no saved selection every wallpaper is checked
				if (usedWallpapers != null && usedWallpapers.length > 0) {
					// Otherwise an item is checked only if one of the saved paths equals its path
					// exactly.
					boolean found = false;
					for (String uwp : usedWallpapers) {
						if (uwp != null && uwp.equals(wp)) {
							found = true;
							break;
						}
					}
					checked = found;
				}
				
				// Counts only non-null entries, so the position matches the adapter index.
				item.position = position++;
				item.checked = checked;
				
				items.add(item);
			}
		}
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		int gridHGap = getResources().getDimensionPixelSize(R.dimen.theme_setting_wallpaper_grid_horizontal_spacing);
		int offset = getResources().getDimensionPixelSize(R.dimen.theme_setting_wallpaper_left_margin);
		int checkWidth = getResources().getDimensionPixelSize(R.dimen.theme_setting_wallpaper_image_right_margin);
		// Two columns: the screen width minus two spacings and the left margin, halved, minus the
		// checkbox margin. For example, width 1080, spacing 20, margin 40 and check margin 30 give
		// (1080 - 20 - 40 - 20) / 2 - 30 = 470.
		thumbWidth = ( metrics.widthPixels - gridHGap - offset - gridHGap ) / 2 - checkWidth; 
		thumbHeight = thumbWidth;
		
		adapter = new WallpaperAdapter(this, R.layout.theme_wallpaper_setting_item, R.id.image, 10, items);
		adapter.setDefaultImage(loadingDrawable);
		gridView.setAdapter(adapter);
		
		// Null marks a call with no user action: if no saved path matched, the first wallpaper is
		// checked without a toast.
		ensureOneChecked(null);
	}
	
	/**
	 * Counts the checked items. When the list is non-empty and none is checked, it re-checks the
	 * box the user just cleared and shows a toast, or checks the first item during setup. It then
	 * redraws the grid.
	 */
	private void ensureOneChecked(CheckBox checked) {
		int count = gridView.getAdapter().getCount();
		int checkCount = 0;
		
		for (int i=0; i<count; i++) {
			WallpaperItem item = (WallpaperItem)gridView.getAdapter().getItem(i);
			if (item.checked) {
				checkCount++;
			}
		}
		
		if (count > 0 && checkCount == 0) {
			if (checked != null) {
				Utilities.showToast(ThemeWallpaperSetting.this, R.string.setting_theme_wallpaper_more_one, Toast.LENGTH_SHORT).show();
				( (WallpaperItem)checked.getTag() ).checked = true;
			} else {
				( (WallpaperItem)gridView.getAdapter().getItem(0) ).checked = true;
			}
			
			((WallpaperAdapter)gridView.getAdapter()).notifyDataSetChanged();
		}
	}
	
	private Bitmap loadWallpaper(WallpaperItem item, int width, int height) {
		return resourceManager.getThemeManager().getWallpaper(themeInfo, item.path, width, height);
	}
	
	private class WallpaperAdapter extends ImageLoader2.ImageAdapter<WallpaperItem> {

		public WallpaperAdapter(Context context, int resourceId, int imageViewId, int defaultImageId, List<WallpaperItem> list) {
			super(context, resourceId, imageViewId, defaultImageId, list);
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			final WallpaperItem item = (WallpaperItem)getItem(position);
			// Rebinds the position on every call, because finish() uses it to find the on-screen
			// cell.
			item.position = position;
			
			View view = super.getView(position, convertView, parent);
			
			ImageView image = (ImageView)view.findViewById(R.id.image);
			image.getLayoutParams().width = thumbWidth;
			image.getLayoutParams().height = thumbHeight;
			// The spinner is centred at its own size, while a loaded thumbnail is stretched to the
			// square cell.
			image.setScaleType(image.getDrawable() == loadingDrawable ? ScaleType.CENTER_INSIDE : ScaleType.FIT_XY);
			
			// Tapping a cell opens the preview with just that cell's path, read back from the tag.
			view.setTag(item.path);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ThemeWallpaperSetting.this, ThemeWallpaperView.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("theme.info", themeInfo);
					intent.putExtra("theme.wallpaper.used", new String[] { (String)v.getTag() });
					startActivity(intent);
				}
			});
			
			CheckBox checkbox = (CheckBox)view.findViewById(R.id.check);
			checkbox.setChecked(item.checked);
			// The checkbox carries its item, so its listener and ensureOneChecked can update it
			// without a position lookup.
			checkbox.setTag(item);
			checkbox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					(( WallpaperItem )v.getTag()).checked = ((CheckBox)v).isChecked();
					// Runs after the item has taken the box's new state, so it can undo the change
					// when that box was the last one checked.
					ensureOneChecked((CheckBox)v);
				}
			});
			// Change type 2 locks the current selection.
			checkbox.setEnabled(changeType != 2);
			
			return view;
		}

		@Override
		public Bitmap loadBitmap(WallpaperItem item) {
			return loadWallpaper(item, thumbWidth, thumbHeight);
		}

		@Override
		public void finish(final WallpaperItem item, final Bitmap bitmap) {
			// A null bitmap leaves the placeholder in place; views are touched only on the UI
			// thread.
			if (bitmap != null) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (gridView.getVisibility() == View.VISIBLE) {
							int first = gridView.getFirstVisiblePosition();
							int last = gridView.getLastVisiblePosition();
							
							// Applies only while the item is still inside the visible window;
							// getChildAt takes an index relative to the first visible position.
							if (first <= item.position && last >= item.position) {
								View view = gridView.getChildAt(item.position - first);
								ImageView image = (ImageView)view.findViewById(R.id.image);
								
								Drawable drawable = image.getDrawable();
								// Skips reloading and fading when the cell already shows this
								// exact bitmap.
								final boolean isSame = (drawable instanceof BitmapDrawable) 
										&& ((BitmapDrawable)drawable).getBitmap() == bitmap;
								
								if (!isSame) {
									// Fades the new thumbnail in from 30% to full opacity over 300
									// ms.
									AlphaAnimation anim = new AlphaAnimation(0.3f, 1.0f);
									anim.setDuration(300);
									
									image.setAnimation(anim);
									image.setScaleType(ScaleType.FIT_XY);
									image.setImageBitmap(bitmap);
								}
							}
						}
					}
				});
			}
		}
		
	}
	
	/**
	 * Mutable record shared by the adapter and the activity; checked is what onBackPressed
	 * reports.
	 */
	private class WallpaperItem {
		int position;
		String path;
		boolean checked;
	}

}
