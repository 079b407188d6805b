/*
 * Builds the list of icon-change choices for one launcher item and shows each as a title-only row.
 * The constructor may add a "use current theme icon" entry first, always adds the icon-pack and
 * crop-picture entries, and may add a "use default icon" entry last. Each row view is tagged with
 * its Item, so whoever handles a click reads the chosen action from Item.actionTag.
 */
package com.cysanix.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.launcher.theme.ThemeInfo;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.ResourceManager;

import java.util.ArrayList;

public class ChangeIconAdapter extends BaseAdapter {

	/**
	 * Action tags stored in Item.actionTag to identify which choice a row stands for.
	 */
	public static final int ITEM_USE_CURRENT_THEME_ICON = 0;
	public static final int ITEM_SELECT_THEME_ICON		= 1;
	public static final int ITEM_SELECT_GALLERY			= 2;
	public static final int ITEM_USE_DEFAULT_ICON 		= 3;
	

	public class Item {
		public Item()
		{

		}

		/**
		 * An imageResourceId of -1 means the item has no image.
		 */
		public Item(Resources res, int textResId, int imageResourceId, int actionTag)
		{
			this.text = res.getString(textResId);

			if (imageResourceId != -1)
			{
				this.image = res.getDrawable(imageResourceId);
			}
			else
			{
				this.image = null;
			}
			this.actionTag = actionTag;
		}

		public CharSequence text;
		public Drawable image;
		public int actionTag;
	}

	private final ArrayList<Item> items;

	private final LayoutInflater inflater;

	/**
	 * hideDefault suppresses the "use default icon" entry regardless of the item.
	 */
	public ChangeIconAdapter(Launcher context, boolean hideDefault, ItemInfo info) {
		items = new ArrayList<Item>();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Resources res = context.getResources();
		ResourceManager resourceManager = LauncherApp.getInstance().getResourceManager();

		// For a shortcut of itemType 0 with a custom icon or an icon pack, offer the icon the
		// current theme supplies, if one can be found.
		if (info.itemType == 0 && info instanceof ShortcutInfo 
				&& (((ShortcutInfo) info).useCustomIcon || ((ShortcutInfo) info).hasIconPack)) {

			Drawable iconDrawable = null;
			ComponentName compName = null;
			Intent shortcutIntent = ((ShortcutInfo)info).intent;
			if (shortcutIntent != null)
			{
				compName = shortcutIntent.getComponent();
				iconDrawable = resourceManager.getAppIcon(compName);
				String compStr = null;
				if (compName != null)
					compStr = compName.flattenToString();
				Bitmap bgBmp = resourceManager.getAppIconBackground(compStr);
				IconCache cache = LauncherApp.getInstance().getIconCache();
				// When the theme has its own icon or background for this component, or a device
				// icon pack is active, the icon cache's bitmap replaces the theme drawable; if the
				// cache has none, the entry is dropped.
				if (iconDrawable != null || bgBmp != null || resourceManager.isUsedDeviceIconPack())
				{
					Bitmap bm = cache.getIcon(shortcutIntent);
					if (bm != null)
						iconDrawable = new BitmapDrawable(context.getResources(), bm);
					else
						iconDrawable = null;
				}
			}

			if (iconDrawable != null)
			{
				Item item = new Item();
				item.text = res.getString(R.string.setting_theme_use_current_theme_icon);
				item.actionTag = ITEM_USE_CURRENT_THEME_ICON;
				item.image = iconDrawable;
				if (item.image != null)
					items.add(item);
			}
			
		}
		else if(info instanceof ShortcutInfo 
				&& "com.cysanix.launcher.shortcut.action.SHOW_ALLAPPS".equals(((ShortcutInfo) info).intent.getAction())
				&& ((ShortcutInfo) info).hasIconPack){
			// Prefers the applied icon pack and falls back to the applied theme; the entry is
			// added only if that theme has a "home_home2apps_button" icon.
			ThemeInfo theme = resourceManager.getThemeManager().getAppliedIconPack();
			if(theme == null){
				theme = resourceManager.getThemeManager().getAppliedTheme();
			}
			if(theme != null){
				Bitmap bm = resourceManager.getThemeManager().getIcon(theme, "home_home2apps_button");
				
				if(bm != null){
					Item item = new Item();
					item.text = res.getString(R.string.setting_theme_use_current_theme_icon);
					item.actionTag = ITEM_USE_CURRENT_THEME_ICON;
					item.image = new BitmapDrawable(res, bm);
		
					items.add(item);
				}
			}
			
		}

		// These two entries are added every time, so the list always has at least two rows.
		items.add(new Item(res, R.string.setting_theme_select_from_iconpack,R.drawable.ic_iconpack, ITEM_SELECT_THEME_ICON));
		items.add(new Item(res, R.string.setting_theme_select_crop_picture, R.drawable.ic_crop,ITEM_SELECT_GALLERY));

		// The default icon is offered only when not hidden, no device icon pack is in use, and the
		// item is of type 0 or 100 with a resolvable component.
		if (hideDefault == false && !resourceManager.isUsedDeviceIconPack())
		{
			if (info.itemType == 0 || info.itemType == 100) {	
				ComponentName compName = null;
				if (info instanceof AppInfo)
				{
					compName = ((AppInfo)info).componentName;
				}
				else if (info instanceof ShortcutInfo)
				{
					Intent shortcutIntent = ((ShortcutInfo)info).intent;
					if (shortcutIntent != null)
						compName = shortcutIntent.getComponent();
				}

				if (compName != null)
				{
					Item item = new Item();
					item.text = res.getString(R.string.setting_theme_use_default_icon);
					item.actionTag = ITEM_USE_DEFAULT_ICON;

					// If the activity cannot be found the warning is logged and, with image still
					// null, the entry is left out.
					try {
						item.image = context.getPackageManager().getActivityIcon(compName);
					} catch (PackageManager.NameNotFoundException e) {
						LauncherLog.warn("ChangeIconAdapter",
								"Failed to get activity icon because of name not found", e);
					}

					if (item.image != null)
						items.add(item);
				}				
			}		
		}

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable ids; the position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = (Item)getItem(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.popup_list_item_with_background, parent, false);
		}
		
		
		ImageView icon = (ImageView)convertView.findViewById(android.R.id.icon);
		// The row's icon view is always hidden, so Item.image is never displayed here.
		icon.setVisibility(View.GONE);

		TextView text = (TextView)convertView.findViewById(android.R.id.title);
		text.setText(item.text);

		// The Item is stored as the view tag so a click handler can recover its actionTag.
		convertView.setTag(item);

		return convertView;
	}
}
