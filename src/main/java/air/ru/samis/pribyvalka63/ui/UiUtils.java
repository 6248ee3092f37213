/*
 * Provides stateless static view helpers. One helper builds and shows a two-button confirm dialog.
 * Another measures, lays out and draws a detached view into an ARGB bitmap that becomes a map
 * marker icon. Text appearance is applied through whichever platform call the SDK level offers.
 * AnimationHelper animates a view's layout height frame by frame, and its duration grows with the
 * distance in dp.
 */
package air.ru.samis.pribyvalka63.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.List;

/**
 * Small view helpers: a confirm dialog, a view rendered into a map marker icon, text appearances
 * and height animations.
 */
public class UiUtils {

    private UiUtils() {
    }

    /**
     * Shows a confirm dialog with OK and Cancel; a null title shows none, a null listener only
     * dismisses.
     */
    public static AlertDialog promt(Context context, String message, String title,
                                    DialogInterface.OnClickListener okListener,
                                    DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, cancelListener);
        if (title != null) builder.setTitle(title);
        // show() creates and displays the dialog, so the returned dialog is already on screen and
        // the caller can dismiss it.
        return builder.show();
    }

    /**
     * Lays the view out at the given size (0 takes the size it wants) and draws it into a bitmap
     * for a marker icon. The view need not be attached to a window.
     */
    public static BitmapDescriptor iconFromView(View view, int width, int height) {
        // A positive size is forced with EXACTLY; 0 or less measures UNSPECIFIED, so the view
        // reports its natural size, e.g. width 0 on content 48 px wide gives 48.
        int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = height > 0 ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        // Clamped to 1 because Bitmap.createBitmap rejects a zero width or height, which an empty
        // view would measure to.
        int w = Math.max(1, view.getMeasuredWidth());
        int h = Math.max(1, view.getMeasuredHeight());
        // layout must follow measure so that draw uses the measured bounds placed at the origin.
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @SuppressWarnings("deprecation")
    public static void setTextAppearance(TextView view, int style) {
        // The one-argument setTextAppearance exists only from API 23 (M); older devices use the
        // deprecated form that takes a context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) view.setTextAppearance(style);
        else view.setTextAppearance(view.getContext(), style);
    }

    public static void setTextAppearance(List<? extends TextView> views, int style) {
        for (TextView view : views) setTextAppearance(view, style);
    }

    /**
     * Height animations: expand grows a view from a given height to the height its content wants,
     * collapse shrinks it to nothing and hides it.
     */
    public static class AnimationHelper {

        /**
         * Milliseconds per dp of height change.
         */
        private static final float MS_PER_DP = 1f;

        /**
         * Expands from height 0 with no listener.
         */
        public static void expand(View view) {
            expand(view, 0, null);
        }

        /**
         * Shows the view and animates its height from initialHeight to its wrapped height, which
         * it keeps (WRAP_CONTENT) at the end.
         */
        public static void expand(final View view, final int initialHeight, Animation.AnimationListener listener) {
            // Before its first layout the view's width is 0, so the parent's inner width stands
            // in; with neither, the width is measured unconstrained.
            int width = view.getWidth();
            if (width <= 0 && view.getParent() instanceof View) {
                View parent = (View) view.getParent();
                width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            }
            // The height is UNSPECIFIED, so the measured height is the full content height at that
            // width, and it becomes the animation target.
            view.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                            : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            final int targetHeight = view.getMeasuredHeight();
            // The height is set before the view becomes VISIBLE so that its first frame shows it
            // at initialHeight rather than at full size.
            setHeight(view, initialHeight);
            view.setVisibility(View.VISIBLE);
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float time, Transformation t) {
                    // The last frame restores WRAP_CONTENT so later content changes resize the
                    // view; earlier frames interpolate, e.g. 0 to 200 px at time 0.25 gives 50.
                    setHeight(view, time >= 1f ? ViewGroup.LayoutParams.WRAP_CONTENT
                            : initialHeight + Math.round((targetHeight - initialHeight) * time));
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            // The duration follows the distance: 200 px at density 2 is 100 dp, which gives 100
            // ms.
            start(view, animation, Math.abs(targetHeight - initialHeight), listener);
        }

        /**
         * Animates the height down to 0, then hides the view (GONE) and gives it back WRAP_CONTENT
         * so that a later expand measures it afresh.
         */
        public static void collapse(final View view) {
            // This is the height from the last layout, and the animation starts from it.
            final int initialHeight = view.getMeasuredHeight();
            // A view that is already gone or flat has nothing to animate, so it is only hidden.
            if (view.getVisibility() == View.GONE || initialHeight == 0) {
                view.setVisibility(View.GONE);
                return;
            }
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float time, Transformation t) {
                    if (time >= 1f) {
                        view.setVisibility(View.GONE);
                        setHeight(view, ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        // For example, 120 px at time 0.5 gives 60.
                        setHeight(view, initialHeight - Math.round(initialHeight * time));
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            start(view, animation, initialHeight, null);
        }

        private static void start(View view, Animation animation, int distance, Animation.AnimationListener listener) {
            float density = view.getResources().getDisplayMetrics().density;
            // The duration is at least 1 ms, so a zero distance still gets a positive duration.
            animation.setDuration(Math.max(1, Math.round(distance / density * MS_PER_DP)));
            if (listener != null) animation.setAnimationListener(listener);
            view.startAnimation(animation);
        }

        private static void setHeight(View view, int height) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                // A view with no params yet gets MATCH_PARENT width with the given height.
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            } else {
                params.height = height;
                // The params are set again, rather than only the field changed, because
                // setLayoutParams requests a new layout and makes the height change show.
                view.setLayoutParams(params);
            }
        }
    }
}
