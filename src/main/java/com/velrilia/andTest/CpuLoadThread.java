/*
 * Burns CPU on one thread by repeating an empty counting loop until running is cleared, 100 rounds
 * finish, or more than 200 ms have passed.
 */
package com.velrilia.andTest;

public class CpuLoadThread extends Thread {
    /**
     * volatile, so a false written by CpuLoadManager on another thread is seen by the loop.
     */
    public volatile boolean running = false;

    int index = 0;

    public CpuLoadThread(int index)
    {
        super();
        this.index = index;
    }

    @Override
    public void run()
    {
        long startTime = System.currentTimeMillis();
        int repeatCount = 100;
        try
        {
            // busy loop until stopped, 100 rounds done or 200 ms elapsed
            while (running) {
                if (repeatCount-- <= 0)
                    return;
                for (int sz = 100000, j = 0; j < sz; j++) {
                    int ss = j / 2;
                }
                if (System.currentTimeMillis() - startTime > 200)
                    return;
            }

        }
        catch (Exception err)
        {
        }
    }
}
