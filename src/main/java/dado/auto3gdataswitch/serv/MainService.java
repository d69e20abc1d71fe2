/*
 * Started by NetworkReceiver, it acts only while appStat is ON. On WiFi it records the network as
 * a location keyed by SSID, with its cell and coordinates, then turns mobile data off and cancels
 * the CheckCell alarm. On mobile data with at least one saved location it calls setWifi with the
 * known cells and starts a repeating CheckCell alarm. With no connection it turns mobile data on.
 * All state lives in the "locations" preferences, indexed 0 to locationCount-1.
 */
package dado.auto3gdataswitch.serv;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import dado.auto3gdataswitch.Metods;

import java.util.ArrayList;
import java.util.Arrays;

public class MainService extends Service {

	// Preferenze SharedPreferences
	private SharedPreferences locPrefs;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Preferenze per le location
		locPrefs = getSharedPreferences("locations", Context.MODE_PRIVATE);
		String netStat = locPrefs.getString("appStat", "ON");
		if (netStat.equals("ON")) {
			ConnectivityManager conman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conman.getActiveNetworkInfo();
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			Metods m = new Metods(this);
			GPSTracker gps = new GPSTracker(this);

			Log.v("MainService", "servizio avviato");
			// Controlla se siamo connessi
			boolean isConnected = activeNetwork != null
					&& activeNetwork.isConnected();
			// Connesso alla rete WiFi
			boolean isWiFi = false;
			// Controlla se siamo connessi
			if (isConnected) {
				isWiFi = (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
				if (isWiFi) {
					// Ottiene SSID della WiFi
					String ssid = wifiInfo.getSSID();
					// Ottiene l'ID della rete WiFi
					int ssidID = wifiManager.getConnectionInfo().getNetworkId();
					locPrefs = getSharedPreferences("locations",
							MODE_PRIVATE);
					String ssidArray = locPrefs.getString("ssidArray", "");
					String cellsOfWifi = locPrefs.getString("cellsOfWifi", "");
					String newCell = locPrefs.getString("newCell", "");
					if (newCell.equals(""))
						newCell = m.getCellInfo(this, null);
					Location l = gps.getLocation();
					double lng, lat;
					// Fallback coordinates are read as raw long bits under the unindexed "lng" and
					// "lat" keys. If those keys are absent, bits 0 give 0.0, so without a GPS fix
					// a location may be saved at 0.0, 0.0.
					double lngTemp = Double.longBitsToDouble(locPrefs.getLong("lng", 0));
					double latTemp = Double.longBitsToDouble(locPrefs.getLong("lat", 0));
					if (l != null) {
						lng = l.getLongitude();
						lat = l.getLatitude();
					} else {
						lng = lngTemp;
						lat = latTemp;
					}
					Log.d("MainService-onStart", "lng:"
							+ Double.toString(lng) + "-" + "lat:"
							+ Double.toString(lat));
					int locationCountP = locPrefs.getInt("locationCount", 0);
					ArrayList<String> wifis = new ArrayList<String>(
							Arrays.asList(ssidArray.split(",")));
					ArrayList<String> cells = new ArrayList<String>(
							Arrays.asList(cellsOfWifi.split(",")));
					// The first WiFi ever seen, or an SSID not yet in ssidArray, becomes a new
					// location. A known SSID only gains the current cell when the global cell list
					// lacks it.
					if (locationCountP == 0)
						addProxAlert(lat, lng, locationCountP, ssid, ssidID,
								newCell);
					else {
						if (wifis.contains(ssid)) {
							if (!cells.contains(newCell)) {
								addToCurrentSsid(newCell, ssid);
								addToCells(newCell);
							}
						} else
							addProxAlert(lat, lng, locationCountP, ssid, ssidID,
									newCell);
					}
					// Aggiorna lo stato della rete
					SharedPreferences.Editor editor = locPrefs.edit();
					editor.putString("netStat", "WIFI");
					editor.commit();
					// Data is switched off only if getDataState reports it on, so avvisi("MbOff")
					// runs only when data was actually on.
					if (m.getDataState()) {
						m.dataSwitchRoot("off");
						m.dataSwitch(this, false);
						m.avvisi(this, "MbOff");
					}
					// Cancels the CheckCell polling that startAlarm sets up while on mobile data.
					stopAlarm();
				} else {
					String cellInfo = locPrefs.getString("newCell", "");
					if (cellInfo.equals(""))
						cellInfo = m.getCellInfo(this, null);
					String cellsOfWifi = locPrefs.getString("cellsOfWifi", "");
					int locationCountP = locPrefs.getInt("locationCount", 0);
					ArrayList<String> cells = new ArrayList<String>(
							Arrays.asList(cellsOfWifi.split(",")));
					// With no recorded location there are no cells to compare, so neither netStat
					// nor the alarm changes.
					if (locationCountP != 0) {
						m.setWifi(this, cells, cellInfo);
						// Aggiorna lo stato della rete
						SharedPreferences.Editor editor = locPrefs.edit();
						editor.putString("netStat", "3G");
						editor.commit();
						startAlarm();
					}
				}
			} else {
				if (!m.getDataState()) {
					m.dataSwitchRoot("on");
					m.dataSwitch(this, true);
					m.avvisi(this, "MbOn");
				}
			}
		}
		// stops service
		stopSelf();
		return START_STICKY;
	}

