/*
 * Preference screen that turns daily start and stop times into repeating alarms for the AutoStart
 * and AutoStop services, and shows readable summaries for four network choices. While the activity
 * is resumed it listens for shared preference changes. A new start or stop time is parsed as
 * "HH:MM" and passed to startApp or stopApp, which schedule a daily RTC alarm under request code 1
 * or 2. Switching the timer off calls cancelAlarm, which cancels both. The request codes and
 * service intents must stay the same across these three methods, because AlarmManager finds an
 * existing alarm only by an equal PendingIntent.
 */
package dado.auto3gdataswitch.act;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import dado.auto3gdataswitch.R;
import dado.auto3gdataswitch.serv.AutoStart;
import dado.auto3gdataswitch.serv.AutoStop;

import java.util.Calendar;

public class Timers extends PreferenceActivity implements OnSharedPreferenceChangeListener{

	

	/**
	 * These are preference keys. onSharedPreferenceChanged compares the changed key with them, and
	 * onResume passes four of them to findPreference, so those four must match keys declared in
	 * R.xml.timers.
	 */
	public static final String STARTAPP = "StartApp";
	public static final String STOPAPP = "StopApp";
	public static final String APPTIMER = "AppTimer";
	public static final String FREQUENCY = "Frequency"; 
	public static final String ENABLEONSTART = "EnableOnStart"; 
	public static final String ENABLEONSTOP = "EnableOnStop"; 
	public static final String DISABLEONSTART = "DisableOnStart";
	public static final String DISABLEONSTOP = "DisableOnStop";
	
	 @Override
	   protected void onCreate(Bundle savedInstanceState) {
	       super.onCreate(savedInstanceState);
	       addPreferencesFromResource(R.xml.timers);
	   }
	
	
	@Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means edits trigger the alarm and summary
        // updates only while this screen is in the foreground.
        getPreferenceScreen().getSharedPreferences()
            .registerOnSharedPreferenceChangeListener(this);
        SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
        Preference eostartP =  findPreference(ENABLEONSTART);
        Preference eostopP =  findPreference(ENABLEONSTOP);
        Preference dostartP =  findPreference(DISABLEONSTART);
        Preference dostopP =  findPreference(DISABLEONSTOP);
        
        
        // Summaries are filled in on each resume because onSharedPreferenceChanged reacts only to
        // later edits; the defaults come from string resources that setSumm parses as integers.
        String eostart = prefs.getString(ENABLEONSTART, getString(R.string.alsoEnable));
        String eostop = prefs.getString(ENABLEONSTOP, getString(R.string.alsoEnable));
        String dostart = prefs.getString(DISABLEONSTART, getString(R.string.alsoDisable));
        String dostop = prefs.getString(DISABLEONSTOP, getString(R.string.alsoDisable));
        
