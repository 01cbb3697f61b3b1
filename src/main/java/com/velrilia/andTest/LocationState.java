package com.velrilia.andTest;

/**
 * A memory reading: used and total in MB, percent used. When valid is false, the other fields
 * have no meaning.
 */
class LocationState {

    public LocationState() {
    }

    boolean valid = false;
    double used = 0;
    double total = 0;
    double altitude = 0;
    int percent = 0;

}
