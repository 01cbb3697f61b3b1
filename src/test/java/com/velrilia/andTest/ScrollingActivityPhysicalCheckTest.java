/*
 * Runs the physical-condition check as the walk reaches it with only test 7 chosen, changes two
 * damage boxes and the condition spinner, and presses the not-OK button. The choices must land in
 * ScrollingActivityStart's static status, condition and damage fields and the walk must go on to
 * results; resetState must then clear them again for a new run.
 */
package com.velrilia.andTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.velrilia.andInfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollingActivityPhysicalCheckTest {

	@Test
	public void choicesReachTheStatusesAndTheNextRunStartsClean() {
		for (int i = 0; i < 32; i++) ScrollingActivityStart.testEnabled[i] = false;
		ScrollingActivityStart.testEnabled[7] = true;
		// resetState runs before the walk so flags and a condition left by other tests do not show
		// in the screen's starting widgets.
		ScrollingActivityStart.resetState();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Intent intent = ScrollingActivityStart.nextTestIntent(host, 0);
		ScrollingActivityPhysicalCheck check = Robolectric.buildActivity(ScrollingActivityPhysicalCheck.class, intent).setup().get();

		// By default the body box is checked and the spinner sits at 2, matching condition 2 after
		// a reset.
		assertTrue(((CheckBox) check.findViewById(R.id.checkbox_body_not_scratched)).isChecked());
		assertEquals(2, ((Spinner) check.findViewById(R.id.phys_condition_spinner)).getSelectedItemPosition());
		check.findViewById(R.id.checkbox_body_not_scratched).performClick();
		check.findViewById(R.id.checkbox_screen_not_cracked).performClick();
		((Spinner) check.findViewById(R.id.phys_condition_spinner)).setSelection(4);
		// nok records status 2 for test 7; with no later test chosen the walk goes on to results.
		check.findViewById(R.id.nok).performClick();

		assertEquals(2, ScrollingActivityStart.testStatuses[7]);
		assertEquals(4, ScrollingActivityStart.condition);
		// Unchecking a not-scratched or not-cracked box sets the matching damage flag; the
		// untouched screen-scratched box leaves screenScratched false.
		assertTrue(ScrollingActivityStart.bodyScratched);
		assertTrue(ScrollingActivityStart.screenCracked);
		assertFalse(ScrollingActivityStart.screenScratched);
		assertEquals(ScrollingActivityResults.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());

		// a new run clears every damage flag (bodyScratched was left set before)
		ScrollingActivityStart.resetState();
		assertFalse(ScrollingActivityStart.bodyScratched);
		assertFalse(ScrollingActivityStart.screenCracked);
		assertEquals(2, ScrollingActivityStart.condition);
	}
}
