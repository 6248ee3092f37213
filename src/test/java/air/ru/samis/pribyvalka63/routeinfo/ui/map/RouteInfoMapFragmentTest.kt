/*
 * Tests the map page of the route screen. It draws the chosen direction's polyline, that
 * direction's stops and the vehicles on it. It follows a switch of direction, and it asks again
 * for the vehicles each minute, but only while the screen is resumed. The map is reached through
 * the screen's map button, and the test then waits until a polyline and at least one vehicle
 * marker are present. Lines and markers are read through `MapScreen` and the private `polylines`
 * field. Markers are turned into short labels ("stop N", "hull N", "cluster N") so that whole sets
 * can be compared at once. Refreshes are counted as the tracker's `getTransportsOnRoute` hits.
 */
package air.ru.samis.pribyvalka63.routeinfo.ui.map

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.TestHost
import air.ru.samis.pribyvalka63.backend.analytics.Analytics
import air.ru.samis.pribyvalka63.routeinfo.ui.RouteInfoActivity
import air.ru.samis.pribyvalka63.stopinfo.entities.Stop
import air.ru.samis.pribyvalka63.stopinfo.entities.Transport
import air.ru.samis.pribyvalka63.ui.landing.LandingActivity
import air.ru.samis.pribyvalka63.ui.map.markers.ClusterPoint
import air.ru.samis.pribyvalka63.ui.map.markers.MarkersMetadataHolder

import android.os.Looper
import android.view.View
import android.widget.TextView

import com.google.android.gms.analytics.Tracker
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapScreen
import com.google.android.gms.maps.model.PolylineOptions

import org.junit.Assert.assertEquals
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
class RouteInfoMapFragmentTest {
    @get:Rule
    val drawn = TestHost.DrawnFrames()

    @get:Rule
    val settled = TestHost.Settled()

    private lateinit var landing: LandingActivity

    @Before
    fun setUp() {
        TestHost.freshStart()
        TestHost.giveLocation()
        landing = TestHost.importCity()
    }

