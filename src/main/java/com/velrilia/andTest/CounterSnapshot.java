package com.velrilia.andTest;

/**
 * A count with start and end times. All start at 0, which means not yet set.
 */
class CounterSnapshot {
    int count = 0;
    long startTime = 0;
    long endTime = 0;
}
