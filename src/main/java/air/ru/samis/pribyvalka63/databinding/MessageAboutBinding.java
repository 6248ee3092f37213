/*
 * Base type for the message_about binding. inflate asks ViewDataBinding to inflate the layout and
 * build the Impl subclass. The binding has no view fields, so callers use only its root, for
 * example to show the inflated text in a dialog or screen.
 */
package air.ru.samis.pribyvalka63.databinding;

import air.ru.samis.Pribyvalka63.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for message_about, whose views have no ids; it only holds the root.
 */
public abstract class MessageAboutBinding extends ViewDataBinding {
  /**
   * Takes no view arguments, because the layout gives none of its views an id.
   */
  protected MessageAboutBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Same as the four-argument form, with DataBindingUtil's default component, which is null unless
   * one was set.
   */
  @NonNull
  public static MessageAboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The default component is passed on.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast holds because inflateInternal returns the binding that was made for
   * R.layout.message_about.
   */
  @NonNull
  public static MessageAboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // A null root drops the layout params. A true attachToRoot adds the view to root.
    return (MessageAboutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.message_about, root, attachToRoot, component);
  }
}
