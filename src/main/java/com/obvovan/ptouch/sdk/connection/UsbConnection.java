package com.obvovan.ptouch.sdk.connection;

import android.annotation.TargetApi;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.obvovan.ptouch.sdk.MessageHandler;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterInfo.Msg;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.ptouch.sdk.TimeoutSetting;
import com.obvovan.ptouch.sdk.util.Logger;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class UsbConnection extends BaseConnect {
    private static UsbConnectionSetting mInterfaceSetting;
    private static final int VENDORID_BROTHER = 0x04F9;

    private static UsbDeviceConnection mConnection = null;
    private static UsbEndpoint mEndPointOut = null;
    private static UsbEndpoint mEndPointIn = null;
    private boolean isTimeout = false;
    public UsbConnection(UsbConnectionSetting usbConnectionSetting, PrinterStatus printerstatus, TimeoutSetting timeoutsetting) {
        super(printerstatus, timeoutsetting);
        // Stored in a static field, so creating a new instance replaces the setting used by all
        // instances.
        mInterfaceSetting = usbConnectionSetting;
        receivedSize = 0;
    }

    /**
     * get brother printer device
     * @param usbManager: UsbManager
     * @return UsbDevice
     */
    public static UsbDevice getUsbDevice(UsbManager usbManager) {
        if (usbManager == null)
            return null;

        // Returns the first device with the vendor ID; with several attached, which one is chosen
        // follows the map's iteration order.
        for (final UsbDevice device : usbManager.getDeviceList().values()) {
            if (isBrotherPrinter(device)) {
                return device;
            }
        }
        return null;
    }

    private static boolean isBrotherPrinter(UsbDevice usbDevice) {
        if (usbDevice == null)
            return false;

        return usbDevice.getVendorId() == VENDORID_BROTHER;
    }


    @Override
    public boolean open() {
        if (mIsConnected == true)
            return true;
        Logger.f_d("Brother Print SDK", "open");

        // set UsbDevice
        mInterfaceSetting.mDevice = getUsbDevice(UsbConnectionSetting.getUsbManager());

        // Device does not exist or printing was cancelled
        if (mInterfaceSetting.mDevice == null || Printer.isCancel() == true) {
            // An error that was set earlier is kept; only the first failure is recorded.
            if (mStatus.errorCode == ErrorCode.ERROR_NONE) {
                mStatus.errorCode = ErrorCode.ERROR_CREATE_SOCKET_FAILED;
                Log.e("Brother Print SDK", "USB open error");
            }
            return false;
        }
        int productId = mInterfaceSetting.mDevice.getProductId();
        Logger.f_d("Brother Print SDK", "getProductId = " + productId);
        // The attached device must have the product ID of the configured model.
        if (productId != mInterfaceSetting.mSpec.mUsdId
                || Printer.isCancel() == true) {
            if (mStatus.errorCode == ErrorCode.ERROR_NONE)
                mStatus.errorCode = ErrorCode.ERROR_NOT_SAME_MODEL;
            return false;
        }

        // Cancel is checked again after setup, so a cancel raised during setup still fails the
        // open.
        if (setDevice() == true && Printer.isCancel() == false) {
            mIsConnected = true;
            isTimeout = false;
            return true;
        } else if (mStatus.errorCode == ErrorCode.ERROR_NONE)
            mStatus.errorCode = ErrorCode.ERROR_CREATE_SOCKET_FAILED;

        return false;
    }

    /**
     * Close the connection from device
     * @return true - Successfully, false -Fail
     */
    @Override
    public boolean close() {
        // In multi mode an open connection is kept, so close does nothing until timeout clears
        // mIsMulti.
        if ((mIsMulti == true)&&(mIsConnected == true))
            return true;

        MessageHandler.sendMessage(Msg.MESSAGE_START_SOCKET_CLOSE);
        if (mConnection != null) {
            mConnection.close();
            mConnection = null;
        }
        MessageHandler.sendMessage(Msg.MESSAGE_END_SOCKET_CLOSE);
        // Flags any running send or receive thread to stop at its next check.
        isTimeout = true;
        mIsConnected = false;
        return true;
    }

    /**
     * Stop communicating
     */
    @Override
    public void timeout() {
        // The connection is closed but the field keeps its reference, so a later setDevice returns
        // early with the closed connection.
        if (mConnection != null)
            mConnection.close();

        isTimeout = true;
        mIsMulti = false;
    }

    /**
     * Send a command to device
     * @param sendBuffer: Buffer of data being sent
     * @param iWriteAllByte: size of data
     * @param timeout: Timeout
     * @return true - Successfully, false -Fail
     */
    @Override
    public boolean send(final byte[] sendBuffer, int iWriteAllByte, int timeout) {

        if (mIsConnected == false)
            return false;

        // Data is sent continuously from the thread in chunks of up to 10000 bytes
        ConnectionThread threadSend = new SendThread(iWriteAllByte, sendBuffer);

        return countTimer(timeout, threadSend);
    }

    @Override
    public boolean sendAsynchronous(final byte[] sendBuffer, int iWriteAllByte, int timeout) {
        if (mIsConnected == false)
            return false;

        ConnectionThread threadSend = new SendThread(iWriteAllByte, sendBuffer);
        // Returns at once; the result of the transfer is not reported back to the caller.
        TimerThread timerThread = new TimerThread(timeout, threadSend);
        timerThread.start();
        return true;
    }
    @Override
    public boolean sendReceive(String command, byte[] readBuffer, int readSize, int timeout) {
    	return true;
    }

    @Override
    public boolean receive(byte[] readBuff, int readSize, int timeout, boolean isWait) {

    	if (mIsConnected == false)
            return false;

        // Data is received continuously from the thread, one endpoint packet at a time
        ConnectionThread threadRecv = new ReceiveThread(readSize, readBuff, isWait);


        return countTimer(timeout, threadRecv);
    }

    /**
     * Setup connect with the printer through USBManager
     * @return true - Successfully, false -Fail
     */
    private boolean setDevice() {
        // An existing connection is reused. The connection and endpoints are static, so every
        // instance shares them.
        if (mConnection != null)
            return true;
        MessageHandler.sendMessage(Msg.MESSAGE_START_CONNECT);

        UsbInterface usbinterface;
        mConnection = null;
        mEndPointOut = null;
        mEndPointIn = null;

        if (mInterfaceSetting.mDevice == null)
            return false;
        if (UsbConnectionSetting.getUsbManager() == null)
            return false;
        if (mInterfaceSetting.mDevice.getInterfaceCount() == 0)
            return false;
        // Only the first interface is used; the last bulk endpoint found in each direction is
        // kept.
        usbinterface = mInterfaceSetting.mDevice.getInterface(0);
        for (int i = 0; i < usbinterface.getEndpointCount(); i++) {
            UsbEndpoint usbendpoint = usbinterface.getEndpoint(i);
            if (usbendpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (usbendpoint.getDirection() == UsbConstants.USB_DIR_OUT)
                    mEndPointOut = usbendpoint;
                else
                    mEndPointIn = usbendpoint;
            }
        }

        if (mInterfaceSetting == null ||
                UsbConnectionSetting.getUsbManager() == null)
            return false;

        mConnection = UsbConnectionSetting.getUsbManager().openDevice(
                mInterfaceSetting.mDevice);

        // A failed open or claim goes through close so the half-opened connection is released and
        // the state is reset.
        if (mConnection == null || mConnection.claimInterface(usbinterface, true) == false ) {
            close();
            return false;
        }

        MessageHandler.sendMessage(Msg.MESSAGE_END_CONNECTED);
        return true;
    }


    class ReceiveThread extends ConnectionThread {

        final byte[] readBuff;
        final boolean mIsWait;
        int readSize = 0;

        /**
         * Thread receive data from the device
         * @param readSize: size of data
         * @param readBuff: Buffer for the received data
         */
        public ReceiveThread(int readSize, byte[] readBuff, boolean isWait) {
            this.readSize = readSize;
            this.readBuff = readBuff;
            mDoing = true;
            mCountReset = false;
            mIsWait = isWait;

            mSucceed = true;
        }

        @Override
        public void run() {
            // readBuff must be able to hold readSize bytes.
            if (readBuff == null
                    || readBuff.length < readSize
                    || mConnection == null) {
                mStatus.errorCode = ErrorCode.ERROR_INTERNAL_ERROR;
                mSucceed = false;
                mDoing = false;
                Logger.f_d("Brother Print SDK", "ReceiveThread readBuff.length " + (readBuff == null ? "null" : String.valueOf(readBuff.length)) +",readSize = " + readSize);
                return;
            }
            final int TIMEOUT_STRUCTURE = 10000;
            int iReadByte = 0;
            // Depends on setDevice having found a bulk IN endpoint; mEndPointIn stays null when
            // none exists.
            byte[] iReceiveBuffer = new byte[mEndPointIn.getMaxPacketSize()];
            int index;
            receivedSize = 0;

            while (true) {
                // When waiting, stop once the full amount has arrived; otherwise keep reading
                // until the device goes quiet.
                if (receivedSize >= readSize && mIsWait == true )
                    break;

                // Each read asks for one full endpoint packet, even when fewer bytes are still
                // wanted. Bytes past readSize are dropped by the copy loop below, but receivedSize
                // still counts them.
                long readStart = System.currentTimeMillis();
                iReadByte = mConnection.bulkTransfer(mEndPointIn, iReceiveBuffer,
                        iReceiveBuffer.length, TIMEOUT_STRUCTURE);

                Logger.f_d("SDK", "receivedSize=" + receivedSize + "iReadByte=" + iReadByte + ",readSize=" + readSize + "readBuff[0]" + readBuff[0]);

                if (iReadByte > 0) {
                	mCountReset = true;
                	
                    for (index = 0; index < iReadByte; index++) {
                    	
                        // Keeps readBuff within readSize. Example: with readSize 32, receivedSize
                        // 0 and a 64-byte packet, only 32 bytes are stored while receivedSize
                        // becomes 64.
                        if ((receivedSize + index) >= readSize)
                            break;
                        readBuff[receivedSize + index] = iReceiveBuffer[index];
                    }
                    receivedSize += iReadByte;
                }

                // if data is received in the same size of readSize, this function will end
                // successfully
                if (receivedSize == readSize) {
                    mSucceed = true;
                    break;
                }

                // A negative result that took the whole read timeout only means no data arrived;
                // one that comes back sooner is a failed transfer.
                if (iReadByte < 0 && System.currentTimeMillis() - readStart < TIMEOUT_STRUCTURE) {
                    if (mStatus.errorCode == ErrorCode.ERROR_NONE)
                        mStatus.errorCode = ErrorCode.ERROR_COMMUNICATION_ERROR;
                    mSucceed = false;
                    Logger.f_d("Brother Print SDK", "iReadByte < 0");
                    break;
                }

                // if data can not receive from printer, this function will end with fail result
                if (isTimeout == true) {
                    Logger.f_d("Brother Print SDK", "isTimeout");
                    mSucceed = false;
                    return;
                }

                // Without waiting, the first empty or timed-out read after some data has arrived
                // counts as the end of the reply.
                if ((mIsWait == false) && (receivedSize != 0)&&(iReadByte <= 0)){
                    mSucceed = true;
                    break;
                }

                /* Keep receiving while there is no error or the error is a cancel;
                 * any other error ends this function with a fail result.
                 */
                if ((mStatus.errorCode == ErrorCode.ERROR_NONE)
                        || (mStatus.errorCode == ErrorCode.ERROR_CANCEL)) {

                } else {
                    Logger.f_d("Brother Print SDK", "ReceiveThread mStatus.errorCode " + mStatus.errorCode);
                    // A value of -1 tells callers of getReceivedSize that the receive ended on an
                    // error other than cancel.
                    receivedSize = -1;
                    mSucceed = false;
                    break;
                }
            }
            mDoing = false;
        }

    }

    @Override
    public int getReceivedSize() {
        return receivedSize;
    }

    @Override
    public String sendReceive(String command, int timeout) {
        return "";
    }

    class SendThread extends ConnectionThread {
        private final byte[] sendBuffer;
        private int iWriteAllByte = 0;

        /**
         * Thread send data to device
         * @param writeSize: size of data
         * @param writeBuff: Buffer of data being sent.
         */

        public SendThread(int writeSize, byte[] writeBuff) {
            this.sendBuffer = writeBuff;
            mDoing = true;
            mSucceed = true;
            mCountReset = false;

            iWriteAllByte = writeSize;
        }

        @Override
        public void run() {
            int MAX_PACKET_SIZE = 10000;
            int iWriteByte = 0;
            int offset = 0;

            if (mConnection == null) {
                mStatus.errorCode = ErrorCode.ERROR_INTERNAL_ERROR;
                mSucceed = false;
                mDoing = false;
                return;
            }

            byte[] iSentBuffer = new byte[MAX_PACKET_SIZE];
            Logger.e("Brother Print SDK", "SendThread start iWriteAllByte = " + iWriteAllByte);
            // send command to device
            // while the data left to send is larger than MAX_PACKET_SIZE bytes
            while (iWriteAllByte > MAX_PACKET_SIZE) {
                // Copies a full 10000-byte chunk at the current offset; the loop runs only while
                // more than 10000 bytes remain, so the copy never reads past iWriteAllByte.
                System.arraycopy(sendBuffer, offset, iSentBuffer, 0, iSentBuffer.length);
                mCountReset = true;
                // A short write advances offset by only what the device accepted, so the next
                // chunk starts where the last one stopped. Example: 25000 bytes with full writes
                // go as 10000, 10000, then 5000 in the final transfer.
                iWriteByte = mConnection.bulkTransfer(mEndPointOut, iSentBuffer,
                        MAX_PACKET_SIZE, 60000);
                if (iWriteByte >= 0) {
                    iWriteAllByte -= iWriteByte;
                    offset += iWriteByte;
                } else {
                    Logger.e("Brother Print SDK", "error iWriteByte = " + iWriteByte);

                    if (mStatus.errorCode == ErrorCode.ERROR_NONE)
                        mStatus.errorCode = ErrorCode.ERROR_COMMUNICATION_ERROR;
                }
                if (isTimeout == true) {
                    mSucceed = false;
                    mDoing = false;
                    Logger.e("Brother Print SDK", "isTimeout");
                    return;
                }
                // A negative result leaves offset unchanged and sets the error code, so this break
                // stops the same chunk from being retried forever.
                if (mStatus.errorCode != ErrorCode.ERROR_NONE)
                    break;

                Logger.e("Brother Print SDK", "iWriteByte = " + iWriteByte);
            }

            // Cancel is handled like no error here, so the last chunk is still sent after a cancel
            // has been requested; a cancel that stopped the loop above with more left sends no more.
            if ((mStatus.errorCode == ErrorCode.ERROR_NONE
                    || (mStatus.errorCode == ErrorCode.ERROR_CANCEL)) && iWriteAllByte <= MAX_PACKET_SIZE) {
                mCountReset = true;

                // Send the remaining data, which is at most MAX_PACKET_SIZE bytes
                System.arraycopy(sendBuffer, offset, iSentBuffer, 0, iWriteAllByte);
                iWriteByte = mConnection.bulkTransfer(mEndPointOut, iSentBuffer,
                        iWriteAllByte, 60000);
                // Any shortfall in the final chunk is reported as a communication error, because
                // nothing after this transfer retries it.
                if (iWriteByte != iWriteAllByte) {
                    Logger.e("Brother Print SDK", "iWriteByte != iWriteAllByte");

                    if (mStatus.errorCode == ErrorCode.ERROR_NONE)
                        mStatus.errorCode = ErrorCode.ERROR_COMMUNICATION_ERROR;
                }
                mDoing = true;
                if (mStatus.errorCode == ErrorCode.ERROR_NONE
                        || (mStatus.errorCode == ErrorCode.ERROR_CANCEL))
                    mSucceed = true;
                else
                    mSucceed = false;
                mDoing = false;
            } else {
                Logger.e("Brother Print SDK", "mStatus.errorCode = " + mStatus.errorCode);
                mSucceed = false;
                mDoing = false;
            }
        }
    }
}
