/*
 * Groups map points into square grid cells sized by the zoom scale, then turns each cell into
 * either one cluster marker or separate point markers. getPointsForScale builds a ClusterMatrix,
 * fills it with forScale and reads it with asMarkerList. forScale must run first, because the
 * matrix is created there.
 */
package air.ru.samis.pribyvalka63.ui.map

import air.ru.samis.pribyvalka63.ui.map.markers.ClusterPoint
import air.ru.samis.pribyvalka63.ui.map.markers.MarkerFactory
import air.ru.samis.pribyvalka63.ui.map.markers.Pointable

import android.util.Log
import android.util.SparseArray

object MarkerUtils {
    @JvmStatic
    fun collectionAsMarkers(list: Collection<*>): List<Any> {
        val result = ArrayList<Any>()
        for (point in list as Collection<Pointable>)
            result.add(MarkerFactory.asMarker(point))
        return result
    }

    @JvmStatic
    fun getPointsForScale(points: List<Pointable>, scale: Double): List<Any> {
        return ClusterMatrix(points).forScale(scale).asMarkerList()
    }

    private class ClusterMatrix(private val mPointsBefore: List<Pointable>) {
        private var mMatrix: SparseArray<ClusterPoint>? = null
        private var rowCount = 0
        private var mScale = Integer.MAX_VALUE.toDouble()

        /**
         * Points that fall in the same cell share one ClusterPoint, which is created the first
         * time that cell is hit.
         */
        private fun addTo(point: Pointable, latP: Int, lngP: Int) {
            val index = getIndex(latP, lngP)
            val cluster = mMatrix!!.get(index)
                    ?: ClusterPoint().also { mMatrix!!.put(index, it) }
            cluster.add(point)
        }
        private fun getIndex(latP: Int, lngP: Int): Int {
            return lngP * rowCount + latP
        }

        /**
         * The cell side in degrees halves with each zoom step. For scale 10 it is 360 × 10 / (256
         * × 1024) ≈ 0.0137; for scale 15 it is about 0.00043.
         */
        private fun getStep(scale: Double): Double {
            val tileSize = 256
            return 360 * (10.0 / (tileSize * Math.pow(2.0, scale)))
        }
        private fun initMatrix(step: Double) {
            mMatrix = SparseArray(mPointsBefore.size)
            Log.e("size", mPointsBefore.size.toString())
            // число строк для фиксированного диапазона широт
            rowCount = (0.5621700000000018 / step + 1).toInt()
        }

        fun asMarkerList(): List<Any> {
            val result = ArrayList<Any>()
            for (i in 0 until mMatrix!!.size()) {
                val points = mMatrix!!.valueAt(i)
                if (points != null && !points.isEmpty) {
                    // A cell becomes one cluster marker when it holds three or more points, or two
                    // points when the scale is 15 or less. At scale 16, a pair is shown as two
                    // single markers.
                    if (points.size() >= 2 && (points.size() >= 3 || !(mScale > 15))) {
                        //ЕСЛИ СЛИПАЕТСЯ..
                        result.add(MarkerFactory.asMarker(points))
                    }
                    else {
                        for (pointable in points.points) {
                            result.add(MarkerFactory.asMarker(pointable))
                        }
                    }
                }
            }
            return result
        }
        fun forScale(scale: Double): ClusterMatrix {
            this.mScale = scale
            val step = getStep(scale)
            initMatrix(step)
            for (point in mPointsBefore) {
                //сдвиг
                val lngP = (point.longitude / step).toInt()
                // Rows count from the city box's southern edge, so a column holds at most rowCount.
                val latP = ((point.latitude - 53.05959) / step).toInt()
                addTo(point, latP, lngP)
            }
            return this
        }
    }
}
