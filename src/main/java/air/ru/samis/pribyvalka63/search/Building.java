/*
 * Map point for an address search hit: the title is the short address, the description is the full
 * address, and latitude and longitude are read from coords.
 */
package air.ru.samis.pribyvalka63.search;

import air.ru.samis.pribyvalka63.ui.map.markers.Pointable;

public class Building implements Pointable {

	/**
	 * Shared counter behind every instance's id, so ids run 0, 1, 2… in construction order across
	 * all Buildings.
	 */
	private static int LAST_ID = -1;

	public String
			fullAddress,
			shortAddress;

	/**
	 * Stays null after construction; getLatitude and getLongitude index into it, so it must hold
	 * at least two elements before either is called.
	 */
	public double[] coords;
	private int id;

	public Building() {
		id = ++LAST_ID;
		shortAddress = "";
		fullAddress = "";
		coords = null;
	}

	@Override
	public String getDescription() {
		return fullAddress;
	}

	@Override
	public double getLatitude() {
		return coords[0];
	}

	@Override
	public double getLongitude() {
		return coords[1];
	}

	@Override
	public String getTitle() {
		return shortAddress;
	}

}
