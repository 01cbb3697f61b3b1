package com.velrilia.andTest;

/**
 * A storage reading: used and total in GB, percent used. valid starts false and every number
 * starts at zero.
 */
class StorageInfo {

	boolean valid = false;
	double used = 0.0d;
	double total = 0.0d;
	double sum = 0.0d;
	int percent = 0;

}
