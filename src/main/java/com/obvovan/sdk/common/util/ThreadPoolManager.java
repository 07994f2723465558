package com.obvovan.sdk.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's shared pool. It grows as needed, since discovery tasks poll until they are cancelled.
 */
public class ThreadPoolManager {
    /**
     * Never shut down here. Idle cached threads end on their own after a while.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
