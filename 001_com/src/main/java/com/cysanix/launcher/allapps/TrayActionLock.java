/*
 * Holds one process-wide semaphore with a single permit. tryAcquire does not block and returns
 * false while the permit is taken, and AppsTrayLayout drops clicks in that case. Every successful
 * acquire has to be matched by release.
 */
package com.cysanix.launcher.allapps;

import java.util.concurrent.Semaphore;

public class TrayActionLock {
    private static TrayActionLock instance = new TrayActionLock();

    private TrayActionLock() {
        this.semaphore = new Semaphore(1);
    }

    private Semaphore semaphore;

    public static TrayActionLock getInstance() {
        return instance;
    }

    public boolean tryAcquire() {
        return semaphore.tryAcquire(1);
    }

    public void acquire() {
        semaphore.acquireUninterruptibly();
    }

    public void release() {
        semaphore.release();
    }
}
