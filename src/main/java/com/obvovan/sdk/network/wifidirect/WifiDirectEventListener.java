/*
 * Drives one Wi-Fi Direct connection attempt. A 90 s timeout is posted on construction; peer
 * events either cancel it and request connection info, or report failure. Connection info starts a
 * WifiDirectCreateConnectorTask on the shared thread pool. The failure paths cancel the pending
 * connect through the control object and clear mListener after notifying it, so failure is
 * reported at most once from here. In reconnection mode the listener is told connected with a null
 * connector, and no connector is built.
 */
package com.obvovan.sdk.network.wifidirect;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Handler;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.util.ThreadPoolManager;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class WifiDirectEventListener
        implements WifiP2pManager.ConnectionInfoListener, WifiDirectInterface.IPeerEventListener {

    /**
     * Milliseconds after which connectFailedEvent cancels the connect and reports failure, unless
     * a peer event or cancelTimer removed it first.
     */
    private static final int CONNECTION_WAIT_TIME = 90000;

    private Context                    mContext = null;
    private Handler                    mHandler = null;
    private WifiDirectControl          mControl = null;
    private WifiDirectInterface.OnDeviceConnectionListener mListener = null;
    private WifiDirectCreateConnectorTask  mCreateConnectorTask = null;

    private WifiDirectDeviceInfo mWifiDirectInfo = null;

    private boolean               mForPrinter   = false;
    /**
     * Bit mask handed to the connector task; the seven-argument constructor leaves the default 31.
     */
    private int                   mMibToGet     = 31;
    private boolean               mReconnection = false;
    private ConnectorDescriptor.Function mFunction = null;

    public WifiDirectEventListener(Context context, Handler handler, WifiDirectControl control,
                                   WifiDirectDeviceInfo wifiDirectInfo, boolean forPrinter, boolean reconnection,
                                   int mibToGet, WifiDirectInterface.OnDeviceConnectionListener listener)
    {
        mContext    = context;
        mHandler    = handler;
        mControl    = control;
        mListener = listener;
        mWifiDirectInfo    = wifiDirectInfo;
        mForPrinter = forPrinter;
        mReconnection = reconnection;
        mMibToGet = mibToGet;
        // The timeout starts at construction, not when a connect request is made.
        mHandler.postDelayed(connectFailedEvent, CONNECTION_WAIT_TIME);
    }

    public WifiDirectEventListener(Context context, Handler handler, WifiDirectControl control,
                                   WifiDirectDeviceInfo wifiDirectInfo, boolean forPrinter, boolean reconnection,
                                   WifiDirectInterface.OnDeviceConnectionListener listener) {
        mContext    = context;
        mHandler    = handler;
        mControl    = control;
        mListener = listener;
        mWifiDirectInfo    = wifiDirectInfo;
        mForPrinter = forPrinter;
        mReconnection = reconnection;
        mHandler.postDelayed(connectFailedEvent, CONNECTION_WAIT_TIME);
    }

    public void setFunction(ConnectorDescriptor.Function function) {
        mFunction = function;
    }

    private void forFindbugs() {
        // keeps mForPrinter referenced for static analysis
        boolean forPrinter = mForPrinter;
    }

    /**
     * Removes the pending timeout, after which the timer reports nothing.
     */
    public void cancelTimer() {
        mHandler.removeCallbacks(connectFailedEvent);
    }

    @Override
    public void onPeerEventNotified(WifiDirectPeerEvent event) {
        // Success cancels the timeout first; the result then depends on onConnectionInfoAvailable
        // and the connector task.
        if (event == WifiDirectPeerEvent.CONNECTION_SUCCESSED) {
            mHandler.removeCallbacks(connectFailedEvent);
            mControl.requestConnectionInfo(this);
        } else if (event == WifiDirectPeerEvent.CONNECTION_FAILED) {
            mHandler.removeCallbacks(connectFailedEvent);
            // cancel connection
            mControl.cancelConnect(null);
            // The failure is posted to the Handler and reported only if no earlier failure has
            // cleared mListener.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onConnectionFailure();
                        mListener = null;
                    }
                }
            });
        }
    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        // The info is stored on the control object before either branch uses it.
        mControl.setP2pInfo(info);

        if (mReconnection) {
            // Called directly on the delivering thread with a null connector.
            mListener.onDeviceConnected(null);
        } else {
            // The task is created once and reused for later connection info, keeping the mListener
            // value captured at creation. Because the task clears its own listener after its first
            // report, a reused task posts nothing further.
            if (mCreateConnectorTask == null) {
                mCreateConnectorTask = new WifiDirectCreateConnectorTask(mContext, mHandler, mWifiDirectInfo, info, mMibToGet, mListener);
            } else {
                mCreateConnectorTask.setWifiDirectInfo(mWifiDirectInfo);
                mCreateConnectorTask.setP2pInfo(info);
            }
            // A null mFunction leaves any function already set on a reused task in place.
            if (mFunction != null) {
                mCreateConnectorTask.setFunction(mFunction);
            }
            ThreadPoolManager.getExecutor().execute(mCreateConnectorTask);
        }
    }

    /**
     * Runs on the Handler after the timeout; this and the CONNECTION_FAILED path both null
     * mListener, so whichever runs first is the only one to notify.
     */
    private Runnable connectFailedEvent = new Runnable() {
        @Override
        public void run() {
            if (mControl != null) {
                mControl.cancelConnect(null);
                if (mListener != null) {
                    mListener.onConnectionFailure();
                    mListener = null;
                }
            }
        }
    };
}
