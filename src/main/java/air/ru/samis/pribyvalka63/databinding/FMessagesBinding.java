/*
 * Holds typed, final references to seven views of one layout: an add button, a SwipeRefreshLayout,
 * a ListView, a ScrollView and three text views. The protected constructor assigns each field
 * once, from views a binding subclass has already resolved. The class keeps no other state.
 */
package air.ru.samis.pribyvalka63.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public abstract class FMessagesBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton cmdMessagesAdd;

  @NonNull
  public final SwipeRefreshLayout layoutMessagesRefresh;

  @NonNull
  public final TextView lblMessagesEmpty;

  @NonNull
  public final ListView lstMessages;

  @NonNull
  public final ScrollView scrMessagesEmpty;

  @NonNull
  public final TextView txtMessagesAbout;

  @NonNull
  public final TextView txtMessagesHappeningAround;

  /**
   * Parameter order is alphabetical by field name, and the subclass must match it. Three of the
   * parameters are TextViews, so a swap among them would still compile.
   */
  protected FMessagesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton cmdMessagesAdd, SwipeRefreshLayout layoutMessagesRefresh,
      TextView lblMessagesEmpty, ListView lstMessages, ScrollView scrMessagesEmpty,
      TextView txtMessagesAbout, TextView txtMessagesHappeningAround) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cmdMessagesAdd = cmdMessagesAdd;
    this.layoutMessagesRefresh = layoutMessagesRefresh;
    this.lblMessagesEmpty = lblMessagesEmpty;
    this.lstMessages = lstMessages;
    this.scrMessagesEmpty = scrMessagesEmpty;
    this.txtMessagesAbout = txtMessagesAbout;
    this.txtMessagesHappeningAround = txtMessagesHappeningAround;
  }
}
