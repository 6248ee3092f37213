/*
 * Declares an internal abstract class that has no members at all.
 */
package air.ru.samis.pribyvalka63.ui.landing

internal abstract class LandingFragmentExternalSyntheticApiModelOutline0 {
}
