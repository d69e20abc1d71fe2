package dado.auto3gdataswitch.serv;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import dado.auto3gdataswitch.Metods;
import dado.auto3gdataswitch.rec.NetworkReceiver;

public class AirPlaneService extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Preferenze per le posizioni
		SharedPreferences locPrefs = getSharedPreferences("locations",
				Context.MODE_PRIVATE);
		// Ottiene il valore di airplane mode
		boolean state = isAirplaneModeOn(this);
		// Package manager
		PackageManager pm = getPackageManager();
		// Ottiene il componente del receiver
		ComponentName netRec = new ComponentName(getApplicationContext(),
				NetworkReceiver.class);
		// Classe di servizio
		Metods m = new Metods(this);
		// With airplane mode on, appStat is set to "OFF" and NetworkReceiver is disabled, so
		// connectivity changes no longer start MainService. Turning it off reverses both.
		if (state) {
			// Aggiorna lo stato dell'app
			SharedPreferences.Editor editor = locPrefs.edit();
			editor.putString("appStat", "OFF");
			editor.commit();
			// Disabilita ricezione dei cambiamenti di connettivita
			pm.setComponentEnabledSetting(netRec,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
			m.avvisi(this, "AppOff");
		} else {
			// Abilita ricezione dei cambiamenti di connettivita
			pm.setComponentEnabledSetting(netRec,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
			m.avvisi(this, "AppOn");
			// Aggiorna lo stato dell'app
			SharedPreferences.Editor editor = locPrefs.edit();
			editor.putString("appStat", "ON");
			editor.commit();
		}
		// stops service
		stopSelf();
		// The service stops right after one pass, so it is not restarted if killed.
		return START_NOT_STICKY;
	}

	// Determina se la modalita aereo e attiva o no
	@SuppressLint("NewApi")
	public static boolean isAirplaneModeOn(Context context) {
		// A missing setting reads as 0, so it counts as not in airplane mode. From API 17 on the
		// flag is read from Settings.Global; older releases keep it in Settings.System.
		boolean b = true;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
			if (Settings.System.getInt(context.getContentResolver(),
        Settings.System.AIRPLANE_MODE_ON, 0) == 0)
				b = false;
		}
		else{
			if (Settings.Global.getInt(context.getContentResolver(),
        Settings.Global.AIRPLANE_MODE_ON, 0) == 0)
				b = false;
		}
		return b;
	}

}
