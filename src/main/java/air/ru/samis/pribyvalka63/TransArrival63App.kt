/*
 * On startup this stores the application context in a companion property, re-subscribes push
 * notifications, reads the language id from resources and builds an analytics tracker with
 * advertising-id collection. The companion holds state that the rest of the app reads statically.
 * Because appContext is lateinit, any read of it before onCreate runs throws.
 * checkGoogleApiAvailability queries Play Services once and caches the status code.
 */
package air.ru.samis.pribyvalka63

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.push.PushService

import android.content.Context
import android.media.RingtoneManager
import android.net.Uri

import androidx.multidex.MultiDexApplication

import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

class TransArrival63App : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        PushService.resubscribe(appContext)
        lang = appContext.resources.getString(R.string.langId)

        // A failure while building the tracker is only printed, and analyticTracker stays null, so
        // callers must reach it through safe calls.
        try {
            analyticTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker)
            analyticTracker!!.enableAdvertisingIdCollection(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        @JvmStatic
        lateinit var appContext: Context
            private set
        var analyticTracker: Tracker? = null
            private set
        private var googleApiAvailability = -1
        /**
         * Holds "1" until onCreate overwrites it with R.string.langId.
         */
        var lang = "1"
            private set
        private val RINGTONE_URI: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)

        fun checkGoogleApiAvailability(): Boolean {
            // -1 marks "not checked yet". The first call stores the raw status code, and later
            // calls compare the cached code without querying again.
            if (googleApiAvailability < 0) {
                googleApiAvailability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext)
            }
            return googleApiAvailability == ConnectionResult.SUCCESS
        }
    }
}
