/*
 * Configures an icon widget whose type extra selects a calendar variant (63) or a clock variant
 * (62). Besides the inherited theme and style tabs, it adds tab 0, where the user links an app and
 * switches activation on or off. onCreate reads the intent extras, setupTabs opens the style tab
 * or tab 0, and setTab builds each tab view lazily before calling onTabSelected. The first visit
 * to tab 0 loads launcher activities on a background task, moves recommended and saved apps to the
 * front, and binds them to an AppGridAdapter. buttonClick saves the chosen theme or style, the
 * activation flag and the linked app, broadcasts a home-widget update and finishes.
 */
package com.cysanix.launcher.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cysanix.launcher.HomeWidgetManager;
import com.cysanix.launcher.LauncherHomeWidgetConfigureActivity;
import com.cysanix.launcher.LauncherModel;
import com.cysanix.launcher.R;
import com.cysanix.launcher.preferences.Gestures.DefaultValues;
import com.cysanix.launcher.util.EventTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IconWidgetConfigureActivity extends AbsStyleAndThemeTabConfigureActivity {

    /**
     * Widget-specific preferences, assigned only in loadApps on the background task, so this stays
     * null until tab 0 has loaded its app list.
     */
    private SharedPreferences prefs;

    protected FrameLayout subBody2;
    private ToggleButton activationToggle;
    private ProgressDialog progressDialog;
    protected View body;
    protected FrameLayout themeSettingTip;

    private ListView listView;
    private AppGridAdapter adapter;
    /**
     * Launcher activities that match the recommend resource arrays for this widget type. When the
     * saved app is one of them, it sits at index 0.
     */
    private List<ResolveInfo> recommendedApps = new ArrayList<ResolveInfo>();
    /**
     * Every launcher activity, sorted and then reordered by loadApps so recommended entries come
     * first; the same list is handed to the adapter in bindViews.
     */
    private List<ResolveInfo> appList = new ArrayList<ResolveInfo>();
    /**
     * Comes from the homeWidgetType extra; 63 and 62 select the calendar and clock names,
     * recommend arrays and event categories, and any other value selects none of them.
     */
    private int widgetType;
    private View dimView;

    /**
     * A value of -1 means the homeWidgetTab extra was absent, which makes setupTabs open the style
     * tab instead of tab 0.
     */
    private int widgetTab;
    /**
     * True until the first time tab 0 is selected, which is when the app list is loaded.
     */
    private boolean firstRun;
    /**
     * Tab 0 is the added linked-app tab, so the inherited theme and style tabs sit at indices 1
     * and 2.
     */
    private final int themeTabIndex = 1;
    private final int styleTabIndex = 2;

    public IconWidgetConfigureActivity() {
        widgetTab = -1;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.widget_configure_top_tab_iconwidget;
    }

    @Override
    protected void initHelpers() {
        super.initHelpers();
    }

    @Override
    public void buttonClick(View v) {
        // A theme selection takes precedence over a style selection
        HomeWidgetManager.HomeWidgetStyle selectedStyle;
        if (selectedTheme != null) {
            selectedStyle = selectedTheme;
        } else {
            selectedStyle = this.selectedStyle;
        }
        // Writes only when something is selected and it differs from the saved style, so
        // confirming an unchanged choice leaves the preferences untouched.
        if (selectedStyle != null && (savedStyle == null || !savedStyle.equals(selectedStyle))) {
            LauncherHomeWidgetConfigureActivity.savePref(getSharedPreferences(),
                    selectedStyle.packageName,
                    selectedStyle.styleName,
                    0,
                    selectedStyle.flag);
        }

        // adapter is set in bindViews only after loadApps assigned prefs and just before
        // activationToggle is found, so both are usable here. If tab 0 was never opened, the app
        // settings are skipped entirely.
        if (adapter != null) {
            prefs.edit().putBoolean("icon.widget.activation.setting", activationToggle.isChecked()).commit();

            ResolveInfo selectedInfo = adapter.getSelectInfo();
            if(selectedInfo != null) {
                String packageName = selectedInfo.activityInfo.packageName;
                String className = selectedInfo.activityInfo.name;
                saveAppSetting(packageName, className);
                String category = null;
                // For any widget type other than 63 or 62, the category stays null.
                if(widgetType == 63) category = "icon calwidget linkapp";
                else if(widgetType == 62) category = "icon watchwidget linkapp";
                EventTracker.sendEvent(getApplicationContext(), category, packageName);
            }
        }

        // Sent after the commits above, so the widget with this id is redrawn from preferences
        // that are already stored.
        Intent intent = new Intent("com.cysanix.launcher.intent.action.HOMEWIDGET_UPDATE");
        intent.putExtra("homeWidgetId", widgetId);
        sendBroadcast(intent);

        finishWithResult(Activity.RESULT_OK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        firstRun = true;
        // Extras are read before super.onCreate. Without an intent, widgetTab keeps the
        // constructor's -1 and widgetType stays 0, so getWidgetName returns null.
        Intent intent = getIntent();
        if(intent != null) {
            widgetTab = intent.getIntExtra("homeWidgetTab", -1);
            widgetType = intent.getIntExtra("homeWidgetType", 0);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public int getWidgetType() {
        return widgetType;
    }

    @Override
    public String getWidgetName() {
        String widgetName = null;

        if(widgetType == 63) widgetName = "iconcalendar";
        else if(widgetType == 62) widgetName = "iconclock";

        return widgetName;
    }

    @Override
    public int getTabCount() {
        // One extra tab, the linked-app tab at index 0, on top of the base class's tabs.
        return super.getTabCount() + 1;
    }

    @Override
    public int getTabTitleId(int index) {
        int tabTitleId = R.string.widget_title_style;

        // Only tab 0 has its own title; every other index, the theme tab included, keeps the style
        // title.
        switch (index) {
            case 0 : tabTitleId = R.string.iconwidget_conn_app_setting_title; break;
            default: break;
        }

        return tabTitleId;
    }

    @Override
    protected View createTabView(int index) {
        View tabView = null;

        // Theme and style tabs inflate the same layout with different guide text and store its
        // scroll view and list container in the inherited fields; tab 0 gets a plain instance of
        // that layout.
        switch (index) {
            case themeTabIndex:
                tabView = getLayoutInflater().inflate(R.layout.theme_setting_tabview_theme, tabViewContainer, false);
                ((TextView)tabView.findViewById(R.id.text)).setText(R.string.widget_guide_theme);
                themeScrollView = (PrevWidgets.ThemeScrollView) tabView.findViewById(R.id.theme_list);
                themeListLayout = (LinearLayout) themeScrollView.findViewById(R.id.list_main);
                break;
            case styleTabIndex:
                tabView = getLayoutInflater().inflate(R.layout.theme_setting_tabview_theme, tabViewContainer, false);
                ((TextView)tabView.findViewById(R.id.text)).setText(R.string.widget_guide_style);
                styleScrollView = (PrevWidgets.ThemeScrollView) tabView.findViewById(R.id.theme_list);
                styleListLayout = (LinearLayout) styleScrollView.findViewById(R.id.list_main);
                break;
            default: tabView = getLayoutInflater().inflate(R.layout.theme_setting_tabview_theme, tabViewContainer, false); break;
        }

        return tabView;
    }

    @Override
    protected void onTabViewCreated(int index) {
        switch (index) {
            case themeTabIndex:
                setStyleThemeResourceId(R.layout.iconwidget_configure_style_thumb);
                populateThemeList();
                break;
            case styleTabIndex:
                setStyleThemeResourceId(R.layout.iconwidget_configure_style_thumb);
                populateStyleList();
                break;
            // Tab 0 needs no setup here, because its content is loaded from initWidgetFunctionTab
            // when the tab is selected.
            default: onFunctionTabViewCreated(); break;
        }
    }

    @Override
    public View getTabView(int index) {
        View view;

        // Each index has its own cached view field, which setTab fills the first time that tab is
        // shown.
        switch (index) {
            case themeTabIndex: view = tabView1; break;
            case styleTabIndex: view = defaultTabView; break;
            default: view = tabView2; break;
        }

        return view;
    }

    @Override
    public void setTab(int tab, boolean init) {
        int lastTab = currentTab;
        // Reselecting the current tab does nothing unless init forces a rebuild; the check uses
        // the requested index before it is clamped.
        if (!init && lastTab == tab) return;

        // Any index at or past getTabCount() falls back to tab 0, the linked-app tab.
        if(tab >= getTabCount()) {
            tab = 0;
        }

        currentTab = tab;

        getTab(lastTab).setSelected(false);
        getTab(tab).setSelected(true);

        tabViewContainer.removeAllViews();

        View tabView = getTabView(tab);
        // On init or first visit, the view is created, stored in the field getTabView reads,
        // added, and only then set up by onTabViewCreated. Later visits re-add the cached view
        // without rebuilding it.
        if (init || tabView == null) {
            switch (tab) {
                case themeTabIndex: tabView1 = createTabView(tab); break;
                case styleTabIndex: defaultTabView = createTabView(tab); break;
                default: tabView2 = createTabView(tab); break;
            }
            tabViewContainer.addView(getTabView(tab));
            onTabViewCreated(tab);
        } else {
            tabViewContainer.addView(tabView);
        }

        // Runs on every switch, so showing tab 0 hides the theme UI each time.
        onTabSelected(tab);
    }

    @Override
    protected void onTabSelected(int index) {
        switch (index) {
            case themeTabIndex: initTheme(); break;
            case styleTabIndex: initStyle(); break;
            default: initWidgetFunctionTab(); break;
        }
    }

    private void onFunctionTabViewCreated() {}

    public void initWidgetFunctionTab() {
        // The first selection loads apps asynchronously, and bindViews shows subBody2 when it
        // finishes; later selections show subBody2 directly.
        if(firstRun) {
            firstRun = false;
            loadAppList();
        }
        else {
            subBody2.setVisibility(View.VISIBLE);
        }

        // Tab 0 shows only subBody2, so the theme tip, tab container and both bodies are hidden.
        themeSettingTip.setVisibility(View.GONE);
        tabViewContainer.setVisibility(View.GONE);
        body.setVisibility(View.GONE);
        subBody.setVisibility(View.GONE);
    }

    @Override
    public void tabClick(View v) {
        // tabButton1 hides the theme and style UI and leaves subBody2 as it is. The other two
        // buttons show that UI and hide subBody2.
        if(v == tabButton1) {
            themeSettingTip.setVisibility(View.GONE);
            tabViewContainer.setVisibility(View.GONE);
            body.setVisibility(View.GONE);
            subBody.setVisibility(View.GONE);
        }
        else if(v == tabButton2) {
            themeSettingTip.setVisibility(View.VISIBLE);
            tabViewContainer.setVisibility(View.VISIBLE);
            body.setVisibility(View.VISIBLE);
            subBody2.setVisibility(View.GONE);
            subBody.setVisibility(View.GONE);
        }
        else if(v == tabButton3) {
            themeSettingTip.setVisibility(View.VISIBLE);
            tabViewContainer.setVisibility(View.VISIBLE);
            body.setVisibility(View.VISIBLE);
            subBody2.setVisibility(View.GONE);
            subBody.setVisibility(View.GONE);
        }

        super.tabClick(v);
    }

    private void updateDimView(boolean activated) {
        // When the widget is deactivated, the overlay is shown and made clickable, so it consumes
        // the taps that reach it.
        if(activated) {
            dimView.setVisibility(View.GONE);
        }
        else {
            dimView.setVisibility(View.VISIBLE);
            dimView.setClickable(true);
        }
    }

    protected void loadAppList() {
        new AsyncTask<Void, Void, Void>() {

            private int insertType;
            private int recCnt;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                String dialogMsg = getResources().getString(R.string.common_msg_wait);
                // The dialog is indeterminate and not cancelable, so the user waits until
                // onPostExecute dismisses it.
                progressDialog = ProgressDialog.show(
                        IconWidgetConfigureActivity.this, "", dialogMsg, true, false);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the UI thread and only fills fields; bindViews touches the views
                // afterwards on the UI thread.
                loadApps();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
              super.onPostExecute(result);

              bindViews();
              try {
                progressDialog.dismiss();
              } catch(Exception e) {}
            }

            private void loadApps() {
              // prefs must be set here, before getSavedApp below reads it.
              prefs = LauncherHomeWidgetConfigureActivity.getSharedPreferences(getApplicationContext(), widgetId);

              Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
              mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
              appList = getPackageManager().queryIntentActivities(mainIntent, 0);

              String[] recommendedPackages = null;
              String[] recommendedClasses = null;

              if(widgetType == 63) {
                recommendedPackages =
                    getResources().getStringArray(R.array.icon_calendar_widget_recommend_app_packages);
                recommendedClasses =
                    getResources().getStringArray(R.array.icon_calendar_widget_recommend_app_classes);
              }
              else if(widgetType == 62) {
                recommendedPackages =
                    getResources().getStringArray(R.array.icon_clock_widget_recommend_app_packages);
                recommendedClasses =
                    getResources().getStringArray(R.array.icon_clock_widget_recommend_app_classes);
              }


              LauncherModel.ResolveInfoComparator comparator =
                  new LauncherModel.ResolveInfoComparator(getPackageManager());

              // The list is sorted first so that the removals and front insertions below keep the
              // recommended apps in sorted order.
              Collections.sort(appList, comparator);

              boolean isRecommended = false;
              boolean isSavedAppFound = false;
              String[] savedApp = getSavedApp();
              insertType = 0;

              // Walks backwards, so removing the entry at index leaves the unvisited lower indices
              // unchanged.
              for(int index = appList.size() - 1; index >= 0; index--) {
                ResolveInfo resolveInfo = appList.get(index);

                if(recommendedPackages != null && recommendedClasses != null) {
                  // Despite its name, isRecommended is true only for the first entry that matches
                  // the saved package and class; that entry is taken out of its sorted position.
                  if (!isSavedAppFound && isRecommendedApp(resolveInfo, savedApp)) {
                    appList.remove(resolveInfo);
                    isRecommended = true;
                    isSavedAppFound = true;
                  } else {
                    isRecommended = false;
                  }

                  boolean isNeedInsert = true;

                  // The two resource arrays are read as parallel pairs, so the package array must
                  // be at least as long as the class array.
                  for (int i = 0; i < recommendedClasses.length; i++) {
                    String packageName = recommendedPackages[i];
                    String className = recommendedClasses[i];

                    if (resolveInfo.activityInfo.packageName.equals(packageName) && resolveInfo.activityInfo.name.equals(className)) {
                      // A saved app that is also recommended goes to the front of recommendedApps.
                      // Other recommended apps are appended, so they collect in reverse sorted
                      // order.
                      if (isRecommended) {
                        recommendedApps.add(0, resolveInfo);
                        insertType = 1;
                      } else {
                        appList.remove(resolveInfo);
                        recommendedApps.add(resolveInfo);
                      }

                      isNeedInsert = false;
                      break;
                    }
                  }

                  // A saved app that is not recommended is put back at index 0. index++ cancels
                  // the loop's decrement, because every lower entry shifted up by one; the entry
                  // that was at index-1 is visited next. When the walk reaches the saved app
                  // again, isSavedAppFound stops it from moving.
                  if (isNeedInsert && isRecommended) {
                    appList.add(0, resolveInfo);
                    insertType = 2;
                    index++;
                  }
                }
              }

              // insertType is 0 when no saved app was moved, 1 when it leads the recommended
              // block, and 2 when it follows that block.
              recCnt = recommendedApps.size();

              // Each add(0, …) reverses the order. With sorted recommended apps A, B, C and B
              // saved, recommendedApps is [B, C, A]; inserting C, A, then B (pos % 3 for pos 1..3)
              // puts B, A, C at the front.
              if(insertType == 1) {
                for(int pos = 1; pos <= recCnt; pos++) {
                  appList.add(0, recommendedApps.get(pos % recCnt));
                }
              }
              else {
                // Example: the backward walk leaves recommendedApps as [C, B, A]. Inserting C, B,
                // A at index 0 puts A, B, C first, ahead of any saved app that was placed at 0
                // during the walk.
                for(int pos = 0; pos < recCnt; pos++) {
                  appList.add(0, recommendedApps.get(pos));
                }
              }
            }

            private void bindViews() {
              listView = (ListView)subBody2.findViewById(R.id.widget_configure_iconwidget_listview);
              adapter = new AppGridAdapter(IconWidgetConfigureActivity.this, appList, recCnt, insertType);
              listView.setAdapter(adapter);

              activationToggle = (ToggleButton)subBody2.findViewById(R.id.select_app_activation_setting_toggle_btn);

              // Activation defaults to true when it was never saved; the toggle's state is written
              // only in buttonClick.
              boolean prefVal = prefs.getBoolean("icon.widget.activation.setting", true);
              activationToggle.setChecked(prefVal);

              dimView = subBody2.findViewById(R.id.widget_configure_iconwidget_dim_view);
              updateDimView(prefVal);

              // Clicking only refreshes the overlay; nothing is saved until buttonClick.
              activationToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  boolean checked = activationToggle.isChecked();
                  updateDimView(checked);
                }
              });

              subBody2.setVisibility(View.VISIBLE);
            }
        }.execute();
    }

    @Override
    protected void findViews() {
        super.findViews();

        themeSettingTip = (FrameLayout)findViewById(R.id.icon_widget_theme_setting_tip);
        body = findViewById(R.id.body);
        subBody2 = (FrameLayout)findViewById(R.id.body2);
        // Hidden until tab 0 loads or is revisited; the icon-widget sub-body layout is inflated
        // into it once, here.
        subBody2.setVisibility(View.GONE);


        getLayoutInflater().inflate(R.layout.widget_configure_subbody_iconwidget, subBody2);
    }

    @Override
    protected void setupTabs() {
        int tabCount = getTabCount();

        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            // Buttons past getTabCount() are hidden, and every shown button takes its title from
            // getTabTitleId.
            getTab(i).setVisibility(i < tabCount ? View.VISIBLE : View.GONE);
            ((Button)getTab(i)).setText(getTabTitleId(i));
        }

        // Without the homeWidgetTab extra the style tab opens; any value that is present opens tab
        // 0.
        if(widgetTab == -1) {
            setTab(styleTabIndex);
        }
        else {
            setTab(0);
        }
    }

    @Override
  protected boolean isStyleWithThemes() {
    return false;
  }

  @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded only once the adapter exists; any that arrive before the app list
		// has loaded are dropped.
		if (adapter != null) {
			adapter.onActivityResult(requestCode, resultCode, data);
		}
	}

  private boolean isRecommendedApp(ResolveInfo resolveInfo, String[] savedApp) {
    // Matches only when both package and activity class equal the saved pair, so savedApp must
    // hold at least two elements.
    if (!(resolveInfo.activityInfo.packageName).equals(savedApp[0])) {
      return false;
    }

    if (!(resolveInfo.activityInfo.name).equals(savedApp[1])) {
      return false;
    }

    return true;
  }

  private void saveAppSetting(String packageName, String className) {
    // commit writes synchronously, so the values are stored before buttonClick sends its update
    // broadcast.
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("icon.widget.packagename", packageName);
    editor.putString("icon.widget.classname", className);
    editor.commit();
  }

  private String[] getSavedApp() {
    // Both fields fall back to the same default when nothing has been saved.
    String pn = DefaultValues.DEFAULT_ICON_WIDGET;
    String cn = DefaultValues.DEFAULT_ICON_WIDGET;

    pn = prefs.getString("icon.widget.packagename", pn);
    cn = prefs.getString("icon.widget.classname", cn);

    return new String[] {pn, cn};
  }
}
