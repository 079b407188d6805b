/*
 * Configures the home-screen search widget: a settings tab chooses which local sources and which
 * web or app providers the widget searches, next to theme and style tabs filled by the base
 * configure activity. findViews builds two grids of toggle cells from topItems and bottomItems.
 * Every later pass finds each cell again by the same index-to-row arithmetic: isAllChecked,
 * syncTopItemsWithPermissions, setAllChecked and saveCheckStates. Each toggle is stored in the
 * shared setting preferences under "searchwidget.type.onoff." plus its item type, and leaving
 * through back or a bottom button saves the visible states and broadcasts a reload action. Contact
 * and media toggles follow runtime permissions: turning one on without the grant opens a
 * permission page and unchecks it, and onResume and the permission result bring cells and
 * preferences back in line. A nested dialog fragment picks the OneKill search type, stores it in a
 * separate preference and asks this activity to refresh its label.
 */
package com.cysanix.launcher.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.cardui.smartpage.permission.PermissionPageController;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.widget.SearchWidgetAdapter.Item;
import com.cysanix.launcher.widget.SearchWidgetAdapter.Item.ItemType;
import com.cysanix.launcher.util.EventTracker;
import com.cysanix.launcher.util.SearchUtils;
import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;

import java.util.ArrayList;

/**
 * Tab indices used throughout: 0 is the search settings page, 1 is theme and 2 is style. The
 * settings page does not live in the tab container; its content is inflated into bodyFrame by
 * findViews and shown by initWidgetFunctionTab.
 */
public class SearchConfigureActivity extends AbsNewStyleAndThemeTabConfigureActivity implements DialogActionListener{
	/**
	 * Boolean intent extra read in onCreate; when true, getTabCount reports a single tab so only
	 * the search settings page is offered.
	 */
	public static final String EXTRA_SEARCH_CONFIGURE_TAB_ONLY = "extra.search.configure.tab.only";
	/**
	 * Fragment-manager tag under which the OneKill type dialog is shown from the onekill row
	 * click.
	 */
	public static final String DIALOG_FRAGMENT_TAG_SearchConfigureActivity_SearchConfigureOneKillSetDialog  = "DIALOG_FRAGMENT_TAG_SearchConfigureActivity_SearchConfigureOneKillSetDialog";

    /**
     * Row holding the OneKill label and the button that opens the type dialog; found by id in
     * findViews.
     */
    private RelativeLayout onekillLayout;
    /**
     * Label showing the current OneKill search type, rewritten by updateOneKillText on setup and
     * after each dialog choice.
     */
    private TextView onekillTypeTextView;
    private FrameLayout onekillSetLayout;
    /**
     * Local search sources for the top grid, five per row. findViews clears and refills it, and
     * list position decides which row and cell each item occupies in every later pass.
     */
    private ArrayList<Item> topItems = new ArrayList<Item>();
    /**
     * Provider items for the bottom grid, four per row. Its contents depend on locale and on which
     * packages are installed, so its length and order can differ between devices.
     */
    private ArrayList<Item> bottomItems = new ArrayList<Item>();
    /**
     * The all-select toggle. It stays null until findViews reaches its lookup, after both grids
     * are built, so the bottom-cell listener checks it for null.
     */
    private CheckedLinearLayout allSelectLayout;
    /**
     * Taken from the "homeWidgetTab" extra; -1 when the extra or the intent is absent. setupTabs
     * only compares it with -1: -1 opens tab 2, anything else opens tab 0.
     */
    private int homeWidgetTab = -1;
    private boolean bTabSearch = false;

