/*
 * Settings screen for the auto-clean options. Each checkbox is loaded from its
 * OneShotPreferences.AutoCleanSetting key and writes the new state straight back on click. A
 * separate layer asks for the draw-over-other-apps permission. That layer is shown only on Android
 * M and later while the permission is missing. Tapping it starts the system request with the
 * layer's view id as request code. onActivityResult and onResume check the permission again and
 * update the layer and related settings.
 */
package com.cysanix.launcher.oneshot.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.cysanix.launcher.R;
import com.cysanix.launcher.oneshot.OneShotController;
import com.cysanix.launcher.oneshot.OneShotPreferences;
import com.cysanix.launcher.oneshot.helper.Logger2;
import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;

public class OneShotSetupActivity extends BaseOneShotActivity {

    private CheckBox permissionBox;
    private OneShotPreferences.Setting permissionKey;
    private CheckBox autoCleanPopupBox;
    private View overdrawLayer;

    /**
     * Each checkbox writes its new state to preferences as soon as it is clicked; there is no
     * separate save step.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.cb_auto_cleaning_screen_off:// 화면 Off시 정리 메모리
                {
                    boolean isChecked = ((CheckBox) view).isChecked();
                    OneShotPreferences.setBoolean(OneShotPreferences.AutoCleanSetting.AUTOCLEAN_ON_SCREEN_OFF, isChecked);
                    break;
                }
                case R.id.cb_auto_cleaning_low_memory: // 저 장공간 부족 시 정리 메모리
                {
                    boolean isChecked = ((CheckBox) view).isChecked();
                    OneShotPreferences.setBoolean(OneShotPreferences.AutoCleanSetting.AUTOCLEAN_ON_LOW_MEMORY, isChecked);
                    break;
                }
                case R.id.cb_auto_cleaning_active_popup: //푸시 알림 표시
                {
                    CheckBox checkBox = (CheckBox) view;
                    OneShotPreferences.setBoolean(OneShotPreferences.AutoCleanSetting.AUTOCLEAN_ON_ACTIVE_POPUP, checkBox.isChecked());
                    break;
                }
                // Only sends a request when the permission is missing. The view id doubles as the
                // request code, which onActivityResult matches.
                case R.id.layer_overdraw_permission:
                    boolean canDrawOver = hasOverlayPermission();
                    Logger2.info("onClick layer_overdraw_permission > canDrawOver:" + canDrawOver);

                    if (!canDrawOver) {
                        CompatibilitySupport.requestDrawOverlays(OneShotSetupActivity.this, id);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setupPopupMenuButton, since that method looks up every
        // view by id.
        setContentView(R.layout.activity_oneshot_setup);
        setupPopupMenuButton();

        /* View Setting */
        super.initPopupMenu();
    }

    @Override
    protected Class<?> getCurrentClass() {
        return OneShotSetupActivity.class;
    }


    /**
     * Checks the permission again on resume, because it can be granted or revoked in system
     * settings while this screen is in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();

        updateOverdrawVisibility(hasOverlayPermission());
    }

    /**
     * True when at least one of the unlock, screen-off or low-memory flags is set. For example,
     * only low-memory on gives a count of 1 and returns true. The active-popup flag is not
     * counted.
     */
    public static boolean isAnyAutocleanOptionChecked() {
        int count = 0;
        count += OneShotPreferences.isBoolean(OneShotPreferences.AutoCleanSetting.AUTOCLEAN_ON_UNLOCK) ? 1 : 0;
        count += OneShotPreferences.isBoolean(OneShotPreferences.AutoCleanSetting.AUTOCLEAN_ON_SCREEN_OFF) ? 1 : 0;
        count += OneShotPreferences.isBoolean(OneShotPreferences.AutoCleanSetting.AUTOCLEAN_ON_LOW_MEMORY) ? 1 : 0;
        return count > 0;
    }

    private void setupPopupMenuButton() {
        CheckBox screenOffBox = (CheckBox) findViewById(R.id.cb_auto_cleaning_screen_off);
        CheckBox lowMemoryBox = (CheckBox) findViewById(R.id.cb_auto_cleaning_low_memory);
        autoCleanPopupBox = (CheckBox) findViewById(R.id.cb_auto_cleaning_active_popup);

        overdrawLayer = findViewById(R.id.layer_overdraw_permission);

        boolean canDrawOver = hasOverlayPermission();
        Logger2.info("- initViews canDrawOver:" + canDrawOver);

        if (permissionBox != null) {
            permissionBox.setChecked(OneShotPreferences.isBoolean(OneShotPreferences.AutoCleanSetting.AUTOCLEAN_ON_UNLOCK));
            permissionBox.setOnClickListener(clickListener);
        }

        // Checkbox states are loaded from preferences before the listeners are attached.
        screenOffBox.setChecked(OneShotPreferences.isBoolean(OneShotPreferences.AutoCleanSetting.AUTOCLEAN_ON_SCREEN_OFF));
        lowMemoryBox.setChecked(OneShotPreferences.isBoolean(OneShotPreferences.AutoCleanSetting.AUTOCLEAN_ON_LOW_MEMORY));
        autoCleanPopupBox.setChecked(OneShotPreferences.isBoolean(OneShotPreferences.AutoCleanSetting.AUTOCLEAN_ON_ACTIVE_POPUP));
        screenOffBox.setOnClickListener(clickListener);
        lowMemoryBox.setOnClickListener(clickListener);
        autoCleanPopupBox.setOnClickListener(clickListener);

        overdrawLayer.setOnClickListener(clickListener);

        updateOverdrawVisibility(canDrawOver);
    }

    /**
     * Below M the layer is always hidden; on M and later it is hidden exactly when the permission
     * is held.
     */
    private void updateOverdrawVisibility(boolean canDrawOver) {
        if (overdrawLayer != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                overdrawLayer.setVisibility(canDrawOver ? View.GONE : View.VISIBLE);
            } else {
                overdrawLayer.setVisibility(View.GONE);
            }
        }
    }

    private boolean hasOverlayPermission() {
        return OneShotController.canDrawOverlays(this);
    }

    /**
     * With the permission held, the permission box and key are set to true. When the request came
     * from the low-memory option, the active-popup box and preference are also turned on. Without
     * the permission, the box and key are cleared. The layer's visibility is refreshed in both
     * cases.
     */
    private void applyPermissionState(int requestCode, boolean isFromLowMemOption) {
        boolean canDrawOver = hasOverlayPermission();
        if (canDrawOver) {
            if (permissionBox != null)
                permissionBox.setChecked(true);

            if (permissionKey != null)
                OneShotPreferences.setBoolean(permissionKey, true);

            if (isFromLowMemOption == true) {
                autoCleanPopupBox.setChecked(true);
                OneShotPreferences.setBoolean(OneShotPreferences.AutoCleanSetting.AUTOCLEAN_ON_ACTIVE_POPUP, true);
            }
        } else {
            if (permissionBox != null)
                permissionBox.setChecked(false);

            if (permissionKey != null)
                OneShotPreferences.setBoolean(permissionKey, false);
        }

        updateOverdrawVisibility(canDrawOver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger2.info("onActivityResult request:" + requestCode + "/result:" + resultCode + "/data:" + data);

        // Request codes are the view ids that started the request; only the low-memory id makes
        // applyPermissionState also enable the active popup.
        switch (requestCode) {
            case R.id.cb_auto_cleaning_screen_off:
            case R.id.cb_auto_cleaning_active_popup:
            case R.id.layer_overdraw_permission:
                applyPermissionState(requestCode, false);
                break;
            case R.id.cb_auto_cleaning_low_memory:
                applyPermissionState(requestCode, true);
                break;
        }
    }
}
