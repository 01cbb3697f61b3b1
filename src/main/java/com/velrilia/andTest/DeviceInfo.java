package com.velrilia.andTest;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.velrilia.andInfo.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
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

	/**
	 * The start screen leaves out its overview button on small screens (small screen layout), where
	 * the other start buttons need the room.
	 */
	public static boolean hideOverviewButton(Activity activity) {
		try {
			int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			return size == Configuration.SCREENLAYOUT_SIZE_SMALL;
		} catch (Exception e) {
			return false;
		}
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

	public static double getScreenSizeInches(Activity activity) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static void checkTouchscreen(Activity activity) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static boolean isPowerSaveMode(Context context) {
		throw new UnsupportedOperationException("not written yet");
	}

	// ----- device state collection (when the device information test did not run) -----

	public static void prepareDeviceState(Context context) {
		throw new UnsupportedOperationException("not written yet");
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

	/**
	 * A SIM is inserted: the SIM state is neither absent nor unknown.
	 */
	public static boolean isSimPresent(Context context) {
		try {
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int state = telephony.getSimState();
			return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Location services are on. Before API 28, any enabled GPS or network provider counts.
	 */
	public static boolean isLocationEnabled(Context context) {
		try {
			LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				return location.isLocationEnabled();
			}
			return location.isProviderEnabled(LocationManager.GPS_PROVIDER) || location.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean hasBluetoothFeature(Context context) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static boolean hasNfcFeature(Context context) {
		throw new UnsupportedOperationException("not written yet");
	}

	/**
	 * The data network type (TelephonyManager.NETWORK_TYPE_*). On LTE the service state can tell
	 * of a 5G NR cell beside the LTE anchor (non-standalone 5G): -777 when NR is connected,
	 * -778 when NR is available but not connected. 0 (unknown) when the type cannot be read,
	 * for example without READ_PHONE_STATE.
	 */
	public static int getActiveNetworkType(Activity activity, TelephonyManager telephony) {
		int type = 0;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				type = telephony.getDataNetworkType();
			} else {
				type = telephony.getNetworkType();
			}
			if (type == TelephonyManager.NETWORK_TYPE_LTE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// hidden ServiceState.getNrState(): 3 NR connected, 2 NR not restricted
				int nrState = (Integer) ServiceState.class.getMethod("getNrState").invoke(telephony.getServiceState());
				if (nrState == 3) {
					return -777;
				}
				if (nrState == 2) {
					return -778;
				}
			}
		} catch (Exception e) {
		}
		return type;
	}

	/**
	 * Name of a TelephonyManager network type, e.g. "HSPA+"; the long form adds the generation,
	 * e.g. "HSPA+ (3G)". -777 and -778 (see getActiveNetworkType) are the 5G part of LTE + 5G
	 * and LTE / 5G. Unknown types give the "unknown" text.
	 */
	public static String getNetworkTypeName(Context context, int networkType, boolean shortForm) {
		String name;
		String generation;
		switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_GPRS: name = "GPRS"; generation = "2G"; break;
			case TelephonyManager.NETWORK_TYPE_EDGE: name = "EDGE"; generation = "2G"; break;
			case TelephonyManager.NETWORK_TYPE_GSM: name = "GSM"; generation = "2G"; break;
			case TelephonyManager.NETWORK_TYPE_CDMA: name = "CDMA"; generation = "2G"; break;
			case TelephonyManager.NETWORK_TYPE_1xRTT: name = "1xRTT"; generation = "2G"; break;
			case TelephonyManager.NETWORK_TYPE_IDEN: name = "iDEN"; generation = "2G"; break;
			case TelephonyManager.NETWORK_TYPE_UMTS: name = "UMTS"; generation = "3G"; break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0: name = "EVDO rev. 0"; generation = "3G"; break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A: name = "EVDO rev. A"; generation = "3G"; break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B: name = "EVDO rev. B"; generation = "3G"; break;
			case TelephonyManager.NETWORK_TYPE_EHRPD: name = "eHRPD"; generation = "3G"; break;
			case TelephonyManager.NETWORK_TYPE_HSDPA: name = "HSDPA"; generation = "3G"; break;
			case TelephonyManager.NETWORK_TYPE_HSUPA: name = "HSUPA"; generation = "3G"; break;
			case TelephonyManager.NETWORK_TYPE_HSPA: name = "HSPA"; generation = "3G"; break;
			case TelephonyManager.NETWORK_TYPE_HSPAP: name = "HSPA+"; generation = "3G"; break;
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA: name = "TD-SCDMA"; generation = "3G"; break;
			case TelephonyManager.NETWORK_TYPE_LTE: name = "LTE"; generation = "4G"; break;
			case TelephonyManager.NETWORK_TYPE_IWLAN: name = "IWLAN"; generation = "Wi-Fi"; break;
			case TelephonyManager.NETWORK_TYPE_NR: name = "NR"; generation = "5G"; break;
			case -777: return shortForm ? "5G" : "LTE + 5G";
			case -778: return shortForm ? "5G" : "LTE / 5G";
			default: return context.getString(R.string.unknown);
		}
		return shortForm ? name : name + " (" + generation + ")";
	}

	/**
	 * Cell family of a network type: 1 LTE, 2 GSM, 3 CDMA, 4 WCDMA, 5 TD-SCDMA, 6 NR, 0 unknown.
	 */
	public static int getCellType(int networkType) {
		switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_LTE:
			case -777:
			case -778:
				return 1;
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_GSM:
				return 2;
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				return 3;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return 4;
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
				return 5;
			case TelephonyManager.NETWORK_TYPE_NR:
				return 6;
			default:
				return 0;
		}
	}

	/**
	 * Signal text such as "-95 dBm (3/4)"; the level part only for a level of 0..4. "unknown" when
	 * the reading is not valid.
	 */
	public static String formatSignal(Context context, boolean valid, int dbm, int level) {
		if (!valid || dbm == Integer.MAX_VALUE) {
			return context.getString(R.string.unknown);
		}
		if (level >= 0 && level <= 4) {
			return String.format("%d dBm (%d/4)", dbm, level);
		}
		return String.format("%d dBm", dbm);
	}

	/**
	 * Wi-Fi reading: connected (a Wi-Fi network is connected), name and ssid (the SSID, "" when
	 * hidden, e.g. without location permission), rssi in dBm, level 0..4, percent 0..100 and the
	 * signal text. Not connected leaves the numbers at 0.
	 */
	public static TestResult getWifiInfo(Activity activity, Context context) {
		TestResult wifi = new TestResult();
		try {
			WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (!manager.isWifiEnabled()) {
				return wifi;
			}
			WifiInfo info = manager.getConnectionInfo();
			String ssid = info.getSSID();
			if (ssid != null && !ssid.equals(WifiManager.UNKNOWN_SSID)) {
				wifi.ssid = ssid.replace("\"", "");
			}
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			wifi.connected = network != null && network.isConnected();
			if (wifi.connected) {
				wifi.name = wifi.ssid;
				wifi.rssi = info.getRssi();
				wifi.level = WifiManager.calculateSignalLevel(wifi.rssi, 5);
				wifi.percent = WifiManager.calculateSignalLevel(wifi.rssi, 101);
				wifi.signalText = formatSignal(context, true, wifi.rssi, wifi.level);
			}
		} catch (Exception e) {
		}
		return wifi;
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

	/**
	 * Name of a BatteryManager health code; "unknown" for 1 and for anything not listed.
	 */
	public static String getBatteryHealthText(Context context, int health) {
		switch (health) {
			case BatteryManager.BATTERY_HEALTH_GOOD: return context.getString(R.string.good);
			case BatteryManager.BATTERY_HEALTH_OVERHEAT: return "Overheat";
			case BatteryManager.BATTERY_HEALTH_DEAD: return "Dead";
			case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE: return "Over voltage";
			case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE: return "Failure";
			case BatteryManager.BATTERY_HEALTH_COLD: return "Cold";
			default: return context.getString(R.string.unknown);
		}
	}

	public static double getBatteryCapacity(Activity activity) {
		throw new UnsupportedOperationException("not written yet");
	}

	/**
	 * Battery reading from the sticky ACTION_BATTERY_CHANGED intent: level in %, status text,
	 * health text and the health code (state). Not valid without the intent or its level.
	 */
	public static TestConfig getBatteryInfo(Activity activity, Context context) {
		TestConfig battery = new TestConfig();
		try {
			Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (intent == null) {
				return battery;
			}
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			if (level < 0 || scale <= 0) {
				return battery;
			}
			battery.level = level * 100.0f / scale;
			battery.state = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
			battery.health = getBatteryHealthText(context, battery.state);
			battery.status = batteryStatusText(context, intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1), intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1));
			battery.valid = true;
		} catch (Exception e) {
		}
		return battery;
	}

	private static String batteryStatusText(Context context, int status, int plugged) {
		if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
			if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
				return context.getString(R.string.battery_charging_via_usb);
			}
			if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
				return context.getString(R.string.battery_charging_via_ac);
			}
			return context.getString(R.string.battery_connected);
		}
		if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
			return context.getString(R.string.battery_discharging);
		}
		if (status == BatteryManager.BATTERY_STATUS_FULL) {
			return context.getString(R.string.battery_full);
		}
		if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
			return context.getString(R.string.battery_not_charging);
		}
		return context.getString(R.string.unknown);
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

	/**
	 * RAM from ActivityManager.MemoryInfo: used (total - available) and total in MB, percent used.
	 * Not valid when the total is not known.
	 */
	public static LocationState getMemoryInfo(Activity activity, Context context) {
		LocationState memory = new LocationState();
		try {
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			manager.getMemoryInfo(info);
			if (info.totalMem <= 0) {
				return memory;
			}
			memory.total = info.totalMem / (1024.0 * 1024.0);
			memory.used = (info.totalMem - info.availMem) / (1024.0 * 1024.0);
			memory.percent = (int) Math.round(memory.used * 100.0 / memory.total);
			memory.valid = true;
		} catch (Exception e) {
		}
		return memory;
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

	/**
	 * Internal data storage (StatFs of the data directory): used and total in GB, percent used.
	 */
	public static StorageInfo getStorageInfo(Activity activity, Context context) {
		return readStorage(Environment.getDataDirectory());
	}

	/**
	 * StatFs reading of the file system holding path; not valid when it reports no blocks.
	 */
	private static StorageInfo readStorage(File path) {
		StorageInfo storage = new StorageInfo();
		try {
			StatFs stat = new StatFs(path.getPath());
			double total = stat.getBlockCountLong() * (double) stat.getBlockSizeLong();
			if (total <= 0) {
				return storage;
			}
			double available = stat.getAvailableBlocksLong() * (double) stat.getBlockSizeLong();
			storage.total = total / (1024.0 * 1024.0 * 1024.0);
			storage.used = (total - available) / (1024.0 * 1024.0 * 1024.0);
			storage.percent = (int) Math.round((total - available) * 100.0 / total);
			storage.valid = true;
		} catch (Exception e) {
		}
		return storage;
	}

	/**
	 * Removable storage (an SD card): the first mounted removable volume among the app's external
	 * files directories. Not valid when there is none.
	 */
	public static StorageInfo getExternalStorageInfo(Activity activity, Context context) {
		try {
			for (File dir : context.getExternalFilesDirs(null)) {
				if (dir != null && Environment.isExternalStorageRemovable(dir)
						&& Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
					return readStorage(dir);
				}
			}
		} catch (Exception e) {
		}
		return new StorageInfo();
	}

	// ----- CPU -----

	/**
	 * Number of CPU cores (see readCpuCoreCount); the processors available to the VM when
	 * /sys cannot be read. Always at least 1.
	 */
	public static int getCoreCount() {
		if (cpuCoreCount == -99999) {
			readCpuCoreCount();
		}
		if (cpuCoreCount > 0) {
			return cpuCoreCount;
		}
		return Runtime.getRuntime().availableProcessors();
	}

	/**
	 * Sets cpuCoreCount to the number of cpuN entries in /sys/devices/system/cpu, offline cores
	 * included; leaves it at -99999 when none can be read.
	 */
	public static void readCpuCoreCount() {
		try {
			File[] cpus = new File("/sys/devices/system/cpu").listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {
					return Pattern.matches("cpu[0-9]+", file.getName());
				}
			});
			if (cpus != null && cpus.length > 0) {
				cpuCoreCount = cpus.length;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the per-core min/max frequencies into CpuInfo.minFreqs/maxFreqs (MHz) and sets
	 * cpuInfoLines[4]: the core summary (e.g. "4x 1.80GHz ARM Cortex-A53", one <br> line per
	 * cluster) or, without core models, the clock frequency ranges.
	 */
	public static void readCpuInfo(Context context) {
		try {
			CpuInfo cpu = new CpuInfo();
			cpu.setContext(context);
			String ranges = cpu.summarizeCpus(getCoreCount(), null);
			if (CpuInfo.coreSummary.length() > 0) {
				cpuInfoLines[4] = CpuInfo.coreSummary;
			} else if (ranges.length() > 0) {
				cpuInfoLines[4] = String.format("%s %s: %s", context.getString(R.string.cpu), context.getString(R.string.clock_frequency), ranges);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The CPU usage counters in /proc/stat cannot be read (closed to apps from Android 8 on).
	 */
	public static boolean isCpuUsageRestricted() {
		try {
			return !readFirstLine("/proc/stat").startsWith("cpu");
		} catch (Exception e) {
			return true;
		}
	}

	private static String readFirstLine(String path) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(path));
		try {
			String line = reader.readLine();
			return (line != null) ? line : "";
		} finally {
			reader.close();
		}
	}

	/**
	 * The CPU counters of /proc/stat: [0] the "cpu" line (all cores), [n + 1] the "cpun" line
	 * (null while core n is offline). In each snapshot startTime holds the busy jiffies, endTime
	 * the total jiffies and count the number of counters read. null when /proc/stat cannot be
	 * read.
	 */
	public static CounterSnapshot[] readCpuSnapshots() {
		try {
			CounterSnapshot[] snapshots = new CounterSnapshot[getCoreCount() + 1];
			BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"));
			try {
				String line;
				while ((line = reader.readLine()) != null && line.startsWith("cpu")) {
					String[] fields = line.trim().split("\\s+");
					int index = (fields[0].length() == 3) ? 0 : Integer.parseInt(fields[0].substring(3)) + 1;
					if (index >= snapshots.length) {
						continue;
					}
					// user nice system idle iowait irq softirq steal; guest time is already in user
					CounterSnapshot snapshot = new CounterSnapshot();
					for (int i = 1; i < fields.length && i <= 8; i++) {
						long value = Long.parseLong(fields[i]);
						snapshot.endTime += value;
						if (i != 4 && i != 5) {
							snapshot.startTime += value;
						}
						snapshot.count++;
					}
					snapshots[index] = snapshot;
				}
			} finally {
				reader.close();
			}
			return (snapshots[0] != null) ? snapshots : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * CPU use between two readCpuSnapshots readings: [0] all cores, [n + 1] core n, each the busy
	 * share of the elapsed jiffies in % (0 for a core offline in either reading or with no time
	 * passed). null when either reading is missing.
	 */
	public static int[] computeCpuPercents(int cores, CounterSnapshot[] now, CounterSnapshot[] prev) {
		if (now == null || prev == null || now[0] == null || prev[0] == null) {
			return null;
		}
		int[] percents = new int[cores + 1];
		for (int i = 0; i <= cores && i < now.length && i < prev.length; i++) {
			if (now[i] == null || prev[i] == null) {
				continue;
			}
			long total = now[i].endTime - prev[i].endTime;
			long busy = now[i].startTime - prev[i].startTime;
			if (total > 0 && busy >= 0) {
				percents[i] = (int) Math.round(busy * 100.0 / total);
			}
		}
		return percents;
	}

	/**
	 * The five processes with the highest CPU use, read from /proc/<pid>/stat and cmdline (only
	 * the processes this app may see): label the process name, packageName the command line,
	 * cpuUsage the % of one core used since the process started. Rows are written into reuse
	 * (made when null); unused rows stay empty.
	 */
	public static PermissionRecord[] readTopProcesses(PermissionRecord[] reuse) {
		PermissionRecord[] top = (reuse != null) ? reuse : new PermissionRecord[5];
		List<PermissionRecord> processes = new ArrayList<PermissionRecord>();
		try {
			double uptime = Double.parseDouble(readFirstLine("/proc/uptime").split(" ")[0]);
			for (File pid : new File("/proc").listFiles()) {
				try {
					String stat = readFirstLine(pid.getPath() + "/stat");
					// the name is in brackets and may hold spaces; utime, stime and starttime follow
					String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
					double seconds = uptime - Long.parseLong(fields[19]) / 100.0;
					PermissionRecord record = new PermissionRecord();
					record.label = stat.substring(stat.indexOf('(') + 1, stat.lastIndexOf(')'));
					record.packageName = readFirstLine(pid.getPath() + "/cmdline").split("\u0000")[0];
					if (record.packageName.length() == 0) {
						record.packageName = record.label;
					}
					record.cpuUsage = Math.round((Long.parseLong(fields[11]) + Long.parseLong(fields[12])) / seconds);
					processes.add(record);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		Collections.sort(processes, new Comparator<PermissionRecord>() {
			@Override
			public int compare(PermissionRecord a, PermissionRecord b) {
				return Long.compare(b.cpuUsage, a.cpuUsage);
			}
		});
		for (int i = 0; i < top.length; i++) {
			top[i] = (i < processes.size()) ? processes.get(i) : new PermissionRecord();
		}
		return top;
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
