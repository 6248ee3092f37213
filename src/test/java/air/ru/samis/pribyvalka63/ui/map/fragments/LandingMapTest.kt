/*
 * Robolectric tests of the map that the landing screen opens: its creation on the first press of
 * the map button, the user's marker following new locations, the zoom and compass buttons, the
 * markers each tab page shows, the long press that moves the location, and info windows that start
 * the stop or route screen. Before every test, setUp runs TestHost.freshStart, giveLocation and
 * importCity in that order and keeps the returned LandingActivity. The helpers read the map
 * through MapScreen and map each marker to its MarkersMetadataHolder metadata, so tests assert on
 * titles and metadata classes rather than icons. After each click, frames() runs the main looper's
 * work due within the next second.
 */
package air.ru.samis.pribyvalka63.ui.map.fragments

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.TestHost
import air.ru.samis.pribyvalka63.backend.geolocation.NavFactory
import air.ru.samis.pribyvalka63.backend.tosapi.PublicAPI
import air.ru.samis.pribyvalka63.messages.entities.StopLinking
import air.ru.samis.pribyvalka63.messages.entities.UserMessage
import air.ru.samis.pribyvalka63.routeinfo.ui.RouteInfoActivity
import air.ru.samis.pribyvalka63.stopinfo.entities.Transport
import air.ru.samis.pribyvalka63.stopinfo.ui.StopInfoActivity
import air.ru.samis.pribyvalka63.ui.landing.LandingActivity
import air.ru.samis.pribyvalka63.ui.map.markers.MarkersMetadataHolder

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.gms.maps.MapScreen
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LandingMapTest {
    @get:Rule
    val drawn = TestHost.DrawnFrames()

    @get:Rule
    val settled = TestHost.Settled()

    private lateinit var activity: LandingActivity
    /**
     * Looked up on every read, so it is null until the map button first adds the fragment under
     * this tag, as the first test checks.
     */
    private val mapFragment get() = activity.supportFragmentManager.findFragmentByTag("firstFragmentTag") as LandingMapFragment?

    @Before
    fun setUp() {
        TestHost.freshStart()
        // After this call with no arguments, the tests expect the user's marker and
        // NavFactory.currentLatLng at TestHost.LAT, TestHost.LNG.
        TestHost.giveLocation()
        activity = TestHost.importCity()
    }

    /** Lets the device's frames of the next second run: the panel's and the pager's slides settle. */
    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        frames()
    }

    /** Shows the page, then the map under it. */
    private fun mapOfPage(page: Int): LandingMapFragment {
        ((activity.findViewById<ViewGroup>(R.id.tabs_layout)).getChildAt(0) as ViewGroup).getChildAt(page).performClick()
        frames()
        click(R.id.mapButton)
        return mapFragment!!
    }

    /**
     * Null where the holder has no metadata for the marker; shown() drops such markers and
     * marker() never matches them.
     */
    private fun meta(marker: Marker) = MarkersMetadataHolder.getInstance().getMetaData(marker)

    /** The shown markers but the user's, by the kind of what they show, e.g. "Stop" to the stops' titles. */
    private fun shown(map: LandingMapFragment): Map<String, List<String>> = MapScreen.shown(map).mapNotNull { meta(it) }
        .filter { it.description != "You" }.groupBy({ it.javaClass.simpleName }, { it.title })

    /**
     * Throws NoSuchElementException when no visible marker has the title yet; with equal titles,
     * the earliest added marker wins.
     */
    private fun marker(map: LandingMapFragment, title: String) = MapScreen.shown(map).first { meta(it)?.title == title }

    /**
     * Walks depth first in child order and keeps empty texts; a TextView that is not shown adds
     * nothing, so an info window yields its title first and then its direction.
     */
    private fun texts(view: View): List<String> = when {
        view is TextView && view.isShown -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theFirstCollapseMakesTheMapWhoseUserMarkerFollowsTheLocation() {
        assertNull(mapFragment)
        click(R.id.mapButton)
        val map = mapFragment!!
        val user = MapScreen.shown(map).single { meta(it)?.description == "You" }
        assertEquals(LatLng(TestHost.LAT, TestHost.LNG), user.position)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        TestHost.giveLocation(53.2, 50.15)
        // The same Marker object has moved, so the map updates the user's marker in place.
        assertEquals(LatLng(53.2, 50.15), user.position)
    }

    @Test
    fun zoomButtonsZoomAndTheCompassCentresOnTheLocation() {
        click(R.id.mapButton)
        val camera = MapScreen.map(mapFragment!!)
        val zoom = camera.cameraPosition.zoom
        click(R.id.zoom_in_btn)
        // Each button changes the zoom by one level: one press in gives zoom + 1, and two presses
        // out from there give zoom - 1.
        assertEquals(zoom + 1, camera.cameraPosition.zoom)
        click(R.id.zoom_out_btn)
        click(R.id.zoom_out_btn)
        assertEquals(zoom - 1, camera.cameraPosition.zoom)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        TestHost.giveLocation(53.2, 50.15)
        click(R.id.compass)
        assertEquals(LatLng(53.2, 50.15), camera.cameraPosition.target)
        // The compass centres on the newest location and sets zoom 16, whatever the zoom was
        // before.
        assertEquals(16f, camera.cameraPosition.zoom)
    }

    @Test
    fun eachPageShowsItsOwnMarkers() {
        PublicAPI.sendUserMessage(UserMessage().apply {
            text = "Пробка у Ленинградской"
            authorDeviceId = "other"
            linkingType = 1
            linking = arrayOf(StopLinking(0.0, 0.0, 103))
            expireTimestamp = 3600
        })
        val map = mapOfPage(0)
        TestHost.waitUntil("stops and vehicles") { shown(map).keys.containsAll(listOf("Stop", "Transport")) }
        assertTrue(shown(map)["Stop"]!!.contains("Ленинградская"))
        // The returned fragment is ignored and the first one is kept, so a page change must swap
        // the markers within the same map.
        mapOfPage(1)
        // Comparing the whole key set also requires the stops to be gone, not only the vehicles to
        // be present.
        TestHost.waitUntil("vehicles only") { shown(map).keys == setOf("Transport") }
        mapOfPage(3)
        TestHost.waitUntil("the message") { shown(map)["UserMessage"] == listOf("Пробка у Ленинградской") }
        // the camera comes to rest, and the time of the routes' refresh passes
        click(R.id.zoom_in_btn)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // idleFor only advances the main looper's clock, so the test also sleeps in real time for
        // work on other threads.
        Thread.sleep(500)
        TestHost.idle()
        assertEquals(setOf("Памятник В. И. Ленину", "Особняк на улице Куйбышева"), shown(map)["Monument"]!!.toSet())
        assertEquals(setOf("Monument", "Tour", "UserMessage"), shown(map).keys)
    }

    @Test
    fun aLongPressMovesTheLocationInsideTheCityBoxOnly() {
        click(R.id.mapButton)
        val map = mapFragment!!
        // Six presses out widen the view until both pressed latitudes, 53.75 and 53.4, lie on
        // screen; MapScreen refuses a press outside the view.
        repeat(6) { click(R.id.zoom_out_btn) }
        MapScreen.longPress(map, LatLng(53.75, 50.15))
        assertEquals(activity.getString(R.string.tooFarFromCity), ShadowToast.getTextOfLatestToast())
        assertEquals(LatLng(TestHost.LAT, TestHost.LNG), NavFactory.currentLatLng)
        MapScreen.longPress(map, LatLng(53.4, 50.15))
        frames()
        // The 0.01 tolerance covers rounding between pixels and LatLng, plus the 2-pixel lift that
        // MapScreen adds to every press.
        assertEquals(53.4, NavFactory.currentLatLng.latitude, 0.01)
        assertEquals(53.4, MapScreen.map(map).cameraPosition.target.latitude, 0.01)
    }

    @Test
    fun aTappedMarkerShowsItsInfoWindowWhoseTapOpensWhatItShows() {
        val map = mapOfPage(0)
        TestHost.waitUntil("vehicles") { shown(map).containsKey("Transport") }
        repeat(3) { click(R.id.zoom_in_btn) }
        // the vehicles' refresh for the new view
        Thread.sleep(500)
        TestHost.idle()
        MapScreen.tap(map, marker(map, "Ленинградская").position)
        assertEquals(listOf("Ленинградская", "в обе стороны"), texts((map.view as ViewGroup).getChildAt(0)).take(2))
        (map.view as ViewGroup).getChildAt(0).performClick()
        // nextStartedActivity takes the intent off the queue, so the later call sees only the
        // route screen's intent.
        val stop = shadowOf(activity).nextStartedActivity
        assertEquals(StopInfoActivity::class.java.name, stop.component!!.className)
        assertEquals(103, stop.getIntExtra("KS_ID", 0))
        // hullNo 2001 picks one vehicle among the Transport markers; its window's first text
        // begins with route 4 and an arrow.
        val trolleybus = MapScreen.shown(map).first { (meta(it) as? Transport)?.hullNo == 2001 }
        MapScreen.tap(map, trolleybus.position)
        assertTrue(texts((map.view as ViewGroup).getChildAt(0)).first().startsWith("4 → "))
        (map.view as ViewGroup).getChildAt(0).performClick()
        val vehicle = shadowOf(activity).nextStartedActivity
        assertEquals(RouteInfoActivity::class.java.name, vehicle.component!!.className)
        assertEquals(401, vehicle.getIntExtra("KR_ID", 0))
        assertEquals(2001, vehicle.getIntExtra("hullNo", 0))
    }
}
