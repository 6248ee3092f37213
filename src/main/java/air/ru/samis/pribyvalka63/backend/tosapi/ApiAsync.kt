/*
 * Runs PublicAPI calls in the background on AsyncTask's thread-pool executor and reports the
 * results to listeners on the main thread. Each entry point builds a new task and hands it its
 * inputs, either as execute arguments or through setters called before executeOnExecutor. Every
 * task catches the checked exceptions of its PublicAPI call and keeps the exception in a field
 * during doInBackground. onPostExecute then uses that field, or a null result, to choose between
 * the success callback and the error callback.
 */
package air.ru.samis.pribyvalka63.backend.tosapi

import air.ru.samis.pribyvalka63.backend.callbacks.AddressUpdateListener
import air.ru.samis.pribyvalka63.messages.callbacks.SendUserMessageListener
import air.ru.samis.pribyvalka63.messages.callbacks.TransportOnMapListener
import air.ru.samis.pribyvalka63.messages.callbacks.UserMessagesListener
import air.ru.samis.pribyvalka63.messages.callbacks.VoteForMessageListener
import air.ru.samis.pribyvalka63.messages.entities.UserMessage
import air.ru.samis.pribyvalka63.stopinfo.entities.Transport

import android.os.AsyncTask
import android.util.Log

import java.io.IOException
import java.text.ParseException

import org.json.JSONException

object ApiAsync {

