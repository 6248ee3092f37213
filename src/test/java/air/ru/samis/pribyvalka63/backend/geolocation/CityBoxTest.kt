/*
 * Robolectric tests of the navigation code. They check the city bounds test at and just past its
 * edges, fix delivery when navInit runs on a worker thread, and how isNavWorking follows providers
 * being switched off and on. Locations and providers are driven through the shadow
 * LocationManager, and the main looper is idled so callbacks run.
 */
package air.ru.samis.pribyvalka63.backend.geolocation

import air.ru.samis.pribyvalka63.TestHost

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class CityBoxTest {
    @Test
    fun theCityBoxTakesItsEdgesAndNothingBeyond() {
        // The first two pairs are the box's corner values and the third is the centre; all must
        // count as inside.
        val inside = listOf(53.05959 to 48.321646, 53.62176 to 50.870474, 53.212927 to 50.147540)
        // Each pair moves one coordinate just past an edge, for example 53.0595 against the
        // 53.05959 edge.
        val outside = listOf(53.0595 to 50.0, 53.6218 to 50.0, 53.2 to 48.3216, 53.2 to 50.8705)
        assertEquals(inside.map { true } + outside.map { false },
            (inside + outside).map { (lat, lng) -> INavigation.checkLocInAllowedBounds(lat, lng) })
    }

    private val manager get() = TestHost.app.getSystemService(LocationManager::class.java)

    private fun grant() = shadowOf(TestHost.app).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    @Test
    fun navigationStartedOnAWorkerThreadDeliversTheFixes() {
        grant()
        // Both implementations must pass the same check.
        for (navigation in listOf(GmsNavigation(TestHost.app), NativeNavigation(TestHost.app))) {
            TestHost.idle()
            val fixes = mutableListOf<Double>()
            navigation.subscribe { fixes.add(it.latitude) }
            // join makes sure init has finished on its thread before the fix is simulated.
            thread { navigation.navInit(false) }.join()
            shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 53.25
                longitude = 50.2
                time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
            TestHost.idle()
            assertEquals(53.25, fixes.last(), 0.0)
            // Stops the updates before the next implementation subscribes.
            navigation.navTerminate()
        }
    }

    @Test
    fun providersSwitchedOffAndOnAgainAreTrackedAgain() {
        grant()
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        val navigation = NativeNavigation(TestHost.app)
        navigation.navInit(false)
        val working = mutableListOf<Boolean>()
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            // Both providers are turned off, then only the one under test is turned back on.
            shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
            shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
            TestHost.idle()
            working.add(navigation.isNavWorking)
            shadowOf(manager).setProviderEnabled(provider, true)
            TestHost.idle()
            working.add(navigation.isNavWorking)
        }
        // Off, then on with GPS alone, then off, then on with the network provider alone.
        assertEquals(listOf(false, true, false, true), working)
    }
}
