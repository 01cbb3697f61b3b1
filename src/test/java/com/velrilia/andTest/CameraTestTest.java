/*
 * Robolectric tests of the Camera2 flow in CameraTest and its CameraTestFragment. Each test
 * registers a rear camera with flash (id 0) and a front camera (id 1) in the shadow CameraManager,
 * sets the camera permission and starts CameraTest in one of three ways: through the walk's
 * nextTestIntent for test 8, through IndividualTests.testIntent or directly. Camera callbacks run
 * on the fragment's background thread, so waitFor polls fields while it idles the main looper. The
 * activity picks up results on the main looper, so tests idle 600 ms of looper time before they
 * check statuses 8 and 9 and the next screen. ScrollingActivityStart's static state is reset
 * before each start.
 */
package com.velrilia.andTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Looper;
import android.view.TextureView;
import android.widget.TextView;

import com.velrilia.andInfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CameraTestTest {

	private static void addCamera(String id, int facing, boolean flash) {
		// Only lens facing and flash availability are set in these characteristics.
		CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
		shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
		shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
		CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
		shadowOf(manager).addCamera(id, characteristics);
	}

	// a rear camera with a flash (id 0) and a front camera (id 1)
	private static Activity caller(boolean cameraPermission) {
		addCamera("0", CameraCharacteristics.LENS_FACING_BACK, true);
		addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, false);
		// The permission is set before the caller is built. When it is denied, the walk skips the
		// cameras, as the permission test asserts.
		if (cameraPermission) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		return Robolectric.buildActivity(Activity.class).create().get();
	}

	// The camera callbacks run on the fragment's background thread.
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Runs up to 100 rounds, each idling the main looper and then sleeping 20 ms, so it gives
		// up after about 2 s of real time.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Checks the condition once more after the loop, so a timeout fails the test.
		assertTrue(condition.getAsBoolean());
	}

	private static CameraTest startWithPreview(Activity caller) throws InterruptedException {
		ScrollingActivityStart.resetState();
		Arrays.fill(ScrollingActivityStart.testEnabled, true);
		// With all tests enabled and the permission granted, test 8 leads to CameraTest, as the
		// first test asserts.
		CameraTest test = Robolectric.buildActivity(CameraTest.class, ScrollingActivityStart.nextTestIntent(caller, 8)).setup().get();
		CameraTestFragment fragment = test.cameraFragment;
		// the window of a device would now hand the preview its surface
		TextureView texture = fragment.getView().findViewById(R.id.texture);
		// The texture view must be laid out at CameraTest.previewWidth.
		assertEquals(CameraTest.previewWidth, texture.getLayoutParams().width);
		// Hands a 400 by 300 surface to the fragment's listener, which lets it open a camera and
		// build a capture session.
		texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 400, 300);
		// The front camera, id 1, is opened first; the wait ends once its session exists.
		waitFor(() -> fragment.captureSession != null && "1".equals(fragment.cameraDevice.getId()));
		return test;
	}

	@Test
	public void frontThenRearWithTorchPassAndTheSensorsTestStarts() throws Exception {
		Activity caller = caller(true);
		// Enables every test before asking the walk where test 8 goes, so the answer does not
		// depend on earlier state.
		Arrays.fill(ScrollingActivityStart.testEnabled, true);
		assertEquals(CameraTest.class.getName(), ScrollingActivityStart.nextTestIntent(caller, 8).getComponent().getClassName());
		CameraTest test = startWithPreview(caller);
		CameraTestFragment fragment = test.cameraFragment;
		TextView text = fragment.getView().findViewById(R.id.cameratext);
		assertEquals(test.getString(R.string.camera_front_camera_ok), text.getText().toString());

		fragment.getView().findViewById(R.id.picture).performClick();
		assertTrue(fragment.frontPassed);
		// After the front camera passes, the fragment switches to the rear one, id 0, on its
		// background thread; this wait covers the switch.
		waitFor(() -> fragment.captureSession != null && "0".equals(fragment.cameraDevice.getId()));
		assertEquals(test.getString(R.string.camera_rear_camera_and_flash_ok), text.getText().toString());
		// The rear camera has a flash, so its preview request carries torch mode.
		assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) fragment.previewBuilder.get(CaptureRequest.FLASH_MODE));

		fragment.getView().findViewById(R.id.picture).performClick();
		assertTrue(fragment.rearPassed);
		// 600 ms of looper time lets the activity pick up the result, record it and start the next
		// screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(1, ScrollingActivityStart.testStatuses[8]);
		assertEquals(1, ScrollingActivityStart.testStatuses[9]);
		assertEquals(ScrollingActivitySysInfoSensors.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
		// The camera device is already null here; stopCamera is called again to show that stopping
		// a closed camera does not throw.
		assertNull(fragment.cameraDevice);
		fragment.stopCamera();
	}

	@Test
	public void nokAfterTheFrontFailsTheRearAndSkipSkipsBoth() throws Exception {
		Activity caller = caller(true);
		CameraTest test = startWithPreview(caller);
		// OK on the front camera, then NOK on the rear one: test 8 is recorded as 1 and test 9 as
		// 2.
		test.cameraFragment.getView().findViewById(R.id.picture).performClick();
		test.cameraFragment.getView().findViewById(R.id.nok).performClick();
		assertTrue(test.cameraFragment.rearFailed);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(1, ScrollingActivityStart.testStatuses[8]);
		assertEquals(2, ScrollingActivityStart.testStatuses[9]);
		assertEquals(ScrollingActivitySysInfoSensors.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());

		// Starts a fresh activity from the same caller; startWithPreview resets the statuses
		// first.
		test = startWithPreview(caller);
		// Skip, before either camera is judged, sets both statuses to 3.
		test.cameraFragment.getView().findViewById(R.id.skip).performClick();
		assertTrue(test.cameraFragment.skipped);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(3, ScrollingActivityStart.testStatuses[8]);
		assertEquals(3, ScrollingActivityStart.testStatuses[9]);
	}

	@Test
	public void startedFromTheIndividualTestsListItJustCloses() {
		Activity caller = caller(true);
		ScrollingActivityStart.resetState();
		Arrays.fill(ScrollingActivityStart.testEnabled, true);
		// testIntent marks the launch as coming from the individual tests list, so after skip the
		// screen finishes and does not open the sensors test.
		CameraTest test = Robolectric.buildActivity(CameraTest.class, IndividualTests.testIntent(caller, 8)).setup().get();
		test.cameraFragment.getView().findViewById(R.id.skip).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(3, ScrollingActivityStart.testStatuses[9]);
		assertTrue(test.isFinishing());
		assertNull(shadowOf(test).getNextStartedActivity());
	}

	@Test
	public void withoutTheCameraPermissionItIsAskedForAndADenialFailsBoth() {
		// caller(false) denies the camera permission.
		Activity caller = caller(false);
		ScrollingActivityStart.resetState();
		Arrays.fill(ScrollingActivityStart.testEnabled, true);
		// the walk itself passes the cameras by
		assertEquals(ScrollingActivitySysInfoSensors.class.getName(), ScrollingActivityStart.nextTestIntent(caller, 8).getComponent().getClassName());

		// Started directly, CameraTest asks for the camera permission itself.
		ActivityController<CameraTest> controller = Robolectric.buildActivity(CameraTest.class, new Intent(caller, CameraTest.class)).setup();
		ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
		assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
		// Clears anything started during setup, so the checks below see only what follows the
		// denial.
		shadowOf(controller.get()).clearNextStartedActivities();
		// A denial sets both camera statuses to 2 and moves on to the sensors screen.
		controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(2, ScrollingActivityStart.testStatuses[8]);
		assertEquals(2, ScrollingActivityStart.testStatuses[9]);
		assertEquals(ScrollingActivitySysInfoSensors.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		// The second null shows that the sensors screen is started only once.
		assertNull(shadowOf(controller.get()).getNextStartedActivity());

		// granted: the test starts
		controller = Robolectric.buildActivity(CameraTest.class, new Intent(caller, CameraTest.class)).setup();
		request = shadowOf(controller.get()).getLastRequestedPermission();
		// The shadow application is given the grant, as a device would after the user accepts,
		// before the result is delivered.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		shadowOf(Looper.getMainLooper()).idle();
		CameraTest test = controller.get();
		// Once the permission is granted, the activity adds its fragment to the container, and
		// cameraFragment refers to that same fragment.
		assertSame(test.cameraFragment, test.getFragmentManager().findFragmentById(R.id.container));
		test.cameraFragment.getView().findViewById(R.id.skip).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(3, ScrollingActivityStart.testStatuses[9]);
	}

	@Test
	public void afterRecreationTheRestoredFragmentIsPolled() throws Exception {
		Activity caller = caller(true);
		ScrollingActivityStart.resetState();
		Arrays.fill(ScrollingActivityStart.testEnabled, true);
		ActivityController<CameraTest> controller = Robolectric.buildActivity(CameraTest.class, ScrollingActivityStart.nextTestIntent(caller, 8)).setup();
		// recreate() destroys and rebuilds the activity. The fragment manager restores the
		// fragment, so it is found through the container and not through cameraFragment.
		controller.recreate();
		CameraTest test = controller.get();
		CameraTestFragment fragment = (CameraTestFragment) test.getFragmentManager().findFragmentById(R.id.container);
		fragment.getView().findViewById(R.id.skip).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(3, ScrollingActivityStart.testStatuses[9]);
		assertEquals(ScrollingActivitySysInfoSensors.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pollingStopsAtPauseAndResumesOnce() throws Exception {
		Activity caller = caller(true);
		ScrollingActivityStart.resetState();
		Arrays.fill(ScrollingActivityStart.testEnabled, true);
		ActivityController<CameraTest> controller = Robolectric.buildActivity(CameraTest.class, ScrollingActivityStart.nextTestIntent(caller, 8)).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Pause then resume must leave exactly one polling task; if there were two, the skip would
		// start the sensors screen twice and the null check below would fail.
		controller.pause().resume();
		controller.get().cameraFragment.getView().findViewById(R.id.skip).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(ScrollingActivitySysInfoSensors.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(controller.get()).getNextStartedActivity());

		// Back before any result: nothing is left polling
		controller = Robolectric.buildActivity(CameraTest.class, ScrollingActivityStart.nextTestIntent(caller, 8)).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Back is pressed and the activity destroyed before any result.
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// A next scheduled time of zero means no task, polling included, is left on the main
		// looper.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
