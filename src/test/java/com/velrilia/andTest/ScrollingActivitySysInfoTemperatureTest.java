/*
 * Tests the temperature screen, which shows one line per thermal zone, or the battery temperature
 * when there are none, and judges the readings against a 100°C limit. The zones are read from
 * DeviceInfo.thermalPath. Tests point it at fake thermal_zone folders written by zone(), or at the
 * real /sys/class/thermal. start() resets the static test tables and launches test 11 with Celsius
 * on. tick() waits for the reader thread's next reading, then moves the paused main looper one
 * second. MainThreadClock stops background sleeps from moving the clock that the screen's
 * one-second loop runs on.
 */
package com.velrilia.andTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.velrilia.andInfo.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScrollingActivitySysInfoTemperatureTest.MainThreadClock.class)
public class ScrollingActivitySysInfoTemperatureTest {

	/**
	 * The screen's time is Robolectric's clock, moved by the test through the main looper. The
	 * shadow clock would also move by every SystemClock.sleep of the reader and load threads, so
	 * there a sleep only yields the CPU for a moment and leaves the clock alone, unless a test asks
	 * for real sleeps.
	 */
	@Implements(SystemClock.class)
	public static class MainThreadClock extends ShadowPausedSystemClock {
		/**
		 * Volatile because the test thread writes it while reader and load threads read it inside
		 * sleep().
		 */
		static volatile boolean realSleep = false;

