package com.velrilia.andTest;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.velrilia.andInfo.R;

/**
 * Displays configuration options that can optionally be set before running a test or demo.
 */
public class ScrollingActivityConfiguration extends AppCompatActivity {
	/** Reference to this activity. */
	Activity activity;
	/** Reference to the application context of this activity. */
	Context appContext;
	/** Object to calculate the permissions required for the test. */
	PermissionRequester permissionRequester = null;
	/** Whether this activity was opened with the review command. */
	boolean fromResults = false;
	/** Whether the configuration is only shown, without starting a test. */
	boolean readOnlyMode = false;
	/** Test type Spinner. */
	Spinner testTypeSpinner;
	/** Header of the in-app start text. */
	TextView startInfoHeader;
	/** Terms and conditions text. */
	TextView termsText;

	/**
	 * Shows informational text on the UI which summarizes which permissions will be requested
	 * for the test.
	 * @param includeNetwork  Whether the network test is selected
	 * @param includeAudio Whether the audio test is selected
	 * @param includeCamera Whether the camera test is selected
	 * @param includeLocation Whether the location test is selected
	 */
	private void showPermissionSummary( boolean includeNetwork, boolean includeAudio, boolean includeCamera, boolean includeLocation) {
		// Does nothing until onCreate has created the requester.
		if ( this.permissionRequester == null ) return;

		activity = this;
		appContext = getApplicationContext();
		String message = permissionRequester.buildPermissionMessage(activity, appContext, includeNetwork, includeAudio, includeCamera, includeLocation);
		TextView test_usage_info = (TextView) findViewById(R.id.test_usage_info);
		test_usage_info.setTextColor(Color.WHITE);
		// An empty summary hides the text and also turns off the vertical scroll bar.
		if (message.length() > 0) {
			test_usage_info.setVisibility(View.VISIBLE);
			test_usage_info.setText('\n' + getString(R.string.permissions_will_be_requested) + ":\n");
			test_usage_info.append(message);
		} else {
			test_usage_info.setVisibility(View.GONE);
			ScrollView scrollbar = (ScrollView) findViewById(R.id.scroll_bar);
			scrollbar.setVerticalScrollBarEnabled(false);
		}
	}

	/**
	 * Shows informational text on the UI which summarizes what will happen in the test.
	 * @param includeNetwork Whether the network test is selected
	 * @param includeAudio Whether the audio test is selected
	 * @param includeCamera Whether the camera test is selected
	 * @param includeLocation Whether the location test is selected
	 * @param includeSensors Whether the sensors test is selected
	 * @param includeTempMonitoring Whether temperature monitoring is selected
	 */
	private void showStartMessage(boolean includeNetwork, boolean includeAudio, boolean includeCamera, boolean includeLocation, boolean includeSensors, boolean includeTempMonitoring) {
		startInfoHeader.setText( R.string.Test_start_message);

		String message = DeviceInfo.getStartMessage(appContext, activity, includeNetwork, includeAudio, includeCamera, includeLocation, includeSensors);
		if (message.length() > 0 )
			startInfoHeader.append( getString( R.string.Test_start_message_improved ) + message);

        // The stress text begins with a newline so it lands on a new line after the start message.
        String msgStress = "";
        if (includeTempMonitoring)
            msgStress = '\n' + getString(R.string.stress_test_message);

        if (msgStress.length() > 0 )
            startInfoHeader.append( msgStress );
	}

	/** Returns whether the camera test is selected while none of the other listed tests is.  */
	private boolean onlyCameraSelected()
	{
		// Camera maps to index 8; index 4 (display) and 10 and up are not checked, so the display,
		// sensors or automated tests may also be selected and this still returns true.
		return (ScrollingActivityStart.testEnabled[8])  &&
				! ScrollingActivityStart.testEnabled[0] && // Device info
				! ScrollingActivityStart.testEnabled[1] && // battery
				! ScrollingActivityStart.testEnabled[2] && // network
				! ScrollingActivityStart.testEnabled[3] && // audio
				! ScrollingActivityStart.testEnabled[5] && // touchscreen
				! ScrollingActivityStart.testEnabled[6] && // GPS
				! ScrollingActivityStart.testEnabled[7] // Physical appearance
				;
	}

