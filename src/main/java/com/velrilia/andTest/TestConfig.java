package com.velrilia.andTest;

import android.os.BatteryManager;

/** Represents battery state **/
class TestConfig
{
	/**
	 * Defaults: not valid, level 0, healthCode 1 (health unknown), empty status and health.
	 */
	boolean valid = false;
	float level = 0.0f;
	String status = "";
	int healthCode = BatteryManager.BATTERY_HEALTH_UNKNOWN;
	String health = "";
}
