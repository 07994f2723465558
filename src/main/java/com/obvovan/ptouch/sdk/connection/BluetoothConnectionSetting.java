package com.obvovan.ptouch.sdk.connection;

import android.bluetooth.BluetoothAdapter;

/**
 * Bluetooth link settings: the printer's MAC address, and the adapter set through
 * Printer.setBluetooth.
 */
public class BluetoothConnectionSetting {

    /**
     * Static, so one adapter is shared by every Bluetooth setting. It is null until it is set.
     */
    private static BluetoothAdapter mBluetoothAdapter;

    public String macAddress = "";

    public static void setBluetoothAdapter(BluetoothAdapter bluetoothAdapter) {
        mBluetoothAdapter = bluetoothAdapter;
    }

    public static BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }
}
