/*
 * Extends the landing activity with extra injection, view binding and a builder for the intents
 * that start it. onCreate swaps in the activity's own notifier while init_ registers the activity
 * as a listener and reads the KS_ID extra, and while the base onCreate runs. Each setContentView
 * overload then fires that notifier. That calls onViewChanged, which copies the layout's views
 * into the parent's fields, attaches click handlers to the parent's actions and runs init and then
 * initAfter. setIntent reads KS_ID again from the new intent, and the nested IntentBuilder_ writes
 * KS_ID under the same key.
 */
package air.ru.samis.pribyvalka63.ui.landing;

import air.ru.samis.Pribyvalka63.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LandingActivity_ extends LandingActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped before init_ so that registerOnViewChangedListener attaches to
        // this activity's notifier. It is restored only after super.onCreate, so views bound while
        // the base onCreate runs are also reported to this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are read before super.onCreate, so KS_ID already holds the intent's value when
        // the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView call rebinds every field and reruns init and initAfter, so setting
        // content twice runs them twice.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LandingActivity_.IntentBuilder_ intent(Context context) {
        return new LandingActivity_.IntentBuilder_(context);
    }

    public void onViewChanged(HasViews hasViews) {
        // A missing id gives null, and an id on another view type throws ClassCastException at the
        // cast.
        slidingLayout = ((com.sothree.slidinguppanel.SlidingUpPanelLayout) hasViews.internalFindViewById(R.id.sliding_layout));
        mapLayout = hasViews.internalFindViewById(R.id.map_layout);
        contentLayout = hasViews.internalFindViewById(R.id.content_layout);
        backButton = ((android.widget.ImageView) hasViews.internalFindViewById(R.id.back_button));
        compass = ((android.widget.ImageView) hasViews.internalFindViewById(R.id.center_camera));
        mapButton = hasViews.internalFindViewById(R.id.map_button);
        activityTitle = ((android.widget.TextView) hasViews.internalFindViewById(R.id.activity_title));
        shadowView = hasViews.internalFindViewById(R.id.shadow_view);
        pbarMap = ((android.widget.ProgressBar) hasViews.internalFindViewById(R.id.pbarMap));
        results = ((android.widget.ListView) hasViews.internalFindViewById(R.id.results));
        searchBox = ((com.quinny898.library.persistentsearch.SearchBox) hasViews.internalFindViewById(R.id.searchbox));
        findRouteHint = ((android.widget.TextView) hasViews.internalFindViewById(R.id.find_route_hint));
        closeHintBtn = hasViews.internalFindViewById(R.id.close_hint);
        hintContent = hasViews.internalFindViewById(R.id.hint_content);
        positionHintContent = hasViews.internalFindViewById(R.id.position_hint_content);
        // These three buttons are kept only in locals because nothing but their click handlers is
        // needed.
        View view_zoom_in_btn = hasViews.internalFindViewById(R.id.zoom_in_btn);
        View view_zoom_out_btn = hasViews.internalFindViewById(R.id.zoom_out_btn);
        View view_position_close_hint = hasViews.internalFindViewById(R.id.position_close_hint);
        {
            View view = ((mapButton));
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        LandingActivity_.this.onMapBtnClick();
                    }

                });
            }
        }
        {
            View view = ((view_zoom_in_btn));
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        LandingActivity_.this.zoomIn();
                    }

                });
            }
        }
        {
            View view = ((view_zoom_out_btn));
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        LandingActivity_.this.zoomOut();
                    }

                });
            }
        }
        {
            View view = ((backButton));
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        // The on-screen back button takes the same path as the system back key.
                        LandingActivity_.this.onBackPressed();
                    }

                });
            }
        }
        {
            View view = ((compass));
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        LandingActivity_.this.centreCamera();
                    }

                });
            }
        }
        {
            View view = ((closeHintBtn));
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        LandingActivity_.this.closeHint();
                    }

                });
            }
        }
        {
            View view = ((view_position_close_hint));
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        LandingActivity_.this.closePositionHint();
                    }

                });
            }
        }
        // init and then initAfter run only after every field and click handler above is in place.
        init();
        initAfter();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // getExtras is null for an intent with no extras, and KS_ID then keeps its current value.
        if (extras_!= null) {
            // Without this check, getInt would return 0 for a missing key and overwrite the field.
            // An intent with KS_ID 42 sets the field to 42, and one without the key leaves it
            // unchanged.
            if (extras_.containsKey("KS_ID")) {
                KS_ID = ((int) extras_.getInt("KS_ID"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // The extras are read again so KS_ID follows the new intent. A new intent without the key
        // leaves the earlier value in place.
        injectExtras_();
    }

    /**
     * Builds an intent aimed at LandingActivity_. Extras such as KS_ID are added by chained calls
     * before the activity is started.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<LandingActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LandingActivity_.class);
        }

        /**
         * A fragment, when set, receives the result. Otherwise an Activity context starts it
         * through ActivityCompat with any options given earlier. Any other context uses a plain
         * startActivity, so no result comes back for requestCode.
         */
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public LandingActivity_.IntentBuilder_ KS_ID(int KS_ID) {
            // The key "KS_ID" must match the one read in injectExtras_, or the started activity
            // keeps its default value.
            return super.extra("KS_ID", KS_ID);
        }

    }

}
