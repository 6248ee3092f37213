/*
 * A list tile that displays any ItemAround: the title rendered from HTML, the description, a
 * distance label and, when the item has a URL, the URL's host with an icon plus a caption that
 * opens the URL on tap. instance() inflates the v_monument layout, whose onFinishInflate runs init
 * to bind views, set padding and apply fonts. setData needs that binding; it stores the item and
 * finishes by calling onLocationChanged to refresh the distance text. In the layout editor, init
 * fills the tile with sample Monument data and a fixed location instead.
 */
package air.ru.samis.pribyvalka63.messages.ui;

import air.ru.samis.Pribyvalka63.R;
import air.ru.samis.pribyvalka63.backend.geolocation.GeolocationHelper;
import air.ru.samis.pribyvalka63.backend.geolocation.INavigation;
import air.ru.samis.pribyvalka63.backend.geolocation.NavFactory;
import air.ru.samis.pribyvalka63.databinding.VMonumentBinding;
import air.ru.samis.pribyvalka63.search.Monument;
import air.ru.samis.pribyvalka63.ui.fonts.Font;
import air.ru.samis.pribyvalka63.ui.fonts.OpenSansFont;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;

public class ItemAroundView<IA extends ItemAround> extends RelativeLayout
    implements INavigation.LocationListener, View.OnClickListener {

  /**
   * Seconds in an hour and in a day: 3600 and 86400.
   */
  public int HOUR_SECS = 1 * 60 * 60, DAY_SECS = 24 * HOUR_SECS;

  private VMonumentBinding binding;
  private ItemAround item;

  /**
   * Inflated with no parent, so the caller must attach the view and supply its layout params.
   */
  public static ItemAroundView instance(Context c) {
    return (ItemAroundView) LayoutInflater.from(c).inflate(R.layout.v_monument, null);
  }

  public ItemAroundView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    init();
  }

  protected void init() {
    binding = DataBindingUtil.bind(this);
    setBackgroundResource(R.drawable.list_element_tile);

    Resources r = getResources();
    int paddingTop = Math.round(r.getDimension(R.dimen.stops_list_element_padding_top)),
        paddingLeft = Math.round(r.getDimension(R.dimen.stops_list_element_padding_left)),
        paddingRight = Math.round(r.getDimension(R.dimen.stops_list_element_padding_right)),
        paddingBottom = Math.round(r.getDimension(R.dimen.stops_list_element_padding_bottom));

    setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

    binding.lblMonumentViewLink.setCompoundDrawablePadding(
        r.getDimensionPixelOffset(R.dimen.message_view_author_icon_padding));

    if (isInEditMode())
      setTestData();
    else if (item != null) {
      setData((IA) item);
    }

    Font f = isInEditMode() ? new OpenSansFont(getContext()) : OpenSansFont.getInstance();
    f.apply(binding.lblMonumentViewDesc);
    f.apply(binding.lblMonumentViewDist);
    f.apply(binding.lblMonumentViewSubj);
    f.apply(binding.lblMonumentViewLink);
  }

  /**
   * The location argument is not used; distance comes from getDist(). Below 1000 it shows meters.
   * Otherwise it shows whole kilometres, rounded, so 2700 shows as 3 km.
   */
  @Override
  public void onLocationChanged(Location loc) {
    if (item != null) {
      Resources r = getResources();
      if (item.getDist() < 1000)
        binding.lblMonumentViewDist.setText(
            r.getString(R.string.distMeters, Math.round(item.getDist())));
      else
        binding.lblMonumentViewDist.setText(
            r.getString(R.string.distKilometers, Math.round(item.getDist() / 1000f)));
    }
  }

  public void setData(IA m) {
    if (m == null)
      return;

    item = m;

    // A null or empty URL takes the else branch: default caption colour, no click handler and a
    // hidden link label.
    if (m.getUrl() != null && !"".equals(m.getUrl())) {
      binding.lblMonumentViewSubj.setTextAppearance(getContext(),
          R.style.MessagesListCaptionFont);
      binding.lblMonumentViewSubj.setOnClickListener(this);
      binding.lblMonumentViewSubj.setText(Html.fromHtml(m.getTitle()));

      binding.lblMonumentViewLink.setVisibility(View.VISIBLE);
      Uri linkUri = Uri.parse(m.getUrl());
      // Only the host part of the URL is shown; a URL without a host leaves the label empty.
      String link = linkUri.getHost();
      binding.lblMonumentViewLink.setText(link);
      // Measured here so that its height is known when sizing the icon below.
      binding.lblMonumentViewLink.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

      // The icon is cached in a static MessageView field shared by all views; the first caller
      // loads it with square bounds equal to its own link label height, and later tiles reuse that
      // drawable and size.
      Drawable officialIcon = MessageView.iconOfficial;
      if (officialIcon == null) {
        officialIcon = getResources().getDrawable(R.drawable.official);
        officialIcon.setBounds(0, 0, binding.lblMonumentViewLink.getMeasuredHeight(),
            binding.lblMonumentViewLink.getMeasuredHeight());
        MessageView.iconOfficial = officialIcon;
      }
      binding.lblMonumentViewLink.setCompoundDrawables(officialIcon, null, null, null);
    } else {
      binding.lblMonumentViewSubj.setText(Html.fromHtml(m.getTitle()));
      binding.lblMonumentViewSubj.setTextColor(getResources().getColor(R.color.stopCaptionColor));
      binding.lblMonumentViewSubj.setOnClickListener(null);
      binding.lblMonumentViewLink.setVisibility(View.GONE);
    }
    binding.lblMonumentViewDesc.setText(m.getDescription());
    Location location;
    if (isInEditMode())
      location = GeolocationHelper.LOCATION_SAMARA;
    else
      location = NavFactory.getNavigation().getBestLocation();

    // Called last so that the distance label reflects the item just stored.
    onLocationChanged(location);
  }

  /**
   * Sample Monument, used only from init in edit mode.
   */
  public void setTestData() {
    Monument m = new Monument();
    m.id = 126;
    m.url = "1224";
    m.name = "1224";
    m.description = "dfspjghi;odfjosdphio;djhlvkjksd;lfk;lb rgttdjghnidlfvnkdlfjn.kdl gtfjhtsdrigljthiglndilfjhdiolsfjhig.lf erfjkghtfgbutnfx.zklmskdjf .liuorgthitrljbni/sklfjs<dikrl jersoltrhyi;uo";
    m.dist = 56;
    setData((IA) m);
  }

  @Override
  public void onClick(View v) {
    // Only the caption is handled, and setData attaches this listener to it only when a URL is
    // present; the intent starts only if some activity can resolve it, otherwise the tap does
    // nothing.
    if (v.getId() == R.id.lblMonumentViewSubj) {
      Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
      if (i.resolveActivity(getContext().getPackageManager()) != null)
        getContext().startActivity(i);
    }
  }
}
