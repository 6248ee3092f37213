/*
 * Robolectric tests of MarkerUtils.getPointsForScale, which turns a list of points into map
 * markers for a given zoom, merging close points into cluster markers. markers reduces the result
 * to the number of points each marker stands for, sorted, so a test can compare the clustering
 * without positions. The tests show that points a few metres apart merge when zoomed out and
 * separate when zoomed in, and that points far apart never merge.
 */
package air.ru.samis.pribyvalka63.ui.map

import air.ru.samis.pribyvalka63.search.Toponym
import air.ru.samis.pribyvalka63.ui.map.markers.AbsMarker
import air.ru.samis.pribyvalka63.ui.map.markers.ClusterPoint

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MarkerUtilsTest {
    /**
     * Only the coordinates take part, so the id and name are left at 0 and empty.
     */
    private fun at(lat: Double, lng: Double) = Toponym(0, "", lat, lng)

    /** How many points each marker stands for, smallest first. */
    private fun markers(points: List<Toponym>, zoom: Double) = MarkerUtils.getPointsForScale(points, zoom)
        .map { ((it as AbsMarker).metaData as? ClusterPoint)?.size() ?: 1 }.sorted()

    @Test
    fun nearPointsClusterWhenZoomedOutAndAPairOnlyUpToZoom15() {
        // Three points within 0.0002° of each other and one far away: at zoom 12 the three form
        // one cluster, and at 18 every point stands alone.
        val three = listOf(at(53.2100, 50.1400), at(53.2101, 50.1401), at(53.2100, 50.1402), at(53.25, 50.25))
        assertEquals(listOf(1, 3), markers(three, 12.0))
        assertEquals(listOf(1, 1, 1, 1), markers(three, 18.0))
        // Two identical points still merge at zoom 15 but split at 16.
        val pair = listOf(at(53.21, 50.14), at(53.21, 50.14))
        assertEquals(listOf(2), markers(pair, 15.0))
        assertEquals(listOf(1, 1), markers(pair, 16.0))
    }

    @Test
    fun pointsAtTheCityBoxsSouthAndNorthEdgesStayApart() {
        // at zoom 10 their latitude cells lie a whole column apart, their longitude cells next to each other
        assertEquals(listOf(1, 1), markers(listOf(at(53.06, 50.14), at(53.62, 50.1263)), 10.0))
    }
}
