/*
 * Runs the network and connection step of a test sequence. It renders an HTML device report into a
 * WebView and draws tick, cross or hint rows for telephony, Wi-Fi, the gateway ping, Bluetooth and
 * NFC from state read out of DeviceInfo. Slow or asynchronous checks do not touch the views; they
 * set shared fields and flags. These are a ping on a worker thread, a Bluetooth discovery receiver
 * and NFC foreground dispatch reaching onNewIntent. A 500 ms main-thread loop started in onResume
 * polls those flags through refreshPingStatus and redraws the affected rows. The OK, NOK and Skip
 * buttons store a status and optional failure summary in slot 2 of ScrollingActivityStart, then
 * finish or open test 3.
 */
package com.velrilia.andTest;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.velrilia.andInfo.R;

import java.net.InetAddress;

/**
 * Most state flags are static, so their values carry over from one instance of this activity to
 * the next; onCreate, onResume and sendMessageRefresh reset the ones each path depends on.
 */
public class ScrollingActivitySysInfoNetwork extends AppCompatActivity {
    //*** network information
    public static boolean telephonyOk = true;
    /**
     * These result flags start true and are cleared only by a failed check. sendMessageRefresh
     * sets them back to true; onResume does so for pingOk.
     */
    public static boolean wifiOk = true;
    /**
     * Written by the ping worker thread and read on the main thread by buildFailureSummary.
     */
    public static boolean pingOk = true;
    /**
     * Set by updateStatusViews only while the adapter exists; buildFailureSummary reports a scan
     * failure only when this flag is true.
     */
    public static boolean bluetoothEnabledOk = true;
    public static boolean bluetoothScanOk = true;
    /**
     * Cleared only when the adapter exists but is disabled; nfcDiscoveryOk matters in the summary
     * only while this is true.
     */
    public static boolean nfcOk = true;
    public static boolean nfcDiscoveryOk = true;

    //*** activity extra content
    String extraHead = "";
    /**
     * loadReport rebuilds these on every call and joins them in the order head, extraHead, body,
     * footer.
     */
    String bodyContent = "";
    String htmlHead = "";
    String htmlFooter = "";

    //*** context
    public Activity activity;
    /**
     * Application context, used for DeviceInfo queries and permission requests that do not need
     * the activity.
     */
    public Context appContext;
    /**
     * Set true at the end of onResume and false by back press and the three result buttons; both
     * handler loops stop rescheduling once it is false.
     */
    public static boolean isResumed = false;

    //*** gateway IP
    String gatewayIp = "";

    //*** ping
    public static boolean pingResultReady = false;

    /**
     * Holds the HTML report; it is given a transparent background in onCreate.
     */
    WebView infoWebView;
    /**
     * Raised by the discovery receiver, by updateStatusViews when Bluetooth is present and by the
     * 12 s scan timeout; refreshPingStatus clears it after redrawing.
     */
    public static boolean scanUpdated = false;
    /**
     * Raised when NFC is present and on each tag intent; refreshPingStatus reads it but never
     * clears it, so once set, every 500 ms poll redraws the ping, scan and NFC rows.
     */
    public static boolean refreshRequested = false;

    //*** Bluetooth scan
    public static boolean bluetoothScanning = false;
    /**
     * Marks that the 12 s timeout has already forced one redraw, so refreshPingStatus does not
     * force it again.
     */
    public static boolean discoveryTimedOut = false;
    /**
     * Start of the current discovery in wall-clock ms; updateBluetoothScanView and
     * refreshPingStatus compare against it with a 12000 ms limit.
     */
    public static long scanStartTime = 0L;
    /**
     * Upper bound on stored devices; once deviceCount reaches it, further discovery results are
     * dropped.
     */
    final int maxDevices = 20;
    int deviceCount = 0;
    /**
     * Each entry is the device address, optionally followed by " (name)"; the address prefix is
     * what the receiver's duplicate check searches for.
     */
    String[] deviceNames = new String[maxDevices];

    /**
     * Set by the ping worker to a line ending in the ok or nok text; refreshPingStatus picks the
     * icon by searching it for those texts.
     */
    String pingResult = "";
    /**
     * True while the phone-state permission is still pending after a request; the onCreate polling
     * runnable waits on it.
     */
    boolean waitingForTelephony = false;
    /**
     * Computed once in onCreate and reused by onResume and refresh to decide whether telephony
     * rows are shown.
     */
    boolean networkAvailable = true;
    /**
     * Counts PingGatewayTask runs in progress; it is a plain int shared between worker threads.
     */
    int pingRunning = 0;
    BluetoothAdapter bluetoothAdapter = null;

    //*** activity tests
    boolean individualTest = false;

    //*** NFC
    private NfcAdapter nfcAdapter;
    /**
     * Together with nfcFilters and nfcTechLists, prepared by initNfc and passed unchanged to
     * enableForegroundDispatch.
     */
    private PendingIntent nfcPendingIntent;
    private IntentFilter[] nfcFilters;
    private String[][] nfcTechLists;
    /**
     * True only between enableNfcDispatch and disableNfcDispatch; updateNfcView shows the
     * tag-discovery row only while it is true.
     */
    private boolean nfcForegroundActive = false;
    /**
     * Unlike nfcForegroundActive, this stays true after dispatch is disabled until the next
     * onResume. buildFailureSummary can still report a discovery failure after the result buttons
     * have turned dispatch off.
     */
    private boolean nfcDispatchEnabled = false;

