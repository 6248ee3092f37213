/*
 * Throws ClassCastException for any non-null object and lets null pass silently.
 */
package air.ru.samis.pribyvalka63.backend.geolocation;

public abstract class ListenerTypeCheck {

	public static void check(Object object){
		if (object != null){
			throw new ClassCastException();
		}
	}

}
