/*
 * Tests the messages tab of the landing screen. Its list merges server messages with places around
 * from the imported open data, ordered by ItemAround's sort. It shows a description when empty and
 * reloads on a pull. Confirm and refute votes go to the server and to the local database. A lost
 * network must be handled, a link must open in a browser, and a hidden message must stay out of
 * later lists. Messages are planted with serverHas before the app starts. After the adapter count
 * is reached, frames lets rows lay out before their views are read. The last three tests use
 * ItemAround sorting, JsonParser and MessageView directly, without an activity.
 */
package air.ru.samis.pribyvalka63.messages.ui

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.TestHost
import air.ru.samis.pribyvalka63.TestHost.offline
import air.ru.samis.pribyvalka63.backend.db.DataBase
import air.ru.samis.pribyvalka63.backend.parsers.JsonParser
import air.ru.samis.pribyvalka63.messages.MessagesHost.frames
import air.ru.samis.pribyvalka63.messages.MessagesHost.openTab
import air.ru.samis.pribyvalka63.messages.MessagesHost.serverHas
import air.ru.samis.pribyvalka63.messages.MessagesHost.serverMessages
import air.ru.samis.pribyvalka63.messages.MessagesHost.texts
import air.ru.samis.pribyvalka63.messages.entities.UserMessage
import air.ru.samis.pribyvalka63.search.Monument
import air.ru.samis.pribyvalka63.search.Tour
import air.ru.samis.pribyvalka63.ui.landing.LandingActivity
import air.ru.samis.pribyvalka63.ui.landing.LandingPages

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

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
import org.robolectric.shadows.ShadowAlertDialog