    //*** display results
    private void showOkIcon(int layoutId, int imageId) {
        // findViewById returns null for an id missing from the layout. The resulting exception is
        // swallowed, so a missing row is skipped without error; the other show and hide helpers
        // behave the same way.
        try {
            LinearLayout layout = findViewById(layoutId);
            ImageView image = findViewById(imageId);
            layout.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.ic_tick);
        } catch (Exception ignored) {}
    }
    /**
     * The text view is looked up last, so when only it is missing the row is still shown with its
     * tick.
     */
    private void showOkIconWithText(int layoutId, int imageId, int textId, String text) {
        try {
            LinearLayout layout = findViewById(layoutId);
            ImageView image = findViewById(imageId);
            layout.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.ic_tick);
            TextView textView = findViewById(textId);
            textView.setText(text);
        } catch (Exception ignored) {}
    }
    private void showTextView(int layoutId, int textId, String text) {
        try {
            LinearLayout layout = findViewById(layoutId);
            TextView textView = findViewById(textId);
            layout.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
        catch (Exception ignored) {}
    }
    /**
     * Redraws every synchronous status row from DeviceInfo flags and sets the matching static
     * result flags. When Wi-Fi has both device and gateway addresses, it also starts a gateway
     * ping thread. It raises scanUpdated and refreshRequested so the next poll also redraws the
     * Bluetooth scan and NFC rows, which this method does not draw itself.
     */
    private void updateStatusViews(boolean networkAvailable) {
        if (networkAvailable) {
            if (DeviceInfo.telephonyConnected) {
                showOkIcon(R.id.telephony, R.id.telephony_image);
                hideView(R.id.telephony2);
                telephonyOk = true;
            } else {
                showCrossIcon(R.id.telephony, R.id.telephony_image);
                // The SIM hint is chosen only for a GSM phone whose SIM is not ready; every other
                // failure gets the general network hint.
                showTextView(R.id.telephony2, R.id.telephony2_text, DeviceInfo.phoneType == TelephonyManager.PHONE_TYPE_GSM && DeviceInfo.simState != TelephonyManager.SIM_STATE_READY ? getString(R.string.network_please_check_the_sim_card) : getString(R.string.network_please_check_the_network));
                telephonyOk = false;
            }
        } else {
            // Without telephony, both rows are hidden and telephonyOk is left at its previous
            // value rather than cleared.
            hideView(R.id.telephony);
            hideView(R.id.telephony2);
        }
        if (DeviceInfo.wifiConnected) {
            showOkIcon(R.id.wifi, R.id.wifi_image);
            hideView(R.id.wifi_state);
            hideView(R.id.wifi2);
            wifiOk = true;
        } else {
            // A radio that is not enabled is reported on the separate state row with its state
            // text, while an enabled but unconnected radio gets a cross on the main row plus a
            // connection hint.
            if (DeviceInfo.wifiState != WifiManager.WIFI_STATE_ENABLED) {
                String wifiState = DeviceInfo.getWifiStateText(appContext, DeviceInfo.wifiState);
                // A non-empty state text T gives "<wifi_state label>: T"; an empty one leaves the
                // label alone, avoiding a trailing colon.
                String wifiStateLine = wifiState.length() > 0 ? getString(R.string.wifi_state) + ": " + wifiState : getString(R.string.wifi_state);
                hideView(R.id.wifi);
                showCrossIconWithText(R.id.wifi_state, R.id.wifi_state_image, R.id.wifi_state_text, wifiStateLine);
                hideView(R.id.wifi2);
            } else {
                showCrossIcon(R.id.wifi, R.id.wifi_image);
                hideView(R.id.wifi_state);
                showTextView(R.id.wifi2, R.id.wifi2_text, getString(R.string.network_check_wifi_connection));
            }
            wifiOk = false;
        }
        // Signal, device address and gateway rows depend only on a connected Wi-Fi, so they are
        // hidden together in the else branch.
        if (DeviceInfo.wifiConnected) {
            if (DeviceInfo.wifiSignalOk) {
                showOkIcon(R.id.wifi_signal, R.id.wifi_signal_image);
                hideView(R.id.wifi_signal2);
            } else {
                showCrossIcon(R.id.wifi_signal, R.id.wifi_signal_image);
                showTextView(R.id.wifi_signal2, R.id.wifi_signal2_text, getString(R.string.network_check_wifi_network));
            }
            // With no device IP, no ping is started, so pingOk stays true as onResume or a refresh
            // set it.
            String deviceIpAddress = DeviceInfo.getDeviceIpAddress(activity);
            if (deviceIpAddress.length() > 0) {
                showOkIconWithText(R.id.device_ip, R.id.device_ip_image, R.id.device_ip_text, getString(R.string.network_device_ip_address) +": " + deviceIpAddress);
                // Kept in a field because PingGatewayTask reads it from its own thread.
                gatewayIp = DeviceInfo.getGatewayIpAddress(activity);
                if (gatewayIp.length() > 0) {
                    showOkIconWithText(R.id.gateway_ip, R.id.gateway_ip_image, R.id.gateway_ip_text, getString(R.string.network_wifi_gateway_address) + ": " + gatewayIp);
                    hideView(R.id.gateway_ip2);
                    // isReachable blocks for up to about 4 s, so the ping runs off the main thread
                    // and reports back only through pingResult, pingOk and pingResultReady. Each
                    // call that reaches this line starts one more thread.
                    PingGatewayTask task = new PingGatewayTask();
                    new Thread(task).start();
                } else {
                    // The status text, when present, is placed directly before the network hint
                    // with no separator.
                    String gatewayIpStatus = DeviceInfo.getGatewayStatus(activity);
                    showCrossIconWithText(R.id.gateway_ip, R.id.gateway_ip_image, R.id.gateway_ip_text, getString(R.string.network_wifi_gateway_address));
                    if (gatewayIpStatus.length() > 0) {
                        showTextView(R.id.gateway_ip2, R.id.gateway_ip2_text, gatewayIpStatus + getString(R.string.network_please_check_the_network));
                    } else {
                        showTextView(R.id.gateway_ip2, R.id.gateway_ip2_text, getString(R.string.network_please_check_the_network));
                    }
                }
            } else {
                hideView(R.id.device_ip);
                hideView(R.id.gateway_ip);
                hideView(R.id.gateway_ip2);
            }
        } else {
            hideView(R.id.wifi_signal);
            hideView(R.id.wifi_signal2);
            hideView(R.id.device_ip);
            hideView(R.id.gateway_ip);
            hideView(R.id.gateway_ip2);
        }
        // scanUpdated is raised whether Bluetooth is enabled or not, so the poll redraws the scan
        // row to match the new enabled state.
        if (DeviceInfo.bluetoothAvailable) {
            if (DeviceInfo.bluetoothEnabled) {
                showOkIconWithText(R.id.bluetooth_enabled, R.id.bluetooth_enabled_image, R.id.bluetooth_enabled_text, String.format("%s %s", getString(R.string.bluetooth), getString(R.string.enabled)));
                bluetoothEnabledOk = true;
                if (DeviceInfo.bluetoothPaired) {
                    showOkIconWithText(R.id.bluetooth_paired, R.id.bluetooth_paired_image, R.id.bluetooth_paired_text, String.format("%s %s", getString(R.string.bluetooth), getString(R.string.paired)));
                } else {
                    hideView(R.id.bluetooth_paired);
                }
                // The connected row appears only in English debug builds; in all other builds it
                // is hidden even when a device is connected.
                if (ScrollingActivityStart.english && ScrollingActivityStart.debugBuild && DeviceInfo.bluetoothConnected) {
                    showOkIconWithText(R.id.bluetooth_connected, R.id.bluetooth_connected_image, R.id.bluetooth_connected_text, String.format("%s %s", getString(R.string.bluetooth), getString(R.string.connected)));
                } else {
                    hideView(R.id.bluetooth_connected);
                }
            } else {
                showCrossIconWithText(R.id.bluetooth_enabled, R.id.bluetooth_enabled_image, R.id.bluetooth_enabled_text, String.format("%s %s", getString(R.string.bluetooth), getString(R.string.enabled)));
                hideView(R.id.bluetooth_paired);
                hideView(R.id.bluetooth_connected);
                bluetoothEnabledOk = false;
            }
            scanUpdated = true;
        } else {
            hideView(R.id.bluetooth_enabled);
            hideView(R.id.bluetooth_paired);
            hideView(R.id.bluetooth_connected);
        }
        // Redrawing of the NFC rows is left to updateNfcView, reached through the poll loop via
        // this flag.
        if (DeviceInfo.nfcAvailable) {
            refreshRequested = true;
        }
    }

    /**
     * Pings gatewayIp once and leaves the outcome in fields for the main-thread poll to display;
     * it never touches views.
     */
    public class PingGatewayTask implements Runnable {
        @Override
        public void run()
        {
            // A new run proceeds while the counter is 0 or 1 and returns only when two or more
            // runs are counted.
            if (pingRunning > 1) {
                // already checking
                return;
            }
            pingRunning++;
            try {
                // Cleared first, so a failure inside the try leaves an empty result;
                // refreshPingStatus skips the ping row when the result is empty.
                pingResult = "";
                String pingGatewayText = getString(R.string.network_ping_gateway) + " ";
                if (isHostReachable(gatewayIp)) {
                    pingResult = pingGatewayText + getString(R.string.network_reachable_bracketed) + " ... " + getString(R.string.ok) + "\n";
                    pingOk = true;
                } else {
                    // refreshPingStatus tests for the nok text before the ok text, so this line is
                    // classified as a failure.
                    pingResult = pingGatewayText + "(" + getString(R.string.network_timeout) + ") ... " + getString(R.string.nok) + "\n";
                    pingOk = false;
                }
                pingResultReady = true;
            } catch (Exception ignored) { }
            // Placed after the catch, so the counter is decremented whether the ping succeeded or
            // threw.
            pingRunning--;
        }
    }
    /**
     * Returns false at once for an empty address; otherwise it makes up to two isReachable
     * attempts of 2000 ms each, so an unreachable host takes about 4 s. Any exception, such as a
     * failed name lookup, also yields false.
     */
    private boolean isHostReachable(String ipAddress) {
        try {
            if (ipAddress.length() == 0) {
                return false;
            }
            InetAddress address = InetAddress.getByName(ipAddress);
            if (address.isReachable(2000)) {
                return true;
            }
            return address.isReachable(2000);
        } catch (Exception ignored) {}
        return false;
    }
    /**
     * Used by sendMessageRefresh to mark rows as pending until a later redraw replaces the icon.
     */
    private void showRefreshIcon(int layoutId, int imageId) {
        try {
            LinearLayout layout = findViewById(layoutId);
            ImageView image = findViewById(imageId);
            layout.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.ic_refresh);
        } catch (Exception ignored) {}
    }
    /**
     * Shown on the scan row while discovery is running and no device has been found yet.
     */
    private void showSearchingIconWithText(int layoutId, int imageId, int textId, String text) {
        try {
            LinearLayout layout = findViewById(layoutId);
            ImageView image = findViewById(imageId);
            layout.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.ic_bluetooth_searching);
            TextView textView = findViewById(textId);
            textView.setText(text);
        } catch (Exception ignored) {}
    }
    /**
     * GONE removes the row from layout entirely, so hidden rows leave no gap.
     */
    private void hideView(int layoutId) {
        try {
            LinearLayout layout = findViewById(layoutId);
            layout.setVisibility(View.GONE);
        }
        catch (Exception ignored) {}
    }
    private void showCrossIcon(int layoutId, int imageId) {
        try {
            LinearLayout layout = findViewById(layoutId);
            ImageView image = findViewById(imageId);
            layout.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.ic_cross);
        } catch (Exception ignored) {}
    }
    private void showCrossIconWithText(int layoutId, int imageId, int textId, String text) {
        try {
            LinearLayout layout = findViewById(layoutId);
            ImageView image = findViewById(imageId);
            layout.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.ic_cross);
            TextView textView = findViewById(textId);
            textView.setText(text);
        } catch (Exception ignored) {}
    }
    /**
     * Called every 500 ms on the main thread. If a scan has run more than 12000 ms without any
     * update, it forces one redraw and marks the timeout so this happens only once per scan.
     * Example: a scan started at T and polled at T+12500 with no devices raises scanUpdated. The
     * redraw then shows the cross, because updateBluetoothScanView also uses the 12000 ms limit.
     */
    private void refreshPingStatus() {
        if (!scanUpdated && !discoveryTimedOut) {
            long elapsed = System.currentTimeMillis() - scanStartTime;
            if (bluetoothScanning && elapsed > 12000L) {
                scanUpdated = true;
                discoveryTimedOut = true;
            }
        }
        // pingResultReady and scanUpdated are consumed here, but refreshRequested is left set.
        if (pingResultReady || scanUpdated || refreshRequested) {
            pingResultReady = false;
            scanUpdated = false;
            // An empty result leaves the ping row as it was, so the row keeps its previous content
            // while a ping is in flight.
            if (pingResult.length() > 0) {
                if (pingResult.contains(getString(R.string.nok))) {
                    showCrossIconWithText(R.id.ping_gateway, R.id.ping_gateway_image, R.id.ping_gateway_text, getString(R.string.network_ping_gateway) + " " + getString(R.string.network_timeout));
                } else if (pingResult.contains(getString(R.string.ok))) {
                    showOkIconWithText(R.id.ping_gateway, R.id.ping_gateway_image, R.id.ping_gateway_text, getString(R.string.network_ping_gateway) + " " + getString(R.string.network_reachable_bracketed));
                }
            }
            // Both rows are redrawn whichever flag triggered this pass, keeping the scan and NFC
            // rows in step with each other.
            updateBluetoothScanView();
            updateNfcView();
        }
    }
    /**
     * Builds the complete page from the DeviceInfo HTML sections and a trailing section heading,
     * then loads it into the WebView, replacing any earlier page.
     */
    private void loadReport(){
        htmlHead = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" />" +
                "<title>Phone Check and Test by Example Apps</title>" +
                ScrollingActivityResults.getResultsStyle() +
                "</head><body text=\"white\" bgcolor=\"#000A0C\">";
        bodyContent = DeviceInfo.getDeviceInfoHtml(activity, appContext, null, true) +
                DeviceInfo.getTelephonyInfoHtml(activity, appContext) +
                DeviceInfo.getWifiInfoHtml(activity, appContext, false) +
                DeviceInfo.getBluetoothInfoHtml(activity, appContext, false) +
                DeviceInfo.getNfcInfoHtml(activity, appContext);
        // The longer heading is used only in debug builds on a device with Bluetooth or NFC;
        // otherwise the plain network-tests heading is used.
        bodyContent += (ScrollingActivityStart.debugBuild && (DeviceInfo.hasBluetoothFeature(this) || DeviceInfo.hasNfcFeature(this)) ? "<h2>" + getString(R.string.network_and_connection_tests) : "<h2>" + getString(R.string.network_tests)) + "</h2>";
        htmlFooter = "</body></html>";
        String htmlContent = htmlHead +
                extraHead +
                bodyContent +
                htmlFooter;
        try {
            // A null base URL means the page has no origin to resolve relative links against;
            // everything it needs is inline.
            infoWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
        } catch (Exception ignored) { }
    }
    //*** Bluetooth broadcast receiver
    private final BroadcastReceiver deviceFoundReceiver = new BroadcastReceiver() {
        // Runs on the main thread for each ACTION_FOUND broadcast and appends new devices to
        // deviceNames until maxDevices is reached.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Release builds ignore every broadcast, matching startBluetoothScan, which never
                // registers the receiver outside debug builds.
                if (!ScrollingActivityStart.debugBuild) {
                    return;
                }
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String deviceName = device.getName();
                    if (deviceCount < maxDevices) {
                        boolean addNew = true;
                        String deviceAddress = device.getAddress();
                        if (deviceAddress != null) {
                            // Duplicates are detected by substring search of stored entries for
                            // the address. An entry "AA:BB (Phone)" matches a later report of
                            // "AA:BB", so repeat broadcasts for one device add nothing.
                            for (int i = 0; i < deviceCount && i < maxDevices; i++) {
                                if (deviceNames[i].contains(deviceAddress)) {
                                    addNew = false;
                                    break;
                                }
                            }
                        } else {
                            // A device without an address skips the duplicate check and is stored
                            // as an empty entry, or as " (name)" when it has a name.
                            deviceAddress = "";
                        }
                        if (addNew) {
                            deviceNames[deviceCount] = deviceAddress;
                            if (deviceName != null) {
                                deviceNames[deviceCount] += " (" + deviceName + ")";
                            }
                            deviceCount++;
                            // Raised only when an entry was added, so repeat reports do not
                            // trigger a redraw.
                            scanUpdated = true;
                        }
                    }
                }
            } catch (Exception ignored) {}
        }
    };
    //*** Bluetooth scan
    private void startBluetoothScan() {
        // Starts classic Bluetooth discovery for the receiver to collect, but only in debug
        // builds, with fine-location permission on Android 6 and later, and with an enabled
        // adapter. Any exception leaves bluetoothScanning false.
        try {
            // A scan already in progress is kept; callers that want a fresh scan must call
            // stopBluetoothScan first.
            if (bluetoothScanning) {
                return;
            }
            int hasLocationPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (!ScrollingActivityStart.debugBuild || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasLocationPermission != PackageManager.PERMISSION_GRANTED))) {
                return;
            }
            // The count is reset before the adapter checks, so even a failed start clears the
            // previous device list.
            deviceCount = 0;
            scanUpdated = false;
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                bluetoothScanning = false;
                return;
            }
            // On Android 12 and later, an adapter reporting a null name is treated as unusable and
            // no scan is started.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && bluetoothAdapter.getName() == null) {
                bluetoothScanning = false;
                return;
            }
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            // The receiver is registered before discovery starts, so no early ACTION_FOUND
            // broadcast is missed.
            registerReceiver(deviceFoundReceiver, filter);
            bluetoothAdapter.cancelDiscovery();
            // startDiscovery returns false when the request fails, which leaves bluetoothScanning
            // false while the receiver stays registered.
            bluetoothScanning = bluetoothAdapter.startDiscovery();
            discoveryTimedOut = false;
            // The timer starts here, so the 12 s window counts from the discovery request.
            scanStartTime = System.currentTimeMillis();
        } catch (Exception ignored) {
            bluetoothScanning = false;
        }
    }
    /**
     * Cancels discovery if it was started and unregisters the receiver; in release builds it does
     * nothing, because nothing was registered.
     */
    private void stopBluetoothScan() {
        try {
            if (!ScrollingActivityStart.debugBuild) {
                return;
            }
            if (bluetoothScanning && bluetoothAdapter != null) {
                bluetoothAdapter.cancelDiscovery();
            }
            bluetoothScanning = false;
            // throws, and is ignored, when no scan registered the receiver
            unregisterReceiver(deviceFoundReceiver);
        } catch (Exception ignored) {}
    }
    /**
     * Draws the scan row with one of three outcomes: found devices with their list, "searching"
     * within the first 12 s, or a cross with a reason. On Android 12 and later the row is hidden
     * unless a scan is running, and in release builds it is always hidden.
     */
    private void updateBluetoothScanView() {
        if (ScrollingActivityStart.debugBuild && DeviceInfo.bluetoothAvailable && DeviceInfo.bluetoothEnabled && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || bluetoothScanning)) {
            try {
                if (deviceCount > 0) {
                    bluetoothScanOk = true;
                    // One device uses the singular text and any other count the plural; zero never
                    // reaches here.
                    String deviceString = deviceCount == 1 ? getString(R.string.device_found) : getString(R.string.devices_found);
                    // With 3 devices this reads "<bluetooth> <scan>, 3 <devices found>".
                    showOkIconWithText(R.id.bluetooth_scan, R.id.bluetooth_scan_image, R.id.bluetooth_scan_text, String.format("%s %s, %d %s", getString(R.string.bluetooth), getString(R.string.bluetooth_scan), deviceCount, deviceString));
                    // Only a non-empty device list sets bluetoothScanSummary. onResume clears it back to
                    // "".
                    ScrollingActivityStart.bluetoothScanSummary = String.format("%d %s", deviceCount, deviceString);
                    String devicesText = "";
                    // Each device gets its own line indented by three spaces, with no newline
                    // after the last one.
                    for (int i = 0; i < deviceCount && i < deviceNames.length; i++) {
                        devicesText += "   " + deviceNames[i];
                        if (i < deviceCount - 1) {
                            devicesText += "\n";
                        }
                    }
                    showTextView(R.id.bluetooth_scan_devices, R.id.bluetooth_scan_devices_text, devicesText);
                } else {
                    long elapsed = System.currentTimeMillis() - scanStartTime;
                    // Example: at 5000 ms with no devices the searching icon is shown; at 12000 ms
                    // or later, or when no scan is running, the cross is drawn.
                    if (bluetoothScanning && elapsed < 12000L) {
                        showSearchingIconWithText(R.id.bluetooth_scan, R.id.bluetooth_scan_image, R.id.bluetooth_scan_text, String.format("%s %s (%s)", getString(R.string.bluetooth), getString(R.string.bluetooth_scan), getString(R.string.bluetooth_scanning)));
                        hideView(R.id.bluetooth_scan_devices);
                    } else {
                        showCrossIconWithText(R.id.bluetooth_scan, R.id.bluetooth_scan_image, R.id.bluetooth_scan_text, String.format("%s %s", getString(R.string.bluetooth), getString(R.string.bluetooth_scan)));
                        int hasLocationPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                        String scanMessage;
                        // Reasons are checked in order: missing location permission, then location
                        // turned off on Android 10 and later, and otherwise a hint that nearby
                        // devices may not be visible.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
                            scanMessage = getString(R.string.location_permission_not_granted);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !DeviceInfo.isLocationEnabled(appContext)) {
                            scanMessage = ScrollingActivityStart.english ? "Location is turned off" : getString(R.string.android_setting_enable_location);
                        } else {
                            scanMessage = getString(R.string.check_nearby_bluetooth_devices_are_visible);
                        }
                        showTextView(R.id.bluetooth_scan_devices, R.id.bluetooth_scan_devices_text, scanMessage);
                        bluetoothScanOk = false;
                    }
                }
            } catch (Exception ignored) {}
        } else {
            hideView(R.id.bluetooth_scan);
            hideView(R.id.bluetooth_scan_devices);
        }
    }
    /**
     * Prepares NFC foreground dispatch in debug builds. The PendingIntent reopens this same
     * activity with SINGLE_TOP, so a tag is delivered to onNewIntent of the running instance
     * instead of creating a new one. nfcAdapter stays null on devices without NFC, and the enable
     * and disable methods check for that.
     */
    private void initNfc() {
        try {
            if (!ScrollingActivityStart.debugBuild) {
                return;
            }
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            nfcPendingIntent = PendingIntent.getActivity(
                    this,
                    0,
                    new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    0);
            IntentFilter tagFilter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
            try {
                tagFilter.addCategory(Intent.CATEGORY_DEFAULT);
            } catch (Exception ignored) {}
            nfcFilters = new IntentFilter[]{tagFilter};
            nfcTechLists = null;
        } catch (Exception ignored) {}
    }
    /**
     * Foreground dispatch may be enabled only while the activity is resumed, which is why onResume
     * calls this after super.onResume.
     */
    private void enableNfcDispatch() {
        try {
            if (!ScrollingActivityStart.debugBuild || nfcAdapter == null) {
                return;
            }
            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, nfcFilters, nfcTechLists);
            nfcForegroundActive = true;
            nfcDispatchEnabled = true;
        } catch (Exception ignored) {}
    }
    /**
     * Dispatch must be turned off before the activity leaves the foreground, so onPause calls this
     * before super.onPause.
     */
    private void disableNfcDispatch() {
        try {
            if (!ScrollingActivityStart.debugBuild || nfcAdapter == null) {
                return;
            }
            nfcAdapter.disableForegroundDispatch(this);
            nfcForegroundActive = false;
        } catch (Exception ignored) {}
    }
    /**
     * Draws the NFC enabled, discovery and hint rows and sets nfcOk and nfcDiscoveryOk. It always
     * returns an empty string, and its callers ignore the value.
     */
    private String updateNfcView() {
        if (!DeviceInfo.nfcAvailable) {
            hideView(R.id.nfc_enabled);
            hideView(R.id.nfc_discovery);
            hideView(R.id.nfc_discovery_results);
            return "";
        }
        try {
            if (DeviceInfo.nfcEnabled) {
                showOkIconWithText(R.id.nfc_enabled, R.id.nfc_enabled_image, R.id.nfc_enabled_text, String.format("%s %s", getString(R.string.nfc), getString(R.string.enabled)));
                nfcOk = true;
                // Outside debug builds, or while dispatch is off, tag discovery cannot be
                // observed, so no pass or fail is recorded.
                if (ScrollingActivityStart.debugBuild && nfcForegroundActive) {
                    // Tag discovery passes only if onNewIntent has fired since onCreate or the
                    // last refresh, both of which reset nfcTagSeen to false.
                    if (ScrollingActivityStart.nfcTagSeen) {
                        showOkIcon(R.id.nfc_discovery, R.id.nfc_discovery_image);
                        hideView(R.id.nfc_discovery_results);
                        nfcDiscoveryOk = true;
                        ScrollingActivityStart.nfcDiscoveryStatus = String.format("%s %s", getString(R.string.NFC_tag_discovery), getString(R.string.ok));
                    } else {
                        showCrossIcon(R.id.nfc_discovery, R.id.nfc_discovery_image);
                        showTextView(R.id.nfc_discovery_results, R.id.nfc_discovery_results_text, getString(R.string.put_an_NFC_tag_behind_the_device) + "\n" + getString(R.string.listen_for_beep));
                        nfcDiscoveryOk = false;
                        ScrollingActivityStart.nfcDiscoveryStatus = String.format("%s %s", getString(R.string.NFC_tag_discovery), getString(R.string.nok));
                    }
                } else {
                    // The hint is still shown here, but nfcDiscoveryOk and the shared status text
                    // are left unchanged.
                    hideView(R.id.nfc_discovery);
                    showTextView(R.id.nfc_discovery_results, R.id.nfc_discovery_results_text, getString(R.string.put_an_NFC_tag_behind_the_device) + "\n" + getString(R.string.listen_for_beep));
                }
            } else {
                showCrossIconWithText(R.id.nfc_enabled, R.id.nfc_enabled_image, R.id.nfc_enabled_text, String.format("%s %s", getString(R.string.nfc), getString(R.string.enabled)));
                hideView(R.id.nfc_discovery);
                hideView(R.id.nfc_discovery_results);
                nfcOk = false;
            }
        } catch (Exception ignored) {}
        return "";
    }
    /**
     * Builds an HTML fragment with one "... nok" line, ended by <br>, for each failed check, or an
     * empty string when all pass. A scan failure is listed only when Bluetooth is enabled. Tag
     * discovery is listed only when NFC is enabled, the build is a debug build and dispatch was
     * enabled since the last resume. Example: Wi-Fi down and the ping failing give two lines.
     */
    public String buildFailureSummary() {
        String summary = "";
        if (!telephonyOk) {
            summary += getString(R.string.network_telephone_network_not_connected) + " ... " + getString(R.string.nok) + "<br>";
        }
        if (!wifiOk) {
            summary += getString(R.string.network_wifi_not_connected) + " ... " + getString(R.string.nok) + "<br>";
        }
        if (!pingOk) {
            summary += getString(R.string.network_ping_gateway) + " ... " + getString(R.string.nok) + "<br>";
        }
        if (!bluetoothEnabledOk) {
            summary += String.format("%s %s ... %s<br>", getString(R.string.bluetooth), getString(R.string.enabled), getString(R.string.nok));
        } else if (!bluetoothScanOk) {
            summary += String.format("%s %s ... %s<br>", getString(R.string.bluetooth), getString(R.string.bluetooth_scan), getString(R.string.nok));
        }
        if (!nfcOk) {
            summary += String.format("%s %s ... %s<br>", getString(R.string.nfc), getString(R.string.enabled), getString(R.string.nok));
        } else if (ScrollingActivityStart.debugBuild && nfcDispatchEnabled && !nfcDiscoveryOk) {
            summary += String.format("%s ... %s<br>", getString(R.string.NFC_tag_discovery), getString(R.string.nok));
        }
        return summary;
    }
    //*** overrides
    @Override
    public void onBackPressed() {
        // Clearing isResumed first stops both handler loops from rescheduling after this screen is
        // left.
        isResumed = false;
        stopBluetoothScan();
        disableNfcDispatch();
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstance) {
        // If the layout cannot be inflated, test 2 is disabled and an error screen is opened with
        // this class's name as parm1. This activity then finishes and returns before any field
        // below is set.
        super.onCreate(savedInstance);
        try{
            setContentView(R.layout.activity_scrolling_activity_network);
        } catch (Exception ex) {
            ScrollingActivityStart.testEnabled[2] = false;
            setContentView(R.layout.activity_error_starting);
            Intent errorIntent = new Intent(this, ErrorStarting.class);
            Bundle extras = new Bundle();
            extras.putString("parm1", "ScrollingActivitySysInfoNetwork");
            errorIntent.putExtras(extras);
            startActivity(errorIntent);
            finish();
            return;
        }
        appContext = getApplicationContext();
        activity = this;
        individualTest = IndividualTests.isLaunchedFromTests(this);
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The last argument is false when the screen was opened from the individual-tests list.
        ScrollingActivityStart.reportBuilder.updateTitle(this, R.string.title_network, !individualTest);
        infoWebView = findViewById(R.id.device_information);
        try { infoWebView.setBackgroundColor(Color.TRANSPARENT); } catch (Exception ex) { }
        networkAvailable = DeviceInfo.hasTelephony(activity, appContext);
        // The no-argument Handler binds to the current thread's looper, so both this runnable and
        // the ping display run on the main thread.
        Handler handler = new Handler();
        // This runnable is posted, so its first run comes after onCreate returns, by which time
        // waitingForTelephony is set. It then polls every 1000 ms until READ_PHONE_STATE
        // is granted and reloads the report once. It stops rescheduling when isResumed is false.
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                if (waitingForTelephony) {
                    int phoneStatePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
                    if (phoneStatePermission == PackageManager.PERMISSION_GRANTED) {
                        if (isResumed) {
                            loadReport();
                        }
                        waitingForTelephony = false;
                    } else {
                        if (isResumed) {
                            handler.postDelayed(this, 1000);
                        }
                    }
                }
            }
        }, 0);
        // In individual-test mode no permission is requested, so waitingForTelephony stays false
        // and the polling runnable does nothing.
        if (individualTest) {
            IndividualTests.showBackOnlyButtons(this);
        } else {
            PermissionRequester permissionRequester = new PermissionRequester();
            waitingForTelephony = permissionRequester.requestPermissionsIfNeeded(this, appContext);
        }
        // bluetoothScanning is static and may still be true from an earlier instance, which would
        // make startBluetoothScan return without scanning.
        bluetoothScanning = false;
        startBluetoothScan();
        // Clears any tag seen on an earlier visit, so discovery must be shown again on this
        // screen.
        ScrollingActivityStart.nfcTagSeen = false;
        initNfc();
    }
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        try {
            // The menu is inflated only in English release builds; every other build falls back to
            // the default menu.
            if (!ScrollingActivityStart.debugBuild && ScrollingActivityStart.english) {
                getMenuInflater().inflate(R.menu.menu_scrolling_activity_start, menu);
                return true;
            }
        } catch (Exception ignored) {}
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onNewIntent(Intent intent) {
        try {
            // The arrival of a tag intent is recorded in nfcTagSeen. updateNfcView reads it as
            // "tag seen" and shows the tick on the next poll.
            ScrollingActivityStart.nfcTagSeen = true;
            refreshRequested = true;
        } catch (Exception ignored) {}
    }
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        try {
            if (!ScrollingActivityStart.debugBuild && ScrollingActivityStart.english) {
                // The help page opens only for specific app variants and only for the about item;
                // other items go to the default handling.
                if (ScrollingActivityStart.isAndTest() || ScrollingActivityStart.isAtestPro()) {
                    if (item.getItemId() == R.id.action_about) {
                        AboutStresstest.openHelpPage(this, 2);
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {}
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPause() {
        // The scan and NFC dispatch are stopped before super.onPause, as foreground dispatch
        // requires.
        stopBluetoothScan();
        disableNfcDispatch();
        super.onPause();
    }
    @Override
    public void onResume() {
        // Resets the ping and shared summary state, enables NFC dispatch, reloads the report and
        // redraws the status rows, which may start a ping. It then sets isResumed and starts the
        // 500 ms poll. The poll is posted with no delay, so its first run happens after onResume
        // returns, when isResumed is already true.
        super.onResume();
        gatewayIp = "";
        pingResult = "";
        pingOk = true;
        ScrollingActivityStart.bluetoothScanSummary = "";
        ScrollingActivityStart.nfcDiscoveryStatus = "";
        nfcDispatchEnabled = false;
        enableNfcDispatch();
        loadReport();
        updateStatusViews(networkAvailable);
        isResumed = true;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                if (isResumed) {
                    refreshPingStatus();
                }
                if (isResumed) {
                    handler.postDelayed(this, 500);
                }
            }
        }, 0);
    }

    public void sendMessageNOK(View view) {
        isResumed = false;
        stopBluetoothScan();
        disableNfcDispatch();
        // The three result handlers store 1 for OK, 2 for NOK and 3 for skip in slot 2.
        ScrollingActivityStart.testStatuses[2] = 2;
        // The summary is built after the scan and dispatch are stopped, from the flags as they
        // stand when the button is pressed.
        ScrollingActivityStart.testLabels[2] = buildFailureSummary();
        if (individualTest) {
            finish();
        } else {
            // Outside individual tests, the sequence continues with test 3 instead of finishing.
            startActivity(ScrollingActivityStart.nextTestIntent(this, 3));
        }
    }

    public void sendMessageSkip(View view) {
        isResumed = false;
        stopBluetoothScan();
        disableNfcDispatch();
        ScrollingActivityStart.testStatuses[2] = 3;
        if (individualTest) {
            finish();
        } else {
            startActivity(ScrollingActivityStart.nextTestIntent(this, 3));
        }
    }

    public void sendMessageOK(View view) {
        isResumed = false;
        stopBluetoothScan();
        disableNfcDispatch();
        ScrollingActivityStart.testStatuses[2] = 1;
        if (individualTest) {
            finish();
        } else {
            startActivity(ScrollingActivityStart.nextTestIntent(this, 3));
        }
    }
    /**
     * Resets every result flag, marks the main rows with the refresh icon and hides detail rows,
     * then redraws at once through updateStatusViews. That runs in the same main-thread call, so
     * the rows it redraws replace the refresh icon before any frame. The NFC enabled row keeps its
     * refresh icon until the next poll.
     */
    public void sendMessageRefresh(View view) {
        gatewayIp = "";
        pingResult = "";
        telephonyOk = true;
        wifiOk = true;
        pingOk = true;
        bluetoothEnabledOk = true;
        bluetoothScanOk = true;
        nfcOk = true;
        nfcDiscoveryOk = true;
        showRefreshIcon(R.id.telephony, R.id.telephony_image);
        hideView(R.id.telephony2);
        showRefreshIcon(R.id.wifi, R.id.wifi_image);
        hideView(R.id.wifi_state);
        hideView(R.id.wifi2);
        hideView(R.id.wifi_signal);
        hideView(R.id.wifi_signal2);
        hideView(R.id.device_ip);
        hideView(R.id.gateway_ip);
        hideView(R.id.gateway_ip2);
        showRefreshIcon(R.id.bluetooth_enabled, R.id.bluetooth_enabled_image);
        hideView(R.id.bluetooth_paired);
        hideView(R.id.bluetooth_connected);
        hideView(R.id.bluetooth_scan);
        hideView(R.id.bluetooth_scan_devices);
        showRefreshIcon(R.id.nfc_enabled, R.id.nfc_enabled_image);
        hideView(R.id.nfc_discovery);
        hideView(R.id.nfc_discovery_results);
        loadReport();
        updateStatusViews(networkAvailable);
        // On Android 9 and later a running scan is stopped so startBluetoothScan begins a fresh
        // one; on older versions a running scan is left as it is.
        if (bluetoothScanning && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            stopBluetoothScan();
        }
        startBluetoothScan();
        ScrollingActivityStart.nfcTagSeen = false;
    }
    /**
     * Opens a store page through the market URI scheme; when no installed app handles that scheme,
     * the exception is ignored and nothing opens.
     */
    public void phoneSignalAdClick(View view) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.velrilia.andsignal")));
        } catch (Exception ignored) {}
    }
}
