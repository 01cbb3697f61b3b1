package com.velrilia.andTest;

/** Represents Wi-Fi state **/
class TestResult
{
	/**
	 * Wi-Fi reading; numbers start at zero.
	 */
	boolean connected = false;
	String name = "";
	String ssid = "";
	String signalText = "";
	int rssi = 0;
	int percent = 0;
	int level = 0;
}
