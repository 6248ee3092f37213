/*
 * Holds typed references to the fourteen views of the v_message layout (buttons, rating groups and
 * text labels) for use with Android data binding. The constructor only stores the views it is
 * given, and a subclass supplies them from the inflated layout. Callers attach to an existing view
 * through bind, which goes through the library's lookup for R.layout.v_message and casts the
 * result to this type.
 */
package air.ru.samis.pribyvalka63.databinding;

import air.ru.samis.Pribyvalka63.R;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class VMessageBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton cmdMessageViewDown;

  @NonNull
  public final RelativeLayout cmdMessageViewHide;

  @NonNull
  public final ImageButton cmdMessageViewUp;

  @NonNull
  public final LinearLayout grpMessageViewRatingMinus;

  @NonNull
  public final LinearLayout grpMessageViewRatingPlus;

  @NonNull
  public final TextView lblMessageViewActual;

  @NonNull
  public final TextView lblMessageViewAuthor;

  @NonNull
  public final TextView lblMessageViewCreationTime;

  @NonNull
  public final TextView lblMessageViewDist;

  @NonNull
  public final TextView lblMessageViewMeters;

  @NonNull
  public final TextView lblMessageViewRatingMinus;

  @NonNull
  public final TextView lblMessageViewRatingPlus;

  @NonNull
  public final TextView lblMessageViewSubj;

  @NonNull
  public final TextView lblMessageViewTimeLeft;

  /**
   * Passes the component, root and local field count to ViewDataBinding and keeps each view in a
   * final field. The parameter order, not the order of views in the layout, decides which argument
   * lands in which field, so a subclass must pass the views in exactly this sequence.
   */
  protected VMessageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton cmdMessageViewDown, RelativeLayout cmdMessageViewHide,
      ImageButton cmdMessageViewUp, LinearLayout grpMessageViewRatingMinus,
      LinearLayout grpMessageViewRatingPlus, TextView lblMessageViewActual,
      TextView lblMessageViewAuthor, TextView lblMessageViewCreationTime, TextView lblMessageViewDist,
      TextView lblMessageViewMeters, TextView lblMessageViewRatingMinus,
      TextView lblMessageViewRatingPlus, TextView lblMessageViewSubj,
      TextView lblMessageViewTimeLeft) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cmdMessageViewDown = cmdMessageViewDown;
    this.cmdMessageViewHide = cmdMessageViewHide;
    this.cmdMessageViewUp = cmdMessageViewUp;
    this.grpMessageViewRatingMinus = grpMessageViewRatingMinus;
    this.grpMessageViewRatingPlus = grpMessageViewRatingPlus;
    this.lblMessageViewActual = lblMessageViewActual;
    this.lblMessageViewAuthor = lblMessageViewAuthor;
    this.lblMessageViewCreationTime = lblMessageViewCreationTime;
    this.lblMessageViewDist = lblMessageViewDist;
    this.lblMessageViewMeters = lblMessageViewMeters;
    this.lblMessageViewRatingMinus = lblMessageViewRatingMinus;
    this.lblMessageViewRatingPlus = lblMessageViewRatingPlus;
    this.lblMessageViewSubj = lblMessageViewSubj;
    this.lblMessageViewTimeLeft = lblMessageViewTimeLeft;
  }

  @NonNull
  public static VMessageBinding bind(@NonNull View view) {
    // The default component is passed on.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Asks ViewDataBinding to bind the view against R.layout.v_message with the given component. The
   * cast assumes that the returned binding was created for that layout.
   */
  @NonNull
  public static VMessageBinding bind(@NonNull View view, @Nullable Object component) {
    return (VMessageBinding)bind(component, view, R.layout.v_message);
  }
}
