package com.cysanix.launcher.usersettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;

import com.cysanix.launcher.R;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.preferences.Gestures.Settings2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The voice gesture settings: picking a gesture that already runs another action asks first, and
 * confirming binds the gesture to the voice assistant (27).
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceGestureSettingsTest {
	@Test
	public void voiceOnAGestureThatHasAnActionAsksFirstAndThenTakesIt() {
		PreferenceSmartVoiceGestureActivity voice = Robolectric.buildActivity(PreferenceSmartVoiceGestureActivity.class).setup().get();
		// swipe up opens the drawer until it is set otherwise
		voice.listView.setItemChecked(Gestures.GestureIds.GESTURE_SWIPE_UP, true);
		voice.findViewById(R.id.btn_preference_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment ask = (DialogFragment) voice.getFragmentManager().findFragmentByTag("SmartVoice_Init_Private_Info_Dialog2");
		ask.getDialog().findViewById(R.id.btn_preference_ok).performClick();
		assertEquals(27, Settings2.getSettingPreferences(RuntimeEnvironment.getApplication()).getInt(
				Gestures.getGesturePreferenceKeyByType(Gestures.GestureIds.GESTURE_SWIPE_UP), 0));
	}
}
