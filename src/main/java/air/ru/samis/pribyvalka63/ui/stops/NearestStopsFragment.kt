/*
 * Shows the stops near the last known address, or only the favourite stops, under a header that
 * names the address and gives a stop count. GeolocationHelper pushes address changes, subscribed
 * from onActivityCreated until onDestroy, and stops lists, subscribed only while the tab is shown.
 * Each list goes to the inner adapter, and its counts are summed into count. count stays -1 until
 * the first list arrives, and the header text depends on that, on the favourites mode held in
 * GeolocationHelper and on whether the address is empty. The favourites toggle writes the mode
 * back to GeolocationHelper.
 */
package air.ru.samis.pribyvalka63.ui.stops

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.TransArrival63App
import air.ru.samis.pribyvalka63.backend.analytics.Analytics
import air.ru.samis.pribyvalka63.backend.callbacks.AddressUpdateListener
import air.ru.samis.pribyvalka63.backend.geolocation.GeolocationHelper
import air.ru.samis.pribyvalka63.backend.geolocation.NavFactory
import air.ru.samis.pribyvalka63.backend.tosapi.ClassifiersUpdater
import air.ru.samis.pribyvalka63.databinding.FNearestStopsBinding
import air.ru.samis.pribyvalka63.stopinfo.entities.StopsByNameUnion
import air.ru.samis.pribyvalka63.ui.landing.tabs.AbsTabFragment
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CompoundButton
import android.widget.PopupWindow

