/*
 * Tests the walk's network screen, reached from slot 2, with Wi-Fi, DHCP and Bluetooth state faked
 * through Robolectric shadows. setUp resets the static walk arrays and the screen's static ping
 * and Wi-Fi flags. connectWifi installs an associated Wi-Fi connection whose device address is
 * loopback, and optionally whose gateway is too, so a real ping of the gateway can be answered.
 * The first test waits for that background ping and checks the report, the ticks and the OK path.
 * The second covers a lease without a gateway, a failed ping run by hand, Wi-Fi switched off
 * followed by Refresh, and NOK, which stores status 2 and a label.
 */
package com.velrilia.andTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrilia.andInfo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ScrollingActivitySysInfoNetworkTest {

	private Context context;
	private WifiManager wifi;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		Arrays.fill(ScrollingActivityStart.testEnabled, true);
		Arrays.fill(ScrollingActivityStart.testStatuses, 0);
		Arrays.fill(ScrollingActivityStart.testLabels, "");
		// These flags are static on the screen. Each test therefore starts with both checks passed
		// and no ping result ready.
		ScrollingActivitySysInfoNetwork.pingOk = true;
		ScrollingActivitySysInfoNetwork.wifiOk = true;
		ScrollingActivitySysInfoNetwork.pingResultReady = false;
	}

	// DhcpInfo and WifiInfo hold IPv4 addresses with the first byte lowest.
	private static int ipv4(InetAddress address) {
		byte[] b = address.getAddress();
		return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
	}

	/** Wi-Fi on and associated with "HomeNet"; the lease's gateway is this machine when withGateway. */
	private void connectWifi(boolean withGateway) {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_ENABLED);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		// An RSSI of -55 and a link speed of 144 are the signal values for which the first test
		// expects the signal tick.
		shadowOf(info).setRssi(-55);
		shadowOf(info).setLinkSpeed(144);
		shadowOf(info).setInetAddress(loopback);
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = ipv4(loopback);
		// A gateway of 0 gives the lease no gateway, which is the case the second test uses.
		dhcp.gateway = withGateway ? ipv4(loopback) : 0;
		shadowOf(wifi).setDhcpInfo(dhcp);
	}

	private ScrollingActivitySysInfoNetwork startFromWalk() {
		Activity walk = Robolectric.buildActivity(Activity.class).get();
		// The assert catches a change in the walk's order before the screen is built.
		Intent intent = ScrollingActivityStart.nextTestIntent(walk, 2);
		assertEquals(ScrollingActivitySysInfoNetwork.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ScrollingActivitySysInfoNetwork.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int icon(Activity activity, int id) {
		// getCreatedFromResId gives the drawable resource the ImageView was set from, which is how
		// a tick is told from a cross.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void connectedWifiAndPairedBluetoothShowTicksAndTheGatewayAnswersThePing() throws Exception {
		connectWifi(true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// One bonded device is enough for the paired row, and its name must appear in the report.
		BluetoothDevice headset = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(headset).setName("Headset");
		shadowOf(adapter).setBondedDevices(Collections.singleton(headset));

		ScrollingActivitySysInfoNetwork activity = startFromWalk();
		String address = InetAddress.getLoopbackAddress().getHostAddress();

		// The shadow keeps the last data passed to loadDataWithBaseURL, and that data is searched
		// as plain text.
		String report = shadowOf((WebView) activity.findViewById(R.id.device_information)).getLastLoadDataWithBaseURL().data;
		assertTrue(report, report.contains("HomeNet"));
		assertTrue(report, report.contains(address));
		assertTrue(report, report.contains("Headset"));
		assertTrue(report, report.contains(activity.getString(R.string.network_tests)));

		assertTrue(shown(activity, R.id.wifi));
		assertEquals(R.drawable.ic_tick, icon(activity, R.id.wifi_image));
		assertEquals(R.drawable.ic_tick, icon(activity, R.id.wifi_signal_image));
		assertEquals(activity.getString(R.string.network_device_ip_address) + ": " + address, text(activity, R.id.device_ip_text));
		assertEquals(activity.getString(R.string.network_wifi_gateway_address) + ": " + address, text(activity, R.id.gateway_ip_text));
		assertEquals("Bluetooth enabled", text(activity, R.id.bluetooth_enabled_text));
		assertEquals("Bluetooth paired", text(activity, R.id.bluetooth_paired_text));
		assertTrue(shown(activity, R.id.bluetooth_paired));
		// The telephony row stays hidden in this setup.
		assertFalse(shown(activity, R.id.telephony));

		// The ping runs on its own thread; the 500 ms poll shows its result.
		for (int i = 0; i < 40 && !shown(activity, R.id.ping_gateway); i++) {
			// The real sleep gives the ping thread wall-clock time, and idleFor advances the main
			// looper so the poll can show the result. Forty rounds cap the wait at about 10 s of
			// sleep.
			Thread.sleep(250);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		// If the loop ran out, the ping row never appeared and this check fails.
		assertEquals(activity.getString(R.string.network_ping_gateway) + " " + activity.getString(R.string.network_reachable_bracketed), text(activity, R.id.ping_gateway_text));
		assertEquals(R.drawable.ic_tick, icon(activity, R.id.ping_gateway_image));

		activity.findViewById(R.id.ok).performClick();
		// OK stores 1 in slot 2 and starts the audio test, which is the next slot's screen.
		assertEquals(1, ScrollingActivityStart.testStatuses[2]);
		assertEquals(AudioTest.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedPingNoGatewayAndWifiOffShowCrossesAndNokRecordsThem() {
		connectWifi(false);
		ScrollingActivitySysInfoNetwork activity = startFromWalk();

		// A lease without a gateway: the cross and the reason, and no ping is started.
		assertEquals(R.drawable.ic_cross, icon(activity, R.id.gateway_ip_image));
		assertEquals(activity.getString(R.string.network_report_no_gateway) + activity.getString(R.string.network_please_check_the_network), text(activity, R.id.gateway_ip2_text));
		assertFalse(shown(activity, R.id.ping_gateway));

		// A ping that gets no answer ("... NOK") shows the cross, though "NOK" contains "OK".
		activity.new PingGatewayTask().run();
		// The task ran above on the test thread, so its result is already stored. Idling 500 ms
		// lets the poll put that result on screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(ScrollingActivitySysInfoNetwork.pingOk);
		assertEquals(R.drawable.ic_cross, icon(activity, R.id.ping_gateway_image));
		assertEquals(activity.getString(R.string.network_ping_gateway) + " " + activity.getString(R.string.network_timeout), text(activity, R.id.ping_gateway_text));

		// Wi-Fi switched off, then Refresh: the state line replaces the Wi-Fi rows.
		shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_DISABLED);
		// Refresh reads the Wi-Fi state again, which is now disabled.
		activity.findViewById(R.id.refresh).performClick();
		assertEquals(activity.getString(R.string.wifi_state) + ": " + activity.getString(R.string.disabled), text(activity, R.id.wifi_state_text));
		assertFalse(shown(activity, R.id.wifi));
		assertFalse(shown(activity, R.id.device_ip));

		// NOK stores 2 in slot 2, along with a label that names the missing Wi-Fi connection.
		activity.findViewById(R.id.nok).performClick();
		assertEquals(2, ScrollingActivityStart.testStatuses[2]);
		assertTrue(ScrollingActivityStart.testLabels[2], ScrollingActivityStart.testLabels[2].contains(activity.getString(R.string.network_wifi_not_connected)));
		assertEquals(AudioTest.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
