/*
 * Runs the start screen of the device test app and holds the static state that the app's test
 * screens share. nextTestIntent() walks test ids in a fixed order, skipping any id that is not
 * both selected in testEnabled and available on the device. It returns the Intent for the next
 * screen and recounts enabledTests and completedTests for progress. onCreate() picks the layout
 * and launcher buttons by flavor check, then posts delayed work: the rate dialog and a poll that
 * detaches the GL renderer view. onResume() polls until debugBuild turns on, and
 * openConfiguration(), openMonitor(), openResults() and openIndividualTests() stop that poll by
 * clearing monitorActive.
 */
package com.velrilia.andTest;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.velrilia.andInfo.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The static fields are read and written by other screens across the test run; the instance fields
 * hostActivity and appContext are only valid after onCreate() has assigned them.
 */
public class ScrollingActivityStart extends AppCompatActivity {
	private DrawerLayout drawerLayout;
	private ListView navigationList;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Loaded from a string array resource by loadStrings() on every create and resume; stays null
	 * if that lookup throws.
	 */
	public static String[] testNames;
	private static SimpleAdapter navigationAdapter;
	public static ReportBuilder reportBuilder = new ReportBuilder();
	public static boolean english = true;
	/**
	 * Set by loadStrings() to whether the default locale formats 0 as "0"; true if the check
	 * throws.
	 */
	public static boolean usesAsciiDigits = true;
	/**
	 * Set by loadStrings() to whether 0.1 formats as "0.1" in the default locale, which is false
	 * where a comma is the decimal separator; true if the check throws.
	 */
	public static boolean decimalPointOk = true;
	/**
	 * When true, NetworkOperatorHelper shows the raw English country and network codes.
	 */
	public static boolean showRawCodes = false;
	public static String cameraLabel = "";
	public static String cpuLabel = "";
	/**
	 * testStatuses, testCounts and testLabels have 32 slots indexed by test id, and resetState()
	 * clears all of them.
	 */
	public static int[] testStatuses = new int[32];
	public static boolean showingResults = false;
	public static long[] testCounts = new long[32];
	public static String[] testLabels = new String[32];
	public static int condition = 2;
	public static boolean screenCracked = false;
	public static boolean screenScratched = false;
	public static boolean bodyDented = false;
	public static boolean bodyScratched = false;
	public static boolean bodySeparated = false;
	/**
	 * A value of 1 or more turns the touch test (id 5) on; 2 also runs DeviceInfo.checkTouchscreen()
	 * as the walk passes test 4.
	 */
	public static int testMode = 2;
	public static String lastDeviceInfo = "";
	public static String bluetoothScanSummary = "";
	public static String nfcDiscoveryStatus = "";
	/**
	 * Progress counters written by nextTestIntent(): completedTests counts enabled tests ranked at
	 * or before the next screen, so the next test counts as already reached.
	 */
	public static int completedTests = 0;
	public static int enabledTests = 0;
	public static boolean testsFinished = false;
	public static boolean testCancelled = false;
	public static int currentTestIndex = 0;
	public static boolean nfcTagSeen = false;
	public static String testDisplayHtml = "";
	public static String pendingTest = "";
	public static boolean permissionDialogShown = false;
	public static int initialItem = 1;
	/**
	 * Selection flags indexed by test id (0 to 31); nextTestIntent() also needs isTestEnabled() to
	 * agree before it stops on a test.
	 */
	public static boolean testEnabled[] = new boolean[32];
	public static boolean useCelsius = true;
	public static boolean detailed = true;
	/**
	 * Saved by AppSettings as "detailed_adv"; when loaded as true it also turns debugBuild on.
	 */
	public static boolean detailedAdvanced = false;
	public static boolean wifiTested = false;
	static boolean debugBuild = false;
	static int resultCount = 0;
	/**
	 * Budget for the onResume() poll: it drops by 250 per run, so 20000 ms allows 80 runs before
	 * the poll gives up.
	 */
	static int monitorTimeoutMs = 20000;
	static boolean pendingRate = false;
	public static int configParam = 2;
	/**
	 * Compared with 76 to choose the first-test-only and preset paths; in release builds
	 * onCreate() replaces it with SignatureChecker.checkSignature().
	 */
	private static int buildCode = 34;
	/**
	 * Cleared whenever this screen opens another one; the onResume() poll checks it and returns
	 * without reposting once it is false.
	 */
	public static boolean monitorActive = true;
	/**
	 * Static, so AppSettings.setDefaultTests() runs on the first create in the process only, not
	 * again on rotation or when the activity is recreated.
	 */
	private static boolean firstRun = true;
	/**
	 * Static, so the rate dialog is offered at most once per process even if onCreate() runs
	 * again.
	 */
	private static boolean rateDialogShown = false;
	public static Dialog rateDialog = null;
	public static RatingPrompt ratingPrompt = null;

	public Activity hostActivity;
	public Context appContext;
	int currentYear = 0;

