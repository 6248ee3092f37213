/*
 * Landing-screen map that passes map and search events to one MapStateController for each
 * LandingMapStates value, using the controller for the current mState. Controllers are built on
 * first use and cached by enum ordinal. setState enables the chosen controller and disables the
 * rest. The state name is saved in the bundle and read back when the activity is created.
 */
package air.ru.samis.pribyvalka63.ui.map.fragments

import air.ru.samis.pribyvalka63.search.ui.SearchMapFragment
import air.ru.samis.pribyvalka63.ui.landing.LandingActivity
import air.ru.samis.pribyvalka63.ui.map.controllers.MapCameraController
import air.ru.samis.pribyvalka63.ui.map.landing.LandingMapStates
import air.ru.samis.pribyvalka63.ui.map.landing.MapStateController

import android.os.Bundle

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.quinny898.library.persistentsearch.SearchResult

class LandingMapFragment : SearchMapFragment(), MapStateController.MapStateControllerListener {

    private var mState = LandingMapStates.STOPS_AND_ROUTES
    /**
     * One slot per enum value, indexed by ordinal; a slot stays null until that state's controller
     * is first requested.
     */
    private val mControllers: Array<MapStateController?> = arrayOfNulls(LandingMapStates.values().size)

    override val cameraController: MapCameraController get() = mapCameraController

    val stateController: MapStateController
        get() = getStateController(mState)

    fun getStateController(state: LandingMapStates): MapStateController {
        // Reuses the cached controller or builds one through the state's factory, then stores it
        // so later calls return the same instance.
        val controller = mControllers[state.ordinal] ?: state.controllerInstance(this)

        mControllers[state.ordinal] = controller

        return controller
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A restored name runs setState for that state; valueOf throws if the saved string matches
        // no enum constant.
        savedInstanceState?.let { state ->
            state.getString("state")?.let { str ->
                val enumState = LandingMapStates.valueOf(str)
                setState(enumState)
            }
        }

        // This runs after any restore, so mState ends as the state the LandingActivity reports;
        // the cast requires the host to be a LandingActivity.
        mState = (activity as LandingActivity).getLandingState()
    }

    override fun onMapLongClick(latLng: LatLng) {
        val controller = mControllers[mState.ordinal] ?: stateController

        controller.onMapLongClick(latLng)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        super.onMapReady(googleMap)

        // Runs on each map delivery, including the ones that location updates trigger, and each
        // call replaces the previous camera listener.
        enableOnCameraChangeController()
    }

    override fun onPanelCollapsed() {
        super.onPanelCollapsed()

        stateController.onPanelCollapsed()
    }

    override fun onPanelExpanded() {
        super.onPanelExpanded()

        stateController.onPanelExpanded()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString("state", mState.name)
    }

    override fun onScaleChanged(scale: Double) {
        super.onScaleChanged(scale)

        val controller = mControllers[mState.ordinal] ?: stateController

        controller.onScaleChanged(scale)
    }

    override fun onScaleNotChanged() {
        super.onScaleNotChanged()

        val controller = mControllers[mState.ordinal] ?: stateController

        controller.onScaleNotChanged()
    }

    override fun onSearch(query: SearchResult) {
        super.onSearch(query)

        val controller = mControllers[mState.ordinal] ?: stateController

        controller.onSearch()
    }

    override fun onSearchClosed() {
        super.onSearchClosed()

        val controller = mControllers[mState.ordinal] ?: stateController

        controller.onSearchClosed()
    }

    fun setState(state: LandingMapStates) {
        mState = state

        // Visits every state, so this creates all controllers, and exactly one of them gets
        // onStateEnable.
        for (genericState in LandingMapStates.values()) {
            if (genericState == state) {
                getStateController(genericState).onStateEnable()
            } else {
                getStateController(genericState).onStateDisable()
            }
        }
    }

    companion object {
        fun instance(): LandingMapFragment {
            return LandingMapFragment()
        }
    }
}