class NearestStopsFragment : AbsTabFragment(), StopsListUpdateListener, AddressUpdateListener,
    CompoundButton.OnCheckedChangeListener, PopupWindow.OnDismissListener {
    private lateinit var binding: FNearestStopsBinding
    private val adapter = StopsListAdapter()
    /**
     * -1 marks that no stops list has arrived yet. Otherwise this holds the total number of stops
     * across all unions of the last list.
     */
    private var count = -1
    private val tabName = Analytics.ActivityTags.TAB_STOPS_NEAR_ME

    private fun setFavorEnable(favorOnly: Boolean) {
        // Called from list updates, which can arrive while the fragment is detached, when
        // getString has no context to resolve strings.
        if (context == null) {
            return
        }
        if (favorOnly) {
            binding.txtStopsNearMe.setText(R.string.favorStops)
        } else {
            val lastAddress = GeolocationHelper.getInstance().lastAddress

            // An empty address falls back to the plain title instead of formatting an empty string
            // into it.
            binding.txtStopsNearMe.setText(
                 lastAddress.isEmpty().let { empty ->
                    if (empty) getString(R.string.nearestStops) else getString(
                        R.string.nearestStopsTo,
                        lastAddress
                    )
                }

            )
        }
        binding.cmdStopsNearMeFavor.isChecked = favorOnly
    }

    /**
     * Unlike setFavorEnable, puts the count into the header and shows or hides the empty-list
     * message.
     */
    private fun updateLabels() {
        val searchInFavorOnly = GeolocationHelper.getInstance().isSearchInFavorOnly
        val label: String
        if (searchInFavorOnly) {
            label = getString(R.string.favorStopsWithCounter, count)
        } else {
            val lastAddress = GeolocationHelper.getInstance().lastAddress
            label = if ("" == lastAddress) {
                getString(R.string.nearestStopsWithCounter, count)
            } else getString(R.string.nearestStopsToWithCounter, lastAddress, count)
        }
        binding.txtStopsNearMe.text = label
        // A count of zero or less shows the empty message for the current mode; for example, count
        // 0 in favourites mode gives stopsNearMeFavorEmpty. INVISIBLE keeps the label's space
        // reserved while it is hidden.
        if (count <= 0) {
            binding.lblStopsNearMeEmpty.setText(
                if (searchInFavorOnly) R.string.stopsNearMeFavorEmpty else R.string.stopsNearMeEmpty
            )
            binding.lblStopsNearMeEmpty.visibility = View.VISIBLE
            return
        }
        binding.lblStopsNearMeEmpty.visibility = View.INVISIBLE
    }

    override fun getTabName(): Analytics.ActivityTags {
        return tabName
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        GeolocationHelper.getInstance().subscribeAddressUpdateListener(this)
        // The checkbox is restored before the listener is attached, so restoring it neither writes
        // the mode back nor rewrites the header.
        binding.cmdStopsNearMeFavor.isChecked =
            GeolocationHelper.getInstance().isSearchInFavorOnly
        binding.cmdStopsNearMeFavor.setOnCheckedChangeListener(this)
        ClassifiersUpdater.getInstance().checkForUpdatesAsync()
        binding.lstStopsNearMe.adapter = adapter
        binding.lstStopsNearMe.setItemsCanFocus(true)
        // Until a list has arrived there is no count to show, so the labels and the receiver
        // registration are left to onStopsListUpdate and onTabShown.
        if (count < 0) {
            return
        }
        updateLabels()
        registerReceiver(coordsReceiver)
        val defaultSharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)
        if (!defaultSharedPreferences.getBoolean(
                "qrShortcutPromted", true
            )
        ) {
            getString(R.string.qrShortcutPromt)
        }
    }

    override fun onAddressUpdate(address: String) {
        if (binding.cmdStopsNearMeFavor == null) {
            return
        }
        // In favourites mode the label does not mention an address, so address changes are
        // ignored. Before the first stops list there is no count to show.
        if (!binding.cmdStopsNearMeFavor.isChecked) {
            binding.txtStopsNearMe.text =
                if (count < 0) getString(R.string.nearestStopsTo, address)
                else getString(R.string.nearestStopsToWithCounter, address, count)
        }
    }

    /**
     * Stores the mode in GeolocationHelper and resets the header to a title without a count.
     * updateLabels adds the count back when the next list arrives.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        GeolocationHelper.getInstance().isSearchInFavorOnly = isChecked
        if (isChecked) {
            binding.txtStopsNearMe.setText(R.string.favorStops)
            return
        }
        val lastAddress = GeolocationHelper.getInstance().lastAddress
        binding.txtStopsNearMe.setText(
            if ("" == lastAddress)
                getString(R.string.nearestStops) else getString(
                R.string.nearestStopsTo,
                lastAddress
            )
        )
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View {
        binding = FNearestStopsBinding.inflate(layoutInflater, viewGroup, false)
        return binding.getRoot()
    }

    override fun onDestroy() {
        super.onDestroy()
        GeolocationHelper.getInstance().unsubscribeAddressUpdateListener(this)
    }

    override fun onDismiss() {
        val defaultSharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(TransArrival63App.appContext)
        // Stores the current time in whole seconds; for example, 12345678 ms becomes 12345.
        defaultSharedPreferences.edit()
            .putLong(ClassifiersUpdater.LAST_UPDATE_KEY, (System.currentTimeMillis() / 1000.0).toLong())
            .apply()
    }

    override fun onError(error: Exception) {}
    override fun onResume() {
        super.onResume()
        NavFactory.navigation.unfreezeLocation()
    }

    /**
     * The header is first set without a count, then replaced by updateLabels once the count is
     * known and an activity is attached. The count is the sum of the union counts, so unions with
     * counts 2 and 3 give 5.
     */
    override fun onStopsListUpdate(list: List<StopsByNameUnion>) {
        setFavorEnable(GeolocationHelper.getInstance().isSearchInFavorOnly)
        adapter.setStops(list)
        adapter.notifyDataSetChanged()
        count = 0
        for (union in list) {
            count += union.count
        }
        if (activity != null) {
            updateLabels()
        }
    }

    override fun onTabHidden() {
        // Stop-list updates and the coords receiver are active only while the tab is shown, paired
        // with the registrations in onTabShown.
        unregisterReceiver(coordsReceiver)
        GeolocationHelper.getInstance().unsubscribeStopsListUpdateListener(this)
    }

    override fun onTabShown() {
        registerReceiver(coordsReceiver)
        GeolocationHelper.getInstance().subscribeStopsListUpdateListener(this)
        // Also calls unfreezeLocation, as onResume does.
        NavFactory.navigation.unfreezeLocation()
    }

    private val coordsReceiver = CoordsReceiver()

    /**
     * Backs the list view with the current stops list. setStops only stores the new list, so the
     * caller must call notifyDataSetChanged afterwards, as onStopsListUpdate does.
     */
    inner class StopsListAdapter : BaseAdapter() {
        private var stops: List<StopsByNameUnion> =
            ArrayList()

        override fun getCount(): Int {
            return stops.size
        }

        override fun getItem(n: Int): StopsByNameUnion {
            return stops[n]
        }

        override fun getItemId(n: Int): Long {
            return n.toLong()
        }

        override fun getView(position: Int, view: View?, viewGroup: ViewGroup): StopView {
            // Reuses the recycled row when the list passes one; otherwise it creates a new
            // StopView for the hosting activity.
            val stopView: StopView =
                if (view == null) StopView(activity) else   view as StopView
            stopView.setData(stops[position])
            return stopView
        }

        fun setStops(stops: List<StopsByNameUnion>) {
            this.stops = stops
        }
    }

    companion object {
        @JvmStatic
        fun instance(): NearestStopsFragment {
            return NearestStopsFragment()
        }
    }
}
