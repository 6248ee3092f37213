/*
 * Android service that allows no bound clients, since onBind always returns null.
 */
package air.ru.samis.pribyvalka63.push

import android.app.Service
import android.content.Intent
import android.os.IBinder

class InstanceIdService : Service() {

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    companion object
}
