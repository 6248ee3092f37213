/*
 * Base type for the v_choose_direction binding. inflate asks ViewDataBinding to inflate the merge
 * layout into a given parent and build the Impl subclass. That subclass fills the two direction
 * TextViews through this constructor, and the parent view reads them from these fields.
 */
package air.ru.samis.pribyvalka63.databinding;

import air.ru.samis.Pribyvalka63.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Typed references to the two directions of v_choose_direction, a merge layout: its views are
 * added straight to the parent (ChooseDirectionView), so it is inflated into a parent only.
 */
public abstract class VChooseDirectionBinding extends ViewDataBinding {
  /**
   * Exposed so that the parent view can set the text and handle taps for the first direction.
   */
  @NonNull
  public final TextView firstDirection;

  @NonNull
  public final TextView secondDirection;

  /**
   * _localFieldCount is the number of observed fields; the Impl passes 0.
   */
  protected VChooseDirectionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView firstDirection, TextView secondDirection) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstDirection = firstDirection;
    this.secondDirection = secondDirection;
  }

  @NonNull
  public static VChooseDirectionBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    // The default component is passed on.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * A merge layout needs a parent and attachToRoot true; the views added to root are bound
   * together.
   */
  @NonNull
  public static VChooseDirectionBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast holds because inflateInternal returns the binding that was made for
    // R.layout.v_choose_direction.
    return (VChooseDirectionBinding) ViewDataBinding.inflateInternal(inflater, R.layout.v_choose_direction, root, attachToRoot, component);
  }
}
