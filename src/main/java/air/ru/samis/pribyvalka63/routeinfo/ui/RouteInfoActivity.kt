/*
 * Shows the route info screen on top of the sliding map base activity, in either a route mode or a
 * transport mode taken from the launch extras. The companion starters put KR_ID, mode and, for
 * transport, hullNo into the intent. onCreate reads them back, and the content and map fragment
 * factories build their fragments from those fields. Direction changes from the chooser view are
 * passed on to the map fragment.
 */
package air.ru.samis.pribyvalka63.routeinfo.ui

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.backend.analytics.Analytics
import air.ru.samis.pribyvalka63.routeinfo.ui.map.RouteInfoMapFragment
import air.ru.samis.pribyvalka63.ui.SlidingMapActivity
import air.ru.samis.pribyvalka63.ui.map.fragments.SlidingMapFragment
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

open class RouteInfoActivity : SlidingMapActivity(), ChooseDirectionView.OnDirectionChangeListener {

    private var hullNo = 0

    private var KR_ID: Int = 0

    private var mode: Mode? = null

    private val screenName = Analytics.ActivityTags.ROUTE_INFO_ACTIVITY

    companion object {

        @JvmStatic
        fun startMeForRoute(from: Context, KR_ID: Int) {
            from.startActivity( Intent(from, RouteInfoActivity::class.java).putExtra("KR_ID", KR_ID).putExtra("mode", Mode.ROUTE) )
        }

        @JvmStatic
        fun startMeForTransport(from: Context, KR_ID: Int, hullNo: Int) {
            from.startActivity( Intent(from, RouteInfoActivity::class.java).putExtra("KR_ID", KR_ID).putExtra("mode", Mode.TRANSPORT).putExtra("hullNo", hullNo) )
        }
    }

    override fun afterView() {
        super.afterView()
        setActivityTitle(R.string.route_activity_title)
    }

    override fun contentFragmentInstance(): RouteInfoFragment {
        // A null mode, such as when the extra is missing, fails this check and yields the
        // transport fragment, with hullNo 0 if that extra is absent too.
        return if (Mode.ROUTE == mode) {
            RouteInfoFragment.instanceForRoute(KR_ID)
        } else {
            RouteInfoFragment.instanceForTransport(KR_ID, hullNo)
        }
    }

    override fun getScreenName(): Analytics.ActivityTags  = screenName

    override fun mapFragmentInstance(): RouteInfoMapFragment {
        return RouteInfoMapFragment.instance(KR_ID, hullNo, mode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Extras are read before super.onCreate, so the fields already hold them when base-class
        // code run by that call uses them; an absent int extra reads as 0.
        hullNo = intent.getIntExtra("hullNo", 0)
        KR_ID = intent.getIntExtra("KR_ID", 0)
        mode = intent.getSerializableExtra("mode") as Mode?
        super.onCreate(savedInstanceState)
    }

    override fun onDirectionChange(direction: Int) {
        KR_ID = direction

        // The map fragment only receives the change once it exists; before that, a change only
        // sets KR_ID.
        if (isMapFragmentCreated) {
            (mapFragment as RouteInfoMapFragment?)?.onDirectionChange(direction)
        }
    }

    open fun updateContentFragment(contentFragment: RouteInfoFragment) {
    }

    override fun updateContentFragment(contentFragment: Fragment) {
        updateContentFragment(contentFragment as RouteInfoFragment)
    }

    open fun updateMapFragment(mapFragment: RouteInfoMapFragment) {
    }

    override fun updateMapFragment(mapFragment: SlidingMapFragment) {
        updateMapFragment(mapFragment as RouteInfoMapFragment)
    }
}
