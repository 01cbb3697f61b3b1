package com.velrilia.andTest;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.velrilia.andInfo.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's device-information helper: reads the device (build, display, telephony, network,
 * battery, memory, storage, CPU, sensors) for the start screen, the monitor, the test screens and
 * the Results page. All members are static; -99999 means unknown or not yet read.
 */
public class DeviceInfo
{
	// ----- state read by other screens -----

	public static String debugInfo = ""; 						// debug text, logged only in non-release builds
	public static boolean isPhoneHardware = false; 				// FEATURE_TELEPHONY present
	public static boolean isPhoneNetwork = false; 				// phone type is not NONE
	/**
	 * TelephonyManager phone type (1 GSM, 2 CDMA); -99999 until read.
	 */
	public static int phoneType = -99999;
	public static int simState = -99999; 						// TelephonyManager SIM state, 5 = ready
	public static boolean telephonyConnected = false;
	public static String telephonyStatus = ""; 					// telephony status notes for the bug report
	public static boolean wifiConnected = false;
	public static int wifiState = -99999; 						// WifiManager state, 3 = enabled
	public static boolean wifiSignalOk = false;
	public static boolean bluetoothAvailable = false;
	public static boolean bluetoothEnabled = false;
	public static boolean bluetoothPaired = false;
	public static boolean bluetoothConnected = false;
	public static boolean nfcAvailable = false;
	public static boolean nfcEnabled = false;
	/**
	 * Sticky flags: the constellation was used in a GPS fix.
	 */
	public static boolean usedGps = false;
	public static boolean usedGlonass = false;
	public static boolean usedBeidou = false;
	public static boolean usedGalileo = false;
	public static boolean usedQzss = false;
	/**
	 * Free space on the main storage, written by the storage sections. The defaults do not
	 * trigger the low-space warning.
	 */
	public static int freeStoragePercent = 100;
	public static double freeStorageGb = Double.MAX_VALUE;

	// ----- battery state (ints: % and whole degrees C) -----

	public static int batteryLevel = -99999;
	public static int batteryTemperature = -99999;
	public static int batteryHealth = -99999; 					// BatteryManager health code
	public static int startBatteryLevel = -99999; 				// first reading of a run
	public static int lastBatteryLevel = -99999; 				// latest reading of a run
	public static int startBatteryTemperature = -99999;
	public static int peakBatteryTemperature = -99999;
	public static int firstReading = -99999;
	public static int lastReading = -99999;
	public static boolean onBattery = false; 					// discharging, not on a charger
	public static boolean batteryUsageWarning = false;
	public static boolean highDischargeRate = false; 			// the stress test drained the battery fast
	public static String batteryRemovable = ""; 				// "" = unknown, row hidden
	public static String fastCharge = ""; 						// "" = unknown, row hidden

	// ----- CPU and thermal state -----

	public static int cpuCoreCount = -99999;
	/**
	 * CPU description lines; [4] is the CPU line shown by the monitor (may hold <br>).
	 */
	public static String[] cpuInfoLines = {"", "", "", "", ""};
	public static int thermalZoneCount = 0; 					// number of readable thermal zones
	/**
	 * Read thermal zones; the temperature screen scans 40 slots, null slots are unused.
	 */
	public static ThermalZone[] thermalZones = new ThermalZone[40];

	public static class ThermalZone
	{
		public String name = ""; 								// "" = unused
		public int celsius = -99999;
	}

	// ----- app and screen -----

	/**
	 * The display name of this flavour. full picks the full name where the flavour has one.
	 * Returns "" if the string cannot be read.
	 */
	public static String getAppName(Context context, boolean full) {
		String appName = "";
		try {
			if (ScrollingActivityStart.isAndInfo()) {
				appName = context.getString(R.string.app_name_andinfo_new);
			} else if (ScrollingActivityStart.isAtestPro()) {
				appName = context.getString(R.string.app_name_atestpro);
			} else if (ScrollingActivityStart.isStressTest()) {
				appName = context.getString(R.string.app_name_stresstest);
			} else if (full) {
				appName = context.getString(R.string.app_name_new_full);
			} else {
				appName = context.getString(R.string.app_name_new);
			}
		} catch (Exception e) {
		}
		return appName;
	}

