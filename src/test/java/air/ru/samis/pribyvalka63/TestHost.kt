/*
 * A singleton object shared by every test in the sandbox that plays the host side around the app.
 * freshStart comes first in each test: it clears the server's messages, resets the download
 * counter and resets the app's static singletons by reflection. giveLocation grants permissions
 * and posts a GPS fix, playDownloads fulfils DownloadManager requests by fetching their URLs
 * itself, and importCity chains the two into a first launch. waitUntil, importsDone and the
 * Settled rule poll real threads while idling the paused main looper, because background work runs
 * outside it.
 */
package air.ru.samis.pribyvalka63

import air.ru.samis.pribyvalka63.backend.tosapi.ClassifiersUpdater
import air.ru.samis.pribyvalka63.stubserver.TransitServer
import air.ru.samis.pribyvalka63.ui.landing.LandingActivity

import android.Manifest
import android.app.DownloadManager
import android.content.ContentUris
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Looper
import android.os.SystemClock

import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowView

import java.io.File
import java.net.InetSocketAddress
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.URL
import java.util.concurrent.ThreadPoolExecutor

/**
 * The host's part around the app, for the tests and the start command: the stand-in transit
 * server, the device's location and download service, and a fresh start of the app's singletons
 * (static fields outlive a test in Robolectric's sandbox).
 */
object TestHost {
    /** Samara's centre, inside the city box; the stand-in's stops are around it. */
    const val LAT = 53.212927
    /**
     * Longitude of the default fix, paired with LAT.
     */
    const val LNG = 50.147540

    val server: TransitServer get() = TransitServer.shared()

    val app: TransArrival63App get() = RuntimeEnvironment.getApplication() as TransArrival63App

    /**
     * Id of the next request playDownloads looks up; requests are taken by consecutive ids from
     * here, and it returns to 0 on freshStart.
     */
    private var nextDownload = 0L

    /** How many downloads playDownloads has served since the fresh start. */
    val served: Int get() = nextDownload.toInt()

    /**
     * Class name and static field pairs that freshStart sets to null.
     */
    private val singletons = listOf(
        "air.ru.samis.pribyvalka63.backend.db.DataBase" to "instance",
        "air.ru.samis.pribyvalka63.backend.geolocation.NavFactory" to "instance",
        "air.ru.samis.pribyvalka63.backend.geolocation.GeolocationHelper" to "instance",
        "air.ru.samis.pribyvalka63.backend.tosapi.ClassifiersUpdater" to "instance",
    )

    /**
     * A rule for the test classes under native graphics: the device draws its frames, so the
     * pager's and the panel's scrolling settle. Robolectric keeps the setting for the following
     * tests, so it is taken back after each.
     */
    class DrawnFrames : ExternalResource() {
        // Turned on before each test and off after it, so a class without this rule never inherits
        // real draw traversals.
        override fun before() = ShadowView.setUseRealDrawTraversals(true)
        override fun after() = ShadowView.setUseRealDrawTraversals(false)
    }

    /** Points the app at the server and forgets the last test's singletons. */
    fun freshStart() {
        server.clearMessages()
        nextDownload = 0
        for ((name, field) in singletons) {
            val f = Class.forName(name).getDeclaredField(field)
            f.isAccessible = true
            // A null receiver sets the static field.
            f.set(null, null)
        }
        // the shown (hidden) and opened message ids: made once, from the files of that test's app
        val shown = Class.forName("air.ru.samis.pribyvalka63.messages.ShownMessagesHandler")
        // Gets a new instance from its non-public constructor rather than null.
        shown.getDeclaredField("instance").apply { isAccessible = true }
            .set(null, shown.getDeclaredConstructor().apply { isAccessible = true }.newInstance())
    }

    /** Grants location and puts the device at the point, as its GPS would. */
    fun giveLocation(lat: Double = LAT, lng: Double = LNG) {
        // Both location permissions are granted, so code asking for either finds it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(LocationManager::class.java)
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lng
            accuracy = 5f
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        // The last known fix serves direct reads, and simulateLocation delivers the same fix to
        // registered listeners.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        shadowOf(manager).simulateLocation(location)
        // Runs the listener callbacks posted to the main looper before returning.
        idle()
    }

