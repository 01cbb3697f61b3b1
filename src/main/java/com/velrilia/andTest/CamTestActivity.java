/*
 * Runs a two-stage camera check in which the user confirms that each camera's preview works, and
 * the flash is switched on for the second stage when the device reports one. Each camera is opened
 * on a background thread with a bounded wait, and the camera is shown in a preview attached to the
 * layout. The static testStage decides which branch each button takes. The picture, fail and skip
 * buttons each end in one of three finish methods, which write results into
 * ScrollingActivityStart.testStatuses at indices 8 and 9. onPause releases the camera and the
 * preview, and onResume reopens them, resetting the stage first when it has moved on from
 * TEST_FRONT.
 */
package com.velrilia.andTest;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrilia.andInfo.R;

import java.util.List;

public class CamTestActivity extends Activity
{

    /**
     * The buttons act only in TEST_FRONT and TEST_REAR; in TEST_COMPLETE their handlers return
     * without doing anything, so a press after the test has finished is ignored.
     */
    public enum TestStage
    {
        TEST_FRONT, TEST_REAR, TEST_REAR_FLASH, TEST_COMPLETE
    }
    /**
     * Running score copied into testCounts: a front pass adds 3 (0 becomes 3, stored at index 8)
     * and a rear pass sets it to 4 (stored at index 9). It is static, so it keeps its value across
     * instances until resetState sets it back to 0.
     */
    static public long resultValue = 0;
    /**
     * Static, so the stage outlives a single activity instance; onResume resets it whenever it is
     * not TEST_FRONT.
     */
    public static TestStage testStage = TestStage.TEST_FRONT;
    public boolean frontPassed = false;
    public boolean rearPassed = false;
    public boolean frontDone = false;
    public boolean rearDone = false;
    /**
     * Set only when the device has exactly one camera and it faces back; finishWithAllResults and
     * finishWithCameraError then record the front result as 3 instead of 2.
     */
    public boolean singleRearCamera = false;
    /**
     * Read from the package manager's flash feature in onCreate; it decides whether the rear stage
     * turns the flash on and off.
     */
    public static boolean hasFlash = false;
    public static boolean cameraOk = false;

    /**
     * Filled by openCamera for the last camera that opened successfully; onCreate and onResume
     * read its facing to decide whether a lone camera is a rear one.
     */
    public static Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

    /**
     * Returns null when Camera.open throws or yields nothing, so callers have a single failure
     * value. The info lookup runs only after a successful open, and a failure there is ignored so
     * the open camera is still returned.
     */
    public static Camera openCamera(int cameraId) {
        Camera c = null;
        try {
            c = Camera.open(cameraId);
        } catch (Exception e) {}
        if (c == null) return null;
        try {
            Camera.getCameraInfo(cameraId, cameraInfo);
        } catch (Exception e) {}
        return c;
    }
    /**
     * Number of cameras seen at start; when it is 1, the first picture press completes both stages
     * with the same camera.
     */
    int cameraCount = 0;
    /**
     * True when the launch came from the individual tests list; each finish method then just
     * closes instead of starting the next test at step 10.
     */
    boolean individualMode = false;
    Context context;
    Activity activity;
    private Camera camera;
    private CameraPreview preview;
    private FrameLayout previewContainer;

    // State shared with the background thread that opens the camera
    static volatile boolean cameraOpening = false;
    /**
     * Written before the opener thread starts, so the thread reads the id set by the current call.
     */
    static int cameraIdToOpen = 0;
    static volatile Camera openedCamera = null;

    /**
     * Holding the class lock while checking cameraOpening makes the hand-off all or nothing:
     * either the opener stores the camera and clears the flag before the waiter decides, or the
     * waiter has already given up and the camera is released here so it is not left open.
     */
    public class CameraOpener implements Runnable {
        @Override
        public void run() {
            Camera c = CamTestActivity.openCamera(cameraIdToOpen);
            synchronized (CamTestActivity.class) {
                // after a timeout nobody takes the camera, so it is released here
                if (!cameraOpening) { if (c != null) c.release(); return; }
                openedCamera = c;
                cameraOpening = false;
            }
        }
    }

