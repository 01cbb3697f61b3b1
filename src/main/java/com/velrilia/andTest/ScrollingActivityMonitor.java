/*
 * Shows a live overview of CPU load and clock frequencies, memory, internal and external storage,
 * battery, Wi-Fi and up to two cellular registrations, each as text plus a colored progress bar.
 * Three worker threads (CpuPercentPoller, CpuFreqPoller, StorageWatcher) take readings, store them
 * in fields and set a pending flag. Runnables on the UI thread copy those fields into the views
 * and clear the flag, and each worker waits while its flag is set. Cellular readings come from a
 * PhoneStateListener and, on API 29 and later, from requestCellInfoUpdate callbacks: readCellInfo
 * publishes the static primaryCellInfo and secondaryCellInfo and sets cellDataReady, which
 * updateCellularViews consumes once per read. The boolean running is set at the end of onResume
 * and cleared in onPause, onBackPressed and sendMessageBack; clearing it stops every loop.
 */
package com.velrilia.andTest;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.telephony.CellIdentityNr;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.velrilia.andInfo.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

public class ScrollingActivityMonitor extends AppCompatActivity {
    /**
     * Incremented once for each readCellInfo call that publishes a registered primary cell; being
     * static, the count carries over to later instances of the activity in the same process.
     */
    static int cellReadsDone;
    /**
     * Set by readCellInfo when the list holds only placeholder neighbour entries, or when a
     * registered WCDMA cell reports -113 dBm, or -120 dBm with ASU 0, and no SignalStrength came
     * with the call. From then on, refreshCellInfo on API 29 and later drops calls without a
     * SignalStrength and skips requestCellInfoUpdate, so readings come from the signal strength
     * path.
     */
    static boolean skipCellReads;
    /**
     * Handshake between readCellInfo and updateCellularViews. The reader sets it true after
     * publishing the cell states; the view code redraws only while it is true and clears it
     * afterwards. resetChangeTracking also clears it on resume.
     */
    static boolean cellDataReady;
    /**
     * Wall-clock time in milliseconds of the last completed readCellInfo; on API 29 and later it
     * is back-dated by the age of the cell list. Zero means no read has completed yet.
     * refreshCellInfo then reads the first signal strength directly, and readCellInfo fetches the
     * list synchronously on the first bare call.
     */
    public static long lastCellUpdateMs;
    /**
     * Counts updateCellularViews calls made while neither a signal callback nor a read has
     * arrived. The permission text is checked on every fifth call, which is about every five
     * seconds at the one-second tick.
     */
    static int cellPollTick;
    /**
     * Static and true until a resume finds location permission granted. While it stays true, each
     * fast tick checks the permission again and registers the signal listener as soon as
     * permission is granted.
     */
    private static boolean firstResume = true;
    /**
     * Cached by hasLocationPermission; updateCellularViews reads it to choose the permission
     * message when no registered cell is known.
     */
    private static boolean locationGranted;
    /**
     * Static, so the rating dialog is shown at most once per process, even when the activity is
     * created again.
     */
    private static boolean ratingShown;
    /**
     * Set true after every onSignalStrengthsChanged callback and cleared by resetChangeTracking.
     * updateCellularViews draws the cell rows only after at least one callback since the last
     * resume.
     */
    static boolean signalReceived;
    /**
     * Set true whenever a SignalStrength yields an in-range dBm. Once true, readCellInfo returns
     * at once for calls that carry no strength (before API 29) or carry neither a strength nor a
     * list (API 29 and later).
     */
    static boolean signalStrengthValid;
    /**
     * Static so that the button listeners built in showRatingDialog can cancel the dialog they
     * belong to.
     */
    public static Dialog ratingDialog;
    /**
     * True when the last read obtained a non-empty cell list. False selects the signal-strength
     * fallback in readCellInfo and the plain network label in updateCellularViews.
     */
    static boolean cellInfosPresent;
    /**
     * Size of the last non-empty cell list, otherwise 0. A value of two or more makes
     * updateCellularViews report a second SIM row on dual SIM, even when no second registered cell
     * was found.
     */
    static int cellInfoCount;
    /**
     * First registered cell of the last read, or a state built from the signal strength alone when
     * no list was available. Each publish replaces it with a fresh copy, and onResume sets it to
     * null.
     */
    static DeviceInfoState primaryCellInfo;
    /**
     * Second registered cell, present when the last list held at least two registered entries. A
     * read that finds fewer leaves the previous value in place.
     */
    static DeviceInfoState secondaryCellInfo;
    /**
     * Wi-Fi reading from DeviceInfo.getWifiInfo, refreshed on every second fast tick and drawn
     * with its own change threshold.
     */
    TestResult wifiInfo;
    /**
     * Filled by CpuPercentPoller from DeviceInfo.computeCpuPercents. Index 0 is the total load
     * shown in the CPU row; indexes from 1 upward are listed per core in the details text.
     */
    int[] cpuPercents;
    /**
     * Five process slots, created in onCreate for the isAndTest and isAtestPro flavors. They are
     * handed to DeviceInfo.readTopProcesses, whose returned array is kept. The details text lists
     * each slot whose cpuUsage is above 5.
     */
    PermissionRecord[] processInfos;
    Context appContext;
    Activity activity;
    /**
     * Latest counter snapshots per core, compared with prevCpuSnapshots to compute the load over
     * the interval between two reads.
     */
    CounterSnapshot[] cpuSnapshots;
    /**
     * Baseline for the next load computation. CpuPercentPoller moves the latest snapshots here
     * only after a computation succeeds.
     */
    CounterSnapshot[] prevCpuSnapshots;
    /**
     * Memory reading from DeviceInfo.getMemoryInfo, taken on every fast tick; its used, total,
     * percent and valid fields drive the memory row.
     */
    LocationState memoryInfo;
    /**
     * Internal storage reading, written by StorageWatcher on its own thread and drawn by the fast
     * updater once storageUpdatePending is true.
     */
    StorageInfo storageInfo;
    /**
     * External storage reading. The first invalid value hides the external row and, through
     * externalStorageVisible, stops further reads.
     */
    StorageInfo externalStorageInfo;
    /**
     * Battery reading from DeviceInfo.getBatteryInfo, refreshed on every second fast tick; its
     * healthCode selects the bar color.
     */
    TestConfig batteryInfo;
    /**
     * Obtained when the listener is registered. It is passed to the listener's reads and used to
     * unregister in onPause, onBackPressed and onDestroy.
     */
    TelephonyManager telephonyManager;
    /**
     * Non-null once a listener has been registered; the lifecycle methods check it before calling
     * listen with LISTEN_NONE.
     */
    ScrollingActivityMonitor.CellStateListener cellListener;

    //--- UI References ---------------------------------------------------\\
    Button onlineInstructionsButton;
    Button systemBackButton;
    ImageView cpuIcon;
    ImageView memoryIcon;
    ImageView storageIcon;
    ImageView storageExtIcon;
    TextView cpuFreqText;
    TextView cpuHeading;
    TextView memoryHeading;
    TextView storageHeading;
    TextView storageExtHeading;
    TextView batteryText;
    TextView wifiText;
    TextView cellular0Text;
    TextView cellularText;
    TextView cellular2Text;
    TextView simsHeading;
    TextView storageCleanupText;
    TextView cellularSignalText;
    TextView cellularSignal2Text;
    TextView wifiSignalText;
    ProgressBar cpuBar;
    ProgressBar memoryBar;
    ProgressBar storageBar;
    ProgressBar storageExtBar;
    ProgressBar batteryBar;
    ProgressBar wifiBar;
    ProgressBar cellularBar;
    ProgressBar cellular2Bar;
    ImageView cpuActions;
    ImageView memoryActions;
    ImageView storageActions;
    ImageView storageExtActions;
    ImageView batteryActions;
    ImageView wifiActions;
    ImageView cellularActions0;
    ImageView cellularActions;
    ImageView cellularActions2;
    /**
     * Hidden by the fast updater when the first external storage reading is invalid.
     */
    LinearLayout storageExtGroup;
    /**
     * Second SIM row. bindViews hides it, and updateCellularViews shows it when a second
     * registered cell exists or, on dual SIM, when the list holds two or more cells.
     */
    LinearLayout cellularGroup2;

    //--- Timing and State -----------------------------------------------\\
    Handler fastHandler;
    /**
     * Both handlers are created on the UI thread in onResume, so both runnables run there.
     * slowHandler posts only the first slow pass.
     */
    Handler slowHandler;
    /**
     * Once-per-tick update of the memory, storage, battery, SIM, cellular and Wi-Fi rows.
     */
    Runnable fastUpdater;
    /**
     * Update of the CPU load row, the details text and the per-core frequency rows.
     */
    Runnable slowUpdater;
    /**
     * Gate for every loop. Runnables return without reposting and worker threads exit once it is
     * false.
     */
    boolean running = false;
    /**
     * Counts fast-updater passes; the modulo checks on it space out the slower readings and the
     * periodic forced redraws.
     */
    int tick = 0;
    /**
     * Network details rebuilt on every tenth tick and refreshed on the other even ticks.
     */
    TelephonyInfo cellularDetails = null;
    /**
     * SIM details, built in the same rhythm as cellularDetails; its dualSim flag numbers the cell
     * rows.
     */
    SimInfo simInfo = null;
    /**
     * Cleared when the first external reading is invalid. StorageWatcher then reads only internal
     * storage.
     */
    boolean externalStorageVisible = true;
    /**
     * Set by CpuPercentPoller after publishing cpuPercentNow and cpuPercents. The poller waits
     * while it is true, and the slow updater clears it after drawing, so each reading is drawn at
     * most once.
     */
    boolean cpuPercentPending = false;
    /**
     * Same handshake for CpuFreqPoller and cpuFreqNow.
     */
    boolean cpuFreqPending = false;
    /**
     * Same handshake for StorageWatcher and the storage fields, consumed by the fast updater.
     */
    boolean storageUpdatePending = false;
    /**
     * Nesting counter that makes readCellInfo return at once while another read is in progress.
     */
    int cellReadDepth = 0;
    /**
     * True when DeviceInfo.isCpuUsageRestricted reports true. startWorkers then does not start
     * CpuPercentPoller, and cpu_actions_click does nothing.
     */
    boolean cpuHidden = false;
    /**
     * Set when the core count cannot be read, or in onCreate when the frequency panel is not used.
     * Either way CpuFreqPoller is not started.
     */
    boolean cpuInfoBroken = false;

    //--- CPU Frequencies ------------------------------------------------\\
    final int maxCpus = 16;
    /**
     * Latest total load from CpuPercentPoller, and the value last drawn; the slow updater redraws
     * only when they differ by more than 4 points.
     */
    int cpuPercentNow = 0;
    int cpuPercentShown = 0;
    /**
     * Per-core frequency in MHz from CpuFreqPoller. -99999 marks a core whose frequency could not
     * be derived; it is drawn as unknown.
     */
    int[] cpuFreqNow = new int[maxCpus];
    /**
     * Values last drawn. CpuFreqPoller sets each to -99999 when it starts, so the first pass
     * redraws every core label.
     */
    int[] cpuFreqShown = new int[maxCpus];
    /**
     * Per-core maximum frequencies, copied from CpuInfo.maxFreqs by loadCpuState and used as bar
     * maxima in prepareBar.
     */
    int[] cpuMaxFreqs = new int[maxCpus];
    /**
     * Minimum frequencies. loadCpuState counts a core as readable only when both its minimum and
     * its maximum are positive.
     */
    int[] cpuMinFreqs = new int[maxCpus];
    /**
     * CPU model line from DeviceInfo.cpuInfoLines[4] with <br> tags removed; replaced with an
     * unknown-frequency line when loading fails.
     */
    String cpuModelName = "";
    /**
     * Set by CpuFreqPoller once loadCpuState has run, whether it succeeded or not; the slow
     * updater builds the frequency views only after that.
     */
    boolean cpuInfoReady = false;
    /**
     * Set together with cpuInfoReady when loadCpuState fails. The slow updater then shows an
     * unknown clock frequency line instead of the per-core views.
     */
    boolean cpuInfoFailed = false;
    /**
     * Cleared at the start of each CpuFreqPoller run and set once the slow updater has bound the
     * per-core views, so the labels are built once per run.
     */
    boolean cpuLabelsBuilt = false;

    /**
     * Values last drawn for each row. The fast updater redraws a row only when a new value moves
     * past that row's threshold or a periodic tick falls due; resetChangeTracking zeroes them so
     * the first tick after a resume redraws every row.
     */
    double lastMemoryUsed = 0;
    double lastStorageUsed = 0;
    int lastWifiSignal = 0;
    float lastBatteryLevel = 0;
    /**
     * Color pairs for setBarColorIfChanged: the new color is computed, compared with the previous
     * one and then copied into it. None of the color helpers returns 0, so the first comparison
     * after a reset always tints the bar.
     */
    int cpuColorPrev = 0;
    int cpuColorNew = 0;
    int memColorPrev = 0;
    int memColorNew = 0;
    int storageColorPrev = 0;
    int storageColorNew = 0;
    int batteryColorPrev = 0;
    int batteryColorNew = 0;
    int wifiColorPrev = 0;
    int wifiColorNew = 0;
    /**
     * SIM heading text last written; updateSimText sets the view only when the new text differs.
     */
    String lastSimText = "";
    /**
     * Whether the storage cleanup hint is shown. It lets the hint be hidden once when usage drops
     * back to 80 percent or less.
     */
    boolean cleanupVisible = true;
    /**
     * Cleared when the first invalid external reading hides that row, so the hiding happens only
     * once.
     */
    boolean externalStorageUnknown = true;

    CpuInfo cpuInfo = new CpuInfo();
    /**
     * Parallel arrays indexed by core 0 to 9, holding the groups, labels and bars found through
     * cpuGroupIds, cpuFreqLabelIds and cpuFreqBarIds. They are filled when the slow updater first
     * builds the frequency views.
     */
    LinearLayout[] cpuGroups = new LinearLayout[10];
    TextView[] cpuFreqLabels = new TextView[10];
    ProgressBar[] cpuFreqBars = new ProgressBar[10];
    /**
     * Set in onCreate from the chosen layout before bindViews runs. False leaves every action icon
     * field null, so each use of those fields checks for null.
     */
    boolean hasActionIcons = true;
    int[] cpuGroupIds = new int[] {
       R.id.cpu_freq_group0, R.id.cpu_freq_group1, R.id.cpu_freq_group2,
       R.id.cpu_freq_group3, R.id.cpu_freq_group4, R.id.cpu_freq_group5,
       R.id.cpu_freq_group6, R.id.cpu_freq_group7, R.id.cpu_freq_group8,
       R.id.cpu_freq_group9
    };
    int[] cpuFreqBarIds = new int[] {
       R.id.cpu_freq0, R.id.cpu_freq1, R.id.cpu_freq2,
       R.id.cpu_freq3, R.id.cpu_freq4, R.id.cpu_freq5,
       R.id.cpu_freq6, R.id.cpu_freq7, R.id.cpu_freq8,
       R.id.cpu_freq9
    };
    int[] cpuFreqLabelIds = new int[] {
       R.id.cpu_freq_text0, R.id.cpu_freq_text1, R.id.cpu_freq_text2,
       R.id.cpu_freq_text3, R.id.cpu_freq_text4, R.id.cpu_freq_text5,
       R.id.cpu_freq_text6, R.id.cpu_freq_text7, R.id.cpu_freq_text8,
       R.id.cpu_freq_text9
    };

    /**
     * Display height flags set by bindViews from the pixel size of the default display: up to
     * 1280, up to 1100 and up to 800 pixels. A smaller height sets each larger flag as well.
     */
    boolean heightUpTo1280 = false;
    boolean midScreen = false;
    boolean shortScreen = false;
    /**
     * False when DeviceInfo.hasTelephony reports none. The cellular groups are then hidden, and
     * updateSimText and updateCellularViews draw nothing.
     */
    boolean cellularSupported = true;
    /**
     * Toggled by cpu_actions_click. While true, the slow updater writes per-core loads and busy
     * processes into the details text, and CpuPercentPoller samples the process list.
     */
    boolean cpuDetailsShown = false;
    /**
     * Toggled by cpu_actions_click_icon to show or hide the per-core frequency groups together
     * with the model line.
     */
    boolean cpuFreqsShown = false;
    /**
     * Resource strings cached in onCreate for the frequency labels that are rebuilt on every slow
     * pass.
     */
    private String cpuLabel = "";
    private String mhzLabel = "";
    private String stoppedLabel = "";
    /**
     * Created by initRatingPrompt for the isAndInfo flavor only; showRatingDialog reads its
     * showRatePrompt flag.
     */
    RatingPrompt ratingPrompt = null;
    /**
     * Records that the permission warning was written here, so it is removed only while the row
     * still holds it after permission is granted.
     */
    private boolean locationWarningShown = false;

    /**
     * Maps a 0 to 4 level to a bar color: 2, 3 and 4 give green, 1 the intermediate color -41964,
     * 0 red, and any other value, such as Integer.MAX_VALUE from an invalid reading, light gray.
     * Example: a cell state with level 1 draws its bar in -41964.
     */
    private int signalColor(int s, int state) {
        if (state == 4 || state == 3 || state == 2) {
            return Color.GREEN;
        } else if (state == 1) {
            return -41964;
        } else if (state == 0) {
            return Color.RED;
        } else {
            return Color.LTGRAY;
        }
    }

    /**
     * Combines the CDMA and EVDO levels for a non-GSM SignalStrength. When one of them is 0 the
     * other is returned; otherwise the lower one is. Example: CDMA 3 and EVDO 2 give 2, and CDMA 0
     * with EVDO 2 also gives 2. Any exception leaves the result at 0.
     */
    private int legacyLevel(SignalStrength ss) {
        int result = 0;
        try {
            int cdmaRating = cdmaLevel(ss);
            int evdoRating = evdoLevel(ss);
            if (evdoRating == 0) {
                result = cdmaLevel(ss);
            } else if (cdmaRating == 0) {
                result = evdoLevel(ss);
            } else {
                result = cdmaRating < evdoRating ? cdmaRating : evdoRating;
            }
        } catch (Exception ex) { }
        return result;
    }