    /**
     * Advances the main looper by the given number of milliseconds of virtual time.
     */
    private fun frames(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * `kr` is the route id passed to `startMeForRoute`; the screen is built from the intent that
     * was recorded on the landing activity.
     */
    private fun open(kr: Int): RouteInfoActivity {
        RouteInfoActivity.startMeForRoute(landing, kr)
        return Robolectric.buildActivity(RouteInfoActivity::class.java, shadowOf(landing).nextStartedActivity).setup().get()
    }

    /** Collapses the panel with the map button, as the user does, and waits for the map's data. */
    private fun openMap(activity: RouteInfoActivity): RouteInfoMapFragment {
        activity.findViewById<View>(R.id.mapButton).performClick()
        frames(1000)
        // On the route screen the map page carries the tag `firstFragmentTag`.
        val fragment = activity.supportFragmentManager.findFragmentByTag("firstFragmentTag") as RouteInfoMapFragment
        // The line and the vehicles arrive asynchronously, so the wait needs both of them before
        // any assertion runs.
        TestHost.waitUntil("the route's line and vehicles") { lines(fragment).isNotEmpty() && shown(fragment).any { it is Transport } }
        return fragment
    }

    @Suppress("UNCHECKED_CAST")
    private fun lines(fragment: RouteInfoMapFragment) = (GoogleMap::class.java.getDeclaredField("polylines")
        .apply { isAccessible = true }.get(MapScreen.map(fragment)) as Map<*, PolylineOptions>).values.toList()

    private fun shown(fragment: RouteInfoMapFragment) = MapScreen.shown(fragment).map { MarkersMetadataHolder.getInstance().getMetaData(it) }

    private fun describe(fragment: RouteInfoMapFragment) = shown(fragment).map {
        // Labels stops by `KS_ID`, vehicles by hull number and clusters by their size; any other
        // marker is dropped.
        when (it) { is Stop -> "stop ${it.KS_ID}"; is Transport -> "hull ${it.hullNo}"; is ClusterPoint -> "cluster ${it.size()}"; else -> null } }
        .filterNotNull()

    private fun points(line: PolylineOptions) = line.points.map { listOf(it.latitude, it.longitude) }

    private fun color(id: Int) = TestHost.app.resources.getColor(id)

    private fun routeRequests() = (Analytics::class.java.getDeclaredField("mTracker").apply { isAccessible = true }
        .get(null) as Tracker).hits.count { it["&ea"] == "getTransportsOnRoute" }

    @Test
    fun theMapShowsTheDirectionsLineStopsAndVehiclesAndFollowsTheSwitch() {
        val activity = open(201)
        val fragment = openMap(activity)
        // Route 201 is a bus route, so its line takes the bus colour.
        assertEquals(color(R.color.bus_line_color), lines(fragment).single().color)
        assertEquals(listOf(listOf(53.211, 50.143), listOf(53.2128, 50.148), listOf(53.2144, 50.1533), listOf(53.218, 50.1625)),
            points(lines(fragment).single()))
        assertEquals(setOf("stop 101", "stop 103", "stop 104", "stop 107", "hull 1001", "hull 1002"), describe(fragment).toSet())
        // the camera is fitted to the line
        val fitted = MapScreen.map(fragment).cameraPosition.target
        // The camera target is the centre of the line's bounds: (53.211 + 53.218) / 2 = 53.2145
        // and (50.143 + 50.1625) / 2 = 50.15275.
        assertEquals(53.2145, fitted.latitude, 1e-4)
        assertEquals(50.15275, fitted.longitude, 1e-4)

        activity.findViewById<View>(R.id.secondDirection).performClick()
        TestHost.waitUntil("the other direction's vehicles") { "hull 1003" in describe(fragment) }
        // The second direction runs in reverse, and its last point (53.2112, 50.1426) is not the
        // first point of the first direction.
        assertEquals(listOf(listOf(53.218, 50.1625), listOf(53.2144, 50.1533), listOf(53.2128, 50.148), listOf(53.2112, 50.1426)),
            points(lines(fragment).single()))
        // Only the second direction's stops and vehicle remain after the switch.
        assertEquals(setOf("stop 107", "stop 104", "stop 103", "stop 102", "hull 1003"), describe(fragment).toSet())
        // The camera is not refitted on the switch: the new line's bounds would be centred on
        // 53.2146, 50.15255.
        assertEquals(fitted, MapScreen.map(fragment).cameraPosition.target)

        val asked = routeRequests()
        // One minute of virtual time has to produce a fresh vehicle request.
        frames(60000)
        TestHost.waitUntil("the vehicles asked for again") { routeRequests() > asked }
    }

    @Test
    fun aVehicleLoadEndingWhilePausedAsksNoMoreUntilResumed() {
        RouteInfoActivity.startMeForRoute(landing, 201)
        val screen = Robolectric.buildActivity(RouteInfoActivity::class.java, shadowOf(landing).nextStartedActivity).setup()
        openMap(screen.get())
        val asked = routeRequests()
        // the minute's refresh is under way when the screen is paused: its request is answered, and
        // its result waits on the main looper
        frames(60000)
        // `idling = false` keeps the wait from running the main looper, so the answered refresh is
        // still pending when `pause()` is called.
        TestHost.waitUntil("the refresh's requests", idling = false) { routeRequests() > asked }
        screen.pause()
        // About a second of real time while idling repeatedly, which lets the pending result and
        // any background work finish after the pause.
        repeat(100) { TestHost.idle(); Thread.sleep(10) }
        val paused = routeRequests()
        // A further minute passes while the screen is paused; the count must stay at `paused`,
        // which means no timer restarted the requests.
        frames(60000)
        repeat(100) { TestHost.idle(); Thread.sleep(10) }
        assertEquals(paused, routeRequests())
        screen.resume()
        // Resuming brings the refresh back.
        TestHost.waitUntil("the vehicles asked for again") { routeRequests() > paused }
    }

    @Test
    fun aCommercialLineHasItsColourAndItsStopsMergeWhenZoomedOut() {
        val activity = open(371)
        val fragment = openMap(activity)
        // Route 371 is a commercial route, so its line takes the commercial border colour.
        assertEquals(color(R.color.map_icon_border_comm), lines(fragment).single().color)
        assertEquals(setOf("stop 106", "stop 104", "stop 107", "hull 4001"), describe(fragment).toSet())
        // Five zoom-outs merge the three stops into one cluster of 3, while the vehicle keeps its
        // own marker.
        repeat(5) { activity.findViewById<View>(R.id.zoom_out_btn).performClick(); TestHost.idle() }
        assertEquals(setOf("cluster 3", "hull 4001"), describe(fragment).toSet())
        // Five zoom-ins restore the separate stop markers.
        repeat(5) { activity.findViewById<View>(R.id.zoom_in_btn).performClick(); TestHost.idle() }
        assertEquals(setOf("stop 106", "stop 104", "stop 107", "hull 4001"), describe(fragment).toSet())
    }

    @Test
    fun theMapOpensOnTheDirectionChosenInTheList() {
        val activity = open(202)
        // Route 202 opens with the second direction chosen in the list.
        assertEquals("→ ул. Вилоновская — Площадь Революции", activity.findViewById<TextView>(R.id.secondDirection).text.toString())
        // The first direction is selected before the map is opened, and the map must start on it,
        // with its first point at 53.211, 50.143.
        activity.findViewById<View>(R.id.firstDirection).performClick()
        val fragment = openMap(activity)
        assertEquals(listOf(53.211, 50.143), points(lines(fragment).single()).first())
        assertEquals(setOf("stop 101", "stop 103", "stop 104", "stop 107", "hull 1001", "hull 1002"), describe(fragment).toSet())
    }
}
