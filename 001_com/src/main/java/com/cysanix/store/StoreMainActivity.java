/*
 * Runs the store's main screen, where the main tabs are category groups and each group holds
 * category tabs. The theme and card providers each fill their group when they answer. Once every
 * group has at least one tab, restoreSelection builds the tab views and picks the first selection
 * from saved preferences and the launch intent. Every selection change, whether from a tab click,
 * a pager swipe or that first restore, goes through onTabStateChanged. It stores the two indices,
 * redraws the splash, search bar, tabs and pager, and then notifies the registered listeners.
 * Package add and change broadcasts that arrive while the screen is resumed are passed on to the
 * package listeners.
 */
package com.cysanix.store;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.cardui.smartpage.permission.PermissionPageController;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.util.EventTracker;
import com.cysanix.launchersupport.marketsupport.MarketType;
import com.cysanix.store.common.util.CommonUtil;
import com.cysanix.store.common.util.StringUtil;
import com.cysanix.store.imagnet.CategoryFragment;
import com.cysanix.store.intent.IntentRouter;
import com.cysanix.store.model.item.ShopCardCategoryModel;
import com.cysanix.store.model.item.ShopThemeCategoryModel;
import com.cysanix.store.model.response.ShopCardCategoryResponseModel;
import com.cysanix.store.model.response.ShopThemeCategoryResponseModel;
import com.cysanix.store.others.PackageInstallationListener;
import com.cysanix.store.others.ShopLogTracker;
import com.cysanix.store.receiver.ShopCardCategoryDataProvider;
import com.cysanix.store.receiver.ShopThemeCategoryDataProvider;
import com.cysanix.store.tab.CategoryGroup;
import com.cysanix.store.tab.CategoryPreferences;
import com.cysanix.store.tab.CategoryTab;
import com.cysanix.store.tab.CategoryType;
import com.cysanix.store.tab.TabEventListener;

import dravonia.yatoyato.ennlibs.core.log.StackLog;
import dravonia.yatoyato.ennlibs.log.AndroidLogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the tab event hub for its own views and fragments, and as the sink for package
 * broadcasts through PackageReceiver.
 */
public class StoreMainActivity extends FragmentActivity implements TabEventListener, PackageInstallationListener {
	/**
	 * Used as the prefix for the log tags of the nested providers and the receiver.
	 */
	private static final String logTag = StoreMainActivity.class.getSimpleName();
	public static final int REQUEST_PERMISSIONS = 100;

	static {
		// Runs once when the class loads, so logging is set up before any instance logs from
		// onCreate.
		StackLog.setLogger(new AndroidLogger());
		StackLog.setDisplayOptions(true, StackLog.LogDisplayOption.METHOD_NAME);
	}


	/* extras */
	public static final String KEY_INTENT_SELECT_TAB_MAIN = "com.cysanix.store.KEY_INTENT_SELECT_TAB_MAIN";
	/**
	 * Extra that restoreSelection reads. It only causes a tracking event when it is present and
	 * true.
	 */
	public static final String KEY_FROM_WALLPAPER_SHORTCUT = "com.cysanix.store.KEY_FROM_WALLPAPER_SHORTCUT";

	/* models */
	private ShopThemeCategoryDataProvider themeDataProvider;
	/**
	 * Each provider is an anonymous subclass whose callbacks fill the matching CategoryGroup and
	 * may trigger restoreSelection.
	 */
	private ShopCardCategoryDataProvider cardDataProvider;
	private PackageReceiver packageReceiver;

	/* listeners */
	private List<TabEventListener> tabStateListeners;
	/**
	 * Both lists keep listeners in registration order, and the add methods keep out duplicates.
	 */
	private List<PackageInstallationListener> packageStateListeners;

	/* views */
	private ViewHolder views;
	/**
	 * Tells updateSearchBar whether to show the search layout. The search buttons and the back key
	 * change it.
	 */
	private boolean searchVisible;
	/**
	 * Both start at -1, so the first selection always counts as a change. They index
	 * CategoryGroup.getValues() and then that group's tabs.
	 */
	private int selectedMainTab, selectedCategoryTab;


	/* entry point */
	protected void initialize() {
		// Settings come first because they clear the shared tab data. The callbacks of the
		// providers built next use the views, listener lists and tab data prepared here.
		this.initSettings();
		this.initDataProviders();
		this.initViews();
	}

