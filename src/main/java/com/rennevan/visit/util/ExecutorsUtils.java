/*
 * Runs submitted tasks one at a time, in submission order, on one lazily created background thread
 * shared by all callers.
 */
package com.rennevan.visit.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorsUtils {
    private static ExecutorService mSingleThreadExecutor = null;

    public static synchronized void executeSingleThread(Runnable command) {
        if (mSingleThreadExecutor == null)
            mSingleThreadExecutor = Executors.newSingleThreadExecutor();

        mSingleThreadExecutor.execute(command);
    }
}
