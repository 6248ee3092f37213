/*
 * Holds typed references to the four text labels of a monument item view for Android data binding.
 * The constructor only stores the labels it receives, in parameter order; a subclass supplies them
 * from the inflated layout, and no bind helper is declared here.
 */
package air.ru.samis.pribyvalka63.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class VMonumentBinding extends ViewDataBinding {
  @NonNull
  public final TextView lblMonumentViewDesc;

  @NonNull
  public final TextView lblMonumentViewDist;

  @NonNull
  public final TextView lblMonumentViewLink;

  @NonNull
  public final TextView lblMonumentViewSubj;

  protected VMonumentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView lblMonumentViewDesc, TextView lblMonumentViewDist, TextView lblMonumentViewLink,
      TextView lblMonumentViewSubj) {
    super(_bindingComponent, _root, _localFieldCount);
    this.lblMonumentViewDesc = lblMonumentViewDesc;
    this.lblMonumentViewDist = lblMonumentViewDist;
    this.lblMonumentViewLink = lblMonumentViewLink;
    this.lblMonumentViewSubj = lblMonumentViewSubj;
  }
}
