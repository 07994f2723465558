/*
 * Holds the state and timing logic shared by printer connections; the connect, multi-job and
 * stream flags are static, so every connection instance in the process sees the same values. A
 * transfer runs on a ConnectionThread that countTimer starts and polls every 100 ms, and the
 * worker's mDoing, mSucceed and mCountReset flags tell the poller when it has finished, whether it
 * worked and when it made progress. On expiry countTimer calls the subclass's timeout(), and
 * TimerThread runs the same wait in the background.
 */
package com.obvovan.ptouch.sdk.connection;

import android.util.Log;

import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.ptouch.sdk.TimeoutSetting;
import com.obvovan.ptouch.sdk.util.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class BaseConnect implements ConnectInfoInterface {

    final PrinterStatus mStatus;

    final TimeoutSetting mTimeout;

    // Connect flag
    static boolean mIsConnected = false;

    /**
     * Bytes read by the most recent receive; the Bluetooth receive thread sets it to -1 when a
     * read fails.
     */
    int receivedSize;

    /**
     * Flag for continuous connections
     */
    static boolean mIsMulti = false;

    /* Set while an asynchronous send is running */
    static boolean mIsTimerThread = false;

    static boolean mEnabledInStream = false;

    static boolean mEnabledOutStream = false;

    BaseConnect(PrinterStatus status, TimeoutSetting timeOut) {
        this.mStatus = status;
        this.mTimeout = timeOut;
    }

    /**
     *  Connection control
     *
     *  @param isConnected   Set connection actual conditions
     */
    public void setIsConnected(boolean isConnected) {
        mIsConnected = isConnected;
    }

    public void cancel() {
        mIsMulti = false;
    }

    /**
     * Get the flag indicating whether to maintain the connection.
     *
     * @return true:Keep，false:Unmaintained
     */
    public boolean getMulti() {
        return mIsMulti;
    }

    public void setMulti(boolean isMulti) {
        mIsMulti = isMulti;
    }

    /**
     * Loads a whole file into an array sized by available(), and the copy loop ends when a store
     * runs past the end and throws. Returns null with ERROR_FILE_NOT_FOUND set if the file cannot
     * be opened, and an empty array for an empty file.
     */
    public byte[] createPrnData(String fileName) {

        byte[] result = null;
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(fileName);
            result = new byte[fis.available()];
            int i = 0;
            // Reads until the buffer is full and the next store fails
            while (true) {
                try {
                    result[i++] = (byte)fis.read();
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_FOUND;
        } catch (IOException e) {
            mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
            e.printStackTrace();
        } finally {
            if(fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    public boolean isAliveSendAsynchronous() {
        return mIsTimerThread;
    }

    public class TimerThread extends Thread {

        int timeout;

        ConnectionThread thread;

        public TimerThread(int timeout, ConnectionThread thread) {
            this.timeout = timeout;
            this.thread = thread;

            // Set in the constructor, so isAliveSendAsynchronous reports true even before start()
            // is called; run() clears it once the wait ends.
            mIsTimerThread = true;
        }

        @Override
        public void run() {
            countTimer(this.timeout, this.thread);
            mIsTimerThread = false;
        }
    }

    boolean countTimer(int timeout, ConnectionThread thread) {

        if (!mIsConnected) {
            return false;
        }

        boolean isTimeout = true;

        int iTimeout = timeout;

        // A negative timeout becomes 200 ms, which is two polls of 100 ms; zero also becomes 200
        // here, but the loop below then treats it as no limit.
        if (iTimeout <= 0) {
            iTimeout = 200;

        }

        final int RETRY_INTERVAL_MSEC = 100;

        thread.start();

        // With a 1000 ms timeout the loop polls 10 times, and i is reset whenever the worker
        // reports progress, so the limit applies to idle time since the last chunk, not to the
        // whole transfer.
        for (int i=0; i < iTimeout / RETRY_INTERVAL_MSEC; i++) {

            // A timeout of zero never expires
            boolean timeoutEveryTime = false;
            if (timeout == 0) {
                timeoutEveryTime = true;
            }

            // Receive size reset processing
            if (thread.mCountReset) {
                thread.mCountReset = false;
                timeoutEveryTime = true;
            }

            if (timeoutEveryTime) {
                i = 0;
            }

            try {
                Thread.sleep(RETRY_INTERVAL_MSEC);
            } catch (InterruptedException e) {
            }

            if (!thread.mDoing) {
                isTimeout = false;
                break;
            }
        }

        // The worker finished in time, so wait for the thread to end so that mSucceed is final,
        // then return it.
        if (!isTimeout) {
            while (thread.isAlive()) {
                try {
                    Thread.sleep(RETRY_INTERVAL_MSEC);
                } catch (InterruptedException e) {
                }
            }

            if (thread.mSucceed) {
                return true;
            }

            Log.e("Brother Print SDK","timeout.");

            return false;
        } else {
            Logger.f_d("Brother Print SDK", "countTimer timeout ");
            // On expiry the subclass closes its streams, and the worker thread is not joined.
            timeout();
            return false;
        }
    }

}