    fun getNearestAddressAsync(lat: Double, lng: Double, lang: String, listener: AddressUpdateListener) {
        // The coordinates travel as the vararg params and are read back as coords[0] and
        // coords[1].
        NearestAddressLoaderTask(listener, lang).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lat, lng)
    }

    /**
     * Unlike the other entry points, this one returns the running task, so the caller keeps a
     * reference to it.
     */
    fun getSurroundingTransportAsync(lat: Double, lng: Double, listener: TransportOnMapListener):
            TransportDownloader {
        val task = TransportDownloader(listener)
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lat, lng)
        return task
    }

    fun getUserMessagesAsync(listener: UserMessagesListener, lat: Double, lng: Double, deviceID: String,
                             radius: Int) {
        val usrMsgsDl = UserMessagesDownloader()
        usrMsgsDl.setListener(listener)
        // Parameters go in through setters before executeOnExecutor because doInBackground reads
        // them from fields, not from execute arguments.
        usrMsgsDl.setParams(lat, lng, deviceID, radius)
        usrMsgsDl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    fun sendUserMessageAsync(listener: SendUserMessageListener, msg: UserMessage) {
        UserMessageSender(listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msg)
    }

    fun voteForMessageAsync(listener: VoteForMessageListener, id: Int, confirm: Boolean) {
        val vt = VoteTask()
        vt.setListener(listener)
        vt.setParams(id, confirm)
        vt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Notifies its listeners of the start of loading on the main thread before the request.
     * Afterwards it delivers either the transport list or the stored exception. The listener list
     * holds only the listener passed to the constructor.
     */
    class TransportDownloader(listener: TransportOnMapListener) :
            AsyncTask<Double, Void, List<Transport>>() {
        private val listeners: MutableList<TransportOnMapListener> = mutableListOf()

        init {
            this.listeners.add(listener)
        }

        private var exception: Exception? = null
        override fun doInBackground(vararg args: Double?): List<Transport>? {
            try {
                Log.e("AddMessageMapFragment", "loading transport")
                val start = System.nanoTime()
                val result = PublicAPI.getSurroundingTransports(args[0]!!, args[1]!!, 600, 100)
                // The elapsed time is logged in milliseconds: the nanoTime difference divided by
                // 1,000,000. For example, 250,000,000 ns logs 250.0.
                val end = System.nanoTime()
                Log.e("AddMessageMapFragment", "loading transport time ${(end - start) / 1000000.0}")
                return result
            } catch (e: IOException) {
                e.printStackTrace()
                exception = e
            } catch (e: JSONException) {
                e.printStackTrace()
                exception = e
            }
            // Reached only after a caught IOException or JSONException. onPostExecute turns this
            // null into onError(exception).
            return null
        }

        override fun onPreExecute() {
            super.onPreExecute()
            for (listener in listeners)
                listener.onStartLoading()
        }

        override fun onPostExecute(result: List<Transport>?) {
            super.onPostExecute(result)
            if (result == null) {
                for (listener in listeners)
                    listener.onError(exception)
            } else {
                for (listener in listeners)
                    listener.onTransportLoaded(result)
            }
        }
    }

    enum class UpdateRequired {
        required,
        notRequired,
        firstLaunch,
        necessarily
    }

    /**
     * A non-null address goes to onAddressUpdate. A null result goes to onError with whatever
     * exception was stored in ex.
     */
    private class NearestAddressLoaderTask(private var listener: AddressUpdateListener?, private val lang: String) :
            AsyncTask<Double, Void, String>() {
        private var ex: Exception? = null
        override fun doInBackground(vararg coords: Double?): String? {
            return try {
                PublicAPI.getNearestAddress(coords[0]!!, coords[1]!!, lang)
            } catch (e: IOException) {
                e.printStackTrace()
                this.ex = e
                null
            } catch (e: JSONException) {
                e.printStackTrace()
                this.ex = e
                null
            }
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            if (result != null)
                listener!!.onAddressUpdate(result)
            else
                listener!!.onError(ex)
        }
    }

    class UserMessagesDownloader : AsyncTask<Void, Void, Void>() {
        private var listener: UserMessagesListener? = null
        private var lat = 0.0
        private var lng = 0.0
        private var deviceID: String? = null
        private var radius = 0
        private var result: List<UserMessage>? = null
        private var exception: Exception? = null

        /**
         * IOException, JSONException and ParseException are stored instead of thrown, so the
         * result stays null when any of them occurs.
         */
        override fun doInBackground(vararg voids: Void): Void? {
            try {
                result = PublicAPI.getUserMessages(lat, lng, deviceID!!, radius)
            } catch (e: IOException) {
                e.printStackTrace()
                exception = e
            } catch (e: JSONException) {
                e.printStackTrace()
                exception = e
            } catch (e: ParseException) {
                e.printStackTrace()
                exception = e
            }

            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            // Unlike the other tasks, the branch depends on exception rather than on the result.
            // onUserMessagesReceive therefore gets exactly what getUserMessages returned.
            if (exception != null)
                listener!!.onError(exception!!)
            else
                listener!!.onUserMessagesReceive(result)
        }

        fun setListener(listener: UserMessagesListener) {
            this.listener = listener
        }

        fun setParams(lat: Double, lng: Double, deviceID: String, radius: Int) {
            this.lat = lat
            this.lng = lng
            this.deviceID = deviceID
            this.radius = radius
        }
    }

    /**
     * Posts one message and passes the message returned by PublicAPI.sendUserMessage to
     * onMessagePosted. Only the first vararg element is sent.
     */
    class UserMessageSender(private val listener: SendUserMessageListener) : AsyncTask<UserMessage, Void, UserMessage>() {
        private var exception: Exception? = null
        override fun doInBackground(vararg userMessages: UserMessage?): UserMessage? {
            try {
                return PublicAPI.sendUserMessage(userMessages[0]!!)
            } catch (e: IOException) {
                e.printStackTrace()
                exception = e
            } catch (e: JSONException) {
                e.printStackTrace()
                exception = e
            } catch (e: ParseException) {
                e.printStackTrace()
                exception = e
            }
            return null
        }

        override fun onPostExecute(result: UserMessage?) {
            super.onPostExecute(result)
            // A null result means one of the three caught exceptions happened, and it is passed on
            // to onError.
            if (result == null)
                listener.onError(exception)
            else
                listener.onMessagePosted(result)
        }
    }

    class VoteTask : AsyncTask<Void, Void, Void>() {
        private var listener: VoteForMessageListener? = null
        private var id: Int = 0
        private var confirm: Boolean = false
        private var ex: Exception? = null
        /**
         * Stays false unless voteForMessage returns normally, so it is meaningful only when ex is
         * null.
         */
        private var result: Boolean = false
        override fun doInBackground(vararg params: Void?): Void? {
            try {
                result = PublicAPI.voteForMessage(id, confirm)
            } catch (e: IOException) {
                e.printStackTrace()
                ex = e
            } catch (e: JSONException) {
                e.printStackTrace()
                ex = e
            }
            return null
        }

        fun setParams(id: Int, confirm: Boolean) {
            this.id = id
            this.confirm = confirm
        }

        fun setListener(listener: VoteForMessageListener) {
            this.listener = listener
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            // The error branch is chosen by ex being set, not by the vote result. A false result
            // with no exception still goes to onVoteResult.
            if (ex == null)
                listener!!.onVoteResult(result)
            else
                listener!!.onError(ex)
        }
    }
}
