/*
 * Turns the WiFi radio off when the active network is connected but is not WiFi, for example
 * mobile data, and otherwise leaves it alone. Each start does one check and then stops the
 * service.
 */
package dado.auto3gdataswitch.serv;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import dado.auto3gdataswitch.Metods;

public class CheckWifiConn extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ConnectivityManager conman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conman.getActiveNetworkInfo();
		Metods m = new Metods(this);
		// A null active network means no connection, so WiFi is left as it is and getType is never
		// called on null.
		boolean isConnected = activeNetwork != null
				&& activeNetwork.isConnected();
		boolean isWiFi = false;
		if (isConnected) {
			isWiFi = (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
		}
		if (isConnected && !isWiFi) {
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			if (wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(false);
				m.avvisi(this, "WifiOff");
			}
		}
		// stops service
		stopSelf();
		return START_STICKY;
	}

}
