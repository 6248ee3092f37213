/*
 * Keeps one polling loop that fetches first-arrival information for a single stop through
 * PublicAPI.getFirstArrivalToStop. It passes each result to every subscribed ArrivalInfoListener.
 * ArrivalLoadRunnable cancels the previous ArrivalInfoLoader and starts a fresh one on each run.
 * Its internal listener reposts the runnable on the Handler 60,000 ms after each delivered result.
 * Callers subscribe with a stop ID, then call startArrivalInfoUpdate. The loop stops when the last
 * listener is removed, or when a result arrives and no listeners remain.
 */
package air.ru.samis.pribyvalka63.backend.tosapi

import air.ru.samis.pribyvalka63.stopinfo.ArrivalInfoListener
import air.ru.samis.pribyvalka63.stopinfo.entities.arrival.ArrivalStopInfo

import android.os.AsyncTask
import android.os.Handler

import java.io.IOException
import java.text.ParseException

import org.json.JSONException

/**
 * The private constructor means the only instance comes from the companion's instance property.
 */
internal class ArrivalApiAsyncCtrl private constructor() {

    /**
     * Holds the most recently started loader so that cancelArrivalLoading can stop it. The initial
     * instance is never executed.
     */
    private var arrivalInfoLoader = ArrivalInfoLoader()
    private val arrivalLoadRunnable = ArrivalLoadRunnable()

    private fun cancelArrivalLoading() {
        this.arrivalInfoLoader.cancel(true)
    }

    private class ArrivalInfoLoader : AsyncTask<Int, Void, Void>() {
        private var callback: ArrivalInfoListener? = null
        private var list: ArrivalStopInfo? = null
        private var ex: Exception? = null

        override fun onPreExecute() {
            super.onPreExecute()
            if (callback != null)
                callback!!.onStartLoading()
        }

        override fun doInBackground(vararg id: Int?): Void? {
            // Without a callback, the network call is skipped and nothing is loaded.
            if (callback != null) {
                try {
                    list = PublicAPI.getFirstArrivalToStop(id[0]!!)
                } catch (e: IOException) {
                    e.printStackTrace()
                    this.ex = e
                } catch (e: ParseException) {
                    e.printStackTrace()
                    this.ex = e
                } catch (e: JSONException) {
                    e.printStackTrace()
                    this.ex = e
                }

            }
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            // Results from a cancelled loader are dropped. On an exception, list stays null and ex
            // carries the error.
            if (!isCancelled()) {
                if (callback != null)
                    callback!!.onArrivalInfoReceived(list, ex)
            }
        }

        /**
         * Returns this so that creation and setup chain into one expression in
         * getArrivalInfoAsync.
         */
        fun setCallback(callback: ArrivalInfoListener): ArrivalInfoLoader {
            this.callback = callback
            return this
        }
    }

    private fun getArrivalInfoAsync(ID: Int, listener: ArrivalInfoListener) {
        // An AsyncTask runs only once, so every load creates a new loader after cancelling the one
        // in flight.
        cancelArrivalLoading()
        this.arrivalInfoLoader = ArrivalInfoLoader().setCallback(listener)
        this.arrivalInfoLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ID)
    }

    /**
     * Drops any pending scheduled run and the current load, then calls run() directly, so the new
     * request starts at once from the caller's thread.
     */
    fun forceArrivalUpdate() {
        arrivalLoadRunnable.cancelUpdate()
        arrivalLoadRunnable.run()
    }

    fun startArrivalInfoUpdate() {
        arrivalLoadRunnable.run()
    }

    fun stopArrivalInfoUpdate() {
        arrivalLoadRunnable.cancelUpdate()
    }

    /**
     * Pending work is cancelled, and the loop is not restarted here; a later start or force call
     * begins loading. The stop ID is shared by all listeners, so the last subscribe decides which
     * stop is loaded.
     */
    fun subscribeStopArrivalInfoListener(listener: ArrivalInfoListener, ksID: Int) {
        arrivalLoadRunnable.cancelUpdate()
        arrivalLoadRunnable.addArrivalInfoListener(listener)
        arrivalLoadRunnable.setID(ksID)
    }

    fun unsubscribeArrivalInfoListener(listener: ArrivalInfoListener) {
        arrivalLoadRunnable.removeArrivalInfoListener(listener)
    }

    inner class ArrivalLoadRunnable : Runnable {
        /**
         * A HashSet, so subscribing the same listener twice keeps a single entry.
         */
        internal val arrivalInfoListeners: MutableSet<ArrivalInfoListener> = HashSet()
        /**
         * The no-argument Handler binds to the Looper of the thread that constructs this runnable,
         * and delayed runs are posted there.
         */
        internal val handler = Handler()
        private var KS_ID: Int = 0

        private val arrivalInfoListener = object : ArrivalInfoListener {

            override fun onStartLoading() {
                for (listener in arrivalInfoListeners)
                    listener.onStartLoading()
            }

            // forwards the result to all subscribers and schedules the next update
            override fun onArrivalInfoReceived(list: ArrivalStopInfo?, exception: Exception?) {
                if (arrivalInfoListeners.size > 0) {
                    for (listener in arrivalInfoListeners)
                        listener.onArrivalInfoReceived(list, exception)
                    // The next load is scheduled after errors too, since the exception is only
                    // forwarded.
                    handler.postDelayed(this@ArrivalLoadRunnable, UPDATE_ARRIVAL_INTERVAL.toLong())
                }
            }
        }

        fun addArrivalInfoListener(listener: ArrivalInfoListener) {
            arrivalInfoListeners.add(listener)
        }

        fun cancelUpdate() {
            handler.removeCallbacks(this)
            this@ArrivalApiAsyncCtrl.cancelArrivalLoading()
        }

        fun removeArrivalInfoListener(listener: ArrivalInfoListener) {
            arrivalInfoListeners.remove(listener)
            // Removing the last subscriber cancels both the scheduled run and any load in flight.
            if (arrivalInfoListeners.size == 0)
                cancelUpdate()
        }

        override fun run() {
            this@ArrivalApiAsyncCtrl.getArrivalInfoAsync(KS_ID, arrivalInfoListener)
        }

        fun setID(ksID: Int) {
            this.KS_ID = ksID
        }
    }

    companion object {
        /**
         * The polling delay in milliseconds, 60,000 ms being one minute.
         */
        val UPDATE_ARRIVAL_INTERVAL = 60000

        private var ctrlInstance: ArrivalApiAsyncCtrl? = null

        val instance: ArrivalApiAsyncCtrl
            get() {
                // The controller is created on first access and shared afterwards.
                if (ctrlInstance == null)
                    ctrlInstance = ArrivalApiAsyncCtrl()
                return ctrlInstance!!
            }
    }
}
