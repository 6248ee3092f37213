/*
 * Supplies positions from the Google Play services fused location provider, using BaseNavigation's
 * stored fix and subscribers. The constructor starts an asynchronous client connection. navInit
 * records that updates were requested, so if the client is not yet connected, onConnected repeats
 * navInit(true) later. Once connected, navInit seeds the stored fix from the provider's last
 * location and registers this object for periodic updates. Those updates arrive in
 * onLocationChanged, where a 50 m distance filter and a 15 s time gap decide whether subscribers
 * are notified. navTerminate clears the request flag and unregisters.
 */
package air.ru.samis.pribyvalka63.backend.geolocation

import air.ru.samis.pribyvalka63.TransArrival63App

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.util.Log

import androidx.core.content.ContextCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationListener

import java.util.ArrayList
import java.util.Calendar

class GmsNavigation(context: Context) : BaseNavigation(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {

    /**
     * Created and connecting from the constructor on; isConnected stays false until onConnected,
     * so before then navInit skips reading the last location.
     */
    private lateinit var client: GoogleApiClient
    private lateinit var locationRequest: LocationRequest
    private var requestedInit = false
    private val locationManager: LocationManager

    private val nativeCallbacks = ArrayList<LocationListener>()

    private var isNavWorking = false
    override fun isNavWorking() = isNavWorking

    init {
        buildGoogleApiClient(context)
        createLocationRequest()
        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    @Synchronized protected fun buildGoogleApiClient(context: Context?) {
        client = GoogleApiClient.Builder(context!!).
                addConnectionCallbacks(this).
                addOnConnectionFailedListener(this).
                addApi(LocationServices.API).
                build()
        client.connect()
    }

    protected fun createLocationRequest() {
        locationRequest = LocationRequest.create()
        locationRequest.interval = 30000 // Интервал запросов, в милисекундах
        locationRequest.fastestInterval = 15000 // Наименьший интервал между обновлениями, в милисекундах
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY// Тип запроса
        // Устанавливаем минимальное смещение местоположения для обновления, в метрах
        locationRequest.setSmallestDisplacement(50f)
    }

    override fun navInit(instantDelivery: Boolean): Boolean {
        if(freezed) {
            if(instantDelivery) notifyLocationChanged(lastBestLoc)
            return true
        }
        requestedInit = true
        var instDel = instantDelivery
        if (client.isConnected) {
            // Если клиент подключён
            var currentLocation = LocationServices.FusedLocationApi.getLastLocation(client)
            // When the provider has no last location, a fixed fallback fix with accuracy 1 and the
            // current time is used instead, so the distance check below still runs.
            if(currentLocation === null) {
                currentLocation = Location("gps")
                currentLocation.latitude = 53.212927
                currentLocation.longitude = 50.14754
                currentLocation.accuracy = 1f
                currentLocation.time = System.currentTimeMillis()
            }

            val dist = GeolocationHelper.getDistBetween(lastBestLoc, currentLocation)
            // Example: a provider fix 80 m from lastBestLoc is stored and delivered here, and
            // instDel is cleared so the same fix is not delivered twice. At 30 m nothing is
            // stored, and only an instant delivery, if one was asked for, sends the old
            // lastBestLoc.
            if(dist > 50.0) {
                // Если расстояние между положением, полученным на последнем шаге, и текущим положением наблюдателя больше, чем 50 метров
                setLastLoc(currentLocation)
                mLastLocBySensor = currentLocation
                notifyLocationChanged(lastBestLoc)
                instDel = false
            }

            if(instDel) notifyLocationChanged(lastBestLoc)
        }

        // && binds tighter than ||, so this is true when either fine permission with an enabled
        // GPS provider or coarse permission with an enabled network provider is present. It is
        // true even while the client is unconnected, and in that case startLocationUpdates
        // requests nothing.
        if(ContextCompat.checkSelfPermission(TransArrival63App.appContext, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                locationManager.getProvider(LocationManager.GPS_PROVIDER) != null ||
                ContextCompat.checkSelfPermission(TransArrival63App.appContext, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) &&
                locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
            // Если разрешение на опредление геолокации получено
            // Если хотя бы один из серсисов геолокации включён
            isNavWorking = true // Указываем, что система определения геолокации начала работать
            startLocationUpdates() // Начинаем получать обновления геолокации
        } else {
            isNavWorking = false
        }

        return isNavWorking
    }

    override fun navTerminate() {
        requestedInit = false
        stopLocationUpdates()
    }

    /**
     * Base subscribers are told first, then each entry of nativeCallbacks.
     */
    override fun notifyLocationChanged(location: Location) {
        Log.e("GmsNavigation", "notifyLocationChanged")
        super.notifyLocationChanged(location)
        for(listener in nativeCallbacks) listener.onLocationChanged(location)
    }

    override fun onConnected(connectionHint: Bundle?) {
        // Finishes a navInit that ran before the connection was up; navTerminate clears
        // requestedInit, so a connection made after termination starts nothing.
        if(requestedInit) navInit(true)
    }

    override fun onConnectionSuspended(i: Int) {
        // Функция вызывается, если подключение приостановленно
    }

    override fun onConnectionFailed(result: ConnectionResult) {
        // Функция вызывается, если произошла ошибка подключения
        Log.e("GmsNav", "onConnectionFailed " + result.errorCode)
    }

    protected fun startLocationUpdates() {
        // Функция запрашивает обновление геолокации
        if(client.isConnected) {
            // Если клиент подключён
            // Updates come on the main looper, whichever thread asks for them
            if(ContextCompat.checkSelfPermission(TransArrival63App.appContext, ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(TransArrival63App.appContext, ACCESS_COARSE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) LocationServices.FusedLocationApi.requestLocationUpdates(client, locationRequest, this, Looper.getMainLooper()) // Запрашиваем обновление геолокации
        }
    }

    /**
     * Two filters apply: a fix under 50 m from lastBestLoc is dropped, and so is one arriving
     * within 15 s of lastUpdate in either direction. Example: with a fix stored at t=100000 ms, a
     * fix 60 m away at t=110000 gives a gap of 10000 ≤ 15000 and is ignored; at t=116000 it is
     * stored and delivered.
     */
    override fun onLocationChanged(location: Location) {
        // Функция вызывается при изменении геолокации
        if(!equalsByCoord(lastBestLoc, location)) {
            // Если текущее расстояние между положением, показанным на карте, и положением
            // наблюдателем не меньше 50 метров
            if(Math.abs(Calendar.getInstance().timeInMillis - lastUpdate) <= 15000L) return

            setLastLoc(location) // Устанавливаем последнее получение геолокации
            mLastLocBySensor = location
            notifyLocationChanged(location) // Оповещаем подписчиков
            Log.e("GmsNavigation", "onLocationChanged: delivery")
        } else {
            Log.e("GmsNavigation", "onLocationChanged without delivery")
        }
    }

    /**
     * isNavWorking first takes the connection state, then drops to false after unregistering, so
     * it ends false in both cases.
     */
    protected fun stopLocationUpdates() {
        // Функция останавливает получение геолокации
        isNavWorking = client.isConnected
        if(isNavWorking) { // Если клиент подключён
            LocationServices.FusedLocationApi.removeLocationUpdates(client, this) // Отписываемся от обновлений
            isNavWorking = false // Указываем, что ситема не работает
        }
    }

    companion object {
        /**
         * True only when the helper reports under 50 m. For example, 49.9 m counts as the same
         * place, while 50 m, or an exception from the helper, counts as different.
         */
        fun equalsByCoord(loc1: Location, loc2: Location): Boolean {
            var ret = false
            try {
                val dist = GeolocationHelper.getDistBetween(loc1.latitude, loc1.longitude, loc2.latitude, loc2.longitude)
                if(dist < 50.0) ret = true
            } catch(unused: Exception) {}
            return ret
        }
    }
}
