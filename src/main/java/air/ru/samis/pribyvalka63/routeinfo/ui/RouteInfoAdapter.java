/*
 * List adapter that shows the stops of one route direction from a DirectionInfo. They appear
 * either as a plain stop list or with an extra vehicle row inserted at mCurrentPosition. Callers
 * set data, mode and position, and the list then calls getCount and getView; any mode other than
 * ROUTE adds the vehicle row. Row indices map back to stop indices through getItemId, which
 * getItem and onItemClick both use, and getView repeats the same shift. Tapping a stop row opens
 * StopInfoActivity for that stop, and tapping the vehicle row does nothing.
 */
package air.ru.samis.pribyvalka63.routeinfo.ui;

import air.ru.samis.Pribyvalka63.R;
import air.ru.samis.pribyvalka63.routeinfo.RouteInfoData.DirectionInfo;
import air.ru.samis.pribyvalka63.routeinfo.RouteInfoData.StopInfo;
import air.ru.samis.pribyvalka63.stopinfo.ui.StopInfoActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class RouteInfoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * Caches the child views of one inflated row in the row's tag, so recycled rows skip repeated
     * findViewById lookups.
     */
    private static class ViewHolder {
        public ViewHolder(View v) {
            timeLeft = v.findViewById(R.id.time_left);
            transportTitle = v.findViewById(R.id.transport_title);
            stop = v.findViewById(R.id.stop);
            trans = v.findViewById(R.id.trans);
            bottomDividerTrans = v.findViewById(R.id.bottom_divider_trans);
            topDividerTrans = v.findViewById(R.id.top_divider_trans);
            icon = v.findViewById(R.id.trans_icon);
            stopTitle = v.findViewById(R.id.stop_title);
            timeContent = v.findViewById(R.id.time_content);
            topDividerStop = v.findViewById(R.id.top_divider_stop);
            bottomDividerStop = v.findViewById(R.id.bottom_divider_stop);
            point = v.findViewById(R.id.point);
        }

        public TextView timeLeft;
        public TextView transportTitle;
        public View stop;
        public View trans;
        public View bottomDividerTrans;
        public View topDividerTrans;
        public ImageView icon;
        public TextView stopTitle;
        public View timeContent;
        public View topDividerStop;
        public View bottomDividerStop;
        public View point;
    }

    private Context mContext;
    private DirectionInfo mInfo = null;
    private Mode mMode;
    /**
     * Row index of the vehicle row; it is only used outside ROUTE mode.
     */
    private int mCurrentPosition = 0;

    public RouteInfoAdapter(Context context) {
        mContext = context;
    }

    public void setData(DirectionInfo info) { mInfo = info; }

    public void setMode(Mode mode) { mMode = mode; }

    public void setPosition(int i) {
        if (Mode.ROUTE.equals(mMode)) {
            return;
        }

        // Clamps to the last row. With 4 stops in TRANSPORT mode getCount is 5, so setPosition(7)
        // stores 4.
        mCurrentPosition = i >= getCount() ? getCount() - 1 : i;

    }

    /**
     * Unlike setPosition, this neither clamps the value nor skips ROUTE mode.
     */
    public void incrementPosition() {
        ++mCurrentPosition;
    }

    @Override
    public StopInfo getItem(int i) {
        return mInfo.getStopInfoList().get((int) getItemId(i));
    }

    // Outside route mode the transport occupies one row, so later rows shift back by one stop
    @Override
    public long getItemId(int i) {
        // With mCurrentPosition 2, rows 0 to 2 give stops 0 to 2, and rows 3 and 4 give stops 2
        // and 3.
        return (!Mode.ROUTE.equals(mMode) && i > mCurrentPosition) ? i - 1 : i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.v_route_info, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A recycled row may hold either layout, so each branch sets the visibility of both the
        // stop part and the vehicle part.
        if (i == mCurrentPosition && Mode.TRANSPORT.equals(mMode)) {
            holder.stop.setVisibility(View.GONE);
            holder.trans.setVisibility(View.VISIBLE);
            holder.transportTitle.setText(mInfo.getTypeTitle() + " " + mInfo.getStateNumber());
            holder.timeLeft.setVisibility(View.INVISIBLE);
            // Dividers are hidden on the first and last rows so the connecting line ends at the
            // edges of the list.
            holder.bottomDividerTrans.setVisibility(i == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            holder.topDividerTrans.setVisibility(i == 0 ? View.INVISIBLE : View.VISIBLE);
            holder.icon.setImageResource(mInfo.getIconResId());
        } else {
            holder.stop.setVisibility(View.VISIBLE);
            holder.trans.setVisibility(View.GONE);
            if (Mode.TRANSPORT.equals(mMode)) {
                int index;
                if (i > mCurrentPosition) {
                    index = i - 1;
                } else {
                    index = i;
                }
                holder.stopTitle.setText(mInfo.getStopInfoList().get(index).getTitle());
                // Only stops after the vehicle row that have a positive time get the minutes and
                // the dark styling. The rest get the light divider colour and point, with no time
                // shown.
                if (mInfo.getStopInfoList().get(index).getTimeMillis() > 0 &&
                        i > mCurrentPosition) {
                    holder.timeLeft.setText(String.valueOf(mInfo.getStopInfoList().get(index).getMinutes()));
                    holder.timeContent.setVisibility(View.VISIBLE);
                    holder.topDividerStop.setBackgroundResource(R.color.route_info_divider_dark_color);
                    holder.bottomDividerStop.setBackgroundResource(R.color.route_info_divider_dark_color);
                    holder.point.setBackgroundResource(R.drawable.point_story);
                } else {
                    holder.timeContent.setVisibility(View.GONE);
                    holder.topDividerStop.setBackgroundResource(R.color.route_info_divider_light_color);
                    holder.bottomDividerStop.setBackgroundResource(R.color.route_info_divider_light_color);
                    holder.point.setBackgroundResource(R.drawable.point_story_light);
                }
            } else {
                // In ROUTE mode row and stop indices match, and no times are shown.
                holder.stopTitle.setText(mInfo.getStopInfoList().get(i).getTitle());
                holder.timeContent.setVisibility(View.GONE);
                holder.topDividerStop.setBackgroundResource(R.color.route_info_divider_dark_color);
                holder.bottomDividerStop.setBackgroundResource(R.color.route_info_divider_dark_color);
                holder.point.setBackgroundResource(R.drawable.point_story);
            }
            holder.timeLeft.setVisibility(View.VISIBLE);
            holder.bottomDividerStop.setVisibility(i == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            holder.topDividerStop.setVisibility(i == 0 ? View.INVISIBLE : View.VISIBLE);
        }
        return view;
    }

    @Override
    public int getCount() {
        // Before setData is called, the list shows no rows.
        if (mInfo == null) {
            return 0;
        }
        // In TRANSPORT mode 4 stops give 5 rows; in ROUTE mode they give 4.
        return mInfo.getStopInfoList().size() + (!Mode.ROUTE.equals(mMode) ? 1 : 0);
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        // The vehicle row has no stop, so clicks on it are ignored.
        if (Mode.TRANSPORT.equals(mMode) && i == mCurrentPosition) {
            return;
        }
        int stopId = mInfo.getStopInfoList().get((int) getItemId(i)).getStopId();
        StopInfoActivity.startMe(mContext, stopId);
    }
}
