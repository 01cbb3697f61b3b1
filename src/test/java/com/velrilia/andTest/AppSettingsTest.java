/*
 * A Robolectric round trip of the app settings. The test checks the defaults, changes and saves
 * several static values in ScrollingActivityStart, and puts the defaults back. Loading the stored
 * preferences must then restore every changed value.
 */
package com.velrilia.andTest;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

	@Test
	public void defaultsThenSaveAndLoadRoundTrip() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AppSettings.setDefaultTests();
		assertEquals(1, ScrollingActivityStart.initialItem);
		assertTrue(ScrollingActivityStart.useCelsius);
		assertTrue(ScrollingActivityStart.testEnabled[10] && ScrollingActivityStart.testEnabled[16]);
		assertFalse(ScrollingActivityStart.testEnabled[11] || ScrollingActivityStart.testEnabled[17]);

		ScrollingActivityStart.testEnabled[11] = true;
		ScrollingActivityStart.testEnabled[3] = false;
		ScrollingActivityStart.initialItem = 2;
		ScrollingActivityStart.useCelsius = false;
		ScrollingActivityStart.detailed = false;
		AppSettings.saveSettingsIfAllowed(context);
		SharedPreferences pref = context.getSharedPreferences("appsettings", Context.MODE_PRIVATE);
		// Polls for up to about two seconds for the detailed_adv key, taken as the sign that the
		// save has reached the preferences.
		for (int i = 0; i < 100 && !pref.contains("detailed_adv"); i++) Thread.sleep(20);

		AppSettings.setDefaultTests();
		// Set to the opposite of the saved false, so the assertFalse below can only pass if
		// loadSettings read the value back.
		ScrollingActivityStart.detailed = true;
		java.lang.reflect.Field loaded = AppSettings.class.getDeclaredField("settingsLoaded");
		loaded.setAccessible(true);
		// Clearing the private flag lets loadSettings run again as it would in a fresh process.
		loaded.set(null, false);
		assertTrue(AppSettings.loadSettings(context));
		assertTrue(ScrollingActivityStart.testEnabled[11]);
		assertFalse(ScrollingActivityStart.testEnabled[3]);
		assertEquals(2, ScrollingActivityStart.initialItem);
		assertFalse(ScrollingActivityStart.useCelsius);
		assertFalse(ScrollingActivityStart.detailed);
		AppSettings.setDefaultTests();
		ScrollingActivityStart.detailed = true;
	}
}
