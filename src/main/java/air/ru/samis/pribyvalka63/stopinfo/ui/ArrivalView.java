/*
 * Renders one route's arrival card at a stop: a header with the transport icon and number, the
 * direction and a minutes caption, then one row per forecast with a time view and a flipper that
 * cycles between the vehicle's location and its vehicle info. Rows are created on demand by
 * applyForecastsCount and kept in parallel lists, so index i in every list belongs to the same
 * forecast row. setArrivalInfo fills the first rows, hides the rest and shows a "more" label when
 * forecasts are left out; tapping that label calls expand, which builds rows for every forecast
 * and animates the height. The public rotate() steps each flipper that has a known location to its
 * next child, and taps on header or row views open route or vehicle details.
 */
package air.ru.samis.pribyvalka63.stopinfo.ui;

import air.ru.samis.Pribyvalka63.R;
import air.ru.samis.pribyvalka63.TransArrival63App;
import air.ru.samis.pribyvalka63.backend.TransType;
import air.ru.samis.pribyvalka63.routeinfo.ui.RouteInfoActivity;
import air.ru.samis.pribyvalka63.stopinfo.entities.arrival.ArrivalRouteInfo;
import air.ru.samis.pribyvalka63.stopinfo.entities.arrival.ShortArrivalInfo;
import air.ru.samis.pribyvalka63.ui.UiUtils;
import air.ru.samis.pribyvalka63.ui.fonts.Font;
import air.ru.samis.pribyvalka63.ui.fonts.OpenSansFont;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.XMLReader;

public class ArrivalView extends RelativeLayout implements View.OnClickListener{

