package air.ru.samis.pribyvalka63.backend.tosapi

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.TransArrival63App
import air.ru.samis.pribyvalka63.backend.db.DataBase
import air.ru.samis.pribyvalka63.backend.geolocation.GeolocationHelper

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.AsyncTask
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.Toast

import java.io.IOException

import kotlin.concurrent.thread

/**
 * ToS classifiers updater. Must be singleton.
 *
 * Can check the last classifiers update time on server
 * and download all that things to application storage.
 */

class ClassifiersUpdater {
    /**
     * -1 until a server time is read. updateClassifiers passes this field to
     * DataBase.updateClassifiers, so calling it before any check passes -1.
     */
    private var lastClassifiersUpdate: Int = -1
    /**
     * Checks if classifiers needs updating.
     * @return instance of [ApiAsync.UpdateRequired]
     * @see ApiAsync.UpdateRequired
     */
    fun checkForUpdates(): ApiAsync.UpdateRequired {
        //if database is empty, then update necessarily
        if (DataBase.getInstance().isNeedUpdate)
            return ApiAsync.UpdateRequired.necessarily

        // Missing LAST_UPDATE_KEY reads as -1, so "now - (-1)" is far above the one-hour interval
        // and the server is always asked. "now" is in seconds, so the stored value must be too.
        val sPref = PreferenceManager.getDefaultSharedPreferences(TransArrival63App.appContext)
        // -1 means never updated and -2 means first start. The -1 test comes before the hourly
        // test, so it forces an update whatever the interval; -2 is only reported once the hour
        // has passed.
        val dbUpdateTime = DataBase.getInstance().getLastUpdateTime()
        //if database is no updated at least one time
        if (dbUpdateTime == -1) {
            return ApiAsync.UpdateRequired.necessarily
        }
        //we must check classifiers update every hour
        val now = System.currentTimeMillis() / 1000.0
        //if the last check was more than an hour ago
        if (now - sPref.getLong(LAST_UPDATE_KEY, -1) > UPDATE_CLASSIFIERS_INTERVAL) {
            //if it never updated (so-called 'first start')
            if (dbUpdateTime == -2) {
                // firstLaunch is reported without contacting the server.
                return ApiAsync.UpdateRequired.firstLaunch
            }
            //check for last classifiers time from server
            try {
                // The server time is kept for the later DataBase.updateClassifiers call and
                // compared with the database time; both must use the same unit.
                lastClassifiersUpdate = PublicAPI.getLastClassifiersTime()
                return if (lastClassifiersUpdate > dbUpdateTime)
                    ApiAsync.UpdateRequired.required
                else
                    ApiAsync.UpdateRequired.notRequired
            } catch (ex: IOException) {
                ex.printStackTrace()
            }

        }
        // Reached inside the hour or after an IOException. No check time is written here, so the
        // next call asks the server again.
        return ApiAsync.UpdateRequired.notRequired
    }

