package air.ru.samis.pribyvalka63.backend.geolocation

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.location.LocationProvider
import android.os.Bundle
import android.os.Looper
import android.util.Log

import androidx.core.content.ContextCompat

import java.util.ArrayList
import java.util.Calendar

class NativeNavigation constructor(private val context: Context) : BaseNavigation() {

    private var firstUpdate = true
    private val locationManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var netStatus = false
    private var GPSStatus = false

    private val nativeCallbacks = ArrayList<android.location.LocationListener>()

    override fun isNavWorking(): Boolean =
        GPSStatus || netStatus

    private var GPSListener : android.location.LocationListener? = null
    private var networkListener : android.location.LocationListener? = null

    init {
        initNavListeners()
    }

    private fun initNavListeners() {
        GPSListener = object : android.location.LocationListener {
            override fun onProviderDisabled(provider: String) {
                // Если геолокация отключена
                // The listener stays registered, so onProviderEnabled tells when GPS is back.
                GPSStatus = false
            }

            override fun onProviderEnabled(provider: String) {
                // Если геолокальция включена
                GPSStatus = if(ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
                    // Если разрешение получено
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            10000L,
                            10f, // Не менее 10 секунд между
                            // обновлениями местоположения
                            this) // Укажем на необходимость оповещать об изменении геолокации
                    true // Сигнализируем о том, что провайдер GPS включён
                } else {
                    // Если разрешение не получено
                    false // Сигнализируем о том, что провайдер GPS неактивен(будет недоступен)
                }
            }

            override fun onLocationChanged(loc: Location) {
                // Если изменена геолокация наблюдателя
                locationChanged = !equalsByCoord(loc, lastBestLoc) || firstUpdate
                firstUpdate = false
                setLastLoc(loc) // Сохраняем последнюю полученую геолокацию
                mLastLocBySensor = loc
                if(isLocationChanged()) notifyLocationChanged(loc)
            }

            override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
                // Функция вызывается, если состояние GPS-решивера изменилось
                GPSStatus = status == LocationProvider.AVAILABLE // Устанавливаем GPS-статус в актуальное
            }
        }

        networkListener = object : android.location.LocationListener {
            override fun onProviderDisabled(provider: String) {
                // Если геолокация отключена
                // The listener stays registered, so onProviderEnabled tells when the network is back.
                netStatus = false
            }

            override fun onProviderEnabled(provider: String) {
                netStatus = if (ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            10000L,
                            10f,// Не менее 10 секунд между
                            // обновлениями местоположения
                            this) // Укажем на необходимость оповещать об изменении геолокации
                    true // Сигнализируем о том, что провайдер Network включён
                } else {
                    false // Сигнализируем о том, что провайдер Network неактивен(будет недоступен)
                }
            }

            override fun onLocationChanged(loc: Location) {
                // Если изменена геолокация наблюдателя
                if(!equalsByCoord(lastBestLoc, loc)) {
                    // Если текущее расстояние между положением, показанным на карте, и положением
                    // наблюдателем не меньше 10 метров
                    if(Math.abs(Calendar.getInstance().timeInMillis - lastUpdate) <= 10000L) return
                    setLastLoc(loc) // Устанавливаем последнее получение геолокации
                    mLastLocBySensor = loc
                    notifyLocationChanged(loc)
                    Log.e("NativeNavigation", "network onLocationChanged: delivery")
                } else {
                    Log.e("NativeNavigation", "network onLocationChanged without delivery")
                }
            }

            override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
                // Функция вызывается, если состояние сетевого провайдера изменилось
                netStatus = status == LocationProvider.AVAILABLE // Устанавливаем Network-статус
                // в актуальное
            }
        }
    }

    override fun navInit(instantDelivery : Boolean): Boolean {
        Log.e("NativeNavigation", "navInit"+if(instantDelivery) " with instant delivery" else "")
        if(freezed) { if(instantDelivery) notifyLocationChanged(lastBestLoc); return true }
        var instDel = instantDelivery
        GPSStatus = (ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED &&
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                locationManager.getProvider(LocationManager.GPS_PROVIDER) != null)
        netStatus = (ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED &&
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) &&
                locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null)
        var networkLocation: Location? = null
        // An unknown provider throws IllegalArgumentException. It is ignored and that candidate
        // stays null. Found fixes go through the bounds filter first.
        if (netStatus) try {
            val nl = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            if(nl != null) {
                networkLocation = filterLoc(nl)
            }
        } catch (ignored : IllegalArgumentException) {}
        var GPSLocation: Location? = null
        try { if (GPSStatus) {
            val gl = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            if(gl != null) {
                GPSLocation = filterLoc(gl)
            }
        }} catch (ignored : IllegalArgumentException) {}

        // A null network fix makes isBetterLocation true, so the GPS fix is taken, possibly null.
        // Both being null leads to the fallback below.
        val currentLoc =
                if(isBetterLocation(GPSLocation, networkLocation)) GPSLocation else networkLocation

        val loc =
                if(currentLoc == null) {
                    val newLoc = Location("gps")
                    newLoc.latitude = 53.212927
                    newLoc.longitude = 50.14754
                    newLoc.accuracy = 1f
                    newLoc.time = System.currentTimeMillis()
                    newLoc
                } else currentLoc

        val dist = GeolocationHelper.getDistBetween(loc, lastBestLoc)
        // The threshold here is 10 m, inclusive. Delivering clears instDel, so listeners get one
        // notification.
        if(dist >= 10.0) {
            // Если расстояние между положением, полученным на последнем шаге, и текущим положением наблюдателя не меньше 10 метров
            setLastLoc(loc)
            mLastLocBySensor = loc
            notifyLocationChanged(lastBestLoc)
            instDel = false
        }
        if(instDel) notifyLocationChanged(lastBestLoc)
        try {
            // navInit registers GPS with a 50 m minimum distance. A later onProviderEnabled
            // re-registers it with 10 m.
            if(GPSStatus && locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
                // Если чтение данных с GPS доступно
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        10000L,
                        50f, // Не менее 10 секунд, 50 метров между обновлениями
                        // местоположения
                        GPSListener!!, // Укажем на необходимость оповещать об изменении геолокации
                        Looper.getMainLooper()) // on the main looper, whichever thread calls navInit
            }
        } catch (e : Exception) {
            GPSStatus = false
            Log.e("GPS", "GPS Error", e)
        }

        try {
            if (netStatus && locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
                // Если чтение данных с Interner'а доступно
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        10000L,
                        10f, // Не менее 10 секунд, 10 метров между
                        // обновлениями местоположения
                        networkListener!!, // Укажем на необходимость оповещать об изменении геолокации
                        Looper.getMainLooper())
            }
        } catch (e : Exception) {
            netStatus = false
            Log.e("Network", "Network nav Error", e)
        }
        // True when at least one provider passed its checks and registration.
        return !(!GPSStatus && !netStatus)
    }

    override fun navTerminate() {
        if(GPSListener != null) {
            if(ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) locationManager.removeUpdates(GPSListener!!)
        }

        if(networkListener != null) {
            if(ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) locationManager.removeUpdates(networkListener!!)
        }

        // Statuses are cleared even when removal was skipped for lack of permission.
        netStatus = false
        GPSStatus = false
    }

    override fun notifyLocationChanged(location: Location) {
        Log.e("NativeNavigation", "notifyLocationChanged")
        super.notifyLocationChanged(location)
        for(listener in nativeCallbacks) listener.onLocationChanged(location)
    }

    companion object {
        /**
         * Example: a fix 12 s newer wins regardless of accuracy, and one 12 s older loses. Within
         * ±10 s, accuracy decides first, then recency.
         */
        private fun isBetterLocation(location: Location?, currentBestLocation: Location?): Boolean {
            if (currentBestLocation == null) {
                // Ещё нет местоположения
                return true
            }

            if (location == null) return false

            // Проверим — значительно ли одно местоположение новее другого

            val timeDelta = location.time - currentBestLocation.time
            val isSignificantlyNewer = timeDelta > 10000L
            val isSignificantlyOlder = timeDelta < -10000L
            val isNewer = timeDelta > 0

            // Если оно значительно новее, то вероятно оно лучше
            if (isSignificantlyNewer) {
                return true
                // Если оно значительно старее, то вероятно, что никакое не лучше
            } else if (isSignificantlyOlder) {
                return false
            }

            // Проверим, насколько сильно хуже у нового местоположения точность
            var accuracyDelta = (location.accuracy - currentBestLocation.accuracy).toInt()
            val isLessAccurate = accuracyDelta > 0
            val isMoreAccurate = accuracyDelta < 0

            // Проверим — одинаковые ли у них источники
            val isFromSameProvider =
                    isSameProvider(location.provider, currentBestLocation.provider)

            // Решим насколько положение лучше предыдущего
            return when {
                isMoreAccurate -> true
                isNewer && !isLessAccurate -> true
                // Reached only when newer and less accurate, so a newer but coarser fix from the
                // same provider still wins.
                isNewer && isFromSameProvider -> true
                else -> false
            }
        }

        private fun isSameProvider(provider1: String?, provider2: String?): Boolean {
            return if (provider1 == null) {
                // Two null providers count as the same.
                provider2 == null
            } else provider1 == provider2
        }

        /**
         * A null argument throws at !!. The catch turns that into false, so a null location never
         * equals anything. Points under 10 m apart count as equal.
         */
        fun equalsByCoord(loc1: Location?, loc2: Location?): Boolean {
            var ret = false
            try {
                val dist = GeolocationHelper.getDistBetween(loc1!!.latitude, loc1.longitude, loc2!!.latitude, loc2.longitude)
                if(dist < 10.0) ret = true
            } catch(ignored: Exception) {}

            return ret
        }
    }
}
