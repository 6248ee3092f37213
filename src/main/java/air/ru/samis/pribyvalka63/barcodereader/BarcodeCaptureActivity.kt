/*
 * Turns a scanned code into a stop id and opens that stop. Trackers call onBarcodeDetected on the
 * detector's thread, and it posts the value to the UI thread. There, onValue parses the value with
 * stopIdOf. For the first positive id it sets handled, starts LandingActivity and finishes, so
 * values already queued behind it are dropped.
 */
package air.ru.samis.pribyvalka63.barcodereader

import air.ru.samis.pribyvalka63.stopinfo.ui.StopInfoActivity
import air.ru.samis.pribyvalka63.ui.landing.LandingActivity

import android.app.Activity
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout

import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.barcode.Barcode

/**
 * Сканер QR-кода остановки. Each barcode found gets a tracker from [trackerFactory]; the first one
 * whose value is a stop link opens that stop on the landing screen and closes the scanner. Other
 * codes are ignored and scanning goes on.
 */
class BarcodeCaptureActivity : Activity(), BarcodeGraphicTracker.BarcodeUpdateListener {

    /** For the barcode detector's MultiProcessor: one tracker per barcode. */
    val trackerFactory: MultiProcessor.Factory<Barcode> by lazy { BarcodeTrackerFactory(this) }

    /**
     * Once true it stays true for this instance, and every later value is ignored.
     */
    @Volatile
    private var handled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No camera preview here: a plain screen while the detector runs.
        setContentView(FrameLayout(this).apply { setBackgroundColor(Color.BLACK) })
    }

    override fun onBarcodeDetected(value: String) {
        runOnUiThread { onValue(value) }
    }

    private fun onValue(value: String) {
        // Drops values that arrive after a stop was opened or while the activity is already
        // closing.
        if (handled || isFinishing) return
        val ksId = stopIdOf(value)
        // Zero and negative ids, including the -1 from stopIdOf, count as "no stop", and scanning
        // continues.
        if (ksId <= 0) {
            Log.d("BarcodeCapture", "not a stop code: $value")
            return
        }
        handled = true
        LandingActivity.startMe(this, ksId)
        finish()
    }

    companion object {
        /** The stop id of a stop link as the app reads links, or -1. */
        fun stopIdOf(value: String): Int = try {
            // Spaces or a trailing newline around the scanned text are trimmed before parsing. A
            // NumberFormatException while reading the id gives -1 instead of ending the activity.
            StopInfoActivity.tryGetStopId(Uri.parse(value.trim()))
        } catch (e: NumberFormatException) {
            -1
        }
    }
}
