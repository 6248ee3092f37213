/*
 * Subclass of AddMessageActivity that binds its view fields and click handlers as soon as a
 * content view is set. It also offers an intent builder for launching the activity. onCreate
 * registers the activity on its own notifier before super.onCreate runs. Any setContentView call
 * then reaches onViewChanged, which looks up each view, wires the map, zoom, back and compass
 * buttons, and calls init. IntentBuilder_ starts the activity for a result from a support fragment
 * or an Activity, or else starts it plainly from the context.
 */
package air.ru.samis.pribyvalka63.messages.ui;

import air.ru.samis.Pribyvalka63.R;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddMessageActivity_
        extends AddMessageActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Fired by every setContentView overload; this activity registers itself on it during
     * onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AddMessageActivity_() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Borrows the static notifier slot so the registration in init_ lands on this activity's
        // notifier; the previous notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Registration must come before this, because a setContentView made inside super.onCreate
        // notifies listeners at once.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type decides T, so a mismatch only shows up as a
        // ClassCastException at the call site.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the hierarchy is set, so the lookups in onViewChanged find the new views;
        // setting content again rebinds every field and listener.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id absent from the layout leaves its field null, and the null checks below then skip
        // that button's listener.
        slidingLayout = ((SlidingUpPanelLayout) hasViews.internalFindViewById(R.id.sliding_layout));
        mapLayout = hasViews.internalFindViewById(R.id.map_layout);
        contentLayout = hasViews.internalFindViewById(R.id.content_layout);
        backButton = ((ImageView) hasViews.internalFindViewById(R.id.back_button));
        compass = ((ImageView) hasViews.internalFindViewById(R.id.center_camera));
        mapButton = hasViews.internalFindViewById(R.id.map_button);
        activityTitle = ((TextView) hasViews.internalFindViewById(R.id.activity_title));
        shadowView = hasViews.internalFindViewById(R.id.shadow_view);
        pbarMap = ((ProgressBar) hasViews.internalFindViewById(R.id.pbarMap));
        // The zoom buttons are needed only to attach listeners, so they stay local rather than
        // becoming fields.
        View view_zoom_in_btn = hasViews.internalFindViewById(R.id.zoom_in_btn);
        View view_zoom_out_btn = hasViews.internalFindViewById(R.id.zoom_out_btn);
        if (mapButton != null) {
            mapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMapBtnClick();
                }
            });
        }
        if (view_zoom_in_btn != null) {
            view_zoom_in_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    zoomIn();
                }
            });
        }
        if (view_zoom_out_btn != null) {
            view_zoom_out_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    zoomOut();
                }
            });
        }
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        if (compass != null) {
            compass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    centreCamera();
                }
            });
        }
        // Runs last, after every field and listener is bound.
        init();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        /**
         * When non-null, startForResult uses it first, so the result is delivered to the fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AddMessageActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Choice order: the fragment if set, then an Activity context with lastOptions, else a
            // plain start.
            if (fragmentSupport_!=null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
                return new PostActivityStarter(context);
            }
            if ((context instanceof Activity)) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                // A non-Activity context cannot receive a result, so requestCode is dropped on
                // this path.
                context.startActivity(intent);
            }
            return new PostActivityStarter(context);
        }
    }

}
