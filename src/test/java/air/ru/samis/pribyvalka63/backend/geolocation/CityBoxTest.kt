package air.ru.samis.pribyvalka63.backend.geolocation

import org.junit.Assert.assertEquals
import org.junit.Test

class CityBoxTest {
    @Test
    fun theCityBoxTakesItsEdgesAndNothingBeyond() {
        val inside = listOf(53.05959 to 48.321646, 53.62176 to 50.870474, 53.212927 to 50.147540)
        val outside = listOf(53.0595 to 50.0, 53.6218 to 50.0, 53.2 to 48.3216, 53.2 to 50.8705)
        assertEquals(inside.map { true } + outside.map { false },
            (inside + outside).map { (lat, lng) -> INavigation.checkLocInAllowedBounds(lat, lng) })
    }
}
