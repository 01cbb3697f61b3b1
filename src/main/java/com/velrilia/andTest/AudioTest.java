package com.velrilia.andTest;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.velrilia.andInfo.R;

import java.io.File;
import java.io.IOException;

// Audio and Vibration Test class
// manual test to confirm that audio recording, playback and vibration work.

public class AudioTest extends AppCompatActivity
{

	boolean running = false;
	PermissionRequester helper;
	Context appContext;
	Activity activity;

	private MediaRecorder recorder = null;
	private MediaPlayer player = null;
	private static String recordingPath;
	private boolean playing = false;
	private boolean playbackFailed = false;
	private long playbackStartTime = 0;
	private boolean recording = false;
	private boolean canStop = true;
	private boolean recordingFailed = false;
	private long recordingStartTime = 0;
	private boolean speakerPlayback = false;
	private boolean headphonePlayback = false;
	private boolean recordPermitted = false;
	private boolean recordingAvailable = false;
	long actionCount = 0;
	long volumeUpCount = 0;
	long volumeDownCount = 0;
	static boolean releasing = false;
	TextView instructions1 = null;
	TextView instructions2 = null;
	TextView instructions3 = null;
	TextView instructions4 = null;
	TextView instructions5 = null;
	boolean uiDirty = false;
	ImageButton stopRecordingButton = null;
	ImageButton startPlaybackButton = null;
	ImageButton startRecordingButton = null;
	ImageButton startStereoPlaybackButton = null;
	ImageButton startHeadphonesButton = null;
	ImageButton stopPlaybackButton = null;
	ImageButton stopHeadphonesButton = null;
	boolean smallScreen = false;
	boolean helperResult = false;
	boolean recordPermissionSettled = true;
	boolean individualTest = false;
	
	//---------------------------------------------------------------
	// stop and release the recorder
	private boolean stopRecorder()
	{
		// Returns false without touching the recorder when no recording is active, so a second
		// stop call is harmless.
		if(!recording)
		{
			return false;
		}
		recording = false;
		// Marked available before stop(), so playback is offered even if stop() then throws.
		recordingAvailable = true;
		uiDirty = true;
		try{
			// IllegalStateException, and the RuntimeException of a stop right after start, are
			// ignored so the recorder is still released below.
			recorder.stop();
		} catch(IllegalStateException e)
		{
			// ignore
		} catch(Exception e)
		{
			// ignore
		}
		try{
			recorder.release();
			recorder = null;
			return true;
		} catch (Exception e)
		{
			// unable to release
			return false;
		}
	}
	//---------------------------------------------------------------
	private void startPlaybackThread(boolean startPlayback)
	{
		Thread t;
		if (startPlayback) {
			PlayRecordingTask playTask = new PlayRecordingTask();
			t = new Thread(playTask);
		} else
		{
			StopPlaybackTask stopTask = new StopPlaybackTask();
			t = new Thread(stopTask);
		}
		t.start();
	}

