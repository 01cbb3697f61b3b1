/*
 * Tests the touch screen test, test 5. Fingers are simulated by dispatching MotionEvents straight
 * to TouchDisplayView and drawing it, which makes it check the trace. The screen has three stages
 * of two vertical lines each. Passing all of them records status 1 and starts the GPS screen.
 * Timeout tests move the looper clock instead, because TouchTest reads System.currentTimeMillis,
 * and instrumenting the package ties that to the looper. The timeout stays held while the screen
 * is stopped and starts again on return.
 */
package com.velrilia.andTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velrilia.andInfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TouchTestTest {

	private static ActivityController<TouchTest> start() {
		// Resets the shared run state and enables every test except 0, so the next screen after
		// this one is GPS.
		ScrollingActivityStart.resetState();
		Arrays.fill(ScrollingActivityStart.testEnabled, true);
		// the device information test is not in this run, so the touch test prepares the device state
		ScrollingActivityStart.testEnabled[0] = false;
		Activity caller = Robolectric.buildActivity(Activity.class).create().get();
		return Robolectric.buildActivity(TouchTest.class, ScrollingActivityStart.nextTestIntent(caller, 5)).setup();
	}

	private static void send(TouchDisplayView view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, at a single point with no meta state.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	// One finger from the top of a line to its bottom, in moves of dy; the view checks the trace
	// when it draws.
	private static void trace(TouchDisplayView view, float x, float top, float bottom, float dy) {
		// An offscreen bitmap the size of the view, only to give draw() a canvas.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		send(view, MotionEvent.ACTION_DOWN, x, top);
		// Moves every dy from just below top while still short of bottom, then a final move
		// exactly at bottom, so the trace ends on the line's end however dy divides the height.
		for (float y = top + dy; y < bottom; y += dy) send(view, MotionEvent.ACTION_MOVE, x, y);
		send(view, MotionEvent.ACTION_MOVE, x, bottom);
		// Drawing before ACTION_UP makes the view check the trace while the finger is still down.
		// Drawing after it lets the view process the lift.
		view.draw(canvas);
		send(view, MotionEvent.ACTION_UP, x, bottom);
		view.draw(canvas);
	}

	@Test
	public void tracingTheLinesOfAllThreeStagesPassesAndStartsTheNextTest() {
		TouchTest touch = start().get();
		TouchDisplayView view = touch.findViewById(R.id.touch_display_view);
		// The line positions computed below hold only for screens under 8 inches.
		assertTrue(TouchDisplayView.screenSize > 0 && TouchDisplayView.screenSize < 8);

		// the line positions TouchDisplayView draws on a screen under 8 inches
		float density = touch.getResources().getDisplayMetrics().density;
		// With density 1, margin is 44 px and top is 52.8 px, and the six lines sit step = (width
		// - 88) / 5 apart. The x position of each line is truncated to whole pixels.
		float margin = density * 40f * 1.1f;
		float top = margin * 1.2f, bottom = view.getHeight() - top;
		float step = (view.getWidth() - margin * 2) / 5f;
		int[][] lines = {{0, 3}, {1, 4}, {2, 5}};
		for (int stage = 0; stage < 3; stage++) {
			assertEquals(stage, TouchDisplayView.stage);
			for (int line : lines[stage]) trace(view, margin + (int) (step * line), top, bottom, 20);
		}
		assertTrue(TouchDisplayView.passed);

		// 600 ms lets the delayed hand-over run, which records the pass and starts the GPS screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(1, ScrollingActivityStart.testStatuses[5]);
		assertEquals(ScrollingActivitySysInfoGPS.class.getName(), shadowOf(touch).getNextStartedActivity().getComponent().getClassName());
	}

	// TouchTest reads System.currentTimeMillis(): instrumenting the app's package lets the looper's
	// clock drive it.
	@Test
	@Config(instrumentedPackages = "com.velrilia.andTest")
	public void withoutTouchesTheTestFailsAfterThirtySeconds() {
		TouchTest touch = start().get();
		// At 29 s, still inside the 30 s limit, no result and no next screen exist yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertEquals(0, ScrollingActivityStart.testStatuses[5]);
		assertNull(shadowOf(touch).getNextStartedActivity());

		// At 32 s the timeout has fired: failure status, a toast, and the GPS screen starts next.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(2, ScrollingActivityStart.testStatuses[5]);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(touch.getString(R.string.error_touch_screen_test_timed_out)));
		assertEquals(ScrollingActivitySysInfoGPS.class.getName(), shadowOf(touch).getNextStartedActivity().getComponent().getClassName());
	}

	// A slow finger gives more moves than the 600 points a trail holds.
	@Test
	public void aSlowTraceOfMoreThan600MovesStillPassesTheStage() {
		TouchTest touch = start().get();
		TouchDisplayView view = touch.findViewById(R.id.touch_display_view);
		float density = touch.getResources().getDisplayMetrics().density;
		float margin = density * 40f * 1.1f;
		float top = margin * 1.2f, bottom = view.getHeight() - top;
		float step = (view.getWidth() - margin * 2) / 5f;
		// Moves of 0.5 px over the line's length must outnumber the 600 points a trail holds.
		assertTrue((bottom - top) / 0.5f > 600);
		for (int line : new int[] {0, 3}) trace(view, margin + (int) (step * line), top, bottom, 0.5f);
		assertEquals(1, TouchDisplayView.stage);
	}

	// Home and back later: no timeout runs while the screen is away, and the test starts again on
	// its return.
	@Test
	@Config(instrumentedPackages = "com.velrilia.andTest")
	public void leavingTheScreenHoldsTheTimeoutsUntilItComesBack() {
		ActivityController<TouchTest> controller = start();
		// While stopped, 40 s passes, more than the 30 s limit, without any result.
		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		assertEquals(0, ScrollingActivityStart.testStatuses[5]);
		assertNull(shadowOf(controller.get()).getNextStartedActivity());

		// After the return, the 30 s count starts from zero: no failure at 29 s, failure by 32 s.
		controller.restart().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertEquals(0, ScrollingActivityStart.testStatuses[5]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(2, ScrollingActivityStart.testStatuses[5]);
		assertNotNull(shadowOf(controller.get()).getNextStartedActivity());
		// The second call returning null shows that only one next screen was started, so no
		// timeout from before the stop fired as well.
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}
}
