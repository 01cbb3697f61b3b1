/*
 * Robolectric tests of the IndividualTests list and of test screens opened from it. Clicking an
 * entry starts the matching screen with EXTRA_LAUNCHED_FROM_TESTS set. Some entries start at once;
 * others first show an explanation dialog and a permission request, and PermissionRequester counts
 * the denials. A screen opened this way hides OK, NOK and skip and shows only a back button, which
 * finishes it without starting another screen or changing its status.
 */
package com.velrilia.andTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.velrilia.andInfo.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class IndividualTestsTest {

	@Test
	public void listStartsTestsMarkedAsIndividualAskingForTheirPermissionsFirst() {
		Context context = RuntimeEnvironment.getApplication();
		// As the launcher's openIndividualTests starts it
		IndividualTests list = Robolectric.buildActivity(IndividualTests.class, new Intent(context, IndividualTests.class)).setup().get();
		ShadowActivity shadow = shadowOf(list);

		// Battery needs no permission: it starts at once
		list.findViewById(R.id.individual_battery).performClick();
		Intent battery = shadow.getNextStartedActivity();
		assertEquals(ScrollingActivitySysInfoBattery.class.getName(), battery.getComponent().getClassName());
		assertTrue(battery.getBooleanExtra(IndividualTests.EXTRA_LAUNCHED_FROM_TESTS, false));

		// Audio asks for the microphone first and starts once the answer is in
		list.findViewById(R.id.individual_audio).performClick();
		// Nothing starts until the microphone dialog is answered.
		assertNull(shadow.getNextStartedActivity());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the positive button's permission request run.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		// The result below must be sent with this same request code.
		assertEquals(13, request.requestCode);
		assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
		// -1 is PackageManager.PERMISSION_DENIED. The denial is counted, and the audio test still
		// starts.
		list.onRequestPermissionsResult(13, request.requestedPermissions, new int[]{-1});
		assertEquals(1, PermissionRequester.getDenialCount(context, Manifest.permission.RECORD_AUDIO));
		Intent audio = shadow.getNextStartedActivity();
		assertEquals(AudioTest.class.getName(), audio.getComponent().getClassName());
		assertTrue(audio.getBooleanExtra(IndividualTests.EXTRA_LAUNCHED_FROM_TESTS, false));

		// GPS asks for location; a cancelled dialog still starts the test, without the permission
		list.findViewById(R.id.individual_gps).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// 250 ms of looper time lets any start that was posted after the cancel run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		Intent gps = shadow.getNextStartedActivity();
		assertEquals(ScrollingActivitySysInfoGPS.class.getName(), gps.getComponent().getClassName());
		assertTrue(gps.getBooleanExtra(IndividualTests.EXTRA_LAUNCHED_FROM_TESTS, false));
	}

	@Test
	public void testScreensInIndividualModeShowOnlyBackAndFinishInsteadOfGoingOn() {
		// Clears the statuses so the later check that back leaves them at 0 proves something.
		Arrays.fill(ScrollingActivityStart.testStatuses, 0);
		IndividualTests list = Robolectric.setupActivity(IndividualTests.class);
		// Test 0 opens the system info screen and test 7 the physical check, as the branch below
		// builds them.
		for (int test : new int[] {0, 7}) {
			Intent intent = IndividualTests.testIntent(list, test);
			Activity screen = (test == 0) ? Robolectric.buildActivity(ScrollingActivitySysInfo.class, intent).setup().get()
					: Robolectric.buildActivity(ScrollingActivityPhysicalCheck.class, intent).setup().get();

			assertEquals(View.GONE, screen.findViewById(R.id.ok).getVisibility());
			assertEquals(View.GONE, screen.findViewById(R.id.nok).getVisibility());
			assertEquals(View.GONE, screen.findViewById(R.id.skip).getVisibility());
			Button back = screen.findViewById(R.id.back_button);
			assertEquals(View.VISIBLE, back.getVisibility());
			assertEquals(screen.getString(R.string.back), back.getText().toString());

			back.performClick();
			assertTrue(screen.isFinishing());
			assertNull(shadowOf(screen).getNextStartedActivity());
			// Going back from an individual run records no result for the test.
			assertEquals(0, ScrollingActivityStart.testStatuses[test]);
		}
	}
}
