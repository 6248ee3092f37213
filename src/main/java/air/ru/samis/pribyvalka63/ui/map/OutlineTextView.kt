/*
 * Draws outlined text by running TextView's own drawing twice per frame with different paint
 * styles and colours. setStrokeColor only stores the colour and redraws. The text's own colours
 * are saved from textColors before the stroke pass and put back for the fill pass.
 */
package air.ru.samis.pribyvalka63.ui.map

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.TextView

/**
 * Текст с обводкой: the text is drawn twice, first stroked in the outline colour, then filled in
 * its own colour on top.
 */
class OutlineTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : TextView(context, attrs, defStyle) {

    private var strokeColor = Color.WHITE
    private val strokeWidth = 2 * resources.displayMetrics.density
    /** Set while onDraw swaps the text colour, so the swap does not ask for another draw. */
    private var drawing = false

    fun setStrokeColor(color: Int) {
        strokeColor = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val fill = textColors
        drawing = true
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeWidth = strokeWidth
        // setTextColor would normally invalidate, and the drawing flag stops that from queuing
        // another frame.
        setTextColor(strokeColor)
        super.onDraw(canvas)
        paint.style = Paint.Style.FILL
        // Restores the whole colour state list rather than one colour, so state-dependent colours
        // still apply.
        setTextColor(fill)
        super.onDraw(canvas)
        drawing = false
    }

    override fun invalidate() {
        if (!drawing) super.invalidate()
    }
}
