/*
 * Holds a Context and offers helpers used across the app. They read the serving cell as a
 * "lac-cid" string, switch mobile data through a root shell or reflection, read the data state,
 * signal events by notification, toast, vibration or sound, show a dialog, check whether
 * MainService runs, and turn Wi-Fi on or off from a list of cells. avvisi is the shared alert
 * path: callers pass an event type, and per-event preferences decide which signals fire. Only
 * getDataState uses the stored Context; the other methods use the one passed to them.
 */
package dado.auto3gdataswitch;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.widget.Toast;

import dado.auto3gdataswitch.act.Main;
import dado.auto3gdataswitch.serv.CheckWifiConn;
import dado.auto3gdataswitch.serv.MainService;

import eu.chainfire.libsuperuser.Shell;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class Metods {
	Context context;

	public Metods(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns the cell as "lac-cid"; a null location makes it ask TelephonyManager for the current
	 * one. GSM gives LAC and cell id, CDMA gives system id and base station id, so lac 12 with cid
	 * 345 gives "12-345". A location of any other type, or a null one from TelephonyManager, fails
	 * both instanceof tests and yields "0-0".
	 */
	public String getCellInfo(Context context, CellLocation location) {
		int cid = 0;
		int lac = 0;
		CellLocation loc;
		if (location != null)
			loc = location;
		else {
			TelephonyManager telm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			loc = telm.getCellLocation();
		}

		// using the location type to choose gsm or cdma
		if (loc instanceof GsmCellLocation) {
			cid = ((GsmCellLocation) loc).getCid();
			lac = ((GsmCellLocation) loc).getLac();
		} else if (loc instanceof CdmaCellLocation) {
			cid = ((CdmaCellLocation) loc).getBaseStationId();
			lac = ((CdmaCellLocation) loc).getSystemId();
		}
		String newCell = Integer.toString(lac) + "-"
				+ Integer.toString(cid);
		return newCell;
	}

	/**
	 * Runs the svc command as root through libsuperuser's Shell.SU. Only "on" and "off" act; any
	 * other value does nothing, and the command's output is not returned.
	 */
	public void dataSwitchRoot(String status) {
		switch (status) {
		case "on":
			Shell.SU.run("svc data enable");
			Log.d("Root:", "enable");
			break;
		case "off":
			Shell.SU.run("svc data disable");
			Log.d("Root:", "disable");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads ConnectivityManager's private mService field, then calls setMobileDataEnabled(boolean)
	 * on that inner object by reflection. Any failure, such as a missing field or method, is
	 * caught and only printed, so the caller gets no sign that nothing changed.
	 */
	public void dataSwitch(Context context, Boolean bool) {
		ConnectivityManager conman = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			Field iConnectivityManagerField = Class.forName(
					conman.getClass().getName()).getDeclaredField("mService");
			iConnectivityManagerField.setAccessible(true);
			Object iConnectivityManager = iConnectivityManagerField
					.get(conman);
			Class<?> iConnectivityManagerClass = Class
					.forName(iConnectivityManager.getClass().getName());
			Method setMobileDataEnabledMethod = iConnectivityManagerClass
					.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			setMobileDataEnabledMethod.setAccessible(true);
			setMobileDataEnabledMethod.invoke(iConnectivityManager, bool);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls the hidden getMobileDataEnabled by reflection through the constructor's Context. If it
	 * can't be found or invoked the result stays false, so false means either data off or unknown.
	 */
	@SuppressWarnings("unused")
	public boolean getDataState() {
		boolean mobileDataEnabled = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			Class<?> cmClass = Class.forName(cm.getClass().getName());
			Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true);
			mobileDataEnabled = (Boolean) method.invoke(cm);
		} catch (Exception e) {
			// Some problem accessible private API
		}
		return mobileDataEnabled;
	}

	/**
	 * Each call creates its own player and releases it when playback completes, so overlapping
	 * calls play independently.
	 */
	public void beep(Context context) {
		MediaPlayer mp = MediaPlayer.create(context, R.raw.beep);
		mp.start();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {

				mp.stop();
				mp.release();
			}
		});
	}

	public void dialog(Context context, String title, String mess) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(mess);
		alertDialog.setCancelable(false);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.setIcon(R.drawable.ic_action_about);
		alertDialog.show();
	}
	

	/**
	 * Posts under fixed id 0, so each call replaces the previous notification. Tapping it opens
	 * Main over its parent stack.
	 */
	public void notific(Context context, String mess) {		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.appico)
				.setContentTitle("Auto 3G Data Switch")
				.setContentText(mess);
	 // Creates an Intent for the Activity
	Intent resultIntent = new Intent(context, Main.class);
	//The stack builder object will contain an artificial back stack for the
	//started Activity.
	//This ensures that navigating backward from the Activity leads out of
	//your application to the Home screen.
	TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
	//Ads the back stack for the Intent
	stackBuilder.addParentStack(Main.class);
	//Adds the Intent that starts the Activity to the top of the stack
	stackBuilder.addNextIntent(resultIntent);
	PendingIntent resultPendingIntent =
	        stackBuilder.getPendingIntent(
	            0,
	            PendingIntent.FLAG_UPDATE_CURRENT
	        );
	mBuilder.setContentIntent(resultPendingIntent);
	NotificationManager mNotificationManager =
	    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	mNotificationManager.notify(0, mBuilder.build());
	}
	
	
	public boolean isMyServiceRunning(Context context) {
	    ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (MainService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * For type "WifiOn" the text is the string resource named "onWifiOn". The switches are
	 * nonWifiOn (notification), tonWifiOn (toast), vonWifiOn (1000 ms vibration) and sonWifiOn
	 * (beep), each off by default. A string named "on" plus the type is looked up before any
	 * switch is checked.
	 */
	public void avvisi(Context context, String type) {	
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		String onVar = "on"+type;
		String tVar = "ton"+type;
		String vVar = "von"+type;
		String sVar= "son"+type;
		String nVar = "non"+type;
		String mess = context.getString(context.getResources().getIdentifier(onVar, "string", context.getPackageName()));
		if(prefs.getBoolean(nVar, false))
			notific(context, mess);			
		if (prefs.getBoolean(tVar, false)) 
			Toast.makeText(context, mess, Toast.LENGTH_SHORT).show();			
		if (prefs.getBoolean(vVar, false))
			v.vibrate(1000);				
		if (prefs.getBoolean(sVar, false))
		beep(context);
	}
	
	/**
	 * Turns Wi-Fi on when cellInfo equals an entry in cells and off otherwise. Each actual change
	 * is signalled through avvisi.
	 */
	public void setWifi(final Context context, ArrayList<String> cells, String cellInfo ) {		
		final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (cells.contains(cellInfo)) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);	
			// Delay in seconds, default 30: a value of 30 posts the CheckWifiConn start 30000 ms
			// later.
			final int wait = prefs.getInt("wait", 30);
			if (!wifiManager.isWifiEnabled()){
				wifiManager.setWifiEnabled(true);
				avvisi(context, "WifiOn");
				}
			 // new Handler() binds to the calling thread's Looper, so setWifi must run on a thread
			 // that has one. The check is posted whether Wi-Fi was just enabled or was already on.
			 Handler handler = new Handler(); 
			    handler.postDelayed(new Runnable() { 
			         public void run() { 
			        	 Intent i = new Intent(context, CheckWifiConn.class);
		        	  		context.startService(i);
		        	  		Log.v("logg", "CHECK WIFI CONN");
			         } 
			    }, wait*1000); 

		}
		else if (wifiManager.isWifiEnabled()){
			wifiManager.setWifiEnabled(false);
			avvisi(context, "WifiOff");
		}
	
	}

}
