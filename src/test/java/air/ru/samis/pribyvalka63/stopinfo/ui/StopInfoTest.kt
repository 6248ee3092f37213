/*
 * Robolectric tests of the stop screen, run against the city data and server answers that TestHost
 * provides. They cover the arrival rows per route, the stop's message row, the header caption and
 * favourite star, and the routes-through strip. They also cover the once-a-minute and swipe
 * refreshes, the error rows, the stop links the screen accepts, and the flipping rows stopping
 * once the screen is destroyed. Every test starts from TestHost.freshStart with a location given;
 * most import the city before opening a stop. The helpers read what is actually shown: texts and
 * find walk only shown views, and rows and routeOf skip the list's two header positions.
 */
package air.ru.samis.pribyvalka63.stopinfo.ui

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.TestHost
import air.ru.samis.pribyvalka63.backend.NetworkUtils
import air.ru.samis.pribyvalka63.backend.db.DataBase
import air.ru.samis.pribyvalka63.backend.tosapi.PublicAPI
import air.ru.samis.pribyvalka63.messages.entities.StopLinking
import air.ru.samis.pribyvalka63.messages.entities.UserMessage
import air.ru.samis.pribyvalka63.routeinfo.ui.Mode
import air.ru.samis.pribyvalka63.routeinfo.ui.RouteInfoActivity
import air.ru.samis.pribyvalka63.ui.routes.RoutesLineView

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import android.widget.ToggleButton
import android.widget.ViewFlipper

import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

