package com.velrilia.andTest;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Preview of an android.hardware.Camera for CamTestActivity, added to R.id.camera_preview.
 * The activity may release the camera before it removes this view.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;
    // focus and flash modes asked for; applied now and again each time the preview starts
    private String focusMode = null;
    private String flashMode = null;
    private boolean autoFocus = false;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    public void useContinuousFocus() {
        focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        // Clearing autoFocus stops later applyModes calls from starting a single focus cycle over
        // the continuous mode.
        autoFocus = false;
        applyModes();
    }

    public void useAutoFocus() {
        focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
        autoFocus = true;
        applyModes();
    }

    public void flashOn() {
        flashMode = Camera.Parameters.FLASH_MODE_TORCH;
        applyModes();
    }

    public void flashOff() {
        flashMode = Camera.Parameters.FLASH_MODE_OFF;
        applyModes();
    }

    // The camera may be released already, or the preview not started yet: any error is ignored.
    private void applyModes() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (focusMode != null) parameters.setFocusMode(focusMode);
            if (flashMode != null) parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
            // Starts one focus cycle each time the modes are applied; its result is ignored.
            if (autoFocus) {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                    }
                });
            }
        } catch (Exception e) {}
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            return;
        }
        // Modes asked for before the surface existed take effect only once the preview runs. A
        // failed start returns early and never reaches this.
        applyModes();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // With no surface there is nothing to restart the preview on.
        if (holder.getSurface() == null) return;
        try {
            // The preview is stopped before it is restarted on the changed surface. Errors are
            // ignored, since the preview may not be running yet.
            camera.stopPreview();
        } catch (Exception e) {}
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            camera.stopPreview();
        } catch (Exception e) {}
    }
}
