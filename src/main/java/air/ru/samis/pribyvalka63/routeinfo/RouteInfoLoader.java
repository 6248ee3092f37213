/*
 * Fetches the live timing and position of one transport vehicle through PublicAPI on a loader
 * worker thread. The vehicle number travels in a Bundle under the key transId: prepareArgs writes
 * it, and the constructor and setArgs read it into hullNo before loading.
 */
package air.ru.samis.pribyvalka63.routeinfo;

import air.ru.samis.pribyvalka63.backend.callbacks.common.ErrorReporter;
import air.ru.samis.pribyvalka63.backend.tosapi.PublicAPI;
import air.ru.samis.pribyvalka63.stopinfo.entities.arrival.TimingTransport;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.loader.content.AsyncTaskLoader;

import java.io.IOException;

import org.json.JSONException;

public class RouteInfoLoader extends AsyncTaskLoader<TimingTransport> {

    /**
     * Stays 0 when no Bundle ever carried transId.
     */
    private int hullNo;
    private ErrorReporter reporter;

    public RouteInfoLoader(Context context, Bundle args, ErrorReporter reporter) {
        super(context);
        setArgs(args);
        this.reporter = reporter;
    }

    /**
     * Writes into the given Bundle and returns that same object, so the caller must supply a
     * non-null Bundle.
     */
    public static Bundle prepareArgs(Bundle args, int hullNo){
        args.putInt("transId", hullNo);
        return args;
    }

    /**
     * On an IO or JSON failure the load is cancelled, the reporter is told on the main thread, and
     * null is returned.
     */
    @Override
    public TimingTransport loadInBackground() {
        TimingTransport result = null;
        try {
            result = PublicAPI.INSTANCE.getTransportPosition(hullNo);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            cancelLoad();
            // Posted to the main looper so that onError runs on the UI thread rather than on the
            // worker thread.
            new Handler(Looper.getMainLooper()).post(() -> reporter.onError(e));
        }
        return result;
    }

    public void setArgs(Bundle args){
        if(args.containsKey("transId")){
            hullNo = args.getInt("transId");
        }
    }
}
