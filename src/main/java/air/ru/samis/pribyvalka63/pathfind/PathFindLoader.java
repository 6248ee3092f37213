/*
 * Builds PathFindData off the main thread as an AsyncTaskLoader. It looks up the nearest address
 * for each endpoint that is not null. It requests the shortest path only when both endpoints are
 * present. It then turns each Action into ActionData and logs how long both phases took.
 */
package air.ru.samis.pribyvalka63.pathfind;

import air.ru.samis.Pribyvalka63.R;
import air.ru.samis.pribyvalka63.TransArrival63App;
import air.ru.samis.pribyvalka63.backend.db.DataBase;
import air.ru.samis.pribyvalka63.backend.tosapi.PublicAPI;
import air.ru.samis.pribyvalka63.pathfind.entities.Action;
import air.ru.samis.pribyvalka63.pathfind.entities.Path;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PathFindLoader extends AsyncTaskLoader<PathFindData> {

   private LatLng mFromLatLng;
   private LatLng mToLatLng;

   public PathFindLoader(Context context, LatLng from, LatLng to) {
      super(context);
      mFromLatLng = from;
      mToLatLng = to;
   }

   @Override
   public PathFindData loadInBackground() {
      // Starting from minus nanoTime and later adding nanoTime leaves the elapsed nanoseconds.
      // Dividing by 1,000,000 gives milliseconds, so 2,500,000 ns logs 2.5.
      long pathNanos = -System.nanoTime();
      long restNanos;

      // The empty default Path has size 0, so a failed or skipped request gives zero actions
      // instead of a null path.
      Path path = new Path();

      PathFindData data = new PathFindData();


      // An IOException or JSONException is only printed. Fields set before the failure are kept,
      // so fromAddress can be filled while toAddress stays null.
      try {
         if (mFromLatLng != null){
            data.fromAddress = PublicAPI.INSTANCE.getNearestAddress(mFromLatLng.latitude, mFromLatLng.longitude, TransArrival63App.getAppContext().getResources().getString(R.string.lang));
         }
         if (mToLatLng != null){
            data.toAddress = PublicAPI.INSTANCE.getNearestAddress(mToLatLng.latitude, mToLatLng.longitude, TransArrival63App.getAppContext().getResources().getString(R.string.lang));
            if (mFromLatLng != null) {
               path = PublicAPI.INSTANCE.getShortestPath(mFromLatLng.latitude, mFromLatLng.longitude,
                       mToLatLng.latitude, mToLatLng.longitude);
            }
         }
      } catch (IOException | JSONException e) {
         e.printStackTrace();
      }


      pathNanos = System.nanoTime()+pathNanos;
      Log.e("getShortestPath", String.valueOf((double)pathNanos/1000000));

      restNanos = -System.nanoTime();

      List<PathFindData.ActionData> actionsData = new ArrayList<>();
      for (int i = 0; i < path.size(); i++){
         final Action action = path.get(i);
         PathFindData.ActionData actionData = new PathFindData.ActionData(action);
         // The ActionData constructor resolves no stops for walk legs, so they are filled here.
         // The hasFrom check matters because getFromStop throws for a walk leg whose stop id is 0.
         if (action.getType() == Action.ACTION_TYPE_WALK){
            if (action.hasFrom()) {

               actionData.setFromStop(DataBase.Companion.getInstance().getStop(action.getFromStop()));
            }
            if (action.hasTo()) {
               actionData.setToStop(DataBase.Companion.getInstance().getStop(action.getToStop()));

            }
         }
         actionData.geometry = action.geometry;
         actionsData.add(actionData);
      }

      // The endpoints are copied even when the lookups failed, so the caller still gets its input
      // coordinates.
      data.fromLatLng = mFromLatLng;
      data.toLatLng = mToLatLng;
      data.actions = actionsData;

      restNanos = System.nanoTime()+restNanos;
      Log.e("loadInBackground rest", String.valueOf((double)restNanos/1000000));

      return data;
   }



}