  /**
   * Static and resolved once from the application context at class load; used for dimensions,
   * strings and plurals.
   */
  private final static Resources res = TransArrival63App.getAppContext().getResources();
  private TextView routeTypeNumberLabel;
  private TextView directionLabel;
  private TextView minutesLabel;
  private TextView moreTransportLabel;
  /**
   * Entry i of timeLabels, locationLabels, vehicleInfoLabels, flippers, timeParams and
   * flipperParams all belong to forecast row i; the lists only grow.
   */
  private List<View> timeLabels;		  
  private List<TextView> locationLabels;
  private List<TextView> vehicleInfoLabels;
  private List<ViewFlipper> flippers;
  /**
   * Kept so setArrivalInfo can change the left margins of existing rows without creating new
   * layout params.
   */
  private List<LayoutParams> timeParams;
  private List<LayoutParams> flipperParams;
  private LayoutParams moreTransportParams;
  /**
   * Number of rows built by the constructor; also the visible count used by the two-argument
   * setArrivalInfo.
   */
  private int forecastsCount = 0;
  /**
   * Time column width from the last setArrivalInfo, reused by setExpandedArrivalInfo so expanded
   * rows keep the same alignment.
   */
  private int timeWidth = 0;
  private final static int VEHICLE_INFO_MARGIN = Math.round(res.getDimension(R.dimen.arrival_list_element_vehicle_left_margin));
  /**
   * RelativeLayout rules refer to siblings by id, so every child takes a distinct id from this
   * counter, starting at 1.
   */
  private int lastID = 1; 
  /**
   * Number of flippers the rotate methods walk; set by setArrivalInfo.
   */
  private int forecastsVisible = 3;
  private ArrivalRouteInfo arrivalInfo;
  private String typeTitle;	
  private int typeId;
  /**
   * Styles the text between <minutes> and </minutes> in the "more" label: the opening tag records
   * the output length, and the closing tag spans from there to the current end.
   */
  private Html.TagHandler tagHandler = new Html.TagHandler() {
    private int start = 0;
    private TextAppearanceSpan minutesSpan = new TextAppearanceSpan(getContext(), R.style.ArrivalViewTimingsLabelsFont);
    public void handleTag(boolean opening, String tag, Editable output,
    XMLReader xmlReader) {
      if ("minutes".equals(tag)) {
        if (opening) start = output.length();
        else{
          output.setSpan(minutesSpan, start, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
      }
    }
  };

  /**
   * forecastsCount sets how many rows are built up front.
   */
  public ArrivalView(Context context, int forecastsCount) {
    super(context);
    this.forecastsCount = forecastsCount;
    init();
    Log.e("ArrivalView", "create");
  }
  
  @SuppressWarnings("deprecation")
  private void applyForecastsCount(int forecastsCount){
    int size = timeLabels.size();
    Context context = getContext();
    int timeTopMargin = Math.round(res.getDimension(R.dimen.arrival_list_element_times_top_margin));
    int compoundDrawablePadding = Math.round(res.getDimension(R.dimen.space_size));
    for(int i = size; i < forecastsCount; i++){
      ArrivalTimeView timeLabel = new ArrivalTimeView(context);
      timeLabels.add(timeLabel);
      TextView vehicleInfoLabel = new TextView(context);
      vehicleInfoLabels.add(vehicleInfoLabel);
      TextView nextStopLabel = new TextView(context);
      locationLabels.add(nextStopLabel);
      MyViewFlipper flipper = new MyViewFlipper(context);
      flippers.add(flipper);
      nextStopLabel.setOnClickListener(transportClickListener);
      vehicleInfoLabel.setOnClickListener(transportClickListener);
      timeLabel.setOnClickListener(transportClickListener);
      vehicleInfoLabel.setGravity(Gravity.CENTER_VERTICAL);
      nextStopLabel.setGravity(Gravity.CENTER_VERTICAL);
      vehicleInfoLabel.setCompoundDrawablePadding(compoundDrawablePadding);
      timeLabel.setId(lastID++);
      vehicleInfoLabel.setId(lastID++);
      nextStopLabel.setId(lastID++);
      flipper.setId(lastID++);
      LayoutParams thisTimeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
      timeParams.add(thisTimeParams);
      // The first row uses the block top margin to separate it from the minutes caption; later
      // rows use the smaller gap.
      thisTimeParams.topMargin = i>0?timeTopMargin:Math.round(res.getDimension(R.dimen.arrival_list_element_times_block_top_margin));
      // Row 0 sits below minutesLabel and row i below the flipper of row i-1, so rows stack;
      // minutesLabel must already exist, which init ensures by calling this method last.
      thisTimeParams.addRule(RelativeLayout.BELOW, (i>0?flippers.get(i-1):minutesLabel).getId());
      timeLabel.setLayoutParams(thisTimeParams);
      addView(timeLabel);

      flipper.setInAnimation(context, R.anim.fadein);
      flipper.setOutAnimation(context, R.anim.fadeout);
      LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      flipperParams.add(params);
      // The flipper lines up with the top of its time view and sits to its right; its leftMargin
      // is overwritten in setArrivalInfo.
      params.addRule(ALIGN_TOP, timeLabel.getId());
      params.addRule(RIGHT_OF, timeLabel.getId());
      params.leftMargin = VEHICLE_INFO_MARGIN;
      // Child order matters: rotate and setArrivalInfo treat child 0 as the location label and
      // child 1 as the vehicle info.
      flipper.addView(nextStopLabel, new android.view.ViewGroup.LayoutParams(
          LayoutParams.WRAP_CONTENT, 
          LayoutParams.FILL_PARENT
          ));
      flipper.addView(vehicleInfoLabel, new android.view.ViewGroup.LayoutParams(
          LayoutParams.WRAP_CONTENT, 
          LayoutParams.FILL_PARENT
          ));
      addView(flipper, params);
    }
    // Applied to the whole list on each call, so labels from earlier rows are styled again.
    OpenSansFont.getInstance().apply(vehicleInfoLabels, 2);
    UiUtils.setTextAppearance(vehicleInfoLabels, R.style.ArrivalElementVehicleInfoLabelFont);
  }
  
  private void init() {
    setPadding(
        Math.round(res.getDimension(R.dimen.arrival_list_element_padding_left)) + Math.round(res.getDimension(R.dimen.arrival_list_margin_lr)),  
        Math.round(res.getDimension(R.dimen.arrival_list_element_padding_top)),
        Math.round(res.getDimension(R.dimen.arrival_list_element_padding_right)) + Math.round(res.getDimension(R.dimen.arrival_list_margin_lr)),
        Math.round(res.getDimension(R.dimen.arrival_list_element_padding_bottom))
    );
    timeLabels        = new ArrayList<View>(forecastsCount);
    vehicleInfoLabels = new ArrayList<TextView>(forecastsCount);
    locationLabels    = new ArrayList<TextView>(forecastsCount);
    flippers          = new ArrayList<ViewFlipper>(forecastsCount);          
    timeParams        = new ArrayList<LayoutParams>(forecastsCount);        
    flipperParams     = new ArrayList<LayoutParams>(forecastsCount);     
    moreTransportParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);  
    Context context = getContext();
    routeTypeNumberLabel = new TextView(context);
    directionLabel = new TextView(context);
    moreTransportLabel = new TextView(context);
    minutesLabel = new TextView(context);

    routeTypeNumberLabel.setId(lastID++);
    directionLabel.setId(lastID++);
    moreTransportLabel.setId(lastID++);
    minutesLabel.setId(lastID++);
    moreTransportLabel.setOnClickListener(this);

    minutesLabel.setText(R.string.minutes);
    UiUtils.setTextAppearance(routeTypeNumberLabel, R.style.ArrivalElementTransTypeFont);
    UiUtils.setTextAppearance(directionLabel, R.style.ArrivalElementDirectionLabelFont);
    UiUtils.setTextAppearance(moreTransportLabel, R.style.ArrivalElementMoreTransportLabelFont);
    UiUtils.setTextAppearance(minutesLabel,R.style.ArrivalViewTimingsLabelsFont);
    routeTypeNumberLabel.setCompoundDrawablePadding(Math.round(res.getDimension(R.dimen.arrival_list_element_icon_padding)));
    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    routeTypeNumberLabel.setLayoutParams(params);
    LayoutParams child = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    directionLabel.setLayoutParams(child);
    // Header stack: route label on top, direction below it, minutes caption below the direction.
    child.addRule(RelativeLayout.BELOW, routeTypeNumberLabel.getId());
    child = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    minutesLabel.setLayoutParams(child);
    child.addRule(RelativeLayout.BELOW, directionLabel.getId());
    addView(routeTypeNumberLabel);
    addView(directionLabel);
    addView(minutesLabel);
    Font font;
    // In the layout editor preview a new font object is used instead of the shared instance.
    if (isInEditMode()) font = new OpenSansFont(getContext());
    else font = OpenSansFont.getInstance();
    font.apply(directionLabel, 2);
    font.apply(moreTransportLabel, 2);
    font.apply(minutesLabel, 2);
    font.apply(routeTypeNumberLabel, 0);
    // Measured with unspecified size so its width is ready for setArrivalInfo as the lower bound
    // of the time column.
    minutesLabel.measure(0,0);
    routeTypeNumberLabel.setOnClickListener(this);
    directionLabel.setOnClickListener(this);
    // Centered horizontally; its vertical place comes from the BELOW rule that setArrivalInfo
    // adds.
    moreTransportParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    moreTransportLabel.setLayoutParams(moreTransportParams);
    moreTransportParams.topMargin = Math.round(res.getDimension(R.dimen.arrival_list_element_more_top_margin));
    moreTransportLabel.setCompoundDrawablePadding(Math.round(res.getDimension(R.dimen.space_size)));
    addView(moreTransportLabel);    
    applyForecastsCount(forecastsCount);
    if (isInEditMode()) setTestData();
  }
  
  /**
   * Shows child destChild on the flippers from index start up to forecastsVisible-1.
   */
  private void rotate(int destChild, int start){
    for(int i = start; i < forecastsVisible; i++){
      flippers.get(i).setDisplayedChild(destChild);
    }
  }
  
  public void rotate(int destChild){
    rotate(destChild, 0);
  }
  
  public void expand(){
    // Height is read before rows are added so the animation grows from the collapsed height.
    int initialHeight = getMeasuredHeight();
    // Needs a prior setArrivalInfo call, since arrivalInfo is read here.
    applyForecastsCount(arrivalInfo.times.size());
    setExpandedArrivalInfo(arrivalInfo);
    // Brings every flipper, including newly shown rows, to the child the first flipper currently
    // shows.
    rotate(flippers.get(0).getDisplayedChild());
    UiUtils.AnimationHelper.expand(this, initialHeight, null);
  }
  
  private OnClickListener transportClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      // The tag is the hullNo that setArrivalInfo stored on this row's views.
      RouteInfoActivity.startMeForTransport(getContext(), arrivalInfo.KR_ID, (Integer)v.getTag());
    }
  };
  
  @Override
  public void onClick(View v) {
    if (v == routeTypeNumberLabel || v == directionLabel) {
      // A non-positive KR_ID means there is no route to open, so the tap is ignored.
      if (arrivalInfo.KR_ID <= 0) return;
      RouteInfoActivity.startMeForRoute(getContext(), arrivalInfo.KR_ID);
    } else if (v == moreTransportLabel) {
      expand();
    }
  }
  
  /**
   * Only flippers whose tag is set, meaning rows with a known next stop, advance; flippers with a
   * null tag stay where they are.
   */
  public void rotate(){
    
    for(int i = 0; i < forecastsVisible; i++){
      ViewFlipper flipper = flippers.get(i);
      if (flipper.getTag() != null){
        // Example: with the schedule label as a third child, a non-scheduled type cycles 0, 1, 2,
        // 0, while a scheduled type cycles 1, 2, 1.
        int newChild = flipper.getDisplayedChild()+1;
        // scheduled transport wraps around to the vehicle info, skipping the location label
        if (newChild >= flipper.getChildCount()) newChild = TransType.INSTANCE.isScheduled(typeId)?1:0;
        flipper.setDisplayedChild(newChild);
      }
    }
  }
  
  public void setArrivalInfo(ArrivalRouteInfo arrivalInfo, int minTimeWidth){
    setArrivalInfo(arrivalInfo, forecastsCount, minTimeWidth);
  }
  
  public void setArrivalInfo(ArrivalRouteInfo arrivalInfo, int forecastsVisible, int minTimeWidth){
    this.forecastsVisible = forecastsVisible;
    // The column is the wider of the caller's minimum and the minutes caption, so the caption and
    // all times share one column.
    int timeWidth = this.timeWidth = Math.max(minTimeWidth, minutesLabel.getMeasuredWidth()); 
    this.arrivalInfo = arrivalInfo;
    setRoute(arrivalInfo.typeID, arrivalInfo.number, arrivalInfo.direction);
    int times = arrivalInfo.times.size();
    // Metro shows at most 5 forecasts, whatever the list size.
    if (((typeId & TransType.INSTANCE.getMETRO())>0)
     && (times > 5))
      times = 5;
    // Example: with 7 times and 3 visible, the label reports 4 more, and min is the time of the
    // 7th forecast (index 6), which also selects the plural form.
    if (times > forecastsVisible){
      int min = arrivalInfo.times.get(times-1).time;
      String moreTransportText = res.getQuantityString(R.plurals.moreTransports, min, times - forecastsVisible, min);
      moreTransportLabel.setText(
          Html.fromHtml(moreTransportText, null, tagHandler)
      );
      moreTransportLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_spoiler, 0);
      moreTransportLabel.setVisibility(View.VISIBLE);
    }
    else{
      moreTransportLabel.setVisibility(View.GONE);
      // Only the parameter is reduced here; the field set above keeps the requested count, so the
      // rotate methods still walk that many flippers.
      forecastsVisible = times; 
    }
    // Rows must exist for every index below forecastsVisible, which the constructor count or
    // expand provides.
    for(int i = 0; i < forecastsVisible; i++){
      ShortArrivalInfo timeInfo = arrivalInfo.times.get(i);
      ArrivalTimeView timeLabel = (ArrivalTimeView)timeLabels.get(i);
      timeLabel.setTime(timeInfo);
      timeLabel.setTag(timeInfo.hullNo);
      timeLabel.measure(0,0);
      timeLabel.setVisibility(VISIBLE);
      TextView vehicleInfoLabel = vehicleInfoLabels.get(i);
      if (timeInfo.stateNumber != null){
        // The vehicle label shows model and state number when both are known, the state number
        // alone without a model, and the transport type name without a state number.
        if (timeInfo.model == null) vehicleInfoLabel.setText(timeInfo.stateNumber);
        else vehicleInfoLabel.setText(res.getString(R.string.vehicleInfo, timeInfo.model,  timeInfo.stateNumber));
      } else vehicleInfoLabel.setText(typeTitle);
      vehicleInfoLabel.setTag(timeInfo.hullNo);      
      vehicleInfoLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, timeInfo.forInvalid?R.drawable.takoff_man:0, 0);
      // Centers each time view in the shared column. Example: timeWidth 60 and a view 40 wide give
      // margin 10, so the view ends at 50; the flipper, placed right of it with margin 10 plus
      // VEHICLE_INFO_MARGIN, starts at 60 plus that margin, so all flippers line up.
      int margin = (int)((timeWidth - timeLabel.getMeasuredWidth()) / 2f);
      timeParams.get(i).leftMargin = margin;
      flipperParams.get(i).leftMargin = margin + VEHICLE_INFO_MARGIN;
      ViewFlipper flipper = flippers.get(i);
      flipper.setMinimumHeight(timeLabel.getMeasuredHeight());
      flipper.setVisibility(VISIBLE);
      // Quality 1 adds a third flipper child with the schedule-forecast text; rows are reused, so
      // the child-count check stops duplicates, and any other quality removes it.
      if (timeInfo.quality == 1){
        if (flipper.getChildCount() < 3){
          TextView scheduleForecast = new TextView(getContext());
          flipper.addView(
              scheduleForecast, 
              new android.view.ViewGroup.LayoutParams(
                  LayoutParams.WRAP_CONTENT,
                  LayoutParams.FILL_PARENT)
          );
          scheduleForecast.setText(R.string.scheduleForecast);
          scheduleForecast.setGravity(Gravity.CENTER_VERTICAL);
        }
      } else{
        if (flipper.getChildCount() == 3) flipper.removeViewAt(2);
      }
      // With a known next stop the location label is filled, and the true tag lets rotate() cycle
      // this flipper.
      if (timeInfo.nextStopID > 0){
        TextView thisLocationLabel = locationLabels.get(i);
        thisLocationLabel.setTag(timeInfo.hullNo);
        thisLocationLabel.setText(res.getString(R.string.locationLabel, timeInfo.remainingLength, timeInfo.nextStopName));
        flippers.get(i).setTag(true);
      } else {
        // rotate(1) switches every visible flipper to the vehicle info, not only this row; the
        // null tag keeps rotate() from moving this one.
        rotate(1);
        flippers.get(i).setTag(null);
      }
    }
    // Rows past the visible count are hidden but kept for reuse.
    for(int i = forecastsVisible, ln = timeLabels.size(); i < ln; i++){
      timeLabels.get(i).setVisibility(View.GONE);
      flippers.get(i).setVisibility(View.GONE);
    }
    // Needs at least one visible row: with no times forecastsVisible becomes 0 and index -1 is
    // read. addRule replaces the earlier BELOW rule, so the label follows the last visible row.
    int prevBlockLastLabelId = flippers.get(forecastsVisible-1).getId();
    moreTransportParams.addRule(RelativeLayout.BELOW, prevBlockLastLabelId);
  }
  
  public void setExpandedArrivalInfo(ArrivalRouteInfo arrivalInfo){
    // Makes every forecast visible (metro is still capped at 5) and keeps the collapsed column
    // width.
    setArrivalInfo(arrivalInfo, arrivalInfo.times.size(), timeWidth);
  }
  
  private void setTestData(){
  }
  
  /**
   * Type bits are checked in a fixed order: bus (commercial, then suburban, then plain), tram,
   * trolleybus, metro, river fleet, railway; the first match wins. With no match the route label
   * keeps its previous icon and text. typeTitle and typeId are kept for vehicle labels and rotate.
   */
  public void setRoute(int type, String number, String direction) {
    Resources res = getResources();
    typeTitle = TransType.INSTANCE.getTransTypeName(type);
    typeId = type;
    if ( (TransType.INSTANCE.getBUS() & type) > 0  ) {
      if ((TransType.INSTANCE.getCOMMERCIAL() & type) > 0){
        routeTypeNumberLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.commbus_icon, 0, 0, 0);
        routeTypeNumberLabel.setText(res.getString(R.string.numCommbus, number));
      } else if ( (type & TransType.INSTANCE.getSUBURBAN()) > 0  ) {
        routeTypeNumberLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.commbus_icon, 0, 0, 0);
        routeTypeNumberLabel.setText(res.getString(R.string.numSuburbBus, number));
      } else {
        routeTypeNumberLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bus_icon, 0, 0, 0);
        routeTypeNumberLabel.setText(res.getString(R.string.numBus, number));
      }
    } else if( (TransType.INSTANCE.getTRAM() & type) > 0){
      routeTypeNumberLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tram_icon, 0, 0, 0);
      routeTypeNumberLabel.setText(res.getString(R.string.numTram, number));
    } else if( (TransType.INSTANCE.getTROLLEYBUS() & type) > 0) {
      routeTypeNumberLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.trolleybus_icon, 0, 0, 0);
      routeTypeNumberLabel.setText(res.getString(R.string.numTrolleybus, number));

    } else if( (TransType.INSTANCE.getMETRO() & type) > 0) {
      routeTypeNumberLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.metro_icon, 0, 0, 0);
      routeTypeNumberLabel.setText(res.getString(R.string.numMetro, number));
    } else if( (TransType.INSTANCE.getRIVERFLEET() & type) > 0) {
      routeTypeNumberLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fleet_icon, 0, 0, 0);
      routeTypeNumberLabel.setText(res.getString(R.string.numFleet, number));
    } else if( (TransType.INSTANCE.getRAILWAY() & type) > 0) {
      routeTypeNumberLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rail_icon, 0, 0, 0);
      routeTypeNumberLabel.setText(res.getString(R.string.numRailway, number));
      }
    directionLabel.setText(res.getString(R.string.directionWithArrow, direction));
    // getTotalPaddingLeft includes the icon width and drawable padding, so the direction text
    // starts under the route number text.
    directionLabel.setPadding(routeTypeNumberLabel.getTotalPaddingLeft(),0,0,0);
  }
}
