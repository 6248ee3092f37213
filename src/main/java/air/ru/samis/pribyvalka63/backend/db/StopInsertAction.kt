package air.ru.samis.pribyvalka63.backend.db

import air.ru.samis.pribyvalka63.stopinfo.entities.StopTranslation
import android.database.sqlite.SQLiteStatement
import kotlin.jvm.internal.Ref

// Inserts the translations of every stop that is not blacklisted using the shared statement
internal class StopInsertAction(private val stopTranslations: HashMap<Int, Array<StopTranslation>>,
                                private val blacklisted: ArrayList<Int>,
                                private val statement: Ref.ObjectRef<SQLiteStatement>) : () -> Unit {
    override fun invoke() {
        stopTranslations.forEach { (uid, translation) ->
            if (uid !in blacklisted) {
                // Every array element is inserted, one row each.
                translation.forEach { st ->
                    SQLiteUtils.bindStopTranslationToStatement(statement.element, st)
                    statement.element.executeInsert()
                }
            }
        }
    }
}
