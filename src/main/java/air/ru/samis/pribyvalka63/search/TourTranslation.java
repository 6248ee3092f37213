/*
 * Plain holder for one tour's name and description in one language; the empty constructor leaves
 * every field null or 0.
 */
package air.ru.samis.pribyvalka63.search;

/**
 * Name and description of tour id in the language given by lang ("0" en, "1" ru, "2" es).
 */
public class TourTranslation {

	public int id;
	public String name;
	public String description;
	public String lang;

	public TourTranslation() {
	}

	public TourTranslation(int id, String lang, String name, String description) {
		this.id = id;
		this.lang = lang;
		this.name = name;
		this.description = description;
	}

}
