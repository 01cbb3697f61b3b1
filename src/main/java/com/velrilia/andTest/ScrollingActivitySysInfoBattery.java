/*
 * Shows the device's battery readings as a list of two-line rows, each with a colour hint, and
 * serves as a step where the user confirms that a charger is detected. populateBatteryInfo reads
 * the sticky ACTION_BATTERY_CHANGED intent, then clears and refills the static rows list that the
 * custom SimpleAdapter draws, colouring each second line by the row's colour name. onCreate loads
 * labels, colours and the adapter before onResume, which fills the rows, appends a charger row and
 * starts a Handler loop that re-reads the plug state every 250 ms while polling is true. onPause,
 * back and the three result buttons clear polling, which stops the loop on its next tick.
 */
package com.velrilia.andTest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.velrilia.andInfo.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ScrollingActivitySysInfoBattery extends AppCompatActivity {
    /**
     * Shared by populateBatteryInfo, addRow and the adapter's getView. Every refresh clears it and
     * rebuilds it, so rows added elsewhere must be appended after a populate call.
     */
    static ArrayList<HashMap<String, String>> rows = new ArrayList();

    /**
     * These names are stored under each row's "color" key, and getView compares them with the
     * literals "green", "orange" and "red", so the two sets must stay equal.
     */
    final private String colorRedName = "red";
    final private String colorOrangeName = "orange";
    final private String colorGreenName = "green";
    BatteryManager batteryManager = null;
    /**
     * Light grey until onCreate resolves the colour resources; if that lookup throws, rows stay
     * grey whatever their colour name.
     */
    int greenColor = Color.LTGRAY;
    int orangeColor = Color.LTGRAY;
    int redColor = Color.LTGRAY;

    /**
     * Static labels, empty until onCreate loads them from resources; rows built before that get an
     * empty first line.
     */
    static String connectedLabel = "";
    static String capacityLabel = "";
    static String statusLabel = "";
    static String currentLabel = "";
    static String levelLabel = "";
    static String healthLabel = "";
    static String technologyLabel = "";
    static String temperatureLabel = "";
    static String voltageLabel = "";
    static String chargerLabel = "";

    /**
     * Static so the polling runnable and onResume reach it; notifyDataSetChanged must follow each
     * change to rows.
     */
    static private SimpleAdapter adapter;
    /**
     * Set by populateBatteryInfo; onResume only starts polling when a battery was reported
     * present.
     */
    static private boolean batteryPresent = true;
    public Context appContext;
    public Activity activity;

    Intent batteryIntent = null;
    /**
     * Last plug state seen, compared with fresh readings on each tick to detect a change.
     */
    boolean wasCharging = false;
    boolean usbPlugged = false;
    boolean acPlugged = false;
    /**
     * True when the last tick saw a different state; forces a full refresh on that tick.
     */
    boolean changed = true;
    /**
     * Guard for the polling loop; clearing it ends the loop the next time the runnable runs.
     */
    boolean polling = false;
    /**
     * Latches true once a USB or AC plug is seen since the last resume, so the charger row stays
     * "OK" after unplugging.
     */
    boolean everConnected = false;
    /**
     * Limits the disconnect toast to once per resume.
     */
    boolean toastShown = false;
    /**
     * Counts ticks; every fourth tick (about once a second at 250 ms) refreshes even without a
     * change.
     */
    int tickCount = 0;
    boolean individualTest = false;

    /**
     * Each row keeps the keys line1, line2 and color that getView reads; an empty colour draws
     * line2 in light grey.
     */
    private static void addRow(String line1, String line2, String colour) {
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("line1", line1);
        row.put("line2", line2);
        row.put("color", colour);
        rows.add(row);
    }

    /**
     * Thresholds are inclusive: 25 gives green, 24 and 10 give orange, 9 gives red.
     */
    private String levelColor(int level) {
        if (level >= 25) return colorGreenName;
        if (level >= 10) return colorOrangeName;
        return colorRedName;
    }

    /**
     * Maps a health code to a colour name; codes outside the listed cases, such as the default 0
     * used when the extra is missing, give "" and draw grey.
     */
    private String healthColor(int healthResult) {
        switch (healthResult) {
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                //unknown
                return colorOrangeName;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                //good
                if (ScrollingActivityStart.english) {
                    return colorGreenName;
                }
                return colorGreenName;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
            case BatteryManager.BATTERY_HEALTH_DEAD:
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
            case BatteryManager.BATTERY_HEALTH_COLD:
                //unspecified failure, dead, over-voltage, over-heat, cold
                return colorRedName;
            default:
                return "";
        }
    }

    /**
     * Builds the whole list from one snapshot of the battery intent. Rows come in a fixed order:
     * optional detail rows, capacity, status, current, level, health, stress note, technology,
     * temperature and voltage. Any exception reaching the outer catch ends the fill, leaving only
     * the rows added so far.
     */
    public void populateBatteryInfo(Activity activity, Context c) {
        // Cleared first so repeated calls from the polling loop do not pile up duplicate rows.
        rows.clear();

        try {
            String batLabel;
            String batColour;
            IntentFilter im = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Registering a null receiver for this sticky broadcast returns the latest battery
            // intent without subscribing to updates.
            Intent i = activity.registerReceiver(null, im);
            // If the intent or its extras are null this throws and the outer catch leaves the list
            // empty.
            boolean present = i.getExtras().getBoolean("present");

            if (present) {
                if (ScrollingActivityStart.detailed) {
                    if (ScrollingActivityStart.english) {
                        if (DeviceInfo.batteryRemovable.length() > 0) addRow("Removable", DeviceInfo.batteryRemovable, "");
                        if (DeviceInfo.fastCharge.length() > 0)
                            addRow("Fast charge", DeviceInfo.fastCharge, "");
                    }
                }
                batteryPresent = true;
            } else {
                if (ScrollingActivityStart.detailed) {
                    batLabel = getString(R.string.battery_no_battery);
                    ScrollingActivitySysInfoBattery.addRow(connectedLabel, batLabel, colorRedName);
                }
                batteryPresent = false;
            }

            // With no battery only the optional "no battery" row is shown, and batteryPresent
            // stays false so onResume skips polling.
            if (!present) return;

            double batCap = DeviceInfo.getBatteryCapacity(activity);
            // Capacity is shown only when a positive value is returned.
            if (batCap > 0)
                ScrollingActivitySysInfoBattery.addRow(
                        ScrollingActivitySysInfoBattery.capacityLabel,
                        String.format("%.0f %s", batCap, getString(R.string.units_milliamphours)),
                        "");

            int level = i.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = i.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            float levelFloat;
            // Level is turned into a percentage; for example level 150 with scale 200 gives 75.0,
            // while scale 100 uses the level as is.
            if (scale == 100) levelFloat = level;
            else levelFloat = level * 100.0f / scale;

            int plugged = i.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // A USB or AC plug counts as charging even when the status is not CHARGING; other plug
            // types count only when the status says CHARGING.
            boolean usbCharge = plugged == BatteryManager.BATTERY_PLUGGED_USB;
            boolean acCharge = plugged == BatteryManager.BATTERY_PLUGGED_AC;
            int status = i.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean charging = false;
            if (status == BatteryManager.BATTERY_STATUS_CHARGING || usbCharge || acCharge) {
                charging = true;
            }

            if (charging) {
                plugged = i.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                // Only USB and AC get a status row; charging through any other source adds no
                // status row but still reaches the current reading.
                if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                    batLabel = getString(R.string.battery_charging_via_usb);
                    batColour = colorGreenName;
                    ScrollingActivitySysInfoBattery.addRow(ScrollingActivitySysInfoBattery.statusLabel, batLabel, batColour);
                } else if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
                    batLabel = getString(R.string.battery_charging_via_ac);
                    batColour = colorGreenName;
                    ScrollingActivitySysInfoBattery.addRow(ScrollingActivitySysInfoBattery.statusLabel, batLabel, batColour);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // batteryManager is null before Lollipop or if the service lookup was skipped,
                    // and then no current row appears.
                    if (batteryManager != null) {
                        try {
                            int curr = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
                            // Only positive readings below 9999999 are shown; zero, negative and
                            // the -99999 value are dropped.
                            if (curr != -99999 && curr > 0 && curr < 9999999) {
                                // large readings are taken as microamps
                                if (curr > 9999) {
                                    // For example 1500000 becomes 1500 mA, while 850 is kept as
                                    // 850 mA.
                                    curr = (int) (curr / 1000.0);
                                }
                                String instCurrFormatted;
                                // Both branches format alike; only the colour differs, orange when
                                // below 200 mA while under 80% on Android N or later.
                                if (curr < 200 && levelFloat < 80.0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    instCurrFormatted = String.format("%d %s", curr, getString(R.string.units_milliamps));
                                    batColour = colorOrangeName;
                                } else {
                                    instCurrFormatted = String.format("%d %s", curr, getString(R.string.units_milliamps));
                                    batColour = "";
                                }
                                ScrollingActivitySysInfoBattery.addRow(ScrollingActivitySysInfoBattery.currentLabel, instCurrFormatted, batColour);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                batLabel = getString(R.string.battery_discharging);
                batColour = "";
                ScrollingActivitySysInfoBattery.addRow(ScrollingActivitySysInfoBattery.statusLabel, batLabel, batColour);
            } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
                batLabel = getString(R.string.battery_full);
                batColour = colorGreenName;
                ScrollingActivitySysInfoBattery.addRow(ScrollingActivitySysInfoBattery.statusLabel, batLabel, batColour);
            } else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                batLabel = getString(R.string.battery_not_charging);
                batColour = "";
                ScrollingActivitySysInfoBattery.addRow(ScrollingActivitySysInfoBattery.statusLabel, batLabel, batColour);
            } else if (status == BatteryManager.BATTERY_STATUS_UNKNOWN) {
                batLabel = getString(R.string.unknown);
                batColour = colorOrangeName;
                ScrollingActivitySysInfoBattery.addRow(ScrollingActivitySysInfoBattery.statusLabel, batLabel, batColour);
            }

            String levelText;

            // Scale 100 prints the raw integer; otherwise the float is rounded, so 75.4 shows
            // "75%".
            if (scale == 100)
                levelText = String.format("%d%%", level);
            else levelText = String.format("%.0f%%", levelFloat);

            // The cast truncates, so 24.9% becomes 24 and shows orange, not green.
            batColour = levelColor((int) levelFloat);
            ScrollingActivitySysInfoBattery.addRow(ScrollingActivitySysInfoBattery.levelLabel, levelText, batColour);

            int healthResult = i.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            // The text comes from the health code, and the colour from healthColor on the same
            // code.
            batLabel = DeviceInfo.getBatteryHealthText(c, healthResult);
            batColour = healthColor(healthResult);
            ScrollingActivitySysInfoBattery.addRow(ScrollingActivitySysInfoBattery.healthLabel, batLabel, batColour);

            // The stress note appears only in English mode and only when the high discharge flag
            // is set.
            if (ScrollingActivityStart.english) {
                if (DeviceInfo.highDischargeRate) {
                    String discRate = getString(R.string.high_battery_discharge_rate);
                    ScrollingActivitySysInfoBattery.addRow("Stress test", discRate, "red");
                }
            }

            try {
                // If the technology extra is missing, toLowerCase throws on null and only this row
                // is skipped.
                String technology = i.getExtras().getString("technology");
                if (technology.toLowerCase().contains("li-ion")) technology = getString(R.string.li_ion);
                ScrollingActivitySysInfoBattery.addRow(ScrollingActivitySysInfoBattery.technologyLabel, technology, "");
            } catch (Exception e) {
                // do nothing
            }

            String temperatureFormated;
            // The extra is in tenths of a degree Celsius, so 325 becomes 32.5.
            float temperature = i.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            temperature /= 10.0f;

            if (ScrollingActivityStart.useCelsius) {
                // Red at or below 0 or at or above 40; grey if health reports overheat or cold;
                // green up to 30; grey from above 30 up to 40. For example 28.0 is green and 32.5
                // is grey.
                if (temperature <= 0 || temperature >= 40) {
                    temperatureFormated = String.format("%.1f %s", temperature, getString(R.string.temperature_celsius_suffix));
                    batColour = colorRedName;
                } else if (healthResult == BatteryManager.BATTERY_HEALTH_OVERHEAT || healthResult == BatteryManager.BATTERY_HEALTH_COLD) {
                    temperatureFormated = String.format("%.1f %s", temperature, getString(R.string.temperature_celsius_suffix));
                    batColour = "";
                } else if (temperature <= 30) {
                    temperatureFormated = String.format("%.1f %s", temperature, getString(R.string.temperature_celsius_suffix));
                    batColour = colorGreenName;
                } else {
                    temperatureFormated = String.format("%.1f %s", temperature, getString(R.string.temperature_celsius_suffix));
                    batColour = "";
                }
            } else { //Fahrenheit
                temperature = DeviceInfo.celsiusToFahrenheit(temperature);
                // The same bands in Fahrenheit: 104 matches 40 °C and 86 matches 30 °C; the lower
                // bound is 33 rather than 32.
                if (temperature <= 33 || temperature >= 104) { // 40 celsius
                    temperatureFormated = String.format("%.1f %s", temperature, getString(R.string.temperature_fahrenheit_suffix));
                    batColour = colorRedName;
                } else if (healthResult == BatteryManager.BATTERY_HEALTH_OVERHEAT || healthResult == BatteryManager.BATTERY_HEALTH_COLD) {
                    temperatureFormated = String.format("%.1f %s", temperature, getString(R.string.temperature_fahrenheit_suffix));
                    batColour = "";
                } else if (temperature <= 86) {
                    temperatureFormated = String.format("%.1f %s", temperature, getString(R.string.temperature_fahrenheit_suffix));
                    batColour = colorGreenName;
                } else {
                    temperatureFormated = String.format("%.1f %s", temperature, getString(R.string.temperature_fahrenheit_suffix));
                    batColour = "";
                }
            }
            ScrollingActivitySysInfoBattery.addRow(ScrollingActivitySysInfoBattery.temperatureLabel, temperatureFormated, batColour);

            if (ScrollingActivityStart.detailed) {
                // The extra is in millivolts, so 3850 shows as "3.850" volts; values of 0.1 V or
                // less are not shown.
                float voltage = i.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                voltage /= 1000.0f;

                if (voltage > 0.1f) {
                    batLabel = String.format("%.3f %s", voltage, getString(R.string.units_voltage));
                    batColour = "";
                    ScrollingActivitySysInfoBattery.addRow(ScrollingActivitySysInfoBattery.voltageLabel, batLabel, batColour);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Stops the polling loop before leaving so it does not keep refreshing a closed screen.
        polling = false;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrolling_activity_battery2);

        appContext = getApplicationContext();
        activity = this;

        // Labels and colours must be loaded before onResume fills rows; if one lookup throws, the
        // labels after it stay empty.
        try {
            connectedLabel = getString(R.string.battery_connected);
            capacityLabel = getString(R.string.battery_capacity);
            statusLabel = getString(R.string.status);
            currentLabel = getString(R.string.instantaneous_charging_current_approx);
            levelLabel = getString(R.string.battery_level);
            healthLabel = getString(R.string.health);
            technologyLabel = getString(R.string.technology);
            temperatureLabel = getString(R.string.temperature);
            voltageLabel = getString(R.string.Voltage);
            chargerLabel = getString(R.string.battery_charging_socket);
            greenColor = ContextCompat.getColor(appContext, R.color.button_green);
            orangeColor = ContextCompat.getColor(appContext, R.color.button_orange);
            redColor = ContextCompat.getColor(appContext, R.color.button_red);
        } catch (Exception e) {
            // do nothing
        }

        // In an individual test the title, buttons and result handling differ from the full test
        // sequence.
        individualTest = IndividualTests.isLaunchedFromTests(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The third argument is true only outside an individual test.
        ScrollingActivityStart.reportBuilder.updateTitle(this, R.string.title_battery, individualTest ? false : true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // BATTERY_SERVICE is requested only from Lollipop on; below that batteryManager stays
            // null and the current row never appears.
            batteryManager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
        }

        // Binds rows to the two text views and sets line2's colour from the row's colour name.
        adapter = new SimpleAdapter(
                this,
                rows,
                R.layout.main_item_two_line_row,
                new String[]{"line1", "line2"},
                new int[]{R.id.text1, R.id.text2}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                HashMap<String, String> row;

                try {
                    // New views get a ViewHolder stored as their tag; recycled views reuse it to
                    // avoid repeated findViewById calls.
                    if (convertView == null) {
                        LayoutInflater inflater = (LayoutInflater) activity
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = inflater.inflate(R.layout.main_item_two_line_row, parent, false);
                        holder = new ViewHolder();
                        holder.line1View = convertView.findViewById(R.id.text1);
                        holder.line2View = convertView.findViewById(R.id.text2);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    row = rows.get(position);
                } catch (Exception e) {
                    // If inflating or reading the row fails, the stock SimpleAdapter view is
                    // returned instead.
                    return super.getView(position, convertView, parent);
                }

                if (row != null) {
                    try {
                        holder.line1View.setText(row.get("line1"));
                        holder.line2View.setText(row.get("line2"));
                        String colour = row.get("color");
                        if (colour.length() > 0) {
                            if (colour.equals("green")) {
                                holder.line2View.setTextColor(greenColor);
                            } else if (colour.equals("orange")) {
                                holder.line2View.setTextColor(orangeColor);
                            } else if (colour.equals("red")) {
                                holder.line2View.setTextColor(redColor);
                            }
                        } else {
                            // The colour is set on every bind because a recycled view keeps the
                            // colour of the row it showed before.
                            holder.line2View.setTextColor(Color.LTGRAY);
                        }
                    } catch (Exception e) {
                        // nothing
                    }
                }

                return convertView;
            }

            // Holds the two text views of one list item, kept as the view's tag.
            class ViewHolder {
                private TextView line1View;
                private TextView line2View;
            }
        };

        ((ListView) findViewById(R.id.list)).setAdapter(adapter);

        // Individual tests show only back buttons; the full sequence asks for permissions instead.
        if (individualTest) {
            IndividualTests.showBackOnlyButtons(this);
        } else {
            PermissionRequester permissionRequester = new PermissionRequester();
            permissionRequester.requestPermissionsIfNeeded(this, appContext);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // The start menu is inflated only in non-debug builds in English mode; otherwise the
            // default menu handling applies.
            if (!ScrollingActivityStart.debugBuild) {
                if (ScrollingActivityStart.english) {
                    getMenuInflater().inflate(R.menu.menu_scrolling_activity_start, menu);
                    return true;
                }
            }
        } catch (Exception e) {
            // do nothing
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (!ScrollingActivityStart.debugBuild) {
                if (ScrollingActivityStart.english) {
                    // The about item opens the help page only under the same build and language
                    // conditions and only for the two app variants checked; any other item goes to
                    // the default handler.
                    if (ScrollingActivityStart.isAndTest() || ScrollingActivityStart.isAtestPro()) {
                        int itemId = item.getItemId();
                        if (itemId == R.id.action_about) {
                            AboutStresstest.openHelpPage(this, 1);
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // do nothing
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        // Clearing the flag lets the pending runnable return without posting itself again.
        polling = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on each resume, so after returning the user must plug in a charger again to see
        // "OK" and the toast.
        toastShown = false;
        everConnected = false;
        changed = true;
        // populate clears rows, so the charger row has to be added after it.
        populateBatteryInfo(activity, appContext);

        if (batteryPresent) {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            try {
                // Takes a baseline plug state for the polling loop to compare against.
                batteryIntent = appContext.registerReceiver(null, ifilter);
                wasCharging = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_CHARGING;
                int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                usbPlugged = plugged == BatteryManager.BATTERY_PLUGGED_USB;
                acPlugged = plugged == BatteryManager.BATTERY_PLUGGED_AC;
            } catch (Exception e) {
                wasCharging = false;
                usbPlugged = false;
                acPlugged = false;
            }
            // everConnected was just reset, so only the current plug state decides this first
            // charger row.
            if (usbPlugged || acPlugged || everConnected) {
                everConnected = true;
                addRow(chargerLabel, getString(R.string.ok), colorGreenName);
            } else {
                everConnected = false;
                addRow(chargerLabel, getString(R.string.battery_connect_charger), colorRedName);
            }

            adapter.notifyDataSetChanged();

            polling = true;
            // The Handler binds to the thread calling onResume, the UI thread, so the runnable can
            // change rows and the adapter directly.
            final Handler handler = new Handler();
            // polls the charger state until the activity is left
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // A post still pending after polling was cleared returns here without
                    // rescheduling.
                    if (polling == false) return;
                    boolean charging, usbPlug, acPlug;
                    IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                    try {
                        batteryIntent = appContext.registerReceiver(null, ifilter);
                        charging = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_CHARGING;
                        int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                        usbPlug = plugged == BatteryManager.BATTERY_PLUGGED_USB;
                        acPlug = plugged == BatteryManager.BATTERY_PLUGGED_AC;
                    } catch (Exception e) {
                        charging = false;
                        usbPlug = false;
                        acPlug = false;
                        wasCharging = false;
                        usbPlugged = false;
                        acPlugged = false;
                    }

                    // Any difference in charging, USB or AC state counts as a change and is stored
                    // as the new baseline.
                    if (charging == wasCharging && usbPlug == usbPlugged && acPlug == acPlugged) {
                        changed = false;
                    } else {
                        // Latches once a charger is seen and stays set until the next resume.
                        if (!everConnected) {
                            if (charging || usbPlug || acPlug) {
                                everConnected = true;
                            }
                        }
                        wasCharging = charging;
                        usbPlugged = usbPlug;
                        acPlugged = acPlug;
                        changed = true;
                    }

                    tickCount++;
                    // For example, with no change, ticks 4, 8 and 12 refresh; a tick with a change
                    // refreshes at once.
                    if (tickCount % 4 == 0 || changed == true) {
                        populateBatteryInfo(activity, appContext);
                        // The charger row is appended again each refresh because
                        // populateBatteryInfo clears rows.
                        if (everConnected) {
                            addRow(ScrollingActivitySysInfoBattery.chargerLabel, getString(R.string.ok), colorGreenName);
                        } else if (!everConnected) {
                            addRow(ScrollingActivitySysInfoBattery.chargerLabel, getString(R.string.battery_connect_charger), colorRedName);
                        }

                        // Shown once, while a charger is still attached after one was detected,
                        // asking the user to unplug it.
                        if (everConnected && (charging || usbPlug || acPlug) && toastShown != true) {
                            toastShown = true;
                            Toast.makeText(ScrollingActivitySysInfoBattery.this, R.string.battery_disconnect_charger,
                                    Toast.LENGTH_LONG).show();
                        }
                        adapter.notifyDataSetChanged();
                    }

                    // Reschedules itself only while polling is still true, giving one tick every
                    // 250 ms.
                    if (polling) handler.postDelayed(this, 250);
                }
            };

            // The first tick runs 500 ms after resume, then every 250 ms.
            handler.postDelayed(runnable, 500);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Records 2 in slot 1 of testStatuses, then stops polling and either finishes the individual
     * test or starts the intent for the next test.
     */
    public void sendMessageNOK(View view) {
        polling = false;
        toastShown = false;
        ScrollingActivityStart.testStatuses[1] = 2;
        if (individualTest) {
            finish();
        } else {
            Intent intent = ScrollingActivityStart.nextTestIntent(this, 2);
            startActivity(intent);
        }
    }

    /**
     * Same flow as the other result buttons, but records 1 in slot 1 of testStatuses.
     */
    public void sendMessageOK(View view) {
        polling = false;
        toastShown = false;
        ScrollingActivityStart.testStatuses[1] = 1;
        if (individualTest) {
            finish();
        } else {
            Intent intent = ScrollingActivityStart.nextTestIntent(this, 2);
            startActivity(intent);
        }
    }

    /**
     * Same flow again, recording 3 in slot 1 of testStatuses when the user skips this test.
     */
    public void sendMessageSkip(View view) {
        polling = false;
        toastShown = false;
        ScrollingActivityStart.testStatuses[1] = 3;
        if (individualTest) {
            finish();
        } else {
            Intent intent = ScrollingActivityStart.nextTestIntent(this, 2);
            startActivity(intent);
        }
    }
}
