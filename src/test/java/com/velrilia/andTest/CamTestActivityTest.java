/*
 * Robolectric test of the legacy Camera flow in CamTestActivity. It registers a rear and a front
 * camera and the flash feature, starts the activity, creates the preview surface by hand and
 * drives the activity with clicks on the picture button. The front camera opens first. One click
 * releases it and opens the rear in torch mode, and a second click turns the torch off, releases
 * the rear, records statuses for tests 8 and 9 and opens the sensors screen. A custom SystemClock
 * shadow gives the activity's sleeps enough real time for its opener thread to run.
 */
package com.velrilia.andTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrilia.andInfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CamTestActivityTest.ShadowWaitingSystemClock.class)
public class CamTestActivityTest {

	/**
	 * CamTestActivity waits for its opener thread with SystemClock.sleep, which Robolectric's clock
	 * only advances: here each sleep also gives the thread a few real milliseconds.
	 */
	@Implements(SystemClock.class)
	public static class ShadowWaitingSystemClock extends ShadowPausedSystemClock {
		/**
		 * Sleeps for at most 5 real milliseconds, so a 1000 ms request waits only 5 ms. It then
		 * advances the paused clock by the full amount, so the activity's timing still sees the
		 * whole wait.
		 */
		@Implementation
		protected static void sleep(long millis) {
			try {
				Thread.sleep(Math.min(millis, 5));
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the caller can still see it; the clock is
				// advanced anyway.
				Thread.currentThread().interrupt();
			}
			ShadowPausedSystemClock.sleep(millis);
		}
	}

	/**
	 * Registers a legacy camera with the given id and facing in ShadowCamera so the activity can
	 * find and open it.
	 */
	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	// The window of a device creates the preview's surface; here the test does.
	private static CameraPreview showPreview(Activity activity) {
		// The preview must be the first child of the camera_preview frame; the cast fails if
		// something else is there.
		CameraPreview preview = (CameraPreview) ((FrameLayout) activity.findViewById(R.id.camera_preview)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Calls surfaceCreated on every registered callback, as the window would, so the preview
		// can start on the camera just opened.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
		return preview;
	}

	@Test
	public void frontThenRearWithTorchPassAndTheSensorsTestStarts() {
		ScrollingActivityStart.resetState();
		Arrays.fill(ScrollingActivityStart.testEnabled, true);
		// Sets the static stage so the activity begins with the front camera whatever an earlier
		// test left behind.
		CamTestActivity.testStage = CamTestActivity.TestStage.TEST_FRONT;
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		// Reports a flash so the rear step is expected to switch to torch mode.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		Activity caller = Robolectric.buildActivity(Activity.class).create().get();

		// the Intent the walk builds for 8 where the Camera2 test is not supported
		CamTestActivity cam = Robolectric.buildActivity(CamTestActivity.class, new Intent(caller, CamTestActivity.class)).setup().get();
		TextView text = cam.findViewById(R.id.cameratext);
		assertEquals(cam.getString(R.string.camera_front_camera_ok), text.getText().toString());
		// Id 1 is the front camera registered above, so the front one is opened first.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		showPreview(cam);
		// Reads the activity's private camera field by reflection. The field is replaced when the
		// rear camera opens, so the test reads it again after the switch.
		Camera front = ReflectionHelpers.getField(cam, "camera");
		assertTrue(shadowOf(front).isPreviewing());

		cam.findViewById(R.id.picture).performClick();
		assertTrue(shadowOf(front).isReleased());
		// After the first click the front camera is released and id 0, the rear, is opened.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(cam.getString(R.string.camera_rear_camera_and_flash_ok), text.getText().toString());
		CameraPreview preview = showPreview(cam);
		Camera rear = ReflectionHelpers.getField(cam, "camera");
		assertTrue(shadowOf(rear).isPreviewing());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, rear.getParameters().getFlashMode());

		cam.findViewById(R.id.picture).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, rear.getParameters().getFlashMode());
		assertTrue(shadowOf(rear).isReleased());
		// the preview outlives its camera: the surface going away and late calls are harmless
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) callback.surfaceDestroyed(preview.getHolder());
		// flashOff is called after the rear camera is released, to show that a late call on the
		// preview does not throw.
		preview.flashOff();
		// The instruction text is hidden once both cameras have been judged.
		assertEquals(View.GONE, text.getVisibility());
		assertEquals(1, ScrollingActivityStart.testStatuses[8]);
		assertEquals(1, ScrollingActivityStart.testStatuses[9]);
		assertEquals(ScrollingActivitySysInfoSensors.class.getName(), shadowOf(cam).getNextStartedActivity().getComponent().getClassName());
	}
}