    /**
     * Derives a GSM dBm from the registered SignalStrength to replace the dBm reported in the cell
     * list, or returns Integer.MAX_VALUE to keep the list value. The list value is kept when ss is
     * null or not GSM, when the ASU is 99 or outside 0 to 31, or when the derived dBm lies within
     * 10 dB of a prevDbm above -113. Example: ASU 20 gives 20 * 2 - 113 = -73. With prevDbm -80
     * the gap is 7, so MAX_VALUE is returned; with prevDbm -95 the gap is 22, so -73 is returned.
     */
    private int adjustedDbm(SignalStrength ssRegistered, int prevDbm) {
        int result = Integer.MAX_VALUE;
        if (ssRegistered != null) {
            try {
                if (ssRegistered.isGsm()) {
                    int gsmLevel = ssRegistered.getGsmSignalStrength();
                    int gsmDbm;
                    // ASU 0 gets a dBm parsed from the text form of the signal strength instead.
                    // On API 29 and later it is the number after the equals sign in the first
                    // token containing rsrp=-; earlier it is the tenth space-separated token. A
                    // failed parse leaves MAX_VALUE.
                    if (gsmLevel == 0) {
                        String[] ssParts = ssRegistered.toString().split(" ");
                        gsmDbm = Integer.MAX_VALUE;
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                for (int iss1 = 0; iss1 < ssParts.length; iss1++) {
                                    if (ssParts[iss1].toLowerCase().contains("rsrp=-")) {
                                        gsmDbm = Integer.parseInt(ssParts[iss1].split("=")[1]);
                                        break;
                                    }
                                }
                            } else {
                                gsmDbm = Integer.parseInt(ssParts[9]);
                            }
                        } catch (Exception ex4) { }
                        // A parsed value outside -113 exclusive to -51 inclusive falls back to the
                        // ASU value, here -113. That fallback is also rejected when it lies within
                        // 10 dB of a prevDbm above -113, or when prevDbm lies in the valid range,
                        // so a valid list value is not replaced with the floor.
                        if (gsmDbm <= -113 || gsmDbm > -51) {
                            int asuDbm = gsmLevel * 2 - 113;
                            if (Math.abs(asuDbm - prevDbm) <= 10 && Math.abs(prevDbm - asuDbm) <= 10 && prevDbm > -113
                                    || asuDbm == -113 && prevDbm > -113 && prevDbm <= -51) {
                                return result;
                            }
                            return asuDbm;
                        }
                        // A parsed in-range value still gives way to the list value when the two
                        // are within 10 dB of each other.
                        if (Math.abs(gsmDbm - prevDbm) <= 10 && Math.abs(prevDbm - gsmDbm) <= 10 && prevDbm > -113) {
                            return result;
                        }
                    } else {
                        if (gsmLevel == 99 || gsmLevel < 0 || gsmLevel > 31) {
                            return result;
                        }
                        gsmDbm = gsmLevel * 2 - 113;
                        if (Math.abs(gsmDbm - prevDbm) <= 10 && Math.abs(prevDbm - gsmDbm) <= 10 && prevDbm > -113) {
                            return result;
                        }
                    }
                    result = gsmDbm;
                }
            } catch (Exception ex) { }
        }
        return result;
    }

    /**
     * Removes every literal <br> tag. A null argument makes replaceAll throw; that is swallowed,
     * so null comes back unchanged.
     */
    public static String stripBreaks(String text) {
        try {
            text = text.replaceAll("<br>", "");
        } catch (Exception ex) { }
        return text;
    }

    /**
     * Opens the store details page of this app's own package through a market: URI. Any failure to
     * start it, such as no handler for the scheme, is swallowed. The result arrives in
     * onActivityResult, which ignores it.
     */
    public static void openMarketPage(Activity a, Context appContext) {
        try {
            a.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appContext.getPackageName())), 0);
        } catch (Exception ex) { }
    }

    //--- Progress Bar Management ------------------------------------------\\

    private void setBarColor(ProgressBar bar, int value, int color) {
        // Sets the progress and recolors on every call. From Lollipop on the bar is tinted
        // directly. Before that only red, -41964 and green have matching drawables; any other
        // color, light gray included, returns early and leaves the previous drawable in place.
        bar.setProgress(Math.round(value));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bar.setProgressTintList(ColorStateList.valueOf(color));
        } else {
            Resources res = getResources();
            int rid = 0;
            if (color == Color.RED) {
                rid = R.drawable.pb_red;
            } else if (color == -41964) {
                rid = R.drawable.pb_orange;
            } else if (color == Color.GREEN) {
                rid = R.drawable.pb_green;
            } else {
                return;
            }
            bar.setProgressDrawable(res.getDrawable(rid));
        }
    }

    private void setBarColorIfChanged(ProgressBar bar, int value, int newColor, int prevColor) {
        // Same coloring as setBarColor, but the recolor is skipped when newColor equals prevColor,
        // so an unchanged color does not rebuild the tint or drawable on every tick. The progress
        // is set either way. Callers copy newColor into their prev field after the call.
        bar.setProgress(Math.round(value));
        if (newColor == prevColor) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bar.setProgressTintList(ColorStateList.valueOf(newColor));
        } else {
            Resources res = getResources();
            int rid = 0;
            if (newColor == Color.RED) {
                rid = R.drawable.pb_red;
            } else if (newColor == -41964) {
                rid = R.drawable.pb_orange;
            } else if (newColor == Color.GREEN) {
                rid = R.drawable.pb_green;
            } else {
                return;
            }
            bar.setProgressDrawable(res.getDrawable(rid));
        }
    }

    /**
     * Redraws both SIM rows only after readCellInfo has finished (cellDataReady true). The flag is
     * cleared at the end, so each cell read is drawn once.
     */
    private void updateCellularViews(boolean sim1) {
        // Cell rows are drawn only when the signal listener has fired since the last resume and
        // readCellInfo has published since the last draw. A device without telephony skips
        // everything.
        if (cellularSupported && signalReceived && cellDataReady) {
            try {
                if (primaryCellInfo != null && primaryCellInfo.valid) {
                    String cells = "";
                    // cellsDetected is -1 when readCellInfo built the state from the signal
                    // strength alone, with no list to count, so only the registered count is
                    // shown. Example: 5 detected and 1 registered shows two lines on a tall
                    // screen; on a screen up to 1280 pixels high the registered count goes in
                    // brackets on the same line.
                    if (primaryCellInfo.cellsDetected != -1) {
                        cells += String.format("%s: %d", getString(R.string.cellular_cell_towers_detected), primaryCellInfo.cellsDetected);
                        // heightUpTo1280 is set for heights of 1280 px or less. It
                        // selects the one-line format.
                        if (heightUpTo1280) {
                            cells += String.format(" (%s: %d)", getString(R.string.cellular_cell_towers_registered), primaryCellInfo.cellsRegistered);
                        } else {
                            cells += String.format("\n%s: %d", getString(R.string.cellular_cell_towers_registered_with), primaryCellInfo.cellsRegistered);
                        }
                    } else {
                        cells += String.format("%s: %d", getString(R.string.cellular_cell_towers_registered_with), primaryCellInfo.cellsRegistered);
                    }
                    cellular0Text.setText(cells);
                }
            } catch (Exception ex5) { }
            String networkLabel = "";
            int activeNetworkType = 0;
            try {
                // The combined codes -777 and -778 from getActiveNetworkType blank the network
                // label, so the row then shows the operator name alone.
                activeNetworkType = DeviceInfo.getActiveNetworkType(activity, telephonyManager);
                if (primaryCellInfo != null && primaryCellInfo.valid) {
                    networkLabel = primaryCellInfo.networkName;
                    if (activeNetworkType == -777 || activeNetworkType == -778) {
                        networkLabel = "";
                    }
                }
            } catch (Exception ex2) { }
            try {
                cellularSignalText.setVisibility(View.VISIBLE);
                if (primaryCellInfo != null && primaryCellInfo.valid) {
                    cellularText.setTextColor(Color.LTGRAY);
                    // With a cell list the row combines the operator and the network type,
                    // dropping whichever is empty. Without a list, on the signal-strength
                    // fallback, only the network type is shown.
                    if (cellInfosPresent) {
                        if (primaryCellInfo.operatorName.length() > 0) {
                            if (networkLabel.length() > 0) {
                                cellularText.setText(String.format("%s: %s, %s", getString(R.string.hardware_cellular_cell), primaryCellInfo.operatorName, networkLabel));
                            } else {
                                cellularText.setText(String.format("%s: %s", getString(R.string.hardware_cellular_cell), primaryCellInfo.operatorName));
                            }
                        } else {
                            if (networkLabel.length() > 0) {
                                cellularText.setText(String.format("%s: %s", getString(R.string.hardware_cellular_cell), networkLabel));
                            } else {
                                cellularText.setText("");
                            }
                        }
                    } else {
                        if (networkLabel.length() > 0) {
                            cellularText.setText(String.format("%s: %s", getString(R.string.hardware_cellular_cell), networkLabel));
                        } else {
                            cellularText.setText("");
                        }
                    }
                    // The bar length comes from the state's percent, and its color from the 0 to 4
                    // level through signalColor.
                    if (primaryCellInfo.signalValid) {
                        cellularSignalText.setText(String.format("%s: %s", getString(R.string.signal), primaryCellInfo.signalText));
                        cellularBar.setVisibility(View.VISIBLE);
                        setBarColor(cellularBar, primaryCellInfo.percent, signalColor(primaryCellInfo.percent, primaryCellInfo.level));
                    } else {
                        cellularSignalText.setText(getString(R.string.signal) + ": " + getString(R.string.unknown));
                        // Without a valid signal the bar is hidden until a valid signal shows it
                        // again.
                        cellularBar.setVisibility(View.GONE);
                    }
                } else {
                    // No valid primary cell leaves three possible messages, checked in this order:
                    // missing location permission, missing cell list, and a list that has no
                    // registered cell.
                    if (!locationGranted) {
                        String appName = getString(R.string.app_name_new);
                        if (ScrollingActivityStart.isAndInfo()) {
                            appName = getString(R.string.app_name_andinfo_new);
                        } else if (ScrollingActivityStart.isAtestPro()) {
                            appName = getString(R.string.app_name_atestpro);
                        }
                        cellularText.setTextColor(Color.LTGRAY);
                        cellularText.setText(appName + " " + getString(R.string.permission_cell_info1));
                        cellularSignalText.setText(R.string.permission_cell_info2);
                    } else if (!cellInfosPresent) {
                        cellularText.setTextColor(Color.LTGRAY);
                        cellularText.setText(getString(R.string.signal) + ": " + getString(R.string.unknown));
                        cellularSignalText.setText("");
                    } else {
                        // Cells are listed but none is registered. The sim1 argument, which the
                        // fast updater passes as the dual-SIM flag, numbers the row as 1. Before
                        // API 23 the text says unknown instead of not registered. The signal line
                        // is hidden and the bar set to 0 in light gray.
                        cellularText.setTextColor(Color.RED);
                        if (sim1) {
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                cellularText.setText(getString(R.string.signal) + " 1: " + getString(R.string.unknown));
                            } else {
                                cellularText.setText(getString(R.string.signal) + " 1: " + getString(R.string.not_registered_with_cell));
                            }
                        } else {
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                cellularText.setText(getString(R.string.signal) + ": " + getString(R.string.unknown));
                            } else {
                                cellularText.setText(getString(R.string.signal) + ": " + getString(R.string.not_registered_with_cell));
                            }
                        }
                        cellularSignalText.setVisibility(View.GONE);
                        cellularSignalText.setText("");
                        setBarColor(cellularBar, 0, Color.LTGRAY);
                    }
                }
            } catch (Exception ex3) { }
            // The second row repeats the first row's label logic for secondaryCellInfo and reuses
            // the activeNetworkType read above.
            String networkLabel2 = "";
            try {
                if (secondaryCellInfo != null && secondaryCellInfo.valid) {
                    networkLabel2 = secondaryCellInfo.networkName;
                    if (activeNetworkType == -777 || activeNetworkType == -778) {
                        networkLabel2 = "";
                    }
                }
            } catch (Exception ex4) { }
            try {
                cellularSignal2Text.setVisibility(View.VISIBLE);
                if (secondaryCellInfo != null && secondaryCellInfo.valid) {
                    cellularGroup2.setVisibility(View.VISIBLE);
                    cellular2Text.setTextColor(Color.LTGRAY);
                    if (secondaryCellInfo.operatorName.length() > 0) {
                        if (networkLabel2.length() > 0) {
                            cellular2Text.setText(String.format("%s: %s, %s", getString(R.string.hardware_cellular_cell), secondaryCellInfo.operatorName, networkLabel2));
                        } else {
                            cellular2Text.setText(String.format("%s: %s", getString(R.string.hardware_cellular_cell), secondaryCellInfo.operatorName));
                        }
                    } else {
                        if (networkLabel2.length() > 0) {
                            cellular2Text.setText(String.format("%s: %s", getString(R.string.hardware_cellular_cell), networkLabel2));
                        } else {
                            cellular2Text.setText("");
                        }
                    }
                    if (secondaryCellInfo.signalValid) {
                        cellularSignal2Text.setText(String.format("%s: %s", getString(R.string.signal), secondaryCellInfo.signalText));
                        cellular2Bar.setVisibility(View.VISIBLE);
                        setBarColor(cellular2Bar, secondaryCellInfo.percent, signalColor(secondaryCellInfo.percent, secondaryCellInfo.level));
                    } else {
                        cellularSignal2Text.setText(getString(R.string.signal) + ": " + getString(R.string.unknown));
                        cellular2Bar.setVisibility(View.GONE);
                    }
                } else if (cellInfosPresent && cellInfoCount >= 2) {
                    if (sim1) {
                        cellularGroup2.setVisibility(View.VISIBLE);
                        cellular2Text.setTextColor(Color.RED);
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            cellular2Text.setText(getString(R.string.signal) + " 2: " + getString(R.string.unknown));
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Build.MANUFACTURER.toLowerCase().contains("sony")) {
                            cellular2Text.setText(getString(R.string.signal) + " 2: " + getString(R.string.unknown));
                        } else {
                            cellular2Text.setText(getString(R.string.signal) + " 2: " + getString(R.string.not_registered_with_cell));
                        }
                        cellularSignal2Text.setVisibility(View.GONE);
                        cellularSignal2Text.setText("");
                        setBarColor(cellular2Bar, 0, Color.LTGRAY);
                    } else {
                        cellularGroup2.setVisibility(View.GONE);
                    }
                } else {
                    // No list, or fewer than two cells: the second row shows unknown text, and its
                    // visibility is left as it was.
                    cellular2Text.setTextColor(Color.LTGRAY);
                    cellular2Text.setText(getString(R.string.signal) + ": " + getString(R.string.unknown));
                    cellularSignal2Text.setText("");
                }
            } catch (Exception ex7) { }
        } else if (cellularSupported && !signalReceived && !cellDataReady) {
            // Still waiting for the first signal callback and read. Every fifth call checks fine
            // location permission. Without it the first row shows the warning; once it is granted
            // the warning is cleared, but only if this method wrote it and the row still holds it.
            try {
                if (cellPollTick % 5 == 0) {
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        cellularText.setText(getString(R.string.location_permission_not_granted));
                        locationWarningShown = true;
                    } else if (locationWarningShown && cellularText.getText().toString().contains(getString(R.string.location_permission_not_granted))) {
                        cellularText.setText("");
                        locationWarningShown = false;
                    }
                }
                cellPollTick++;
            } catch (Exception ex5) { }
        }
        cellDataReady = false;
    }

    /**
     * Below API 23 there are no runtime permissions, so fine location counts as granted. The
     * result is also stored in the static locationGranted for updateCellularViews.
     */
    private boolean hasLocationPermission(Activity a) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            locationGranted = true;
            return true;
        }
        if (ActivityCompat.checkSelfPermission(a, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationGranted = true;
            return true;
        }
        locationGranted = false;
        return false;
    }

    /**
     * Same level-to-color mapping as signalColor, used for the Wi-Fi bar: levels 2 to 4 give
     * green, 1 gives -41964, 0 gives red, and any other value light gray.
     */
    private int levelColor(int s, int state) {
        if (state == 4 || state == 3 || state == 2) {
            return Color.GREEN;
        } else if (state == 1) {
            return -41964;
        } else if (state == 0) {
            return Color.RED;
        } else {
            return Color.LTGRAY;
        }
    }

    /**
     * Color for a cell state from its 0 to 4 level: 3 and 4 give green, 2 gives the intermediate
     * color -41964, and 0 and 1 give red, one step stricter than signalColor. A level outside 0 to
     * 4 falls back to dbmColor. Example: type 1 with level 7 at -110 dBm goes to dbmColor, where
     * -110 is below -105 but not below -115, giving -41964.
     */
    private int levelColorFor(int type, int dbm, int level) {
        if (level < 0 || level > 4) {
            return dbmColor(type, dbm);
        }
        if (level >= 3) {
            return Color.GREEN;
        } else if (level >= 2) {
            return -41964;
        } else {
            return Color.RED;
        }
    }

    /**
     * CDMA level from two ladders, one over the CDMA dBm and one over Ec/Io, returning the lower
     * of the two. Example: -80 dBm rates 3 and Ec/Io -120 rates 2, so the level is 2. Any
     * exception yields 0.
     */
    private int cdmaLevel(SignalStrength ss) {
        try {
            int cdmaDbm = ss.getCdmaDbm();
            int cdmaEcio = ss.getCdmaEcio();
            int levelDbm;
            int levelEcio;
            if (cdmaDbm >= -75) {
                levelDbm = 4;
            } else if (cdmaDbm >= -85) {
                levelDbm = 3;
            } else if (cdmaDbm >= -95) {
                levelDbm = 2;
            } else if (cdmaDbm >= -100) {
                levelDbm = 1;
            } else {
                levelDbm = 0;
            }
            if (cdmaEcio >= -90) {
                levelEcio = 4;
            } else if (cdmaEcio >= -110) {
                levelEcio = 3;
            } else if (cdmaEcio >= -130) {
                levelEcio = 2;
            } else if (cdmaEcio >= -150) {
                levelEcio = 1;
            } else {
                levelEcio = 0;
            }
            return levelDbm < levelEcio ? levelDbm : levelEcio;
        } catch (Exception ex1) { }
        return 0;
    }

    /**
     * GSM level from the ASU value. Positive values other than 99 use a fixed ladder: 2 or less
     * gives 0, 12 or more gives 4, 8 to 11 gives 3, 5 to 7 gives 2, and 3 or 4 gives 1; for
     * example ASU 9 gives 3. ASU 99, and from Ice Cream Sandwich on ASU 0 or below, ask
     * SignalStrength by reflection for getNrLevel, getLteLevel or getGsmLevel, chosen by the
     * current network type. A failed reflective call gives 0.
     */
    private int gsmLevel(TelephonyManager tm, SignalStrength ss) {
        try {
            int asu = ss.getGsmSignalStrength();
            if (asu > 0) {
                if (asu == 99) {
                    try {
                        int nt = tm.getNetworkType();
                        if (nt == TelephonyManager.NETWORK_TYPE_NR) {
                            return (Integer) SignalStrength.class.getMethod("getNrLevel").invoke(ss);
                        }
                        if (nt == TelephonyManager.NETWORK_TYPE_LTE) {
                            return (Integer) SignalStrength.class.getMethod("getLteLevel").invoke(ss);
                        }
                        return (Integer) SignalStrength.class.getMethod("getGsmLevel").invoke(ss);
                    } catch (Throwable ex1) {
                        return 0;
                    }
                }
                if (asu <= 2) {
                    return 0;
                } else if (asu >= 12) {
                    return 4;
                } else if (asu >= 8) {
                    return 3;
                } else if (asu >= 5) {
                    return 2;
                } else {
                    return 1;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                try {
                    int nt = tm.getNetworkType();
                    if (nt == TelephonyManager.NETWORK_TYPE_NR) {
                        return (Integer) SignalStrength.class.getMethod("getNrLevel").invoke(ss);
                    }
                    if (nt == TelephonyManager.NETWORK_TYPE_LTE) {
                        return (Integer) SignalStrength.class.getMethod("getLteLevel").invoke(ss);
                    }
                    return (Integer) SignalStrength.class.getMethod("getGsmLevel").invoke(ss);
                } catch (Throwable ex1) {
                    return 0;
                }
            }
            return 0;
        } catch (Exception ex) { }
        return 0;
    }

    /**
     * Battery bar color from the charge percent and a health code. Codes 1 and 2 use the charge:
     * 25 percent or more gives green, 10 to 24 gives -41964, and below 10 gives red; for example
     * 18 percent gives -41964. Codes 3 to 7 give red whatever the charge, and any other code gives
     * light gray.
     */
    private int batteryColor(int perc, int state) {
        if (state == 1 || state == 2) {
            if (perc >= 25) {
                return Color.GREEN;
            } else if (perc >= 10) {
                return -41964;
            } else {
                return Color.RED;
            }
        }
        if (state == 7 || state == 6 || state == 5 || state == 4 || state == 3) {
            return Color.RED;
        }
        return Color.LTGRAY;
    }

    /**
     * EVDO level from a dBm ladder and an SNR ladder, returning the lower of the two. Example: -70
     * dBm rates 3 and SNR 4 rates 2, giving 2. Any exception yields 0.
     */
    private int evdoLevel(SignalStrength ss) {
        try {
            int evdoDbm = ss.getEvdoDbm();
            int evdoSnr = ss.getEvdoSnr();
            int levelEvdoDbm;
            int levelEvdoSnr;
            if (evdoDbm >= -65) {
                levelEvdoDbm = 4;
            } else if (evdoDbm >= -75) {
                levelEvdoDbm = 3;
            } else if (evdoDbm >= -90) {
                levelEvdoDbm = 2;
            } else if (evdoDbm >= -105) {
                levelEvdoDbm = 1;
            } else {
                levelEvdoDbm = 0;
            }
            if (evdoSnr >= 7) {
                levelEvdoSnr = 4;
            } else if (evdoSnr >= 5) {
                levelEvdoSnr = 3;
            } else if (evdoSnr >= 3) {
                levelEvdoSnr = 2;
            } else if (evdoSnr >= 1) {
                levelEvdoSnr = 1;
            } else {
                levelEvdoSnr = 0;
            }
            return levelEvdoDbm < levelEvdoSnr ? levelEvdoDbm : levelEvdoSnr;
        } catch (Exception ex1) { }
        return 0;
    }

    // Maps a dBm value to a 0-4 level for the given cell type
    // (1 LTE, 2 GSM, 3 CDMA, 4 WCDMA, 5 TDSCDMA, 6 NR)
    private int cellLevel(int type, int dbm) {
        // For NR, TDSCDMA and LTE, the unset value Integer.MAX_VALUE gives level 0; any other
        // value below the lowest threshold gives 1, not 0.
        if (type == 6) {
            if (dbm == Integer.MAX_VALUE) {
                return 0;
            }
            if (dbm >= -95) {
                return 4;
            }
            if (dbm >= -105) {
                return 3;
            }
            if (dbm >= -115) {
                return 2;
            }
            return 1;
        } else if (type == 5) {
            if (dbm == Integer.MAX_VALUE) {
                return 0;
            }
            if (dbm >= -49) {
                return 4;
            }
            if (dbm >= -73) {
                return 3;
            }
            if (dbm >= -97) {
                return 2;
            }
            return 1;
        } else if (type == 1) {
            if (dbm == Integer.MAX_VALUE) {
                return 0;
            }
            if (dbm >= -95) {
                return 4;
            }
            if (dbm >= -105) {
                return 3;
            }
            if (dbm >= -115) {
                return 2;
            }
            return 1;
        } else if (type == 2) {
            // GSM converts the dBm back to ASU as (dBm + 113) / 2, truncated. Example: -80 dBm
            // gives 16.5, truncated to 16, so level 4; -105 dBm gives 4, so level 1.
            // Integer.MAX_VALUE wraps to a large negative sum here and lands in the level 0
            // branch.
            int asu = (int) ((dbm + 113) / 2.0F);
            if (asu <= 2 || asu == 99) {
                return 0;
            }
            if (asu >= 12) {
                return 4;
            }
            if (asu >= 8) {
                return 3;
            }
            if (asu >= 5) {
                return 2;
            }
            return 1;
        } else if (type == 3) {
            // CDMA and WCDMA reach level 0 below their lowest thresholds, -100 and -107 dBm.
            if (dbm >= -75) {
                return 4;
            }
            if (dbm >= -85) {
                return 3;
            }
            if (dbm >= -95) {
                return 2;
            }
            if (dbm >= -100) {
                return 1;
            }
            return 0;
        } else if (type == 4) {
            if (dbm >= -77) {
                return 4;
            }
            if (dbm >= -87) {
                return 3;
            }
            if (dbm >= -97) {
                return 2;
            }
            if (dbm >= -107) {
                return 1;
            }
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Load color with thresholds that depend on the build. Debug builds switch to -41964 above 50
     * percent and to red above 75; release builds do so at 60 and 80. Example: 70 percent gives
     * -41964 in both, while 78 percent gives red only in a debug build.
     */
    private int cpuColor(int perc) {
        if (ScrollingActivityStart.debugBuild) {
            if (perc > 50) {
                if (perc <= 75) {
                    return -41964;
                }
                return Color.RED;
            }
        } else if (perc > 60) {
            if (perc <= 80) {
                return -41964;
            }
            return Color.RED;
        }
        return Color.GREEN;
    }

    /**
     * Color per cell type from the dBm alone, used when no 0 to 4 level is available. Each type
     * has an intermediate band; values below it give red and values above it give green. Example:
     * GSM -100 dBm lies in the -103 to -98 band and gives -41964, while -105 gives red. A type
     * outside 1 to 6 gives -41964 whatever the dBm.
     */
    private int dbmColor(int type, int dbm) {
        if (type == 6) {
            if (dbm < -105) {
                if (dbm >= -115) {
                    return -41964;
                }
                return Color.RED;
            }
        } else if (type == 5) {
            if (dbm < -73) {
                if (dbm >= -97) {
                    return -41964;
                }
                return Color.RED;
            }
        } else if (type == 1) {
            if (dbm < -105) {
                if (dbm >= -115) {
                    return -41964;
                }
                return Color.RED;
            }
        } else if (type == 2) {
            if (dbm < -97) {
                if (dbm >= -103) {
                    return -41964;
                }
                return Color.RED;
            }
        } else if (type == 3) {
            if (dbm < -85) {
                if (dbm >= -95) {
                    return -41964;
                }
                return Color.RED;
            }
        } else {
            if (type != 4) {
                return -41964;
            }
            if (dbm < -87) {
                if (dbm >= -97) {
                    return -41964;
                }
                return Color.RED;
            }
        }
        return Color.GREEN;
    }

    /**
     * Memory bar color: up to 75 percent green, up to 90 the intermediate color -41964, above that
     * red.
     */
    private int memoryColor(int perc) {
        if (perc <= 75) {
            return Color.GREEN;
        } else if (perc <= 90) {
            return -41964;
        } else {
            return Color.RED;
        }
    }

    /**
     * Storage bar color for both internal and external storage: up to 80 percent green, up to 90
     * -41964, above that red. The same 80 percent mark is where the fast updater shows the cleanup
     * hint.
     */
    private int storageColor(int perc) {
        if (perc <= 80) {
            return Color.GREEN;
        } else if (perc <= 90) {
            return -41964;
        } else {
            return Color.RED;
        }
    }

    /**
     * Creates the rating prompt helper and records this launch with it. If that fails,
     * ratingPrompt stays null, and showRatingDialog then fails inside its own try block and shows
     * nothing.
     */
    private void initRatingPrompt() {
        try {
            ratingPrompt = new RatingPrompt();
            ratingPrompt.startTrackingLaunch(appContext);
        } catch (Exception ex) { }
    }

    /**
     * Finds the views and sizes them for the display. hasActionIcons must be set before this runs,
     * and the size flags it sets are read later in onCreate and in updateCellularViews. The five
     * row text fields bound first are bound again further down to the heading views, so the pixel
     * layout params below go to the views found first.
     */
    private void bindViews() {
        onlineInstructionsButton = (Button) findViewById(R.id.online_instructions);
        systemBackButton = (Button) findViewById(R.id.system_overview_back);
        cpuIcon = (ImageView) findViewById(R.id.overview_cpu);
        memoryIcon = (ImageView) findViewById(R.id.overview_memory);
        storageIcon = (ImageView) findViewById(R.id.overview_storage);
        storageExtIcon = (ImageView) findViewById(R.id.overview_storage_ext);
        batteryText = (TextView) findViewById(R.id.overview_battery);
        wifiText = (TextView) findViewById(R.id.overview_wifi);
        cellular0Text = (TextView) findViewById(R.id.overview_cellular0);
        cellularText = (TextView) findViewById(R.id.overview_cellular);
        cellular2Text = (TextView) findViewById(R.id.overview_cellular2);
        storageExtGroup = (LinearLayout) findViewById(R.id.group_storage_ext);
        cellularGroup2 = (LinearLayout) findViewById(R.id.cellular_group2);
        // Action icons exist only in the layouts that have them
        if (hasActionIcons) {
            cpuActions = (ImageView) findViewById(R.id.cpu_actions);
            memoryActions = (ImageView) findViewById(R.id.memory_actions);
            storageActions = (ImageView) findViewById(R.id.storage_actions);
            storageExtActions = (ImageView) findViewById(R.id.storage_ext_actions);
            batteryActions = (ImageView) findViewById(R.id.battery_actions);
            cellularActions0 = (ImageView) findViewById(R.id.cellular_actions0);
            cellularActions = (ImageView) findViewById(R.id.cellular_actions);
            cellularActions2 = (ImageView) findViewById(R.id.cellular_actions2);
            wifiActions = (ImageView) findViewById(R.id.wifi_actions);
        } else {
            wifiActions = null;
            cpuActions = null;
            memoryActions = null;
            storageActions = null;
            storageExtActions = null;
            batteryActions = null;
            cellularActions0 = null;
            cellularActions = null;
            cellularActions2 = null;
        }
        // Action icons are hidden for the isAndInfo and isStressTest flavors and shown for debug
        // isAndTest builds and for isAtestPro. Any other case keeps the layout's own visibility.
        try {
            if (ScrollingActivityStart.isAndInfo() || ScrollingActivityStart.isStressTest()) {
                if (cpuActions != null) {
                    cpuActions.setVisibility(View.GONE);
                }
                if (memoryActions != null) {
                   memoryActions.setVisibility(View.GONE);
                }
                if (storageActions != null) {
                    storageActions.setVisibility(View.GONE);
                }
                if (storageExtActions != null) {
                    storageExtActions.setVisibility(View.GONE);
                }
                if (batteryActions != null) {
                    batteryActions.setVisibility(View.GONE);
                }
                if (cellularActions0 != null) {
                    cellularActions0.setVisibility(View.GONE);
                }
                if (cellularActions != null) {
                    cellularActions.setVisibility(View.GONE);
                }
                if (cellularActions2 != null) {
                    cellularActions2.setVisibility(View.GONE);
                }
                if (wifiActions != null) {
                    wifiActions.setVisibility(View.GONE);
                }
            } else if ((ScrollingActivityStart.isAndTest() && ScrollingActivityStart.debugBuild) || ScrollingActivityStart.isAtestPro()) {
                if (cpuActions != null) {
                    cpuActions.setVisibility(View.VISIBLE);
                }
                if (memoryActions != null) {
                    memoryActions.setVisibility(View.VISIBLE);
                }
                if (storageActions != null) {
                    storageActions.setVisibility(View.VISIBLE);
                }
                if (storageExtActions != null) {
                    storageExtActions.setVisibility(View.VISIBLE);
                }
                if (batteryActions != null) {
                    batteryActions.setVisibility(View.VISIBLE);
                }
                if (cellularActions0 != null) {
                    cellularActions0.setVisibility(View.VISIBLE);
                }
                if (cellularActions != null) {
                    cellularActions.setVisibility(View.VISIBLE);
                }
                if (cellularActions2 != null) {
                    cellularActions2.setVisibility(View.VISIBLE);
                }
                if (wifiActions != null) {
                    wifiActions.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex1) { }
        try {
            Point size = new Point();
            // getSize fills the display size in pixels. Example: a 720 x 1200 display sets
            // heightUpTo1280 but neither midScreen nor shortScreen, and takes the narrow branch
            // below because its width is at most 720.
            getWindowManager().getDefaultDisplay().getSize(size);
            // Heights up to 1100 set both heightUpTo1280 and midScreen.
            if (size.y <= 1280) {
                heightUpTo1280 = true;
            }
            if (size.y <= 1100) {
                midScreen = true;
            }
            if (size.y <= 800) {
                shortScreen = true;
            }
            // Narrow displays get fixed pixel sizes for the icons and row texts. Under 400 pixels
            // wide that is 48 x 24, or 72 x 36 for the ja language resource outside the isAndInfo
            // flavor; isAndInfo also shrinks the two buttons. Otherwise it is 96 x 48, or 144 x 54
            // for ja. The action icons get the same size only in the flavors that show them.
            if (size.x <= 720) {
                LinearLayout.LayoutParams ivParams;
                if (size.x < 400) {
                    if (ScrollingActivityStart.isAndInfo()) {
                        ivParams = new LinearLayout.LayoutParams(48, 24);
                        onlineInstructionsButton.setTextSize(13);
                        systemBackButton.setTextSize(13);
                    } else {
                        if ("ja".equals(getString(R.string.lang))) {
                            ivParams = new LinearLayout.LayoutParams(72, 36);
                        } else {
                            ivParams = new LinearLayout.LayoutParams(48, 24);
                        }
                    }
                } else {
                    if ("ja".equals(getString(R.string.lang))) {
                        ivParams = new LinearLayout.LayoutParams(144, 54);
                    } else {
                        ivParams = new LinearLayout.LayoutParams(96, 48);
                    }
                }
                cpuIcon.setLayoutParams(ivParams);
                memoryIcon.setLayoutParams(ivParams);
                storageIcon.setLayoutParams(ivParams);
                storageExtIcon.setLayoutParams(ivParams);
                batteryText.setLayoutParams(ivParams);
                wifiText.setLayoutParams(ivParams);
                cellular0Text.setLayoutParams(ivParams);
                cellularText.setLayoutParams(ivParams);
                cellular2Text.setLayoutParams(ivParams);
                if ((ScrollingActivityStart.isAndTest() && ScrollingActivityStart.debugBuild) || ScrollingActivityStart.isAtestPro()) {
                    if (cpuActions != null) {
                        cpuActions.setLayoutParams(ivParams);
                    }
                    if (memoryActions != null) {
                       memoryActions.setLayoutParams(ivParams);
                    }
                    if (storageActions != null) {
                        storageActions.setLayoutParams(ivParams);
                    }
                    if (storageExtActions != null) {
                        storageExtActions.setLayoutParams(ivParams);
                    }
                    if (batteryActions != null) {
                        batteryActions.setLayoutParams(ivParams);
                    }
                    if (cellularActions0 != null) {
                        cellularActions0.setLayoutParams(ivParams);
                    }
                    if (cellularActions != null) {
                        cellularActions.setLayoutParams(ivParams);
                    }
                    if (cellularActions2 != null) {
                        cellularActions2.setLayoutParams(ivParams);
                    }
                    if (wifiActions != null) {
                        wifiActions.setLayoutParams(ivParams);
                    }
                }
            } else {
                // Wider displays keep the layout sizes, except for the ja resource, where the row
                // texts get 256 x 96 pixels.
                if ("ja".equals(getString(R.string.lang))) {
                    LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(256, 96);
                    batteryText.setLayoutParams(ivParams);
                    wifiText.setLayoutParams(ivParams);
                    cellular0Text.setLayoutParams(ivParams);
                    cellularText.setLayoutParams(ivParams);
                    cellular2Text.setLayoutParams(ivParams);
                }
            }
        } catch (Exception ex2) { }
        cpuHeading = (TextView) findViewById(R.id.overview_heading1);
        cpuFreqText = (TextView) findViewById(R.id.overview_cpu_freq);
        memoryHeading = (TextView) findViewById(R.id.overview_heading2);
        storageHeading = (TextView) findViewById(R.id.overview_heading3);
        storageExtHeading = (TextView) findViewById(R.id.overview_heading4);
        batteryText = (TextView) findViewById(R.id.overview_heading5);
        storageCleanupText = (TextView) findViewById(R.id.overview_heading3_cache);
        simsHeading = (TextView) findViewById(R.id.overview_heading60_sims);
        cellular0Text = (TextView) findViewById(R.id.overview_heading60);
        cellularText = (TextView) findViewById(R.id.overview_heading6);
        cellularSignalText = (TextView) findViewById(R.id.overview_heading6_2);
        cellular2Text = (TextView) findViewById(R.id.overview_heading62);
        cellularSignal2Text = (TextView) findViewById(R.id.overview_heading6_22);
        wifiText = (TextView) findViewById(R.id.overview_heading7);
        wifiSignalText = (TextView) findViewById(R.id.overview_heading7_2);
        // prepareLevelBar gives each bar a maximum of 100, zero progress and a light gray tint, so
        // the values drawn into them are percentages.
        cpuBar = (ProgressBar) prepareLevelBar(R.id.progressBar1);
        memoryBar = (ProgressBar) prepareLevelBar(R.id.progressBar2);
        storageBar = (ProgressBar) prepareLevelBar(R.id.progressBar3);
        storageExtBar = (ProgressBar) prepareLevelBar(R.id.progressBar4);
        batteryBar = (ProgressBar) prepareLevelBar(R.id.progressBar5);
        cellularBar = (ProgressBar) prepareLevelBar(R.id.progressBar6);
        cellular2Bar = (ProgressBar) prepareLevelBar(R.id.progressBar62);
        wifiBar = (ProgressBar) prepareLevelBar(R.id.progressBar7);
        // Both flavors set the overview title. isAndInfo also sets the toolbar subtitle, shows the
        // instructions button and labels the back button according to the telephony check.
        if (ScrollingActivityStart.isAndInfo()) {
            ScrollingActivityStart.reportBuilder.updateTitle(this, R.string.title_system_overview, false);
            ((TextView) findViewById(R.id.toolbar_title2)).setText(R.string.phone_information);
            onlineInstructionsButton.setVisibility(View.VISIBLE);
            if (!ScrollingActivityStart.english) {
                this.onlineInstructionsButton.setText(R.string.overview);
            }
            if (DeviceInfo.hasTelephony(this, activity)) {
                this.systemBackButton.setText(R.string.phone_information);
            } else {
                this.systemBackButton.setText(R.string.device_information);
            }
        } else {
            ScrollingActivityStart.reportBuilder.updateTitle(this, R.string.title_system_overview, false);
        }
        // When CPU usage cannot be read, the heading and bar are hidden and cpuHidden is set. That
        // keeps startWorkers from starting CpuPercentPoller and makes cpu_actions_click do
        // nothing.
        if (DeviceInfo.isCpuUsageRestricted()) {
            try {
                cpuHeading.setVisibility(View.GONE);
                cpuBar.setVisibility(View.GONE);
                if (cpuActions != null) {
                    cpuActions.setImageResource(R.drawable.ic_blank);
                }
            } catch (Exception ex) { }
            cpuHidden = true;
        }
        // Without telephony both cellular groups are hidden. The flag also stops updateSimText and
        // updateCellularViews, and keeps onResume from registering the listener.
        cellularSupported = DeviceInfo.hasTelephony(activity, appContext);
        if (!cellularSupported) {
            ((LinearLayout) findViewById(R.id.cellular_system_group)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.cellular_group)).setVisibility(View.GONE);
        }
        // The second SIM row starts hidden; updateCellularViews shows it when there is a second
        // cell to report.
        cellularGroup2.setVisibility(View.GONE);
        // Short displays in the isAndInfo flavor shrink the SIM and cell texts and the buttons to
        // size 12; otherwise the ja resource uses 13 for the texts.
        if (ScrollingActivityStart.isAndInfo() && shortScreen) {
            simsHeading.setTextSize(12);
            cellular0Text.setTextSize(12);
            cellularText.setTextSize(12);
            cellularSignalText.setTextSize(12);
            cellular2Text.setTextSize(12);
            cellularSignal2Text.setTextSize(12);
            onlineInstructionsButton.setTextSize(12);
            systemBackButton.setTextSize(12);
        } else if ("ja".equals(getString(R.string.lang))) {
            simsHeading.setTextSize(13);
            cellular0Text.setTextSize(13);
            cellularText.setTextSize(13);
            cellularSignalText.setTextSize(13);
            cellular2Text.setTextSize(13);
            cellularSignal2Text.setTextSize(13);
        }
        // Displays up to 800 pixels high drop the usage and levels headings.
        if (shortScreen) {
            ((TextView) findViewById(R.id.usage_heading)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.levels_heading)).setVisibility(View.GONE);
        }
    }

    /**
     * Called first in onResume. The pending flags are cleared so freshly started workers begin by
     * reading instead of waiting. signalReceived and cellDataReady are cleared so the cell rows
     * wait for new data. Every last value and color goes to 0 or empty, so the first tick redraws
     * every row and recolors every bar.
     */
    private void resetChangeTracking() {
        cpuPercentPending = false;
        cpuFreqPending = false;
        cellDataReady = false;
        storageUpdatePending = false;
        signalReceived = false;
        lastMemoryUsed = 0;
        lastStorageUsed = 0;
        lastWifiSignal = 0;
        lastBatteryLevel = 0;
        cpuColorPrev = 0;
        cpuColorNew = 0;
        memColorPrev = 0;
        memColorNew = 0;
        storageColorPrev = 0;
        storageColorNew = 0;
        batteryColorPrev = 0;
        batteryColorNew = 0;
        wifiColorPrev = 0;
        wifiColorNew = 0;
        lastSimText = "";
        cleanupVisible = true;
        externalStorageUnknown = true;
    }

    /**
     * Starts the workers as plain threads. Each of their loops tests running, so this must run
     * after running is set; they end on their own once it turns false. CpuPercentPoller is skipped
     * when CPU usage is hidden, and CpuFreqPoller when the frequency panel is disabled.
     */
    private void startWorkers() {
        if (!cpuHidden) {
            CpuPercentPoller cpuPoller = new CpuPercentPoller();
            new Thread(cpuPoller).start();
        }
        if (!cpuInfoBroken) {
            CpuFreqPoller cpuFreqPoller = new CpuFreqPoller();
            new Thread(cpuFreqPoller).start();
        }
        StorageWatcher storageUpdater = new StorageWatcher();
        new Thread(storageUpdater).start();
    }

    /**
     * Builds the SIM heading: the SIM or dual SIM label; for a single SIM the operator, with its
     * country code in brackets when known; then the SIM state, with a second state after a bar
     * separator. Example: operator Op, country cc and state Ready give the label followed by ": Op
     * (cc), Ready". The network line from cellularDetails follows on a new line.
     */
    private void updateSimText() {
        String newSimText = "";
        if (!this.cellularSupported) {
            return;
        }
        if (this.simInfo != null) {
            newSimText = (this.simInfo.dualSim ? getString(R.string.dual_sim) : getString(R.string.sim)) + ": ";
            if (!this.simInfo.dualSim && StringUtils.isNotEmpty(this.simInfo.simOperatorName)) {
                String operator = this.simInfo.simOperatorName;
                newSimText = newSimText + (StringUtils.isNotEmpty(this.simInfo.simCountryCode) ? operator + " (" + this.simInfo.simCountryCode + ")" : operator) + ", ";
            }
            if (StringUtils.isNotEmpty(this.simInfo.simStateName)) {
                newSimText += this.simInfo.simStateName;
            }
            if (StringUtils.isNotEmpty(this.simInfo.simStateName) && StringUtils.isNotEmpty(this.simInfo.simStateName2)) {
                newSimText += " | ";
            }
            if (StringUtils.isNotEmpty(this.simInfo.simStateName2)) {
                newSimText += this.simInfo.simStateName2;
            }
        }
        try {
            if (this.cellularDetails != null) {
                String state = "";
                // The network label prefix is used only for a single SIM. A network type name
                // longer than 15 characters goes on its own line instead of after a comma.
                if (StringUtils.isNotEmpty(this.cellularDetails.operatorName)) {
                    if (!this.simInfo.dualSim) {
                        state = getString(R.string.hardware_network) + ": ";
                    }
                    state = state + this.cellularDetails.operatorName;
                    if (StringUtils.isNotEmpty(this.cellularDetails.networkTypeName)) {
                        if (this.cellularDetails.networkTypeName.length() > 15) {
                            state = state + "\n" + this.cellularDetails.networkTypeName;
                        } else {
                            state = state + ", " + this.cellularDetails.networkTypeName;
                        }
                    }
                }
                // Airplane mode is appended on its own line, even when no operator is known.
                if (this.cellularDetails.airplaneMode) {
                    if (state.length() > 0) {
                        state += "\n";
                    }
                    state += getString(R.string.airplane_mode);
                }
                if (state.length() > 0) {
                    newSimText = newSimText + "\n" + state;
                }
            }
        } catch (Exception ex2) { }
        // The view is written only when the text changed, since this runs on every second fast
        // tick.
        if (!newSimText.equals(this.lastSimText)) {
            this.lastSimText = newSimText;
            this.simsHeading.setText(newSimText);
        }
    }

    /**
     * Runs on the CpuFreqPoller thread. Returns false when the core count stays unreadable after a
     * retry, which also sets cpuInfoBroken, or when none of the first ten cores has both a
     * positive minimum and maximum frequency. Example: four cores with limits read for cores 0 and
     * 1 count two readable cores and return true.
     */
    private boolean loadCpuState() {
        try {
            if (DeviceInfo.cpuCoreCount == -99999) {
                DeviceInfo.readCpuCoreCount();
                if (DeviceInfo.cpuCoreCount == -99999) {
                    this.cpuInfoBroken = true;
                    return false;
                }
            }
            if (!this.cpuInfoBroken) {
                DeviceInfo.readCpuInfo(this.appContext);
                this.cpuModelName = stripBreaks(DeviceInfo.cpuInfoLines[4]);
                int readableCores = 0;
                for (int i = 0; i < DeviceInfo.cpuCoreCount && i < 10; i++) {
                    try {
                        this.cpuMinFreqs[i] = CpuInfo.minFreqs[i];
                        this.cpuMaxFreqs[i] = CpuInfo.maxFreqs[i];
                        if (this.cpuMaxFreqs[i] > 0 && this.cpuMinFreqs[i] > 0) {
                            readableCores++;
                        }
                    } catch (Exception ex) { }
                }
                if (readableCores == 0) {
                    return false;
                }
            }
            return true;
        } catch (Exception ex2) {
            return false;
        }
    }

    /**
     * GSM signal strengths go through the ASU ladder in gsmLevel; all others through the combined
     * CDMA and EVDO rating in legacyLevel.
     */
    public int signalLevel(TelephonyManager tm, SignalStrength ss) {
        if (ss.isGsm()) {
            return gsmLevel(tm, ss);
        }
        return legacyLevel(ss);
    }

    /**
     * Finds a frequency bar and picks its maximum: the core's own maximum if positive, otherwise
     * core 0's maximum, otherwise 2000. Example: core 3 with no maximum, on a device whose core 0
     * maximum is 1800, gets 1800.
     */
    View prepareBar(int id, int max, int max2) {
        ProgressBar bar = (ProgressBar) findViewById(id);
        if (max <= 0) {
            if (max2 > 0) {
                bar.setMax(max2);
            } else {
                bar.setMax(2000);
            }
        } else {
            bar.setMax(max);
        }
        bar.setProgress(0);
        return bar;
    }

    /**
     * Entry point for signal strength callbacks. Before API 29, or when no request is made, the
     * reading goes straight to readCellInfo.
     */
    public void refreshCellInfo(Context context, TelephonyManager tm, SignalStrength strength, boolean markUnregistered, List<CellInfo> cells) {
        try {
            // On API 29 and later the cell list is requested with requestCellInfoUpdate. A call
            // without a strength always requests one. A call with a strength requests one only
            // after an earlier read has finished (lastCellUpdateMs not 0), location is on and fine
            // location is granted; otherwise the strength itself is read. Example: the first
            // callback in the process carries a strength while lastCellUpdateMs is 0, so it is
            // read directly, and later callbacks trigger requests whose answers are read as lists
            // without a strength.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Once skipCellReads is set, calls without a strength are dropped and calls with
                // one go straight to readCellInfo without a request.
                if (skipCellReads) {
                    if (strength == null) {
                        return;
                    }
                } else {
                    boolean locationEnabled = DeviceInfo.isLocationEnabled(context);
                    boolean permissionGranted = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    if ((strength == null || lastCellUpdateMs != 0L) && (strength == null || locationEnabled && permissionGranted)) {
                        // The callback runs on the UI thread, like the other reads, so it cannot
                        // interleave with a read there.
                        tm.requestCellInfoUpdate(getMainExecutor(),
                                new TelephonyManager.CellInfoCallback() {
                            @Override
                            public void onCellInfo(List<CellInfo> cellInfo) {
                                // A null list from the request is ignored, leaving the last
                                // published cells in place.
                                if (cellInfo != null) {
                                    ScrollingActivityMonitor.this.readCellInfo(ScrollingActivityMonitor.this.appContext, null, null, false, cellInfo);
                                }
                            }
                        });
                        return;
                    }
                }
            }
            readCellInfo(context, tm, strength, markUnregistered, null);
        } catch (Exception ex) { }
    }

    /**
     * Shows the rating dialog at most once per process, only in the isAndInfo flavor and only when
     * the prompt helper says it is due. After showing it, the helper is told never to show it
     * again. Both buttons cancel the static dialog, and OK also opens the store page.
     */
    public void showRatingDialog(Activity a, Context appContext2) {
        try {
            if (ScrollingActivityStart.isAndInfo() && !ratingShown && ratingPrompt.showRatePrompt) {
                ratingShown = true;
                String appName = appContext2.getString(R.string.app_name_andinfo_new);
                AlertDialog.Builder builder = new AlertDialog.Builder(a);
                View view = a.getLayoutInflater().inflate(R.layout.rate_app, null);
                ((TextView) view.findViewById(R.id.title)).setText(String.format("%s %s", getString(R.string.recommend), appName.toUpperCase()));
                ((TextView) view.findViewById(R.id.text_body)).setText(String.format(getString(R.string.rating_text), appName));
                ((Button) view.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ScrollingActivityMonitor.ratingDialog.cancel();
                            ScrollingActivityMonitor.this.startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.velrilia.andInfo")));
                        } catch (Exception ex) { }
                    }
                });
                ((Button) view.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ScrollingActivityMonitor.ratingDialog.cancel();
                        } catch (Exception ex) { }
                    }
                });
                builder.setView(view);
                ratingDialog = builder.create();
                if (ratingDialog != null) {
                    ratingDialog.show();
                }
                ratingPrompt.neverShowAgain(appContext2);
            }
        } catch (Exception ex) { }
    }

    // Reads the registered cells either from the cell info list or, if none is available, from the signal strength.
    // Network type codes -777 and -778 stand for LTE combined with another network type.
    public void readCellInfo(Context context, TelephonyManager tm, SignalStrength strength, boolean markUnregistered, List<CellInfo> cells) {
        String networkName = "";
        // Once a strength has given a valid reading, bare calls are ignored: before API 29 any
        // call without a strength, and on API 29 and later any call with neither a strength nor a
        // list. Requested lists still pass on API 29 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (signalStrengthValid && strength == null && cells == null) {
                return;
            }
        } else if (signalStrengthValid && strength == null) {
            return;
        }
        // Every return after the increment below must decrement it again, as the placeholder and
        // WCDMA returns and the failed copy do. A missed decrement would make every later read
        // return here.
        if (cellReadDepth > 0) {
            return;
        }
        cellReadDepth++;
        // Results are collected in these locals and published to the static fields only after the
        // read, so a failed read does not leave a half-built state behind.
        long timestamp = 0L;
        DeviceInfoState first = null;
        int registeredCount = 0;
        DeviceInfoState second = null;
        int cellCount = 0;
        try {
            DeviceInfoState state = new DeviceInfoState();
            TelephonyManager telephony;
            // Calls from the list request pass no TelephonyManager, so it is looked up from the
            // application context.
            if (tm == null) {
                telephony = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            } else {
                telephony = tm;
            }
            List<CellInfo> allCells;
            List<CellInfo> callbackCells;
            try {
                // On API 29 and later a supplied list is dated by its first cell: the wall clock
                // is moved back by that cell's age, elapsedRealtimeNanos minus its timestamp,
                // converted to milliseconds. Example: a cell stamped 2.5 seconds ago moves the
                // timestamp back by 2500 ms.
                timestamp = System.currentTimeMillis();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (cells != null) {
                        Iterator<CellInfo> iterator = cells.iterator();
                        if (iterator.hasNext()) {
                            CellInfo info = iterator.next();
                            timestamp -= (SystemClock.elapsedRealtimeNanos() - info.getTimeStamp()) / 1000000L;
                        }
                        allCells = cells;
                        callbackCells = cells;
                    } else if (lastCellUpdateMs == 0L && strength == null && cells == null) {
                        callbackCells = telephony.getAllCellInfo();
                        allCells = callbackCells;
                    } else {
                        // A strength-only call on API 29 and later has no list and takes the
                        // fallback path.
                        callbackCells = cells;
                        allCells = null;
                    }
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT || strength == null) {
                    allCells = telephony.getAllCellInfo();
                    callbackCells = cells;
                } else {
                    callbackCells = cells;
                    allCells = null;
                }
            } catch (Exception ex) {
                callbackCells = cells;
                allCells = null;
            }
            // A null or empty list selects the fallback path below; the count feeds the second-row
            // decision in updateCellularViews.
            if (allCells == null) {
                cellInfosPresent = false;
                cellInfoCount = 0;
            } else if (allCells.size() != 0) {
                cellInfosPresent = true;
                cellInfoCount = allCells.size();
            } else {
                cellInfosPresent = false;
                cellInfoCount = 0;
            }
            // On API 29 and later the fallback is also used whenever the call produced no list of
            // its own.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && callbackCells == null) {
                cellInfosPresent = false;
            }
            // Fallback: one registration is built from the network type, the legacy CellLocation
            // and the signal strength. Without a strength nothing is published.
            if (!cellInfosPresent) {
                int networkType = 0;
                try {
                    networkType = telephony.getNetworkType();
                } catch (Exception ex) { }
                int activeType = DeviceInfo.getActiveNetworkType(this.activity, telephony);
                // Only the combined codes -777 and -778 are kept from getActiveNetworkType; any
                // other value is replaced by the telephony network type.
                if (activeType != -777 && activeType != -778) {
                    activeType = networkType;
                }
                int cellType = 0;
                try {
                    networkName = DeviceInfo.getNetworkTypeName(appContext, networkType, true);
                    // For LTE with a combined code, the name becomes LTE + or LTE / followed by
                    // the name of the combined type.
                    if (networkType == TelephonyManager.NETWORK_TYPE_LTE && activeType == -777) {
                        networkName = "LTE + " + DeviceInfo.getNetworkTypeName(context, activeType, true);
                    } else if (networkType == TelephonyManager.NETWORK_TYPE_LTE && activeType == -778) {
                        networkName = "LTE / " + DeviceInfo.getNetworkTypeName(context, activeType, true);
                    }
                    cellType = DeviceInfo.getCellType(networkType);
                } catch (Exception ex) { }
                int lac = Integer.MAX_VALUE;
                int cellId = Integer.MAX_VALUE;
                int psc = -1;
                try {
                    // getCellLocation is skipped for NR on API 29 and later. A GSM location
                    // supplies cell id, LAC and PSC, and a PSC other than -1 later marks the cell
                    // as WCDMA. A CDMA location supplies the system id and forces the CDMA name
                    // and type 3.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || networkType != TelephonyManager.NETWORK_TYPE_NR) {
                        CellLocation cellLocation = telephony.getCellLocation();
                        if (cellLocation instanceof GsmCellLocation) {
                            GsmCellLocation location = (GsmCellLocation) cellLocation;
                            cellId = location.getCid();
                            lac = location.getLac();
                            psc = location.getPsc();
                        } else if (cellLocation instanceof CdmaCellLocation) {
                            cellId = ((CdmaCellLocation) cellLocation).getSystemId();
                            networkName = context.getString(R.string.cdma);
                            cellType = 3;
                        }
                    }
                } catch (Exception ex) { }
                int color = Color.LTGRAY;
                int level = 0;
                int dbm = Integer.MAX_VALUE;
                int minDbm;
                int maxDbm;
                if (strength != null) {
                    try {
                        // Older devices may report LTE values in the GSM part of the signal strength
                        if (cellType == 0 && strength.isGsm() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            // LTE is assumed only when the tenth and twelfth tokens of the text
                            // form parse as RSRP -140 to -44 and RSSNR -30 to 299, and the
                            // reflective LTE signal strength lies in 0 to 63.
                            int lteStrength = 99;
                            try {
                                lteStrength = (Integer) SignalStrength.class.getMethod("getLteSignalStrength").invoke(strength);
                            } catch (Exception ex) { }
                            try {
                                String[] parts = strength.toString().split(" ");
                                int rsrp = Integer.parseInt(parts[9]);
                                int rssnr = Integer.parseInt(parts[11]);
                                if (rsrp >= -140 && rsrp <= -44 && rssnr >= -30 && rssnr < 300 && lteStrength >= 0 && lteStrength <= 63) {
                                    cellType = 1;
                                }
                            } catch (Exception ex) { }
                        }
                    } catch (Exception ex) { }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Only the first CellSignalStrength sets dbm, level, type and range, so
                        // with LTE plus NR the LTE entry is kept. A dbm outside the first entry's
                        // range is reset after the loop body of that entry.
                        Iterator<CellSignalStrength> iterator = strength.getCellSignalStrengths().iterator();
                        int count = 0;
                        maxDbm = Integer.MAX_VALUE;
                        color = Color.LTGRAY;
                        dbm = Integer.MAX_VALUE;
                        level = 0;
                        minDbm = Integer.MAX_VALUE;
                        while (iterator.hasNext()) {
                            CellSignalStrength cellStrength = iterator.next();
                            if (++count <= 1) {
                                dbm = cellStrength.getDbm();
                                level = cellStrength.getLevel();
                                if (cellStrength instanceof CellSignalStrengthLte) {
                                    // LTE levels are rounded up to the cellLevel ladder: a
                                    // platform level 2 at -100 dBm becomes 3, because -100 is at
                                    // least -105.
                                    int lteLevel = cellLevel(1, dbm);
                                    if (lteLevel > level) {
                                        level = lteLevel;
                                    }
                                    networkName = "LTE (4G)";
                                    maxDbm = -44;
                                    cellType = 1;
                                    minDbm = -140;
                                } else if (cellStrength instanceof CellSignalStrengthWcdma) {
                                    networkName = "3G";
                                    maxDbm = -51;
                                    cellType = 4;
                                    minDbm = -113;
                                } else if (cellStrength instanceof CellSignalStrengthGsm) {
                                    networkName = "GSM";
                                    maxDbm = -51;
                                    cellType = 2;
                                    minDbm = -113;
                                } else if (cellStrength instanceof CellSignalStrengthCdma) {
                                    cellType = 3;
                                    networkName = "CDMA";
                                    maxDbm = -40;
                                    minDbm = -120;
                                } else if (cellStrength instanceof CellSignalStrengthNr) {
                                    cellType = 6;
                                    networkName = "NR (5G)";
                                    maxDbm = -44;
                                    minDbm = -140;
                                } else if (cellStrength instanceof CellSignalStrengthTdscdma) {
                                    cellType = 5;
                                    networkName = "TDSCDMA";
                                    maxDbm = -24;
                                    minDbm = -120;
                                }
                                // A platform level outside 0 to 4 is replaced by the ladder for
                                // the detected type.
                                if (level < 0 || level > 4) {
                                    level = cellLevel(cellType, dbm);
                                }
                                color = levelColorFor(cellType, dbm, level);
                                if (dbm < minDbm || dbm > maxDbm) {
                                    dbm = Integer.MAX_VALUE;
                                }
                            }
                        }
                    } else if (strength.isGsm() && (networkType == TelephonyManager.NETWORK_TYPE_LTE || cellType == 1)) {
                        dbm = Integer.parseInt(strength.toString().split(" ")[9]);
                        networkName = context.getString(R.string.lte_4g);
                        if (dbm < -140 || dbm > -44) {
                            int lteDbm = Integer.MAX_VALUE;
                            try {
                                lteDbm = (Integer) SignalStrength.class.getMethod("getLteDbm").invoke(strength);
                            } catch (Exception ex) { }
                            if (lteDbm < -140 || lteDbm > -44) {
                                try {
                                    lteDbm = (Integer) Class.forName(SignalStrength.class.getName()).getDeclaredMethod("getDbm").invoke(strength);
                                    if (lteDbm >= -140 && lteDbm <= -44) {
                                        dbm = lteDbm;
                                    }
                                } catch (Exception ex) { }
                            } else {
                                dbm = lteDbm;
                            }
                        }
                        if (dbm >= -140 && dbm <= -44) {
                            try {
                                level = (Integer) SignalStrength.class.getMethod("getLteLevel").invoke(strength);
                            } catch (Throwable ex) {
                                level = cellLevel(1, dbm);
                            }
                            if (level < 0 || level > 4) {
                                level = cellLevel(1, dbm);
                            }
                            color = levelColorFor(1, dbm, level);
                            // signalStrengthValid is set only for a reading inside the range, and
                            // from then on bare calls are ignored.
                            signalStrengthValid = true;
                        } else {
                            dbm = Integer.MAX_VALUE;
                            level = 0;
                        }
                        cellType = 1;
                        minDbm = -140;
                        maxDbm = -44;
                    } else if (strength.isGsm()) {
                        int gsmType;
                        // Without a type from the network, a PSC other than -1 marks WCDMA (4);
                        // otherwise the cell is taken as GSM (2).
                        if (cellType == 0) {
                            gsmType = psc != -1 ? 4 : 2;
                        } else {
                            gsmType = cellType;
                        }
                        int gsmSignalStrength = strength.getGsmSignalStrength();
                        // ASU 0 to 31 converts to dBm as 2 * ASU - 113. Example: ASU 15 gives -83
                        // dBm.
                        if (gsmSignalStrength != 99 && gsmSignalStrength >= 0 && gsmSignalStrength <= 31) {
                            int asuDbm = gsmSignalStrength * 2 - 113;
                            // ASU 0 asks the reflective getGsmLevel. Other values use getLevel
                            // from API 23 on. A level outside 0 to 4, or a failed call, falls back
                            // to cellLevel.
                            if (gsmSignalStrength == 0) {
                                try {
                                    level = (Integer) SignalStrength.class.getMethod("getGsmLevel").invoke(strength);
                                    if (level < 0 || level > 4) {
                                        level = cellLevel(gsmType, asuDbm);
                                    }
                                } catch (Throwable ex) {
                                    level = cellLevel(gsmType, asuDbm);
                                }
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                level = strength.getLevel();
                                if (level < 0 || level > 4) {
                                    try {
                                        level = (Integer) SignalStrength.class.getMethod("getGsmLevel").invoke(strength);
                                    } catch (Throwable ex) { }
                                    if (level < 0 || level > 4) {
                                        level = cellLevel(gsmType, asuDbm);
                                    }
                                }
                            } else {
                                level = cellLevel(gsmType, asuDbm);
                            }
                            dbm = asuDbm;
                            if (asuDbm == -113) {
                                // the ASU value may hide a valid dBm value
                                int parsedDbm = Integer.MAX_VALUE;
                                boolean parsed = false;
                                try {
                                    // The tenth token of the text form is tried first and used
                                    // when it lies above -113 and at most -51. Otherwise the
                                    // reflective getGsmDbm, then getDbm, are tried, and -113 is
                                    // kept when neither gives an in-range value.
                                    parsedDbm = Integer.parseInt(strength.toString().split(" ")[9]);
                                    parsed = true;
                                } catch (Exception ex) { }
                                if (parsed) {
                                    if (parsedDbm != -113 && parsedDbm > -113 && parsedDbm <= -51) {
                                        dbm = parsedDbm;
                                        try {
                                            boolean inRange = false;
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                level = strength.getLevel();
                                                inRange = level >= 0 && level <= 4;
                                            }
                                            if (!inRange) {
                                                level = cellLevel(gsmType, dbm);
                                            }
                                        } catch (Exception ex) { }
                                    } else {
                                        dbm = Integer.MAX_VALUE;
                                        try {
                                            dbm = (Integer) SignalStrength.class.getMethod("getGsmDbm").invoke(strength);
                                        } catch (Exception ex) { }
                                        if (dbm == -113 || dbm < -113 || dbm > -51) {
                                            try {
                                                dbm = (Integer) Class.forName(SignalStrength.class.getName()).getDeclaredMethod("getDbm").invoke(strength);
                                                if (dbm == -113 || dbm < -113 || dbm > -51) {
                                                    dbm = asuDbm;
                                                } else {
                                                    level = cellLevel(gsmType, dbm);
                                                }
                                            } catch (Exception ex) {
                                                dbm = asuDbm;
                                            }
                                        } else {
                                            level = cellLevel(gsmType, dbm);
                                        }
                                    }
                                }
                            }
                        } else {
                            // ASU 99 or out of range: the dBm comes from the reflective getGsmDbm
                            // or, failing that, getDbm. When neither lies in -113 to -51 the
                            // reading is unset with level 0.
                            dbm = Integer.MAX_VALUE;
                            try {
                                dbm = (Integer) SignalStrength.class.getMethod("getGsmDbm").invoke(strength);
                            } catch (Exception ex) { }
                            if (dbm >= -113 && dbm <= -51) {
                                level = cellLevel(gsmType, dbm);
                            } else {
                                dbm = Integer.MAX_VALUE;
                                try {
                                    dbm = (Integer) Class.forName(SignalStrength.class.getName()).getDeclaredMethod("getDbm").invoke(strength);
                                    if (dbm >= -113 && dbm <= -51) {
                                        level = cellLevel(gsmType, dbm);
                                    } else {
                                        dbm = Integer.MAX_VALUE;
                                        level = 0;
                                    }
                                } catch (Exception ex) {
                                    level = 0;
                                }
                            }
                        }
                        maxDbm = -51;
                        // The GSM range is -113 to -51 dBm; only a reading inside it gets a color
                        // and sets signalStrengthValid.
                        if (dbm >= -113 && dbm <= -51) {
                            color = levelColorFor(gsmType, dbm, level);
                            signalStrengthValid = true;
                        }
                        minDbm = -113;
                    } else {
                        // CDMA: the EVDO dBm replaces the CDMA dBm when EVDO is not -120 and CDMA
                        // is either -120 or not lower than EVDO. Example: CDMA -80 with EVDO -90
                        // gives -90, and CDMA -120 with EVDO -95 gives -95.
                        dbm = strength.getCdmaDbm();
                        int evdoDbm = strength.getEvdoDbm();
                        if (evdoDbm != -120 && (dbm == -120 || dbm >= evdoDbm)) {
                            dbm = evdoDbm;
                        }
                        // The range is -120 to -40 dBm, and before API 23 the level comes from
                        // legacyLevel. Out of range, the reflective getDbm is tried, with
                        // cellLevel for the current type.
                        if (dbm >= -120 && dbm <= -40) {
                            level = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? strength.getLevel() : legacyLevel(strength);
                        } else {
                            dbm = Integer.MAX_VALUE;
                            try {
                                dbm = (Integer) Class.forName(SignalStrength.class.getName()).getDeclaredMethod("getDbm").invoke(strength);
                                if (dbm >= -120 && dbm <= -40) {
                                    level = cellLevel(cellType, dbm);
                                } else {
                                    dbm = Integer.MAX_VALUE;
                                    level = 0;
                                }
                            } catch (Exception ex) {
                                level = 0;
                            }
                        }
                        minDbm = -120;
                        // Only an in-range reading names the state CDMA with type 3.
                        if (dbm >= -120 && dbm <= -40) {
                            networkName = context.getString(R.string.cdma);
                            cellType = 3;
                            color = levelColorFor(3, dbm, level);
                            signalStrengthValid = true;
                        }
                        maxDbm = -40;
                    }
                } else {
                    // No strength: everything stays unset and nothing is published below.
                    dbm = Integer.MAX_VALUE;
                    minDbm = Integer.MAX_VALUE;
                    level = 0;
                    maxDbm = Integer.MAX_VALUE;
                }
                // An in-range dBm is published as the only registered cell, with percent placing
                // the dBm inside the type's range. Example: LTE -100 dBm gives (-100 + 140) / 96 *
                // 100 = 41.6, truncated to 41; GSM -83 gives 30 / 62 * 100 = 48.3, truncated to
                // 48.
                if (dbm != Integer.MAX_VALUE) {
                    // Operator lookup with unknown MCC and MNC and no alpha name; an empty
                    // description keeps the state's own operator name.
                    OperatorInfo operator = NetworkOperatorHelper.getOperatorInfo(context, Integer.MAX_VALUE, Integer.MAX_VALUE, true, "");
                    String operatorName = OperatorInfo.describe(operator);
                    if (operatorName.length() > 0) {
                        state.operatorName = operatorName;
                    }
                    state.networkName = networkName;
                    state.level = level;
                    state.dbm = dbm;
                    state.signalValid = true;
                    state.percent = (int) ((float) (dbm - minDbm) / Math.abs(minDbm - maxDbm) * 100.0F);
                    state.color = color;
                    state.minDbm = minDbm;
                    state.maxDbm = maxDbm;
                    state.cellType = cellType;
                    state.cellId = cellId;
                    // Identifiers the legacy location cannot supply are left at their unset value,
                    // MAX_VALUE.
                    state.nci = Long.MAX_VALUE;
                    state.lac = lac;
                    state.tac = Integer.MAX_VALUE;
                    state.mcc = Integer.MAX_VALUE;
                    state.mnc = Integer.MAX_VALUE;
                    state.arfcn = Integer.MAX_VALUE;
                    state.registered = true;
                    state.signalText = DeviceInfo.formatSignal(context, true, dbm, level);
                    state.valid = true;
                    // cellCount -1 marks a fallback state, so updateCellularViews shows only the
                    // registered count.
                    cellCount = -1;
                    try {
                        first = new DeviceInfoState(state);
                        registeredCount = 1;
                        second = null;
                        cellCount = -1;
                    } catch (Exception ex) {
                        first = null;
                        registeredCount = 1;
                        second = null;
                    }
                }
            } else {
                // Some Samsung devices report every neighbour cell with -51 dBm
                boolean samsungPlaceholders;
                try {
                    // On devices whose manufacturer string matches the check, this counts the
                    // leading GSM and WCDMA entries that report exactly -51 dBm, stopping at the
                    // first other type or value. If every entry is such a placeholder and no
                    // strength came with the call, skipCellReads is set and the read is abandoned.
                    // With a strength, the placeholders are handled cell by cell below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.MANUFACTURER.toLowerCase().contains("samsung")) {
                        int placeholderCount = 0;
                        for (CellInfo info : allCells) {
                            int dbm;
                            if (info instanceof CellInfoGsm) {
                                dbm = ((CellInfoGsm) info).getCellSignalStrength().getDbm();
                            } else {
                                if (!(info instanceof CellInfoWcdma)) {
                                    break;
                                }
                                dbm = ((CellInfoWcdma) info).getCellSignalStrength().getDbm();
                            }
                            if (dbm != -51) {
                                break;
                            }
                            placeholderCount++;
                        }
                        if (allCells.size() == placeholderCount) {
                            if (strength == null) {
                                skipCellReads = true;
                                cellReadDepth--;
                                return;
                            }
                            samsungPlaceholders = true;
                        } else {
                            samsungPlaceholders = false;
                        }
                    } else {
                        samsungPlaceholders = false;
                    }
                } catch (Exception ex) {
                    samsungPlaceholders = false;
                }
                // Walks the list, counting entries in cellCount and keeping the first two
                // registered cells. It stops after the second registered cell or at the first
                // exception.
                Iterator<CellInfo> iterator = allCells.iterator();
                boolean strengthUsed = false;
                cellCount = 0;
                first = null;
                second = null;
                registeredCount = 0;
                while (true) {
                    try {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        CellInfo info = iterator.next();
                        String operatorAlpha = "";
                        cellCount++;
                        String typeName;
                        boolean registered;
                        int dbm;
                        int level;
                        int color;
                        int cid;
                        int mcc;
                        int mnc;
                        int lac;
                        int tac;
                        int arfcn;
                        int minDbm;
                        int maxDbm;
                        int type;
                        long nci;
                        if (info instanceof CellInfoLte) {
                            dbm = ((CellInfoLte) info).getCellSignalStrength().getDbm();
                            level = ((CellInfoLte) info).getCellSignalStrength().getLevel();
                            typeName = context.getString(R.string.lte_4g);
                            // The same LTE level rounding as in the fallback above, applied to list cells on API
                            // 29 and later only.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                int lteLevel = cellLevel(1, dbm);
                                if (lteLevel > level) {
                                    level = lteLevel;
                                }
                            }
                            // LTE cells carry CI, MCC, MNC and TAC, the EARFCN from API 24 and the
                            // short operator name from API 28. LAC and NCI do not apply and are
                            // left unset.
                            cid = ((CellInfoLte) info).getCellIdentity().getCi();
                            mcc = ((CellInfoLte) info).getCellIdentity().getMcc();
                            mnc = ((CellInfoLte) info).getCellIdentity().getMnc();
                            registered = info.isRegistered();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                operatorAlpha = Objects.toString(((CellInfoLte) info).getCellIdentity().getOperatorAlphaShort(), "");
                            }
                            tac = ((CellInfoLte) info).getCellIdentity().getTac();
                            arfcn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                    ? ((CellInfoLte) info).getCellIdentity().getEarfcn() : Integer.MAX_VALUE;
                            color = levelColorFor(1, dbm, level);
                            lac = Integer.MAX_VALUE;
                            nci = Long.MAX_VALUE;
                            minDbm = -140;
                            type = 1;
                            maxDbm = -44;
                        } else if (info instanceof CellInfoGsm) {
                            dbm = ((CellInfoGsm) info).getCellSignalStrength().getDbm();
                            level = ((CellInfoGsm) info).getCellSignalStrength().getLevel();
                            cid = ((CellInfoGsm) info).getCellIdentity().getCid();
                            mcc = ((CellInfoGsm) info).getCellIdentity().getMcc();
                            mnc = ((CellInfoGsm) info).getCellIdentity().getMnc();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                operatorAlpha = Objects.toString(((CellInfoGsm) info).getCellIdentity().getOperatorAlphaShort(), "");
                            }
                            lac = ((CellInfoGsm) info).getCellIdentity().getLac();
                            arfcn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                    ? ((CellInfoGsm) info).getCellIdentity().getArfcn() : Integer.MAX_VALUE;
                            registered = info.isRegistered();
                            typeName = context.getString(R.string.gsm);
                            color = levelColorFor(2, dbm, level);
                            // The strength is applied to at most one registered cell, tracked by
                            // strengthUsed. If adjustedDbm returns a value, it replaces the list
                            // dBm, with the level from getLevel on API 23 and later. With a null
                            // strength, adjustedDbm returns MAX_VALUE and the list value stays.
                            if (registered && !strengthUsed) {
                                int adjusted = adjustedDbm(strength, dbm);
                                if (adjusted != Integer.MAX_VALUE) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        level = strength.getLevel();
                                    } else {
                                        level = cellLevel(2, adjusted);
                                    }
                                    color = levelColorFor(2, adjusted, level);
                                    signalStrengthValid = true;
                                    dbm = adjusted;
                                }
                                strengthUsed = true;
                            }
                            // On devices matching the manufacturer check, an unregistered entry at
                            // -51 dBm is dropped and not counted when its cell id is below 9999 or
                            // equals 65535, or when placeholder mode is on.
                            if (!registered && dbm == -51 && (cid < 9999 || cid == 65535 || samsungPlaceholders)
                                    && Build.MANUFACTURER.toLowerCase().contains("samsung")) {
                                cellCount--;
                                continue;
                            }
                            // A placeholder neighbour that is kept loses its dBm, so it is treated
                            // as having no signal.
                            if (!registered && samsungPlaceholders && dbm == -51) {
                                dbm = Integer.MAX_VALUE;
                            }
                            type = 2;
                            nci = Long.MAX_VALUE;
                            minDbm = -113;
                            tac = Integer.MAX_VALUE;
                            maxDbm = -51;
                        } else if (info instanceof CellInfoCdma) {
                            dbm = ((CellInfoCdma) info).getCellSignalStrength().getDbm();
                            level = ((CellInfoCdma) info).getCellSignalStrength().getLevel();
                            cid = ((CellInfoCdma) info).getCellIdentity().getSystemId();
                            registered = info.isRegistered();
                            typeName = context.getString(R.string.cdma);
                            type = 3;
                            maxDbm = -40;
                            color = levelColorFor(3, dbm, level);
                            operatorAlpha = "";
                            minDbm = -120;
                            arfcn = Integer.MAX_VALUE;
                            mnc = Integer.MAX_VALUE;
                            lac = Integer.MAX_VALUE;
                            mcc = Integer.MAX_VALUE;
                            nci = Long.MAX_VALUE;
                            tac = Integer.MAX_VALUE;
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && info instanceof CellInfoWcdma) {
                            dbm = ((CellInfoWcdma) info).getCellSignalStrength().getDbm();
                            int asuLevel = ((CellInfoWcdma) info).getCellSignalStrength().getAsuLevel();
                            level = ((CellInfoWcdma) info).getCellSignalStrength().getLevel();
                            cid = ((CellInfoWcdma) info).getCellIdentity().getCid();
                            mcc = ((CellInfoWcdma) info).getCellIdentity().getMcc();
                            mnc = ((CellInfoWcdma) info).getCellIdentity().getMnc();
                            registered = info.isRegistered();
                            lac = ((CellInfoWcdma) info).getCellIdentity().getLac();
                            arfcn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                    ? ((CellInfoWcdma) info).getCellIdentity().getUarfcn() : Integer.MAX_VALUE;
                            typeName = context.getString(R.string.wcdma_3g);
                            color = levelColorFor(4, dbm, level);
                            // As for GSM, the strength may replace the list dBm. When it does not
                            // and no strength came with the call, a registered cell at -113 dBm,
                            // or at -120 dBm with ASU 0, sets skipCellReads and abandons the read,
                            // so later reads depend on a signal strength.
                            if (registered && !strengthUsed) {
                                int adjusted = adjustedDbm(strength, dbm);
                                if (adjusted != Integer.MAX_VALUE) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        level = strength.getLevel();
                                    } else {
                                        level = cellLevel(4, adjusted);
                                    }
                                    color = levelColorFor(4, adjusted, level);
                                    signalStrengthValid = true;
                                    dbm = adjusted;
                                    strengthUsed = true;
                                } else {
                                    if (registered && strength == null && dbm == -113) {
                                        skipCellReads = true;
                                        cellReadDepth--;
                                        return;
                                    }
                                    if (registered && strength == null && dbm == -120 && asuLevel == 0) {
                                        skipCellReads = true;
                                        cellReadDepth--;
                                        return;
                                    }
                                    strengthUsed = true;
                                }
                            }
                            if (!registered && dbm == -51 && (cid < 9999 || cid == 65535 || samsungPlaceholders)
                                    && Build.MANUFACTURER.toLowerCase().contains("samsung")) {
                                cellCount--;
                                continue;
                            }
                            if (!registered && samsungPlaceholders && dbm == -51) {
                                dbm = Integer.MAX_VALUE;
                            }
                            operatorAlpha = "";
                            maxDbm = -51;
                            nci = Long.MAX_VALUE;
                            minDbm = -113;
                            tac = Integer.MAX_VALUE;
                            type = 4;
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && info instanceof CellInfoNr) {
                            // NR identity fields are read inside their own try, and the cell id is
                            // the low 31 bits of the NCI. Example: NCI 0x123456789 gives cid
                            // 0x23456789. An NCI equal to Long.MAX_VALUE or Integer.MAX_VALUE is
                            // treated as unset. A failed MCC or MNC parse leaves the value unset.
                            dbm = ((CellInfoNr) info).getCellSignalStrength().getDbm();
                            level = ((CellInfoNr) info).getCellSignalStrength().getLevel();
                            registered = info.isRegistered();
                            nci = Long.MAX_VALUE;
                            cid = Integer.MAX_VALUE;
                            tac = Integer.MAX_VALUE;
                            arfcn = Integer.MAX_VALUE;
                            mcc = Integer.MAX_VALUE;
                            mnc = Integer.MAX_VALUE;
                            try {
                                operatorAlpha = ((CellInfoNr) info).getCellIdentity().getOperatorAlphaShort().toString();
                                CellIdentityNr identity = (CellIdentityNr) ((CellInfoNr) info).getCellIdentity();
                                nci = identity.getNci();
                                if (nci != Long.MAX_VALUE && nci != 2147483647L) {
                                    cid = (int) (nci & 0x7fffffffL);
                                } else {
                                    nci = Long.MAX_VALUE;
                                    cid = Integer.MAX_VALUE;
                                }
                                tac = identity.getTac();
                                arfcn = identity.getNrarfcn();
                                try {
                                    mcc = Integer.parseInt(identity.getMccString());
                                    mnc = Integer.parseInt(identity.getMncString());
                                } catch (Exception ex) {
                                    mnc = Integer.MAX_VALUE;
                                }
                            } catch (Exception ex) { }
                            typeName = context.getString(R.string.nr_5g);
                            color = levelColorFor(6, dbm, level);
                            minDbm = -140;
                            type = 6;
                            lac = Integer.MAX_VALUE;
                            maxDbm = -44;
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && info instanceof CellInfoTdscdma) {
                            // TDSCDMA identity fields are read inside one try, so the first
                            // failure leaves the remaining fields unset. The range is -120 to -24
                            // dBm.
                            dbm = ((CellInfoTdscdma) info).getCellSignalStrength().getDbm();
                            level = ((CellInfoTdscdma) info).getCellSignalStrength().getLevel();
                            registered = info.isRegistered();
                            cid = Integer.MAX_VALUE;
                            lac = Integer.MAX_VALUE;
                            arfcn = Integer.MAX_VALUE;
                            mcc = Integer.MAX_VALUE;
                            mnc = Integer.MAX_VALUE;
                            try {
                                operatorAlpha = ((CellInfoTdscdma) info).getCellIdentity().getOperatorAlphaShort().toString();
                                cid = ((CellInfoTdscdma) info).getCellIdentity().getCid();
                                lac = ((CellInfoTdscdma) info).getCellIdentity().getLac();
                                arfcn = ((CellInfoTdscdma) info).getCellIdentity().getUarfcn();
                                mcc = Integer.parseInt(((CellInfoTdscdma) info).getCellIdentity().getMccString());
                                mnc = Integer.parseInt(((CellInfoTdscdma) info).getCellIdentity().getMncString());
                            } catch (Exception ex) { }
                            color = levelColorFor(5, dbm, level);
                            typeName = "TDSCDMA";
                            maxDbm = -24;
                            nci = Long.MAX_VALUE;
                            type = 5;
                            minDbm = -120;
                            tac = Integer.MAX_VALUE;
                        } else {
                            // Unknown cell types are unregistered with every field unset, so they
                            // are only counted.
                            typeName = "";
                            operatorAlpha = "";
                            minDbm = Integer.MAX_VALUE;
                            dbm = Integer.MAX_VALUE;
                            cid = Integer.MAX_VALUE;
                            arfcn = Integer.MAX_VALUE;
                            registered = false;
                            type = 0;
                            maxDbm = Integer.MAX_VALUE;
                            mnc = Integer.MAX_VALUE;
                            lac = Integer.MAX_VALUE;
                            mcc = Integer.MAX_VALUE;
                            level = 0;
                            color = Integer.MAX_VALUE;
                            nci = Long.MAX_VALUE;
                            tac = Integer.MAX_VALUE;
                        }
                        // A registered non-NR cell without a usable id (0, -1 or MAX_VALUE) takes
                        // one from the legacy CellLocation: cid and LAC for GSM, base station id
                        // and system id for CDMA.
                        if (registered && (cid == 0 || cid == Integer.MAX_VALUE || cid == -1) && type != 6) {
                            try {
                                CellLocation cellLocation = telephony.getCellLocation();
                                if (cellLocation != null) {
                                    if (cellLocation instanceof GsmCellLocation) {
                                        cid = ((GsmCellLocation) cellLocation).getCid();
                                        lac = ((GsmCellLocation) cellLocation).getLac();
                                    } else if (cellLocation instanceof CdmaCellLocation) {
                                        cid = ((CdmaCellLocation) cellLocation).getBaseStationId();
                                        lac = ((CdmaCellLocation) cellLocation).getSystemId();
                                    }
                                }
                            } catch (Exception ex) { }
                        }
                        // Ids 0 and -1 are treated as unset.
                        if (cid == -1 || cid == 0) {
                            cid = Integer.MAX_VALUE;
                            nci = Long.MAX_VALUE;
                        }
                        boolean signalValid;
                        // A list dBm inside the type's range is valid. Otherwise a registered cell
                        // may take the reflective getDbm of the unused strength, with the level
                        // from signalLevel. If that is out of range too, the list value is
                        // restored and the signal marked invalid. Either way the strength then
                        // counts as used.
                        if (dbm >= minDbm && dbm <= maxDbm && minDbm != Integer.MAX_VALUE) {
                            signalValid = true;
                        } else if (registered && strength != null && !strengthUsed) {
                            int cellDbm = dbm;
                            try {
                                dbm = (Integer) Class.forName(SignalStrength.class.getName()).getDeclaredMethod("getDbm").invoke(strength);
                            } catch (Exception ex) {
                                dbm = Integer.MAX_VALUE;
                            }
                            if (dbm >= minDbm && dbm <= maxDbm) {
                                level = signalLevel(telephony, strength);
                                color = levelColorFor(type, dbm, level);
                                signalStrengthValid = true;
                                signalValid = true;
                            } else {
                                dbm = cellDbm;
                                signalValid = false;
                            }
                            strengthUsed = true;
                        } else {
                            signalValid = false;
                        }
                        // Anything still outside the range is unset in full, level and color
                        // included.
                        if (dbm < minDbm || dbm > maxDbm) {
                            level = Integer.MAX_VALUE;
                            dbm = Integer.MAX_VALUE;
                            color = Integer.MAX_VALUE;
                            signalValid = false;
                        }
                        // Only registered cells build a state; unregistered ones are counted and
                        // skipped. An MCC and MNC both of 0 are treated as unknown before the
                        // operator lookup.
                        if (registered) {
                            if (mcc == 0 && mnc == 0) {
                                mnc = Integer.MAX_VALUE;
                                mcc = Integer.MAX_VALUE;
                            }
                            OperatorInfo operator = NetworkOperatorHelper.getOperatorInfo(context, mcc, mnc, registered, operatorAlpha);
                            String operatorName = OperatorInfo.describe(operator);
                            if (operatorName.length() > 0) {
                                state.operatorName = operatorName;
                            }
                            state.networkName = typeName;
                            state.level = level;
                            state.dbm = dbm;
                            state.signalValid = signalValid;
                            // Percent comes from the level when the signal is invalid (level * 25)
                            // and from the position within the dBm range when it is valid.
                            // Example: WCDMA -85 dBm gives (-85 + 113) / 62 * 100 = 45.
                            if (!signalValid) {
                                state.percent = (int) (level * 100.0F / 4.0F);
                            } else {
                                float offset = dbm - minDbm;
                                state.percent = (int) (offset / Math.abs(minDbm - maxDbm) * 100.0F);
                            }
                            state.color = color;
                            state.minDbm = minDbm;
                            state.maxDbm = maxDbm;
                            state.cellType = type;
                            state.cellId = cid;
                            state.nci = nci;
                            state.lac = lac;
                            state.tac = tac;
                            state.mcc = mcc;
                            state.mnc = mnc;
                            state.arfcn = arfcn;
                            state.registered = registered;
                            state.signalText = DeviceInfo.formatSignal(context, signalValid, dbm, level);
                            state.valid = true;
                            // A second registered cell with the same id as the first has its id
                            // and NCI cleared, so the same cell id is not shown twice.
                            if (first != null && first.registered && state.cellId == first.cellId) {
                                state.cellId = Integer.MAX_VALUE;
                                state.nci = Long.MAX_VALUE;
                            }
                            if (registered) {
                                registeredCount++;
                                if (registeredCount == 1) {
                                    first = new DeviceInfoState(state);
                                } else if (registeredCount == 2) {
                                    second = new DeviceInfoState(state);
                                }
                            }
                            // Two registered cells fill both SIM rows; the rest of the list is not
                            // read.
                            if (registeredCount >= 2) {
                                break;
                            }
                        }
                    } catch (Exception ex) {
                        // An exception in one entry ends the loop; the cells kept so far are still
                        // published.
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            // Any other failure discards the collected cells; the read is still marked finished
            // below.
            first = null;
            registeredCount = 0;
            second = null;
            cellCount = 0;
        }
        // cellDataReady stays false during the publish. The UI only redraws after it is set to
        // true at the end, which tells updateCellularViews new data is ready.
        cellDataReady = false;
        // The primary state is replaced only when a registered cell was found; otherwise the
        // previous one stays. It receives the read time and both counts.
        if (first != null) {
            try {
                primaryCellInfo = new DeviceInfoState(first);
                primaryCellInfo.timestamp = timestamp;
                primaryCellInfo.cellsDetected = cellCount;
                primaryCellInfo.cellsRegistered = registeredCount;
                cellReadsDone++;
            } catch (Exception ex) {
                // If the state copy fails, the read leaves cellDataReady true so the UI still
                // redraws, and lastCellUpdateMs is not advanced.
                cellDataReady = true;
                cellReadDepth--;
                return;
            }
        }
        try {
            // The second state is copied with the same time and counts as the first.
            if (second != null) {
                secondaryCellInfo = new DeviceInfoState(second);
                secondaryCellInfo.timestamp = timestamp;
                secondaryCellInfo.cellsDetected = cellCount;
                secondaryCellInfo.cellsRegistered = registeredCount;
                if (second.cellId == first.cellId) {
                    second.cellId = Integer.MAX_VALUE;
                    second.nci = Long.MAX_VALUE;
                }
            }
            // With markUnregistered set, cells seen and none registered, the primary is replaced
            // by an empty state flagged as unregistered.
            if (markUnregistered && first == null && second == null && cellCount > 0) {
                primaryCellInfo = new DeviceInfoState();
                primaryCellInfo.unregistered = true;
                primaryCellInfo.timestamp = timestamp;
                primaryCellInfo.cellsDetected = cellCount;
                primaryCellInfo.cellsRegistered = registeredCount;
            }
            // Advanced on every read that gets this far, including one that found no registered
            // cell.
            lastCellUpdateMs = timestamp;
        } catch (Exception ex) { }
        cellDataReady = true;
        cellReadDepth--;
    }

    /**
     * Opens the system battery usage summary. As in the other action clicks, a failure to start
     * the screen is swallowed.
     */
    public void battery_actions_click(View view) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
        } catch (Exception ex) { }
    }

    /**
     * Used for all level bars: a 0 to 100 scale, empty, visible, and tinted light gray from
     * Lollipop on. Before Lollipop the layout drawable stays until setBarColor swaps it.
     */
    View prepareLevelBar(int barId) {
        ProgressBar bar = (ProgressBar) ScrollingActivityMonitor.this.findViewById(barId);
        bar.setMax(100);
        bar.setProgress(0);
        bar.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bar.setProgressTintList(ColorStateList.valueOf(Color.LTGRAY));
        }
        return bar;
    }

    /**
     * Opens the wireless settings screen.
     */
    public void cellular_actions_click(View view) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        } catch (Exception ex) { }
    }

    /**
     * Toggles the CPU details text and flips the icon between expand more and expand less. The
     * slow updater refreshes the text while it is shown, and CpuPercentPoller samples the process
     * list only then. Does nothing while CPU usage is hidden.
     */
    public void cpu_actions_click(View view) {
        try {
            if (!cpuHidden) {
                TextView cpuDetails = (TextView) findViewById(R.id.CPUdetails);
                if (cpuDetailsShown) {
                    cpuDetailsShown = false;
                    if (cpuActions != null) {
                        cpuActions.setImageResource(R.drawable.ic_expand_more);
                    }
                    cpuDetails.setVisibility(View.GONE);
                } else {
                    cpuDetailsShown = true;
                    if (cpuActions != null) {
                        cpuActions.setImageResource(R.drawable.ic_expand_less);
                    }
                    cpuDetails.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) { }
    }

    /**
     * In the isAndInfo flavor only, shows or hides the per-core frequency groups and the model
     * line together. The groups are found by the slow updater after CpuFreqPoller has loaded the
     * CPU data; before that, each missing group fails inside its own try and is skipped.
     */
    public void cpu_actions_click_icon(View view) {
        try {
            if (ScrollingActivityStart.isAndInfo() && !DeviceInfo.isCpuUsageRestricted() && !cpuInfoBroken) {
                boolean nowShown = false;
                for (int i = 0; i < DeviceInfo.cpuCoreCount && i < 10; i++) {
                    try {
                        if (cpuFreqsShown) {
                            cpuGroups[i].setVisibility(View.GONE);
                        } else {
                            cpuGroups[i].setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ex) { }
                }
                if (cpuFreqsShown) {
                    cpuFreqText.setVisibility(View.GONE);
                } else {
                    cpuFreqText.setVisibility(View.VISIBLE);
                    nowShown = true;
                }
                cpuFreqsShown = nowShown;
            }
        } catch (Exception ex) { }
    }

    /**
     * Sleeps in 100 ms steps while running stays true, so a stop takes effect within about 100 ms.
     * The time is rounded up to whole steps: 150 ms sleeps 200 ms, and 5000 ms takes up to 50
     * steps.
     */
    void sleepFor(int millis) {
        for (; running && millis > 0; millis -= 100) {
            SystemClock.sleep(100L);
        }
    }

    /**
     * Opens the installed apps settings screen.
     */
    public void memory_actions_click(View view) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
        } catch (Exception ex) { }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {}

    /**
     * Stops the update loops and worker threads and unregisters the signal listener before
     * leaving.
     */
    @Override
    public void onBackPressed() {
        running = false;
        try {
            if (cellListener != null) {
                telephonyManager.listen(cellListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception ex) { }
        super.onBackPressed();
    }

    /**
     * Picks the layout by flavor and sets hasActionIcons to match, which bindViews relies on. The
     * layout without action icons is used for release builds that can read CPU usage.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ScrollingActivityStart.isAndInfo()) {
            setContentView(R.layout.activity_scrolling_activity_monitor_andinfo);
            hasActionIcons = true;
        } else if (!ScrollingActivityStart.debugBuild && !DeviceInfo.isCpuUsageRestricted()) {
            setContentView(R.layout.activity_scrolling_activity_monitor_free_pre_oreo);
            hasActionIcons = false;
        } else {
            setContentView(R.layout.activity_scrolling_activity_monitor_andtest_oreo_later);
            hasActionIcons = true;
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        appContext = getApplicationContext();
        activity = this;
        if (ScrollingActivityStart.isAndInfo()) {
            GlInfoView.attach(this);
        }
        if (ScrollingActivityStart.isAndInfo()) {
            initRatingPrompt();
        }
        // Keeps the screen on and dismisses the keyguard while the monitor is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // bindViews sets midScreen and cellularSupported, which are read further down.
        bindViews();
        cpuSnapshots = new CounterSnapshot[maxCpus];
        prevCpuSnapshots = new CounterSnapshot[maxCpus];
        if (ScrollingActivityStart.isAndTest() || ScrollingActivityStart.isAtestPro()) {
            try {
                // The process slots exist only in these flavors; the details text that reads them
                // is built only outside the isAndInfo flavor.
                processInfos = new PermissionRecord[5];
                for (int i = 0; i < 5; i++) {
                    processInfos[i] = new PermissionRecord();
                }
            } catch (Exception ex2) { }
        }
        cpuLabel = getString(R.string.cpu);
        mhzLabel = getString(R.string.units_megahertz);
        stoppedLabel = getString(R.string.stopped);
        locationWarningShown = false;
        // The frequency panel is prepared for isAndInfo on API 23 and later on displays taller
        // than 1100 pixels, or wherever CPU usage is restricted. Everywhere else cpuInfoBroken
        // keeps CpuFreqPoller from starting.
        if (ScrollingActivityStart.isAndInfo() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !midScreen || DeviceInfo.isCpuUsageRestricted()) {
            cpuInfo.setContext(appContext);
            cpuInfoReady = false;
            cpuInfoFailed = false;
            cpuLabelsBuilt = false;
        } else {
            cpuInfoBroken = true;
        }
        // Requests location permission when it is missing. Denials come back through
        // onRequestPermissionsResult, and the listener is registered later by the fast updater
        // once permission is granted.
        if (!hasLocationPermission(activity)) {
            try {
                new PermissionRequester().requestPermissions(activity, appContext, cellularSupported);
            } catch (Exception ex) { }
        }
        if (ScrollingActivityStart.isAndInfo()) {
            // The rating dialog comes half a second after creation, and only if onResume has
            // started the monitor by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ScrollingActivityMonitor.this.running) {
                        ScrollingActivityMonitor.this.showRatingDialog(ScrollingActivityMonitor.this.activity, ScrollingActivityMonitor.this.appContext);
                    }
                }
            }, 500);
        }
        if (ScrollingActivityStart.isAndInfo()) {
            // One second after creation, the GL info view is detached once it has read a vendor
            // string.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (GlInfoView.glVendor.length() > 0) {
                            GlInfoView.detach();
                        }
                    } catch (Exception ex) { }
                }
            }, 1000);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scrolling_activity_start, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        try {
            if (cellListener != null) {
                telephonyManager.listen(cellListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception ex) { }
        super.onDestroy();
    }

    /**
     * Only the about item is handled, opening AboutStresstest. For flavors other than isAndInfo,
     * isAndTest and isAtestPro, every item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        if (ScrollingActivityStart.isAndInfo()) {
            if (item.getItemId() != R.id.action_about) {
                return super.onOptionsItemSelected(item);
            }
            intent = new Intent(this, AboutStresstest.class);
        } else {
            if (!ScrollingActivityStart.isAndTest() && !ScrollingActivityStart.isAtestPro()
                    || item.getItemId() != R.id.action_about) {
                return super.onOptionsItemSelected(item);
            }
            intent = new Intent(this, AboutStresstest.class);
        }
        startActivity(intent);
        return true;
    }

    /**
     * Clearing running makes both runnables return without reposting and ends every worker within
     * about 100 ms. The listener is unregistered so no reads arrive while paused.
     */
    @Override
    public void onPause() {
        running = false;
        try {
            if (cellListener != null) {
                telephonyManager.listen(cellListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception ex) { }
        super.onPause();
    }

    /**
     * For request code 12, each denied permission is recorded with PermissionRequester; other
     * codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 12) {
            try {
                for (int i = 0; i < grantResults.length; i++) {
                    if (permissions[i].length() > 0 && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        PermissionRequester.recordDenial(this, permissions[i]);
                    }
                }
            } catch (Exception ex) { }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Restarts monitoring, in this order: reset the change tracking, register the listener if
     * permission is there, build both runnables, read simInfo so the first tick has the dual-SIM
     * flag, post the fast runnable at once and the slow one after two seconds, and set running
     * before starting the workers. The posted runnables run on this thread only after onResume
     * returns, by which time running is true.
     */
    @Override
    public void onResume() {
        super.onResume();
        resetChangeTracking();
        // With permission granted, the cached SIM and cell states are dropped and a fresh listener
        // is registered for signal strengths. firstResume is cleared so the fast updater does not
        // register again.
        if (hasLocationPermission(activity)) {
            try {
                firstResume = false;
                cellularDetails = null;
                simInfo = null;
                primaryCellInfo = null;
                secondaryCellInfo = null;
                if (cellularSupported) {
                    cellListener = new CellStateListener();
                    telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    telephonyManager.listen(cellListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                }
            } catch (Exception ex) { }
        }
        fastHandler = new Handler();
        fastUpdater = new Runnable() {
            @Override
            public void run() {
                try {
                    if (!running) {
                        return;
                    }
                    // Memory is read on every tick. Battery, Wi-Fi and SIM state are read on every
                    // second tick; on every tenth tick simInfo and cellularDetails are rebuilt,
                    // and on the other even ticks they are only refreshed.
                    try {
                        memoryInfo = DeviceInfo.getMemoryInfo(activity, appContext);
                    } catch (Exception ex) { }
                    if (tick % 2 == 0) {
                        try {
                            batteryInfo = DeviceInfo.getBatteryInfo(activity, appContext);
                        } catch (Exception ex) { }
                    }
                    boolean dualSim;
                    if (simInfo != null) {
                        dualSim = simInfo.dualSim;
                    } else {
                        dualSim = false;
                    }
                    if (tick % 2 == 0) {
                        try {
                            if (tick % 10 == 0) {
                                simInfo = new SimInfo(activity, appContext);
                                if (simInfo != null) {
                                    dualSim = simInfo.dualSim;
                                }
                                cellularDetails = new TelephonyInfo(activity, appContext, dualSim);
                            } else if (simInfo != null) {
                                simInfo.refreshSimState(activity, appContext);
                                if (simInfo != null) {
                                    dualSim = simInfo.dualSim;
                                }
                                cellularDetails.refresh(activity, appContext, dualSim);
                            }
                        } catch (Exception ex) { }
                    }
                    try {
                        if (tick % 2 == 0) {
                            wifiInfo = DeviceInfo.getWifiInfo(activity, appContext);
                        }
                    } catch (Exception ex) { }
                    try {
                        // The first invalid external reading hides that row for good and stops
                        // StorageWatcher from reading external storage.
                        if (externalStorageInfo != null && !externalStorageInfo.valid && externalStorageUnknown) {
                            externalStorageVisible = false;
                            storageExtGroup.setVisibility(View.GONE);
                            externalStorageUnknown = false;
                        }
                    } catch (Exception ex) { }
                    try {
                        // Memory is redrawn when the used value moves by more than 5 from the last
                        // drawn one, or on every tenth tick. Example: last 1500.0, now 1503.2,
                        // tick 7 leaves the row unchanged.
                        if (memoryInfo != null && memoryInfo.valid && (Math.abs(memoryInfo.used - lastMemoryUsed) > 5.0 || tick % 10 == 0)) {
                            lastMemoryUsed = memoryInfo.used;
                            // The longer label wording is used for English on screens taller than
                            // 1280 pixels in release builds.
                            if (ScrollingActivityStart.english && !heightUpTo1280 && !ScrollingActivityStart.debugBuild) {
                                memoryHeading.setText(String.format("%s used %.1f %s / %.1f %s", getString(R.string.hardware_memory), memoryInfo.used, getString(R.string.unit_megabytes), memoryInfo.total, getString(R.string.unit_megabytes)));
                            } else {
                                memoryHeading.setText(String.format("%s %.1f %s / %.1f %s", getString(R.string.hardware_memory), memoryInfo.used, getString(R.string.unit_megabytes), memoryInfo.total, getString(R.string.unit_megabytes)));
                            }
                            memColorNew = memoryColor(memoryInfo.percent);
                            setBarColorIfChanged(memoryBar, memoryInfo.percent, memColorNew, memColorPrev);
                            memColorPrev = memColorNew;
                        }
                    } catch (Exception ex) { }
                    try {
                        // Storage is drawn only after StorageWatcher has published, and only if
                        // the used value moved by more than 0.1 or on ticks 8, 18, 28 and so on.
                        // The flag is cleared only after drawing, so until then the watcher keeps
                        // waiting and does not read again.
                        if (storageUpdatePending && storageInfo != null && storageInfo.valid
                                && (Math.abs(storageInfo.used - lastStorageUsed) > 0.1F || (tick + 2) % 10 == 0)) {
                            lastStorageUsed = storageInfo.used;
                            if ("de".equals(getString(R.string.lang))) {
                                storageHeading.setText(String.format("%s %.1f %s / %.1f %s", getString(R.string.hardware_storage) + " belegt", storageInfo.used, getString(R.string.unit_gigabytes), storageInfo.total, getString(R.string.unit_gigabytes)));
                            } else {
                                storageHeading.setText(String.format("%s %.1f %s / %.1f %s", getString(R.string.hardware_storage), storageInfo.used, getString(R.string.unit_gigabytes), storageInfo.total, getString(R.string.unit_gigabytes)));
                            }
                            storageColorNew = storageColor(storageInfo.percent);
                            setBarColorIfChanged(storageBar, storageInfo.percent, storageColorNew, storageColorPrev);
                            storageColorPrev = storageColorNew;
                            // The cleanup hint appears in English above 80 percent. From API 25 it
                            // also turns the storage action icon into the cleanup icon.
                            if (ScrollingActivityStart.english && storageInfo.percent > 80) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                                    storageCleanupText.setText(R.string.storage_cleanup_new);
                                    if (storageActions != null) {
                                        storageActions.setImageResource(R.drawable.ic_cleanup);
                                        storageActions.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    storageCleanupText.setText(R.string.storage_cleanup_old);
                                }
                                storageCleanupText.setVisibility(View.VISIBLE);
                                cleanupVisible = true;
                            } else if (cleanupVisible) {
                                cleanupVisible = false;
                                storageCleanupText.setVisibility(View.GONE);
                            }
                            storageUpdatePending = false;
                        }
                    } catch (Exception ex) { }
                    try {
                        // The external row is redrawn on every tick, without change tracking.
                        if (externalStorageInfo != null) {
                            if (externalStorageVisible && externalStorageInfo.valid) {
                                storageExtHeading.setText(String.format("%s %.1f %s / %.1f %s", getString(R.string.hardware_storage_external), externalStorageInfo.used, getString(R.string.unit_gigabytes), externalStorageInfo.total, getString(R.string.unit_gigabytes)));
                                setBarColor(storageExtBar, externalStorageInfo.percent, storageColor(externalStorageInfo.percent));
                            } else if (externalStorageUnknown) {
                                storageExtHeading.setText(getString(R.string.hardware_storage_external_storage) + ": " + getString(R.string.none));
                                storageExtBar.setProgress(0);
                                setBarColor(storageExtBar, 0, Color.LTGRAY);
                            }
                        }
                    } catch (Exception ex) { }
                    try {
                        if (batteryInfo != null) {
                            if (batteryInfo.valid) {
                                // Battery is redrawn when the level moves by more than one point
                                // or on every fourth tick. A level of 1 percent or less turns the
                                // text red.
                                if ((Math.abs(batteryInfo.level - lastBatteryLevel) > 1.0F) || (tick % 4 == 0)) {
                                    lastBatteryLevel = batteryInfo.level;
                                    batteryText.setTextColor(Color.LTGRAY);
                                    if ("ja".equals(getString(R.string.lang))) {
                                        batteryText.setText(String.format("%.1f%% [%s] [%s]", batteryInfo.level, batteryInfo.status, batteryInfo.health));
                                    } else {
                                        batteryText.setText(String.format("%.1f%% [%s] [%s: %s]", batteryInfo.level, batteryInfo.status, getString(R.string.battery_health), batteryInfo.health));
                                    }
                                    batteryColorNew = batteryColor(Math.round(batteryInfo.level), batteryInfo.healthCode);
                                    setBarColorIfChanged(batteryBar, Math.round(batteryInfo.level), batteryColorNew, batteryColorPrev);
                                    batteryColorPrev = batteryColorNew;
                                    if (batteryInfo.level <= 1.0F) {
                                        batteryText.setTextColor(Color.RED);
                                    }
                                }
                            } else {
                                // Setting prev to light gray makes the next valid reading recolor
                                // the bar.
                                batteryText.setTextColor(Color.RED);
                                batteryText.setText(getString(R.string.hardware_battery) + ": " + getString(R.string.unknown));
                                setBarColor(batteryBar, 0, Color.LTGRAY);
                                batteryColorPrev = Color.LTGRAY;
                            }
                        }
                    } catch (Exception ex) { }
                    try {
                        if (tick % 2 == 0) {
                            updateSimText();
                        }
                    } catch (Exception ex) { }
                    try {
                        // Called on every tick with the dual-SIM flag as the sim1 argument; the
                        // method decides on its own whether new cell data is ready.
                        updateCellularViews(dualSim);
                    } catch (Exception ex) { }
                    try {
                        if (wifiInfo != null) {
                            if (wifiInfo.connected) {
                                // Wi-Fi is redrawn when the RSSI moves by more than 2 or on every
                                // sixth tick. An empty name hides the name line.
                                if ((Math.abs(wifiInfo.rssi - lastWifiSignal) > 2) || (tick % 6 == 0)) {
                                    lastWifiSignal = wifiInfo.rssi;
                                    wifiText.setTextColor(Color.LTGRAY);
                                    if (wifiInfo.name.length() == 0) {
                                        wifiText.setVisibility(View.GONE);
                                    } else {
                                        wifiText.setVisibility(View.VISIBLE);
                                        wifiText.setText(String.format("%s", wifiInfo.name));
                                    }
                                    wifiSignalText.setText(String.format("%s: %s", getString(R.string.signal), wifiInfo.signalText));
                                    wifiColorNew = levelColor(wifiInfo.percent, wifiInfo.level);
                                    setBarColorIfChanged(wifiBar, wifiInfo.percent, wifiColorNew, wifiColorPrev);
                                    wifiColorPrev = wifiColorNew;
                                }
                            } else {
                                wifiText.setTextColor(Color.RED);
                                if (wifiInfo.ssid.length() > 0) {
                                    wifiText.setText(wifiInfo.ssid + " [" + getString(R.string.not_connected) + "]");
                                } else {
                                    wifiText.setText(getString(R.string.wifi_signal) + ": " + getString(R.string.unknown));
                                }
                                wifiSignalText.setText("");
                                setBarColor(wifiBar, 0, Color.LTGRAY);
                                // As with the battery, prev is set to light gray so the bar is
                                // recolored when a connection returns.
                                wifiColorPrev = Color.LTGRAY;
                            }
                        }
                    } catch (Exception ex) { }
                    // Registers the listener on the first tick that finds permission granted, for
                    // the case where onResume ran without permission.
                    if (firstResume && hasLocationPermission(activity)) {
                        try {
                            firstResume = false;
                            cellularDetails = null;
                            simInfo = null;
                            primaryCellInfo = null;
                            secondaryCellInfo = null;
                            if (cellularSupported) {
                                cellListener = new CellStateListener();
                                telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                                telephonyManager.listen(cellListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                            }
                        } catch (Exception ex) { }
                    }
                    tick++;
                } catch (Exception ex) { }
                // The runnable reposts itself after every pass, failed or not: every second from
                // KitKat on, every two seconds before. Only running turns it off.
                long delay;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    delay = 1000L;
                } else {
                    delay = 2000L;
                }
                fastHandler.postDelayed(this, delay);
            }
        };
        // Read once before the first tick so that dualSim and cellularDetails are available to it.
        simInfo = new SimInfo(activity, appContext);
        cellularDetails = new TelephonyInfo(activity, appContext, simInfo.dualSim);
        fastHandler.postDelayed(fastUpdater, 0L);
        slowHandler = new Handler();
        slowUpdater = new Runnable() {
            @Override
            public void run() {
                try {
                    if (!running) {
                        return;
                    }
                    if (cpuPercentPending) {
                        // CPU load is redrawn only when it differs from the shown value by more
                        // than 4 points and lies within 0 to 100. Example: shown 30 and now 33
                        // keeps 30; now 36 redraws.
                        if (Math.abs(cpuPercentShown - cpuPercentNow) > 4 && cpuPercentNow >= 0 && cpuPercentNow <= 100) {
                            cpuPercentShown = cpuPercentNow;
                            cpuHeading.setText(String.format("%s %d %%", cpuLabel, cpuPercentNow));
                            cpuColorNew = cpuColor(cpuPercentNow);
                            setBarColorIfChanged(cpuBar, cpuPercentNow, cpuColorNew, cpuColorPrev);
                            cpuColorPrev = cpuColorNew;
                        }
                        // Cleared whether or not anything was drawn, which releases
                        // CpuPercentPoller to read again.
                        cpuPercentPending = false;
                        if (!ScrollingActivityStart.isAndInfo()) {
                            TextView cpuDetails = (TextView) findViewById(R.id.CPUdetails);
                            if (cpuDetailsShown) {
                                String cores = getString(R.string.hardware_cpu_cores) + ": ";
                                // Per-core loads start at index 1, index 0 being the total.
                                // Example: {40, 35, 50} lists 35% and 50% after the cores label.
                                for (int i = 1; i < cpuPercents.length; i++) {
                                    cores = cores + cpuPercents[i] + "%";
                                    if (i != cpuPercents.length - 1) {
                                        cores = cores + ", ";
                                    }
                                }
                                String coresLine = cores + "\n";
                                cpuDetails.setVisibility(View.VISIBLE);
                                String processes = "";
                                int processCount = 0;
                                // Counts the filled process slots and lists those above 5. When
                                // slots are filled but none is above 5, the no-process message
                                // follows the core line.
                                for (int i = 0; i < 5; i++) {
                                    if (processInfos[i] != null
                                            && processInfos[i].packageName.length() > 0
                                            && processInfos[i].label.length() > 0) {
                                        processCount++;
                                        // More than 5 percent, as the message below names.
                                        if (processInfos[i].cpuUsage > 5L) {
                                            processes = processes + "- " + processInfos[i].label + "\n";
                                        }
                                    }
                                }
                                if (processes.length() > 0) {
                                    cpuDetails.setText(String.format("%s%s%s", coresLine,
                                            getString(R.string.processes_with_high_cpu_usage) + ":\n", processes));
                                } else if (processCount <= 0) {
                                    if (coresLine.length() > 0) {
                                        cpuDetails.setText(coresLine);
                                    }
                                } else {
                                    cpuDetails.setText(coresLine + getString(R.string.no_process_greater_5_percent));
                                }
                            } else {
                                cpuDetails.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception ex) { }
                try {
                    if (cpuInfoReady) {
                        // The frequency views are built once per CpuFreqPoller run: the model line
                        // and, for up to ten cores, a group, a bar from prepareBar and a label.
                        if (!cpuLabelsBuilt) {
                            cpuLabelsBuilt = true;
                            if (DeviceInfo.isCpuUsageRestricted()) {
                                cpuFreqText.setVisibility(View.VISIBLE);
                            }
                            if (cpuInfoFailed) {
                                cpuModelName = String.format("%s %s: %s", getString(R.string.cpu),
                                        getString(R.string.clock_frequency), getString(R.string.unknown));
                            } else {
                                for (int i = 0; i < DeviceInfo.cpuCoreCount && i < 10; i++) {
                                    try {
                                        cpuGroups[i] = (LinearLayout) findViewById(cpuGroupIds[i]);
                                        if (DeviceInfo.isCpuUsageRestricted()) {
                                            cpuGroups[i].setVisibility(View.VISIBLE);
                                        }
                                        cpuFreqBars[i] = (ProgressBar) prepareBar(cpuFreqBarIds[i], cpuMaxFreqs[i], cpuMaxFreqs[0]);
                                        cpuFreqLabels[i] = (TextView) findViewById(cpuFreqLabelIds[i]);
                                        cpuFreqLabels[i].setText("CPU " + i);
                                    } catch (Exception ex) { }
                                }
                            }
                            cpuFreqText.setText(cpuModelName);
                        }
                        if (cpuFreqPending) {
                            // Only cores whose value changed are redrawn: a positive value as MHz,
                            // 0 as stopped, and a negative value such as -99999 as unknown. The
                            // bar takes the same value.
                            for (int i = 0; i < DeviceInfo.cpuCoreCount && i < 10; i++) {
                                if (cpuFreqShown[i] != cpuFreqNow[i]) {
                                    cpuFreqShown[i] = cpuFreqNow[i];
                                    String label;
                                    if (cpuFreqNow[i] > 0) {
                                        label = String.format("%s %d: %d %s", cpuLabel, i, cpuFreqNow[i], mhzLabel);
                                    } else if (cpuFreqNow[i] == 0) {
                                        label = String.format("%s %d: %s", cpuLabel, i, stoppedLabel);
                                    } else {
                                        label = String.format("%s %d: %s", cpuLabel, i, getString(R.string.unknown));
                                    }
                                    cpuFreqLabels[i].setText(label);
                                    cpuFreqBars[i].setProgress(cpuFreqNow[i]);
                                }
                            }
                            cpuFreqPending = false;
                        }
                    }
                } catch (Exception ex) { }
                long delay;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    delay = 1000L;
                } else {
                    delay = 3000L;
                }
                // Reposted every second from KitKat on, every three seconds before, until running
                // is false.
                fastHandler.postDelayed(this, delay);
            }
        };
        // The first slow pass comes after two seconds, giving the pollers time for their first
        // readings.
        slowHandler.postDelayed(slowUpdater, 2000L);
        // Must come before startWorkers, whose loops test running.
        running = true;
        startWorkers();
    }

    /**
     * English users get the online instructions; others get the about screen.
     */
    public void onlineInstructions(View view) {
        if (ScrollingActivityStart.english) {
            AboutStresstest.openOnlineInstructions(activity, false);
        } else {
            startActivity(new Intent(this, AboutStresstest.class));
        }
    }

    /**
     * Clearing running stops all loops. isAndInfo then opens the results screen; other flavors
     * finish.
     */
    public void sendMessageBack(View view) {
        running = false;
        if (ScrollingActivityStart.isAndInfo()) {
            ScrollingActivityStart.showingResults = true;
            startActivity(new Intent(this, ScrollingActivityResults.class));
        } else {
            finish();
        }
    }

    /**
     * From API 25 opens the storage manager screen, before that the internal storage settings.
     */
    public void storage_actions_click(View view) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                activity.startActivity(new Intent(StorageManager.ACTION_MANAGE_STORAGE));
            } else {
                activity.startActivity(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
            }
        } catch (Exception ex) { }
    }

    /**
     * Opens the memory card settings screen.
     */
    public void storage_ext_actions_click(View view) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS));
        } catch (Exception ex) { }
    }

    /**
     * Opens the Wi-Fi settings screen.
     */
    public void wifi_actions_click(View view) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } catch (Exception ex) { }
    }

    /**
     * Reads internal storage and, while that row is visible, external storage, roughly every five
     * seconds. It waits while storageUpdatePending is set, writes the readings to the activity's
     * fields, then sets the flag for the fast updater, so each reading is drawn before the next
     * one is taken.
     */
    public class StorageWatcher implements Runnable {
        @Override
        public void run() {
            StorageInfo storage = null;
            StorageInfo externalStorage = null;
            while (ScrollingActivityMonitor.this.running) {
                try {
                    while (ScrollingActivityMonitor.this.storageUpdatePending && ScrollingActivityMonitor.this.running) {
                        ScrollingActivityMonitor.this.sleepFor(100);
                    }
                    if (!ScrollingActivityMonitor.this.running) {
                        return;
                    }
                    ScrollingActivityMonitor.this.storageUpdatePending = false;
                    storage = DeviceInfo.getStorageInfo(ScrollingActivityMonitor.this.activity, ScrollingActivityMonitor.this.appContext);
                    if (ScrollingActivityMonitor.this.externalStorageVisible && ScrollingActivityMonitor.this.running) {
                        externalStorage = DeviceInfo.getExternalStorageInfo(ScrollingActivityMonitor.this.activity, ScrollingActivityMonitor.this.appContext);
                    }
                    ScrollingActivityMonitor.this.storageInfo = storage;
                    if (ScrollingActivityMonitor.this.externalStorageVisible && ScrollingActivityMonitor.this.running) {
                        ScrollingActivityMonitor.this.externalStorageInfo = externalStorage;
                    }
                    // The flag is set last, after both fields have been written.
                    ScrollingActivityMonitor.this.storageUpdatePending = true;
                } catch (Exception ex) { }
                ScrollingActivityMonitor.this.sleepFor(5000);
            }
        }
    }

    /**
     * Loads the CPU model and limits once. Then, on every poll, it derives each core's working
     * frequency from the change in that core's time-in-state table since the previous poll and
     * publishes it in MHz through cpuFreqNow and cpuFreqPending.
     */
    public class CpuFreqPoller implements Runnable {
        @Override
        public void run() {
            // Cleared so the slow updater builds the frequency views again for this run.
            ScrollingActivityMonitor.this.cpuLabelsBuilt = false;
            // A failed load still marks the info as ready, with cpuInfoFailed set, so the slow
            // updater shows the unknown line; the thread then ends.
            if (!ScrollingActivityMonitor.this.cpuInfoReady) {
                if (!ScrollingActivityMonitor.this.loadCpuState()) {
                    ScrollingActivityMonitor.this.cpuInfoFailed = true;
                    ScrollingActivityMonitor.this.cpuInfoReady = true;
                    return;
                }
                ScrollingActivityMonitor.this.cpuInfoReady = true;
            }
            ArrayList<List> previousListAllCpus = new ArrayList<>();
            ArrayList<List> currentListAllCpus = new ArrayList<>();
            // The first tables form the baseline, and cpuFreqShown is set to -99999 so every core
            // is drawn on the first pass.
            for (int j = 0; j < DeviceInfo.cpuCoreCount; j++) {
                previousListAllCpus.add(ScrollingActivityMonitor.this.cpuInfo.readTimeInState(j));
                ScrollingActivityMonitor.this.cpuFreqShown[j] = -99999;
            }
            int pollMillis = 1000;
            while (true) {
                ScrollingActivityMonitor.this.sleepFor(pollMillis);
                if (!ScrollingActivityMonitor.this.running) {
                    return;
                }
                try {
                    while (ScrollingActivityMonitor.this.cpuFreqPending && ScrollingActivityMonitor.this.running) {
                        ScrollingActivityMonitor.this.sleepFor(100);
                    }
                    if (!ScrollingActivityMonitor.this.running) {
                        return;
                    }
                    ScrollingActivityMonitor.this.cpuFreqPending = false;
                    currentListAllCpus.clear();
                    for (int i = 0; i < DeviceInfo.cpuCoreCount; i++) {
                        currentListAllCpus.add(ScrollingActivityMonitor.this.cpuInfo.readTimeInState(i));
                    }
                    int totalKhz = 0;
                    for (int i2 = 0; i2 < DeviceInfo.cpuCoreCount; i2++) {
                        List currentList = currentListAllCpus.get(i2);
                        List previousList = previousListAllCpus.get(i2);
                        // The most used frequency over the interval is taken. A result of 0 with a
                        // table of more than one entry falls back to the current frequency when
                        // the previous table had a single entry, or when no time was counted; in
                        // the second case the poll interval also grows to two seconds. No result
                        // at all gives -99999.
                        List<CpuInfo.FreqTime> progressList = ScrollingActivityMonitor.this.cpuInfo.subtractTimeInState(currentList, previousList);
                        CpuInfo.FreqSummary freqResult = ScrollingActivityMonitor.this.cpuInfo.findMostUsed(progressList);
                        int averageKhz;
                        if (freqResult != null) {
                            int average = freqResult.freq;
                            if (average == 0 && currentList.size() > 1) {
                                if (previousList.size() == 1) {
                                    averageKhz = ScrollingActivityMonitor.this.cpuInfo.readCurFreq(i2);
                                } else if (freqResult.time != 0L) {
                                    averageKhz = average;
                                } else {
                                    pollMillis = 2000;
                                    averageKhz = ScrollingActivityMonitor.this.cpuInfo.readCurFreq(i2);
                                }
                            } else {
                                averageKhz = average;
                            }
                        } else {
                            averageKhz = -99999;
                        }
                        if (averageKhz == -99999) {
                            ScrollingActivityMonitor.this.cpuFreqNow[i2] = -99999;
                        } else {
                            // kHz to MHz, truncated: 1804800 kHz gives 1804 MHz.
                            ScrollingActivityMonitor.this.cpuFreqNow[i2] = (int) (averageKhz / 1000.0);
                        }
                        totalKhz += averageKhz;
                    }
                    // If the cores summed to 0, every core is read from its current frequency
                    // instead.
                    if (totalKhz == 0 && ScrollingActivityMonitor.this.running) {
                        for (int i3 = 0; i3 < DeviceInfo.cpuCoreCount; i3++) {
                            ScrollingActivityMonitor.this.cpuFreqNow[i3] = (int) (ScrollingActivityMonitor.this.cpuInfo.readCurFreq(i3) / 1000.0);
                        }
                    }
                    // The current tables become the baseline for the next poll.
                    previousListAllCpus.clear();
                    for (int i4 = 0; i4 < DeviceInfo.cpuCoreCount; i4++) {
                        previousListAllCpus.add(currentListAllCpus.get(i4));
                    }
                    ScrollingActivityMonitor.this.cpuFreqPending = true;
                } catch (Exception ex) { }
            }
        }
    }

    /**
     * Computes CPU load from counter snapshots. A baseline is read; after half a second, and then
     * on every poll interval (one second, three before KitKat), a new snapshot is compared with
     * it. The loop waits while cpuPercentPending is set, so each value is drawn before the next is
     * published.
     */
    public class CpuPercentPoller implements Runnable {
        @Override
        public void run() {
            // The core count is read once more; if it is still unreadable the thread ends, and the
            // CPU row keeps its initial state.
            if (DeviceInfo.cpuCoreCount == -99999) {
                DeviceInfo.readCpuCoreCount(); // try again
                if (DeviceInfo.cpuCoreCount == -99999) {
                    return;
                }
            }
            int pollMillis = 1000;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                pollMillis = 3000;
            }
            ScrollingActivityMonitor.this.prevCpuSnapshots = DeviceInfo.readCpuSnapshots();
            ScrollingActivityMonitor.this.sleepFor(500);
            int counter = 0;
            while (ScrollingActivityMonitor.this.running) {
                try {
                    while (ScrollingActivityMonitor.this.cpuPercentPending && ScrollingActivityMonitor.this.running) {
                        ScrollingActivityMonitor.this.sleepFor(100);
                    }
                    if (!ScrollingActivityMonitor.this.running) {
                        return;
                    }
                    ScrollingActivityMonitor.this.cpuPercentPending = false;
                    if (ScrollingActivityMonitor.this.cpuDetailsShown) {
                        // The process list is sampled on every second cycle while the details are
                        // shown.
                        if ((counter++) % 2 == 0) {
                            ScrollingActivityMonitor.this.processInfos = DeviceInfo.readTopProcesses(ScrollingActivityMonitor.this.processInfos);
                        }
                    }
                    ScrollingActivityMonitor.this.cpuSnapshots = DeviceInfo.readCpuSnapshots();
                    ScrollingActivityMonitor.this.cpuPercents = DeviceInfo.computeCpuPercents(DeviceInfo.cpuCoreCount, ScrollingActivityMonitor.this.cpuSnapshots, ScrollingActivityMonitor.this.prevCpuSnapshots);
                    // The baseline advances only after a successful computation, so a failed read
                    // is measured later against the last good snapshot.
                    if (ScrollingActivityMonitor.this.cpuPercents != null) {
                        ScrollingActivityMonitor.this.cpuPercentNow = ScrollingActivityMonitor.this.cpuPercents[0];
                        ScrollingActivityMonitor.this.cpuPercentPending = true;
                        ScrollingActivityMonitor.this.prevCpuSnapshots = ScrollingActivityMonitor.this.cpuSnapshots;
                    }
                } catch (Exception ex) { }
                ScrollingActivityMonitor.this.sleepFor(pollMillis);
            }
        }
    }

    /**
     * Executor that runs each task immediately on the calling thread.
     */
    class DirectExecutor implements Executor {
        @Override
        public void execute(Runnable runnable) {
            runnable.run();
        }
    }

    /**
     * Feeds telephony callbacks into the cell reading. It is created on the UI thread, either in
     * onResume or in the fast updater.
     */
    private class CellStateListener extends PhoneStateListener {
        @Override
        public void onCellInfoChanged(List<CellInfo> cellInfo) {
            // A cell list change is read without a strength, so before API 29 it is ignored once
            // signalStrengthValid is set.
            try {
                ScrollingActivityMonitor.this.readCellInfo(ScrollingActivityMonitor.this.appContext, ScrollingActivityMonitor.this.telephonyManager, null,
                        false, cellInfo);
            } catch (Exception ex) { }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength strength) {
            // Callbacks arriving while paused are ignored.
            if (!ScrollingActivityMonitor.this.running) {
                return;
            }
            try {
                ScrollingActivityMonitor.this.refreshCellInfo(ScrollingActivityMonitor.this.appContext, ScrollingActivityMonitor.this.telephonyManager,
                        strength, false, null);
            } catch (Exception ex) { }
            // Set after the read attempt, even a failed one; this is what enables the cell rows in
            // updateCellularViews.
            ScrollingActivityMonitor.signalReceived = true;
        }
    }
}
