/*
 * Robolectric tests of the routes tab and the views behind it: the switch between nearby routes
 * and all routes with their counts, the empty message for favourites, the fragment's container and
 * its listener cleanup on destroy, route buttons re-measured on new data, and the mapping of a
 * route's type and affiliation to one of nine groups. setUp calls TestHost.freshStart before each
 * test. Tests that need data give a location and import the city, and the others build
 * LandingActivity from a launcher intent. openRoutesTab taps the second tab and gives the pager a
 * second of looper time.
 */
package air.ru.samis.pribyvalka63.ui.routes

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.TestHost
import air.ru.samis.pribyvalka63.backend.TransType
import air.ru.samis.pribyvalka63.backend.geolocation.GeolocationHelper
import air.ru.samis.pribyvalka63.routeinfo.entities.Route
import air.ru.samis.pribyvalka63.routeinfo.entities.RouteShortInfo
import air.ru.samis.pribyvalka63.routeinfo.ui.RouteInfoActivity
import air.ru.samis.pribyvalka63.ui.landing.LandingActivity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ToggleButton

import org.junit.Assert.assertEquals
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
class NearestRoutesTest {
    @get:Rule
    val drawn = TestHost.DrawnFrames()

    @get:Rule
    val settled = TestHost.Settled()

    @Before
    fun setUp() {
        TestHost.freshStart()
    }

