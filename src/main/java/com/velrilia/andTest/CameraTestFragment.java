package com.velrilia.andTest;

import android.app.Fragment;

/**
 * Camera2 camera test shown by CameraTest in R.id.container. CameraTest polls the four flags
 * every 500 ms: rearFailed, then skipped, then frontPassed and rearPassed together.
 */
public class CameraTestFragment extends Fragment {

    public boolean frontPassed = false;
    public boolean rearPassed = false;
    public boolean rearFailed = false;
    public boolean skipped = false;

    /**
     * Whether the Camera2 test can run on this device; false sends the camera slot to
     * CamTestActivity instead.
     */
    public static boolean isSupported() {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * Closes the camera, its session and the background thread. Called before leaving, possibly
     * more than once.
     */
    public void stopCamera() {
        throw new UnsupportedOperationException("not written yet");
    }
}
