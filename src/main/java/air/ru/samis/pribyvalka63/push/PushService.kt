/*
 * Receives Firebase Cloud Messaging pushes and turns the "message" field of a data payload into a
 * system notification whose tap opens LandingActivity with the parsed UserMessage. It also stores
 * each refreshed token in CommonUtils.deviceID. onMessageReceived hands the raw string to
 * sendNotification, which parses it, builds the intent, creates the "test" channel and posts the
 * notification. The companion's resubscribe compares the topic in resources with the one kept in
 * default shared preferences under "topic", and moves the subscription when they differ.
 */
package air.ru.samis.pribyvalka63.push

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.backend.CommonUtils
import air.ru.samis.pribyvalka63.backend.parsers.JsonParser
import air.ru.samis.pribyvalka63.messages.entities.UserMessage
import air.ru.samis.pribyvalka63.ui.landing.LandingActivity

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.preference.PreferenceManager

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.text.ParseException

import org.json.JSONException

class PushService : FirebaseMessagingService() {

    /**
     * The title argument is not used, because the shown title is always the app name. A null or
     * unparseable message still posts a notification, with empty text and a null extra.
     */
    private fun sendNotification(title: String, message: String?) {

        val requestCode = 0
        var userMessage: UserMessage? = null
        // JSON or date-format failures are logged and swallowed, which leaves userMessage null.
        try {
            if (message != null) userMessage = JsonParser.parseMessage(message)
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val intent = Intent(this, LandingActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // When parsing failed, LandingActivity receives this extra as null.
        intent.putExtra("message", userMessage)
        // The tap reopens LandingActivity with the parsed message as an extra; FLAG_ONE_SHOT lets
        // this PendingIntent fire only once, FLAG_UPDATE_CURRENT gives a still pending one this
        // message. From Android 12 (targetSdk 31+) a mutability flag is required.
        val pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // This channel id must equal the id of the channel created below.
        val notificationBuilder = NotificationCompat.Builder(this, "test")
                    .setSmallIcon(R.drawable.urgent)
                    .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_launcher_prbvlk))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(if(userMessage != null) userMessage.text else "")
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // From Android 8 a notification on a channel that was never created is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            // Creating a channel whose id already exists does not add a second channel, so this
            // can run on every notification.
            notificationManager.createNotificationChannel(NotificationChannel("test", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))
        // Because the id is fixed at 0, each new push replaces the previous notification instead
        // of stacking beside it.
        notificationManager.notify(0, notificationBuilder.build())
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            val message = remoteMessage.data["message"]
            sendNotification("Новое сообщение",message)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Each refreshed token overwrites CommonUtils.deviceID.
        CommonUtils.deviceID = token
    }

    companion object {

        /**
         * The stored topic is written as soon as both requests are issued, and their Task results
         * are not awaited. So the next call sees the new topic whatever the outcome of the
         * requests.
         */
        fun resubscribe(context: Context) {
            val cfg = context.resources
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val desiredTopic = cfg.getString(R.string.firebaseTopic)
            // When nothing is stored yet, "tosamaraUrgent" is treated as the current subscription,
            // so when the resource topic equals it, nothing happens.
            val currentTopic = prefs.getString("topic", "tosamaraUrgent")

            if (desiredTopic != currentTopic) {

                FirebaseMessaging.getInstance().unsubscribeFromTopic(currentTopic!!)
                FirebaseMessaging.getInstance().subscribeToTopic(desiredTopic)

                val editor = prefs.edit()
                editor.putString("topic", desiredTopic)
                editor.apply()

            }
        }
    }
}
