/*
 * When the AppTimer preference is on, sets up the daily AutoStart and AutoStop alarms from the
 * user's StartApp and StopApp times. All work happens in onCreate, followed by stopSelf, so each
 * creation of the service schedules the alarms once.
 */
package dado.auto3gdataswitch.serv;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import dado.auto3gdataswitch.R;

import java.util.Calendar;

public class OnBootService extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		boolean apptimer = pref.getBoolean("AppTimer", false);
		if (apptimer) {
			// Times are "HH:mm" strings split on ':'. With the timer on and nothing stored,
			// AutoStart is set for 07:00 and AutoStop for 23:59. Text without a colon, or with
			// non-digits, makes the array access or parseInt throw.
			String[] start = pref.getString("StartApp", "07:00").split(":");
			String[] stop = pref.getString("StopApp", "23:59").split(":");
			startApp(start);
			stopApp(stop);
			Toast t = Toast.makeText(getApplicationContext(), "alarm Set!",
					Toast.LENGTH_SHORT);
			t.show();
		}
		stopSelf();
		super.onCreate();
	}

	private void stopApp(String[] stop) {
		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		Calendar time = Calendar.getInstance();
		// Only hour, minute and second are set on today's date. A time already past today moves
		// to tomorrow, and after that it fires every day.
		int hour = Integer.parseInt(stop[0]);
		int min = Integer.parseInt(stop[1]);
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, min);
		time.set(Calendar.SECOND, 0);
		if (time.before(Calendar.getInstance()))
			time.add(Calendar.DATE, 1);
		// FLAG_NO_CREATE returns null when no PendingIntent for AutoStop with request code 2
		// exists, so this tests for an earlier stop alarm without creating one.
		boolean alarmUp = (PendingIntent.getService(OnBootService.this, 2,
				new Intent(OnBootService.this, AutoStop.class),
				PendingIntent.FLAG_NO_CREATE) != null);
		// Both branches schedule the same daily alarm; when one already exists it is cancelled
		// first and the autoOffRes message is shown as well.
		if (alarmUp) {
			Log.v("logg", "Alarm stop is already active");
			Intent intent4 = new Intent(this, AutoStop.class);
			PendingIntent pintent4 = PendingIntent.getService(this, 2, intent4,
					0);
			alarm.cancel(pintent4);
			Toast.makeText(getBaseContext(),
					getString(R.string.autoOffRes), Toast.LENGTH_SHORT)
					.show();
			Intent intent = new Intent(getApplicationContext(), AutoStop.class);
			PendingIntent pintent = PendingIntent.getService(this, 2, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// RTC, unlike RTC_WAKEUP, does not wake the device, so the alarm is delivered when the
			// device next wakes.
			alarm.setRepeating(AlarmManager.RTC, time.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY, pintent);
			// The minute is shown without padding, so 07:05 appears as 7:5.
			Toast.makeText(this, getString(R.string.autoOff) + hour + ":" + min,
					Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(getApplicationContext(), AutoStop.class);
			PendingIntent pintent = PendingIntent.getService(this, 2, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			alarm.setRepeating(AlarmManager.RTC, time.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY, pintent);
			Toast.makeText(this, getString(R.string.autoOff) + hour + ":" + min,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Mirror of stopApp for AutoStart, using request code 1 so that the start and stop alarms stay
	 * separate.
	 */
	private void startApp(String[] start) {
		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		Calendar time = Calendar.getInstance();
		int hour = Integer.parseInt(start[0]);
		int min = Integer.parseInt(start[1]);
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, min);
		time.set(Calendar.SECOND, 0);
		// Example: at 22:00 a StartApp of 07:00 has already passed today, so the first run is
		// 07:00 tomorrow and then every INTERVAL_DAY.
		if (time.before(Calendar.getInstance()))
			time.add(Calendar.DATE, 1);
		boolean alarmUp = (PendingIntent.getService(OnBootService.this, 1,
				new Intent(OnBootService.this, AutoStart.class),
				PendingIntent.FLAG_NO_CREATE) != null);
		// As in stopApp, an existing start alarm is cancelled and autoOnRes is shown before the
		// new one is set.
		if (alarmUp) {
			Log.v("logg", "Alarm start is already active");
			Intent intent3 = new Intent(this, AutoStart.class);
			PendingIntent pintent3 = PendingIntent.getService(this, 1, intent3,
					0);
			alarm.cancel(pintent3);
			Toast.makeText(getBaseContext(),
					getString(R.string.autoOnRes), Toast.LENGTH_SHORT)
					.show();
			Intent intent = new Intent(this, AutoStart.class);
			PendingIntent pintent = PendingIntent.getService(this, 1, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			alarm.setRepeating(AlarmManager.RTC, time.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY, pintent);
			Toast.makeText(this, getString(R.string.autoOn) + hour + ":" + min,
					Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(this, AutoStart.class);
			PendingIntent pintent = PendingIntent.getService(this, 1, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			alarm.setRepeating(AlarmManager.RTC, time.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY, pintent);
			Toast.makeText(this, getString(R.string.autoOn) + hour + ":" + min,
					Toast.LENGTH_LONG).show();
		}
	}

}
