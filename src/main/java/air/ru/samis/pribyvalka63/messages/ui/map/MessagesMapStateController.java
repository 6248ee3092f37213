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

    public MessagesMapStateController(final MapStateControllerListener _listener) {
        super(_listener);
    }

    @Override
    public void onError(final Exception paramException) {

    }

    @Override
    public void onLocationChanged(final Location paramLocation) {
        // Points are rebuilt from scratch on each fix. Messages arrive later through
        // onUserMessagesReceive, while nearby monuments and tours are read from the database right
        // away.
        setPoints(new ArrayList<>());
        ApiAsync.INSTANCE.getUserMessagesAsync(this,
                paramLocation.getLatitude(), paramLocation.getLongitude(),
                CommonUtils.INSTANCE.getDeviceID(), 1000);

        final List fromDbPoints = new ArrayList<>();

        fromDbPoints.addAll(DataBase.Companion.getInstance().searchMonumentsNearMe(
                paramLocation.getLatitude(), paramLocation.getLongitude(),
                600));
        fromDbPoints.addAll(DataBase.Companion.getInstance().searchToursNearMe(
                paramLocation.getLatitude(), paramLocation.getLongitude(),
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
        // Pairs with the subscribe in onStateEnable, so fixes stop arriving while this state is
        // inactive.
        NavFactory.getNavigation().unsubscribe(this);
    }

    @Override
    public void onStateEnable() {
        super.onStateEnable();
        NavFactory.getNavigation().subscribe(this);

    }

    @Override
    public void onUserMessagesReceive(final List paramList) {
        if (paramList == null) return;
        // The list is copied before it is added, then the map is told to refresh. A null list is
        // ignored.
        addPoints(new ArrayList<>(paramList));
        notifyPointsChanged();
    }
}