import java.net.SocketTimeoutException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StopInfoTest {
    @get:Rule
    val drawn = TestHost.DrawnFrames()

    @get:Rule
    val settled = TestHost.Settled()

    @Before
    fun setUp() {
        TestHost.freshStart()
        TestHost.giveLocation()
    }

    private fun open(intent: Intent): ActivityController<StopInfoActivity> =
        Robolectric.buildActivity(StopInfoActivity::class.java, intent).setup()

    /**
     * Opens the screen for a stop id the way the app does itself, marking it as not reached
     * through a barcode.
     */
    private fun open(ks: Int) = open(Intent(TestHost.app, StopInfoActivity::class.java).putExtra("fromBarcode", false).putExtra("KS_ID", ks))

    /**
     * Moves the main looper's clock forward and runs everything that falls due, so delayed posts
     * and repeating timers fire without real waiting.
     */
    private fun frames(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * isShown needs every ancestor visible, so the children a flipper is not displaying drop out;
     * empty texts are kept, and callers filter them out.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> listOf()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> listOf()
    }

    /**
     * Returns the first shown match, depth-first, so the tests rely on the wanted text being the
     * first shown one with that value.
     */
    private fun find(v: View, text: String): TextView? = when {
        v is TextView -> if (v.text.toString() == text && v.isShown) v else null
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    /** The rows below the list's two headers, as shown. */
    private fun rows(activity: StopInfoActivity): List<List<String>> {
        val list = activity.findViewById<ListView>(R.id.routeListView)
        // getChildAt counts only on-screen children, so firstVisiblePosition is added to get the
        // adapter position; positions 0 and 1 are the headers.
        return (0 until list.childCount).filter { list.firstVisiblePosition + it >= 2 }.map { texts(list.getChildAt(it)) }
    }

    /**
     * The first item below the headers, or null when there is none; the refresh test compares it
     * by identity to tell that new data arrived.
     */
    private fun routeOf(activity: StopInfoActivity) = activity.findViewById<ListView>(R.id.routeListView).adapter.let { if (it.count > 2) it.getItem(2) else null }

    @Test
    fun arrivalsFromTheServerPerRouteWithTheStopsMessages() {
        TestHost.importCity()
        val now = (System.currentTimeMillis() / 1000).toInt()
        // A message from another device, bound to stop 107 by coordinates and id, created now and
        // expiring in an hour, so the screen should list it as current.
        PublicAPI.sendUserMessage(UserMessage().apply {
            text = "Лифт на остановке не работает"; authorDeviceId = "other"; linkingType = 1
            creationTimestamp = now; expireTimestamp = now + 3600; linking = arrayOf(StopLinking(53.218, 50.1625, 107))
        })
        val activity = open(107).get()
        // Two routes and the message row, so exactly three rows mean the answer has fully arrived.
        TestHost.waitUntil("arrivals") { rows(activity).size == 3 }
        // The message row sits between the two route rows, in the order the list shows them.
        val (bus, message, commercial) = rows(activity)
        assertTrue(message.toString(), message.contains("Лифт на остановке не работает"))
        // bus 2 (1002 in 2 min, 1001 in 5) then 37 (4001 in 4 min): routes in the order of their first forecast
        assertEquals(listOf("Автобус 2", "→ Площадь Революции — ул. Вилоновская", "мин", "2", "606 м до ост. Вилоновская", "5", "313 м до ост. Ленинградская"),
            bus.filter { it.isNotEmpty() })
        assertEquals(listOf("Коммерческий автобус 37", "→ Самарская площадь — ул. Вилоновская", "мин", "4", "510 м до ост. Некрасовская"),
            commercial.filter { it.isNotEmpty() })

        val list = activity.findViewById<ListView>(R.id.routeListView)
        // Tapping the route title opens the route in ROUTE mode; tapping a time opens the vehicle
        // behind that forecast in TRANSPORT mode.
        find(list, "Автобус 2")!!.performClick()
        var started = shadowOf(activity).nextStartedActivity
        assertEquals(RouteInfoActivity::class.java.name, started.component!!.className)
        assertEquals(201, started.getIntExtra("KR_ID", 0))
        assertEquals(Mode.ROUTE, started.getSerializableExtra("mode"))
        // "5" is bus 1001's forecast, so the started screen must carry hullNo 1001.
        find(list, "5")!!.performClick()
        started = shadowOf(activity).nextStartedActivity
        assertEquals(201, started.getIntExtra("KR_ID", 0))
        assertEquals(1001, started.getIntExtra("hullNo", 0))
        assertEquals(Mode.TRANSPORT, started.getSerializableExtra("mode"))
    }

    @Test
    fun headerCaptionsFavouriteAndRoutesThrough() {
        // importCity hands back the landing screen, whose nearby-stops list is checked for a star
        // once the result comes back.
        val landing = TestHost.importCity()
        val landingList = landing.findViewById<ListView>(R.id.lstStopsNearMe)
        fun starred(v: View = landingList): Int = when (v) {
            is ToggleButton -> if (v.isChecked) 1 else 0
            is ViewGroup -> (0 until v.childCount).sumOf { starred(v.getChildAt(it)) }
            else -> 0
        }
        TestHost.waitUntil("stops listed") { landingList.childCount > 0 }
        // Started for a result with request code 6, so that the landing screen can learn that a
        // favourite changed.
        StopInfoActivity.startMe(landing, 103)
        val request = shadowOf(landing).nextStartedActivityForResult
        assertEquals(6, request.requestCode)
        val activity = open(request.intent).get()

        assertEquals("ЛЕНИНГРАДСКАЯ автобусы, троллейбусы", activity.findViewById<TextView>(R.id.stop_title).text.toString())
        assertEquals("ул. Куйбышева → в обе стороны", activity.findViewById<TextView>(R.id.stop_direction).text.toString())

        // The star is found by the stop id itself, 103, used as its view id.
        val favour = activity.findViewById<ToggleButton>(103)
        for (text in listOf(R.id.stop_title, R.id.stop_direction)) {
            // No horizontal overlap: each text ends at or before the star's left edge.
            assertTrue("the caption and direction keep clear of the star", activity.findViewById<View>(text).right <= favour.left)
        }
        assertFalse(favour.isChecked)
        favour.performClick()
        assertTrue(DataBase.getInstance().isInFavor(103))
        // 1 is Activity.RESULT_FIRST_USER, set once the favourite changes.
        assertEquals(1, shadowOf(activity).resultCode)
        // The landing list keeps no star until it receives that result, and only then refreshes.
        assertEquals(0, starred())
        shadowOf(landing).receiveResult(request.intent, shadowOf(activity).resultCode, null)
        TestHost.waitUntil("the landing list refreshed") { starred() == 1 }

        val routes = activity.findViewById<RoutesLineView>(R.id.routesLine)
        TestHost.waitUntil("routes through loaded") { routes.data != null }
        // The routes-through strip stays hidden after its data loads, until the header is tapped;
        // a second of frames lets it open.
        assertEquals(View.GONE, routes.visibility)
        activity.findViewById<TextView>(R.id.lblStopInfoHeaderRoutesThrough).performClick()
        frames(1000)
        assertEquals(View.VISIBLE, routes.visibility)
        find(routes, "4")!!.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(RouteInfoActivity::class.java.name, started.component!!.className)
        // Two routes numbered 4 pass this stop, and either may be the one opened.
        assertTrue(started.getIntExtra("KR_ID", 0) in setOf(401, 402))
        assertTrue(find(routes, "2") != null && find(routes, "37") == null)

        // A second fresh start must not lose the favourite.
        TestHost.freshStart()
        assertTrue("the favourite is kept in the database", DataBase.getInstance().isInFavor(103))
    }

    @Test
    fun arrivalsAreAskedForEveryMinuteWhileResumedAndOnSwipe() {
        TestHost.importCity()
        val controller = open(107)
        val activity = controller.get()
        TestHost.waitUntil("arrivals") { routeOf(activity) != null }
        val first = routeOf(activity)
        // At 59 s nothing must have changed: the sleep lets background work finish, and idle
        // delivers its results before the identity check.
        frames(59_000)
        Thread.sleep(300)
        TestHost.idle()
        assertSame(first, routeOf(activity))
        // The 60th second triggers the next request.
        frames(1_000)
        TestHost.waitUntil("the minute's update") { routeOf(activity) !== first }

        val second = routeOf(activity)
        val swipe = activity.findViewById<View>(R.id.layoutStopInfoSwipeRefresh)
        // a finger pulls the list down from its top
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300f, 300f, 0))
        for (y in 320..1200 step 40) swipe.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300f, y.toFloat(), 0))
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300f, 1200f, 0))
        frames(1000)
        TestHost.waitUntil("the swipe's update") { routeOf(activity) !== second }

        val third = routeOf(activity)
        // While paused, two whole minutes pass without a request; resuming asks at once, without
        // waiting for the next minute.
        controller.pause()
        frames(120_000)
        Thread.sleep(300)
        TestHost.idle()
        assertSame(third, routeOf(activity))
        controller.resume()
        TestHost.waitUntil("the update on resume") { routeOf(activity) !== third }
    }

    @Test
    fun errorRowsAndNoArrivals() {
        TestHost.importCity()
        // Stop 101 has no forecasts, so the only row is the no-arrivals text.
        val activity = open(101).get()
        TestHost.waitUntil("answer") { rows(activity).isNotEmpty() }
        assertEquals(listOf(listOf("Нет данных о прибытии транспорта")), rows(activity))
        val fragment = activity.supportFragmentManager.findFragmentByTag("secondFragmentTag") as StopInfoFragment
        for ((error, row) in listOf(
                NetworkUtils.TosamaraDownException("HTTP 503") to "Сервер tosamara.ru не отвечает. Попробуйте позже",
                SocketTimeoutException() to "Сервер tosamara.ru не отвечает. Попробуйте позже",
                NetworkUtils.InternetDownException("no route") to "Нет подключения к интернету",
                JSONException("broken") to "Не удалось получить данные")) {
            // Each failure, passed with null data, replaces the list with one row: a server error
            // and a timeout share the same text.
            fragment.onArrivalInfoReceived(null, error)
            TestHost.idle()
            assertEquals(listOf(listOf(row)), rows(activity))
        }
    }

    @Test
    fun aStopLinkOpensThatStopAndAnUnreadableOneClosesTheScreen() {
        TestHost.importCity()
        // A stop link opens that stop, here 105.
        val activity = open(Intent(Intent.ACTION_VIEW, Uri.parse("http://m.tosamara.ru/ostanovki/105/"), TestHost.app, StopInfoActivity::class.java)).get()
        assertEquals("ГАЛАКТИОНОВСКАЯ троллейбусы, трамваи", activity.findViewById<TextView>(R.id.stop_title).text.toString())
        assertFalse(activity.isFinishing)
        // A link without a stop id makes the screen finish at once.
        val bad = open(Intent(Intent.ACTION_VIEW, Uri.parse("https://tosamara.ru/spravka/ostanovki/"), TestHost.app, StopInfoActivity::class.java)).get()
        assertTrue(bad.isFinishing)
    }

    /** The forms a link reaches the screen in (the manifest lets each in) and what tryGetStopId reads from them. */
    @Test
    fun linkForms() {
        // Each form must both give 105 through tryGetStopId and resolve to this screen through the
        // manifest's filters.
        for (link in listOf("https://tosamara.ru/spravka/ostanovki/105/", "http://tosamara.ru/spravka/ostanovki/105/",
                "http://m.tosamara.ru/ostanovki/105/", "https://data.samadm.ru/stops/105", "http://data.samadm.ru/stops/105",
                "androidprbvlk://stop/105")) {
            assertEquals(link, 105, StopInfoActivity.tryGetStopId(Uri.parse(link)))
            val resolved = TestHost.app.packageManager.resolveActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)), 0)
            assertEquals(link, StopInfoActivity::class.java.name, resolved!!.activityInfo.name)
        }
        // -1 when the path has no id, or when the id is under another section.
        assertEquals(-1, StopInfoActivity.tryGetStopId(Uri.parse("https://tosamara.ru/spravka/ostanovki/")))
        assertEquals(-1, StopInfoActivity.tryGetStopId(Uri.parse("https://tosamara.ru/spravka/marshruty/105/")))
    }

    @Test
    fun linksWithAQueryOrNoTrailingSlashReadTheWholeId() {
        // The id is read whole, without the query and without needing a trailing slash.
        for (link in listOf("https://tosamara.ru/spravka/ostanovki/105", "http://m.tosamara.ru/ostanovki/105/?from=qr",
                "https://data.samadm.ru/stops/105?lang=ru", "androidprbvlk://stop/105?from=qr")) {
            assertEquals(link, 105, StopInfoActivity.tryGetStopId(Uri.parse(link)))
        }
        // A non-numeric last segment gives -1.
        assertEquals(-1, StopInfoActivity.tryGetStopId(Uri.parse("https://tosamara.ru/spravka/ostanovki/map/")))
    }

    @Test
    fun rowsStopTurningOverWhenTheScreenIsGone() {
        TestHost.importCity()
        val controller = open(107)
        val activity = controller.get()
        // Without a message, stop 107 shows just its two route rows.
        TestHost.waitUntil("arrivals") { rows(activity).size == 2 }
        // Only flippers that carry a tag count, which leaves out any untagged ones in the list.
        fun flippers(v: View): List<ViewFlipper> = when (v) {
            is ViewFlipper -> if (v.tag != null) listOf(v) else listOf()
            is ViewGroup -> (0 until v.childCount).flatMap { flippers(v.getChildAt(it)) }
            else -> listOf()
        }
        val flipper = flippers(activity.findViewById(R.id.routeListView)).first()
        val before = flipper.displayedChild
        frames(3_000)
        // Three seconds are enough for one turn.
        assertTrue("the rows turn over every 3 s", flipper.displayedChild != before)
        // After destroy, nine seconds, three whole periods, must leave the displayed child as it
        // was.
        controller.pause().stop().destroy()
        val after = flipper.displayedChild
        frames(9_000)
        assertEquals(after, flipper.displayedChild)
    }
}
