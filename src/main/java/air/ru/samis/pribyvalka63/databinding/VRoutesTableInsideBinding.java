/*
 * Binds the route-table layout, a LinearLayout root holding nine grids and nine labels, using
 * Android view binding rather than data binding. The static bind method looks up each child by id
 * in a fixed order and stops at the first one that is absent. In that case it throws a
 * NullPointerException naming that id's resource. Only when all eighteen views are found does it
 * build the instance through the private constructor, which keeps the views in final fields.
 */
package air.ru.samis.pribyvalka63.databinding;

import air.ru.samis.Pribyvalka63.R;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

public final class VRoutesTableInsideBinding {
  /**
   * Root view of the layout. It is kept by the instance but, unlike the children, it is not
   * public.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GridView layoutRouteTableCommBuses;

  @NonNull
  public final GridView layoutRouteTableFleet;

  @NonNull
  public final GridView layoutRouteTableMetro;

  @NonNull
  public final GridView layoutRouteTableMunBuses;

  @NonNull
  public final GridView layoutRouteTableRail;

  @NonNull
  public final GridView layoutRouteTableShuttles;

  @NonNull
  public final GridView layoutRouteTableSpecBuses;

  @NonNull
  public final GridView layoutRouteTableTrams;

  @NonNull
  public final GridView layoutRouteTableTrolls;

  @NonNull
  public final TextView lblRouteTableCommBuses;

  @NonNull
  public final TextView lblRouteTableFleet;

  @NonNull
  public final TextView lblRouteTableIntercity;

  @NonNull
  public final TextView lblRouteTableMetro;

  @NonNull
  public final TextView lblRouteTableMunBuses;

  @NonNull
  public final TextView lblRouteTableRail;

  @NonNull
  public final TextView lblRouteTableSpecBuses;

  @NonNull
  public final TextView lblRouteTableTrams;

  @NonNull
  public final TextView lblRouteTableTrolls;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null.
   */
  private VRoutesTableInsideBinding(@NonNull LinearLayout rootView,
      @NonNull GridView layoutRouteTableCommBuses, @NonNull GridView layoutRouteTableFleet,
      @NonNull GridView layoutRouteTableMetro, @NonNull GridView layoutRouteTableMunBuses,
      @NonNull GridView layoutRouteTableRail, @NonNull GridView layoutRouteTableShuttles,
      @NonNull GridView layoutRouteTableSpecBuses, @NonNull GridView layoutRouteTableTrams,
      @NonNull GridView layoutRouteTableTrolls, @NonNull TextView lblRouteTableCommBuses,
      @NonNull TextView lblRouteTableFleet, @NonNull TextView lblRouteTableIntercity,
      @NonNull TextView lblRouteTableMetro, @NonNull TextView lblRouteTableMunBuses,
      @NonNull TextView lblRouteTableRail, @NonNull TextView lblRouteTableSpecBuses,
      @NonNull TextView lblRouteTableTrams, @NonNull TextView lblRouteTableTrolls) {
    this.rootView = rootView;
    this.layoutRouteTableCommBuses = layoutRouteTableCommBuses;
    this.layoutRouteTableFleet = layoutRouteTableFleet;
    this.layoutRouteTableMetro = layoutRouteTableMetro;
    this.layoutRouteTableMunBuses = layoutRouteTableMunBuses;
    this.layoutRouteTableRail = layoutRouteTableRail;
    this.layoutRouteTableShuttles = layoutRouteTableShuttles;
    this.layoutRouteTableSpecBuses = layoutRouteTableSpecBuses;
    this.layoutRouteTableTrams = layoutRouteTableTrams;
    this.layoutRouteTableTrolls = layoutRouteTableTrolls;
    this.lblRouteTableCommBuses = lblRouteTableCommBuses;
    this.lblRouteTableFleet = lblRouteTableFleet;
    this.lblRouteTableIntercity = lblRouteTableIntercity;
    this.lblRouteTableMetro = lblRouteTableMetro;
    this.lblRouteTableMunBuses = lblRouteTableMunBuses;
    this.lblRouteTableRail = lblRouteTableRail;
    this.lblRouteTableSpecBuses = lblRouteTableSpecBuses;
    this.lblRouteTableTrams = lblRouteTableTrams;
    this.lblRouteTableTrolls = lblRouteTableTrolls;
  }