	/** Called when user presses the back button. */
	public void ButtonBack(View view) {
		saveCheckboxes();
		saveSettingsIfTestApp();
		finish();
	}

	/** Called when user presses the OK button. */
	public void ButtonOK(View view) {
		// In read-only mode termsText is never assigned in onCreate, so it must not be touched
		// here.
		if ( ! readOnlyMode ) {
			termsText.setVisibility(View.GONE);
			// Pressing OK counts as accepting the terms; they are saved only the first time so the
			// setting is not rewritten on every run.
			if ( ! RatingPrompt.termsConditions ) {
				RatingPrompt.termsConditions = true;
				RatingPrompt.saveTermsConditions(appContext);
			}
		}

		// Selections are written to the static array before any of it is read below;
		// onlyCameraSelected and the device info check depend on the saved values.
		saveCheckboxes();
		saveSettingsIfTestApp();

		// The finished and cancelled flags are cleared before resetState and before results are
		// reset, so the new run starts from a clean state.
		ScrollingActivityStart.testsFinished = false;

		ScrollingActivityStart.testCancelled = false;
		ScrollingActivityStart.resetState();

		// When the device information test is not selected, device info is still collected here
		// without running it, and it is marked collected so later steps can depend on it.
		if ( !ScrollingActivityStart.testEnabled[0] ) {
			DeviceInfo.collectDeviceInfo( this, appContext,false, false);
			DeviceInfo.setDeviceInfoCollected(true);
		}

		DeviceInfo.resetTestResults();

		Intent nextFlowIntent;

		// If Android M, only the camera test is selected and the camera permission is not granted yet...
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && onlyCameraSelected() &&
				ActivityCompat.checkSelfPermission(ScrollingActivityConfiguration.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
				)
			nextFlowIntent = new Intent( ScrollingActivityConfiguration.this, Permission_activity.class);
		else
			nextFlowIntent = ScrollingActivityStart.nextTestIntent(ScrollingActivityConfiguration.this, 0);

		ScrollingActivityConfiguration.this.startActivity(nextFlowIntent);
	}

	/** Updates the on-screen start information to match the current selections. */
	public void refreshStartInfo() {
		// Any exception, for example a check box missing from the layout, is swallowed and the
		// text is left unchanged.
		try {
			CheckBox checkbox_network_check			= (CheckBox) findViewById(R.id.checkbox_network_check);
			CheckBox checkbox_audio_check			= (CheckBox) findViewById(R.id.checkbox_audio);
			CheckBox checkbox_camera_check			= (CheckBox) findViewById(R.id.checkbox_camera);
			CheckBox checkbox_location_check		= (CheckBox) findViewById(R.id.checkbox_gps);
			CheckBox checkbox_sensors				= (CheckBox) findViewById(R.id.checkbox_sensors);
			CheckBox checkbox_temperatures			= (CheckBox) findViewById(R.id.checkbox_temperatures);
			CheckBox checkbox_auto_check			= (CheckBox) findViewById(R.id.checkbox_automated);

            // Monitoring counts as selected when its own box is checked, or when the automated
            // test is checked with a spinner position of 2 or more.
            Boolean monitoringSelected = checkbox_temperatures.isChecked() ||
                    ( checkbox_auto_check.isChecked() && testTypeSpinner.getSelectedItemPosition() >= 2 );

			// In read-only mode only the stress message is shown, and the permission summary is
			// skipped because its view was hidden in onCreate.
			if ( readOnlyMode ) { // read-only: only the stress test message is shown
                if (monitoringSelected) {
                    String msgStress = getString(R.string.stress_test_message);
                    startInfoHeader.setText(msgStress);
                } else
                    startInfoHeader.setText("");
            }
			else {
                showStartMessage(checkbox_network_check.isChecked(),
                        checkbox_audio_check.isChecked(),
                        checkbox_camera_check.isChecked(),
                        checkbox_location_check.isChecked(),
                        checkbox_sensors.isChecked(),
                        monitoringSelected
                );
                showPermissionSummary(checkbox_network_check.isChecked(),
                        checkbox_audio_check.isChecked(),
                        checkbox_camera_check.isChecked(),
                        checkbox_location_check.isChecked()
                );
            }
		}
		catch ( Exception e ) {}
	}

