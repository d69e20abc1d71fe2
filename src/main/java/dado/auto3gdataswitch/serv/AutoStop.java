/*
 * Turns the app off at a scheduled time. When appStat in the "locations" preferences is ON, it
 * stores OFF, disables NetworkReceiver so that component gets no more broadcasts, and then applies
 * the EnableOnStop and DisableOnStop choices. OnBootService schedules it daily with request code
 * 2, and it stops itself after one pass.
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

public class AutoStop extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Preferenze per le posizioni
		SharedPreferences locPrefs = getSharedPreferences("locations",
				Context.MODE_PRIVATE);
		// If appStat is already OFF there is nothing to do, so repeated alarms leave WiFi and data
		// untouched.
		String netStat = locPrefs.getString("appStat", "ON");
		if (netStat.equals("ON")) {
			// Package manager
			PackageManager pm = getPackageManager();
			// Ottiene il componente del receiver
			ComponentName netRec = new ComponentName(getApplicationContext(),
					NetworkReceiver.class);
			// Preferenze
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			// Aggiorna lo stato dell'app
			SharedPreferences.Editor editor = locPrefs.edit();
			// MainService and CheckCell only act while appStat is ON, so this value alone stops
			// them from switching WiFi or data.
			editor.putString("appStat", "OFF");
			editor.commit();
			// Disabilita ricezione dei cambiamenti di connettivita
			pm.setComponentEnabledSetting(netRec,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
			// Classe di servizio
			Metods m = new Metods(this);
			m.avvisi(this, "AppOff");
			// Uses the same encoding as AutoStart: 2 is WiFi, 3 is mobile data, 4 is both, and
			// anything else (default "1") does nothing. parseInt throws on non-numeric text. For
			// example, EnableOnStop "1" with DisableOnStop "3" leaves WiFi alone and turns mobile
			// data off.
			String enableonstop = prefs.getString("EnableOnStop", "1");
			String disableonstop = prefs.getString("DisableOnStop", "1");
			int enable = Integer.parseInt(enableonstop);
			int disable = Integer.parseInt(disableonstop);
			switch (enable) {
			case 2: {
				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				wifiManager.setWifiEnabled(true);
				m.avvisi(this, "WifiOn");
				break;
			}
			case 3: {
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
			// This switch runs after the enable switch, so an off choice wins when both name the
			// same radio.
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
		// stops service
		stopSelf();
		return START_STICKY;
	}

}
