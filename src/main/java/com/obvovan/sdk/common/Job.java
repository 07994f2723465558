package com.obvovan.sdk.common;

/**
 * Work sent to a device through IConnector.submit: the connector binds the job to itself, then
 * commits it.
 */
public abstract class Job {

    /**
     * ErrorJob is the general failure. The other error states name a connection or parameter
     * cause.
     */
    public enum JobState {
        SuccessJob,
        ErrorJob,
        ErrorJobConnectionFailure,
        ErrorJobParameterInvalid
    }

    /**
     * Thrown inside a job when the device reports an error; the job's status tells which.
     */
    public static class JobExecuteException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    /**
     * Passes the job's keep-alive notices on to its callback, if it has one.
     */
    public static class ProgressInterpolator {
        /**
         * May be null. Every call checks it, so a job without a callback still runs.
         */
        private final Callback mCallback;

        public ProgressInterpolator(Callback callback) {
            mCallback = callback;
        }

        public void onNotifyProcessAlive() {
            if (mCallback != null) {
                mCallback.onNotifyProcessAlive();
            }
        }
    }

    public abstract boolean bind(IConnector connector);

    public abstract JobState commit();

    public abstract void cancel();
}
