/*
 * Robolectric test of ErrorStarting's dialog. The message depends on the parm1 extra: one text
 * appears when the extra names ScrollingActivityResults and a general text when there are no
 * extras. The positive button finishes the activity.
 */
package com.velrilia.andTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ErrorStartingTest {

	private static String message(AlertDialog dialog) {
		// Reads the message through the shadow dialog as a plain string.
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void errorStartingShowsTheMessageForItsCallerAndOkCloses() {
		Context context = RuntimeEnvironment.getApplication();
		// As Results sends it
		ErrorStarting fromResults = Robolectric.buildActivity(ErrorStarting.class,
				new Intent(context, ErrorStarting.class).putExtra("parm1", "ScrollingActivityResults")).setup().get();
		// The activity opens this dialog during setup, so it is the latest one shown.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(message(dialog), message(dialog).startsWith("There has been a problem displaying the results on your device."));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs any work the click posted before the test checks that the activity is
		// finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(fromResults.isFinishing());

		// As AudioTest sends it: no extras
		Robolectric.buildActivity(ErrorStarting.class, new Intent(context, ErrorStarting.class)).setup();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(message(dialog), message(dialog).startsWith("There has been a problem using Phone Check and Test on this device."));
	}
}