    /** Taps the routes tab and lets the pager settle on it. */
    private fun openRoutesTab(activity: LandingActivity) {
        (activity.findViewById<ViewGroup>(R.id.tabs_layout).getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
    }

    private fun texts(view: View): List<String> = when {
        // An invisible or gone view drops its whole subtree, even children that are themselves
        // VISIBLE.
        view.visibility != View.VISIBLE -> emptyList()
        // Empty texts are dropped so that blank TextViews do not appear in the compared lists.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun routesNearMeAndAll() {
        // at Полевая, where only trolleybus 4 stops
        TestHost.giveLocation(53.20300, 50.16700)
        val activity = TestHost.importCity()
        openRoutesTab(activity)
        val label = activity.findViewById<TextView>(R.id.lblRoutesNearMe)
        val table = activity.findViewById<View>(R.id.routesTable)
        // One route passes near Полевая, trolleybus 4, which is listed next under its type header.
        TestHost.waitUntil("routes near me") { label.text.toString() == "Маршруты рядом (1)" }
        assertEquals(listOf("Троллейбус", "4"), texts(table))

        label.performClick()
        // A tap on the label switches to all routes: four, one in each group shown.
        TestHost.waitUntil("all routes") { label.text.toString() == "Все маршруты (4)" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Each group's header comes before its numbers: bus 2, commercial bus 37, tram 5,
        // trolleybus 4.
        assertEquals(listOf("Автобус", "2", "Коммерческий автобус", "37", "Трамвай", "5", "Троллейбус", "4"), texts(table))

        val button = activity.findViewById<ViewGroup>(R.id.layoutRouteTableCommBuses).getChildAt(0)
        button.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(RouteInfoActivity::class.java.name, started.component!!.className)
        // The button for 37 may start either KR_ID 371 or 372, so both are accepted.
        assertTrue(started.getIntExtra("KR_ID", -1) in listOf(371, 372))

        label.performClick()
        TestHost.waitUntil("near me again") { label.text.toString() == "Маршруты рядом (1)" }
    }

    @Test
    fun noRoutesThroughNoFavouritesSaysSo() {
        // No location is given and no city is imported; with the favourites toggle on, the tab has
        // no routes and shows its message.
        val activity = Robolectric.buildActivity(LandingActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        activity.findViewById<ToggleButton>(R.id.cmdStopsNearMeFavor).performClick()
        openRoutesTab(activity)
        val empty = activity.findViewById<TextView>(R.id.lblRoutesNearMeEmpty)
        TestHost.waitUntil("the empty message") { empty.text.toString() == "Через избранные остановки маршрутов нет" }
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals("Маршруты через избранные остановки", activity.findViewById<TextView>(R.id.lblRoutesNearMe).text.toString())
        // INVISIBLE, not GONE, so the hidden table keeps its place in the layout.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.routesTable).visibility)
    }

    @Test
    fun theRoutesTabShowsInAPlainContainerAndLeavesNoAddressListenerWhenDestroyed() {
        val controller = Robolectric.buildActivity(LandingActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()
        val fragment = NearestRoutesFragment.instance()
        // commitNow adds the fragment synchronously, so its view exists for the check that it sits
        // directly in dialog_container.
        controller.get().supportFragmentManager.beginTransaction().add(R.id.dialog_container, fragment).commitNow()
        assertEquals(controller.get().findViewById<View>(R.id.dialog_container), fragment.requireView().parent)
        // Destroying the activity also destroys the fragment, which must then have left
        // GeolocationHelper's address listeners.
        controller.pause().stop().destroy()
        // The listeners are read by reflection from the singleton's addressUpdateListeners field,
        // and the cast takes it to be a Collection.
        @Suppress("UNCHECKED_CAST")
        val listeners = GeolocationHelper::class.java.getDeclaredField("addressUpdateListeners")
            .apply { isAccessible = true }.get(GeolocationHelper.getInstance()) as Collection<Any>
        assertEquals(emptyList<Any>(), listeners.filterIsInstance<NearestRoutesFragment>())
    }

    @Test
    fun reusedRouteButtonsTakeTheWidthOfTheirNewNumbers() {
        fun data(vararg numbers: String) = RoutesListView.RouteListViewData().apply {
            // Numbers go into the first group, routes[0], with KR_ID 1, 2 and so on in order.
            numbers.forEachIndexed { i, n -> routes[0].add(RouteShortInfo().apply { KR_ID = i + 1; number = n }) }
        }
        fun widths(view: RoutesLineView) = (view.findViewById<ViewGroup>(R.id.munBusesScrollView).getChildAt(0) as ViewGroup)
            .let { row -> (0 until row.childCount).map { row.getChildAt(it).layoutParams.width } }
        val context = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        val short = RoutesLineView.newInstance(context, false).apply { this.data = data("4", "5") }
        val reused = RoutesLineView.newInstance(context, false).apply { this.data = data("4", "5") }
        reused.data = data("221-экспресс", "5")
        val fresh = RoutesLineView.newInstance(context, false).apply { this.data = data("221-экспресс", "5") }
        // Without this check, equal widths would prove nothing; "221-экспресс" must need other
        // widths than "4".
        assertTrue(widths(fresh) != widths(short))
        // reused first laid out "4" and "5"; matching fresh shows that the new data replaces the
        // old widths.
        assertEquals(widths(fresh), widths(reused))
    }

    @Test
    fun routesFallIntoTheNineTypeGroups() {
        // server ids: transportTypeID 1 bus, 2 metro, 3 tram, 4 trolleybus, 5 rail, 6 river;
        // bus affiliationID 1 municipal, 2 commercial, 3 suburban, 4 season, 5 special, 6 intercity
        fun group(type: Int, affiliation: Int = 1) = RoutesListView.RouteListViewData.getIndex(Route().apply {
            transportTypeID = TransType.getTransTypeMask(type)
            affiliationID = TransType.getAffiliationMask(affiliation)
        })
        // Bus affiliations 1 to 6 give groups 0, 1, 1, 0, 2 and 5: season shares the municipal
        // group and suburban shares the commercial one.
        assertEquals(listOf(0, 1, 1, 0, 2, 5), (1..6).map { group(1, it) })
        // Metro, tram, trolleybus, rail and river give 6, 3, 4, 8 and 7; with the bus groups 0, 1,
        // 2 and 5, all nine indexes 0 to 8 are used.
        assertEquals(listOf(6, 3, 4, 8, 7), (2..6).map { group(it) })
    }
}