	public static String getVersionString(Context context, boolean translated) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String getFolderName() {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String getTip(Context context, boolean shortTip) {
		throw new UnsupportedOperationException("not written yet");
	}

	/**
	 * Android release as major.minor, e.g. "7.1.1" gives 7.1 and "14" gives 14.0; -99999 if the
	 * release name does not start with a number.
	 */
	public static double getOsVersion(Activity activity) {
		double version = -99999;
		try {
			Matcher matcher = Pattern.compile("^(\\d+)(\\.(\\d+))?").matcher(Build.VERSION.RELEASE.trim());
			if (matcher.find()) {
				String minor = (matcher.group(3) != null) ? matcher.group(3) : "0";
				version = Double.parseDouble(matcher.group(1) + "." + minor);
			}
		} catch (Exception e) {
		}
		return version;
	}

	/**
	 * True picks the phone wording of the start-screen description, false the "_device" wording:
	 * the phone wording is for devices with telephony.
	 */
	public static boolean useShortDescription(Activity activity, Context context) {
		return hasTelephony(activity, context);
	}

	public static boolean hideOverviewButton(Activity activity) {
		throw new UnsupportedOperationException("not written yet");
	}

	/**
	 * Large or extra-large screen layout (tablets).
	 */
	public static boolean isLargeScreen(Activity activity) {
		try {
			int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isSmallScreen(Activity activity) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static boolean isCompactDisplay(Activity activity) {
		throw new UnsupportedOperationException("not written yet");
	}

	/**
	 * Screen diagonal in inches, from the real display size in pixels and its dpi.
	 */
	public static double getScreenSizeInches(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		double width = metrics.widthPixels / (double) metrics.xdpi;
		double height = metrics.heightPixels / (double) metrics.ydpi;
		return Math.sqrt(width * width + height * height);
	}

	public static void checkTouchscreen(Activity activity) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static boolean isPowerSaveMode(Context context) {
		throw new UnsupportedOperationException("not written yet");
	}

	// ----- device state collection (when the device information test did not run) -----

	/**
	 * Reads the phone state (hardware, phone type, SIM state) that later screens use, for runs
	 * in which the device information test did not run.
	 */
	public static void prepareDeviceState(Context context) {
		try {
			isPhoneHardware = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			phoneType = telephony.getPhoneType();
			isPhoneNetwork = phoneType != TelephonyManager.PHONE_TYPE_NONE;
			simState = telephony.getSimState();
		} catch (Exception e) {
			// telephony not readable: leave the values as they are
		}
	}

	public static void collectDeviceInfo(Activity activity, Context context, boolean flag1, boolean flag2) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static void setDeviceInfoCollected(boolean collected) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static void resetTestResults() {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String getStartMessage(Context context, Activity activity, boolean includeNetwork, boolean includeAudio, boolean includeCamera, boolean includeLocation, boolean includeSensors) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static void setActive(boolean active) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static void releaseResources(Activity activity, Context context, boolean flag1, boolean flag2) {
		throw new UnsupportedOperationException("not written yet");
	}

	// ----- telephony and network -----

	/**
	 * True when the device has a phone radio: FEATURE_TELEPHONY and a phone type other than
	 * NONE. Also records phoneType.
	 */
	public static boolean hasTelephony(Activity activity, Context context) {
		try {
			if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
				return false;
			}
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			phoneType = telephony.getPhoneType();
			return phoneType != TelephonyManager.PHONE_TYPE_NONE;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isPhone(Activity activity, Context context) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static boolean isTelephonyDevice(Context context) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static boolean hasDataConnection(Context context) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static boolean isSimPresent(Context context) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static boolean isLocationEnabled(Context context) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static boolean hasBluetoothFeature(Context context) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static boolean hasNfcFeature(Context context) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static int getActiveNetworkType(Activity activity, TelephonyManager telephony) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String getNetworkTypeName(Context context, int networkType, boolean shortForm) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static int getCellType(int networkType) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String formatSignal(Context context, boolean valid, int dbm, int level) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static TestResult getWifiInfo(Activity activity, Context context) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String getWifiStateText(Context context, int state) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String getDeviceIpAddress(Activity activity) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String getGatewayIpAddress(Activity activity) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String getGatewayStatus(Activity activity) {
		throw new UnsupportedOperationException("not written yet");
	}

	// ----- battery -----

	public static String getBatteryStatus(Activity activity, Context context, boolean flag1, boolean flag2) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static boolean isPluggedIn(Activity activity) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static boolean isBadBatteryHealth(int health) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String getBatteryHealthText(Context context, int health) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static double getBatteryCapacity(Activity activity) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static TestConfig getBatteryInfo(Activity activity, Context context) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static float getBatteryTemperature(Activity activity) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String getBatteryTemperatureText(Context context, float celsius) {
		throw new UnsupportedOperationException("not written yet");
	}

	// ----- temperature -----

	public static float toFahrenheit(int celsius) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static float celsiusToFahrenheit(float celsius) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static boolean readThermalZones(boolean flag, boolean firstRun) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static boolean allTemperaturesAtMost(int limitCelsius) {
		throw new UnsupportedOperationException("not written yet");
	}

	// ----- memory and storage -----

	public static LocationState getMemoryInfo(Activity activity, Context context) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static boolean isMemoryConstrained(Activity activity) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static boolean isLowRamDevice(Activity activity, int limitMb) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static boolean isMemoryLow(Activity activity, int bytes) {
		throw new UnsupportedOperationException("not written yet");
	}

	/**
	 * {total GB, available GB} of internal data storage.
	 */
	public static double[] getInternalStorageInfo(Context context) {
		throw new UnsupportedOperationException("not written yet");
	}

	/**
	 * {total GB, available GB} of primary shared storage.
	 */
	public static double[] getPrimaryStorageInfo() {
		throw new UnsupportedOperationException("not written yet");
	}

	public static StorageInfo getStorageInfo(Activity activity, Context context) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static StorageInfo getExternalStorageInfo(Activity activity, Context context) {
		throw new UnsupportedOperationException("not written yet");
	}

	// ----- CPU -----

	public static int getCoreCount() {
		throw new UnsupportedOperationException("not written yet");
	}

	public static void readCpuCoreCount() {
		throw new UnsupportedOperationException("not written yet");
	}

	public static void readCpuInfo(Context context) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static boolean isCpuUsageRestricted() {
		throw new UnsupportedOperationException("not written yet");
	}

	public static CounterSnapshot[] readCpuSnapshots() {
		throw new UnsupportedOperationException("not written yet");
	}

	public static int[] computeCpuPercents(int cores, CounterSnapshot[] now, CounterSnapshot[] prev) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static PermissionRecord[] readTopProcesses(PermissionRecord[] reuse) {
		throw new UnsupportedOperationException("not written yet");
	}

	// ----- plain-text report sections (bug report e-mail) -----

	public static String getBuildInfo(Activity activity, Context context, boolean flag) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String getNetworkInfo(Context context, boolean flag) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String getSensorInfo(Context context, boolean flag) {
		throw new UnsupportedOperationException("not written yet");
	}

	// ----- HTML sections (Results, system information and network screens) -----

	public static String deviceHtml(Activity activity, Context context, boolean flag) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String systemHtml(Context context) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String memoryHtml(Context context, boolean flag) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String connectionsHtml(Activity activity, Context context) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String cpuHtml(Context context, boolean flag) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String displayHtml(Activity activity, Context context) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String displayHtml(Activity activity, Context context, boolean flag) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String sensorsHtml(Activity activity, Context context, boolean flag1, boolean flag2) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String batteryHtml(Context context, boolean flag) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String batteryFallbackHtml(Context context, boolean flag) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String networkHtml(Activity activity, Context context, boolean flag) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String telephonyHtml(Activity activity, Context context, boolean flag) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String monitorHtml(Activity activity, Context context, ScrollingActivityMonitor monitor, boolean flag) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String featuresHtml(Activity activity, Context context) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String appsHtml(Activity activity, Context context, boolean full) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String servicesHtml(Activity activity, Context context, boolean full) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String storageHtml(Activity activity, Context context) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String securityHtml(Activity activity, Context context) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String processesHtml(Activity activity, Context context, boolean flag, boolean full) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String disabledAppsHtml(Context context, String text, boolean automatedTest) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String appInfoHtml(Context context, boolean forEmail) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String getCurrentTest(Activity activity, Context context, boolean flag) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String getMediaInfo(Activity activity, Context context, boolean flag) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String getNetworkInfo(Activity activity, Context context, boolean flag1, boolean flag2) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String getExternalStorageInfo(Context context, boolean flag) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String getInternalStorageInfo(Context context, boolean flag) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String getCameraInfo(Activity activity, Context context, boolean flag) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String getDeviceInfoHtml(Activity activity, Context context, ScrollingActivityMonitor monitor, boolean flag) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String getTelephonyInfoHtml(Activity activity, Context context) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String getWifiInfoHtml(Activity activity, Context context, boolean flag) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String getBluetoothInfoHtml(Activity activity, Context context, boolean flag) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String getNfcInfoHtml(Activity activity, Context context) {
		throw new UnsupportedOperationException("not written yet");
	}
}
