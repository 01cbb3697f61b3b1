/*
 * Robolectric tests of FullscreenActivityLCD, reached as test 4 of the walk. Each tap on the
 * full-screen view changes its background through five colours, then the instructions hide and the
 * result buttons appear. OK records status 1 with a count of 5 and opens TouchTest. NOK records 2
 * and still opens a next screen. When the screen is launched from the individual tests list, skip
 * records 3 and only finishes.
 */
package com.velrilia.andTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.velrilia.andInfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityLCDTest {

	private static int colour(View view) {
		// Expects the background to be a plain ColorDrawable; the cast fails otherwise.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void tapsStepThroughTheColoursThenOkStartsTheTouchTest() {
		ScrollingActivityStart.resetState();
		Arrays.fill(ScrollingActivityStart.testEnabled, true);
		Activity caller = Robolectric.buildActivity(Activity.class).create().get();
		FullscreenActivityLCD lcd = Robolectric.buildActivity(FullscreenActivityLCD.class, ScrollingActivityStart.nextTestIntent(caller, 4)).setup().get();
		View screen = lcd.findViewById(R.id.lcd_view);

		// Opaque red, green, blue, white then black, as ARGB values.
		int[] expected = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF, 0xFF000000};
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], colour(screen));
			// The result buttons stay hidden until the last colour has been tapped past.
			assertEquals(View.GONE, lcd.findViewById(R.id.lcd_result).getVisibility());
			screen.performClick();
		}
		assertEquals(View.GONE, lcd.findViewById(R.id.lcd_instructions).getVisibility());
		assertEquals(View.VISIBLE, lcd.findViewById(R.id.lcd_result).getVisibility());

		lcd.findViewById(R.id.ok).performClick();
		assertEquals(1, ScrollingActivityStart.testStatuses[4]);
		// The count equals the five colours shown.
		assertEquals(5, ScrollingActivityStart.testCounts[4]);
		assertEquals(TouchTest.class.getName(), shadowOf(lcd).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void nokAndSkipAreRecordedAndFromIndividualTestsTheScreenCloses() {
		ScrollingActivityStart.resetState();
		Arrays.fill(ScrollingActivityStart.testEnabled, true);
		Activity caller = Robolectric.buildActivity(Activity.class).create().get();
		FullscreenActivityLCD lcd = Robolectric.buildActivity(FullscreenActivityLCD.class, ScrollingActivityStart.nextTestIntent(caller, 4)).setup().get();
		lcd.findViewById(R.id.nok).performClick();
		assertEquals(2, ScrollingActivityStart.testStatuses[4]);
		assertNotNull(shadowOf(lcd).getNextStartedActivity());

		// The extra alone marks the launch as individual; no walk intent is used.
		Intent single = new Intent(caller, FullscreenActivityLCD.class).putExtra(IndividualTests.EXTRA_LAUNCHED_FROM_TESTS, true);
		lcd = Robolectric.buildActivity(FullscreenActivityLCD.class, single).setup().get();
		lcd.findViewById(R.id.skip).performClick();
		assertEquals(3, ScrollingActivityStart.testStatuses[4]);
		assertTrue(lcd.isFinishing());
		assertNull(shadowOf(lcd).getNextStartedActivity());
	}
}
