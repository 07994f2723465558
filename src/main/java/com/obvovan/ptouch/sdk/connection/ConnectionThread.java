package com.obvovan.ptouch.sdk.connection;

/**
 * A send or receive worker watched by BaseConnect.countTimer: mDoing while it works, mSucceed
 * for its result, mCountReset set on each step of progress.
 */
abstract class ConnectionThread extends Thread {
    /**
     * Volatile, since these flags are set by the worker and read from the watching thread.
     */
    volatile boolean mDoing;
    volatile boolean mSucceed;
    volatile boolean mCountReset;
}
