/*
 * Adapts a list of RouteShortInfo items into fixed-width TextView buttons that show route numbers,
 * and tapping a button opens RouteInfoActivity for its KR_ID. Items are laid out perRow to a row.
 * getView records the tallest measured button in each row so that getTotalHeight can report the
 * height the whole grid needs. Row heights only fill in as getView is called, so getTotalHeight is
 * meaningful only after a view has been produced for every row.
 */
package air.ru.samis.pribyvalka63.ui.routes;

import air.ru.samis.Pribyvalka63.R;
import air.ru.samis.pribyvalka63.routeinfo.entities.RouteShortInfo;
import air.ru.samis.pribyvalka63.routeinfo.ui.RouteInfoActivity;
import air.ru.samis.pribyvalka63.ui.fonts.OpenSansFont;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;

class RouteButtonsAdapter implements ListAdapter {
    private List list;
    private Context context;
    private AbsListView.LayoutParams params;
    private int minHeight, perRow;
    /**
     * Tallest button height seen in each row; entries start at zero and only ever grow.
     */
    private int[] heights;
    private View.OnClickListener listener;

    public RouteButtonsAdapter(Context context, List list, int itemWidth, int itemHeight, int perRow) {
        super();
        this.list = list;
        this.context = context;
        // Reads the KR_ID that getView stores in each button's tag.
        listener = v ->
                RouteInfoActivity.startMeForRoute(context, (int)v.getTag());
        params = new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.WRAP_CONTENT);
        this.minHeight = itemHeight;
        this.perRow = perRow;
        // Rows needed, never fewer than one: 7 items at 3 per row give ceil(2.33) = 3 rows, and an
        // empty list still gives 1.
        int rowCount = (int) Math.ceil(Math.max(list.size() * 1.0 / perRow, 1.0));
        heights = new int[rowCount];
        for (int i = 0; i < heights.length; i++)
            heights[i] = 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public RouteShortInfo getItem(int position) {
        return (RouteShortInfo) list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the route's KR_ID, matching hasStableIds returning true.
        return ((RouteShortInfo) list.get(position)).KR_ID;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public int getTotalHeight() {
        int result = 0;
        for (int el : heights)
            result += el;
        // One border thickness is subtracted for each boundary between rows: three rows of 50 px
        // with a 2 px border give 150 − 2 × 2 = 146.
        return result - Math.round(context.getResources().getDimension(R.dimen.route_button_border)) * (heights.length - 1);
    }

    @Override
    public TextView getView(int position, View convertView, ViewGroup parent) {
        TextView child;
        // Styling, layout params and the click listener are set only on newly built views, and
        // recycled ones keep them; this holds because there is a single view type.
        if (convertView == null) {
            child = new TextView(context);
            child.setOnClickListener(listener);
            child.setTextAppearance(context, R.style.RouteButtonFont);
            child.setBackgroundResource(R.drawable.route_number);
            child.setLayoutParams(params);
            int paddingVertical = context.getResources().getDimensionPixelOffset(R.dimen.route_button_vertical_padding);
            child.setPadding(0, paddingVertical, 0, paddingVertical);
            child.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            OpenSansFont.getInstance().apply(child, 0);
        } else {
            child = (TextView) convertView;
        }
        child.setText(((RouteShortInfo) list.get(position)).getNumber());
        // Width is forced to the item width while height is left free, so the measured height
        // reflects how the route number wraps.
        child.measure(
                View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.UNSPECIFIED)
        );
        // Row of the item, e.g. position 7 with 3 per row falls in row 2.
        int row = (int) Math.floor(position * 1.0 / perRow);
        if (row >= 0) {
            // A row's recorded height is at least minHeight and rises to the tallest button
            // measured in it.
            int height = Math.max(child.getMeasuredHeight(), minHeight);
            if (heights[row] < height)
                heights[row] = height;
        }
        child.setTag(((RouteShortInfo) list.get(position)).KR_ID);
        return child;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return list.size() == 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }
}
