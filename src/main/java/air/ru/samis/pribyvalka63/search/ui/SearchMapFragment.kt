/*
 * Shows full search results as map markers and fits the camera to them. onSearch stores the
 * request and restarts the loader SEARCH_LOADER on the activity's loader manager. mCallback builds
 * a SearchMapLoader from mRequest and, once the map is ready, passes the data to onSearchResult.
 * That method turns toponyms, monuments and buildings into markers and adds stops filtered by map
 * scale. The last result is cached so that zoom changes can rebuild markers without reloading. A
 * receiver for the action "cameraCastTag" is registered in onResume and unregistered in onPause,
 * and it moves the camera to coordinates taken from the broadcast.
 */
package air.ru.samis.pribyvalka63.search.ui

import air.ru.samis.pribyvalka63.TransArrival63App
import air.ru.samis.pribyvalka63.search.SearchMapLoader
import air.ru.samis.pribyvalka63.search.SearchMapLoader.SearchData
import air.ru.samis.pribyvalka63.ui.map.MarkerUtils
import air.ru.samis.pribyvalka63.ui.map.controllers.MapCameraController
import air.ru.samis.pribyvalka63.ui.map.controllers.MapMarkerController
import air.ru.samis.pribyvalka63.ui.map.fragments.SlidingMapFragment
import air.ru.samis.pribyvalka63.ui.map.markers.Pointable
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.quinny898.library.persistentsearch.SearchResult

abstract class SearchMapFragment : SlidingMapFragment() {

    companion object {
        /**
         * A fixed id, so restartLoader discards any earlier search load still in progress.
         */
        private const val SEARCH_LOADER = 152
    }

    //поисковый режим включен?
    private var searchMode = false
    /**
     * True from onSearch or onSearchOpened until onSearchClosed; scale callbacks redraw only while
     * it is set.
     */
    private var isResultsVisible = false
    /**
     * Last loaded data, reused by onScaleChanged to rebuild markers for a new scale.
     */
    private var result: SearchData? = null
    /**
     * lateinit: onSearch sets it before restarting the loader, and onCreateLoader reads it.
     */
    private lateinit var mRequest: SearchResult
    private val mSearchMarkerController = MapMarkerController(this)
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Missing extras fall back to fixed default coordinates; the camera then moves to that
            // point at zoom 16.
            val latLng =
                LatLng(intent.getDoubleExtra(LAT_KEY, 53.212927), intent.getDoubleExtra(LNG_KEY, 50.14754))
            mapCameraController.moveCameraSmoothly(CameraUpdateFactory.newLatLngZoom(latLng, 16f), false)
        }
    }
    private val mCallback: LoaderManager.LoaderCallbacks<SearchData> = object : LoaderManager.LoaderCallbacks<SearchData> {
        override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<SearchData> {
            return SearchMapLoader(context, mRequest)
        }

        override fun onLoadFinished(loader: Loader<SearchData>, data: SearchData) {
            // Scale is 0 when the API check fails; otherwise the zoom is truncated, so 15.7 gives
            // 15.
            getMapAsync { googleMap ->
                onSearchResult(data, if (TransArrival63App.checkGoogleApiAvailability()) googleMap.cameraPosition.zoom.toInt() else 0)
                //подвинем камеру так, чтобы все точки влезали
                val list = ArrayList<Pointable>()
                list.addAll(data.toponyms)
                list.addAll(data.monuments)
                list.addAll(data.buildings)
                list.addAll(data.stops)
                // Markers are already set by this point; the camera stays put only when all four
                // lists are empty.
                if (list.isEmpty()) return@getMapAsync
                // Entries 0 and 1 form the south-west corner and entries 2 and 3 the north-east
                // corner of LatLngBounds, with zero padding.
                val bounds = MapCameraController.getCameraBoundsForPoints(list)
                mapCameraController.moveCameraSmoothly(
                    CameraUpdateFactory.newLatLngBounds(
                        LatLngBounds(
                            LatLng(bounds[0], bounds[1]),
                            LatLng(bounds[2], bounds[3])
                        ), 0
                    ),
                    true
                )
            }
        }

        override fun onLoaderReset(loader: Loader<SearchData>) {}
    }

    //Признак режима поиска
    val isSearchMode: Boolean
        get() = searchMode

    override fun onPause() {
        super.onPause()
        // Uses the same check as onResume, so the receiver is unregistered only when it was
        // registered.
        if (TransArrival63App.checkGoogleApiAvailability())
            activity!!.unregisterReceiver(mReceiver)
    }

    override fun onResume() {
        super.onResume()
        if (TransArrival63App.checkGoogleApiAvailability()) {
            getMapAsync(this)
            val intentFilter = IntentFilter("cameraCastTag")
            activity!!.registerReceiver(mReceiver, intentFilter)
        }
    }

    /**
     * Stop points depend on scale, so the markers are rebuilt; a level of 13.9 becomes 13.
     */
    override fun onScaleChanged(level: Double) {
        if (result != null && isResultsVisible)
            onSearchResult(result!!, level.toInt())
    }

    override fun onScaleNotChanged() {
        super.onScaleNotChanged()
        if (result != null && isResultsVisible)
            // The scale is unchanged, so the existing markers are drawn again without being
            // rebuilt.
            mSearchMarkerController.drawMarkers()
    }

    open fun onSearch(request: SearchResult) {
        searchMode = true
        mRequest = request
        isResultsVisible = true
        // forceLoad starts the new loader without waiting for a content change.
        activity!!.supportLoaderManager.restartLoader(
            SEARCH_LOADER, Bundle(),
            mCallback
        ).forceLoad()
    }

    /**
     * Hides the markers but keeps result, so onSearchOpened can redraw them without a reload.
     */
    open fun onSearchClosed() {
        mSearchMarkerController.hideMarkers()
        searchMode = false
        isResultsVisible = false
    }

    fun onSearchOpened() {
        mSearchMarkerController.drawMarkers()
        searchMode = true
        isResultsVisible = true
    }

    /**
     * Builds one marker list from all four categories and draws it, then caches the data for later
     * scale changes.
     */
    protected fun onSearchResult(searchResult: SearchData, scale: Int) {
        searchMode = true
        val objects = ArrayList<Any>()
        objects.addAll(MarkerUtils.collectionAsMarkers(searchResult.toponyms))
        objects.addAll(MarkerUtils.collectionAsMarkers(searchResult.monuments))
        objects.addAll(MarkerUtils.collectionAsMarkers(searchResult.buildings))
        // Stops alone go through getPointsForScale, so how many appear depends on scale.
        objects.addAll(MarkerUtils.getPointsForScale(searchResult.stops, scale.toDouble()))
        mSearchMarkerController.setMarkers(objects)
        mSearchMarkerController.drawMarkers()
        result = searchResult
    }
}
