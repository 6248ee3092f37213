/*
 * Runs a route-finding tab: the user picks an origin and a destination, a loader finds routes
 * between them, and the results fill a list under a header view. The ends come from the device
 * location (a first fix becomes the origin), from points broadcast under BROADCAST_DEST_COORDS,
 * and from the swap button, which reverses the last result. Each of these sources reaches setData,
 * which stores both coordinates and restarts the loader. onLoadFinished passes the result to
 * setHowInfoData and, when it has routes, to the shared FoundPathHolder, whose lastData refills
 * the tab when it is shown again. isFromActivated decides which end the next address or picked
 * point fills.
 */
package air.ru.samis.pribyvalka63.pathfind.ui

import air.ru.samis.pribyvalka63.backend.analytics.Analytics
import air.ru.samis.pribyvalka63.backend.callbacks.AddressUpdateListener
import air.ru.samis.pribyvalka63.backend.geolocation.GeolocationHelper
import air.ru.samis.pribyvalka63.backend.geolocation.INavigation
import air.ru.samis.pribyvalka63.backend.geolocation.NavFactory
import air.ru.samis.pribyvalka63.databinding.FFindRouteBinding
import air.ru.samis.pribyvalka63.pathfind.FoundPathHolder
import air.ru.samis.pribyvalka63.pathfind.PathFindData
import air.ru.samis.pribyvalka63.pathfind.PathFindLoader
import air.ru.samis.pribyvalka63.search.ui.SearchActivity
import air.ru.samis.pribyvalka63.ui.SlidingMapActivity
import air.ru.samis.pribyvalka63.ui.landing.LandingActivity
import air.ru.samis.pribyvalka63.ui.landing.tabs.AbsTabFragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import com.google.android.gms.maps.model.LatLng
import com.sothree.slidinguppanel.SlidingUpPanelLayout

/**
 * Listens for location only from onTabShown until the first fix, a loaded result or a received
 * point, each of which unsubscribes it; onTabHidden also unsubscribes.
 */
