/*
 * Base type for the f_nearest_stops binding. inflate asks ViewDataBinding to inflate the layout
 * and build its Impl subclass, and that subclass fills the four final view fields through this
 * constructor. Callers use the header label, the ToggleButton, the empty-list label and the
 * ListView through these fields instead of looking views up by id.
 */
package air.ru.samis.pribyvalka63.databinding;

import air.ru.samis.Pribyvalka63.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Typed references to the views of the f_nearest_stops layout: the header label, the
 * favourites toggle, the empty-list label and the stops list.
 */
public abstract class FNearestStopsBinding extends ViewDataBinding {
  /**
   * A ToggleButton, so it keeps a checked state that callers read and set.
   */
  @NonNull
  public final ToggleButton cmdStopsNearMeFavor;

  @NonNull
  public final TextView lblStopsNearMeEmpty;

  /**
   * Typed as ListView; the layout must declare a ListView or a subclass of it for this id,
   * otherwise the cast in the Impl throws ClassCastException.
   */
  @NonNull
  public final ListView lstStopsNearMe;

  @NonNull
  public final TextView txtStopsNearMe;

  /**
   * Parameters are in alphabetical field order; the subclass passes each from its slot in the
   * bindings array.
   */
  protected FNearestStopsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ToggleButton cmdStopsNearMeFavor, TextView lblStopsNearMeEmpty, ListView lstStopsNearMe,
      TextView txtStopsNearMe) {
    // _localFieldCount is the number of observed fields; the Impl passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.cmdStopsNearMeFavor = cmdStopsNearMeFavor;
    this.lblStopsNearMeEmpty = lblStopsNearMeEmpty;
    this.lstStopsNearMe = lstStopsNearMe;
    this.txtStopsNearMe = txtStopsNearMe;
  }

  /**
   * Same as the four-argument form, with DataBindingUtil's default component, which is null unless
   * one was set.
   */
  @NonNull
  public static FNearestStopsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The default component is passed on.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast holds because inflateInternal returns the binding that was made for
   * R.layout.f_nearest_stops.
   */
  @NonNull
  public static FNearestStopsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // A null root drops the layout params. A true attachToRoot adds the view to root.
    return (FNearestStopsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.f_nearest_stops, root, attachToRoot, component);
  }
}
