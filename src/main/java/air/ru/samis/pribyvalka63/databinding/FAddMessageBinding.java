/*
 * Gives typed, final references to the 13 views of the f_add_message layout. These are a radio
 * group with three radio buttons, six text labels, an edit field, a send button and a progress
 * bar. The static inflate methods pass the layout id to the data binding library. The library
 * returns a subclass instance whose constructor resolves each view and hands it to the protected
 * constructor here. The caller supplies a parent and an attach flag to choose whether the inflated
 * root joins that parent at once.
 */
package air.ru.samis.pribyvalka63.databinding;

import air.ru.samis.Pribyvalka63.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class FAddMessageBinding extends ViewDataBinding {
  @NonNull
  public final Button cmdAddMessageSend;

  @NonNull
  public final RadioGroup grpAddMessageRoot;

  @NonNull
  public final TextView lblAddMessageAddress;

  @NonNull
  public final TextView lblAddMessageHowManyTime;

  @NonNull
  public final TextView lblAddMessageStop;

  @NonNull
  public final TextView lblAddMessageTime;

  @NonNull
  public final TextView lblAddMessageTransport;

  @NonNull
  public final TextView lblAddMessageWhatHappened;

  @NonNull
  public final RadioButton optAddMessageLinkingAddr;

  @NonNull
  public final RadioButton optAddMessageLinkingStop;

  @NonNull
  public final RadioButton optAddMessageLinkingTrans;

  @NonNull
  public final ProgressBar pbarAddMessage;

  @NonNull
  public final EditText txtAddMessageText;

  /**
   * Parameters follow the fields in alphabetical order, not layout order. The subclass must pass
   * them in exactly this order, because several share the TextView or RadioButton type and a swap
   * would compile but bind the wrong view.
   */
  protected FAddMessageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button cmdAddMessageSend, RadioGroup grpAddMessageRoot, TextView lblAddMessageAddress,
      TextView lblAddMessageHowManyTime, TextView lblAddMessageStop, TextView lblAddMessageTime,
      TextView lblAddMessageTransport, TextView lblAddMessageWhatHappened,
      RadioButton optAddMessageLinkingAddr, RadioButton optAddMessageLinkingStop,
      RadioButton optAddMessageLinkingTrans, ProgressBar pbarAddMessage,
      EditText txtAddMessageText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cmdAddMessageSend = cmdAddMessageSend;
    this.grpAddMessageRoot = grpAddMessageRoot;
    this.lblAddMessageAddress = lblAddMessageAddress;
    this.lblAddMessageHowManyTime = lblAddMessageHowManyTime;
    this.lblAddMessageStop = lblAddMessageStop;
    this.lblAddMessageTime = lblAddMessageTime;
    this.lblAddMessageTransport = lblAddMessageTransport;
    this.lblAddMessageWhatHappened = lblAddMessageWhatHappened;
    this.optAddMessageLinkingAddr = optAddMessageLinkingAddr;
    this.optAddMessageLinkingStop = optAddMessageLinkingStop;
    this.optAddMessageLinkingTrans = optAddMessageLinkingTrans;
    this.pbarAddMessage = pbarAddMessage;
    this.txtAddMessageText = txtAddMessageText;
  }

  @NonNull
  public static FAddMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The default component is passed on.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The root is added to root only when root is non-null and attachToRoot is true. A non-null root
   * with false still supplies the parent used to build the root element's layout params.
   */
  @NonNull
  public static FAddMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return (FAddMessageBinding) ViewDataBinding.inflateInternal(inflater, R.layout.f_add_message, root, attachToRoot, component);
  }
}
