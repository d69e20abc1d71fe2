/*
 * Robolectric tests of Main and its two pages, Info and WifiList, driven through the phone state
 * that Phone sets. Each test first arranges cells, networks, locations and preferences, then
 * launches Main and lets the main looper run so that posted work and delivered broadcasts finish
 * before views are read. The Atlas shadow answers geocoding for the one test that lists it in its
 * Config, and several tests also run the services that Main's pages start, to check the saved
 * locations they leave behind.
 */
package dado.auto3gdataswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import dado.auto3gdataswitch.act.Main;
import dado.auto3gdataswitch.act.PreferencesActivity;
import dado.auto3gdataswitch.act.Timers;
import dado.auto3gdataswitch.serv.CheckCell;
import dado.auto3gdataswitch.serv.MainService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MainTest extends Phone {

	private Activity launch() {
		Activity main = Robolectric.buildActivity(Main.class).setup().get();
		// Drains the main looper so work posted during setup has run before the test reads any
		// view.
		ShadowLooper.idleMainLooper();
		return main;
	}

	private String text(Activity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Job 1, and the README's start command: Main shows both pages, and its menu opens both settings screens. */
	@Test
	public void launchShowsInfoAndWifiListAndOpensSettings() {
		cell(12, 345);
		joinWifi("home", 1);
		Activity main = launch();
		System.out.println(text(main, R.id.cellId) + "\n" + text(main, R.id.getTypeConn));
		assertEquals("Cell: 12-345", text(main, R.id.cellId));
		// The SSID is quoted as WifiInfo reports it, and 54 is the link speed that joinWifi sets.
		assertEquals("WIFI - \"home\" - 54Mbps", text(main, R.id.getTypeConn));
		// The pager also builds the neighbouring page, so WifiList's list exists without swiping.
		assertNotNull(main.findViewById(android.R.id.list));
		shadowOf(main).clickMenuItem(R.id.alerts);
		assertEquals(PreferencesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.timers);
		assertEquals(Timers.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Building both settings screens writes their defaults, which the next two asserts read:
		// EnableOnStart as a string, wait as an int.
		Robolectric.buildActivity(PreferencesActivity.class).setup();
		Robolectric.buildActivity(Timers.class).setup();
		assertEquals("1", prefs().getString("EnableOnStart", ""));
		assertEquals(30, prefs().getInt("wait", 0));
	}

	/** Gives the GPS a last fix at the one place that Atlas knows. */
	private LocationManager gpsFixInTurin() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(45.07);
		location.setLongitude(7.68);
		// Only GPS gets a fix; the network provider has none, so the newest known location is this
		// one.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		return lm;
	}

	/** The geocoding service, which knows one place. */
	@Implements(Geocoder.class)
	public static class Atlas {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.ITALY);
			address.setAddressLine(0, "Via Roma 1");
			address.setAddressLine(1, "10121 Torino");
			address.setLocality("Torino");
			address.setCountryName("Italia");
			// Matches only the exact coordinates gpsFixInTurin sets; any other point gets an empty
			// list, meaning no address was found.
			return latitude == 45.07 && longitude == 7.68 ? Arrays.asList(address) : new ArrayList<Address>();
		}
	}

	/** Job 2, 18: dialog, mobile line, root toast, geocoded address, timer times. */
	@Test
	@Config(shadows = Atlas.class)
	public void infoPageShowsConnectionAddressAndTimer() {
		connect(ConnectivityManager.TYPE_MOBILE, "UMTS");
		shadowOf(gpsFixInTurin()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Frequency is put as an int, as IntEditTextPreference stores it, while StartApp and
		// StopApp stay strings.
		prefs().edit().putBoolean("AppTimer", true).putString("StartApp", "06:30").putString("StopApp", "22:15")
				.putInt("Frequency", 5).commit();
		Activity main = launch();
		// The address line is filled in after launch, so the test advances the looper in 100 ms
		// steps, at most 50 times or 5 seconds, until the locality appears.
		for (int i = 0; i < 50 && !text(main, R.id.getPosition).contains("Torino"); i++)
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(app.getString(R.string.wifiInfo), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("3G - UMTS", text(main, R.id.getTypeConn));
		assertTrue(ShadowToast.showedToast("DEVICE ROOTED"));
		assertEquals("Via Roma 1, Torino, Italia", text(main, R.id.getPosition));
		assertEquals("Frequency: 5 min", text(main, R.id.getFrequency));
		assertEquals("Start: 06:30", text(main, R.id.getStart));
		assertEquals("Stop: 22:15", text(main, R.id.getStop));
		// wait was never set in this test, so Info shows 30 seconds as the default.
		assertEquals("Wait:30 sec", text(main, R.id.getWait));
	}

	/** Job 2: with no location provider, the button opens the location settings; with no network, the not-connected line. */
	@Test
	public void noProviderOffersLocationSettings() {
		// Type -1 clears the active network, so the connection line reads notconnected.
		connect(-1, null);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With both providers off, the position line shows noProvider and the settings button
		// becomes visible.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Activity main = launch();
		assertEquals(app.getString(R.string.notconnected), text(main, R.id.getTypeConn));
		assertEquals(app.getString(R.string.noProvider), text(main, R.id.getPosition));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.alarmOff)));
		View button = main.findViewById(R.id.checkPosBt);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// The button opens the system location settings by action, not by component.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}

	/** Job 3: the app button turns the app and its receiver off and on again. */
	@Test
	public void appButtonTogglesApp() {
		// Both events' toast channels are on so each switch can be observed, though only the
		// AppOff toast is asserted.
		toastOn("AppOn", "AppOff");
		Activity main = launch();
		TextView button = (TextView) main.findViewById(R.id.appBt);
		assertEquals(app.getString(R.string.btDisable), button.getText().toString());
		button.performClick();
		// appStat in the locations file holds the app's on or off state, and receiverOn reads
		// NetworkReceiver's enabled setting.
		assertEquals("OFF", loc().getString("appStat", ""));
		assertFalse(receiverOn());
		assertEquals(app.getString(R.string.btEnable), button.getText().toString());
		assertTrue(toasted("AppOff"));
		button.performClick();
		assertEquals("ON", loc().getString("appStat", ""));
		assertTrue(receiverOn());
		assertEquals(app.getString(R.string.btDisable), button.getText().toString());
	}

	/** Job 4: a cell change saves the cell and coordinates and starts MainService, which learns them with no GPS fix. */
	@Test
	public void cellChangeSavesCellAndStartsService() {
		toastOn("CellChanged");
		LocationManager lm = gpsFixInTurin();
		ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
		// Clears the services started during launch so runStartedService sees the one that the
		// cell change starts.
		shadowOf(app).clearStartedServices();
		joinWifi("home", 1);
		cell(7, 99);
		// Idling lets the cell change reach Main before newCell is read.
		ShadowLooper.idleMainLooper();
		assertEquals("7-99", loc().getString("newCell", ""));
		assertTrue(toasted("CellChanged"));
		// Removing the GPS fix before the service runs shows that the coordinates come from what
		// was saved at the cell change, not from a fresh read.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		runStartedService(MainService.class);
		assertEquals("7-99", loc().getString("cellsOfWifi", ""));
		assertEquals("45.07", loc().getString("lat0", ""));
		assertEquals("7.68", loc().getString("lng0", ""));
		// After destroy, a further cell change must leave newCell unchanged, which shows Main
		// stops listening once destroyed.
		main.destroy();
		cell(8, 88);
		ShadowLooper.idleMainLooper();
		assertEquals("7-99", loc().getString("newCell", ""));
	}

	/** Job 16: the saved Wi-Fi list shows each learned SSID; Delete drops its entry and cells, Forget also the phone's network. */
	@Test
	public void wifiListDeletesAndForgets() {
		// Two configured networks get distinct ids, which joinWifi then reports as the
		// connection's network id.
		int home = wifi().addNetwork(new WifiConfiguration());
		int work = wifi().addNetwork(new WifiConfiguration());
		joinWifi("home", home);
		cell(1, 10);
		// Each service run on Wi-Fi learns the joined SSID and the current cell, so home fills
		// slot 0 and work fills slot 1.
		run(MainService.class);
		joinWifi("work", work);
		cell(2, 20);
		run(MainService.class);
		Activity main = launch();
		ListView list = (ListView) main.findViewById(android.R.id.list);
		assertEquals("\"home\"", ((TextView) list.getChildAt(0).findViewById(R.id.wifiName)).getText().toString());
		// The cell text is "CellID: " plus each learned cell with its slot index appended, here
		// 2-20 in slot 1.
		assertEquals("CellID: 2-20-1", ((TextView) list.getChildAt(1).findViewById(R.id.wifiCell)).getText().toString());
		shadowOf(list).performItemClick(0);
		// The positive button deletes: it removes slot 0's keys, drops the SSID from ssidArray and
		// its cells from cellsOfWifi, but keeps the phone's network.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(loc().contains("ssid0"));
		assertEquals(1, list.getCount());
		// ssidArray keeps a comma after each SSID, so one entry still ends with a comma.
		assertEquals("\"work\",", loc().getString("ssidArray", ""));
		assertEquals("2-20", loc().getString("cellsOfWifi", ""));
		// Both configured networks remain, since deleting drops only the saved entry.
		assertEquals(2, wifi().getConfiguredNetworks().size());
		connect(ConnectivityManager.TYPE_MOBILE, "LTE");
		cell(1, 10);
		wifi().setWifiEnabled(false);
		// Cell 1-10 belonged to the deleted home entry and is no longer learned, so polling leaves
		// Wi-Fi off.
		run(CheckCell.class);
		assertFalse(wifi().isWifiEnabled());
		shadowOf(list).performItemClick(0);
		// The negative button forgets: besides the entry it removes the network from the phone,
		// which leaves only home configured.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(loc().contains("ssid1"));
		// The "-" default tells an empty stored value apart from a missing key.
		assertEquals("", loc().getString("cellsOfWifi", "-"));
		assertEquals(home, wifi().getConfiguredNetworks().get(0).networkId);
		assertEquals(1, wifi().getConfiguredNetworks().size());
		assertTrue(ShadowToast.showedToast(app.getString(R.string.wififorgotten)));
	}
}
