/*
 * Checks the map mode of the messages tab. A message is planted near the default point and the
 * city's open data is imported. The map button must then show a map whose markers include that
 * message and the four places around. Markers are identified through the metadata
 * MarkersMetadataHolder keeps for each one. Metadata that is not an ItemAround is ignored.
 */
package air.ru.samis.pribyvalka63.messages.ui.map

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.TestHost
import air.ru.samis.pribyvalka63.messages.MessagesHost.frames
import air.ru.samis.pribyvalka63.messages.MessagesHost.openTab
import air.ru.samis.pribyvalka63.messages.MessagesHost.serverHas
import air.ru.samis.pribyvalka63.messages.entities.UserMessage
import air.ru.samis.pribyvalka63.messages.ui.ItemAround
import air.ru.samis.pribyvalka63.ui.landing.LandingPages
import air.ru.samis.pribyvalka63.ui.map.markers.MarkersMetadataHolder

import android.view.View

import com.google.android.gms.maps.MapScreen
import com.google.android.gms.maps.SupportMapFragment

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MessagesMapTest {
    @get:Rule
    val drawn = TestHost.DrawnFrames()

    @get:Rule
    val settled = TestHost.Settled()

    @Before
    fun setUp() {
        TestHost.freshStart()
    }

    @Test
    fun theMapShowsTheMessagesAndThePlacesAround() {
        serverHas("Пробка на Куйбышева", TestHost.LAT + 0.001, TestHost.LNG)
        TestHost.giveLocation()
        val activity = TestHost.importCity()
        openTab(activity, LandingPages.MESSAGES.ordinal)
        activity.findViewById<View>(R.id.mapButton).performClick()
        frames()
        // The map fragment is found by the tag firstFragmentTag.
        val map = activity.supportFragmentManager.findFragmentByTag("firstFragmentTag") as SupportMapFragment
        fun shown() = MapScreen.shown(map).mapNotNull { MarkersMetadataHolder.getInstance().getMetaData(it) as? ItemAround }
        // shown() reads the markers again on every call. The wait is only for the message's
        // marker; by then the places must be on the map too.
        TestHost.waitUntil("the message's marker") { shown().any { it is UserMessage } }
        // Titles are compared as a set, so marker order and duplicates do not matter.
        assertEquals(setOf("Пробка на Куйбышева", "Особняк на улице Куйбышева", "Прогулка по старой Самаре",
            "Памятник В. И. Ленину", "Модерн на Некрасовской"), shown().map { it.title }.toSet())
    }
}
