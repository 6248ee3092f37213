/*
 * Base type for the f_nearest_routes binding. inflate passes the layout id to ViewDataBinding,
 * which builds the Impl subclass, and that subclass fills the three final view fields through this
 * constructor. Callers reach the header label, the RoutesTableView and the empty-list label
 * through these fields instead of looking views up by id.
 */
package air.ru.samis.pribyvalka63.databinding;

import air.ru.samis.Pribyvalka63.R;
import air.ru.samis.pribyvalka63.ui.routes.RoutesTableView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Typed references to the header label, the routes table and the empty-list label of the
 * f_nearest_routes layout.
 */
public abstract class FNearestRoutesBinding extends ViewDataBinding {
  @NonNull
  public final TextView lblRoutesNearMe;

  @NonNull
  public final TextView lblRoutesNearMeEmpty;

  /**
   * Typed as the app's RoutesTableView, so the layout must declare that view class for this id;
   * otherwise the cast in the Impl throws ClassCastException.
   */
  @NonNull
  public final RoutesTableView routesTable;

  /**
   * Parameters are in alphabetical field order; the subclass passes each from its slot in the
   * bindings array.
   */
  protected FNearestRoutesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView lblRoutesNearMe, TextView lblRoutesNearMeEmpty, RoutesTableView routesTable) {
    // _localFieldCount is the number of observed fields; the Impl passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.lblRoutesNearMe = lblRoutesNearMe;
    this.lblRoutesNearMeEmpty = lblRoutesNearMeEmpty;
    this.routesTable = routesTable;
  }

  /**
   * Same as the four-argument form, with the app-wide default component, which is null unless one
   * was set.
   */
  @NonNull
  public static FNearestRoutesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The default component is passed on.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast holds because inflateInternal returns the binding that was made for
   * R.layout.f_nearest_routes.
   */
  @NonNull
  public static FNearestRoutesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // A null root drops the layout params. A true attachToRoot adds the view to root.
    return (FNearestRoutesBinding) ViewDataBinding.inflateInternal(inflater, R.layout.f_nearest_routes, root, attachToRoot, component);
  }
}
