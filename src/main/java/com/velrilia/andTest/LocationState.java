package com.velrilia.andTest;

/**
 * A location fix. When valid is false, the other fields have no meaning.
 */
class LocationState {

    public LocationState() {
    }

    boolean valid = false;
    double latitude = 0;
    double longitude = 0;
    double altitude = 0;
    int accuracy = 0;

}
