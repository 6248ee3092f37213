package air.ru.samis.pribyvalka63.routeinfo.ui.map

import air.ru.samis.pribyvalka63.TransArrival63App
import air.ru.samis.pribyvalka63.backend.TransType
import air.ru.samis.pribyvalka63.backend.db.DataBase
import air.ru.samis.pribyvalka63.backend.tosapi.ArrivalApiAsyncCtrl
import air.ru.samis.pribyvalka63.backend.tosapi.PublicAPI
import air.ru.samis.pribyvalka63.routeinfo.entities.RouteOnMap
import air.ru.samis.pribyvalka63.routeinfo.ui.ChooseDirectionView
import air.ru.samis.pribyvalka63.routeinfo.ui.Mode
import air.ru.samis.pribyvalka63.stopinfo.entities.Transport
import air.ru.samis.pribyvalka63.ui.SlidingMapActivity
import air.ru.samis.pribyvalka63.ui.map.MarkerUtils
import air.ru.samis.pribyvalka63.ui.map.controllers.MapCameraController
import air.ru.samis.pribyvalka63.ui.map.controllers.MapMarkerController
import air.ru.samis.pribyvalka63.ui.map.fragments.SlidingMapFragment
import air.ru.samis.pribyvalka63.ui.map.markers.MarkerFactory
import air.ru.samis.pribyvalka63.ui.map.markers.Pointable
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.loader.app.LoaderManager
import androidx.loader.content.AsyncTaskLoader
import androidx.loader.content.Loader
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import org.json.JSONException
import java.io.IOException

/**
 * Map fragment for routeInfo screen.
 */