	//------------------------------------------------------------------------
	private void checkTimeouts()
	{
		try {
			if (recordingFailed) {
				// toast user
				recordingFailed = false;
				showRecordingError();
			}

			if (playbackFailed) {
				// toast user
				playbackFailed = false;
				showPlaybackError();
			}
			// A start time of 0 means no pending start; a successful start clears it to 0, so this
			// timeout only fires while start is still in progress past 8 seconds.
			if (recording && (recordingStartTime > 0)) {
				long elapsed = SystemClock.elapsedRealtime() - recordingStartTime;
				if (elapsed > 8000) {
					// toast user
					recordingStartTime = 0;
					showRecordingTimeout();
				}
			}

			if (playing && (playbackStartTime > 0)) {
				long elapsed = SystemClock.elapsedRealtime() - playbackStartTime;
				if (elapsed > 8000) {
					// toast user
					playbackStartTime = 0;
					showPlaybackTimeout();
				}
			}
		} catch (Exception e)
		{
			// OK
		}
	}
	//------------------------------------------------------------------------
	private void updateButtons()
	{
		// Cleared first so a worker thread that sets uiDirty during this update causes another
		// pass on the next tick.
		uiDirty = false;
		try{
			// first set the playback buttons on or off based on current playback state.
			if (playing || recording) {
				// we are playing or recording so disable other playback controls
				setButtonEnabled(startStereoPlaybackButton, false);
				setButtonEnabled(startHeadphonesButton, false);
				if (speakerPlayback) {
					setButtonEnabled(stopPlaybackButton, true);
				} else {
					setButtonEnabled(stopPlaybackButton, false);
				}
				if (headphonePlayback) {
					setButtonEnabled(stopHeadphonesButton, true);
				} else {
					setButtonEnabled(stopHeadphonesButton, false);
				}

			} else {
				setButtonEnabled(startStereoPlaybackButton, true);
				setButtonEnabled(startHeadphonesButton, true);

				setButtonEnabled(stopPlaybackButton, false);
				setButtonEnabled(stopHeadphonesButton, false);
			}

			// now set buttons based on recording or playback
			if (recording) {
				setButtonEnabled(startRecordingButton, false);
				// canStop stays false until recorder.start() has returned, so the stop button
				// cannot be enabled on a recorder that is still preparing.
				if (canStop) {
					setButtonEnabled(stopRecordingButton, true);
				}
				setButtonEnabled(startPlaybackButton, false);
			} else if (playing) {
				setButtonEnabled(startRecordingButton, false);
				setButtonEnabled(stopRecordingButton, false);
				setButtonEnabled(startPlaybackButton, false);
			} else
			{
				if (recordPermitted) {
					setButtonEnabled(startRecordingButton, true);
				} else
				{
					setButtonEnabled(startRecordingButton, false);
				}
				setButtonEnabled(stopRecordingButton, false);

				// flag each button individually
				if (recordingAvailable) {
					setButtonEnabled(startPlaybackButton, true);
				} else {
					setButtonEnabled(startPlaybackButton, false);
				}
			}
		}
		catch (Exception e)
		{
			// OK
		}
	}
	//------------------------------------------------------------------------
	private void showRecordingError()
	{
		if (ScrollingActivityStart.english) {
			try {
				Toast.makeText(activity, "Error: unable to start audio recording.\nPlease check the apps permissions.", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				// OK
			}
		}
	}
	//------------------------------------------------------------------------
	private void showRecordingTimeout()
	{
		if (ScrollingActivityStart.english) {
			try {
				Toast.makeText(activity, "Error: timeout starting audio recording", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				// OK
			}
		}
	}
	//------------------------------------------------------------------------
	private void showPlaybackError()
	{
		if (ScrollingActivityStart.english) {
			try {
				Toast.makeText(activity, "Error: unable to start audio playback", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				// OK
			}
		}
	}
	//------------------------------------------------------------------------
	// show timeout error
	private void showPlaybackTimeout()
	{
		if (ScrollingActivityStart.english) {
			try {
				Toast.makeText(activity, "Error: timeout starting audio playback", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				// OK
			}
		}
	}
	//------------------------------------------------------------------------
	private synchronized void playRecordedFile() {
		if (playing)
		{
			// ignore request
			return;
		}
		try{
			// Set at the very start so a second tap on another thread is turned away by the check
			// above before a second player is created.
			playing = true;
			playbackFailed = false;
			playbackStartTime = SystemClock.elapsedRealtime();
			uiDirty = true;
			// make file readable
			try {
				File file = new File(recordingPath);
				if (!file.exists()) {
					// no error here because we handle this below
				} else {
					// Makes the recording readable by everyone; if the file is missing,
					// setDataSource below fails and the error path reports it.
					file.setReadable(true, false);
				}
			} catch (Exception e)
			{
				// OK if exception
			}
		} catch (Exception e)
		{
			// OK if exception
		}
		player = new MediaPlayer();
		// this method starts media playing
		try {
			player.setDataSource(recordingPath);
			// Routed through the voice call stream so the recording plays on the call speaker
			// rather than the media speakers.
			player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			player.prepare();

			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override public void onCompletion(MediaPlayer mp) {
					// now playback stopped
					try {
						// Only stops and releases when still playing, so a player that
						// releasePlayer already released is not released twice.
						if (playing) {
							mp.stop();
							mp.release();
						}
					}catch (Exception e)
					{
						// OK
					}
					playing = false;
					playbackFailed = false;
					playbackStartTime = 0;
					uiDirty = true;
				}
			});
			player.start();
			actionCount++;
		}
		catch (Exception e) {
			// setup or operating system error
			if (player != null) player.release();
			player = null;
			playing = false;
			playbackStartTime = 0;
			playbackFailed = true;
			uiDirty = true;
			// return, no need to update playing/ui state
			return;
		}

		playing = true;
		playbackFailed = false;
		// Cleared on success so checkTimeouts reports no start timeout for a playback that did
		// start.
		playbackStartTime = 0;
		uiDirty = true;
	}

	//------------------------------------------------------------------------
	private synchronized boolean playStereoAsset() {
		AssetFileDescriptor descriptor = null;
		try {
			if (playing) {
				// disallow changing sources whilst playing
				return false;
			}
			// Claimed before any slow setup so a concurrent request sees playing and is refused.
			playing = true;
			uiDirty = true;
			descriptor = getAssets().openFd("andTest1.mp3");
			if (descriptor == null) {
				// error trying to open asset
				playing = false;
				uiDirty = true;
				return false;
			}

			player = new MediaPlayer();
			if (player == null) {
				// error trying to create playback
				playing = false;
				uiDirty = true;
				// Each early return closes the descriptor so the asset file is not left open.
				descriptor.close();
				return false;
			}

			// use setDataSource method to supply the AssetFileDescriptor to allow playback of any resource
			player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			if (player == null) {
				// error trying to create playback
				playing = false;
				uiDirty = true;
				descriptor.close();
				return false;
			}
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.prepare();
			// set a callback which will be invoked once the audio has finished playing
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override public void onCompletion(MediaPlayer mp) {
					// now playback stopped
					try {
						mp.stop();
						mp.release();
						playing = false;
						uiDirty = true;

					}catch (Exception e)
					{
						// OK
						playing = false;
						uiDirty = true;
					}
				}
			});
			player.start();
			// Closed only after start(); the player was given this descriptor's file, offset and
			// length.
			descriptor.close();
			// Stereo playback adds 2 to the action count, while recorded playback and recording
			// add 1 each.
			actionCount+=2;
			return true;
		} catch (Exception e) {
			// setup or operating system error: free the player and the asset file
			try {
				if (player != null) player.release();
				player = null;
				if (descriptor != null) descriptor.close();
			} catch (Exception e2) {
				// OK
			}
			playing = false;
			uiDirty = true;
			return false;
		}
	}
	//------------------------------------------------------------------------
	// release player
	private void releasePlayer()
	{
		// Only releases while playing, so a stop after playback ended does not touch a player the
		// completion listener already released.
		if(!playing)
		{
			// nothing to release
			return;
		}
		playing = false;
		uiDirty = true;
		try{
			player.release();
			player = null;
		} catch (Exception e)
		{
			// nothing to do
		}
	}
	//------------------------------------------------------------------------
	private void startRecordingThread() {
		RecordTask recTask = new RecordTask();
		Thread thread = new Thread(recTask);
		thread.start();
	}

