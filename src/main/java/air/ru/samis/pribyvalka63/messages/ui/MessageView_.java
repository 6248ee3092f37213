/*
 * Subclass of MessageView that inflates the v_message layout into itself, binds its labels and
 * buttons, and then calls init. build constructs an instance and triggers inflation at once. The
 * constructor registers the view on its own notifier, which onFinishInflate fires after inflating
 * to run onViewChanged.
 */
package air.ru.samis.pribyvalka63.messages.ui;

import air.ru.samis.Pribyvalka63.R;
import air.ru.samis.pribyvalka63.messages.ShownMessageMarker;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessageView_ extends MessageView
        implements HasViews, OnViewChangedListener
{

    /**
     * Makes onFinishInflate idempotent: any later call skips both inflation and rebinding.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MessageView_(Context context, ShownMessageMarker marker) {
        super(context, marker);
        init_();
    }

    public static MessageView build(Context context, ShownMessageMarker marker) {
        MessageView_ instance = new MessageView_(context, marker);
        // Without this call no layout is inflated and every bound field stays null.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Uses this view as the root, so the layout's children are attached here before the
            // notifier binds them.
            RelativeLayout.inflate(getContext(), R.layout.v_message, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Borrows the static notifier slot just long enough to register on this view's own
        // notifier, then restores the previous one.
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
        lblMessageViewRatingPlus = ((TextView) hasViews.internalFindViewById(R.id.lblMessageViewRatingPlus));
        lblMessageViewDist = ((TextView) hasViews.internalFindViewById(R.id.lblMessageViewDist));
        lblMessageViewRatingMinus = ((TextView) hasViews.internalFindViewById(R.id.lblMessageViewRatingMinus));
        lblMessageViewSubj = ((TextView) hasViews.internalFindViewById(R.id.lblMessageViewSubj));
        lblMessageViewAuthor = ((TextView) hasViews.internalFindViewById(R.id.lblMessageViewAuthor));
        lblMessageViewCreationTime = ((TextView) hasViews.internalFindViewById(R.id.lblMessageViewCreationTime));
        lblMessageViewTimeLeft = ((TextView) hasViews.internalFindViewById(R.id.lblMessageViewTimeLeft));
        lblMessageViewActual = ((TextView) hasViews.internalFindViewById(R.id.lblMessageViewActual));
        lblMessageViewMeters = ((TextView) hasViews.internalFindViewById(R.id.lblMessageViewMeters));
        cmdMessageViewUp = ((ImageButton) hasViews.internalFindViewById(R.id.cmdMessageViewUp));
        cmdMessageViewDown = ((ImageButton) hasViews.internalFindViewById(R.id.cmdMessageViewDown));
        cmdMessageViewHide = hasViews.internalFindViewById(R.id.cmdMessageViewHide);
        // Called only after all twelve fields are assigned; any id missing from the layout leaves
        // its field null.
        init();
    }

}