  /**
   * Takes the already inflated root, which must itself be a LinearLayout. The final constructor
   * call casts it, so a root of a different type fails with a ClassCastException even after all
   * lookups have succeeded.
   */
  @NonNull
  public static VRoutesTableInsideBinding bind(@NonNull View rootView) {
    // On the first missing child, id holds its resource id for the error message.
    int id;
    // The labeled block lets every failed lookup jump past the return to the error code below.
    // Control can leave the block only through a break, since its last statement returns.
    missingId: {
      id = R.id.layoutRouteTableCommBuses;
      // findChildViewById searches the descendants of rootView, not rootView itself, so a root
      // that carries this id does not count.
      GridView layoutRouteTableCommBuses = ViewBindings.findChildViewById(rootView, id);
      // A null result means no child with this id exists in the inflated tree.
      if (layoutRouteTableCommBuses == null) {
        break missingId;
      }

      id = R.id.layoutRouteTableFleet;
      GridView layoutRouteTableFleet = ViewBindings.findChildViewById(rootView, id);
      if (layoutRouteTableFleet == null) {
        break missingId;
      }

      id = R.id.layoutRouteTableMetro;
      GridView layoutRouteTableMetro = ViewBindings.findChildViewById(rootView, id);
      if (layoutRouteTableMetro == null) {
        break missingId;
      }

      id = R.id.layoutRouteTableMunBuses;
      GridView layoutRouteTableMunBuses = ViewBindings.findChildViewById(rootView, id);
      if (layoutRouteTableMunBuses == null) {
        break missingId;
      }

      id = R.id.layoutRouteTableRail;
      GridView layoutRouteTableRail = ViewBindings.findChildViewById(rootView, id);
      if (layoutRouteTableRail == null) {
        break missingId;
      }

      // layoutRouteTableShuttles is required like every other grid. Removing that view from the
      // layout would make bind throw rather than leave the field null.
      id = R.id.layoutRouteTableShuttles;
      GridView layoutRouteTableShuttles = ViewBindings.findChildViewById(rootView, id);
      if (layoutRouteTableShuttles == null) {
        break missingId;
      }

      id = R.id.layoutRouteTableSpecBuses;
      GridView layoutRouteTableSpecBuses = ViewBindings.findChildViewById(rootView, id);
      if (layoutRouteTableSpecBuses == null) {
        break missingId;
      }

      id = R.id.layoutRouteTableTrams;
      GridView layoutRouteTableTrams = ViewBindings.findChildViewById(rootView, id);
      if (layoutRouteTableTrams == null) {
        break missingId;
      }

      id = R.id.layoutRouteTableTrolls;
      GridView layoutRouteTableTrolls = ViewBindings.findChildViewById(rootView, id);
      if (layoutRouteTableTrolls == null) {
        break missingId;
      }

      // Labels are checked only after all the grids. The order matters only for which id is
      // reported when several views are missing: if both layoutRouteTableRail and
      // lblRouteTableRail are absent, the message names layoutRouteTableRail.
      id = R.id.lblRouteTableCommBuses;
      TextView lblRouteTableCommBuses = ViewBindings.findChildViewById(rootView, id);
      if (lblRouteTableCommBuses == null) {
        break missingId;
      }

      id = R.id.lblRouteTableFleet;
      TextView lblRouteTableFleet = ViewBindings.findChildViewById(rootView, id);
      if (lblRouteTableFleet == null) {
        break missingId;
      }

      id = R.id.lblRouteTableIntercity;
      TextView lblRouteTableIntercity = ViewBindings.findChildViewById(rootView, id);
      if (lblRouteTableIntercity == null) {
        break missingId;
      }

      id = R.id.lblRouteTableMetro;
      TextView lblRouteTableMetro = ViewBindings.findChildViewById(rootView, id);
      if (lblRouteTableMetro == null) {
        break missingId;
      }

      id = R.id.lblRouteTableMunBuses;
      TextView lblRouteTableMunBuses = ViewBindings.findChildViewById(rootView, id);
      if (lblRouteTableMunBuses == null) {
        break missingId;
      }

      id = R.id.lblRouteTableRail;
      TextView lblRouteTableRail = ViewBindings.findChildViewById(rootView, id);
      if (lblRouteTableRail == null) {
        break missingId;
      }

      id = R.id.lblRouteTableSpecBuses;
      TextView lblRouteTableSpecBuses = ViewBindings.findChildViewById(rootView, id);
      if (lblRouteTableSpecBuses == null) {
        break missingId;
      }

      id = R.id.lblRouteTableTrams;
      TextView lblRouteTableTrams = ViewBindings.findChildViewById(rootView, id);
      if (lblRouteTableTrams == null) {
        break missingId;
      }

      id = R.id.lblRouteTableTrolls;
      TextView lblRouteTableTrolls = ViewBindings.findChildViewById(rootView, id);
      if (lblRouteTableTrolls == null) {
        break missingId;
      }

      // Every local is non-null at this point, which matches the @NonNull contract of the
      // constructor.
      return new VRoutesTableInsideBinding((LinearLayout) rootView, layoutRouteTableCommBuses,
          layoutRouteTableFleet, layoutRouteTableMetro, layoutRouteTableMunBuses,
          layoutRouteTableRail, layoutRouteTableShuttles, layoutRouteTableSpecBuses,
          layoutRouteTableTrams, layoutRouteTableTrolls, lblRouteTableCommBuses, lblRouteTableFleet,
          lblRouteTableIntercity, lblRouteTableMetro, lblRouteTableMunBuses, lblRouteTableRail,
          lblRouteTableSpecBuses, lblRouteTableTrams, lblRouteTableTrolls);
    }
    // getResourceName turns the numeric id into its full package:type/name form so that the
    // exception text is readable. id always holds the last lookup attempted, which is the missing
    // one.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null lets callers rely on each public field being set.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
