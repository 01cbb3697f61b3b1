/*
 * Tests the device information screen, test 0. Collection runs on a background thread while the
 * test moves the main looper until ScrollingActivitySysInfo.collecting clears, and then the HTML
 * loaded into the WebView is checked. Static flags on ScrollingActivityStart, DeviceInfo and the
 * screen are set before each launch. NAME_ASCENDING runs the storage test before the pause/resume
 * test. HeldAudioManager blocks the collector in its media section so the second test can pause
 * and resume the screen mid-collection and then check that each section heading appears only once.
 */
package com.velrilia.andTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velrilia.andInfo.R;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScrollingActivitySysInfoTest {

	@Test
	public void deviceInformationTestShowsTheReportWarnsOfLowStorageAndOkStartsTheBatteryTest() throws Exception {
		// Sets the static flags to known values, so the permission dialog state, debug text,
		// status and storage warning start fresh.
		ScrollingActivityStart.permissionDialogShown = false;
		DeviceInfo.debugInfo = "";
		ScrollingActivityStart.testEnabled[0] = true;
		ScrollingActivityStart.testEnabled[1] = true;
		ScrollingActivityStart.testStatuses[0] = 0;
		ScrollingActivitySysInfo.storageWarningShown = false;
		// 32 GB internal storage with 0.3 GB (1%) free
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 8000000, 75000, 75000);

		// A launcher intent, as the home screen would send to start the app.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.velrilia.andInfo", ScrollingActivityStart.class.getName());
		ScrollingActivityStart start = Robolectric.buildActivity(ScrollingActivityStart.class, launch).setup().get();
		// Test number 0 maps to ScrollingActivitySysInfo, which the assertion confirms.
		Intent intent = ScrollingActivityStart.nextTestIntent(start, 0);
		assertEquals(ScrollingActivitySysInfo.class.getName(), intent.getComponent().getClassName());
		ScrollingActivitySysInfo sysInfo = Robolectric.buildActivity(ScrollingActivitySysInfo.class, intent).setup().get();

		TextView progress = sysInfo.findViewById(R.id.progress);
		WebView webView = sysInfo.findViewById(R.id.device_information);
		// While collection runs, the progress text shows the collecting message and the report
		// stays hidden.
		assertEquals(sysInfo.getString(R.string.collecting_device_information), progress.getText().toString().trim());
		assertEquals(View.GONE, webView.getVisibility());
		long end = System.currentTimeMillis() + 180000;
		// Each round moves the looper 500 ms, then sleeps 50 ms of real time so the collector
		// thread can progress. The 180 s real-time cap keeps a stuck collector from hanging the
		// run.
		while (ScrollingActivitySysInfo.collecting && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(50);
		}
		// One more idle delivers what the collector posted just before collecting went false.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals(sysInfo.getString(R.string.sysinfo_instructions), progress.getText().toString());
		String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains(">" + Build.MODEL + "<"));
		assertEquals("", DeviceInfo.debugInfo);
		assertTrue(html.contains("<h1>" + sysInfo.getString(R.string.hardware_cpu) + "</h1>"));
		assertTrue(html.contains("<h1>" + sysInfo.getString(R.string.report_media) + "</h1>"));
		// 75000 free out of 8000000 blocks is 0.94%, and the report shows it as 0, not rounded up
		// to 1.
		assertTrue(html.contains("(0%)"));
		assertEquals(0, DeviceInfo.freeStoragePercent);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(sysInfo.getString(R.string.storage_low_warning)));

		// OK records a pass for test 0 and, with test 1 enabled, starts the battery screen next.
		sysInfo.findViewById(R.id.ok).performClick();
		assertEquals(1, ScrollingActivityStart.testStatuses[0]);
		assertEquals(ScrollingActivitySysInfoBattery.class.getName(), shadowOf(sysInfo).getNextStartedActivity().getComponent().getClassName());
	}

	/** Holds the collector thread in the media section until the test lets it go on. */
	@Implements(AudioManager.class)
	public static class HeldAudioManager extends ShadowAudioManager {
		/**
		 * Each latch opens once and stays open: after release, later getRingerMode calls on any
		 * thread pass straight through.
		 */
		static CountDownLatch entered = new CountDownLatch(1);
		static CountDownLatch release = new CountDownLatch(1);

		/**
		 * Runs on the collector thread. It signals that the thread is in the media section, then
		 * holds it for up to 60 s.
		 */
		@Implementation
		protected int getRingerMode() {
			entered.countDown();
			try {
				release.await(60, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return super.getRingerMode();
		}
	}

	@Test
	@Config(shadows = HeldAudioManager.class)
	public void quickPauseAndResumeShowsEachSectionOnce() throws Exception {
		ScrollingActivityStart.permissionDialogShown = false;
		ScrollingActivityStart.testEnabled[0] = true;
		// The host is never created; it only gives nextTestIntent a context.
		Activity host = Robolectric.buildActivity(Activity.class).get();
		ActivityController<ScrollingActivitySysInfo> controller = Robolectric.buildActivity(ScrollingActivitySysInfo.class, ScrollingActivityStart.nextTestIntent(host, 0)).setup();
		// as around the permission dialog: paused and resumed while the first thread collects
		assertTrue(HeldAudioManager.entered.await(60, TimeUnit.SECONDS));
		controller.pause().resume();
		// Releasing after the resume lets the held thread and anything the resume started finish
		// together.
		HeldAudioManager.release.countDown();
		ScrollingActivitySysInfo sysInfo = controller.get();
		WebView webView = sysInfo.findViewById(R.id.device_information);
		long end = System.currentTimeMillis() + 180000;
		while (ScrollingActivitySysInfo.collecting && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(50);
		}
		// A real wait after collecting clears gives a late second thread time to post its section
		// before the final idle.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
		// A heading appearing exactly once shows that no section was added twice: its first and
		// last index match.
		for (int heading : new int[] {R.string.report_system, R.string.hardware_cpu, R.string.report_media}) {
			String h1 = "<h1>" + sysInfo.getString(heading) + "</h1>";
			assertTrue(html, html.contains(h1));
			assertEquals(html, html.indexOf(h1), html.lastIndexOf(h1));
		}
		controller.pause();
	}
}
