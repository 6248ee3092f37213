/*
 * Checks the text of the rows in a found path, with the ru qualifier forcing Russian plural forms.
 * A ride's row gives the number of stops read from its comment. A walk's row gives its metres, and
 * the stop's title too when the walk ends at a stop. Each row is built on its own: a PathFindData
 * holding one action is given to a new PathFindAdapter. The visible texts of its first view are
 * then joined with " | ".
 */
package air.ru.samis.pribyvalka63.pathfind.ui

import air.ru.samis.pribyvalka63.TestHost
import air.ru.samis.pribyvalka63.pathfind.PathFindData
import air.ru.samis.pribyvalka63.pathfind.entities.Action
import air.ru.samis.pribyvalka63.stopinfo.entities.Stop

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.google.android.gms.maps.model.LatLng

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rows of a found path: what a ride and a walk read, in Russian plurals. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "ru-w360dp-h640dp-xhdpi")
class PathFindAdapterTest {
    @Before
    fun setUp() = TestHost.freshStart()

    /**
     * Subtrees that are not VISIBLE and empty texts are left out. Children are visited in index
     * order.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> listOf()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotEmpty() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> listOf()
    }

    /** The row of one action, its stop looked up as PathFindLoader does for walks. */
    private fun row(action: Action, toStop: Stop? = null): String {
        val step = PathFindData.ActionData(action)
        if (toStop != null) step.setToStop(toStop)
        val data = PathFindData(LatLng(TestHost.LAT, TestHost.LNG), LatLng(53.2054, 50.156))
        data.actions.add(step)
        val adapter = PathFindAdapter(TestHost.app)
        adapter.setData(data)
        return texts(adapter.getView(0, null, FrameLayout(TestHost.app))).joinToString(" | ")
    }

    /**
     * All rides share the same numbers and differ only in the comment, the one source of the stop
     * count.
     */
    private fun ride(comment: String) = row(Action.getPassInstance(900, 103, 105, listOf(401), comment))

    /**
     * The walk's target KS_ID is the stop's id, or 0 without a stop. With no stop, the row reads
     * as a walk to the destination.
     */
    private fun walk(metres: Int, toStop: Stop? = null) = row(Action.getWalkInstance(metres, 0, toStop?.KS_ID ?: 0, ""), toStop)

    @Test
    fun ridesCountTheStopsOfTheCommentAndWalksTheMetres() {
        // Russian plural forms for the stop count: 1 takes one form, 3 another, and 11 a third,
        // like other numbers from 11 to 14.
        assertEquals("Проехать 1 остановку", ride("Троллейбус № 4: сесть на остановке «Ленинградская», проехать 1 ост. до остановки «Галактионовская»"))
        assertEquals("Проехать 3 остановки", ride("Автобус № 2: сесть на остановке «Площадь Революции», проехать 3 ост. до остановки «Вилоновская»"))
        assertEquals("Проехать 11 остановок", ride("Трамвай № 5: сесть, проехать 11 ост. до конца"))
        // a comment without the count
        assertEquals("Проехать 0 остановок", ride("Трамвай № 5: сесть на остановке «Галактионовская»"))

        val stop = Stop().apply { KS_ID = 103; title = "Ленинградская" }
        // The same plural rule applies to metres: 12 and 111 take one form, 21 another, and 22 a
        // third. When the walk ends at a stop, its title comes first as a separate text.
        assertEquals("Ленинградская | Пройти 12 метров до остановки", walk(12, stop))
        assertEquals("Ленинградская | Пройти 21 метр до остановки", walk(21, stop))
        assertEquals("Пройти 1 метр до места назначения", walk(1))
        assertEquals("Пройти 22 метра до места назначения", walk(22))
        assertEquals("Пройти 111 метров до места назначения", walk(111))
    }
}
