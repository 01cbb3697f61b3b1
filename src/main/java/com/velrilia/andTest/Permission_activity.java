package com.velrilia.andTest;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks for the camera permission before a guided run that holds only the camera test, then starts
 * the walk.
 */
public class Permission_activity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		throw new UnsupportedOperationException("not written yet");
	}
}
