/*
 * Shows the routes near the user in a tab, with a header label that, when tapped, switches between
 * those nearby routes and every route in the database. Nearby lists come from GeolocationHelper
 * through onRoutesListUpdate, which is subscribed only while the tab is shown. The full list is
 * loaded on a background thread and applied on the UI thread. The flags all and count are shared
 * by these paths: updateLabel reads both to pick the header text and to choose between the table
 * and an empty-list message.
 */
package air.ru.samis.pribyvalka63.ui.routes

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.backend.CommonUtils
import air.ru.samis.pribyvalka63.backend.analytics.Analytics
import air.ru.samis.pribyvalka63.backend.callbacks.AddressUpdateListener
import air.ru.samis.pribyvalka63.backend.db.DataBase
import air.ru.samis.pribyvalka63.backend.geolocation.GeolocationHelper
import air.ru.samis.pribyvalka63.databinding.FNearestRoutesBinding
import air.ru.samis.pribyvalka63.routeinfo.entities.Route
import air.ru.samis.pribyvalka63.ui.landing.tabs.AbsTabFragment
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import kotlin.math.roundToInt

class NearestRoutesFragment :
    AbsTabFragment(),
    RoutesListUpdateListener,
    AddressUpdateListener {

    /**
     * Registered in onTabShown and unregistered in onTabHidden, so it only receives while the tab
     * is visible.
     */
    private val receiver = CoordsReceiver()
    /**
     * True while every route is listed; the background loaders check it again on the UI thread so
     * a result for the mode just left is not applied.
     */
    private var all: Boolean = false

    /**
     * Number of routes in the current list; starts at -1, and in nearby mode any value up to 0
     * shows the empty-list message.
     */
    private var count: Int = -1

    private lateinit var binding: FNearestRoutesBinding

    /**
     * Runs from onActivityCreated, after onCreateView has set binding; the address subscription
     * made here is removed only in onDestroy.
     */
    private fun init() {
        GeolocationHelper.getInstance().subscribeAddressUpdateListener(this)
        binding.lblRoutesNearMe.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        binding.lblRoutesNearMe.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            R.drawable.arrow_spoiler,
            0
        )
        binding.lblRoutesNearMe.compoundDrawablePadding =
            resources.getDimension(R.dimen.space_size).roundToInt()
        // Each tap flips the mode, swaps the arrow icon and starts a fresh load on a new thread;
        // the header text is updated by the load's result, not here.
        binding.lblRoutesNearMe.setOnClickListener {
            all = !all
            binding.lblRoutesNearMe.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                if (all) R.drawable.arrow_spoiler_exp else R.drawable.arrow_spoiler,
                0
            )
            val thread =
                if (all) {
                    Thread {
                        val routeListViewData = DataBase.getInstance().allRoutesForList
                        // Skipped when the fragment is no longer attached to an activity, or when
                        // nearby routes were switched on again meanwhile.
                        activity?.runOnUiThread {
                            if (all) {
                                // count is the sum of all bucket sizes, e.g. buckets of 3 and 2
                                // routes with the rest empty give 5.
                                count = 0
                                for (i in 0 until RoutesListView.TYPES_COUNT) {
                                    count += routeListViewData.routes[i].size
                                }
                                binding.routesTable.data = routeListViewData
                                updateLabel()
                            }
                        }
                    }
                } else {
                    // Switching back to nearby routes fetches the current nearby list directly
                    // instead of waiting for the next listener call.
                    Thread {
                        val routesNearMe: Array<Route> =
                            GeolocationHelper.getInstance().routesNearMe
                        activity?.runOnUiThread {
                            onRoutesListUpdate(routesNearMe)
                        }
                    }
                }
            thread.start()
        }
    }

    private fun updateLabel() {
        if (activity == null) {
            return
        }
        if (all) {
            binding.lblRoutesNearMe.text = getString(
                R.string.lblRoutesNearMeAllWithCounter,
                count
            )
        } else {
            val isFavor =
                GeolocationHelper.getInstance().isSearchInFavorOnly
            // Example: count 0 with favourites-only search gives the favourites title, the
            // favourites empty message, and an invisible table that still keeps its space.
            if (count <= 0) {
                if (isFavor) {
                    binding.lblRoutesNearMe.setText(R.string.lblRoutesFavor)
                } else {
                    binding.lblRoutesNearMe.text = getString(R.string.lblRoutesNearMe)
                }
                binding.routesTable.visibility = View.INVISIBLE
                binding.lblRoutesNearMeEmpty.setText(
                    if (isFavor) R.string.routesNearMeFavorEmpty else
                        R.string.routesNearMeEmpty
                )
                binding.lblRoutesNearMeEmpty.visibility = View.VISIBLE
                return
            }
            if (isFavor) {
                binding.lblRoutesNearMe.text = getString(
                    R.string.lblRoutesFavorWithCounter,
                    count
                )
            } else {
                binding.lblRoutesNearMe.text = getString(
                    R.string.lblRoutesNearMeWithCounter,
                    count
                )
            }
            binding.routesTable.visibility = View.VISIBLE
        }
        binding.lblRoutesNearMeEmpty.visibility = View.GONE
    }

    override fun getTabName(): Analytics.ActivityTags {
        return Analytics.ActivityTags.TAB_ROUTES_NEAR_ME
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    /**
     * The address itself is ignored; the header is simply recomputed from the current mode and
     * count.
     */
    override fun onAddressUpdate(address: String) {
        updateLabel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // binding is inflated here only when the base class returns no view.
        var view = super.onCreateView(inflater, container, savedInstanceState)
        if (view == null) {
            binding = DataBindingUtil.inflate(
                inflater,
                R.layout.f_nearest_routes,
                container,
                false
            )
            view = binding.root
        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        GeolocationHelper.getInstance().unsubscribeAddressUpdateListener(this)
    }

    override fun onError(error: Exception) {
    }

    override fun onRoutesListUpdate(routes: Array<Route>?) {
        // Ignored when detached, finishing, or in all-routes mode, so a nearby update cannot
        // overwrite the full list.
        val activity: Activity = activity ?: return
        if (!isAdded) {
            return
        }
        if (activity.isFinishing) {
            return
        }
        if (all) {
            return
        }
        // A null list is reported to analytics, and the table and count keep their previous
        // values.
        if (routes == null) {
            CommonUtils.postToAnalytics(
                "NearestRoutesFragment",
                "onRoutesListUpdate: routes==null"
            )
            return
        }
        count = routes.size
        // Routes are split into per-type buckets chosen by getIndex, and each bucket is sorted by
        // Route's natural ordering.
        val toShow = RoutesListView.RouteListViewData()
        for (route in routes) {
            toShow.routes[RoutesListView.RouteListViewData.getIndex(route)].add(route)
        }
        for (list in toShow.routes) {
            list.sort()
        }
        binding.routesTable.data = toShow
        // The table already holds the new data; only the label and visibility changes need a
        // context for string lookup.
        if (context == null) {
            return
        }
        updateLabel()
        binding.routesTable.visibility = if (count > 0) View.VISIBLE else View.INVISIBLE
    }

    override fun onTabHidden() {
        unregisterReceiver(receiver)
        GeolocationHelper.getInstance().unsubscribeRoutesListUpdateListener(this)
    }

    override fun onTabShown() {
        registerReceiver(receiver)
        GeolocationHelper.getInstance().subscribeRoutesListUpdateListener(this)
    }

    companion object {

        @JvmStatic
        fun instance(): NearestRoutesFragment {
            return NearestRoutesFragment()
        }
    }
}
