/*
 * Builds an all-apps popup menu in code: a transparent, focusable window whose inflated vertical
 * layout gets a sort label, five checkable sort rows, four action rows and a trailing spacer, in
 * that order. All rows share one click handler, which matches the clicked view's id against each
 * stored row and forwards the choice to the registered PopupListener. The more button only
 * dismisses the window. setSortType mirrors the current sort by checking at most one sort row.
 * Until a listener is set, taps on rows do nothing and the popup stays open.
 */
package com.cysanix.launcher.allapps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.preferences.Gestures.Settings2.AllAppsSortType;

public class AppsSnowActionBarPopup extends PopupWindow {
	/**
	 * Shared by every instance and never reset, so each popup takes the next nine ids: the first
	 * gets 100 to 108, the second 109 to 117. The click handler tells rows apart only by id, so
	 * these values must differ within one popup.
	 */
	private static int nextViewId = 100;
	
	private LayoutInflater inflater;
	private LinearLayout contentView;
	private ImageView moreButton;
	private CheckedTextView defaultSortItem;
	private CheckedTextView horizontalSortItem;
	private CheckedTextView verticalSortItem;
	private CheckedTextView recentInstallSortItem;
	private CheckedTextView firstInstallSortItem;
	private TextView hiddenItem;
	private TextView settingsItem;
	private TextView unusedAppsItem;
	private TextView diyItem; 
	
	private PopupListener listener;
	/**
	 * Ids are compared in a fixed order and only the first match acts; apart from the more button,
	 * no branch here calls dismiss.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// The more button's id comes from the layout, not from nextViewId.
			if ( moreButton.getId() == view.getId() ) {
				dismiss();
				
			} else if ( defaultSortItem.getId() == view.getId() ) {
				if ( listener != null )
					listener.defaultSort();
				
			} else if ( horizontalSortItem.getId() == view.getId() ) {
				if ( listener != null )
					listener.horizontalSort();
				
			} else if ( verticalSortItem.getId() == view.getId() ) {
				if ( listener != null )
					listener.verticalSort();
				
			} else if ( recentInstallSortItem.getId() == view.getId() ) {
				if ( listener != null )
					listener.recentInstallSort();
				
			} else if ( firstInstallSortItem.getId() == view.getId() ) {
				if ( listener != null )
					listener.oldInstallSort();
				
			} else if ( hiddenItem.getId() == view.getId() ) {
				if ( listener != null )
					listener.goHidden();
				
			} else if ( settingsItem.getId() == view.getId() ) {
				if ( listener != null )
					listener.goSetting();
				
			} else if ( unusedAppsItem.getId() == view.getId() ) {
				if ( listener != null )
					listener.goUnusedApps();
				
			} else if ( diyItem.getId() == view.getId() ) {
				if ( listener != null )
					listener.goDiy();
				
			}
		}
	};

	public AppsSnowActionBarPopup(Context context) {
		super(context);		
		initViews(context);
	}
	
	public AppsSnowActionBarPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public AppsSnowActionBarPopup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	/**
	 * Must run from every constructor before anything else, because setSortType and the click
	 * handler dereference the row fields it fills.
	 */
	private void initViews(Context context) {
		inflater = LayoutInflater.from(context);
		// Inflated without a parent so the root can become the popup content; the cast needs the
		// layout root to be a LinearLayout, which every row is appended to.
		contentView = (LinearLayout) inflater.inflate(R.layout.apps_menu_layout, null);
		setContentView(contentView);
		
		// A transparent drawable gives the window a background without drawing anything, so only
		// the inflated layout shows.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup receive key events such as back while it is showing.
        setFocusable(true);
		
        moreButton = (ImageView) contentView.findViewById(R.id.more);
        moreButton.setOnClickListener(clickListener);
        
		// The call order sets the row order: sort section first, then actions, then the spacer
		// that the attachToRoot inflate below appends last.
		addSortItems();
		addMenuItems();
		
		inflater.inflate(R.layout.allapps_menu_popup_item_space, contentView, true);
	}

