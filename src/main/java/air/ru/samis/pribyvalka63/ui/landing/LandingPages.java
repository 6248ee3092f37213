/*
 * Maps each landing tab position to a fragment and an icon drawable. The constants' ordinals 0..3
 * line up with PagesIndexes.ids 0..3, and each constant's getFragment returns its screen
 * fragment's instance().
 */
package air.ru.samis.pribyvalka63.ui.landing;

import air.ru.samis.pribyvalka63.messages.ui.MessagesFragment;
import air.ru.samis.pribyvalka63.pathfind.ui.PathFindFragment;
import air.ru.samis.pribyvalka63.ui.landing.tabs.AbsTabFragment;
import air.ru.samis.pribyvalka63.ui.routes.NearestRoutesFragment;
import air.ru.samis.pribyvalka63.ui.stops.NearestStopsFragment;

public enum LandingPages implements PagesIndexes {
    /**
     * Declaration order is the tab order, and getIconId reads ids by position, so reordering
     * constants without reordering ids would pair fragments with the wrong icons.
     */
    NEAREST_STOPS(PagesIndexes.ids[0]) {
        @Override
        AbsTabFragment getFragment() {
            return NearestStopsFragment.instance();
        }
    },
    NEAREST_ROUTES(PagesIndexes.ids[1]) {
        @Override
        AbsTabFragment getFragment() {
            return NearestRoutesFragment.instance();
        }
    },
    FIND_ROUTE(PagesIndexes.ids[2]) {
        @Override
        AbsTabFragment getFragment() {
            return PathFindFragment.instance();
        }
    },
    MESSAGES(PagesIndexes.ids[3]) {
        @Override
        AbsTabFragment getFragment() {
            return MessagesFragment.Companion.instance();
        }
    };

    private int mIconId;

    LandingPages(int iconId) {
        mIconId = iconId;
    }

    public static LandingPages get(int index) {

        // Any index outside 0..3, negative ones included, yields NEAREST_STOPS instead of
        // throwing.
        if (index >= 0 && index < LandingPages.values().length)
            return LandingPages.values()[index];
        else
            return NEAREST_STOPS;
    }

    public static int getIconId(int index) {
        // Reads the shared array rather than mIconId, and unlike get it has no range check.
        return ids[index];
    }

    abstract AbsTabFragment getFragment();

}
