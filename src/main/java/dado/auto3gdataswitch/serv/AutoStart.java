/*
 * Turns the app back on at a scheduled time. When the "locations" preferences say appStat is OFF,
 * it re-enables the NetworkReceiver component, stores appStat ON, and then applies the user's
 * EnableOnStart and DisableOnStart choices to WiFi and mobile data. OnBootService schedules it
 * daily through AlarmManager with request code 1, and it stops itself after one pass.
 */
package dado.auto3gdataswitch.serv;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.preference.PreferenceManager;

import dado.auto3gdataswitch.Metods;
import dado.auto3gdataswitch.rec.NetworkReceiver;

public class AutoStart extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Preferenze per le posizioni
		SharedPreferences locPrefs = getSharedPreferences("locations",
				Context.MODE_PRIVATE);
		// The default "ON" means that when no state has been stored, all the work here is skipped.
		String netStat = locPrefs.getString("appStat", "ON");
		if (netStat.equals("OFF")) {
			// Package manager
			PackageManager pm = getPackageManager();
			// Ottiene il componente del receiver
			ComponentName netRec = new ComponentName(getApplicationContext(),
					NetworkReceiver.class);
			// Preferenze
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			// Abilita ricezione dei cambiamenti di connettivita
			pm.setComponentEnabledSetting(netRec,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
			// Aggiorna lo stato dell'app
			SharedPreferences.Editor editor = locPrefs.edit();
			editor.putString("appStat", "ON");
			editor.commit();
			// Classe di servizio
			Metods m = new Metods(this);
			m.avvisi(this, "AppOn");
			// Both choices are stored as strings and parsed to int, so a non-numeric value makes
			// Integer.parseInt throw. 2 means WiFi, 3 means mobile data and 4 means both. Any
			// other value, including the default 1, does nothing.
			String enableonstart = prefs.getString("EnableOnStart", "1");
			String disableonstart = prefs.getString("DisableOnStart", "1");
			int enable = Integer.parseInt(enableonstart);
			int disable = Integer.parseInt(disableonstart);
			switch (enable) {
			case 2: {
				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				wifiManager.setWifiEnabled(true);
				m.avvisi(this, "WifiOn");
				break;
			}
			case 3: {
				// Mobile data is switched through both dataSwitchRoot and dataSwitch, the same
				// pairing used wherever these services toggle data.
				m.dataSwitchRoot("on");
				m.dataSwitch(this, true);
				m.avvisi(this, "MbOn");
				break;
			}
			case 4: {
				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				wifiManager.setWifiEnabled(true);
				m.avvisi(this, "WifiOn");
				m.dataSwitchRoot("on");
				m.dataSwitch(this, true);
				m.avvisi(this, "MbOn");
				break;
			}
			}
			// The disable switch runs after the enable switch, so setting both to 4 turns WiFi and
			// data on and then straight off again.
			switch (disable) {
			case 2: {
				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				wifiManager.setWifiEnabled(false);
				m.avvisi(this, "WifiOff");
				break;
			}
			case 3: {
				m.dataSwitchRoot("off");
				m.dataSwitch(this, false);
				m.avvisi(this, "MbOff");
				break;
			}
			case 4: {
				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				wifiManager.setWifiEnabled(false);
				m.avvisi(this, "WifiOff");
				m.dataSwitchRoot("off");
				m.dataSwitch(this, false);
				m.avvisi(this, "MbOff");
				break;
			}
			}
		}
		// Stop the service
		stopSelf();
		return START_STICKY;
	}

}