	//------------------------------------------------------------------------
	/**
	 * @return true on success
	 * starts recording
	 */
	private synchronized boolean beginRecording() {

		// Recording and playback never run together: a request during playback is refused.
		if (playing) {
			return false;
		}

		if (recording) {
			// can only start one recording at a time
			return false;
		}
		try {
			recording = true;
			// canStop stays false until start() succeeds, so the stop button is held off during
			// prepare.
			canStop = false;
			recordingFailed = false;
			recordingStartTime = SystemClock.elapsedRealtime();
			uiDirty = true;
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			// Output goes to the single fixed file set in onCreate, so each recording replaces the
			// last one.
			recorder.setOutputFile(recordingPath);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			actionCount++;
			try {
				// Any prepare or start failure resets recording and the start time, then sets
				// recordingFailed so the UI loop can show an error.
				recorder.prepare();
			} catch (IOException e) {
				if (recorder != null) recorder.release();
				recorder = null;
				recording = false;
				recordingStartTime = 0;
				recordingFailed = true;
				uiDirty = true;
				return false;
			}
			recorder.start();
		} catch (IllegalStateException e) {
			// onPause may have released the recorder already
			if (recorder != null) recorder.release();
			recorder = null;
			recording = false;
			recordingStartTime = 0;
			recordingFailed = true;
			uiDirty = true;
			return false;
		} catch (Exception e) {
			// unknown exception
			if (recorder != null) recorder.release();
			recorder = null;
			recording = false;
			recordingStartTime = 0;
			recordingFailed = true;
			uiDirty = true;
			return false;
		}
		recording = true;
		canStop = true;
		recordingFailed = false;
		recordingStartTime = 0;
		uiDirty = true;
		return true;
	}