    /**
     * Blocks the caller, which is the UI thread in every call here, for at most about 4.1 seconds:
     * each pass sleeps 100 ms, and the loop breaks after the pass in which t reaches 40, which
     * makes 41 sleeps. Returns the opened camera, or null on timeout or open failure.
     */
    public Camera openCameraWithTimeout(int cameraId) {
        cameraOpening = true;
        cameraIdToOpen = cameraId;
        // Cleared so that a camera left over from an earlier call can never be returned by this
        // one.
        openedCamera = null;
        CameraOpener opener = new CameraOpener();
        new Thread(opener).start();
        int t = 0;
        while (cameraOpening) {
            SystemClock.sleep(100);
            if (t++ >= 40) break;
        }
        // On timeout the opener thread keeps running; a camera it opens later is released by it,
        // and this call returns null.
        synchronized (CamTestActivity.class) {
            // Checked under the same lock the opener uses, so the flag cannot change between this
            // test and the return decision.
            if (cameraOpening) {
                // Timed out while the camera was still opening
                cameraOpening = false;
                return null;
            }
        }
        // Reached only after the opener cleared the flag, which it does right after storing its
        // result, so this is either the camera or the null from a failed open.
        return openedCamera;
    }

    /**
     * Leaves singleRearCamera, cameraCount and the camera untouched; onResume relies on its own
     * facing check to set the stage back to TEST_REAR for a lone rear camera.
     */
    public void resetState() {
        frontPassed = false;
        rearPassed = false;
        frontDone = false;
        rearDone = false;
        resultValue = 0;
        testStage = TestStage.TEST_FRONT;
    }