    fun checkForUpdatesAsync() {
        @SuppressLint("StaticFieldLeak")
        val task = object : AsyncTask<Void, Void, ApiAsync.UpdateRequired>() {
            override fun doInBackground(vararg voids: Void): ApiAsync.UpdateRequired {
                // Fetched before checkForUpdates so that lastClassifiersUpdate is set even when
                // checkForUpdates returns early (database empty or never updated). checkForUpdates may
                // fetch it a second time. Offline it stays as it was, and checkForUpdates decides.
                lastClassifiersUpdate = try { PublicAPI.getLastClassifiersTime() } catch (ex: IOException) { ex.printStackTrace(); lastClassifiersUpdate }
                return checkForUpdates()
            }

            // Runs on the main thread. necessarily, firstLaunch and required all start the
            // download.
            override fun onPostExecute(result: ApiAsync.UpdateRequired) {
                //if need to update classifiers
                if (result != ApiAsync.UpdateRequired.notRequired) {
                    val resources = TransArrival63App.appContext.resources
                    //update classifiers
                    updateClassifiers(
                        resources.getString(R.string.app_name),
                        resources.getString(R.string.classifiersLoading)
                    )
                }
            }
        }
        // The thread pool keeps this off the serial AsyncTask queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Download all neccessary stuff from server.
     * @param notificationTitle divice systeam notification title
     * @param notificationDesc device systeam notification description
     */
    fun updateClassifiers(notificationTitle: String, notificationDesc: String) {
        //download classifiers
        updateComponent(RawAPI.CLASSIFIERS_ZIP_URL, notificationTitle, notificationDesc) { uri: Uri, downloadId: Long ->
            DataBase.getInstance().updateClassifiers(uri, lastClassifiersUpdate)
            //delete note if download complete
            val manager = TransArrival63App.appContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // Removing the download drops its entry and notification. It must follow the import,
            // because the import reads the file at uri.
            manager.remove(downloadId)
            // Toast works here because the calling thread prepared a Looper.
            Toast.makeText(TransArrival63App.appContext, "classifiers", Toast.LENGTH_SHORT).show()
            //notify observers that loading of classifiers is finished
            //current location has observers too, lets known them that something was changed
            GeolocationHelper.getInstance().fireLocationChanged()
        }
        //download monuments
        updateComponent(RawAPI.MONUMENTS_JSON_ADDRESS, notificationTitle, notificationDesc, true) { uri: Uri, downloadId: Long ->
            DataBase.getInstance().updateMonuments(uri)
            //delete note if download complete
            val manager = TransArrival63App.appContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            manager.remove(downloadId)
            Toast.makeText(TransArrival63App.appContext, "monuments", Toast.LENGTH_SHORT).show()
        }
        //download toponyms
        updateComponent(RawAPI.TOPONYMS_JSON_ADDRESS, notificationTitle, notificationDesc, true) { uri: Uri, downloadId: Long ->
            DataBase.getInstance().updateToponyms(uri)
            //delete note if download complete
            val manager = TransArrival63App.appContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            manager.remove(downloadId)
            Toast.makeText(TransArrival63App.appContext, "topo", Toast.LENGTH_SHORT).show()
        }
        //download tours
        updateComponent(RawAPI.TOURS_JSON_ADDRESS, notificationTitle, notificationDesc, true) { uri: Uri, downloadId: Long ->
            DataBase.getInstance().updateTours(uri)
            //delete note if download complete
            val manager = TransArrival63App.appContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            manager.remove(downloadId)
            Toast.makeText(TransArrival63App.appContext, "tours", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Each call registers its own receiver, and every receiver gets every completion broadcast
     * until it has handled its own download. The four downloads run in parallel and may finish in
     * any order. With showStatus false the
     * notification shows only while downloading.
     */
    private fun updateComponent(url: String, notificationTitle: String = "", notificationDesc: String = "", showStatus: Boolean = true, callback: ((Uri, Long) -> Unit)? = null) {
        val context = TransArrival63App.appContext
        val downloadToDisk = DownloadManager.Request(Uri.parse(url))
            .setTitle(notificationTitle)
            .setDescription(notificationDesc)
            .setMimeType("application/zip")
            .setNotificationVisibility(
                if (showStatus) DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                else DownloadManager.Request.VISIBILITY_VISIBLE
            )
            .setVisibleInDownloadsUi(showStatus)
        //listen for download finish event
        context.registerReceiver(
            ClassifiersLoadedReceiver(url, callback),
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The receiver is registered before enqueueing so a fast completion is not missed.
        manager.enqueue(downloadToDisk)
    }

    private class ClassifiersLoadedReceiver(private val url: String, val callback: ((Uri, Long) -> Unit)?) : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == action) {
                // A broadcast without an id gives 0, which matches no query row.
                val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
                val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                val query = DownloadManager.Query()
                query.setFilterById(downloadId)
                val c = manager.query(query)
                if (c.moveToFirst()) {
                    val columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS)
                    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                        // Matching the url is what routes a broadcast to this receiver's callback;
                        // the other receivers ignore it.
                        if (url == c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI))) {
                            // Its download is handled: a later download of the url has a receiver of its own.
                            TransArrival63App.appContext.unregisterReceiver(this)
                            //handle the downloaded file in a new thread
                            thread {
                                //start handler
                                Looper.prepare()
                                // The callback runs off the main thread, so the database import
                                // does not block onReceive. The Looper is prepared so callbacks
                                // can show a Toast.
                                if (callback != null) {
                                    val uri = manager.getUriForDownloadedFile(downloadId)
                                    callback.invoke(uri, downloadId)
                                }
                            }
                        }
                    }
                }
                c.close()
            }
        }
    }

    companion object {

        /**
         * In seconds (3600 = one hour), matching "now" in checkForUpdates.
         */
        private const val UPDATE_CLASSIFIERS_INTERVAL = 3600
        val LAST_UPDATE_KEY = "lastUpdate"
        @Volatile private var instance: ClassifiersUpdater? = null
        fun getInstance(): ClassifiersUpdater {
            if (instance == null) {
                synchronized(ClassifiersUpdater::class.java) {
                    if (instance == null)
                        instance = ClassifiersUpdater()
                }
            }
            return instance!!
        }
    }
}
