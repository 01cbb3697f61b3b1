package com.velrilia.andTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velrilia.andInfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AutoTestsTest {

	/**
	 * Binary gigabyte, 1,073,741,824 bytes; all storage sizes below are multiples of it.
	 */
	private static final long GB = 1024L * 1024L * 1024L;

	private static ActivityController<AutoTests> controller;

	/**
	 * The broadcast is sticky, so a screen that registers for battery changes later still gets
	 * these values. The scale is fixed at 100, so level is a percentage, and temperature is in
	 * tenths of a degree: 300 is 30.0 °C.
	 */
	private static void sendBattery(int level, int tenthsCelsius) {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsCelsius)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
				.putExtra(BatteryManager.EXTRA_PLUGGED, 0)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
	}

	private static void registerStorage(Context context, long total, long free) {
		// ShadowStatFs counts 4096-byte blocks, and free space is set as both free and available.
		// 4 GB gives 1,048,576 blocks, which fits in an int.
		ShadowStatFs.registerStats(context.getFilesDir(), (int) (total / 4096), (int) (free / 4096), (int) (free / 4096));
	}

	/** Starts the automated test as the walk does, short length. */
	private static AutoTests start() {
		ScrollingActivityStart.resetState();
		// Slot 12 is where the walk hands over to the automated screen; nextTestIntent below is
		// asserted to return AutoTests.
		ScrollingActivityStart.testEnabled[12] = true;
		ScrollingActivityStart.initialItem = 0;
		// Each start resets the battery fields to -99999, so readings from an earlier start in the
		// same test do not carry over to the next broadcast.
		DeviceInfo.batteryLevel = -99999;
		DeviceInfo.batteryHealth = -99999;
		DeviceInfo.startBatteryLevel = -99999;
		DeviceInfo.lastBatteryLevel = -99999;
		DeviceInfo.startBatteryTemperature = -99999;
		DeviceInfo.peakBatteryTemperature = -99999;
		DeviceInfo.onBattery = false;
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		Intent intent = ScrollingActivityStart.nextTestIntent(caller, 12);
		assertEquals(AutoTests.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(AutoTests.class, intent).setup();
		AutoTests auto = controller.get();
		// Running posted work lets a battery check that ends the run at once open Results before
		// the caller looks.
		shadowOf(Looper.getMainLooper()).idle();
		return auto;
	}

	/**
	 * Checks the five automated result slots, 12 to 16. expected needs at least five values.
	 */
	private static void assertStatuses(int... expected) {
		for (int i = 0; i < 5; i++) {
			assertEquals("status " + (12 + i), expected[i], ScrollingActivityStart.testStatuses[12 + i]);
		}
	}

	/**
	 * Runs the screen until it opens another, leaving the given free space once the storage stage has
	 * written. Lowered any earlier, the storage stage may stop before it writes and fail for no operations.
	 */
	private static void runUntilResults(AutoTests auto, long freeOnceWritten, long timeoutMillis) throws InterruptedException {
		boolean lowered = false;
		long deadline = System.currentTimeMillis() + timeoutMillis;
		// Stage lengths run on the wall clock; the looper runs the once-a-second UI tick.
		while ((shadowOf(auto).peekNextStartedActivity() == null) && (System.currentTimeMillis() < deadline)) {
			Thread.sleep(20);
			// Free space is lowered only once, after the storage stage has written something.
			if (!lowered && (auto.storageWritten > 0)) {
				registerStorage(auto.getApplicationContext(), 4 * GB, freeOnceWritten);
				lowered = true;
			}
			// Each 20 ms of wall time moves the looper one second, so the once-a-second tick keeps
			// pace with the stages.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	@Test
	public void shortRunPassesItsStagesRecordsResultsDeletesItsFilesAndOpensResults() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// 4 GB internal storage with 1 GB free: the short run leaves 0.8 GB free
		registerStorage(app, 4 * GB, GB);
		// 80% charge at 30.0 °C passes the battery checks, so the run goes through all its stages.
		sendBattery(80, 300);
		AutoTests auto = start();
		ShadowActivity shadow = shadowOf(auto);
		// The first test file fills the storage: 0.5 GB is left, below the 0.8 GB the run keeps free
		runUntilResults(auto, GB / 2, 150_000);

		assertEquals(ScrollingActivityResults.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		// Status 1 is a pass in all five slots.
		assertStatuses(1, 1, 1, 1, 1);
		long integerOps = 0, floatOps = 0;
		for (int cpu = 0; cpu < auto.cpuCount; cpu++) {
			integerOps += auto.cpuIntegerOps[cpu];
			floatOps += auto.cpuFloatOps[cpu];
		}
		System.out.println("cores " + auto.cpuCount + " integer " + integerOps + " float " + floatOps + " memory " + auto.memoryWritten
				+ "/" + auto.memoryVerified + " storage " + auto.storageWritten + "/" + auto.storageVerified + " checks " + auto.checkCount);
		assertEquals(Runtime.getRuntime().availableProcessors(), auto.cpuCount);
		// Slots 12 and 13 hold the integer and floating point operation totals summed over all
		// cores.
		assertEquals(integerOps, ScrollingActivityStart.testCounts[12]);
		assertEquals(floatOps, ScrollingActivityStart.testCounts[13]);
		assertTrue(auto.memoryVerified > 0);
		assertEquals(auto.memoryWritten + auto.memoryVerified, ScrollingActivityStart.testCounts[14]);
		// At least 16 MiB must have been written, and every written byte verified.
		assertTrue(auto.storageWritten >= 16 * 1024 * 1024);
		assertEquals(auto.storageWritten, auto.storageVerified);
		assertEquals(auto.storageWritten + auto.storageVerified, ScrollingActivityStart.testCounts[15]);
		assertTrue(ScrollingActivityStart.testCounts[16] > 0);
		for (int i = 12; i <= 16; i++) {
			assertEquals("", ScrollingActivityStart.testLabels[i]);
		}
		// The storage row is not checked: the last tick may read the storage stage as running
		// and then find the run over, opening Results before it shows that row.
		for (int id : new int[] {R.id.auto_cpu_integer, R.id.auto_cpu_floating_point, R.id.auto_memory}) {
			assertEquals(auto.getResources().getResourceEntryName(id), View.VISIBLE, auto.findViewById(id).getVisibility());
		}
		String[] files = app.getFilesDir().list();
		// File.list returns null when the directory cannot be listed, which counts as no files
		// left.
		for (String file : files == null ? new String[0] : files) {
			assertFalse(file, file.startsWith("andTest_tdf_"));
		}

		// Back from Results the screen runs again, and its storage stage writes and verifies again
		// although the first run stopped on low free space. Moving the start back 50 s takes this
		// run straight to its storage stage.
		controller.pause().stop().restart().resume();
		// startTime is in milliseconds.
		auto.startTime -= 50_000;
		runUntilResults(auto, GB / 4, 60_000);
		assertEquals(ScrollingActivityResults.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, ScrollingActivityStart.testStatuses[15]);
		assertTrue(auto.storageWritten >= 16 * 1024 * 1024);
		assertEquals(auto.storageWritten, auto.storageVerified);
	}

	@Test
	public void lowOrHotBatteryStopsTheRunAndSkipEndsIt() {
		Context app = RuntimeEnvironment.getApplication();
		registerStorage(app, 4 * GB, GB);

		// 4% charge skips the first four slots (3) and fails slot 16 (2) with the low-battery
		// label.
		sendBattery(4, 300);
		AutoTests auto = start();
		assertEquals(ScrollingActivityResults.class.getName(), shadowOf(auto).getNextStartedActivity().getComponent().getClassName());
		assertStatuses(3, 3, 3, 3, 2);
		assertEquals(app.getString(R.string.battery_level_low_so_the_tests_are_being_skipped), ScrollingActivityStart.testLabels[16]);

		// 400 tenths is 40.0 °C, which stops the run the same way as low charge.
		sendBattery(80, 400);
		auto = start();
		assertEquals(ScrollingActivityResults.class.getName(), shadowOf(auto).getNextStartedActivity().getComponent().getClassName());
		assertStatuses(3, 3, 3, 3, 2);
		assertEquals(app.getString(R.string.battery_temperature_is_high_so_skipping_the_tests), ScrollingActivityStart.testLabels[16]);

		sendBattery(80, 300);
		auto = start();
		// With good battery readings no screen opens at once: the run waits on the display checks.
		assertNull(shadowOf(auto).getNextStartedActivity());
		assertTrue(ScrollingActivityStart.testDisplayHtml.startsWith("<h1>" + app.getString(R.string.config_checkbox_display)));
		assertTrue(((TextView) auto.findViewById(R.id.test_results)).getText().toString().contains("80%"));
		auto.findViewById(R.id.skipautotests).performClick();
		assertEquals(ScrollingActivityResults.class.getName(), shadowOf(auto).getNextStartedActivity().getComponent().getClassName());
		// Skip marks all five slots as skipped, 3.
		assertStatuses(3, 3, 3, 3, 3);
	}
}
