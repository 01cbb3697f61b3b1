/*
 * Runs a two-step Camera2 check: a live preview of the front camera, then of the rear camera with
 * the torch on if it has a flash. The user's verdict goes into four public flags. onCreateView
 * finds the first front and back camera ids. openCamera runs only once both the surface texture
 * and the background handler exist, whichever comes first: the texture listener or onResume. The
 * device callback then starts a repeating preview on that texture. The buttons close the camera
 * and either switch to the rear camera or set a verdict. onPause calls stopCamera, which releases
 * the camera and ends the background thread.
 */
package com.velrilia.andTest;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrilia.andInfo.R;

import java.util.Arrays;

/**
 * Camera2 camera test shown by CameraTest in R.id.container. CameraTest polls the four flags
 * every 500 ms: rearFailed, then skipped, then frontPassed and rearPassed together.
 */
public class CameraTestFragment extends Fragment {

    public boolean frontPassed = false;
    public boolean rearPassed = false;
    /**
     * Any open, configure or device error on either camera lands here, not only on the rear one,
     * and camera callbacks set it from the background thread.
     */
    public boolean rearFailed = false;
    public boolean skipped = false;

    private AutoFitTextureView textureView;
    private SurfaceTexture surfaceTexture;
    private TextView cameraText;
    private CameraManager manager;
    // the first front and back facing cameras; null when there is none
    private String frontId = null;
    private String rearId = null;
    private boolean rearFlash = false;
    /**
     * Picks the id openCamera uses and whether the torch is requested; it starts true when there
     * is no front camera.
     */
    private boolean testingRear = false;
    /**
     * Set by the device callback; closeCamera clears it, and onConfigured then drops a session
     * that arrives late.
     */
    CameraDevice cameraDevice;
    CameraCaptureSession captureSession;
    CaptureRequest.Builder previewBuilder;
    private Surface previewSurface;
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;

