/*
 * Holds a place's id, name, keywords and language code; the shorter constructors chain down to the
 * full one. Omitted keywords default to "", and an omitted lang defaults to "1".
 */
package air.ru.samis.pribyvalka63.search;

public class ToponymTranslation {

	public int id;
	public String name;
	public String keywords;
	public String lang;

	public ToponymTranslation(int id, String name) {
		this(id, name, "");
	}

	public ToponymTranslation(int id, String name, String keywords) {
		this(id, name, keywords, "1");
	}

	public ToponymTranslation(int id, String name, String keywords, String lang) {
		this.id = id;
		this.name = name;
		this.keywords = keywords;
		this.lang = lang;
	}

}
