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
        startActivity(ScrollingActivityStart.nextTestIntent(this, 10));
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
        startActivity(ScrollingActivityStart.nextTestIntent(this, 10));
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
        startActivity(ScrollingActivityStart.nextTestIntent(this, 10));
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

        // Without the CAMERA permission both camera tests are recorded as failed right away,
        // before any fragment is added.
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
            ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED)) {
            try { cameraFragment.rearFailed = true; cameraFragment.frontPassed = false; cameraFragment.rearPassed = false; } catch (Exception e) {}
            finishRearFailed();
            return;
        }

        // On recreation the fragment manager restores the earlier fragment, yet cameraFragment
        // still points to a new instance that was never added, so polling reads flags from that
        // instance.
        if (savedInstanceState == null) {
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
        final Handler handler = new Handler();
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
    public void onResume() {
        super.onResume();
        // The launching flag keeps a second polling loop from starting while the first is inside
        // run(). Between posts it is false, so each resume while polling is active adds one more
        // loop.
        if (!launching) {
            final Handler handler = new Handler();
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