	/**
	 * Returns false below API 14, when the permission is not granted, or when the check throws;
	 * the check runs against the activity's base context.
	 */
	public static boolean hasCameraPermission(Activity context) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				return (ActivityCompat.checkSelfPermission(context.getBaseContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
			}
		} catch (Exception e) {}
		return false;
	}

	/**
	 * Checks whether the device can run a test right now, on top of the user's selection. The
	 * touch test depends on testMode, the two camera ids 8 and 9 depend on the camera permission,
	 * and every other id returns true.
	 */
	public static boolean isTestEnabled(Activity context, int test) {
		if (test == 5) { // touch test
			return (testMode >= 1);
		}
		else if (test == 8 || test == 9) { // camera
			return hasCameraPermission(context);
		}
		return true;
	}

	/**
	 * True only in the aTestPro flavor while pendingRate is set; it then hides button1 and
	 * button2b, and the callers return without opening their screen.
	 */
	private boolean startIfReady(Context context) {
		if (isAtestPro() && pendingRate) {
			hideTestButtons(hostActivity);
			return true;
		}
		return false;
	}

	/**
	 * Starting at currentTest, the loop stops on the first id that is selected and available,
	 * otherwise it moves to that id's successor, for at most 32 steps. Example: from 3 with
	 * testEnabled[3] false and testEnabled[4] true, the first step moves to 4 and the second stops
	 * there, giving FullscreenActivityLCD. An id with no successor rule stays unchanged, so the
	 * loop runs out and the switch below falls back to the results Intent unless that id has its
	 * own case.
	 */
	public static Intent nextTestIntent(Activity context, int currentTest) {
		for (int step = 0; step < 32; step++) {
			if (testEnabled[currentTest] && isTestEnabled(context, currentTest)) {
				break;
			}
			if (currentTest == 0) {
				currentTest = 1;
			}
			else if (currentTest == 1) {
				currentTest = 2;
			}
			else if (currentTest == 2) {
				currentTest = 3;
			}
			else if (currentTest == 3) {
				currentTest = 4;
			}
			else if (currentTest == 4) {
				// When testMode is 2 the touchscreen check runs on every pass through test 4,
				// before the choice between the touch test and test 6.
				if (testMode == 2) {
					DeviceInfo.checkTouchscreen(context);
				}
				if (testMode >= 1) {
					currentTest = 5;
				}
				else {
					currentTest = 6;
				}
			}
			else if (currentTest == 5) {
				currentTest = 6;
			}
			else if (currentTest == 6) {
				currentTest = 7;
			}
			else if (currentTest == 7) {
				// Without camera permission the walk goes from 7 straight to 10, so neither camera
				// id is visited.
				if (hasCameraPermission(context)) { // check camera permission
					currentTest = 8;
				}
				else {
					currentTest = 10;
				}
			}
			else if (currentTest == 8) {
				currentTest = 10;
			}
			else if (currentTest == 10) {
				currentTest = 11;
			}
			else if (currentTest == 11) {
				currentTest = 12;
			}
			// If no enabled automated tests remaining, skip to results
			else if (currentTest == 12 || currentTest == 13 || currentTest == 14 || currentTest == 15 || currentTest == 16) {
				currentTest = 30;
				break;
			}
		}
		// The results Intent is the fallback for any id the switch does not list, including 9 and
		// ids above 12 other than 30.
		Intent intent = new Intent(context,ScrollingActivityResults.class);
		switch (currentTest) {
			case 0:
				intent = new Intent(context,ScrollingActivitySysInfo.class);
				break;
			case 1:
				intent = new Intent(context,ScrollingActivitySysInfoBattery.class);
				break;
			case 2:
				intent = new Intent(context,ScrollingActivitySysInfoNetwork.class);
				break;
			case 3:
				intent = new Intent(context,AudioTest.class);
				break;
			case 4:
				intent = new Intent(context,FullscreenActivityLCD.class);
				break;
			case 5:
				intent = new Intent(context,TouchTest.class);
				break;
			case 6:
				intent = new Intent(context,ScrollingActivitySysInfoGPS.class);
				break;
			case 7:
				intent = new Intent(context,ScrollingActivityPhysicalCheck.class);
				break;
			case 10:
				intent = new Intent(context,ScrollingActivitySysInfoSensors.class);
				break;
			case 11:
				intent = new Intent(context,ScrollingActivitySysInfoTemperature.class);
				break;
			case 8:
				// The newer camera test runs only on API 21 or later when CameraTestFragment
				// reports support; otherwise CamTestActivity runs.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && CameraTestFragment.isSupported()) {
					intent = new Intent(context,CameraTest.class);
				}
				else {
					intent = new Intent(context,CamTestActivity.class);
				}
				break;
			case 12:
				intent = new Intent(context,AutoTests.class);
				break;
			case 30:
				intent = new Intent(context,ScrollingActivityResults.class);
				break;
		}
		// count the enabled tests and how many of them come up to the next one
		enabledTests = 0;
		completedTests = 0;
		// Example: the next screen is test 4 (rank 5), and tests 0 to 7 are selected with testMode
		// at least 1 and no camera permission. Then enabledTests is 8 (0 through 7) and
		// completedTests is 5 (tests 0 to 4, whose ranks are 1 to 5).
		int nextPriority = testPriority(currentTest);
		for (int test = 0; test < 32; test++) {
			if (testEnabled[test] && isTestEnabled(context, test)) {
				boolean testFound = false;
				// Only ids 0 to 8 and 10 to 12 count toward progress; 9 and the higher ids are
				// skipped even when selected.
				switch (test) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 10:
					case 11:
					case 12:
						testFound = true;
						break;
				}
				if (testFound) {
					enabledTests++;
					if (testPriority(test) <= nextPriority) {
						completedTests++;
					}
				}
			}
		}
		return intent;
	}

	/**
	 * Uses the same id set as nextTestIntent() but without the isTestEnabled() check, so touch or
	 * camera tests that are selected but unavailable still count and the total can be higher.
	 */
	public static void countEnabledTests(Activity context) {
		enabledTests = 0;
		// see also nextTestIntent()
		for (int test = 0; test < 32; test++) {
			if (testEnabled[test]) {
				boolean testFound = false;
				switch (test) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 10:
					case 11:
					case 12:
						testFound = true;
						break;
				}
				if (testFound) {
					enabledTests++;
				}
			}
		}
	}

	/**
	 * Drawer clicks reach selectNavigationItem() only in the flavors that build the drawer.
	 */
	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (isAndTest() || isAtestPro() || isStressTest()) {
				selectNavigationItem(position);
			}
		}
	}

	/**
	 * Position 0 is the header row and is ignored. Each other position matches the same index in
	 * navigationTitles, and a click on it closes the drawer, marks the row checked and opens the
	 * matching screen or action. Nothing happens when the drawer list was never set up or its
	 * adapter failed.
	 */
	private void selectNavigationItem(int position) {
		if (navigationList == null) { // not created
			return;
		}
		if (isAndTest() || isAtestPro()) {
			if (position > 0 && position <= navigationTitles.length) {
				navigationList.setItemChecked(position, true);
				drawerLayout.closeDrawer(navigationList);

				if (position == 1) {
					openScreen(com.velrilia.andTest.AboutStresstest.class);
				}
				else if (position == 2) {
					AboutStresstest.openOnlineInstructions(hostActivity,false);
				}
				else if (position == 3) {
					openConfiguration(true);
				}
				else if (position == 4) {
					openMonitor();
				}
				else if (position == 5) {
					openConfiguration(false);
				}
				else if (position == 6) {
					openResults();
				}
				else if (position == 7) {
					AboutStresstest.sendReportEmail(hostActivity, appContext);
				}
				else if (position == 10) {
					ScrollingActivityResults.openRemoveAds(hostActivity,appContext);
				}
				else if (position == 8) {
					shareApp(hostActivity,appContext);
				}
				else if (position == 9) {
					// The rating prompt is turned off before the store page opens; ratingPrompt is
					// only created in the andTest flavor, and the exception from a null prompt is
					// ignored so the store page still opens.
					try {
						ratingPrompt.neverShowAgain(appContext);
					} catch (Exception e) {}
					ScrollingActivityMonitor.openMarketPage(hostActivity,appContext);
				}
			}
		}
	}

	/**
	 * One map per drawer row with "item" (the title) and "icon" (a drawable id as a string),
	 * matching SimpleAdapter's from/to columns; onResume() may remove the last row.
	 */
	List<HashMap<String,String>> navigationItems;
	String[] navigationTitles;

	/**
	 * Builds TestButton wrappers only to hide the monitor and individual-tests buttons.
	 */
	private void hideTestButtons(Activity context) {
		TestButton testButton;
		testButton = new TestButton(this,R.id.button1);
		testButton.setVisibility(android.view.View.GONE);
		testButton = new TestButton(this,R.id.button2b);
		testButton.setVisibility(android.view.View.GONE);
	}

	/**
	 * Ranks tests in the order nextTestIntent() visits them. Any id not listed, including 0 and 9,
	 * ranks 1. The results screen (30) ranks after every test, so all of them count as completed.
	 */
	private static int testPriority(int testId) {
		switch (testId) {
			case 1:
				return 2;
			case 2:
				return 3;
			case 3:
				return 4;
			case 4:
				return 5;
			case 5:
				return 6;
			case 6:
				return 7;
			case 7:
				return 8;
			case 8:
				return 9;
			case 10:
				return 10;
			case 11:
				return 11;
			case 12:
				return 12;
			case 30:
				return 13;
		}
		return 1;
	}

	/** Reset all counters */
	public static void resetState() {
		// Only per-run results and progress are cleared; testEnabled, the flavor flags and the
		// language flags keep their values, and testMode goes back to 2.
		for (int i = 0; i < 32; i++) {
			testStatuses[i] = 0;
			testCounts[i] = 0;
			testLabels[i] = "";
		}
		condition = 2;
		screenCracked = false;
		screenScratched = false;
		bodyDented = false;
		bodyScratched = false;
		bodySeparated = false;
		testMode = 2;
		// -99999 is the value DeviceInfo readings are reset to here.
		DeviceInfo.firstReading = -99999;
		DeviceInfo.lastReading = -99999;
		completedTests = 0;
		enabledTests = 0;
		testDisplayHtml = "";
		nfcTagSeen = false;
		lastDeviceInfo = "";
		bluetoothScanSummary = "";
		nfcDiscoveryStatus = "";
	}

	/**
	 * Counts raw selection flags over all 32 ids, including ids that nextTestIntent() never counts
	 * or opens.
	 */
	public static int countSelectedTests() {
		int tests = 0;
		for (int i = 0; i < 32; i++)
			if (testEnabled[i]) {
				tests++;
			}
		return tests;
	}

	/**
	 * The literal "release" contains "release", so this always returns true.
	 */
	static boolean isRelease() {
		return "release".contains("release");
	}

	/**
	 * The flavor checks test a fixed package string: it contains "andInfo", so this returns true,
	 * while isAndTest() and isAtestPro() return false.
	 */
	static boolean isAndInfo() {
		return "com.example.andInfo".contains("andInfo");
	}

	static boolean isAndTest() {
		return "com.example.andInfo".contains("andTest");
	}

	static boolean isAtestPro() {
		return "com.example.andInfo".contains("aTestPro");
	}

	static boolean isStressTest() {
		return false;
	}

	/**
	 * Must run after setContentView() and setSupportActionBar(), because it looks up the drawer
	 * views and turns on the action bar's up button. icons and navigationTitles are parallel
	 * 11-entry arrays, and row 0 is the header that getView() draws separately.
	 */
	private void setupNavigationDrawer() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		int [] icons = {
				R.drawable.ic_info,
				R.drawable.ic_info,
				R.drawable.ic_help,
				R.drawable.ic_settings,
				R.drawable.ic_network_cell,
				R.drawable.ic_play,
				R.drawable.ic_description,
				R.drawable.ic_bug_report,
				R.drawable.ic_share,
				R.drawable.ic_star,
				R.drawable.ic_lock_open
		};
		// In English the header title is blank, and the header view also shows an empty app name.
		if (english) {
			navigationTitles = new String[]{
					"",
					getString(R.string.overview)+"\n"+getString(R.string.terms_and_conditions_button),
					getString(R.string.online_instructions),
					getString(R.string.settings),
					getString(R.string.monitor_device),
					getString(R.string.start_guided_test),
					getString(R.string.device_information),
					getString(R.string.report_a_bug),
					getString(R.string.share),
					getString(R.string.rate_app),
					getString(R.string.upgrade)
			};
		}
		else {
			navigationTitles = new String[]{
					getString(R.string.app_name_new),
					getString(R.string.overview)+"\n"+getString(R.string.terms_and_conditions_button),
					getString(R.string.online_instructions),
					getString(R.string.settings),
					getString(R.string.monitor_device),
					getString(R.string.start_guided_test),
					getString(R.string.device_information),
					getString(R.string.report_a_bug),
					getString(R.string.share),
					getString(R.string.rate_app),
					getString(R.string.upgrade)
			};
		}
		int numNavigationRows = navigationTitles.length;
		navigationItems = new ArrayList<HashMap<String,String>>();
		for (int navigationRow = 0; navigationRow < numNavigationRows; navigationRow++)
		{
			HashMap<String,String> navi = new HashMap<String, String>();
			navi.put("item", navigationTitles[navigationRow]);
			navi.put("icon", Integer.toString(icons[navigationRow]));
			navigationItems.add(navi);
		}
		String[] from;
		int[] to;
		from = new String[]{"icon","item"};
		to = new int[]{R.id.imageNavigation,R.id.text1};
		navigationList = (ListView) findViewById(R.id.left_drawer);

		// check language for lengthy translations
		int navigationLayoutId = R.layout.main_navigation_item;
		// Uses the compact row layout on small screens or when the lang resource is "ja", where
		// the translated titles are longer.
		if (DeviceInfo.isSmallScreen(hostActivity) || "ja".equals(getString(R.string.lang))) {
			navigationLayoutId = R.layout.main_navigation_item_small;
		}
		try {
			navigationAdapter = new SimpleAdapter(this,
					navigationItems,
					navigationLayoutId,
					from,
					to) {
				@Override
				public View getView(final int position, final View convertView, final ViewGroup parent) {
					try {
						if (position < 1) {
							// header
							LayoutInflater inflater = (LayoutInflater) hostActivity.getSystemService(LAYOUT_INFLATER_SERVICE);
							View viewHeader;
							if (DeviceInfo.isSmallScreen(hostActivity)) {
								viewHeader = inflater.inflate(R.layout.main_navigation_header_small,parent,false);
							}
							else {
								viewHeader = inflater.inflate(R.layout.main_navigation_header,parent,false);
							}
							TextView appName1 = (TextView) viewHeader.findViewById(R.id.text1);
							if (english) {
								appName1.setText("");
							}
							else {
								appName1.setText(DeviceInfo.getAppName(appContext,true));
							}
							return viewHeader;
						}
						return super.getView(position,convertView,parent);
					} catch (final Exception e) {
						// If building a row throws and there is no convertView or parent, null
						// goes back to the ListView; otherwise the default row binding is tried
						// again.
						if (convertView == null || parent == null) {
							return null;
						}
						return super.getView(position,convertView,parent);
					}
				}
			};
		} catch (Exception e) {
			navigationAdapter = null;
		}
		if (navigationAdapter != null) {
			navigationList.setAdapter(navigationAdapter);
			navigationList.setOnItemClickListener(new DrawerItemClickListener());
		}
		else {
			// A null navigationList makes selectNavigationItem() return at once, so the drawer
			// stays visible but its clicks do nothing.
			navigationList = null;
		}
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
				R.string.drawer_open,
				R.string.drawer_close) {

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// Rebuilds the options menu whenever the drawer opens or closes.
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				invalidateOptionsMenu();
			}
		};
		// Uses setDrawerListener() up to API 22 and addDrawerListener() from API 23.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
			drawerLayout.setDrawerListener(drawerToggle);
		}
		else {
			drawerLayout.addDrawerListener(drawerToggle);
		}
		// The up button acts as the drawer toggle; onOptionsItemSelected() hands its clicks to
		// drawerToggle.
		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {
		}
	}

	/**
	 * Resizes the start screen by display size in pixels. Example: 480x800 hides the background
	 * (height at most 800), falls into the width branch up to 720 that sets the logo to 150x256,
	 * and hides the second title since the width is under 500. The whole body is in one try, so a
	 * missing view skips every adjustment after it.
	 */
	private void adjustLayoutForScreen() {
		try {
			if (isAndInfo()) {
				ImageView logo = (ImageView) findViewById(R.id.logo);
				logo.setImageResource(R.drawable.logo4_narrow_andinfo);
			}
			Point size = new Point();
			Display display = getWindowManager().getDefaultDisplay();
			display.getSize(size);
			if (size.y <= 800) {
				ImageView startBackground = (ImageView) findViewById(R.id.start_background);
				if (startBackground != null) {
					startBackground.setVisibility(View.GONE);
				}
			}
			if (size.x < 400) {
				ImageView logo = (ImageView) findViewById(R.id.logo);
				logo.setLayoutParams(new LinearLayout.LayoutParams(75,128));
				TextView appName2 = (TextView) findViewById(R.id.toolbar_title2);
				appName2.setVisibility(View.GONE);
				ImageView startBackground = (ImageView) findViewById(R.id.start_background);
				if (startBackground != null) {
					startBackground.setVisibility(View.GONE);
				}
			}
			else if (size.x <= 720) {
				ImageView logo = (ImageView) findViewById(R.id.logo);
				logo.setLayoutParams(new LinearLayout.LayoutParams(150,256));
				if (size.x < 500) {
					TextView appName2 = (TextView) findViewById(R.id.toolbar_title2);
					appName2.setVisibility(View.GONE);
				}
			}
			else if (size.y < 1200) {
				ImageView logo = (ImageView) findViewById(R.id.logo);
				logo.setLayoutParams(new LinearLayout.LayoutParams(225,384));
			}
		} catch (Exception e) {}
	}

	private void loadStrings() {
		try {
			testNames = getResources().getStringArray(R.array.test_names_array);
		} catch (Exception e) {}
		try {
			cameraLabel = getString(R.string.hardware_camera);
			cpuLabel = getString(R.string.hardware_cpu);
		} catch (Exception e) {}
		try {
			// English if the locale's ISO3 language contains "eng" or the license button label, in
			// any case, is "license"; if this throws, english keeps its previous value.
			english = Locale.getDefault().getISO3Language().contains("eng")
					|| getString(R.string.button_license).toLowerCase().equals("license");
			usesAsciiDigits = String.format("%d", 0).equals("0");
			decimalPointOk = String.format("%.1f", 0.1).equals("0.1");
		} catch (Exception e) {
			usesAsciiDigits = true;
			decimalPointOk = true;
		}
	}

	/**
	 * The subject and text depend on the flavor and on english. Non-English users get the bare
	 * store link, English users a short sentence and the link, and a toast appears when no app can
	 * take the share chooser.
	 */
	public void shareApp(Activity context, Context appContext) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(
				Intent.EXTRA_SUBJECT,
				(english ? "Check this out: " + DeviceInfo.getAppName(appContext,false) : DeviceInfo.getAppName(appContext,false))
		);
		shareIntent.putExtra(
				Intent.EXTRA_TEXT,
				(
						(isAtestPro()) ?
								(english ?
										"I thought you might like to try this Android app:"  +
												"\n\nhttps://play.google.com/store/apps/details?id=com.example.aTestPro" :
										"https://play.google.com/store/apps/details?id=com.example.aTestPro") :
								(isStressTest()) ?
										(english ?
												"I thought you might like to try this Android app:"  +
														"\n\nhttps://play.google.com/store/apps/details?id=com.example.stressTest" :
												"https://play.google.com/store/apps/details?id=com.example.stressTest") :
										(english ?
												"I thought you might like to try this Android app:"  +
														"\n\nhttps://play.google.com/store/apps/details?id=com.example.andTest" :
												"https://play.google.com/store/apps/details?id=com.example.andTest")
				)
		);
		try {
			startActivity(Intent.createChooser(shareIntent, "Share using"));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context, context.getString(R.string.no_email_clients), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens the given activity class from hostActivity; any exception, such as a missing activity,
	 * is ignored.
	 */
	public void openScreen(Class<?> cls) {
		try {
			Intent intent = new Intent(hostActivity, cls);
			startActivity(intent);
		} catch (Exception e) {}
	}

	/**
	 * readOnly=true passes configParam to the configuration screen as "parm1". In the andInfo flavor
	 * the results screen opens instead.
	 */
	public void openConfiguration(boolean readOnly) {
		Intent intent;
		// Clears both flags: the results screen is not opened in view mode, and the onResume()
		// poll stops.
		showingResults = false;
		monitorActive = false;
		if (isAndInfo()) {
			intent = new Intent(this,ScrollingActivityResults.class);
		}
		else {
			// In debug mode settings are reloaded before opening, so the configuration screen sees
			// their current values.
			if (debugBuild) {
				AppSettings.loadSettings(appContext);
			}
			if (buildCode == 76) {
				SignatureChecker.selectFirstTestOnly();
			}
			intent = new Intent(this, ScrollingActivityConfiguration.class);
			if (readOnly) {
				Bundle cmd = new Bundle();
				cmd.putInt("parm1",configParam);
				intent.putExtras(cmd);
			}
		}
		startActivity(intent);
	}

	/**
	 * Reads the SIM operator name and country code and passes them to
	 * NetworkOperatorHelper.update(); any exception, such as a missing SIM, is ignored.
	 */
	void sendDeviceReport(Activity context, Context appContext) {
		try {
			final SimInfo simInfo = new SimInfo(context, appContext);
			NetworkOperatorHelper.update(appContext, simInfo.simOperatorName, simInfo.simCountryCode);
		} catch (Exception e) {}
	}

	/**
	 * Shown at most once per process, and only while ratingPrompt.showRatePrompt is set. A null
	 * ratingPrompt throws on the first check, which the outer catch ignores, so no dialog appears.
	 */
	public void showRateDialog(Activity context, Context appContext) {
		try {
			if (!rateDialogShown && ratingPrompt.showRatePrompt) {
				rateDialogShown = true;
				String appName = "";
				if (isAndTest()) {
					appName = appContext.getString(R.string.app_name_new);
				} else if (isStressTest()) {
					appName = appContext.getString(R.string.app_name_stresstest);
				} else if (isAndInfo()) {
					appName = appContext.getString(R.string.app_name_andinfo_new);
				}
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
				LayoutInflater inflater = context.getLayoutInflater();
				View view = inflater.inflate(R.layout.rate_app, null);
				TextView titleView = (TextView) view.findViewById(R.id.title);
				// The title is the "recommend" text followed by the app name in upper case; the
				// app name stays empty if no flavor check matches.
				titleView.setText(String.format("%s %s", getString(R.string.recommend), appName.toUpperCase()));
				TextView textBodyView = (TextView) view.findViewById(R.id.text_body);
				textBodyView.setText(String.format(getString(R.string.rating_text), appName));
				Button button;
				button = (Button) view.findViewById(R.id.ok);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							rateDialog.cancel();
							// The OK button closes the dialog first, then opens the market page
							// for this app's own package; a failure, such as no store app, is
							// ignored.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ScrollingActivityStart.this.appContext.getPackageName())));
						} catch (Exception e) {
						}
					}
				});
				button = (Button) view.findViewById(R.id.cancel);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							rateDialog.cancel();
						} catch (Exception e) {
						}
					}
				});
				dialogBuilder.setView(view);
				rateDialog = dialogBuilder.create();
				if (rateDialog != null) {
					rateDialog.show();
				}
				// Turned off right after showing, so later launches do not offer the dialog again
				// whether or not the user rated.
				ratingPrompt.neverShowAgain(appContext);
			}
		} catch (Exception e) {}
	}

	/**
	 * In the andTest and aTestPro flavors, startIfReady() can end the call before the monitor
	 * opens; in debug mode settings are reloaded first.
	 */
	public void openMonitor() {
		monitorActive = false;
		if (isAndTest() || isAtestPro()) {
			if (startIfReady(appContext)) {
				return;
			}
			if (debugBuild) {
				AppSettings.loadSettings(appContext);
			}
		}
		Intent intent = new Intent(this, ScrollingActivityMonitor.class);
		startActivity(intent);
	}

	public void openResults() {
		monitorActive = false;
		if (isAndTest() || isAtestPro()) {
			if (debugBuild) {
				AppSettings.loadSettings(appContext);
			}
		}
		// Set before the results screen starts so it opens in view mode; openConfiguration()
		// clears it.
		showingResults = true;
		Intent intent = new Intent(this, ScrollingActivityResults.class);
		startActivity(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// drawerToggle exists only after setupNavigationDrawer(), which runs in the same flavors
		// checked here.
		if (isAndTest() || isAtestPro()) {
			drawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Default test selection is applied before any layout work, so the buttons and the drawer
		// see a filled testEnabled.
		if (firstRun) {
			AppSettings.setDefaultTests();
			firstRun = false;
		}
		// In the drawer flavors a failed layout inflation switches to the error layout, opens
		// ErrorStarting and finishes this activity before anything else runs.
		if (isAndTest() || isAtestPro()) {
			try {
				if ("ja".equals(getString(R.string.lang))) {
					setContentView(R.layout.activity_scrolling_activity_start_drawer_wider);
				} else {
					setContentView(R.layout.activity_scrolling_activity_start_drawer);
				}
			} catch (Exception e) {
				setContentView(R.layout.activity_error_starting);
				Intent intent = new Intent(this, ErrorStarting.class);
				startActivity(intent);
				finish();
				return;
			}
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			try {
				if (isAndTest()) {
					// Only an English build gets the full title, and the second title view is
					// always hidden in this flavor.
					if ("en".equals(getString(R.string.lang))) {
						toolbar.setTitle(R.string.app_name_new_full);
					}
					TextView tv = (TextView) findViewById(R.id.toolbar_title2);
					tv.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}
			setSupportActionBar(toolbar);
			hostActivity = this;
			appContext = getApplicationContext();
			setupNavigationDrawer();
		} else {
			setContentView(R.layout.activity_scrolling_activity_start);
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			try {
				// Above OS version 7.0 the start layout background is set to black; a missing
				// layout is ignored.
				if (DeviceInfo.getOsVersion(this) > 7.0) {
					LinearLayout layout = (LinearLayout) findViewById(R.id.start_layout);
					layout.setBackgroundColor(Color.BLACK);
				}
			} catch (Exception e) {}
			hostActivity = this;
			appContext = getApplicationContext();
		}
		// Must run before the buttons below, because their texts and visibility read english.
		loadStrings();
		if (isAndTest()) {
			GlInfoView.attach(this);
		}
		// Sets the fullscreen flag after the content view exists and before the layout is sized
		// for the screen.
		Window w = getWindow();
		w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		adjustLayoutForScreen();
		if (isAndTest()) {
			try {
				ratingPrompt = new RatingPrompt();
				ratingPrompt.startTrackingLaunch(appContext);
			} catch (Exception e) {}
		}
		try {
			// A release build running with the debuggable flag returns here, so no buttons, device
			// report, monitor launch or delayed tasks are set up.
			if (isRelease() && appContext != null && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				return;
			}
		} catch (Exception e) {}
		TestButton testButton;
		// The andInfo flavor shows the overview, monitor and system information buttons and hides
		// both test-run buttons.
		if (isAndInfo()) {
			setTitle(getString(R.string.app_name_andinfo_new));
			TextView description = (TextView) findViewById(R.id.start_short_description);
			description.setText(DeviceInfo.useShortDescription(hostActivity,appContext) ? R.string.short_description_and_info : R.string.short_description_and_info_device);
			testButton = new TestButton(this,R.id.button0);
			testButton.setImageResourceById(R.id.test_button_image, R.drawable.ic_info);
			testButton.setTextById(R.id.test_button_text1, getString(R.string.online_instructions));
			testButton.setTextById(R.id.test_button_text2, getString(R.string.overview_uppercase));
			testButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						AboutStresstest.openOnlineInstructions(hostActivity, !RatingPrompt.disabled);
					} catch (Exception e) {
					}
				}
			});
			testButton = new TestButton(this,R.id.button1);
			testButton.setImageResourceById(R.id.test_button_image, R.drawable.ic_network_cell);
			testButton.setTextById(R.id.test_button_text1, getString(R.string.start_monitor_desc));
			testButton.setTextById(R.id.test_button_text2, getString(R.string.start_monitor_title));
			testButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						sendMessageOverview(v);
					} catch (Exception e) {
					}
				}
			});
			testButton = new TestButton(this, R.id.button2);
			testButton.setVisibility(View.GONE);
			testButton = new TestButton(this,R.id.button2b);
			testButton.setVisibility(View.GONE);
			testButton = new TestButton(this,R.id.button3);
			testButton.setImageResourceById(R.id.test_button_image, R.drawable.ic_description);
			testButton.setTextById(R.id.test_button_text1, getString(R.string.start_system_information_desc));
			testButton.setTextById(R.id.test_button_text2, getString(R.string.start_system_information_title));
			testButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						sendMessageResults(v);
					} catch (Exception e) {
					}
				}
			});
		}
		else {
			setTitle(R.string.app_name_new);
			if (isRelease()) {
				// Release builds replace buildCode with the signature check's result, and
				// openConfiguration() and sendMessage() compare that value with 76.
				buildCode = SignatureChecker.checkSignature(appContext);
			}
			TextView description = (TextView) findViewById(R.id.start_short_description);
			if (english && DeviceInfo.useShortDescription(hostActivity,appContext)) {
				description.setText(R.string.short_description_and_test);
			}
			else {
				description.setText(R.string.short_description_and_test_device);
			}
			boolean isNewUser = false;
			// isNewUser is true only in andTest, when the current year is at least a fixed year
			// and buildCode is 76; any exception leaves it false.
			if (isAndTest()) {
				try {
					Calendar calendar = Calendar.getInstance();
					currentYear = calendar.get(Calendar.YEAR);
					if (currentYear >= 2019) {
						if (buildCode == 76) {
							isNewUser = true;
						}
					}
				} catch (Exception e) {
				}
			}
			testButton = new TestButton(this, R.id.button0);
			boolean translate = false;
			// French, German and Dutch builds show an overview and terms button that opens
			// AboutStresstest instead of the online instructions.
			if ("fr".equals(getString(R.string.lang)) || "de".equals(getString(R.string.lang)) || "nl".equals(getString(R.string.lang))) {
				translate = true;
			}
			// Outside those languages, or when the overview button is to be hidden, a new user
			// always gets the online instructions button. Other users lose the button when not
			// English, in debug mode or when hiding applies, and otherwise get the instructions
			// button.
			if (!translate || DeviceInfo.hideOverviewButton(hostActivity)) {
				if (!isNewUser) {
					if (!english || debugBuild || DeviceInfo.hideOverviewButton(hostActivity)) {
						testButton.setVisibility(View.GONE);
					}
					else {
						testButton.setImageResourceById(R.id.test_button_image, R.drawable.ic_info);
						testButton.setTextById(R.id.test_button_text1, getString(R.string.online_instructions));
						testButton.setTextById(R.id.test_button_text2, getString(R.string.overview_uppercase));
						testButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									AboutStresstest.openOnlineInstructions(hostActivity, !RatingPrompt.disabled);
								} catch (Exception e) {
								}
							}
						});
					}
				}
				else {
					testButton.setImageResourceById(R.id.test_button_image, R.drawable.ic_info);
					testButton.setTextById(R.id.test_button_text1, getString(R.string.online_instructions));
					testButton.setTextById(R.id.test_button_text2, getString(R.string.overview_uppercase));
					testButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								AboutStresstest.openOnlineInstructions(hostActivity, !RatingPrompt.disabled);
							} catch (Exception e) {
							}
						}
					});
				}
			}
			else {
				testButton.setImageResourceById(R.id.test_button_image, R.drawable.ic_info);
				testButton.setTextById(R.id.test_button_text1, getString(R.string.overview) + " / " + getString(R.string.terms_and_conditions_button));
				testButton.setTextById(R.id.test_button_text2, getString(R.string.overview_uppercase));
				testButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							openScreen(AboutStresstest.class);
						} catch (Exception e) {
						}
					}
				});
			}
			try {
				testButton = new TestButton(this,R.id.button1);
				testButton.setImageResourceById(R.id.test_button_image, R.drawable.ic_network_cell);
				testButton.setTextById(R.id.test_button_text1, getString(R.string.start_monitor_desc));
				testButton.setTextById(R.id.test_button_text2, getString(R.string.start_monitor_title));
				testButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							sendMessageOverview(v);
						} catch (Exception e) {
						}
					}
				});
			} catch (Exception e) {
			}
			testButton = new TestButton(this,R.id.button2);
			testButton.setImageResourceById(R.id.test_button_image, R.drawable.ic_play);
			testButton.setTextById(R.id.test_button_text1, getString(R.string.start_series_tests_desc));
			testButton.setTextById(R.id.test_button_text2, getString(R.string.start_series_tests_title));
			testButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						sendMessage(v);
					} catch (Exception e) {
					}
				}
			});
			testButton = new TestButton(this,R.id.button2b);
			// The individual-tests button starts hidden and appears only in debug mode; onResume()
			// shows it later if debug mode turns on after settings load.
			if (debugBuild) {
				testButton.setImageResourceById(R.id.test_button_image, R.drawable.ic_cpu);
				testButton.setTextById(R.id.test_button_text1, getString(R.string.start_individual_tests_desc));
				testButton.setTextById(R.id.test_button_text2, getString(R.string.start_individual_tests_title));
				testButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							openIndividualTests();
						} catch (Exception e) {
						}
					}
				});
			} else {
				testButton.setVisibility(View.GONE);
			}
			testButton = new TestButton(this,R.id.button3);
			testButton.setImageResourceById(R.id.test_button_image, R.drawable.ic_description);
			testButton.setTextById(R.id.test_button_text1, getString(R.string.start_system_information_desc));
			testButton.setTextById(R.id.test_button_text2, getString(R.string.start_system_information_title));
			testButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						sendMessageResults(v);
					} catch (Exception e) {
					}
				}
			});
		}
		if (isAndTest()) {
			showCompileError();
		}
		sendDeviceReport(hostActivity,appContext);
		// The andInfo flavor goes straight to the monitor after setting up the start screen, which
		// stays underneath it.
		if (isAndInfo()) {
			monitorActive = false;
			Intent intent = new Intent(hostActivity, ScrollingActivityMonitor.class);
			startActivity(intent);
		}
		// show "rate this app" after 500ms
		if (isAndTest()) {
			// The rate dialog is posted 500 ms later instead of being shown during onCreate().
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showRateDialog(hostActivity,appContext);
				}
			}, 500);
		}
		if (isAndTest()) {
			// check for max 750ms if the GL renderer has finished
			final Handler glHandler = new Handler();
			final Runnable r = new Runnable() {
				int n = 750;

				public void run() {
					try {
						n -= 250;
						if (GlInfoView.glVendor.length() > 0 || n < 0) {
							// renderer has finished
							GlInfoView.detach();
						} else if (n >= 0) {
							glHandler.postDelayed(this, 250);
						}
					} catch (Exception e) {
					}
				}
			};
			// The poll starts only when GlInfoView reports ready; otherwise it is never detached
			// here.
			if (GlInfoView.isReady()) {
				glHandler.postDelayed(r, 250);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so the action bar shows only the drawer toggle.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (isAndInfo()) {
		}
		else if (isAndTest() || isAtestPro()) {
			// Gives the drawer toggle first refusal so the up button opens and closes the drawer;
			// other items go to the default handling.
			if (drawerToggle.onOptionsItemSelected(item)) {
				return true;
			}
		}
		else if (isStressTest()) {
			if (drawerToggle.onOptionsItemSelected(item)) {
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (isAndTest() || isAtestPro() || isStressTest()) {
			// Syncs the toggle icon with the drawer state after any restore, which needs the
			// drawer set up in onCreate().
			drawerToggle.syncState();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Strings and locale flags are reloaded on every return to this screen, so a language
		// change made while away takes effect.
		loadStrings();
		if (isAndInfo()) {
			AppSettings.loadSettingsIfAllowed(appContext);
		}
		else {
			// Turned on again here, so the poll below keeps running until the user opens another
			// screen.
			monitorActive = true;
			final Handler h = new Handler();
			final Runnable r = new Runnable() {
				public void run() {
					// The poll runs every 250 ms while the budget lasts. Once debugBuild is on, it
					// shows the individual-tests button and stops reposting. It stops without
					// doing anything once monitorActive is false or the 20000 ms budget is used
					// up.
					if (!monitorActive) { // activity no longer visible
						return;
					}
					if (debugBuild) {
						TestButton testButton = new TestButton(hostActivity, R.id.button2b);
						testButton.setImageResourceById(R.id.test_button_image, R.drawable.ic_cpu);
						testButton.setTextById(R.id.test_button_text1, getString(R.string.start_individual_tests_desc));
						testButton.setTextById(R.id.test_button_text2, getString(R.string.start_individual_tests_title));
						testButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									openIndividualTests();
								} catch (Exception e) {
								}
							}
						});
						try {
							// The upgrade row is removed only when the drawer still has all 11
							// rows and the last one is titled upgrade, so repeated resumes do not
							// remove a second row.
							if (navigationItems != null && navigationItems.size() == 11 && navigationItems.get(10).get("item").equals(getString(R.string.upgrade))) {
								navigationItems.remove(10);
								navigationAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
						}
					} else {
						monitorTimeoutMs -= 250;
						if (monitorTimeoutMs <= 0) {
							return; // timed out
						}
						h.postDelayed(this, 250);
					}
				}
			};
			// Only andTest loads settings in the background and starts the poll right away, after
			// resetting its budget to 20000 ms.
			if (isAndTest()) {
				AppSettings.loadSettingsAsync(appContext);
				monitorTimeoutMs = 20000; // msec
				h.postDelayed(r, 0);
			}
		}
	}

	public void openIndividualTests() {
		monitorActive = false;
		// Leaves the poll flag cleared even when startIfReady() stops the screen from opening.
		if (startIfReady(appContext)) {
			return;
		}
		Intent intent = new Intent(this, IndividualTests.class);
		startActivity(intent);
	}

	/** Called when the run tests button is clicked. */
	public void sendMessage(View view) {
		// The stress-test flavor applies preset one when buildCode is 76, then always preset two,
		// and starts the walk at id 12. That gives AutoTests if 12 is selected, or the results
		// screen otherwise.
		if (isStressTest()) {
			if (buildCode == 76) {
				AppSettings.setPresetOne();
			}
			AppSettings.setPresetTwo();
			Intent intent = nextTestIntent(this, 12);
			startActivity(intent);
		}
		else {
			openConfiguration(false);
		}
	}

	/** Called when the live monitor button is clicked. */
	public void sendMessageOverview(View view) {
		// The stress-test flavor applies preset one and starts the walk at id 12 instead of
		// opening the monitor.
		if (isStressTest()) {
			AppSettings.setPresetOne();
			Intent intent = nextTestIntent(this, 12);
			startActivity(intent);
		}
		else {
			openMonitor();
		}
	}

	/** Called when the view results button is clicked. */
	public void sendMessageResults(View view) {
		openResults();
	}

	public void showCompileError() {
		// Shows a long toast with a fixed text; onCreate() calls it only in the andTest flavor,
		// and the method checks the flavor again itself.
		if (isAndTest()) {
			Toast.makeText(this, "*** COMPILE ERROR ***", Toast.LENGTH_LONG).show();
		}
	}
}
