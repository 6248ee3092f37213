/*
 * Tests the add-message screen. A message can be linked to an address picked by a long press on
 * the map, or to a stop or vehicle picked by tapping its marker, and the server must receive that
 * linking. Each entry in the duration list must set the message's expiry. An empty text is
 * refused. A send started just before the screen is destroyed must still complete, and a map
 * removed while vehicles load must not end the screen. Every test starts fresh with a location
 * given. Results are read back from the server through MessagesHost.serverMessages.
 */
package air.ru.samis.pribyvalka63.messages.ui

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.TestHost
import air.ru.samis.pribyvalka63.messages.MessagesHost.frames
import air.ru.samis.pribyvalka63.messages.MessagesHost.openTab
import air.ru.samis.pribyvalka63.messages.MessagesHost.serverMessages
import air.ru.samis.pribyvalka63.stopinfo.entities.Stop
import air.ru.samis.pribyvalka63.stopinfo.entities.Transport
import air.ru.samis.pribyvalka63.ui.landing.LandingPages
import air.ru.samis.pribyvalka63.ui.map.markers.MarkersMetadataHolder

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapScreen
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowToast

import java.text.SimpleDateFormat

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AddMessageActivityTest {
    @get:Rule
    val drawn = TestHost.DrawnFrames()

    @get:Rule
    val settled = TestHost.Settled()

    @Before
    fun setUp() {
        TestHost.freshStart()
        TestHost.giveLocation()
    }

    /**
     * setup takes the activity through create, start and resume before any view is read.
     */
    private fun start(intent: Intent = Intent(TestHost.app, AddMessageActivity::class.java)) =
        Robolectric.buildActivity(AddMessageActivity::class.java, intent).setup().get()

    private fun label(a: AddMessageActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * The map is found by the fragment tag firstFragmentTag. The cast fails if that fragment is
     * missing or is of another type.
     */
    private fun map(a: AddMessageActivity) = a.supportFragmentManager.findFragmentByTag("firstFragmentTag") as SupportMapFragment

    /**
     * Zooms the map in (the vehicles' big markers cover the stops' at first), drags the point's
     * marker into the middle, within a finger's reach, and taps it, then its info window.
     */
    private fun pick(a: AddMessageActivity, which: (Any?) -> Boolean) {
        val map = map(a)
        repeat(2) { a.findViewById<View>(R.id.zoom_in_btn).performClick() }
        frames()
        // marker() searches the markers shown at the moment of each call, matching each by the
        // metadata MarkersMetadataHolder keeps for it. After the camera moves, the marker is
        // waited for and looked up again rather than reused.
        fun marker() = MapScreen.shown(map).firstOrNull { which(MarkersMetadataHolder.getInstance().getMetaData(it)) }
        TestHost.waitUntil("the marker") { marker() != null }
        // Centring the camera on the marker brings it into the middle, where the tap finds it.
        MapScreen.map(map).moveCamera(CameraUpdateFactory.newLatLng(marker()!!.position))
        frames()
        TestHost.waitUntil("the marker") { marker() != null }
        MapScreen.tap(map, marker()!!.position)
        // The info window opened by the tap is the last child of the map's view. Clicking it
        // confirms the choice.
        val surface = map.view as ViewGroup
        surface.getChildAt(surface.childCount - 1).performClick()
        frames()
    }

    private fun send(a: AddMessageActivity, text: String) {
        a.findViewById<EditText>(R.id.txtAddMessageText).setText(text)
        a.findViewById<View>(R.id.cmdAddMessageSend).performClick()
        // waitUntil polls until the activity finishes. By then the latest toast must be the
        // messageSent text.
        TestHost.waitUntil("the message sent") { a.isFinishing }
        assertEquals(a.getString(R.string.messageSent), ShadowToast.getTextOfLatestToast())
    }

    private fun linkingOf(text: String): JSONObject {
        val sent = serverMessages()
        // first throws NoSuchElementException if no server message has this text. Only the first
        // linking entry is returned.
        return (0 until sent.length()).map { sent.getJSONObject(it) }.first { it.getString("text") == text }
            .getJSONArray("linking").getJSONObject(0)
    }

    @Test
    fun theAddButtonSendsAMessageLinkedByAddressStopOrVehicleChosenOnTheMap() {
        val landing = TestHost.importCity()
        openTab(landing, LandingPages.MESSAGES.ordinal)
        landing.findViewById<View>(R.id.cmdMessagesAdd).performClick()
        // This same intent starts all three screens below, so each send begins from the same
        // starting state.
        val intent = shadowOf(landing).nextStartedActivity

        var a = start(intent)
        // The address shown at first comes from the location given in setUp.
        TestHost.waitUntil("the address") { label(a, R.id.lblAddMessageAddress) == "ул. Куйбышева, 91" }
        a.findViewById<View>(R.id.lblAddMessageAddress).performClick()
        frames()
        // A long press moves the point, and the label is waited for while the new address is
        // looked up. The server's linking must then match the pressed coordinates to within 1e-4
        // degrees.
        MapScreen.longPress(map(a), LatLng(53.2138, 50.151))
        TestHost.waitUntil("the new address") { label(a, R.id.lblAddMessageAddress) == "ул. Куйбышева, 103" }
        send(a, "Яма на дороге")
        val byAddress = linkingOf("Яма на дороге")
        assertEquals(53.2138, byAddress.getDouble("latitude"), 1e-4)
        assertEquals(50.151, byAddress.getDouble("longitude"), 1e-4)

        a = start(intent)
        // A fresh screen already shows a stop. Opening the map and picking the marker whose KS_ID
        // is 104 replaces it.
        assertEquals("Ленинградская ул. Куйбышева в обе стороны", label(a, R.id.lblAddMessageStop))
        a.findViewById<View>(R.id.lblAddMessageStop).performClick()
        frames()
        pick(a) { it is Stop && it.KS_ID == 104 }
        assertEquals("Некрасовская ул. Куйбышева в обе стороны", label(a, R.id.lblAddMessageStop))
        send(a, "Сломана скамейка")
        assertEquals(104, linkingOf("Сломана скамейка").getInt("KS_ID"))

        a = start(intent)
        a.findViewById<View>(R.id.lblAddMessageTransport).performClick()
        frames()
        // The vehicle is matched by hullNo 1001. Its label joins route, model and plate, and the
        // server must receive the same number as transportHullno.
        pick(a) { it is Transport && it.hullNo == 1001 }
        assertEquals("Автобус2: ЛиАЗ-5292 | ВА 123 63", label(a, R.id.lblAddMessageTransport))
        send(a, "В автобусе жарко")
        assertEquals(1001, linkingOf("В автобусе жарко").getInt("transportHullno"))
    }

    @Test
    fun leavingBeforeTheMessageIsSentStillSendsIt() {
        // The controller is kept so the activity can be paused, stopped and destroyed right after
        // the send tap.
        val controller = Robolectric.buildActivity(AddMessageActivity::class.java, Intent(TestHost.app, AddMessageActivity::class.java)).setup()
        val a = controller.get()
        a.findViewById<EditText>(R.id.txtAddMessageText).setText("Яма на дороге")
        a.findViewById<View>(R.id.cmdAddMessageSend).performClick()
        controller.pause().stop().destroy()
        // The toast and the single message on the server show that the request outlived the
        // destroyed activity.
        TestHost.waitUntil("the message sent") { ShadowToast.getTextOfLatestToast() == a.getString(R.string.messageSent) }
        TestHost.idle()
        assertEquals(1, serverMessages().length())
    }

    @Test
    fun vehiclesLoadedForARemovedMapGoNowhere() {
        val a = start()
        TestHost.waitUntil("the nearest vehicle") { label(a, R.id.lblAddMessageTransport).isNotEmpty() }
        a.findViewById<View>(R.id.lblAddMessageTransport).performClick()
        frames()
        // the vehicle option reloads the vehicles around, and the map goes before they come
        a.findViewById<View>(R.id.optAddMessageLinkingTrans).performClick()
        // commitNow removes the map at once, before the reloaded vehicles can arrive.
        a.supportFragmentManager.beginTransaction().remove(map(a)).commitNow()
        // About two seconds of real time, with the looper idled every 20 ms, give the load time to
        // return and run its callback. The test passes if the activity has not finished by then.
        repeat(100) {
            TestHost.idle()
            Thread.sleep(20)
        }
        assertFalse(a.isFinishing)
    }

    @Test
    fun anEmptyTextIsRefused() {
        val a = start()
        // Spaces and a line break only. This must count as empty: the emptyMessage toast shows,
        // the screen stays open, and 200 ms later the server still holds nothing.
        a.findViewById<EditText>(R.id.txtAddMessageText).setText("  \n ")
        a.findViewById<View>(R.id.cmdAddMessageSend).performClick()
        TestHost.idle()
        assertEquals(a.getString(R.string.emptyMessage), ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        Thread.sleep(200)
        assertEquals(0, serverMessages().length())
    }

    @Test
    fun eachDurationSetsTheMessagesExpiry() {
        // One message is sent per entry of the durations array. Clicking item i of the dialog must
        // set the label to labels[i].
        val labels = TestHost.app.resources.getStringArray(R.array.durations)
        for (i in labels.indices) {
            val a = start()
            a.findViewById<View>(R.id.lblAddMessageTime).performClick()
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i)
            assertEquals(labels[i], label(a, R.id.lblAddMessageTime))
            send(a, "Сообщение $i")
        }
        // The server's timestamps have minute precision. Expiry minus creation, divided by
        // 3,600,000 ms, gives whole hours; for example, 12:05 to 18:05 gives 6.
        val format = SimpleDateFormat("dd.MM.yyyy HH:mm")
        val sent = serverMessages()
        // Sorting by id relies on the server giving later messages larger ids, so the hours line
        // up with the array's entries in order.
        val hours = (0 until sent.length()).map { sent.getJSONObject(it) }.sortedBy { it.getInt("id") }.map {
            (format.parse(it.getString("expireTimestamp")).time - format.parse(it.getString("creationTimestamp")).time) / 3600_000
        }
        assertEquals(listOf(1L, 2L, 6L, 12L, 24L), hours)
    }
}
