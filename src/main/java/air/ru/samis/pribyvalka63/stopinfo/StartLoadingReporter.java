package air.ru.samis.pribyvalka63.stopinfo;

/**
 * Интерфейс реагирования на запуск загрузки ТС
 */
public interface StartLoadingReporter {

	/**
	 * метод вызывается при начале загрузки
	 */
    void onStartLoading();
}
