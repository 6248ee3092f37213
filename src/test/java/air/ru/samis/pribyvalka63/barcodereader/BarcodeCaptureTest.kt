package air.ru.samis.pribyvalka63.barcodereader

import air.ru.samis.pribyvalka63.TestHost
import air.ru.samis.pribyvalka63.stopinfo.ui.StopInfoActivity
import air.ru.samis.pribyvalka63.ui.landing.LandingActivity

import com.google.android.gms.vision.barcode.Barcode

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class BarcodeCaptureTest {
    @Before
    fun setUp() = TestHost.freshStart()

    /** The detector finds a code: on its own thread it asks the factory for a tracker and tells it. */
    private fun detect(scanner: BarcodeCaptureActivity, value: String) {
        val code = Barcode().apply { rawValue = value }
        thread { scanner.trackerFactory.create(code).onNewItem(1, code) }.join()
        TestHost.idle()
    }

    @Test
    fun aScannedStopCodeOpensTheStopAndComingBackReturnsToTheScanner() {
        TestHost.giveLocation()
        TestHost.importCity()
        val scanner = Robolectric.buildActivity(BarcodeCaptureActivity::class.java).setup().get()
        detect(scanner, "Кофе 100 ₽")
        assertNull(shadowOf(scanner).nextStartedActivity)
        assertFalse(scanner.isFinishing)

        detect(scanner, "https://tosamara.ru/spravka/ostanovki/105/")
        assertTrue(scanner.isFinishing)
        val toLanding = shadowOf(scanner).nextStartedActivity
        assertEquals(LandingActivity::class.java.name, toLanding.component!!.className)
        val landing = Robolectric.buildActivity(LandingActivity::class.java, toLanding).setup().get()
        val toStop = shadowOf(landing).nextStartedActivityForResult
        assertEquals(StopInfoActivity::class.java.name, toStop.intent.component!!.className)
        assertEquals(105, toStop.intent.getIntExtra("KS_ID", 0))

        val stop = Robolectric.buildActivity(StopInfoActivity::class.java, toStop.intent).setup()
        stop.pause().stop().restart()
        assertEquals(BarcodeCaptureActivity::class.java.name, shadowOf(stop.get()).nextStartedActivity.component!!.className)
        assertTrue(stop.get().isFinishing)
    }
}
