/*
 * Shows one stop's information on a sliding-panel screen, with a content fragment and a map
 * fragment both created for the stop id in KS_ID. The id comes from the "KS_ID" extra set by
 * startMe or startMeFromBarcode. When the activity is opened by a link, the id from tryGetStopId
 * replaces it. Dragging the panel fades the content fragment's header, and a screen opened from
 * the barcode scanner goes back to the scanner when it is restarted.
 */
package air.ru.samis.pribyvalka63.stopinfo.ui

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.backend.analytics.Analytics
import air.ru.samis.pribyvalka63.barcodereader.BarcodeCaptureActivity
import air.ru.samis.pribyvalka63.stopinfo.ui.map.StopInfoMapFragment
import air.ru.samis.pribyvalka63.ui.SlidingMapActivity
import air.ru.samis.pribyvalka63.ui.map.fragments.SlidingMapFragment
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment

class StopInfoActivity : SlidingMapActivity() {

    private var KS_ID: Int = 0
    /**
     * Read from the intent; when true, onRestart reopens the barcode scanner instead of returning
     * to this screen.
     */
    private var fromBarcode = false
    override fun getScreenName() = Analytics.ActivityTags.STOP_INFO_ACTIVITY

    override fun afterView() {
        super.afterView()
        setActivityTitle(R.string.stop_activity_title)
    }

    override fun contentFragmentInstance()  = StopInfoFragment.instance(KS_ID)

    override fun mapFragmentInstance() = StopInfoMapFragment.instance(KS_ID)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The extras are read first so that a link's stop id, parsed next, overrides them; both
        // come before super.onCreate so KS_ID is already set when the superclass runs.
        onNewIntent(intent)
        val data = intent.data
        if (data != null)
        {
            this.KS_ID = tryGetStopId(data )
            // tryGetStopId gives -1 for an unrecognized link or one with no digits after its
            // prefix, so such a link finishes the screen.
            if (this.KS_ID <= 0)
                finish()
            Analytics.sendNavigateEvent(Analytics.ActivityTags.QR_CODE, KS_ID)
        }

        super.onCreate(savedInstanceState)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A missing extra leaves KS_ID at 0.
        KS_ID = intent.getIntExtra("KS_ID", 0)
        fromBarcode = intent.getBooleanExtra("fromBarcode", false)
    }

    override fun onPanelCollapsed(panel: View) {
        super.onPanelCollapsed(panel)
    }

    override fun onPanelExpanded(panel: View) {
        super.onPanelExpanded(panel)
    }

    override fun onPanelSlide(panel: View, slideOffset: Float) {
        super.onPanelSlide(panel, slideOffset)
        // Header opacity falls linearly over the first fifth of the slide: offset 0 gives 1, 0.1
        // gives 0.5, 0.2 gives 0, and anything beyond stays 0; the content fragment must be a
        // StopInfoFragment for the cast.
        if (slideOffset > 0.2) (getContentFragment() as StopInfoFragment).setHeaderAlpha(0f) else (getContentFragment() as StopInfoFragment).setHeaderAlpha(1 - slideOffset * 5.0f)
    }

    override fun onRestart() {
        super.onRestart()
        // Coming back to a screen opened from a scan restarts scanning and drops this screen from
        // the back stack.
        if (fromBarcode) {
            startActivity(Intent(applicationContext, BarcodeCaptureActivity::class.java))
            finish()
        }
    }

    override fun updateMapFragment(fragment: SlidingMapFragment) {
        // Narrows to the stop-specific overload; a fragment of any other type throws
        // ClassCastException.
        updateMapFragment(fragment as StopInfoMapFragment)
    }

    fun updateMapFragment(fragment: StopInfoMapFragment) {

    }

    override fun updateContentFragment(fragment: Fragment) {
        updateContentFragment(fragment as StopInfoFragment)
    }

    fun updateContentFragment(fragment: StopInfoFragment) {

    }




    companion object {

        /**
         * The context must be an Activity because it is cast; request code 6 is the same one
         * startMeFromBarcode uses.
         */
        @JvmStatic
        fun startMe(from: Context, KS_ID: Int) {
            (from as Activity).startActivityForResult(
                Intent(from, StopInfoActivity::class.java)
                    .putExtra("fromBarcode", false)
                    .putExtra("KS_ID", KS_ID),
                6
            )
        }

        /**
         * Same launch with fromBarcode set to true, which makes onRestart return the user to
         * BarcodeCaptureActivity.
         */
        fun startMeFromBarcode(from: Context, KS_ID: Int) {
            (from as Activity).startActivityForResult(
                Intent(from, StopInfoActivity::class.java)
                    .putExtra("fromBarcode", true)
                    .putExtra("KS_ID", KS_ID),
                6
            )
        }

        // Extracts the stop id from a stop page link or an app deep link; -1 if the link is not recognized.
        // The id is the run of digits after the prefix, so a trailing slash or query is left out,
        // and a link with no digits there gives -1.
        fun tryGetStopId(uri: Uri): Int {

            val url = uri.toString()
            if (url.contains("https://tosamara.ru/spravka/ostanovki/"))
                // 38 is the prefix length: prefix + "123/" gives 123.
                if (38 < url.length)
                    return url.substring(38).takeWhile { it.isDigit() }.toIntOrNull() ?: -1
            if (url.contains("http://tosamara.ru/spravka/ostanovki/"))
                if (37 < url.length)
                    return url.substring(37).takeWhile { it.isDigit() }.toIntOrNull() ?: -1
            if (url.contains("http://m.tosamara.ru/ostanovki/"))
                if (31 < url.length)
                    return url.substring(31).takeWhile { it.isDigit() }.toIntOrNull() ?: -1
            if (url.contains("https://data.samadm.ru/stops/"))
                if (29 < url.length)
                    return url.substring(29).takeWhile { it.isDigit() }.toIntOrNull() ?: -1
            if (url.contains("http://data.samadm.ru/stops/"))
                if (28 < url.length)
                    return url.substring(28).takeWhile { it.isDigit() }.toIntOrNull() ?: -1
            // App-scheme links carry the id after the last slash, so a link ending in "/57" gives
            // 57.
            if ("androidprbvlk" == uri.scheme)
                return url.substring(url.lastIndexOf("/") + 1).takeWhile { it.isDigit() }.toIntOrNull() ?: -1

            // Also reached when a link has a known prefix with nothing after it, because each
            // length check then falls through to the next test.
            return -1
        }
    }
}
