package air.ru.samis.pribyvalka63.barcodereader;

import android.content.Context;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Factory for creating a tracker for a new barcode. The multi-processor uses this factory
 * to create barcode trackers as needed -- one for each barcode.
 */
class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    /**
     * The context is held for the factory's lifetime and shared by every tracker it creates.
     */
    private Context mContext;

    public BarcodeTrackerFactory(Context context) {
        mContext = context;
    }

    /**
     * The barcode argument is not used; every call returns a new tracker.
     */
    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return new BarcodeGraphicTracker(mContext);
    }
}
