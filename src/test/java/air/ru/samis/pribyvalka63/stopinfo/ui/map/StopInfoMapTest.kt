/*
 * Robolectric tests of the map panel on the stop screen for stop 103, reached by sliding the panel
 * down. They check the camera, the markers for the stop, the nearby stops, the vehicles and the
 * device, and the walking line from the device. The line must be replaced when the location
 * changes. Nearby stops must cluster as the map zooms out, and vehicles must be refetched every
 * minute. openMap waits until vehicles are shown and no loader is still running, so later checks
 * start from one settled fetch. shown maps each marker to its metadata, and label turns that into
 * text that can be sorted.
 */
package air.ru.samis.pribyvalka63.stopinfo.ui.map

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.TestHost
import air.ru.samis.pribyvalka63.stopinfo.entities.Stop
import air.ru.samis.pribyvalka63.stopinfo.entities.Transport
import air.ru.samis.pribyvalka63.stopinfo.ui.StopInfoActivity
import air.ru.samis.pribyvalka63.ui.map.markers.ClusterPoint
import air.ru.samis.pribyvalka63.ui.map.markers.MarkersMetadataHolder

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapScreen
import com.google.android.gms.maps.model.LatLng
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
class StopInfoMapTest {
    @get:Rule
    val drawn = TestHost.DrawnFrames()

    @get:Rule
    val settled = TestHost.Settled()

    @Before
    fun setUp() {
        TestHost.freshStart()
        TestHost.giveLocation()
        TestHost.importCity()
    }

    private fun frames(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun texts(v: View): List<String> = when {
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> listOf()
    }

    /** Opens stop 103 (Ленинградская) and slides its panel down to the map. */
    private fun openMap(): Pair<StopInfoActivity, StopInfoMapFragment> {
        val activity = Robolectric.buildActivity(StopInfoActivity::class.java,
            Intent(TestHost.app, StopInfoActivity::class.java).putExtra("fromBarcode", false).putExtra("KS_ID", 103)).setup().get()
        // The button slides the panel to the map, and a second of frames lets the slide finish
        // before the fragment is looked up.
        activity.findViewById<View>(R.id.mapButton).performClick()
        frames(1000)
        val fragment = activity.supportFragmentManager.findFragmentByTag("firstFragmentTag") as StopInfoMapFragment
        // the fetch started by the opening and the one started by onResume: the first may land before
        // the second replaces it, so wait until no fetch is on its way
        TestHost.waitUntil("vehicles") { shown(fragment).any { it is Transport } && !activity.supportLoaderManager.hasRunningLoaders() }
        return activity to fragment
    }

    /**
     * Turns each marker on the fragment's map into the object the markers holder keeps for it: a
     * Stop, a Transport, a ClusterPoint or something else.
     */
    private fun shown(fragment: StopInfoMapFragment) = MapScreen.shown(fragment).map { MarkersMetadataHolder.getInstance().getMetaData(it) }

    /**
     * Any other metadata is labelled "you", so the tests expect exactly one marker that is neither
     * a stop, a vehicle nor a cluster.
     */
    private fun label(point: Any?): String = when (point) {
        is Stop -> "stop ${point.KS_ID}"
        is Transport -> "vehicle ${point.hullNo}"
        is ClusterPoint -> "cluster of ${point.size()}"
        else -> "you"
    }

    /**
     * Reads the GoogleMap's private polylines map through reflection and returns each line's
     * points.
     */
    @Suppress("UNCHECKED_CAST")
    private fun walk(fragment: StopInfoMapFragment) = (GoogleMap::class.java.getDeclaredField("polylines")
        .apply { isAccessible = true }.get(MapScreen.map(fragment)) as Map<*, PolylineOptions>).values.map { it.points }

    @Test
    fun mapShowsTheStopNearbyStopsVehiclesAndTheWalk() {
        val (_, fragment) = openMap()
        val map = MapScreen.map(fragment)
        // The camera is centred on stop 103 itself, at zoom 17.
        assertEquals(LatLng(53.2128, 50.148), map.cameraPosition.target)
        assertEquals(17f, map.cameraPosition.zoom)
        // the stop's own marker with its info window open, once; the stops within 500 m; the vehicles within 600 m
        assertEquals(listOf("Ленинградская", "в обе стороны"), texts(fragment.view!!).take(2))
        assertEquals(listOf("stop 101", "stop 102", "stop 103", "stop 104", "stop 105", "vehicle 1001", "vehicle 1002",
            "vehicle 2001", "vehicle 3001", "vehicle 3002", "vehicle 4001", "vehicle 4002", "you"), shown(fragment).map { label(it) }.sorted())
        // on foot from the device to the stop
        assertEquals(listOf(listOf(LatLng(TestHost.LAT, TestHost.LNG), LatLng(53.2128, 50.148))), walk(fragment))
    }

    @Test
    fun aNewPlaceReplacesTheWalk() {
        val (_, fragment) = openMap()
        // After the move, a line from the new place must appear, and the assertion below requires
        // it to be the only one.
        TestHost.giveLocation(53.2135, 50.1495)
        TestHost.waitUntil("the new walk") { walk(fragment).any { it.first() == LatLng(53.2135, 50.1495) } }
        assertEquals(listOf(listOf(LatLng(53.2135, 50.1495), LatLng(53.2128, 50.148))), walk(fragment))
    }

    @Test
    fun nearbyStopsThinOutWithZoomAndVehiclesComeEveryMinute() {
        val (activity, fragment) = openMap()
        // Three clicks take the zoom from 17 down to 14, one level per click.
        repeat(3) { activity.findViewById<View>(R.id.zoom_out_btn).performClick() }
        frames(100)
        assertEquals(14f, MapScreen.map(fragment).cameraPosition.zoom)
        // the two Площадь Революции stops, 30 m apart, merge
        assertEquals(listOf("cluster of 2", "stop 103", "stop 104", "stop 105"), shown(fragment).map { label(it) }.filter { !it.startsWith("v") && it != "you" }.sorted())

        val vehicles = shown(fragment).filterIsInstance<Transport>()
        // The minute check works as on the list: no new vehicles at 59 s, and fresh Transport
        // objects after 60.
        frames(59_000)
        Thread.sleep(300)
        TestHost.idle()
        assertEquals(vehicles, shown(fragment).filterIsInstance<Transport>())
        frames(1_000)
        // The new objects are not equal to the old ones, yet the hull numbers below are the same
        // set, so only the objects were replaced.
        TestHost.waitUntil("the minute's vehicles") { shown(fragment).filterIsInstance<Transport>().none { it in vehicles } }
        assertEquals(vehicles.map { it.hullNo }.sorted(), shown(fragment).filterIsInstance<Transport>().map { it.hullNo }.sorted())
    }
}
