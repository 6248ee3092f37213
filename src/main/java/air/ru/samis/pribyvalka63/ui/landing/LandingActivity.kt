/*
 * Landing screen that fills the sliding layout with a LandingFragment pager and a
 * LandingMapFragment. Each page is mapped to a LandingMapStates value, and page changes drive the
 * hints and the map state. It also handles the location permission request, a stop id passed in as
 * "KS_ID", picked-location results, and search results. Depending on the current page, a search
 * result opens a stop or route screen, or fixes the location and sends the coordinates to
 * PathFindFragment as a route destination. Navigation is started in onResume and stopped in
 * onStop.
 */
package air.ru.samis.pribyvalka63.ui.landing

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.TransArrival63App
import air.ru.samis.pribyvalka63.backend.analytics.Analytics
import air.ru.samis.pribyvalka63.backend.db.DataBase
import air.ru.samis.pribyvalka63.backend.geolocation.GeolocationHelper
import air.ru.samis.pribyvalka63.backend.geolocation.NavFactory
import air.ru.samis.pribyvalka63.pathfind.ui.PathFindFragment
import air.ru.samis.pribyvalka63.routeinfo.ui.RouteInfoActivity
import air.ru.samis.pribyvalka63.search.ui.SearchActivity
import air.ru.samis.pribyvalka63.stopinfo.ui.StopInfoActivity
import air.ru.samis.pribyvalka63.ui.UiUtils
import air.ru.samis.pribyvalka63.ui.map.fragments.LandingMapFragment
import air.ru.samis.pribyvalka63.ui.map.fragments.SlidingMapFragment
import air.ru.samis.pribyvalka63.ui.map.landing.LandingMapStates

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.quinny898.library.persistentsearch.SearchResult
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState

open class LandingActivity: SearchActivity(), ViewPager.OnPageChangeListener {

    override fun contentFragmentInstance() = LandingFragment.instance()
    override fun mapFragmentInstance() = LandingMapFragment.instance()
    /**
     * The base calls these hooks with the fragments made by the two factories above, so the casts
     * hold; the typed overloads further down are open for subclasses.
     */
    override fun updateContentFragment(fragment: Fragment) = updateContentFragment(fragment as LandingFragment)
    override fun updateMapFragment(fragment: SlidingMapFragment) = updateMapFragment(fragment as LandingMapFragment)

    /**
     * -1 means no stop; only positive ids open a stop.
     */
    private var KS_ID = -1

    /**
     * Set to false once the user closes the route hint; after that it stays hidden on every page
     * for this activity instance.
     */
    private var mIsRouteHintVisible = true

    /**
     * Same dismissal flag for the position hint.
     */
    private var mIsPositionHintVisible = true
    private val screenName: Analytics.ActivityTags = Analytics.ActivityTags.LANDING_ACTIVITY

