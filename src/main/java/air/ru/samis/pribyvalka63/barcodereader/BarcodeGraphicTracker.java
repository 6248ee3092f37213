/*
 * Passes the raw value of each newly found barcode to the tracker's context when, checked at
 * runtime, that context implements BarcodeUpdateListener. One tracker follows one barcode and
 * reports only from onNewItem, so a code held in view is not reported again on updates.
 */
package air.ru.samis.pribyvalka63.barcodereader;

import android.content.Context;

import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Follows one barcode the detector found and hands its value, once, to the context if it is a
 * BarcodeUpdateListener (BarcodeCaptureActivity is).
 */
public class BarcodeGraphicTracker extends Tracker<Barcode> {

    public interface BarcodeUpdateListener {
        /**
         * Called on the detector's thread.
         */
        void onBarcodeDetected(String value);
    }

    private final Context mContext;

    public BarcodeGraphicTracker(Context context) {
        mContext = context;
    }

    @Override
    public void onNewItem(int id, Barcode item) {
        // rawValue is the content as encoded, a stop link for the app's codes.
        String value = item.rawValue;
        // A barcode with no raw value, or a context that is not a listener, is skipped without any
        // report.
        if (value != null && mContext instanceof BarcodeUpdateListener)
            ((BarcodeUpdateListener) mContext).onBarcodeDetected(value);
    }
}
