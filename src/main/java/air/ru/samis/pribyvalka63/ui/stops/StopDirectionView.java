/*
 * Shows one stop direction inflated from XML: a title, a distance with its unit label and a
 * favorite toggle. After inflation, init looks up the child views and rebuilds their
 * RelativeLayout rules so they line up from the right as toggle, unit, distance, title. setData
 * binds a Stop and keeps its KS_ID. Both a tap, which opens StopInfoActivity, and the toggle,
 * which writes the favorite flag to DataBase, use that id. setPadding is redirected into the
 * title's margins, so it relies on init having already run.
 */
package air.ru.samis.pribyvalka63.ui.stops;

import air.ru.samis.Pribyvalka63.R;
import air.ru.samis.pribyvalka63.backend.db.DataBase;
import air.ru.samis.pribyvalka63.stopinfo.entities.Stop;
import air.ru.samis.pribyvalka63.stopinfo.ui.StopInfoActivity;
import air.ru.samis.pribyvalka63.ui.fonts.Font;
import air.ru.samis.pribyvalka63.ui.fonts.OpenSansFont;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class StopDirectionView extends RelativeLayout
        implements View.OnClickListener,
            CompoundButton.OnCheckedChangeListener
{
    private TextView lblTitle, lblDistance;
    private ToggleButton cmdFavor;
    private LayoutParams titleParams;
    /**
     * Stop id of the bound Stop; stays 0 until setData is called.
     */
    private int KS_ID;

    public StopDirectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init() {
        lblTitle = (TextView) findViewById(R.id.lblDirectionsListDirection);
        lblDistance = (TextView) findViewById(R.id.lblDirectionsListDistance);
        cmdFavor = (ToggleButton) findViewById(R.id.cmdStopInfoFavor);
        TextView lblMeter = (TextView) findViewById(R.id.lblDirectionsListDistanceMeter);

        Resources resources = getResources();

        // Inside the layout editor a new OpenSansFont is built from the context instead of using
        // the shared instance.
        Font font = isInEditMode() ? new OpenSansFont(getContext()) : OpenSansFont.getInstance();
        font.apply(new TextView[]{lblTitle, lblDistance, lblMeter}, 0);

        titleParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        // The title spans from the left edge up to the distance label, so its width is bounded by
        // that label.
        titleParams.addRule(RelativeLayout.LEFT_OF, lblDistance.getId());

        lblTitle.setLayoutParams(titleParams);
        lblTitle.setOnClickListener(this);
        // Tapping the title or the rest of the view opens the same stop.
        setOnClickListener(this);

        //distance
        LayoutParams distanceParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        distanceParams.addRule(RelativeLayout.LEFT_OF, lblMeter.getId());
        // Aligning top and bottom to the title, together with vertical centering gravity, centers
        // the number against the title's height.
        distanceParams.addRule(RelativeLayout.ALIGN_TOP, lblTitle.getId());
        distanceParams.addRule(RelativeLayout.ALIGN_BOTTOM, lblTitle.getId());
        distanceParams.leftMargin = Math.round(resources.getDimension(R.dimen.stops_list_distance_left_margin));

        lblDistance.setLayoutParams(distanceParams);
        lblDistance.setGravity(Gravity.CENTER_VERTICAL);

        //meter
        LayoutParams meterParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        meterParams.addRule(RelativeLayout.LEFT_OF, cmdFavor.getId());
        meterParams.addRule(RelativeLayout.ALIGN_TOP, lblTitle.getId());
        meterParams.addRule(RelativeLayout.ALIGN_BOTTOM, lblTitle.getId());
        meterParams.leftMargin = Math.round(resources.getDimension(R.dimen.space_size));

        lblMeter.setLayoutParams(meterParams);
        lblMeter.setGravity(Gravity.CENTER_VERTICAL);

        //favor
        LayoutParams paramsFavor = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        paramsFavor.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // The toggle is pinned to the right edge and shares the title's text baseline.
        paramsFavor.addRule(RelativeLayout.ALIGN_BASELINE, lblTitle.getId());
        paramsFavor.leftMargin = Math.round(resources.getDimension(R.dimen.stops_list_direction_favor_left_margin));

        cmdFavor.setLayoutParams(paramsFavor);

    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        DataBase db = DataBase.Companion.getInstance();
        // Writes only when the stored flag differs from the new state.
        if (db.isInFavor(KS_ID) != isChecked)
            db.setFavor(KS_ID, isChecked);
    }

    @Override
    public void onClick(View v) {
        Log.e("StopDirectionView", "onClick");
        StopInfoActivity.startMe(getContext(), KS_ID);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();

    }

    public void setData(Stop stop) {
        KS_ID = stop.KS_ID;
        lblTitle.setText(stop.direction + " " + stop.KS_ID);
        lblDistance.setText(String.valueOf(stop.dist));
        // The listener is detached while the stored state is applied, so binding a Stop does not
        // cause a database write; it is reattached afterwards for user taps.
        cmdFavor.setOnCheckedChangeListener(null);
        cmdFavor.setChecked(stop.inFavor);
        cmdFavor.setOnCheckedChangeListener(this);
    }

    public void setDistance(int distance) {
        lblDistance.setText(String.valueOf(distance));
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Top and bottom go into the title's margins and left and right are dropped; titleParams
        // is created in init, so this must be called only after inflation finishes.
        titleParams.topMargin = top;
        titleParams.bottomMargin = bottom;
    }

    public void setTitle(String title) {
        lblTitle.setText(title);
    }


}