	/* initializer */
	private void initSettings() {
		this.searchVisible = false;
		// -1 matches no real tab, so the first onTabStateChanged always takes the change branch.
		this.selectedMainTab = this.selectedCategoryTab = -1;

		CategoryTab.setPrefernece(new CategoryPreferences(this.getApplicationContext()));
		// CategoryGroup values are static, so tabs from an earlier instance in the same process
		// would remain. Clearing them makes allTabsLoaded wait for fresh responses.
		this.clearTabData();

		// WALLPAPER gets one fixed local tab, so it never waits on a network response.
		CategoryGroup.WALLPAPER.setCategoryTabs(new CategoryTab().setType(CategoryType.WALLPAPER));
	}

	private void initDataProviders() {
		this.themeDataProvider = new ShopThemeCategoryDataProvider(this) {
			private final String logTag = StoreMainActivity.logTag + "." + ShopThemeCategoryDataProvider.class.getSimpleName();

			@Override
			protected void onReceived(ShopThemeCategoryResponseModel responseModel) {
				super.onReceived(responseModel);

				// Turns the provider's list into the group's tab array. The zero-length array only
				// supplies the element type.
				CategoryGroup.THEME.setCategoryTabs(StoreMainActivity.this.themeDataProvider.getCategoryList().toArray(new ShopThemeCategoryModel[0]));

				// An empty answer shows the dialog that finishes the activity. The group stays
				// empty, so allTabsLoaded stays false here.
				if (CategoryGroup.THEME.getCategoryTabs().length <= 0) {
					StoreMainActivity.this.showNoDataDialog();
				}

				// Each provider checks this, so whichever answers last triggers restoreSelection.
				if (StoreMainActivity.this.allTabsLoaded()) {
					StoreMainActivity.this.restoreSelection();
				}
			}

			@Override
			protected void onFailed(Throwable e) {
				super.onFailed(e);
				// Failure handling is left to CommonUtil.networkFail. The group is not filled, so
				// restoreSelection does not run.
				CommonUtil.networkFail(StoreMainActivity.this);
				StackLog.e(this.logTag, e);
			}
		};

		this.cardDataProvider = new ShopCardCategoryDataProvider(this) {
			private final String logTag = StoreMainActivity.logTag + "." + ShopCardCategoryDataProvider.class.getSimpleName();

			@Override
			protected void onReceived(ShopCardCategoryResponseModel responseModel) {
				super.onReceived(responseModel);

				// Same flow as the theme callback, but for the CARD group.
				CategoryGroup.CARD.setCategoryTabs(
						StoreMainActivity.this.cardDataProvider.getCategoryList().toArray(new ShopCardCategoryModel[0]));

				if (CategoryGroup.CARD.getCategoryTabs().length <= 0) {
					StoreMainActivity.this.showNoDataDialog();
				}

				if (StoreMainActivity.this.allTabsLoaded()) {
					StoreMainActivity.this.restoreSelection();
				}
			}

			@Override
			protected void onFailed(Throwable e) {
				super.onFailed(e);
				CommonUtil.networkFail(StoreMainActivity.this);
				StackLog.e(this.logTag, e);
			}
		};

		// The activity itself is the receiver's listener. The receiver is registered only between
		// onResume and onPause.
		this.packageReceiver = new PackageReceiver(this);
		this.tabStateListeners = new LinkedList<>();
		this.packageStateListeners = new LinkedList<>();
	}

