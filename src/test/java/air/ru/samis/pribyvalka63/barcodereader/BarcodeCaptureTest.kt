/*
 * Tests the barcode scanner end to end under Robolectric. The scanner is started the way a
 * launcher shortcut would start it, decoded codes are fed to it through its tracker factory, and
 * the test follows the intents it fires. A code that is not a stop link starts nothing and leaves
 * the scanner open. A stop link finishes the scanner and reaches the stop screen with the stop's
 * id, by way of the landing screen. That stop screen, once restarted, sends the user back to the
 * scanner. Each test begins with TestHost.freshStart under the Settled rule.
 */
package air.ru.samis.pribyvalka63.barcodereader

import air.ru.samis.pribyvalka63.TestHost
import air.ru.samis.pribyvalka63.stopinfo.ui.StopInfoActivity
import air.ru.samis.pribyvalka63.ui.landing.LandingActivity

import android.content.Intent
import android.content.pm.PackageManager

import com.google.android.gms.vision.barcode.Barcode

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.xmlpull.v1.XmlPullParser

import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class BarcodeCaptureTest {
    @get:Rule
    val settled = TestHost.Settled()

    @Before
    fun setUp() = TestHost.freshStart()

    /** The detector finds a code: on its own thread it asks the factory for a tracker and tells it. */
    private fun detect(scanner: BarcodeCaptureActivity, value: String) {
        val code = Barcode().apply { rawValue = value }
        // The tracker is created and told on a separate thread that is joined at once, so the
        // callback arrives off the main thread. TestHost.idle is then called before any assertion
        // reads the result.
        thread { scanner.trackerFactory.create(code).onNewItem(1, code) }.join()
        TestHost.idle()
    }

    /** As a launcher does: reads the shortcut named by the launcher activity's meta-data and starts its intent. */
    private fun startFromShortcut(): BarcodeCaptureActivity {
        val pm = TestHost.app.packageManager
        val launcher = pm.getLaunchIntentForPackage(TestHost.app.packageName)!!.component!!
        // The launcher activity's meta-data holds the resource id of the shortcuts XML under the
        // standard android.app.shortcuts key. Bundle.getInt returns 0 when the key is absent.
        val shortcuts = pm.getActivityInfo(launcher, PackageManager.GET_META_DATA).metaData.getInt("android.app.shortcuts")
        val xml = TestHost.app.resources.getXml(shortcuts)
        // Parser events are skipped up to the first start tag named intent, so only the first
        // shortcut's intent is used.
        while (xml.eventType != XmlPullParser.START_TAG || xml.name != "intent") xml.next()
        val ns = "http://schemas.android.com/apk/res/android"
        // The shortcut's attributes live in the android namespace. Its action, targetPackage and
        // targetClass rebuild the intent a launcher would fire.
        val intent = Intent(xml.getAttributeValue(ns, "action"))
            .setClassName(xml.getAttributeValue(ns, "targetPackage"), xml.getAttributeValue(ns, "targetClass"))
        // Resolving through the package manager requires the manifest to declare the target. Its
        // class is then loaded by name, and asSubclass throws if that class is not a
        // BarcodeCaptureActivity.
        val target = pm.resolveActivity(intent, 0)!!.activityInfo.name
        return Robolectric.buildActivity(Class.forName(target).asSubclass(BarcodeCaptureActivity::class.java), intent).setup().get()
    }

    @Test
    fun theLaunchersShortcutOpensTheScannerAScannedStopCodeTheStopAndComingBackTheScannerAgain() {
        TestHost.giveLocation()
        TestHost.importCity()
        val scanner = startFromShortcut()
        // A value that is not a stop link must neither start an activity nor finish the scanner.
        detect(scanner, "Кофе 100 ₽")
        assertNull(shadowOf(scanner).nextStartedActivity)
        assertFalse(scanner.isFinishing)

        // A link whose path carries 105 must finish the scanner and go through the landing screen,
        // which starts the stop screen for result with KS_ID 105.
        detect(scanner, "https://tosamara.ru/spravka/ostanovki/105/")
        assertTrue(scanner.isFinishing)
        val toLanding = shadowOf(scanner).nextStartedActivity
        assertEquals(LandingActivity::class.java.name, toLanding.component!!.className)
        val landing = Robolectric.buildActivity(LandingActivity::class.java, toLanding).setup().get()
        val toStop = shadowOf(landing).nextStartedActivityForResult
        assertEquals(StopInfoActivity::class.java.name, toStop.intent.component!!.className)
        assertEquals(105, toStop.intent.getIntExtra("KS_ID", 0))

        val stop = Robolectric.buildActivity(StopInfoActivity::class.java, toStop.intent).setup()
        // Pause, stop and restart act as the user coming back to the stop screen. On restart it
        // must start the scanner and finish itself.
        stop.pause().stop().restart()
        assertEquals(BarcodeCaptureActivity::class.java.name, shadowOf(stop.get()).nextStartedActivity.component!!.className)
        assertTrue(stop.get().isFinishing)
    }
}
