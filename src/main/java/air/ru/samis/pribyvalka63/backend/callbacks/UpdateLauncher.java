/*
 * Single-method callback that receives an ApiAsync.UpdateRequired mode.
 */
package air.ru.samis.pribyvalka63.backend.callbacks;

import air.ru.samis.pribyvalka63.backend.tosapi.ApiAsync;

public interface UpdateLauncher {
    void launchUpdateIfRequired(ApiAsync.UpdateRequired update_mode);
}
