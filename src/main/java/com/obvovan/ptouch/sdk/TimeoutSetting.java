package com.obvovan.ptouch.sdk;

/**
 * Timeouts of one PrinterInfo. Send and receive timeouts count time without progress, so a long
 * print still finishes; the whole-process watchdog is off unless processTimeoutSec is above 0.
 */
public class TimeoutSetting {
    public int sendTimeoutSec = 90;
    public int receiveTimeoutSec = 180;
    public int processTimeoutSec = -1;
    public int closeWaitMSec = 500;
    public int connectionWaitMSec = 500;
    public int closeWaitDisusingStatusCheckSec = 3;
}
