package air.ru.samis.pribyvalka63.ui.fonts;

import air.ru.samis.pribyvalka63.TransArrival63App;

import android.content.Context;

/**
 * Организация шрифтов.
 * Класс отвечает за управление шрифтами, а именно загрузку и применение к текстовым полям.
 */
public class OpenSansFont extends Font {
    /**
     * Every constructor call replaces this, so the last OpenSansFont built is the one getInstance
     * returns.
     */
    private static OpenSansFont instance;

    public OpenSansFont(Context context) {
        super(context, "OpenSans");

        instance = this;
    }

    public static OpenSansFont getInstance() {
        // Created lazily with the application context.
        if (instance == null) {
            instance = new OpenSansFont(TransArrival63App.getAppContext());
        }
        return instance;
    }
}
