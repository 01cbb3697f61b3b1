package com.velrilia.andTest;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velrilia.andInfo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The sensors test, test 10 of the guided walk: lists the device's sensors with their live values,
 * and the user judges whether they respond.
 */
public class ScrollingActivitySysInfoSensors extends AppCompatActivity implements SensorEventListener {

    /**
     * One row per entry of sensors, at the same index, which onSensorChanged relies on. When there
     * are no sensors it holds a single placeholder row instead.
     */
    ArrayList<HashMap<String, String>> rows = new ArrayList<>();
    private SimpleAdapter adapter;
    SensorManager sensorManager = null;
    /**
     * The sensors in the order of their rows.
     */
    List<Sensor> sensors = new ArrayList<>();
    boolean individualTest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrolling_activity_sensors);

        individualTest = IndividualTests.isLaunchedFromTests(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ScrollingActivityStart.reportBuilder.updateTitle(this, R.string.title_sensors, !individualTest);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // With no sensor service the list stays empty. onResume then registers nothing, so it
            // needs no null check.
            sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        }
        for (Sensor sensor : sensors) {
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("line1", sensor.getName());
            row.put("line2", getString(R.string.sensors_waiting));
            rows.add(row);
        }
        // Placeholder row for a device with no sensors. Since sensors stays empty, no event ever
        // maps to it.
        if (rows.isEmpty()) {
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("line1", getString(R.string.sensors_none));
            row.put("line2", "");
            rows.add(row);
        }

        adapter = new SimpleAdapter(this, rows, R.layout.main_item_two_line_row,
                new String[]{"line1", "line2"}, new int[]{R.id.text1, R.id.text2});
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);

        if (individualTest) {
            IndividualTests.showBackOnlyButtons(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (Sensor sensor : sensors) {
            // Listeners are registered here and all removed in onPause, so values only arrive
            // while the screen is visible.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onPause() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        super.onPause();
    }

    /**
     * Shows the event's values in the row of its sensor, e.g. "0.12, 9.79, 0.31".
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // An event from a sensor not in the list gives -1 and is dropped. The search is linear on
        // every event.
        int index = sensors.indexOf(event.sensor);
        if (index < 0) {
            return;
        }
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < event.values.length; i++) {
            if (i > 0) {
                values.append(", ");
            }
            // Two decimals, formatted in the default locale, so the separator may be a comma.
            values.append(String.format("%.2f", event.values[i]));
        }
        rows.get(index).put("line2", values.toString());
        // The whole list is refreshed on every event.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void sendMessageNOK(View view) {
        // Slot 10 of testStatuses takes 2 for not OK, 1 for OK and 3 for skipped.
        ScrollingActivityStart.testStatuses[10] = 2;
        next();
    }

    public void sendMessageOK(View view) {
        ScrollingActivityStart.testStatuses[10] = 1;
        next();
    }

    public void sendMessageSkip(View view) {
        ScrollingActivityStart.testStatuses[10] = 3;
        next();
    }

    private void next() {
        // Started from the individual tests list, it returns there. In the walk, test 11 comes
        // next.
        if (individualTest) {
            finish();
        } else {
            Intent intent = ScrollingActivityStart.nextTestIntent(this, 11);
            startActivity(intent);
        }
    }
}