    /**
     * Prefers continuous picture focus over plain autofocus, and leaves the mode alone when
     * neither is listed or the list is null. Any exception from the parameters is swallowed, so
     * focus setup never stops the test.
     */
    private void startAutoFocus() {
        try {
            if (camera != null && preview != null) {
                Camera.Parameters parameters = camera.getParameters();
                List<String> modes = parameters.getSupportedFocusModes();

                boolean continuousPicture = modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                boolean autoFocus = modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);

                if (continuousPicture) {
                    preview.useContinuousFocus();
                } else if (autoFocus) {
                    preview.useAutoFocus();
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Nulling the field lets the later null checks in the handlers and in onResume treat the
     * camera as gone.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Each result is written as 1 when that stage passed and 2 when it did not, with 3 for the
     * front result on a device whose only camera faces back. After that the next test is started
     * at step 10, unless the activity was launched individually.
     */
    public void finishWithAllResults() {
        if (frontPassed) ScrollingActivityStart.testStatuses[8] = 1;
        else if (singleRearCamera) ScrollingActivityStart.testStatuses[8] = 3;
        else ScrollingActivityStart.testStatuses[8] = 2;
        if (rearPassed) ScrollingActivityStart.testStatuses[9] = 1;
        else ScrollingActivityStart.testStatuses[9] = 2;
        if (individualMode) { finish(); } else {
            startActivity(ScrollingActivityStart.nextTestIntent(this, 10));
        }
    }

    /**
     * Rear is always recorded as 2 here, while front keeps its own result, so a front pass
     * followed by a rear failure records 1 and 2.
     */
    public void finishWithCameraError() {
        if (frontPassed) ScrollingActivityStart.testStatuses[8] = 1;
        else if (singleRearCamera) ScrollingActivityStart.testStatuses[8] = 3;
        else ScrollingActivityStart.testStatuses[8] = 2;
        ScrollingActivityStart.testStatuses[9] = 2;
        if (individualMode) { finish(); } else {
            startActivity(ScrollingActivityStart.nextTestIntent(this, 10));
        }
    }

    /**
     * Unlike the other two finish methods, this one records a front stage that did not pass as 3
     * whatever the camera layout, and rear is always 3.
     */
    public void finishSkipped() {
        if (frontPassed) ScrollingActivityStart.testStatuses[8] = 1;
        else ScrollingActivityStart.testStatuses[8] = 3;
        ScrollingActivityStart.testStatuses[9] = 3;
        if (individualMode) { finish(); } else {
            startActivity(ScrollingActivityStart.nextTestIntent(this, 10));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        setContentView(R.layout.camera_layout);
        // Reset to true on each creation and set to false below when no camera can be used, so
        // onResume finishes instead of trying again.
        cameraAvailable = true;
        individualMode = IndividualTests.isLaunchedFromTests(this);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = 1.0f;
        getWindow().setAttributes(lp);
        int numberOfCameras = Camera.getNumberOfCameras();
        // With no camera at all, both results are written at once and setup stops here.
        if (numberOfCameras < 1) { cameraAvailable = false; finishWithCameraError(); return; }
        cameraCount = numberOfCameras;
        hasFlash = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        // With two or more cameras the test starts on id 1 and moves to id 0 after the first
        // confirmation; with a single camera, id 0 is used.
        int startCameraID = (numberOfCameras == 1) ? 0 : 1;
        camera = openCameraWithTimeout(startCameraID);
        if (camera == null)
        {
            // The label is replaced only when the English flag is set.
            if (ScrollingActivityStart.english)
                ScrollingActivityStart.testLabels[8] = "Unable to open the camera. Please check the apps permissions.";
            cameraAvailable = false;
            finishWithCameraError();
            return;
        }
        TextView cameraText = (TextView) findViewById(R.id.cameratext);
        if (cameraText != null)
        {
            // Only a single back-facing camera starts in TEST_REAR; every other case shows the
            // front prompt and stays in TEST_FRONT.
            if (cameraInfo != null && numberOfCameras == 1 && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
            {
                cameraText.setText(R.string.camera_rear_camera_ok);
                testStage = TestStage.TEST_REAR;
                if (numberOfCameras == 1) singleRearCamera = true;
            }
            else cameraText.setText(R.string.camera_front_camera_ok);
        }
        preview = new CameraPreview(this, camera);
        previewContainer = (FrameLayout) findViewById(R.id.camera_preview);
        if (previewContainer != null && preview != null) previewContainer.addView(preview);

        // Runs after the preview exists, because startAutoFocus does nothing while preview is
        // null.
        startAutoFocus();

        Button picture = (Button) findViewById(R.id.picture);
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (v != null) {
                        // Front stage confirmed: the score becomes 3, and the current camera is
                        // stopped and released before any other camera is opened.
                        if (testStage == TestStage.TEST_FRONT) {
                            frontPassed = true;
                            resultValue += 3;
                            ScrollingActivityStart.testCounts[8] = resultValue;

                            if (camera != null) {
                                camera.stopPreview();
                                releaseCamera();
                            }

                            // With two or more cameras, this branch swaps to camera 0, builds a
                            // fresh preview for it and enters TEST_REAR. The return keeps the
                            // activity open for the rear confirmation.
                            if (cameraCount != 1) {
                                if (previewContainer != null && preview != null) previewContainer.removeView(preview);
                                preview = null;

                                // Opened with the timeout used in onCreate, so a camera that
                                // hangs here fails the test instead of blocking the UI thread.
                                camera = openCameraWithTimeout(0);
                                if (camera == null) { finishWithCameraError(); return; }

                                preview = new CameraPreview(activity, camera);
                                previewContainer = (FrameLayout) findViewById(R.id.camera_preview);
                                if (previewContainer != null && preview != null) previewContainer.addView(preview);
                                testStage = TestStage.TEST_REAR;
                                TextView cameraText = (TextView) findViewById(R.id.cameratext);
                                // Focus and flash are applied to the new preview only after it has
                                // been attached.
                                if (preview != null) startAutoFocus();
                                if (hasFlash) {
                                    if (preview != null) preview.flashOn();
                                    if (cameraText != null) cameraText.setText(R.string.camera_rear_camera_and_flash_ok);
                                } else {
                                    if (cameraText != null) cameraText.setText(R.string.camera_rear_camera_ok);
                                }
                                return;
                            } else {
                                // With a single camera, the same press also records the rear stage
                                // as passed with score 4, so finishWithAllResults writes 1 for
                                // both.
                                TextView cameraText = (TextView) findViewById(R.id.cameratext);
                                if (cameraText != null) cameraText.setVisibility(View.GONE);
                                rearPassed = true;
                                resultValue = 4;
                                ScrollingActivityStart.testCounts[9] = resultValue;

                                if (hasFlash && preview != null) preview.flashOff();

                                testStage = TestStage.TEST_COMPLETE;
                                releaseCamera();
                                if (previewContainer != null && preview != null) previewContainer.removeView(preview);
                            }
                        } else if (testStage == TestStage.TEST_REAR) {
                            TextView cameraText = (TextView) findViewById(R.id.cameratext);
                            if (cameraText != null) cameraText.setVisibility(View.GONE);
                            rearPassed = true;
                            resultValue = 4;
                            ScrollingActivityStart.testCounts[9] = resultValue;

                            if (hasFlash && preview != null) preview.flashOff();

                            testStage = TestStage.TEST_COMPLETE;
                            releaseCamera();
                            if (previewContainer != null && preview != null) previewContainer.removeView(preview);
                        } else return;

                        // Reached only from the two stage branches, because TEST_COMPLETE returns
                        // earlier.
                        finishWithAllResults();
                    }
                } catch (Exception e) {
                    finishWithAllResults();
                }
            }
        });

        Button nok = (Button) findViewById(R.id.nok);
        nok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (v != null) {
                        // In the front stage both stages are marked as not passed and closed at
                        // once, so the second camera is never tried; the counts keep the current
                        // score.
                        if (testStage == TestStage.TEST_FRONT) {
                            frontPassed = false;
                            ScrollingActivityStart.testCounts[8] = resultValue;
                            rearPassed = false;
                            ScrollingActivityStart.testCounts[9] = resultValue;
                            testStage = TestStage.TEST_COMPLETE;

                            if (camera != null) {
                                camera.stopPreview();
                                releaseCamera();
                            }
                            if (previewContainer != null && preview != null) previewContainer.removeView(preview);
                        } else if (testStage == TestStage.TEST_REAR) {
                            TextView cameraText = (TextView) findViewById(R.id.cameratext);
                            if (cameraText != null) cameraText.setVisibility(View.GONE);
                            rearPassed = false;
                            ScrollingActivityStart.testCounts[9] = resultValue;

                            testStage = TestStage.TEST_COMPLETE;

                            if (camera != null) {
                                camera.stopPreview();
                                releaseCamera();
                            }
                            if (previewContainer != null && preview != null) previewContainer.removeView(preview);
                        } else return;

                        // Rear is recorded as 2, and front as 1 only if it passed earlier.
                        finishWithCameraError();
                    }
                } catch (Exception e) {
                    finishWithCameraError();
                }
            }
        });

        Button skip = (Button) findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (view != null) {
                        // Same teardown as the fail button, but finishSkipped records every
                        // unfinished stage as 3.
                        if (testStage == TestStage.TEST_FRONT) {
                            frontPassed = false;
                            ScrollingActivityStart.testCounts[8] = resultValue;
                            rearPassed = false;
                            ScrollingActivityStart.testCounts[9] = resultValue;
                            testStage = TestStage.TEST_COMPLETE;

                            if (camera != null) {
                                camera.stopPreview();
                                releaseCamera();
                            }
                            if (previewContainer != null && preview != null) previewContainer.removeView(preview);
                        } else if (testStage == TestStage.TEST_REAR) {
                            TextView cameraText = (TextView) findViewById(R.id.cameratext);
                            if (cameraText != null) cameraText.setVisibility(View.GONE);
                            rearPassed = false;
                            ScrollingActivityStart.testCounts[9] = resultValue;

                            testStage = TestStage.TEST_COMPLETE;

                            if (camera != null) {
                                camera.stopPreview();
                                releaseCamera();
                            }
                            if (previewContainer != null && preview != null) previewContainer.removeView(preview);
                        } else return;

                        finishSkipped();
                    }
                } catch (Exception e) {
                    finishSkipped();
                }
            }
        });
    }

    // When false, onResume() finishes the activity instead of reopening the camera.
    private boolean cameraAvailable = true;

    /**
     * Releases the camera and drops the preview so the camera is not held while paused; onResume
     * then finds both null and rebuilds them.
     */
    @Override
    protected void onPause()
    {
        try {
            if (camera != null) {
                camera.stopPreview();
                if (camera != null) camera.release();
                camera = null;
            }
            if (previewContainer != null && preview != null) previewContainer.removeView(preview);
            preview = null;
        } catch (Exception e) {}
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // A false value means onCreate has already written error results.
        if (!cameraAvailable) { finish(); return; }

        // Any resume after progress starts over from the front stage with a score of 0. This
        // includes the first resume after onCreate for a lone rear camera, where the facing check
        // below sets TEST_REAR again.
        if (testStage != TestStage.TEST_FRONT) resetState();

        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras < 1) { finishWithCameraError(); return; }

        if (numberOfCameras > 0)
        {
            int startCameraID = (numberOfCameras == 1) ? 0 : 1;
            try
            {
                // The camera is reopened with the timeout, as in onCreate.
                if (camera == null)
                    camera = openCameraWithTimeout(startCameraID);
                if (camera == null) { finishWithCameraError(); return; }
                // cameraCount is refreshed only after a camera is held, so the picture handler's
                // one-camera test matches the device on each resume.
                cameraCount = numberOfCameras;
                TextView cameraText = (TextView) findViewById(R.id.cameratext);
                if (cameraText != null)
                {
                    cameraText.setVisibility(View.VISIBLE);
                    if (cameraInfo != null && numberOfCameras == 1 && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                    {
                        cameraText.setText(R.string.camera_rear_camera_ok);
                        testStage = TestStage.TEST_REAR;
                        if (numberOfCameras == 1) singleRearCamera = true;
                    }
                    else cameraText.setText(R.string.camera_front_camera_ok);
                }
                // The preview is null after onPause, so a new one is attached; after onCreate the
                // existing preview is kept.
                if (preview == null)
                {
                    preview = new CameraPreview(this, camera);
                    if (previewContainer != null) previewContainer.addView(preview);
                }
            }
            catch (Exception e) {}
        }
    }
}
