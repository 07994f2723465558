package com.obvovan.printservice;

/**
 * Carries the lock object of a print handler, so that Utility synchronizes on the same object as
 * the handler that owns the discovery session.
 */
class LockClass {

    final Object lock;

    LockClass(Object lock) {
        this.lock = lock;
    }
}
