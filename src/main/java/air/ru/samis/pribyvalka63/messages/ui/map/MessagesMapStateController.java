/*
 * Shows user messages and nearby points of interest on the map for the current location. While the
 * state is enabled it listens for location fixes. Each fix clears the points, starts an async
 * request for user messages around the fix, and adds monuments and tours found in the local
 * database within 600 of it. The messages arrive later through onUserMessagesReceive, which
 * appends them and notifies listeners. Opening search hides all markers, and closing it redraws
 * them.
 */
package air.ru.samis.pribyvalka63.messages.ui.map;

import air.ru.samis.pribyvalka63.backend.CommonUtils;
import air.ru.samis.pribyvalka63.backend.db.DataBase;
import air.ru.samis.pribyvalka63.backend.geolocation.INavigation;
import air.ru.samis.pribyvalka63.backend.geolocation.NavFactory;
import air.ru.samis.pribyvalka63.backend.tosapi.ApiAsync;
import air.ru.samis.pribyvalka63.messages.callbacks.UserMessagesListener;
import air.ru.samis.pribyvalka63.ui.map.landing.MapStateController;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class MessagesMapStateController extends MapStateController
        implements INavigation.LocationListener, UserMessagesListener {

    public MessagesMapStateController(final MapStateControllerListener listener) {
        super(listener);
    }

    @Override
    public void onError(final Exception error) {

    }

    @Override
    public void onLocationChanged(final Location location) {
        // Clearing first stops points from an earlier fix from piling up. The messages for this
        // fix are not added here but in onUserMessagesReceive.
        setPoints(new ArrayList<>());
        ApiAsync.INSTANCE.getUserMessagesAsync(this,
                location.getLatitude(), location.getLongitude(),
                CommonUtils.INSTANCE.getDeviceID(), 1000);

        final List fromDbPoints = new ArrayList<>();

        fromDbPoints.addAll(DataBase.Companion.getInstance().searchMonumentsNearMe(
                location.getLatitude(), location.getLongitude(),
                600));
        fromDbPoints.addAll(DataBase.Companion.getInstance().searchToursNearMe(
                location.getLatitude(), location.getLongitude(),
                600));
        addPoints(fromDbPoints);
    }

    @Override
    public void onSearch() {
        hideAll();
    }

    @Override
    public void onSearchClosed() {
        drawMarkers();
    }

    @Override
    public void onStateDisable() {
        super.onStateDisable();
        // This pairs with the subscribe in onStateEnable, so a disabled state stops getting
        // location fixes.
        NavFactory.getNavigation().unsubscribe(this);
    }

    @Override
    public void onStateEnable() {
        super.onStateEnable();
        NavFactory.getNavigation().subscribe(this);

    }

    @Override
    public void onUserMessagesReceive(final List userMessages) {
        // A null result adds nothing and sends no notification. Otherwise the messages are copied
        // into a new list before being added to the points.
        if (userMessages == null) return;
        addPoints(new ArrayList<>(userMessages));
        notifyPointsChanged();
    }
}
