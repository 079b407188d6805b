/*
 * Shows apps from usage records in a checkable list and uninstalls the checked ones. onCreate
 * builds the layout and an adapter with no data, then starts UsageAppLoader on a background
 * executor. Its completion listener either fills the adapter or shows the empty view. A package
 * broadcast receiver lives from onCreate to onDestroy and drops rows as packages are removed, so
 * uninstalled apps disappear from the list. Each row's checkbox writes into AppItem.isChecked
 * through the row position kept in the checkbox tag, and the uninstall button later collects those
 * flags.
 */
package com.cysanix.launcher.oneshot.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.launcher.R;
import com.cysanix.launcher.oneshot.cleanup.AppAction;
import com.cysanix.launcher.oneshot.cleanup.AppListManager;
import com.cysanix.launcher.oneshot.helper.Logger2;
import com.cysanix.launcher.oneshot.monitor.UsageAppLoader;
import com.cysanix.launcher.oneshot.process.AppItem;
import com.cysanix.launcher.util.AppEventTracker;

import java.util.ArrayList;
import java.util.List;

public class OneShotManageAppActivity extends BaseOneShotActivity {

    public static final String ENT_CNT = "";

    private ListView listView;
    private UnusedAppAdapter adapter;

    private Button uninstallButton;

    private LinearLayout emptyView;

    /**
     * Dispatches clicks by view id; only the uninstall button is registered with this listener.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_uninstall_app:
                    // 선택 App 삭제
                    uninstallCheckedApps();
                    break;
            }
        }
    };

    /**
     * Handles both removal actions from the filter, so one uninstall can reach this twice; the
     * second call finds no match in removeItem and leaves the list unchanged.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Package broadcasts carry a "package:<name>" URI, so the scheme-specific part is the
            // bare package name.
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            // EXTRA_REPLACING is true while an app is being updated, so the row is kept in that
            // case.
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
                return;
            Logger2.info("onReceive - uninstalled packageName = " + packageName);

            adapter.removeItem(packageName);
            adapter.notifyDataSetChanged();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before loadUsageHistory and registerPackageReceiver, because their callbacks
        // use adapter, uninstallButton and emptyView.
        setupPopupMenuButton();

        loadUsageHistory();

        // 등록
        registerPackageReceiver();

        /* View Setting */
        super.initPopupMenu();

