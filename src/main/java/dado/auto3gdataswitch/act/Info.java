/*
 * Fragment that shows the current cell, connection type, address, the Frequency and wait settings
 * and the timer window, and holds an on/off toggle for the app. onCreateView registers a
 * PhoneStateListener that onDestroyView removes. On each cell change the listener stores the cell
 * and the last known coordinates in the "locations" preferences, starts MainService if it isn't
 * running, and fires the CellChanged alert. The toggle writes appStat and enables or disables
 * NetworkReceiver together, and onResume refreshes the settings labels from the default
 * preferences.
 */
package dado.auto3gdataswitch.act;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import dado.auto3gdataswitch.Metods;
import dado.auto3gdataswitch.R;
import dado.auto3gdataswitch.rec.NetworkReceiver;
import dado.auto3gdataswitch.serv.GPSTracker;
import dado.auto3gdataswitch.serv.MainService;

import eu.chainfire.libsuperuser.Shell;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class Info extends Fragment {
	private TextView getPosition;
	private int frequency;
	private TextView getFrequency;
	private TextView getWait;
	private TextView getStart;
	private TextView getStop;
	private ProgressBar progress;
	private FragmentActivity faActivity;
	private Button checkPosBt;

	/**
	 * Relies on faActivity, which onCreateView sets before it registers this listener.
	 */
	private final PhoneStateListener phoneStateListener = new PhoneStateListener() {		
		@Override
		public void onCellLocationChanged(CellLocation location) {

			Metods m = new Metods(faActivity);
			GPSTracker gps = new GPSTracker(faActivity);
			String newCell = m.getCellInfo(faActivity, location);
			SharedPreferences locPrefs = faActivity.getSharedPreferences(
					"locations", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = locPrefs.edit();

			Location l = gps.getLocation();
			// Coordinates are stored as raw long bits because SharedPreferences holds no doubles.
			// With no GPS fix the stored pair is written back unchanged, and a pair never stored
			// reads as 0.0, 0.0.
			double lngTemp = Double.longBitsToDouble(locPrefs.getLong("lng", 0));
			double latTemp = Double.longBitsToDouble(locPrefs.getLong("lat", 0));
			double lng;
			double lat;
			if (l != null) {
				lng = l.getLongitude();
				lat = l.getLatitude();
			} else {
				lng = lngTemp;
				lat = latTemp;
			}
			editor.putLong("lng", Double.doubleToRawLongBits(lng));
			editor.putLong("lat", Double.doubleToRawLongBits(lat));
			Log.d("INFO-phoneStateListener",
					"lng:" + Double.toString(lng) + "-lat:"
							+ Double.toString(lat));

			editor.putString("newCell", newCell);
			// commit() writes synchronously, so the values are saved before MainService may be
			// started below.
			editor.commit();

			// The service starts only if it isn't running already; the CellChanged alert fires
			// either way.
			if (!m.isMyServiceRunning(faActivity)) {
				Intent i = new Intent(faActivity, MainService.class);
				faActivity.startService(i);
				Log.v("INFO", "cellListener: " + newCell);
			}

			m.avvisi(faActivity, "CellChanged");
		}

	};
	


	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Kept in a field because the listener, the address task, onDestroyView and onResume all
		// use it.
		faActivity = super.getActivity();
		final LinearLayout llLayout = (LinearLayout) inflater.inflate(
				R.layout.main, container, false);
		final PackageManager pm = faActivity.getPackageManager();
		ConnectivityManager conman = (ConnectivityManager) faActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiManager wifiManager = (WifiManager) faActivity
				.getSystemService(Context.WIFI_SERVICE);
		TelephonyManager telm = (TelephonyManager) faActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		NetworkInfo activeNetwork = conman.getActiveNetworkInfo();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(faActivity);
		final SharedPreferences locPrefs =  faActivity.getSharedPreferences("locations", Context.MODE_PRIVATE);
		final ComponentName netRec = new ComponentName(faActivity, NetworkReceiver.class);
		final Metods m = new Metods(faActivity);
		final GPSTracker gps = new GPSTracker(faActivity);
		m.dialog(faActivity, "**INFO**", getString(R.string.wifiInfo));
		
		gps.getLocation();
		CellLocation location2 = telm.getCellLocation();
		// Paired with the LISTEN_NONE call in onDestroyView. The first cell label comes from the
		// direct query above, not from the listener.
		telm.listen(phoneStateListener, PhoneStateListener.LISTEN_CELL_LOCATION);
		String cellBase = m.getCellInfo(faActivity, location2);
		
		final TextView cellId = (TextView) llLayout.findViewById(R.id.cellId);
		TextView getTypeConn = (TextView) llLayout.findViewById(R.id.getTypeConn);
		getPosition = (TextView) llLayout.findViewById(R.id.getPosition);
		getFrequency = (TextView) llLayout.findViewById(R.id.getFrequency);
		getWait = (TextView) llLayout.findViewById(R.id.getWait);
		getStart = (TextView) llLayout.findViewById(R.id.getStart);
		getStop = (TextView) llLayout.findViewById(R.id.getStop);
		progress = (ProgressBar) llLayout.findViewById(R.id.progressBar1);
		checkPosBt= (Button)llLayout.findViewById(R.id.checkPosBt);
		final ToggleButton appBt= (ToggleButton)llLayout.findViewById(R.id.appBt);

		cellId.setText(getString(R.string.cell) + ": " + cellBase);
		frequency = prefs.getInt("Frequency", 1);
		getFrequency.setText(getString(R.string.preference_title_freq) + ": "
				+ frequency + " min");

		// activeNetwork is null when there is no connection, so it is dereferenced only after this
		// check.
		boolean isConnected = (activeNetwork != null && activeNetwork
				.isConnected());
		String ssid = wifiInfo.getSSID();
		
		try {
			if (checkRoot()){
				Toast.makeText(faActivity, "DEVICE ROOTED", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(faActivity, "DEVICE NOT ROOTED", Toast.LENGTH_SHORT).show();
			}
		} catch (IOException e2) {
			e2.printStackTrace();
		} 

		if (isConnected) {
			// Any connected network that isn't Wi-Fi is labelled "3G" plus its subtype name. SSID
			// and link speed are shown only for Wi-Fi.
			boolean isWiFi = (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
			int linkSpeed = wifiInfo.getLinkSpeed();
			ConnectivityManager cm = (ConnectivityManager) faActivity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			String networkType = cm.getActiveNetworkInfo().getSubtypeName();
			if (isWiFi)
				getTypeConn
						.setText("WIFI - " + ssid + " - " + linkSpeed + "Mbps");
			else
				getTypeConn.setText("3G - " + networkType);
		} else
			getTypeConn.setText(R.string.notconnected);

		// With a provider available the address is looked up in the background while the progress
		// bar shows; otherwise a button opens the system location settings.
		if (gps.canGetLocation()) {
			checkPosBt.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			
			final class GetAddressTask extends
					AsyncTask<Location, Void, String> {
				public GetAddressTask() {
				}

				@Override
				protected String doInBackground(Location... params) {
					Geocoder geocoder = new Geocoder(faActivity,
							Locale.getDefault());
					Location loc = params[0];
					List<Address> addresses = null;
					String message="";
					if (loc != null)
						try {
							addresses = geocoder.getFromLocation(
									loc.getLatitude(), loc.getLongitude(), 1);
						} catch (IOException e1) {
							Log.e("LocationSampleActivity",
									"IO Exception in getFromLocation()");
							e1.printStackTrace();
							message = getString(R.string.notconnected);

						} catch (IllegalArgumentException e2) {
							message = "Illegal arguments "
									+ Double.toString(gps.getLatitude())
									+ " , "
									+ Double.toString(gps.getLongitude())
									+ " passed to address service";
							Log.e("LocationSampleActivity", message);
							e2.printStackTrace();

						}
					else {
						message = getString(R.string.noAddress);
						return message;
					}

					if (addresses != null && addresses.size() > 0) {
						Address address = addresses.get(0);
						// First address line (empty when getMaxAddressLineIndex is -1), locality
						// and country, comma-separated. String.format prints a null locality or
						// country as "null".
						message = String.format("%s, %s, %s",
								address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0)
										: "", address.getLocality(),
										address.getCountryName());
					}
					return message;
				}

				@Override
				protected void onPostExecute(String address) {
					// Runs on the UI thread, so views can be changed here.
					progress.setVisibility(View.GONE);
					getPosition.setText(address);
				}
			}
			(new GetAddressTask()).execute(gps.getLocation());
		} else {
			getPosition.setText(getString(R.string.noProvider));
			checkPosBt.setVisibility(View.VISIBLE);
			checkPosBt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(
			                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					
				}
			});
		}
		
		// The label names the action a tap will take, so OFF shows the enable text. The matching
		// alert fires on each view creation.
		if(locPrefs.getString("appStat", "ON").equals("OFF")){		
			appBt.setText(R.string.btEnable);
			m.avvisi(faActivity, "AppOff");
		}
		else{
			appBt.setText(R.string.btDisable);
			m.avvisi(faActivity, "AppOn");
		}
		
		appBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Enabling turns NetworkReceiver on before saving ON; disabling saves OFF before
				// turning it off. DONT_KILL_APP keeps the app process alive across the change.
				if(locPrefs.getString("appStat", "ON").equals("OFF")){					
					pm.setComponentEnabledSetting(netRec,PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
					appBt.setText(R.string.btDisable);					
					SharedPreferences.Editor editor = locPrefs.edit();
					editor.putString("appStat", "ON");
					editor.commit();
					m.avvisi(faActivity, "AppOn");
				}
				else{
					SharedPreferences.Editor editor = locPrefs.edit();
					editor.putString("appStat", "OFF");
					editor.commit();
					pm.setComponentEnabledSetting(netRec,PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
					appBt.setText(R.string.btEnable);
					m.avvisi(faActivity, "AppOff");
				}
			}
		});
	
		
		return llLayout;
	}
	
	/**
	 * Asks libsuperuser whether su can be run; the result only picks the toast above.
	 */
	private boolean checkRoot() throws IOException{
		 return Shell.SU.available();
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		((TelephonyManager) faActivity.getSystemService(Context.TELEPHONY_SERVICE))
				.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public void onResume(){
		super.onResume();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(faActivity);
		checkPosBt= (Button)faActivity.findViewById(R.id.checkPosBt);
		frequency = prefs.getInt("Frequency", 1);
		int wait = prefs.getInt("wait", 30);
		Log.v("INFO", "wait" + Integer.toString(wait));
		getFrequency.setText(getString(R.string.preference_title_freq) + ": "
				+ frequency + " min");
		if (prefs.getBoolean("AppTimer", false)){
		// Times are kept as "HH:MM" text: "07:00" splits into "07" and "00", which are rejoined
		// for the label.
		String[] start = prefs.getString("StartApp", "07:00").split(":");
		if (!start.equals(""))
			getStart.setText(getString(R.string.startapp) + start[0] + ":" + start[1]);
		String[] stop = prefs.getString("StopApp", "23:59").split(":");
		if (!stop.equals(""))
			getStop.setText(getString(R.string.stopapp)+ stop[0] + ":" + stop[1]);
		}
		else
			Toast.makeText(faActivity, getString(R.string.alarmOff), Toast.LENGTH_SHORT).show();
		getWait.setText(getString(R.string.waitTitle) + ":" + Integer.toString(wait) + " sec");
	}
}
