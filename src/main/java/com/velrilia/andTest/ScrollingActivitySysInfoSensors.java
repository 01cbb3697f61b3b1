package com.velrilia.andTest;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The sensors test, test 10 of the guided walk.
 */
public class ScrollingActivitySysInfoSensors extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		throw new UnsupportedOperationException("not written yet");
	}
}
