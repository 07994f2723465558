/*
 * Passes send and receive requests to a ConnectInfoInterface link, adding the checks and reply
 * buffers they share. Every I/O method refuses, returning false or -1, unless the shared
 * Printer.getResult().errorCode is ERROR_NONE or ERROR_CANCEL, so one recorded error blocks later
 * binary transfers. The string methods first reset ERROR_COMMUNICATION_ERROR to ERROR_NONE, which
 * lets a string exchange run after a communication failure. Replies are kept in receive_data and
 * receive_string, and timeouts from PrinterInfo are multiplied by 1000.
 */
package com.obvovan.ptouch.sdk;

import android.util.Log;

import com.obvovan.ptouch.sdk.connection.ConnectInfoInterface;

public class ConnectionObserver {
    private ConnectInfoInterface mConnect;
    private PrinterInfo mPrinterInfo;
    /**
     * Replaced only when a call passes a positive size. With a size of 0 or less, the previous
     * buffer is passed to receive, or null if none was ever allocated.
     */
    private byte[] receive_data;
    private String receive_string;

    public ConnectionObserver(ConnectInfoInterface connect, PrinterInfo printerInfo) {
        mConnect = connect;
        mPrinterInfo = printerInfo;
    }

    /**
     * A null data array or link returns false without touching the error code.
     */
    public boolean sendDataToPrinter(int size, byte[] data) {
        if ((data != null) && (mConnect != null)) {
            if ((Printer.getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE) || (Printer.getResult()
                    .errorCode == PrinterInfo.ErrorCode.ERROR_CANCEL)) {
                return mConnect.send(data, size, mPrinterInfo.timeout.sendTimeoutSec * 1000);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean sendAsynchronousDataToPrinter(int size, byte[] data) {
        if ((data != null) && (mConnect != null)) {
            if ((Printer.getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE) || (Printer.getResult()
                    .errorCode == PrinterInfo.ErrorCode.ERROR_CANCEL)) {
                return mConnect
                        .sendAsynchronous(data, size, mPrinterInfo.timeout.sendTimeoutSec * 1000);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Receives only after the send succeeded, so the result covers both steps.
     */
    public boolean sendDataReceiveDataToPrinter(int sendSize, byte[] send_data, int receiveSize) {
        if ((send_data != null) && (mConnect != null)) {
            if ((Printer.getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE) || (Printer.getResult()
                    .errorCode == PrinterInfo.ErrorCode.ERROR_CANCEL)) {
                boolean isSuccess;

                if (receiveSize > 0) {
                    this.receive_data = new byte[receiveSize];
                }

                isSuccess = mConnect
                        .send(send_data, sendSize, mPrinterInfo.timeout.sendTimeoutSec * 1000);
                if (isSuccess) {
                    isSuccess = mConnect.receive(this.receive_data, receiveSize,
                            mPrinterInfo.timeout.receiveTimeoutSec * 1000, true);
                }

                return isSuccess;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the count the link reports after a successful receive. It returns -1 both for a
     * failed receive and for a refused call, so callers cannot tell the two apart.
     */
    public int receiveDataToPrinter(int size, boolean inCommand) {
        if ((mConnect != null) && ((Printer.getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE)
                || (Printer.getResult().errorCode == PrinterInfo.ErrorCode.ERROR_CANCEL))) {
            if (size > 0) {
                this.receive_data = new byte[size];
            }

            if (mConnect.receive(this.receive_data, size,
                    mPrinterInfo.timeout.receiveTimeoutSec * 1000, inCommand)) {
                return mConnect.getReceivedSize();
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Uses sendReceive with no reply buffer and a reply size of 0, under the receive timeout.
     */
    public boolean sendStringToPrinter(String data) {
        if (Printer.getResult().errorCode == PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR) {
            Printer.getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
        }

        if ((mConnect != null) && ((Printer.getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE)
                || (Printer.getResult().errorCode == PrinterInfo.ErrorCode.ERROR_CANCEL))) {
            return mConnect.sendReceive(data, null, 0,
                    mPrinterInfo.timeout.receiveTimeoutSec * 1000);
        } else {
            return false;
        }
    }

    public boolean sendStringReceiveDataToPrinter(String input_data, int receiveSize) {
        boolean isSuccess = false;

        if (Printer.getResult().errorCode == PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR) {
            Printer.getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
        }

        if ((mConnect != null) && ((Printer.getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE)
                || (Printer.getResult().errorCode == PrinterInfo.ErrorCode.ERROR_CANCEL))) {
            if (receiveSize > 0) {
                this.receive_data = new byte[receiveSize];
            }

            isSuccess = mConnect.sendReceive(input_data, receive_data, receiveSize,
                    mPrinterInfo.timeout.receiveTimeoutSec * 1000);
        } else {
            Log.e("Brother Print SDK", "sendStringReceiveDataToPrinter error");
        }

        return isSuccess;
    }

    /**
     * Success means the reply string is not empty. receive_string is set to empty first, then
     * replaced by the reply.
     */
    public boolean sendStringReceiveStringToPrinter(String data) {
        boolean isSuccess = false;

        if (Printer.getResult().errorCode == PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR) {
            Printer.getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
        }

        if ((mConnect != null) && ((Printer.getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE)
                || (Printer.getResult().errorCode == PrinterInfo.ErrorCode.ERROR_CANCEL))) {
            this.receive_string = "";
            this.receive_string = mConnect.sendReceive(data, mPrinterInfo.timeout.receiveTimeoutSec * 1000);
            isSuccess = !(this.receive_string.equals(""));
        }

        return isSuccess;
    }

    /**
     * Converts the id with PrinterInfo.Msg.valueFromID and always returns true.
     */
    public boolean sendMessage(int messageId) {
        MessageHandler.sendMessage(PrinterInfo.Msg.valueFromID(messageId));
        return true;
    }

    /**
     * Also resets receive_string to empty before asking the link.
     */
    public boolean isAliveSendAsynchronous() {
        if ((mConnect != null) && ((Printer.getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE)
                || (Printer.getResult().errorCode == PrinterInfo.ErrorCode.ERROR_CANCEL))) {
            this.receive_string = "";
            return mConnect.isAliveSendAsynchronous();
        } else {
            return false;
        }
    }
}
