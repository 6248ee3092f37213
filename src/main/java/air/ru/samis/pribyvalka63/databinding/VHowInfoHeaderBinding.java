/*
 * Holds typed references to the eight named views of the v_how_info_header layout, so callers
 * reach them as fields instead of looking them up by id. The static bind methods hand a root view
 * and the layout id to the data-binding runtime, which creates the concrete subclass. That
 * subclass fills every field once through the protected constructor, and the fields are final from
 * then on.
 */
package air.ru.samis.pribyvalka63.databinding;

import air.ru.samis.Pribyvalka63.R;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Typed references to the views of v_how_info_header, whose root is the PathFindHeaderView
 * that binds itself in onFinishInflate.
 */
public abstract class VHowInfoHeaderBinding extends ViewDataBinding {
  @NonNull
  public final TextView fromDescription;

  @NonNull
  public final TextView fromTitle;

  @NonNull
  public final TextView notFound;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView swapDirection;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView toDescription;

  @NonNull
  public final TextView toTitle;

  /**
   * Parameters are in alphabetical field order; the subclass passes each from its slot in the
   * bindings array.
   */
  protected VHowInfoHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView fromDescription, TextView fromTitle, TextView notFound, ProgressBar progressBar,
      TextView swapDirection, TextView title, TextView toDescription, TextView toTitle) {
    // The third argument is the count of observed local fields; the subclass passes 0 because it
    // watches none.
    super(_bindingComponent, _root, _localFieldCount);
    this.fromDescription = fromDescription;
    this.fromTitle = fromTitle;
    this.notFound = notFound;
    this.progressBar = progressBar;
    this.swapDirection = swapDirection;
    this.title = title;
    this.toDescription = toDescription;
    this.toTitle = toTitle;
  }

  @NonNull
  public static VHowInfoHeaderBinding bind(@NonNull View view) {
    // The default component is passed on.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * component may be null, and it is passed to the runtime unchanged.
   */
  @NonNull
  public static VHowInfoHeaderBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated v_how_info_header.
    return (VHowInfoHeaderBinding)bind(component, view, R.layout.v_how_info_header);
  }
}
