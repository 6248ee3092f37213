/*
 * Lists the tab icon drawables in tab order, and the array length sets the page count.
 */
package air.ru.samis.pribyvalka63.ui.landing;

import air.ru.samis.Pribyvalka63.R;

public interface PagesIndexes {
    int[] ids = new int[]{R.drawable.tab_bus_stop, R.drawable.tab_routes,
            R.drawable.tab_path_search, R.drawable.tab_radar};
}
