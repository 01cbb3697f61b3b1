/*
 * Robolectric tests for the launcher screen. Each test builds the screen from a launcher intent
 * through the launch helper, then checks what it did: the activities it asked to start, as
 * recorded by its shadow, or the static fields it wrote on other classes. The first test checks
 * the three visible buttons and what each click starts. The second fakes a GSM SIM and checks the
 * operator and country fallbacks that start-up copies into NetworkOperatorHelper.
 */
package com.velrilia.andTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.velrilia.andInfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScrollingActivityStartTest {

	/**
	 * Reads one text line inside a button view. The cast throws ClassCastException if that id is
	 * not a TextView, and a NullPointerException follows if the button has no child with that id.
	 */
	private static String text(View button, int id) {
		return ((TextView) button.findViewById(id)).getText().toString();
	}

	/**
	 * The intent matches one the home screen would send. setup() then drives create, start,
	 * post-create, resume and visible, so anything started during start-up is already recorded
	 * when this returns.
	 */
	private static ScrollingActivityStart launch() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.velrilia.andInfo", ScrollingActivityStart.class.getName());
		return Robolectric.buildActivity(ScrollingActivityStart.class, launch).setup().get();
	}

	@Test
	public void launcherShowsThreeButtonsOpensMonitorAndEachButtonStartsItsScreen() {
		ScrollingActivityStart start = launch();
		ShadowActivity shadow = shadowOf(start);

		// Start-up alone starts the monitor screen, and this call takes that intent off the queue.
		// Later getNextStartedActivity calls therefore see only what each click starts.
		assertEquals(ScrollingActivityMonitor.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		View overview = start.findViewById(R.id.button0), monitor = start.findViewById(R.id.button1), results = start.findViewById(R.id.button3);
		assertTrue(overview instanceof TestButton);
		assertEquals(start.getString(R.string.online_instructions), text(overview, R.id.test_button_text1));
		assertEquals(start.getString(R.string.overview_uppercase), text(overview, R.id.test_button_text2));
		assertEquals(start.getString(R.string.start_monitor_title), text(monitor, R.id.test_button_text2));
		assertEquals(start.getString(R.string.start_system_information_title), text(results, R.id.test_button_text2));
		// Buttons 2 and 2b are in the layout but hidden on this launch.
		assertEquals(View.GONE, start.findViewById(R.id.button2).getVisibility());
		assertEquals(View.GONE, start.findViewById(R.id.button2b).getVisibility());

		// The overview button opens the instructions page through an ACTION_VIEW intent that
		// carries the page address as its data.
		overview.performClick();
		Intent browser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://apptools.example/android-phone-test/android-phone-information/"), browser.getData());

		monitor.performClick();
		assertEquals(ScrollingActivityMonitor.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		// showingResults is static and may still be true from another test. Clearing it first
		// means the assertTrue below can only pass if this click set it.
		ScrollingActivityStart.showingResults = false;
		results.performClick();
		assertEquals(ScrollingActivityResults.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(ScrollingActivityStart.showingResults);
	}

	@Test
	public void startSeedsTheOperatorFallbacksFromTheSim() {
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow telephony values are set before launch, since the assertions require start-up
		// itself to read them.
		shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowOf(telephony).setSimOperatorName("Testnet");
		shadowOf(telephony).setSimCountryIso("de");
		// Both fallbacks are blanked first, so the checks below pass only if launch wrote them.
		NetworkOperatorHelper.fallbackOperator = "";
		NetworkOperatorHelper.fallbackCountry = "";
		launch();
		assertEquals("Testnet", NetworkOperatorHelper.fallbackOperator);
		// The SIM reports the lower-case code de, yet the stored country must equal the name
		// getCountryName gives for DE. The isEmpty check stops the test passing when both sides
		// come back empty.
		assertEquals(NetworkOperatorHelper.getCountryName(RuntimeEnvironment.getApplication(), "DE"), NetworkOperatorHelper.fallbackCountry);
		assertFalse(NetworkOperatorHelper.fallbackCountry.isEmpty());
	}
}
