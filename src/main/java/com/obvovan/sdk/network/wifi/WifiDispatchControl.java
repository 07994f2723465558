package com.obvovan.sdk.network.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

/**
 * Scans the access points and connects to the target SSID, adding a network configuration if none is registered.
 * The previous WiFi state is restored on shutdown.
 */
public class WifiDispatchControl {

	/**
	 * Result codes passed to onWifiDispatched; 0 means the target SSID is active and its subnet
	 * matches the target IP.
	 */
	public interface WifiDispatchControlListener extends EventListener {
		int NO_ERROR = 0;
		int SSID_NOT_FOUND = 300;
		int IP_NOT_FOUND = 400;

		void onWifiDispatched(WifiDispatchControl control, int resultCode);
	}

	private static final String STR_DQ = "\"";
	private static final int nLOOPMAX_COU_WIFI_SETTING = 20;
	private static final int WIFI_SCANSTART_INTERVAL = 500;

	private static final int WIFI_INFO_GET_INTERVAL = 1000;
	private static final int mnLOOPMAX_COU_WIFI_INFO_GET = 40;

	private static final int mn_MASK_VALUE_FF = 0xff;
    private static final int mn_MASK_BIT_16 = 16;
    private static final int mn_MASK_BIT_8 = 8;

	private static final IntentFilter WIFIMANAGER_INTENT_FILTERS = new IntentFilter() {

		{
			addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			addAction(WifiManager.RSSI_CHANGED_ACTION);
		}
	};

	class WifiReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Once a configuration is connected, further scan and state broadcasts are ignored.
			if (mConnectedWifiConfiguration != null) {
				return;
			}

			// Find the selected SSID
			ScanResult result = findSSID(mTargetSsid);
			// Counts every broadcast, not only scan results, so RSSI and state changes also use up
			// the 20-try budget before SSID_NOT_FOUND, or IP_NOT_FOUND when connecting keeps failing.
			nLoopCountWiFiSetting++;

