package com.velrilia.andTest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velrilia.andInfo.R;

/**
 * The individual tests screen: a list of the single tests, each started on its own. The intents
 * it starts carry the boolean extra EXTRA_LAUNCHED_FROM_TESTS, so a test screen finishes back here
 * instead of going on with the guided walk.
 */
public class IndividualTests extends AppCompatActivity {

	/**
	 * Boolean extra set to true on every intent this screen starts; the walk's intents
	 * (ScrollingActivityStart.nextTestIntent) never carry it.
	 */
	static final String EXTRA_LAUNCHED_FROM_TESTS = "launched_from_tests";

	Context appContext;
	/**
	 * The cancelPoll below reads this requester's cancelRequested flag.
	 */
	PermissionRequester permissionRequester = new PermissionRequester();
	/** The test waiting for its permission answer; -1 when none is waiting. */
	int pendingTest = -1;
	/**
	 * Created with the activity on the main thread, so cancelPoll runs there too.
	 */
	final Handler handler = new Handler();

	/**
	 * The permission dialog's Cancel only sets cancelRequested, so it is polled while a test
	 * waits; a cancelled request still starts the test, which then runs without the permission.
	 */
	final Runnable cancelPoll = new Runnable() {
		@Override
		public void run() {
			if (permissionRequester.cancelRequested) {
				startPendingTest();
			} else if (pendingTest >= 0) {
				// Polls every 250 ms only while a test waits. Once startPendingTest sets
				// pendingTest to -1, polling stops by itself.
				handler.postDelayed(this, 250);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_individual_tests);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ScrollingActivityStart.reportBuilder.updateTitle(this, R.string.title_individual_tests, false);

		appContext = getApplicationContext();
	}

	@Override
	protected void onDestroy() {
		// Stops the poll so it cannot start a test after the screen is gone.
		handler.removeCallbacks(cancelPoll);
		super.onDestroy();
	}

	/**
	 * Called by each test button; its tag holds the test number. The permissions that test needs
	 * are asked for first, since a test screen started from here does not ask for them itself.
	 */
	public void onTestClicked(View view) {
		// The tag must be a decimal string such as "5". A missing or non-numeric tag throws here.
		pendingTest = Integer.parseInt((String) view.getTag());
		// True means a permission dialog is up, and the test starts from its answer or its cancel.
		// False means nothing had to be asked.
		if (permissionRequester.requestPermissionsFor(this, appContext, pendingTest)) {
			handler.postDelayed(cancelPoll, 250);
		} else {
			startPendingTest();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 13 is the request code of requestPermissionsFor; any other code goes to the superclass.
		if (requestCode == 13) {
			try {
				// An empty permission name is skipped. Any exception while recording denials is
				// ignored, so the test still starts.
				for (int i = 0; i < grantResults.length; i++) {
					if (permissions[i].length() > 0 && grantResults[i] == PackageManager.PERMISSION_DENIED) {
						PermissionRequester.recordDenial(this, permissions[i]);
					}
				}
			} catch (Exception e) { /* ignore */ }
			startPendingTest();
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	void startPendingTest() {
		// Both the answer callback and the poll can arrive here. Removing the poll and checking
		// for -1 make the second arrival do nothing, so a test starts once.
		handler.removeCallbacks(cancelPoll);
		if (pendingTest < 0) {
			return;
		}
		Intent intent = testIntent(this, pendingTest);
		// Cleared before starting, so a late poll or callback finds nothing waiting.
		pendingTest = -1;
		startActivity(intent);
	}

	/**
	 * The screen of one test, by the numbers of ScrollingActivityStart.nextTestIntent, marked as
	 * started from here. The camera test picks its screen the way the walk does.
	 */
	static Intent testIntent(Activity activity, int test) {
		Class<?> screen;
		switch (test) {
			case 0:
				screen = ScrollingActivitySysInfo.class;
				break;
			case 1:
				screen = ScrollingActivitySysInfoBattery.class;
				break;
			case 2:
				screen = ScrollingActivitySysInfoNetwork.class;
				break;
			case 3:
				screen = AudioTest.class;
				break;
			case 4:
				screen = FullscreenActivityLCD.class;
				break;
			case 5:
				screen = TouchTest.class;
				break;
			case 6:
				screen = ScrollingActivitySysInfoGPS.class;
				break;
			case 7:
				screen = ScrollingActivityPhysicalCheck.class;
				break;
			case 8:
				// The camera test uses CameraTest only on Lollipop or later and when
				// CameraTestFragment supports it. Otherwise it uses CamTestActivity.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && CameraTestFragment.isSupported()) {
					screen = CameraTest.class;
				} else {
					screen = CamTestActivity.class;
				}
				break;
			case 10:
				screen = ScrollingActivitySysInfoSensors.class;
				break;
			case 11:
				screen = ScrollingActivitySysInfoTemperature.class;
				break;
			// Any number without a case, such as 9 or 12 and up, opens AutoTests.
			default:
				screen = AutoTests.class;
				break;
		}
		Intent intent = new Intent(activity, screen);
		// isLaunchedFromTests reads this marker. Without it the test screen goes on with the walk.
		intent.putExtra(EXTRA_LAUNCHED_FROM_TESTS, true);
		return intent;
	}

	/**
	 * True when the test screen was started from this screen rather than by the guided walk.
	 */
	static boolean isLaunchedFromTests(Activity activity) {
		return activity.getIntent().getBooleanExtra(EXTRA_LAUNCHED_FROM_TESTS, false);
	}

	/**
	 * Leaves the test screen's bottom bar with a back action only, in place of OK/NOK/Skip: the
	 * three buttons (ids ok, nok, skip) are hidden and a Back button is added to their bar. Back
	 * runs the screen's own back handling, which finishes it and returns to this list.
	 */
	static void showBackOnlyButtons(final Activity activity) {
		// The calling layout must hold the ids ok, nok and skip. A missing one throws a
		// NullPointerException.
		View ok = activity.findViewById(R.id.ok);
		ok.setVisibility(View.GONE);
		activity.findViewById(R.id.nok).setVisibility(View.GONE);
		activity.findViewById(R.id.skip).setVisibility(View.GONE);

		Button back = new Button(activity);
		back.setId(R.id.back_button);
		back.setText(R.string.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		((ViewGroup) ok.getParent()).addView(back, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}
}
