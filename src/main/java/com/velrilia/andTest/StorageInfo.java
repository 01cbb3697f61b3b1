package com.velrilia.andTest;

/**
 * Holder for summary statistics. valid starts false and every number starts at zero.
 */
class StorageInfo {

	boolean valid = false;
	double mean = 0.0d;
	double variance = 0.0d;
	double sum = 0.0d;
	int count = 0;

}
