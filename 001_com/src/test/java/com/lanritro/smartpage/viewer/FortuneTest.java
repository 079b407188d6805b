/*
 * Robolectric tests of the fortune detail screen, both backed by the fake server that
 * SmartPageTestRule provides. The first test writes a birth profile into the shared
 * FortunePreferences instance and opens FortuneDetailActivity. It waits until the story view has
 * text, then checks that the text equals one of the server's fortunes and that a lucky-number
 * request was sent. The second test opens the date picker, saves the screen's state, destroys the
 * screen and rebuilds it from that bundle. It then checks that a click still brings up a showing
 * DatePickerDialog.
 */
package com.lanritro.smartpage.viewer;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.widget.TextView;

import com.lanritro.smartpage.SmartPageTestRule;
import com.lanritro.smartpage.viewer.activity.FortuneDetailActivity;
import com.lanritro.smartpage.viewer.fortune.FortunePreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FortuneTest {
	@Rule
	public SmartPageTestRule rule = new SmartPageTestRule();

	@Test
	public void savedProfileGetsTodaysFortune() throws Exception {
		// The profile lives in a shared instance, so it is given the application context before
		// any setter writes to it.
		FortunePreferences profile = FortunePreferences.getInstance();
		profile.init(RuntimeEnvironment.getApplication());
		profile.setProfileBirthDate("19900315");
		profile.setProfileBirthTime("0830");
		profile.setProfileLunar("0");
		profile.setProfileYoundal("0");
		profile.setProfileSex("1");
		// The stored story and number are cleared before the screen opens, so the check below only
		// passes once the screen has filled the view itself.
		profile.setResultStory("");
		profile.setResultNumber("");

		Activity detail = Robolectric.buildActivity(FortuneDetailActivity.class).setup().get();
		final TextView story = (TextView) detail.findViewById(R.id.result_story);
		// The view is filled asynchronously, so the test polls until the story has at least one
		// character.
		SmartPageTestRule.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return story.getText().length() > 0;
			}
		});

		// This ORs a match over every server fortune, so the text only has to equal one of them. A
		// pair {"A","B"} matches the text "A\nB".
		boolean fromServer = false;
		for (String[] fortune : rule.server.fortunes) {
			fromServer |= story.getText().toString().equals(fortune[0] + "\n" + fortune[1]);
		}
		// The shown text is the failure message, so a mismatch prints what the screen actually
		// displayed.
		assertTrue(story.getText().toString(), fromServer);
		// the lucky numbers are asked for with the same profile
		assertTrue(rule.server.requests.contains("POST /unse/luckey_num/json_result.php"));
	}

	@Test
	public void screenMadeAgainWhileTheDatePickerIsOpen() throws Exception {
		// setup() takes the activity through create, start and resume, so the date_group view is
		// laid out and clickable.
		ActivityController<FortuneDetailActivity> screen = Robolectric.buildActivity(FortuneDetailActivity.class).setup();
		screen.get().findViewById(R.id.date_group).performClick();
		// Runs the pending fragment transaction now, so the picker is attached before the state is
		// saved.
		screen.get().getFragmentManager().executePendingTransactions();
		// the system drops the screen, as on a rotation, and makes it again with the open dialog
		Bundle state = new Bundle();
		// The state is saved before pause/stop/destroy, so the bundle holds the open dialog for
		// the rebuilt screen.
		screen.saveInstanceState(state).pause().stop().destroy();
		screen = Robolectric.buildActivity(FortuneDetailActivity.class).setup(state);
		// Lets the restored fragments attach before the click below.
		screen.get().getFragmentManager().executePendingTransactions();
		screen.get().findViewById(R.id.date_group).performClick();
		screen.get().getFragmentManager().executePendingTransactions();
		// The latest dialog must be a date picker, and the next line checks that it is showing.
		assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

}
