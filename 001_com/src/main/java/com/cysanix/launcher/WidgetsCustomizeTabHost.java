/*
 * Builds a two-tab picker whose tabs both show one shared paged view, so switching tabs only tells
 * that view which content type to show instead of swapping views. Typing in the search field hides
 * the tab content and filters the search view's adapter, and clearing it brings the pages back.
 * Launcher transition callbacks pass straight to the paged view, with a flag marking the span from
 * prepare to end.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Filterable;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * The widget picker: a home-widget tab and an app-widget tab over one WidgetsCustomizePagedView
 * (the tabs jump to their section of its pages), and the picker's search view.
 */
public class WidgetsCustomizeTabHost extends TabHost implements TabHost.OnTabChangeListener, TabHostCallbacks {

	static final String HOME_WIDGETS_TAB_TAG = "HOME_WIDGETS";
	static final String APP_WIDGETS_TAB_TAG = "APP_WIDGETS";

	private WidgetsCustomizePagedView pagedView;
	private WidgetsCustomizeSearchView searchView;
	private boolean transitioning;

	public WidgetsCustomizeTabHost(Context context) {
		this(context, null);
	}

	public WidgetsCustomizeTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// setup() must run before addTab, because a TabHost inflated from XML has no tab widget or
		// content frame wired until it is called.
		setup();
		pagedView = (WidgetsCustomizePagedView) findViewById(R.id.widgets_customize_pane_content);
		searchView = (WidgetsCustomizeSearchView) findViewById(R.id.widgets_customize_search);
		if (searchView != null) {
			searchView.setWidgetsCustomizePagedView(pagedView);
		}
		TextView searchText = (TextView) findViewById(R.id.widgets_customize_search_text);
		if (searchText != null) {
			searchText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Runs after each edit, so every keystroke refilters; the watcher is only
					// attached when the layout has the text field.
					search(s.toString());
				}
			});
		}
		// Both tabs get the same paged view as their content, and onTabChanged sets which section
		// it shows.
		TabContentFactory content = new TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return pagedView;
			}
		};
		addTab(newTabSpec(HOME_WIDGETS_TAB_TAG)
				.setIndicator(getContext().getString(R.string.home_widgets_tab_lable)).setContent(content));
		addTab(newTabSpec(APP_WIDGETS_TAB_TAG)
				.setIndicator(getContext().getString(R.string.widgets_tab_label)).setContent(content));
		setOnTabChangedListener(this);
	}

	/** A query shows the search view's matches in place of the pages; an empty one shows the pages again. */
	void search(String query) {
		// Any nonempty query counts, even one of spaces; an empty string shows the pages again and
		// still runs the filter with the empty query.
		boolean searching = query.length() > 0;
		findViewById(android.R.id.tabcontent).setVisibility(searching ? View.GONE : View.VISIBLE);
		searchView.setVisibility(searching ? View.VISIBLE : View.GONE);
		if (searchView.getAdapter() instanceof Filterable) {
			((Filterable) searchView.getAdapter()).getFilter().filter(query);
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		pagedView.setContentType(getContentTypeForTabTag(tabId));
	}

	WidgetsCustomizePagedView.ContentType getContentTypeForTabTag(String tag) {
		// Any tag other than the app-widget one, null included, maps to home widgets, and the
		// reverse mapping below treats every non-app type as home, so the two tags round-trip.
		return APP_WIDGETS_TAB_TAG.equals(tag) ? WidgetsCustomizePagedView.ContentType.AppWidgets
				: WidgetsCustomizePagedView.ContentType.HomeWidgets;
	}

	String getTabTagForContentType(WidgetsCustomizePagedView.ContentType type) {
		return type == WidgetsCustomizePagedView.ContentType.AppWidgets ? APP_WIDGETS_TAB_TAG
				: HOME_WIDGETS_TAB_TAG;
	}

	/**
	 * Selects the tab of a section the pages have already moved to, without moving them again.
	 */
	void setCurrentTabFromContent(WidgetsCustomizePagedView.ContentType type) {
		// Detaching the listener keeps setCurrentTabByTag from reaching onTabChanged and so from
		// calling setContentType.
		setOnTabChangedListener(null);
		setCurrentTabByTag(getTabTagForContentType(type));
		setOnTabChangedListener(this);
	}

	boolean isTransitioning() {
		return transitioning;
	}

	WidgetsCustomizeSearchView getSearchView() {
		return searchView;
	}

	@Override
	public View getContent() {
		return pagedView;
	}

	@Override
	public void onLauncherTransitionPrepare(Launcher l, boolean animated, boolean toWorkspace) {
		// Set before the paged view hears of the transition and cleared before it hears of the
		// end, so isTransitioning is true from prepare until end.
		transitioning = true;
		pagedView.onLauncherTransitionPrepare(l, animated, toWorkspace);
	}

	@Override
	public void onLauncherTransitionStart(Launcher l, boolean animated, boolean toWorkspace) {
		pagedView.onLauncherTransitionStart(l, animated, toWorkspace);
	}

	@Override
	public void onLauncherTransitionStep(Launcher l, float t) {
		pagedView.onLauncherTransitionStep(l, t);
	}

	@Override
	public void onLauncherTransitionEnd(Launcher l, boolean animated, boolean toWorkspace) {
		transitioning = false;
		pagedView.onLauncherTransitionEnd(l, animated, toWorkspace);
	}
}
