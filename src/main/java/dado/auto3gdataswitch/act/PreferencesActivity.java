/*
 * Shows the settings screen built from the preferences XML resource and names its keys as
 * constants.
 */
package dado.auto3gdataswitch.act;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import dado.auto3gdataswitch.R;

public class PreferencesActivity extends PreferenceActivity {

	/**
	 * Metods.avvisi builds each key as "son", "ton", "von" or "non" followed by an event type,
	 * such as sonWifiOn for WifiOn. This group turns on the beep.
	 */
	public static final String SONCELL = "sonCellChanged";
	public static final String SONDATAON = "sonMbOn";
	public static final String SONDATAOFF = "sonMbOff";
	public static final String SONAPPON = "sonAppOn";
	public static final String SONAPPOFF = "sonAppOff";
	public static final String SONCONN = "sonConnChanged";
	public static final String SONWIFION = "sonWifiOn";
	public static final String SONWIFIOFF = "sonWifiOff";

	/**
	 * Toast switches for the same event types.
	 */
	public static final String TONCELL = "tonCellChanged";
	public static final String TONDATAON = "tonMbOn";
	public static final String TONDATAOFF = "tonMbOff";
	public static final String TONAPPON = "tonAppOn";
	public static final String TONAPPOFF = "tonAppOff";
	public static final String TONCONN = "tonConnChanged";
	public static final String TONWIFION = "tonWifiOn";
	public static final String TONWIFIOFF = "tonWifiOff";

	/**
	 * Vibration switches; avvisi vibrates for 1000 ms.
	 */
	public static final String VONCELL = "vonCellChanged";
	public static final String VONDATAON = "vonMbOn";
	public static final String VONDATAOFF = "vonMbOff";
	public static final String VONAPPON = "vonAppOn";
	public static final String VONAPPOFF = "vonAppOff";
	public static final String VONCONN = "vonConnChanged";
	public static final String VONWIFION = "vonWifiOn";
	public static final String VONWIFIOFF = "vonWifiOff";
	
	/**
	 * Notification switches; avvisi posts through notific.
	 */
	public static final String NONCELL = "nonCellChanged";
	public static final String NONDATAON = "nonMbOn";
	public static final String NONDATAOFF = "nonMbOff";
	public static final String NONAPPON = "nonAppOn";
	public static final String NONAPPOFF = "nonAppOff";
	public static final String NONCONN = "nonConnChanged";
	public static final String NONWIFION = "nonWifiOn";
	public static final String NONWIFIOFF = "nonWifiOff";
	
	/**
	 * Seconds that setWifi waits before starting CheckWifiConn, also shown by Info.onResume; both
	 * default to 30.
	 */
	public static final String WAIT = "wait";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

	

}
