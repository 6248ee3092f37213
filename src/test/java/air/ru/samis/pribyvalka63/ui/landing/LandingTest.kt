package air.ru.samis.pribyvalka63.ui.landing

import air.ru.samis.pribyvalka63.TestHost
import air.ru.samis.pribyvalka63.backend.db.DataBase

import android.content.Intent

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LandingTest {
    @Before
    fun setUp() = TestHost.freshStart()

    @Test
    fun firstStartImportsTheClassifiersFromTheServer() {
        TestHost.giveLocation()
        val activity = Robolectric.buildActivity(LandingActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        TestHost.waitUntil("four downloads") { TestHost.playDownloads(); TestHost.served >= 4 }
        TestHost.waitUntil("stops imported") { DataBase.getInstance().getStop(103) != null }
        assertEquals("Ленинградская", DataBase.getInstance().getStop(103)!!.title)
        assertTrue(activity.window.decorView.isShown)
    }
}
