/*
 * Text badge showing the minutes until an arrival, with its background colour chosen by the
 * arrival's quality. setTime(ShortArrivalInfo) sets both the text and the colour. setTime(int)
 * sets only the text, and the list adapter uses it when measuring widths.
 */
package air.ru.samis.pribyvalka63.stopinfo.ui;

import air.ru.samis.Pribyvalka63.R;
import air.ru.samis.pribyvalka63.stopinfo.entities.arrival.ShortArrivalInfo;
import air.ru.samis.pribyvalka63.ui.UiUtils;
import air.ru.samis.pribyvalka63.ui.fonts.OpenSansFont;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.Gravity;
import android.widget.TextView;

public class ArrivalTimeView extends TextView {
    /**
     * Indexed directly by ShortArrivalInfo.quality, so qualities 0 to 4 map to these colours in
     * this order.
     */
    private static final int[] QUALITY_COLORS = {
            R.color.qualityRealtime,
            R.color.qualitySchedule,
            R.color.qualityOffroute,
            R.color.qualityUnattached,
            R.color.qualityDamaged
    };

    public ArrivalTimeView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        UiUtils.setTextAppearance(this, R.style.ArrivalTimeViewFont);
        // In the layout editor a new font object is created instead of the shared instance.
        OpenSansFont font = isInEditMode() ? new OpenSansFont(context) : OpenSansFont.getInstance();
        font.apply(this);
        Resources res = context.getResources();
        setGravity(Gravity.CENTER);
        // Both minimums use the same dimension, so the badge is at least square.
        setMinHeight(Math.round(res.getDimension(R.dimen.arrival_time_min_width)));
        setMinWidth(Math.round(res.getDimension(R.dimen.arrival_time_min_width)));
        int padding = Math.round(res.getDimension(R.dimen.arrival_time_padding));
        setPadding(padding, padding, padding, padding);
    }

    public int getTime() {
        // Integer.parseInt throws NumberFormatException if the shown text is not a plain integer.
        return Integer.parseInt(getText().toString());
    }

    public synchronized void setTime(int time) {
        setText(String.valueOf(time));
    }

    public synchronized void setTime(ShortArrivalInfo info) {
        // Quality 1 recomputes the minutes from seconds plus delay, so 150 s with a 30 s delay
        // shows 3; other qualities show the stored time field.
        String time = info.quality == 1 ?
                String.valueOf((info.timeInSeconds + info.delay) / 60) :
                String.valueOf(info.time);
        setText(time);
        int color = getResources().getColor(QUALITY_COLORS[info.quality]);
        // mutate gives this view its own drawable state, so recolouring one badge leaves the
        // others loaded from the same resource unchanged.
        Drawable back = getResources().getDrawable(R.drawable.arrival_time).mutate();
        // The colour is applied according to the drawable's actual type; any other type keeps its
        // resource colour.
        if (back instanceof ShapeDrawable) {
            ((ShapeDrawable) back).getPaint().setColor(color);
        } else if (back instanceof GradientDrawable) {
            ((GradientDrawable) back).setColor(color);
        } else if (back instanceof ColorDrawable) {
            ((ColorDrawable) back).setColor(color);
        }
        setBackground(back);
    }
}