    /** Called when a configuration check box is clicked. Updates the on-screen
     * information to match.
     * @param view    Not used but required by Android interface.
     */
    public void onCheckboxClickedConfig(View view) {
		try {
			refreshStartInfo();
		} catch ( Exception e ) {}
    }

	/** Restores the check box selections from the static variables. */
    public void restoreCheckboxes()
    {
        CheckBox checkbox_device_information;
        checkbox_device_information =  (CheckBox) this.findViewById(R.id.checkbox_device_information);

        checkbox_device_information.setChecked( ScrollingActivityStart.testEnabled[0]);

        CheckBox check_sensors = (CheckBox) this.findViewById(R.id.checkbox_sensors);
        check_sensors.setChecked( ScrollingActivityStart.testEnabled[10]);

		CheckBox check_temperatures = (CheckBox) findViewById(R.id.checkbox_temperatures);
		check_temperatures.setChecked( ScrollingActivityStart.testEnabled[11]);

		CheckBox battery_check = (CheckBox) this.findViewById(R.id.checkbox_battery_check);
        battery_check.setChecked( ScrollingActivityStart.testEnabled[1]);

        CheckBox network_check = (CheckBox) this.findViewById(R.id.checkbox_network_check);
        network_check.setChecked( ScrollingActivityStart.testEnabled[2]);

		// Text is appended to the check box label every time this runs, so calling it again on the
		// same views repeats the suffixes.
		if ( DeviceInfo.hasBluetoothFeature(this) ) network_check.append(", " + getString( R.string.bluetooth ));  // Bluetooth is listed with the network test
		if ( DeviceInfo.hasNfcFeature(this) ) network_check.append(", " + getString( R.string.nfc ));  // NFC is listed with the network test

        CheckBox location_check = (CheckBox) this.findViewById(R.id.checkbox_gps);
        location_check.setChecked( ScrollingActivityStart.testEnabled[6]);

        CheckBox physical_appearance_check = (CheckBox) this.findViewById(R.id.checkbox_physical_appearance);
        physical_appearance_check.setChecked( ScrollingActivityStart.testEnabled[7]);

        CheckBox display_check = (CheckBox) findViewById(R.id.checkbox_display);
        display_check.setChecked( ScrollingActivityStart.testEnabled[4]);

        CheckBox multitouch_check = (CheckBox) findViewById(R.id.checkbox_multitouch);
        multitouch_check.setChecked( ScrollingActivityStart.testEnabled[5]);

        CheckBox audio_check = (CheckBox) this.findViewById(R.id.checkbox_audio);
        audio_check.setChecked( ScrollingActivityStart.testEnabled[3]);

        CheckBox camera_check = (CheckBox) this.findViewById(R.id.checkbox_camera);
        camera_check.setChecked( ScrollingActivityStart.testEnabled[8]);

        CheckBox auto_check = (CheckBox) this.findViewById(R.id.checkbox_automated);
		auto_check.setChecked( ScrollingActivityStart.testEnabled[12]);
    }