	//============================================================================
	public class RecordTask implements Runnable
	{
		@Override
		public void run(){
			beginRecording();
		}
	}

	public class PlayRecordingTask implements Runnable{
		@Override
		public void run(){
			playRecordedFile();
		}
	}

	// class used to stop playback in a sub-thread
	public class StopPlaybackTask implements Runnable{
		@Override
		public void run(){
			releasePlayer();
		}
	}

	// class used to play stereo asset in a sub-thread
	public class PlayStereoTask implements Runnable{
		@Override
		public void run(){
			playStereoAsset();
		}
	}

	// class used to release media in sub-thread
	public class ReleaseMediaTask implements Runnable{
		@Override
		public void run(){
			releaseMedia();
			// Cleared after releaseMedia returns, which ends the wait loop in onPause.
			releasing = false;
		}
	}

	//============================================================================
	// toggle one button (done from main thread not from sub-thread)
	public void setButtonEnabled(ImageButton button, boolean state)
	{
		// Touches a view, so it must only be called on the UI thread; updateButtons, run by the UI
		// loop, is the intended caller.
		button.setEnabled(state);
	}

	//----------------------------------------------------------------------------
	public void releaseMedia()
	{
		try {
			// Releases whatever exists without checking the state flags, so it also frees a
			// recorder stuck in prepare.
			if (recorder != null) {
				recorder.release();
				recorder = null;
				uiDirty = true;
			}
			if (player != null) {
				player.release();
				player = null;
			}
		} catch (Exception e) {
			// OK if exception
		}
	}
	//============================================================================
	// whether the device has a vibrator
	public boolean hasVibrator()
	{
		boolean result = false;
		try {
			result = ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).hasVibrator();
		} catch (Exception e) {
			// OK
		}
		return result;
	}
	//============================================================================
	public void deleteRecording()
	{
		try {
			File file = new File(recordingPath);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e)
		{
			// OK if we can't delete the file
		}
	}
	//============================================================================
	// For individual tests, return to the main menu
	// For tests done in sequence, launch the next activity
	public void returnToMenu()
	{
		if (individualTest) {
			// close the activity
			finish();
		} else
		{
			// In a sequence run, 4 is passed to nextTestIntent, while this test's own result slot
			// is index 3.
			startActivity(ScrollingActivityStart.nextTestIntent(this, 4));
		}
	}

	//============================================================================
	@Override
	/**
	 * Called when the back button on the device is pressed.
	 *
	 */
	public void onBackPressed() {
		running = false;
	    super.onBackPressed();
	}

	//============================================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_audio_test);
		} catch (Exception e)
		{
			// Marks this test as unavailable before showing the error screen.
			ScrollingActivityStart.testEnabled[3] = false;
			setContentView(R.layout.activity_error_starting);
			startActivity(new Intent(this, ErrorStarting.class));
			finish();
			return;
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		activity = this;
		individualTest = IndividualTests.isLaunchedFromTests(this);
		// display the app title in the ActionBar
		ScrollingActivityStart.reportBuilder.updateTitle(this, R.string.title_audio, !individualTest);

		try {
			helper = new PermissionRequester();
			// resize images to fit display if we are using a smaller screen size
			Point outSize = new Point();
			getWindowManager().getDefaultDisplay().getSize(outSize);
			// if display width <= 720 then use 48x48 icons, or 24x24 on small screens
			if (outSize.x <= 720) {
				LinearLayout.LayoutParams layoutParams;
				if ((outSize.x < 400) || (outSize.y <= 800)) {
					layoutParams = new LinearLayout.LayoutParams(24, 24);
					smallScreen = true;
				} else {
					layoutParams = new LinearLayout.LayoutParams(48, 48);
				}
				findViewById(R.id.imageMicrophone).setLayoutParams(layoutParams);
				findViewById(R.id.imageCallSpeaker).setLayoutParams(layoutParams);
				findViewById(R.id.imageSpeaker).setLayoutParams(layoutParams);
				findViewById(R.id.imageHeadphones).setLayoutParams(layoutParams);
				findViewById(R.id.imageVolume).setLayoutParams(layoutParams);
				findViewById(R.id.Vibrate).setLayoutParams(layoutParams);
			}
		} catch (Exception e) {
			// OK
		}
		appContext = getApplicationContext();

		// set text string ids to the correct text string
		instructions1 = (TextView) findViewById(R.id.audio_instructions1);
		instructions2 = (TextView) findViewById(R.id.audio_instructions2);
		instructions3 = (TextView) findViewById(R.id.audio_instructions3);
		instructions4 = (TextView) findViewById(R.id.audio_instructions4);
		instructions5 = (TextView) findViewById(R.id.audio_instructions5);

		// on japanese, use smaller font size
		try {
			if ("ja".equals(getString(R.string.lang))) {
				instructions1.setTextSize(13);
				instructions2.setTextSize(13);
				instructions3.setTextSize(13);
				instructions4.setTextSize(13);
				instructions5.setTextSize(13);
			}
		} catch (Exception e) {
			// OK
		}

		stopRecordingButton = (ImageButton) findViewById(R.id.stopRecording);
		// disable button initially, to be switched on after recording starts
		setButtonEnabled(stopRecordingButton, false);

		startPlaybackButton = (ImageButton) findViewById(R.id.startPlayback);
		// disable button initially, to be switched on after recording completes
		setButtonEnabled(startPlaybackButton, false);

		startRecordingButton = (ImageButton) findViewById(R.id.startRecording);
		startStereoPlaybackButton = (ImageButton) findViewById(R.id.startStereoPlayback);
		startHeadphonesButton = (ImageButton) findViewById(R.id.startStereoPlaybackHeadphones);
		stopPlaybackButton = (ImageButton) findViewById(R.id.stopPlayback);
		stopHeadphonesButton = (ImageButton) findViewById(R.id.stopPlaybackHeadphones);

		ScrollingActivityStart.testLabels[3]= "";
		int permissionCheck = PackageManager.PERMISSION_GRANTED;

		// Before API 23 the permission is granted at install time, so only newer versions need a
		// runtime check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			permissionCheck = ActivityCompat.checkSelfPermission(getBaseContext(),
					Manifest.permission.RECORD_AUDIO);
		} else
		{
			// permission was granted at installation time
			permissionCheck = PackageManager.PERMISSION_GRANTED;
			recordPermitted = true;
		}
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			// permission granted
			recordPermitted = true;
			uiDirty = true;
			if (smallScreen) {
				instructions1.setText(R.string.audio_instructions_record_small);
			} else
			{
				instructions1.setText(R.string.audio_instructions_record);
			}
			instructions2.setText(R.string.audio_instructions_play_stereo);
			try {
				if (smallScreen)
				{
					instructions3.setText(R.string.audio_headphone_small);
				} else
				{
					instructions3.setText(R.string.audio_headphone);
				}
			} catch (Exception e)
			{
				Log.d("AudioTest", Log.getStackTraceString(e));
			}
		} else
		{
			// permission not granted
			recordPermitted = false;
			uiDirty = true;
			// Set false when permission is missing; the poll below keeps running while it stays
			// false.
			recordPermissionSettled = false;
			instructions1.setText(getString(R.string.audio_instructions_record_title) + getString(R.string.audio_instructions_no_record_permission));
			instructions2.setText(R.string.audio_instructions_play_stereo);
			if (smallScreen) {
				instructions3.setText(R.string.audio_headphone_small);
			} else
			{
				instructions3.setText(R.string.audio_headphone);
			}
		}
		instructions4.setText(R.string.audio_instructions_volume_up_down);

		try {

			if (hasVibrator() == false) {
				findViewById(R.id.VibrateGroup).setVisibility(View.GONE);
			}
		} catch (Exception e)
		{
			// OK
		}

		// Path is in app-private storage; recordingPath is static, so every instance uses the same
		// file.
		recordingPath = appContext.getFilesDir().getAbsolutePath();
		recordingPath += "/audiotest.3gp";

		final Handler handler = new Handler();
		Runnable r = new Runnable() {
			long lastChangeCount = 0;
			public void run() {
				if(!running)
				{
					// if activity is not active then stop post's
					return;
				}
				// Using the sum of both counters means a change to either one refreshes the text;
				// pressing up once and down once between ticks still shows as a change.
				long changeCount = volumeUpCount + volumeDownCount;
				if (lastChangeCount != changeCount) {
					instructions4.setText(getString(R.string.audio_instructions_volume_up_down)
							+ "\n   " + getString(R.string.audio_instructions_volume_up) + ": "
							+ volumeUpCount + ", "
							+ getString(R.string.audio_instructions_volume_down)+ ": "
							+ volumeDownCount);
				}
				lastChangeCount = changeCount;
				// Checks run on the UI thread because toasts and button state must be changed
				// there; worker threads only set flags such as uiDirty and the failure fields.
				checkTimeouts();
				if (uiDirty) {
					updateButtons();
				}
				// Reschedules itself every 200 ms; the loop ends only when running is false at the
				// top of a tick.
				handler.postDelayed(this, 200);
			}
		};
		running = true;
		// Zero delay still queues the first tick, so it runs after onCreate returns rather than
		// inline.
		handler.postDelayed(r, 0);	// wait for one tick
		// if the OS permission popup is triggered then we need to update the UI when the user grants permission
		if (!recordPermissionSettled) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// poll until permission is granted, after a delay to allow UI to settle
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if(!running)
						{
							// if activity is not active then stop post's
							return;
						}
						// A true value here means permission was already seen as granted, so this
						// poll ends without rescheduling.
						if (recordPermissionSettled) {
							// cancel timer
							return;
						}
						// test if permission has been granted yet
						int permissionCheck = ActivityCompat.checkSelfPermission(
								getBaseContext(), Manifest.permission.RECORD_AUDIO);
						if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
							// permission granted
							if (smallScreen) {
								instructions1.setText(R.string.audio_instructions_record_small);
							} else {
								instructions1.setText(R.string.audio_instructions_record);
							}
							recordPermitted = true;
							uiDirty = true;
							recordPermissionSettled = true;
						} else {
							// Rechecks once a second until permission is granted or the activity
							// stops running.
							handler.postDelayed(this, 1000);
						}
					}
				}, 500);   // initial delay
			}
		}

		try {
			// if running individual test then hide Next button
			if (individualTest) {
				IndividualTests.showBackOnlyButtons(this);
			} else {
				// request permissions
				helperResult = helper.requestPermissionsIfNeeded(this, appContext);
			}
		} catch (Exception e)
		{
			// OK
		}
	}

