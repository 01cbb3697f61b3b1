package com.velrilia.andTest;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		throw new UnsupportedOperationException("not written yet");
	}

	/**
	 * True when the test screen was started from this screen rather than by the guided walk.
	 */
	static boolean isLaunchedFromTests(Activity activity) {
		return activity.getIntent().getBooleanExtra(EXTRA_LAUNCHED_FROM_TESTS, false);
	}

	/**
	 * Leaves the test screen's bottom bar with a back action only, in place of OK/NOK/Skip.
	 */
	static void showBackOnlyButtons(Activity activity) {
		throw new UnsupportedOperationException("not written yet");
	}
}
