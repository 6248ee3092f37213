/*
 * Holds a route's KR_ID, a flat geometry list, and stop ids appended in order to circuit.
 */
package air.ru.samis.pribyvalka63.routeinfo.entities

class RouteGeoData {
    var KR_ID: Int = 0
    var geometry = emptyList<Double>()
    val circuit: MutableList<Int> = ArrayList()

    fun addStop(stId: Int) {
        circuit.add(stId)
    }
}
