/*
 * Subclass of PathFindHeaderView that inflates v_how_info_header into itself. It binds the route
 * endpoint buttons, the titles, a not-found view, a swap button and a progress bar. Clicks are
 * routed to fromClick, toClick and swapDirection. build creates and inflates the view in one step.
 * The constructor registers the view on its own notifier, and onFinishInflate fires that notifier
 * once.
 */
package air.ru.samis.pribyvalka63.pathfind.ui;

import air.ru.samis.Pribyvalka63.R;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PathFindHeaderView_ extends PathFindHeaderView
        implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PathFindHeaderView_(Context context) {
        // Passes null attributes to the parent constructor, so the view is set up purely in code.
        super(context, null);
        init_();
    }

    public static PathFindHeaderView build(Context context) {
        PathFindHeaderView_ instance = new PathFindHeaderView_(context);
        // Without this call no layout is inflated and every bound field stays null.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Keeps repeated calls from inflating the layout a second time or rebinding the fields.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            LinearLayout.inflate(getContext(), R.layout.v_how_info_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily makes this view's notifier the current one so the registration below
        // attaches to it, then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // routeTo binds to toDescription and routeFrom to fromDescription; these two buttons carry
        // the click handlers.
        routeTo = ((Button) hasViews.internalFindViewById(R.id.toDescription));
        routeFrom = ((Button) hasViews.internalFindViewById(R.id.fromDescription));
        toTitle = ((TextView) hasViews.internalFindViewById(R.id.toTitle));
        fromTitle = ((TextView) hasViews.internalFindViewById(R.id.fromTitle));
        notFound = hasViews.internalFindViewById(R.id.not_found);
        swapDirectionBtn = hasViews.internalFindViewById(R.id.swap_direction);
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        // The null checks let the layout omit a button without failing; that button's handler is
        // simply not attached.
        if (routeFrom != null) {
            routeFrom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fromClick();
                }
            });
        }
        if (routeTo != null) {
            routeTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toClick();
                }
            });
        }
        if (swapDirectionBtn != null) {
            swapDirectionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    swapDirection();
                }
            });
        }
        // Follows binding and listener setup, so init can use every field.
        init();
    }

}
