/*
 * Holds typed, final references to the 22 views of the a_sliding_map layout, so callers can reach
 * each view as a field instead of looking it up by id. An instance comes from a static inflate
 * method, which hands the layout resource to the data binding library. The library returns a
 * subclass instance, such as ASlidingMapBindingImpl, whose constructor resolves every view and
 * passes it to the protected constructor here. Each field is set once in that constructor, so the
 * references stay fixed for the life of the binding.
 */
package air.ru.samis.pribyvalka63.databinding;

import air.ru.samis.Pribyvalka63.R;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quinny898.library.persistentsearch.SearchBox;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public abstract class ASlidingMapBinding extends ViewDataBinding {
  @NonNull
  public final TextView activityTitle;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ImageView closeHintBtn;

  @NonNull
  public final ImageView compass;

  @NonNull
  public final FrameLayout contentLayout;

  @NonNull
  public final FrameLayout dialogContainer;

  @NonNull
  public final View dragView;

  @NonNull
  public final TextView findRouteHint;

  @NonNull
  public final RelativeLayout hintContent;

  @NonNull
  public final ImageView mapButton;

  @NonNull
  public final FrameLayout mapLayout;

  @NonNull
  public final View marginView;

  @NonNull
  public final ProgressBar pbarMap;

  @NonNull
  public final ImageView positionCloseHint;

  @NonNull
  public final TextView positionHint;

  @NonNull
  public final RelativeLayout positionHintContent;

  @NonNull
  public final ListView results;

  @NonNull
  public final SearchBox searchBox;

  @NonNull
  public final View shadowView;

  @NonNull
  public final SlidingUpPanelLayout slidingLayout;

  @NonNull
  public final ImageButton zoomInBtn;

  @NonNull
  public final ImageButton zoomOutBtn;

  /**
   * The parameters arrive in the same order as the fields they fill. _localFieldCount tells the
   * base class how many observable fields to track, and ASlidingMapBindingImpl passes 0.
   */
  protected ASlidingMapBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView activityTitle, ImageView backButton, ImageView closeHintBtn, ImageView compass,
      FrameLayout contentLayout, FrameLayout dialogContainer, View dragView, TextView findRouteHint,
      RelativeLayout hintContent, ImageView mapButton, FrameLayout mapLayout, View marginView,
      ProgressBar pbarMap, ImageView positionCloseHint, TextView positionHint,
      RelativeLayout positionHintContent, ListView results, SearchBox searchBox, View shadowView,
      SlidingUpPanelLayout slidingLayout, ImageButton zoomInBtn, ImageButton zoomOutBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityTitle = activityTitle;
    this.backButton = backButton;
    this.closeHintBtn = closeHintBtn;
    this.compass = compass;
    this.contentLayout = contentLayout;
    this.dialogContainer = dialogContainer;
    this.dragView = dragView;
    this.findRouteHint = findRouteHint;
    this.hintContent = hintContent;
    this.mapButton = mapButton;
    this.mapLayout = mapLayout;
    this.marginView = marginView;
    this.pbarMap = pbarMap;
    this.positionCloseHint = positionCloseHint;
    this.positionHint = positionHint;
    this.positionHintContent = positionHintContent;
    this.results = results;
    this.searchBox = searchBox;
    this.shadowView = shadowView;
    this.slidingLayout = slidingLayout;
    this.zoomInBtn = zoomInBtn;
    this.zoomOutBtn = zoomOutBtn;
  }

  /**
   * Inflates with no parent and attachToRoot false, so the returned root is detached and the
   * caller must add getRoot() to a hierarchy. With no parent, LayoutInflater also drops the layout
   * params of the root element.
   */
  @NonNull
  public static ASlidingMapBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflation goes on with the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ASlidingMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // inflateInternal picks the binding class from the layout id, so the cast matches
    // a_sliding_map.
    return (ASlidingMapBinding) ViewDataBinding.inflateInternal(inflater, R.layout.a_sliding_map, null, false, component);
  }
}
