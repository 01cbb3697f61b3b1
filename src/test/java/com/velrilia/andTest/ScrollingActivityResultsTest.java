/*
 * Tests the results report and the DeviceInfo pieces it is built from. The first test seeds
 * battery, memory, storage, telephony, a cell reading and a sensor, opens the results screen from
 * the start screen's button, and waits for the background collection to end. It then checks the
 * loaded HTML, the shared report file and the other buttons. The second test calls the battery
 * HTML builders directly, and the third runs the report collector by hand with a Resources hook
 * that ends or fails the run while the CPU section is read, then checks that the CPU load threads
 * stop.
 */
package com.velrilia.andTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.velrilia.andInfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScrollingActivityResultsTest {

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Temperature is in tenths of a degree and voltage in millivolts: 295 is shown as 29.5°C and
	 * 4012 as 4.01 V.
	 */
	private static Intent batteryIntent(int level, int status, int plugged, int health, int temperature) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
				.putExtra(BatteryManager.EXTRA_HEALTH, health).putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, 4012).putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
	}

	@Test
	public void systemInformationButtonShowsTheCollectedReportAndSharesItAsAFile() throws Exception {
		// Static report state is cleared and detailed Celsius output chosen so the values checked
		// below come from this run.
		ScrollingActivityStart.showingResults = false;
		DeviceInfo.debugInfo = "";
		ScrollingActivityStart.testDisplayHtml = "";
		ScrollingActivityStart.detailed = true;
		ScrollingActivityStart.useCelsius = true;
		context().sendStickyBroadcast(batteryIntent(77, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, BatteryManager.BATTERY_HEALTH_GOOD, 295));
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 4 GiB total is what appears as 4096 MB in the report.
		memory.totalMem = 4L << 30;
		memory.availMem = 1L << 30;
		shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// 8 000 000 blocks with 1 600 000 available give the 20% checked in the storage line.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 8000000, 1600000, 1600000);
		shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Testnet");
		// A valid primary cell at -95 dBm is put in place directly, so the telephony section shows
		// it without a live cell reading.
		DeviceInfoState cell = new DeviceInfoState();
		cell.valid = true;
		cell.operatorName = "Testnet";
		cell.dbm = -95;
		ScrollingActivityMonitor.primaryCellInfo = cell;
		ScrollingActivityMonitor.secondaryCellInfo = null;
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensor).setName("Test accelerometer");
		shadowOf((SensorManager) context().getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.velrilia.andInfo", ScrollingActivityStart.class.getName());
		ScrollingActivityStart start = Robolectric.buildActivity(ScrollingActivityStart.class, launch).setup().get();
		// Drops the monitor Intent the start screen starts on launch, so the next read gets what
		// button3 started.
		shadowOf(start).getNextStartedActivity();
		start.findViewById(R.id.button3).performClick();
		Intent intent = shadowOf(start).getNextStartedActivity();
		ScrollingActivityResults results = Robolectric.buildActivity(ScrollingActivityResults.class, intent).setup().get();

		WebView webView = results.findViewById(R.id.results);
		String placeholder = results.getString(R.string.collecting_device_information);
		// Right after setup the web view holds the collecting placeholder, and the finished report
		// must replace it.
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(placeholder));
		// Idles the looper in 500 ms steps and sleeps 50 ms of real time so the collector's thread
		// can work, for at most 180 s; a last idle runs what it posted at the end.
		long end = System.currentTimeMillis() + 180000;
		while (results.active && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(results.active);
		String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
		assertFalse(html.contains(placeholder));
		assertEquals("", DeviceInfo.debugInfo);
		assertTrue(html.contains(Build.MODEL));
		assertTrue(html.contains(">" + Build.VERSION.RELEASE + "<"));
		assertTrue(html.contains("4096 MB"));
		assertTrue(html.contains(">77%<"));
		assertTrue(html.contains("29.5°C"));
		assertTrue(html.contains(">Test accelerometer<"));
		assertTrue(html.contains("(20%)"));
		assertTrue(html.contains("<h1>" + results.getString(R.string.label_network_telephony) + "</h1>"));
		assertTrue(html.contains(">-95 dBm<"));
		assertEquals(results.getString(R.string.title_results_andInfo), ((TextView) results.findViewById(R.id.toolbar_title)).getText().toString());
		assertTrue(html.contains("<h1>" + results.getString(R.string.hardware_cpu) + "</h1>"));
		assertTrue(html.contains("<h1>" + results.getString(R.string.report_security) + "</h1>"));

		// Sharing wraps an ACTION_SEND of text/plain in a chooser and attaches the report as a
		// content Uri from the app's FileProvider.
		results.findViewById(R.id.email_results).performClick();
		Intent chooser = shadowOf(results).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		assertEquals("com.velrilia.andInfo.contentprovider", uri.getAuthority());
		// The file sits under the external Documents directory in DeviceInfo's folder, and its Uri
		// must equal what FileProvider gives for that path.
		File file = new File(results.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), DeviceInfo.getFolderName() + "/" + results.getString(R.string.andinfo_results_filename));
		assertEquals(FileProvider.getUriForFile(context(), "com.velrilia.andInfo.contentprovider", file), uri);
		String report = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(report.contains(Build.MODEL));
		assertTrue(report.contains(">77%<"));

		results.findViewById(R.id.how_phone_works).performClick();
		assertEquals(Uri.parse("http://apptools.example/android-phone-information/how-a-cell-phone-works/"), shadowOf(results).getNextStartedActivity().getData());
		results.findViewById(R.id.refer_upgrade).performClick();
		assertEquals(Uri.parse("market://details?id=com.velrilia.andTest"), shadowOf(results).getNextStartedActivity().getData());
		// Start again opens a fresh results screen and finishes this one.
		results.findViewById(R.id.start_again).performClick();
		assertEquals(ScrollingActivityResults.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
		assertTrue(results.isFinishing());
	}

	@Test
	public void batterySectionFollowsTheBatteryIntentAndFallsBackToBatteryManager() {
		Context context = context();
		ScrollingActivityStart.useCelsius = true;
		BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
		// Before any battery broadcast both builders return an empty string.
		assertEquals("", DeviceInfo.batteryHtml(context, true));
		assertEquals("", DeviceInfo.batteryFallbackHtml(context, true));

		// A battery broadcast without extras still gives no main section, while the fallback
		// builds one from BatteryManager's capacity and charging state.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
		assertEquals("", DeviceInfo.batteryHtml(context, true));
		shadowOf(batteryManager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 63);
		shadowOf(batteryManager).setIsCharging(true);
		String fallback = DeviceInfo.batteryFallbackHtml(context, true);
		assertTrue(fallback.startsWith("<h1>" + context.getString(R.string.hardware_battery) + "</h1>"));
		assertTrue(fallback.contains(">63%<"));
		assertTrue(fallback.contains(">" + context.getString(R.string.report_charging) + "<"));

		// Level 45 with USB charging and overheat health; the overheat value must carry the
		// valueRed class.
		context.sendStickyBroadcast(batteryIntent(45, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_HEALTH_OVERHEAT, 312));
		String html = DeviceInfo.batteryHtml(context, true);
		assertTrue(html.contains(">45%<"));
		assertTrue(html.contains(">" + context.getString(R.string.battery_charging_via_usb) + "<"));
		assertTrue(html.contains("class=\"valueRed\">" + context.getString(R.string.battery_health_overheat) + "<"));
		// 312 tenths is 31.2°C; in Fahrenheit 31.2 × 9 / 5 + 32 = 88.16, shown as 88.2°F.
		assertTrue(html.contains(">31.2°C<"));
		assertTrue(html.contains(">4.01 V<"));
		ScrollingActivityStart.useCelsius = false;
		assertTrue(DeviceInfo.batteryHtml(context, true).contains(">88.2°F<"));
		ScrollingActivityStart.useCelsius = true;
	}

	@Test
	public void leavingTheScreenOrAFailureWhileTheCpuSectionIsReadStopsTheLoadThreads() throws Exception {
		// Eight cores are forced, and CpuLoadManager's private static started flag and threads
		// array are opened by reflection to inspect the load.
		ScrollingActivityStart.showingResults = true;
		DeviceInfo.cpuCoreCount = 8;
		Field started = CpuLoadManager.class.getDeclaredField("started");
		Field threads = CpuLoadManager.class.getDeclaredField("threads");
		started.setAccessible(true);
		threads.setAccessible(true);
		// The first pass ends the run by clearing active, the second also throws, and both must
		// leave no load thread running.
		for (final boolean fail : new boolean[] { false, true }) {
			// The activity is only built, not created, so its activity and context fields are
			// filled by hand below.
			final ScrollingActivityResults results = Robolectric.buildActivity(ScrollingActivityResults.class).get();
			final Resources resources = context().getResources();
			// Reading the CPU section's title stands for the user leaving the screen, or for a failure.
			final Resources hooked = new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
				@Override
				public String getString(int id) {
					if (id == R.string.hardware_cpu) {
						results.active = false;
						if (fail) { throw new IllegalStateException(); }
					}
					return resources.getString(id);
				}
			};
			results.activity = results;
			results.context = new ContextWrapper(context()) {
				@Override
				public Resources getResources() {
					return hooked;
				}
			};
			// started is cleared so each pass begins with the load manager not running.
			started.set(null, false);
			results.active = true;
			// run() is called on the test thread and must return normally even when the hook
			// throws.
			results.new ResultsCollector().run();
			assertFalse(results.active);
			CpuLoadThread[] load = (CpuLoadThread[]) threads.get(null);
			// A non-null first thread shows the load was started before the hook fired.
			assertNotNull(load[0]);
			for (CpuLoadThread thread : load) {
				assertTrue(thread == null || !thread.running);
			}
		}
		DeviceInfo.cpuCoreCount = -99999;
	}
}
