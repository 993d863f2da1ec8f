/*
 * Connects the device to an already saved Wi-Fi network by SSID and reports the outcome as
 * messages to a caller's Handler. It also builds WifiConfiguration objects for open, WEP and WPA
 * networks. connect stores the handler, message code, WifiManager and target SSID in static
 * fields, and a background thread then enables the matching saved network and checks the result
 * after a wait. WifiReceiver reads the same static fields when a connected network-state broadcast
 * arrives, and the volatile isCanceled flag decides whether it or the waiting thread reports.
 * Since a new connect call overwrites the shared fields, only one attempt is tracked at a time.
 */
package com.obbebex.android.hermione.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.obbebex.android.hermione.common.GlobalVars;

import java.util.List;

public class ConnectWifi {

	public static String TAG = "ConnectWifi";
	static WifiManager wifi;

	static String toSSID;
	static int retWhat;
	static int wifi_mode;
	static Handler retHandler;

	/**
	 * Set false once the thread has enabled the network, and set true by whichever of the thread's
	 * timeout or WifiReceiver reports; while it is true the receiver ignores broadcasts.
	 */
	static volatile boolean isCanceled;

	/**
	 * Returns at once, and every result arrives on rHandler. It sends 0 when Wi-Fi is off, when no
	 * saved configuration matches, or when the device ends up on another SSID. It sends what on
	 * success, and 21 when the receiver has already reported before the 8-second check. ssid and
	 * wManager must be non-null.
	 */
	public static void connect(Handler rHandler, WifiManager wManager, String ssid, int what) {
		retHandler = rHandler;
		retWhat = what;
		wifi = wManager;
		
		// wifi_mode changes only when ssid equals one of the two GlobalVars values; any other SSID
		// leaves the previous value, which this class uses only in a log line.
		if (ssid.equals(GlobalVars.internet_ssid)) {
			wifi_mode = 0;
		} else if (ssid.equals(GlobalVars.device_ssid)) {
			wifi_mode = 1;
		}
		
		ConnectWifi.toSSID = ssid;

		Thread activeThread = new Thread() {
			@Override
			public void run() {
				super.run();
				boolean bEnableNetwork = false;
				
				List<WifiConfiguration> ltWifiConfig = wifi.getConfiguredNetworks();

				// 리스트에서 ssid로 correct한 network id를 찾는다.
				// 이녀석은 wifi가 활성화 상태에 있어야한다.
				boolean isFind = false;
				boolean isWifiEnabled = wifi.isWifiEnabled();
				int iFindNetworkId = 0;

				// With Wi-Fi off, the thread reports failure immediately instead of searching the
				// saved list.
				if (!isWifiEnabled) {
					Log.d(TAG, "Disconnected!");
					retHandler.sendEmptyMessage(0);
					return;
				}
				
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// The first saved configuration whose SSID string equals toSSID exactly wins. No
				// quotes are added or stripped, so the caller's ssid must be in the same form the
				// saved list uses.
				for (WifiConfiguration config : ltWifiConfig) {
					if (config.SSID.equals("" + ConnectWifi.toSSID)) {
						isFind = true;
						iFindNetworkId = config.networkId;
						break;
					}
				}

				if (isFind == true) {
					// Enable the network only (disabling all the rest)
					if (iFindNetworkId != -1) {
						// Disconnecting first and passing true to enableNetwork makes the chosen
						// network the only enabled one; reconnect then starts association with it.
						wifi.disconnect();
						bEnableNetwork = wifi.enableNetwork(iFindNetworkId, true);
						wifi.reconnect();
					} 
					
					Log.e("WifiListen", "bEnableNetwork : " + bEnableNetwork + " wifiMode:" + ConnectWifi.wifi_mode);

					// Cleared here, so WifiReceiver starts reacting to connected broadcasts for
					// this attempt; from now on the receiver and the timeout below race to report.
					isCanceled = false;
					
					try {
						// After 8 seconds, if the receiver has not reported, the thread compares
						// the current SSID itself; if the receiver has reported, the thread still
						// sends 21. Either way the flag ends true, so later broadcasts are
						// ignored.
						Thread.sleep(8000);
						if (!isCanceled) {
							if(!wifi.getConnectionInfo().getSSID().equals("" + ConnectWifi.toSSID)) {
								retHandler.sendEmptyMessage(0);
							}
							else {
								retHandler.sendEmptyMessage(retWhat);
							}
						}
						else {
							retHandler.sendEmptyMessage(21);
						}
						isCanceled = true;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} 
				else {
					retHandler.sendEmptyMessage(0);
				}
			}
		};
		activeThread.start();
	}

	/**
	 * Uses no key management, so no passphrase is set, and the SSID is wrapped in double quotes:
	 * MyNet becomes "MyNet". Only the object is built; nothing here adds it to WifiManager.
	 */
	public static WifiConfiguration ConnectOpenCapabilites(String SSID) {
		WifiConfiguration wifiConfig = new WifiConfiguration();

		wifiConfig.SSID = "\"".concat(SSID).concat("\"");
		wifiConfig.priority = 40;
		wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		wifiConfig.allowedAuthAlgorithms.clear();
		wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

		return wifiConfig;
	}

	/**
	 * Puts the key in WEP slot 0, allows open and shared authentication, and starts with status
	 * DISABLED. For example, 0123456789 is stored as is, while abcde becomes "abcde" with quotes.
	 */
	public static WifiConfiguration ConnectWEP(String SSID, String Password) {
		WifiConfiguration wifiConfig = new WifiConfiguration();

		wifiConfig.SSID = "\"".concat(SSID).concat("\"");
		wifiConfig.priority = 40;
		wifiConfig.status = WifiConfiguration.Status.DISABLED;
		wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);

		int length = Password.length();

		// Hex keys of 10, 26 or 58 digits are used raw, anything else is quoted as ASCII
		if ((length == 10 || length == 26 || length == 58)
				&& Password.matches("[0-9A-Fa-f]*")) {
			wifiConfig.wepKeys[0] = Password;
		} else {
			wifiConfig.wepKeys[0] = '"' + Password + '"';
		}

		return wifiConfig;
	}