        AppEventTracker.logEvent(getApplicationContext(), "OneShot unused apps page view");
    }

    @Override
    protected Class<?> getCurrentClass() {
        return OneShotManageAppActivity.class;
    }

    private void setupPopupMenuButton() {
        setContentView(R.layout.activity_oneshot_manage_app);

        TextView countView = (TextView) findViewById(R.id.tv_check_cound);

        uninstallButton = (Button) findViewById(R.id.btn_uninstall_app);
        if (uninstallButton != null)
            uninstallButton.setOnClickListener(clickListener);

        emptyView = (LinearLayout) findViewById(R.id.oneshot_desc_empty);

        // Starts with a null list, so getCount returns 0 and the list shows nothing until
        // setListData is called.
        adapter = new UnusedAppAdapter(this, null, countView);

        listView = (ListView) findViewById(R.id.lv_app_manage);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Logger2.debug("onItemClick position:" + position + "/id:" + id);

                // getItem returns null only while the adapter has no list.
                AppItem appItem = adapter.getItem(position);

                if (appItem != null) {
                    AppAction.GO_SETTING.execute(OneShotManageAppActivity.this, appItem.packageName);
                }
            }
        });
    }

    // 앱 사용처리 로딩
    private void loadUsageHistory() {
        UsageAppLoader loader = new UsageAppLoader(this);
        loader.setOnCompleteListener(new UsageAppLoader.OnCompleteListener() {

            @Override
            public void onComplete(List<UsageAppLoader.AppUsageRecord> records) {

                // A null or empty result shows the empty view and leaves the uninstall button's
                // visibility as set in the layout.
                if (records != null && records.size() > 0) {

                    if (uninstallButton != null)
                        uninstallButton.setVisibility(View.VISIBLE);

                    if (emptyView != null)
                        emptyView.setVisibility(View.GONE);

                    int size = records.size();
                    Logger2.debug("ApplicationUsageHistory for size:" + size);

                    List<AppItem> items = new ArrayList<>();
                    // Builds one AppItem per record, so the item count equals the record count.
                    for (UsageAppLoader.AppUsageRecord record : records) {
                        items.add(new AppItem(record));
                    }
                    Logger2.debug("ApplicationUsageHistory NOT USED result size:" + size);

                    adapter.setListData(items);
                    adapter.notifyDataSetChanged();

                } else {
                    if (emptyView != null)
                        emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Uses the shared thread pool rather than the default serial executor, so this load does
        // not wait behind other AsyncTasks.
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters on destroy so the receiver no longer touches this activity's adapter after
        // the activity is gone.
        unregisterPackageReceiver();
    }

    private void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        // An IntentFilter with no data scheme matches only intents without data, and package
        // broadcasts carry a package URI, so this line is needed for any match.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    private void unregisterPackageReceiver() {
        // unregisterReceiver throws if the receiver is not registered; that exception is swallowed
        // here.
        try {
            unregisterReceiver(packageReceiver);
        } catch (Exception ignore) {
        }
    }

    /*
     * 미사용 앱 목록 어댑터
     */
    private class UnusedAppAdapter extends BaseAdapter {

        private TextView countView;
        private List<AppItem> items;
        private String noHistoryText;

        private Context context;
        private PackageManager packageManager;

        // 아이콘 가져오는 도구
        private AppListManager iconProvider;

        /**
         * Takes the application context for inflating rows and for the package manager; the
         * no-history text comes from the enclosing activity's resources.
         */
        public UnusedAppAdapter(Activity activity, List<AppItem> items, TextView countView) {
            this.items = items;
            this.countView = countView;

            noHistoryText = getResources().getString(R.string.oneshot_unusedapps_no_launch_history);

            context = activity.getApplicationContext();
            packageManager = context.getPackageManager();

            iconProvider = AppListManager.getInstance();
        }

        public void setListData(List<AppItem> data) {
            items = data;
            refresh();
        }

        private void refresh() {
        }

        /**
         * Linear search for the first row with this package name. For example, with rows [a, b,
         * c], removing "b" finds position 1 and leaves [a, c]. An unknown name gives -1, removes
         * nothing, and still notifies the list.
         */
        public void removeItem(String packageName) {
            if (packageName == null || items == null)
                return;

            int position = -1;
            for (int i = 0; i < getCount(); i++) {
                if (packageName.equals(items.get(i).packageName)) {
                    position = i;
                    break;
                }
            }

            if (position >= 0)
                items.remove(position);

            Logger2.debug("removeItem position " + position + "/packageName:" + packageName);

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView can be bound before data arrives.
            return items == null ? 0 : items.size();
        }

        @Override
        public AppItem getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Never returns null. Each checked item is passed, with its current index i, to a new
         * AppItem in the result, in list order. For example, if only rows 0 and 2 of three are
         * checked, the result has two entries built with indexes 0 and 2.
         */
        public List<AppItem> getCheckedItem() {
            List<AppItem> selectedItems = new ArrayList<>();
            if (items != null) {
                AppItem item;

                int size = items.size();
                for (int i = 0; i < size; i++) {
                    item = items.get(i);

                    if (item.isChecked) {
                        selectedItems.add(new AppItem(item, i));
                    }
                }
            }
            return selectedItems;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Reuses a recycled row only if it already carries a ViewHolder; otherwise a new row
            // is inflated.
            if (convertView != null && convertView.getTag() != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listitem_app_manage, null);

                // The row is inflated with a null parent, which discards the root's layout
                // attributes, so full-width and wrap-content params are set here explicitly.
                android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                convertView.setLayoutParams(params);

                viewHolder = new ViewHolder();
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_app_icon);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_app_name);
                viewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_app_date);
                viewHolder.deleteBox = (CheckBox) convertView.findViewById(R.id.cb_delete);

                // The listener is attached once per created row but reads the position from the
                // checkbox tag. Because the tag is reset on every bind, a recycled row updates the
                // item it currently shows.
                viewHolder.deleteBox.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        AppItem item = (AppItem) getItem((Integer) cb.getTag());
                        item.isChecked = cb.isChecked();

                        refresh();
                    }
                });
                convertView.setTag(viewHolder);
            }

            // Get item for a position
            AppItem data = items.get(position);

            viewHolder.iconView.setImageDrawable(iconProvider.getAppIconDrawable(convertView.getContext(), data.packageName));
            viewHolder.nameView.setText(String.valueOf(data.label));
            // Rows with no launch record show the shared no-history text instead of a date.
            viewHolder.dateView.setText(data.hasLaunchedRecord ? data.lastUsageDateString : noHistoryText);
            // setChecked does not fire the click listener, so binding a row never changes the
            // item's isChecked flag.
            viewHolder.deleteBox.setChecked(data.isChecked);

            // The tag must be rewritten on each bind because recycled rows move to new positions.
            viewHolder.deleteBox.setTag(position);

            return convertView;
        }

        private class ViewHolder {
            ImageView iconView;
            TextView nameView;
            TextView dateView;
            CheckBox deleteBox;
        }
    }


    /*
     * 선택된 App 삭제
     */

    private void uninstallCheckedApps() {
        // With nothing checked, only a toast is shown. Otherwise AppAction.UNINSTALL runs once per
        // checked package, in list order. The rows themselves leave the list later, when the
        // package receiver sees each removal.
        List<AppItem> checkedItems = adapter.getCheckedItem();

        int size = checkedItems.size();
        if (size == 0) {
            Toast.makeText(this, getResources().getString(R.string.oneshot_appmanage_uninstall_not_selected), Toast.LENGTH_SHORT).show();
        } else {
            AppEventTracker.logEvent(getApplicationContext(), "OneShot unused apps delete click");

            AppItem item;
            String packageName;
            for (int i = 0; i < size; i++) {
                item = checkedItems.get(i);
                packageName = item.packageName;

                Logger2.debug("- execute Uninstall command on " + packageName);
                AppAction.UNINSTALL.execute(OneShotManageAppActivity.this, packageName);
            }
        }
    }

}