        eostartP.setSummary( setSumm(eostart) );
        eostopP.setSummary( setSumm(eostop) );
        dostartP.setSummary( setSumm(dostart) );
        dostopP.setSummary( setSumm(dostop) );

         
    }
	@Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
            .unregisterOnSharedPreferenceChangeListener(this);
    }

	public void onSharedPreferenceChanged (SharedPreferences pref, String key){
		// connectionPref is used only by the summary branches; the keys are distinct, so at most
		// one of the following ifs matches.
		Preference connectionPref = findPreference(key);	

		if(key.equals(STARTAPP)){
			// A value such as "07:00" splits into ["07", "00"], which startApp reads as hour 7 and
			// minute 0; the default applies only when no value is stored.
			String[] start = pref.getString(key, "07:00").split(":");
			if(!start.equals("")){
					startApp(start);
			
			}
			
		}
		if(key.equals(STOPAPP)){
			String[] stop = pref.getString(key, "23:59").split(":");
			if(!stop.equals("")){
				stopApp(stop);
				
			}
			
		}
		
		// Turning the timer off cancels both daily alarms, while turning it on does nothing here,
		// so alarms are set only when a start or stop time is changed.
		if(key.equals(APPTIMER))
			if(!pref.getBoolean(key, false)) {
				cancelAlarm();
				Toast.makeText(this, getString(R.string.alarmOff), Toast.LENGTH_SHORT).show();
			}
		
		if(key.equals(FREQUENCY)){
			int value = pref.getInt(key, 1);
			// The frequency is shown in minutes, so a stored 15 gives the summary "15min".
			connectionPref.setSummary(value +"min");
		}
		
		if(key.equals(ENABLEONSTART)){
			String value = pref.getString(key, "");
			connectionPref.setSummary(setSumm(value));
		}
		if(key.equals(ENABLEONSTOP)){
			String value = pref.getString(key, "");
			connectionPref.setSummary(setSumm(value));
		}
		if(key.equals(DISABLEONSTART)){
			String value = pref.getString(key, "");
			connectionPref.setSummary(setSumm(value));
		}
		if(key.equals(DISABLEONSTOP)){
			String value = pref.getString(key, "");
			connectionPref.setSummary(setSumm(value));
		}
		
	}
	
	/**
	 * Maps a stored choice "1" to "4" onto entries 0 to 3 of networks_names, so "3" gives the
	 * third name; any other number yields an empty summary, and parseInt throws on non-numeric
	 * text.
	 */
	private String setSumm (String val){
		String[] array = getResources().getStringArray(R.array.networks_names);
		String res="";
		int valI = Integer.parseInt(val);
		switch(valI){
		case(1):{res = array[0];break;}
		case(2):{res = array[1];break;}
		case(3):{res = array[2];break;}
		case(4):{res = array[3];break;}
		default: break;
		}
		return res;
	}
	
	
	/**
	 * Cancels the AutoStart alarm under request code 1 and the AutoStop alarm under request code
	 * 2, which startApp and stopApp set up. FLAG_NO_CREATE makes getService return null instead of
	 * creating a PendingIntent, so each check only tests whether one is already held.
	 */
	private void cancelAlarm(){
		AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);	
		boolean alarm1 = false;
		boolean alarm2 = false;

		if (PendingIntent.getService(this,1, new Intent(this, AutoStart.class), PendingIntent.FLAG_NO_CREATE) != null)
			alarm1 = true;
		if (PendingIntent.getService(this,2, new Intent(this, AutoStop.class), PendingIntent.FLAG_NO_CREATE) != null)
			alarm2 = true;

		
		if(alarm1){
	
			Intent intent1 = new Intent(this, AutoStart.class);
			// AlarmManager.cancel matches by an equal intent and request code, so this rebuilt
			// PendingIntent stands for the scheduled alarm.
			PendingIntent pintent1 = PendingIntent.getService(this, 1, intent1, 0);
			alarm.cancel(pintent1);
			Toast.makeText(getBaseContext(),getString(R.string.autoOnRes), Toast.LENGTH_SHORT).show();
		}
		if(alarm2){
			
			Intent intent2 = new Intent (this, AutoStop.class);
			PendingIntent pintent2 = PendingIntent.getService(this, 2, intent2, 0);
			alarm.cancel(pintent2);
			Toast.makeText(getBaseContext(), getString(R.string.autoOffRes), Toast.LENGTH_SHORT).show();
		}
		
		// This notice is shown even when neither alarm existed.
		Toast.makeText(this, getString(R.string.timerOff), Toast.LENGTH_SHORT).show();
		
		
	}
	
	
/**
 * Schedules AutoStop daily at the next given hour and minute, today or tomorrow. Any alarm already
 * held under request code 2 is replaced.
 */
