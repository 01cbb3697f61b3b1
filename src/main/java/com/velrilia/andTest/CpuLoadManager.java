/*
 * Starts short-lived CpuLoadThread workers, one per core minus a reserve, and later flags them to
 * stop. The thread array, the count and the started flag are static and nothing here resets
 * started, so only the first startThreads call in a process creates threads, and stopThreads acts
 * on those.
 */
package com.velrilia.andTest;

import android.os.Build;

class CpuLoadManager {
    private static CpuLoadThread[] threads = null;
    private static int threadCount = 0;
    private static boolean started = false;

    public void stopThreads() {
        try {
            // The array is sized to the full core count but only the first threadCount slots are
            // filled, hence the null check.
            for (int i = 0; i < threadCount; i++) {
                if (threads[i] == null)
                    continue;
                threads[i].running = false;
            }
        } catch (Exception err) {
        }
    }

    /** Starts CPU load threads, leaving some cores free **/
    public void startThreads(boolean allCores) {
        try {
            if (started)
                return;

            started = true;
            threadCount = DeviceInfo.getCoreCount();
            threads = new CpuLoadThread[threadCount];

            //leave some cores free
            if (ScrollingActivityStart.debugBuild || ScrollingActivityStart.isAndInfo())
            {
                // With 8 cores the reserve leaves 7 threads (allCores) or 6 here. On the other
                // branch it leaves 7 on API 23 and above or 6 below when allCores is set,
                // otherwise 5. With few cores the count can reach zero or less, and then the loop
                // starts no threads.
                if (allCores)
                    threadCount--;
                else
                    threadCount -= 2;
            } else {
                if (allCores) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                        threadCount -= 2;
                    else
                        threadCount--;
                } else
                    threadCount -= 3;
            }

            for (int i = 0; i < threadCount; i++) {
                threads[i] = new CpuLoadThread(i);
                threads[i].running = true;
                threads[i].start();
            }
        } catch (Exception err) {
        }
    }
}
