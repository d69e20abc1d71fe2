/*
 * Robolectric tests of the app timer: the Timers settings screen, the daily AutoStart and AutoStop
 * alarms it schedules, the two services those alarms run, and the boot path that schedules them
 * again. Times are "HH:mm" strings, and alarms are read through Phone.alarms() and matched to
 * their service by target().
 */
package dado.auto3gdataswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import dado.auto3gdataswitch.act.Timers;
import dado.auto3gdataswitch.serv.AutoStart;
import dado.auto3gdataswitch.serv.AutoStop;
import dado.auto3gdataswitch.serv.OnBootService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class TimerTest extends Phone {

	/**
	 * Checks the first alarm aimed at the service: it must next fire at hour:minute, repeat daily
	 * and lie in the future, so 00:00 set at midday must trigger the next midnight; fails when no
	 * alarm targets the service.
	 */
	private void assertDaily(Class<?> service, int hour, int minute) {
		for (ScheduledAlarm alarm : alarms())
			if (target(alarm).equals(service.getName())) {
				Calendar time = Calendar.getInstance();
				time.setTimeInMillis(alarm.triggerAtTime);
				// Compared unpadded, so midnight reads "0:0" and 08:45 reads "8:45".
				assertEquals(hour + ":" + minute, time.get(Calendar.HOUR_OF_DAY) + ":" + time.get(Calendar.MINUTE));
				assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
				// A time already past today must be scheduled for tomorrow.
				assertTrue(alarm.triggerAtTime > Calendar.getInstance().getTimeInMillis());
				return;
			}
		throw new AssertionError("no alarm for " + service.getName());
	}

	/** Job 12: new times set the daily alarms, replacing old ones; the timer off cancels both; summaries follow. */
	@Test
	public void timerSettingsScheduleAndCancelAlarms() {
		PreferenceActivity timers = Robolectric.buildActivity(Timers.class).setup().get();
		((EditTextPreference) timers.findPreference("StartApp")).setText("06:30");
		((EditTextPreference) timers.findPreference("StartApp")).setText("08:45");
		((EditTextPreference) timers.findPreference("StopApp")).setText("00:00");
		assertEquals(2, alarms().size());
		assertDaily(AutoStart.class, 8, 45);
		assertDaily(AutoStop.class, 0, 0);
		((EditTextPreference) timers.findPreference("Frequency")).setText("5");
		// The summary is the number with "min" appended.
		assertEquals("5min", timers.findPreference("Frequency").getSummary());
		((ListPreference) timers.findPreference("EnableOnStart")).setValue("3");
		assertEquals("Mobile data", timers.findPreference("EnableOnStart").getSummary());
		prefs().edit().putBoolean("AppTimer", true).commit();
		// Turning AppTimer on first makes the off write a change, which cancels both alarms and
		// shows timerOff.
		prefs().edit().putBoolean("AppTimer", false).commit();
		assertTrue(alarms().isEmpty());
		assertTrue(ShadowToast.showedToast(app.getString(R.string.timerOff)));
	}

	/** Job 13: the timed start and stop switch the app, its receiver and the chosen radios (2 Wi-Fi, 3 mobile data, 4 both). */
	@Test
	public void timedStartAndStopSwitchAppAndRadios() {
		toastOn("WifiOn");
		// On start, both radios are enabled (4) and mobile data disabled (3); on stop, Wi-Fi is
		// enabled (2) and then both are disabled (4).
		prefs().edit().putString("EnableOnStart", "4").putString("DisableOnStart", "3")
				.putString("EnableOnStop", "2").putString("DisableOnStop", "4").commit();
		loc().edit().putString("appStat", "OFF").commit();
		wifi().setWifiEnabled(false);
		run(AutoStart.class);
		assertEquals("ON", loc().getString("appStat", ""));
		assertTrue(receiverOn());
		assertTrue(wifi().isWifiEnabled());
		// Mobile data is enabled, then disabled, in that order.
		assertEquals("[enable, disable]", roots());
		// Reset so the WifiOn toast checked below can only come from AutoStop.
		ShadowToast.reset();
		run(AutoStop.class);
		assertEquals("OFF", loc().getString("appStat", ""));
		assertFalse(receiverOn());
		// Wi-Fi ends off because the disable step runs after the enable step.
		assertFalse(wifi().isWifiEnabled());
		assertTrue(toasted("WifiOn"));
		assertEquals("[enable, disable, disable]", roots());
		wifi().setWifiEnabled(true);
		run(AutoStop.class);
		// A second stop, with the app already off, leaves Wi-Fi as it is.
		assertTrue(wifi().isWifiEnabled());
	}

	/** Job 14: after a restart, the boot broadcast sets both daily alarms again when the timer is on. */
	@Test
	public void bootSetsAlarmsAgain() {
		prefs().edit().putBoolean("AppTimer", true).putString("StartApp", "00:00").putString("StopApp", "22:15").commit();
		// The boot broadcast makes BootReceiver start OnBootService, which is run on the next
		// lines to set the alarms.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		runStartedService(OnBootService.class);
		assertEquals(2, alarms().size());
		assertDaily(AutoStart.class, 0, 0);
		assertDaily(AutoStop.class, 22, 15);
	}

	/** Job 14: with the timer off, a restart sets no alarm. */
	@Test
	public void bootWithTimerOffSetsNoAlarm() {
		// AppTimer is unset here, so the restart path sets no alarm.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		runStartedService(OnBootService.class);
		assertTrue(alarms().isEmpty());
	}
}
