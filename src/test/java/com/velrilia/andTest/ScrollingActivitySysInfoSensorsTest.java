/*
 * Tests the walk's sensors screen with two shadow sensors, an accelerometer and a light sensor,
 * registered before the screen starts. Only slots 10 and 11 are enabled, so the intent from slot
 * 10 opens this screen and OK moves on to the temperature screen of slot 11. One accelerometer
 * event is pushed to the screen's listener, then the list is read row by row. A sensor that has
 * sent values shows them; one that has not shows the waiting text.
 */
package com.velrilia.andTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.velrilia.andInfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScrollingActivitySysInfoSensorsTest {

	/**
	 * The name set here is what the sensor's row shows as its first line.
	 */
	private static Sensor sensor(int type, String name) {
		Sensor sensor = ShadowSensor.newInstance(type);
		shadowOf(sensor).setName(name);
		return sensor;
	}

	/**
	 * getChildAt counts the child views the ListView has laid out, not adapter positions. It works
	 * here because both rows are laid out, as the child count check shows.
	 */
	private static String line(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheSensorsWithTheirLiveValuesAndOkGoesOnToTheTemperatureTest() {
		Arrays.fill(ScrollingActivityStart.testEnabled, false);
		Arrays.fill(ScrollingActivityStart.testStatuses, 0);
		ScrollingActivityStart.testEnabled[10] = true;
		ScrollingActivityStart.testEnabled[11] = true;
		SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER, "Test accelerometer");
		Sensor light = sensor(Sensor.TYPE_LIGHT, "Test light");
		// The sensors are added before the screen is built, and the hasListener checks require the
		// screen to register for both of them.
		shadowOf(sensorManager).addSensor(accelerometer);
		shadowOf(sensorManager).addSensor(light);

		// The host is only created; that is enough for it to serve as the context for
		// nextTestIntent.
		Activity host = Robolectric.buildActivity(Activity.class).create().get();
		ScrollingActivitySysInfoSensors screen = Robolectric.buildActivity(ScrollingActivitySysInfoSensors.class,
				ScrollingActivityStart.nextTestIntent(host, 10)).setup().get();
		assertEquals(screen.getString(R.string.title_sensors), ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
		assertTrue(shadowOf(sensorManager).hasListener(screen, accelerometer));
		assertTrue(shadowOf(sensorManager).hasListener(screen, light));

		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {0.5F, 9.81F, -1.25F}).build());
		// Runs any list update the event posted to the main looper before the rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = screen.findViewById(R.id.list);
		assertEquals(2, list.getChildCount());
		assertEquals("Test accelerometer", line(list, 0, R.id.text1));
		// Each value is shown with two decimals, and the values are joined by a comma and a space.
		assertEquals("0.50, 9.81, -1.25", line(list, 0, R.id.text2));
		assertEquals("Test light", line(list, 1, R.id.text1));
		// The light sensor has had no event, so its row still shows the waiting text.
		assertEquals(screen.getString(R.string.sensors_waiting), line(list, 1, R.id.text2));

		screen.findViewById(R.id.ok).performClick();
		// OK stores 1 in slot 10 and starts the temperature screen of slot 11.
		assertEquals(1, ScrollingActivityStart.testStatuses[10]);
		assertEquals(ScrollingActivitySysInfoTemperature.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
