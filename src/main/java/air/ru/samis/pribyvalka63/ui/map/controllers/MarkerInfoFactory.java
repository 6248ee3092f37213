/*
 * Builds the views shown as map info windows for stops, vehicles, user messages, buildings,
 * generic points and clusters of points. Each static method creates a fresh InfoWindowBuilder,
 * which inflates v_map_info_window with its description and list hidden, then sets the title, the
 * description and, for a stop, the per-mode route lines. Clusters add up to three rows, made by
 * InfoWindowRawBuilder from v_map_info_raw, into the window's list. Every filled text view goes
 * through OpenSansFont to get the asset typeface matching its boldness.
 */
package air.ru.samis.pribyvalka63.ui.map.controllers;

import air.ru.samis.Pribyvalka63.R;
import air.ru.samis.pribyvalka63.TransArrival63App;
import air.ru.samis.pribyvalka63.backend.CommonUtils;
import air.ru.samis.pribyvalka63.messages.entities.UserMessage;
import air.ru.samis.pribyvalka63.search.Building;
import air.ru.samis.pribyvalka63.stopinfo.entities.Stop;
import air.ru.samis.pribyvalka63.stopinfo.entities.Transport;
import air.ru.samis.pribyvalka63.ui.fonts.OpenSansFont;
import air.ru.samis.pribyvalka63.ui.map.markers.ClusterPoint;
import air.ru.samis.pribyvalka63.ui.map.markers.Pointable;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public abstract class MarkerInfoFactory {

    /**
     * A stop window shows the stop name, the route lists per transport kind, a favourites star and
     * the stop's direction as its description.
     */
    public static View getStopView(final Stop stop) {

        return InfoWindowBuilder.instance().stop(stop).result();
    }

    public static View getTransportView(final Transport transport) {
        Context context = TransArrival63App.getAppContext();
        // Both lines are formatted from string resources: the route title with its direction, then
        // the vehicle model with its state number.
        String route = context.getString(R.string.routeAndDirectionWithArrow, transport.getTitle(), transport.direction);
        String vehicle = context.getString(R.string.vehicleInfo, transport.model, transport.stateNumber);

        return InfoWindowBuilder.instance().title(route).description(vehicle).result();
    }

    public static View getMessageView(final UserMessage message) {
        Context context = TransArrival63App.getAppContext();
        // The description is a fixed hint from resources, the same for every message.
        return InfoWindowBuilder.instance()
                .title(message.getTitle())
                .description(context.getString(R.string.messageMapClickHint))
                .result();
    }

    /**
     * Short address as the title, with the full address beneath it.
     */
    public static View getBuildingView(final Building building) {
        return InfoWindowBuilder
                .instance()
                .title(building.shortAddress)
                .description(building.fullAddress)
                .result();
    }

    /**
     * Only the title is set, so the description stays hidden as the builder's constructor left it.
     */
    public static View getPointableView(final Pointable point) {
        return InfoWindowBuilder
                .instance()
                .title(point.getTitle())
                .result();
    }

    public static View getClusterView(final ClusterPoint points) {

        InfoWindowBuilder builder = InfoWindowBuilder.instance();
        // Counts the points the window leaves out. With 5 points, more is 2 and the description
        // reads the AndMore text followed by 2. With 3 or fewer, more is zero or negative and the
        // description stays hidden.
        int more = points.size() - 3;

        Resources res = TransArrival63App.getAppContext().getResources();
        builder
                .title(res.getString(R.string.Stops))
                .description((more > 0) ? res.getString(R.string.AndMore) + more : null);

        // One raw builder is reused, but create() inflates a new row on each pass, so every list
        // element is a separate view.
        InfoWindowRawBuilder rawBuilder = InfoWindowRawBuilder.instance();
        List<Pointable> pointables = points.getPoints();

        // Only the first three points at most get a row, matching the 3 subtracted above.
        for (int i = 0, j = Math.min(pointables.size(), 3); i < j; ++i) {
            Pointable p = pointables.get(i);

            rawBuilder.create();
            rawBuilder
                    .title(p.getTitle())
                    .description(p.getDescription());

            builder.listElem(rawBuilder.result());
        }

        return builder.result();
    }

    /**
     * Builds a single cluster row. create() must run before title or description, because root is
     * null until then and both look up views in it.
     */
    private static class InfoWindowRawBuilder {
        private View root;

        public InfoWindowRawBuilder() {
        }

        public static InfoWindowRawBuilder instance() {
            return new InfoWindowRawBuilder();
        }

        public InfoWindowRawBuilder create() {
            Context context = TransArrival63App.getAppContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the XML root's layout_ attributes are dropped and the
            // list gives the row default layout params when it is added.
            root = inflater.inflate(R.layout.v_map_info_raw, null);

            return this;
        }

        public View result() {
            return root;
        }

        public InfoWindowRawBuilder title(String text) {
            TextView title = (TextView) root.findViewById(R.id.title_raw);
            title.setText(text);
            OpenSansFont.getInstance().apply(title);

            return this;
        }

        /**
         * A null text hides the description with GONE so it takes no space, while any other text,
         * an empty string included, shows it.
         */
        public InfoWindowRawBuilder description(String text) {
            TextView desc = (TextView) root.findViewById(R.id.description_raw);

            if (text != null) {
                desc.setVisibility(View.VISIBLE);
                desc.setText(text);
                OpenSansFont.getInstance().apply(desc);
            } else
                desc.setVisibility(View.GONE);

            return this;
        }
    }

    /**
     * Builds one full info window. The constructor does the inflation, so every setter can be
     * called right away and in any order.
     */
    private static class InfoWindowBuilder {
        private View root;
        private LinearLayout list;

        public InfoWindowBuilder() {
            Context context = TransArrival63App.getAppContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            root = inflater.inflate(R.layout.v_map_info_window, null);

            list = (LinearLayout) root.findViewById(R.id.list);
            // The list and description start hidden, so a window that never calls listElem or
            // description shows neither.
            list.setVisibility(View.GONE);
            root.findViewById(R.id.description).setVisibility(View.GONE);
        }

        public static InfoWindowBuilder instance() {
            return new InfoWindowBuilder();
        }

        public View result() {
            return root;
        }

        public InfoWindowBuilder listElem(View elem) {
            // Adding any element reveals the list, and this builder never hides it again.
            list.setVisibility(View.VISIBLE);
            list.addView(elem);

            return this;
        }

        public InfoWindowBuilder title(String text) {
            TextView title = (TextView) root.findViewById(R.id.title);
            title.setText(text);
            OpenSansFont.getInstance().apply(title);
            return this;
        }

        public InfoWindowBuilder description(String text) {
            TextView desc = (TextView) root.findViewById(R.id.description);

            if (text != null) {
                desc.setVisibility(View.VISIBLE);
                desc.setText(text);
                OpenSansFont.getInstance().apply(desc);
            } else
                desc.setVisibility(View.GONE);

            return this;
        }

        /**
         * Sets the title and all eleven route text views, then reveals only the direction-list
         * rows whose text is non-empty per CommonUtils.isStringEmpty. No row is hidden here, so a
         * row the layout already shows stays visible even with empty text.
         */
        public InfoWindowBuilder stop(Stop stop) {
            title(stop.getTitle());

            TextView muncipal = (TextView) root.findViewById(R.id.txtStopInfoMunicipal);
            muncipal.setText(stop.busesMunicipal);
            OpenSansFont.getInstance().apply(muncipal);

            TextView commertial = (TextView) root.findViewById(R.id.txtStopInfoCommercial);
            commertial.setText(stop.busesCommercial);
            OpenSansFont.getInstance().apply(commertial);

            TextView outCity = (TextView) root.findViewById(R.id.txtStopInfoPrigorod);
            outCity.setText(stop.busesPrigorod);
            OpenSansFont.getInstance().apply(outCity);

            TextView season = (TextView) root.findViewById(R.id.txtStopInfoSeason);
            season.setText(stop.busesSeason);
            OpenSansFont.getInstance().apply(season);

            TextView special = (TextView) root.findViewById(R.id.txtStopInfoSpecial);
            special.setText(stop.busesSpecial);
            OpenSansFont.getInstance().apply(special);

            TextView trams = (TextView) root.findViewById(R.id.txtStopInfoTrams);
            trams.setText(stop.trams);
            OpenSansFont.getInstance().apply(trams);

            TextView metro = (TextView) root.findViewById(R.id.txtStopInfoMetro);
            metro.setText(stop.metros);
            OpenSansFont.getInstance().apply(metro);

            TextView fleet = (TextView) root.findViewById(R.id.txtStopInfoFleet);
            fleet.setText(stop.fleet);
            OpenSansFont.getInstance().apply(fleet);

            TextView rail = (TextView) root.findViewById(R.id.txtStopInfoRail);
            rail.setText(stop.railway);
            OpenSansFont.getInstance().apply(rail);

            // busesIntercity goes into the view with the BusesSpecial id, and its row is
            // linLayoutDirectionsListBusesSpecial, not the Special row used for busesSpecial.
            TextView intercity = (TextView) root.findViewById(R.id.txtStopInfoBusesSpecial);
            intercity.setText(stop.busesIntercity);
            OpenSansFont.getInstance().apply(intercity);

            TextView trolleybus = (TextView) root.findViewById(R.id.txtStopInfoTrolls);
            trolleybus.setText(stop.trolleybuses);
            OpenSansFont.getInstance().apply(trolleybus);

            // Проверка на то, что данные в списке не пустые
            CommonUtils utils = CommonUtils.INSTANCE;
            if (!utils.isStringEmpty(stop.busesMunicipal))
                root.findViewById(R.id.linLayoutDirectionsListMunicipal).setVisibility(View.VISIBLE);

            if (!utils.isStringEmpty(stop.busesCommercial))
                root.findViewById(R.id.linLayoutDirectionsListCommercial).setVisibility(View.VISIBLE);

            if (!utils.isStringEmpty(stop.busesPrigorod))
                root.findViewById(R.id.linLayoutDirectionsListPrigorod).setVisibility(View.VISIBLE);

            if (!utils.isStringEmpty(stop.busesSeason))
                root.findViewById(R.id.linLayoutDirectionsListSeason).setVisibility(View.VISIBLE);

            if (!utils.isStringEmpty(stop.busesSpecial))
                root.findViewById(R.id.linLayoutDirectionsListSpecial).setVisibility(View.VISIBLE);

            if (!utils.isStringEmpty(stop.trams))
                root.findViewById(R.id.linLayoutDirectionsListTrams).setVisibility(View.VISIBLE);

            if (!utils.isStringEmpty(stop.trolleybuses))
                root.findViewById(R.id.linLayoutDirectionsListTrolls).setVisibility(View.VISIBLE);

            if (!utils.isStringEmpty(stop.metros))
                root.findViewById(R.id.linLayoutDirectionsListMetro).setVisibility(View.VISIBLE);

            if (!utils.isStringEmpty(stop.fleet))
                root.findViewById(R.id.linLayoutDirectionsListFleet).setVisibility(View.VISIBLE);

            if (!utils.isStringEmpty(stop.railway))
                root.findViewById(R.id.linLayoutDirectionsListRail).setVisibility(View.VISIBLE);

            if (!utils.isStringEmpty(stop.busesIntercity))
                root.findViewById(R.id.linLayoutDirectionsListBusesSpecial).setVisibility(View.VISIBLE);

            favor(stop.inFavor);

            // The direction goes through description, so a null direction keeps the description
            // hidden.
            description(stop.direction);

            return this;
        }

        public InfoWindowBuilder favor(boolean isFavor) {
            // The star shows only for a stop in favourites and is set GONE otherwise.
            root.findViewById(R.id.star).setVisibility((isFavor) ? View.VISIBLE : View.GONE);

            return this;
        }
    }
}
