/*
 * Singleton that turns location fixes into a list of nearby stops, the routes through them and a
 * street address, and pushes these to registered listeners. Subscribing a listener hooks one
 * INavigation location listener the first time it is needed. Each fix then runs
 * deliverLocationInfo, which queries DataBase or PublicAPI in AsyncTask background work and
 * publishes the results on the main thread. The results are cached in stopsNearMe, routesNearMe
 * and lastAddress, so later subscribers get them at once. setSearchInFavorOnly switches the stop
 * source from a radius search to getFavor, and setManualAddress replaces the address lookup.
 */
package air.ru.samis.pribyvalka63.backend.geolocation;

import air.ru.samis.Pribyvalka63.R;
import air.ru.samis.pribyvalka63.TransArrival63App;
import air.ru.samis.pribyvalka63.backend.CommonUtils;
import air.ru.samis.pribyvalka63.backend.callbacks.AddressUpdateListener;
import air.ru.samis.pribyvalka63.backend.db.DataBase;
import air.ru.samis.pribyvalka63.backend.tosapi.PublicAPI;
import air.ru.samis.pribyvalka63.routeinfo.entities.Route;
import air.ru.samis.pribyvalka63.routeinfo.entities.RoutesByTypeCount;
import air.ru.samis.pribyvalka63.stopinfo.entities.Stop;
import air.ru.samis.pribyvalka63.stopinfo.entities.StopInfo;
import air.ru.samis.pribyvalka63.stopinfo.entities.StopsByNameUnion;
import air.ru.samis.pribyvalka63.ui.routes.RoutesListUpdateListener;
import air.ru.samis.pribyvalka63.ui.stops.StopsListUpdateListener;

import android.location.Location;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;

public class GeolocationHelper {
	private static GeolocationHelper instance;
	public static final Location LOCATION_SAMARA = new Location("gps");
	private Collection<StopsListUpdateListener> stopsListUpdateListeners = new HashSet<>();
	private Collection<AddressUpdateListener> addressUpdateListeners = new HashSet<>();
	private Collection<Object> locationInfoUpdateListeners = new HashSet<>();
	private INavigation.LocationListener locationListener = null;
	private Collection<RoutesListUpdateListener> routesListUpdateListeners = new HashSet<>();
	/**
	 * Never null: each update replaces a null result with an empty list before storing it.
	 */
	private List<StopsByNameUnion> stopsNearMe = new ArrayList<>();
	/**
	 * An empty lastAddress means no address is known yet and suppresses the immediate callback on
	 * subscribe. A non-null manualAddress replaces the network lookup.
	 */
	private String lastAddress = "", manualAddress;
	/**
	 * Null means not computed yet, or the last update ran with no routes listener.
	 * subscribeRoutesListUpdateListener then loads routes itself.
	 */
	private Route[] routesNearMe = null;
	private boolean searchInFavorOnly = false;

	static {
		LOCATION_SAMARA.setLatitude(53.212927);
		LOCATION_SAMARA.setLongitude(50.147540);
	}

	private GeolocationHelper() {
		manualAddress = null;
	}

	/**
	 * Overwrites dist on each stop in place with the truncated distance from the navigation's
	 * current position, not from any coordinates passed to the caller, and returns the same list.
	 */
	public static List<Stop> calcDistFromMe(final List<Stop> stops) {
		final INavigation navigation = NavFactory.getNavigation();
		for (StopInfo stop : stops) {
			stop.dist = (int) navigation.getDistTo(stop.latitude, stop.longitude);
		}
		return stops;
	}