			if (result == null) {
				if (nLoopCountWiFiSetting > nLOOPMAX_COU_WIFI_SETTING) {
					finishCheckWiFi(WifiDispatchControlListener.SSID_NOT_FOUND);
				}
			} else {
				// Try to connect to the SSID.
				if (tryConnectSSIDThread != null)
					return;
				if (nLoopCountWiFiSetting > nLOOPMAX_COU_WIFI_SETTING) {
					finishCheckWiFi(WifiDispatchControlListener.IP_NOT_FOUND);
					return;
				}
				// Connecting polls with sleeps for up to about 40 seconds, so it runs off the main
				// thread; a thread already running suppresses a second one.
				tryConnectSSIDThread = new Thread(new Runnable() {

					@Override
					public void run() {
						tryConnectSSID(result.SSID, mTargetPass, mTargetIpAddress);
						tryConnectSSIDThread = null;
					}
				});
				tryConnectSSIDThread.start();
			}
		}
	}

	private final Context mContext;
	private final WifiManager mWifiManager;
	private final WifiReceiver mWifiReceiver = new WifiReceiver();
	private final Handler mHandler = new Handler();

	private volatile WifiConfiguration mConnectedWifiConfiguration = null;
	private WifiRestoreInfo mRestoreInfo = null;
	private volatile WifiDispatchControlListener mListener = null;
	private int nLoopCountWiFiSetting = 0;
	private volatile Thread tryConnectSSIDThread = null;
	private volatile boolean trueIfShutdown = false;

	private final String mTargetSsid;
	private final String mTargetPass;
	private final String mTargetIpAddress;

	/**
	 * If the target SSID is already active the listener is called synchronously, mListener stays
	 * null and nothing is saved, so a later restore does nothing.
	 */
	public WifiDispatchControl(Context context, String ssid, String password, String ipAddress, WifiDispatchControlListener listener) {
		mContext = context;
		mTargetSsid = ssid;
		mTargetPass = password;
		mTargetIpAddress = ipAddress;

		mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mConnectedWifiConfiguration = null;

		mWifiManager.setWifiEnabled(true);
		String activeSSID = safeGetSSID(mWifiManager);
		if (isSameSSIDWithDoubleQuotationCheck(activeSSID, mTargetSsid)) {
			mRestoreInfo = null;
			listener.onWifiDispatched(this, WifiDispatchControlListener.NO_ERROR);
			return;
		}

		nLoopCountWiFiSetting = 0;
		mListener = listener;

		// Save the current state to restore it later.
		mRestoreInfo = new WifiRestoreInfo().saveInfo(mWifiManager);

		// Receive the result when scanning the SSID.
		try {
			// Unregistering an unregistered receiver throws IllegalArgumentException, which is
			// ignored here.
			mContext.unregisterReceiver(mWifiReceiver);// Remove from previous
														// operation .... just
														// in case
		} catch (IllegalArgumentException e) {
		}
		mContext.registerReceiver(mWifiReceiver, WIFIMANAGER_INTENT_FILTERS);
		// Start (AP) scanning interval setting
		mHandler.post(mStartScanRunnable);
	}

	/**
	 * Quotes are stripped from both sides because getSSID may return the name wrapped in double
	 * quotes; null on either side never matches.
	 */
	private boolean isSameSSIDWithDoubleQuotationCheck(String activeSSID, String targetSsid){
    	if(activeSSID == null) return false;
		String cmpActiveSSID = activeSSID.replace("\"", "");
		if(targetSsid == null) return false;
		String cmpTargetSsid = targetSsid.replace("\"", "");
		if(cmpActiveSSID.equals(cmpTargetSsid)){
			return true;
		}
		return false;
	}

	private String safeGetSSID(WifiManager wifiManager) {
		String activeSSID = null;
		WifiInfo activeWifiInfo = wifiManager.getConnectionInfo();
		if (activeWifiInfo != null) {
			activeSSID = activeWifiInfo.getSSID();
		}
		return activeSSID;
	}

	@SuppressWarnings("unused")
	private void tryBurstConnect() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					theloop();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}

			private void theloop() throws InterruptedException {
				while (true) {
					if (Thread.interrupted()) {
						throw new InterruptedException();
					}
					boolean ok = tryConnectSSID(mTargetSsid, mTargetPass, mTargetIpAddress);
					if (ok) {
						break;
					}
					synchronized (this) {
						this.wait(100);
					}
				}
			}
		});

		thread.start();
	}

	public void restoreAndShutdown() {
		// Makes shutdown idempotent; the flag also stops the scan loop on its next run.
		if (trueIfShutdown) {
			return;
		}

		try {
			mContext.unregisterReceiver(mWifiReceiver);
		} catch (IllegalArgumentException e) {
		}
		if (tryConnectSSIDThread != null && tryConnectSSIDThread.isAlive()) {
			tryConnectSSIDThread.interrupt();
		}

		// If connected to WiFi, try to restore.
		if (mRestoreInfo != null) {
			mRestoreInfo.restore(mWifiManager, mConnectedWifiConfiguration);
		}

		trueIfShutdown = true;
	}

	public void deleteUndeleteAP(){
		// Delete the stored network configurations that were left undeleted.
		new WifiRestoreInfo().deleteNetworkConfigIfStoredinWiFi(mWifiManager);
	}

	/**
	 * Returns false when the listener was already consumed, so at most one result is reported.
	 */
	private boolean finishCheckWiFi(int resultCode) {
		if (mListener != null) {
			// Try not to process it doubly. Erase the listener before notifying.
			final WifiDispatchControlListener listener = mListener;
			mListener = null;
			listener.onWifiDispatched(this, resultCode);
			return true;
		}
		return false;
	}

	private Runnable mStartScanRunnable = new Runnable() {

		@Override
		public void run() {
			if (trueIfShutdown) {
				return;
			}

			if (mConnectedWifiConfiguration == null) {
				mWifiManager.startScan();
				// Rescans every 500 ms until a configuration is connected or shutdown is
				// requested.
				mHandler.postDelayed(this, WIFI_SCANSTART_INTERVAL);
			}
		}
	};

	private boolean checkIfWifiConnectionHasSameSSID(WifiInfo wifiInfo, String targetSsid) {
		if (wifiInfo == null) {
			return false;
		}
		if (targetSsid == null) {
			return false;
		}

		// Quotes are removed only when the first character is a quote, and then the last character
		// is dropped too.
		String activeSSID = wifiInfo.getSSID();// "SSID01" or "\"SSID01\""
		if (activeSSID != null && activeSSID.length() > 0) {

			// Strip the surrounding double quotes before comparing.
			if (activeSSID.charAt(0) == '\"') {
				activeSSID = activeSSID.substring(1, activeSSID.length() - 1);
			}
			if (activeSSID.equals(targetSsid)) {
				return true;
			}
		}
		return false;
	}

	private boolean checkIfWifiConnectionIsInSameSubnet(WifiInfo wifiInfo, String targetIpAddress) {
		if (wifiInfo == null) {
			return false;
		}
		if (targetIpAddress == null) {
			return false;
		}

		int mnIpAddress = wifiInfo.getIpAddress();
		// getIpAddress holds the lowest octet in the low byte, so 0x0A01A8C0 gives "192.168.1",
		// the first three octets.
		String strMyIp = String.valueOf(mnIpAddress & mn_MASK_VALUE_FF) + "." +
							String.valueOf((mnIpAddress >> mn_MASK_BIT_8) & mn_MASK_VALUE_FF) + "." +
							String.valueOf((mnIpAddress >> mn_MASK_BIT_16) & mn_MASK_VALUE_FF);

		// Compare the network part of the IP address.
		if(targetIpAddress.substring(0, targetIpAddress.lastIndexOf(".")).equals(strMyIp)){
			return true;
		}

		return false;
	}

	private boolean tryConnectSSID(String ssid, String password, String ipaddress) {
		boolean retMatchedByIp = false;
		// Stored before polling, which stops the scan loop and makes later broadcasts return
		// early.
		mConnectedWifiConfiguration = connectSSID(ssid, password, true);

		// The connection may not be established right away, so poll for a while.
		if (mConnectedWifiConfiguration != null && ssid != null) {
			int loopMax = mnLOOPMAX_COU_WIFI_INFO_GET;
			for (int count = 0; count < loopMax; count++) {

				WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				if (wifiManager != null) {
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					if(checkIfWifiConnectionHasSameSSID(wifiInfo, ssid)){
						if(checkIfWifiConnectionIsInSameSubnet(wifiInfo, ipaddress)){
							retMatchedByIp = true;
							break;
						}
					}
				} else {
					break;
				}
				try {
					Thread.sleep(WIFI_INFO_GET_INTERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// restoreAndShutdown interrupts the poll: no result is reported after it.
					Thread.currentThread().interrupt();
					return false;
				}
			}

			// Reports IP_NOT_FOUND when the SSID or subnet never matched within about 40
			// one-second polls.
			if (mListener != null) {

				// Try not to process it doubly. Erase the listener.
				final WifiDispatchControlListener listener = mListener;
				mListener = null;

				if(retMatchedByIp){
					listener.onWifiDispatched(this, WifiDispatchControlListener.NO_ERROR);
				}else {
					listener.onWifiDispatched(this, WifiDispatchControlListener.IP_NOT_FOUND);
				}

				return true;
			}
		}
		return false;
	}

	private ScanResult findSSID(String tgtSSID) {
		try{
			List<ScanResult> scanResultList = mWifiManager.getScanResults();
			for (ScanResult res : scanResultList) {
				// Compares the raw scan SSID, which is unquoted, against the target exactly.
				if (res.SSID.equals(tgtSSID)) {
					return res;
				}
			}
		}catch(NullPointerException npe){
			return null;
		}
		return null;
	}

	private WifiConfiguration connectSSID(String ssid, String preSharedKey, boolean addNetworkConfig) {
		String connectSSID = "\"" + ssid + "\"";

		// Check the connectable AP.
		WifiManager wifiMngr = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> configedList;
		if (wifiMngr != null) {
			configedList = wifiMngr.getConfiguredNetworks();
		} else {
			configedList = new ArrayList<WifiConfiguration>();
		}

		for (WifiConfiguration configed : configedList) {
			if (configed == null || configed.SSID == null) {
				continue;
			}

			// Stored SSIDs may be bare or quoted, so both forms are tried; a null key matches any
			// stored entry for that SSID.
			if (configed.SSID.equals(ssid)) {
				if (preSharedKey == null) {
					// Enable the WiFi on the first AP that can be connected.
					boolean ok = mWifiManager.enableNetwork(configed.networkId, true);
					return ok ? configed : null;
				}

				if (configed.preSharedKey != null) {
					if (configed.preSharedKey.equals(preSharedKey)) {
						// Enable the WiFi on the first AP that can be connected.
						boolean ok = mWifiManager.enableNetwork(configed.networkId, true);
						return ok ? configed : null;
					}
				}
			}

			if (configed.SSID.equals(connectSSID)) {
				if (preSharedKey == null) {
					// Enable the WiFi on the first AP that can be connected.
					boolean ok = mWifiManager.enableNetwork(configed.networkId, true);
					return ok ? configed : null;
				}

				if (configed.preSharedKey != null) {
					if (configed.preSharedKey.equals(preSharedKey)) {
						// Enable the WiFi on the first AP that can be connected.
						boolean ok = mWifiManager.enableNetwork(configed.networkId, true);
						return ok ? configed : null;
					}
				}
			}
		}

		if (!addNetworkConfig) {
			return null;
		}

		// Reached only when no stored configuration matched; restore passes false so it never adds
		// networks.
		return insertSSID(ssid, preSharedKey);
	}

	private WifiConfiguration insertSSID(String ssid, String password) {

		WifiConfiguration conf = new WifiConfiguration();
		// The SSID and key are quoted as for ASCII names and WPA passphrases.
		conf.SSID = STR_DQ + ssid + STR_DQ;
		conf.preSharedKey = STR_DQ + password + STR_DQ;
		conf.networkId = mWifiManager.addNetwork(conf);
		mWifiManager.saveConfiguration();
		mWifiManager.updateNetwork(conf);

		// Enable the WiFi on the first AP that can be connected.
		boolean ok = mWifiManager.enableNetwork(conf.networkId, true);
		// The added network is removed again when it cannot be enabled, leaving no stray
		// configuration.
		if (ok) {
			if (mRestoreInfo != null) {
				// Marks the network for removal on restore.
				mRestoreInfo.trueIfAddNetwork = true;
			}
			return conf;
		} else {
			mWifiManager.removeNetwork(conf.networkId);
			return null;
		}
	}

	/**
	 * Inner class to keep the information when restoring the changes made during a search.
	 *
	 */
	public class WifiRestoreInfo {

		public static final String MS_APINFO = "APInformation"; //$NON-NLS-1$
		public static final String MS_UNDELETE_AP_CNT = "undeleteAPCnt";

		/** True if WiFi was enabled */
		boolean trueIfWifiEnabled = false;

		/** SSID before the WiFi connection under search. */
		String ssid;

		/** Configuration of the AP connected before the search */
		WifiConfiguration config;

		/** If a connection is added with addNetwork */
		boolean trueIfAddNetwork = false;

		public WifiRestoreInfo() {
		}

		/**
		 * When WiFi was disabled at save time only that flag is kept, so restore only switches
		 * WiFi back off.
		 */
		public WifiRestoreInfo saveInfo(WifiManager wifiManager) {

			trueIfWifiEnabled = isWifiEnabled(wifiManager);
			if (!trueIfWifiEnabled) {
				return this;
			}

			ssid = safeGetSSID(wifiManager);
			if (ssid != null) {
				List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();

				// First, find the connected AP
				config = getCurrentWifiConfiguration(configs);
				if (config == null) {
					// If not found, find it by SSID.
					config = getCurrentWifiConfigurationBySSID(configs, ssid);
				}
			}

			return this;
		}

		public boolean isWifiEnabled(WifiManager wifiManager) {
			return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
		}

		public void restore(WifiManager wifiManager, WifiConfiguration conf) {
			if (wifiManager == null) {
				return;
			}

			// Remove the new network that was created.
			if (trueIfAddNetwork) {
				if (conf != null) {
					wifiManager.removeNetwork(conf.networkId);
				}
			}

			// Restore the previously connected AP
			if (ssid != null) {
				String activeSSID = safeGetSSID(wifiManager);
				// Reconnects only when a different AP is now active.
				if (!ssid.equals(activeSSID)) {

					// Reconnect the previous AP
					if (config != null) {
						connectSSID(config.SSID, config.preSharedKey, false);
					} else {
						connectSSID(ssid, null, false);
					}
				}
			}

			// Restore the initial WiFi enabled state
			boolean nowIfWifiEnable = wifiManager.isWifiEnabled();
			// Puts the radio back to its recorded enabled state.
			if (trueIfWifiEnabled != nowIfWifiEnable) {
				wifiManager.setWifiEnabled(trueIfWifiEnabled);
			}
		}

		public void deleteNetworkConfigIfStoredinWiFi(WifiManager wifiManager){

			int nCount = 0;
			int nUndeleteAPCnt = 0;
			int nDeletedCnt = 0;

			// Delete the networks recorded as left undeleted.
			SharedPreferences prefs = mContext.getSharedPreferences(MS_APINFO, Context.MODE_PRIVATE);
			nUndeleteAPCnt = prefs.getInt(MS_UNDELETE_AP_CNT, 0);
			List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
			SharedPreferences.Editor editor = prefs.edit();

			// Entries are stored under keys "0" to count-1; each name removes at most one matching
			// configuration. Each name moves down over the deleted ones before it, so the names
			// left undeleted stay under keys "0" to the new count-1.
			for (nCount = 0; nCount < nUndeleteAPCnt; nCount++) {
				String deleteAPName = prefs.getString(String.valueOf(nCount), "");
				editor.putString(String.valueOf(nCount - nDeletedCnt), deleteAPName);

				for (WifiConfiguration configuration : configs) {
					if (configuration.SSID.equals(deleteAPName)) {
						wifiManager.removeNetwork(configuration.networkId);
						nDeletedCnt++;
						break;
					}
				}
			}

			// Subtract the APs that have been deleted
			// The count only shrinks by the number removed, so unmatched names stay counted.
			editor.putInt(MS_UNDELETE_AP_CNT, nUndeleteAPCnt - nDeletedCnt);
			editor.commit();
		}

		private WifiConfiguration getCurrentWifiConfiguration(List<WifiConfiguration> configs) {

			for (WifiConfiguration c : configs) {
				if (c.status == WifiConfiguration.Status.CURRENT) {
					return c;
				}
			}
			return null;
		}

		private WifiConfiguration getCurrentWifiConfigurationBySSID(List<WifiConfiguration> configs, String ssid) {

			for (WifiConfiguration c : configs) {
				if (ssid.equals(c.SSID)) {
					return c;
				}
			}
			return null;
		}
	}
}
