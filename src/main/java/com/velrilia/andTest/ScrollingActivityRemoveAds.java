/*
 * Holds one process-wide flag, adsRemoved, which starts false.
 */
package com.velrilia.andTest;

import androidx.appcompat.app.AppCompatActivity;

public class ScrollingActivityRemoveAds extends AppCompatActivity {
	
	public static boolean adsRemoved = false;
	
}
