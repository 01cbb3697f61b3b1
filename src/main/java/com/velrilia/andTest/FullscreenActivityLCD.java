package com.velrilia.andTest;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.velrilia.andInfo.R;

/**
 * The full-screen display (LCD) test, test 4 of the guided walk.
 */
// manual test: the screen shows solid colours one after another, the user looks for bad pixels
// and then says whether the display is OK.
public class FullscreenActivityLCD extends AppCompatActivity {

	// red, green, blue, white, black: each tap shows the next one
	public static final int[] colours = {
			0xFFFF0000,
			0xFF00FF00,
			0xFF0000FF,
			0xFFFFFFFF,
			0xFF000000
	};

	/**
	 * Index into colours of the colour on screen. It only grows, so the sequence runs once and
	 * then stays on the last colour.
	 */
	int colourIndex = 0;
	/**
	 * Counts every tap, including taps after the last colour. It is stored with the result in
	 * testCounts[4].
	 */
	long actionCount = 0;
	boolean individualTest = false;
	View lcdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_lcd);
		individualTest = IndividualTests.isLaunchedFromTests(this);

		lcdView = findViewById(R.id.lcd_view);
		lcdView.setBackgroundColor(colours[0]);
		// full screen without the navigation bar, as in the touch test
		lcdView.setSystemUiVisibility(0x1307);
	}

	//----------------------------------------------------------------------------------------
	// What to do when the screen is tapped: show the next colour, after the last one ask for
	// the result
	public void nextColour(View view) {
		actionCount++;
		// The instructions go on the first tap and stay hidden. Hiding them again on later taps
		// changes nothing.
		findViewById(R.id.lcd_instructions).setVisibility(View.GONE);
		// With five colours the index stops at 4. From then on, taps only show the result buttons.
		if (colourIndex < colours.length - 1) {
			colourIndex++;
			lcdView.setBackgroundColor(colours[colourIndex]);
		} else {
			findViewById(R.id.lcd_result).setVisibility(View.VISIBLE);
		}
	}

	// What to do when the NOK button is clicked
	public void sendMessageNOK(View view) {
		// indicates the test failed
		ScrollingActivityStart.testStatuses[4] = 2;
		ScrollingActivityStart.testCounts[4] = actionCount;
		returnToMenu();
	}

	// What to do when the OK button is clicked
	public void sendMessageOK(View view) {
		// indicates the test passed
		ScrollingActivityStart.testStatuses[4] = 1;
		ScrollingActivityStart.testCounts[4] = actionCount;
		returnToMenu();
	}

	// What to do when the Skip button is clicked
	public void sendMessageSkip(View view) {
		// indicates the test was not done as the user skipped it
		ScrollingActivityStart.testStatuses[4] = 3;
		ScrollingActivityStart.testCounts[4] = actionCount;
		returnToMenu();
	}

	// For individual tests, return to the main menu
	// For tests done in sequence, launch the next activity
	public void returnToMenu() {
		if (individualTest) {
			finish();
		} else {
			// In the walk, test 5, the touch test, comes next.
			startActivity(ScrollingActivityStart.nextTestIntent(this, 5));
		}
	}
}