	/**
	 * Direct handles to the contact and media cells, kept so that the permission flows can check
	 * or uncheck them without searching the grid.
	 */
	private CheckedRelativeLayout contactCheckLayout;
	private CheckedRelativeLayout audioCheckLayout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, so getTabCount and setupTabs already see them
		// if the base class calls them while it creates the activity.
		Intent intent = getIntent();
        if ( intent != null ) {
            homeWidgetTab = intent.getIntExtra("homeWidgetTab", -1);
            bTabSearch = intent.getBooleanExtra(EXTRA_SEARCH_CONFIGURE_TAB_ONLY, false);
        }
        super.onCreate(savedInstanceState);	  
    }
	

	@Override
	public int getWidgetType() {
		// Fixed widget type value reported to the base configure activity.
		return 60;
	}

	@Override
	public String getWidgetName() {
		return "searchbar";
	}

	@Override
	public int getTabCount() {
		// Tab-only mode counts just the settings tab; otherwise one is added to the base class's
		// count for the settings tab at index 0.
		return bTabSearch ? 1 : super.getTabCount() + 1;
	}

	@Override
	public int getTabTitleId(int index) {
		// Index 0 is the settings title, 1 the theme title, and every other index, 2 and up, falls
		// to the style title.
		int id = 0;
		switch (index) {
		case 0:
			id = R.string.widget_title_search_setting;
			break;
		case 1:
			id = R.string.setting_theme_theme;
			break;
		default:
			id = R.string.widget_title_style;
			break;
		}
		return id;
	}

	@Override
	protected View createTabView(final int index) {
		// Tabs 1 and 2 inflate the same layout with different guide text and wire the base class's
		// theme or style scroll view and list fields. Any other index inflates that layout bare,
		// since the settings content is shown through bodyFrame instead.
		View view = null;

		switch (index) {
		case 1:
			view = getLayoutInflater().inflate(
					R.layout.theme_setting_tabview_theme, tabViewContainer,
					false);
			((TextView) view.findViewById(R.id.text))
					.setText(R.string.widget_guide_theme);
			themeScrollView = (PrevWidgets.ThemeScrollView) view
					.findViewById(R.id.theme_list);
			themeListLayout = (LinearLayout) themeScrollView
					.findViewById(R.id.list_main);
			themeScrollView.setCenterViewPort(true);

			break;
		case 2:
			view = getLayoutInflater().inflate(
					R.layout.theme_setting_tabview_theme, tabViewContainer,
					false);
			((TextView) view.findViewById(R.id.text))
					.setText(R.string.widget_guide_style);
			styleScrollView = (PrevWidgets.ThemeScrollView) view
					.findViewById(R.id.theme_list);
			styleListLayout = (LinearLayout) styleScrollView
					.findViewById(R.id.list_main);
			styleScrollView.setCenterViewPort(true);
			break;
		default:
			//첫번째거
			view = getLayoutInflater().inflate(
					R.layout.theme_setting_tabview_theme, tabViewContainer,
					false);
			break;
		}
		return view;
	}

	@Override
	protected void onTabViewCreated(int tabIndex) {
		// setTab calls this only after the new view has been added to tabViewContainer, so the
		// populate calls work on an attached view. Index 0 goes to the empty
		// onFunctionTabViewCreated.
		switch (tabIndex) {
		case 1:
			setStyleThemeResourceId(R.layout.widget_configure_style_item_new);
			populateThemeList();
			break;
		case 2:
			setStyleThemeResourceId(R.layout.widget_configure_style_item_new);
			populateStyleList();
			break;
		default:
			onFunctionTabViewCreated();
			break;
		}
	}

	@Override
	public View getTabView(int tab) {
		// Maps a tab to its cached view: tab 1 to tabView1, tab 2 to defaultTabView, and tab 0 or
		// any other to tabView2. setTab stores newly created views under the same mapping, so the
		// two switches must change together.
		View view = tabView2;
		switch (tab) {
		case 1:
			view = tabView1;
			break;
		case 2:
			view = defaultTabView;
			break;
		}
		return view;

	}

	@Override
	public void setTab(int tab, boolean force) {	
		// Tab indices at or above getTabCount wrap to 0. In tab-only mode the count is 1, so the
		// setTab(2) from setupTabs opens tab 0.
		int last = currentTab;

		// Reselecting the current tab does nothing unless force is set.
		if (!force && last == tab) {
			return;
		}
		if (tab >= getTabCount()) {
			tab = 0;
		}
		currentTab = tab;
        // The old tab is deselected before the new one is selected. With force and the same tab,
        // the second call wins and the button stays selected.
        getTab(last).setSelected(false);
		getTab(tab).setSelected(true);
		tabViewContainer.removeAllViews();
		View v = getTabView(tab);
		// A cached view is reused unless force is set. Force, or a first visit with no cached
		// view, recreates the view, stores it under getTabView's mapping, attaches it and then
		// runs onTabViewCreated.
		if (!force && v != null) {
			tabViewContainer.addView(v);
		} else {
			switch (tab) {
			case 1:
				tabView1 = createTabView(tab);
				break;
			case 2:
				defaultTabView = createTabView(tab);
				break;
			case 0:
			default:
				tabView2 = createTabView(tab);
				break;
			}
			tabViewContainer.addView(getTabView(tab));
			onTabViewCreated(tab);
		}
		
		// Runs on every real tab change, reused or new, so the visibility setup in onTabSelected
		// is always applied.
		onTabSelected(tab);
	}
	
	@Override
	protected void setupTabs() {
        // Every child of tabWidget is cast to Button for its title, so the tab widget may only
        // hold buttons. Children at or past getTabCount are hidden.
        int count = getTabCount();
        for (int i = 0; i < tabWidget.getChildCount(); ++i) {
            getTab(i).setVisibility(i < count ? View.VISIBLE : View.GONE);
            Button btn = (Button)getTab(i);
            btn.setText(getTabTitleId(i));
        }
        // Without a homeWidgetTab extra the style tab opens first; setTab sends it to 0 when fewer
        // tabs exist.
        if ( homeWidgetTab == -1 ) {
        	setTab(2);
        } else {
        	setTab(0);
        }
	}

    @Override
    protected void onTabSelected(int index) {
        // Tab 1 and 2 initialise theme and style previews in the base class; tab 0 and any other
        // index switch the screen to the search settings body.
        switch (index) {
        case 1:
			initTheme();
            break;
        case 2:
			initStyle();
            break;
        default:
        	initWidgetFunctionTab();
            break;
        }
    }

    private void onFunctionTabViewCreated() {
    	
    }


	/**
	 * Shows bodyFrame, which holds the grids inflated by findViews, and hides the tab container
	 * and bottom buttons. bodyView is made INVISIBLE rather than GONE, so it still takes its
	 * layout space.
	 */
	public void initWidgetFunctionTab() {
		tabViewContainer.setVisibility(View.GONE);
		bodyView.setVisibility(View.INVISIBLE);
		bodyFrame.setVisibility(View.VISIBLE);
		subBody.setVisibility(View.GONE);
		bottomButtonView.setVisibility(View.GONE);
	}

	@Override
	public void tabClick(View view) {
		// Each tab button sets the panel visibility before super.tabClick runs. Button 1 shows
		// only bodyFrame; buttons 2 and 3 set the same state, with the tab container, body and
		// bottom buttons visible.
		if ( view == tabButton1 ) {
			tabViewContainer.setVisibility(View.GONE);
			bodyView.setVisibility(View.GONE);
			bodyFrame.setVisibility(View.VISIBLE);
			subBody.setVisibility(View.GONE);
			bottomButtonView.setVisibility(View.GONE);
		} else if ( view == tabButton2 ) {
			tabViewContainer.setVisibility(View.VISIBLE);
			bodyView.setVisibility(View.VISIBLE);
			bodyFrame.setVisibility(View.GONE);
			subBody.setVisibility(View.GONE);
			bottomButtonView.setVisibility(View.VISIBLE);	
		} else if ( view == tabButton3 ) {
			tabViewContainer.setVisibility(View.VISIBLE);
			bodyView.setVisibility(View.VISIBLE);
			bodyFrame.setVisibility(View.GONE);
			subBody.setVisibility(View.GONE);
			bottomButtonView.setVisibility(View.VISIBLE);				
		}
        super.tabClick(view);	
    }

	@Override
	protected void findViews() {
		// Runs first; the inflate below needs bodyFrame.
		super.findViews();
		getLayoutInflater().inflate(R.layout.widget_configure_subbody_searchwidget, bodyFrame);
		onekillLayout = (RelativeLayout) findViewById(R.id.widget_configure_subbody_searchwidget_onekill_layout);
		onekillTypeTextView = (TextView) findViewById(R.id.widget_configure_subbody_searchwidget_onekill_type_textview);
		// Called right after the label is found, so the OneKill text shows the stored type before
		// the user opens the dialog.
		updateOneKillText();
		onekillSetLayout = (FrameLayout) findViewById(R.id.widget_configure_subbody_searchwidget_onekill_set_layout);
		onekillSetLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment newDialog = OneKillSetDialogFragment.newInstance();
				newDialog.show(getFragmentManager(), DIALOG_FRAGMENT_TAG_SearchConfigureActivity_SearchConfigureOneKillSetDialog);
			}
		});
		
		// The list is cleared before refilling, so a second findViews does not duplicate items.
		topItems.clear();
		topItems.add(new Item(Item.ItemType.CONTACT));
		topItems.add(new Item(Item.ItemType.APP));
		topItems.add(new Item(Item.ItemType.AUDIO));
		
		LayoutInflater inflater = getLayoutInflater();
		// A single editor is shared by all top-cell click listeners; each listener commits its own
		// write.
		final SharedPreferences.Editor spe = Gestures.Settings2.getSettingPreferences(SearchConfigureActivity.this).edit();
		//----------- 상단 아이템 설정
		int topRow = (topItems.size()-1) / 5 + 1; // I will lay out five items in one row
		LinearLayout parentLayout = (LinearLayout) bodyFrame.findViewById(R.id.widget_configure_subbody_searchwidget_item_top_layout_container);
		for (int indexTop = 0; indexTop < topRow ; indexTop++) {
			LinearLayout childLayout =  (LinearLayout)inflater.inflate(R.layout.widget_configure_subbody_searchwidget_top_item_layout, parentLayout,
											false);
			parentLayout.addView(childLayout);
		}
		// Set an individual layout by data in the order.
		for (int i = 0; i < topItems.size(); i++) {
			// Item i goes to row i / 5 and column i % 5; item 7 lands in row 1, column 2. Each
			// inflated top row must therefore hold at least five CheckedRelativeLayout children.
			// The same arithmetic is repeated in isAllChecked, syncTopItemsWithPermissions, setAllChecked
			// and saveCheckStates, and all of them must stay in step.
			int layoutIdx1 = i / 5;
			int childIdx1 = i % 5;
			final Item resultItem = topItems.get(i);
			LinearLayout itemLayout = (LinearLayout) parentLayout.getChildAt(layoutIdx1);
			CheckedRelativeLayout resultLayout = (CheckedRelativeLayout) itemLayout.getChildAt(childIdx1); 
			// The listener reads the state from contactCheckLayout or audioCheckLayout, not from
			// v. Those fields are assigned later in this same loop pass, before any click can
			// arrive.
			resultLayout.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {		
					// The item comes from the tag set on this cell further down in the loop.
					Item searchItem = (Item) v.getTag();
					if ( searchItem.type == ItemType.CONTACT){
						// The preference is written before the permission check. For a moment it
						// can read true while READ_CONTACTS is missing. The permission result
						// handler and syncTopItemsWithPermissions on resume both force it back to match the
						// grant.
						spe.putBoolean("searchwidget.type.onoff." + ItemType.CONTACT, contactCheckLayout.isChecked());
						spe.commit();
						//기존에 컨택트를 가지고있지않았는지 체크
						if ( contactCheckLayout.isChecked() ) {
							if ( !CompatibilitySupport.checkPermission(SearchConfigureActivity.this, Manifest.permission.READ_CONTACTS) ) {
								PermissionPageController.getInstance().showPermissionPage(SearchConfigureActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, true);
								// The cell is unchecked until the grant arrives. Returning here
								// skips the all-select refresh; onRequestPermissionsResult
								// refreshes it once the user answers.
								contactCheckLayout.setChecked(false);
								return;
							}
						}						
					} else if ( searchItem.type == ItemType.AUDIO){
						spe.putBoolean("searchwidget.type.onoff." + ItemType.AUDIO, audioCheckLayout.isChecked());
						spe.commit();
						//기존에 스토리지를 가지고있지않았는지 체크
						if ( audioCheckLayout.isChecked() ) {
							if ( !CompatibilitySupport.checkPermission(SearchConfigureActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) ) {
								PermissionPageController.getInstance().showPermissionPage(SearchConfigureActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, true);
								audioCheckLayout.setChecked(false);
								return;
							}
						}
					}
					
					// After a top toggle the all-select cell reflects whether every top and bottom
					// cell is now checked.
					if ( isAllChecked() ) {
						allSelectLayout.setChecked(true);
					} else {
						allSelectLayout.setChecked(false);
					}
				}
			});
			resultLayout.setTag(resultItem);
			resultLayout.setVisibility(View.VISIBLE);
			TextView textView = (TextView) resultLayout.findViewById(R.id.widget_configure_subbody_searchwidget_top_item_textview);
			ImageView imageView = (ImageView) resultLayout.findViewById(R.id.widget_configure_subbody_searchwidget_top_item_imageview);
			int drawable = -1;
			int title = -1;
			// Each of the three top item types gets its icon and title here.
			switch (resultItem.type) {
			case APP:
				drawable = R.drawable.app_square_icon;
				title = R.string.widget_configure_subbody_searchwidget_app;
				break;
			case CONTACT:
				drawable = R.drawable.contact_square_icon;
				title = R.string.widget_configure_subbody_searchwidget_contact;
				break;
			case AUDIO:
				drawable = R.drawable.midia_square_icon;
				title = R.string.widget_configure_subbody_searchwidget_media;
				break;
			default:
				break;
			}
			imageView.setImageResource(drawable);
			textView.setText(title);
			// Only contact and media need direct handles, because only they depend on runtime
			// permissions.
			if ( resultItem.type == ItemType.CONTACT ) {
				contactCheckLayout = resultLayout;
			} else if (resultItem.type == ItemType.AUDIO) {
				audioCheckLayout = resultLayout;
			}
		}
		// 아이템의 갯수가 4개면 마지막에 투명 프래임 추가
		if (topItems.size() == 4) {
			LinearLayout itemLayout = (LinearLayout) parentLayout.getChildAt(0);
			CheckedRelativeLayout resultLayout = (CheckedRelativeLayout) itemLayout.getChildAt(4); 
			resultLayout.setVisibility(View.INVISIBLE);
		}
		
		
		
		// The bottom list has three variants. The Korean locale list mixes fixed entries with
		// entries added only when a package is installed, the Chinese list is fixed, and the other
		// list switches its shopping entries on the Indonesian locale.
		boolean isInKorea = Utilities.isLocaleKorea(this);
		bottomItems.clear();
		if (isInKorea) {
			bottomItems.add(new Item(Item.ItemType.ETC_INTERNET_NAVER));
			bottomItems.add(new Item(Item.ItemType.ETC_INTERNET_GOOGLE));
			bottomItems.add(new Item(Item.ItemType.ETC_INTERNET_DAUM));
			bottomItems.add(new Item(Item.ItemType.ETC_INTERNET_NATE));
			if (SearchUtils.isInstalled(SearchConfigureActivity.this, "com.instagram.android"))
				bottomItems.add(new Item(Item.ItemType.ETC_INSTAGRAM));
			if (SearchUtils.isInstalled(SearchConfigureActivity.this, "com.skt.skaf.A000Z00040"))
				bottomItems.add(new Item(Item.ItemType.ETC_TSTORE));
			if (SearchUtils.isInstalled(SearchConfigureActivity.this, "com.android.vending"))
				bottomItems.add(new Item(Item.ItemType.ETC_PLAYSTORE));
			if (SearchUtils.isInstalled(SearchConfigureActivity.this, "")) {
			}
			if (SearchUtils.isInstalled(SearchConfigureActivity.this,
					"com.skt.skaf.l001mtm091")
					|| SearchUtils.isInstalled(SearchConfigureActivity.this,
					"com.skt.skaf.l001mtm092"))
				bottomItems.add(new Item(Item.ItemType.ETC_TMAP_ETC));
			if (SearchUtils.isInstalled(SearchConfigureActivity.this, "net.daum.android.map"))
				bottomItems.add(new Item(Item.ItemType.ETC_DAUMMAP));
			bottomItems.add(new Item(Item.ItemType.ETC_NAVERMAP));

			// This entry needs both its package installed and a valid version reported by
			// Utilities.isSyrupAppVersionValid.
			if (SearchUtils.isInstalled(SearchConfigureActivity.this,
					"com.skt.skaf.OA00026910")
					&& Utilities.isSyrupAppVersionValid(SearchConfigureActivity.this))
				bottomItems.add(new Item(Item.ItemType.ETC_SYRUP));
			if (SearchUtils.isInstalled(SearchConfigureActivity.this,
					"com.skt.tmaphot"))
				bottomItems.add(new Item(Item.ItemType.ETC_SYRUPTABLE));
			if (SearchUtils.isInstalled(SearchConfigureActivity.this, "com.skmc.okcashbag.home_google"))
				bottomItems.add(new Item(Item.ItemType.ETC_OKCASHBAG));
			if (SearchUtils.isInstalled(SearchConfigureActivity.this, "com.skmnc.gifticon"))
				bottomItems.add(new Item(Item.ItemType.ETC_GIFTICON));

			bottomItems.add(new Item(Item.ItemType.ETC_MELON));
			bottomItems.add(new Item(Item.ItemType.ETC_MNET));
			bottomItems.add(new Item(Item.ItemType.ETC_BUGS));
			bottomItems.add(new Item(Item.ItemType.ETC_TVING));
			bottomItems.add(new Item(Item.ItemType.ETC_YOUTUBE));
			bottomItems.add(new Item(Item.ItemType.ETC_AFREECA));

			bottomItems.add(new Item(Item.ItemType.ETC_11ST));
			bottomItems.add(new Item(Item.ItemType.ETC_GMARKET));
			bottomItems.add(new Item(Item.ItemType.ETC_COUPANG));
			bottomItems.add(new Item(Item.ItemType.ETC_TMON));
			bottomItems.add(new Item(Item.ItemType.ETC_WEMAKE));
		} else if (Utilities.isLocaleChina(SearchConfigureActivity.this)) {
			bottomItems.add(new Item(Item.ItemType.ETC_BAIDU));
			bottomItems.add(new Item(Item.ItemType.ETC_HAOSOU));
			bottomItems.add(new Item(Item.ItemType.ETC_INTERNET_GOOGLE));
			bottomItems.add(new Item(Item.ItemType.ETC_INSTAGRAM));
			bottomItems.add(new Item(Item.ItemType.ETC_360));
			bottomItems.add(new Item(Item.ItemType.ETC_BAIDU_APPSTORE));
			bottomItems.add(new Item(Item.ItemType.ETC_YINGYONGBAO));
			bottomItems.add(new Item(Item.ItemType.ETC_BAIDU_MAP));
			bottomItems.add(new Item(Item.ItemType.ETC_1688));
			bottomItems.add(new Item(Item.ItemType.ETC_TAOBAO));
			bottomItems.add(new Item(Item.ItemType.ETC_YOUKU));
		} else {
			bottomItems.add(new Item(Item.ItemType.ETC_INTERNET_GOOGLE));
			bottomItems.add(new Item(Item.ItemType.ETC_YAHOO));
			bottomItems.add(new Item(Item.ItemType.ETC_BING));
			bottomItems.add(new Item(Item.ItemType.ETC_WIKIPEDIA));
			bottomItems.add(new Item(Item.ItemType.ETC_INSTAGRAM));		
			if (SearchUtils.isInstalled(SearchConfigureActivity.this, "com.android.vending"))
				bottomItems.add(new Item(Item.ItemType.ETC_PLAYSTORE));
			bottomItems.add(new Item(Item.ItemType.ETC_YOUTUBE));
			if (Utilities.isLocaleIndonesia(SearchConfigureActivity.this)) {
				bottomItems.add(new Item(Item.ItemType.ETC_TOKOPEDIA));
				bottomItems.add(new Item(Item.ItemType.ETC_LAZADA));
				bottomItems.add(new Item(Item.ItemType.ETC_ELEVENIA));
			} else {
				bottomItems.add(new Item(Item.ItemType.ETC_AMAZON));
				bottomItems.add(new Item(Item.ItemType.ETC_EBAY));
			}
			bottomItems.add(new Item(Item.ItemType.ETC_INTERNET_NAVER));
			bottomItems.add(new Item(Item.ItemType.ETC_INTERNET_DAUM));
		}
		
		// ---------- 하단 아이템 설정
		int bottomRow = (bottomItems.size()-1) / 4 + 1; // I will lay out four items in one row
		LinearLayout parentLayout2 = (LinearLayout) bodyFrame.findViewById(R.id.widget_configure_subbody_searchwidget_item_bottom_layout_container);
		for (int indexBottom = 0; indexBottom < bottomRow ; indexBottom++) {
			LinearLayout childLayout =  (LinearLayout)inflater.inflate(R.layout.widget_configure_subbody_searchwidget_item_layout, parentLayout2,
											false);
			parentLayout2.addView(childLayout);
		}
		// Set an individual layout by data in the order.
		for (int i = 0; i < bottomItems.size(); i++) {
			// Item i goes to row i / 4 and cell i % 4; item 9 lands in row 2, cell 1.
			// isAllChecked, setAllChecked and saveCheckStates repeat this arithmetic and must stay
			// in step with it.
			int layoutIdx2 = i / 4;
			int childIdx2 = i % 4;
			final Item resultItem = bottomItems.get(i);
			LinearLayout itemLayout = (LinearLayout) parentLayout2.getChildAt(layoutIdx2);
			final CheckedRelativeLayout resultLayout = (CheckedRelativeLayout) itemLayout.getChildAt(childIdx2); 
			// Unchecking any bottom cell clears all-select at once. Checking one sets all-select
			// only when isAllChecked finds every top and bottom cell checked. In both cases the
			// cell's inner CheckBox is set to match.
			resultLayout.setOnCheckedChangeListener(new CheckedRelativeLayout.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CheckedRelativeLayout view,
						boolean isChecked) {
					if ( allSelectLayout != null ) {
						if ( !isChecked ) {
							allSelectLayout.setChecked(false);
						} else {
							if ( isAllChecked() ) {
								allSelectLayout.setChecked(true);
							}
						}
					}
					// The inner CheckBox only mirrors the cell; the cell's own checked state is
					// what saveCheckStates stores.
					CheckBox checkBox = (CheckBox) view.findViewById(R.id.widget_configure_subbody_searchwidget_bottom_item_checkview);
					checkBox.setChecked(isChecked);
				}
			});
			resultLayout.setVisibility(View.VISIBLE);
			ImageView imageView = (ImageView) resultLayout.findViewById(R.id.widget_configure_subbody_searchwidget_bottom_item_imageview);
			TextView textView = (TextView) resultLayout.findViewById(R.id.widget_configure_subbody_searchwidget_bottom_item_textview);
			int drawable = -1;
			int title = -1;
			switch (resultItem.type) {
			case ETC_INTERNET_NAVER:
				drawable = R.drawable.customize_search_icon_naver;
				title = R.string.homewidget_search_internet_naver;
				break;
			case ETC_INTERNET_GOOGLE:
				drawable = R.drawable.customize_search_icon_google;
				title = R.string.homewidget_search_internet_google;
				break;
			case ETC_INTERNET_DAUM:
				drawable = R.drawable.customize_search_icon_daum;
				title = R.string.homewidget_search_internet_daum;
				break;
			case ETC_INTERNET_NATE:
				drawable = R.drawable.customize_search_icon_nate;
				title = R.string.homewidget_search_internet_nate;
				break;				
			case ETC_INSTAGRAM:
				drawable = R.drawable.customize_search_icon_instagram;
				title = R.string.homewidget_search_etc_instagram;
				break;
			case ETC_PLAYSTORE:
				drawable = R.drawable.customize_search_icon_googleplay;
				title = R.string.homewidget_search_etc_playstore;
				break;
			case ETC_TSTORE:
				drawable = R.drawable.customize_search_icon_tstore;
				title = R.string.homewidget_search_etc_tstore;
				break;
			case ETC_T114:
				drawable = R.drawable.customize_search_icon_tcontact;
				title = R.string.homewidget_search_etc_t114;
				break;				
			case ETC_TMAP_ETC:
				drawable = R.drawable.customize_search_icon_tmap;
				title = R.string.homewidget_search_etc_tmap;
				break;
			case ETC_NAVERMAP:
				drawable = R.drawable.customize_search_icon_navermap;
				title = R.string.homewidget_search_etc_navermap;
				break;
			case ETC_DAUMMAP:
				drawable = R.drawable.customize_search_icon_daummap;
				title = R.string.homewidget_search_etc_daummap;
				break;
			case ETC_SYRUP:
				drawable = R.drawable.customize_search_icon_syrup;
				title = R.string.homewidget_search_etc_syrup;
				break;				
			case ETC_SYRUPTABLE:
				drawable = R.drawable.customize_search_icon_syruptable;
				title = R.string.homewidget_search_etc_syruptable;
				break;					
			case ETC_OKCASHBAG:
				drawable = R.drawable.customize_search_icon_okcashbag;
				title = R.string.homewidget_search_etc_okcashbag;
				break;				
			case ETC_GIFTICON:
				drawable = R.drawable.customize_search_icon_gifticon;
				title = R.string.homewidget_search_etc_gifticon;
				break;				
			case ETC_MELON:
				drawable = R.drawable.customize_search_icon_melon;
				title = R.string.homewidget_search_etc_melon;
				break;
			case ETC_MNET:
				drawable = R.drawable.customize_search_icon_mnet;
				title = R.string.homewidget_search_etc_mnet;
				break;
			case ETC_BUGS:
				drawable = R.drawable.customize_search_icon_bugs;
				title = R.string.homewidget_search_etc_bugs;
				break;
			case ETC_TVING:
				drawable = R.drawable.customize_search_icon_tving;
				title = R.string.homewidget_search_etc_tving;
				break;
			case ETC_AFREECA:
				drawable = R.drawable.customize_search_icon_afreecatv;
				title = R.string.homewidget_search_etc_afreeca;
				break;				
			case ETC_YOUTUBE:
				drawable = R.drawable.customize_search_icon_youtube;
				title = R.string.homewidget_search_etc_youtube;
				break;
			case ETC_11ST:
				drawable = R.drawable.customize_search_icon_11st;
				title = R.string.homewidget_search_etc_11st;
				break;
			case ETC_GMARKET:
				drawable = R.drawable.customize_search_icon_gmarket;
				title = R.string.homewidget_search_etc_gmarket;
				break;
			case ETC_COUPANG:
				drawable = R.drawable.customize_search_icon_coupang;
				title = R.string.homewidget_search_etc_cupang;
				break;
			case ETC_TMON:
				drawable = R.drawable.customize_search_icon_tm;
				title = R.string.homewidget_search_etc_tmon;
				break;
			case ETC_WEMAKE:
				drawable = R.drawable.customize_search_icon_we;
				title = R.string.homewidget_search_etc_wemakeprice;
				break;

				
			case ETC_BING:
				drawable = R.drawable.customize_search_icon_bing;
				title = R.string.homewidget_search_etc_bing;
				break;
			case ETC_LAZADA:
				drawable = R.drawable.customize_search_icon_lazada;
				title = R.string.homewidget_search_etc_lazada;
				break;
			case ETC_TOKOPEDIA:
				drawable = R.drawable.customize_search_icon_tokopedia;
				title = R.string.homewidget_search_etc_tokopedia;
				break;
			case ETC_ELEVENIA:
				drawable = R.drawable.customize_search_icon_elevnia;
				title = R.string.homewidget_search_etc_elevenia;
				break;
			case ETC_AMAZON:
				drawable = R.drawable.customize_search_icon_amazon;
				title = R.string.homewidget_search_etc_amazon;
				break;
			case ETC_EBAY:
				drawable = R.drawable.customize_search_icon_ebay;
				title = R.string.homewidget_search_etc_ebay;
				break;
			case ETC_YAHOO:
				drawable = R.drawable.customize_search_icon_yahoo;
				title = R.string.homewidget_search_etc_yahoo;
				break;
			case ETC_WIKIPEDIA:
				drawable = R.drawable.customize_search_icon_wikipedia;
				title = R.string.homewidget_search_etc_wikipedia;
				break;

			case ETC_BAIDU:
				drawable = R.drawable.customize_search_icon_baidu;
				title = R.string.homewidget_search_etc_baidu;
				break;
			case ETC_HAOSOU:
				drawable = R.drawable.customize_search_icon_haosou;
				title = R.string.homewidget_search_etc_haosou;
				break;
			case ETC_360:
				drawable = R.drawable.customize_search_icon_360;
				title = R.string.homewidget_search_etc_360;
				break;
			case ETC_BAIDU_APPSTORE:
				drawable = R.drawable.customize_search_icon_baidumarket;
				title = R.string.homewidget_search_etc_baidu_app;
				break;
			case ETC_YINGYONGBAO:
				drawable = R.drawable.customize_search_icon_yingyongbao;
				title = R.string.homewidget_search_etc_yingyongbao;
				break;
			case ETC_BAIDU_MAP:
				drawable = R.drawable.customize_search_icon_baidumap;
				title = R.string.homewidget_search_etc_baidu_map;
				break;
			case ETC_1688:
				drawable = R.drawable.customize_search_icon_alibaba;
				title = R.string.homewidget_search_etc_1688;
				break;
			case ETC_TAOBAO:
				drawable = R.drawable.customize_search_icon_taobao;
				title = R.string.homewidget_search_etc_taobao;
				break;
			case ETC_YOUKU:
				drawable = R.drawable.customize_search_icon_youku;
				title = R.string.homewidget_search_etc_youku;
				break;
			default:
				break;
			}
			imageView.setImageResource(drawable);
			textView.setText(title);
			// The initial state comes from the stored preference, or the per-type default, through
			// isWidgetChecked. The listener is registered before this call, so a change
			// notification from setChecked already updates the inner check box.
			resultLayout.setChecked(isWidgetChecked(resultItem));
		}
			
		//전체 선택 생성.
		allSelectLayout = (CheckedLinearLayout) findViewById(R.id.widget_configure_subbody_searchwidget_all_select);
		allSelectLayout.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				CheckedLinearLayout checked = (CheckedLinearLayout) v;
				// The clicked cell's new state is applied to every cell and saved.
				// requestMissingPermissions then unchecks contact and media again and stores false
				// for them when their grants are missing, which overrides the true just saved.
				setAllChecked(checked.isChecked());
				saveCheckStates();
				
				requestMissingPermissions();
			}
		});

	}

    @Override
    protected void onResume() {
        // When the user comes back, for example from the permission page or system settings, the
        // contact and media cells are brought back in line with the current grants. This needs
        // findViews to have run, because allSelectLayout is dereferenced here.
        super.onResume();
		syncTopItemsWithPermissions();
		allSelectLayout.setChecked(isAllChecked());
		saveCheckStates();        
    }

	/**
	 * For contact and media, a missing grant forces the cell and its preference to false; with the
	 * grant present the stored or default value is restored. Other top items always take their
	 * stored value. Bottom cells are not reread, but saveCheckStates at the end stores their
	 * current view state.
	 */
	private void syncTopItemsWithPermissions() {
		int layoutIdx1 = 0;
		int childIdx1 = 0;

		final SharedPreferences.Editor spe = Gestures.Settings2.getSettingPreferences(SearchConfigureActivity.this).edit();
		
		LinearLayout parentLayout = (LinearLayout) bodyFrame.findViewById(R.id.widget_configure_subbody_searchwidget_item_top_layout_container);
		for (int itemIdx = 0; itemIdx < topItems.size(); itemIdx++) {
			layoutIdx1 = itemIdx / 5;
			childIdx1 = itemIdx % 5;
			final Item resultItem = topItems.get(itemIdx);
			LinearLayout itemLayout = (LinearLayout) parentLayout.getChildAt(layoutIdx1);
			CheckedRelativeLayout resultLayout = (CheckedRelativeLayout) itemLayout.getChildAt(childIdx1); 						
			
			if ( resultItem.type == ItemType.CONTACT){
				// Commits happen inside the loop, one for each top item whose grant is missing.
				if ( !CompatibilitySupport.checkPermission(SearchConfigureActivity.this, Manifest.permission.READ_CONTACTS) ) {
					resultLayout.setChecked(false);
					spe.putBoolean("searchwidget.type.onoff." + ItemType.CONTACT, false);
					spe.commit();
				} else {
					resultLayout.setChecked(isWidgetChecked(resultItem));
				}					
			} else if ( resultItem.type == ItemType.AUDIO) {
				//기존에 스토리지를 가지고있지않았는지 체크
				if ( !CompatibilitySupport.checkPermission(SearchConfigureActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) ) {
					resultLayout.setChecked(false);
					spe.putBoolean("searchwidget.type.onoff." + ItemType.AUDIO, false);
					spe.commit();
				} else {
					resultLayout.setChecked(isWidgetChecked(resultItem));
				}
			}
			else {
				resultLayout.setChecked(isWidgetChecked(resultItem));
			}
		}
		
		allSelectLayout.setChecked(isAllChecked());
		saveCheckStates();
	}


	/**
	 * Unchecks contact and media and stores false for each one whose permission is missing, with
	 * one commit for both. If any grant is missing it clears all-select and opens the permission
	 * page for just those permissions; with both missing the array is READ_CONTACTS then
	 * READ_EXTERNAL_STORAGE.
	 */
	private void requestMissingPermissions() {
		final SharedPreferences.Editor spe = Gestures.Settings2.getSettingPreferences(SearchConfigureActivity.this).edit();
		
		ArrayList<String> chkPermissions = new ArrayList<String>();
		StringBuilder builder = new StringBuilder();
		if ( !CompatibilitySupport.checkPermission(SearchConfigureActivity.this, Manifest.permission.READ_CONTACTS) ) {
			chkPermissions.add(Manifest.permission.READ_CONTACTS);
			contactCheckLayout.setChecked(false);
			spe.putBoolean("searchwidget.type.onoff." + ItemType.CONTACT, false);
			builder.append(getString(R.string.permission_contacts)+",");
		}
		if ( !CompatibilitySupport.checkPermission(SearchConfigureActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) ) {
			chkPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			audioCheckLayout.setChecked(false);
			spe.putBoolean("searchwidget.type.onoff." + ItemType.AUDIO, false);
			builder.append(getString(R.string.permission_savefile)+",");
		}
		spe.commit();
		if ( chkPermissions.size() > 0 ) {
			allSelectLayout.setChecked(false);
			// toArray fills this array, which is sized to the list exactly.
			String[] permissions = new String[chkPermissions.size()];
			PermissionPageController.getInstance().showPermissionPage(SearchConfigureActivity.this, chkPermissions.toArray(permissions), true);
		}
	
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		final SharedPreferences.Editor spe = Gestures.Settings2.getSettingPreferences(SearchConfigureActivity.this).edit();
		// Only request code 100 is handled, and the same code is forwarded to the permission page
		// controller; results for any other code are ignored here.
		if ( 100 == requestCode ) {
			// Each result is matched to its permission by index, so the arrays must be the same
			// length. Otherwise the cells and preferences are left alone, but the controller is
			// still notified below.
			if ( permissions != null && grantResults != null && permissions.length == grantResults.length ) {
				for ( int i = 0, max = permissions.length; i < max; i++ ) {
					if ( Manifest.permission.READ_CONTACTS.equals(permissions[i]) ) {						
						// A grant checks the cell and stores true, a denial unchecks it and stores
						// false; permissions other than these two are skipped.
						if ( grantResults[i] == PackageManager.PERMISSION_GRANTED ) {
							contactCheckLayout.setChecked(true);
							spe.putBoolean("searchwidget.type.onoff." + ItemType.CONTACT, true);
						} else {
							contactCheckLayout.setChecked(false);
							spe.putBoolean("searchwidget.type.onoff." + ItemType.CONTACT, false);
						}
					} else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
						if ( grantResults[i] == PackageManager.PERMISSION_GRANTED ) {
							audioCheckLayout.setChecked(true);
							spe.putBoolean("searchwidget.type.onoff." + ItemType.AUDIO, true);
						} else {
							audioCheckLayout.setChecked(false);
							spe.putBoolean("searchwidget.type.onoff." + ItemType.AUDIO, false);
						}					
					}
				}
				spe.commit();
				if ( isAllChecked() ) {
					allSelectLayout.setChecked(true);
				} else {
					allSelectLayout.setChecked(false);
				}
				
			}
			// Forwarded after the cells are updated, so the controller sees the same result
			// arrays.
			PermissionPageController.getInstance().onRequestPermissionsResult(SearchConfigureActivity.this, requestCode, permissions, grantResults);
		}		
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open permission page and keeps the activity. Only a second back
		// finishes it, saves every cell and broadcasts the reload action so the widget picks up
		// the new settings.
		if ( PermissionPageController.getInstance().isShowing() ) {
			PermissionPageController.getInstance().hidePermissionPage();
		} else {
			super.onBackPressed();
			saveCheckStates();
			sendBroadcast(new Intent("com.cysanix.launcher.intent.action.RELOAD_SEARCHWIDGET"));
		}	
	}

	@Override
	public void buttonClick(View view) {
		// Saves and broadcasts before the base class handles the button, so the stored states are
		// written before that handling runs.
		saveCheckStates();
		sendBroadcast(new Intent("com.cysanix.launcher.intent.action.RELOAD_SEARCHWIDGET"));	
		super.buttonClick(view);
	}
	
	
	private boolean isAllChecked() {
		// Returns true only when every top and bottom cell is checked, and false when bodyFrame is
		// null. The scan does not stop at the first unchecked cell. With both lists empty and
		// bodyFrame present the result is true.
		boolean allSelect = true;
		if (bodyFrame != null) {
			int layoutIdx1 = 0;
			int childIdx1 = 0;
			LinearLayout parentLayout = (LinearLayout) bodyFrame.findViewById(R.id.widget_configure_subbody_searchwidget_item_top_layout_container);
			for (int itemIdx = 0; itemIdx < topItems.size(); itemIdx++) {
				layoutIdx1 = itemIdx / 5;
				childIdx1 = itemIdx % 5;
				final Item resultItem = topItems.get(itemIdx);
				LinearLayout itemLayout = (LinearLayout) parentLayout.getChildAt(layoutIdx1);
				CheckedRelativeLayout resultLayout = (CheckedRelativeLayout) itemLayout.getChildAt(childIdx1); 
				if (!resultLayout.isChecked()) {
					allSelect = false;
				}
			}

			int layoutIdx2 = 0;
			int childIdx2 = 0;
			LinearLayout parentLayout2 = (LinearLayout) bodyFrame.findViewById(R.id.widget_configure_subbody_searchwidget_item_bottom_layout_container);
			for (int i = 0; i < bottomItems.size(); i++) {
				layoutIdx2 = i / 4;
				childIdx2 = i % 4;
				final Item resultItem = bottomItems.get(i);
				LinearLayout itemLayout = (LinearLayout) parentLayout2.getChildAt(layoutIdx2);
				CheckedRelativeLayout resultLayout = (CheckedRelativeLayout) itemLayout.getChildAt(childIdx2); 
				if (!resultLayout.isChecked()) {
					allSelect = false;
				}
			}
		} else {
			allSelect = false;
		}
		return allSelect;
	}
	
    /**
     * Seeds default toggles on the first call for the given context. The "firsttime" flag defaults
     * to true, the first call sets it to false, and later calls change nothing. Thirteen item
     * types get true or false according to whether a matching package is installed. Types not
     * seeded here fall back to the per-type defaults in isWidgetChecked.
     */
    public static void setupOnOffIfneeded( Context context ) {
		SharedPreferences spf = Gestures.Settings2.getSettingPreferences(context);
		if ( spf.getBoolean("searchwidget.type.onoff.firsttime", true)) {
			SharedPreferences.Editor spe = spf.edit();
			spe.putBoolean("searchwidget.type.onoff.firsttime", false);
			spe.putBoolean("searchwidget.type.onoff." + ItemType.ETC_NAVERMAP, SearchUtils.isInstalled(context, "com.nhn.android.nmap"));
			spe.putBoolean("searchwidget.type.onoff." + ItemType.ETC_MELON, SearchUtils.isInstalled(context, "com.iloen.melon"));
			spe.putBoolean("searchwidget.type.onoff." + ItemType.ETC_MNET, SearchUtils.isInstalled(context, "com.mnet.app"));
			spe.putBoolean("searchwidget.type.onoff." + ItemType.ETC_BUGS, SearchUtils.isInstalled(context, "com.neowiz.android.bugs"));
			spe.putBoolean("searchwidget.type.onoff." + ItemType.ETC_AFREECA, SearchUtils.isInstalled(context, "kr.co.nowcom.mobile.afreeca"));
			spe.putBoolean("searchwidget.type.onoff." + ItemType.ETC_11ST, SearchUtils.isInstalled(context, "com.elevenst"));
			spe.putBoolean("searchwidget.type.onoff." + ItemType.ETC_GMARKET, SearchUtils.isInstalled(context, "com.ebay.kr.gmarket"));
			spe.putBoolean("searchwidget.type.onoff." + ItemType.ETC_COUPANG, SearchUtils.isInstalled(context, "com.coupang.mobile"));
			spe.putBoolean("searchwidget.type.onoff." + ItemType.ETC_TMON, SearchUtils.isInstalled(context, "com.tmon"));
			spe.putBoolean("searchwidget.type.onoff." + ItemType.ETC_WEMAKE, SearchUtils.isInstalled(context, "com.wemakeprice"));
			spe.putBoolean("searchwidget.type.onoff." + ItemType.ETC_YOUTUBE, SearchUtils.isInstalled(context, "com.google.android.youtube"));

			spe.putBoolean("searchwidget.type.onoff." + ItemType.ETC_AMAZON, SearchUtils.isInstalled(context, "com.amazon.mShop.android.shopping"));
			spe.putBoolean("searchwidget.type.onoff." + ItemType.ETC_EBAY, SearchUtils.isInstalled(context, "com.ebay.mobile"));
			spe.commit();
		}
	}

	/**
	 * Reads the toggle for the item's type. Without a stored value it falls back to
	 * SearchWidgetDefaults for that type, so an unsaved item can still start checked.
	 */
	private boolean isWidgetChecked( Item item ) {
		SharedPreferences spf = Gestures.Settings2.getSettingPreferences(SearchConfigureActivity.this);
		return spf.getBoolean("searchwidget.type.onoff." + item.type, Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(SearchConfigureActivity.this, item.type));
	}
	
	/**
	 * Sets every top and bottom item to checked. The top-row preference writes happen before
	 * setChecked in each pass. The caller's saveCheckStates then overwrites every listed key with
	 * the final view state.
	 */
	private void setAllChecked( boolean checked ) {		
		int layoutIdx1 = 0;
		int childIdx1 = 0;
		final SharedPreferences.Editor spe = Gestures.Settings2.getSettingPreferences(SearchConfigureActivity.this).edit();
		LinearLayout parentLayout = (LinearLayout) bodyFrame.findViewById(R.id.widget_configure_subbody_searchwidget_item_top_layout_container);
		for (int itemIdx = 0; itemIdx < topItems.size(); itemIdx++) {
			layoutIdx1 = itemIdx / 5;
			childIdx1 = itemIdx % 5;
			final Item resultItem = topItems.get(itemIdx);
			LinearLayout itemLayout = (LinearLayout) parentLayout.getChildAt(layoutIdx1);
			CheckedRelativeLayout resultLayout = (CheckedRelativeLayout) itemLayout.getChildAt(childIdx1); 						
			if ( resultItem.type == ItemType.CONTACT){
				spe.putBoolean("searchwidget.type.onoff." + ItemType.CONTACT, audioCheckLayout.isChecked());
			} else if ( resultItem.type == ItemType.AUDIO){
				spe.putBoolean("searchwidget.type.onoff." + ItemType.AUDIO, audioCheckLayout.isChecked());
			}
			resultLayout.setChecked(checked);
		}
		// The top-row writes are committed before the bottom loop, which changes only the cells.
		spe.commit();

		int layoutIdx2 = 0;
		int childIdx2 = 0;
		LinearLayout parentLayout2 = (LinearLayout) bodyFrame.findViewById(R.id.widget_configure_subbody_searchwidget_item_bottom_layout_container);
		for (int i = 0; i < bottomItems.size(); i++) {
			layoutIdx2 = i / 4;
			childIdx2 = i % 4;
			final Item resultItem = bottomItems.get(i);
			LinearLayout itemLayout = (LinearLayout) parentLayout2.getChildAt(layoutIdx2);
			CheckedRelativeLayout resultLayout = (CheckedRelativeLayout) itemLayout.getChildAt(childIdx2); 
			resultLayout.setChecked(checked);
		}
	}

	/**
	 * Writes the visible state of every listed top and bottom cell to its type key in a single
	 * commit. Keys for types not in the current lists are left untouched; an item from another
	 * locale's list, for example, keeps its stored value.
	 */
	private void saveCheckStates() {
		int layoutIdx1 = 0;
		int childIdx1 = 0;
		final SharedPreferences.Editor spe = Gestures.Settings2.getSettingPreferences(SearchConfigureActivity.this).edit();

		LinearLayout parentLayout = (LinearLayout) bodyFrame.findViewById(R.id.widget_configure_subbody_searchwidget_item_top_layout_container);
		for (int itemIdx = 0; itemIdx < topItems.size(); itemIdx++) {
			layoutIdx1 = itemIdx / 5;
			childIdx1 = itemIdx % 5;
			final Item resultItem = topItems.get(itemIdx);
			LinearLayout itemLayout = (LinearLayout) parentLayout.getChildAt(layoutIdx1);
			CheckedRelativeLayout resultLayout = (CheckedRelativeLayout) itemLayout.getChildAt(childIdx1); 			
			spe.putBoolean("searchwidget.type.onoff." + resultItem.type, resultLayout.isChecked());
		}

		int layoutIdx2 = 0;
		int childIdx2 = 0;
		LinearLayout parentLayout2 = (LinearLayout) bodyFrame.findViewById(R.id.widget_configure_subbody_searchwidget_item_bottom_layout_container);
		for (int i = 0; i < bottomItems.size(); i++) {
			layoutIdx2 = i / 4;
			childIdx2 = i % 4;
			final Item resultItem = bottomItems.get(i);
			LinearLayout itemLayout = (LinearLayout) parentLayout2.getChildAt(layoutIdx2);
			CheckedRelativeLayout resultLayout = (CheckedRelativeLayout) itemLayout.getChildAt(childIdx2);
			spe.putBoolean("searchwidget.type.onoff." + resultItem.type, resultLayout.isChecked());
		}
		spe.commit();		
	}
	
	private void updateOneKillText() {
		if (Utilities.isLocaleKorea(SearchConfigureActivity.this)) {
			// The stored type is read from the OneKill preference with the all-kill value as
			// default. In the Korean locale five values have labels; an unknown value leaves the
			// current text unchanged.
			if (Gestures.Settings2.getOneKillPreference(getApplicationContext()).getString("onekill.search.type", "onekill.search.type.allkill").equals("onekill.search.type.allkill")) {
				onekillTypeTextView.setText(R.string.search_widget_onekill_search_set_allkill);
			} else if (Gestures.Settings2.getOneKillPreference(getApplicationContext()).getString("onekill.search.type", "onekill.search.type.allkill").equals("onekill.search.type.naver")) {
				onekillTypeTextView.setText(R.string.search_widget_onekill_search_set_naver);
			} else if (Gestures.Settings2.getOneKillPreference(getApplicationContext()).getString("onekill.search.type", "onekill.search.type.allkill").equals("onekill.search.type.google")) {
				onekillTypeTextView.setText(R.string.search_widget_onekill_search_set_google);
			} else if (Gestures.Settings2.getOneKillPreference(getApplicationContext()).getString("onekill.search.type", "onekill.search.type.allkill").equals("onekill.search.type.daum")) {
				onekillTypeTextView.setText(R.string.search_widget_onekill_search_set_daum);
			} else if (Gestures.Settings2.getOneKillPreference(getApplicationContext()).getString("onekill.search.type", "onekill.search.type.allkill").equals("onekill.search.type.nate")) {
				onekillTypeTextView.setText(R.string.search_widget_onekill_search_set_nate);
			}
		} else {
			// Outside the Korean locale only the google value has its own label. Any other stored
			// value, including a Korean-only type, shows the all-kill label, which matches the row
			// OneKillItem.isChecked marks.
			if (Gestures.Settings2.getOneKillPreference(getApplicationContext()).getString("onekill.search.type", "onekill.search.type.allkill").equals("onekill.search.type.allkill")) {
				onekillTypeTextView.setText(R.string.search_widget_onekill_search_set_allkill);
			} else if (Gestures.Settings2.getOneKillPreference(getApplicationContext()).getString("onekill.search.type", "onekill.search.type.allkill").equals("onekill.search.type.google")) {
				onekillTypeTextView.setText(R.string.search_widget_onekill_search_set_google);
			} else {
				onekillTypeTextView.setText(R.string.search_widget_onekill_search_set_allkill);
			}
		}
	}

	/**
	 * Dialog for choosing the OneKill search type.
	 * 
	 */
	public static class OneKillSetDialogFragment extends DialogFragment implements OnItemClickListener {
		public static final String TAG = "OneKillSetDialogFragment";

		/**
		 * The hosting activity, set in onCreateDialog. configureActivity is set only when that
		 * host is a SearchConfigureActivity and otherwise stays null.
		 */
		private Activity activity;
		private SearchConfigureActivity configureActivity;

		private OneKillListAdapter adapter;

		private ListView listView;

		/**
		 * The arguments bundle is empty; the dialog reads everything it needs from preferences.
		 */
		public static OneKillSetDialogFragment newInstance() {
			OneKillSetDialogFragment fragment = new OneKillSetDialogFragment();

			Bundle args = new Bundle();

			fragment.setArguments(args);

			return fragment;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// The host is captured here, because onItemClick and OneKillItem.isChecked later use
			// these fields.
			activity = getActivity();
			if (activity instanceof SearchConfigureActivity) {
				configureActivity = ((SearchConfigureActivity) activity);
			}
			// A plain Dialog without a title bar holds the inflated layout. The close button only
			// dismisses it, and a choice is stored only through onItemClick.
			Dialog dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = View.inflate(activity, R.layout.dialog_onekill_set, null);
			dialog.setContentView(view);
			FrameLayout closeButton = (FrameLayout) view.findViewById(R.id.close_button);
			closeButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					OneKillSetDialogFragment.this.dismiss();
				}
			});

			listView = (ListView) view.findViewById(R.id.dialog_onekill_set_listview);
			// Both the divider drawable and its height are cleared, so list rows sit flush.
			listView.setDivider(null);
			listView.setDividerHeight(0);
			adapter = new OneKillListAdapter(getActivity());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			return dialog;
		}

		@Override
		public void onStart() {
			super.onStart();
			// Runs after super.onStart, when the dialog and its window exist, and dims the
			// background behind the dialog to half.
			Window window = getDialog().getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.dimAmount = 0.5f;
			params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			window.setAttributes(params);
		}

		/**
		 * Builds a fixed entry list at construction: five entries in the Korean locale, two
		 * elsewhere, with the all-kill entry always first. Each row shows the entry's icon, label
		 * and a radio mark.
		 */
		class OneKillListAdapter extends BaseAdapter {
			private ArrayList<OneKillItem> items;

			private Context context;

			public OneKillListAdapter(Context context) {
				this.context = context;

				items = new ArrayList<OneKillItem>();

				boolean isKorea = Utilities.isLocaleKorea(context);
				// Labels come from the enclosing fragment's getString, so the fragment must be
				// attached when the adapter is created.
				items.add(new OneKillItem(R.drawable.popup_allkill_icon, getString(R.string.search_widget_onekill_search_set_allkill), "onekill.search.type.allkill"));
				if (isKorea) {
					items.add(new OneKillItem(R.drawable.popup_naver_icon, getString(R.string.search_widget_onekill_search_set_naver), "onekill.search.type.naver"));
				}
				items.add(new OneKillItem(R.drawable.popup_google_icon, getString(R.string.search_widget_onekill_search_set_google), "onekill.search.type.google"));
				if (isKorea) {
					items.add(new OneKillItem(R.drawable.popup_daum_icon, getString(R.string.search_widget_onekill_search_set_daum), "onekill.search.type.daum"));
					items.add(new OneKillItem(R.drawable.popup_nate_icon, getString(R.string.search_widget_onekill_search_set_nate), "onekill.search.type.nate"));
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
				// The row position is used as the id; entries have no other stable id.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				OneKillViewHolder holder = null;

				// Rows are recycled through a view holder stored in the view's tag, so
				// findViewById runs only when a row is first inflated.
				if (null == convertView) {
					LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = mInflater.inflate(R.layout.dialog_onekill_set_list_item, null);

					holder = new OneKillViewHolder();
					holder.icon = (ImageView) convertView.findViewById(R.id.dialog_onekill_set_list_item_icon_imageview);
					holder.name = (TextView) convertView.findViewById(R.id.dialog_onekill_set_list_item_name_textview);
					holder.checkIcon = (ImageView) convertView.findViewById(R.id.dialog_onekill_set_list_item_check_imageview);

					convertView.setTag(holder);
				} else {
					holder = (OneKillViewHolder) convertView.getTag();
				}

				OneKillItem item = items.get(position);
				if (null != holder.icon) {
					holder.icon.setImageResource(item.getDrawable());
				}
				if (null != holder.name) {
					holder.name.setText(item.getTypeName());
				}
				if (null != holder.checkIcon) {
					// The radio mark is worked out again from the preference on each bind, so it
					// reflects the stored type, not the row last tapped.
					if (item.isChecked()) {
						holder.checkIcon.setImageResource(R.drawable.radio_p);
					} else {
						holder.checkIcon.setImageResource(R.drawable.radio_n);
					}
				}

				return convertView;
			}

			class OneKillViewHolder {
				ImageView icon = null;
				TextView name = null;
				ImageView checkIcon = null;
			}
		}

		/**
		 * One choice in the dialog: an icon resource, a display label, and the type value that
		 * onItemClick writes to the OneKill preference.
		 */
		class OneKillItem {
			private int drawableRes;
			private String typeName;
			private String type;

			OneKillItem(int drawableRes, String typeName, String type) {
				this.drawableRes = drawableRes;
				this.typeName = typeName;
				this.type = type;
			}

			public int getDrawable() {
				return drawableRes;
			}

			public void setDrawable(int drawableRes) {
				this.drawableRes = drawableRes;
			}

			public String getTypeName() {
				return typeName;
			}

			public void setTypeName(String typeName) {
				this.typeName = typeName;
			}

			public String getType() {
				return type;
			}

			public void setType(String type) {
				this.type = type;
			}

			/**
			 * Checked when this entry's type equals the stored type, with the all-kill default.
			 * Outside the Korean locale a stored Korean-only type marks the all-kill entry
			 * instead; a stored daum value, for example, checks the all-kill row and no other.
			 */
			public boolean isChecked() {
				// 해외의 경우는 allkill, google 밖에 체크가 되지 않고 다시 allkill이 된다
				if (!Utilities.isLocaleKorea(configureActivity.getApplicationContext())) {
					boolean isNotSupportCountry = Gestures.Settings2.getOneKillPreference(configureActivity.getApplicationContext()).getString("onekill.search.type", "onekill.search.type.allkill").equals("onekill.search.type.naver");
					isNotSupportCountry |= Gestures.Settings2.getOneKillPreference(configureActivity.getApplicationContext()).getString("onekill.search.type", "onekill.search.type.allkill").equals("onekill.search.type.daum");
					isNotSupportCountry |= Gestures.Settings2.getOneKillPreference(configureActivity.getApplicationContext()).getString("onekill.search.type", "onekill.search.type.allkill").equals("onekill.search.type.nate");
					if (isNotSupportCountry && type.equals("onekill.search.type.allkill")) {
						return true;
					}
				}
				return type.equals(Gestures.Settings2.getOneKillPreference(configureActivity.getApplicationContext()).getString("onekill.search.type", "onekill.search.type.allkill"));
			}

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clicked entry comes from the adapter at that position, so it is always one of
			// the OneKillItem instances built above.
			Object object = parent.getItemAtPosition(position);
			OneKillItem onekillItem = (OneKillItem) object;
			// The choice is committed before the host label is refreshed, because
			// updateOneKillText reads the preference back.
			SharedPreferences.Editor editor = Gestures.Settings2.getOneKillPreference(activity.getApplicationContext()).edit();
			editor.putString("onekill.search.type", onekillItem.getType());
			editor.commit();

			// The label refresh is skipped when the host is not a SearchConfigureActivity.
			if (configureActivity != null) {
				configureActivity.updateOneKillText();
			}

			// The analytics label is the type with its prefix removed;
			// "onekill.search.type.google" becomes "google".
			String searchType = onekillItem.getType().replace("onekill.search.type.", "");
			EventTracker.sendEvent(getActivity(), "allkill direct search", searchType);

			OneKillSetDialogFragment.this.dismiss();
		}

	}

}
