/*
 * Base activity for the one-shot screens. Subclasses set their layout, then call initPopupMenu so
 * the button ibtn_popup_menu opens a menu. That menu lists the screens from the nested enum,
 * leaving out the one that getCurrentClass names, and picking an entry starts that screen's
 * activity. Lifecycle callbacks log the concrete class name, and logToggleEvent reports on/off
 * events to the tracker.
 */
package com.cysanix.launcher.oneshot.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.cysanix.launcher.R;
import com.cysanix.launcher.oneshot.helper.Logger2;
import com.cysanix.launcher.oneshot.view.QuickActionMenu;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.TrackedActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseOneShotActivity extends TrackedActivity {

	/**
	 * Each constant ties a screen activity to its menu label resource, and the menu shows entries
	 * in declaration order.
	 */
	private enum MenuItem2 {
		VIEW_MAIN(OneShotMainActivity.class, 1, R.string.oneshot_actionbar_menu_item_main),
		VIEW_SETUP(OneShotSetupActivity.class, 2, R.string.oneshot_actionbar_menu_item_setup),
		VIEW_MANAGEAPP(OneShotManageAppActivity.class, 3, R.string.oneshot_actionbar_menu_item_manage_app),
		VIEW_HELP(OneShotHelpActivity.class, 4, R.string.oneshot_actionbar_menu_item_help),
		;
		
		private Class<?> viewClass;
		private int menuId = 0;
		private int titleResId = 0;
		
		private MenuItem2(Class<?> clazz, int menuId, int titleResId){
			this.viewClass = clazz;
			this.menuId = menuId;
			this.titleResId = titleResId;
		}
		// Every screen except the one currently shown
		public static List<MenuItem2> getMenuItem(Class<?> currentClass){
			// Stays null, not empty, when currentClass is null, and showPopupMenu then shows
			// nothing.
			List<MenuItem2> menuItems = null;
			if(currentClass != null){
				menuItems = new ArrayList<BaseOneShotActivity.MenuItem2>();
				for(MenuItem2 item:values()){
					// Screens are matched by simple name, so a class with the same simple name in
					// another package is also left out.
					if(!currentClass.getSimpleName().equals(item.getClassSimpleName())){
						menuItems.add(item);
					}
				}
			}
			return menuItems;
		}
		private String getClassSimpleName(){
			return viewClass.getSimpleName();
		}
		public Class<?> getMyClass(){
			return viewClass;
		}
		public String getItemString(Context context){
			return context.getResources().getString(titleResId);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Must run after setContentView, because it looks up the button in the current layout.
	 */
	protected void initPopupMenu(){
		setupPopupMenuButton();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private void setupPopupMenuButton(){
		ImageButton iBtn = (ImageButton) findViewById(R.id.ibtn_popup_menu);
		// A layout without this button gets no menu and raises no error.
		if(iBtn != null){
			iBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopupMenu(v);
				}
			});
		}
	}
	
	private void showPopupMenu(View anchorView){
		final List<MenuItem2> menuItems = MenuItem2.getMenuItem(getCurrentClass());
		if(menuItems == null)
			return;
		
		final QuickActionMenu quickActionMenu = new QuickActionMenu(this);
		for(MenuItem2 item:menuItems){
			quickActionMenu.addItem(item.getItemString(this));
		}
		
		quickActionMenu.setQuickActionItemListener(new QuickActionMenu.ItemClickListener() {
				@Override
				public void onItemClick(int index) {
					// The index is the position of the added label, which matches menuItems
					// because both follow the same loop order. On the help screen, for example,
					// index 0 starts the main screen.
					MenuItem2 selectedItem = menuItems.get(index);
					startActivity(new Intent(BaseOneShotActivity.this, selectedItem.getMyClass()));
					quickActionMenu.dismiss();
				}
		});
	
		quickActionMenu.show(anchorView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger2.d("onPause - " + getClass().getName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger2.d("onResume - " + getClass().getName());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Logger2.d("onRestart - " + getClass().getName());
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger2.d("onStop - " + getClass().getName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger2.d("onDestroy - " + getClass().getName());
	}

	protected void logToggleEvent(String category, boolean enabled) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The key carries the state and the value repeats it: enabled gives ON=true, and disabled
		// gives OFF=false.
		params.put(enabled ? "ON" : "OFF", String.valueOf(enabled));
		AppEventTracker.logEvent(getApplicationContext(), category, params);
	}
	
	/**
	 * Each subclass returns its own class so that the menu leaves its own screen out.
	 */
	protected abstract Class<?> getCurrentClass();
}