//================================================================================================
	// show action bar with About menu item
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			if (!ScrollingActivityStart.debugBuild) {
				if (ScrollingActivityStart.english)
				{
					getMenuInflater().inflate(R.menu.menu_scrolling_activity_start, menu);
					return true;
				}
			}
		} catch (Exception e)
		{
			// OK
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// we capture this here as well as attaching an event listener to the buttons because then we can
		// capture button press events whatever has the focus.
		try {
			// Counted here rather than in a listener so presses are seen whichever view has focus;
			// super is still called so the volume still changes.
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				actionCount++;
				volumeDownCount++;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				actionCount++;
				volumeUpCount++;
			}
		} catch (Exception e)
		{
			// OK
		}
		return super.onKeyDown(keyCode, event);
	}

	//----------------------------------------------------------------------------------------
	// what to do when the menu item is selected:
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			if (!ScrollingActivityStart.debugBuild) {
				if (ScrollingActivityStart.english) {
					if (ScrollingActivityStart.isAndTest() || ScrollingActivityStart.isAtestPro()) {
						// Handle action bar item clicks here.
						int id = item.getItemId();

						if (id == R.id.action_about) {
							AboutStresstest.openHelpPage(this, 3);
							return true;
						}
					}
				}
			}
		} catch (Exception e)
		{
			// OK
		}
		return super.onOptionsItemSelected(item);
	}

