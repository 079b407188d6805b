/*
 * Builds the auto-clean settings screen and checks three things. Ticking the screen-off option
 * writes the preference at once. The popup menu lists three items. The help item starts the help
 * activity.
 */
package com.cysanix.launcher.oneshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.oneshot.activity.OneShotHelpActivity;
import com.cysanix.launcher.oneshot.activity.OneShotSetupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Auto-clean options are saved as they are ticked; the menu leads to the cleaner's other screens. */
@RunWith(RobolectricTestRunner.class)
public class OneShotSetupTest {

    @Test
    public void optionsAreSavedAndTheMenuOpensTheHelp() {
        Application app = RuntimeEnvironment.getApplication();
        OneShotPreferences.init(app);
        OneShotSetupActivity activity = Robolectric.buildActivity(OneShotSetupActivity.class).setup().get();

        // Fresh preferences start with screen-off auto-clean off, so the click below turns it on.
        assertFalse(OneShotPreferences.isBoolean(OneShotPreferences.AutoCleanSetting.AUTOCLEAN_ON_SCREEN_OFF));
        activity.findViewById(R.id.cb_auto_cleaning_screen_off).performClick();
        assertTrue(OneShotPreferences.isBoolean(OneShotPreferences.AutoCleanSetting.AUTOCLEAN_ON_SCREEN_OFF));
        // The static check is true here with only the screen-off option on.
        assertTrue(OneShotSetupActivity.isAnyAutocleanOptionChecked());

        activity.findViewById(R.id.ibtn_popup_menu).performClick();
        // The menu is taken as the application's most recent popup window, and its content view's
        // children are the items.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) menu.getContentView();
        // every cleaner screen but this one: main, unused apps, help
        assertEquals(3, items.getChildCount());
        View help = null;
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView item = (TextView) items.getChildAt(i);
            // Items are matched by their text against the help string, so their order does not
            // matter; if none matches, help stays null and the click below throws.
            if (app.getString(R.string.oneshot_actionbar_menu_item_help).contentEquals(item.getText())) help = item;
        }
        help.performClick();
        assertEquals(OneShotHelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
