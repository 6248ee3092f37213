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

/**
 * Replaces each `?` in turn with the next argument: finite numbers go in as they are, any other
 * text as a quoted SQL string literal, so an argument cannot change the statement. Placeholders
 * beyond the arguments stay `?`; surplus arguments are ignored.
 */
fun String.replaceFormat(vararg args: String): String {
    val sb = StringBuilder(length + args.sumOf { it.length + 2 })
    var next = 0
    for (c in this) {
        if (c == '?' && next < args.size) {
            val arg = args[next++]
            if (arg.toDoubleOrNull()?.isFinite() == true) sb.append(arg)
            else sb.append('\'').append(arg.replace("'", "''")).append('\'')
        } else sb.append(c)
    }
    return sb.toString()
}
