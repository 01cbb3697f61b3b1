package com.velrilia.andTest;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

/**
 * Preview of an android.hardware.Camera for CamTestActivity, added to R.id.camera_preview.
 * The activity may release the camera before it removes this view.
 */
public class CameraPreview extends SurfaceView {

    public CameraPreview(Context context, Camera camera) {
        super(context);
        throw new UnsupportedOperationException("not written yet");
    }

    public void useContinuousFocus() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void useAutoFocus() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void flashOn() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void flashOff() {
        throw new UnsupportedOperationException("not written yet");
    }
}