    /** Saves the check box selections to the static variables. */
    public void saveCheckboxes()
    {
        CheckBox checkbox_device_information = (CheckBox) findViewById(R.id.checkbox_device_information);
        ScrollingActivityStart.testEnabled[0] = checkbox_device_information.isChecked();

		CheckBox check_sensors = (CheckBox) findViewById(R.id.checkbox_sensors);
		ScrollingActivityStart.testEnabled[10] = check_sensors.isChecked();

		CheckBox check_temperatures = (CheckBox) findViewById(R.id.checkbox_temperatures);
		ScrollingActivityStart.testEnabled[11] = check_temperatures.isChecked();
		// Outside debug builds temperature monitoring is always forced off whatever the hidden
		// check box says; in debug builds the check box value is kept.
		if ( ! ScrollingActivityStart.debugBuild ) ScrollingActivityStart.testEnabled[11] = false;
		else
			ScrollingActivityStart.testEnabled[11] =  check_temperatures.isChecked() ;

		CheckBox battery_checkbox = (CheckBox) findViewById(R.id.checkbox_battery_check);
		ScrollingActivityStart.testEnabled[1] = battery_checkbox.isChecked();
		CheckBox network_checkbox = (CheckBox) findViewById(R.id.checkbox_network_check);
		ScrollingActivityStart.testEnabled[2] = network_checkbox.isChecked();
		CheckBox gps_checkbox = (CheckBox) findViewById(R.id.checkbox_gps);
		ScrollingActivityStart.testEnabled[6] = gps_checkbox.isChecked();
        CheckBox physical_appearance_checkbox = (CheckBox) findViewById(R.id.checkbox_physical_appearance);
        ScrollingActivityStart.testEnabled[7] = physical_appearance_checkbox.isChecked();
        CheckBox display_check = (CheckBox) findViewById(R.id.checkbox_display);
        ScrollingActivityStart.testEnabled[4] = display_check.isChecked();
        CheckBox multitouch_check = (CheckBox) findViewById(R.id.checkbox_multitouch);
        ScrollingActivityStart.testEnabled[5] = multitouch_check.isChecked();
		CheckBox audio_checkbox = (CheckBox) findViewById(R.id.checkbox_audio);
		ScrollingActivityStart.testEnabled[3] = audio_checkbox.isChecked();

		CheckBox camera_checkbox = (CheckBox) findViewById(R.id.checkbox_camera);
		// One camera check box drives both index 8 and index 9, so the two are always equal after
		// saving.
		if ( camera_checkbox.isChecked() )
		{   ScrollingActivityStart.testEnabled[8] = true;
			ScrollingActivityStart.testEnabled[9] = true;
        }
        else
		{   ScrollingActivityStart.testEnabled[8] = false;
            ScrollingActivityStart.testEnabled[9] = false;
        }

        CheckBox automated_test_checkbox = (CheckBox) findViewById(R.id.checkbox_automated);
        // The automated check box switches indexes 12 to 16 as one group; they are always all true
        // or all false after saving.
        if ( automated_test_checkbox.isChecked() )
        {
        	ScrollingActivityStart.testEnabled[12] = true;
        	ScrollingActivityStart.testEnabled[13] = true;
			ScrollingActivityStart.testEnabled[14] = true;
			ScrollingActivityStart.testEnabled[15] = true;
			ScrollingActivityStart.testEnabled[16] = true;
		}
        else
        {
        	ScrollingActivityStart.testEnabled[12] = false;
			ScrollingActivityStart.testEnabled[13] = false;
			ScrollingActivityStart.testEnabled[14] = false;
			ScrollingActivityStart.testEnabled[15] = false;
			ScrollingActivityStart.testEnabled[16] = false;
        }

		// Positions outside 0 to 2, including -1 when nothing is selected, fall back to 1,
		// matching the default used in onCreate.
		ScrollingActivityStart.initialItem = testTypeSpinner.getSelectedItemPosition();
		if ( ScrollingActivityStart.initialItem < 0 || ScrollingActivityStart.initialItem > 2)
			ScrollingActivityStart.initialItem = 1;
    }

