/*
 * Exposes the single ListView of the f_find_route layout as actionsList. The inflate methods give
 * the layout id to the data binding library along with the caller's parent and attach flag. The
 * resulting binding's constructor supplies the list view here.
 */
package air.ru.samis.pribyvalka63.databinding;

import air.ru.samis.Pribyvalka63.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class FFindRouteBinding extends ViewDataBinding {
  @NonNull
  public final ListView actionsList;

  protected FFindRouteBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ListView actionsList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionsList = actionsList;
  }

  @NonNull
  public static FFindRouteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The default component is passed on.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FFindRouteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal chooses the binding class by layout id, so the result is cast to the class
    // mapped to f_find_route.
    return (FFindRouteBinding) ViewDataBinding.inflateInternal(inflater, R.layout.f_find_route, root, attachToRoot, component);
  }
}
