/*
 * Tests push handling: an FCM data message is fed straight into `PushService` and the result is
 * followed to the notification it posts. From that notification's content intent the landing
 * screen is opened on the messages tab. A second test checks, by reflection, that the app has
 * subscribed to its FCM topic once started. Each test begins with `TestHost.freshStart()`, so no
 * notifications or messages carry over.
 */
package air.ru.samis.pribyvalka63.push

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.TestHost
import air.ru.samis.pribyvalka63.messages.MessagesHost.frames
import air.ru.samis.pribyvalka63.ui.landing.LandingActivity
import air.ru.samis.pribyvalka63.ui.landing.LandingPages

import android.app.Notification
import android.app.NotificationManager
import android.widget.ListView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage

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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PushServiceTest {
    @get:Rule
    val drawn = TestHost.DrawnFrames()

    @get:Rule
    val settled = TestHost.Settled()

    @Before
    fun setUp() {
        TestHost.freshStart()
    }

    /** FCM delivers a data message to the app's service. */
    private fun push(id: Int, text: String) {
        // The link circle is centred on the test location with a 300 m radius, and the expiry lies
        // far ahead, so the message applies where the device is placed by `giveLocation`.
        val json = """{"id":$id,"text":"$text","authorStatus":"urgent","creationTimestamp":"01.01.2024 10:00",
            "expireTimestamp":"01.01.2037 10:00","linking":[{"latitude":${TestHost.LAT},"longitude":${TestHost.LNG},"radius":300}]}"""
        Robolectric.buildService(PushService::class.java).create().get().onMessageReceived(RemoteMessage(mapOf("message" to json)))
    }

    @Test
    fun aPushShowsANotificationThatOpensTheMessagesTabWithIt() {
        push(7, "Перекрыта улица Куйбышева")
        push(8, "Трамвай 5 идёт в объезд")
        val manager = TestHost.app.getSystemService(NotificationManager::class.java)
        // Two pushes leave exactly one notification, whose text is that of the second push;
        // `single()` fails if both are posted.
        val notification = shadowOf(manager).allNotifications.single()
        // The channel is looked up by the notification's `channelId`, and its id must be `test`.
        assertEquals("test", manager.getNotificationChannel(notification.channelId).id)
        assertEquals("Трамвай 5 идёт в объезд", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // The location is given only now, after the pushes, and before the landing screen that
        // reads it is built.
        TestHost.giveLocation()
        // `savedIntent` is the intent wrapped in the notification's `PendingIntent`; starting the
        // activity with it reproduces a tap on the notification.
        val activity = Robolectric.buildActivity(LandingActivity::class.java,
            shadowOf(notification.contentIntent).savedIntent).setup().get()
        frames()
        // The pager must open on the messages page, which is identified by the enum's ordinal.
        assertEquals(LandingPages.MESSAGES.ordinal, activity.findViewById<ViewPager>(R.id.pager).currentItem)
        val list = activity.findViewById<ListView>(R.id.lstMessages)
        // The list shows one message, and it is the one from the last push, as checked below.
        TestHost.waitUntil("the message") { list.adapter.count == 1 }
        frames()
        assertEquals("Трамвай 5 идёт в объезд", list.getChildAt(0).findViewById<TextView>(R.id.lblMessageViewSubj).text.toString())
    }

    @Test
    fun theAppSubscribesToItsTopicAtStart() {
        // `topics` is a private set on the `FirebaseMessaging` instance; it is read by reflection
        // because the app's subscription leaves no other visible trace.
        val topics = FirebaseMessaging::class.java.getDeclaredField("topics").apply { isAccessible = true }
            .get(FirebaseMessaging.getInstance()) as Set<*>
        assertTrue(topics.contains(TestHost.app.getString(R.string.firebaseTopic)))
    }
}
