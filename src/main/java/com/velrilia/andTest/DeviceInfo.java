package com.velrilia.andTest;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.WindowManager;

import com.velrilia.andInfo.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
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

	/**
	 * The app name and the installed version name, e.g. "Device Information Version 1.0".
	 * translated takes the word "Version" from the strings; English passes false for the plain
	 * word. Only the app name is returned if the package cannot be read.
	 */
	public static String getVersionString(Context context, boolean translated) {
		String version = getAppName(context, false);
		try {
			android.content.pm.PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version += " " + (translated ? context.getString(R.string.version) : "Version") + " " + packageInfo.versionName;
		} catch (Exception e) {
		}
		return version;
	}

	/**
	 * The report folder under the app's Documents: one path segment named after the flavour.
	 */
	public static String getFolderName() {
		if (ScrollingActivityStart.isAndInfo()) {
			return "andInfo";
		} else if (ScrollingActivityStart.isAtestPro()) {
			return "aTestPro";
		} else if (ScrollingActivityStart.isStressTest()) {
			return "StressTest";
		}
		return "andTest";
	}

	public static String getTip(Context context, boolean shortTip) {
		String tip = "";
		try {
			String[] tips = context.getResources().getStringArray(shortTip ? R.array.auto_tips_short : R.array.auto_tips_long);
			if (tips.length > 0) {
				tip = tips[tipIndex % tips.length];
				tipIndex++;
			}
		} catch (Exception e) {
		}
		return tip;
	}

	private static int tipIndex = 0; 							// next tip to hand out, shared by both lists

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
		return isSmallScreen(activity);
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

	/**
	 * Small screen layout (the GPS screen and the compact drawer use smaller text).
	 */
	public static boolean isSmallScreen(Activity activity) {
		try {
			int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			return size == Configuration.SCREENLAYOUT_SIZE_SMALL;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isCompactDisplay(Activity activity) {
		try {
			return activity.getResources().getConfiguration().smallestScreenWidthDp < 360;
		} catch (Exception e) {
			return false;
		}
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

	/**
	 * Turns the touch test off (ScrollingActivityStart.testMode 0) on a device without a
	 * touchscreen; otherwise testMode stays as it is.
	 */
	public static void checkTouchscreen(Activity activity) {
		try {
			if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) {
				ScrollingActivityStart.testMode = 0;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Power saving mode is on (PowerManager); false below API 21 or when it cannot be read.
	 */
	public static boolean isPowerSaveMode(Context context) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isPowerSaveMode();
			}
		} catch (Exception e) {
		}
		return false;
	}

	// ----- device state collection (when the device information test did not run) -----

	/**
	 * Records the telephony facts later screens read (isPhoneHardware, isPhoneNetwork, phoneType,
	 * simState), for runs without the device information test. Needs no Activity.
	 */
	public static void prepareDeviceState(Context context) {
		try {
			isPhoneHardware = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			phoneType = telephony.getPhoneType();
			isPhoneNetwork = phoneType != TelephonyManager.PHONE_TYPE_NONE;
			simState = telephony.getSimState();
		} catch (Exception e) {
		}
	}

	/**
	 * Collects the device facts without showing the device information screen; the flags are
	 * not used.
	 */
	public static void collectDeviceInfo(Activity activity, Context context, boolean flag1, boolean flag2) {
		prepareDeviceState(context);
	}

	public static boolean deviceInfoCollected = false; 		// set when a run starts without test 0

	public static void setDeviceInfoCollected(boolean collected) {
		deviceInfoCollected = collected;
	}

	/**
	 * Clears the previous run's readings kept here: the battery readings of the run, the
	 * discharge flags and the constellations used in a GPS fix.
	 */
	public static void resetTestResults() {
		startBatteryLevel = -99999;
		lastBatteryLevel = -99999;
		startBatteryTemperature = -99999;
		peakBatteryTemperature = -99999;
		batteryUsageWarning = false;
		highDischargeRate = false;
		usedGps = false;
		usedGlonass = false;
		usedBeidou = false;
		usedGalileo = false;
		usedQzss = false;
	}

	/**
	 * What to switch on for more complete results of the chosen tests, read from the device:
	 * Wi-Fi, Bluetooth and NFC for the network test, the media volume for the audio test, GPS for
	 * the location test. "" when nothing is needed; the camera and sensors tests need nothing.
	 */
	public static String getStartMessage(Context context, Activity activity, boolean includeNetwork, boolean includeAudio, boolean includeCamera, boolean includeLocation, boolean includeSensors) {
		String message = "";
		try {
			if (includeNetwork) {
				WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				if (wifi != null && !wifi.isWifiEnabled()) message = addItem(message, context.getString(R.string.start_turn_on_wifi));
				BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
				if (hasBluetoothFeature(context) && bluetooth != null && !bluetooth.isEnabled()) message = addItem(message, context.getString(R.string.start_turn_on_bluetooth));
				NfcAdapter nfc = NfcAdapter.getDefaultAdapter(context);
				if (nfc != null && !nfc.isEnabled()) message = addItem(message, context.getString(R.string.start_turn_on_nfc));
			}
			if (includeAudio) {
				AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) < audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2) message = addItem(message, context.getString(R.string.start_turn_up_volume));
			}
			if (includeLocation) {
				LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				if (!location.isProviderEnabled(LocationManager.GPS_PROVIDER)) message = addItem(message, context.getString(R.string.start_turn_on_location));
			}
		} catch (Exception e) {
		}
		return message;
	}

	private static String addItem(String list, String item) {
		return (list.length() > 0) ? list + ", " + item : item;
	}

	/**
	 * Marks a device information run as going on (set by deviceHtml) or finished.
	 */
	public static void setActive(boolean active) {
		collecting = active;
	}

	/**
	 * A device information run is going on.
	 */
	private static boolean collecting = false;

	/**
	 * Frees what a device information run started: the CPU load threads of the CPU section.
	 */
	public static void releaseResources(Activity activity, Context context, boolean flag1, boolean flag2) {
		new CpuLoadManager().stopThreads();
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

	/**
	 * A phone: phone hardware on a phone network. Records isPhoneHardware and isPhoneNetwork.
	 */
	public static boolean isPhone(Activity activity, Context context) {
		prepareDeviceState(context);
		return isPhoneHardware && isPhoneNetwork;
	}

	public static boolean isTelephonyDevice(Context context) {
		return hasTelephony(null, context);
	}

	/**
	 * An active network connection (mobile data, Wi-Fi, ...) is up.
	 */
	public static boolean hasDataConnection(Context context) {
		try {
			NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			return network != null && network.isConnected();
		} catch (Exception e) {
			return false;
		}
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
		try {
			return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean hasNfcFeature(Context context) {
		try {
			return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
		} catch (Exception e) {
			return false;
		}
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

	/**
	 * Localized name of a WifiManager state; "" for a code it does not know.
	 */
	public static String getWifiStateText(Context context, int state) {
		try {
			switch (state) {
				case android.net.wifi.WifiManager.WIFI_STATE_DISABLING:
					return context.getString(R.string.network_report_wifi_disabling);
				case android.net.wifi.WifiManager.WIFI_STATE_DISABLED:
					return context.getString(R.string.disabled);
				case android.net.wifi.WifiManager.WIFI_STATE_ENABLING:
					return context.getString(R.string.network_report_wifi_enabling);
				case android.net.wifi.WifiManager.WIFI_STATE_ENABLED:
					return context.getString(R.string.enabled);
				case android.net.wifi.WifiManager.WIFI_STATE_UNKNOWN:
					return context.getString(R.string.unknown);
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * The Wi-Fi IPv4 address as dotted text, "" when there is none.
	 */
	public static String getDeviceIpAddress(Activity activity) {
		try {
			android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return formatIpAddress(wifi.getConnectionInfo().getIpAddress());
		} catch (Exception e) {
			return "";
		}
	}

	// WifiInfo and DhcpInfo hold an IPv4 address as an int with the first byte lowest; 0 is none.
	private static String formatIpAddress(int address) {
		if (address == 0) {
			return "";
		}
		return (address & 0xff) + "." + ((address >> 8) & 0xff) + "." + ((address >> 16) & 0xff) + "." + ((address >>> 24) & 0xff);
	}

	/**
	 * The gateway of the Wi-Fi DHCP lease as dotted text, "" when there is none.
	 */
	public static String getGatewayIpAddress(Activity activity) {
		try {
			android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return formatIpAddress(wifi.getDhcpInfo().gateway);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Why there is no gateway address, ending in a space: no DHCP lease, or a lease without a
	 * gateway. "" when a gateway is known or the lease cannot be read.
	 */
	public static String getGatewayStatus(Activity activity) {
		try {
			android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			android.net.DhcpInfo dhcp = wifi.getDhcpInfo();
			if (dhcp == null || dhcp.gateway != 0) {
				return "";
			}
			return activity.getString(dhcp.ipAddress == 0 ? R.string.network_report_no_dhcp_lease : R.string.network_report_no_gateway);
		} catch (Exception e) {
			return "";
		}
	}

	// ----- battery -----

	public static String getBatteryStatus(Activity activity, Context context, boolean flag1, boolean withTemperature) {
		String status = "";
		try {
			Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (battery == null) {
				return status;
			}
			int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			if ((level >= 0) && (scale > 0)) {
				batteryLevel = level * 100 / scale;
				if (startBatteryLevel == -99999) {
					startBatteryLevel = batteryLevel;
				}
				lastBatteryLevel = batteryLevel;
				if (firstReading == -99999) {
					firstReading = batteryLevel;
				}
				lastReading = batteryLevel;
			}
			// EXTRA_TEMPERATURE is in tenths of a degree C
			if (battery.hasExtra(BatteryManager.EXTRA_TEMPERATURE)) {
				batteryTemperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
				if (startBatteryTemperature == -99999) {
					startBatteryTemperature = batteryTemperature;
				}
				if (batteryTemperature > peakBatteryTemperature) {
					peakBatteryTemperature = batteryTemperature;
				}
			}
			batteryHealth = battery.getIntExtra(BatteryManager.EXTRA_HEALTH, -99999);
			int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			onBattery = (plugged == 0);

			status = context.getString(R.string.hardware_battery) + ":";
			if (batteryLevel != -99999) {
				status += " " + batteryLevel + "%";
			}
			// withTemperature: add the temperature, in the unit chosen in the settings
			if (withTemperature && (batteryTemperature != -99999)) {
				if (ScrollingActivityStart.useCelsius) {
					status += " " + batteryTemperature + context.getString(R.string.temperature_celsius_suffix);
				} else {
					status += " " + Math.round(toFahrenheit(batteryTemperature)) + context.getString(R.string.temperature_fahrenheit_suffix);
				}
			}
			int state = battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
			if (state == BatteryManager.BATTERY_STATUS_CHARGING) {
				if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
					status += ", " + context.getString(R.string.battery_charging_via_usb);
				} else {
					status += ", " + context.getString(R.string.battery_charging_via_ac);
				}
			} else if (state == BatteryManager.BATTERY_STATUS_DISCHARGING) {
				status += ", " + context.getString(R.string.battery_discharging);
			} else if (state == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
				status += ", " + context.getString(R.string.battery_not_charging);
			} else if (state == BatteryManager.BATTERY_STATUS_FULL) {
				status += ", " + context.getString(R.string.battery_full);
			}
		} catch (Exception e) {
		}
		return status;
	}

	public static boolean isOnBattery(Activity activity) {
		// True when no charger is connected. AutoTests reads it once as startedOnBattery: true
		// shows "battery levels will be checked", false asks to unplug the charger, and a later
		// onBattery refreshes that message.
		try {
			Intent battery = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (battery != null) {
				return battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == 0;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public static boolean isBadBatteryHealth(int health) {
		// 3 overheat, 4 dead, 5 over voltage, 6 unspecified failure, 7 cold
		return (health >= BatteryManager.BATTERY_HEALTH_OVERHEAT) && (health <= BatteryManager.BATTERY_HEALTH_COLD);
	}

	/**
	 * The name of a BatteryManager health code; "unknown" for any other code.
	 */
	public static String getBatteryHealthText(Context context, int health) {
		switch (health) {
			case BatteryManager.BATTERY_HEALTH_GOOD:
				return context.getString(R.string.battery_health_good);
			case BatteryManager.BATTERY_HEALTH_OVERHEAT:
				return context.getString(R.string.battery_health_overheat);
			case BatteryManager.BATTERY_HEALTH_DEAD:
				return context.getString(R.string.battery_health_dead);
			case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
				return context.getString(R.string.battery_health_over_voltage);
			case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
				return context.getString(R.string.battery_health_failure);
			case BatteryManager.BATTERY_HEALTH_COLD:
				return context.getString(R.string.battery_health_cold);
		}
		return context.getString(R.string.unknown);
	}

	/**
	 * Design capacity in mAh from the platform's power profile; -99999 when it cannot be read.
	 * Also records fastCharge from the charger now plugged in.
	 */
	public static double getBatteryCapacity(Activity activity) {
		readFastCharge(activity);
		try {
			Object powerProfile = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class).newInstance(activity);
			return (Double) powerProfile.getClass().getMethod("getBatteryCapacity").invoke(powerProfile);
		} catch (Exception e) {
			return -99999;
		}
	}

	/**
	 * From the charger's maximum current and voltage in the sticky battery intent (5 V when the
	 * voltage is not given): more than 7.5 W is fast charging, as the system UI counts it. Left
	 * as it is while no charger reports its current.
	 */
	private static void readFastCharge(Context context) {
		try {
			Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int microAmps = battery.getIntExtra("max_charging_current", 0);
			int microVolts = battery.getIntExtra("max_charging_voltage", 0);
			if (battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == 0 || microAmps <= 0) return;
			double watts = (microAmps / 1000000.0) * (microVolts > 0 ? microVolts / 1000000.0 : 5.0);
			fastCharge = String.format("%s (%.1f W)", context.getString(watts > 7.5 ? R.string.battery_fast_charge_yes : R.string.battery_fast_charge_no), watts);
		} catch (Exception e) {
		}
	}

	/**
	 * Battery reading from the sticky ACTION_BATTERY_CHANGED intent: level in %, status text,
	 * health text and the health code (healthCode). Not valid without the intent or its level.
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
			battery.healthCode = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
			battery.health = getBatteryHealthText(context, battery.healthCode);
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

	/**
	 * Battery temperature in °C from the sticky ACTION_BATTERY_CHANGED intent; -99999 when unknown.
	 */
	public static float getBatteryTemperature(Activity activity) {
		try {
			Intent battery = activity.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -99999);
			if (temperature != -99999) {
				return temperature / 10.0F;
			}
		} catch (Exception e) {
		}
		return -99999.0F;
	}

	/**
	 * The temperature with its unit, e.g. "31.5°C", in °F when the Celsius flag is off; "" when
	 * the temperature is unknown.
	 */
	public static String getBatteryTemperatureText(Context context, float celsius) {
		try {
			if (celsius == -99999.0F) {
				return "";
			}
			if (ScrollingActivityStart.useCelsius) {
				return String.format("%.1f%s", celsius, context.getString(R.string.temperature_celsius_suffix));
			}
			return String.format("%.1f%s", celsius * 9.0F / 5.0F + 32.0F, context.getString(R.string.temperature_fahrenheit_suffix));
		} catch (Exception e) {
			return "";
		}
	}

	// ----- temperature -----

	public static float toFahrenheit(int celsius) {
		return celsius * 9.0F / 5.0F + 32.0F;
	}

	public static float celsiusToFahrenheit(float celsius) {
		return celsius * 9.0f / 5.0f + 32.0f;
	}

	/**
	 * Reads the thermal zones into thermalZones, slot n for thermal_zone<n>. The first run finds the
	 * zones and their names (type); later runs re-read the temperatures of the zones found. Returns
	 * true when at least one zone was read.
	 */
	public static boolean readThermalZones(boolean flag, boolean firstRun) {
		int count = 0;
		for (int i = 0; i < thermalZones.length; i++) {
			if (firstRun) {
				thermalZones[i] = null;
				try {
					ThermalZone zone = new ThermalZone();
					zone.name = readThermalFile(i, "type").trim();
					zone.celsius = Integer.parseInt(readThermalFile(i, "temp").trim()) / 1000;
					thermalZones[i] = zone;
					count++;
				} catch (Exception e) {
				}
			} else if (thermalZones[i] != null) {
				try {
					thermalZones[i].celsius = Integer.parseInt(readThermalFile(i, "temp").trim()) / 1000;
					count++;
				} catch (Exception e) {
				}
			}
		}
		thermalZoneCount = count;
		return count > 0;
	}

	/**
	 * Folder of the thermal zones; tests point it at their own.
	 */
	static String thermalPath = "/sys/class/thermal";

	private static String readThermalFile(int zone, String file) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(thermalPath + "/thermal_zone" + zone + "/" + file));
		try {
			return reader.readLine();
		} finally {
			reader.close();
		}
	}

	/**
	 * True when no zone read is above limitCelsius.
	 */
	public static boolean allTemperaturesAtMost(int limitCelsius) {
		for (int i = 0; i < thermalZones.length; i++) {
			if ((thermalZones[i] != null) && (thermalZones[i].celsius > limitCelsius)) {
				return false;
			}
		}
		return true;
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

	/**
	 * The device reports itself as a low-RAM device.
	 */
	public static boolean isMemoryConstrained(Activity activity) {
		try {
			return ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isLowRamDevice(Activity activity, int limitMb) {
		try {
			ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(mi);
			return activityManager.isLowRamDevice() || (mi.totalMem < limitMb * 1024L * 1024L);
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isMemoryLow(Activity activity, int bytes) {
		try {
			ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(mi);
			return (mi.availMem - mi.threshold) < bytes;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * {total GB, available GB} of internal data storage.
	 */
	public static double[] getInternalStorageInfo(Context context) {
		return getStorageGb(context.getFilesDir());
	}

	/**
	 * {total GB, available GB} of the file system holding path; {0, 0} if it cannot be read.
	 */
	private static double[] getStorageGb(File path) {
		double[] gb = {0, 0};
		try {
			StatFs stat = new StatFs(path.getPath());
			gb[0] = stat.getTotalBytes() / (1024.0 * 1024.0 * 1024.0);
			gb[1] = stat.getAvailableBytes() / (1024.0 * 1024.0 * 1024.0);
		} catch (Exception e) {
		}
		return gb;
	}

	/**
	 * {total GB, available GB} of primary shared storage.
	 */
	public static double[] getPrimaryStorageInfo() {
		return getStorageGb(Environment.getExternalStorageDirectory());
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
		// AutoTests keeps 32 slots per core
		return Math.min((cpuCoreCount > 0) ? cpuCoreCount : Runtime.getRuntime().availableProcessors(), 32);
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
	 * (null while core n is offline). In each snapshot busy holds the busy jiffies, total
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
						snapshot.total += value;
						if (i != 4 && i != 5) {
							snapshot.busy += value;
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
			long total = now[i].total - prev[i].total;
			long busy = now[i].busy - prev[i].busy;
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

	/**
	 * Plain-text build section: app version, maker, model, Android release and build, screen.
	 * flag is not read (the report passes false). Any exception ends the section early, and only
	 * the text built so far is returned.
	 */
	public static String getBuildInfo(Activity activity, Context context, boolean flag) {
		String report = "";
		try {
			report += "BUILD:\n";
			report += "APP: " + getVersionString(context, false) + "\n";
			report += "MANUFACTURER: " + Build.MANUFACTURER + "\n";
			report += "BRAND: " + Build.BRAND + "\n";
			report += "MODEL: " + Build.MODEL + "\n";
			report += "DEVICE: " + Build.DEVICE + "\n";
			report += "PRODUCT: " + Build.PRODUCT + "\n";
			report += "HARDWARE: " + Build.HARDWARE + "\n";
			report += "ANDROID: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n";
			report += "BUILD ID: " + Build.DISPLAY + "\n";
			report += "FINGERPRINT: " + Build.FINGERPRINT + "\n";
			android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
			report += "SCREEN: " + metrics.widthPixels + " x " + metrics.heightPixels + " px, " + metrics.densityDpi + " dpi\n";
			report += "\n";
		} catch (Exception e) {
		}
		return report;
	}

	/**
	 * Plain-text network section: the active connection, Wi-Fi on or off, and for a device with
	 * telephony the phone type, network and SIM operators, SIM state and roaming. flag is not read
	 * (the report passes false). Any exception ends the section early.
	 */
	public static String getNetworkInfo(Context context, boolean flag) {
		String report = "";
		try {
			report += "NETWORK:\n";
			android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			android.net.NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				report += "CONNECTION: " + getConnectionTypeName(networkInfo.getType()) + "\n";
			} else {
				report += "CONNECTION: none\n";
			}
			android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			report += "WIFI: " + (wifi.isWifiEnabled() ? "on" : "off") + "\n";

			if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
				TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				report += "PHONE TYPE: " + getPhoneTypeName(telephony.getPhoneType()) + "\n";
				report += "OPERATOR: " + telephony.getNetworkOperatorName() + " (" + telephony.getNetworkOperator() + ")\n";
				report += "SIM OPERATOR: " + telephony.getSimOperatorName() + " (" + telephony.getSimOperator() + ")\n";
				report += "SIM STATE: " + telephony.getSimState() + "\n";
				report += "ROAMING: " + (telephony.isNetworkRoaming() ? "yes" : "no") + "\n";
			} else {
				report += "TELEPHONY: none\n";
			}
			report += "\n";
		} catch (Exception e) {
		}
		return report;
	}

	private static String getConnectionTypeName(int type) {
		if (type == android.net.ConnectivityManager.TYPE_WIFI) {
			return "Wi-Fi";
		} else if (type == android.net.ConnectivityManager.TYPE_MOBILE) {
			return "mobile";
		} else if (type == android.net.ConnectivityManager.TYPE_ETHERNET) {
			return "ethernet";
		}
		return "other (" + type + ")";
	}

	private static String getPhoneTypeName(int type) {
		if (type == TelephonyManager.PHONE_TYPE_GSM) {
			return "GSM";
		} else if (type == TelephonyManager.PHONE_TYPE_CDMA) {
			return "CDMA";
		} else if (type == TelephonyManager.PHONE_TYPE_SIP) {
			return "SIP";
		}
		return "none";
	}

	/**
	 * Plain-text sensor section: one line per sensor the SensorManager lists, with its vendor and
	 * type. flag is not read (the report passes false). Any exception ends the section early.
	 */
	public static String getSensorInfo(Context context, boolean flag) {
		String report = "";
		try {
			report += "SENSORS:\n";
			android.hardware.SensorManager sensorManager = (android.hardware.SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			java.util.List<android.hardware.Sensor> sensors = sensorManager.getSensorList(android.hardware.Sensor.TYPE_ALL);
			if (sensors.isEmpty()) {
				report += "none\n";
			}
			for (android.hardware.Sensor sensor : sensors) {
				report += sensor.getName() + " (" + sensor.getVendor() + "), type " + sensor.getType() + "\n";
			}
			report += "\n";
		} catch (Exception e) {
		}
		return report;
	}

	// ----- HTML sections (Results, system information and network screens) -----

	/**
	 * The first section, right under the "Device information" heading: what the device is. Starts
	 * a collection run (setActive).
	 */
	public static String deviceHtml(Activity activity, Context context, boolean flag) {
		setActive(true);
		String rows = "";
		try {
			rows += row(context.getString(R.string.report_model), Build.MODEL);
			rows += row(context.getString(R.string.report_manufacturer), Build.MANUFACTURER);
			rows += row(context.getString(R.string.report_brand), Build.BRAND);
			rows += row(context.getString(R.string.report_device), Build.DEVICE);
			rows += row(context.getString(R.string.report_hardware), Build.HARDWARE);
			rows += row(context.getString(R.string.report_phone), yesNo(context, isPhone(activity, context)));
		} catch (Exception e) {
			debugInfo += "device: " + e + "\n";
		}
		return (rows.length() == 0) ? "" : "<table>" + rows + "</table>";
	}

	// ----- rows and tables shared by the HTML sections (classes of getResultsStyle) -----

	/**
	 * One row: the label and the escaped value; "" when there is no value.
	 */
	private static String row(String label, String value) {
		return row(label, value, "value1");
	}

	private static String row(String label, String value, String valueClass) {
		if (value == null || value.length() == 0) {
			return "";
		}
		return "<tr><td class=\"value1\" width=\"40%\">" + label + "</td><td class=\"" + valueClass + "\">" + TextUtils.htmlEncode(value) + "</td></tr>";
	}

	/**
	 * A section: heading and table; "" when it has no rows.
	 */
	private static String table(String title, String rows) {
		if (rows.length() == 0) {
			return "";
		}
		return "<h1>" + title + "</h1><table>" + rows + "</table>";
	}

	private static String yesNo(Context context, boolean yes) {
		return context.getString(yes ? R.string.report_yes : R.string.report_no);
	}

	private static String gigabytes(Context context, long bytes) {
		return (bytes <= 0) ? "" : String.format("%.1f %s", bytes / 1073741824.0, context.getString(R.string.unit_gigabytes));
	}

	private static String megabytes(Context context, long bytes) {
		return (bytes <= 0) ? "" : String.format("%d %s", bytes / 1048576, context.getString(R.string.unit_megabytes));
	}

	public static String systemHtml(Context context) {
		String rows = "";
		try {
			rows += row(context.getString(R.string.report_android_version), Build.VERSION.RELEASE);
			rows += row(context.getString(R.string.report_api_level), String.valueOf(Build.VERSION.SDK_INT));
			rows += row(context.getString(R.string.report_build), Build.DISPLAY);
			rows += row(context.getString(R.string.report_kernel), System.getProperty("os.version"));
			rows += row(context.getString(R.string.report_language), Locale.getDefault().getDisplayName());
			rows += row(context.getString(R.string.report_uptime), String.format("%.1f h", SystemClock.elapsedRealtime() / 3600000.0));
		} catch (Exception e) {
			debugInfo += "system: " + e + "\n";
		}
		return table(context.getString(R.string.report_system), rows);
	}

	public static String memoryHtml(Context context, boolean flag) {
		String rows = "";
		try {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memory);
			rows += row(context.getString(R.string.report_total), megabytes(context, memory.totalMem));
			rows += row(context.getString(R.string.auto_available), megabytes(context, memory.availMem));
			if (memory.totalMem > 0) {
				rows += row(context.getString(R.string.report_memory_low), yesNo(context, memory.lowMemory), memory.lowMemory ? "valueRed" : "value1");
			}
			rows += row(context.getString(R.string.report_low_ram_device), yesNo(context, activityManager.isLowRamDevice()));
			rows += row(context.getString(R.string.report_app_memory_limit), megabytes(context, Runtime.getRuntime().maxMemory()));
		} catch (Exception e) {
			debugInfo += "memory: " + e + "\n";
		}
		return table(context.getString(R.string.hardware_memory), rows);
	}

	/**
	 * Which connections the device has and which are on.
	 */
	public static String connectionsHtml(Activity activity, Context context) {
		String rows = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			rows += row(context.getString(R.string.report_active_network), (network != null && network.isConnected()) ? network.getTypeName() : context.getString(R.string.not_connected));
			if (packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI)) {
				WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				rows += row(context.getString(R.string.monitor_label_wifi), wifi.isWifiEnabled() ? context.getString(R.string.enabled) : context.getString(R.string.disabled));
			}
			rows += row(context.getString(R.string.label_network_telephony), yesNo(context, isTelephonyDevice(context)));
			rows += row(context.getString(R.string.bluetooth), yesNo(context, packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)));
			rows += row(context.getString(R.string.nfc), yesNo(context, packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)));
			rows += row(context.getString(R.string.title_gps), yesNo(context, packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)));
		} catch (Exception e) {
			debugInfo += "connections: " + e + "\n";
		}
		return table(context.getString(R.string.network_and_connections), rows);
	}

	/**
	 * Cores, processor name and the clock of each core, read while the load threads run.
	 */
	public static String cpuHtml(Context context, boolean flag) {
		String rows = "";
		try {
			int cores = Runtime.getRuntime().availableProcessors();
			rows += row(context.getString(R.string.hardware_cpu_cores), String.valueOf(cores));
			rows += row(context.getString(R.string.report_processor), readCpuName());
			rows += row(context.getString(R.string.report_abis), TextUtils.join(", ", Build.SUPPORTED_ABIS));
			CpuInfo cpuInfo = new CpuInfo();
			cpuInfo.setContext(context);
			String clocks = "";
			for (int i = 0; i < cores; i++) {
				int current = cpuInfo.readCurFreq(i);
				int max = cpuInfo.readMaxFreq(i);
				if (current > 0 || max > 0) {
					clocks += ((clocks.length() > 0) ? ", " : "") + i + ": " + ((current > 0) ? cpuInfo.formatFreq(current / 1000) : "-")
							+ ((max > 0) ? " / " + cpuInfo.formatFreq(max / 1000) : "");
				}
			}
			rows += row(context.getString(R.string.clock_frequency), clocks);
		} catch (Exception e) {
			debugInfo += "cpu: " + e + "\n";
		}
		return table(context.getString(R.string.hardware_cpu), rows);
	}

	/**
	 * The processor name from /proc/cpuinfo ("Hardware" or "model name"), "" if there is none.
	 */
	private static String readCpuName() {
		String name = "";
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
			for (String line; (line = reader.readLine()) != null; ) {
				int colon = line.indexOf(':');
				if (colon > 0 && name.length() == 0) {
					String key = line.substring(0, colon).trim();
					if (key.equals("Hardware") || key.equals("model name")) {
						name = line.substring(colon + 1).trim();
					}
				}
			}
		} catch (Exception e) {
		}
		return name;
	}

	public static String displayHtml(Activity activity, Context context) {
		return displayHtml(activity, context, true);
	}

	public static String displayHtml(Activity activity, Context context, boolean flag) {
		String rows = "";
		try {
			Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getRealMetrics(metrics);
			rows += row(context.getString(R.string.report_resolution), metrics.widthPixels + " x " + metrics.heightPixels);
			rows += row(context.getString(R.string.report_density), metrics.densityDpi + " dpi");
			double width = metrics.widthPixels / metrics.xdpi;
			double height = metrics.heightPixels / metrics.ydpi;
			rows += row(context.getString(R.string.report_screen_size), String.format("%.1f\"", Math.sqrt(width * width + height * height)));
			rows += row(context.getString(R.string.report_refresh_rate), String.format("%.0f Hz", display.getRefreshRate()));
			rows += row(context.getString(R.string.report_gpu), GlInfoView.glRenderer);
		} catch (Exception e) {
			debugInfo += "display: " + e + "\n";
		}
		return table(context.getString(R.string.config_checkbox_display), rows);
	}

	/**
	 * One row per sensor: name and type. Needs no Activity.
	 */
	public static String sensorsHtml(Activity activity, Context context, boolean flag1, boolean flag2) {
		String rows = "";
		try {
			for (Sensor sensor : ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).getSensorList(Sensor.TYPE_ALL)) {
				rows += row(sensor.getName(), sensor.getStringType().replace("android.sensor.", ""));
			}
		} catch (Exception e) {
			debugInfo += "sensors: " + e + "\n";
		}
		return table(context.getString(R.string.sensors), rows);
	}

	/**
	 * The battery from the sticky ACTION_BATTERY_CHANGED intent; "" when it holds no level.
	 */
	public static String batteryHtml(Context context, boolean flag) {
		String rows = "";
		try {
			Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (battery == null || battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) < 0) {
				return "";
			}
			int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			rows += row(context.getString(R.string.battery_level), (battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / ((scale > 0) ? scale : 100)) + "%");
			rows += row(context.getString(R.string.status), batteryStatusText(context, battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1), battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)));
			int health = battery.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
			rows += row(context.getString(R.string.health), getBatteryHealthText(context, health),
					(health == BatteryManager.BATTERY_HEALTH_GOOD) ? "valueGreen" : (health == BatteryManager.BATTERY_HEALTH_UNKNOWN) ? "value1" : "valueRed");
			rows += row(context.getString(R.string.technology), battery.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));
			int temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.MIN_VALUE);
			if (temperature != Integer.MIN_VALUE) {
				rows += row(context.getString(R.string.temperature), ScrollingActivityStart.useCelsius
						? String.format("%.1f%s", temperature / 10f, context.getString(R.string.temperature_celsius_suffix))
						: String.format("%.1f%s", celsiusToFahrenheit(temperature / 10f), context.getString(R.string.temperature_fahrenheit_suffix)));
			}
			int voltage = battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
			if (voltage > 0) {
				rows += row(context.getString(R.string.Voltage), String.format("%.2f %s", voltage / 1000f, context.getString(R.string.units_voltage)));
			}
		} catch (Exception e) {
			debugInfo += "battery: " + e + "\n";
		}
		return table(context.getString(R.string.hardware_battery), rows);
	}

	/**
	 * The battery from BatteryManager's properties, for when the battery intent gave nothing;
	 * "" when the level cannot be read either.
	 */
	public static String batteryFallbackHtml(Context context, boolean flag) {
		String rows = "";
		try {
			BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
			int level = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
			if (level <= 0 || level > 100) {
				return "";
			}
			rows += row(context.getString(R.string.battery_level), level + "%");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				rows += row(context.getString(R.string.status), context.getString(batteryManager.isCharging() ? R.string.report_charging : R.string.battery_discharging));
			}
		} catch (Exception e) {
			debugInfo += "battery fallback: " + e + "\n";
		}
		return table(context.getString(R.string.hardware_battery), rows);
	}

	/**
	 * The network in use, and the Wi-Fi connection.
	 */
	public static String networkHtml(Activity activity, Context context, boolean flag) {
		String rows = "";
		try {
			NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if (network != null) {
				rows += row(context.getString(R.string.network_type), network.getTypeName() + (TextUtils.isEmpty(network.getSubtypeName()) ? "" : " " + network.getSubtypeName()));
				rows += row(context.getString(R.string.status), network.isConnected() ? context.getString(R.string.connected) : context.getString(R.string.not_connected));
				rows += row(context.getString(R.string.report_roaming), yesNo(context, network.isRoaming()));
			}
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo connection = wifi.getConnectionInfo();
			if (wifi.isWifiEnabled() && connection != null && connection.getNetworkId() != -1) {
				rows += row(context.getString(R.string.report_wifi_network), connection.getSSID().replace("\"", ""));
				rows += row(context.getString(R.string.wifi_signal), connection.getRssi() + " dBm");
				rows += row(context.getString(R.string.report_link_speed), connection.getLinkSpeed() + " Mbps");
				int ip = connection.getIpAddress();
				if (ip != 0) {
					rows += row(context.getString(R.string.network_device_ip_address), (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff));
				}
			}
		} catch (Exception e) {
			debugInfo += "network: " + e + "\n";
		}
		return table(context.getString(R.string.hardware_network), rows);
	}

	/**
	 * Operator, SIM and mobile network; "" on a device without telephony.
	 */
	public static String telephonyHtml(Activity activity, Context context, boolean flag) {
		String rows = "";
		try {
			if (!isTelephonyDevice(context)) {
				return "";
			}
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			rows += row(context.getString(R.string.report_operator), telephony.getNetworkOperatorName());
			rows += row(context.getString(R.string.report_country), telephony.getNetworkCountryIso().toUpperCase(Locale.US));
			rows += row(context.getString(R.string.report_phone_type), (telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) ? context.getString(R.string.cdma) : context.getString(R.string.gsm));
			int sim = telephony.getSimState();
			rows += row(context.getString(R.string.sim), (sim == TelephonyManager.SIM_STATE_READY) ? context.getString(R.string.ready)
					: (sim == TelephonyManager.SIM_STATE_ABSENT) ? context.getString(R.string.sim_no_sim) : context.getString(R.string.unknown));
			rows += row(context.getString(R.string.report_sim_operator), telephony.getSimOperatorName());
			rows += row(context.getString(R.string.report_roaming), yesNo(context, telephony.isNetworkRoaming()));
		} catch (Exception e) {
			debugInfo += "telephony: " + e + "\n";
		}
		return table(context.getString(R.string.label_network_telephony), rows);
	}

	/**
	 * The cells the monitor last saw (its static cell state only); "" when it saw none.
	 */
	public static String monitorHtml(Activity activity, Context context, ScrollingActivityMonitor monitor, boolean flag) {
		String rows = "";
		try {
			rows += cellRows(context, context.getString(R.string.monitor_label_cell1), ScrollingActivityMonitor.primaryCellInfo);
			rows += cellRows(context, context.getString(R.string.monitor_label_cell2), ScrollingActivityMonitor.secondaryCellInfo);
			if (rows.length() > 0) {
				rows += row(context.getString(R.string.cellular_cell_towers_detected), String.valueOf(ScrollingActivityMonitor.cellInfoCount));
			}
		} catch (Exception e) {
			debugInfo += "monitor: " + e + "\n";
		}
		return table(context.getString(R.string.hardware_cellular_cell), rows);
	}

	private static String cellRows(Context context, String label, DeviceInfoState cell) {
		if (cell == null || !cell.valid) {
			return "";
		}
		String rows = row(label, cell.operatorName + ((cell.networkName.length() > 0) ? " " + cell.networkName : ""));
		if (cell.dbm != Integer.MAX_VALUE) {
			rows += row(context.getString(R.string.signal), cell.dbm + " dBm");
		}
		if (cell.cellId != Integer.MAX_VALUE) {
			rows += row(context.getString(R.string.report_cell_id), String.valueOf(cell.cellId));
		}
		if (cell.mcc != Integer.MAX_VALUE && cell.mnc != Integer.MAX_VALUE) {
			rows += row("MCC / MNC", cell.mcc + " / " + cell.mnc);
		}
		return rows;
	}

	/**
	 * The hardware features the system reports, and the satellite systems seen in a GPS fix.
	 */
	public static String featuresHtml(Activity activity, Context context) {
		String rows = "";
		try {
			List<String> names = new ArrayList<>();
			FeatureInfo[] features = context.getPackageManager().getSystemAvailableFeatures();
			for (int i = 0; features != null && i < features.length; i++) {
				if (features[i].name != null) {
					names.add(features[i].name.replace("android.hardware.", ""));
				}
			}
			Collections.sort(names);
			rows += row(context.getString(R.string.report_features), TextUtils.join(", ", names));
			String gnss = (usedGps ? "GPS " : "") + (usedGlonass ? "GLONASS " : "") + (usedBeidou ? "BeiDou " : "") + (usedGalileo ? "Galileo " : "") + (usedQzss ? "QZSS" : "");
			rows += row(context.getString(R.string.satellites), gnss.trim());
		} catch (Exception e) {
			debugInfo += "features: " + e + "\n";
		}
		return table(context.getString(R.string.report_features), rows);
	}

	/**
	 * Installed apps: counts, and with full the names of the user's apps.
	 */
	public static String appsHtml(Activity activity, Context context, boolean full) {
		String rows = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			List<ApplicationInfo> apps = packageManager.getInstalledApplications(0);
			List<String> userApps = new ArrayList<>();
			for (ApplicationInfo app : apps) {
				if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					userApps.add(String.valueOf(packageManager.getApplicationLabel(app)));
				}
			}
			rows += row(context.getString(R.string.report_installed_apps), String.valueOf(apps.size()));
			rows += row(context.getString(R.string.report_user_apps), full ? TextUtils.join(", ", userApps) : String.valueOf(userApps.size()));
		} catch (Exception e) {
			debugInfo += "apps: " + e + "\n";
		}
		return table(context.getString(R.string.report_apps), rows);
	}

	/**
	 * Running services: their number, and with full their names; "" when none is reported.
	 */
	public static String servicesHtml(Activity activity, Context context, boolean full) {
		String rows = "";
		try {
			List<ActivityManager.RunningServiceInfo> services = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(100);
			if (services.size() > 0) {
				List<String> names = new ArrayList<>();
				for (ActivityManager.RunningServiceInfo service : services) {
					names.add(service.service.getShortClassName());
				}
				rows += row(context.getString(R.string.report_running), full ? TextUtils.join(", ", names) : String.valueOf(services.size()));
			}
		} catch (Exception e) {
			debugInfo += "services: " + e + "\n";
		}
		return table(context.getString(R.string.report_services), rows);
	}

	/**
	 * Internal storage, shared storage and the number of removable volumes.
	 */
	public static String storageHtml(Activity activity, Context context) {
		String rows = "";
		try {
			rows += storageRows(context, context.getString(R.string.auto_total_internal_storage), Environment.getDataDirectory());
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				rows += storageRows(context, context.getString(R.string.auto_total_primary_shared_storage), Environment.getExternalStorageDirectory());
			}
			File[] volumes = context.getExternalFilesDirs(null);
			int removable = 0;
			for (File volume : volumes) {
				if (volume != null && Environment.isExternalStorageRemovable(volume)) {
					removable++;
				}
			}
			rows += row(context.getString(R.string.hardware_storage_external), String.valueOf(removable));
		} catch (Exception e) {
			debugInfo += "storage: " + e + "\n";
		}
		return table(context.getString(R.string.hardware_storage), rows);
	}

	/**
	 * Total and free rows of the file system holding path (StatFs), and its free space as the
	 * main storage's freeStoragePercent and freeStorageGb. "" when it reports no size.
	 */
	private static String storageRows(Context context, String label, File path) {
		StatFs stat = new StatFs(path.getPath());
		long total = stat.getTotalBytes();
		long free = stat.getAvailableBytes();
		if (total <= 0) {
			return "";
		}
		freeStoragePercent = (int) (free * 100 / total);
		freeStorageGb = free / 1073741824.0;
		return row(label, gigabytes(context, total)) + row(context.getString(R.string.auto_available), gigabytes(context, free) + " (" + freeStoragePercent + "%)",
				(freeStoragePercent < 15) ? "valueRed" : "value1");
	}

	/**
	 * Patch level, screen lock, encryption, developer options and USB debugging.
	 */
	public static String securityHtml(Activity activity, Context context) {
		String rows = "";
		try {
			rows += row(context.getString(R.string.report_security_patch), Build.VERSION.SECURITY_PATCH);
			rows += row(context.getString(R.string.report_screen_lock), yesNo(context, ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceSecure()));
			int encryption = ((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE)).getStorageEncryptionStatus();
			rows += row(context.getString(R.string.report_encryption), yesNo(context, encryption == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE || encryption == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER));
			rows += row(context.getString(R.string.report_developer_options), yesNo(context, Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0));
			rows += row(context.getString(R.string.report_usb_debugging), yesNo(context, Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0));
		} catch (Exception e) {
			debugInfo += "security: " + e + "\n";
		}
		return table(context.getString(R.string.report_security), rows);
	}

	/**
	 * Running app processes: their number, and with full their names.
	 */
	public static String processesHtml(Activity activity, Context context, boolean flag, boolean full) {
		String rows = "";
		try {
			List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
			if (processes != null && processes.size() > 0) {
				List<String> names = new ArrayList<>();
				for (ActivityManager.RunningAppProcessInfo process : processes) {
					names.add(process.processName);
				}
				rows += row(context.getString(R.string.report_running), full ? TextUtils.join(", ", names) : String.valueOf(processes.size()));
			}
		} catch (Exception e) {
			debugInfo += "processes: " + e + "\n";
		}
		return table(context.getString(R.string.report_processes), rows);
	}

	/**
	 * The installed apps that are disabled; "" when there are none.
	 */
	public static String disabledAppsHtml(Context context, String text, boolean automatedTest) {
		String rows = text;
		try {
			PackageManager packageManager = context.getPackageManager();
			for (ApplicationInfo app : packageManager.getInstalledApplications(PackageManager.MATCH_DISABLED_COMPONENTS)) {
				if (!app.enabled) {
					rows += row(String.valueOf(packageManager.getApplicationLabel(app)), app.packageName);
				}
			}
		} catch (Exception e) {
			debugInfo += "disabled apps: " + e + "\n";
		}
		return table(context.getString(R.string.report_disabled_apps), rows);
	}

	/**
	 * This app: name, version and install dates; the package name only in the e-mailed report.
	 */
	public static String appInfoHtml(Context context, boolean forEmail) {
		String rows = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			rows += row(context.getString(R.string.report_version), info.versionName);
			if (forEmail) {
				rows += row(context.getString(R.string.report_package), info.packageName);
			}
			rows += row(context.getString(R.string.report_installed), DateFormat.getDateInstance().format(new Date(info.firstInstallTime)));
			rows += row(context.getString(R.string.report_updated), DateFormat.getDateInstance().format(new Date(info.lastUpdateTime)));
		} catch (Exception e) {
			debugInfo += "app: " + e + "\n";
		}
		return table(getAppName(context, false), rows);
	}

	/**
	 * The display section, read while the automated test is in front; Results shows it in place
	 * of displayHtml.
	 */
	public static String displayHtmlDuringTest(Activity activity, Context context, boolean flag) {
		return displayHtml(activity, context, flag);
	}

	/**
	 * Audio volumes and ringer mode, and the number of media codecs.
	 */
	public static String getMediaInfo(Activity activity, Context context, boolean flag) {
		String rows = "";
		try {
			AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			rows += row(context.getString(R.string.report_media_volume), audio.getStreamVolume(AudioManager.STREAM_MUSIC) + " / " + audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			rows += row(context.getString(R.string.report_ring_volume), audio.getStreamVolume(AudioManager.STREAM_RING) + " / " + audio.getStreamMaxVolume(AudioManager.STREAM_RING));
			int ringer = audio.getRingerMode();
			rows += row(context.getString(R.string.report_ringer_mode), context.getString((ringer == AudioManager.RINGER_MODE_NORMAL) ? R.string.report_ringer_normal
					: (ringer == AudioManager.RINGER_MODE_VIBRATE) ? R.string.report_ringer_vibrate : R.string.report_ringer_silent));
			int decoders = 0;
			int encoders = 0;
			for (MediaCodecInfo codec : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
				if (codec.isEncoder()) { encoders++; } else { decoders++; }
			}
			if (decoders + encoders > 0) {
				rows += row(context.getString(R.string.report_codecs), decoders + " / " + encoders);
			}
		} catch (Exception e) {
			debugInfo += "media: " + e + "\n";
		}
		return table(context.getString(R.string.report_media), rows);
	}

	/**
	 * The network section of the device information test: the connections and the network in use.
	 */
	public static String getNetworkInfo(Activity activity, Context context, boolean flag1, boolean flag2) {
		return connectionsHtml(activity, context) + networkHtml(activity, context, flag1);
	}

	/**
	 * The primary shared storage ("external" storage) when it is mounted; "" otherwise. Sets
	 * freeStoragePercent and freeStorageGb.
	 */
	public static String getExternalStorageInfo(Context context, boolean flag) {
		String rows = "";
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				rows = storageRows(context, context.getString(R.string.auto_total_primary_shared_storage), Environment.getExternalStorageDirectory());
			}
		} catch (Exception e) {
			debugInfo += "external storage: " + e + "\n";
		}
		return table(context.getString(R.string.hardware_storage), rows);
	}

	/**
	 * The internal data storage. Sets freeStoragePercent and freeStorageGb.
	 */
	public static String getInternalStorageInfo(Context context, boolean flag) {
		String rows = "";
		try {
			rows = storageRows(context, context.getString(R.string.auto_total_internal_storage), Environment.getDataDirectory());
		} catch (Exception e) {
			debugInfo += "internal storage: " + e + "\n";
		}
		return table(context.getString(R.string.hardware_storage), rows);
	}

	/**
	 * One row per camera (Camera2 characteristics): facing, megapixels and flash.
	 */
	public static String getCameraInfo(Activity activity, Context context, boolean flag) {
		String rows = "";
		try {
			CameraManager cameras = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
			for (String id : cameras.getCameraIdList()) {
				CameraCharacteristics camera = cameras.getCameraCharacteristics(id);
				Integer facing = camera.get(CameraCharacteristics.LENS_FACING);
				String text = context.getString((facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) ? R.string.report_camera_front : R.string.report_camera_back);
				Size pixels = camera.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
				if (pixels != null) {
					text += String.format(", %.1f MP", pixels.getWidth() * (double) pixels.getHeight() / 1000000);
				}
				if (Boolean.TRUE.equals(camera.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
					text += ", " + context.getString(R.string.report_flash);
				}
				rows += row(context.getString(R.string.hardware_camera) + " " + id, text);
			}
		} catch (Exception e) {
			debugInfo += "camera: " + e + "\n";
		}
		return table(context.getString(R.string.hardware_camera), rows);
	}

	/**
	 * Device section of the network screen: manufacturer, model and Android release with its API
	 * level. monitor and flag are not used here.
	 */
	public static String getDeviceInfoHtml(Activity activity, Context context, ScrollingActivityMonitor monitor, boolean flag) {
		try {
			String rows = networkReportRow(context.getString(R.string.network_report_manufacturer), android.text.TextUtils.htmlEncode(Build.MANUFACTURER));
			rows += networkReportRow(context.getString(R.string.network_report_model), android.text.TextUtils.htmlEncode(Build.MODEL));
			rows += networkReportRow(context.getString(R.string.network_report_android_version), Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
			return "<h1>" + context.getString(R.string.device_information) + "</h1><table>" + rows + "</table>";
		} catch (Exception e) {
			return "";
		}
	}

	// One label/value row of the network screen's tables (classes of ScrollingActivityResults.getResultsStyle).
	private static String networkReportRow(String label, String value) {
		return "<tr><td class=\"heading\" width=\"40%\">" + label + "</td><td class=\"value1\">" + value + "</td></tr>";
	}

	/**
	 * Mobile network section: phone type, SIM state, operator and service state. Sets phoneType,
	 * simState and telephonyConnected (in service); "" on a device without a phone radio.
	 */
	public static String getTelephonyInfoHtml(Activity activity, Context context) {
		telephonyConnected = false;
		try {
			if (!hasTelephony(activity, context)) {
				return "";
			}
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			SimInfo sim = new SimInfo(activity, context);
			simState = sim.simState;
			try {
				// Needs READ_PHONE_STATE; without it the network counts as not connected.
				android.telephony.ServiceState service = telephony.getServiceState();
				telephonyConnected = service != null && service.getState() == android.telephony.ServiceState.STATE_IN_SERVICE;
			} catch (Exception e) {
			}
			String type = context.getString(R.string.unknown);
			if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
				type = context.getString(R.string.gsm);
			} else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
				type = context.getString(R.string.cdma);
			}
			String rows = networkReportRow(context.getString(R.string.network_report_phone_type), type);
			rows += networkReportRow(context.getString(R.string.sim), sim.simStateName);
			rows += networkReportRow(context.getString(R.string.network_report_operator), android.text.TextUtils.htmlEncode(telephony.getNetworkOperatorName()));
			rows += networkReportRow(context.getString(R.string.status), context.getString(telephonyConnected ? R.string.connected : R.string.not_connected));
			return "<h1>" + context.getString(R.string.label_network_telephony) + "</h1><table>" + rows + "</table>";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Wi-Fi section: state, network name, signal, link speed and addresses. Sets wifiState,
	 * wifiConnected (associated with a network) and wifiSignalOk (signal level 2 of 0-4 or
	 * better). flag is not used here.
	 */
	public static String getWifiInfoHtml(Activity activity, Context context, boolean flag) {
		wifiState = -99999;
		wifiConnected = false;
		wifiSignalOk = false;
		try {
			android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			wifiState = wifi.getWifiState();
			String rows = networkReportRow(context.getString(R.string.wifi_state), getWifiStateText(context, wifiState));
			android.net.wifi.WifiInfo info = wifi.getConnectionInfo();
			if (wifiState == android.net.wifi.WifiManager.WIFI_STATE_ENABLED && info != null && info.getSupplicantState() == android.net.wifi.SupplicantState.COMPLETED) {
				wifiConnected = true;
				wifiSignalOk = android.net.wifi.WifiManager.calculateSignalLevel(info.getRssi(), 5) >= 2;
				// The SSID comes in quotes when it is text.
				String ssid = info.getSSID();
				if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
					ssid = ssid.substring(1, ssid.length() - 1);
				}
				rows += networkReportRow(context.getString(R.string.network_report_ssid), android.text.TextUtils.htmlEncode(ssid));
				rows += networkReportRow(context.getString(R.string.wifi_signal), info.getRssi() + " dBm");
				rows += networkReportRow(context.getString(R.string.network_report_link_speed), info.getLinkSpeed() + " " + android.net.wifi.WifiInfo.LINK_SPEED_UNITS);
				rows += networkReportRow(context.getString(R.string.network_device_ip_address), getDeviceIpAddress(activity));
				rows += networkReportRow(context.getString(R.string.network_wifi_gateway_address), getGatewayIpAddress(activity));
			} else {
				rows += networkReportRow(context.getString(R.string.status), context.getString(R.string.not_connected));
			}
			return "<h1>" + context.getString(R.string.monitor_label_wifi) + "</h1><table>" + rows + "</table>";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Bluetooth section: adapter state and paired devices. Sets bluetoothAvailable (there is an
	 * adapter), bluetoothEnabled, bluetoothPaired (bonded devices exist) and bluetoothConnected (a
	 * headset or audio device is connected); "" without an adapter. flag is not used here.
	 */
	public static String getBluetoothInfoHtml(Activity activity, Context context, boolean flag) {
		bluetoothAvailable = false;
		bluetoothEnabled = false;
		bluetoothPaired = false;
		bluetoothConnected = false;
		try {
			android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
			if (adapter == null) {
				return "";
			}
			bluetoothAvailable = true;
			bluetoothEnabled = adapter.isEnabled();
			String rows = networkReportRow(context.getString(R.string.status), context.getString(bluetoothEnabled ? R.string.enabled : R.string.disabled));
			if (bluetoothEnabled) {
				try {
					// From Android 12 these need the nearby devices permission.
					String paired = "";
					for (android.bluetooth.BluetoothDevice device : adapter.getBondedDevices()) {
						String name = device.getName();
						paired += (paired.length() > 0 ? "<br>" : "") + android.text.TextUtils.htmlEncode(name != null ? name : device.getAddress());
					}
					bluetoothPaired = paired.length() > 0;
					if (bluetoothPaired) {
						rows += networkReportRow(context.getString(R.string.network_report_paired_devices), paired);
					}
					bluetoothConnected = adapter.getProfileConnectionState(android.bluetooth.BluetoothProfile.HEADSET) == android.bluetooth.BluetoothProfile.STATE_CONNECTED
							|| adapter.getProfileConnectionState(android.bluetooth.BluetoothProfile.A2DP) == android.bluetooth.BluetoothProfile.STATE_CONNECTED;
				} catch (Exception e) {
				}
			}
			return "<h1>" + context.getString(R.string.bluetooth) + "</h1><table>" + rows + "</table>";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * NFC section. Sets nfcAvailable (there is an NFC adapter) and nfcEnabled; "" without an adapter.
	 */
	public static String getNfcInfoHtml(Activity activity, Context context) {
		nfcAvailable = false;
		nfcEnabled = false;
		try {
			android.nfc.NfcAdapter adapter = android.nfc.NfcAdapter.getDefaultAdapter(context);
			if (adapter == null) {
				return "";
			}
			nfcAvailable = true;
			nfcEnabled = adapter.isEnabled();
			return "<h1>" + context.getString(R.string.nfc) + "</h1><table>" + networkReportRow(context.getString(R.string.status), context.getString(nfcEnabled ? R.string.enabled : R.string.disabled)) + "</table>";
		} catch (Exception e) {
			return "";
		}
	}
}