class PathFindFragment : AbsTabFragment(), LoaderManager.LoaderCallbacks<PathFindData>,
    PathFindHeaderView.OnDirectionClickListener, AddressUpdateListener, INavigation.LocationListener {

    private lateinit var binding: FFindRouteBinding
    private lateinit var mHeaderView: PathFindHeaderView

    private var mAdapter: PathFindAdapter? = null
    /**
     * The two ends handed to PathFindLoader; onCreateLoader reads them, so they must be set before
     * initLoader runs.
     */
    private var mToLatLng: LatLng? = null
    private var mFromLatLng: LatLng? = null
    /**
     * Header labels kept apart from the coordinates; a swap exchanges them.
     */
    private var toAddress: String? = null
    private var fromAddress: String? = null

    /**
     * True means the next address or broadcast point fills the origin, false means the
     * destination.
     */
    private var isFromActivated = false
    /**
     * One instance for the fragment's life, so unregisterReceiver removes the same object that
     * registerReceiver added.
     */
    private val receiver = CoordsReceiver()

    private val tabName: Analytics.ActivityTags = Analytics.ActivityTags.TAB_FIND_ROUTE

    override fun getTabName(): Analytics.ActivityTags {
        return this.tabName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FFindRouteBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }
    
    /**
     * Runs from onActivityCreated, so mHeaderView and mAdapter exist before any tab or loader
     * callback uses them. The header takes the first list position, ahead of the adapter rows.
     */
    protected fun init() {
        mHeaderView = PathFindHeaderView.instance(context!!)
        mHeaderView.setListener(this)
        mAdapter = PathFindAdapter(activity)
        binding.actionsList.addHeaderView(mHeaderView)
        binding.actionsList.adapter = mAdapter
        binding.actionsList.dividerHeight = 0
    }

    /**
     * Records which end the next picked point fills and collapses the sliding panel so a point can
     * be chosen.
     */
    private fun onDirectionClick(isFrom: Boolean) {
        setIsFromActivated(isFrom)
        val activity = this.activity as SearchActivity
        activity.state = SlidingUpPanelLayout.PanelState.COLLAPSED
    }

    /**
     * restartLoader drops any running load under this id and builds a new loader through
     * onCreateLoader with the current ends; forceLoad starts it at once.
     */
    private fun initLoader() {
        // 107 is the path finding loader id
        LoaderManager.getInstance(this).restartLoader(107, null, this).forceLoad()
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<PathFindData> {
        return PathFindLoader(activity, mFromLatLng, mToLatLng)
    }

    /**
     * Only non-empty results replace FoundPathHolder's lastData, so an empty search keeps the
     * previous routes for the next onTabShown.
     */
    override fun onLoadFinished(loader: Loader<PathFindData>, data: PathFindData) {
        setHowInfoData(data)
        if (data.size() > 0) {
            FoundPathHolder.getInstance().deliverResult(data)
        }

        // Runs after setHowInfoData, which always shows the swap button, and hides it again unless
        // both ends are known.
        mHeaderView.setSwapBtnVisible(mFromLatLng != null && mToLatLng != null)
    }

    override fun onLoaderReset(loader: Loader<PathFindData>) {
        //Nothing
    }

    override fun onError(error: Exception) {
        //Nothing
    }

    /**
     * The origin is made the active end on every showing. Cached data fills the header directly;
     * otherwise the spinner shows (unless an origin label exists) and a location fix is awaited.
     */
    override fun onTabShown() {
        if (activity != null && isAdded && !activity!!.isFinishing) {
            registerReceiver()

            val data = FoundPathHolder.getInstance().lastData
            setIsFromActivated(true)
            if (data != null) {
                setHowInfoData(data)
            } else {
                if (fromAddress == null) {
                    mHeaderView.setProgressVisible(true)
                }
                NavFactory.navigation.subscribe(this)
            }
        }
    }

    override fun onTabHidden() {
        NavFactory.navigation.unsubscribe(this)
        unregisterReceiver()
    }

    /**
     * Clears the busy state and stops location updates first, so even a null result leaves the
     * header usable. The list is refreshed only when both ends are set.
     */
    fun setHowInfoData(data: PathFindData?) {
        if (activity != null && isAdded && !activity!!.isFinishing) {
            mHeaderView.setSwapBtnVisible(true)
            mHeaderView.setProgressVisible(false)
            mHeaderView.setButtonsClickable(true)
            NavFactory.navigation.unsubscribe(this)

            if (data == null) {
                Log.e("pathfind", "null data")
                return
            }

            if (data.fromLatLng != null && data.fromAddress != null) {
                mHeaderView.setFromDescription(data.fromAddress)
            }

            if (data.toLatLng != null) {
                if (data.toAddress != null) {
                    mHeaderView.setToDescription(data.toAddress)
                }

                if (data.fromLatLng != null) {
                    mAdapter!!.setData(data)
                    mAdapter!!.notifyDataSetChanged()
                    // Both ends are non-null here, so this reduces to "no routes": size 0 gives
                    // setNotFound(true), size 2 gives false.
                    mHeaderView.setNotFound(!(data.size() >= 1 || data.fromLatLng == null || data.toLatLng == null))
                }
            }
        }
    }

    /**
     * The hint on the activity is set only while attached; the flag itself is always stored.
     */
    private fun setIsFromActivated(isFrom: Boolean) {
        isFromActivated = isFrom

        val activity = getActivity() as LandingActivity?
        if (activity == null) {
            return
        }
        if (isAdded) {
            activity.setFindRouteHintType(isFrom)
        }
    }

    /**
     * A fix sets the origin only if none was chosen yet. With a known address it only updates the
     * label, and the loader is not started; with an empty address it searches straight away.
     */
    override fun onLocationChanged(location: Location) {
        val instance = GeolocationHelper.getInstance()
        NavFactory.navigation.unsubscribe(this)
        if (mFromLatLng == null) {
            mFromLatLng = LatLng(location.latitude, location.longitude)
        }

        val lastAddress = instance!!.lastAddress
        if (lastAddress!!.isNotEmpty()) {
            onAddressUpdate(lastAddress)
        } else {
            initLoader()
        }
    }

    override fun onFromDirectionClick() {
        onDirectionClick(true)
    }

    override fun onToDirectionClick() {
        onDirectionClick(false)
    }

    /**
     * The button is hidden and clicks are blocked until setHowInfoData clears the busy state.
     * Without a last result nothing happens.
     */
    override fun onSwapDirectionListener() {
        mHeaderView.setSwapBtnVisible(false)
        // The last result's ends go in swapped, so setData gets the old destination as the new
        // origin.
        val data = FoundPathHolder.getInstance().lastData ?: return
        val lastFromLatLng: LatLng = data.fromLatLng
        val lastToLatLng: LatLng = data.toLatLng
        val newToAddress = fromAddress
        val newFromAddress = toAddress

        toAddress = newToAddress
        fromAddress = newFromAddress

        mHeaderView.setFromDescription(fromAddress)
        mHeaderView.setToDescription(toAddress)

        // The reversed ends are stored as lastData before the search finishes, so a point received
        // meanwhile starts from the swapped ends.
        val mockData = PathFindData(lastToLatLng, lastFromLatLng)
        FoundPathHolder.getInstance().deliverResult(mockData)

        mHeaderView.setProgressVisible(true)
        mHeaderView.setButtonsClickable(false)

        setData(lastToLatLng, lastFromLatLng)
    }

    /**
     * The address goes to whichever end is active, and the busy state clears without starting a
     * search.
     */
    override fun onAddressUpdate(address: String) {
        if (isFromActivated) {
            fromAddress = address
            mHeaderView.setFromDescription(address)
        } else {
            toAddress = address
            mHeaderView.setToDescription(address)
        }

        mHeaderView.setProgressVisible(false)
        mHeaderView.setButtonsClickable(true)
    }

    private fun registerReceiver() {
        if (activity == null) {
            return
        }
        val filter = IntentFilter(BROADCAST_DEST_COORDS)

        activity?.registerReceiver(receiver, filter)
    }

    private fun unregisterReceiver() {
        activity?.unregisterReceiver(receiver)
    }

    /**
     * Labels are refreshed only when known, so a null address keeps the header's current text.
     */
    fun setData(fromLatLng: LatLng?, toLatLng: LatLng?) {
        mToLatLng = toLatLng
        mFromLatLng = fromLatLng
        if (fromAddress != null) {
            mHeaderView.setFromDescription(fromAddress)
        }
        if (toAddress != null) {
            mHeaderView.setToDescription(toAddress)
        }
        initLoader()
    }

    /**
     * Handles a point chosen on another screen: it expands the panel, locks the header, fills the
     * active end and starts a search.
     */
    inner class CoordsReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Stops location updates so a late fix cannot overwrite the chosen label.
            NavFactory.navigation.unsubscribe(this@PathFindFragment)
            val activity = this@PathFindFragment.activity as SlidingMapActivity?

            activity?.state = SlidingUpPanelLayout.PanelState.EXPANDED

            var fromLatLng: LatLng? = this@PathFindFragment.mFromLatLng
            var toLatLng: LatLng? = this@PathFindFragment.mToLatLng

            mHeaderView.setSwapBtnVisible(false)
            mHeaderView.setProgressVisible(true)
            mHeaderView.setButtonsClickable(false)

            // When a result exists, its ends take priority over the fields as the starting pair.
            val lastData = FoundPathHolder.getInstance().lastData

            if (lastData != null) {
                fromLatLng = lastData.fromLatLng
                toLatLng = lastData.toLatLng
            }

            val title = intent.getStringExtra(TITLE_KEY) ?: ""

            // Missing coordinates fall back to a fixed default point
            if (isFromActivated) {
                fromLatLng = LatLng(
                    intent.getDoubleExtra(LAT_KEY, 53.212927),
                    intent.getDoubleExtra(LNG_KEY, 50.14754)
                )
                fromAddress = title
            } else {
                toLatLng = LatLng(
                    intent.getDoubleExtra(LAT_KEY, 53.212927),
                    intent.getDoubleExtra(LNG_KEY, 50.14754)
                )
                toAddress = title
            }

            // The active end is toggled here without updating the activity hint. Starting from the
            // origin, a first point A sets the origin, and a second point B sets the destination.
            isFromActivated = !isFromActivated
            setData(fromLatLng, toLatLng)
        }
    }

    companion object {
        var TITLE_KEY = "title"
        private var IS_FROM_KEY = "isFrom"
        @JvmField
        var LAT_KEY = "lat"
        @JvmField
        var LNG_KEY = "lng"
        @JvmField
        var BROADCAST_DEST_COORDS = "TransArrival63.dest_coords"

        /**
         * Creates the fragment with no arguments; all its state arrives later through setData, the
         * receiver or location.
         */
        @JvmStatic
        fun instance(): PathFindFragment {
            return PathFindFragment()
        }
    }
}
