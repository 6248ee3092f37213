/*
 * Base type for the f_route_info binding. inflate asks ViewDataBinding to inflate the layout and
 * build its Impl subclass, which fills the three final view fields through this constructor.
 * Callers reach the title TextView and the app's ChooseDirectionView and RouteInfoView through
 * these fields instead of looking views up by id.
 */
package air.ru.samis.pribyvalka63.databinding;

import air.ru.samis.Pribyvalka63.R;
import air.ru.samis.pribyvalka63.routeinfo.ui.ChooseDirectionView;
import air.ru.samis.pribyvalka63.routeinfo.ui.RouteInfoView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Typed references to the route title, the direction chooser and the stops list of the
 * f_route_info layout.
 */
public abstract class FRouteInfoBinding extends ViewDataBinding {
  /**
   * Typed as the app's ChooseDirectionView; the layout must declare that class for this id,
   * otherwise the cast in the Impl throws ClassCastException.
   */
  @NonNull
  public final ChooseDirectionView directionView;

  /**
   * Typed as the app's RouteInfoView, with the same need for a matching class in the layout.
   */
  @NonNull
  public final RouteInfoView routeListView;

  @NonNull
  public final TextView routeTitle;

  /**
   * Parameters are in alphabetical field order; the subclass passes each from its slot in the
   * bindings array.
   */
  protected FRouteInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ChooseDirectionView directionView, RouteInfoView routeListView, TextView routeTitle) {
    // _localFieldCount is the number of observed fields; the Impl passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.directionView = directionView;
    this.routeListView = routeListView;
    this.routeTitle = routeTitle;
  }

  /**
   * Same as the four-argument form, with DataBindingUtil's default component, which is null unless
   * one was set.
   */
  @NonNull
  public static FRouteInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The default component is passed on.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast holds because inflateInternal returns the binding that was made for
   * R.layout.f_route_info.
   */
  @NonNull
  public static FRouteInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // A null root drops the layout params. A true attachToRoot adds the view to root.
    return (FRouteInfoBinding) ViewDataBinding.inflateInternal(inflater, R.layout.f_route_info, root, attachToRoot, component);
  }
}
