/*
 * Contract for a location source: current coordinates, starting and stopping tracking, distance
 * from the current fix, pinning a fixed position, and listener subscription. Companion holds a
 * default Location at the same coordinates as GeolocationHelper.LOCATION_SAMARA and an inclusive
 * latitude-longitude box check. Callers reach both through the interface constant and static
 * method.
 */
package air.ru.samis.pribyvalka63.backend.geolocation;

import android.location.Location;

public interface INavigation {

	double getLat();

	double getLong();

	boolean navInit(boolean continuous);

	void navTerminate();

	boolean isNavWorking();

	Location getBestLocation();

	double getDistTo(double lat, double longi);

	void freezeLocation(double latitude, double longitude);

	boolean unfreezeLocation();

	void subscribe(LocationListener listener);

	void unsubscribe(LocationListener listener);

	interface LocationListener {
		void onLocationChanged(Location location);
	}

	final class CityCenterLocation extends Location {
		public CityCenterLocation() {
			super("gps");
			setLatitude(53.212927);
			setLongitude(50.147540);
			// The Location is stamped with its construction time, so the shared defaultLoc keeps
			// the time Companion was first initialized.
			setTime(System.currentTimeMillis());
		}
	}

	Companion companion = Companion.INSTANCE;

	/** The Companion's members as Kotlin reads them: INavigation.defaultLoc, INavigation.checkLocInAllowedBounds. */
	Location defaultLoc = Companion.defaultLoc;

	static boolean checkLocInAllowedBounds(double lat, double lon) {
		return companion.checkLocInAllowedBounds(lat, lon);
	}

	final class Companion {
		static final Companion INSTANCE = new Companion();
		private static final Location defaultLoc = new CityCenterLocation();

		private Companion() {
		}

		public final Location getDefaultLoc() {
			return defaultLoc;
		}

		public final boolean checkLocInAllowedBounds(double lat, double lon) {
			// Inclusive box check: the default coordinates 53.212927, 50.147540 lie inside it.
			return ((53.05959 <= lat && lat <= 53.62176) && (48.321646 <= lon && lon <= 50.870474));
		}
	}

}
