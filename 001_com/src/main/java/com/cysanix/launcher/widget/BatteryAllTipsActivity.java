/*
 * Shows the battery tips string array in a list, with an exit button that closes the activity. The
 * list's height budget is the screen height minus the status bar, scaled by the list's layout
 * weight over 10, and it is handed to TipsAdapter.
 */
package com.cysanix.launcher.widget;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.util.TrackedActivity;

public class BatteryAllTipsActivity extends TrackedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_all_tips);

        Resources res = getApplicationContext().getResources();
        String[] tips = res.getStringArray(R.array.battery_tips);

        ImageView tipExit = (ImageView) findViewById(R.id.battery_allTips_exit);
        ListView tipListView = (ListView)findViewById(R.id.battery_allTips_listView);

        WindowManager wm = getWindowManager();
        int deviceHeight = 0;

        // Older platforms only offer Display.getHeight; newer ones fill a Point through getSize.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display display = wm.getDefaultDisplay();
            deviceHeight = display.getHeight();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            deviceHeight = size.y;
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)tipListView.getLayoutParams();
        float weight = params.weight;

        // Example: a 1920 px screen, a 72 px status bar and weight 7 give (1848 * 7) / 10 =
        // 1293.6, truncated to 1293.
        int tipsHeightAll = (int)(((deviceHeight - getStatusBarHeight()) * weight) / 10);

        tipListView.setAdapter(new TipsAdapter(this, tips, tipsHeightAll));

        tipExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Reads the platform status_bar_height dimension in pixels and returns 0 when that resource is
     * not found, since getIdentifier then yields 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
