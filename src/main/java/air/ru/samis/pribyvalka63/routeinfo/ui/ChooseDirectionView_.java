/*
 * Binds this direction-choosing view's two text views into the parent's fields and routes their
 * taps to the parent's onFirstDirClick and onSecondDirClick. The constructor registers the view as
 * a listener on its own notifier through init_. onFinishInflate fires that notifier once, which
 * calls onViewChanged. onViewChanged finds the views, attaches the click handlers and then calls
 * init.
 */
package air.ru.samis.pribyvalka63.routeinfo.ui;

import air.ru.samis.Pribyvalka63.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChooseDirectionView_ extends ChooseDirectionView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public ChooseDirectionView_(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init_();
    }

    public void onFinishInflate() {
        // The base class's constructor has already inflated the layout into this view, so the
        // views are only bound here. onFinishInflate may be called more than once; the flag binds
        // them once.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped for this view's own, so the registration on the
        // next line lands on it, and the previous notifier is then put back so other components
        // keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of the wrong type fails with ClassCastException in the
        // caller's assignment, not here.
        return (T) findViewById(id);
    }

    public void onViewChanged(HasViews hasViews) {
        firstDirection = ((TextView) hasViews.internalFindViewById(R.id.first_dir));
        secondDirection = ((TextView) hasViews.internalFindViewById(R.id.second_dir));
        {
            View view = ((firstDirection));
            // A layout without this id gives null here, and the click handler is then skipped
            // instead of failing.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        ChooseDirectionView_.this.onFirstDirClick();
                    }

                });
            }
        }
        {
            View view = ((secondDirection));
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        ChooseDirectionView_.this.onSecondDirClick();
                    }

                });
            }
        }
        // init runs last, after both fields and click handlers are set, so it can use them.
        init();
    }

}
