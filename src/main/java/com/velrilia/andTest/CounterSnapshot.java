package com.velrilia.andTest;

/**
 * One /proc/stat CPU line as DeviceInfo.readCpuSnapshots reads it: startTime the busy jiffies,
 * endTime the total jiffies, count the number of counters read. All start at 0, which means not
 * yet set.
 */
class CounterSnapshot {
    int count = 0;
    long startTime = 0;
    long endTime = 0;
}
