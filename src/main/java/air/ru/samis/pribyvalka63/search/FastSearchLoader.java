/*
 * Background loader for the search screen's suggestion list. It searches remote addresses (when
 * enabled) plus local stops, routes, monuments and toponyms for the request title. All hits go
 * into one list of SearchResult in that order. It returns the list together with the searched
 * term.
 */
package air.ru.samis.pribyvalka63.search;

import air.ru.samis.pribyvalka63.backend.db.DataBase;
import air.ru.samis.pribyvalka63.backend.tosapi.PublicAPI;
import air.ru.samis.pribyvalka63.routeinfo.entities.Route;
import air.ru.samis.pribyvalka63.search.ui.SearchActivity;
import air.ru.samis.pribyvalka63.stopinfo.entities.Stop;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.quinny898.library.persistentsearch.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class FastSearchLoader extends AsyncTaskLoader<SearchActivity.LoadingResult> {

	private SearchResult mRequest;
	/**
	 * False skips the remote address lookup, so results come only from the local database.
	 */
	private boolean mSearchAddress;


	public FastSearchLoader(Context context, SearchResult request, boolean searchAddress) {
        super(context);
        mRequest = request;
		mSearchAddress = searchAddress;
    }

	@Override
	public SearchActivity.LoadingResult loadInBackground() {
        SearchActivity.LoadingResult result = new SearchActivity.LoadingResult();
        List<SearchResult> results = new ArrayList<SearchResult>();
		
		// A null request or empty title skips every search, giving an empty list; term is null
		// only when the request itself is null.
		if(mRequest != null && !mRequest.getTitle().isEmpty()) {

			// Rewrites the caller's request object in place, so the term returned below is the
			// rewritten title, not the typed one.
			mRequest.setTitle(mRequest.getTitle().replaceAll("'", "\""));

			if (mSearchAddress && mRequest.getType() != SearchResult.ResultType.MONUMENT) {
				List<Building> buildings;
				try {
					buildings = PublicAPI.INSTANCE.searchByAddress(mRequest.getTitle());
				} catch (Exception e) {
					e.printStackTrace();
					buildings = null;
				}
				if (buildings != null) {
					int counter = 0; //Ограничим кол-во результатов
					for (Building b : buildings) {
						results.add(new SearchResult(b));
						counter++;
						// The break fires once counter reaches 101, so at most 101 buildings are
						// added; the stop loop below caps the same way.
						if (counter > 100) break;
					}
				}
			}
			DataBase db = DataBase.Companion.getInstance();
			int counter = 0;  //Ограничим кол-во результатов
			Stop[] stops = db.searchStopsByName(mRequest.getTitle());
			for (Stop stop : stops) {
				results.add(new SearchResult(stop));
				counter++;
				if (counter > 100) break;
			}
			Route[] routes = db.searchRouteByNumber(mRequest.getTitle());
			List<String> RoutesToExclude = new ArrayList<String>();
			for (Route route : routes) {
				// Keeps only the first route for each key made from transportTypeID plus
				// affiliationID followed by the route number; later routes with an equal key are
				// dropped.
				if (!RoutesToExclude.contains(String.valueOf(route.transportTypeID + route.affiliationID) + route.getNumber())) {
					results.add(new SearchResult(route));
					RoutesToExclude.add(String.valueOf(route.transportTypeID + route.affiliationID) + route.getNumber());
				}
			}
			// Monuments and toponyms are added without a count limit.
			List<Monument> monuments = db.searchMonuments(mRequest.getTitle());
			for (Monument monument : monuments) {
				results.add(new SearchResult(monument));
			}
			List<Toponym> toponyms = db.searchToponyms(mRequest.getTitle());
			for (Toponym toponym : toponyms) {
				results.add(new SearchResult(toponym));
			}
		}
        result.list = results;
		result.term = mRequest != null ? mRequest.getTitle() : null;
        return result;
	}
}
