/*
 * Keeps a recycled arrival row's flipper from crashing when the row leaves the window.
 */
package air.ru.samis.pribyvalka63.stopinfo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ViewFlipper;

/**
 * The flipper of an arrival row. Rows live in a recycled list and are detached often; some
 * platform versions throw from ViewFlipper's detach (a receiver unregistered twice), so the
 * detach stops the flipping and swallows that error.
 */
public class MyViewFlipper extends ViewFlipper {

  public MyViewFlipper(Context context) {
    super(context);
  }

  public MyViewFlipper(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onDetachedFromWindow() {
    try {
      super.onDetachedFromWindow();
    } catch (IllegalArgumentException e) {
      Log.w("MyViewFlipper", "detach", e);
      // The parent's detach threw partway through, so flipping is stopped explicitly in case the
      // parent had not yet stopped it.
      stopFlipping();
    }
  }
}
