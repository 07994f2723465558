/*
 * Connects to a bonded Bluetooth printer over an RFCOMM socket and moves bytes to and from it.
 * open() runs four steps in order: it finds the bonded device by MAC address, creates the socket
 * and stops discovery, connects, then fetches both streams, and each failing step records an error
 * code in the shared status and returns false. The device, socket, streams and settings are
 * static, so one connection is shared by every instance. Sends and receives run on SendThread or
 * ReceiveThread under the base class's countTimer, which closes the streams through timeout() if
 * the worker stalls.
 */
package com.obvovan.ptouch.sdk.connection;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import com.obvovan.ptouch.sdk.MessageHandler;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.ptouch.sdk.TimeoutSetting;
import com.obvovan.ptouch.sdk.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class BluetoothConnection extends BaseConnect {

    // Serial Port Profile UUID
    private static final UUID MY_UUID =
            UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    // Maximum number of bytes per write
    private static final int WRITE_SIZE_MAX_DEF = 1000;

    // Connection setting holding the device MAC address
    private static BluetoothConnectionSetting mInterfaceSetting;

    /**
     * Set by getPrinterDevice or openNoMacAddress and read by prepareConnection to build the
     * socket.
     */
    private static BluetoothDevice mPrinterDevice;

    // Input stream from Bluetooth printer
    private static InputStream mInStream;
    // Output stream to bluetooth printer
    private static OutputStream mOutStream;

    // Bluetooth connection object
    private static BluetoothSocket mBluetoothSocket;

    /**
     * Each new instance replaces the static setting, so the MAC address used by open() is the one
     * from whichever connection was constructed last.
     */
    public BluetoothConnection(BluetoothConnectionSetting settings, PrinterStatus status, TimeoutSetting timeOut) {
        super(status, timeOut);
        mInterfaceSetting = settings;
        this.receivedSize = 0;
    }

    @Override
    public boolean open() {
        // Connect flag
        if (mIsConnected) {
            // An open connection is reused as is; the configured device is not compared against
            // it.
            return true;
        }

        // Printer.isCancel() is checked after the lookup and after socket creation, so a cancelled
        // job returns false before connecting.
        if (!getPrinterDevice() || Printer.isCancel()) {
            return false;
        }

        if (!prepareConnection() || Printer.isCancel()) {
            return false;
        }

        if (!startConnection()) {
            return false;
        }

        boolean ret = getStream();

        if (ret) {
            mIsConnected = true;
        }
        return ret;
    }

    /**
     * Runs the same sequence as open() but takes the device directly, skipping the bonded-device
     * lookup and the MAC address in the settings.
     */
    public boolean openNoMacAddress(BluetoothDevice printerDevice) {

        // Connect flag
        if (mIsConnected) {
            return true;
        }

        mPrinterDevice = printerDevice;

        if (!prepareConnection() || Printer.isCancel()) {
            return false;
        }

        if (!startConnection()) {
            return false;
        }

        boolean ret = getStream();

        if (ret) {
            mIsConnected = true;
        }
        return ret;
    }

    @Override
    public boolean close() {
        // In multi mode a live connection is kept open across jobs and close() reports success;
        // cancel() or timeout() clears mIsMulti so that the next close really closes.
        if (mIsMulti && mIsConnected) {
            return true;
        }
        return closeConnection();
    }

    @Override
    public void timeout() {
        // Closes the streams to unblock a stalled worker thread but leaves the socket open, the
        // stream fields non-null and mIsConnected unchanged; a later closeConnection skips the
        // streams because their enabled flags are now false.
        if (mEnabledOutStream) {
            try {
                if (mOutStream != null) {
                    mOutStream.close();
                }
            } catch (IOException e) {
                Log.e("Brother Print SDK", e.getMessage());
            }
            mEnabledOutStream = false;
        }

        if (mEnabledInStream) {
            try {
                if (mInStream != null) {
                    mInStream.close();
                }
            } catch (IOException e) {
                Log.e("Brother Print SDK", e.getMessage());
            }
            mEnabledInStream = false;
        }

        mIsMulti = false;
    }

    @Override
    public String sendReceive(String sCommand, int commandTimeout) {
        return "";
    }

    @Override
    public boolean sendReceive(String sCommand, byte[] readBuffer, int readSize,
                               int recvTimeout) {
        return true;
    }

    @Override
    public boolean send(byte[] sendBuffer, int sendSize, int sendTimeout) {

        if (!mIsConnected) {
            return false;
        }

        // Blocks the caller until the write finishes or stalls; the result is the SendThread's
        // mSucceed, or false on timeout.
        return countTimer(sendTimeout, new SendThread(sendSize, sendBuffer));
    }

    @Override
    public boolean sendAsynchronous(byte[] sendBuffer, int sendSize, int sendTimeout) {

        if (!mIsConnected) {
            return false;
        }

        // Returns true as soon as the timer starts; the caller learns of completion only through
        // isAliveSendAsynchronous, and of write errors through mStatus.errorCode.
        SendThread thread = new SendThread(sendSize, sendBuffer);
        new TimerThread(sendTimeout, thread).start();

        return true;
    }

    @Override
    public boolean receive(byte[] readBuffer, int readSize, int recvTimeout, boolean needsBlocking) {

        // Connect condition confirmation
        if (!mIsConnected) {
            return false;
        }

        // needsBlocking decides whether the read waits for all readSize bytes or returns after the
        // first data arrives.
        return countTimer(recvTimeout, new ReceiveThread(readSize, readBuffer, needsBlocking));
    }

    class SendThread extends ConnectionThread {

        // Data content to be sent to the printer
        private final byte[] sendBuffer;

        // Number of bytes to send
        private int sendSize = 0;

        /**
         * mDoing is set here, before the thread starts, so countTimer's first poll does not
         * mistake a worker that is not yet running for a finished one.
         */
        public SendThread(int size, byte[] buffer) {
            sendSize = size;
            sendBuffer = buffer;
            mDoing = true;
            mSucceed = true;
            mCountReset = false;
        }

        @Override
        public void run() {

            // Printer output stream check
            if (mOutStream == null) {
                mSucceed = false;
                mDoing = false;
                mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
                return;
            }

            mDoing = true;
            mSucceed = true;

            try {

                // Data transmission processing
                int iWriteByte = sendSize;
                int pos = 0;
                Logger.f_d("Brother Print SDK", "iWriteByte = " + iWriteByte);
                // Writes in chunks of WRITE_SIZE_MAX_DEF with a flush after each: 2500 bytes go
                // out as 1000 at 0, 1000 at 1000, then 500 at 2000, while exactly 1000 skips the
                // loop and goes out in one write.
                while (iWriteByte > WRITE_SIZE_MAX_DEF) {
                    // Write in chunks of at most WRITE_SIZE_MAX_DEF bytes
                    mCountReset = true;
                    // Raising mCountReset just before each write restarts countTimer's count, so a
                    // long send times out only when a single chunk stalls.
                    mOutStream.write(sendBuffer, pos, WRITE_SIZE_MAX_DEF);
                    mOutStream.flush();
                    iWriteByte -= WRITE_SIZE_MAX_DEF;

                    pos += WRITE_SIZE_MAX_DEF;
                    Log.e("Brother Print SDK", "iWriteByte = " + iWriteByte + ", pos = " + pos);
                }
                // The final write sends whatever remains after the whole chunks, or zero bytes
                // when sendSize is 0.
                mCountReset = true;
                mOutStream.write(sendBuffer, pos, iWriteByte);
                mOutStream.flush();
                Logger.f_d("Brother Print SDK", "iWriteByte = " + iWriteByte + ", pos = " + pos);

                // Wait a little after sending when the job was canceled
                if (Printer.getResult().errorCode == PrinterInfo.ErrorCode.ERROR_CANCEL) {
                    // The one-second sleep runs while mDoing is still true and after the last
                    // progress mark, so a send timeout under about 1000 ms can expire here.
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            } catch (IOException e) {
                Log.e("Brother Print SDK", "IOException is caught in SendThread. e = " + e.getMessage());
                // Only the first error is kept; a communication error does not replace an earlier
                // code such as ERROR_CANCEL.
                if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                    mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                }
                mSucceed = false;
            }
            System.gc();
            // Cleared last, after mSucceed is final, because countTimer treats mDoing being false
            // as the signal to read the result.
            mDoing = false;
        }

    }

    class ReceiveThread extends ConnectionThread {

        // Data content received from the printer
        final byte[] readBuffer;

        final boolean mIsWait;

        // Number of bytes received from the printer
        int readByte = 0;

        /**
         * readByte holds the requested size, not a count of bytes read so far.
         */
        public ReceiveThread(int size, byte[] buffer, boolean isWait) {
            readByte = size;
            readBuffer = buffer;
            mDoing = true;
            mCountReset = false;
            mIsWait = isWait;
        }

        @Override
        public void run() {

            // Buffer check
            if ((readBuffer == null) || (!(readBuffer.length >= readByte))) {
                mSucceed = false;
                mDoing = false;
                mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
                return;
            }

            if (mInStream == null) {
                mSucceed = false;
                mDoing = false;
                mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
                return;
            }

            mDoing = true;
            mSucceed = true;

            // receivedSize is the outer connection's field; it is reset here and read later
            // through getReceivedSize.
            receivedSize = 0;

            // Read repeatedly until the requested size has been received
            try {
                while (receivedSize < readByte) {

                    mCountReset = true;

                    // Each read asks only for the bytes still missing and appends at receivedSize;
                    // a read returning 0 or -1 adds nothing, and the loop retries.
                    int readCount = mInStream.read(readBuffer, receivedSize, readByte - receivedSize);
                    if (readCount > 0) {
                        receivedSize += readCount;
                    }

                    // Without waiting, any received data is enough
                    if (!mIsWait && (receivedSize != 0)) {
                        // For example, asking for 32 bytes without waiting and getting 8 on the
                        // first read ends here with receivedSize 8 and mSucceed still true.
                        break;
                    }

                    // Abort on any other error
                    if ((mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) ||
                            (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_CANCEL)) {
                        continue;
                    } else {
                        // Another thread may set a status error while this loop runs; any code
                        // other than ERROR_NONE or ERROR_CANCEL ends the read with receivedSize
                        // -1.
                        receivedSize = -1;
                        mSucceed = false;
                        break;
                    }
                }
            } catch (IOException e) {
                Log.e("Brother Print SDK", "IOException is caught in ReceiveThread. e = " + e.getMessage());
                if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                    mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                }
                receivedSize = -1;
                mSucceed = false;
            }

            Logger.i("Brother Print SDK", "receivedSize = " + receivedSize);

            mDoing = false;
        }

    }

    /**
     * Printer connection cancellation
     *
     * @return false:Error true:Success
     */
    private boolean closeConnection() {

        // Each resource is closed in its own try, so a failure on one still lets the others close;
        // any failure makes the result false, and the first error code set is kept.
        boolean result = true;

        Logger.f_d("Brother Print SDK", "closeConnection start");

        MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_SOCKET_CLOSE);

        try {
            if (mEnabledInStream) {
                Logger.f_d("Brother Print SDK", "mInStream close");
                mInStream.close();
                mInStream = null;
                mEnabledInStream = false;
            }
        } catch (IOException e) {
            if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CLOSE_SOCKET_FAILED;
            }
            Log.e("Brother Print SDK", "InputStream is caught in close method.");
            result = false;
        }

        try {
            if (mEnabledOutStream) {
                Logger.f_d("Brother Print SDK", "mOutStream close");
                mOutStream.close();
                mEnabledOutStream = false;
                mOutStream = null;
            }
        } catch (IOException e) {
            if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CLOSE_SOCKET_FAILED;
            }
            Log.e("Brother Print SDK", "OutputStream is caught in close method.");
            result = false;
        }

        try {
            if (mBluetoothSocket != null) {
                Logger.f_d("Brother Print SDK", "mBluetoothSocket close");
                mBluetoothSocket.close();
                mBluetoothSocket = null;
            }
        } catch (IOException e) {
            if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CLOSE_SOCKET_FAILED;
            }
            Log.e("Brother Print SDK", "IOException is caught in close method.");
            result = false;
        }

        // Set connection to non-connection
        mIsConnected = false;

        try {
            // The connection is marked closed even when a close failed. The pause is 3000 ms after
            // any error and closeWaitMSec otherwise, and it runs before MESSAGE_END_SOCKET_CLOSE
            // is sent.
            if (mStatus.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
                Thread.sleep(3000);
            } else {
                Thread.sleep(mTimeout.closeWaitMSec);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_END_SOCKET_CLOSE);

        return result;
    }

    /**
     * Get the target printer object
     *
     * @return false:Error true:Success
     */
    private boolean getPrinterDevice() {

        // Get the BluetoothAdapter of the local device
        BluetoothAdapter bluetoothAdapter = BluetoothConnectionSetting.getBluetoothAdapter();

        // Get bonded device
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

        // If the device is bonded
        if (pairedDevices.size() > 0) {

            // If a MAC address is set
            if (!mInterfaceSetting.macAddress.equalsIgnoreCase("")) {
                //  Search the bonded devices for the printer
                for (BluetoothDevice device : pairedDevices) {

                    //  Get MAC address
                    String strMACAddress = device.getAddress();

                    // If the MAC address matches the selected printer
                    if (strMACAddress.equals(mInterfaceSetting.macAddress)) {
                        // The match is an exact, case-sensitive comparison with the address the
                        // platform reports, so the configured MAC must use the same letter case.
                        mPrinterDevice = device;
                        return true;
                    }

                }
                // Reached when a non-empty MAC matches no bonded device; this overwrites any
                // earlier error code.
                mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;

            } else if (!mInterfaceSetting.macAddress.equalsIgnoreCase("")) {
                for (BluetoothDevice device : pairedDevices) {

                    //  Get MAC address
                    String strMACAddress = device.getAddress();

                    // If the MAC address matches the selected printer
                    if (strMACAddress.equals(mInterfaceSetting.macAddress)) {
                        mPrinterDevice = device;
                        return true;
                    }
                }
            }
        }

        // With no bonded devices, NOT_FOUND is set only if no error was recorded earlier.
        if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
            mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
        }
        return false;
    }

    /**
     * Connection preparation: Socket creation processing
     *
     * @return false:Error true:Success
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    private boolean prepareConnection() {

        // Initialize the instance variable
        mInStream = null;
        // Stream fields and flags are cleared before a new socket is made, so until getStream
        // succeeds no old stream is marked usable.
        mOutStream = null;
        mEnabledInStream = false;
        mEnabledOutStream = false;

        //  Create a Bluetooth socket
        try {
            // These models use an insecure socket
            if ((Printer.getUserPrinterInfo().printerModel == PrinterInfo.Model.PT_P300BT) ||
                    (Printer.getUserPrinterInfo().printerModel == PrinterInfo.Model.PT_P710BT)) {
                // Create an insecure Bluetooth socket
                mBluetoothSocket = mPrinterDevice.createInsecureRfcommSocketToServiceRecord(MY_UUID);
            } else {
                // Create a Bluetooth socket
                mBluetoothSocket = mPrinterDevice.createRfcommSocketToServiceRecord(MY_UUID);
            }
        } catch (IOException e) {
            // Socket creation failure sets ERROR_CREATE_SOCKET_FAILED unconditionally, replacing
            // any earlier code.
            mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CREATE_SOCKET_FAILED;
            Log.e("Brother Print SDK", "IOException is caught in createRfcommSocketToServiceRecord method.");
            return false;
        }

        // Stop discovery before connecting
        BluetoothAdapter bluetoothAdapter = BluetoothConnectionSetting.getBluetoothAdapter();
        bluetoothAdapter.cancelDiscovery();

        return true;
    }

    /**
     * Connect the Bluetooth socket
     *
     * @return false:Error true:Success
     */
    private boolean startConnection() {
        // Sending message (Start connection)
        MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_CONNECT);
        try {
            // connect() blocks until the link is made or fails; MESSAGE_START_CONNECT has already
            // been sent, and on failure no end message follows.
            mBluetoothSocket.connect();
        } catch (IOException e) {
            mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
            Log.e("Brother Print SDK", "IOException is caught in connect method.");
            Log.e("Brother Print SDK", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Get the input and output streams of the socket
     *
     * @return false:Error true:Success
     */
    private boolean getStream() {

        // Wait before getting the streams
        try {
            // Waits connectionWaitMSec after connecting before taking the streams; an interrupt
            // only cuts the wait short and is logged.
            Thread.sleep(mTimeout.connectionWaitMSec);
        } catch (InterruptedException e) {
            Log.e("Brother Print SDK", "IOException is caught in getOutputStream method method.");
        }

        // Get the output stream from Bluetooth socket
        try {
            mOutStream = mBluetoothSocket.getOutputStream();
            mEnabledOutStream = true;
        } catch (IOException e) {
            mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_GET_OUTPUT_STREAM_FAILED;
            Log.e("Brother Print SDK", "IOException is caught in getOutputStream method method.");
            return false;
        }

        // Get the input stream from Bluetooth socket
        try {
            // The output stream is fetched first; if the input stream then fails, the output stays
            // enabled and is closed later by closeConnection.
            mInStream = mBluetoothSocket.getInputStream();
            mEnabledInStream = true;
        } catch (IOException e) {
            mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_GET_INPUT_STREAM_FAILED;
            Log.e("Brother Print SDK", "IOException is caught in getInputStream method method.");
            return false;
        }

        // Sending a message (during connection)
        MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_END_CONNECTED);

        //Returns a connection flag
        mIsConnected = true;
        return true;
    }

    @Override
    public int getReceivedSize() {
        // Returns the count from the most recent ReceiveThread, or -1 after a failed read; with
        // needsBlocking false it may be below the requested size.
        return this.receivedSize;
    }
}
