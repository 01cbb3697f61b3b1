/*
 * Runs a CPU heat test and judges the device temperature against a limit. A monitor thread reads
 * the thermal zones about once a second and falls back to the battery temperature when no zone can
 * be read on the first try. One worker thread per core runs busy loops while testRunning is set. A
 * handler on the UI thread takes each reading, rebuilds the list, counts ticks and updates the
 * status text. The monitor and the handler take turns through readingReady. Clearing running
 * (onPause, back, or any result) stops every loop, and onResume starts a fresh set.
 */
package com.velrilia.andTest;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.velrilia.andInfo.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ScrollingActivitySysInfoTemperature extends AppCompatActivity {

    //temperatures
    ArrayList<HashMap<String,String>> rows = new ArrayList<>();
    Button startButton = null;
    Button stopButton = null;
    /**
     * Built in onCreate over rows; addRow does nothing until it exists.
     */
    private SimpleAdapter adapter;
    /**
     * Latched by updateStatus once a reading passes the limit; finishAuto then records a fail.
     * Only resetUi, startLoad and the mark methods clear it.
     */
    boolean aboveLimit = false;
    /**
     * Tick count at the moment the limit was first passed; the UI runnable ends the test once
     * tickCount is more than 3 past it.
     */
    int limitTick = 0;
    /**
     * Advanced only while testRunning, by 1 per zone reading or 3 per battery reading; the test
     * ends once it passes 60, so after 61 zone readings or 21 battery readings.
     */
    int tickCount = 0;
    /**
     * Cleared by the monitor when the first reading fails from both zones and battery; the UI
     * runnable then shows the skipped state.
     */
    boolean canTest = true;
    /**
     * Handshake flag: the monitor sets it after a good reading and waits while it stays set, and
     * the UI runnable clears it after showing the reading, so each reading is shown once.
     */
    boolean readingReady = false;
    /**
     * Set by the monitor after falling back to the battery; it switches the limit text, the colour
     * thresholds, the tick step and the longer reading interval.
     */
    boolean usingBattery = false;
    /**
     * Written by the monitor and emptied by refreshRows, so a battery row appears only in the
     * refresh right after a new reading.
     */
    String batteryInfo = "";
    /**
     * Battery reading; the negative start value fails the "> 0" tests in updateStatus, so no
     * status is shown before a real reading.
     */
    float currentTemp = -99999.0F;
    boolean individualTest = false;
    /**
     * Replaced by resource colours in onCreate; they stay light grey if that lookup throws.
     */
    int colorNormal = Color.LTGRAY;
    int colorWarning = Color.LTGRAY;
    int colorCritical = Color.LTGRAY;

    //auto test loading
    int threadCount = 1;
    volatile boolean running = false; // allow thread loop control
    volatile boolean testRunning = false; // allow test loop control
    volatile int resumeCount = 0; // threads started by an earlier resume stop
    int activeWorkers = 0; // concurrency monitoring
    public Context appContext;
    public Activity activity;
    /**
     * Shared by markOk, markNok and markSkipped: a second call within 1000 ms of any of them is
     * ignored, so an automatic finish and a button press cannot both record a result.
     */
    private long lastClickTime = 0;

    /**
     * Each row is a map keyed "line1" and "line2", the keys the adapter binds to text1 and text2.
     */
    private void addRow(String label, String value) {
        if ((this.rows != null) && (this.adapter != null)) {
            HashMap<String, String> hash = new HashMap<String, String>();
            hash.put("line1", label);
            hash.put("line2", value);
            this.rows.add(hash);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Called once by the UI runnable when canTest is false; that runnable returns without
     * reposting, so the screen stays in this state until the delayed markSkipped.
     */
    private void showSkippedState() {
        this.testRunning = false;
        TextView tv = findViewById(R.id.test_info);
        tv.setText("");
        this.rows.clear();
        addRow(getString(R.string.thermal_temperature_sources), getString(R.string.thermal_none_available));
        addRow(getString(R.string.skipping_test), "");
        startButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);
        // Created on the UI thread, so the delayed markSkipped also runs there; markSkipped
        // records a result only while running is still true.
        final Handler skipHandler = new Handler();
        skipHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                markSkipped();
            }
        }, 3500L);
    }

    /**
     * Leaves the old rows in place when there is neither a zone nor a battery source. Otherwise it
     * rebuilds the list as one header row followed by the readings.
     */
    private void refreshRows() {
        if ((DeviceInfo.thermalZoneCount==0) && !this.usingBattery) {
            return;
        }
        rows.clear();

        // Celsius is shown only when useCelsius is set, otherwise Fahrenheit. The same switch
        // selects the limit text in updateStatus and the colour thresholds in getView, so all
        // three must change together.
        boolean temperatureInF = !ScrollingActivityStart.useCelsius;

        //sensors:
        HashMap<String, String> hash;
        hash = new HashMap<String, String>();
        hash.put("line1", getString(R.string.sensors));
        hash.put("line2", getString(R.string.temperature));
        rows.add(hash);
        // Scans 40 zone slots. A named slot gives a zone row unless the battery is in use.
        // Otherwise a pending batteryInfo fills one row and is then emptied, so battery mode shows
        // the header and a single battery row.
        for (int i = 0; i < 40; i++) {
            hash = new HashMap<String, String>();
            if ((DeviceInfo.thermalZones[i] != null) && (DeviceInfo.thermalZones[i].name.length() > 0) && !this.usingBattery) {
                hash.put("line1", DeviceInfo.thermalZones[i].name);
                if (temperatureInF) {
                    // Fahrenheit shows one decimal and Celsius a whole number; getView parses the
                    // number in front of the degree sign to choose the text colour.
                    hash.put("line2", String.format("%.1f°F", DeviceInfo.toFahrenheit(DeviceInfo.thermalZones[i].celsius)));
                } else {
                    hash.put("line2", String.format("%d°C", DeviceInfo.thermalZones[i].celsius));
                }
                rows.add(hash);
            } else if (this.batteryInfo.length() > 0) {
                hash.put("line1", getString(R.string.hardware_battery));
                hash.put("line2", this.batteryInfo);
                rows.add(hash);
                this.batteryInfo = "";
            }
        }
    }

    /**
     * In individual mode the screen just closes. In the automatic run it moves on through the
     * start screen's next-test intent.
     */
    private void returnToStart() {
        if (this.individualTest) {
            finish();
            return;
        }
        startActivity(ScrollingActivityStart.nextTestIntent(this, 12));
    }

    /**
     * Disabled buttons get dark grey text so their state is visible.
     */
    public void setButtonState(Button button, boolean enabled) {
        button.setEnabled(enabled);
        button.setTextColor(enabled ? Color.WHITE : Color.DKGRAY);
    }

    /**
     * CPU load generator: it sleeps in 250 ms steps while testRunning is clear and runs busy
     * batches while it is set.
     */
    public class LoadWorker implements Runnable {
        int index = 0;
        /**
         * Captured at construction; when a later onResume increments resumeCount, this worker
         * leaves its loop even if running is set again.
         */
        int resume = ScrollingActivitySysInfoTemperature.this.resumeCount;
        boolean altSchedule = !ScrollingActivityStart.debugBuild;
        boolean legacySdk = Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;

        public LoadWorker(int num) {
            this.index = num;
        }

        @Override
        public void run() {
            // Counts busy batches; its remainders decide which batches are followed by a short
            // pause.
            int queueIndex = 0;
            ScrollingActivitySysInfoTemperature.this.activeWorkers++;
            try {
                // wait for the first test run
                if (ScrollingActivitySysInfoTemperature.this.running && ScrollingActivitySysInfoTemperature.this.testRunning) {
                    SystemClock.sleep(500);
                }
                if (ScrollingActivitySysInfoTemperature.this.running && ScrollingActivitySysInfoTemperature.this.testRunning) {
                    SystemClock.sleep(500);
                }

                if (ScrollingActivitySysInfoTemperature.this.running) {
                    // Staggers the workers by 60 ms each: worker 0 waits 60 ms and worker 3 waits
                    // 240 ms.
                    SystemClock.sleep(60 * (this.index + 1));
                }
                while (ScrollingActivitySysInfoTemperature.this.running && (this.resume == ScrollingActivitySysInfoTemperature.this.resumeCount)) {
                    if (!ScrollingActivitySysInfoTemperature.this.testRunning) {
                        // sleep and wait until the load test is started
                        SystemClock.sleep(250);
                    } else if (ScrollingActivitySysInfoTemperature.this.testRunning) {
                        // busy loop to load the CPU
                        for(int i=0; (i < 100000) && ScrollingActivitySysInfoTemperature.this.testRunning; i++) {
                            int j = i/2;
                            int k = i/2;
                        }
                        queueIndex++;
                        // On old SDKs it pauses 15 ms after each batch whose count is divisible by
                        // 7 or 10: 16 of the first 70 batches (7, 10, 14, 20 … 70).
                        if ( this.legacySdk ) {
                            if ( (queueIndex % 7 == 0) || (queueIndex % 10 == 0) ) {
                                SystemClock.sleep(15);
                            }
                        } else if ( this.altSchedule ) {
                            if ( ((this.altSchedule ? (queueIndex % 7 == 0 ) : false) ) || (queueIndex % 10 == 0) ) {
                                SystemClock.sleep(10);
                            }
                        } else {
                            // Debug builds pause only every seventh batch.
                            if ( (queueIndex % 7 == 0) ) {
                                SystemClock.sleep(10);
                            }
                        }
                    }
                }
                ScrollingActivitySysInfoTemperature.this.activeWorkers--;
            } catch ( Exception e1 ) {
            }
        }
    }

    /**
     * Called by the UI runnable for each reading while a test runs, unless the finish condition
     * already holds. An "all below" message is held back until tick 20, while a limit breach is
     * shown and latched at once.
     */
    public void updateStatus(int ticks) {
        TextView tv = findViewById(R.id.test_info);

        if (this.usingBattery) {
            // The battery limit is 40 °C, shown as 104 °F.
            String batteryLimit=(ScrollingActivityStart.useCelsius ? "40°C" : "104°F");
            if (this.aboveLimit) {
                tv.setText(getString(R.string.thermal_temperature_above) + " " + batteryLimit + " ... " + getString(R.string.nok));
                if (this.testRunning) {
                    tv.append("\n" + getString(R.string.auto_tests_running_dot_dot_dot));
                }
            } else {
                // A reading of zero or less matches neither branch and leaves the text unchanged.
                // A reading between 0 and 40 gives OK from tick 20, which is the seventh battery
                // reading at 3 ticks each.
                if ((this.currentTemp > 0) && (this.currentTemp < 40)) {
                    if (ticks < 20) {
                        return;
                    }
                    tv.setText(getString(R.string.thermal_all_temperatures_below) + " " + batteryLimit + " ... " + getString(R.string.ok));
                    if (this.testRunning) {
                        tv.append("\n" + getString(R.string.auto_tests_running_dot_dot_dot));
                    }
                } else if (this.currentTemp>=40) {
                    tv.setText(getString(R.string.thermal_temperature_above) + " " + batteryLimit + " ... " + getString(R.string.nok));
                    if (this.testRunning) {
                        tv.append("\n" + getString(R.string.auto_tests_running_dot_dot_dot));
                    }
                    this.aboveLimit = true;
                    this.limitTick = ticks;
                }
            }
        } else {
            // The zone limit is 100 °C, shown as 212 °F.
            String zoneLimit=(ScrollingActivityStart.useCelsius ? "100°C" : "212°F");
            if (this.aboveLimit) {
                tv.setText(getString(R.string.thermal_temperature_above) + " " + zoneLimit + " ... " + getString(R.string.nok));
                if (this.testRunning) {
                    tv.append("\n" + getString(R.string.auto_tests_running_dot_dot_dot));
                }
            } else if (DeviceInfo.allTemperaturesAtMost(99)) {
                if (ticks < 20) {
                    return;
                }
                tv.setText(getString(R.string.thermal_all_temperatures_below) + " " + zoneLimit + " ... " + getString(R.string.ok));
                if (this.testRunning) {
                    tv.append("\n" + getString(R.string.auto_tests_running_dot_dot_dot));
                }
            } else {
                if (DeviceInfo.allTemperaturesAtMost(100)) {
                    if (ticks < 20) {
                        return;
                    }
                    tv.setText(getString(R.string.thermal_all_temperatures) + " " + zoneLimit + " " +
                            getString(R.string.thermal_or_less) + " ... " + getString(R.string.ok));
                    if (this.testRunning) {
                        tv.append("\n" + getString(R.string.auto_tests_running_dot_dot_dot));
                    }
                } else {
                    tv.setText(getString(R.string.thermal_temperature_above) + " " + zoneLimit + " ... " + getString(R.string.nok));
                    if (this.testRunning) {
                        tv.append("\n" + getString(R.string.auto_tests_running_dot_dot_dot));
                    }
                    this.aboveLimit = true;
                    this.limitTick = ticks;
                }
            }
        }
    }

    /**
     * Called by the UI runnable at the end of an automatic run; the latched aboveLimit decides the
     * result.
     */
    public void finishAuto() {
        if (this.aboveLimit) {
            markNok();
        } else {
            markOk();
        }
    }

    /**
     * Called at the end of onResume. Individual mode waits for the start button, while the
     * automatic run starts loading the CPU at once.
     */
    public void resetUi() {
        tickCount = 0;
        aboveLimit = false;
        limitTick = 0;
        TextView tv;
        tv = findViewById(R.id.test_info);
        if (this.individualTest) {
            this.testRunning = false;
            tv.setText(getString(R.string.stress_test_message));
            setButtonState(startButton,true);
            setButtonState(stopButton,false);
        } else {
            this.testRunning = true;
            tv.setText(String.format("%d %s ...", 1, getString(R.string.thermal_test_started)));
            if (this.testRunning) {
                tv.append("\n" + getString(R.string.auto_tests_running_dot_dot_dot));
            }
            setButtonState(startButton, false);
            setButtonState(stopButton, true);
        }
    }

    /**
     * Temperature producer. It reads about once a second (about every three seconds on battery)
     * and hands each reading to the UI runnable through readingReady.
     */
    public class TemperatureMonitor implements Runnable {
        /**
         * Only the first reading may switch to the battery or give up on testing; later failures
         * just skip that reading.
         */
        boolean firstRun = true;
        int resume = ScrollingActivitySysInfoTemperature.this.resumeCount;
        @Override
        public void run() {
            boolean bsuccess = true;
            try {
                while (ScrollingActivitySysInfoTemperature.this.running && (this.resume == ScrollingActivitySysInfoTemperature.this.resumeCount)) {
                    // Waits until the UI has shown the previous reading, so readings are never
                    // overwritten before display.
                    while (ScrollingActivitySysInfoTemperature.this.readingReady && ScrollingActivitySysInfoTemperature.this.running) {
                        // wait until the UI has taken the last reading
                        SystemClock.sleep(100);
                    }
                    if (ScrollingActivitySysInfoTemperature.this.running && (this.resume == ScrollingActivitySysInfoTemperature.this.resumeCount)) {
                        // Cleared before the read so the UI never sees a half-written reading
                        // marked as ready.
                        ScrollingActivitySysInfoTemperature.this.readingReady = false;
                        bsuccess = true;
                        if (ScrollingActivitySysInfoTemperature.this.usingBattery) {
                            //using battery temp
                            ScrollingActivitySysInfoTemperature.this.currentTemp = DeviceInfo.getBatteryTemperature(ScrollingActivitySysInfoTemperature.this.activity);
                            ScrollingActivitySysInfoTemperature.this.batteryInfo = DeviceInfo.getBatteryTemperatureText(ScrollingActivitySysInfoTemperature.this.appContext, ScrollingActivitySysInfoTemperature.this.currentTemp);
                            bsuccess = !ScrollingActivitySysInfoTemperature.this.batteryInfo.isEmpty();
                        } else {
                            // Get the temps from the thermal zones
                            bsuccess = DeviceInfo.readThermalZones(false, this.firstRun);
                        }

                        // Battery fallback: if it gives text, battery mode is used for the rest of
                        // this activity.
                        if (!bsuccess && this.firstRun) {
                            // fall back to the battery temperature when no thermal zone could be read
                            ScrollingActivitySysInfoTemperature.this.currentTemp = DeviceInfo.getBatteryTemperature(ScrollingActivitySysInfoTemperature.this.activity);
                            ScrollingActivitySysInfoTemperature.this.batteryInfo = DeviceInfo.getBatteryTemperatureText(ScrollingActivitySysInfoTemperature.this.appContext, ScrollingActivitySysInfoTemperature.this.currentTemp);
                            bsuccess = !ScrollingActivitySysInfoTemperature.this.batteryInfo.isEmpty();
                            if (bsuccess) {
                                ScrollingActivitySysInfoTemperature.this.usingBattery = true;
                            }
                        }

                        if (bsuccess) {
                            ScrollingActivitySysInfoTemperature.this.readingReady = true;
                        } else if (this.firstRun) {
                            ScrollingActivitySysInfoTemperature.this.testRunning = false;
                            ScrollingActivitySysInfoTemperature.this.canTest = false;
                        }
                        this.firstRun = false;
                    }
                    if (ScrollingActivitySysInfoTemperature.this.running) {
                        SystemClock.sleep(1000);
                    }
                    // Battery readings get 2 s more, about 3 s in all, matching the 3-tick step in
                    // the UI runnable.
                    if (ScrollingActivitySysInfoTemperature.this.usingBattery && ScrollingActivitySysInfoTemperature.this.running) {
                        //more wait time between battery readings
                        for(int i=0; (i < 4) && ScrollingActivitySysInfoTemperature.this.running; i++) {
                            SystemClock.sleep(500);
                        }
                    }
                }
            } catch ( Exception e1 ) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Clearing both flags stops the monitor, the workers and the UI runnable at their next
        // check.
        this.running = false;
        this.testRunning = false;
        SystemClock.sleep(100);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrolling_activity_temperature);

        // The monitor thread uses these fields for battery reads, and the adapter uses activity to
        // get the inflater.
        this.appContext = getApplicationContext();
        this.activity = this;
        this.individualTest = IndividualTests.isLaunchedFromTests(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ScrollingActivityStart.reportBuilder.updateTitle(this, R.string.title_temperature, !this.individualTest);

        this.startButton = findViewById(R.id.startLoad);
        this.stopButton = findViewById(R.id.stopLoad);
        // reset to a known start state
        setButtonState(startButton, true);
        setButtonState(stopButton, false);
        try {
            this.colorNormal = ContextCompat.getColor(this.appContext, R.color.button_green);
            this.colorWarning = ContextCompat.getColor(this.appContext, R.color.button_orange);
            this.colorCritical = ContextCompat.getColor(this.appContext, R.color.button_red);
        } catch (Exception e) {
            // keep the default colors
        }
        try {
            // Shrinks the button text for Japanese on small screens.
            if (("ja".equals(getString(R.string.lang))) && (DeviceInfo.isSmallScreen(ScrollingActivitySysInfoTemperature.this))) {
                this.startButton.setTextSize(13);
                this.stopButton.setTextSize(13);
            }
        } catch (Exception ignored) {
        }

        // Inflates a new view for each position instead of reusing convertView. Row 0 uses the
        // header layout, and any row whose value has a degree sign is coloured by temperature.
        this.adapter = new SimpleAdapter(this, rows, R.layout.main_item_two_line_row,
                new String[] { "line1","line2" },new int[] {R.id.text1, R.id.text2}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view;
                TextView text1;
                TextView text2;
                try {
                    LayoutInflater inflater = (LayoutInflater) ScrollingActivitySysInfoTemperature.this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    if ( position == 0 ) {
                        view = inflater.inflate(R.layout.main_item_header, parent, false);
                    } else {
                        view = inflater.inflate(R.layout.main_item_two_line_row, parent, false);
                    }
                    text1 = view.findViewById(R.id.text1);
                    text2 = view.findViewById(R.id.text2);
                } catch ( Exception e1 ) {
                    // fall back to the default row view
                    return super.getView(position, convertView, parent);
                }

                try {
                    HashMap<String,String> currentValues = rows.get(position);
                    text1.setText(currentValues.get("line1"));
                    text2.setText(currentValues.get("line2"));

                    //Color text based on temperatures
                    String temperatureString = currentValues.get("line2");
                    int tempValue;
                    // Rows without a degree sign keep the colour from their layout.
                    if ((temperatureString.length() > 0) && (temperatureString.contains("°"))) {
                        // String.format uses the default locale, so a reading may carry a decimal
                        // comma; "45,5°F" becomes "45.5" here so parseFloat accepts it.
                        if (!ScrollingActivityStart.decimalPointOk) {
                            temperatureString = temperatureString.replace(',','.');
                        }
                        Float f_temp = Float.parseFloat(temperatureString.substring(0,temperatureString.indexOf("°")));
                        // Truncates toward zero: 69.9 counts as 69, so it stays below the 70
                        // warning line.
                        tempValue = f_temp.intValue();
                        if (ScrollingActivityStart.useCelsius) {
                            if (usingBattery) {
                                // Battery in Celsius: below 0 or 40 and up is critical, 31 to 39
                                // is light grey, and the rest is normal.
                                if ((tempValue < 0) || (tempValue >= 40)) {
                                    text2.setTextColor(colorCritical);
                                } else  if ( tempValue > 30) {
                                    text2.setTextColor(Color.LTGRAY);
                                } else{
                                    text2.setTextColor(colorNormal);
                                }
                            } else {
                                // Zones in Celsius: below 0 or 90 and up is critical, 70 to 89 is
                                // a warning, and the rest is normal.
                                if ((tempValue < 0) || (tempValue >= 90)) {
                                    text2.setTextColor(colorCritical);
                                } else if (tempValue >= 70) {
                                    text2.setTextColor(colorWarning);
                                } else {
                                    text2.setTextColor(colorNormal);
                                }
                            }
                        } else {
                            // The Fahrenheit bounds are the Celsius ones converted: 40 °C is 104
                            // °F and 30 °C is 86 °F.
                            if (usingBattery) {
                                if ((tempValue < 0) || (tempValue >= 104)) {
                                    text2.setTextColor(colorCritical);
                                } else  if ( tempValue > 86) {
                                    text2.setTextColor(Color.LTGRAY);
                                } else{
                                    text2.setTextColor(colorNormal);
                                }
                            } else {
                                // 0, 70 and 90 °C convert to 32, 158 and 194 °F.
                                if ((tempValue < 32) || (tempValue >= 194)) {
                                    text2.setTextColor(colorCritical);
                                } else if (tempValue >= 158) {
                                    text2.setTextColor(colorWarning);
                                } else {
                                    text2.setTextColor(colorNormal);
                                }
                            }
                        }
                    }
                } catch ( Exception e ) {
                    // A value that fails to parse shows the plain default row.
                    return super.getView(position, convertView, parent);
                }
                return view;
            }
        };

        ((ListView) findViewById(R.id.list)).setAdapter(this.adapter);

        // Keeps the screen on and past the lock screen for the length of the test.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        if (this.individualTest) {
            IndividualTests.showBackOnlyButtons(this);
        } else {
            final PermissionRequester permissionRequester = new PermissionRequester();
            permissionRequester.requestPermissionsIfNeeded(this, this.appContext);
        }
    }

    @Override
    public void onPause() {
        // Stops every loop. The UI runnable no longer reposts, and the threads end at their next
        // check of running.
        this.running = false;
        this.testRunning = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        int i;
        Handler lcdHandler = new Handler();
        // UI-side consumer, rescheduled every second while running. It shows a ready reading, then
        // either finishes the automatic run or updates the status text.
        Runnable lcdRun = new Runnable() {
            @Override
            public void run() {
                if (ScrollingActivitySysInfoTemperature.this.running) {
                    if (ScrollingActivitySysInfoTemperature.this.readingReady) {
                        refreshRows();
                        adapter.notifyDataSetChanged();
                        ScrollingActivitySysInfoTemperature.this.readingReady = false;
                        if (ScrollingActivitySysInfoTemperature.this.testRunning) {
                            ScrollingActivitySysInfoTemperature.this.tickCount += (ScrollingActivitySysInfoTemperature.this.usingBattery ? 3 : 1);
                            // Example: a zone breach latched at tick 25 is still shown at ticks
                            // 26–28 and finishes at 29. A battery breach at 30 updates at 33 and
                            // finishes at 36.
                            if ((ScrollingActivitySysInfoTemperature.this.tickCount > 60) ||
                                    (ScrollingActivitySysInfoTemperature.this.aboveLimit && (ScrollingActivitySysInfoTemperature.this.tickCount > ScrollingActivitySysInfoTemperature.this.limitTick + 3))) {
                                finishAuto();
                            } else {
                                updateStatus(ScrollingActivitySysInfoTemperature.this.tickCount);
                            }
                        }
                    } else if (!ScrollingActivitySysInfoTemperature.this.canTest) {
                        showSkippedState();
                        return;
                    }
                }
                if (ScrollingActivitySysInfoTemperature.this.running) {
                    lcdHandler.postDelayed(this, 1000);
                }
            }
        };

        // running is set before the threads start so their loops run. resumeCount is raised before
        // the new monitor and workers capture it, so only threads from earlier resumes see a
        // mismatch.
        this.running = true;
        this.resumeCount++;
        lcdHandler.postDelayed(lcdRun, 0);

        Thread temperatureThread;
        TemperatureMonitor temperatureRunnable = new TemperatureMonitor();
        temperatureThread = new Thread(temperatureRunnable);
        temperatureThread.start();

        // Each call to onResume starts one monitor and one worker per core. Threads from an
        // earlier resume stop because onPause cleared running, or, if a resume follows within
        // their sleep window, because resumeCount has moved on.
        this.threadCount = DeviceInfo.getCoreCount();
        Thread workerThread;
        // The workers stay in their idle sleeps until resetUi or startLoad sets testRunning.
        this.testRunning = false;
        for(i = 0; i < this.threadCount; i++) {
            LoadWorker workerRunnable = new LoadWorker(i);
            workerThread = new Thread(workerRunnable);
            workerThread.start();
        }

        resetUi();
    }

    public void sendMessageNOK(View view) { markNok(); }

    /**
     * Result code 2 marks a fail. Stopping the flags first halts the threads before leaving.
     */
    public void markNok() {
        if ((SystemClock.elapsedRealtime() - this.lastClickTime) < 1000) {
            return;
        }
        this.lastClickTime = SystemClock.elapsedRealtime();

        this.running = false;
        this.testRunning = false;
        this.aboveLimit = false;
        this.limitTick = 0;

        ScrollingActivityStart.testStatuses[11] = 2;

        returnToStart();
    }

    public void sendMessageOK(View view) { markOk(); }

    public void markOk() {
        if ((SystemClock.elapsedRealtime() - this.lastClickTime) < 1000) {
            return;
        }
        this.lastClickTime = SystemClock.elapsedRealtime();

        this.running = false;
        this.testRunning = false;
        this.aboveLimit = false;
        this.limitTick = 0;

        // Result code 1 marks a pass.
        ScrollingActivityStart.testStatuses[11] = 1;

        returnToStart();
    }

    public void sendMessageSkip(View view) { markSkipped(); }

    public void markSkipped() {
        if ((SystemClock.elapsedRealtime() - this.lastClickTime) < 1000) {
            return;
        }
        this.lastClickTime = SystemClock.elapsedRealtime();

        // Records code 3 only while the loops still run, so a skip after onPause or after another
        // result does nothing.
        if (this.running) {
            this.running = false;
            this.testRunning = false;
            this.aboveLimit = false;
            this.limitTick = 0;
            ScrollingActivityStart.testStatuses[11] = 3;
            returnToStart();
        }
    }

    /**
     * A manual start in individual mode: it resets the counters so the 60-tick window and the
     * limit latch start over.
     */
    public void startLoad(View view) {
        TextView tv;
        this.testRunning = true;
        this.tickCount = 0;
        this.aboveLimit = false;
        this.limitTick = 0;
        tv = findViewById(R.id.test_info);
        tv.setText(String.format("%d %s ...", 1, getString(R.string.thermal_test_started)));
        if (this.testRunning) {
            tv.append("\n" + getString(R.string.auto_tests_running_dot_dot_dot));
        }
        setButtonState(startButton, false);
        setButtonState(stopButton, true);
    }

    public void stopLoad(View view) {
        // The workers drop back to idle sleeps and the UI runnable stops counting ticks, while the
        // monitor keeps reading and the list keeps refreshing.
        this.testRunning = false;
        TextView tv = findViewById(R.id.test_info);
        tv.setText("");
        setButtonState(startButton, true);
        setButtonState(stopButton, false);
    }

}
