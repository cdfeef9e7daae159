/*
 * Sleeps the calling thread; an interrupt ends the sleep early and is printed, not rethrown.
 */
package com.dorvara.mft.decoder.util.Thread;

public class ThreadUtil {

    public static void sleepTime(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
