/*
 * Keeps one shared PathFindData, the most recent one passed to deliverResult, and hands each new
 * one synchronously to every subscribed listener in the order they subscribed. A listener that
 * subscribes later gets no callback for earlier results and must read lastData instead.
 */
package air.ru.samis.pribyvalka63.pathfind

class FoundPathHolder private constructor() {
    var lastData: PathFindData? = null
        private set
    private val listeners: MutableList<OnPathFoundUpdateListener>
    fun deliverResult(data: PathFindData) {
        lastData = data
        for (l in listeners) {
            l.onFoundRouteUpdate(data)
        }
    }

    fun subscribe(listener: OnPathFoundUpdateListener?) {
        if (listener != null) {
            listeners.add(listener)
        }
    }

    fun unSubscribe(listener: OnPathFoundUpdateListener) {
        listeners.remove(listener)
    }

    interface OnPathFoundUpdateListener {
        fun onFoundRouteUpdate(data: PathFindData)
    }

    companion object {
        @JvmField val instance = FoundPathHolder()

        fun getInstance(): FoundPathHolder {
            return instance
        }
    }

    init {
        listeners = ArrayList()
    }
}
