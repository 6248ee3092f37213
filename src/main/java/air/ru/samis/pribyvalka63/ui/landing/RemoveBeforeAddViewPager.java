/*
 * Lets the pager accept a page view that still sits in another ViewGroup by detaching it first.
 */
package air.ru.samis.pribyvalka63.ui.landing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that takes a page view away from its old parent before adding it, so a fragment
 * view still held by a destroyed pager does not throw "The specified child already has a parent".
 */
public class RemoveBeforeAddViewPager extends ViewPager {

    public RemoveBeforeAddViewPager(Context context) {
        super(context);
    }

    public RemoveBeforeAddViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every addView overload ends here.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only a ViewGroup parent can remove the child, and doing so leaves the child parentless
        // for super.addView. For example, with 3 children and index 3, taking the child out of
        // this pager leaves 2, so index falls back to -1, which appends.
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
            // Taken from this pager itself, the index may now be one past the end.
            if (index > getChildCount()) index = -1;
        }
        super.addView(child, index, params);
    }
}
