/*
 * Builds in code a tile for one stop name, with a caption for each transport-type group and, under
 * it, one row per stop direction. Each row holds the distance, a unit label, a favorite toggle and
 * a divider. Child views are kept in parallel pooled lists indexed by position and reused on each
 * setData call: missing ones are created and unused ones are hidden with GONE. Vertical order
 * comes from chaining BELOW rules, with each caption or row placed under the previous element's
 * id. Stop ids carried in view tags drive both listeners: taps open StopInfoActivity, and favorite
 * toggles write to DataBase and then ask GeolocationHelper to refresh the stops list.
 */
package air.ru.samis.pribyvalka63.ui.stops;

import air.ru.samis.Pribyvalka63.R;
import air.ru.samis.pribyvalka63.backend.TransType;
import air.ru.samis.pribyvalka63.backend.db.DataBase;
import air.ru.samis.pribyvalka63.backend.geolocation.GeolocationHelper;
import air.ru.samis.pribyvalka63.stopinfo.entities.Stop;
import air.ru.samis.pribyvalka63.stopinfo.entities.StopsByNameUnion;
import air.ru.samis.pribyvalka63.stopinfo.ui.StopInfoActivity;
import air.ru.samis.pribyvalka63.ui.fonts.Font;
import air.ru.samis.pribyvalka63.ui.fonts.OpenSansFont;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class StopView extends RelativeLayout {
    /**
     * The lists from rows through distances hold one entry per row, so index i of each belongs to
     * row i.
     */
    private List<RelativeLayout> rows = new ArrayList<>();
    private List<ToggleButton> favors = new ArrayList<>();
    private List<View> dividers = new ArrayList<>();
    private List<TextView> captions = new ArrayList<>();
    private List<TextView> directions = new ArrayList<>();
    private List<TextView> distances = new ArrayList<>();
    /**
     * Layout params of each row and caption, kept so their BELOW rule can be changed when the view
     * is reused.
     */
    private List<LayoutParams> rowParams = new ArrayList<>();
    private List<LayoutParams> capParams = new ArrayList<>();

    private String stopCaptionColor, transColor;

    private int rowBottomPadding, titleTopMargin;
    /**
     * Next id for direct children, both rows and captions; ids are handed out in increasing order
     * so no two direct children share one, which the BELOW rules rely on.
     */
    private int lastId = 1;

    public StopView(Context context) {
        super(context);

        init();
    }

    private void addRow() {
        Context context = getContext();

        ImageView divider = new ImageView(context);
        dividers.add(divider);

        ToggleButton favor = new ToggleButton(context);
        favors.add(favor);

        TextView direction = new TextView(context);
        directions.add(direction);

        TextView distance = new TextView(context);
        distances.add(distance);

        TextView meter = new TextView(context);

        RelativeLayout row = new RelativeLayout(context);
        rows.add(row);

        // Fixed ids suffice because RelativeLayout rules resolve only among siblings, and these
        // views only ever sit inside their own row.
        direction.setId(1);
        distance.setId(2);
        meter.setId(3);
        favor.setId(4);
        divider.setId(5);

        row.setId(lastId++);

        Resources resources = getResources();

        Font font = isInEditMode() ? new OpenSansFont(getContext()) : OpenSansFont.getInstance();
        font.apply(new TextView[]{direction, distance, meter}, 0);

        divider.setBackgroundResource(R.color.listDividerColor);
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                Math.round(resources.getDimension(R.dimen.list_divider_height)));
        // The divider sits on the row's bottom edge.
        dividerParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        divider.setLayoutParams(dividerParams);

        LayoutParams directionParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        directionParams.addRule(ALIGN_PARENT_LEFT, TRUE);
        directionParams.addRule(LEFT_OF, distance.getId());
        // rowBottomPadding is read here, so init must have set it before any row is built.
        directionParams.bottomMargin = rowBottomPadding;
        directionParams.addRule(CENTER_VERTICAL);

        direction.setLayoutParams(directionParams);
        direction.setOnClickListener(stopClickListener);

        LayoutParams distanceParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        distanceParams.addRule(LEFT_OF, meter.getId());
        distanceParams.addRule(CENTER_VERTICAL);
        distanceParams.leftMargin = Math.round(resources.getDimension(R.dimen.stops_list_distance_left_margin));

        distance.setLayoutParams(distanceParams);

        LayoutParams meterParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        meterParams.addRule(LEFT_OF, favor.getId());
        meterParams.leftMargin = Math.round(resources.getDimension(R.dimen.space_size));
        meterParams.addRule(CENTER_VERTICAL);

        meter.setLayoutParams(meterParams);
        meter.setText(R.string.meter);

        LayoutParams favorParams = new LayoutParams(
                Math.round(resources.getDimension(R.dimen.stops_list_favor_toggle_min_width)),
                Math.round(resources.getDimension(R.dimen.stops_list_favor_toggle_min_height))
        );

        favorParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
        favorParams.bottomMargin = rowBottomPadding;
        favorParams.addRule(CENTER_VERTICAL);
        favorParams.leftMargin = Math.round(resources.getDimension(R.dimen.stops_list_direction_favor_left_margin));

        favor.setLayoutParams(favorParams);
        favor.setOnClickListener(favorClickListener);

        // The single-argument setTextAppearance exists only from API 23, so older devices use the
        // form that takes a context.
        if (Build.VERSION.SDK_INT >= 23) {
            direction.setTextAppearance(R.style.StopsListDirectionFont);
            distance.setTextAppearance(R.style.StopsListDistanceFont);
            meter.setTextAppearance(R.style.StopsListDistanceFont);
        } else {
            direction.setTextAppearance(context, R.style.StopsListDirectionFont);
            distance.setTextAppearance(context, R.style.StopsListDistanceFont);
            meter.setTextAppearance(context, R.style.StopsListDistanceFont);
        }

        favor.setBackgroundResource(R.color.transparent);
        favor.setButtonDrawable(R.drawable.favor_direction_states);
        // Empty on and off texts leave only the state drawable visible on the toggle.
        favor.setTextOn("");
        favor.setTextOff("");

        // A tap anywhere on the row opens the stop whose id updateRow stores in the row's tag.
        row.setOnClickListener(stopClickListener);

        LayoutParams rowParam = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        rowParams.add(rowParam);

        row.addView(direction);
        row.addView(distance);
        row.addView(meter);
        row.addView(favor);
        row.addView(divider);

        row.setLayoutParams(rowParam);

        // The row's vertical position is set later, when updateRow adds its BELOW rule.
        addView(row);

    }

    private void init() {
        setBackgroundResource(R.drawable.list_element_tile);
        setOnClickListener(stopClickListener);

        Resources resources = getResources();

        setPadding(
                Math.round(resources.getDimension(R.dimen.stops_list_element_padding_left)),
                Math.round(resources.getDimension(R.dimen.stops_list_element_padding_top)),
                Math.round(resources.getDimension(R.dimen.stops_list_element_padding_right)),
                0);

        this.removeAllViews();

        rowBottomPadding = Math.round(resources.getDimension(R.dimen.stops_list_direction_bottom));

        titleTopMargin = Math.round(resources.getDimension(R.dimen.stops_list_title_top));

        // The color resource read as text is assumed to be in #AARRGGBB form; dropping the first
        // three characters and adding # back leaves #RRGGBB for use in HTML, e.g. #ff123456
        // becomes #123456.
        stopCaptionColor = "#" + resources.getString(R.color.stopCaptionColor).substring(3);
        transColor = "#" + resources.getString(R.color.stopTransTypeColor).substring(3);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * init attaches it. Views without a tag ignore taps, such as the whole tile when it holds more
     * than one stop.
     */
    private OnClickListener stopClickListener = v -> {
        Log.e("StopDirection", "onClick");
        Object tag = v.getTag();
        if (tag == null)
            return;
        StopInfoActivity.startMe(getContext(), (int)tag);
    };

    /**
     * The toggle's checked state has already flipped when the click arrives, so it is the new
     * favorite value for the stop id in the tag.
     */
    private OnClickListener favorClickListener = v -> {
        ToggleButton button = (ToggleButton) v;
        DataBase.Companion.getInstance().setFavor((int)v.getTag(), button.isChecked());
        GeolocationHelper.getInstance().fireStopsListUpdate();
    };

    private int updateRow(int index, Stop stopDir, int idBelow) {
        // addRule replaces any BELOW anchor left over from a previous binding.
        rowParams.get(index).addRule(BELOW, idBelow);

        RelativeLayout row = rows.get(index);

        row.setVisibility(View.VISIBLE);
        row.setTag(stopDir.KS_ID);

        distances.get(index).setText(String.valueOf(stopDir.dist));

        TextView direction = directions.get(index);
        direction.setText(stopDir.direction);
        direction.setTag(stopDir.KS_ID);

        ToggleButton favor = favors.get(index);
        favor.setChecked(stopDir.inFavor);
        favor.setTag(stopDir.KS_ID);

        // Shown again because the last row of an earlier binding may have had its divider hidden.
        dividers.get(index).setVisibility(View.VISIBLE);

        // Returned so the next row or caption stacks under this row.
        return row.getId();
    }

    /**
     * Builds a comma-separated list of the bus, trolleybus and tram captions whose bit is set in
     * mask, trimming the trailing ", "; with no matching bit it returns an empty string. setData
     * uses it only in the layout editor.
     */
    public String getTransTypesDescription(int mask) {
        Resources resources = getResources();
        StringBuilder captionBuilder = new StringBuilder();
        if ((mask & TransType.INSTANCE.getBUS()) > 0)  {
            captionBuilder.append(resources.getString(R.string.busesCap)).append(", ");
        }
        if ((mask & TransType.INSTANCE.getTROLLEYBUS()) > 0)  {
            captionBuilder.append(resources.getString(R.string.trolleybusesCap)).append(", ");
        }
        if ((mask & TransType.INSTANCE.getTRAM()) > 0)  {
            captionBuilder.append(resources.getString(R.string.tramsCap)).append(", ");
        }
        int len = captionBuilder.length();
        return len >= 2 ? captionBuilder.substring(0, len - 2) : "";
    }

    public void setData(StopsByNameUnion item) {
        Font font = isInEditMode() ? new OpenSansFont(getContext()) : OpenSansFont.getInstance();

        Resources resources = getResources();

        // The whole tile carries a stop id only when the item has one transport group holding
        // exactly one stop; otherwise the tag stays null and a tap on the tile does nothing.
        setTag(null);
        if (item.stopsByTransType.size() == 1) {
            List<Stop> transStops = item.stopsByTransType.entrySet().iterator().next().getValue();
            setTag(transStops.size() == 1 ? transStops.get(0).KS_ID : null);
        }

        // rowCount counts rows used, trCount counts captions used, and idBelow is the element to
        // stack under. NO_ID puts the first caption at the top.
        int rowCount = 0, idBelow = NO_ID, trCount = 0;
        // Groups appear in the key order of stopsByTransType.
        for (int transMask : item.stopsByTransType.keySet()) {
            TextView cap;
            if (captions.size() <= trCount) {
                cap = new TextView(getContext());
                captions.add(cap);

                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                capParams.add(params);
                cap.setLayoutParams(params);

                // Only captions after the first get a gap above them; a pooled caption always
                // comes back at the same index, so the margin set here stays correct on reuse.
                if (trCount > 0)
                    params.topMargin = titleTopMargin;

                cap.setId(lastId);
                params.addRule(BELOW, idBelow);
                // lastId is shared with rows, so the caption's id never clashes with another
                // direct child.
                idBelow = lastId++;

                font.apply(cap, 2);
                addView(cap);
            } else {
                cap = captions.get(trCount);
                cap.setVisibility(VISIBLE);
                capParams.get(trCount).addRule(BELOW, idBelow);
                idBelow = cap.getId();
            }

            String transTypes = !isInEditMode() ?
                    TransType.INSTANCE.getTransTypesDescription(transMask) :
                    getTransTypesDescription(transMask);

            // The first caption carries the upper-cased stop title plus the group's transport
            // types, or a variant without types when that description is empty. Later captions
            // list only their types. Each string is formatted with the caption colors as arguments
            // and then parsed with Html.fromHtml.
            cap.setText(
                    Html.fromHtml(
                    trCount == 0 ?
                            ( transTypes.isEmpty() ?
                                    resources.getString(R.string.stopEmptyCaption,
                                            stopCaptionColor, item.title.toUpperCase()) :
                                    resources.getString(R.string.stopCaption,
                                            stopCaptionColor, item.title.toUpperCase(), transColor, transTypes)
                            ) : resources.getString(R.string.stopSecondaryCaption, transColor, transTypes)
                    )
            );

            for (Stop stopDir : item.stopsByTransType.get(transMask)) {
                // The pool grows by one row whenever this binding needs more rows than have ever
                // been built.
                if (directions.size() <= rowCount)
                    addRow();
                idBelow = updateRow(rowCount, stopDir, idBelow);
                rowCount++;
            }

            trCount++;

        }

        // The last visible row drops its divider; this requires at least one stop in the item.
        dividers.get(rowCount - 1).setVisibility(GONE);

        // Pooled rows and captions beyond those used here stay in the layout but are hidden.
        for (int i = rowCount, size = rows.size(); i < size; i++) {
            rows.get(i).setVisibility(GONE);
        }

        for (int i = trCount, size = captions.size(); i < size; i++) {
            captions.get(i).setVisibility(GONE);
        }

        // Rules were changed on existing layout params, so a new layout pass is requested to apply
        // them.
        requestLayout();
    }
}
