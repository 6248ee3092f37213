/*
 * Robolectric tests of the landing screen, each from a fresh start. They cover the first import of
 * the city data, the push topic subscription, and the analytics hits sent as the screen starts and
 * stops. They also cover the location permission request and the switch to the device's position,
 * a stop id extra forwarding to the stop screen, and the page hints and back handling. Some checks
 * read private state: the subscribed topics from FirebaseMessaging and the tracker kept by
 * Analytics, both through reflection. stopTitles reads every adapter item, not just the ones on
 * screen.
 */
package air.ru.samis.pribyvalka63.ui.landing

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.TestHost
import air.ru.samis.pribyvalka63.backend.analytics.Analytics
import air.ru.samis.pribyvalka63.backend.db.DataBase
import air.ru.samis.pribyvalka63.backend.geolocation.NavFactory
import air.ru.samis.pribyvalka63.stopinfo.entities.StopsByNameUnion
import air.ru.samis.pribyvalka63.stopinfo.ui.StopInfoActivity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import com.google.android.gms.analytics.Tracker
import com.google.firebase.messaging.FirebaseMessaging
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LandingTest {
    @get:Rule
    val drawn = TestHost.DrawnFrames()

    @get:Rule
    val settled = TestHost.Settled()

    @Before
    fun setUp() {
        TestHost.freshStart()
    }

    /**
     * Starts the screen the way the launcher does.
     */
    private fun launch() = Robolectric.buildActivity(LandingActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()

    /** Lets the frames of the next milliseconds run. */
    private fun frames(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun stopTitles(activity: LandingActivity): String {
        val list = activity.findViewById<ListView>(R.id.lstStopsNearMe)
        // joinToString separates titles with ", ", so a single stop's title equals the whole
        // string.
        return (0 until list.adapter.count).joinToString { (list.adapter.getItem(it) as StopsByNameUnion).title }
    }

    @Test
    fun firstStartImportsTheClassifiersFromTheServer() {
        TestHost.giveLocation()
        val activity = TestHost.importCity()
        assertEquals("Ленинградская", DataBase.getInstance().getStop(103)!!.title)
        TestHost.waitUntil("stops listed") { activity.findViewById<ListView>(R.id.lstStopsNearMe).adapter.count > 0 }
        assertTrue(stopTitles(activity).startsWith("Ленинградская"))
    }

    @Test
    fun startSubscribesThePushTopicAndReportsTheScreenToAnalytics() {
        // Hits sent before the launch are counted first and dropped below, so only this start and
        // stop are compared.
        val before = tracker().hits.size
        val controller = launch()
        assertTrue(topics().contains("tosamaraUrgentRu"))
        controller.pause().stop()
        // Each hit becomes its screen name plus its event action, or its category when there is no
        // action; hits whose screen name is "None" are filtered out.
        val hits = tracker().hits.drop(before).map { it["&cd"] + " " + (it["&ea"] ?: it["&ec"]) }
        assertEquals(listOf("LandingActivity onStart", "TabStopsNearMe Tab showed", "TabStopsNearMe Tab hidden",
            "TabStopsNearMe TabStopsNearMe", "LandingActivity onStop", "LandingActivity LandingActivity"), hits.filter { !it.startsWith("None") })
    }

    @Test
    fun locationIsAskedForAndNavigationStartsOnceGranted() {
        val activity = TestHost.importCity()
        // Code 5 is the one passed back below to grant the request.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(5, request.requestCode)
        assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        // Before permission is given, the list is built around the default position, which puts
        // Ленинградская first.
        TestHost.waitUntil("stops at the default location") { stopTitles(activity).startsWith("Ленинградская") }
        // the user allows it, the device is at Полевая
        TestHost.giveLocation(53.20300, 50.16700)
        activity.onRequestPermissionsResult(5, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        assertTrue(NavFactory.navigation.isNavWorking)
        // Only Полевая is near that point.
        TestHost.waitUntil("stops at the device's location") { stopTitles(activity) == "Полевая" }
    }

    @Test
    fun ksIdExtraOpensThatStop() {
        TestHost.giveLocation()
        val landing = TestHost.importCity()
        LandingActivity.startMe(landing, 105)
        // The landing screen built from the intent that startMe sent forwards straight to stop
        // 105, marked as coming from a barcode.
        val activity = Robolectric.buildActivity(LandingActivity::class.java, shadowOf(landing).nextStartedActivity).setup().get()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(StopInfoActivity::class.java.name, started.component!!.className)
        assertEquals(105, started.getIntExtra("KS_ID", -1))
        assertTrue(started.getBooleanExtra("fromBarcode", false))
    }

    @Test
    fun hintsFollowThePagesUntilClosedAndBackExpandsACollapsedPanelFirst() {
        val activity = launch().get()
        val routeHint = activity.findViewById<View>(R.id.hintContent)
        val positionHint = activity.findViewById<View>(R.id.positionHintContent)
        // The tab strip's first child holds the tab views: tab 1 is the stops page, with the
        // position hint, and tab 2 shows the route hint.
        val tabs = activity.findViewById<ViewGroup>(R.id.tabs_layout).getChildAt(0) as ViewGroup
        assertEquals("the stops page shows the long-press hint at start", View.VISIBLE, positionHint.visibility)
        assertEquals(View.GONE, routeHint.visibility)
        tabs.getChildAt(2).performClick()
        frames()
        assertEquals(View.VISIBLE, routeHint.visibility)
        assertEquals(View.GONE, positionHint.visibility)
        // A closed hint stays closed when its page is shown again, while the other hint still
        // follows its own page.
        activity.findViewById<View>(R.id.closeHintBtn).performClick()
        tabs.getChildAt(1).performClick()
        frames()
        assertEquals(View.VISIBLE, positionHint.visibility)
        activity.findViewById<View>(R.id.position_close_hint).performClick()
        tabs.getChildAt(2).performClick()
        frames()
        assertEquals(View.GONE, routeHint.visibility)
        assertEquals(View.GONE, positionHint.visibility)

        // The map button collapses the panel; the first back press expands it again instead of
        // leaving, and only the second finishes the screen.
        activity.findViewById<View>(R.id.mapButton).performClick()
        frames()
        assertEquals(PanelState.COLLAPSED, activity.state)
        activity.onBackPressed()
        frames()
        assertEquals(PanelState.EXPANDED, activity.state)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Suppress("UNCHECKED_CAST")
    private fun topics() = FirebaseMessaging::class.java.getDeclaredField("topics")
        .apply { isAccessible = true }.get(FirebaseMessaging.getInstance()) as Set<String>

    /** The tracker Analytics sends to (it takes the app's tracker when first used). */
    private fun tracker() = Analytics::class.java.getDeclaredField("mTracker")
        .apply { isAccessible = true }.get(null) as Tracker
}