    /**
     * Whether the Camera2 test can run on this device; false sends the camera slot to
     * CamTestActivity instead.
     */
    public static boolean isSupported() {
        // Camera2 came with API 21; a camera that then fails to open is reported by the test.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_test, container, false);
        cameraText = (TextView) view.findViewById(R.id.cameratext);
        textureView = (AutoFitTextureView) view.findViewById(R.id.texture);
        textureView.getLayoutParams().width = CameraTest.previewWidth;
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                // If this fires before onResume, openCamera returns because the handler is null,
                // and onResume opens the camera instead.
                surfaceTexture = texture;
                openCamera();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                // Returning true lets the TextureView release the texture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });

        view.findViewById(R.id.picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!testingRear) {
                    frontPassed = true;
                    if (rearId != null) {
                        // now the rear camera, with the torch on if it has a flash
                        closeCamera();
                        testingRear = true;
                        cameraText.setText(rearFlash ? R.string.camera_rear_camera_and_flash_ok : R.string.camera_rear_camera_ok);
                        openCamera();
                        return;
                    }
                }
                // With a single camera one press passes both, as in CamTestActivity.
                if (frontId == null) frontPassed = true;
                // Reached on the rear press, or on the front press when rearId is null, so a
                // front-only device also passes with one press.
                rearPassed = true;
                closeCamera();
            }
        });
        view.findViewById(R.id.nok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets rearFailed whichever camera is on screen.
                rearFailed = true;
                closeCamera();
            }
        });
        view.findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipped = true;
                closeCamera();
            }
        });

        // front first; a device without a front camera starts with the rear one
        try {
            manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // Cameras that do not report a facing are skipped. Only the first camera of each
                // facing is kept.
                if (facing == null) continue;
                if (facing == CameraCharacteristics.LENS_FACING_FRONT && frontId == null) {
                    frontId = id;
                } else if (facing == CameraCharacteristics.LENS_FACING_BACK && rearId == null) {
                    rearId = id;
                    // A null flash entry counts as no flash.
                    rearFlash = Boolean.TRUE.equals(characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE));
                }
            }
        } catch (Exception e) {}
        if (frontId == null) {
            testingRear = true;
            cameraText.setText(rearFlash ? R.string.camera_rear_camera_and_flash_ok : R.string.camera_rear_camera_ok);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new thread is made on each resume, because stopCamera quits the old one and clears
        // both fields.
        backgroundThread = new HandlerThread("CameraTest");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        if (textureView.isAvailable()) {
            surfaceTexture = textureView.getSurfaceTexture();
            openCamera();
        }
    }

    @Override
    public void onPause() {
        // The camera and thread are released before the fragment pauses, so nothing holds the
        // camera while another screen runs.
        stopCamera();
        super.onPause();
    }

    // Opens the camera under test; no camera or an open error counts as a failed camera.
    private void openCamera() {
        // Reads as (frontPassed && rearPassed) || rearFailed || skipped || no handler, so a camera
        // is never reopened after a verdict, for example when the screen resumes.
        if (frontPassed && rearPassed || rearFailed || skipped || backgroundHandler == null) return;
        String id = testingRear ? rearId : frontId;
        try {
            StreamConfigurationMap map = manager.getCameraCharacteristics(id).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map != null) {
                // the largest preview size the camera offers, shown at its own aspect ratio
                Size size = null;
                for (Size s : map.getOutputSizes(SurfaceTexture.class)) {
                    // Keeps the size with the largest area: 1920x1080 (2,073,600 px) beats
                    // 1440x1080 (1,555,200 px). A camera with no sizes ends in the catch below and
                    // counts as failed.
                    if (size == null || s.getWidth() * s.getHeight() > size.getWidth() * size.getHeight()) size = s;
                }
                surfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // In portrait the width and height are swapped, so 1920x1080 gives a 1080:1920
                    // view that matches the upright preview.
                    textureView.setAspectRatio(size.getHeight(), size.getWidth());
                } else {
                    textureView.setAspectRatio(size.getWidth(), size.getHeight());
                }
            }
            // The device and session callbacks run on the background thread.
            manager.openCamera(id, stateCallback, backgroundHandler);
        } catch (Exception e) {
            rearFailed = true;
        }
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // Stored before the session is made, so closeCamera can close the device even if
            // configuring never finishes.
            cameraDevice = camera;
            try {
                Surface surface = new Surface(surfaceTexture);
                // Kept so that closeCamera can release the Surface wrapping the texture.
                previewSurface = surface;
                previewBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                previewBuilder.addTarget(surface);
                previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                if (testingRear && rearFlash) {
                    // Torch mode keeps the flash lit for the whole preview, so the user can judge
                    // the flash and the rear camera together.
                    previewBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                }
                camera.createCaptureSession(Arrays.asList(surface), new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession session) {
                        if (cameraDevice == null) return;
                        captureSession = session;
                        try {
                            // No capture callback; the frames only feed the preview.
                            session.setRepeatingRequest(previewBuilder.build(), null, backgroundHandler);
                        } catch (Exception e) {
                            rearFailed = true;
                        }
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession session) {
                        rearFailed = true;
                    }
                }, backgroundHandler);
            } catch (Exception e) {
                rearFailed = true;
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            // Only the current device is forgotten; a device closed during the camera switch may
            // report after the next one has opened.
            if (cameraDevice == camera) cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            if (cameraDevice == camera) cameraDevice = null;
            rearFailed = true;
        }
    };

    /**
     * The session, the device and the surface are closed in that order. Each field is nulled even
     * if closing throws, so a second call does nothing.
     */
    private void closeCamera() {
        try {
            if (captureSession != null) captureSession.close();
        } catch (Exception e) {}
        captureSession = null;
        try {
            if (cameraDevice != null) cameraDevice.close();
        } catch (Exception e) {}
        cameraDevice = null;
        if (previewSurface != null) previewSurface.release();
        previewSurface = null;
    }

    /**
     * Closes the camera, its session and the background thread. Called before leaving, possibly
     * more than once.
     */
    public void stopCamera() {
        closeCamera();
        if (backgroundThread != null) {
            // quitSafely lets callbacks already queued run. join then waits for them, so none runs
            // after stopCamera returns; an interrupt just stops the wait.
            backgroundThread.quitSafely();
            try {
                backgroundThread.join();
            } catch (InterruptedException e) {}
        }
        backgroundThread = null;
        backgroundHandler = null;
    }
}
