/*
 * Robolectric tests for the About screen. The first test opens About the way the Monitor's About
 * menu does and checks the version line and the unit radio buttons. It then saves a Fahrenheit
 * choice, reloads it as a new process would, and checks the license and OK actions. The second
 * test fakes a GSM phone with a named operator and one accelerometer, then checks the bug-report
 * email's subject and sections. The tests change static settings in ScrollingActivityStart, so the
 * first one ends by restoring the defaults.
 */
package com.velrilia.andTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velrilia.andInfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class AboutStresstestTest {

	/**
	 * Runs the full create, start and resume setup with an explicit intent for the screen, so its
	 * views can be queried right away.
	 */
	private static AboutStresstest open(Context context) {
		// As the Monitor's About menu starts it
		return Robolectric.buildActivity(AboutStresstest.class, new Intent(context, AboutStresstest.class)).setup().get();
	}

	@Test
	public void aboutShowsVersionAndTheUnitRadioSavesAndReloadsTheSetting() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Set before opening, so the Celsius radio button is expected to start checked.
		ScrollingActivityStart.useCelsius = true;
		AboutStresstest about = open(context);
		ShadowActivity shadow = shadowOf(about);

		assertEquals(context.getString(R.string.app_name_andinfo_new) + " Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		assertTrue(((RadioButton) about.findViewById(R.id.radio_celsius)).isChecked());

		about.findViewById(R.id.radio_fahrenheit).performClick();
		assertFalse(ScrollingActivityStart.useCelsius);
		SharedPreferences pref = context.getSharedPreferences("appsettings", Context.MODE_PRIVATE);
		// The saved value may appear only after the click returns, so this polls for up to 100
		// rounds of 20 ms, about two seconds, before reading it.
		for (int i = 0; i < 100 && !pref.contains("celcius"); i++) Thread.sleep(20);
		assertFalse(pref.getBoolean("celcius", true));

		// A new process: defaults, then the saved setting is loaded and About shows it
		AppSettings.setDefaultTests();
		// Clears the private settingsLoaded flag by reflection, so the following loadSettings call
		// starts as in a fresh process, after setDefaultTests has put Celsius back.
		java.lang.reflect.Field loaded = AppSettings.class.getDeclaredField("settingsLoaded");
		loaded.setAccessible(true);
		loaded.set(null, false);
		assertTrue(AppSettings.loadSettings(context));
		assertFalse(ScrollingActivityStart.useCelsius);
		assertTrue(((RadioButton) open(context).findViewById(R.id.radio_fahrenheit)).isChecked());

		about.onLicense(null);
		Intent browser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://apptools.example/phone-information-license/"), browser.getData());
		about.onOK(null);
		assertTrue(about.isFinishing());
		// Puts the static settings back to their defaults, so later tests in the same run do not
		// start with Fahrenheit.
		AppSettings.setDefaultTests();
	}

	@Test
	public void reportEmailHoldsBuildNetworkAndSensorFacts() {
		Context context = RuntimeEnvironment.getApplication();
		// Telephony is declared present and the phone type is set to GSM, which the body is
		// expected to show as PHONE TYPE: GSM.
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowOf(telephony).setNetworkOperatorName("Testnet");
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensor).setName("Test accelerometer");
		shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
		AboutStresstest about = open(context);

		AboutStresstest.sendReportEmail(about, context);
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(DeviceInfo.getVersionString(context, false) + " " + context.getString(R.string.reportbug), email.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = email.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.startsWith("BUILD:\n"));
		assertTrue(body, body.contains("MODEL: " + Build.MODEL + "\n"));
		assertTrue(body, body.contains("ANDROID: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"));
		assertTrue(body, body.contains("PHONE TYPE: GSM\n"));
		assertTrue(body, body.contains("OPERATOR: Testnet ("));
		assertTrue(body, body.contains("SENSORS:\nTest accelerometer ("));
		// No location permission is granted in this test, so the report is expected to say so
		// under OTHER.
		assertTrue(body, body.contains("OTHER:\nLOCATION: not granted\n"));
		assertTrue(body, body.endsWith(context.getString(R.string.report_a_bug_description)));
	}
}
