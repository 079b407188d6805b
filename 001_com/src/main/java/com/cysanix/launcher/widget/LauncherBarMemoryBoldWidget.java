/*
 * Bold variant of the launcher bar memory widget. After inflation it binds the icon, three digit
 * views and the percent view, and installs the click handler. It then loads the bold foreground
 * and background, the per-digit images and the level filter, and draws the current RAM figures
 * once.
 */
package com.cysanix.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.R;
import com.cysanix.launcher.oneshot.process.MemoryInfo;
import com.cysanix.launcher.oneshot.cleanup.MemoryUtils;
import com.cysanix.launcher.util.ResourceManager;

public class LauncherBarMemoryBoldWidget extends LauncherBarMemoryWidget {
    public LauncherBarMemoryBoldWidget(Context context) {
        super(context);
    }

    public LauncherBarMemoryBoldWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LauncherBarMemoryBoldWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        iconView = (ImageView) findViewById(R.id.memory_icon);
        hundredsView = (ImageView) findViewById(R.id.memory_num1);
        tensView = (ImageView) findViewById(R.id.memory_num2);
        onesView = (ImageView) findViewById(R.id.memory_num3);
        percentView = (ImageView) findViewById(R.id.memory_per);

        setOnClickListener(new ClickHandler());

        ResourceManager resourceManager = LauncherApp.getInstance().getResourceManager();

        foregroundDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.widget_bold_memory_fg);
        // Unlike the foreground, the background is loaded without the home filter.
        backgroundDrawable = resourceManager.getDrawable(R.drawable.top_widget_bold_killer_bg);

        // Digits come from number0 + i, so their resource IDs must be consecutive; each is mutated
        // so changes to one digit's drawable stay local to this widget.
        for (int i = 0; i < digitDrawables.length; i++) {
            digitDrawables[i] = resourceManager.getDrawable(R.drawable.top_widget_killer_number0 + i).mutate();
        }

        levelFilterDrawable = resourceManager.getDrawable(R.drawable.top_widget_killer_filter);

        // Set just before the first reading, which passes the available and total RAM from
        // MemoryUtils to updateMemoryWithAnimation.
        firstUpdate = true;
        MemoryInfo memoryInfo = MemoryUtils.getRamInfo(getContext());
        updateMemoryWithAnimation(memoryInfo.ramAvail, memoryInfo.ramTotal);
    }

}