	/**
	 * Saves the app settings in the test app variants.
	 */
	public void saveSettingsIfTestApp()
	{
		//noinspection deprecation
		if ( ScrollingActivityStart.isAndTest() ||
				ScrollingActivityStart.isAtestPro() ) {
				AppSettings.saveSettingsAsync(appContext);
		}
	}

	@Override
	public void onBackPressed() {
		saveCheckboxes();
		saveSettingsIfTestApp();
		super.onBackPressed();
	}

	@SuppressLint("CutPasteId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView( R.layout.activity_scrolling_activity_configuration);

		{
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			ScrollingActivityStart.reportBuilder.updateTitle(this, R.string.title_configuration, false);
		}

		activity = this;
		appContext = getApplicationContext();
		permissionRequester = new PermissionRequester();

		readOnlyMode = false;
		Bundle bundle = this.getIntent().getExtras();
		if ( bundle != null ) {
			// A missing "parm1" gives 0, so only the review command switches to read-only mode.
			int command = bundle.getInt("parm1");
			if ( command == ScrollingActivityStart.configParam ) {
				fromResults = true;
				Button btn = (Button)findViewById(R.id.back_button);
				btn.setVisibility(View.VISIBLE);
				btn = (Button)findViewById(R.id.test_button);
				btn.setVisibility(View.GONE);
				TextView t = (TextView)findViewById(R.id.test_usage_info);
				t.setVisibility(View.GONE);
				readOnlyMode = true;
			}
		}


        // The tip and terms setup sit in a try block so a failure there still lets the rest of the
        // screen load.
        try {
            if (ScrollingActivityStart.english && !fromResults)
                if (!RatingPrompt.isLaunchCountAbove(activity, appContext, 1))
                {
                    LinearLayout firstTimeTip = (LinearLayout) findViewById( R.id.first_time_tip_config_group);
                    firstTimeTip.setVisibility(View.VISIBLE);
                }

            if ( ! readOnlyMode ) {
                termsText = (TextView) findViewById(R.id.terms_and_conditions);
                if ( ! RatingPrompt.getTermsConditions(appContext) )
                    termsText.setVisibility(View.VISIBLE);
            }
        } catch ( Exception e ) { }

		Button test_button = (Button)findViewById(R.id.test_button);
		if (DeviceInfo.isPhone(this, appContext)) {
			test_button.setText(R.string.test_phone);
		}

        // Restored before the spinner is set up; label suffixes are appended here.
        restoreCheckboxes(); // set selection from static variables

		testTypeSpinner = (Spinner) findViewById(R.id.test_type_spinner);
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.test_type_array, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? android.R.layout.simple_spinner_dropdown_item : R.layout.dropdown_item_ir);
		// Apply the adapter to the spinner
		testTypeSpinner.setAdapter(adapter);

        // Same range as in saveCheckboxes; an out-of-range saved type shows position 1.
        if (ScrollingActivityStart.initialItem >= 0 && ScrollingActivityStart.initialItem <= 2)
            testTypeSpinner.setSelection(ScrollingActivityStart.initialItem);
        else
            testTypeSpinner.setSelection(1);

		// The listener is added only in debug builds, so in release builds changing the spinner
		// does not refresh the start information.
		if (ScrollingActivityStart.debugBuild) {
			testTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    refreshStartInfo();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}

		if ( ScrollingActivityStart.debugBuild ) {
			LinearLayout duration = (LinearLayout) findViewById(R.id.test_duration);
			duration.setVisibility(View.VISIBLE);
		}

		RadioGroup tempUnit = (RadioGroup) findViewById(R.id.temperature_unit);
		tempUnit.check( ScrollingActivityStart.useCelsius ? R.id.radio_celsius : R.id.radio_fahrenheit );
		tempUnit.setVisibility( View.VISIBLE );

