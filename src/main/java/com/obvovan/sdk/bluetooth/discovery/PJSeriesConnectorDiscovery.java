/*
 * Finds bonded Bluetooth devices as PJSeriesConnectorDescriptor entries. discover does this once;
 * startDiscover does it continuously by running a BluetoothConnectorDiscoveryTask on the shared
 * ThreadPoolManager executor. mDiscovery holds that task: startDiscover starts one only while the
 * field is null, stopDiscover cancels and clears it, and clearDiscover cancels it but leaves it
 * set. Both paths build descriptors through createBluetoothConnectorDescriptor, which subclasses
 * may override.
 */
package com.obvovan.sdk.bluetooth.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorManager;
import com.obvovan.sdk.common.util.ThreadPoolManager;
import com.obvovan.sdk.common.util.Tool;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class PJSeriesConnectorDiscovery extends ConnectorManager {

    protected BluetoothAdapter mAdapter;

    private BluetoothConnectorDiscoveryTask mDiscovery = null;

    public PJSeriesConnectorDiscovery(BluetoothAdapter adapter) throws InvalidParameterException {
        // Rejecting a null or disabled adapter here lets the other methods use mAdapter without
        // checks.
        if (adapter == null || !adapter.isEnabled()) {
            throw new InvalidParameterException();
        }

        mAdapter = adapter;
    }

    public void startDiscover(OnDiscoverConnectorListener listener) {
        // A call made while a task is set is ignored, so the first listener keeps getting the
        // results.
        if (mDiscovery != null) {
            return;
        }

        mDiscovery = new BluetoothConnectorDiscoveryTask(listener);

        ThreadPoolManager.getExecutor().execute(mDiscovery);
    }

    public void stopDiscover() {
        if (mDiscovery == null) {
            return;
        }

        mDiscovery.cancel();
        mDiscovery = null;
    }

    public void clearDiscover() {
        // mDiscovery stays set after this, so a later startDiscover returns without starting a
        // task until stopDiscover clears it.
        if (mDiscovery != null) {
            mDiscovery.cancel();
        }
    }

    public List<ConnectorDescriptor> discover() {
        List<BluetoothDevice> savedBluetoothDevices = new ArrayList<>();
        List<ConnectorDescriptor> descriptors = new ArrayList<>();

        for (BluetoothDevice device : Tool.emptyIfNull(mAdapter.getBondedDevices())) {
            // Skips a device already seen in this snapshot. The descriptor check below also drops
            // a second device with the same address, because descriptors compare by address.
            if (savedBluetoothDevices.contains(device)) {
                continue;
            }

            savedBluetoothDevices.add(device);
            PJSeriesConnectorDescriptor descriptor = createBluetoothConnectorDescriptor(mAdapter, device);
            // The null check lets an overriding createBluetoothConnectorDescriptor reject a
            // device.
            if (descriptor != null && !descriptors.contains(descriptor)) {
                descriptors.add(descriptor);
            }
        }

        return descriptors;
    }

    protected PJSeriesConnectorDescriptor createBluetoothConnectorDescriptor(BluetoothAdapter adapter, BluetoothDevice device) {
        return new PJSeriesConnectorDescriptor(adapter, device);
    }

    class BluetoothConnectorDiscoveryTask implements Runnable {
        private OnDiscoverConnectorListener mListener;
        /**
         * Created fresh in run and kept for the task's whole life, so each device is reported at
         * most once per task, however many polls it survives.
         */
        private List<BluetoothDevice> mFoundDevices;

        /**
         * Volatile so that a cancel made on the caller's thread is seen by the polling thread.
         */
        private volatile boolean mCancel = false;

        public BluetoothConnectorDiscoveryTask(OnDiscoverConnectorListener listener) {
            mListener = listener;
        }

        @Override
        public void run() {
            mFoundDevices = new ArrayList<>();

            while (!mCancel) {
                for (BluetoothDevice device : Tool.emptyIfNull(mAdapter.getBondedDevices())) {
                    if (mFoundDevices.contains(device)) {
                        continue;
                    }

                    // Recorded before the name check, so a device first seen without a name is not
                    // reported on later polls, even if it gains a name.
                    mFoundDevices.add(device);

                    if (device.getName() == null) {
                        continue;
                    }

                    PJSeriesConnectorDescriptor descriptor = createBluetoothConnectorDescriptor(mAdapter, device);
                    if (descriptor != null && mListener != null) {
                        mListener.onDiscover(descriptor);
                    }
                }

                try {
                    // The bonded list is polled once a second. Cancel takes effect after the
                    // current sleep, and an interrupt ends the task as cancel does.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        public void cancel() {
            mCancel = true;
        }
    }
}
