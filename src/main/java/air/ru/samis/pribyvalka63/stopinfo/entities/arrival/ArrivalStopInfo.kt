/*
 * Holds the arrivals for one stop: route entries added through addTime, user messages and a
 * timestamp, all in a Serializable object.
 */
package air.ru.samis.pribyvalka63.stopinfo.entities.arrival

import air.ru.samis.pribyvalka63.messages.entities.UserMessage

import java.io.Serializable

class ArrivalStopInfo : Serializable {

    @JvmField
    var messages: List<UserMessage> = emptyList()
    @JvmField
    var timestamp: Long = 0
    val items = mutableListOf<ArrivalRouteInfo>()
    private var KS_ID: Int = 0

    /**
     * Appends in call order and keeps duplicates; getCount reports the resulting list size.
     */
    fun addTime(arrivalInfo: ArrivalRouteInfo) {
        items.add(arrivalInfo)
    }

    fun setKS_ID(KS_ID: Int) {
        this.KS_ID = KS_ID
    }

    fun getCount(): Int {
        return items.size
    }
}