private void stopApp(String[] stop){
	
	// Example: at 23:30 a stop time of 22:00 today is already past, so one day is added and the
	// first run is at 22:00 tomorrow; milliseconds stay those of the current time.
	AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	Calendar time = Calendar.getInstance();
	int hour = Integer.parseInt(stop[0]);
	int min = Integer.parseInt(stop[1]);
	time.set(Calendar.HOUR_OF_DAY, hour);
	time.set(Calendar.MINUTE, min);
	time.set(Calendar.SECOND, 0);
	if (time.before(Calendar.getInstance())) time.add(Calendar.DATE, 1);
	boolean alarmUp=false;
	
	// Both branches schedule the same alarm; the held one only adds an explicit cancel and an
	// extra notice first.
	if (PendingIntent.getService(this,2, new Intent(this, AutoStop.class), PendingIntent.FLAG_NO_CREATE) != null) 
		alarmUp = true;
	
	if(alarmUp){
		
				Intent intent4 = new Intent (this, AutoStop.class);
				PendingIntent pintent4 = PendingIntent.getService(this, 2, intent4,0);
				alarm.cancel(pintent4);
				Toast.makeText(getBaseContext(), getString(R.string.autoOffRes), Toast.LENGTH_SHORT).show();
				
				Intent intent = new Intent(getApplicationContext(), AutoStop.class);
				PendingIntent pintent = PendingIntent.getService(this, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				// The interval is one day. RTC does not wake the device.
				alarm.setRepeating(AlarmManager.RTC, 
																time.getTimeInMillis(),
																AlarmManager.INTERVAL_DAY,
																pintent);
				// hour and min are printed as plain ints, so "07:05" is shown as 7:5.
				Toast.makeText(this, getString(R.string.autoOff)+hour+":"+min, Toast.LENGTH_LONG).show();
				
		
	}else{
		Intent intent = new Intent(getApplicationContext(), AutoStop.class);
		PendingIntent pintent = PendingIntent.getService(this, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		alarm.setRepeating(AlarmManager.RTC, 
														time.getTimeInMillis(),
														AlarmManager.INTERVAL_DAY,
														pintent);
		Toast.makeText(this, getString(R.string.autoOff)+hour+":"+min, Toast.LENGTH_LONG).show();
	}
	
	
	
}


/**
 * Does for the AutoStart service under request code 1 what stopApp does for AutoStop: a daily
 * repeating RTC alarm at the next occurrence of the given time, replacing any held alarm. start
 * needs at least two numeric parts, or parsing or indexing throws.
 */
private void startApp(String[] start){
	
	AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	Calendar time = Calendar.getInstance();
	int hour = Integer.parseInt(start[0]);
	int min = Integer.parseInt(start[1]);
	time.set(Calendar.HOUR_OF_DAY, hour);
	time.set(Calendar.MINUTE, min);
	time.set(Calendar.SECOND, 0);
	// Example: at 08:00 a start time of 07:00 is past, so the first alarm fires at 07:00 tomorrow
	// and then every INTERVAL_DAY.
	if (time.before(Calendar.getInstance())) time.add(Calendar.DATE, 1);
	boolean alarmUp= false;
	
	if (PendingIntent.getService(this,1, new Intent(this, AutoStart.class), PendingIntent.FLAG_NO_CREATE) != null)
		alarmUp = true;

	 
	 if(alarmUp){
		 	
				Intent intent3 = new Intent(this, AutoStart.class);
				PendingIntent pintent3 = PendingIntent.getService(this, 1, intent3, 0);
				alarm.cancel(pintent3);
				
				Toast.makeText(getBaseContext(), getString(R.string.autoOnRes), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, AutoStart.class);
				// FLAG_UPDATE_CURRENT reuses the PendingIntent under code 1, so setRepeating
				// replaces any earlier schedule for it rather than adding a second alarm.
				PendingIntent pintent = PendingIntent.getService(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	 			alarm.setRepeating(AlarmManager.RTC, 
															time.getTimeInMillis(),
															AlarmManager.INTERVAL_DAY,
															pintent);
				Toast.makeText(this, getString(R.string.autoOn)+hour+":"+min, Toast.LENGTH_LONG).show(); 
   
	 }else {		 
			
				Intent intent = new Intent(this, AutoStart.class);
				PendingIntent pintent = PendingIntent.getService(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	 			alarm.setRepeating(AlarmManager.RTC, 
															time.getTimeInMillis(),
															AlarmManager.INTERVAL_DAY,
															pintent);
				Toast.makeText(this, getString(R.string.autoOn)+hour+":"+min, Toast.LENGTH_LONG).show(); 
	 }
	
	
}



}