	private void initViews() {
		this.views = new ViewHolder();

		// Assumes the shop_activity_main layout, set in onCreate, contains all these ids.
		this.views.searchButton = (ImageView) this.findViewById(R.id.shopActionBarSearchImageView);
		this.views.settingButton = (ImageView) this.findViewById(R.id.shopActionBarSettingImageView);
		this.views.mainPager = (ViewPager) this.findViewById(R.id.shopMainViewPager);
		this.views.mainTabsLayout = (ViewGroup) this.findViewById(R.id.shopMainTabsLayout);
		this.views.categoryScrollPane = (ViewGroup) this.findViewById(R.id.shopCategoryTabsScrollPane);
		this.views.categoryTabsLayout = (ViewGroup) this.findViewById(R.id.shopCategoryTabsLayout);
		this.views.searchLayout = (ViewGroup) this.findViewById(R.id.shopSearchLayout);
		// The search field and submit button are looked up inside searchLayout, not the whole
		// window.
		this.views.searchKeywordEdit = (EditText) this.views.searchLayout.findViewById(R.id.shopSearchBarKeywordEditText);
		this.views.searchSubmitButton = (ImageView) this.views.searchLayout.findViewById(R.id.shopSearchBarSubmitImageView);
		this.views.splashLayout = this.findViewById(R.id.shopSplashLayout);

		this.views.searchButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Opening search from a hidden state also clears the old keyword in
						// updateSearchBar.
						StoreMainActivity.this.searchVisible = true;
						StoreMainActivity.this.updateSearchBar();
					}
				});

		this.views.settingButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// If the settings screen cannot be started, the failure is only logged and
						// the activity stays as it is.
						try {
							CommonUtil.callThemeSettingView(StoreMainActivity.this);
						} catch(ActivityNotFoundException e) {
							StackLog.e(StoreMainActivity.logTag, e.toString());
						}
					}
				});

		// The adapter reports 0 pages until updateCategoryTabs calls notifyDataSetChanged.
		this.views.mainPager.setAdapter(new MainPagerAdapter(this.getSupportFragmentManager()));
		this.views.mainPager.setOnPageChangeListener(
				new ViewPager.OnPageChangeListener() {
					// Holds the last page from onPageSelected. Selection waits until scrolling is
					// idle, so the tabs follow where a swipe ends, not the pages it passes.
					private int currentPage;

					@Override
					public void onPageSelected(int position) {
						this.currentPage = position;
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						/* DO NOTHING */
					}

					@Override
					public void onPageScrollStateChanged(int state) {
						if (state == ViewPager.SCROLL_STATE_IDLE) {
							// Maps the flat page index back to a category tab. A null result is
							// skipped.
							CategoryTab category = CategoryGroup.getSequentialCategoryTab(this.currentPage);
							if (category != null) {
								// If the pager settles on the tab that is already selected, this
								// becomes a duplicate click for the listeners.
								StoreMainActivity.this.onTabStateChanged(category.getParentTab().ordinal(), category.getPosition(), true);
							}	// end if
						}	// end if
					}
				});

		this.views.searchKeywordEdit.setOnEditorActionListener(
				new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
						// Only IME_ACTION_GO is handled. For any other action it returns false so
						// the default handling still runs.
						boolean result = false;
						if (actionId == EditorInfo.IME_ACTION_GO) {
							/* disable search on empty keyword */
							if (TextUtils.isEmpty(view.getText())) {
								// An empty keyword closes the search bar like the back key, unless
								// the permission page is showing, and then hides the keyboard.
								StoreMainActivity.this.onBackPressed();

								InputMethodManager inputMethodManager = (InputMethodManager) StoreMainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
								inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
							}	// end if
							else {
								// The query is the keyword, a space and a fixed caption string.
								// For example, "clock" becomes "clock " followed by that caption.
								CommonUtil.callMarketSearch(
										StoreMainActivity.this,
										view.getText().toString() + " " + StoreMainActivity.this.getString(R.string.shop20_caption_launcher_planet));
							}	// end else
							result = true;
						}	// end if

						return result;
					}
				});

		// Same empty-keyword and search rule as the keyboard action, for the submit button.
		this.views.searchSubmitButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						/* disable search on empty keyword */
						if (TextUtils.isEmpty(StoreMainActivity.this.views.searchKeywordEdit.getText())) {
							StoreMainActivity.this.onBackPressed();

							InputMethodManager inputMethodManager = (InputMethodManager) StoreMainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputMethodManager.hideSoftInputFromWindow(StoreMainActivity.this.views.searchKeywordEdit.getWindowToken(), 0);
						}	// end if
						else {
							CommonUtil.callMarketSearch(
									StoreMainActivity.this,
									StoreMainActivity.this.views.searchKeywordEdit.getText().toString() + " " + StoreMainActivity.this.getString(R.string.shop20_caption_launcher_planet));
						}	// end else
					}
				});
	}

	/**
	 * Builds one view per group and one per category tab. Each category holder points back to its
	 * main tab view. The main holder lists category views in array order, and scrollToNeighborTabs
	 * indexes that list by getPosition(), so positions must match array order.
	 */
	private void linkTabViews() {
		for (CategoryGroup mainTab: CategoryGroup.getValues()) {
			View mainTabView = this.createMainTabView(mainTab);
			MainTabHolder mainTabHolder = (MainTabHolder) mainTabView.getTag();

			for (CategoryTab category: mainTab.getCategoryTabs()) {
				View categoryTabView = this.createCategoryTabView(category);
				CategoryTabHolder categoryTabHolder = (CategoryTabHolder) categoryTabView.getTag();

				mainTabHolder.categoryViews.add(categoryTabView);
				categoryTabHolder.mainTabView = mainTabView;
			}	// end for
		}	// end for
	}

	/* view update processings */
	public void updateViews() {
		// The order only matters for updateCategoryTabs, which needs a valid selectedMainTab.
		this.hideSplash();
		this.updateSearchBar();
		this.updateMainTabs();
		this.updateCategoryTabs();
	}

	/**
	 * Keeps the splash until every group has at least one tab, the same test as allTabsLoaded.
	 */
	private void hideSplash() {
		for (CategoryGroup mainTab: CategoryGroup.getValues()) {
			if (mainTab.getCategoryTabs().length <= 0) {
				return;
			}	// end if
		}	// end for

		this.views.splashLayout.setVisibility(View.GONE);
	}

	private void updateSearchBar() {
		// Clears the keyword only when the bar goes from hidden to shown. Calls made while it is
		// already visible keep what was typed.
		if (this.searchVisible && this.views.searchLayout.getVisibility() == View.GONE) {
			this.views.searchKeywordEdit.setText(null);
		}	// end if

		{
			// The hint names the current market, formatted into shop20_search_market_hint_format.
			Object[] arguments = {
					this.getString(MarketType.getCurrentMarket(this).getNameResId()),
			};

			this.views.searchKeywordEdit.setHint(this.getString(R.string.shop20_search_market_hint_format, arguments));
		}

		this.views.searchLayout.setVisibility(this.searchVisible ? View.VISIBLE : View.GONE);

		if (this.searchVisible) {
			// Focus comes before showSoftInput so the keyboard attaches to the keyword field.
			this.views.searchKeywordEdit.requestFocus();

			InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(this.views.searchKeywordEdit, InputMethodManager.SHOW_IMPLICIT);
		}	// end if
	}

	/**
	 * Every child's tag must be a MainTabHolder, which createMainTabView sets.
	 */
	private void updateMainTabs() {
		for (int i = 0; i < this.views.mainTabsLayout.getChildCount(); i++) {
			MainTabHolder mainTabHolder = (MainTabHolder) this.views.mainTabsLayout.getChildAt(i).getTag();
			mainTabHolder.onTabStateChanged(this.selectedMainTab, this.selectedCategoryTab, true);
		}	// end for
	}

	private void updateCategoryTabs() {
		// The adapter override recomputes the count here. It must run before setCurrentItem so the
		// target page exists.
		this.views.getPagerAdapter().notifyDataSetChanged();

		// Precondition: selectedMainTab is a valid ordinal. Only onTabStateChanged calls this,
		// after it sets the index.
		CategoryTab[] items = CategoryGroup.getValues()[this.selectedMainTab].getCategoryTabs();
		// A category index past the group's tabs leaves the pager and scroll pane as they are.
		if (this.selectedCategoryTab < items.length) {
			CategoryTab currentCategoryTab = items[this.selectedCategoryTab];

			// Sequential positions number the pages across all groups, in the same flat order the
			// pager uses.
			this.views.mainPager.setCurrentItem(currentCategoryTab.getSequentialPosition());
			// The category bar is hidden for a group with one tab, such as WALLPAPER's single tab.
			this.views.categoryScrollPane.setVisibility(items.length <= 1 ? View.GONE : View.VISIBLE);
		}	// end if
	}

	/* lifecycle methods */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shop_activity_main);

		// With no network, initialize and the data requests are skipped entirely.
		if (!CommonUtil.isCurrNetwork(this.getApplicationContext())) {
			CommonUtil.networkFail(this);
		}	// end if
		else {
			this.initialize();
			// Requests start only after initialize, so the callbacks find providers, views and
			// lists ready.
			this.themeDataProvider.requestData();
			this.cardDataProvider.requestData();

			StackLog.v(logTag, "onCreate");
		}	// end else
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with ShopLogTracker.end in onStop.
		ShopLogTracker.start(this);

		StackLog.v(logTag, "onStart.");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with unregisterReceiver in onPause, so package events are delivered only while
		// resumed.
		this.registerReceiver(this.packageReceiver, PackageReceiver.intentFilter);
		// Sent on every resume, not just the first launch.
		this.sendBroadcast(new Intent("com.cysanix.store.intent.action.STORE_LAUNCHED"));

		StackLog.v(logTag, "onResume.");
	}

	@Override
	protected void onPause() {
		super.onPause();

		try {
			// Catching IllegalArgumentException covers unregistering a receiver that is not
			// registered.
			this.unregisterReceiver(this.packageReceiver);
		} catch (IllegalArgumentException e) {
			StackLog.e(logTag, e);
		}	// end try catch

		StackLog.v(logTag, "onPause.");
	}

	@Override
	protected void onStop() {
		super.onStop();
		ShopLogTracker.end(this);

		StackLog.v(logTag, "onStop.");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		StackLog.v(logTag, "onDestroy.");
	}

	@Override
	public void onBackPressed() {
		// Back first closes the permission page, then the search bar, and only then leaves the
		// activity.
		if(PermissionPageController.getInstance().isShowing()) {
			PermissionPageController.getInstance().hidePermissionPage();
		} else {
			if (this.searchVisible) {
				this.searchVisible = false;
				this.updateSearchBar();
			}	// end if
			else {
				super.onBackPressed();
			}	// end else
		}	// end if
	}

	/**
	 * super is not called, so nothing is written to outState here.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		/* instance state is not saved */
	}

	@Override
	public void onTabStateChanged(int mainTabIndex, int categoryTabIndex, boolean selected) {
		// The views are refreshed, listeners told and the log sent only for a selection that
		// differs from the stored one.
		if (selected && (this.selectedMainTab != mainTabIndex || this.selectedCategoryTab != categoryTabIndex)) {
			this.selectedMainTab = mainTabIndex;
			this.selectedCategoryTab = categoryTabIndex;

			this.updateViews();

			/* update listeners */
			for (TabEventListener tabStateListener: this.tabStateListeners) {
				tabStateListener.onTabStateChanged(mainTabIndex, categoryTabIndex, selected);
			}	// end for

			ShopLogTracker.sendLog(mainTabIndex, categoryTabIndex);
		}	// end if
		else if (selected && this.selectedMainTab == mainTabIndex && this.selectedCategoryTab == categoryTabIndex) {
			this.onTabDuplicatingClicked(mainTabIndex, categoryTabIndex);
		}	// end if
	}

	@Override
	public void onTabDuplicatingClicked(int mainTabIndex, int categoryTabIndex) {
		// Gives listeners the chance to react to a tap on the tab that is already open.
		for (TabEventListener tabStateListener: this.tabStateListeners) {
			tabStateListener.onTabDuplicatingClicked(mainTabIndex, categoryTabIndex);
		}	// end for
	}

	@Override
	public void onPackageInstallationStateChanged(String packageName) {
		// packageName is null when the broadcast carried no data URI.
		for (PackageInstallationListener packageStateListener: this.packageStateListeners) {
			packageStateListener.onPackageInstallationStateChanged(packageName);
		}	// end for
	}

	/**
	 * Passes the result to the fragment of the current page, without calling super. getItem
	 * returns the cached fragment for that position or creates one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		((MainPagerAdapter) this.views.mainPager.getAdapter()).getItem(this.views.mainPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called once all groups have tabs. It sets the first selection and builds tab views if none
	 * exist.
	 */
	protected void restoreSelection() {
		// Tab views are built only once, even if this method runs again.
		if (!this.hasMainTabViews()) {
			this.linkTabViews();
		}

		/* check selected */
		SharedPreferences preferences = Gestures.Settings2.getSettingPreferences(this);
		// The preferences store 1-based indices, defaulting to 1. For example, a stored main 2 and
		// sub 3 become main 1 and category 2.
		int selectedMainTabPosition = preferences.getInt("theme.shop.main.menu.index", 1) - 1;
		int selectedCategoryTabPosition = preferences.getInt("theme.shop.sub.menu.index", 1) - 1;

		CategoryGroup[] mainTabs = CategoryGroup.getValues();
		// An out-of-range main index resets both indices to 0. An out-of-range category index
		// resets only the category to 0.
		if (selectedMainTabPosition >= 0 && selectedMainTabPosition < mainTabs.length) {
			CategoryTab[] categoryTabs = mainTabs[selectedMainTabPosition].getCategoryTabs();
			if (selectedCategoryTabPosition < 0 || selectedCategoryTabPosition >= categoryTabs.length) {
				selectedCategoryTabPosition = 0;
			}	// end if
		}	// end if
		else {
			selectedMainTabPosition = selectedCategoryTabPosition = 0;
		}	// end else

		// The router starts from the preference-based pair, and parsing the launch intent may
		// replace it.
		IntentRouter router = new IntentRouter(selectedMainTabPosition, selectedCategoryTabPosition);
		router.parse(this.getIntent());

		/* update */
		this.onTabStateChanged(router.getSelectedMainTabPosition(), router.getSelectedCategoryTabPosition(), true);
		// Logs the pair the router produced, which is the one just selected.
		StackLog.i(
				logTag, String.format("onFirstSelected: Successed: selectedMainTabPosition: %d, selectedCategoryTabPosition: %d.",
						router.getSelectedMainTabPosition(), router.getSelectedCategoryTabPosition()));

		// The tracking event is sent only when the launch intent has this extra set to true.
		if (this.getIntent().getBooleanExtra(KEY_FROM_WALLPAPER_SHORTCUT, false)) {
			EventTracker.sendEvent(this, "Wallpaper shortcut");
		}	// end if
	}

	/* helper methods */
	private View createMainTabView(final CategoryGroup categoryGroup) {
		// Inflates without attaching, then adds the view to mainTabsLayout itself. The tag carries
		// the holder that updateMainTabs reads.
		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.shop_view_tab_main_child, this.views.mainTabsLayout, false);
		final MainTabHolder holder = new MainTabHolder();

		view.setTag(holder);

		holder.mainTab = categoryGroup;
		holder.captionButton = (RadioButton) view.findViewById(R.id.shopMainTabCaptionRadioButton);
		holder.iconView = (ImageView) view.findViewById(R.id.shopMainTabIconImageView);
		holder.newBadge = (ImageView) view.findViewById(R.id.shopMainTabNewBadgeImageView);
		this.views.mainTabsLayout.addView(view);

		view.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						EventTracker.sendEvent(StoreMainActivity.this, "themeshop tab", categoryGroup.toString());
						// Clicking a main tab always selects that group's first category, index 0.
						StoreMainActivity.this.onTabStateChanged(categoryGroup.ordinal(), 0, true);
					}
				});

		// Only groups with an icon get one. The checked listener below swaps between the selected
		// and unselected icons.
		if (categoryGroup.hasIcon()) {
			holder.iconView.setImageResource(categoryGroup.getUnselectedIconResId());
		}	// end if

		holder.captionButton.setText(categoryGroup.getCaptionResId());
		// MainTabHolder.onTabStateChanged sets the checked state, and this listener follows it for
		// the icon.
		holder.captionButton.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
						if (categoryGroup.hasIcon()) {
							if (checked) {
								holder.iconView.setImageResource(categoryGroup.getSelectedIconResId());
							}	// end if
							else {
								holder.iconView.setImageResource(categoryGroup.getUnselectedIconResId());
							}	// end else
						}	// end if
					}
				});

		return view;
	}

	/**
	 * All category views of all groups go into one categoryTabsLayout, which mirrors
	 * createMainTabView.
	 */
	private View createCategoryTabView(final CategoryTab categoryTab) {
		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.shop_view_tab_category_child, this.views.categoryTabsLayout, false);
		final CategoryTabHolder holder = new CategoryTabHolder();

		view.setTag(holder);

		holder.category = categoryTab;
		holder.captionButton = (RadioButton) view.findViewById(R.id.shopCategoryTabCaptionRadioButton);
		holder.bottomBar = (ImageView) view.findViewById(R.id.shopCategoryTabBottomBarImageView);
		holder.newBadge = (ImageView) view.findViewById(R.id.shopCategoryTabNewBadgeImageView);
		this.views.categoryTabsLayout.addView(view);

		// Hidden tabs are still added, so each view's index in the group's list still matches its
		// position.
		view.setVisibility(categoryTab.isVisible() ? View.VISIBLE : View.GONE);

		view.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						StoreMainActivity.this.onTabStateChanged(categoryTab.getParentTab().ordinal(), categoryTab.getPosition(), true);
					}
				});

		// The caption goes through StringUtil.encodeString before it is shown.
		holder.captionButton.setText(StringUtil.encodeString(categoryTab.getCaption()));
		holder.captionButton.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
						if (checked) {
							holder.bottomBar.setVisibility(View.VISIBLE);
						}	// end if
						else {
							// INVISIBLE rather than GONE keeps the bar's space, so the tab height
							// does not change when it is unchecked.
							holder.bottomBar.setVisibility(View.INVISIBLE);
						}	// end else
					}
				});

		return view;
	}

	private void focusCategoryTab(View view) {
		// Reports view as the focused child to the tabs layout's parent, which a scrolling
		// container uses to bring it into view.
		this.views.categoryTabsLayout.getParent().requestChildFocus(this.views.categoryTabsLayout, view);
	}

	/**
	 * Focuses the left neighbor, then the right one, then the tab itself. The tab ends up shown
	 * with its neighbors where possible. At either end, for example position 0 asking for index
	 * -1, the IndexOutOfBoundsException is ignored.
	 */
	private void scrollToNeighborTabs(View categoryTabView) {
		CategoryTabHolder categoryTabHolder = (CategoryTabHolder) categoryTabView.getTag();
		MainTabHolder mainTabHolder = (MainTabHolder) categoryTabHolder.mainTabView.getTag();

		try {
			this.focusCategoryTab(mainTabHolder.categoryViews.get(categoryTabHolder.category.getPosition() - 1));
		}
		catch(IndexOutOfBoundsException e) {
			/* DO NOTHING */
		}

		try {
			this.focusCategoryTab(mainTabHolder.categoryViews.get(categoryTabHolder.category.getPosition() + 1));
		}
		catch(IndexOutOfBoundsException e) {
			/* DO NOTHING */
		}

		this.focusCategoryTab(categoryTabView);
	}

	/**
	 * Returns true only when every group has at least one tab. Empty responses keep this false.
	 */
	private boolean allTabsLoaded() {
		for (CategoryGroup mainTab: CategoryGroup.getValues()) {
			if (mainTab.getCategoryTabs().length <= 0) {
				return false;
			}	// end if
		}	// end for

		return true;
	}

	/**
	 * True once linkTabViews has added views, which stops restoreSelection from adding the tabs
	 * twice.
	 */
	private boolean hasMainTabViews() {
		return this.views.mainTabsLayout.getChildCount() > 0;
	}

	/**
	 * Empties the tabs of every group, the static state shared across instances.
	 */
	private void clearTabData() {
		for (CategoryGroup mainTab: CategoryGroup.getValues()) {
			mainTab.clear();
		}	// end for
	}

	/**
	 * Its only button finishes the activity. The dialog is used when a provider returns no
	 * categories.
	 */
	private void showNoDataDialog() {
		new AlertDialog.Builder(this).
				setMessage(R.string.shop20_dialog_null_data_message).
				setPositiveButton(
						android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								StoreMainActivity.this.finish();
							}
						}).
				show();
	}

	/**
	 * contains uses equals, so registering the same listener again does nothing.
	 */
	public void addTabStateChangeListener(TabEventListener tabStateChangeListener) {
		if (!this.tabStateListeners.contains(tabStateChangeListener)) {
			this.tabStateListeners.add(tabStateChangeListener);
		}	// end if
	}

	public void addPackageStateChangeListener(PackageInstallationListener packageStateChangeListener) {
		if (!this.packageStateListeners.contains(packageStateChangeListener)) {
			this.packageStateListeners.add(packageStateChangeListener);
		}	// end if
	}

	/**
	 * Removing a listener that was never added does nothing.
	 */
	public void removeTabStateChangeListener(TabEventListener tabStateChangeListener) {
		this.tabStateListeners.remove(tabStateChangeListener);
	}

	public void removePackageStateChangeListener(PackageInstallationListener packageStateChangeListener) {
		this.packageStateListeners.remove(packageStateChangeListener);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Permission results are handled entirely by the shared PermissionPageController.
		PermissionPageController.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	/* inner classes */
	private static class PackageReceiver extends BroadcastReceiver {
		private static final String logTag = StoreMainActivity.logTag + "." + PackageReceiver.class.getSimpleName();
		/**
		 * Static and shared. The package scheme is needed because package broadcasts carry a
		 * package: data URI.
		 */
		static final IntentFilter intentFilter = new IntentFilter();

		static {
			PackageReceiver.intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			PackageReceiver.intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
			PackageReceiver.intentFilter.addDataScheme("package");
		}

		private PackageInstallationListener listener;

		public PackageReceiver(PackageInstallationListener listener) {
			this.listener = listener;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			/* notify listener of the changed package */
			Uri uri = intent.getData();
			// For a URI like package:com.example.app, the scheme-specific part is com.example.app.
			this.listener.onPackageInstallationStateChanged(uri != null ? uri.getSchemeSpecificPart() : null);
		}
	}

	/**
	 * Caches the views looked up in initViews, so later updates skip findViewById.
	 */
	private class ViewHolder {
		ImageView searchButton;
		ImageView settingButton;
		ViewPager mainPager;
		ViewGroup mainTabsLayout;
		ViewGroup categoryScrollPane;
		ViewGroup categoryTabsLayout;
		ViewGroup searchLayout;
		EditText searchKeywordEdit;
		ImageView searchSubmitButton;
		View splashLayout;

		PagerAdapter getPagerAdapter() {
			return this.mainPager.getAdapter();
		}
	}

	/**
	 * Holds one page per category tab across all groups, in sequential order.
	 */
	private class MainPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Cached page count. It changes only in notifyDataSetChanged, so it stays 0 until the
		 * first update.
		 */
		private int count = 0;
		/**
		 * Fragments are cached by position, so getItem, onActivityResult included, returns the
		 * same instance for a page.
		 */
		private SparseArray<Fragment> fragments = new SparseArray<Fragment>();

		public MainPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return this.count;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = this.fragments.get(position);

			if (fragment == null) {
				fragment = CategoryFragment.newInstance(position);
				this.fragments.put(position, fragment);
			}

			return fragment;
		}

		@Override
		public void notifyDataSetChanged() {
			// The count is updated before super so the pager sees the new page count.
			this.count = CategoryGroup.getSequentialCategoryTabsLength();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page on each update. The cache
			// above still returns the same fragment per position.
			return POSITION_NONE;
		}
	}

	/**
	 * Holds one main tab's views. It also passes each selection change down to the category views
	 * of its group.
	 */
	private class MainTabHolder implements TabEventListener {
		CategoryGroup mainTab;
		RadioButton captionButton;
		ImageView iconView;
		ImageView newBadge;
		List<View> categoryViews = new ArrayList<>();

		@Override
		public void onTabStateChanged(int mainTabIndex, int categoryTabIndex, boolean selected) {
			// Only the group whose ordinal matches the selection is checked, and every other group
			// is unchecked.
			this.captionButton.setChecked(mainTabIndex == mainTab.ordinal());
			// The new badge is updated only for CARD. Other groups' badges keep their layout
			// default.
			if (this.mainTab.equals(CategoryGroup.CARD)) {
				this.newBadge.setVisibility(this.mainTab.isNew() ? View.VISIBLE : View.INVISIBLE);
			}
			// Runs for every group, so category tabs of groups that are not selected get unchecked
			// too.
			for (View view: this.categoryViews) {
				((CategoryTabHolder) view.getTag()).onTabStateChanged(mainTabIndex, categoryTabIndex, selected);
			}	// end for
		}

		@Override
		public void onTabDuplicatingClicked(int mainTabIndex, int categoryTabIndex) {
			/* DO NOTHING */
		}
	}

	/**
	 * Holds one category tab's views and updates its checked state and badge on each selection
	 * change.
	 */
	private class CategoryTabHolder implements TabEventListener {
		CategoryTab category;
		RadioButton captionButton;
		ImageView bottomBar;
		ImageView newBadge;
		View mainTabView;

		@Override
		public void onTabStateChanged(int mainTabIndex, int categoryTabIndex, boolean selected) {
			// The badge is set before updateLatestCheckedDate runs below, so it shows the state
			// from before this visit.
			this.newBadge.setVisibility(this.category.isNew() ? View.VISIBLE : View.GONE);

			// Matches on both the group ordinal and the position, since positions repeat across
			// groups.
			if (this.category.getParentTab().ordinal() == mainTabIndex && this.category.getPosition() == categoryTabIndex) {
				this.category.updateLatestCheckedDate();
				this.captionButton.setChecked(selected);

				if (this.category.isVisible()) {
					// Finds its own view through the parent's list at getPosition(). Hidden tabs
					// are not scrolled to.
					StoreMainActivity.this.scrollToNeighborTabs(((MainTabHolder) this.mainTabView.getTag()).categoryViews.get(this.category.getPosition()));
				}	// end if
			}	// end if
			else {
				// Any tab that does not match is unchecked, which hides its bottom bar through the
				// checked listener.
				this.captionButton.setChecked(false);
			}	// end else
		}

		@Override
		public void onTabDuplicatingClicked(int mainTabIndex, int categoryTabIndex) {
			/* DO NOTHING */
		}
	}
}
