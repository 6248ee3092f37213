/*
 * Robolectric tests that render an ArrivalView for one route and check which forecast times it
 * shows, its caption for the hidden rest, and the background colour each time gets from its
 * forecast's quality. The first test builds a route with five forecasts and hands it over through
 * setArrivalInfo. It flushes the foreground scheduler so the posted layout runs, reads the visible
 * times, clicks the caption and reads them again. The helper times collects what is on screen, and
 * colour samples the pixels actually drawn. The second test checks two time views built on their
 * own, without drawing them.
 */
package air.ru.samis.pribyvalka63.stopinfo.ui

import air.ru.samis.pribyvalka63.backend.TransType
import air.ru.samis.pribyvalka63.stopinfo.entities.arrival.ArrivalRouteInfo
import air.ru.samis.pribyvalka63.stopinfo.entities.arrival.ShortArrivalInfo

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ArrivalViewTest {
    /**
     * Depth-first, in child order, so the list matches the on-screen order; a hidden subtree is
     * skipped whole, so times under a collapsed part are not counted.
     */
    private fun times(v: View): List<ArrivalTimeView> = when {
        v.visibility != View.VISIBLE -> listOf()
        v is ArrivalTimeView -> listOf(v)
        v is ViewGroup -> (0 until v.childCount).flatMap { times(v.getChildAt(it)) }
        else -> listOf()
    }

    /** The colour the time's background is drawn in (its top edge, away from the digits). */
    private fun colour(v: View): Int {
        // The view must already be laid out: a zero width or height makes Bitmap.createBitmap
        // throw.
        val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bitmap))
        return bitmap.getPixel(v.width / 2, 1)
    }

    @Test
    fun forecastsAreColouredByQualityAndTheRestExpand() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        fun forecast(quality: Int, seconds: Int) = ShortArrivalInfo().apply {
            this.quality = quality; timeInSeconds = seconds; time = seconds / 60; hullNo = 1000 + quality; stateNumber = "ВА $quality"
        }
        val route = ArrivalRouteInfo().apply {
            KR_ID = 201; typeID = TransType.MUN_BUS_INDEX; number = "2"; direction = "ул. Вилоновская"
            // on schedule: (100 s + 30 s late) / 60 = 2 min
            times.addAll(listOf(forecast(0, 60), forecast(1, 100).apply { delay = 30 }, forecast(2, 150), forecast(3, 190), forecast(4, 250)))
        }
        // With 2 passed, exactly two forecasts show before the caption is clicked, as the first
        // assertion checks.
        val view = ArrivalView(activity, 2)
        activity.setContentView(view)
        view.setArrivalInfo(route, 0)
        // Runs the work the view posted while taking the data, so the reads below see the laid-out
        // result.
        Robolectric.flushForegroundThreadScheduler()
        assertEquals(listOf("1", "2"), times(view).map { it.text.toString() })
        val more = (0 until view.childCount).map { view.getChildAt(it) }.first { it is TextView && it.text.startsWith("Ещё") } as TextView
        // The three hidden forecasts are 150/60 = 2, 190/60 = 3 and 250/60 = 4 minutes, so the
        // caption counts 3 and names the largest, 4.
        assertEquals("Ещё 3 в ближайшие 4 минуты", more.text.toString())
        more.performClick()
        Robolectric.flushForegroundThreadScheduler()
        val shown = times(view)
        // After the click all five show, in forecast order, 1, 2, 2, 3 and 4, with the delayed one
        // counted as 2.
        assertEquals(listOf("1", "2", "2", "3", "4"), shown.map { it.text.toString() })
        // Qualities 0 to 4 in the same order, each with its own colour, read from the drawn pixels
        // rather than the drawable.
        assertEquals(listOf(0xff2e7d32, 0xff1565c0, 0xffef6c00, 0xff757575, 0xffc62828).map { it.toInt() }, shown.map { colour(it) })
    }

    @Test
    fun eachTimeKeepsItsOwnQualityColour() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Two views with qualities 0 and 4 are built one after the other, so a drawable shared
        // between them would leave both in the second colour.
        val (realtime, damaged) = listOf(0, 4).map { quality ->
            ArrivalTimeView(activity).apply { setTime(ShortArrivalInfo().apply { this.quality = quality; time = 3 }) }
        }
        assertEquals(0xff2e7d32.toInt(), (realtime.background as GradientDrawable).color!!.defaultColor)
        assertEquals(0xffc62828.toInt(), (damaged.background as GradientDrawable).color!!.defaultColor)
    }
}