	/**
	 * Starts two independent thread-pool tasks. One rebuilds nearby stops and routes; the other,
	 * only when inEnabledMode, resolves the address. Their results can arrive in either order.
	 */
	private void deliverLocationInfo(double latitude, double longitude, boolean inEnabledMode) {
		new AsyncTask<Double, Integer, Void>() {

			List<StopsByNameUnion> stops;
			RoutesByTypeCount counts;
			Route[] routes;

			protected Void doInBackground(Double... coords) {
				if (stopsListUpdateListeners.isEmpty() && locationInfoUpdateListeners
						.size() == 0) {
					stops = new ArrayList<>();
				}
				List<Stop> rawStops;
				// Favourites mode ignores the coordinates and the radius.
				if (getInstance().isSearchInFavorOnly()) {
					rawStops = DataBase.Companion.getInstance().getFavor();
				} else {
					rawStops = DataBase.Companion.getInstance().searchStopsNearMe(coords[0], coords[1],
							getInstance().getSearchRadius());
				}
				// Distances are filled on the raw stops before mergeStops builds the grouped list
				// from them.
				calcDistFromMe(rawStops);
				stops = CommonUtils.INSTANCE.mergeStops(rawStops);
				// Routes are queried only while a routes listener exists. Otherwise routes stays
				// null and overwrites routesNearMe below.
				if (!routesListUpdateListeners.isEmpty()) {
					routes = DataBase.Companion.getInstance().getRoutesThroughStops(rawStops);
				}

				if (locationInfoUpdateListeners.size() == 0) {
					counts = null;
				}
				if (stops == null) {
					counts = new RoutesByTypeCount();
				} else if (stops.size() != 0) {
					return null;
				}
				counts = new RoutesByTypeCount();
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				if (stops == null) {
					stops = new ArrayList<>();
				}
				stopsNearMe = stops;
				for (StopsListUpdateListener stopsListUpdateListener : stopsListUpdateListeners) {
					if (stopsListUpdateListener != null) {
						stopsListUpdateListener.onStopsListUpdate(stops);
					}
				}
				// check throws ClassCastException for any non-null entry, which would abort the
				// routes delivery that follows; only null entries pass.
				for (Object locationInfoUpdateListener : locationInfoUpdateListeners) {
					ListenerTypeCheck.check(locationInfoUpdateListener);
				}
				routesNearMe = routes;
				for (RoutesListUpdateListener routesListUpdateListener :
						routesListUpdateListeners) {
					if (routesListUpdateListener != null) {
						routesListUpdateListener.onRoutesListUpdate(routes);
					}
				}
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, latitude, longitude);
		if (inEnabledMode) {
			new AsyncTask<Double, Void, String>() {

				@Override
				protected String doInBackground(Double... coords) {
					// With no address listeners no lookup is made, and the null result leaves
					// lastAddress unchanged.
					if (addressUpdateListeners.size() == 0) {
						return null;
					} else {
						if (manualAddress != null) {
							return manualAddress;
						} else {
							try {
								// Lookup failures are printed and turned into null, so the
								// previous lastAddress is kept and no callback fires.
								return PublicAPI.INSTANCE.getNearestAddress(coords[0], coords[1],
										TransArrival63App.getAppContext().getResources()
												.getString(R.string.lang));
							} catch (IOException | JSONException e) {
								e.printStackTrace();
								return null;
							}
						}

					}
				}

				@Override
				protected void onPostExecute(String address) {
					super.onPostExecute(address);
					if (address != null) {
						lastAddress = address;
						for (AddressUpdateListener addressUpdateListener : addressUpdateListeners) {
							if (addressUpdateListener != null) {
								addressUpdateListener.onAddressUpdate(address);
							}
						}
					}
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, latitude, longitude);

		}
	}

	/**
	 * Location.distanceBetween writes the distance in meters into ret[0].
	 */
	public static double getDistBetween(double lat1, double long1, double lat2, double long2) {
		float[] ret = new float[1];
		Location.distanceBetween(lat1, long1, lat2, long2, ret);
		return ret[0];
	}

	public static double getDistBetween(Location loc1, Location loc2) {
		float[] ret = new float[1];
		Location.distanceBetween(loc1.getLatitude(), loc1.getLongitude(), loc2.getLatitude(),
				loc2.getLongitude(), ret);
		return ret[0];
	}

	public static GeolocationHelper getInstance() {
		if (instance == null) {
			instance = new GeolocationHelper();
		}
		return instance;
	}

	/**
	 * Hooks at most one navigation listener for the singleton's life. The unsubscribe methods
	 * below only edit the listener sets, so fixes keep arriving after they are called.
	 */
	private void subscribeLocationListener() {
		if (locationListener == null) {
			locationListener = new INavigation.LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					onCoordsUpdate(location.getLatitude(), location.getLongitude());
				}
			};
			final INavigation navigation = NavFactory.getNavigation();
			navigation.subscribe(locationListener);
		}
	}

	/**
	 * Re-runs delivery at the navigation's current fix, including the address task;
	 * fireStopsListUpdate below skips the address task.
	 */
	public void fireLocationChanged() {
		final INavigation navigation = NavFactory.getNavigation();
		deliverLocationInfo(navigation.getLat(), navigation.getLong(), true);
	}

	public void fireStopsListUpdate(){
		final INavigation navigation = NavFactory.getNavigation();
		deliverLocationInfo(navigation.getLat(), navigation.getLong(), false);
	}

