/*
 * Loads three weights of one asset font family and applies them to text views. The weight is
 * chosen by index (0 Bold, 1 Medium, 2 Regular) or, in the single-argument apply, from the view's
 * current bold flag.
 */
package air.ru.samis.pribyvalka63.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.List;

public abstract class Font {
    private Typeface[] typefaces = new Typeface[3];

    public Font(Context context, String name) {
        // Загружаем различные начертания, они используются по назначению, например если текст жирный по дефолту, то его выбирать
        typefaces[0] = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + "Bold.ttf");
        typefaces[1] = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + "Medium.ttf");
        typefaces[2] = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + "Regular.ttf");
    }

    public void apply(TextView view) {
        // A view with no typeface or a non-bold one gets Regular, and only a typeface reporting
        // isBold gets Bold, so this path never picks Medium.
        view.setTypeface(view.getTypeface() != null && view.getTypeface().isBold() ? typefaces[0] : typefaces[2]);
    }

    /**
     * The style index must be 0, 1 or 2, because any other value throws
     * ArrayIndexOutOfBoundsException here and in the other indexed methods.
     */
    public void apply(TextView view, int style) {
        view.setTypeface(typefaces[style]);
    }

    public void apply(List<TextView> views, int style) {
        for (TextView view : views) {
            view.setTypeface(typefaces[style]);
        }
    }

    public void apply(TextView[] views, int style) {
        for (int i = 0; i < views.length; ++i) {
            views[i].setTypeface(typefaces[style]);
        }
    }

    public Typeface getTypeface(int style) {
        return typefaces[style];
    }
}
