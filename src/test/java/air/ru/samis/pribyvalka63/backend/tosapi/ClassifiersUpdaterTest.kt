package air.ru.samis.pribyvalka63.backend.tosapi

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.TestHost
import air.ru.samis.pribyvalka63.backend.db.DataBase
import air.ru.samis.pribyvalka63.ui.landing.LandingActivity

import android.app.DownloadManager
import android.content.Intent
import android.widget.ListView
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

import java.net.InetSocketAddress
import java.net.ProxySelector
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ClassifiersUpdaterTest {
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
        assertEquals(listOf(101, 103, 104, 107), db.getRouteCircuitStops(201)!!.map { it.KS_ID })
        // the server's time is kept, so the next check downloads nothing
        assertEquals(1700000000, db.getLastUpdateTime())
        assertEquals(ApiAsync.UpdateRequired.notRequired, ClassifiersUpdater.getInstance().checkForUpdates())
    }

    /** Runs the block with the server out of reach: every connection goes to a closed port. */
    private fun <T> offline(block: () -> T): T {
        val closed = ServerSocket(0).use { it.localPort }
        val network = ProxySelector.getDefault()
        ProxySelector.setDefault(ProxySelector.of(InetSocketAddress("127.0.0.1", closed)))
        try {
            return block()
        } finally {
            ProxySelector.setDefault(network)
        }
    }

    private fun launch() = Robolectric.buildActivity(LandingActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()

    @Test
    fun anOfflineFirstStartRunsEmptyAndImportsWhenTheDownloadsComeThrough() {
        TestHost.giveLocation()
        val activity = offline {
            launch().also {
                TestHost.waitUntil("four downloads queued") {
                    shadowOf(TestHost.app.getSystemService(DownloadManager::class.java)).getRequest(3) != null
                }
            }
        }
        assertEquals("Рядом нет остановок", activity.findViewById<TextView>(R.id.lblStopsNearMeEmpty).text.toString())
        TestHost.waitUntil("four downloads") { TestHost.playDownloads(); TestHost.served >= 4 }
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
            assertEquals(ApiAsync.UpdateRequired.notRequired, ClassifiersUpdater.getInstance().checkForUpdates())
            val activity = launch()
            TestHost.waitUntil("the stops it has") { activity.findViewById<ListView>(R.id.lstStopsNearMe).adapter.count == 4 }
            assertEquals("Остановки рядом (5)", activity.findViewById<TextView>(R.id.txtStopsNearMe).text.toString())
            assertNull(shadowOf(TestHost.app.getSystemService(DownloadManager::class.java)).getRequest(4))
        }
    }
}
