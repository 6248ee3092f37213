/*
 * Keeps a row of tab views in step with a ViewPager. setViewPager builds one tab per adapter page
 * into the inner TabStrip and registers a private PagerListener on the pager. As the pager
 * scrolls, that listener calls select, which updates selection and alpha and stores position and
 * offset in TabStrip for its onDraw to place the indicator. select also scrolls this view to
 * centre the tab. Tab clicks go through the pager, so the tabs only ever change in response to
 * pager events, which are then forwarded to the one outside listener.
 */
package air.ru.samis.pribyvalka63.ui.landing.tabs;

import air.ru.samis.pribyvalka63.ui.landing.LandingPagerAdapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A strip of tabs, one per page of a ViewPager, each with the page icon (a LandingPagerAdapter
 * gives the drawable id as the item id) and the page title if there is one. A tap on a tab shows
 * its page; an indicator under the tabs follows the pager as it scrolls, and the selected tab is
 * marked selected and drawn opaque. Page events are passed on to the listener set with
 * setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final float UNSELECTED_ALPHA = 0.6f;
    private static final int INDICATOR_HEIGHT_DP = 3;
    private static final int TAB_PADDING_DP = 8;

    private final TabStrip mStrip;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * A single instance, so the same object can later be removed from the old pager.
     */
    private final ViewPager.OnPageChangeListener mPagerListener = new PagerListener();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Tabs share the whole width when they fit.
        setFillViewport(true);
        mStrip = new TabStrip(context);
        // The strip is the only child, as a HorizontalScrollView hosts just one.
        addView(mStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Only one listener is kept; null stops passing events on.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Builds the tabs from the pager's adapter, which must be set first. Null removes the tabs.
     */
    public void setViewPager(ViewPager viewPager) {
        // Detaches from the previous pager so it no longer drives this strip.
        if (mViewPager != null) mViewPager.removeOnPageChangeListener(mPagerListener);
        mStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager == null) return;
        viewPager.addOnPageChangeListener(mPagerListener);
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager without an adapter yields no tabs.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Width 0 with weight 1 splits the strip evenly; with fillViewport the strip is at
            // least as wide as this view.
            mStrip.addView(createTab(adapter, i),
                    new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Offset 0 puts the indicator under the current page. Before layout every tab's left and
        // width are 0, so the scroll goes to 0.
        select(viewPager.getCurrentItem(), 0f);
    }

    private View createTab(PagerAdapter adapter, final int position) {
        TextView tab = new TextView(getContext());
        int padding = dp(TAB_PADDING_DP);
        tab.setPadding(padding, padding, padding, padding);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        // The item id, cast to int, is used as a drawable id; 0 for other adapters sets no top
        // drawable.
        int icon = adapter instanceof LandingPagerAdapter ? (int) ((LandingPagerAdapter) adapter).getItemId(position) : 0;
        tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        CharSequence title = adapter.getPageTitle(position);
        if (title != null) tab.setText(title);
        TypedValue background = new TypedValue();
        // The theme's selectable-item background is applied only when the theme defines it.
        if (getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true))
            tab.setBackgroundResource(background.resourceId);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only asks the pager to change page; the resulting page events then
                // update the tabs.
                if (mViewPager != null) mViewPager.setCurrentItem(position);
            }
        });
        return tab;
    }

    /**
     * Marks the tab at position, moves the indicator offset of the way to the next tab and
     * scrolls the strip so the tab is in view.
     */
    private void select(int position, float offset) {
        int count = mStrip.getChildCount();
        // Positions outside the tabs, e.g. events before any tab exists, are ignored.
        if (position < 0 || position >= count) return;
        // The highlight passes to the next tab once past halfway: position 1 with offset 0.7
        // selects tab 2, while offset 0.4 keeps tab 1.
        int selected = offset > 0.5f && position + 1 < count ? position + 1 : position;
        for (int i = 0; i < count; i++) {
            View tab = mStrip.getChildAt(i);
            tab.setSelected(i == selected);
            tab.setAlpha(i == selected ? 1f : UNSELECTED_ALPHA);
        }
        mStrip.position = position;
        mStrip.offset = offset;
        mStrip.invalidate();
        View tab = mStrip.getChildAt(position);
        // x is where the indicator starts, e.g. tab left 300, width 200 and offset 0.5 give 400.
        int x = tab.getLeft() + Math.round(offset * tab.getWidth());
        // Centres the indicator: with this view 600 wide, 400 - (600 - 200) / 2 gives a scroll of
        // 200, and the scroll is never negative.
        scrollTo(Math.max(0, x - (getWidth() - tab.getWidth()) / 2), 0);
    }

    private int dp(int value) {
        // For example, 8 dp at density 2.5 rounds to 20 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private class PagerListener implements ViewPager.OnPageChangeListener {
        /**
         * The last scroll state seen, used to tell a drag from a jump.
         */
        private int mState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Called every scroll frame, so the indicator tracks the fraction continuously.
            select(position, positionOffset);
            if (mListener != null) mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            // A tap or setCurrentItem without dragging: jump the indicator, scrolling will follow.
            if (mState == ViewPager.SCROLL_STATE_IDLE) select(position, 0f);
            if (mListener != null) mListener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Remembered so onPageSelected can tell whether a drag is in progress.
            mState = state;
            if (mListener != null) mListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * The row of tabs; draws the indicator under the tab at position, shifted by offset toward
     * the next one.
     */
    private class TabStrip extends LinearLayout {
        /**
         * The page index and the fraction toward the next page; select writes them and onDraw
         * reads them.
         */
        int position;
        float offset;
        private final Paint mPaint = new Paint();

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // LinearLayout skips onDraw by default, so drawing is turned on here for the
            // indicator.
            setWillNotDraw(false);
            TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
            // Uses the theme's accent colour, or a fixed default when the theme has none.
            mPaint.setColor(a.getColor(0, 0xFF33B5E5));
            a.recycle();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // With no tab yet at position, e.g. before setViewPager, nothing is drawn.
            if (position >= getChildCount()) return;
            View tab = getChildAt(position);
            float left = tab.getLeft();
            float right = tab.getRight();
            if (offset > 0f && position + 1 < getChildCount()) {
                View next = getChildAt(position + 1);
                // Both edges are interpolated: tabs at 0–100 and 100–250 with offset 0.5 give
                // 50–175, so the bar also widens.
                left += offset * (next.getLeft() - left);
                right += offset * (next.getRight() - right);
            }
            // A bar INDICATOR_HEIGHT_DP tall along the bottom edge of the strip.
            canvas.drawRect(left, getHeight() - dp(INDICATOR_HEIGHT_DP), right, getHeight(), mPaint);
        }
    }
}
