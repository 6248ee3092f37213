/*
 * Drives the shown and hidden states of landing tab fragments, which the pager adapter registers
 * through instantiateItem. When the pager comes to rest, on resume, or on a new registration,
 * onStateIdle shows the fragment at the current item and hides the previously shown one. Fragments
 * are held weakly, so a collected fragment reads as absent. It reacts only when set as the pager's
 * page change listener and given to the adapter as its listener.
 */
package air.ru.samis.pribyvalka63.ui.landing.tabs;

import air.ru.samis.pribyvalka63.ui.landing.LandingPagerAdapter;

import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;

public abstract class TabStateController
        implements ViewPager.OnPageChangeListener, LandingPagerAdapter.InstantiateListener {

    private ViewPager mPager;
    /**
     * Stays -1 until a fragment is found, so the first idle pass always treats the current item as
     * a change.
     */
    private int mCurrentPosition = -1;
    private WeakReference<AbsTabFragment> mCurrentFragment;
    /**
     * Indexed by pager position, so count must cover every position the adapter reports, or
     * instantiateItem and getFragment throw.
     */
    private final WeakReference<AbsTabFragment>[] mFragments;


    public TabStateController(final ViewPager pager, final int count) {
        mPager = pager;
        mFragments = new WeakReference[count];
    }

    private void onStateIdle() {
        int position = mPager.getCurrentItem();

        // Вот такой вот ахтунг, подлость стейт-машины в том, что мы должны загонять текущий фрагмент
        // в одно состояние, а предыдущий в другое. При этом мы не понимаем, какой фрагмент куда загоняем
        // соответственно заключено в блок ифов
        if (position != mCurrentPosition) {
            // If this position has no registered fragment yet, nothing is recorded, so the switch
            // is retried on the next idle pass or registration.
            AbsTabFragment next = getFragment(position);

            if (next != null && AbsTabFragment.State.HIDDEN.equals(next.getState()))
                next.tabShown();

            if (mCurrentFragment != null && mCurrentFragment.get() != null
                    && AbsTabFragment.State.SHOWN.equals(mCurrentFragment.get().getState()))
                mCurrentFragment.get().tabHidden();

            if (next != null) {
                mCurrentFragment = new WeakReference<>(next);
                mCurrentPosition = position;
            }
        } else {
            if (mCurrentFragment != null && mCurrentFragment.get() != null
                    && AbsTabFragment.State.HIDDEN.equals(mCurrentFragment.get().getState()))
                mCurrentFragment.get().tabShown();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                onStateIdle();
                break;
        }
    }

    /**
     * Hides every live fragment still SHOWN. onResume then re-shows only the current one, because
     * mCurrentPosition is unchanged and onStateIdle takes its else branch.
     */
    public void onPause() {
        for (WeakReference<AbsTabFragment> fr : mFragments) {
            if (fr == null || fr.get() == null) continue;
            AbsTabFragment afr = fr.get();

            if (AbsTabFragment.State.SHOWN.equals(afr.getState()))
                afr.tabHidden();
        }
    }

    public void onResume() {
        onStateIdle();
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public AbsTabFragment getFragment(int position) {
        WeakReference<AbsTabFragment> ref = mFragments[position];
        return (ref == null) ? null : ref.get();
    }

    @Override
    public void instantiateItem(int position, AbsTabFragment fragment) {
        mFragments[position] = new WeakReference<>(fragment);
        onStateIdle();
    }
}
