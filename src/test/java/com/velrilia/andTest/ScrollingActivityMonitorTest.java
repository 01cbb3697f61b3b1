package com.velrilia.andTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrilia.andInfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScrollingActivityMonitorTest {

	private static String text(ScrollingActivityMonitor monitor, int id) {
		return ((TextView) monitor.findViewById(id)).getText().toString();
	}

	private static int progress(ScrollingActivityMonitor monitor, int id) {
		return ((ProgressBar) monitor.findViewById(id)).getProgress();
	}

	@Test
	public void launcherOpensMonitorWhichShowsBatteryAndMemoryAndStartsResultsAndAbout() {
		Context context = RuntimeEnvironment.getApplication();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.totalMem = 4096L * 1024 * 1024;
		memory.availMem = 1024L * 1024 * 1024;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.velrilia.andInfo", ScrollingActivityStart.class.getName());
		ScrollingActivityStart start = Robolectric.buildActivity(ScrollingActivityStart.class, launch).setup().get();
		Intent open = shadowOf(start).getNextStartedActivity();
		assertEquals(ScrollingActivityMonitor.class.getName(), open.getComponent().getClassName());

		ActivityController<ScrollingActivityMonitor> controller = Robolectric.buildActivity(ScrollingActivityMonitor.class, open).setup();
		ScrollingActivityMonitor monitor = controller.get();
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

		assertEquals("37.0% [" + monitor.getString(R.string.battery_charging_via_usb) + "] ["
				+ monitor.getString(R.string.battery_health) + ": " + monitor.getString(R.string.good) + "]", text(monitor, R.id.overview_heading5));
		assertEquals(37, progress(monitor, R.id.progressBar5));
		assertTrue(text(monitor, R.id.overview_heading2).endsWith("3072.0 " + monitor.getString(R.string.unit_megabytes)
				+ " / 4096.0 " + monitor.getString(R.string.unit_megabytes)));
		assertEquals(75, progress(monitor, R.id.progressBar2));

		ShadowActivity shadow = shadowOf(monitor);
		shadow.clickMenuItem(R.id.action_about);
		assertEquals(AboutStresstest.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		ScrollingActivityStart.showingResults = false;
		monitor.findViewById(R.id.system_overview_back).performClick();
		assertEquals(ScrollingActivityResults.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(ScrollingActivityStart.showingResults);
		controller.pause().stop().destroy();
	}

	@Test
	public void cpuPercentsComeFromTheDeltaOfTwoSnapshots() {
		CounterSnapshot[] machine = DeviceInfo.readCpuSnapshots();
		assertNotNull(machine);
		assertEquals(DeviceInfo.getCoreCount() + 1, machine.length);
		assertTrue(machine[0].count > 0 && machine[0].startTime <= machine[0].endTime);

		CounterSnapshot[] prev = {snapshot(300, 1000), snapshot(100, 500), snapshot(200, 500)};
		CounterSnapshot[] now = {snapshot(450, 1200), snapshot(200, 600), snapshot(250, 600)};
		assertArrayEquals(new int[] {75, 100, 50}, DeviceInfo.computeCpuPercents(2, now, prev));
		now[2] = null;
		assertArrayEquals(new int[] {75, 100, 0}, DeviceInfo.computeCpuPercents(2, now, prev));
		assertNull(DeviceInfo.computeCpuPercents(2, now, null));
	}

	private static CounterSnapshot snapshot(long busy, long total) {
		CounterSnapshot snapshot = new CounterSnapshot();
		snapshot.startTime = busy;
		snapshot.endTime = total;
		snapshot.count = 8;
		return snapshot;
	}
}
