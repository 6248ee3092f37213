/*
 * Holds the two views of the f_landing layout, typed as the app's own RemoveBeforeAddViewPager and
 * SlidingTabLayout classes. Instances come from the static inflate methods through the data
 * binding library. The subclass constructor resolves both views and passes them in.
 */
package air.ru.samis.pribyvalka63.databinding;

import air.ru.samis.Pribyvalka63.R;
import air.ru.samis.pribyvalka63.ui.landing.RemoveBeforeAddViewPager;
import air.ru.samis.pribyvalka63.ui.landing.tabs.SlidingTabLayout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class FLandingBinding extends ViewDataBinding {
  @NonNull
  public final RemoveBeforeAddViewPager pager;

  @NonNull
  public final SlidingTabLayout tabsLayout;

  /**
   * pager comes before tabsLayout here, although the subclass's id table puts tabs_layout first;
   * the subclass reorders the slots to match this signature.
   */
  protected FLandingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RemoveBeforeAddViewPager pager, SlidingTabLayout tabsLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pager = pager;
    this.tabsLayout = tabsLayout;
  }

  @NonNull
  public static FLandingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The default component is passed on.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FLandingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The cast relies on the library mapping f_landing to this binding class.
    return (FLandingBinding) ViewDataBinding.inflateInternal(inflater, R.layout.f_landing, root, attachToRoot, component);
  }
}
