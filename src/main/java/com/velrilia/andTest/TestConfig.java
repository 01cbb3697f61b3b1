package com.velrilia.andTest;

/** Represents test configuration **/
class TestConfig
{
	/**
	 * Defaults: disabled, threshold 0, mode 1, empty name and value.
	 */
	boolean enabled = false;
	float threshold = 0.0f;
	String name = "";
	int mode = 1;
	String value = "";
}
