/*
 * Base class of the Robolectric tests: it runs them with RobolectricTestRunner and gives helpers
 * that set the phone's radios, networks and cells through Robolectric shadows, run services the
 * way the system would, and read back preferences, toasts, root commands, receiver state and
 * alarms. Two preference files are used: the default one for user settings and "locations" for the
 * app's learned state. Robolectric resets this environment between tests, so state set by the
 * helpers lasts only within one test.
 */
package dado.auto3gdataswitch;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import dado.auto3gdataswitch.rec.NetworkReceiver;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The phone's state that the tests set, and what they read back from it. */
@RunWith(RobolectricTestRunner.class)
public abstract class Phone {
	protected final Application app = RuntimeEnvironment.getApplication();

	protected SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	protected SharedPreferences loc() {
		// Learned locations, the app's on or off state and the network state live here, apart from
		// the user settings.
		return app.getSharedPreferences("locations", Context.MODE_PRIVATE);
	}

	protected WifiManager wifi() {
		return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	}

	/** Connects the phone to a network of the given type, or to none when type is -1. */
	protected void connect(int type, String subtypeName) {
		NetworkInfo info = null;
		if (type != -1) {
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true);
			// NetworkInfo has no public setter for the subtype name, so reflection writes the
			// field that getSubtypeName returns, such as "LTE" or "UMTS".
			ReflectionHelpers.setField(info, "mSubtypeName", subtypeName);
		}
		// A null info means the phone has no active network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	protected void joinWifi(String ssid, int networkId) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setNetworkId(networkId);
		// A fixed 54 Mbps link speed, which Info shows as "54Mbps".
		shadowOf(info).setLinkSpeed(54);
		shadowOf(wifi()).setConnectionInfo(info);
		// Also makes Wi-Fi the active network with an empty subtype, so the Wi-Fi and connectivity
		// services agree.
		connect(ConnectivityManager.TYPE_WIFI, "");
	}

	protected void cell(int lac, int cid) {
		GsmCellLocation location = new GsmCellLocation();
		// A GSM location makes the app's cell key "lac-cid", so cell(12, 345) reads as "12-345".
		location.setLacAndCid(lac, cid);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(location);
	}

	protected void dataEnabled(boolean on) {
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDataEnabled(on);
		// Registers the same manager for the default data subscription, so code that asks for that
		// subscription's manager sees the same data state.
		shadowOf(telephony).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), telephony);
	}

	/** Turns on the toast channel of each event, so that its alerts can be seen. */
	protected void toastOn(String... events) {
		for (String event : events)
			prefs().edit().putBoolean("ton" + event, true).commit();
	}

	protected boolean toasted(String event) {
		// Looks up the string resource named "on" plus the event, so WifiOff gives
		// R.string.onWifiOff, and checks that a toast showed its text.
		return ShadowToast.showedToast(app.getString(app.getResources().getIdentifier("on" + event, "string", app.getPackageName())));
	}

	protected void run(Class<? extends Service> service) {
		// Creates the service and delivers one start command with flags 0 and start id 1.
		Robolectric.buildService(service).create().startCommand(0, 1);
	}

	/** Runs the service that the app started last, as the system would, and returns it. */
	protected Service runStartedService(Class<? extends Service> expected) {
		// Takes the next recorded start intent, so the service receives the same intent and extras
		// the app sent.
		Intent intent = shadowOf(app).getNextStartedService();
		org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildService(expected, intent).create().startCommand(0, 1).get();
	}

	protected boolean receiverOn() {
		// Any state other than disabled, including the default, counts as on.
		return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, NetworkReceiver.class))
				!= PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
	}

	/** The root commands that Metods.dataSwitchRoot sent, as its log names them. */
	protected String roots() {
		List<String> commands = new ArrayList<String>();
		// Each message logged under the tag is one command, so the result prints as "[enable,
		// disable]".
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Root:"))
			commands.add(item.msg);
		return commands.toString();
	}

	protected List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	protected String target(ScheduledAlarm alarm) {
		// Names the class an alarm's PendingIntent starts, so tests can tell AutoStart, AutoStop
		// and CheckCell alarms apart.
		return shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
	}
}