	/**
	 * Appends to the comma-separated global cell list, so "a" plus "b" gives "a,b". It is reached
	 * only when locationCount is non-zero.
	 */
	private void addToCells(String cell) {
		locPrefs = getSharedPreferences("locations",
				MODE_PRIVATE);
		String cells = locPrefs.getString("cellsOfWifi", "");
		cells = cells + "," + cell;
		SharedPreferences.Editor editor = locPrefs.edit();
		editor.putString("cellsOfWifi", cells);
		editor.commit();
	}

	/**
	 * Finds each location index N whose ssidN equals the given SSID and appends ",cell-N" to that
	 * index's cellsOfWifiId list. A missing ssidN reads as "0". Example: ssid1 "Home" with
	 * cellsOfWifiId1 "c-1" and cell "d" becomes "c-1,d-1".
	 */
	private void addToCurrentSsid(String cell, String ssid) {
		locPrefs = getSharedPreferences("locations",
				MODE_PRIVATE);
		int locationCount = locPrefs.getInt("locationCount",
				0);
		for (int i = 0; i < locationCount; i++) {
			String wifi = locPrefs.getString("ssid" + i, "0");
			if (ssid.equals(wifi)) {
				String cellsOfWifiId = locPrefs.getString("cellsOfWifiId" + i,
						"");
				ArrayList<String> cells = new ArrayList<String>(Arrays.asList(cellsOfWifiId
						.split(",")));
				if (!cells.contains(cell)) {
					cellsOfWifiId = cellsOfWifiId + "," + cell + "-" + i;
					SharedPreferences.Editor editor = locPrefs.edit();
					editor.putString("cellsOfWifiId" + i, cellsOfWifiId);
					editor.commit();
				}
			}
		}
	}

	/**
	 * Saves a new location at index id, which is the count before this call, and stores the count
	 * plus one. With locationCountP 0, SSID "Home" and cell "c", it writes ssid0, lat0 and lng0
	 * (as strings), ssidID0, cellsOfWifiId0 "c-0", cellsOfWifi "c" and ssidArray "Home,".
	 */
	public void addProxAlert(double lat, double lng, int locationCountP,
			String ssid, int ssidID, String cellInfo) {
		locationCountP++;
		int id = locationCountP - 1;
		locPrefs = getSharedPreferences("locations",
				MODE_PRIVATE);
		String ssidArray = locPrefs.getString("ssidArray", "");
		ssidArray = ssidArray + ssid + ",";
		String cellsOfWifiId = locPrefs.getString("cellsOfWifiId" + id, "");
		cellsOfWifiId = cellsOfWifiId + cellInfo + "-" + id + ",";
		String cellsOfWifi = locPrefs.getString("cellsOfWifi", "");
		// A separator is added only to a non-empty list and the trailing comma is cut below, so a
		// second call turns "c" into "c,d". ssidArray keeps its trailing comma, which String.split
		// drops when the list is read.
		cellsOfWifi = cellsOfWifi + (cellsOfWifi.equals("") ? "" : ",") + cellInfo + ",";
		cellsOfWifiId = cellsOfWifiId.substring(0,
				cellsOfWifiId.length() - 1);
		cellsOfWifi = cellsOfWifi.substring(0, cellsOfWifi.length() - 1);
		SharedPreferences.Editor editor = locPrefs.edit();
		editor.putString("lng" + Integer.toString(id), Double.toString(lng));
		editor.putString("lat" + Integer.toString(id), Double.toString(lat));
		editor.putString("ssid" + Integer.toString(id), ssid);
		editor.putInt("ssidID" + Integer.toString(id), ssidID);
		editor.putString("cellsOfWifi", cellsOfWifi);
		editor.putString("cellsOfWifiId" + Integer.toString(id), cellsOfWifiId);
		editor.putInt("locationCount", locationCountP);
		editor.putString("ssidArray", ssidArray);
		editor.commit();
	}

	/**
	 * Frequency is an int in minutes with default 1, so 5 gives 5 * 60000 = 300000 ms between
	 * runs. A trigger time of 0 lies in the past, so the first CheckCell run happens at once.
	 */
	public void startAlarm() {
		int freq = PreferenceManager.getDefaultSharedPreferences(this).getInt(
				"Frequency", 1);
		Intent intent = new Intent(this, CheckCell.class);
		PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, 0, (freq * 60000), pintent);
	}

	/**
	 * Builds the same Intent and request code 0 as startAlarm, so the PendingIntent matches and
	 * cancel removes that alarm.
	 */
	public void stopAlarm() {
		Intent intent = new Intent(this, CheckCell.class);
		PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(pintent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
