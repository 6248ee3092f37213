/*
 * Provides a base for landing tabs. tabShown and tabHidden set state, call the subclass hook and
 * send analytics events. The time between a show and the next hide is sent as a timing event. The
 * receiver helpers register for the destination-coordinates broadcast on the host activity, and
 * CoordsReceiver reacts to it by expanding the map panel and freezing navigation at the received
 * point.
 */
package air.ru.samis.pribyvalka63.ui.landing.tabs

import air.ru.samis.pribyvalka63.backend.analytics.Analytics
import air.ru.samis.pribyvalka63.backend.geolocation.GeolocationHelper
import air.ru.samis.pribyvalka63.backend.geolocation.NavFactory
import air.ru.samis.pribyvalka63.pathfind.ui.PathFindFragment
import air.ru.samis.pribyvalka63.search.ui.SearchActivity
import air.ru.samis.pribyvalka63.ui.SlidingMapActivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.sothree.slidinguppanel.SlidingUpPanelLayout

abstract class AbsTabFragment : Fragment() {

    /**
     * Starts HIDDEN and changes only through tabShown and tabHidden.
     */
    var state = State.HIDDEN
        private set
    /**
     * Holds the epoch milliseconds of the last tabShown, and stays 0 until the first one.
     */
    private var mTiming: Long = 0

    protected abstract fun getTabName(): Analytics.ActivityTags?

    override fun onDestroyView() {
        super.onDestroyView()
        (view?.parent as ViewGroup?)?.removeView(view)
    }

    protected abstract fun onTabHidden()

    protected abstract fun onTabShown()

    protected fun registerReceiver(receiver: BroadcastReceiver) {
        if (activity == null) return
        val intentFilter = IntentFilter(PathFindFragment.BROADCAST_DEST_COORDS)
        // From API 33 the receiver is registered as not exported, so other apps cannot deliver
        // this broadcast to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) activity!!.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED) else activity!!.registerReceiver(receiver, intentFilter)
    }

    fun tabHidden() {
        state = State.HIDDEN
        onTabHidden()
        // getTabName() must not return null here, or the !! throws.
        Analytics.sendEvent(getTabName()!!, Analytics.Categories.TABS, "Tab hidden")
        // Sends the elapsed time, for example 3500 when the tab was shown at 1000 and hidden at
        // 4500.
        Analytics.sendTimingEvent(getTabName()!!, System.currentTimeMillis() - mTiming)
    }

    fun tabShown() {
        state = State.SHOWN
        onTabShown()
        Analytics.sendEvent(getTabName()!!, Analytics.Categories.TABS, "Tab showed")
        // The start time is taken after the show event is sent.
        mTiming = System.currentTimeMillis()
    }

    protected fun unregisterReceiver(receiver: BroadcastReceiver) {
        try {
            // Exceptions are ignored, including unregistering a receiver that was never
            // registered.
            activity!!.unregisterReceiver(receiver)
        } catch (e: Exception) {
        }

    }

    enum class State {
        HIDDEN,
        SHOWN
    }

    class CoordsReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The cast requires the broadcast context to be a SlidingMapActivity; any other
            // context throws ClassCastException.
            val activity = context as SlidingMapActivity
            activity.state = SlidingUpPanelLayout.PanelState.EXPANDED
            if (activity is SearchActivity)
                activity.hideSearchBox()
            // Clears any manual address before navigation is frozen at the received point.
            GeolocationHelper.getInstance().setManualAddress(null)
            // Falls back to the default latitude and longitude when the intent lacks those extras.
            NavFactory.navigation
                    .freezeLocation(intent.getDoubleExtra(PathFindFragment.LAT_KEY, 53.212927), intent.getDoubleExtra(PathFindFragment.LNG_KEY, 50.147540))
        }
    }
}
