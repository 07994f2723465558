package com.obvovan.printservice;

import java.util.concurrent.ExecutorService;

/** The print service's name for the SDK's shared thread pool: one pool for both. */
class ThreadPoolManager {

    static ExecutorService getExecutor() {
        return com.obvovan.sdk.common.util.ThreadPoolManager.getExecutor();
    }
}
