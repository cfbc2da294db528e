/*
 * Thin wrappers over WifiManager that turn Wi-Fi on or off, read the current SSID, start a scan,
 * drop the current network and enable a saved network by id. Each call fetches the WIFI_SERVICE
 * from the given Context, and enadbleNetWork also clears SocketService.isConnected before
 * switching.
 */
package com.example.truelike.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.example.truelike.service.SocketService;

import java.util.List;

public class WiFiUtil {


	public static boolean isOpenWifi(Context context) {


		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		return wifiManager.isWifiEnabled();
	}


	public static void OpenWifi(Context context) {

		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		// setWifiEnabled is called only when the state must change, and its boolean result is not
		// checked.
		if (!wifiManager.isWifiEnabled())

		{
			wifiManager.setWifiEnabled(true);

		}

	}

	public static void closeWifi(Context context) {

		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		if (wifiManager.isWifiEnabled())

		{
			wifiManager.setWifiEnabled(false);

		}

	}

	public static String getConnectedSSID(Context context) {

		String ssid = null;

		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = null;
		wm.getWifiState();
		info = wm.getConnectionInfo();

		// A null connection info leaves ssid null, which also skips the configured-network lookup
		// below.
		if (info != null)
			ssid = info.getSSID();
		Log.d("wifiname", "ssid is " + (ssid == null ? "null" : ssid));
		// The SSID may be hidden; look it up among the configured networks
		if ("<unknown ssid>".equals(ssid)) {
			// The saved configuration with the same network id supplies the name; with no match or
			// a null list, "<unknown ssid>" is returned as is.
			int netId = info.getNetworkId();
			List<WifiConfiguration> configs = wm.getConfiguredNetworks();
			if (configs != null) {
				for (WifiConfiguration conf : configs) {
					if (conf.networkId == netId) {
						ssid = conf.SSID;
						break;
					}
				}
			}
		}
		Log.d("wifiname", "ssid is " + (ssid == null ? "null" : ssid));
		return ssid;
	}

	public static String SCAN(Context context) {

		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		// Only starts a scan and returns "" at once; results arrive later through the system and
		// are not read here.
		wm.startScan();

		return "";
	}

	public static void disconnect(Context context) {

		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		wifiManager.getWifiState();
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info != null) {
			// Disabling the current network id first keeps it from being rejoined right after
			// disconnect.
			wifiManager.disableNetwork(info.getNetworkId());
			wifiManager.disconnect();
		}
	}

	public static void enadbleNetWork(Context context, int netId) {
		// The flag is cleared before switching, so code reading it sees the device as disconnected
		// from this point.
		SocketService.isConnected = false;
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Passing true asks the system to disable the other configured networks while joining this
		// one.
		wifiManager.enableNetwork(netId, true);

	}
}
