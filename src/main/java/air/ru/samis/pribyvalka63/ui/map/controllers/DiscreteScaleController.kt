/*
 * Reports zoom changes in whole levels, keeping only the last reported level as state.
 */
package air.ru.samis.pribyvalka63.ui.map.controllers

import kotlin.math.floor

/**
 * Turns the map's continuous zoom into whole levels. Each camera change reaches the listener as
 * onScaleChanged with the new whole level when it differs from the last one reported, and as
 * onScaleNotChanged otherwise. The first notification always counts as a change.
 */
class DiscreteScaleController(private val listener: OnScaleChangedListener) {

    /**
     * Null until the first call, so the first level never equals it.
     */
    private var lastLevel: Int? = null

    fun notifyScaleChanged(zoom: Float) {
        // Uses floor, not rounding: zoom 14.9 is level 14, 15.0 is 15, and -0.5 gives -1.
        val level = floor(zoom).toInt()
        if (level != lastLevel) {
            lastLevel = level
            // Passed as a Double, though the value is always whole.
            listener.onScaleChanged(level.toDouble())
        } else {
            listener.onScaleNotChanged()
        }
    }

    interface OnScaleChangedListener {
        /**
         * The whole zoom level changed; scale is the new level. Does nothing unless overridden, so
         * subclasses may call super.
         */
        fun onScaleChanged(scale: Double) {}

        /**
         * The camera moved within the same whole zoom level.
         */
        fun onScaleNotChanged()
    }
}
