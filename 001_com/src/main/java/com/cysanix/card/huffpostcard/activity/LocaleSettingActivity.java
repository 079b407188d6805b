/*
 * Two-page settings screen: pick a locale from a list, then reorder that locale's categories by
 * drag and drop. Locale data is a String[] in which index 3 is the text shown and index 4 is the
 * code that is compared. The locale and the category strings arrive as intent extras. They go back
 * with RESULT_OK only when back is pressed on the locale page. Picking a locale fades the locale
 * page out, rebuilds the option list without that locale while it is invisible, then fades it back
 * in. For code "KR" the categories come from categoryList, with the first entry pinned as a header
 * that cannot be dragged. Any other code uses rssItemTypeList.
 */
package com.cysanix.card.huffpostcard.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.card.R;
import com.cysanix.card.huffpostcard.adapter.CategoryAdapter;
import com.cysanix.card.huffpostcard.adapter.LocaleAdapter;
import com.cysanix.card.huffpostcard.util.CardUtils;
import com.cysanix.card.huffpostcard.model.CategoryInfo;
import com.cysanix.card.huffpostcard.view.dragdrop.DragSortListView;

import java.util.ArrayList;

public class LocaleSettingActivity extends Activity {

	/**
	 * First "KR" category, kept out of the adapter so it cannot be dragged, and put back at the
	 * front when leaving the category page.
	 */
	private CategoryInfo headerCategory;
	private TextView titleView, localeHeaderTitle, categoryTitleView;
	private ListView localeListView;
	private DragSortListView categoryListView;
	private CategoryAdapter categoryAdapter;
	private LocaleAdapter localeAdapter;
	/**
	 * Every locale array except the current one; rebuilt after each pick.
	 */
	private ArrayList<String[]> localeOptions;

	/**
	 * Current selection. If the extra is missing, the activity finishes before any view reads it.
	 */
	private String[] localeInfo;
	private String categoryList, rssItemTypeList;
	private ImageView localeHeaderIcon;
	private View currentView, localeHeader, localeView, categoryView, categoryHeader;

