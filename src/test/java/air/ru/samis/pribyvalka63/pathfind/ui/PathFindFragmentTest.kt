/*
 * Drives the route-finding page of the landing screen end to end under Robolectric and checks the
 * list, the shared path holder and the map that it fills. Each test starts the app fresh, gives it
 * a location, imports a city and opens the third tab. It then waits until the start's address is
 * resolved. Destinations arrive in two ways: the page's broadcast, which carries coordinates and a
 * title, or a long press on the map. After either one, `searched` waits for the swap button and at
 * least one action row before anything is asserted. `FoundPathHolder.instance` is a process-wide
 * singleton, so `setUp` clears its `lastData` before every test, and the tests read the found path
 * back from it.
 */
package air.ru.samis.pribyvalka63.pathfind.ui

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.TestHost
import air.ru.samis.pribyvalka63.pathfind.FoundPathHolder
import air.ru.samis.pribyvalka63.pathfind.PathFindData
import air.ru.samis.pribyvalka63.pathfind.PathFindLoader
import air.ru.samis.pribyvalka63.stopinfo.entities.Stop
import air.ru.samis.pribyvalka63.stopinfo.ui.StopInfoActivity
import air.ru.samis.pribyvalka63.ui.landing.LandingActivity
import air.ru.samis.pribyvalka63.ui.map.markers.MarkersMetadataHolder

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapScreen
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.PolylineOptions
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "ru-w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PathFindFragmentTest {
    @get:Rule
    val drawn = TestHost.DrawnFrames()

    @get:Rule
    val settled = TestHost.Settled()

    /**
     * The start point of every search; `giveLocation` in `setUp` is expected to place the device
     * here.
     */
    private val here = LatLng(TestHost.LAT, TestHost.LNG)
    /** By "ул. Молодогвардейская, 151", next to Самарская площадь (106). */
    private val square = LatLng(53.2054, 50.156)

    /**
     * Set in `setUp`, so every test runs on a landing screen that is already on the route-finding
     * tab.
     */
    private lateinit var activity: LandingActivity
    private lateinit var list: ListView
    /**
     * A getter, so each read goes back to the singleton instead of keeping a copy.
     */
    private val holder get() = FoundPathHolder.instance

    @Before
    fun setUp() {
        TestHost.freshStart()
        // the holder outlives the app of the last test: this start has found no path yet
        FoundPathHolder::class.java.getDeclaredField("lastData").apply { isAccessible = true }.set(holder, null)
        TestHost.giveLocation()
        activity = TestHost.importCity()
        (activity.findViewById<ViewGroup>(R.id.tabs_layout).getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        frames()
        list = activity.findViewById(R.id.actionsList)
        // The start's address arrives asynchronously, and the assertions compare against it, so
        // setup blocks until the header text is non-empty.
        TestHost.waitUntil("the start's address") { header(R.id.fromDescription).isNotEmpty() }
    }

    /**
     * Advances the main looper by a second of virtual time, which lets queued posts and animations
     * run.
     */
    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))

    private fun header(id: Int) = list.findViewById<TextView>(id).text.toString()

    private fun shown(id: Int) = list.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Collects the texts of visible `TextView`s depth-first; a hidden view hides its whole
     * subtree, so rows show only what the user would read.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> listOf()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> listOf()
    }

    /**
     * The adapter's first item is not an action row: `row(0)` is adapter item 1, and `rows` covers
     * `count − 1` items, so a list with no path gives an empty list.
     */
    private fun row(position: Int) = list.adapter.getView(position + 1, null, list)

    private fun rows() = (0 until list.adapter.count - 1).map { texts(row(it)).joinToString(" | ") }

    /**
     * A search is complete only when the swap button is visible and the adapter holds more than
     * the single leading item.
     */
    private fun searched() = TestHost.waitUntil("the path") { shown(R.id.swap_direction) && list.adapter.count > 1 }

    private fun tapTo() {
        list.findViewById<View>(R.id.toDescription).performClick()
        frames()
    }

    /** Taps "to" and sends the square as a search result does. */
    private fun goToTheSquare() {
        tapTo()
        // This mimics a search result: the fragment's receiver reads lat, lng and title from these
        // extras and then runs a search from `here` to the square.
        activity.sendBroadcast(Intent(PathFindFragment.BROADCAST_DEST_COORDS).putExtra(PathFindFragment.LAT_KEY, square.latitude)
            .putExtra(PathFindFragment.LNG_KEY, square.longitude).putExtra(PathFindFragment.TITLE_KEY, "Самарская площадь"))
        searched()
        frames()
    }

    private fun mapFragment() = activity.supportFragmentManager.findFragmentByTag("firstFragmentTag") as SupportMapFragment

    @Suppress("UNCHECKED_CAST")
    private fun lines(map: GoogleMap) = (GoogleMap::class.java.getDeclaredField("polylines").apply { isAccessible = true }
        .get(map) as Map<*, PolylineOptions>).values.filter { it.isVisible }

    @Test
    fun pathFromTheLocationToAPointIsFoundAndListed() {
        assertEquals("ул. Куйбышева, 91", header(R.id.fromDescription))
        tapTo()
        // Tapping "to" by itself leaves the panel collapsed, so the map is free for choosing a
        // point; the panel expands only once a destination has been set.
        assertEquals(PanelState.COLLAPSED, activity.state)
        goToTheSquare()
        assertEquals(PanelState.EXPANDED, activity.state)
        assertEquals("ул. Молодогвардейская, 151", header(R.id.toDescription))
        assertFalse(shown(R.id.not_found))
        // Three actions: walk to the boarding stop, ride one stop (the routes are grouped by
        // transport kind), and walk to the point. Distances are rounded to whole metres.
        assertEquals(listOf("Галактионовская | Пройти 390 метров до остановки",
            "Самарская площадь | Проехать 1 остановку | Трамваем | 5 | Троллейбусом | 4",
            "Пройти 30 метров до места назначения"), rows())
        // `row(1)` is the ride action; its pass container opens the stop where the user gets off,
        // Самарская площадь with `KS_ID` 106.
        row(1).findViewById<View>(R.id.pass_container).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(StopInfoActivity::class.java.name, started.component!!.className)
        assertEquals(106, started.getIntExtra("KS_ID", -1))
        assertEquals(square, holder.lastData!!.toLatLng)
        // `size()` of 3 matches the three rows listed above.
        assertEquals(3, holder.lastData!!.size())
    }

    @Test
    fun swapSwapsTheEndsAndSearchesAgain() {
        goToTheSquare()
        // Swapping exchanges the two ends and starts a new search, so the holder's from/to are
        // reversed and a different route is found.
        list.findViewById<View>(R.id.swap_direction).performClick()
        searched()
        assertEquals("ул. Молодогвардейская, 151", header(R.id.fromDescription))
        assertEquals("ул. Куйбышева, 91", header(R.id.toDescription))
        assertEquals(listOf("Галактионовская | Пройти 623 метра до остановки",
            "Ленинградская | Проехать 1 остановку | Троллейбусом | 4",
            "Пройти 34 метра до места назначения"), rows())
        assertEquals(square, holder.lastData!!.fromLatLng)
        assertEquals(here, holder.lastData!!.toLatLng)
    }

    @Test
    fun longPressOnTheMapSendsTheDestination() {
        tapTo()
        // the user drags the map to the square, out of reach at first
        MapScreen.map(mapFragment()).moveCamera(CameraUpdateFactory.newLatLng(square))
        MapScreen.longPress(mapFragment(), square)
        searched()
        assertEquals("ул. Молодогвардейская, 151", header(R.id.toDescription))
        val to = holder.lastData!!.toLatLng
        // A long press gives the map's own coordinate, so the test only requires that it is within
        // 0.001° of the square on each axis.
        assertTrue("$to", Math.abs(to.latitude - square.latitude) < 1e-3 && Math.abs(to.longitude - square.longitude) < 1e-3)
        assertEquals("Самарская площадь", rows()[1].substringBefore(" | "))
    }

    @Test
    fun mapShowsTheEndsALinePerActionAndTheStops() {
        goToTheSquare()
        val map = MapScreen.map(mapFragment())
        // Every shown marker is mapped to its metadata, which lets the ends, stops and other
        // markers be told apart.
        val metaData = MapScreen.shown(mapFragment()).map { MarkersMetadataHolder.getInstance().getMetaData(it) }
        val ends = metaData.filter { it !is Stop && it.title in listOf("Откуда", "Куда") }
        // Both lists are sorted by title, so the check does not depend on the order in which the
        // markers were added.
        assertEquals(listOf("Откуда" to here, "Куда" to square).sortedBy { it.first },
            ends.map { it.title to LatLng(it.latitude, it.longitude) }.sortedBy { it.first })
        // The stops drawn are the boarding stop (105) and the alighting stop (106).
        assertEquals(setOf(105, 106), metaData.filterIsInstance<Stop>().map { it.KS_ID }.toSet())
        // the start's marker tells its address
        val from = MapScreen.shown(mapFragment()).single { MarkersMetadataHolder.getInstance().getMetaData(it).title == "Откуда" }
        // `snippet` is read by reflection because the marker class exposes no getter here.
        assertEquals("ул. Куйбышева, 91", Marker::class.java.getDeclaredField("snippet").apply { isAccessible = true }.get(from))
        val lines = lines(map)
        val walk = activity.resources.getColor(R.color.afoot_line_color)
        // One polyline per action, in order: walk, ride, walk. Only the walks use the walking
        // colour.
        assertEquals(listOf(true, false, true), lines.map { it.color == walk })
        // The path runs from the start, so the first line begins at `here` and the last one ends
        // at the square.
        assertEquals(here, lines.first().points.first())
        assertEquals(square, lines.last().points.last())
        val seen = map.projection.visibleRegion.latLngBounds
        // Every vertex of every line must lie inside the visible bounds, which shows that the
        // camera was fitted to the whole path.
        for (p in lines.flatMap { it.points }) {
            assertTrue("$p in $seen", p.latitude in seen.southwest.latitude..seen.northeast.latitude
                    && p.longitude in seen.southwest.longitude..seen.northeast.longitude)
        }
    }

    @Test
    fun aPathFoundWhileAnotherTabIsShownIsDrawnOnReturn() {
        goToTheSquare()
        val tabs = activity.findViewById<ViewGroup>(R.id.tabs_layout).getChildAt(0) as ViewGroup
        // the swap's search ends while the nearest stops are shown
        list.findViewById<View>(R.id.swap_direction).performClick()
        // Tab 0 is shown while the swap's search is still running, so its result arrives while the
        // map belongs to another page.
        tabs.getChildAt(0).performClick()
        // The holder is updated even though the route page is hidden; 3 actions mark the end of
        // the swapped search.
        TestHost.waitUntil("the swapped path") { holder.lastData!!.size() == 3 }
        tabs.getChildAt(2).performClick()
        frames()
        val lines = lines(MapScreen.map(mapFragment()))
        assertEquals(3, lines.size)
        // The swapped path starts at the square and ends at `here`, which proves that it is the
        // new result that gets drawn when the user comes back.
        assertEquals(square, lines.first().points.first())
        assertEquals(here, lines.last().points.last())
    }

    @Test
    fun noPathFoundIsShownAndTheLastPathKept() {
        goToTheSquare()
        val last = holder.lastData
        // the landing's pages are fragments of the landing fragment
        val fragment = activity.supportFragmentManager.findFragmentByTag("secondFragmentTag")!!
            .childFragmentManager.fragments.filterIsInstance<PathFindFragment>().single()
        // what the loader gives when the server finds no path (or is not reached)
        fragment.onLoadFinished(PathFindLoader(activity, here, square), PathFindData(here, square))
        assertTrue(shown(R.id.not_found))
        assertEquals(listOf<String>(), rows())
        // An identity check: an empty result must not replace the path that was found earlier.
        assertTrue(last === holder.lastData)
    }
}
