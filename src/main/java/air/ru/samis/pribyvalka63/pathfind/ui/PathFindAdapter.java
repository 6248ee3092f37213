/*
 * Shows each ActionData of a PathFindData as a list row. Every row uses one layout, showing the
 * ride section or the walk section and hiding the other. A ride row shows its stop count and its
 * routes. A walk row shows its distance. A row with a target stop opens StopInfoActivity for that
 * stop when tapped.
 */
package air.ru.samis.pribyvalka63.pathfind.ui;

import air.ru.samis.Pribyvalka63.R;
import air.ru.samis.pribyvalka63.pathfind.PathFindData;
import air.ru.samis.pribyvalka63.pathfind.entities.Action;
import air.ru.samis.pribyvalka63.stopinfo.ui.StopInfoActivity;
import air.ru.samis.pribyvalka63.ui.fonts.OpenSansFont;
import air.ru.samis.pribyvalka63.ui.routes.RoutesLineView;
import air.ru.samis.pribyvalka63.ui.routes.RoutesListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class PathFindAdapter extends BaseAdapter {

    private Context mContext;
    private PathFindData mData;

    public PathFindAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // Before setData the count is 0, so the list requests no rows. getItem and getView would
        // fail while the data is null.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public PathFindData.ActionData getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so each branch sets the visibility of both sections, because a row
        // may earlier have shown the other leg type.
        View view = convertView;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.v_how_info_raw, null);
        }

        final PathFindData.ActionData action = mData.get(position);

        final View walkContent = view.findViewById(R.id.walk_content);
        final RelativeLayout passContent = view.findViewById(R.id.pass_content);
        final View walkPressed = view.findViewById(R.id.walk_container);
        final View passPressed = view.findViewById(R.id.pass_container);


        if (Action.ACTION_TYPE_PASS == action.getType()) {
            walkContent.setVisibility(View.GONE);
            passContent.setVisibility(View.VISIBLE);
            TextView passDescription = passContent.findViewById(R.id.pass_description);
            // The stop count fills the text and also picks the plural form of the word for stops.
            passDescription.setText(mContext.getString(R.string.route_ride_to,
                    action.getStopsCount(), mContext.getResources().getQuantityString(R.plurals.stops_route, action.getStopsCount())));
            TextView passTitle = passContent.findViewById(R.id.pass_title);
            // The title is empty when the ride has no resolved end stop.
            passTitle.setText(action.getToStop() != null ? action.getToStop().title : "");
            passPressed.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StopInfoActivity.startMe(mContext, action.getToStop().KS_ID);
                }
            });

            RoutesListView v = RoutesLineView.Companion.instanceForShortestPath(mContext);
            List[] routes = action.getRoutes();

            // Each route group is sorted in place, which changes the ActionData's own lists, so
            // the elements must be mutually comparable.
            for (List l : routes) {
                Collections.sort(l);
            }

            // The routes container is emptied before the new view is added, so a recycled row
            // never keeps routes from an earlier leg.
            v.setData(action);
            ((LinearLayout) view.findViewById(R.id.routes_content)).removeAllViews();
            ((LinearLayout) view.findViewById(R.id.routes_content)).addView(v, 0);
            passContent.invalidate();

            OpenSansFont.getInstance().apply((TextView) passContent.findViewById(R.id.pass_title), 0);
            OpenSansFont.getInstance().apply((TextView) passContent.findViewById(R.id.pass_description), 2);
        } else {
            walkContent.setVisibility(View.VISIBLE);
            passContent.setVisibility(View.GONE);
            TextView walkDescription = walkContent.findViewById(R.id.walk_description);
            TextView walkTitle = walkContent.findViewById(R.id.walk_title);
            // Without a target stop the leg is the final walk. The title is hidden and the click
            // listener cleared, so a recycled row cannot open a stop from an earlier leg.
            if (action.hasTo()) {
                walkTitle.setVisibility(View.VISIBLE);
                // The plural form is picked from the whole length (12 m and 112 m read "метров"). The
                // finish text below follows the same rule.
                walkDescription.setText(mContext.getString(R.string.route_go_to, (int) action.getLength(),
                        mContext.getResources().getQuantityText(R.plurals.meters, (int) action.getLength())));
                walkTitle.setText(action.getToStop().title);
                walkPressed.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        StopInfoActivity.startMe(mContext, action.getToStop().KS_ID);
                    }
                });
            } else {
                walkDescription.setText(mContext.getString(R.string.route_go_to_finish, (int) action.getLength(), mContext.getResources().getQuantityText(R.plurals.meters, (int) action.getLength())));
                walkTitle.setVisibility(View.GONE);
                walkPressed.setOnClickListener(null);
            }

            // Dividers are set only on walk rows: the first row hides the top divider and the last
            // hides the bottom one. With three rows, row 0 has no top divider and row 2 no bottom
            // one. A single row hides both.
            if (position == getCount() - 1) {
                view.findViewById(R.id.bottom_divider_walk).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.bottom_divider_walk).setVisibility(View.VISIBLE);
            }

            if (position == 0) {
                view.findViewById(R.id.top_divider_walk).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.top_divider_walk).setVisibility(View.VISIBLE);
            }

            // Index 0 is used for titles and 2 for descriptions, the same pairing as in the ride
            // branch.
            OpenSansFont.getInstance().apply((TextView) walkContent.findViewById(R.id.walk_title), 0);
            OpenSansFont.getInstance().apply((TextView) walkContent.findViewById(R.id.walk_description), 2);
        }

        return view;
    }

    /**
     * Only stores the reference; the list is redrawn only after the adapter is notified of a
     * change.
     */
    public void setData(PathFindData data) {
        mData = data;
    }

}