		@Implementation
		protected static void sleep(long millis) {
			// Only the main looper thread advances Robolectric's paused clock, so the screen's own
			// timing follows the test's idleFor calls.
			if (Looper.getMainLooper().isCurrentThread()) {
				ShadowPausedSystemClock.sleep(millis);
			} else {
				try {
					// With realSleep off, the 1 ms sleep lets background loops spin quickly
					// without real waiting.
					Thread.sleep(realSleep ? millis : 1);
				} catch (InterruptedException e) {
					// Restores the interrupt flag that Thread.sleep cleared, so the thread's loop
					// can still see it.
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Clears every enabled flag and status first, so only tests 11 and 12 are in the run and
	 * testStatuses[11] stays 0 until this screen reports. The host activity only supplies a
	 * context for nextTestIntent. setup() creates, starts and resumes the screen.
	 */
	private static ActivityController<ScrollingActivitySysInfoTemperature> start() {
		Arrays.fill(ScrollingActivityStart.testEnabled, false);
		Arrays.fill(ScrollingActivityStart.testStatuses, 0);
		ScrollingActivityStart.testEnabled[11] = true;
		ScrollingActivityStart.testEnabled[12] = true;
		ScrollingActivityStart.useCelsius = true;
		Activity host = Robolectric.buildActivity(Activity.class).create().get();
		return Robolectric.buildActivity(ScrollingActivitySysInfoTemperature.class, ScrollingActivityStart.nextTestIntent(host, 11)).setup();
	}

	/**
	 * One tick of the screen: waits for the reader thread's next reading, then lets the screen's
	 * one-second loop take it.
	 */
	private static void tick(ScrollingActivitySysInfoTemperature screen) throws InterruptedException {
		// Waits at most 10000 polls of 1 ms, about 10 s, and moves on even if no reading arrived.
		for (int i = 0; (i < 10000) && !screen.readingReady; i++) {
			Thread.sleep(1);
		}
		// One second on the paused clock runs the screen's one-second loop once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static List<String> shown(ScrollingActivitySysInfoTemperature screen) {
		ListView list = screen.findViewById(R.id.list);
		List<String> lines = new ArrayList<>();
		// Each shown line is text1 and text2 joined by a space, for example "cpu-thermal 45°C",
		// and only rows the ListView has laid out are seen.
		for (int i = 0; i < list.getChildCount(); i++) {
			lines.add(((TextView) list.getChildAt(i).findViewById(R.id.text1)).getText() + " " + ((TextView) list.getChildAt(i).findViewById(R.id.text2)).getText());
		}
		return lines;
	}

	private static String info(ScrollingActivitySysInfoTemperature screen) {
		return ((TextView) screen.findViewById(R.id.test_info)).getText().toString();
	}

	/**
	 * Writes type and temp as sysfs does, each ending in a newline, with temp in millidegrees:
	 * 45000 shows as "45°C".
	 */
	private void zone(int n, String type, int milliCelsius) throws Exception {
		File dir = new File(folder.getRoot(), "thermal_zone" + n);
		dir.mkdirs();
		Files.write(new File(dir, "type").toPath(), (type + "\n").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "temp").toPath(), (milliCelsius + "\n").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void showsThisMachinesThermalZonesOrElseTheBatteryTemperature() throws Exception {
		// Reads the host machine's real zones, so the expected lines depend on where the test
		// runs.
		DeviceInfo.thermalPath = "/sys/class/thermal";
		// EXTRA_TEMPERATURE is in tenths of a degree, so 312 gives the "Battery 31.2°C" line used
		// when there are no zones.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
		List<String> expected = new ArrayList<>();
		// Zones are scanned in number order 0 to 39, and that order must match the list rows after
		// the header.
		for (int n = 0; n < 40; n++) {
			File type = new File("/sys/class/thermal/thermal_zone" + n + "/type");
			if (type.exists()) {
				expected.add(new String(Files.readAllBytes(type.toPath()), StandardCharsets.UTF_8).trim());
			}
		}

		ActivityController<ScrollingActivitySysInfoTemperature> controller = start();
		ScrollingActivitySysInfoTemperature screen = controller.get();
		assertEquals(screen.getString(R.string.title_temperature), ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
		assertTrue(info(screen), info(screen).startsWith("1 " + screen.getString(R.string.thermal_test_started)));
		tick(screen);
		List<String> lines = shown(screen);
		assertEquals("Sensors Temperature", lines.get(0));
		if (expected.isEmpty()) {
			assertEquals(Arrays.asList("Sensors Temperature", "Battery 31.2°C"), lines);
		} else {
			for (int i = 0; i < expected.size(); i++) {
				assertTrue(lines.get(i + 1), lines.get(i + 1).startsWith(expected.get(i) + " "));
				assertTrue(lines.get(i + 1), lines.get(i + 1).endsWith("°C"));
			}
		}
		controller.pause();
	}

	@Test
	public void aZoneAboveTheLimitFailsAndAllAtMostTheLimitPassAfterTheRun() throws Exception {
		// Zone 1 at 105000 (105°C) is above the limit, so the verdict is NOK right after the first
		// reading.
		DeviceInfo.thermalPath = folder.getRoot().getPath();
		zone(0, "cpu-thermal", 45000);
		zone(1, "gpu-thermal", 105000);
		ScrollingActivitySysInfoTemperature screen = start().get();
		tick(screen);
		assertEquals(Arrays.asList("Sensors Temperature", "cpu-thermal 45°C", "gpu-thermal 105°C"), shown(screen));
		assertTrue(info(screen), info(screen).startsWith("Temperature above 100°C ... NOK"));
		// Ticks until the screen records a status, at most 10 times. A failure gives 2, and
		// AutoTests is started next.
		for (int i = 0; (i < 10) && (ScrollingActivityStart.testStatuses[11] == 0); i++) {
			tick(screen);
		}
		assertEquals(2, ScrollingActivityStart.testStatuses[11]);
		assertEquals(AutoTests.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// Exactly 100000 passes, because the limit is inclusive. A fresh screen must run its full
		// course, which is still at the started message at tick 19 and gives the OK at tick 20 and
		// then status 1.
		zone(1, "gpu-thermal", 100000);
		screen = start().get();
		for (int i = 0; (i < 100) && (screen.tickCount < 19); i++) {
			tick(screen);
		}
		assertTrue(info(screen), info(screen).startsWith("1 " + screen.getString(R.string.thermal_test_started)));
		for (int i = 0; (i < 100) && (screen.tickCount < 20); i++) {
			tick(screen);
		}
		assertTrue(info(screen), info(screen).startsWith("All temperatures 100°C or less ... OK"));
		for (int i = 0; (i < 100) && (ScrollingActivityStart.testStatuses[11] == 0); i++) {
			tick(screen);
		}
		assertEquals(1, ScrollingActivityStart.testStatuses[11]);
		assertEquals(AutoTests.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// thermalPath is static and outlives this test, so it is set back to the real path.
		DeviceInfo.thermalPath = "/sys/class/thermal";
	}

	/**
	 * Counts threads that have at least one frame of the given class on their stack. The break
	 * counts each thread once, even if it has several such frames.
	 */
	private static int threadsRunning(Class<?> runnable) {
		int count = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().equals(runnable.getName())) {
					count++;
					break;
				}
			}
		}
		return count;
	}

	@Test
	public void aQuickPauseAndResumeLeavesOneReaderAndOneLoadThreadPerCore() throws Exception {
		DeviceInfo.thermalPath = folder.getRoot().getPath();
		zone(0, "cpu-thermal", 45000);
		// Real sleeps keep the threads from the first resume alive long enough to overlap with
		// those of the second resume.
		MainThreadClock.realSleep = true;
		try {
			ActivityController<ScrollingActivitySysInfoTemperature> controller = start();
			controller.pause().resume();
			// the older threads wake from their sleeps within about a second
			int cores = DeviceInfo.getCoreCount();
			// Polls for up to 50 rounds of 100 ms, until there is at most one monitor thread and
			// at most one load thread per core.
			for (int i = 0; (i < 50) && ((threadsRunning(ScrollingActivitySysInfoTemperature.TemperatureMonitor.class) > 1)
					|| (threadsRunning(ScrollingActivitySysInfoTemperature.LoadWorker.class) > cores)); i++) {
				Thread.sleep(100);
			}
			assertEquals(1, threadsRunning(ScrollingActivitySysInfoTemperature.TemperatureMonitor.class));
			assertEquals(cores, threadsRunning(ScrollingActivitySysInfoTemperature.LoadWorker.class));
			controller.pause();
		} finally {
			// Restores the static flags in finally so that later tests in the same JVM get short
			// sleeps and the real path.
			MainThreadClock.realSleep = false;
			DeviceInfo.thermalPath = "/sys/class/thermal";
		}
	}
}
