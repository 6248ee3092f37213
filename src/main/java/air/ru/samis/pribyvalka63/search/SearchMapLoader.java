/*
 * Background loader for map search. It gathers hits for one request into four typed lists: stops,
 * buildings, monuments and toponyms. The caller can place each list as its own kind of marker. The
 * remote address lookup is skipped when the request is a monument or toponym.
 */
package air.ru.samis.pribyvalka63.search;

import air.ru.samis.pribyvalka63.backend.db.DataBase;
import air.ru.samis.pribyvalka63.backend.tosapi.PublicAPI;
import air.ru.samis.pribyvalka63.stopinfo.entities.Stop;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.quinny898.library.persistentsearch.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SearchMapLoader extends AsyncTaskLoader<SearchMapLoader.SearchData> {

	/**
	 * Must be non-null with a non-null title; loadInBackground reads it without checks.
	 */
	private SearchResult mRequest;

	public SearchMapLoader(Context context, SearchResult request) {
        super(context);

        mRequest = request;
    }

	@Override
	public SearchData loadInBackground() {
        SearchData data = new SearchData();

		// Replaces single quotes with double quotes in the caller's request object itself, before
		// any search uses the title.
		mRequest.setTitle(mRequest.getTitle().replaceAll("'", "\""));

		DataBase db = DataBase.Companion.getInstance();

		int counter = 0;  //Ограничим кол-во результатов
		Stop[] stops = db.searchStopsByName(mRequest.getTitle());
		for (Stop stop : stops) {
			data.stops.add(stop);
			counter++;
			// The break fires once counter reaches 101, so at most 101 stops are kept.
			if (counter > 100) break;
		}

		if(mRequest.getType() != SearchResult.ResultType.MONUMENT && mRequest.getType() != SearchResult.ResultType.TOPONYM) {
			List<Building> buildings;
			try {
				buildings = PublicAPI.INSTANCE.searchByAddress(mRequest.getTitle());
			} catch (Exception e) {
				e.printStackTrace();
				buildings = null;
			}
			if (buildings != null) {
				// Reset so the building cap counts separately from the stop cap.
				counter = 0; //Ограничим кол-во результатов
				for (Building b : buildings) {
					data.buildings.add(b);
					counter++;
					if (counter > 100) break;
				}
			}
		}

		// Monuments and toponyms are copied in full, with no cap.
		List<Monument> monuments = db.searchMonuments(mRequest.getTitle());
		data.monuments.addAll(monuments);

		List<Toponym> toponyms = db.searchToponyms(mRequest.getTitle());
		data.toponyms.addAll(toponyms);

		return data;
	}


	/**
	 * Lists are final and start empty, so a category with no hits comes back as an empty list,
	 * never null.
	 */
	public static class SearchData {
		public final List<Building> buildings = new ArrayList<Building>();
		public final List<Stop> stops = new ArrayList<Stop>();
		public final List<Monument> monuments = new ArrayList<Monument>();
		public final List<Toponym> toponyms = new ArrayList<Toponym>();
	}

}
