/*
 * Launches the app once under Robolectric's native graphics on a 360x640 dp xhdpi screen and
 * leaves a text report and a PNG of the final screen in the build directory. The activity comes
 * from the package manager's launch intent, so it is whatever the manifest marks as launcher. A
 * real-time loop alternates serving queued downloads through TestHost with advancing the paused
 * main looper. After that, a recursive walk collects the visible texts, and the decor view is
 * drawn into a bitmap.
 */
package air.ru.samis.pribyvalka63

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

import java.io.File
import java.time.Duration

/**
 * The start command (README "Start"): the host's part around the app and no more. Starts the
 * stand-in server and points the app at it, grants location and puts the device in Samara,
 * starts the manifest's MAIN/LAUNCHER activity as a launcher would, plays the device's download
 * service while the app runs, then prints the texts on the screen and writes the screenshot
 * (screenshot.png in the build directory). Not named *Test: `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        TestHost.freshStart()
        TestHost.giveLocation()
        val app = TestHost.app
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Loads the class named in the launch intent's component, so the manifest decides which
        // activity starts.
        val activityClass = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()

        // The app runs in real time, the download service answering its requests, until it has
        // run RUN_MS and no download has come for QUIET_MS.
        var end = System.currentTimeMillis() + RUN_MS
        while (System.currentTimeMillis() < end) {
            // Each served download pushes the end to at least QUIET_MS from now: a download at 7.5
            // s keeps the loop running until about 12.5 s.
            if (TestHost.playDownloads() > 0) end = maxOf(end, System.currentTimeMillis() + QUIET_MS)
            // idleFor moves the paused looper's clock 20 ms and runs what falls due; the real
            // sleep gives the app's background threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }

        val root = activity.window.decorView
        val texts = ArrayList<String>()
        collectTexts(root, texts)
        // test-classes/air/ru/samis/pribyvalka63/StartApp.class, in the build directory
        var buildDir = File(StartApp::class.java.getResource("StartApp.class")!!.toURI())
        // From StartApp.class up through pribyvalka63, samis, ru, air and test-classes to the
        // build directory: six parents.
        repeat(6) { buildDir = buildDir.parentFile }
        // Uses the decor view's laid-out size, which setup has measured by now.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(buildDir, "screenshot.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val report = "On the screen of ${activityClass.simpleName} (${TestHost.served} downloads served):\n" +
                texts.joinToString("\n") { "  $it" } + "\nScreenshot: ${png.path}\n"
        File(buildDir, "screen.txt").writeText(report)
        println(report)
    }

    /** The texts of the TextViews that are shown and on the screen, in drawing order. */
    private fun collectTexts(view: View, into: MutableList<String>) {
        // A view that is not shown, or whose rect is clipped entirely off screen, is skipped with
        // all its children.
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
        // Line breaks become spaces, so each text takes one line of the report.
        if (view is TextView && view.text.isNotBlank()) into.add(view.text.toString().replace('\n', ' '))
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), into)
    }

    companion object {
        /**
         * Minimum running time in real milliseconds; QUIET_MS is the quiet gap required after the
         * last download.
         */
        const val RUN_MS = 8000L
        const val QUIET_MS = 5000L
    }
}
