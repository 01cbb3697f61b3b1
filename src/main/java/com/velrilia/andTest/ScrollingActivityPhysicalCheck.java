/*
 * Shows the physical-condition check step. It sizes a warning image to the screen width, shows
 * five damage flags held as statics on ScrollingActivityStart as "not damaged" checkboxes, and
 * offers a condition rating spinner. Checkbox clicks write the inverted state straight back to
 * those statics, so a flag changes as soon as its box is toggled. Each of the three result buttons
 * first stores the spinner position as the condition rating, then writes a status code into slot 7
 * of the shared status array and starts the next test.
 */
package com.velrilia.andTest;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velrilia.andInfo.R;

public class ScrollingActivityPhysicalCheck extends AppCompatActivity {

	/**
	 * Application context, used only for the permission request at the end of onCreate.
	 */
	private Context appContext;
	/**
	 * Set when the display is narrower than 400 px; stays false otherwise.
	 */
	boolean smallScreen = false;

	Spinner conditionSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scrolling_activity_physical_check);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ScrollingActivityStart.reportBuilder.updateTitle(this, R.string.title_physical, true);

		appContext = getApplicationContext();
		// When opened from the individual test list, the layout switches to back-only buttons
		// through IndividualTests.
		if (IndividualTests.isLaunchedFromTests(this)) {
			IndividualTests.showBackOnlyButtons(this);
		}

		// SCREEN
		try {
    		// Any exception while measuring or resizing is ignored, and the image keeps its layout
    		// size.
    		Point screenSize = new Point();
    		// getSize reports the width in pixels, so the thresholds below are pixel counts.
    		getWindowManager().getDefaultDisplay().getSize(screenSize);

			// if larger then 720px (assumption of very high resolution screen) we are good
			if (screenSize.x <= 720) {
				// resize the image to better fit the layout
				LinearLayout.LayoutParams layoutParams;
				// Widths up to 720 px shrink the image: below 400 it becomes 24x24, otherwise
				// 48x48. For example, a 480 px wide screen gets 48x48, while a 1080 px screen
				// never reaches this branch.
				if (screenSize.x < 400) {
					smallScreen = true;
					layoutParams = new LinearLayout.LayoutParams(24,24);  
				} else {
					layoutParams = new LinearLayout.LayoutParams(48,48);  
				}
	    		ImageView crackedPhoneView = findViewById(R.id.imageCrackedPhone);
				crackedPhoneView.setLayoutParams(layoutParams);
			}
		} catch (Exception e) { /* ignore */ }

		TextView introPhysicalCheck = findViewById(R.id.phys_check);
		introPhysicalCheck.setTextColor(Color.WHITE);

		CheckBox chkBoxCrackedScreen = findViewById(R.id.checkbox_screen_not_cracked);
		CheckBox chkBoxScratchedScreen = findViewById(R.id.checkbox_screen_not_scratched);
		CheckBox chkBoxSeperatedBody = findViewById(R.id.checkbox_body_not_seperated);
		CheckBox chkBoxDentedBody = findViewById(R.id.checkbox_body_not_dented);
		CheckBox chkBoxScratchedBody = findViewById(R.id.checkbox_body_not_scratched);

		chkBoxCrackedScreen.setTextColor(Color.WHITE);
		chkBoxScratchedScreen.setTextColor(Color.WHITE);
		chkBoxDentedBody.setTextColor(Color.WHITE);
		chkBoxScratchedBody.setTextColor(Color.WHITE);
		chkBoxSeperatedBody.setTextColor(Color.WHITE);

		// The boxes are phrased as "not damaged", so each box is checked when its matching flag is
		// false.
		chkBoxCrackedScreen.setChecked(!ScrollingActivityStart.screenCracked);
		chkBoxScratchedScreen.setChecked(!ScrollingActivityStart.screenScratched);
		chkBoxDentedBody.setChecked(!ScrollingActivityStart.bodyDented);
		chkBoxScratchedBody.setChecked(!ScrollingActivityStart.bodyScratched);
		chkBoxSeperatedBody.setChecked(!ScrollingActivityStart.bodySeparated);

		// spinner and list of conditions
		conditionSpinner = findViewById(R.id.phys_condition_spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.phys_cond_array, android.R.layout.simple_spinner_item);
		int dropDownResId;
		// Devices from API 14 use the platform dropdown row; older ones use the app's own dropdown
		// layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			dropDownResId = android.R.layout.simple_spinner_dropdown_item;
		} else {
			dropDownResId = R.layout.dropdown_item_ir;
		}
		adapter.setDropDownViewResource(dropDownResId);
		conditionSpinner.setAdapter(adapter);
		// Position 2 is preselected, the same value that storeConditionRating falls back to.
		conditionSpinner.setSelection(2); // default condition rating

		// request permissions if not yet enabled
		PermissionRequester permissionRequester = new PermissionRequester();
		permissionRequester.requestPermissionsIfNeeded(ScrollingActivityPhysicalCheck.this, appContext);
	}
	
	public void openNextTest() {
		// Passes 8, one past the status slot 7 this screen writes, to build the intent for the
		// following test.
		Intent nextTestIntent = ScrollingActivityStart.nextTestIntent(this, 8);
		startActivity(nextTestIntent);
	}

	public void sendMessageOK(View view) {
		// The rating is saved before the status in all three handlers, so it is kept whichever
		// verdict is chosen.
		storeConditionRating();
		ScrollingActivityStart.testStatuses[7] = 1;
		openNextTest();
	}
	
	public void sendMessageNOK(View view) {
		storeConditionRating();
		ScrollingActivityStart.testStatuses[7] = 2;
		openNextTest();
	}
	
	public void sendMessageSkip(View view) {
		storeConditionRating();
		ScrollingActivityStart.testStatuses[7] = 3;
		openNextTest();
	}

	public void onCheckboxClicked (View view) {
	    // The cast requires that this handler is attached only to CheckBox views.
	    CheckBox checkbox = (CheckBox)view;
	    boolean checked = checkbox.isChecked();
	    
	    // Ids not listed leave every flag untouched. Each flag is the inverse of its box: ticking
	    // "screen not cracked" sets screenCracked to false.
	    switch(view.getId()) {
			case R.id.checkbox_screen_not_cracked:
	            ScrollingActivityStart.screenCracked = !checked;
		        break;
            case R.id.checkbox_screen_not_scratched:
                ScrollingActivityStart.screenScratched = !checked;
                break;
            case R.id.checkbox_body_not_dented:
                ScrollingActivityStart.bodyDented = !checked;
                break;
	        case R.id.checkbox_body_not_scratched:
	            ScrollingActivityStart.bodyScratched = !checked;
		        break;
            case R.id.checkbox_body_not_seperated:
                ScrollingActivityStart.bodySeparated = !checked;
                break;
	    }
	}
	
	/**
	 * Keeps condition in 0..4; a position outside that range (such as -1 with no selection) or
	 * any exception resets it to 2.
	 */
	public void storeConditionRating() {
		try {
			ScrollingActivityStart.condition = conditionSpinner.getSelectedItemPosition();
			if (ScrollingActivityStart.condition < 0 || ScrollingActivityStart.condition > 4) {
				ScrollingActivityStart.condition = 2;
			}
		} catch (Exception e) {
			ScrollingActivityStart.condition = 2;
		}
	}
	

}
