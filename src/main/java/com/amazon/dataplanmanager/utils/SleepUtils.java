package com.amazon.dataplanmanager.utils;

/**
 * A utility class used for waking up from sleep
 */
public class SleepUtils {
    /**
     * Sleeps for specified time
     *
     * @param timeToSleep
     *        Milliseconds of sleep time
     */
    public static void sleepFor(long timeToSleep) {
        // The deadline is fixed once, so interrupted sleeps resume only for the time that remains.
        // A non-positive argument returns immediately.
        long timeToWakeUp = getAbsoluteTimeFromCurrent(timeToSleep);
        while(timeToSleep > 0) {
            try {
                Thread.sleep(timeToSleep);
            } catch (InterruptedException ex) {
                //Ignore, will recalculate the sleep time and try again.
            }
            timeToSleep = getTimeToCurrent(timeToWakeUp);
        }
    }

    /**
     * Calculate absolute time from now
     *
     * @param timeToWait
     *         Time to wait for absolute time from now
     * @return milliseconds from epoch at which the time specified by timeToWait would have elapsed.
     */
    public static long getAbsoluteTimeFromCurrent(long timeToWait) {
        return System.currentTimeMillis() + timeToWait;
    }

    /**
     * @param timeToWakeUp
     *        Absolute time of awake
     * @return milliseconds from now to absolute time of awake
     */
    public static long getTimeToCurrent(long timeToWakeUp) {
        // The result is negative once the wake-up time has passed.
        return timeToWakeUp - System.currentTimeMillis();
    }
}
