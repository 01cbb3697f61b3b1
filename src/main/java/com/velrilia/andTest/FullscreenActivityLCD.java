package com.velrilia.andTest;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The full-screen display (LCD) test, test 4 of the guided walk.
 */
public class FullscreenActivityLCD extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		throw new UnsupportedOperationException("not written yet");
	}
}
