package com.velrilia.andTest;

/** Represents a test (benchmark) result **/
class TestResult
{
	/**
	 * Result holder filled by a benchmark; counts start at zero.
	 */
	boolean enabled = false;
	String title;
	String unit = "";
	String details = "";
	int count = 0;
	int warnings = 0;
	int errors = 0;
}
