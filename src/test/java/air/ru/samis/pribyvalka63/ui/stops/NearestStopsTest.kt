/*
 * Robolectric tests of the nearest-stops list: stops near an address with their distances,
 * starring a direction and the favourites-only view, the empty messages, and the merging of stops
 * by name and street and then by transport. setUp calls TestHost.freshStart before each test.
 * shown() turns each visible card of lstStopsNearMe into one string of its visible, non-empty
 * texts. row() finds the row of one direction by its text, so a test can tap its star or the text
 * itself. The list fills asynchronously, so tests poll with TestHost.waitUntil.
 */
package air.ru.samis.pribyvalka63.ui.stops

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.TestHost
import air.ru.samis.pribyvalka63.backend.CommonUtils
import air.ru.samis.pribyvalka63.backend.db.DataBase
import air.ru.samis.pribyvalka63.stopinfo.entities.Stop
import air.ru.samis.pribyvalka63.stopinfo.entities.StopsByNameUnion
import air.ru.samis.pribyvalka63.stopinfo.ui.StopInfoActivity
import air.ru.samis.pribyvalka63.ui.landing.LandingActivity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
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

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class NearestStopsTest {
    @get:Rule
    val settled = TestHost.Settled()

    @Before
    fun setUp() = TestHost.freshStart()

    /** The list as shown (after the next frame): for each card its texts in order. */
    private fun shown(activity: LandingActivity): List<String> {
        // Twenty milliseconds let the next frame lay out the list; a ListView has children only
        // for rows on screen, so a card scrolled off would be missed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        val list = activity.findViewById<ListView>(R.id.lstStopsNearMe)
        // One string per card, e.g. "НЕКРАСОВСКАЯ автобусы в обе стороны 418 м".
        return (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" ") }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The row of a direction: its star and the text to tap. */
    private fun row(activity: LandingActivity, direction: String): ViewGroup {
        val list = activity.findViewById<ListView>(R.id.lstStopsNearMe)
        fun find(view: View): ViewGroup? = when {
            // The match is the TextView's direct parent, the row, whose child 0 is that text and
            // whose child 3 is the star, as the tests use them.
            view is ViewGroup && (0 until view.childCount).any { (view.getChildAt(it) as? TextView)?.text == direction } -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        // Throws NoSuchElementException when no shown card has the direction.
        return (0 until list.childCount).firstNotNullOf { find(list.getChildAt(it)) }
    }

    @Test
    fun nearestStopsWithAFavourite() {
        TestHost.giveLocation()
        val activity = TestHost.importCity()
        val label = activity.findViewById<TextView>(R.id.txtStopsNearMe)
        TestHost.waitUntil("stops listed near the address") {
            // The label counts five stops but there are four cards, because ПЛОЩАДЬ РЕВОЛЮЦИИ
            // lists two directions: 1 + 2 + 1 + 1.
            shown(activity).size == 4 && label.text.toString() == "Остановки рядом: ул. Куйбышева, 91 (5)"
        }
        assertEquals(listOf(
            "ЛЕНИНГРАДСКАЯ автобусы, троллейбусы в обе стороны 33 м",
            "ПЛОЩАДЬ РЕВОЛЮЦИИ автобусы, трамваи в сторону ул. Некрасовской 371 м в сторону Хлебной площади 381 м",
            "ГАЛАКТИОНОВСКАЯ троллейбусы, трамваи в обе стороны 390 м",
            "НЕКРАСОВСКАЯ автобусы в обе стороны 418 м"), shown(activity))

        row(activity, "в сторону Хлебной площади").getChildAt(3).performClick()
        // The favourite is stored at once, since the database is read with no wait after the tap.
        assertTrue(DataBase.getInstance().isInFavor(102))
        val list = activity.findViewById<ListView>(R.id.lstStopsNearMe)
        TestHost.waitUntil("the list updated") {
            (list.adapter.getItem(1) as StopsByNameUnion).stopsByTransType.values.flatten().any { it.KS_ID == 102 && it.inFavor }
        }
        activity.findViewById<ToggleButton>(R.id.cmdStopsNearMeFavor).performClick()
        TestHost.waitUntil("favourites listed") { shown(activity).size == 1 }
        assertEquals(listOf("ПЛОЩАДЬ РЕВОЛЮЦИИ автобусы, трамваи в сторону Хлебной площади 381 м"), shown(activity))
        assertEquals("Избранные остановки (1)", label.text.toString())
        // In the favourites list, the star shows the stored state as checked.
        assertTrue((row(activity, "в сторону Хлебной площади").getChildAt(3) as ToggleButton).isChecked)

        row(activity, "в сторону Хлебной площади").getChildAt(0).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(StopInfoActivity::class.java.name, started.component!!.className)
        // Tapping the direction's text opens the stop screen for that stop, 102.
        assertEquals(102, started.getIntExtra("KS_ID", -1))
    }

    @Test
    fun favouritesListIgnoresTheDistanceAndEmptyListsSaySo() {
        val activity = Robolectric.buildActivity(LandingActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        val empty = activity.findViewById<TextView>(R.id.lblStopsNearMeEmpty)
        TestHost.waitUntil("nothing near before the import") { empty.visibility == View.VISIBLE }
        assertEquals("Рядом нет остановок", empty.text.toString())
        activity.findViewById<ToggleButton>(R.id.cmdStopsNearMeFavor).performClick()
        TestHost.waitUntil("no favourites") { empty.text.toString().startsWith("Избранных остановок пока нет") }

        // Полевая, 1.7 km away, far outside the search radius, starred before the import
        DataBase.getInstance().setFavor(108, true)
        TestHost.giveLocation()
        // Each round plays the queued downloads, until at least four have been served.
        TestHost.waitUntil("four downloads") { TestHost.playDownloads(); TestHost.served >= 4 }
        TestHost.waitUntil("the favourite") { shown(activity).size == 1 }
        // 1706 m is listed in the favourites view, so the distance limit applies only to stops
        // near the user.
        assertEquals(listOf("ПОЛЕВАЯ троллейбусы в обе стороны 1706 м"), shown(activity))
        assertEquals(View.INVISIBLE, empty.visibility)
        TestHost.waitUntil("the other imports") { TestHost.importsDone() }
    }

    @Test
    fun stopsAreGroupedByNameAndStreetThenByTransport() {
        fun stop(id: Int, title: String, street: String, dist: Int, bus: String = "", tram: String = "") = Stop().apply {
            KS_ID = id; this.title = title; adjacentStreet = street; this.dist = dist; busesMunicipal = bus; trams = tram
        }
        val groups: List<StopsByNameUnion> = CommonUtils.mergeStops(mutableListOf(
            stop(1, "Площадь Революции", "ул. Куйбышева", 380, bus = "2"),
            stop(2, "Ленинградская", "ул. Куйбышева", 200, bus = "2"),
            stop(3, "площадь революции", "УЛ. КУЙБЫШЕВА", 370, tram = "5"),
            stop(4, "Площадь Революции", "ул. Ленинградская", 500, bus = "2")))!!
        // Names and streets compare ignoring case. Stops 1 and 3 form one group of 2 with the
        // smaller distance, 370, and stop 1's spelling. Stop 4, on another street, stays apart.
        // Groups are ordered by distance: 200, 370, 500.
        assertEquals(listOf("Ленинградская 200 1", "Площадь Революции 370 2", "Площадь Революции 500 1"),
            groups.map { "${it.title} ${it.dist} ${it.count}" })
        // The merged group keeps one entry per transport: buses from stop 1 and trams from stop 3.
        assertEquals(2, groups[1].stopsByTransType.size)
    }
}
