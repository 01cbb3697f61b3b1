/*
 * Robolectric tests for the audio test screen, started as step 3 of the guided walk. The main test
 * records from the microphone, plays the recording on the call stream, then plays and stops the
 * stereo tone. It also vibrates, counts a volume key, and checks that OK records a pass and opens
 * the display test. The other tests check that recording stays off and NOK is recorded without the
 * record permission, and that a recorder whose stop throws is still released. The screen works on
 * worker threads, so waitFor drives the main looper until the UI shows that a step is done.
 */
package com.velrilia.andTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AudioTestTest {

	// The screen records and plays on worker threads; its 200 ms UI loop runs on the main looper.
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Each round moves the main looper on by 200 ms of fake time, one tick of the screen's
		// loop, and sleeps 20 ms of real time for the worker threads. It gives up after 100
		// rounds, about two seconds.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(20);
		}
		// One more idle after the condition holds runs the UI updates posted with it, and the
		// assert fails the test if the condition never held.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void recordsPlaysBackPlaysTheToneVibratesCountsKeysAndOkStartsTheDisplayTest() throws Exception {
		ScrollingActivityStart.resetState();
		// All tests are enabled, so no step of the walk is passed over and OK leads on to the
		// display test.
		Arrays.fill(ScrollingActivityStart.testEnabled, true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		final List<ShadowMediaPlayer> players = new ArrayList<>();
		// Players are listed in creation order: index 0 plays the recording and index 1 plays the
		// tone.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		String recording = new File(RuntimeEnvironment.getApplication().getFilesDir(), "audiotest.3gp").getAbsolutePath();
		// the recording plays to its end in a second; the tone plays until it is stopped
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(source.equals(DataSource.toDataSource(recording)) ? 1000 : 600000, 0));

		// A plain activity serves only as the context for building the walk's intent.
		Activity caller = Robolectric.buildActivity(Activity.class).create().get();
		AudioTest audio = Robolectric.buildActivity(AudioTest.class, ScrollingActivityStart.nextTestIntent(caller, 3)).setup().get();
		// Robolectric's 320x470 screen is a small one
		assertEquals(audio.getString(R.string.audio_instructions_record_small), ((TextView) audio.findViewById(R.id.audio_instructions1)).getText().toString());

		// record: MIC to <files>/audiotest.3gp
		audio.findViewById(R.id.startRecording).performClick();
		waitFor(() -> audio.findViewById(R.id.stopRecording).isEnabled());
		// The recorder is a private field, so it is read by reflection.
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(audio, "recorder"));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
		assertEquals(recording, recorder.getOutputPath());
		audio.findViewById(R.id.stopRecording).performClick();
		waitFor(() -> audio.findViewById(R.id.startPlayback).isEnabled());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());

		// play the recording on the call speaker, to its end
		audio.findViewById(R.id.startPlayback).performClick();
		waitFor(() -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(DataSource.toDataSource(recording), players.get(0).getDataSource());
		assertEquals(AudioManager.STREAM_VOICE_CALL, players.get(0).getTheAudioStreamType());
		// Stereo playback is enabled again once the one-second recording has played to its end.
		waitFor(() -> audio.findViewById(R.id.startStereoPlayback).isEnabled());

		// the stereo tone from the assets on the speakers, then stop
		audio.findViewById(R.id.startStereoPlayback).performClick();
		waitFor(() -> players.size() == 2 && players.get(1).getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(AudioManager.STREAM_MUSIC, players.get(1).getTheAudioStreamType());
		waitFor(() -> audio.findViewById(R.id.stopPlayback).isEnabled());
		// While the tone plays on the speakers, the headphone stop button stays disabled.
		assertFalse(audio.findViewById(R.id.stopPlaybackHeadphones).isEnabled());
		audio.findViewById(R.id.stopPlayback).performClick();
		// END is the shadow's state once the player has been released.
		waitFor(() -> players.get(1).getState() == ShadowMediaPlayer.State.END);

		audio.findViewById(R.id.Vibrate).performClick();
		assertEquals(500, shadowOf((Vibrator) audio.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		audio.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// 400 ms covers two ticks of the 200 ms UI loop, enough for the count of 1 to be shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(((TextView) audio.findViewById(R.id.audio_instructions4)).getText().toString()
				.contains(audio.getString(R.string.audio_instructions_volume_up) + ": 1"));

		audio.findViewById(R.id.ok).performClick();
		// 1 is the pass code; the NOK test below expects 2 as the fail code.
		assertEquals(1, ScrollingActivityStart.testStatuses[3]);
		assertEquals(FullscreenActivityLCD.class.getName(), shadowOf(audio).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutTheRecordPermissionRecordingStaysOffAndNokIsRecorded() {
		ScrollingActivityStart.resetState();
		Arrays.fill(ScrollingActivityStart.testEnabled, true);
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
		Activity caller = Robolectric.buildActivity(Activity.class).create().get();
		AudioTest audio = Robolectric.buildActivity(AudioTest.class, ScrollingActivityStart.nextTestIntent(caller, 3)).setup().get();
		// Two seconds of fake time let the screen's loop settle before its state is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(audio.findViewById(R.id.startRecording).isEnabled());
		assertTrue(((TextView) audio.findViewById(R.id.audio_instructions1)).getText().toString()
				.endsWith(audio.getString(R.string.audio_instructions_no_record_permission)));
		audio.findViewById(R.id.nok).performClick();
		assertEquals(2, ScrollingActivityStart.testStatuses[3]);
		assertEquals(FullscreenActivityLCD.class.getName(), shadowOf(audio).getNextStartedActivity().getComponent().getClassName());
	}

	// MediaRecorder.stop() throws a RuntimeException when it comes right after start, before any
	// audio was taken.
	@Implements(MediaRecorder.class)
	public static class ShadowRecorderStoppedTooSoon extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void stop() {
			throw new RuntimeException("stop failed.");
		}
	}

	/**
	 * The config swaps this shadow in for MediaRecorder in this test only, so every stop call
	 * throws.
	 */
	@Test
	@Config(shadows = ShadowRecorderStoppedTooSoon.class)
	public void aStopRightAfterTheStartStillReleasesTheRecorder() throws Exception {
		ScrollingActivityStart.resetState();
		Arrays.fill(ScrollingActivityStart.testEnabled, true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		Activity caller = Robolectric.buildActivity(Activity.class).create().get();
		AudioTest audio = Robolectric.buildActivity(AudioTest.class, ScrollingActivityStart.nextTestIntent(caller, 3)).setup().get();
		audio.findViewById(R.id.startRecording).performClick();
		waitFor(() -> audio.findViewById(R.id.stopRecording).isEnabled());
		// Kept before stopping, because the screen clears its field once the recorder is released.
		MediaRecorder recorder = ReflectionHelpers.getField(audio, "recorder");
		audio.findViewById(R.id.stopRecording).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		// The field is cleared even though stop threw.
		assertNull(ReflectionHelpers.getField(audio, "recorder"));
	}
}
