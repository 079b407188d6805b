/*
 * Builds a two-tab screen for picking a home-widget look: one tab lists styles and the other lists
 * themes, each as a row of thumbnails, with a large preview of the current choice. initHelpers
 * reads the saved choice from shared preferences, builds and sorts the item lists, and works out
 * which theme or style starts selected. createTabView and onTabViewCreated then inflate each tab
 * and fill its row. A click updates the selection fields, moves the selection marker and refreshes
 * the preview. Picking a style clears the theme choice and the reverse, so only one of them drives
 * the preview at a time.
 */
package com.cysanix.launcher.widget;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.launcher.HomeWidgetManager;
import com.cysanix.launcher.HomeWidgetManager.HomeWidgetStyle;
import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.LauncherHomeWidgetConfigureActivity;
import com.cysanix.launcher.R;
import com.cysanix.launcher.theme.ThemeInfo;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.store.StoreMainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public abstract class AbsStyleAndThemeTabConfigureActivity extends
		AbsPreviewAndTabConfigureActivity {
	/**
	 * Marks the theme-shop entry: a HomeWidgetStyle with a null package and this style name, which
	 * the populate methods render as a "more" button instead of a thumbnail.
	 */
	public static final String TAG_THEMESHOP = "themeshop";

	/**
	 * The scroll views and list layouts stay null until createTabView inflates the matching tab,
	 * and the populate and click methods use them without null checks.
	 */
	protected PrevWidgets.ThemeScrollView styleScrollView = null;
	protected LinearLayout styleListLayout = null;
	protected PrevWidgets.ThemeScrollView themeScrollView = null;
	protected LinearLayout themeListLayout = null;
	protected ArrayList<HomeWidgetStyle> styleItems;
	protected ArrayList<HomeWidgetStyle> themeItems;
	protected HomeWidgetStyle selectedStyle;
	/**
	 * Set only when preferences hold a saved theme package; initHelpers otherwise matches against
	 * a local value and leaves this field null.
	 */
	protected HomeWidgetStyle savedStyle;
	protected HomeWidgetStyle selectedTheme;

	/**
	 * Decides which lists are built, where the theme-shop entry goes, and whether onCreate hides
	 * the second tab button.
	 */
	protected boolean useThemes = true;

	private int styleItemLayout = R.layout.widget_configure_style_item;
	
	// newest first, then theme items before non-theme items, then by ascending num
	private Comparator<HomeWidgetStyle> itemOrder = new Comparator<HomeWidgetStyle>() {
		@Override
		public int compare(HomeWidgetStyle a, HomeWidgetStyle b) {
			int result = 0;
			// Worked example: a.time 5 and b.time 3 gives -1, so the newer item sorts first. Equal
			// time, theme flag and num give 0.
			if (a.time >= b.time) {
				if (a.time > b.time) {
					result = -1;
				} else if (a.theme && !b.theme) {
					result = -1;
				} else if (!a.theme && b.theme) {
					result = 1;
				} else if (a.num < b.num) {
					result = -1;
				} else if (a.num > b.num) {
					result = 1;
				}
			} else {
				result = 1;
			}
			return result;
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (useThemes) {
			 tabButton2.setVisibility(View.GONE);
		}
	}

	public void titleButtonClick(View view) {
		openThemeShop(true);
	}

	@Override
	protected void initData() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(R.layout.theme_setting_title_button);
		}
	}

	/**
	 * Does an insertion sort with binary search and returns a new list. A null input gives null.
	 */
	private ArrayList<HomeWidgetStyle> sortItems(
			ArrayList<HomeWidgetStyle> items) {
		if (items == null) {
			return null;
		}
		ArrayList<HomeWidgetStyle> sortedItems = new ArrayList<HomeWidgetManager.HomeWidgetStyle>();
		for (HomeWidgetStyle style : items) {
			int position = Collections.binarySearch(sortedItems, style,
					itemOrder);
			// A negative result encodes -(insertion point) - 1. Example: inserting time 7 into
			// [time 9, time 5] returns -2, so the item goes in at 1. For a tie, binarySearch
			// returns the index of an equal element, so the order among equal items is not fixed.
			if (position < 0) {
				position = -position - 1;
			}
			sortedItems.add(position, style);
		}
		return sortedItems;
	}

	@Override
	protected void initHelpers() {
		final SharedPreferences prefs = getSharedPreferences();
		// Keys "tp", "st" and "fl" hold the saved theme package, style name and flags.
		String themePackageName = prefs.getString("tp", null);
		final String styleName = prefs.getString("st", null);
		final int flags = prefs.getInt("fl", 0);
		styleItems = useThemes ? sortItems(createStyleItems())
				: createStyleItems();
		themeItems = createThemeItems();
		// Runs after sorting, so with useThemes the theme-shop entry stays at index 0 of the style
		// list.
		addThemeShopItems();
		savedStyle = null;
		selectedTheme = null;
		selectedStyle = null;
		final HomeWidgetStyle savedStyle;
		if (themePackageName != null) {
			savedStyle = this.savedStyle = new HomeWidgetStyle(themePackageName, styleName, flags);
		} else {
			// With no saved package, the applied theme's package is used, and the launcher's own
			// package is the last fallback. Matching below then compares on package alone whenever
			// the saved style name is null.
			final ThemeInfo appliedTheme = LauncherApp.getInstance().getResourceManager().getThemeManager().getAppliedTheme();
			if (appliedTheme != null) {
				themePackageName = appliedTheme.packageName;
			}
			if (themePackageName == null) {
				themePackageName = "com.cysanix.launcher";
			}
			savedStyle =  new HomeWidgetStyle(themePackageName, styleName, flags);
		}
		HomeWidgetStyle exactMatchedTheme = null;
		HomeWidgetStyle fallbackTheme = null;
		// When the theme list is shown it ends with the theme-shop entry, so it needs more than
		// that one item before a match is sought.
		final int nSkip = isThemeListShown() ? 1 : 0;
		if (themeItems != null && themeItems.size() > nSkip) {
			for (HomeWidgetStyle style : themeItems) {
				// Both loops run over the whole list, so the last equal item wins and the last
				// package match becomes fallbackTheme.
				if (style.equals(savedStyle)) {
					exactMatchedTheme = style;
				}
				if (styleName == null && themePackageName.equals(style.packageName)) {
					fallbackTheme = style;
				}
			}
			if (exactMatchedTheme == null && fallbackTheme != null) {
				exactMatchedTheme = fallbackTheme;
			}
			selectedTheme = exactMatchedTheme;
		} else {
			selectedTheme = null;
		}
		if (selectedTheme == null) {
			HomeWidgetStyle selected = null;
			HomeWidgetStyle fallback = null;
			// With useThemes the style list starts with the theme-shop entry, which is why one
			// more item is required and why the default pick below is index 1, not 0.
			final int nSkip2 = isStyleWithThemes() ? 1 : 0;
			if (styleItems != null && styleItems.size() > nSkip2) {
				for (HomeWidgetStyle style : styleItems) {
					if (style.equals(savedStyle)) {
						selected = style;
					}
					// Unlike the theme loop, this keeps the first package match because fallback
					// is only set while it is still null.
					if (styleName == null && fallback == null && themePackageName.equals(style.packageName)) {
						fallback = style;
					}
				}
				// A package-only fallback is accepted only with useThemes. Otherwise an unmatched
				// saved style falls through to the first real item.
				if (useThemes && selected == null && fallback != null) {
					selected = fallback;
				}
				if (selected == null) {
					selected = styleItems.get(nSkip2);
				}
			}
			selectedStyle = selected;
		}
	}

	/**
	 * With the default isStyleWithThemes and isThemeListShown, exactly one list gets the entry:
	 * the style list when useThemes is true, otherwise the theme list. A null list is created
	 * first, so after this call that list is never null.
	 */
	protected void addThemeShopItems() {
		if (isStyleWithThemes()) {
			if (styleItems == null) {
				styleItems = new ArrayList<HomeWidgetManager.HomeWidgetStyle>();
			}
			addThemeShopEntry(styleItems);
		}
		if (!useThemes && isThemeListShown()) {
			if (themeItems == null) {
				themeItems = new ArrayList<HomeWidgetManager.HomeWidgetStyle>();
			}
			addThemeShopEntry(themeItems);
		}
	}

	protected boolean isStyleWithThemes() {
		return useThemes;
	}

	protected boolean isThemeListShown() {
		return !useThemes;
	}

	/**
	 * Placement follows useThemes: the entry goes first when it is true and last when it is false.
	 */
	private void addThemeShopEntry(ArrayList<HomeWidgetStyle> items) {
		if (useThemes) {
			// add theme shop item as first
			items.add(0, new HomeWidgetStyle(null, TAG_THEMESHOP, 0));
		} else {
			// add item at last
			items.add(new HomeWidgetStyle(null, TAG_THEMESHOP, 0));
		}
	}

	/**
	 * Returns null when the source list is null or empty. Otherwise it returns the items that
	 * acceptItem keeps, which may be an empty list.
	 */
	public ArrayList<HomeWidgetStyle> createStyleItems() {
		final ArrayList<HomeWidgetStyle> themeItems = useThemes ? HomeWidgetManager
				.getHomeWidgetsListWithThemes(this, getWidgetType())
				: HomeWidgetManager.getHomeWidgetsList(this, getWidgetType());
		ArrayList<HomeWidgetStyle> items = null;
		if (themeItems != null && themeItems.size() > 0) {
			items = new ArrayList<HomeWidgetManager.HomeWidgetStyle>();
			for (HomeWidgetStyle style : themeItems) {
				if (acceptItem(style)) {
					items.add(style);
				}
			}
		}
		return items;
	}

	public ArrayList<HomeWidgetStyle> createThemeItems() {
		// Always null while useThemes is true, which leaves the theme tab with only what
		// addThemeShopItems adds, if anything.
		final ArrayList<HomeWidgetStyle> themes = useThemes ? null
				: HomeWidgetManager.getHomeWidgetsListInThemes(this,
						getWidgetType());
		ArrayList<HomeWidgetStyle> items = null;
		if (themes != null && themes.size() > 0) {
			items = new ArrayList<HomeWidgetManager.HomeWidgetStyle>();
			for (HomeWidgetStyle style : themes) {
				if (acceptItem(style)) {
					items.add(style);
				}
			}
		}
		return items;
	}

	public int getWidgetType() {
		// The default -1 is passed to the HomeWidgetManager list queries unless a subclass returns
		// another type.
		return -1;
	}

	@Override
	public int getTabCount() {
		return 2;
	}

	@Override
	public int getTabTitleId(int tabIndex) {
		int titleResId;
		// Any index other than 1 gets the style title.
		switch (tabIndex) {
		case 1:
			titleResId = R.string.setting_theme_theme;
			break;
		case 0:
		default:
			titleResId = R.string.widget_title_style;
			break;
		}
		return titleResId;
	}

	@Override
	protected View createTabView(int tabIndex) {
		// Both tabs inflate the same layout. Only the index decides which pair of fields is set
		// and whether the viewport is centred, which only the style tab does.
		final View tabView;
		switch (tabIndex) {
		case 1: {
			tabView = getLayoutInflater().inflate(
					R.layout.theme_setting_tabview_theme, tabViewContainer,
					false);
			((TextView) tabView.findViewById(R.id.text))
					.setText(R.string.widget_guide_theme);
			themeScrollView = (PrevWidgets.ThemeScrollView) tabView
					.findViewById(R.id.theme_list);
			themeListLayout = (LinearLayout) themeScrollView
					.findViewById(R.id.list_main);
		}
			break;

		case 0:
		default: {
			tabView = getLayoutInflater().inflate(
					R.layout.theme_setting_tabview_theme, tabViewContainer,
					false);
			((TextView) tabView.findViewById(R.id.text))
					.setText(R.string.widget_guide_style);
			styleScrollView = (PrevWidgets.ThemeScrollView) tabView
					.findViewById(R.id.theme_list);
			styleListLayout = (LinearLayout) styleScrollView
					.findViewById(R.id.list_main);
			styleScrollView.setCenterViewPort(true);
		}
			break;
		}
		return tabView;
	}

	@Override
	protected void onTabViewCreated(int tabIndex) {
		switch (tabIndex) {
		case 1:
			populateThemeList();
			break;

		case 0:
		default:
			populateStyleList();
			break;
		}

	}

	public String getWidgetName() {
		return null;
	}

	public String getWidgetSubName() {
		return null;
	}

	// for move to theme shop
	private void openThemeShop(boolean title) {
		// Opens the store activity first, then logs where the launch came from. A true flag comes
		// from titleButtonClick, and false from a list's "more" entry.
		final Intent themeshopIntent = new Intent(this, StoreMainActivity.class);
		startActivity(themeshopIntent);

		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("from", title ? "widget setting title shop button"
				: "widget setting more themes button");
		AppEventTracker.logEvent(this, "Theme shop launch", map);
	}

	protected boolean acceptItem(HomeWidgetStyle style) {
		return true;
	}

	protected void populateStyleList() {
		// Clearing first keeps a repeated call from stacking duplicate children.
		styleListLayout.removeAllViews();
		if (styleItems != null && styleItems.size() != 0) {
			final LayoutInflater inflater = getLayoutInflater();
			for (HomeWidgetStyle style : styleItems) {
				if (style.packageName == null
						&& TAG_THEMESHOP.equals(style.styleName)) {
					View item = inflater.inflate(R.layout.theme_setting_item_more,
							styleListLayout, false);
					item.setTag(style);
					styleListLayout.addView(item);
					item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// move to theme section
							openThemeShop(false);
						}
					});
					continue;
				} 
				// The thumbnail is tried first, then the preview image. An item with neither gets
				// no child, so child indices can differ from indices in styleItems.
				Drawable image;
				image = getThumbWidget(style, false);
				if (image == null) {
					image = getPreviewWidget(style, false);
				}
				if (image != null) {
					View item = inflater.inflate(styleItemLayout, styleListLayout,
							false);
					final ImageView imageView = (ImageView) item
							.findViewById(R.id.image);
					imageView.setImageDrawable(image);
					item.setTag(style);
					styleListLayout.addView(item);
					item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The index is read at click time from the view's position among the
							// children, and the style from its tag, so the handler does not depend
							// on the loop variable.
							final int itemIndex = styleListLayout
									.indexOfChild(v);
							selectedStyle = (HomeWidgetStyle) v.getTag();
							onClickStyle(v, itemIndex);
						}
					});
				}
			}
			if (styleListLayout.getChildCount() != 0) {
				final View view = styleListLayout.getChildAt(0);
				// The width uses the first child's padding, and with useThemes that first child is
				// the theme-shop entry.
				final int width = getItemWidth() + view.getPaddingLeft()
						+ view.getPaddingRight();
				styleScrollView.initializeItem(width, styleItems.size());

				// At setup selectedStyle is non-null only if initHelpers found no theme, so this
				// call does not wipe a chosen theme. If nothing matches, matchPos equals the child
				// count, getChildAt returns null, and onClickStyle accepts a null view.
				if (selectedStyle != null) {
					int matchPos = 0;
					final int childCount = styleListLayout.getChildCount();
					for (; matchPos < childCount; ++matchPos) {
						if (((HomeWidgetStyle) styleListLayout.getChildAt(matchPos).getTag()).equals(selectedStyle)) {
							break;
						}
					}
					onClickStyle(styleListLayout.getChildAt(matchPos),
							matchPos);
				}
			}
		}
	}

	protected void populateThemeList() {
		// Mirrors populateStyleList for the theme row. Here the theme-shop entry, when present, is
		// the last child.
		themeListLayout.removeAllViews();
		if (themeItems != null && themeItems.size() != 0) {
			final LayoutInflater inflater = getLayoutInflater();
			for (HomeWidgetStyle style : themeItems) {
				if (style.packageName == null
						&& TAG_THEMESHOP.equals(style.styleName)) {
					View item = inflater.inflate(R.layout.theme_setting_item_more,
							themeListLayout, false);
					item.setTag(style);
					themeListLayout.addView(item);
					item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// move to theme section
							openThemeShop(false);
						}
					});
					continue;
				} 
				Drawable image;
				image = getThumbWidget(style, false);
				if (image == null) {
					image = getPreviewWidget(style, false);
				}
				if (image != null) {
					View item = inflater.inflate(styleItemLayout, themeListLayout,
							false);
					final ImageView imageView = (ImageView) item
							.findViewById(R.id.image);
					imageView.setImageDrawable(image);
					item.setTag(style);
					themeListLayout.addView(item);
					item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final int itemIndex = themeListLayout
									.indexOfChild(v);
							selectedTheme = (HomeWidgetStyle) v.getTag();
							onClickTheme(v, itemIndex);
						}
					});
				}
			}
			if (themeListLayout.getChildCount() != 0) {
				final View view = themeListLayout.getChildAt(0);
				final int width = getItemWidth() + view.getPaddingLeft()
						+ view.getPaddingRight();
				themeScrollView.initializeItem(width, themeItems.size());

				// As for styles, a tag that matches nothing leaves matchPos equal to the child
				// count. getChildAt then returns null, and onClickTheme skips the marker for a
				// null view.
				if (selectedTheme != null) {
					int matchPos = 0;
					final int childCount = themeListLayout.getChildCount();
					for (; matchPos < childCount; ++matchPos) {
						if (((HomeWidgetStyle) themeListLayout.getChildAt(matchPos).getTag()).equals(selectedTheme)) {
							break;
						}
					}
					onClickTheme(themeListLayout.getChildAt(matchPos),
							matchPos);
				}
			}
		}
	}

	public int getItemWidth() {
		return getResources().getDimensionPixelSize(
				R.dimen.theme_setting_small_thumb_width);
	}

	@Override
	protected void onTabSelected(int tabIndex) {
		switch (tabIndex) {
		case 1:
			initTheme();
			break;
		case 0:
		default:
			initStyle();
			break;
		}
	}

	public void initStyle() {
	}

	public void initTheme() {
	}

	/**
	 * Nulling selectedStyle lets setPreviewWidget fall through to the theme. When
	 * isStyleWithThemes is true, the marker loop stops one short of the last child.
	 */
	private void clearStyleSelection() {
		selectedStyle = null;
		if (styleListLayout == null) {
			return;
		}
		int childCount = styleListLayout.getChildCount();
		int limit = !isStyleWithThemes() ? childCount : childCount - 1;
		for (int i = 0; i < limit; ++i) {
			View target = styleListLayout.getChildAt(i).findViewById(
					R.id.select);
			if (target != null) {
				target.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void clearThemeSelection() {
		selectedTheme = null;
		if (themeListLayout == null) {
			return;
		}
		final int childCount = themeListLayout.getChildCount();
		// When the theme list is shown, its last child is the theme-shop entry, which has no
		// marker to hide.
		final int limit = !isThemeListShown() ? childCount : childCount - 1;
		for (int i = 0; i < limit; ++i) {
			final View target = themeListLayout.getChildAt(i).findViewById(
					R.id.select);
			if (target != null) {
				target.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void onClickStyle(View v, int index) {
		// The theme is cleared before the preview refresh because setPreviewWidget prefers
		// selectedTheme. Without this step a style click would not change the preview while a
		// theme is selected. selectedStyle itself is set by the caller.
		clearThemeSelection();
		// The scroll view's stored selection gives the previous marker to hide. A negative value
		// or an index past the children is skipped.
		int prevIdx = styleScrollView.getSelectedItem();
		if (prevIdx >= 0
				&& styleListLayout.getChildAt(prevIdx) != null) {
			View target = styleListLayout.getChildAt(
					prevIdx).findViewById(R.id.select);
			if (target != null) {
				target.setVisibility(View.INVISIBLE);
			}
		}
		if (v != null) {
			View target = v.findViewById(R.id.select);
			if (target != null) {
				target.setVisibility(View.VISIBLE);
			}
		}
		styleScrollView.setSelectionItem(index);

		setPreviewWidget();
	}

	public void onClickTheme(View v, int index) {
		// Symmetric to onClickStyle: clearing the style first leaves selectedTheme as the only
		// source for the preview.
		clearStyleSelection();
		int prevIdx = themeScrollView.getSelectedItem();
		if (prevIdx >= 0
				&& themeListLayout.getChildAt(prevIdx) != null) {
			View target = themeListLayout.getChildAt(
					prevIdx).findViewById(R.id.select);
			if (target != null) {
				target.setVisibility(View.INVISIBLE);
			}
		}
		if (v != null) {
			View target = v.findViewById(R.id.select);
			if (target != null) {
				target.setVisibility(View.VISIBLE);
			}
		}
		themeScrollView.setSelectionItem(index);

		setPreviewWidget();
	}

	@Override
	public void setPreviewWidget() {
		// previewWidget belongs to the superclass. If it is null, or neither selection is set, the
		// preview is left unchanged.
		if (previewWidget == null) {
			return;
		}
		HomeWidgetStyle item = null;
		if (selectedTheme != null) {
			item = selectedTheme;
		} else if (selectedStyle != null) {
			item = selectedStyle;
		}
		if (item != null) {
			// Passes true for configureMode, while the list thumbnails call with false.
			Drawable image = getPreviewWidget(item, true);
			previewWidget.setImageDrawable(image);
		}
	}

	public Drawable getThumbWidget(HomeWidgetStyle item,
			boolean configureMode) {
		Context context = null;
		// createPackageContext throws when the package is not installed. Any exception is caught
		// and returns null, so the populate methods fall back to getPreviewWidget or skip the
		// item.
		try {
			context = createPackageContext(item.packageName, 0);
		} catch (Exception e) {
			e.printStackTrace();
			context = null;
		}
		if (context == null) {
			return null;
		}
		return LauncherHomeWidgetConfigureActivity.getThemeDrawable(context,
				item.packageName, item.styleName, getWidgetName(),
				getWidgetSubName(), "thumb", configureMode);
	}

	public Drawable getPreviewWidget(HomeWidgetStyle item,
			boolean configureMode) {
		Context context = null;
		try {
			context = createPackageContext(item.packageName, 0);
		} catch (Exception e) {
			e.printStackTrace();
			context = null;
		}
		if (context == null) {
			return null;
		}

		// Same lookup as getThumbWidget, but it asks getThemeDrawable for "preview" instead of
		// "thumb".
		return LauncherHomeWidgetConfigureActivity.getThemeDrawable(context,
				item.packageName, item.styleName, getWidgetName(),
				getWidgetSubName(), "preview", configureMode);
	}

	/**
	 * Takes effect only for rows populated after the call. The layout must contain an ImageView
	 * with id image, because the populate methods set its drawable without a null check.
	 */
	public void setStyleThemeResourceId(int resId) {
		styleItemLayout = resId;
	}
}
