package com.velrilia.andTest;

/**
 * Usage debug text. The Results screen logs debugLog only in non-release builds.
 */
public class UsageTracker
{
	/**
	 * Static, so it lasts as long as the process. It starts as "" and is never set to null here.
	 */
	public static String debugLog = "";
}