	/**
	 * Configures WPA-PSK over RSN with CCMP or TKIP ciphers. The passphrase is quoted like the
	 * SSID, so it is read as text rather than as a raw hex key.
	 */
	public static WifiConfiguration ConnectWPA(String SSID, String Password) {
		WifiConfiguration wifiConfig = new WifiConfiguration();

		wifiConfig.SSID = "\"".concat(SSID).concat("\"");
		wifiConfig.priority = 40;
		wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		wifiConfig.preSharedKey = "\"".concat(Password).concat("\"");

		return wifiConfig;
	}

	/**
	 * Acts only on NETWORK_STATE_CHANGED_ACTION carrying a connected NetworkInfo. It reports
	 * through the static retHandler set by connect, not through the handler passed to the
	 * constructor.
	 */
	public static class WifiReceiver extends BroadcastReceiver {
		Handler wifiHandler;
		Context ctx;

		public WifiReceiver(Context ctx, Handler wifiHandler) {
			this.ctx = ctx;
			this.wifiHandler = wifiHandler;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo networkInformation = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (networkInformation != null && networkInformation.isConnected()) {
					// Returns when no attempt is pending or one has already been reported; a null
					// retHandler means connect was never called.
					if (isCanceled) 
						return;

					if (retHandler == null) {
						return;
					}

					Log.e("WifiListen", "" + networkInformation);
					// A matching SSID reports retWhat from a separate thread after 3 seconds, so
					// onReceive does not block; a mismatch reports 0 immediately.
					if(!wifi.getConnectionInfo().getSSID().equals("" + ConnectWifi.toSSID)) {
						retHandler.sendEmptyMessage(0);
					}
					else {
						new Thread() {
							public void run() {
								super.run();
								try {
									Thread.sleep(3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								retHandler.sendEmptyMessage(retWhat);
							}
						}.start();
					}
					// Set after either branch, so only the first connected broadcast per attempt
					// is reported, and the waiting thread in connect then sends 21.
					isCanceled = true;
				} 
			}
		}
	}

	/**
	 * Supplies the eight actions to register WifiReceiver with; onReceive ignores all except
	 * network-state changes.
	 */
	public static IntentFilter getWifiIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.EXTRA_SUPPLICANT_ERROR);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		return filter;
	}
}
