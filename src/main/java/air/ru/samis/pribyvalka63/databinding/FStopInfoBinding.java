/*
 * Base type for the f_stop_info binding. inflate asks ViewDataBinding to inflate the layout and
 * build its Impl subclass, which fills the five final view fields through this constructor.
 * Callers drive the SwipeRefreshLayout around the arrivals ListView and fill the title and
 * direction TextViews inside headerContent through these fields instead of looking views up by id.
 */
package air.ru.samis.pribyvalka63.databinding;

import air.ru.samis.Pribyvalka63.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Typed references to the views of the f_stop_info layout: the refreshable arrivals list and
 * the stop header shown over it.
 */
public abstract class FStopInfoBinding extends ViewDataBinding {
  /**
   * A LinearLayout container; its two TextViews are exposed separately below.
   */
  @NonNull
  public final LinearLayout headerContent;

  /**
   * A SwipeRefreshLayout from androidx; callers listen on it for the pull gesture and switch its
   * refreshing indicator off themselves.
   */
  @NonNull
  public final SwipeRefreshLayout layoutStopInfoSwipeRefresh;

  /**
   * Typed as ListView; the layout must declare a ListView or a subclass of it for this id,
   * otherwise the cast in the Impl throws ClassCastException.
   */
  @NonNull
  public final ListView routeListView;

  @NonNull
  public final TextView stopDirectionHeader;

  @NonNull
  public final TextView stopTitleHeader;

  /**
   * Parameters are in alphabetical field order; the subclass passes each from its slot in the
   * bindings array.
   */
  protected FStopInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout headerContent, SwipeRefreshLayout layoutStopInfoSwipeRefresh,
      ListView routeListView, TextView stopDirectionHeader, TextView stopTitleHeader) {
    // _localFieldCount is the number of observed fields; the Impl passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.headerContent = headerContent;
    this.layoutStopInfoSwipeRefresh = layoutStopInfoSwipeRefresh;
    this.routeListView = routeListView;
    this.stopDirectionHeader = stopDirectionHeader;
    this.stopTitleHeader = stopTitleHeader;
  }

  /**
   * Same as the four-argument form, with DataBindingUtil's default component, which is null unless
   * one was set.
   */
  @NonNull
  public static FStopInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The default component is passed on.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast holds because inflateInternal returns the binding that was made for
   * R.layout.f_stop_info.
   */
  @NonNull
  public static FStopInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // A null root drops the layout params. A true attachToRoot adds the view to root.
    return (FStopInfoBinding) ViewDataBinding.inflateInternal(inflater, R.layout.f_stop_info, root, attachToRoot, component);
  }
}
