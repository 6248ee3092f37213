package air.ru.samis.pribyvalka63.backend.db

import air.ru.samis.pribyvalka63.stopinfo.entities.Stop

object DbUtils {

    /**
     * Null and zero-length strings count alike, so a stop is empty only when all nine are.
     */
    fun isStopEmpty(st: Stop): Boolean = ((st.busesCommercial?.length ?: 0) +
            (st.busesMunicipal?.length ?: 0) + (st.busesPrigorod?.length ?: 0) +
            (st.busesSeason?.length ?: 0) + (st.busesSpecial?.length ?: 0) +
            (st.trams?.length ?: 0) + (st.metros?.length ?: 0) + (st.railway?.length ?: 0) +
            (st.trolleybuses?.length ?: 0) == 0)

}
