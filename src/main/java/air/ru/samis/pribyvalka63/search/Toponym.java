/*
 * Named place shown as a map point, built on ToponymTranslation's id, name, keywords and lang. The
 * name serves as both title and description. Equality and hashCode use id alone.
 */
package air.ru.samis.pribyvalka63.search;

import air.ru.samis.pribyvalka63.ui.map.markers.Pointable;

public class Toponym extends ToponymTranslation implements Pointable {

	public double lat;
	public double lng;
	public int dist;

	public Toponym(int id, String name, double lat, double lng) {
		// The parent fills keywords with "" and lang with "1"; the longer constructors overwrite
		// those defaults afterwards.
		super(id, name);
		this.lat = lat;
		this.lng = lng;
	}

	public Toponym(int id, String name, String keywords, double lat, double lng) {
		this(id, name, lat, lng);
		this.keywords = keywords;
	}

	public Toponym(int id, String name, String keywords, String lang, double lat, double lng) {
		this(id, name, keywords, lat, lng);
		this.lang = lang;
	}

	@Override
	public boolean equals(Object o) {
		// Any subclass instance with the same id also counts as equal.
		if (o instanceof Toponym) {
			return this.id == ((Toponym) o).id;
		}
		return false;
	}

	@Override
	public String getDescription() {
		return name;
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
	public int hashCode() {
		return id;
	}
	
}
