/*
 * Periodic check fired by MainService's repeating alarm while the phone is on mobile data. If
 * appStat is ON and at least one WiFi location has been recorded, it reads the current cell, turns
 * it into a string with getCellInfo, and passes it with the stored cellsOfWifi list to setWifi.
 */
package dado.auto3gdataswitch.serv;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;

import dado.auto3gdataswitch.Metods;

import java.util.ArrayList;
import java.util.Arrays;

public class CheckCell extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Preferenze per le posizioni
		SharedPreferences locPrefs = getSharedPreferences("locations",
				Context.MODE_PRIVATE);
		String netStat = locPrefs.getString("appStat", "ON");
		if (netStat.equals("ON")) {
			TelephonyManager telm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			CellLocation location = telm.getCellLocation();
			Metods m = new Metods(this);
			// Ottiene cellId e network code e costruisce stringa
			String cellInfo = m.getCellInfo(this, location);
			String cellsOfWifi = locPrefs.getString("cellsOfWifi", "");
			int locationCountP = locPrefs.getInt("locationCount", 0);
			// An empty cellsOfWifi splits into a one-element list holding an empty string, but
			// setWifi is skipped anyway while locationCount is 0.
			ArrayList<String> cells = new ArrayList<String>(Arrays.asList(cellsOfWifi
					.split(",")));
			if (locationCountP != 0)
				m.setWifi(this, cells, cellInfo);
		}
		// Stop the service
		stopSelf();
		return START_NOT_STICKY;
	}

}
