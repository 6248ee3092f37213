/*
 * Tests the route screen in both of its modes. In route mode it lists the stops of the chosen
 * direction. In vehicle mode it adds a row for one vehicle and shows the minutes to each stop
 * ahead of it. Each test opens the screen from the intent that a `startMe…` helper records on the
 * landing activity. Then it reads the visible rows of the list and clicks directions or items.
 * Repeated position requests are counted through the hits on the analytics tracker. After each 60
 * s of virtual time a new request must follow, and this also holds after a failed request, which
 * shows a toast.
 */
package air.ru.samis.pribyvalka63.routeinfo.ui

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.TestHost
import air.ru.samis.pribyvalka63.backend.analytics.Analytics
import air.ru.samis.pribyvalka63.stopinfo.ui.StopInfoActivity
import air.ru.samis.pribyvalka63.ui.landing.LandingActivity

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import com.google.android.gms.analytics.Tracker

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RouteInfoActivityTest {
    @get:Rule
    val settled = TestHost.Settled()

    private lateinit var landing: LandingActivity

    @Before
    fun setUp() {
        TestHost.freshStart()
        TestHost.giveLocation()
        landing = TestHost.importCity()
    }

    /** Opens the screen from the intent the app starts it with. */
    private fun open(start: (LandingActivity) -> Unit): RouteInfoActivity {
        start(landing)
        return Robolectric.buildActivity(RouteInfoActivity::class.java, shadowOf(landing).nextStartedActivity).setup().get()
    }

    /**
     * Uses `isShown`, so a view counts only if it and all of its ancestors are visible.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> listOf()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> listOf()
    }

    /** The rows of the list as shown, each row's texts joined. */
    private fun rows(activity: RouteInfoActivity): List<String> {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val list = activity.findViewById<ListView>(R.id.routeListView)
        return (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" ") }
    }

    private fun click(activity: RouteInfoActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // `TestHost.idle()` follows the click, so any work the click starts has run before the
        // next read.
        TestHost.idle()
    }

    /** The requests the app has reported to the tracker Analytics sends to (the app's first). */
    private fun positionRequests() = (Analytics::class.java.getDeclaredField("mTracker").apply { isAccessible = true }
        .get(null) as Tracker).hits.count { it["&ea"] == "getTransportPosition" }

    @Test
    fun routeModeListsTheChosenDirectionAndOpensAStop() {
        val activity = open { RouteInfoActivity.startMeForRoute(it, 201) }
        assertEquals("АВТОБУС 2", activity.findViewById<TextView>(R.id.routeTitle).text.toString())
        // The list starts on the first direction of route 201, with one text per row.
        assertEquals(listOf("Площадь Революции", "Ленинградская", "Некрасовская", "Вилоновская"), rows(activity))

        click(activity, R.id.secondDirection)
        // The second direction's button shows its end stops.
        assertEquals("→ ул. Вилоновская — Площадь Революции", activity.findViewById<TextView>(R.id.secondDirection).text.toString())
        assertEquals(listOf("Вилоновская", "Некрасовская", "Ленинградская", "Площадь Революции"), rows(activity))

        val list = activity.findViewById<ListView>(R.id.routeListView)
        // `performItemClick` is called with the row's view, its position and its id, the same
        // values a tap would pass. Row 1 of the reversed list is Некрасовская, `KS_ID` 104.
        list.performItemClick(list.getChildAt(1), 1, list.adapter.getItemId(1))
        val stop = shadowOf(activity).nextStartedActivity
        assertEquals(StopInfoActivity::class.java.name, stop.component!!.className)
        assertEquals(104, stop.getIntExtra("KS_ID", 0))
    }

    @Test
    fun vehicleModeShowsTheMinutesToTheStopsAheadAndAsksAgainEachMinute() {
        // 1003 is 30% along 202, 55 s, 134 s and 214 s before its next stops
        val activity = open { RouteInfoActivity.startMeForTransport(it, 202, 1003) }
        TestHost.waitUntil("the vehicle's row") { rows(activity).size == 5 }
        // The times are rounded down to whole minutes: 55 s / 60 → 0, 134 s / 60 → 2 and 214 s /
        // 60 → 3. The vehicle row sits between the stop already passed and the stops ahead.
        assertEquals(listOf("Вилоновская", "Автобус ВВ 789 63", "0 мин Некрасовская", "2 мин Ленинградская", "3 мин Площадь Революции"), rows(activity))
        val asked = positionRequests()
        // Advancing a full minute of virtual time has to trigger a new position request, which is
        // seen as the tracker count rising above the earlier `asked`.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        TestHost.waitUntil("the next request") { positionRequests() > asked }
    }

    @Test
    fun theVehicleRowShiftsTheStopsBelowItAndStaysWithItsDirection() {
        val activity = open { RouteInfoActivity.startMeForTransport(it, 202, 1003) }
        TestHost.waitUntil("the vehicle's row") { rows(activity).size == 5 }
        val list = activity.findViewById<ListView>(R.id.routeListView)
        // Row 1 is the vehicle row; clicking it starts no activity.
        list.performItemClick(list.getChildAt(1), 1, list.adapter.getItemId(1))
        assertNull(shadowOf(activity).nextStartedActivity)
        // Because the vehicle row is inserted, Некрасовская moves down to row 2, and a click there
        // still opens its stop.
        list.performItemClick(list.getChildAt(2), 2, list.adapter.getItemId(2))
        assertEquals(104, shadowOf(activity).nextStartedActivity.getIntExtra("KS_ID", 0))

        click(activity, R.id.firstDirection)
        // The first direction is not the vehicle's, so it lists the plain stops without a vehicle
        // row.
        assertEquals(listOf("Площадь Революции", "Ленинградская", "Некрасовская", "Вилоновская"), rows(activity))
        click(activity, R.id.secondDirection)
        // Returning to the vehicle's direction brings the vehicle row back at position 1.
        assertEquals("Автобус ВВ 789 63", rows(activity)[1])
    }

    @Test
    fun aFailedRequestShowsTheErrorAndIsRetriedAMinuteLater() {
        val toasts = ShadowToast.shownToastCount()
        // The server answers this route/vehicle pair with HTTP 400, and the screen shows the
        // exception's text as a toast.
        val activity = open { RouteInfoActivity.startMeForTransport(it, 201, 9999) }
        TestHost.waitUntil("the error") { ShadowToast.shownToastCount() == toasts + 1 }
        assertEquals("Exception HTTP 400 from ${TestHost.server.tosUrl()}api/v2/json", ShadowToast.getTextOfLatestToast())
        // Even when the request fails, the stop list of the route is still shown.
        assertEquals(listOf("Площадь Революции", "Ленинградская", "Некрасовская", "Вилоновская"), rows(activity))
        // The retry happens without any user action: after 60 s of virtual time a second toast
        // appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        TestHost.waitUntil("the second try") { ShadowToast.shownToastCount() == toasts + 2 }
    }
}
