package com.velrilia.andTest;

/**
 * One /proc/stat CPU line as DeviceInfo.readCpuSnapshots reads it: busy the busy jiffies,
 * total the total jiffies, count the number of counters read. All start at 0, which means not
 * yet set.
 */
class CounterSnapshot {
    int count = 0;
    long busy = 0;
    long total = 0;
}
