/*
 * Hosts the main page: it blurs the wallpaper into the container, hands that container to a
 * SmartPageView presenter and asks it to load preset data. Activity results and onDestroy are
 * forwarded to the presenter, which onCreate creates before either can arrive.
 */
package com.lanritro.smartpage.viewer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.SmartPageView;
import com.lanritro.smartpage.viewer.device.BitmapUtils;

public class MainActivity extends FragmentActivity {
    private SmartPageView presenter;
    private ViewGroup container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the fade-in applies as this activity opens.
        overridePendingTransition(R.anim.activity_launch_fade_in, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_page_main);

        container = (ViewGroup) findViewById(R.id.main_container);
        BitmapUtils.setBlurWallpaper(container, this);
        presenter = new SmartPageView(this);
        presenter.attachView(container);
        presenter.loadPresetData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Fade-out exit with no enter animation for the screen underneath.
        overridePendingTransition(0, R.anim.activity_finish_fide_out);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
        }
    }
}
