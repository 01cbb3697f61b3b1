package com.velrilia.andTest;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.ActivityCompat;

import com.velrilia.andInfo.R;

public class CameraTest extends Activity {

    CameraTestFragment cameraFragment;
    public static Point screenSize = new Point();
    /**
     * Holds the value from the last onCreate: 70% of the screen width, cut to 60% of that on
     * screens over 8 inches, and never below 400 px. Example: 1080 px wide gives 756.
     */
    public static int previewWidth = 700; // updated in onCreate

    boolean launching = false;
    // runs the polling loop; onPause removes its posts and onResume starts the loop again
    final Handler handler = new Handler();

    public void finishBothPassed() {
        try {
            if (cameraFragment != null && cameraFragment.frontPassed)
                ScrollingActivityStart.testStatuses[8] = 1;
            else
                ScrollingActivityStart.testStatuses[8] = 2;
            if (cameraFragment != null && cameraFragment.rearPassed)
                ScrollingActivityStart.testStatuses[9] = 1;
            else
                ScrollingActivityStart.testStatuses[9] = 2;
            if (cameraFragment != null) cameraFragment.stopCamera();
        } catch (Exception e) {}
        // started from the individual tests list it just closes, as CamTestActivity does
        if (IndividualTests.isLaunchedFromTests(this)) finish();
        else startActivity(ScrollingActivityStart.nextTestIntent(this, 10));
    }

    public void finishRearFailed() {
        try {
            if (cameraFragment != null && cameraFragment.frontPassed)
                ScrollingActivityStart.testStatuses[8] = 1;
            else
                ScrollingActivityStart.testStatuses[8] = 2;
            ScrollingActivityStart.testStatuses[9] = 2;
            if (cameraFragment != null) cameraFragment.stopCamera();
        } catch (Exception e) {}
        // started from the individual tests list it just closes, as CamTestActivity does
        if (IndividualTests.isLaunchedFromTests(this)) finish();
        else startActivity(ScrollingActivityStart.nextTestIntent(this, 10));
    }

    public void finishSkipped() {
        try {
            if (cameraFragment != null && cameraFragment.frontPassed)
                ScrollingActivityStart.testStatuses[8] = 1;
            else
                ScrollingActivityStart.testStatuses[8] = 3;
            ScrollingActivityStart.testStatuses[9] = 3;
            if (cameraFragment != null) cameraFragment.stopCamera();
        } catch (Exception e) {}
        // started from the individual tests list it just closes, as CamTestActivity does
        if (IndividualTests.isLaunchedFromTests(this)) finish();
        else startActivity(ScrollingActivityStart.nextTestIntent(this, 10));
    }

    @Override
    public void onBackPressed() {
        try { if (cameraFragment != null) cameraFragment.stopCamera(); } catch (Exception e) {}
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_test);

        // Calculate preview size relative to screen
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        previewWidth = (int)(screenSize.x * 0.7f);
        if (DeviceInfo.getScreenSizeInches(this) > 8.0) previewWidth = (int)(previewWidth * 0.6);
        if (previewWidth < 400) previewWidth = 400;

        Context context = getApplicationContext();
        cameraFragment = new CameraTestFragment();

        // Without the CAMERA permission it is asked for before any fragment is added;
        // onRequestPermissionsResult starts the test again once granted, or records both camera
        // tests as failed.
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
            ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 8);
            return;
        }

        // On recreation the fragment manager restores the earlier fragment, and polling reads the
        // flags of that one.
        if (savedInstanceState != null && getFragmentManager().findFragmentById(R.id.container) instanceof CameraTestFragment) {
            cameraFragment = (CameraTestFragment) getFragmentManager().findFragmentById(R.id.container);
        } else {
            try {
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, cameraFragment)
                        .commit();
            } catch (Exception e) {
                finishSkipped();
                return;
            }
        }

        // Timer-based polling for test results
        // Checks the fragment's flags every 500 ms and stops rescheduling once a finish method is
        // called. rearFailed is checked before skipped, and skipped before pass.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                launching = true;
                try {
                    if (cameraFragment.rearFailed) {
                        finishRearFailed();
                    } else if (cameraFragment.skipped) {
                        finishSkipped();
                    } else if (cameraFragment.frontPassed && cameraFragment.rearPassed) {
                        finishBothPassed();
                    } else {
                        handler.postDelayed(this, 500);
                    }
                } catch (Exception e) {
                    finishSkipped();
                }
                launching = false;
            }
        };
        launching = true;
        handler.postDelayed(runnable, 0);

        PermissionRequester pr = new PermissionRequester();
        pr.requestPermissionsIfNeeded(this, context);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 8 is the camera request of onCreate; empty results mean the request was interrupted.
        if (requestCode != 8 || grantResults.length == 0) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        } else {
            // polling finishes with both camera tests failed
            try { cameraFragment.rearFailed = true; cameraFragment.frontPassed = false; cameraFragment.rearPassed = false; } catch (Exception e) {}
        }
    }

    @Override
    protected void onPause() {
        handler.removeCallbacksAndMessages(null);
        launching = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The launching flag keeps a second polling loop from starting while the one posted by
        // onCreate is pending; onPause removes the posts, so each resume starts one loop.
        if (!launching) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    launching = true;
                    try {
                        if (cameraFragment.rearFailed) {
                            finishRearFailed();
                        } else if (cameraFragment.skipped) {
                            finishSkipped();
                        } else if (cameraFragment.frontPassed && cameraFragment.rearPassed) {
                            finishBothPassed();
                        } else {
                            handler.postDelayed(this, 500);
                        }
                    } catch (Exception e) {
                        finishSkipped();
                    }
                    launching = false;
                }
            };
            handler.postDelayed(runnable, 0);
        }
    }
}
