/*
 * Tests the walk's location screen, reached from slot 6, by pushing fixes through the shadow
 * LocationManager. setUp grants both location permissions, reports GPS hardware, turns on location
 * and the GPS and network providers, and resets the static walk arrays so every slot is enabled.
 * The fix helper delivers one location and drains the main looper, after which the panels are read
 * as text. A GPS fix that follows a close network fix shows the tick, but a GPS fix alone does
 * not; OK and Skip record different statuses and both go on to the physical check screen. The last
 * test removes GPS hardware and checks that the network poll still updates the panel after a pause
 * and resume.
 */
package com.velrilia.andTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrilia.andInfo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScrollingActivitySysInfoGPSTest {

	/**
	 * The application's LocationManager. Its shadow receives the simulated fixes and the
	 * last-known location.
	 */
	private LocationManager locationManager;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setLocationEnabled(true);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// These arrays are static and outlive a single test, so they are reset to all enabled,
		// status 0 and empty labels.
		Arrays.fill(ScrollingActivityStart.testEnabled, true);
		Arrays.fill(ScrollingActivityStart.testStatuses, 0);
		Arrays.fill(ScrollingActivityStart.testLabels, "");
	}

	/**
	 * A plain Activity that is never started serves as the context. The assert catches a change in
	 * the walk's order before the screen is built with setup().
	 */
	private ScrollingActivitySysInfoGPS startFromWalk() {
		Activity walk = Robolectric.buildActivity(Activity.class).get();
		Intent intent = ScrollingActivityStart.nextTestIntent(walk, 6);
		assertEquals(ScrollingActivitySysInfoGPS.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ScrollingActivitySysInfoGPS.class, intent).setup().get();
	}

	/**
	 * Accuracy 6 and altitude 34 are the same for every fix; only the provider and the coordinates
	 * change. idle() runs the main-looper work queued by the delivery, so the screen has updated
	 * when this returns.
	 */
	private void fix(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(6f);
		location.setAltitude(34.0);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void networkFixThenGpsFixShowBothAndTheAgreementTick() {
		ScrollingActivitySysInfoGPS activity = startFromWalk();
		String retrieving = activity.getString(R.string.location_retrieving);
		// Before any fix, the GPS panel shows the retrieving text.
		assertTrue(text(activity, R.id.gps_location).contains(retrieving));

		// A network fix fills the network panel only: it is not the GPS fix.
		fix(LocationManager.NETWORK_PROVIDER, 52.5200, 13.4050);
		// The panel text is passed as the failure message, so a failed check shows what was on
		// screen.
		assertTrue(text(activity, R.id.network_location), text(activity, R.id.network_location).contains("52.52"));
		assertTrue(text(activity, R.id.gps_location), text(activity, R.id.gps_location).contains(retrieving));
		assertEquals(View.GONE, activity.findViewById(R.id.gps_result).getVisibility());

		// This fix is 0.0003° from the network fix on each axis, about 33 m north-south and 20 m
		// east-west at this latitude. With both fixes present, the result row shows the tick.
		fix(LocationManager.GPS_PROVIDER, 52.5203, 13.4047);
		String gps = text(activity, R.id.gps_location);
		assertTrue(gps, gps.contains("52.5203") && gps.contains("13.4047"));
		// An accuracy of 6f is shown as the whole number 6 followed by the metres unit.
		assertTrue(gps, gps.contains(activity.getString(R.string.location_accuracy) + ": 6 " + activity.getString(R.string.units_meters)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gps_result).getVisibility());
		assertEquals(R.drawable.ic_tick, shadowOf(((ImageView) activity.findViewById(R.id.gps_result_image)).getDrawable()).getCreatedFromResId());

		activity.findViewById(R.id.ok).performClick();
		// OK records status 1 in slot 6, then the physical check screen of the next slot starts.
		assertEquals(1, ScrollingActivityStart.testStatuses[6]);
		assertEquals(ScrollingActivityPhysicalCheck.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void gpsFixAloneShowsItsCoordinatesWithoutTheTick() {
		ScrollingActivitySysInfoGPS activity = startFromWalk();

		// With no network fix yet, the GPS fix fills its own panel and the results line, but the
		// tick row stays hidden.
		fix(LocationManager.GPS_PROVIDER, 48.8566, 2.3522);
		assertTrue(text(activity, R.id.gps_location).contains("48.8566"));
		assertTrue(text(activity, R.id.network_location).contains(activity.getString(R.string.location_retrieving)));
		assertEquals(View.GONE, activity.findViewById(R.id.gps_result).getVisibility());
		assertEquals(activity.getString(R.string.location_gps_coordinates_retrieved), text(activity, R.id.results).trim());

		activity.findViewById(R.id.skip).performClick();
		// Skip records status 3, yet it moves on to the same next screen as OK.
		assertEquals(3, ScrollingActivityStart.testStatuses[6]);
		assertEquals(ScrollingActivityPhysicalCheck.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutGpsHardwareTheNetworkPollRunsAgainAfterAPause() {
		// The GPS feature is removed before launch, so the screen has only the network side to
		// show.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, false);
		ActivityController<ScrollingActivitySysInfoGPS> controller = Robolectric.buildActivity(ScrollingActivitySysInfoGPS.class,
				ScrollingActivityStart.nextTestIntent(Robolectric.buildActivity(Activity.class).get(), 6)).setup();
		ScrollingActivitySysInfoGPS activity = controller.get();
		// Pausing, idling 2 s and resuming makes the check below depend on the poll running again
		// after a resume.
		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		controller.resume();

		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(52.5200);
		location.setLongitude(13.4050);
		// The location is only stored as last known and never delivered to listeners. It can reach
		// the panel only through the poll during the next 2 s.
		shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(text(activity, R.id.network_location), text(activity, R.id.network_location).contains("52.52"));
		controller.pause();
	}
}
