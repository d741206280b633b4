package com.yy.pushsvc.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The push SDK's background worker: one thread, so tasks run in the order they were queued.
 */
public class PushThreadPool {
    private static final ExecutorService POOL = Executors.newSingleThreadExecutor();

    public static ExecutorService getPool() {
        return POOL;
    }
}