	/**
	 * Page ids accepted by showPage.
	 */
	private final int localeMode = 0, categoryMode = 1;
	private ObjectAnimator hideAnimator, showAnimator;
	private AnimatorSet animatorSet;
	/**
	 * Each array must have at least five entries, because index 4 is read from every one.
	 */
	private int[] localeResIds = { R.array.locale_kr, R.array.locale_ar, R.array.locale_au, R.array.locale_br, 
			R.array.locale_ca, R.array.locale_de, R.array.locale_es, R.array.locale_fr, R.array.locale_gr, 
			R.array.locale_in, R.array.locale_it, R.array.locale_jp, R.array.locale_mg, R.array.locale_uk, 
			R.array.locale_us};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.huffpost_activity_locale_setting);
		
		// Titlebar color
		CardUtils.setTitleBarColor(this, getResources().getColor(R.color.color_title));

		readIntentExtras();
		// readIntentExtras has already called finish; returning skips view setup, which would read
		// localeInfo.
		if (localeInfo == null) {
			return;
		}
		setupViews();
		setupAnimations();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Any departure closes the screen. setResult is called only in returnResult, so the caller
		// gets data only after back on the locale page.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Sends the hardware back key through onBackPressed, so it changes pages instead of
			// closing the screen directly.
			onBackPressed();
			ret = true;
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		if (currentView == localeView) {
			// The only place where a result is returned.
			returnResult();
		} else if (currentView == categoryView) {
			if (localeInfo[4].equals("KR")) {
				// update category list on country, whose code is "KR".
				ArrayList<CategoryInfo> resultCategoryList = categoryAdapter.getCategories();

				if (headerCategory != null) {
					// Putting the header back at index 0 keeps it first in the saved string. For
					// example, a header H with A dragged below B saves as H, B, A.
					resultCategoryList.add(0, headerCategory);
				}
				
				categoryList = CardUtils.toCategoryString(resultCategoryList);
			} else {
				// For non-"KR" codes the new order is saved to rssItemTypeList instead.
				rssItemTypeList = CardUtils.toCategoryString(categoryAdapter.getCategories());
			}
			
			showPage(localeMode);
		}
	}

	private void showPage(int pageType) {
		if (categoryMode == pageType) {
			// Rebuilt from the latest strings each time, so an earlier reordering shows when the
			// page is reopened.
			prepareCategoryList();
			currentView = categoryView;
			titleView.setText(R.string.huffpost_category);
			localeView.setVisibility(View.GONE);
			categoryView.setVisibility(View.VISIBLE);
		} else if (pageType==localeMode) {
			currentView = localeView;
			titleView.setText(R.string.huffpost_locale_setting);
			categoryView.setVisibility(View.GONE);
			localeView.setVisibility(View.VISIBLE);
		}
	}

	private void playAnimation() {
		// Not restarted while running; the item click ends a running set first.
		if (animatorSet != null && !animatorSet.isRunning()) {
			animatorSet.start();
		}
	}

	private void setupAnimations() {
		hideAnimator = ObjectAnimator.ofFloat(localeView, "alpha", 0f);
		showAnimator = ObjectAnimator.ofFloat(localeView, "alpha", 0f, 1f);
		animatorSet = new AnimatorSet();
		// Hide runs, then show; setDuration on the set gives each 500 ms, about one second in all.
		animatorSet.play(showAnimator).after(hideAnimator);
		animatorSet.setDuration(500);
		hideAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Runs while the page is invisible, after localeInfo already holds the new pick,
				// so the list and header show the new state.
				buildLocaleOptions();
				showLocaleList();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				buildLocaleOptions();
				showLocaleList();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		localeInfo = intent.getStringArrayExtra("EXTRA_LOCALE_INFO");
		categoryList = intent.getStringExtra("EXTRA_CATEGORY_LIST");
		rssItemTypeList = intent.getStringExtra("EXTRA_RSSITEMTYPE_LIST");

		if (localeInfo == null) {
			finish();
			return;
		}

		// Built here so localeOptions exists before setupLocaleList creates the adapter.
		buildLocaleOptions();
	}

	private void setupViews() {
		((ImageView) findViewById(R.id.iviewBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocaleSettingActivity.this.onBackPressed();
			}
		});

		titleView = (TextView) findViewById(R.id.tviewTitle);
		setupLocaleList();
		setupCategoryList();
	}

	private void setupLocaleList() {
		localeView = findViewById(R.id.viewLocale);
		currentView = localeView;

		localeListView = (ListView) findViewById(R.id.lviewLocale);
		localeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Removes the header offset: with one header, tapping position 1 selects option 0.
				int headerViewCount = localeListView.getHeaderViewsCount();

				if (headerViewCount > 0) {
					position -= headerViewCount;
				}

				String[] localeInfo = localeAdapter.getLocale(position);

				// A null from the adapter leaves the selection and the page unchanged.
				if (localeInfo != null) {
					if (animatorSet != null) {
						// Ends a running animation so playAnimation, which skips a running set,
						// starts the new one.
						animatorSet.end();
					}

					LocaleSettingActivity.this.localeInfo = localeInfo;
					playAnimation();
				}
			}
		});

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header shows the current locale; its icon opens the category page.
		localeHeader = inflater.inflate(R.layout.huffpost_view_locale_setting_header, null);
		localeHeaderTitle = (TextView) localeHeader.findViewById(R.id.tviewLocaleHeader);
		localeHeaderIcon = (ImageView) localeHeader.findViewById(R.id.iviewLocaleHeader);
		localeHeaderIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(categoryMode);
			}
		});
		showLocaleList();
	}

	private void setupCategoryList() {
		categoryView = findViewById(R.id.viewCategory);
		// Hidden until the header icon is tapped.
		categoryView.setVisibility(View.GONE);
		categoryTitleView = (TextView) findViewById(R.id.tviewLocale);
		categoryListView = (DragSortListView) findViewById(R.id.livewCategory);
		categoryListView.setDropListener(dropListener);
	}
	
	private void prepareCategoryList() {
		categoryTitleView.setText(localeInfo[3]);

		// Removes the previous header, so reopening the page does not add a second one.
		if (categoryListView.getHeaderViewsCount() > 0 && categoryHeader != null) {
			categoryListView.removeHeaderView(categoryHeader);
			headerCategory = null;
		}

		if (localeInfo[4].equals("KR")) {
			ArrayList<CategoryInfo> categoryInfo = CardUtils.parseCategoryList(categoryList, true, false);

			// The first parsed category becomes the fixed header; the rest are draggable.
			headerCategory = categoryInfo.get(0);
			categoryInfo.remove(headerCategory);
			categoryListView.addHeaderView(createCategoryHeader(headerCategory));

			categoryAdapter = new CategoryAdapter(this, R.layout.huffpost_view_category_setting_row, categoryInfo);
		} else {
			ArrayList<CategoryInfo> rssItemInfo = CardUtils.parseCategoryList(rssItemTypeList, false, false);
			categoryAdapter = new CategoryAdapter(this, R.layout.huffpost_view_category_setting_row, rssItemInfo);
		}

		categoryListView.setAdapter(categoryAdapter);
	}

	private View createCategoryHeader(CategoryInfo headerCategory) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Kept in a field so prepareCategoryList can remove this header later.
		categoryHeader = inflater.inflate(R.layout.huffpost_view_category_setting_row, null);
		TextView titleView = (TextView) categoryHeader.findViewById(R.id.tviewCategoryItemTitle);
		titleView.setText(headerCategory.getName());
		titleView.setTextColor(getResources().getColor(R.color.color_b7b7b7));
		((ImageView) categoryHeader.findViewById(R.id.tbtnCategoryItemEnable)).setVisibility(View.GONE);
		return categoryHeader;
	}

	private void buildLocaleOptions() {
		Resources res = getResources();

		localeOptions = new ArrayList<String[]>();
		String[] locale;

		for (int i = 0; i < localeResIds.length; i++) {
			locale = res.getStringArray(localeResIds[i]);

			// Skips the current code. When it matches exactly one array, 14 of the 15 remain.
			if (!locale[4].equals(localeInfo[4])) {
				localeOptions.add(res.getStringArray(localeResIds[i]));
			}
		}
	}

	private void showLocaleList() {
		localeHeaderTitle.setText(localeInfo[3]);

		// Adds the header only the first time; later calls just refresh its text and the adapter.
		if (localeListView.getHeaderViewsCount() <= 0) {
			localeListView.addHeaderView(localeHeader);
		}
		
		localeAdapter = new LocaleAdapter(this, localeOptions);
		localeListView.setAdapter(localeAdapter);
	}
	
	private void returnResult() {
		Intent intent = new Intent();
		intent.putExtra("EXTRA_LOCALE_INFO", localeInfo);
		intent.putExtra("EXTRA_CATEGORY_LIST", categoryList);
		intent.putExtra("EXTRA_RSSITEMTYPE_LIST", rssItemTypeList);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Dropping an item where it started changes nothing.
			if (from != to) {
				CategoryInfo item = categoryAdapter.getCategory(from);
				categoryAdapter.remove(item);
				categoryAdapter.insert(item, to);
				// Called after the adapter has reordered, so the list completes the visual move.
				categoryListView.onItemMoved(from, to);
			}
		}
	};
}
