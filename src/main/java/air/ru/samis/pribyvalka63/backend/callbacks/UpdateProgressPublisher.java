/*
 * Callback for an update's progress (a value out of a maximum), its completion, its error and the
 * end of loading.
 */
package air.ru.samis.pribyvalka63.backend.callbacks;

public interface UpdateProgressPublisher {
    void publishUpdateProgress(int percentage, int max);
    void onUpdateDone();
    void onUpdateError(Exception ex);
    void onLoadingDone();
}
