/*
 * Finds bonded Bluetooth devices as QLSeriesConnectorDescriptor entries. discover does this once;
 * startDiscover does it repeatedly by running a BluetoothConnectorDiscoveryTask on an executor
 * that belongs to this instance. startDiscover starts a task only while mDiscovery is null,
 * stopDiscover cancels and clears it, and clearDiscover cancels it and then shuts the executor
 * down for good.
 */
package com.obvovan.sdk.bluetooth.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorManager;
import com.obvovan.sdk.common.util.Tool;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class QLSeriesConnectorDiscovery extends ConnectorManager {
	
	/**
	 * Milliseconds that clearDiscover waits for the executor to finish before forcing it to stop.
	 */
	private static final int EXECUTOR_AWAIT_TIME = 1000;

    private BluetoothAdapter mAdapter;
    private ExecutorService mExecutor;

    private BluetoothConnectorDiscoveryTask mDiscovery = null;

    public QLSeriesConnectorDiscovery(BluetoothAdapter adapter) throws InvalidParameterException {
        if (adapter == null || !adapter.isEnabled()) {
            throw new InvalidParameterException();
        }

        mAdapter = adapter;
        // One thread per instance, so at most one task runs at a time; the thread ends only when
        // clearDiscover shuts the executor down.
        mExecutor = Executors.newSingleThreadExecutor();
    }

    public void startDiscover(OnDiscoverConnectorListener listener) {
        if (mDiscovery != null) {
            return;
        }

        mDiscovery = new BluetoothConnectorDiscoveryTask(listener);
        mExecutor.execute(mDiscovery);
    }

    public void stopDiscover() {
        if (mDiscovery == null) {
            return;
        }

        mDiscovery.cancel();
        mDiscovery = null;
    }

    public void clearDiscover() {
        if (mDiscovery != null) {
            mDiscovery.cancel();
        }

        // After shutdown this executor takes no new tasks, so this instance cannot start discovery
        // again.
        mExecutor.shutdown();
        try {
            if (!mExecutor.awaitTermination(EXECUTOR_AWAIT_TIME, TimeUnit.MILLISECONDS)) {
                // If the task is still running after 1000 ms, shutdownNow interrupts it; the
                // cancel flag set above is what makes its loop exit.
                mExecutor.shutdownNow();
            }
        } catch (Exception e) {
            mExecutor.shutdownNow();
        }
    }

    public List<ConnectorDescriptor> discover() {
        List<ConnectorDescriptor> descriptors = new ArrayList<>();

        for (BluetoothDevice device : Tool.emptyIfNull(mAdapter.getBondedDevices())) {
            QLSeriesConnectorDescriptor descriptor = createBluetoothConnectorDescriptor(device);
            // Devices with the same address collapse into one entry; unlike in the task, devices
            // without a name are kept here.
            if (!descriptors.contains(descriptor)) {
                descriptors.add(descriptor);
            }
        }

        return descriptors;
    }

    private QLSeriesConnectorDescriptor createBluetoothConnectorDescriptor(BluetoothDevice device) {
        return new QLSeriesConnectorDescriptor(device);
    }

    class BluetoothConnectorDiscoveryTask implements Runnable {
        private OnDiscoverConnectorListener mListener;

        private volatile boolean mCancel = false;

        BluetoothConnectorDiscoveryTask(OnDiscoverConnectorListener listener) {
            mListener = listener;
        }

        @Override
        public void run() {
            // Each pass reports every named bonded device again, so the listener hears the same
            // device about once a second until cancel.
            while (!mCancel) {

                for (BluetoothDevice device : Tool.emptyIfNull(mAdapter.getBondedDevices())) {
                    if (device.getName() == null) {
                        continue;
                    }

                    QLSeriesConnectorDescriptor descriptor = createBluetoothConnectorDescriptor(device);
                    if (mListener != null) {
                        mListener.onDiscover(descriptor);
                    }
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt is only logged and polling goes on; the loop ends only once
                    // mCancel is set.
                    e.printStackTrace();
                }
            }
        }

        public void cancel() {
            mCancel = true;
        }
    }
}
