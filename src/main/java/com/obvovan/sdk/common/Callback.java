package com.obvovan.sdk.common;

/**
 * Told about a job's progress while it runs.
 */
public abstract class Callback {
    public abstract void onUpdateProcessProgress(int progress);

    /**
     * Job.ProgressInterpolator calls this, so it may arrive while the job is still running.
     */
    public abstract void onNotifyProcessAlive();
}
