/*
 * Supplies the rows of a stop's arrival list: one row per route, an optional messages row at
 * position 1, or a single message row when loading failed or no arrivals exist. setData is the
 * entry point. On success it swaps in new data, measures the widest time badge so the rows align,
 * and starts a 3-second timer that calls rotate on every created arrival view. On failure it keeps
 * the old data and only ages its times, and stopRotation cancels the timer when the list goes
 * away.
 */
package air.ru.samis.pribyvalka63.stopinfo.ui;

import air.ru.samis.Pribyvalka63.R;
import air.ru.samis.pribyvalka63.backend.CommonUtils;
import air.ru.samis.pribyvalka63.backend.NetworkUtils;
import air.ru.samis.pribyvalka63.messages.entities.UserMessage;
import air.ru.samis.pribyvalka63.stopinfo.entities.arrival.ArrivalRouteInfo;
import air.ru.samis.pribyvalka63.stopinfo.entities.arrival.ArrivalStopInfo;
import air.ru.samis.pribyvalka63.stopinfo.entities.arrival.ShortArrivalInfo;
import air.ru.samis.pribyvalka63.ui.fonts.OpenSansFont;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class ArrivalListAdapter extends BaseAdapter implements Runnable {
    private Context mContext;
    /**
     * Last successfully loaded data; it is kept when a later load fails.
     */
    private ArrivalStopInfo mData = null;
    /**
     * Error from the last load; while it is non-null the list shows only the error row.
     */
    private Exception ex = null;
    private Handler handler = new Handler();
    /**
     * Every ArrivalView built by getView, so that run can rotate them all; views are only ever
     * added here.
     */
    private List<ArrivalView> views = new ArrayList<>();
    /**
     * Widest measured time badge in pixels, passed to each row so the time columns line up.
     */
    private int maxTimeWidth;
    private int labelIndex;
    /**
     * Shared row for the error and no-data texts; one instance is reused wherever such a row is
     * shown.
     */
    private LinearLayout errorMessage;
    private TextView txtMessage;
    private StopMessagesView messagesView;
    private boolean messagesPresent = false;

    public ArrivalListAdapter(Context c) {
        mContext = c;
        createErrorMessageView(c);
    }

    // Shifts the remaining times by the elapsed time and drops arrivals and routes that have passed
    private void actualizeTimes() {
        if (mData == null) return;

        long now = System.currentTimeMillis();
        // Whole seconds since the data was last aged; for example, a timestamp 90 500 ms old gives
        // 90. Resetting the timestamp to now makes the next call subtract only the new interval.
        int timeDiff = (int) ((now - mData.timestamp) / 1000.);
        mData.timestamp = now;
        // Both loops advance their index only when nothing was removed, because a removal shifts
        // the next element into the current slot.
        for (int i = 0; i < mData.getCount(); ) {
            ArrivalRouteInfo route = mData.getItems().get(i);
            for (int j = 0; j < route.times.size(); ) {
                ShortArrivalInfo info = route.times.get(j);
                // Example: 300 s left and 90 s elapsed gives 210 s, shown as 3 minutes; 60 s left
                // drops to -30, and that entry is removed.
                info.timeInSeconds -= timeDiff;

                if (info.timeInSeconds > 0) {
                    info.time = info.timeInSeconds / 60;
                    j++;
                } else {
                    route.times.remove(j);
                }
            }
            // A route with no arrivals left is dropped from the list.
            if (route.times.isEmpty()) {
                mData.getItems().remove(i);
            } else {
                i++;
            }
        }
    }

    /**
     * Builds the single text row used for errors and the no-data message, padded to match the
     * arrival rows.
     */
    private void createErrorMessageView(Context c) {
        errorMessage = new LinearLayout(c);

        txtMessage = new TextView(c);
        txtMessage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        txtMessage.setBackgroundResource(R.drawable.list_element_tile);
        Resources res = c.getResources();
        int paddingLeft = Math.round(res.getDimension(R.dimen.routes_view_padding_left));
        int paddingRight = Math.round(res.getDimension(R.dimen.routes_view_padding_right));
        int paddingTB = Math.round(res.getDimension(R.dimen.arrival_list_element_padding_top));
        txtMessage.setPadding(paddingLeft, paddingTB, paddingRight, paddingTB);
        int errorPadding = Math.round(res.getDimension(R.dimen.arrival_list_margin_lr));
        errorMessage.setPadding(errorPadding, 0, errorPadding, paddingTB);
        errorMessage.addView(txtMessage);
        txtMessage.setTextAppearance(c, R.style.ArrivalElementLocationLabelFont);
        OpenSansFont.getInstance().apply(txtMessage, 2);
    }

    /**
     * Sets maxTimeWidth by writing each arrival's minute value into one throwaway ArrivalTimeView
     * and measuring it without constraints; the widest result wins.
     */
    private void measureMaxTimeWidth() {
        // Starting negative and adding nanoTime at the end leaves the elapsed nanoseconds, which
        // are logged as milliseconds.
        long time = -System.nanoTime();
        ArrivalTimeView timeView = new ArrivalTimeView(mContext);
        timeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        maxTimeWidth = 0;
        for (ArrivalRouteInfo route : mData.getItems()) {
            for (ShortArrivalInfo info : route.times) {
                timeView.setTime(info.time);
                timeView.measure(0, 0);
                if (timeView.getMeasuredWidth() > maxTimeWidth) {
                    maxTimeWidth = timeView.getMeasuredWidth();
                }
            }
        }
        time += System.nanoTime();
        Log.e("ArrivalListAdapter", "measure time " + (time / 1000000.0));
    }

    /**
     * Picks the text by exception type: server-down errors and socket timeouts share one text, and
     * any other exception is also posted to analytics.
     */
    private void setErrorMessage() {
        int resId;
        if (ex instanceof NetworkUtils.TosamaraDownException || ex instanceof SocketTimeoutException) {
            resId = R.string.tosamaraDownMessage;
        } else if (ex instanceof NetworkUtils.InternetDownException) {
            resId = R.string.noInternetMessage;
        } else {
            resId = R.string.unknownErrorMessage;
            CommonUtils.INSTANCE.postToAnalytics(ex);
        }
        txtMessage.setText(resId);
    }

    @Override
    public int getCount() {
        // The error state is one row. Otherwise null data gives 0 rows, empty data still gives 1
        // row for the no-data text, and messages add one row; for example, 3 routes with messages
        // give 4.
        if (ex != null) {
            return 1;
        }
        int result = mData == null ? 0 : Math.max(1, mData.getCount());
        if (messagesPresent) {
            result++;
        }
        return result;
    }

    @Override
    public ArrivalRouteInfo getItem(int position) {
        // Position 1 is the messages row when one is present, and with no routes there is no item
        // at all.
        if (mData == null || mData.getCount() == 0 || (messagesPresent && position == 1)) {
            return null;
        }
        // Positions after the messages row shift back by one: with messages, position 0 maps to
        // route 0 and position 2 to route 1.
        if (messagesPresent && position > 1) {
            position--;
        }
        return mData.getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        ArrivalRouteInfo route = getItem(position);
        // Rows without a route report -1, and route rows use KR_ID.
        return route == null ? -1 : route.KR_ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The error row is shown at every position.
        if (ex != null) {
            setErrorMessage();
            return errorMessage;
        }
        if (position == 0 && (mData == null || mData.getCount() == 0)) {
            txtMessage.setText(R.string.noArrivalInfoMessage);
            return errorMessage;
        }

        ArrivalView arrivalView;
        if (messagesPresent && position == 1) {
            messagesView.collapse();
            return messagesView;
        } else if (convertView == null || convertView == errorMessage || convertView == messagesView) {
            // Time slots per row: 2 by default, the route's own arrival count when there are
            // exactly two routes, and 3 when there are three.
            int count = 2;
            switch (mData.getCount()) {
                case 2: {
                    count = getItem(position).times.size();
                    break;
                }
                case 3:
                    count = 3;
            }
            arrivalView = new ArrivalView(mContext, count);
            // Registered so that run rotates it; recycled rows reuse the ArrivalView found as the
            // wrapper's first child.
            views.add(arrivalView);
            LinearLayout result = new LinearLayout(mContext);
            result.setBackgroundResource(R.drawable.list_element_tile_inset);
            result.addView(arrivalView);
            arrivalView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            convertView = result;
        } else {
            arrivalView = (ArrivalView) ((ViewGroup) convertView).getChildAt(0);
        }
        arrivalView.setArrivalInfo(getItem(position), maxTimeWidth);
        return convertView;
    }

    @Override
    public void run() {
        // Flips labelIndex, rotates every created row, then reschedules itself 3000 ms later. It
        // repeats until stopRotation removes it, and a successful setData restarts it.
        labelIndex = 1 - labelIndex;
        for (ArrivalView view : views) {
            view.rotate();
        }
        handler.postDelayed(this, 3000);
    }

    // Removes the pending rotation, so nothing runs after the screen is gone.
    public void stopRotation() {
        handler.removeCallbacks(this);
    }

    public void setData(ArrivalStopInfo data, Exception ex) {
        this.ex = ex;
        // On failure the previous data is kept and only aged, so the old list returns once the
        // error clears. On success the data, messages and badge width are replaced, and the
        // rotation restarts from label 0.
        if (ex != null) {
            actualizeTimes();
        } else {
            mData = data;
            setMessages(mData.messages);
            measureMaxTimeWidth();
            // Removing before posting keeps only one rotation pending, even when setData is called
            // repeatedly.
            handler.removeCallbacks(this);
            labelIndex = 0;
            handler.postDelayed(this, 3000);
        }
    }

    public void setMessages(List<? extends UserMessage> data) {
        // The messages view is created on first use, and a non-empty list turns on the extra row
        // at position 1.
        if (messagesView == null) {
            messagesView = new StopMessagesView(mContext);
        }
        messagesPresent = data.size() > 0;
        messagesView.setMessages(data);
    }
}
