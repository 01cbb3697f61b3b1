/*
 * Hosts TouchDisplayView and decides the outcome of the touch test. onResume resets the view's
 * static state, rebuilds the layout and starts a Runnable on a Handler that runs again every 500
 * ms while active. Each poll fails on too many touches or a timeout, passes once the view sets
 * passed, and otherwise counts polls made after five fingers were seen. The result goes into slot
 * 5 of ScrollingActivityStart's status and count arrays (1 pass, 2 fail, plus the view's
 * frameCount), then proceed finishes the activity or starts the next test.
 */
package com.velrilia.andTest;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.velrilia.andInfo.R;

public class TouchTest extends Activity {

    TouchDisplayView displayView;

    /**
     * Cleared by a pass, a fail or Back; once false, the pending poll does nothing and is not
     * posted again.
     */
    boolean active = false;

    /**
     * Set on each resume; all three overall timeouts are measured from it.
     */
    long startTime = 0L;

    Activity activity;

    boolean individualMode = false;

    Handler handler;

    /**
     * Exceptions while building or showing the toast are swallowed, so a failure still proceeds.
     */
    private void showTimeoutToast() {
        try {
            Toast t = Toast.makeText(activity, getApplicationContext().getString(R.string.touch_screen_test) + ": " +
                    getApplicationContext().getString(R.string.completed_nok) + "\n" +
                    getString(R.string.error_touch_screen_test_timed_out), Toast.LENGTH_LONG);

            t.show();
        } catch (Exception e) {
        }
    }

    /**
     * Records status 1 and the view's frameCount before moving on.
     */
    public void passTest() {
        active = false;
        ScrollingActivityStart.testStatuses[5] = 1;
        ScrollingActivityStart.testCounts[5] = displayView.frameCount;
        proceed();
    }

    /**
     * Records status 2; an exception from proceed is swallowed.
     */
    public void failTest() {
        active = false;
        ScrollingActivityStart.testStatuses[5] = 2;
        ScrollingActivityStart.testCounts[5] = displayView.frameCount;
        try {
            proceed();
        } catch (Exception e) {

        }
    }

    /**
     * In individual mode it returns to the caller; otherwise it starts the test after this one,
     * passing 6.
     */
    public void proceed() {
        // if individual test, finish and go back.
        if (individualMode) finish();
        else startActivity(ScrollingActivityStart.nextTestIntent(this, 6));
    }

    @Override
    public void onBackPressed() {
        active = false;
        super.onBackPressed();
    }

    /**
     * Stops the poll loop while the screen is away; onResume resets the test and starts it again.
     */
    @Override
    protected void onPause() {
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        individualMode = IndividualTests.isLaunchedFromTests(this);

        // The device state is prepared when ScrollingActivityStart.testEnabled[0] is off, or for
        // an individual launch with testMode of 2 or less.
        if (!ScrollingActivityStart.testEnabled[0] || (individualMode && ScrollingActivityStart.testMode <= 2)) {
            DeviceInfo.prepareDeviceState(getApplicationContext());
        }

        setContentView(R.layout.activity_fullscreen_touchtest);
        displayView = (TouchDisplayView) findViewById(R.id.touch_display_view);
        displayView.setContext(getApplicationContext());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            displayView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset static vars.
        active = true;
        startTime = System.currentTimeMillis();
        TouchDisplayView.passed = false;
        TouchDisplayView.tooManyTouches = false;
        TouchDisplayView.touchCount = 0;
        TouchDisplayView.lastTouchTime = 0L;
        TouchDisplayView.fiveFingersDone = false;
        TouchDisplayView.passCount = 0;

        // Every resume restarts the whole test at stage 0.
        TouchDisplayView.stage = 0;

        if (!ScrollingActivityStart.testEnabled[0]) {
            DeviceInfo.prepareDeviceState(getApplicationContext());
        }

        // The view compares this size with 8 to choose line spacing.
        TouchDisplayView.screenSize = DeviceInfo.getScreenSizeInches(activity);

        // Inflating the layout again gives a fresh view, so its instance fields (leftDone,
        // rightDone, frameCount) start over with each resume.
        setContentView(R.layout.activity_fullscreen_touchtest);
        displayView = (TouchDisplayView) findViewById(R.id.touch_display_view);
        displayView.setContext(getApplicationContext());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            displayView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        else
            displayView.setSystemUiVisibility(0x1307);

        // Kept in the field so onPause can remove the pending poll.
        final Handler handler = this.handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (active) {
                    // Looked up again on each poll so the recorded frameCount comes from the view
                    // on screen.
                    displayView = (TouchDisplayView) findViewById(R.id.touch_display_view);

                    if (TouchDisplayView.tooManyTouches) {
                        failTest();
                    } else if (TouchDisplayView.passed) {
                        passTest();
                    } else {
                        // Truncated to whole seconds, so 30.9 s counts as 30.
                        long secondsPassed = (long) ((System.currentTimeMillis() - startTime) / 1000.0);

                        // On API level M (Android 6.0) and below, outside stage 3, a gesture
                        // lasting over 12 s from its first finger down fails the test.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && TouchDisplayView.stage != 3) {
                            long now = System.currentTimeMillis();
                            if (TouchDisplayView.lastTouchTime > 0L &&
                                    (now - TouchDisplayView.lastTouchTime) > 12000L) {
                                showTimeoutToast();
                                failTest();
                                return;
                            }
                        }

                        // Checked in order: over 30 s with fewer than 2 touches, over 60 s outside
                        // stage 3, or over 90 s in stage 3; for example, at 61 s in stage 2 the
                        // second rule fails the test, while in stage 3 the run goes on until 90 s.
                        if (secondsPassed > 30 && TouchDisplayView.touchCount < 2) {
                            showTimeoutToast();
                            failTest();
                        } else if (secondsPassed > 60 && TouchDisplayView.stage != 3) {
                            showTimeoutToast();
                            failTest();
                        } else if (secondsPassed > 90 && TouchDisplayView.stage == 3) {
                            showTimeoutToast();
                            failTest();
                        } else {
                            // fiveFingersDone stays set, so the fourth poll after it sets passed,
                            // and the next poll, about 500 ms later, records the pass.
                            if (TouchDisplayView.fiveFingersDone) TouchDisplayView.passCount++;
                            if (TouchDisplayView.passCount > 3) TouchDisplayView.passed = true;
                            // A fail, here or in the idle timeout above, does not repost.
                            handler.postDelayed(this, 500L);
                        }
                    }
                }
            }
        }, 0);
    }
}
