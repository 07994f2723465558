/*
 * Reads and rewrites a printer's Bluetooth SSP and power-save settings over a BaseConnect link.
 * updatePrinterBluetoothSetting drives the flow. It first reads the current values through
 * getBluetoothSettingFromPrinter and, for an MW_145BT only, asks for a version reply. It then
 * builds one command buffer holding the requested values that differ from what was read, plus an
 * auth record when the version check calls for it, and sends that buffer. Failures are recorded in
 * the shared Printer.getResult().errorCode, which later steps check, and progress is reported
 * through MessageHandler start and end messages. Every timeout from PrinterInfo is multiplied by
 * 1000 before use.
 */
package com.obvovan.ptouch.sdk;

import android.util.Log;

import com.obvovan.ptouch.sdk.connection.BaseConnect;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Bluetooth_21 {
    private final BaseConnect mConnect;
    private final PrinterInfo mPrinterInfo;

    public Bluetooth_21(BaseConnect connect, PrinterInfo info) {
        mConnect = connect;
        mPrinterInfo = info;
    }

    /**
     * Maps the older power-save forms onto the newer ones. Any command above ECO_MODE's 0x02 is a
     * PRE_ value or NOCHANGE, so PRE_ECO_MODE (0x05) becomes ECO_MODE and PRE_CONNECTION_MODE
     * (0x03) becomes CONNECTION_MODE. NOCHANGE (0xff) reaches the last branch and stays NOCHANGE,
     * and values 0x00 to 0x02 come back unchanged.
     */
    public static BluetoothPreference.PowerSaveMode convertNewPowerSaveModeCommand(
            BluetoothPreference.PowerSaveMode powerSaveMode) {
        if (BluetoothPreference.PowerSaveMode.ECO_MODE.getCommand() < powerSaveMode.getCommand()) {
            if (powerSaveMode == BluetoothPreference.PowerSaveMode.PRE_CONNECTION_MODE) {
                return BluetoothPreference.PowerSaveMode.CONNECTION_MODE;
            } else if (powerSaveMode == BluetoothPreference.PowerSaveMode.PRE_ECO_MODE) {
                return BluetoothPreference.PowerSaveMode.ECO_MODE;
            } else if (powerSaveMode == BluetoothPreference.PowerSaveMode.PRE_STANDARD_MODE) {
                return BluetoothPreference.PowerSaveMode.STANDARD_MODE;
            } else {
                return BluetoothPreference.PowerSaveMode.NOCHANGE;
            }
        } else {
            return powerSaveMode;
        }
    }

    /**
     * Runs two identical request-and-reply exchanges of one byte each: the first byte is decoded
     * as SSP and the second as the power mode. A field whose exchange fails keeps its NOCHANGE
     * default and the shared error is set, but reading goes on. The method returns null only when
     * the job was cancelled and the first exchange failed, and then no end message is sent.
     */
    BluetoothPreference getBluetoothSettingFromPrinter() {
        boolean isSuccess;
        byte[] stdByteData = new byte[]{};
        byte[] bByteData = new byte[1];
        BluetoothPreference preference = new BluetoothPreference();

        MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_GET_BLUETOOTH_SETTING);

        isSuccess = mConnect.send(new byte[]{}, 7, mPrinterInfo.timeout.sendTimeoutSec * 1000);
        if (isSuccess) {
            isSuccess = mConnect.receive(bByteData, 1, mPrinterInfo.timeout.receiveTimeoutSec * 1000, true);
            mConnect.send(stdByteData, stdByteData.length, mPrinterInfo.timeout.sendTimeoutSec * 1000);
        }

        if (isSuccess) {
            // The byte is sign-extended, so 0xff arrives as -1 and matches no constant, yet getSsp
            // still falls back to NOCHANGE, as it does for any unknown value.
            preference.enableSsp = BluetoothPreference.SSP.getSsp(bByteData[0]);
        } else {
            Printer.getResult().errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
        }

        if (Printer.isCancel() && !isSuccess) {
            return null;
        }

        isSuccess = mConnect.send(new byte[]{}, 7, mPrinterInfo.timeout.sendTimeoutSec * 1000);
        if (isSuccess) {
            isSuccess = mConnect.receive(bByteData, 1, mPrinterInfo.timeout.receiveTimeoutSec * 1000, true);
            mConnect.send(stdByteData, stdByteData.length, mPrinterInfo.timeout.sendTimeoutSec * 1000);
        }
        if (isSuccess) {
            preference.powerMode = BluetoothPreference.PowerSaveMode.getPowerSaveMode(bByteData[0]);
        } else {
            Printer.getResult().errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
        }

        MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_END_GET_BLUETOOTH_SETTING);

        return preference;
    }

    /**
     * Returns true without any I/O when both requested values are NOCHANGE. Otherwise it reads the
     * printer first so that only changed settings are written, and any error code left by those
     * reads returns false.
     */
    boolean updatePrinterBluetoothSetting(BluetoothPreference preference) {
        if ((preference.enableSsp == BluetoothPreference.SSP.NOCHANGE)
                && (preference.powerMode == BluetoothPreference.PowerSaveMode.NOCHANGE)) {
            return true;
        }

        MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_UPDATE_BLUETOOTH_SETTING);

        BluetoothPreference p = getBluetoothSettingFromPrinter();
        boolean isBluetoothAuthChange = needBluetoothAuthChange();
        if (Printer.getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
            return false;
        }

        byte[] byteData = createSettingChangeCommand(preference, p, isBluetoothAuthChange);
        if (byteData == null) {
            return true;
        }

        MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);

        boolean isSuccess = mConnect.send(byteData, byteData.length, mPrinterInfo.timeout.sendTimeoutSec * 1000);

        MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);

        // A failed send returns false only when an error code is already recorded, and that code
        // is then overwritten with ERROR_COMMUNICATION_ERROR.
        if (Printer.getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE && !isSuccess) {
            Printer.getResult().errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
            return false;
        }

        // Blocks the calling thread for 6 seconds on USB and 3 seconds on any other port. An
        // interrupt only prints its stack trace, and the method still returns true.
        try {
            if (mPrinterInfo.port == PrinterInfo.Port.USB) {
                Thread.sleep(6000);
            } else {
                Thread.sleep(3000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_END_UPDATE_BLUETOOTH_SETTING);

        return true;
    }

    /**
     * Models other than MW_145BT return false with no I/O. The 32-byte reply is read without
     * checking whether receive succeeded, then decoded as Shift_JIS. A failed send sets
     * ERROR_COMMUNICATION_ERROR, while a missing charset sets it only if no error is recorded yet,
     * and both cases return false.
     */
    private boolean needBluetoothAuthChange() {
        if (mPrinterInfo.printerModel == PrinterInfo.Model.MW_145BT) {
            boolean isSuccess = mConnect.send(new byte[]{}, 7, mPrinterInfo.timeout.sendTimeoutSec * 1000);
            byte[] bByteData = new byte[32];
            String reData;

            if (!isSuccess) {
                Printer.getResult().errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                return false;
            }

            mConnect.receive(bByteData, 32, mPrinterInfo.timeout.receiveTimeoutSec * 1000, true);

            try {
                reData = new String(bByteData, "Shift_JIS");
            } catch (UnsupportedEncodingException e) {
                Log.e("Brother Print SDK",
                        "UnsupportedEncodingException is caught in ResponseCommand class. "
                                + e.getMessage());
                if (Printer.getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                    Printer.getResult().errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                }
                return false;
            }

            // A response containing version "1.00" needs the auth setting changed.
            if (reData.contains("1.00")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a four-byte header, then one four-byte record per change in the order SSP, auth,
     * power, then a three-byte and a four-byte trailer. A null input sets ERROR_INVALID_PARAMETER
     * and returns null. A list still of size 4 holds only the header, so null then means nothing
     * to send. Example: only SSP changes, giving 4 + 4 + 3 + 4 = 15 bytes.
     */
    private byte[] createSettingChangeCommand(BluetoothPreference newPreference,
            BluetoothPreference oldPreference, boolean isBluetoothAuthChange) {
        if (newPreference == null || oldPreference == null) {
            Printer.getResult().errorCode = PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER;
            return null;
        }

        List<Byte> dataList = new ArrayList<Byte>();
        Byte[] byteData = new Byte[] {0x1b, 0x69, 0x61, 0x01};
        dataList.addAll(Arrays.asList(byteData));

        // SSP enable
        createUpdateEnabledSspCommand(newPreference.enableSsp, oldPreference.enableSsp, dataList);

        if ((mPrinterInfo.printerModel == PrinterInfo.Model.MW_145BT) && isBluetoothAuthChange) {
            createUpdateAuthCommand(newPreference.enableSsp, dataList);
        }

        // Set power save mode
        createUpdatePowerSaveModeCommand(newPreference.powerMode, oldPreference.powerMode, dataList);

        if (dataList.size() <= 4) {
            return null;
        }

        Byte[] end = new Byte[] {0x55, 0x0d, 0x03};
        dataList.addAll(Arrays.asList(end));

        Byte[] update = new Byte[] {0x1b, 0x69, 0x61, (byte) 0xff};
        dataList.addAll(Arrays.asList(update));

        int index = 0;
        byte[] settingChangeByteData = new byte[dataList.size()];
        for (Byte b : dataList) {
            settingChangeByteData[index] = b.byteValue();
            ++index;
        }

        return settingChangeByteData;
    }

    /**
     * Appends a record only for a requested value that differs from the printer's. For example,
     * ENABLE against a printer reporting DISABLE appends ENABLE's 0x30.
     */
    private void createUpdateEnabledSspCommand(BluetoothPreference.SSP sspNewCommand,
            BluetoothPreference.SSP sspOldCommand, List<Byte> dataList) {
        if (!sspNewCommand.equals(BluetoothPreference.SSP.NOCHANGE) && !sspNewCommand.equals(sspOldCommand)) {
            Byte[] data = new Byte[] {0x55, 0x0d, 0x0a, (byte) sspNewCommand.getCommand()};
            dataList.addAll(Arrays.asList(data));
        }
    }

    /**
     * ENABLE writes AUTH_NO_ENC_NO's value and DISABLE writes AUTH_ON_ENC_ON's, while NOCHANGE
     * appends nothing.
     */
    private void createUpdateAuthCommand(BluetoothPreference.SSP sspNewCommand, List<Byte> dataList) {
        if (sspNewCommand.equals(BluetoothPreference.SSP.ENABLE)) {
            Byte[] data = new Byte[] {0x55, 0x0d, 0x09,
                    (byte) BluetoothPreference.AuthMode.AUTH_NO_ENC_NO.getCommand()};
            dataList.addAll(Arrays.asList(data));
        } else if (sspNewCommand.equals(BluetoothPreference.SSP.DISABLE)) {
            Byte[] data = new Byte[] {0x55, 0x0d, 0x09,
                    (byte) BluetoothPreference.AuthMode.AUTH_ON_ENC_ON.getCommand()};
            dataList.addAll(Arrays.asList(data));
        }
    }

    /**
     * Skips NOCHANGE and any value equal to the printer's. When the printer reports a value above
     * 0x02 and the request is 0x02 or below, the request is written in the older numbering by
     * adding 3, unless that already equals the printer's value. Example: printer 0x04 with request
     * STANDARD_MODE 0x01 gives 4, so nothing is added, while printer 0x05 with request 0x00 writes
     * 0x03.
     */
    private void createUpdatePowerSaveModeCommand(BluetoothPreference.PowerSaveMode powerNewCommand,
            BluetoothPreference.PowerSaveMode powerOldCommand, List<Byte> dataList) {
        if (!powerNewCommand.equals(BluetoothPreference.PowerSaveMode.NOCHANGE) && !powerNewCommand
                .equals(powerOldCommand)) {
            if (BluetoothPreference.PowerSaveMode.ECO_MODE.getCommand() < powerOldCommand.getCommand()
                    && BluetoothPreference.PowerSaveMode.ECO_MODE.getCommand() >= powerNewCommand.getCommand()) {
                if ((powerNewCommand.getCommand() + 3) != powerOldCommand.getCommand()) {
                    Byte[] data = new Byte[] {0x55, 0x0d, 0x08, (byte) (
                            powerNewCommand.getCommand() + 3)};
                    dataList.addAll(Arrays.asList(data));
                }
            } else if (!powerNewCommand.equals(powerOldCommand)) {
                Byte[] data = new Byte[] {0x55, 0x0d, 0x08, (byte) powerNewCommand.getCommand()};
                dataList.addAll(Arrays.asList(data));
            }
        }
    }

    class ResponseCommand {
        byte[] resCommand;
        int resSize;

        private ResponseCommand() {}
    }

}
