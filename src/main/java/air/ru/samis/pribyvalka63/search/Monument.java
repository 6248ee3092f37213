/*
 * Point of interest shown in a distance-sorted list of items around the user and on the map.
 * Identity comes from id alone for equals and hashCode. Ordering uses dist against other
 * Monuments. Against UserMessage and Tour it hands comparison to their own compareTo and negates
 * it, so each pair is ordered by one rule. The id, name and description fields written here are
 * inherited from MonumentTranslation.
 */
package air.ru.samis.pribyvalka63.search;

import air.ru.samis.pribyvalka63.messages.entities.UserMessage;
import air.ru.samis.pribyvalka63.messages.ui.ItemAround;

public class Monument extends MonumentTranslation implements ItemAround {

	public double lat;
	public double lng;
	/**
	 * Distance used for sorting; no constructor sets it, so it stays 0 until assigned.
	 */
	public int dist;
	public String url;

	/**
	 * Leaves every field at its default, including a zero id.
	 */
	public Monument() {
	}

	public Monument(int id, double lat, double lng) {
		this.id = id;
		this.lat = lat;
		this.lng = lng;
	}

	public Monument(int id, double lat, double lng, String url) {
		this(id, lat, lng);
		this.url = url;
	}

	public Monument(int id, String name, double lat, double lng) {
		this(id, lat, lng);
		this.name = name;
	}

	public Monument(int id, String name, String description, double lat, double lng) {
		this(id, name, lat, lng);
		this.description = description;
	}

	public Monument(int id, String name, String description, double lat, double lng, String url) {
		this(id, name, description, lat, lng);
		this.url = url;
	}

	public int compareTo(ItemAround another) {
		if (another instanceof Monument) {
			return Integer.compare(this.dist, ((Monument) another).dist);
		}
		else if (another instanceof UserMessage) {
			// Negating the other side's result keeps the two comparisons opposite: if a message
			// says it sorts after this monument, this monument sorts before it.
			return -((UserMessage) another).compareTo(this);
		}
		else if (another instanceof Tour) {
			// Tour compares dist directly, so with this dist 300 and the tour's 500, Tour gives 1
			// and this returns -1, putting the monument first.
			return -((Tour) another).compareTo(this);
		}
		else return 0;
	}

	@Override
	public int compareTo(Object another) {
		// Throws ClassCastException when the argument is not an ItemAround.
		return compareTo((ItemAround) another);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Monument) {
			return this.id == ((Monument) o).id;
		}
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public int getDist() {
		return dist;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public double getLatitude() {
		return lat;
	}

	@Override
	public double getLongitude() {
		return lng;
	}

	@Override
	public String getTitle() {
		return name;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public int hashCode() {
		return id;
	}
	
}
