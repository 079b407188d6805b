/*
 * Robolectric test of the earphone settings. An app is chosen in HeadsetAppPickerActivity and its
 * launch-intent URI is read back through AppPickPreference. Then the popup checkbox in
 * HeadsetSettingFragment is switched off and the stored preference is checked. The category and
 * usage database singletons are reset first, so the picker starts from a fresh database for this
 * test's application.
 */
package com.cysanix.launcher.batteryheadset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.AbsListView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.datasource.db.CategoryDatabase;
import com.cysanix.launcher.datasource.db.CategoryDbHelper;
import com.cysanix.launcher.preferences.Gestures.Settings2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Earphone settings: the popup switch, and the apps picked for the popup. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetSettingsTest {

    @Test
    public void pickedAppsAreSavedForThePopupAndTheSwitchTurnsItOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // These singletons outlive a test's application, so all three are cleared before the
        // category database is created again.
        ReflectionHelpers.setStaticField(CategoryDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(CategoryDbHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(HeadsetUsageDatabase.class, "sInstance", null);
        CategoryDatabase.createInstance(app, false);
        // Registered with a MAIN/LAUNCHER filter so the picker lists it among the launchable apps.
        ComponentName radio = new ComponentName("org.example.radio", "org.example.radio.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(radio);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(radio, launcher);

        HeadsetAppPickerActivity picker = Robolectric.buildActivity(HeadsetAppPickerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AbsListView all = picker.findViewById(R.id.dialog_widget_grid_all);
        // The grid is filled asynchronously, so this waits up to 500 × 20 ms = 10 s for the
        // adapter to hold any items.
        for (int i = 0; i < 500 && (all.getAdapter() == null || all.getAdapter().getCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Finds the grid index of the radio app; the click below uses it as both position and id.
        int position = -1;
        for (int i = 0; i < all.getAdapter().getCount(); i++) {
            if (((LaunchItemInfo) all.getAdapter().getItem(i)).cn.equals(radio)) position = i;
        }
        all.performItemClick(all.getAdapter().getView(position, null, all), position, position);
        // OK saves the selection and finishes the picker.
        picker.findViewById(R.id.btn_preference_ok).performClick();
        assertTrue(picker.isFinishing());
        // The stored form is the intent URI with NEW_TASK and RESET_TASK_IF_NEEDED flags, so the
        // expected value is built the same way.
        String radioUri = AppIconUtils.makeIntentFromComponentName(radio,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED).toUri(0);
        assertArrayEquals(new String[] {radioUri}, AppPickPreference.getSelectedApps(app));

        HeadsetSettingActivity settings = Robolectric.buildActivity(HeadsetSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings screen's fragment sits in android.R.id.content.
        HeadsetSettingFragment fragment = (HeadsetSettingFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        android.preference.CheckBoxPreference popup = (android.preference.CheckBoxPreference)
                fragment.findPreference(HeadsetSettingFragment.EARPHONE_NOTIFICATION_SETTING);
        // The popup switch starts on.
        assertTrue(popup.isChecked());
        // setChecked alone does not reach the fragment's handling, so the tree click is sent by
        // hand to make the fragment store the new value.
        popup.setChecked(false);
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), popup);
        // The getBoolean default is true, so false proves the fragment actually wrote the key.
        assertFalse(Settings2.getSettingPreferences(app).getBoolean("earphone.notification", true));
    }
}