//----------------------------------------------------------------------------------------
	@Override
	public void onPause() {
		// Set before the thread starts, so the wait loop below cannot see a stale false and skip
		// waiting; ReleaseMediaTask clears it when done.
		releasing = true;
		ReleaseMediaTask releaseTask = new ReleaseMediaTask();
		Thread t = new Thread(releaseTask);
		t.start();
		// wait for task to complete (about 2S max)
		int count = 0;
		// Bounded wait so the UI thread never blocks more than about 2 seconds: 20 sleeps of 100
		// ms, then it gives up even if the release thread is still running.
		while (releasing)
		{
			SystemClock.sleep(100);
			if (count >= 20)
			{
				break;
			}
			count++;
		}
		// Forced false after the wait because the release task may have timed out or failed, and a
		// stale true would block later playback requests.
		playing = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// All media state is reset on resume because onPause released the recorder and player; any
		// earlier recording must be made again before playback is enabled.
		playing = false;
		recording = false;
		canStop = true;
		recordingFailed = false;
		playbackFailed = false;
		recordingStartTime = 0;
		playbackStartTime = 0;
		recordingAvailable = false;
		speakerPlayback = false;
		headphonePlayback = false;
		uiDirty = true;

		// Only starts a new poll loop when none is active, so repeated resumes do not stack
		// several 200 ms loops on the handler.
		if (!running) {
			// create new handler for this thread
			final Handler handler = new Handler();
			Runnable r = new Runnable() {
				long lastChangeCount = 0;
				public void run() {
					if(!running)
					{
						// if activity is not active then stop post's
						return;
					}
					long changeCount = volumeUpCount + volumeDownCount;
					if (lastChangeCount != changeCount) {
						instructions4.setText(getString(R.string.audio_instructions_volume_up_down)
								+ "\n   " + getString(R.string.audio_instructions_volume_up) + ": "
								+ volumeUpCount + ", "
								+ getString(R.string.audio_instructions_volume_down) + ": "
								+ volumeDownCount);
					}
					lastChangeCount = changeCount;
					checkTimeouts();
					if (uiDirty) {
						updateButtons();
					}
					handler.postDelayed(this, 200);
				}
			};
			running = true;
			handler.postDelayed(r, 0);
		}
	}

	// What to do when the NOK button is clicked
	public void sendMessageNOK(View view) {
		// Stopping the UI loops before leaving keeps them from updating views after the test
		// closes.
		running = false;
		// indicates the test failed
		ScrollingActivityStart.testStatuses[3] = 2;
		ScrollingActivityStart.testCounts[3] = actionCount;
		deleteRecording();
		returnToMenu();
	}

	// What to do when the OK button is clicked
	public void sendMessageOK(View view) {
		running = false;
		// indicates the test passed
		ScrollingActivityStart.testStatuses[3] = 1;
		ScrollingActivityStart.testCounts[3] = actionCount;
		deleteRecording();
		returnToMenu();
	}

	// What to do when the Skip button is clicked
	public void sendMessageSkip(View view) {
		running = false;
		// indicates the test was not done as the user skipped it
		ScrollingActivityStart.testStatuses[3] = 3;
		ScrollingActivityStart.testCounts[3] = actionCount;
		deleteRecording();
		returnToMenu();
	}

	//----------------------------------------------------------------------------------------
	public void startPlaybackRecordedFile(View view)
	{
		speakerPlayback = false;
		headphonePlayback = false;
		startPlaybackThread(true);
		// Recording, playback and release run on new worker threads so prepare and release do not
		// block the UI thread; the UI loop shows the result.
		uiDirty = true;
	}

	//----------------------------------------------------------------------------------------
	public void startRecording(View view)
	{
		startRecordingThread();
		uiDirty = true;
	}

	//----------------------------------------------------------------------------------------
	public void startStereoPlayback(View view)
	{
		uiDirty = true;
		PlayStereoTask playTask = new PlayStereoTask();
		Thread t = new Thread(playTask);
		t.start();
	}

	//----------------------------------------------------------------------------------------
	public void startStereoPlaybackHeadphones(View view)
	{
		speakerPlayback = false;
		headphonePlayback = true;
		startStereoPlayback(view);
		uiDirty = true;
	}
	//----------------------------------------------------------------------------------------
	public void startStereoPlaybackSpeakers(View view)
	{
		speakerPlayback = true;
		headphonePlayback = false;
		startStereoPlayback(view);
		uiDirty = true;
	}


	//----------------------------------------------------------------------------------------
	public void startVibrate(View view)
	{
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				// from API level 28 use VibrationEffect
				((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));

			} else {
				// older devices
				((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
			}
		} catch (Exception e) {
			// OK
		}
	}
	//----------------------------------------------------------------------------------------
	public void stopPlayback(View view)
	{
		startPlaybackThread(false);
	}
	//----------------------------------------------------------------------------------------
	public void stopPlaybackHeadphones(View view)
	{
		speakerPlayback = false;
		headphonePlayback = false;
		stopPlayback(view);
		uiDirty = true;
	}
	//----------------------------------------------------------------------------------------
	public void stopPlaybackSpeakers(View view)
	{
		speakerPlayback = false;
		headphonePlayback = false;
		stopPlayback(view);
		uiDirty = true;
	}

	//----------------------------------------------------------------------------------------
	public void stopRecording(View view)
	{
		stopRecorder();
		uiDirty = true;
	}

	//----------------------------------------------------------------------------------------
}
