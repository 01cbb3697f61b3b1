/*
 * Tests TipsProvider and ScrollingActivityErrorInfo against TipsServer run in a child JVM. Before
 * each test, a JSON list of tips entries is written to a temp file, the server is started on it,
 * and the URL it prints is stored in tips.url. The statuses are set so that Battery (1) and Audio
 * (3) failed and Network (2) passed. After each test, the server process is stopped and the static
 * state is reset.
 */
package com.velrilia.andTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.velrilia.andInfo.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * TipsProvider and ScrollingActivityErrorInfo against the stand-in tips server of stubs/, started
 * on a free local port; the system property tips.url points the fetch at it.
 */
@RunWith(RobolectricTestRunner.class)
public class TipsProviderTest {

	/**
	 * The child JVM running TipsServer, started fresh for each test.
	 */
	private Process server;

	/**
	 * testnumber is inserted unquoted, so "\"six\"" gives a string-valued entry. Missing tips
	 * become "", so entry("2", "Network", "Toggle airplane mode.") has tip2 to tip10 empty. Texts
	 * go in as they are and must hold no quote or backslash.
	 */
	private static String entry(String testnumber, String test, String... tips) {
		String json = "{\"testnumber\": " + testnumber + ", \"test\": \"" + test + "\"";
		for (int t = 1; t <= 10; t++) {
			json += ", \"tip" + t + "\": \"" + (t <= tips.length ? tips[t - 1] : "") + "\"";
		}
		return json + "}";
	}

	@Before
	public void startStandIn() throws Exception {
		File data = File.createTempFile("tips", ".json");
		data.deleteOnExit();
		Files.write(data.toPath(), ("[" + String.join(",\n",
				entry("-1", "General", "Restart first."),
				entry("1", "Battery", "Charge it.", "Check the cable."),
				entry("2", "Network", "Toggle airplane mode."),
				entry("\"six\"", "GPS", "Go outdoors."),
				entry("3", "Audio", "Clean the speaker.")) + "]").getBytes(StandardCharsets.UTF_8));
		// Runs TipsServer.java in source mode with port 0, so the OS picks a free port. The
		// relative path needs the project root as the working directory.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/TipsServer.java", data.getPath(), "0").start();
		// readLine blocks until the server prints its URL, which it does only after start(), so it
		// is already listening.
		System.setProperty("tips.url", new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());

		// Status 2 marks a failed test and 1 a passed one, as the load test's expectations show.
		Arrays.fill(ScrollingActivityStart.testStatuses, 0);
		ScrollingActivityStart.testStatuses[1] = 2;
		ScrollingActivityStart.testStatuses[2] = 1;
		ScrollingActivityStart.testStatuses[3] = 2;
	}

	@After
	public void stopStandIn() {
		// Clears the property and statuses so the next test starts without a server or stale
		// results.
		server.destroy();
		System.clearProperty("tips.url");
		Arrays.fill(ScrollingActivityStart.testStatuses, 0);
		ScrollingActivityStart.debugBuild = false;
	}

	@Test
	public void loadKeepsGeneralAndFailedTestsAndStopsAtAMalformedEntry() throws Exception {
		// A one-element array lets the callback hand its result, or the error's text, back to the
		// test thread.
		final String[] html = new String[1];
		TipsProvider.createLoader(RuntimeEnvironment.getApplication()).load(new TipsProvider.Callback() {
			@Override
			public void onTipsLoaded(String response, Exception error) {
				html[0] = (error == null) ? response : error.toString();
			}
		});
		// Polls up to 500 times at 20 ms, about 10 s, idling the main looper so the callback can
		// run.
		for (int i = 0; i < 500 && html[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Network (2) passed and is left out; the entry with a malformed testnumber ends the list,
		// so the failed Audio test (3) after it gets nothing.
		assertEquals("<h1>General</h1><table><tr><td  class=\"value1\" colspan=\"1\">Restart first.</td></tr></table>"
				+ "<h1>Battery</h1><table><tr><td  class=\"value1\" colspan=\"1\">Charge it.</td></tr>"
				+ "<tr><td  class=\"value1\" colspan=\"1\">Check the cable.</td></tr></table>", html[0]);
	}

	@Test
	public void errorInfoInADebugBuildShowsHelpAndTheServedTipsOfTheFailedTest() throws Exception {
		// Clearing Audio's failure leaves Battery as the only failed test, so the page should hold
		// only its tips. With debugBuild on, the served tips are shown.
		ScrollingActivityStart.testStatuses[3] = 0;
		ScrollingActivityStart.debugBuild = true;
		Context context = RuntimeEnvironment.getApplication();
		// As Results' error_info starts it
		ScrollingActivityErrorInfo errorInfo = Robolectric.buildActivity(ScrollingActivityErrorInfo.class,
				new Intent(context, ScrollingActivityErrorInfo.class)).setup().get();
		String page = shadowOf(errorInfo.webView).getLastLoadDataWithBaseURL().data;
		// Reloads the page until the "Please wait" placeholder has been replaced by the fetched
		// tips, or until about 10 s pass.
		for (int i = 0; i < 500 && page.contains("Please wait"); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			page = shadowOf(errorInfo.webView).getLastLoadDataWithBaseURL().data;
		}
		assertTrue(page, page.contains("<h1>Battery</h1>") && page.contains("Check the cable."));
		assertFalse(page, page.contains("Network") || page.contains("Audio") || page.contains("GPS"));

		assertEquals(View.VISIBLE, errorInfo.findViewById(R.id.help_battery).getVisibility());
		assertEquals(View.GONE, errorInfo.findViewById(R.id.help_network).getVisibility());
		assertEquals(View.VISIBLE, errorInfo.findViewById(R.id.help_title).getVisibility());
		errorInfo.on_back(null);
		assertTrue(errorInfo.isFinishing());
	}

	@Test
	public void errorInfoShowsCameraAndStressHelpWhenOnlyALaterTestOfTheGroupFailed() {
		// Every test passes except 9 and 14. The camera and stress help must appear from these
		// later tests alone, and visibleHelpCount counts exactly those two.
		Arrays.fill(ScrollingActivityStart.testStatuses, 1);
		ScrollingActivityStart.testStatuses[9] = 2;
		ScrollingActivityStart.testStatuses[14] = 2;
		Context context = RuntimeEnvironment.getApplication();
		ScrollingActivityErrorInfo errorInfo = Robolectric.buildActivity(ScrollingActivityErrorInfo.class,
				new Intent(context, ScrollingActivityErrorInfo.class)).setup().get();

		assertEquals(View.VISIBLE, errorInfo.findViewById(R.id.help_camera).getVisibility());
		assertEquals(View.VISIBLE, errorInfo.findViewById(R.id.help_stress).getVisibility());
		assertEquals(View.GONE, errorInfo.findViewById(R.id.help_battery).getVisibility());
		assertEquals(2, errorInfo.visibleHelpCount);
	}
}
