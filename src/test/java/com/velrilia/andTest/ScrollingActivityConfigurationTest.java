/*
 * Exercises the test-selection screen and the walk through chosen tests, which runs on static
 * fields of ScrollingActivityStart shared across tests. Each test resets that state, picks tests
 * by index with select, then opens ScrollingActivityConfiguration or calls nextTestIntent directly
 * and checks which activity the started or returned Intent names. The checks cover restoring saved
 * choices into the widgets, writing changed choices back on OK, the mode that only shows the
 * selection, skipping tests that are not chosen or cannot run, and the camera permission detour.
 */
package com.velrilia.andTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.velrilia.andInfo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScrollingActivityConfigurationTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The selection lives in static fields that outlast each test, so every test starts from no
	 * chosen test, spinner item 1, Celsius and testMode 2.
	 */
	@Before
	public void resetSelection() {
		for (int i = 0; i < 32; i++) ScrollingActivityStart.testEnabled[i] = false;
		ScrollingActivityStart.initialItem = 1;
		ScrollingActivityStart.useCelsius = true;
		ScrollingActivityStart.testMode = 2;
	}

	/**
	 * Clears all 32 flags before setting the given ones, so a call replaces the selection rather
	 * than adding to it; an index outside 0..31 throws ArrayIndexOutOfBoundsException.
	 */
	private static void select(int... tests) {
		for (int i = 0; i < 32; i++) ScrollingActivityStart.testEnabled[i] = false;
		for (int test : tests) ScrollingActivityStart.testEnabled[test] = true;
	}

	/**
	 * getComponent() is null for an implicit Intent, so this throws NullPointerException unless
	 * the Intent names a class.
	 */
	private static String started(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/**
	 * setup() takes the screen through create, start and resume, so the widgets already show the
	 * stored choices when they are read.
	 */
	private ScrollingActivityConfiguration open(Intent intent) {
		return Robolectric.buildActivity(ScrollingActivityConfiguration.class, intent).setup().get();
	}

	@Test
	public void showsTheSavedSelectionAndOkStartsTheFirstChosenTest() {
		// Tests 0 and 12 are the ones behind the device-information and automated boxes, as the
		// checks below show; initialItem 2 and useCelsius false must appear as spinner position 2
		// and Fahrenheit.
		select(0, 12);
		ScrollingActivityStart.initialItem = 2;
		ScrollingActivityStart.useCelsius = false;
		ScrollingActivityConfiguration config = open(new Intent(context, ScrollingActivityConfiguration.class));

		assertTrue(((CheckBox) config.findViewById(R.id.checkbox_device_information)).isChecked());
		assertTrue(((CheckBox) config.findViewById(R.id.checkbox_automated)).isChecked());
		assertFalse(((CheckBox) config.findViewById(R.id.checkbox_network_check)).isChecked());
		assertEquals(2, ((Spinner) config.findViewById(R.id.test_type_spinner)).getSelectedItemPosition());
		assertTrue(((RadioButton) config.findViewById(R.id.radio_fahrenheit)).isChecked());

		// These clicks turn tests 0 and 12 off and network check and GPS on; the loop after OK
		// shows those two are tests 2 and 6.
		config.findViewById(R.id.checkbox_device_information).performClick();
		config.findViewById(R.id.checkbox_automated).performClick();
		config.findViewById(R.id.checkbox_network_check).performClick();
		config.findViewById(R.id.checkbox_gps).performClick();
		config.findViewById(R.id.radio_celsius).performClick();
		// Presetting test 2's status and clearing deviceInfoCollected lets the checks after OK
		// show that OK resets that status and collects device information.
		ScrollingActivityStart.testStatuses[2] = 1;
		DeviceInfo.deviceInfoCollected = false;
		config.findViewById(R.id.test_button).performClick();

		// The walk starts at the lowest enabled index, 2, so OK opens the network screen.
		assertEquals(ScrollingActivitySysInfoNetwork.class.getName(), started(shadowOf(config).getNextStartedActivity()));
		for (int i = 0; i < 32; i++) assertEquals("test " + i, i == 2 || i == 6, ScrollingActivityStart.testEnabled[i]);
		assertTrue(ScrollingActivityStart.useCelsius);
		assertEquals(0, ScrollingActivityStart.testStatuses[2]);
		assertTrue(DeviceInfo.deviceInfoCollected);
		// enabledTests counts tests 2 and 6, and completedTests is already 1 because starting the
		// first test counts it.
		assertEquals(2, ScrollingActivityStart.enabledTests);
		assertEquals(1, ScrollingActivityStart.completedTests);
	}

	@Test
	public void reviewModeShowsOnlyBack() {
		select(1);
		// configParam passed as the parm1 extra opens the screen only to show the selection: the
		// start button is gone and back closes it without starting a test.
		ScrollingActivityConfiguration config = open(new Intent(context, ScrollingActivityConfiguration.class).putExtra("parm1", ScrollingActivityStart.configParam));
		assertEquals(View.VISIBLE, config.findViewById(R.id.back_button).getVisibility());
		assertEquals(View.GONE, config.findViewById(R.id.test_button).getVisibility());
		config.findViewById(R.id.back_button).performClick();
		assertTrue(config.isFinishing());
		assertNull(shadowOf(config).getNextStartedActivity());
	}

	@Test
	public void walkSkipsUnchosenTestsAndEndsInResults() {
		// A bare Activity serves as the context nextTestIntent builds its Intents from.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();

		select(1, 6);
		// From index 0 the walk finds test 1, the battery screen; enabledTests is 2 for tests 1
		// and 6, and this first start makes completedTests 1.
		assertEquals(ScrollingActivitySysInfoBattery.class.getName(), started(ScrollingActivityStart.nextTestIntent(host, 0)));
		assertEquals(2, ScrollingActivityStart.enabledTests);
		assertEquals(1, ScrollingActivityStart.completedTests);
		// Searching from 2 passes the unchosen 2 to 5 and lands on test 6, the GPS screen, raising
		// completedTests to 2.
		assertEquals(ScrollingActivitySysInfoGPS.class.getName(), started(ScrollingActivityStart.nextTestIntent(host, 2)));
		assertEquals(2, ScrollingActivityStart.completedTests);
		// No chosen test at index 7 or above, so the walk ends at the results screen.
		assertEquals(ScrollingActivityResults.class.getName(), started(ScrollingActivityStart.nextTestIntent(host, 7)));

		// camera without permission: passed by, and not counted
		select(8, 10);
		// With test 8 passed over, the walk goes on to test 10, the sensors screen, and
		// enabledTests counts that one alone.
		assertEquals(ScrollingActivitySysInfoSensors.class.getName(), started(ScrollingActivityStart.nextTestIntent(host, 0)));
		assertEquals(1, ScrollingActivityStart.enabledTests);

		// passing test 4 checks the touchscreen: with one the touch test runs, without it is skipped
		select(5);
		// The touchscreen feature is checked when the walk reaches test 5, so changing it between
		// two calls changes where the same selection leads.
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
		assertEquals(TouchTest.class.getName(), started(ScrollingActivityStart.nextTestIntent(host, 0)));
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
		// Without a touchscreen the only chosen test is dropped, so the walk goes straight to
		// results, sets testMode to 0 and leaves enabledTests at 0.
		assertEquals(ScrollingActivityResults.class.getName(), started(ScrollingActivityStart.nextTestIntent(host, 0)));
		assertEquals(0, ScrollingActivityStart.testMode);
		assertEquals(0, ScrollingActivityStart.enabledTests);
	}

	@Test
	public void cameraOnlyRunAsksForTheCameraThenWalks() {
		select(8);
		ScrollingActivityConfiguration config = open(new Intent(context, ScrollingActivityConfiguration.class));
		// With only the camera test chosen, OK first starts Permission_activity instead of the
		// camera screen.
		config.findViewById(R.id.test_button).performClick();
		Intent permissionIntent = shadowOf(config).getNextStartedActivity();
		assertEquals(Permission_activity.class.getName(), started(permissionIntent));

		// Building the permission activity from that Intent makes it ask for exactly CAMERA during
		// setup.
		Permission_activity permission = Robolectric.buildActivity(Permission_activity.class, permissionIntent).setup().get();
		ShadowActivity shadow = shadowOf(permission);
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
		// The denial count is read through the context and may already be above zero, so the check
		// is on a step of one rather than a fixed value.
		int before = PermissionRequester.getDenialCount(context, Manifest.permission.CAMERA);
		// Answering with a denial counts it, skips the camera test and, with nothing else chosen,
		// starts results and finishes the permission activity.
		permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

		assertEquals(before + 1, PermissionRequester.getDenialCount(context, Manifest.permission.CAMERA));
		assertEquals(ScrollingActivityResults.class.getName(), started(shadow.getNextStartedActivity()));
		assertTrue(permission.isFinishing());
	}
}
