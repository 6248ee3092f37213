/*
 * Holds one stop's title, adjacent street and direction in the language given at construction,
 * keyed by KS_ID.
 */
package air.ru.samis.pribyvalka63.stopinfo.entities;

public class StopTranslation {
    public int KS_ID;
    public String title;
    public String adjacentStreet;
    public String direction;
    public String lang;

    public StopTranslation(String lang) {
        this.lang = lang;
    }

}
