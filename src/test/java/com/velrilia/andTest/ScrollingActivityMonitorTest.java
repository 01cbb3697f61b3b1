/*
 * Drives ScrollingActivityMonitor and the helpers it reads from: battery, memory, telephony, cell
 * signal, operator names and CPU load. Robolectric shadows supply the device values, and ticks
 * advances the main looper until the monitor's own tick counter has moved on, so the screen has
 * refreshed before texts and progress bars are read. Several tests first clear or set static
 * fields of the monitor, NetworkOperatorHelper and CpuInfo, because those statics keep readings
 * from earlier tests. The later tests call DeviceInfo, TelephonyInfo, NetworkOperatorHelper and
 * CpuInfo directly and check the codes, names and percentages they compute.
 */
package com.velrilia.andTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.AccessNetworkConstants;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.NetworkRegistrationInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrilia.andInfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.CellSignalStrengthNrBuilder;
import org.robolectric.shadows.NetworkRegistrationInfoTestBuilder;
import org.robolectric.shadows.ServiceStateBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ScrollingActivityMonitorTest {

	private static String text(ScrollingActivityMonitor monitor, int id) {
		return ((TextView) monitor.findViewById(id)).getText().toString();
	}

	/**
	 * Runs n more of the Monitor's 1 s ticks. The Monitor's worker threads sleep through
	 * SystemClock, which moves Robolectric's clock, so the ticks are counted, not the seconds.
	 */
	private static void ticks(ScrollingActivityMonitor monitor, int n) {
		// Counts from the current tick so repeated calls add up; if the monitor stops ticking this
		// loop never ends.
		int target = monitor.tick + n;
		while (monitor.tick < target) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	private static int progress(ScrollingActivityMonitor monitor, int id) {
		return ((ProgressBar) monitor.findViewById(id)).getProgress();
	}

	@Test
	public void launcherOpensMonitorWhichShowsBatteryAndMemoryAndStartsResultsAndAbout() {
		Context context = RuntimeEnvironment.getApplication();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 4096 MB total and 1024 MB free give 3072 MB used, shown as 3072.0 / 4096.0 MB and as
		// 3072 / 4096 = 75 on progressBar2.
		memory.totalMem = 4096L * 1024 * 1024;
		memory.availMem = 1024L * 1024 * 1024;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.velrilia.andInfo", ScrollingActivityStart.class.getName());
		// Launching the start activity goes straight on to the monitor, which is then built from
		// that very Intent.
		ScrollingActivityStart start = Robolectric.buildActivity(ScrollingActivityStart.class, launch).setup().get();
		Intent open = shadowOf(start).getNextStartedActivity();
		assertEquals(ScrollingActivityMonitor.class.getName(), open.getComponent().getClassName());

		ActivityController<ScrollingActivityMonitor> controller = Robolectric.buildActivity(ScrollingActivityMonitor.class, open).setup();
		ScrollingActivityMonitor monitor = controller.get();
		// A sticky broadcast stays readable after it is sent, so the monitor can pick it up on a
		// later tick; level 37 of scale 100 gives 37.0% and progress 37.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
		ticks(monitor, 3);

		assertEquals("37.0% [" + monitor.getString(R.string.battery_charging_via_usb) + "] ["
				+ monitor.getString(R.string.battery_health) + ": " + monitor.getString(R.string.good) + "]", text(monitor, R.id.overview_heading5));
		assertEquals(37, progress(monitor, R.id.progressBar5));
		assertTrue(text(monitor, R.id.overview_heading2).endsWith("3072.0 " + monitor.getString(R.string.unit_megabytes)
				+ " / 4096.0 " + monitor.getString(R.string.unit_megabytes)));
		assertEquals(75, progress(monitor, R.id.progressBar2));

		ShadowActivity shadow = shadowOf(monitor);
		monitor.findViewById(R.id.online_instructions).performClick();
		// The instructions link starts a view Intent whose data is the help page.
		assertEquals(Uri.parse("http://apptools.example/android-phone-test/android-phone-information/"), shadow.getNextStartedActivity().getData());
		shadow.clickMenuItem(R.id.action_about);
		assertEquals(AboutStresstest.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		// Clearing showingResults first lets the later check prove that back sets it.
		ScrollingActivityStart.showingResults = false;
		monitor.findViewById(R.id.system_overview_back).performClick();
		assertEquals(ScrollingActivityResults.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(ScrollingActivityStart.showingResults);
		// Finishing the lifecycle tears this monitor down before the next test builds another.
		controller.pause().stop().destroy();
	}

	@Test
	public void ratingDialogAfterThreeLaunchesAndThreeDaysOpensTheMarketOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// ratingShown is a private static that outlasts each test, so it is cleared by reflection
		// to let the prompt appear again.
		ReflectionHelpers.setStaticField(ScrollingActivityMonitor.class, "ratingShown", false);
		// A stored count of 2 makes this launch the third, and a first launch 4 days back (4 × 24
		// × 3600 × 1000 = 345 600 000 ms) is past the three-day wait.
		app.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 2)
				.putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();
		ActivityController<ScrollingActivityMonitor> controller = Robolectric.buildActivity(ScrollingActivityMonitor.class,
				new Intent(app, ScrollingActivityMonitor.class)).create();
		ScrollingActivityMonitor monitor = controller.get();
		// the launch is counted on a thread of its own
		for (int i = 0; i < 200 && !monitor.ratingPrompt.showRatePrompt; i++) {
			// Polls every 50 ms for at most 200 rounds, about 10 s, and goes on even if the flag
			// stays false, leaving the dialog check to fail.
			Thread.sleep(50);
		}
		// The dialog is checked only after the rest of the lifecycle and one tick have run.
		controller.start().resume().visible();
		ticks(monitor, 1);
		assertTrue(ScrollingActivityMonitor.ratingDialog.isShowing());
		ScrollingActivityMonitor.ratingDialog.findViewById(R.id.ok).performClick();
		// OK opens the app's store page and sets dontshowagain, which is what keeps the prompt to
		// one showing.
		assertEquals(Uri.parse("market://details?id=com.velrilia.andInfo"), shadowOf(monitor).getNextStartedActivity().getData());
		assertTrue(app.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
		controller.pause().stop().destroy();
	}

	private static ShadowTelephonyManager gsmPhone(Application app) {
		// Declares telephony hardware and a GSM phone on LTE with a named operator; the returned
		// shadow lets each test add SIM, cell and signal values.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		telephony.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		telephony.setNetworkOperatorName("Testnet");
		telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		telephony.setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		return telephony;
	}

	@Test
	public void phoneShowsSimAndNetworkLinesAndAnUnregisteredCellInRedOnceLocationIsAllowed() {
		Application app = RuntimeEnvironment.getApplication();
		// firstResume is set so this resume counts as the first again; lastCellUpdateMs and
		// signalStrengthValid clear cell state left by earlier tests.
		ReflectionHelpers.setStaticField(ScrollingActivityMonitor.class, "firstResume", true);
		ScrollingActivityMonitor.lastCellUpdateMs = 0L;
		ScrollingActivityMonitor.signalStrengthValid = false;
		ShadowTelephonyManager telephony = gsmPhone(app);
		telephony.setSimState(TelephonyManager.SIM_STATE_READY);
		telephony.setSimOperatorName("Testnet");
		telephony.setSimCountryIso("de");
		// The callback cell list holds one LTE cell that is not registered, the source of the red
		// not-registered line checked later.
		telephony.setCallbackCellInfos(Collections.<CellInfo>singletonList(CellInfoLteBuilder.newBuilder().setRegistered(false)
				.setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("262").setMnc("01").build()).build()));

		ActivityController<ScrollingActivityMonitor> controller = Robolectric.buildActivity(ScrollingActivityMonitor.class,
				new Intent(app, ScrollingActivityMonitor.class)).setup();
		ScrollingActivityMonitor monitor = controller.get();
		// Before any permission is granted no phone listener is registered.
		assertNull(telephony.getListener());
		// the permission dialog's OK asks for what the cell readings need
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work posted by the click, which is where the permission request is made.
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE},
				shadowOf(monitor).getLastRequestedPermission().requestedPermissions);
		// location allowed after the screen opened: one tick registers the listener, later ticks keep it
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		ticks(monitor, 1);
		PhoneStateListener listener = telephony.getListener();
		assertNotNull(listener);
		ticks(monitor, 11);
		// The same listener object after eleven more ticks shows the monitor does not register a
		// new one on each tick.
		assertSame(listener, telephony.getListener());
		// The SIM line upper-cases the country code given as de, and the network line joins the
		// operator name with the LTE name set in gsmPhone.
		assertEquals(monitor.getString(R.string.sim) + ": Testnet (DE), " + monitor.getString(R.string.ready) + "\n"
				+ monitor.getString(R.string.hardware_network) + ": Testnet, LTE (4G)", text(monitor, R.id.overview_heading60_sims));

		// a signal strength without a cell reading, then the cell list: one cell, not registered
		telephony.setSignalStrength(SignalStrengthBuilder.newBuilder().build());
		ticks(monitor, 1);
		telephony.setSignalStrength(SignalStrengthBuilder.newBuilder().build());
		ticks(monitor, 1);
		TextView cell = (TextView) monitor.findViewById(R.id.overview_heading6);
		assertEquals(monitor.getString(R.string.signal) + ": " + monitor.getString(R.string.not_registered_with_cell), cell.getText().toString());
		assertEquals(Color.RED, cell.getCurrentTextColor());

		// a registered cell without an operator short name is named from the operator table
		telephony.setCallbackCellInfos(Collections.<CellInfo>singletonList(CellInfoLteBuilder.newBuilder().setRegistered(true)
				.setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("234").setMnc("10").build()).build()));
		telephony.setSignalStrength(SignalStrengthBuilder.newBuilder().build());
		ticks(monitor, 2);
		// The registered cell carries codes 234 and 10, the same pair the operator test below maps
		// to UK: O2.
		assertTrue(cell.getText().toString(), cell.getText().toString().contains("UK: O2"));
		controller.pause().stop().destroy();
	}

	@Test
	public void signalStrengthWithLteAndNrEntriesKeepsTheLteEntrysDbm() {
		Application app = RuntimeEnvironment.getApplication();
		gsmPhone(app);
		ActivityController<ScrollingActivityMonitor> controller = Robolectric.buildActivity(ScrollingActivityMonitor.class,
				new Intent(app, ScrollingActivityMonitor.class)).setup();
		ScrollingActivityMonitor monitor = controller.get();
		// Clearing primaryCellInfo makes the values checked below come from this one readCellInfo
		// call.
		ScrollingActivityMonitor.primaryCellInfo = null;
		monitor.readCellInfo(app, (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE),
				SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Arrays.<CellSignalStrength>asList(
						CellSignalStrengthLteBuilder.newBuilder().setRsrp(-100).build(),
						CellSignalStrengthNrBuilder.newBuilder().setSsRsrp(-80).build())).build(), false, null);

		DeviceInfoState cell = ScrollingActivityMonitor.primaryCellInfo;
		// With one LTE and one NR entry the LTE entry is kept: cellType 1 and -100 dBm, not the NR
		// entry's -80.
		assertEquals(1, cell.cellType);
		assertEquals(-100, cell.dbm);
		// -100 dBm within the LTE range -140..-44
		assertEquals(41, cell.percent);
		assertTrue(cell.signalText, cell.signalText.startsWith("-100 dBm"));
		controller.pause().stop().destroy();
	}

	@Test
	public void lteWithA5gCellGivesTheLteCodesAndTheirNames() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowTelephonyManager telephony = gsmPhone(app);
		TelephonyManager manager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

		// Without a service state the type is plain LTE, named LTE (4G).
		assertEquals(TelephonyManager.NETWORK_TYPE_LTE, DeviceInfo.getActiveNetworkType(null, manager));
		assertEquals("LTE (4G)", new TelephonyInfo(null, app, false).networkTypeName);

		NetworkRegistrationInfo lte = NetworkRegistrationInfoTestBuilder.newBuilder()
				.setDomain(NetworkRegistrationInfo.DOMAIN_PS).setTransportType(AccessNetworkConstants.TRANSPORT_TYPE_WWAN).setAccessNetworkTechnology(TelephonyManager.NETWORK_TYPE_LTE).build();
		// An LTE data registration with NR connected makes getActiveNetworkType return -777, named
		// LTE + 5G; with NR not restricted it returns -778, named LTE / 5G.
		lte.setNrState(NetworkRegistrationInfo.NR_STATE_CONNECTED);
		telephony.setServiceState(ServiceStateBuilder.newBuilder().setNetworkRegistrationInfoList(Collections.singletonList(lte)).build());
		assertEquals(-777, DeviceInfo.getActiveNetworkType(null, manager));
		assertEquals("LTE + 5G", new TelephonyInfo(null, app, false).networkTypeName);

		lte.setNrState(NetworkRegistrationInfo.NR_STATE_NOT_RESTRICTED);
		telephony.setServiceState(ServiceStateBuilder.newBuilder().setNetworkRegistrationInfoList(Collections.singletonList(lte)).build());
		assertEquals(-778, DeviceInfo.getActiveNetworkType(null, manager));
		assertEquals("LTE / 5G", new TelephonyInfo(null, app, false).networkTypeName);
		assertEquals("LTE / 5G", DeviceInfo.getNetworkTypeName(app, -778, false));
		// -777 maps to cell type 1, the same as the LTE cell in the test above, and an unknown
		// code such as 12345 gets the unknown string.
		assertEquals(1, DeviceInfo.getCellType(-777));
		assertEquals(app.getString(R.string.unknown), DeviceInfo.getNetworkTypeName(app, 12345, true));
	}

	@Test
	public void operatorInfoComesFromTheTableThenTheTelephonyFallbackThenTheRawCodes() {
		Application app = RuntimeEnvironment.getApplication();
		// showRawCodes, networkCode and both fallbacks are static, so they are cleared here to
		// leave the operator table as the only source for the first lookup.
		ScrollingActivityStart.showRawCodes = false;
		NetworkOperatorHelper.networkCode = Integer.MAX_VALUE;
		NetworkOperatorHelper.fallbackOperator = "";
		NetworkOperatorHelper.fallbackCountry = "";
		OperatorInfo info = NetworkOperatorHelper.getOperatorInfo(app, 234, 10, true, "");
		assertEquals("UK: O2", info.describe(info));

		// the network read seeds the fallbacks for an MNC the table lacks
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		TelephonyManager manager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(manager).setNetworkOperatorName("Testnet");
		// The operator string supplies MCC 999 and MNC 77, the codes looked up next;
		// updateFromTelephony keeps the operator name and country as fallbacks.
		shadowOf(manager).setNetworkOperator("99977");
		shadowOf(manager).setNetworkCountryIso("de");
		NetworkOperatorHelper.updateFromTelephony(app, false, 0);
		info = NetworkOperatorHelper.getOperatorInfo(app, 999, 77, true, "");
		// 999/77 is not in the table, so the description falls back to the country from the ISO
		// code de and the network operator name.
		assertEquals(app.getString(R.string.germany) + ": Testnet", info.describe(info));

		NetworkOperatorHelper.fallbackCountry = "";
		// With the country fallback cleared, MNC 5 gets the generic network label and is padded to
		// 05.
		info = NetworkOperatorHelper.getOperatorInfo(app, 999, 5, true, "");
		assertEquals(app.getString(R.string.hardware_network) + " 05", info.describe(info));
		ScrollingActivityStart.showRawCodes = true;
		// With showRawCodes on, the country appears as its code, and a name passed in replaces the
		// network number.
		info = NetworkOperatorHelper.getOperatorInfo(app, 999, 5, true, "");
		assertEquals("country 999: network 05", info.describe(info));
		info = NetworkOperatorHelper.getOperatorInfo(app, 999, 5, true, "Cellco");
		assertEquals("country 999: Cellco", info.describe(info));
		// Reset because the flag is static and would change descriptions in later tests.
		ScrollingActivityStart.showRawCodes = false;
	}

	@Test
	public void cpuPercentsComeFromTheDeltaOfTwoSnapshots() {
		// The real reading holds one entry per core plus one, with entry 0 checked for a positive
		// count and busy not above total.
		CounterSnapshot[] machine = DeviceInfo.readCpuSnapshots();
		assertNotNull(machine);
		assertEquals(DeviceInfo.getCoreCount() + 1, machine.length);
		assertTrue(machine[0].count > 0 && machine[0].busy <= machine[0].total);

		// Each percent is the busy delta over the total delta: 150 / 200 = 75, 100 / 100 = 100 and
		// 50 / 100 = 50.
		CounterSnapshot[] prev = {snapshot(300, 1000), snapshot(100, 500), snapshot(200, 500)};
		CounterSnapshot[] now = {snapshot(450, 1200), snapshot(200, 600), snapshot(250, 600)};
		assertArrayEquals(new int[] {75, 100, 50}, DeviceInfo.computeCpuPercents(2, now, prev));
		// A missing current entry gives 0 for that core while the others keep their values; a
		// missing previous array gives null.
		now[2] = null;
		assertArrayEquals(new int[] {75, 100, 0}, DeviceInfo.computeCpuPercents(2, now, prev));
		assertNull(DeviceInfo.computeCpuPercents(2, now, null));
	}

	@Test
	public void cpuSummaryIsBuiltOverFrequenciesReadBefore() {
		CpuInfo cpu = new CpuInfo();
		cpu.setContext(RuntimeEnvironment.getApplication());
		int cores = DeviceInfo.getCoreCount();
		// Empty cpuInfo and zeroed frequency arrays must still give a non-empty first summary.
		CpuInfo.cpuInfo = "";
		Arrays.fill(CpuInfo.minFreqs, 0);
		Arrays.fill(CpuInfo.maxFreqs, 0);
		String summary = cpu.summarizeCpus(cores, null);
		assertNotEquals("", summary);

		// The per-core frequencies are static and may already hold an earlier reading
		CpuInfo.cpuInfo = "";
		// Filling the static arrays with other values must leave the summary the same, so the
		// second call is compared with the first.
		Arrays.fill(CpuInfo.minFreqs, 300);
		Arrays.fill(CpuInfo.maxFreqs, 1800);
		assertEquals(summary, cpu.summarizeCpus(cores, null));
	}

	private static CounterSnapshot snapshot(long busy, long total) {
		CounterSnapshot snapshot = new CounterSnapshot();
		snapshot.busy = busy;
		snapshot.total = total;
		// Only busy and total vary between snapshots; count is held at 8.
		snapshot.count = 8;
		return snapshot;
	}
}