open class RouteInfoMapFragment : SlidingMapFragment(), LoaderManager.LoaderCallbacks<Map<Int, MutableList<Any>>>,
        ChooseDirectionView.OnDirectionChangeListener {
    /**
     * Created in onActivityCreated. Every use below dereferences it with !!, so nothing may draw
     * before that.
     */
    private var mDrawer: RouteDrawer? = null
    /**
     * Data with routes and markers. Draws when data will be loaded or redraw when the page selected (if data not null).
     */
    private var mData: RouteInfoMapData? = null
    /**
     * KR_ID of the route whose markers are placed on the map. Set when the activity is created.
     */
    var KR_ID = 0

    private var hullNo = 0
    var mMode: Mode? = null
    /**
     * Last selected route id.
     */
    private var mLastRouteId = 0
    /**
     * Flag for checking if camera already moved to first route.
     * @see .showRoute
     */
    private var mIsCameraInitialized = false
    /**
     * Object for working with markers of current transport.
     */
    private val mTransportMarkerController = MapMarkerController(this)
    /**
     * Handler for placing tasks.
     */
    private val mHandler = Handler()
    /**
     * Runnable for working with loaderManager in current thread.
     * @see .initTransportMarkersLoader
     */
    private var mInitLoaderTask: Runnable? = null
    /**
     * Data about transport on route on map with it id as key.
     */
    private var transport: Map<Int, List<Any>> = HashMap()

    /**
     * Loader for data for [.mData].
     */
    private val mLoaderCallback: LoaderManager.LoaderCallbacks<RouteInfoMapData> = object : LoaderManager.LoaderCallbacks<RouteInfoMapData> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<RouteInfoMapData> {
            // Reads KR_ID, mMode and hullNo from the fragment on the background thread, so it sees
            // their values when the load runs.
            return object : AsyncTaskLoader<RouteInfoMapData>(context!!) {
                override fun loadInBackground(): RouteInfoMapData {
                    val data = RouteInfoMapData()
                    val allDirections = DataBase.getInstance().getAllDirections(KR_ID)
                    val coords = DataBase.getInstance().getTransportRouteCoords(allDirections)
                    val routes = coords.values
                    for (routeOnMap in routes) {
                        val routeId: Int = routeOnMap.KR_ID
                        // Only in TRANSPORT mode, the first car whose hullNo matches is kept. If
                        // none matches, transport stays null.
                        if (Mode.TRANSPORT == mMode) {
                            for (car in routeOnMap.cars) {
                                if (car.hullNo == hullNo) {
                                    data.transport = car
                                    break
                                }
                            }
                        }
                        // Routes and stops are keyed by the route's KR_ID. A repeated id
                        // overwrites the earlier entry.
                        data.routesOnMap[routeId] = routeOnMap
                        data.markers[routeId] = DataBase.getInstance().getRouteCircuitStops(routeOnMap.KR_ID) ?: emptyList()
                    }
                    return data
                }
            }
        }

        override fun onLoadFinished(loader: Loader<RouteInfoMapData>, data: RouteInfoMapData?) {
            // A null result keeps the previous mData and starts no transport polling.
            data ?: return

            enableOnCameraChangeController()
            mData = data
            // The route must be drawn and mData set before the transport loader starts, because
            // that loader's onCreateLoader reads mData!!.
            setDataForRouteId(mLastRouteId)
            initTransportMarkersLoader()
        }

        override fun onLoaderReset(loader: Loader<RouteInfoMapData>) {}
    }

    private fun initDataLoader() {
        // restartLoader drops any earlier loader with this id. forceLoad is needed because
        // AsyncTaskLoader does not start loading on its own.
        activity?.supportLoaderManager?.restartLoader(MAP_DATA_LOADER_ID, Bundle(), mLoaderCallback)?.forceLoad()
    }

    private fun initTransportMarkersLoader() {
        activity?.supportLoaderManager?.restartLoader(TRANSPORT_MARKERS_LOADER_ID, Bundle(), this)?.forceLoad()
    }

    /**
     * Draws data for `routeId`
     */
    private fun setDataForRouteId(routeId: Int) {
        mData ?: return
        val data = mData!!
        val routes = data.routesOnMap
        val route = routes[routeId]
        if (route != null) {
            mDrawer!!.data = route.coords
            // The sum of type and affiliation ids picks the colour. Any sum not listed is drawn as
            // INACTIVE.
            when (route.transportTypeID + route.affiliationID) {
                TransType.MUN_BUS_INDEX, TransType.BUS ->
                    mDrawer!!.drawRoute(RouteDrawer.LineType.BUS)
                TransType.TROLL_INDEX, TransType.TROLLEYBUS ->
                    mDrawer!!.drawRoute(RouteDrawer.LineType.TROLLEYBUS)
                TransType.TRAM_INDEX, TransType.TRAM ->
                    mDrawer!!.drawRoute(RouteDrawer.LineType.TRAM)
                TransType.COMM_BUS_INDEX ->
                    mDrawer!!.drawRoute(RouteDrawer.LineType.COMM_BUS)
                else ->
                    mDrawer!!.drawRoute(RouteDrawer.LineType.INACTIVE)
            }

        }
        // A route without stops gets an empty list, which clears the previous stop markers.
        val markers = data.markers[routeId] ?: ArrayList()
        stopMarkers = markers
        updateStopsMarkers()
        // The camera fits only the first route shown. Later direction changes leave the user's
        // camera alone.
        if (!mIsCameraInitialized) {
            showRoute()
            mIsCameraInitialized = true
        }
    }

    private fun setTransport(routeId: Int) {
        val markers = transport[routeId]
        // With no transport for this route, the old vehicle markers are hidden rather than left
        // from another direction.
        if (markers != null && markers.isNotEmpty()) {
            mTransportMarkerController.setMarkers(markers)
            mTransportMarkerController.drawMarkers()
        } else {
            mTransportMarkerController.hideMarkers()
        }
    }

    /**
     * @see Fragment.onActivityCreated
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mDrawer = RouteDrawer(this)
        val arguments = arguments
        mMode = arguments!!["modeExtra"] as Mode?
        hullNo = arguments.getInt("hullNoExtra")
        KR_ID = arguments.getInt("KR_ID_Extra")
        // The route from the arguments is the first one drawn.
        mLastRouteId = KR_ID
        // Loaders start only when Google Play services are available. onPause, onResume and
        // onScaleChanged use the same check.
        if (TransArrival63App.checkGoogleApiAvailability()) {
            initDataLoader()
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Map<Int, MutableList<Any>>> {
        (activity as SlidingMapActivity?)!!.setProgressVisibility(View.VISIBLE)
        // Valid only after map data has loaded. initTransportMarkersLoader is called only from the
        // map data onLoadFinished and from the scheduled refresh.
        return TransportLoader(context, mData!!.routesOnMap)
    }

    /**
     * @see ChooseDirectionView.OnDirectionChangeListener.onDirectionChange
     */
    override fun onDirectionChange(routeId: Int) {
        mLastRouteId = routeId
        setDataForRouteId(routeId)
        setTransport(routeId)
    }

    /**
     * Each finished load schedules the next one, so vehicle positions refresh every
     * UPDATE_ARRIVAL_INTERVAL until onPause cancels the pending task.
     */
    override fun onLoadFinished(loader: Loader<Map<Int, MutableList<Any>>>, data: Map<Int, MutableList<Any>>) {
        (activity as SlidingMapActivity?)!!.setProgressVisibility(View.GONE)
        transport = data
        setTransport(mLastRouteId)
        // The runnable is kept so onPause can remove it from the handler.
        mInitLoaderTask = Runnable { initTransportMarkersLoader() }
        mHandler.postDelayed(mInitLoaderTask!!, ArrivalApiAsyncCtrl.UPDATE_ARRIVAL_INTERVAL.toLong())
    }

    override fun onLoaderReset(loader: Loader<Map<Int, MutableList<Any>>>) {}

    override fun onMapLongClick(latLng: LatLng) {
    }

    /**
     * @see Fragment.onPause
     */
    override fun onPause() {
        super.onPause()
        if (TransArrival63App.checkGoogleApiAvailability()) {
            // The loaders run on the activity's loader manager, so they are destroyed there and a
            // load still running cannot schedule a refresh. onResume reloads the map data, and its
            // onLoadFinished starts transport polling again.
            activity?.supportLoaderManager?.destroyLoader(MAP_DATA_LOADER_ID)
            activity?.supportLoaderManager?.destroyLoader(TRANSPORT_MARKERS_LOADER_ID)
            mInitLoaderTask?.let { mHandler.removeCallbacks(it) }
        }
    }

    /**
     * @see Fragment.onResume
     */
    override fun onResume() {
        super.onResume()
        if (TransArrival63App.checkGoogleApiAvailability()) {
            initDataLoader()
        }
    }

    override fun onScaleChanged(zoom: Double) {
        if (TransArrival63App.checkGoogleApiAvailability()) {
            updateStopsMarkers(zoom.toInt())
        }
    }

    /**
     * Tries to show full route.
     * @return was route shown
     */
    fun showRoute(): Boolean {
        val coords = mDrawer!!.data
        if (coords != null && coords.isNotEmpty()) {
            // Fits the whole polyline with zero padding.
            val cameraUpdate = CameraUpdateFactory.newLatLngBounds(MapCameraController.getBoundsForLine(coords), 0)
            mapCameraController.moveCameraSmoothly(cameraUpdate, true)
            return true
        }
        return false
    }

    protected fun updateStopsMarkers() {
        // The current zoom is read from the map asynchronously, so markers update only once the
        // map is ready.
        getMapAsync { googleMap -> updateStopsMarkers(googleMap.cameraPosition.zoom.toInt()) }
    }

    protected fun updateStopsMarkers(zoom: Int) {
        // Stop markers are thinned by the integer zoom level, and a fractional zoom is truncated.
        val markers = MarkerUtils.getPointsForScale(stopMarkers.filterIsInstance<Pointable>(), zoom.toDouble())
        mMarkerController.setMarkers(markers)
        mMarkerController.drawMarkers()
    }

    /**
     * This class represents all data required for showing route and passage in map.
     * To hold all data on one place it made as structure.
     */
    class RouteInfoMapData {
        /**
         * Routes coordinates and information (transport, route id and etc).
         */
        val routesOnMap: MutableMap<Int, RouteOnMap> = HashMap()
        /**
         * Markers for routes coordinates.
         */
        val markers: MutableMap<Int, List<Any>> = HashMap()

        var transport: Transport? = null
    }

    /**
     * Loader for transport markers ([.transport]).
     */
    private class TransportLoader(context: Context?, private val routesOnMap: Map<Int, RouteOnMap>) : AsyncTaskLoader<Map<Int, MutableList<Any>>>(context!!) {
        override fun loadInBackground(): Map<Int, MutableList<Any>> {
            val transportMarkers: MutableMap<Int, MutableList<Any>> = HashMap()
            try {
                // On network or parse errors the exception is logged and an empty map is returned.
                // setTransport then hides all vehicle markers.
                val transportFromApi = PublicAPI.getTransportPositionOnMap(routesOnMap)
                for (car in transportFromApi) {
                    // Vehicles are grouped by route id, and each route's list is created on its
                    // first vehicle.
                    var markersList: MutableList<Any>? = transportMarkers[car.KR_ID]
                    if (markersList == null) {
                        markersList = ArrayList()
                        transportMarkers[car.KR_ID] = markersList
                    }
                    markersList.add(MarkerFactory.asDoubleMarker(car))
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return transportMarkers
        }
    }

    companion object {
        /**
         * Use it for load Markers for Lines from DB.
         */
        private const val MAP_DATA_LOADER_ID = 109
        /**
         * Use it for updating Markers.
         */
        private const val TRANSPORT_MARKERS_LOADER_ID = 111

        /**
         * Methods for creating new instance of this fragment. (For creating from fragmentManager).
         * @param KR_ID default selected direction
         * @param hullNo selected transport
         * @param mode opening mode
         * @return new instance
         */
        fun instance(KR_ID: Int, hullNo: Int, mode: Mode?): RouteInfoMapFragment {
            // These keys must match the ones read in onActivityCreated.
            val mapFragment = RouteInfoMapFragment()
            val args = Bundle()
            args.putInt("KR_ID_Extra", KR_ID)
            args.putInt("hullNoExtra", hullNo)
            args.putSerializable("modeExtra", mode)
            mapFragment.arguments = args
            return mapFragment
        }
    }
}
