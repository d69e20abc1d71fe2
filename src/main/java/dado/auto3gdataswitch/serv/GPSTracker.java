/*
 * Picks the most recent cached fix of the GPS and network providers without requesting updates;
 * getLocation stores it, and getLatitude and getLongitude read that stored fix, so they reflect
 * only the last getLocation call.
 */
package dado.auto3gdataswitch.serv;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the newest last-known location of the GPS and network providers.
 */
public class GPSTracker {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER };
	private final LocationManager locationManager;
	private Location location;

	public GPSTracker(Context context) {
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean canGetLocation() {
		for (String provider : PROVIDERS)
			if (locationManager.isProviderEnabled(provider))
				return true;
		return false;
	}

	/**
	 * Returns null when neither provider has a location.
	 */
	public Location getLocation() {
		// Reset on each call so a result from an earlier call cannot win; on equal times the GPS
		// fix is kept, since it is checked first and the comparison is strict.
		location = null;
		for (String provider : PROVIDERS) {
			Location l = locationManager.getLastKnownLocation(provider);
			if (l != null && (location == null || l.getTime() > location.getTime()))
				location = l;
		}
		return location;
	}

	public double getLatitude() {
		// Before any getLocation call, or when no provider had a fix, this gives 0.
		return location == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? 0 : location.getLongitude();
	}
}
