/*
 * Drives the battery screen from faked sticky ACTION_BATTERY_CHANGED broadcasts and reads its list
 * rows by label. Only slots 1 and 2 of the walk are enabled, so the intent nextTestIntent builds
 * from slot 0 opens the battery screen. Its OK records slot 1 and then starts the network screen
 * of slot 2. A second broadcast while the screen is open checks that charging over USB, Fahrenheit
 * and fast charge are picked up live.
 */
package com.velrilia.andTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velrilia.andInfo.R;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScrollingActivitySysInfoBatteryTest {

	/**
	 * Fixed readings give known rows: level 150 of scale 200 is 75%. Temperature 315 is in tenths
	 * of a degree, so it is 31.5 °C, or 31.5 × 9 / 5 + 32 = 88.7 °F.
	 */
	private static Intent battery(int status, int plugged) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("present", true)
				.putExtra(BatteryManager.EXTRA_LEVEL, 150).putExtra(BatteryManager.EXTRA_SCALE, 200)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 315).putExtra(BatteryManager.EXTRA_VOLTAGE, 3850)
				.putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
				.putExtra("technology", "Li-ion");
	}

	/** The second line of the row shown under this label, or null. */
	private static String row(Activity activity, int label) {
		return row(activity, activity.getString(label));
	}

	/**
	 * Each adapter item must be a map with the label under line1 and the value under line2. The
	 * first match wins, so a duplicate label hides any later row.
	 */
	private static String row(Activity activity, String label) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.list)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Map<?, ?> item = (Map<?, ?>) adapter.getItem(i);
			if (label.equals(item.get("line1"))) return (String) item.get("line2");
		}
		return null;
	}

	@Test
	public void showsTheBatteryAndSeesTheChargerPluggedIn() {
		Context context = RuntimeEnvironment.getApplication();
		// testEnabled is static and shared with other tests. Every slot is therefore cleared
		// before enabling only the two this walk needs.
		for (int i = 0; i < 32; i++) ScrollingActivityStart.testEnabled[i] = false;
		ScrollingActivityStart.testEnabled[1] = true;
		ScrollingActivityStart.testEnabled[2] = true;
		ScrollingActivityStart.useCelsius = true;
		// Reset so a value left by another test cannot decide the Fast charge row.
		DeviceInfo.fastCharge = "";
		// Sent as sticky, so a receiver registered later, when the screen starts, still gets this
		// discharging, unplugged state.
		context.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Activity screen = Robolectric.buildActivity(ScrollingActivitySysInfoBattery.class, ScrollingActivityStart.nextTestIntent(host, 0)).setup().get();

		assertEquals("75%", row(screen, R.string.battery_level));
		assertEquals("Overheat", row(screen, R.string.health));
		assertEquals("31.5 °C", row(screen, R.string.temperature));
		assertEquals(screen.getString(R.string.battery_discharging), row(screen, R.string.status));
		assertEquals(screen.getString(R.string.battery_connect_charger), row(screen, R.string.battery_charging_socket));

		ScrollingActivityStart.useCelsius = false;
		// A maximum current of 2,000,000 µA and a maximum voltage of 9,000,000 µV are 2 A and 9 V.
		// The Fast charge row shows them as 2 × 9 = 18.0 W.
		context.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB)
				.putExtra("max_charging_current", 2000000).putExtra("max_charging_voltage", 9000000));
		// Advances the main looper by 1.5 s, so work posted or delayed after this broadcast runs
		// before the rows are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

		assertEquals(screen.getString(R.string.ok), row(screen, R.string.battery_charging_socket));
		assertEquals(screen.getString(R.string.battery_charging_via_usb), row(screen, R.string.status));
		assertEquals("88.7 °F", row(screen, R.string.temperature));
		assertEquals("Yes (18.0 W)", row(screen, "Fast charge"));

		// OK stores status 1 in slot 1 and starts the screen of the next enabled slot.
		screen.findViewById(R.id.ok).performClick();
		assertEquals(1, ScrollingActivityStart.testStatuses[1]);
		assertEquals(ScrollingActivitySysInfoNetwork.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