	public String getLastAddress() {
		return lastAddress;
	}

	/**
	 * Sizes the array by summing count over stopsNearMe, then fills it with each stop's KS_ID from
	 * every list in stopsByTransType. Each count must therefore match its stops: two unions with
	 * counts 2 and 3 need exactly five stops in their lists.
	 */
	public int[] getLastStopsIds() {
		if (stopsNearMe == null) {
			return new int[0];
		}
		int total = 0;
		for (StopsByNameUnion stopsByNameUnion : stopsNearMe) {
			total += stopsByNameUnion.count;
		}
		int[] result = new int[total];
		int i = 0;
		for (StopsByNameUnion stopsByNameUnion : stopsNearMe) {
			for (List<Stop> stops : stopsByNameUnion.stopsByTransType.values()) {
				for (Stop stop : stops) {
					result[i] = stop.KS_ID;
					i++;
				}
			}
		}

		return result;
	}

	public Route[] getRoutesNearMe() {
		return routesNearMe;
	}

	/**
	 * Fixed radius passed to searchStopsNearMe; it has no effect in favourites mode.
	 */
	public int getSearchRadius() {
		return 600;
	}

	public boolean isSearchInFavorOnly() {
		return searchInFavorOnly;
	}

	public void onCoordsUpdate(double latitude, double longitude) {
		deliverLocationInfo(latitude, longitude, true);
	}

	public void setManualAddress(String address) {
		manualAddress = address;
	}

	/**
	 * Setting the current value again does nothing. A change re-queries stops and routes at the
	 * current fix without touching the address.
	 */
	public void setSearchInFavorOnly(boolean searchInFavorOnly) {
		if (this.searchInFavorOnly == searchInFavorOnly){
			return;
		}
		this.searchInFavorOnly = searchInFavorOnly;
		fireStopsListUpdate();
	}

	/**
	 * HashSet.add returns false for a duplicate, so only a newly added listener gets the cached
	 * address, and only once one is known. This method hooks the location listener on every call.
	 */
	public void subscribeAddressUpdateListener(AddressUpdateListener listener) {
		if (addressUpdateListeners.add(listener) && !"".equals(lastAddress)) {
			listener.onAddressUpdate(lastAddress);
		}
		subscribeLocationListener();
	}

	/**
	 * A new listener gets routesNearMe at once when it is cached; otherwise routes through the
	 * stops of getLastStopsIds are loaded in the background first. Null or duplicate listeners get
	 * nothing.
	 */
	public void subscribeRoutesListUpdateListener(final RoutesListUpdateListener listener) {
		if (listener != null) {
			if (routesListUpdateListeners.add(listener)) {
				if (routesNearMe == null) {
					new AsyncTask<Void, Void, Void>() {
						Route[] routes;

						@Override
						protected Void doInBackground(Void... params) {
							routes = DataBase.Companion.getInstance().getRoutesThroughStops(
									DataBase.Companion.getInstance().getStops(getLastStopsIds()));
							return null;
						}

						// Kept on the main thread, and only if no fresher location update set it meanwhile.
						@Override
						protected void onPostExecute(Void aVoid) {
							super.onPostExecute(aVoid);
							if (routesNearMe == null) {
								routesNearMe = routes;
							}
							listener.onRoutesListUpdate(routesNearMe);
						}
					}.execute();
				} else {
					listener.onRoutesListUpdate(routesNearMe);
				}
			}
		}
		// The location listener is hooked only once some routes listener is registered, so a null
		// first call hooks nothing.
		if (!routesListUpdateListeners.isEmpty()) {
			subscribeLocationListener();
		}
	}

	public void subscribeStopsListUpdateListener(StopsListUpdateListener listener) {
		if (listener != null) {
			// stopsNearMe is never null, so a new listener gets the current list at once, even an
			// empty one before any fix.
			if (stopsListUpdateListeners.add(listener) && stopsNearMe != null) {
				listener.onStopsListUpdate(stopsNearMe);
			}
		}
		if (!stopsListUpdateListeners.isEmpty()) {
			subscribeLocationListener();
		}
	}

	public void unsubscribeAddressUpdateListener(AddressUpdateListener listener) {
		addressUpdateListeners.remove(listener);
	}

	public void unsubscribeRoutesListUpdateListener(RoutesListUpdateListener listener) {
		routesListUpdateListeners.remove(listener);
	}

	public void unsubscribeStopsListUpdateListener(StopsListUpdateListener listener) {
		stopsListUpdateListeners.remove(listener);
	}

}