import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MessagesFragmentTest {
    @get:Rule
    val drawn = TestHost.DrawnFrames()

    @get:Rule
    val settled = TestHost.Settled()

    @Before
    fun setUp() {
        TestHost.freshStart()
    }

    /** The launcher's start without the open data imported: no places around in the database. */
    private fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)) =
        Robolectric.buildActivity(LandingActivity::class.java, intent).setup().get()

    private fun list(activity: Activity) = activity.findViewById<ListView>(R.id.lstMessages)

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /** A finger pulls the list down and lets go. */
    private fun pullToRefresh(activity: Activity) {
        val layout = activity.findViewById<SwipeRefreshLayout>(R.id.layoutMessagesRefresh)
        // Each event is obtained with the same down time and event time, dispatched straight to
        // the refresh layout, and recycled at once.
        fun touch(action: Int, y: Float) {
            val now = SystemClock.uptimeMillis()
            val event = MotionEvent.obtain(now, now, action, 300f, y, 0)
            layout.dispatchTouchEvent(event)
            event.recycle()
        }
        // The finger goes down at y 10 and moves 40 px twenty times to y 810 at x 300, then lifts
        // there. That drag is long enough to start the refresh, and frames runs its animation and
        // the reload.
        touch(MotionEvent.ACTION_DOWN, 10f)
        for (k in 1..20) touch(MotionEvent.ACTION_MOVE, 10f + 40 * k)
        touch(MotionEvent.ACTION_UP, 810f)
        frames()
    }

    @Test
    fun listShowsTheServersMessagesAndThePlacesAroundInOrder() {
        // The near message is 0.001 degrees of latitude away, about 111 m. The far one is 0.05
        // degrees, about 5.6 km. The expected count of 5 is the near message plus four places, so
        // the far one is not listed.
        serverHas("Пробка на Куйбышева", TestHost.LAT + 0.001, TestHost.LNG)
        serverHas("Авария на Московском шоссе", TestHost.LAT + 0.05, TestHost.LNG)
        TestHost.giveLocation()
        val activity = TestHost.importCity()
        openTab(activity, LandingPages.MESSAGES.ordinal)
        val list = list(activity)
        TestHost.waitUntil("the message and the places around") { list.adapter.count == 5 }
        frames()

        val message = list.getChildAt(0)
        assertEquals("Пробка на Куйбышева", text(message, R.id.lblMessageViewSubj))
        assertEquals("Пассажир", text(message, R.id.lblMessageViewAuthor))
        assertTrue(text(message, R.id.lblMessageViewCreationTime).endsWith("назад"))
        assertEquals("1 час", text(message, R.id.lblMessageViewTimeLeft))
        // The distance and its unit are separate labels, joined here to read 111 m.
        assertEquals("111 м", text(message, R.id.lblMessageViewDist) + " " + text(message, R.id.lblMessageViewMeters))
        // The places follow the message in rising distance. The first two visible texts of each
        // row are its distance and its title.
        assertEquals(listOf("175 м", "Особняк на улице Куйбышева"), texts(list.getChildAt(1)).take(2))
        assertEquals(listOf("198 м", "Прогулка по старой Самаре"), texts(list.getChildAt(2)).take(2))
        assertEquals(listOf("375 м", "Памятник В. И. Ленину"), texts(list.getChildAt(3)).take(2))
        assertEquals(listOf("417 м", "Модерн на Некрасовской"), texts(list.getChildAt(4)).take(2))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.scrMessagesEmpty).visibility)

        // The about text opens a dialog whose only visible text must be app_description.
        activity.findViewById<View>(R.id.txtMessagesAbout).performClick()
        assertEquals(listOf(activity.getString(R.string.app_description)),
            texts(ShadowAlertDialog.getLatestAlertDialog().window!!.decorView))
    }

    @Test
    fun emptyListShowsTheDescriptionUntilPullToRefreshBringsAMessage() {
        // Without importCity there are no places, so the list starts empty and shows the
        // description. One planted message and a pull must bring a single row and hide the
        // description.
        TestHost.giveLocation()
        val activity = launch()
        openTab(activity, LandingPages.MESSAGES.ordinal)
        val empty = activity.findViewById<View>(R.id.scrMessagesEmpty)
        TestHost.waitUntil("the empty text") { empty.visibility == View.VISIBLE }
        assertTrue(activity.findViewById<TextView>(R.id.lblMessagesEmpty).text.startsWith("Что происходит вокруг"))

        serverHas("Пробка на Куйбышева", TestHost.LAT + 0.001, TestHost.LNG)
        pullToRefresh(activity)
        TestHost.waitUntil("the new message") { list(activity).adapter.count == 1 }
        frames()
        assertEquals("Пробка на Куйбышева", text(list(activity).getChildAt(0), R.id.lblMessageViewSubj))
        assertEquals(View.GONE, empty.visibility)
    }

    @Test
    fun confirmAndRefuteGoToTheServerAndTheDatabaseAndShowAtOnce() {
        serverHas("Пробка на Куйбышева", TestHost.LAT + 0.001, TestHost.LNG)
        serverHas("Не работает светофор", TestHost.LAT + 0.002, TestHost.LNG)
        TestHost.giveLocation()
        val activity = launch()
        openTab(activity, LandingPages.MESSAGES.ordinal)
        val list = list(activity)
        TestHost.waitUntil("two messages") { list.adapter.count == 2 }
        frames()
        val (first, second) = listOf(list.getChildAt(0), list.getChildAt(1))
        assertEquals("Пробка на Куйбышева", text(first, R.id.lblMessageViewSubj))

        first.findViewById<View>(R.id.cmdMessageViewUp).performClick()
        second.findViewById<View>(R.id.cmdMessageViewDown).performClick()
        // Votes are stored per message id: 1 for a confirm and -1 for a refute. Ids 1 and 2 are
        // those the server gave the two messages, in the order they were planted.
        TestHost.waitUntil("the votes") { DataBase.getInstance().getVote(1) == 1 && DataBase.getInstance().getVote(2) == -1 }
        // Both rows update their counts at once. The server's confirms and refutes must also rise
        // for the matching messages.
        assertEquals("+1", text(first, R.id.lblMessageViewRatingPlus))
        assertEquals("-1", text(second, R.id.lblMessageViewRatingMinus))
        val server = serverMessages()
        assertEquals(1, server.getJSONObject(0).getInt("confirms"))
        assertEquals(1, server.getJSONObject(1).getInt("refutes"))
    }

    @Test
    fun aFailedRequestStopsTheSpinnerAndShowsTheEmptyText() {
        TestHost.giveLocation()
        val activity = launch()
        val empty = activity.findViewById<View>(R.id.scrMessagesEmpty)
        // Requests made inside offline fail. The empty view must still appear, and the refresh
        // spinner must be off afterwards.
        offline {
            openTab(activity, LandingPages.MESSAGES.ordinal)
            TestHost.waitUntil("the empty text") { empty.visibility == View.VISIBLE }
        }
        assertFalse(activity.findViewById<SwipeRefreshLayout>(R.id.layoutMessagesRefresh).isRefreshing)
    }

    @Test
    fun aVoteLostToTheNetworkLeavesBothButtonsOn() {
        serverHas("Пробка на Куйбышева", TestHost.LAT + 0.001, TestHost.LNG)
        TestHost.giveLocation()
        val activity = launch()
        openTab(activity, LandingPages.MESSAGES.ordinal)
        val list = list(activity)
        TestHost.waitUntil("the message") { list.adapter.count == 1 }
        frames()
        val (up, down) = listOf(R.id.cmdMessageViewUp, R.id.cmdMessageViewDown).map { list.getChildAt(0).findViewById<View>(it) }
        // The confirm fails inside offline. Both buttons must be enabled again afterwards, and the
        // server's confirm count stays 0.
        offline {
            up.performClick()
            TestHost.waitUntil("both buttons on again") { up.isEnabled && down.isEnabled }
        }
        assertEquals(0, serverMessages().getJSONObject(0).getInt("confirms"))
    }

    @Test
    fun aTappedLinkOpensTheBrowserAndAHiddenMessageStaysHidden() {
        serverHas("Перекрыта улица Куйбышева", TestHost.LAT + 0.001, TestHost.LNG)
        val link = "https://tosamara.ru/news/1"
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        // An activity is registered for the VIEW intent on the link, so the app has something to
        // open it with.
        shadowOf(TestHost.app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser)
        // the push about the server's message 1, as PushService hands it to the landing screen
        val pushed = JsonParser.parseMessage("""{"id":1,"text":"Перекрыта улица Куйбышева","authorStatus":"massmedia","link":"$link",
            "linking":[{"latitude":${TestHost.LAT + 0.001},"longitude":${TestHost.LNG},"radius":200}]}""")
        TestHost.giveLocation()
        // The parsed message goes in as the message extra. The list then holds that message alone,
        // with its hide button INVISIBLE.
        val activity = launch(Intent(TestHost.app, LandingActivity::class.java).putExtra("message", pushed))
        frames()
        val list = list(activity)
        TestHost.waitUntil("the pushed message") { list.adapter.count == 1 }
        frames()
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById<View>(R.id.cmdMessageViewHide).visibility)
        // Tapping the subject must start an ACTION_VIEW intent whose data is the link.
        list.getChildAt(0).findViewById<View>(R.id.lblMessageViewSubj).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(link, opened.dataString)

        // the list around now has the opened message with its hide button
        pullToRefresh(activity)
        // The wait checks the hide button as well as the count, since the row must be rebuilt from
        // the server's data.
        TestHost.waitUntil("the server's list") { list.adapter.count == 1 && list.getChildAt(0).findViewById<View>(R.id.cmdMessageViewHide).isShown }
        list.getChildAt(0).findViewById<View>(R.id.cmdMessageViewHide).performClick()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        // The question and both buttons are read in view order: question, No, Yes.
        assertEquals(listOf("Скрыть это сообщение?", "Нет", "Да"), texts(ask.window!!.decorView))
        // Confirming must drop the row from the adapter right after the looper idles.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestHost.idle()
        assertEquals(0, list.adapter.count)

        pullToRefresh(activity)
        // After another pull the list stays empty and the empty view returns. The server still
        // holds the message, so the hiding is kept on the device.
        TestHost.waitUntil("the list reloaded") { activity.findViewById<View>(R.id.scrMessagesEmpty).visibility == View.VISIBLE }
        assertEquals(0, list.adapter.count)
        assertEquals(1, serverMessages().length())
    }

    @Test
    fun messagesGoBeforeThePlacesAroundByStatusAndMassMediaAfter() {
        // Each message uses its status as its id, so the sorted ids show where each status landed.
        fun message(status: Int) = UserMessage().apply { id = status; statusType = status }
        val items = mutableListOf<ItemAround>(message(1), Monument(7, 0.0, 0.0).apply { dist = 300 }, message(2),
            Tour(8, 0.0, 0.0).apply { dist = 100 }, message(4), message(3), Monument(9, 0.0, 0.0).apply { dist = 50 })
        Collections.sort(items)
        // Statuses 4, 3 and 2 come first, highest first. The places follow by rising distance: 50,
        // 100 and 300 m, ids 9, 8 and 7. Status 1 comes last.
        assertEquals(listOf(4, 3, 2, 9, 8, 7, 1), items.map { it.id })
    }

    @Test
    fun twoMessagesOfStatus4KeepTheirOrder() {
        // Collections.sort is a stable merge sort, so this order holds as long as compareTo does
        // not rank id 2 before id 1.
        val items = mutableListOf<ItemAround>(UserMessage().apply { id = 1; statusType = 4 }, UserMessage().apply { id = 2; statusType = 4 })
        Collections.sort(items)
        assertEquals(listOf(1, 2), items.map { it.id })
    }

    @Test
    fun expiredMessagesAreDroppedAndOnlyAnExpiryShowsTimeLeft() {
        // Timestamps are written in the same minute-precision format the server uses.
        val format = SimpleDateFormat("dd.MM.yyyy HH:mm")
        val hour = 3600_000L
        // Message 1 expired an hour ago and must be dropped. Message 2 expires in 2.5 hours.
        // Message 3 has no expiry and is kept.
        val parsed = JsonParser.parseUserMessages("""{"messages":[
            {"id":1,"text":"Было","authorStatus":"passenger","expireTimestamp":"${format.format(Date(System.currentTimeMillis() - hour))}"},
            {"id":2,"text":"Идёт","authorStatus":"passenger","expireTimestamp":"${format.format(Date(System.currentTimeMillis() + 5 * hour / 2))}"},
            {"id":3,"text":"Без срока","authorStatus":"passenger"}]}""")
        assertEquals(listOf("Идёт", "Без срока"), parsed.map { it.text })

        val row = MessageView.instance(TestHost.app) {}
        row.setData(parsed[0])
        // Minute truncation leaves a little under 2.5 hours, which must read as 2 hours.
        assertEquals("2 часа", text(row, R.id.lblMessageViewTimeLeft))
        row.setData(parsed[1])
        // Without an expiry the time-left label is INVISIBLE, so it still keeps its space in the
        // row.
        assertEquals(View.INVISIBLE, row.findViewById<View>(R.id.lblMessageViewTimeLeft).visibility)
    }
}
