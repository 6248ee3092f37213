/*
 * Tests the search box of the landing screen. Typed text fills a result list in which stops come
 * before toponyms. A submitted search shows its matches as markers in view. A picked stop or route
 * opens its screen, and a picked place becomes the manual location. On the route-finding page, a
 * picked stop is broadcast as the path's destination instead. `type` waits until every listed
 * result contains the typed text, so assertions never read a list that is half updated. The view
 * getters look everything up again on each use because the screen replaces these views.
 */
package air.ru.samis.pribyvalka63.search.ui

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.TestHost
import air.ru.samis.pribyvalka63.backend.geolocation.GeolocationHelper
import air.ru.samis.pribyvalka63.backend.geolocation.NavFactory
import air.ru.samis.pribyvalka63.pathfind.ui.PathFindFragment
import air.ru.samis.pribyvalka63.routeinfo.ui.RouteInfoActivity
import air.ru.samis.pribyvalka63.stopinfo.ui.StopInfoActivity
import air.ru.samis.pribyvalka63.ui.landing.LandingActivity
import air.ru.samis.pribyvalka63.ui.map.fragments.LandingMapFragment
import air.ru.samis.pribyvalka63.ui.map.markers.MarkersMetadataHolder

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView

import com.google.android.gms.maps.MapScreen
import com.quinny898.library.persistentsearch.SearchBox
import com.quinny898.library.persistentsearch.SearchResult
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SearchTest {
    @get:Rule
    val drawn = TestHost.DrawnFrames()

    @get:Rule
    val settled = TestHost.Settled()

    private lateinit var activity: LandingActivity
    /**
     * Looked up again on every read; the list is the search's result list.
     */
    private val list get() = activity.findViewById<ListView>(R.id.results)
    /**
     * The search box's first child is its `EditText`; setting text on it is what starts a search.
     */
    private val edit get() = activity.findViewById<SearchBox>(R.id.searchBox).getChildAt(0) as EditText
    /**
     * A nullable cast: the map fragment is absent until a search is submitted, as the last test
     * checks.
     */
    private val mapFragment get() = activity.supportFragmentManager.findFragmentByTag("firstFragmentTag") as LandingMapFragment?

    @Before
    fun setUp() {
        TestHost.freshStart()
        TestHost.giveLocation()
        activity = TestHost.importCity()
    }

    /** Lets the device's frames of the next second run: the panel's and the pager's slides settle. */
    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun type(text: String): List<String> {
        edit.setText(text)
        val results = { (0 until list.adapter.count).map { list.adapter.getItem(it) as SearchResult } }
        // Waits until results are present and each one contains the typed text,
        // case-insensitively, which skips any list left from an earlier term.
        TestHost.waitUntil("results for $text") { results().isNotEmpty() && results().all { it.toString().contains(text, true) } }
        // Each result is given as "TYPE title", so both the kind and the order can be checked.
        return results().map { "${it.type} $it" }
    }

    private fun pick(title: String) {
        // Picks the first item whose title matches exactly; `first` throws if there is none, so a
        // missing result fails the test.
        val i = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == title }
        list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong())
        TestHost.idle()
    }

    private fun submit() {
        // `IME_ACTION_SEARCH` is the keyboard's search key, which submits the term.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        frames()
    }

    @Test
    fun typedTextListsStopsBeforeToponymsAndTurnsFavouritesOff() {
        // Favourites-only search is turned on first, so the test can show that typing turns it
        // off.
        GeolocationHelper.getInstance().isSearchInFavorOnly = true
        // Stops are listed before toponyms, and two stops share the same name.
        assertEquals(listOf("STOP Площадь Революции", "STOP Площадь Революции", "STOP Самарская площадь",
            "TOPONYM Площадь Революции"), type("площадь"))
        frames()
        assertEquals(PanelState.EXPANDED, activity.state)
        assertEquals(View.VISIBLE, list.visibility)
        assertFalse(GeolocationHelper.getInstance().isSearchInFavorOnly)
    }

    @Test
    fun submittedSearchShowsTheMatchesAndAddressesAsMarkersInView() {
        type("Куйбышева")
        submit()
        // Submitting collapses the panel and hides the result list, which hands the screen over to
        // the map.
        assertEquals(PanelState.COLLAPSED, activity.state)
        assertEquals(View.GONE, list.visibility)
        val map = mapFragment!!
        val expected = setOf("ул. Куйбышева, 91", "ул. Куйбышева, 73", "ул. Куйбышева, 103", "Улица Куйбышева",
            "Особняк на улице Куйбышева")
        // Stop and address markers arrive asynchronously, so the wait continues until all five
        // expected titles are shown.
        TestHost.waitUntil("search markers") {
            MapScreen.shown(map).mapNotNull { MarkersMetadataHolder.getInstance().getMetaData(it)?.title }.containsAll(expected)
        }
        frames()
        val view = MapScreen.map(map).projection.visibleRegion.latLngBounds
        // The camera must keep every shown marker, not only the search's markers, inside the
        // visible bounds.
        for (marker in MapScreen.shown(map)) {
            val p = marker.position
            assertTrue("$p in $view", p.latitude in view.southwest.latitude..view.northeast.latitude &&
                p.longitude in view.southwest.longitude..view.northeast.longitude)
        }
    }

    @Test
    fun tappedStopOrRouteOpensIt() {
        type("Ленинградская")
        pick("Ленинградская")
        val stop = shadowOf(activity).nextStartedActivity
        assertEquals(StopInfoActivity::class.java.name, stop.component!!.className)
        // Ленинградская is the stop with `KS_ID` 103.
        assertEquals(103, stop.getIntExtra("KS_ID", 0))
        type("37")
        // The typed "37" picks route 371, which is passed as `KR_ID`.
        pick("37")
        val route = shadowOf(activity).nextStartedActivity
        assertEquals(RouteInfoActivity::class.java.name, route.component!!.className)
        assertEquals(371, route.getIntExtra("KR_ID", 0))
    }

    @Test
    fun tappedPlaceBecomesTheManualAddressAndTheFrozenLocation() {
        type("Улица Куйбышева")
        pick("Улица Куйбышева")
        TestHost.waitUntil("address shown") {
            activity.findViewById<TextView>(R.id.txtStopsNearMe).text.contains("Улица Куйбышева")
        }
        // The picked place becomes `NavFactory.currentLatLng`, which is checked to 1e-9 against
        // 53.213, 50.149.
        assertEquals(53.213, NavFactory.currentLatLng.latitude, 1e-9)
        assertEquals(50.149, NavFactory.currentLatLng.longitude, 1e-9)
    }

    @Test
    fun onTheFindRoutePageATappedStopIsThePathDestination() {
        ((activity.findViewById<ViewGroup>(R.id.tabs_layout)).getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        frames()
        val sent = mutableListOf<Intent>()
        // Registered before the pick, so the destination broadcast can be caught.
        activity.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { sent.add(intent) }
        }, IntentFilter(PathFindFragment.BROADCAST_DEST_COORDS))
        type("Полевая")
        pick("Полевая")
        // On this page a picked stop must not open the stop screen.
        assertTrue(shadowOf(activity).nextStartedActivity == null)
        val stop = air.ru.samis.pribyvalka63.backend.db.DataBase.getInstance().getStop(108)!!
        // The broadcast carries stop 108's coordinates, as read from the database, together with
        // its title.
        assertEquals(stop.latitude, sent.single().getDoubleExtra(PathFindFragment.LAT_KEY, 0.0), 1e-9)
        assertEquals(stop.longitude, sent.single().getDoubleExtra(PathFindFragment.LNG_KEY, 0.0), 1e-9)
        assertEquals("Полевая", sent.single().getStringExtra(PathFindFragment.TITLE_KEY))
    }

    @Test
    fun anEarlierSearchEndingAfterANullTermIsIgnored() {
        // the loaders' ids are drawn at random, so a few rounds make two of them run side by side
        repeat(3) {
            edit.setText("Ленин")
            // A null term ends the current search while the earlier search's loader may still be
            // running.
            activity.onSearchTermChanged(null)
            // Each round waits until no loader is running, so the next round starts with none left
            // over.
            TestHost.waitUntil("the searches end") { !activity.supportLoaderManager.hasRunningLoaders() }
        }
        // After these rounds, a normal search must still list results.
        assertTrue(type("Ленин").isNotEmpty())
    }

    @Test
    fun backClosesOpenResultsAndAnEmptySearchChangesNothing() {
        type("Ленин")
        // Back only closes the result list; the activity must not finish.
        activity.onBackPressed()
        assertEquals(View.GONE, list.visibility)
        assertFalse(activity.isFinishing)
        // A term made only of spaces, once submitted, leaves the panel expanded and creates no map
        // fragment.
        edit.setText("  ")
        submit()
        assertEquals(PanelState.EXPANDED, activity.state)
        assertNull(mapFragment)
    }
}
