package air.ru.samis.pribyvalka63.backend.geolocation;

/**
 * Интерфейс слушателя событий изменения местоположения
 */
public interface GeoCoordsUpdateListener {
}