		RadioGroup uiDetail = (RadioGroup) findViewById(R.id.ui_detail_radio);
		uiDetail.check( ScrollingActivityStart.detailed ? R.id.ui_detailed : R.id.ui_summary);

		startInfoHeader = (TextView)findViewById(R.id.start_information_header);
        startInfoHeader.setTextColor(Color.WHITE);

		if ("ja".equals(getString(R.string.lang)))
			startInfoHeader.setTextSize(13);

        //noinspection deprecation
		if ( ! ScrollingActivityStart.isAndInfo() ) {
			// Same rule as monitoringSelected in refreshStartInfo, read from the saved array:
			// index 11 set, or index 12 set with testType 2 or higher.
			boolean testTempMonitoring = ! ScrollingActivityStart.testEnabled[11] && ( !ScrollingActivityStart.testEnabled[12] || ScrollingActivityStart.initialItem < 2 ) ? false : true;

			if ( !readOnlyMode ) {
				showStartMessage(ScrollingActivityStart.testEnabled[2],
						ScrollingActivityStart.testEnabled[3],
						ScrollingActivityStart.testEnabled[8],
						ScrollingActivityStart.testEnabled[6],
						ScrollingActivityStart.testEnabled[10], // sensors
                        testTempMonitoring
                );
				showPermissionSummary(ScrollingActivityStart.testEnabled[2],
						ScrollingActivityStart.testEnabled[3],
						ScrollingActivityStart.testEnabled[8],
						ScrollingActivityStart.testEnabled[6]
				);
			}
			else {
                if ( testTempMonitoring ) {
                    String msgStress = getString(R.string.stress_test_message);
                    startInfoHeader.setText(msgStress);
                }
                else
                    startInfoHeader.setText("");
            }
		}
		else {
			startInfoHeader.setText( "" );
		}

        // Resets the test index so the run started from this screen begins at the first test.
        ScrollingActivityStart.currentTestIndex = 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scrolling_activity_start, menu);
		return true;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		//noinspection deprecation
		if ( ScrollingActivityStart.isAndTest() ||
				ScrollingActivityStart.isAtestPro() ) {
			int id = item.getItemId();
			if (id == R.id.action_about) {
				Intent intent_about = new Intent( ScrollingActivityConfiguration.this, AboutStresstest.class);
				startActivity( intent_about);
				return true;
			}
		}
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onPause() {
		super.onPause();
	}

	/** Function called when a temperature unit radio button is pressed.
	 *
	 * @param view    The radio button that was pressed.
	 */
	public void onRadioButtonClicked(View view) {
		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();

		// Check which radio button was clicked
		switch (view.getId()) {
			case R.id.radio_celsius:
				if (checked)
					ScrollingActivityStart.useCelsius = true;
				break;
			case R.id.radio_fahrenheit:
				if (checked)
					ScrollingActivityStart.useCelsius = false;
				break;
		}
	}

	public void onRadioButtonUIDetailClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.ui_detailed:
                if (checked)
                    ScrollingActivityStart.detailed = true;
                break;
            case R.id.ui_summary:
                if (checked)
                    ScrollingActivityStart.detailed = false;
                break;
        }
    }

	@Override
	public void onResume() {
		super.onResume();

		// Outside debug builds the temperature check box is hidden every time the activity
		// resumes; saveCheckboxes also forces its value off.
		if ( ! ScrollingActivityStart.debugBuild ) {
			CheckBox checkbox = (CheckBox) findViewById(R.id.checkbox_temperatures);
			checkbox.setVisibility(View.GONE);
		}
	}

	/** Function called when terms and conditions item clicked.
	 * @param view  Not used but required by Android interface.
	 */
	@SuppressWarnings("UnusedParameters")
	public void termsAndConditions( View view) {
		Intent scrollingActivityLicense = new Intent( ScrollingActivityConfiguration.this, ScrollingActivityLicense.class);
		startActivity( scrollingActivityLicense );
	}
}