    /**
     * Plays the device's download service for the requests the app has enqueued since the last
     * call: fetches each, serves the file under the downloads provider's uri, marks it done and
     * broadcasts ACTION_DOWNLOAD_COMPLETE. Returns how many it served.
     */
    fun playDownloads(): Int {
        val shadow = shadowOf(app.getSystemService(DownloadManager::class.java))
        var served = 0
        while (true) {
            // Stops at the first id with no request; with nothing new queued it returns 0.
            val request = shadow.getRequest(nextDownload) ?: return served
            // The id moves on before the fetch, so a request whose fetch throws is not tried
            // again.
            val id = nextDownload++
            val shadowRequest = shadowOf(request)
            val file = File(app.cacheDir, "download-$id")
            // The bytes come from the request's own URL, so under offline the fetch fails as well.
            file.writeBytes(URL(shadowRequest.uri.toString()).readBytes())
            val uri = ContentUris.withAppendedId(Uri.parse("content://downloads/all_downloads"), id)
            // Reads of the downloads provider's uri for this id are answered from the cached file.
            shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
            shadowRequest.totalSize = file.length()
            shadowRequest.bytesSoFar = file.length()
            shadowRequest.status = DownloadManager.STATUS_SUCCESSFUL
            app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
            // Idled after each broadcast, so the app's completion receiver runs before the next
            // download is served.
            idle()
            served++
        }
    }

    /**
     * The app's first start as the launcher makes it (give the location first): LandingActivity,
     * its four downloads played and all four imported (none is left running into the next test).
     * Returns the running activity.
     */
    fun importCity(): LandingActivity {
        val activity = Robolectric.buildActivity(LandingActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        // served counts from freshStart, so the wait ends once four downloads have been served in
        // total, however many calls that takes.
        waitUntil("four downloads") { playDownloads(); served >= 4 }
        waitUntil("four imports") { importsDone() }
        return activity
    }

    /**
     * Whether the imports of the downloads played so far have ended: each runs on a thread of its
     * own, started as its download's broadcast is handled. (Their toasts tell it less surely:
     * Robolectric may drop one of two shown at once.)
     */
    fun importsDone() = !runsBlockOf(ClassifiersUpdater::class.java.name + "$")

    /**
     * Whether a live thread holds a block of a class whose name starts with the prefix: such a
     * thread counts from its start, not only once the block's frame is on its stack.
     */
    private fun runsBlockOf(prefix: String) = Thread.getAllStackTraces().keys.any { thread ->
        thread.javaClass.declaredFields.any { field ->
            field.trySetAccessible() && field.get(thread)?.javaClass?.name?.startsWith(prefix) == true
        }
    }

    /**
     * A rule for the test classes that run the app: at each test's end it waits until the app's
     * background work has ended and its results have run on the main looper. A result that came
     * later would run as Robolectric starts the next test, before that test's application is there.
     */
    class Settled : ExternalResource() {
        /**
         * Idling can let results start new background work, so the check is repeated after the
         * idle, and the wait ends only when both checks pass.
         */
        override fun after() = waitUntil("the app's background work") { backgroundDone() && run { idle(); backgroundDone() } }
    }

    /**
     * Whether the app's background work has ended: the tasks of AsyncTask's pool, which the
     * loaders share, and the threads the app starts itself (the imports, the maps' vehicle fetches).
     */
    private fun backgroundDone(): Boolean {
        val pool = AsyncTask.THREAD_POOL_EXECUTOR as ThreadPoolExecutor
        // Active and queued pool tasks both count, and so does any live thread running a block of
        // an app class.
        return pool.activeCount == 0 && pool.queue.isEmpty() && !runsBlockOf("air.ru.samis.pribyvalka63.")
    }

    /** Runs the block with the server out of reach: every connection goes to a closed port. */
    fun <T> offline(block: () -> T): T {
        // Binds a free port and closes it at once, so nothing listens on that port.
        val closed = ServerSocket(0).use { it.localPort }
        val network = ProxySelector.getDefault()
        // Every URL connection is sent through a proxy at the closed port and fails to connect.
        ProxySelector.setDefault(ProxySelector.of(InetSocketAddress("127.0.0.1", closed)))
        try {
            return block()
        } finally {
            // Restored even when the block throws.
            ProxySelector.setDefault(network)
        }
    }

    /**
     * Runs whatever is due on the paused main looper without moving its clock.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Runs the main looper until the condition holds (background work runs on real threads). With
     * idling false the main looper is left alone: what the background work posts to it waits.
     */
    fun waitUntil(what: String, timeoutMs: Long = 15000, idling: Boolean = true, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            if (idling) idle()
            if (condition()) return
            // Checked after the condition, so a condition that holds at the deadline still passes.
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }
}
