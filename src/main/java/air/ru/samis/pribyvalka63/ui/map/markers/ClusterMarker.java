/*
 * Marker for a ClusterPoint that draws the number of grouped points on its icon. The icon is made
 * by filling a shared inflated layout with the count, laying it out as a 60 dp square and drawing
 * it onto a bitmap. The result is stored in IconViewCashedHolder under a key per count, so later
 * clusters of the same size reuse the stored descriptor.
 */
package air.ru.samis.pribyvalka63.ui.map.markers;

import air.ru.samis.Pribyvalka63.R;
import air.ru.samis.pribyvalka63.TransArrival63App;
import air.ru.samis.pribyvalka63.backend.CommonUtils;
import air.ru.samis.pribyvalka63.ui.map.IconViewCashedHolder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

class ClusterMarker extends AbsMarker {

    /**
     * Point count captured at construction; it is both the label text and part of the cache key.
     */
    private int mSize;

    ClusterMarker(ClusterPoint clusterPoint) {

        super(clusterPoint);
        mSize = clusterPoint.size();
    }


    @Override
    protected BitmapDescriptor getIcon() {

        BitmapDescriptor bmpDescriptor;

        // For a cluster of 12 the key is clusterMarker12, so every cluster of that size shares one
        // icon.
        bmpDescriptor = IconViewCashedHolder.getInstance().getBitmap(String.format("clusterMarker%s", String.valueOf(mSize)));
        if (bmpDescriptor != null){
            return bmpDescriptor;
        }

        // need to make cluster icon
        View clusterIconView = IconViewCashedHolder.getInstance().get("clusterMarker");
        // The inflated view is kept under the plain clusterMarker key and reused for every count,
        // so its text is overwritten on each render.
        if (clusterIconView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    TransArrival63App.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            clusterIconView = inflater.inflate(R.layout.v_cluster_marker, null);
            IconViewCashedHolder.getInstance().put("clusterMarker", clusterIconView);
        }

        // set text
        ((TextView)clusterIconView.findViewById(R.id.text_view)).setText(String.valueOf(mSize));

        // render the view offscreen into a bitmap
        int height = CommonUtils.INSTANCE.dpToHeightPixel(60);
        int width = CommonUtils.INSTANCE.dpToWidthPixel(60);

        // View must have layout params!
        clusterIconView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        clusterIconView.measure(width, height);
        clusterIconView.layout(0, 0, width, height);
        clusterIconView.buildDrawingCache();

        // The bitmap takes the view's size after layout(0, 0, width, height), which is the 60 dp
        // square converted to pixels.
        Bitmap bitmap = Bitmap.createBitmap(clusterIconView.getWidth(),
                clusterIconView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        clusterIconView.draw(canvas);
        bmpDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        IconViewCashedHolder.getInstance().put(String.format("clusterMarker%s", String.valueOf(mSize)), bmpDescriptor);

        return bmpDescriptor;
    }

}