	private void addSortItems() {
		// Section label only: it gets no id and no click listener, so it never reaches the shared
		// handler.
		TextView text = (TextView) inflater.inflate(R.layout.allapps_menu_popup_item, contentView, false);
		text.setText(R.string.allapps_popup_menu_item_text_sort);
		contentView.addView(text);
		
		// Each row is inflated with attachToRoot false so it can get a fresh id, text and listener
		// before being added.
		defaultSortItem = (CheckedTextView) inflater.inflate(R.layout.allapps_menu_popup_item_sort, contentView, false);
		defaultSortItem.setId(nextViewId++);
		defaultSortItem.setText(R.string.allapps_sort_type_basic);
		defaultSortItem.setOnClickListener(clickListener);
		contentView.addView(defaultSortItem);
		
		horizontalSortItem = (CheckedTextView) inflater.inflate(R.layout.allapps_menu_popup_item_sort, contentView, false);
		horizontalSortItem.setId(nextViewId++);
		horizontalSortItem.setText(R.string.allapps_sort_type_atoz);
		horizontalSortItem.setOnClickListener(clickListener);
		contentView.addView(horizontalSortItem);
		
		verticalSortItem = (CheckedTextView) inflater.inflate(R.layout.allapps_menu_popup_item_sort, contentView, false);
		verticalSortItem.setId(nextViewId++);
		verticalSortItem.setText(R.string.allapps_sort_type_index);
		verticalSortItem.setOnClickListener(clickListener);
		contentView.addView(verticalSortItem);
		
		recentInstallSortItem = (CheckedTextView) inflater.inflate(R.layout.allapps_menu_popup_item_sort, contentView, false);
		recentInstallSortItem.setId(nextViewId++);
		recentInstallSortItem.setText(R.string.allapps_sort_type_recent_install);
		recentInstallSortItem.setOnClickListener(clickListener);
		contentView.addView(recentInstallSortItem);
		
		firstInstallSortItem = (CheckedTextView) inflater.inflate(R.layout.allapps_menu_popup_item_sort, contentView, false);
		firstInstallSortItem.setId(nextViewId++);
		firstInstallSortItem.setText(R.string.allapps_sort_type_first_install);
		firstInstallSortItem.setOnClickListener(clickListener);
		contentView.addView(firstInstallSortItem);
		
	}
	
	/**
	 * Action rows reuse the label's plain item layout, but unlike the label each one gets an id
	 * and the shared click handler.
	 */
	private void addMenuItems() {
		hiddenItem = (TextView) inflater.inflate(R.layout.allapps_menu_popup_item, contentView, false);
		hiddenItem.setId(nextViewId++);
		hiddenItem.setText(R.string.allapps_popup_menu_item_text_hide);
		hiddenItem.setOnClickListener(clickListener);
		contentView.addView(hiddenItem);
		
		settingsItem = (TextView) inflater.inflate(R.layout.allapps_menu_popup_item, contentView, false);
		settingsItem.setId(nextViewId++);
		settingsItem.setText(R.string.menu_allapps_more_settings);
		settingsItem.setOnClickListener(clickListener);
		contentView.addView(settingsItem);
		
		unusedAppsItem = (TextView) inflater.inflate(R.layout.allapps_menu_popup_item, contentView, false);
		unusedAppsItem.setId(nextViewId++);
		unusedAppsItem.setText(R.string.menu_allapps_unused_apps);
		unusedAppsItem.setOnClickListener(clickListener);
		contentView.addView(unusedAppsItem);
		
		diyItem = (TextView) inflater.inflate(R.layout.allapps_menu_popup_item, contentView, false);
		diyItem.setId(nextViewId++);
		diyItem.setText(R.string.allapps_popup_menu_item_text_diy);
		diyItem.setOnClickListener(clickListener);
		contentView.addView(diyItem);
		
	}
	
	/**
	 * One callback per row; oldInstallSort is the one fired by the first-install row.
	 */
	interface PopupListener {
		void defaultSort();
		void horizontalSort();
		void verticalSort();
		void recentInstallSort();
		void oldInstallSort();
		void goHidden();
		void goSetting();
		void goUnusedApps();
		void goDiy();
	}
	
	void setListener(PopupListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Unchecks all five rows first so switching types never leaves two checked; a null or
	 * unmatched type leaves every row unchecked.
	 */
	void setSortType(AllAppsSortType sortType) {
		defaultSortItem.setChecked(false);
		horizontalSortItem.setChecked(false);
		verticalSortItem.setChecked(false);
		recentInstallSortItem.setChecked(false);
		firstInstallSortItem.setChecked(false);
		
		if ( AllAppsSortType.DEFAULT == sortType ) {
			defaultSortItem.setChecked(true);
			
		} else if ( AllAppsSortType.HORIZONTAL == sortType ) {
			horizontalSortItem.setChecked(true);
			
		} else if ( AllAppsSortType.VERTICAL == sortType ) {
			verticalSortItem.setChecked(true);
			
		} else if ( AllAppsSortType.RECENT_INSTALL == sortType ) {
			recentInstallSortItem.setChecked(true);
			
		} else if ( AllAppsSortType.FIRST_INSTALL == sortType ) {
			firstInstallSortItem.setChecked(true);
			
		}
	}
}
