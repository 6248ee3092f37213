/*
 * Helpers shared by the messages tests. They talk to the test server's JSON API as a second device
 * would, so tests can plant data and check it on the server's side. They also drive the landing
 * screen's tabs and read back what the views show. serverHas and serverMessages both go through
 * api. openTab and frames advance the main looper by simulated time, so animations and posted work
 * run.
 */
package air.ru.samis.pribyvalka63.messages

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.TestHost

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** For the messages tests: other devices at the stand-in server, the landing tabs and the texts shown. */
object MessagesHost {
    /** Another device's message on the server, linked to the point (200 m round it), live for an hour and a half (its time left reads "1 час" whatever the minute). */
    fun serverHas(text: String, lat: Double, lng: Double) {
        // The fixed DEVICEID of other-device is also used by serverMessages, so both calls speak
        // for the same second device.
        api("""{"method":"sendUserMessage","LINKING":[{"LATITUDE":$lat,"LONGITUDE":$lng,"RADIUS":200}],"DEVICEID":"other-device","EXPIRETIME":1.5,"TEXT":"$text"}""")
    }

    /** The live messages the server lists within 5 km of the default location, as another device sees them. */
    fun serverMessages(): JSONArray = JSONObject(api(
        """{"method":"getUserMessages","LATITUDE":${TestHost.LAT},"LONGITUDE":${TestHost.LNG},"RADIUS":5000,"DEVICEID":"other-device"}"""
    )).getJSONArray("messages")

    private fun api(json: String): String {
        // Both helpers post to the api/v2/json path under the server's tosUrl. The method field
        // inside the JSON selects the operation.
        val c = URL(TestHost.server.tosUrl() + "api/v2/json").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        // The JSON is sent as the message form parameter, written as is without URL encoding,
        // followed by os=Android. Reading inputStream waits for the reply. For an HTTP error
        // status it throws, which fails the test.
        c.outputStream.use { it.write("message=$json&os=Android".toByteArray()) }
        return c.inputStream.use { String(it.readBytes()) }
    }

    /** Taps the landing tab and lets the pager settle (needs TestHost.DrawnFrames). */
    fun openTab(activity: Activity, index: Int) {
        (activity.findViewById<ViewGroup>(R.id.tabs_layout).getChildAt(0) as ViewGroup).getChildAt(index).performClick()
        frames()
    }

    /** Lets the frames of the next second run. */
    fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))

    /** The texts shown in the view, in layout order. */
    fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        // A view that is INVISIBLE or GONE is skipped along with its whole subtree. Empty texts
        // are dropped. The depth-first walk appends children in index order into the one shared
        // out list.
        if (v.visibility != View.VISIBLE) return out
        if (v is TextView && v.text.isNotEmpty()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }
}
