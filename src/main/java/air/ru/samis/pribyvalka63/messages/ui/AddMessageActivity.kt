/*
 * Runs the add-message screen as a sliding map activity, pairing a form fragment in the panel with
 * a map fragment for picking a location, stop or transport. Each pick expands the panel and passes
 * the choice on to the form fragment. openMap stores a mode and collapses the panel; when the
 * collapse is reported, the stored mode is pushed to the map fragment and the soft keyboard is
 * hidden.
 */
package air.ru.samis.pribyvalka63.messages.ui

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.backend.analytics.Analytics
import air.ru.samis.pribyvalka63.messages.ui.map.AddMessageMapFragment
import air.ru.samis.pribyvalka63.stopinfo.entities.Stop
import air.ru.samis.pribyvalka63.stopinfo.entities.Transport
import air.ru.samis.pribyvalka63.ui.SlidingMapActivity
import air.ru.samis.pribyvalka63.ui.map.fragments.SlidingMapFragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment

import com.google.android.gms.maps.model.LatLng
import com.sothree.slidinguppanel.SlidingUpPanelLayout

class AddMessageActivity :
    SlidingMapActivity(), AddMessageDataCallback {
    override fun updateContentFragment(fragment: Fragment) {}
    override fun updateMapFragment(fragment: SlidingMapFragment) {}
    private lateinit var addMessageMapFragment: AddMessageMapFragment
    /**
     * Set in init and set again by contentFragmentInstance, so the pick handlers reach whichever
     * form instance was created last.
     */
    private var addMessageFragment: AddMessageFragment

    /**
     * Given to the map fragment when it is created and through setMode afterwards; starts at 1.
     */
    private var mode = 1

    /**
     * Filled in onCreate; onPanelCollapsed dereferences it with !!, so it must be set before any
     * collapse.
     */
    private var imm: InputMethodManager? = null
    override fun afterView() {
        super.afterView()
        setActivityTitle(R.string.add_message_activity_title)
    }

    override fun getScreenName(): Analytics.ActivityTags {
        return Analytics.ActivityTags.ADD_MESSAGE_ACTIVITY
    }

    override fun contentFragmentInstance(): AddMessageFragment {
        addMessageFragment = AddMessageFragment.instance()
        return addMessageFragment
    }

    override fun mapFragmentInstance(): AddMessageMapFragment {
        // The map fragment takes the current mode at creation, so a setMode call made earlier
        // still takes effect.
        addMessageMapFragment = AddMessageMapFragment.instance(mode)
        return addMessageMapFragment
    }

    fun onLocationSelect(latLng: LatLng) {
        // Expanding the panel brings the form back after a pick on the map.
        state = SlidingUpPanelLayout.PanelState.EXPANDED
        addMessageFragment.onLocationSelect(latLng)
    }

    fun openMap(
        mode: Int,
        callback: AddMessageDataCallback
    ) {
        this.mode = mode
        // Collapsing shows the map; onPanelCollapsed then forwards the stored mode.
        state = SlidingUpPanelLayout.PanelState.COLLAPSED
    }

    fun onTransportSelect(transport: Transport) {
        state = SlidingUpPanelLayout.PanelState.EXPANDED
        addMessageFragment.onTransportSelect(transport)
    }

    fun onStopSelect(stop: Stop) {
        state = SlidingUpPanelLayout.PanelState.EXPANDED
        addMessageFragment.onStopSelect(stop)
    }


    override fun onPanelCollapsed(view: View) {
        super.onPanelCollapsed(view)
        // Re-applies the stored mode now that the map is visible.
        setMode(mode)
        // Hide the soft keyboard while the map is shown
        if (imm!!.isAcceptingText) {
            imm!!.hideSoftInputFromWindow(window.decorView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    public override fun onPanelExpanded(view: View) {
        super.onPanelExpanded(view)
    }

    /**
     * Before mapFragmentInstance has run only the mode is stored; the map fragment gets it when
     * created.
     */
    fun setMode(mode: Int) {
        this.mode = mode
        if (::addMessageMapFragment.isInitialized) addMessageMapFragment.setMode(mode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
    }

    init {
        // Runs during construction, so the form field is non-null before any lifecycle call;
        // contentFragmentInstance may replace it later.
        addMessageFragment = AddMessageFragment.instance()
    }

    companion object {
        /**
         * Starts the screen with no extras.
         */
        fun startMe(from: Context) {
            from.startActivity(Intent(from, AddMessageActivity::class.java))
        }
    }
}
