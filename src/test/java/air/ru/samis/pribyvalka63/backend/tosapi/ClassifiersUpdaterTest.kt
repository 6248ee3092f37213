package air.ru.samis.pribyvalka63.backend.tosapi

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.TestHost
import air.ru.samis.pribyvalka63.TestHost.offline
import air.ru.samis.pribyvalka63.backend.TransType
import air.ru.samis.pribyvalka63.backend.db.DataBase
import air.ru.samis.pribyvalka63.backend.parsers.JsonParser
import air.ru.samis.pribyvalka63.backend.parsers.XmlParser
import air.ru.samis.pribyvalka63.messages.MessagesHost.serverMessages
import air.ru.samis.pribyvalka63.messages.entities.CoordsLinking
import air.ru.samis.pribyvalka63.messages.entities.UserMessage
import air.ru.samis.pribyvalka63.routeinfo.entities.Route
import air.ru.samis.pribyvalka63.ui.landing.LandingActivity

import android.app.DownloadManager
import android.content.Intent
import android.widget.ListView
import android.widget.TextView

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


@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ClassifiersUpdaterTest {
    /**
     * Waits after each test for the background work and its main-looper results.
     */
    @get:Rule
    val settled = TestHost.Settled()

    @Before
    fun setUp() = TestHost.freshStart()

    @Test
    fun theImportKeepsStopsRoutesCircuitsAndTheServersTime() {
        TestHost.giveLocation()
        TestHost.importCity()
        val db = DataBase.getInstance()
        val stop = db.getStop(101)!!
        assertEquals("Площадь Революции, ул. Куйбышева, в сторону ул. Некрасовской, 2, 5",
            listOf(stop.title, stop.adjacentStreet, stop.direction, stop.busesMunicipal, stop.trams).joinToString())
        assertEquals(listOf("2", "37"), db.getRoutesThroughStop(104).map { it.number }.sorted())
        // The circuit's stops in their route order.
        assertEquals(listOf(101, 103, 104, 107), db.getRouteCircuitStops(201)!!.map { it.KS_ID })
        // the server's time is kept, so the next check downloads nothing
        assertEquals(1700000000, db.getLastUpdateTime())
        // The stored time equals the server's, so the check finds nothing to download.
        assertEquals(ApiAsync.UpdateRequired.notRequired, ClassifiersUpdater.getInstance().checkForUpdates())
    }

    @Test
    fun eachReceiverLetsGoOnceItsDownloadIsImported() {
        TestHost.giveLocation()
        TestHost.importCity()
        // Zero means every download-complete receiver was unregistered after its import.
        assertEquals(0, shadowOf(TestHost.app).registeredReceivers.count {
            it.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        })
    }

    @Test
    fun anIndentedGeoportalFeedIsRead() {
        val routes = mutableMapOf(201 to Route().apply { KR_ID = 201 }, 202 to Route().apply { KR_ID = 202 })
        // Whitespace between the elements must not break the read; the route without fields keeps
        // null and 0.
        XmlParser.parseGeoportalRoutes("""
            <routes>
              <route>
                <KR_ID>201</KR_ID>
                <layerName>bus2</layerName>
                <geoportalId>7</geoportalId>
              </route>
              <route>
                <KR_ID>202</KR_ID>
              </route>
            </routes>
            """.trimIndent().byteInputStream(), routes)
        // mutableMapOf keeps insertion order, so 201 comes before 202.
        assertEquals(listOf("bus2 7", "null 0"), routes.values.map { "${it.layerName} ${it.geoportalId}" })
    }

    @Test
    fun everyVehicleOfARouteGetsTheRoutesTypeAndDirection() {
        TestHost.giveLocation()
        TestHost.importCity()
        val route = DataBase.getInstance().getRoute(201)!!
        // Calls the API directly on the test thread, without the app's loaders.
        val vehicles = JsonParser.parseGetTransportsOnRoute(RawAPI.getTransportsOnRoute(intArrayOf(201), 10))
        assertEquals(listOf(1001, 1002), vehicles.map { it.hullNo })
        assertEquals(List(2) { "${TransType.getTransIndex(route)} ${route.direction}" },
            vehicles.map { "${it.transIndex} ${it.direction}" })
    }

    @Test
    fun aMessageWithAmpersandPlusAndPercentReachesTheServerWhole() {
        // Plus, ampersand and percent are all special in form encoding and must survive it.
        val text = "Автобус 1+1 & 100% полный"
        RawAPI.sendUserMessage(UserMessage().apply {
            linkingType = 3
            linking = arrayOf(CoordsLinking(TestHost.LAT, TestHost.LNG, 200))
            authorDeviceId = "this-device"
            creationTimestamp = (System.currentTimeMillis() / 1000).toInt()
            expireTimestamp = creationTimestamp + 3600
            this.text = text
        })
        // Index 0 is this message, since freshStart cleared the server's messages.
        assertEquals(text, serverMessages().getJSONObject(0).getString("text"))
    }

    private fun launch() = Robolectric.buildActivity(LandingActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()

    @Test
    fun anOfflineFirstStartRunsEmptyAndImportsWhenTheDownloadsComeThrough() {
        TestHost.giveLocation()
        val activity = offline {
            launch().also {
                TestHost.waitUntil("four downloads queued") {
                    // Ids 0 to 3 mean four downloads were queued while every connection failed.
                    shadowOf(TestHost.app.getSystemService(DownloadManager::class.java)).getRequest(3) != null
                }
            }
        }
        // The empty-list text shows while nothing is imported.
        assertEquals("Рядом нет остановок", activity.findViewById<TextView>(R.id.lblStopsNearMeEmpty).text.toString())
        TestHost.waitUntil("four downloads") { TestHost.playDownloads(); TestHost.served >= 4 }
        // Stops appear in the same activity once the downloads come through, without a relaunch.
        TestHost.waitUntil("stops listed") { activity.findViewById<ListView>(R.id.lstStopsNearMe).adapter.count == 4 }
        TestHost.waitUntil("the other imports") { TestHost.importsDone() }
    }

    @Test
    fun anUnreachableServerLeavesTheAppRunningWithWhatItHas() {
        TestHost.giveLocation()
        TestHost.importCity()
        // the app's next start
        TestHost.freshStart()
        offline {
            // An unreachable server reports no update needed rather than failing.
            assertEquals(ApiAsync.UpdateRequired.notRequired, ClassifiersUpdater.getInstance().checkForUpdates())
            val activity = launch()
            TestHost.waitUntil("the stops it has") { activity.findViewById<ListView>(R.id.lstStopsNearMe).adapter.count == 4 }
            assertEquals("Остановки рядом (5)", activity.findViewById<TextView>(R.id.txtStopsNearMe).text.toString())
            // No fifth download was queued on the offline start.
            assertNull(shadowOf(TestHost.app.getSystemService(DownloadManager::class.java)).getRequest(4))
        }
    }
}