    /**
     * предложить включить навигацию,готовы ли мы?
     */
    private fun openLocationSettings() {
        // The positive action opens the system location settings screen; no negative action is
        // given.
        UiUtils.promt(this, this.getString(R.string.TurnOnNavigationPromt), null,
                { _, _ -> startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) },
                null)
    }

    private fun setPositionHintViewVisibility(visible: Boolean) {
        // Visible only when the caller asks for it and the user has not dismissed the hint.
        binding.positionHintContent.visibility = if (visible && mIsPositionHintVisible) View.VISIBLE else View.GONE
    }

    /**
     * открываем или закрываем подсказку
     */
    private fun setRouteHintViewVisibility(visible: Boolean) {
        binding.hintContent.visibility = if (visible && mIsRouteHintVisible) View.VISIBLE else View.GONE
    }

    override fun afterView() {
        super.afterView()
        // если мы в слоне приветствия, то эти элементы не должны быть видны
        binding.backButton.visibility = View.GONE
        binding.shadowView.visibility = View.GONE
    }

    /**
     * закрыть текущую подсказку
     */
    protected fun closeHint() {
        binding.hintContent.visibility = View.GONE
        mIsRouteHintVisible = false
    }

    protected fun closePositionHint() {
        binding.positionHintContent.visibility = View.GONE
        mIsPositionHintVisible = false
    }

    /**
     * текущее состояние страницы в лендинге
     */
    fun getLandingState(): LandingMapStates {
        // Requires the content fragment to exist and be a LandingFragment, or this throws.
        return getLandingState((getContentFragment()!! as LandingFragment).currentPage)
    }

    /**
     * состояние карты для страницы лендинга с указанным номером
     */
    fun getLandingState(page: Int): LandingMapStates {
        // LandingPages.get may give null; that falls to the else branch below.
        return getLandingState(LandingPages.get(page))
    }

    fun getLandingState(page: LandingPages?): LandingMapStates {
        // For example, the FIND_ROUTE page maps to FIND_ROUTE and NEAREST_ROUTES maps to ROUTES;
        // any other page, or null, maps to STOPS_AND_ROUTES.
        return when(page) {
            LandingPages.FIND_ROUTE -> LandingMapStates.FIND_ROUTE
            LandingPages.NEAREST_ROUTES -> LandingMapStates.ROUTES
            LandingPages.MESSAGES -> LandingMapStates.MESSAGES
            else -> LandingMapStates.STOPS_AND_ROUTES
        }
    }

    override fun getScreenName(): Analytics.ActivityTags {
        return screenName
    }

    /**
     * обработать результат запущенного активити
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This comes before the RESULT_OK check because 1 is not RESULT_OK (-1), so that check
        // would filter it out.
        if(requestCode == 6 && resultCode == 1)
            GeolocationHelper.getInstance().fireStopsListUpdate()
        if(resultCode != Activity.RESULT_OK) {
            return
        }
        if(requestCode == 565) {
            // Each value defaults to 0.0 when its extra is missing and is null when data is null.
            val lat = data?.getDoubleExtra("latExtra", 0.0)
            val lng = data?.getDoubleExtra("longExtra", 0.0)
            // resultExtra 102 sends the point as the route destination; 101 freezes the location
            // there; any other value is ignored.
            if(data != null && data.getIntExtra("resultExtra", 0) == 102) {
                val i = Intent()
                i.action = PathFindFragment.BROADCAST_DEST_COORDS
                i.putExtra(PathFindFragment.LAT_KEY, lat)
                i.putExtra(PathFindFragment.LNG_KEY, lng)
                sendBroadcast(i)
                return
            } else if(data != null && data.getIntExtra("resultExtra", 0) == 101) {
                // Non-null here because data is non-null in this branch.
                NavFactory.navigation.freezeLocation(lat!!, lng!!)
            }
            return
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // не запускать второй экземпляр главного активити из лаунчера
        if(!isTaskRoot) {
            val action = intent.action
            if(intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action == Intent.ACTION_MAIN) {
                Log.w("LandingActivity", "Main Activity is not the root. Finishing Main Activity instead of launching.")
                finish()
                return
            }
        }

        // Permission is requested only when neither coarse nor fine location is granted. Below
        // Android M nothing is requested here.
        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION), 5)
            }
        } else {
            NavFactory.navigation.unfreezeLocation()
        }
        // The starting intent goes through the same handling as later intents, so a "KS_ID" extra
        // at launch also opens the stop.
        onNewIntent(intent)
        binding.closeHintBtn.setOnClickListener { closeHint() }
        binding.positionCloseHint.setOnClickListener { closePositionHint()  }
    }

    /**
     * открыть остановку, переданную в KS_ID
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Both CLEAR_TOP and SINGLE_TOP set means the activity was brought back to the top, which
        // refreshes the stop list.
        if(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP > 0 && intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP > 0) {
            GeolocationHelper.getInstance().fireStopsListUpdate()
        }
        KS_ID = intent.getIntExtra("KS_ID", -1)
        if(KS_ID > 0) {
            // An id that the database does not know returns early, which also skips setIntent.
            val stopData = DataBase.getInstance().getStop(KS_ID) ?: return
            NavFactory.navigation.freezeLocation(stopData.latitude, stopData.longitude)
            StopInfoActivity.startMeFromBarcode(this, KS_ID)
        }
        // Makes getIntent return the latest intent.
        setIntent(intent)
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        // A page index with no LandingPages entry falls back to NEAREST_STOPS, so it counts as not FIND_ROUTE.
        val isFindRoute = LandingPages.FIND_ROUTE == LandingPages.get(position)
        // The find-route page shows the route hint and every other page shows the position hint,
        // both subject to the dismissal flags.
        setRouteHintViewVisibility(isFindRoute)
        setPositionHintViewVisibility(!isFindRoute)
        // Without a map only the hints change; a map created later takes its state in
        // updateMapFragment.
        if(!isMapFragmentCreated)
            return
        (mapFragment as LandingMapFragment).setState(getLandingState(position))
        // Any page change brings the panel back to expanded.
        if(this.state != PanelState.EXPANDED)
            this.state = PanelState.EXPANDED
    }

    /**
     * обработать результат запроса прав
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if(requestCode == 5) {
            // Only the first result is checked, which is fine location given the order of the
            // request array; navInit(true) failing prompts the user to turn location on.
            if(grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) return
            if(!NavFactory.navigation.navInit(true))
                openLocationSettings()
        }
    }

    override fun onResume() {
        super.onResume()
        // onStop terminates navigation, so it is started again here when it is not working.
        if(!NavFactory.navigation.isNavWorking)
            NavFactory.navigation.navInit(false)
        enableSearch()
    }

    override fun onSearchClick(result: SearchResult) {
        var type = result.type
        // A stop picked on the find-route page is handled as an address, so it becomes a route
        // destination instead of opening stop info.
        if(result.type == SearchResult.ResultType.STOP && this.getLandingState() == LandingMapStates.FIND_ROUTE) {
            type = SearchResult.ResultType.ADDRESS
        }
        when (type) {
            // остановка выбрана
            SearchResult.ResultType.STOP -> StopInfoActivity.startMe(this, result.id)
            SearchResult.ResultType.ROUTE -> RouteInfoActivity.startMeForRoute(this, result.id)
            SearchResult.ResultType.ADDRESS,
            SearchResult.ResultType.MONUMENT,
            SearchResult.ResultType.TOPONYM -> {
                binding.searchBox.hideResults()
                // The manual address and frozen location are set before the destination broadcast.
                GeolocationHelper.getInstance().setManualAddress(result.title)
                NavFactory.navigation.freezeLocation(result.coords.latitude, result.coords.longitude)
                if(getLandingState() == LandingMapStates.FIND_ROUTE) {
                    val i = Intent()
                    i.action = PathFindFragment.BROADCAST_DEST_COORDS
                    i.putExtra(PathFindFragment.LAT_KEY, result.coords.latitude)
                    i.putExtra(PathFindFragment.LNG_KEY, result.coords.longitude)
                    i.putExtra(PathFindFragment.TITLE_KEY, result.title)
                    TransArrival63App.appContext.sendBroadcast(i)
                }
                (mapFragment as LandingMapFragment?)?.onSearch(result)
            }
            else -> {}
        }
    }

    override fun onStart() {
        super.onStart()
        // The search box is cleared and hidden each time the activity starts.
        clearSearch()
        hideSearchBox()
    }

    override fun onStop() {
        super.onStop()
        // Navigation runs only while the activity is visible; onResume restarts it.
        NavFactory.navigation.navTerminate()
    }

    fun setFindRouteHintType(from: Boolean) {
        // true selects the "from" wording of the find-route hint.
        binding.findRouteHint.setText(if(from) R.string.find_route_hint_from else R.string.find_route_hint)
    }

    open fun updateContentFragment(fragment: LandingFragment) {
        // The activity becomes the pager's listener, so onPageSelected drives the hints and the
        // map state.
        fragment.setOnPageChangeListener(this)
    }

    open fun updateMapFragment(fragment: LandingMapFragment) {
        // A newly created map starts in the state of the current page; this needs the content
        // fragment, which init adds first.
        fragment.setState(getLandingState())
    }

    companion object {
        fun startMe(from: Context, ksId: Int) {
            // The "KS_ID" extra is read in onNewIntent, which opens that stop.
            from.startActivity(Intent(from, LandingActivity::class.java).putExtra("KS_ID", ksId))
        }
    }
}
