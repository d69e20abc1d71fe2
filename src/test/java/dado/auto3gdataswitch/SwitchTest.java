/*
 * Robolectric tests of the switching logic: the receivers and services that decide from the
 * connection type, the current cell and the learned Wi-Fi cells whether to turn Wi-Fi or mobile
 * data on or off. Learned state lives in the locations preferences as locationCount, ssidN,
 * ssidIDN, cellsOfWifi as a comma list of "lac-cid" keys, and cellsOfWifiIdN with the slot index
 * appended to each cell. Mobile data switches show up only as logged root commands, read through
 * roots(). Each test sets the phone state, runs a service once, then checks radios, saved keys,
 * toasts and alarms.
 */
package dado.auto3gdataswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import dado.auto3gdataswitch.serv.AirPlaneService;
import dado.auto3gdataswitch.serv.CheckCell;
import dado.auto3gdataswitch.serv.CheckWifiConn;
import dado.auto3gdataswitch.serv.MainService;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class SwitchTest extends Phone {

	/**
	 * Marks one location as learned and sets the known cells directly, without running
	 * MainService.
	 */
	private void learned(String cells) {
		loc().edit().putInt("locationCount", 1).putString("cellsOfWifi", cells).commit();
	}

	/** Job 5: a connectivity change starts MainService once, when it is not already running. */
	@Test
	public void connectivityChangeStartsMainService() {
		toastOn("ConnChanged");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast reaches the receiver only once the looper idles; the receiver then starts
		// MainService, which is run on the next line.
		ShadowLooper.idleMainLooper();
		runStartedService(MainService.class);
		assertTrue(toasted("ConnChanged"));
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, MainService.class);
		// Reporting MainService as running makes the receiver skip the start, so no service intent
		// follows the second broadcast.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** Job 6: on Wi-Fi the first network, a new SSID and a new cell of a known SSID are learned; mobile data goes off. */
	@Test
	public void wifiIsLearnedWithItsCells() {
		toastOn("MbOff");
		// Data starts enabled, so the switch to off on Wi-Fi can raise MbOff.
		dataEnabled(true);
		joinWifi("home", 4);
		cell(1, 10);
		run(MainService.class);
		assertEquals(1, loc().getInt("locationCount", 0));
		assertEquals("\"home\"", loc().getString("ssid0", ""));
		// ssidID0 stores the network id that joinWifi gave, here 4.
		assertEquals(4, loc().getInt("ssidID0", 0));
		assertEquals("WIFI", loc().getString("netStat", ""));
		assertTrue(toasted("MbOff"));
		joinWifi("work", 5);
		cell(2, 20);
		run(MainService.class);
		joinWifi("home", 4);
		cell(3, 30);
		// A known SSID in a new cell adds that cell to its existing slot instead of a new slot, so
		// locationCount stays 2.
		run(MainService.class);
		assertEquals(2, loc().getInt("locationCount", 0));
		// cellsOfWifi lists every learned cell in the order learned, while each slot's list
		// appends "-" and the slot index, so 3-30 under home becomes "3-30-0".
		assertEquals("1-10,2-20,3-30", loc().getString("cellsOfWifi", ""));
		assertEquals("1-10-0,3-30-0", loc().getString("cellsOfWifiId0", ""));
		assertEquals("2-20-1", loc().getString("cellsOfWifiId1", ""));
	}

	/** Job 7: on mobile data Wi-Fi goes on in a learned cell, is checked after "wait", and polling starts; elsewhere Wi-Fi goes off. */
	@Test
	public void mobileDataSwitchesWifiByCell() {
		toastOn("WifiOn", "WifiOff");
		// Stored as ints, as IntEditTextPreference stores them.
		prefs().edit().putInt("wait", 5).putInt("Frequency", 3).commit();
		learned("1-10,2-20");
		connect(ConnectivityManager.TYPE_MOBILE, "LTE");
		cell(2, 20);
		wifi().setWifiEnabled(false);
		run(MainService.class);
		// Cell 2-20 is learned, so Wi-Fi goes on while the phone is on mobile data.
		assertTrue(wifi().isWifiEnabled());
		assertTrue(toasted("WifiOn"));
		assertEquals("3G", loc().getString("netStat", ""));
		assertEquals(1, alarms().size());
		assertEquals(CheckCell.class.getName(), target(alarms().get(0)));
		// Frequency is in minutes: 3 gives a repeating CheckCell alarm every 180000 ms.
		assertEquals(3 * 60000, alarms().get(0).interval);
		// The Wi-Fi check is delayed by wait seconds: nothing has started after 4 s, and
		// CheckWifiConn starts once the 5th second passes.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertNull(shadowOf(app).getNextStartedService());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		runStartedService(CheckWifiConn.class);
		cell(5, 50);
		// Cell 5-50 is not learned, so the next run turns Wi-Fi off.
		run(MainService.class);
		assertFalse(wifi().isWifiEnabled());
		assertTrue(toasted("WifiOff"));
		joinWifi("home", 4);
		run(MainService.class);
		// Once the phone is on Wi-Fi, the cell-polling alarm is cancelled.
		assertTrue(alarms().isEmpty());
	}

	/** Job 7: nothing is switched before a Wi-Fi location is learned. */
	@Test
	public void mobileDataWithNothingLearnedChangesNothing() {
		connect(ConnectivityManager.TYPE_MOBILE, "LTE");
		wifi().setWifiEnabled(true);
		// locationCount is still 0, so the run neither switches Wi-Fi nor sets an alarm.
		run(MainService.class);
		assertTrue(wifi().isWifiEnabled());
		assertTrue(alarms().isEmpty());
	}

	/** Job 8: with no connection mobile data goes on when it is off, and the app off does nothing. */
	@Test
	public void noConnectionTurnsDataOn() {
		toastOn("MbOn");
		connect(-1, null);
		loc().edit().putString("appStat", "OFF").commit();
		// With the app off, nothing is done: no toast and no root command.
		run(MainService.class);
		assertFalse(toasted("MbOn"));
		assertEquals("[]", roots());
		loc().edit().putString("appStat", "ON").commit();
		run(MainService.class);
		assertTrue(toasted("MbOn"));
		// One "enable" logged shows mobile data turned on by a root command.
		assertEquals("[enable]", roots());
	}

	/** Job 9: cell polling switches Wi-Fi by the current cell, and does nothing while the app is off. */
	@Test
	public void cellPollingSwitchesWifi() {
		learned("1-10");
		cell(1, 10);
		wifi().setWifiEnabled(false);
		loc().edit().putString("appStat", "OFF").commit();
		// appStat OFF leaves Wi-Fi off even in a learned cell.
		run(CheckCell.class);
		assertFalse(wifi().isWifiEnabled());
		loc().edit().putString("appStat", "ON").commit();
		run(CheckCell.class);
		assertTrue(wifi().isWifiEnabled());
		cell(9, 90);
		// An unlearned cell turns Wi-Fi off again.
		run(CheckCell.class);
		assertFalse(wifi().isWifiEnabled());
	}

	/** Job 10: the Wi-Fi check turns Wi-Fi off only while the phone is on another network. */
	@Test
	public void wifiCheckTurnsUnusedWifiOff() {
		toastOn("WifiOff");
		wifi().setWifiEnabled(true);
		joinWifi("home", 4);
		run(CheckWifiConn.class);
		assertTrue(wifi().isWifiEnabled());
		connect(-1, null);
		// No active network at all also leaves Wi-Fi on; only an active network of another type
		// turns it off.
		run(CheckWifiConn.class);
		assertTrue(wifi().isWifiEnabled());
		connect(ConnectivityManager.TYPE_MOBILE, "LTE");
		run(CheckWifiConn.class);
		assertFalse(wifi().isWifiEnabled());
		assertTrue(toasted("WifiOff"));
	}

	/** The cell key: "lac-cid" for GSM, read live when no location is given; "sid-bsid" for CDMA; "0-0" for neither. */
	@Test
	public void cellKeyByNetworkType() {
		Metods m = new Metods(app);
		cell(12, 345);
		// A null location makes getCellInfo read the current cell from TelephonyManager.
		assertEquals("12-345", m.getCellInfo(app, null));
		CdmaCellLocation cdma = new CdmaCellLocation();
		// The arguments are base station id, latitude, longitude, system id and network id, so
		// station 77 in system 4 gives "4-77".
		cdma.setCellLocationData(77, 0, 0, 4, 1);
		assertEquals("4-77", m.getCellInfo(app, cdma));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(null);
		// With no cell location at all the key is "0-0".
		assertEquals("0-0", m.getCellInfo(app, null));
	}

	private void airplane(int on) {
		// The setting is written before the broadcast so its handler sees the new mode;
		// AirPlaneService is then run from the intent it started.
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on);
		app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
		ShadowLooper.idleMainLooper();
		runStartedService(AirPlaneService.class);
	}

	/** Job 11: airplane mode on turns the app and its receiver off; off turns them on. */
	@Test
	public void airplaneModeTurnsAppOffAndOn() {
		toastOn("AppOn", "AppOff");
		airplane(1);
		assertEquals("OFF", loc().getString("appStat", ""));
		assertFalse(receiverOn());
		assertTrue(toasted("AppOff"));
		airplane(0);
		assertEquals("ON", loc().getString("appStat", ""));
		assertTrue(receiverOn());
		assertTrue(toasted("AppOn"));
	}
}
