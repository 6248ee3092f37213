/*
 * Stand-in for Google Play services' maps model: makes marker images, from a Bitmap or as the
 * default pin drawn in a colour of the given hue.
 */
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) {
            throw new NullPointerException("image must not be null");
        }
        return new BitmapDescriptor(image);
    }

    /** A pin: a disc in the hue's colour above a point at the bottom centre. */
    public static BitmapDescriptor defaultMarker(float hue) {
        // The real factory needs the maps API initialised first and tints a bundled pin image,
        // while this stub draws its own pin at any time, sized from the system density.
        float density = Resources.getSystem().getDisplayMetrics().density;
        int width = Math.max(1, Math.round(22 * density));
        int height = Math.max(1, Math.round(36 * density));
        float radius = width / 2f;
        Bitmap pin = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pin);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.HSVToColor(new float[] {hue, 0.85f, 0.95f}));
        Path tip = new Path();
        tip.moveTo(width * 0.1f, radius * 1.4f);
        tip.lineTo(width * 0.9f, radius * 1.4f);
        tip.lineTo(radius, height);
        tip.close();
        canvas.drawPath(tip, paint);
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setColor(Color.HSVToColor(new float[] {hue, 1f, 0.45f}));
        canvas.drawCircle(radius, radius, radius * 0.35f, paint);
        return new BitmapDescriptor(pin);
    }
}
