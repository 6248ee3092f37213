/*
 * Feeds the landing screen's ViewPager with one tab fragment per entry in PagesIndexes.ids, taking
 * each fragment from LandingPages. Every fragment the pager creates or restores is reported to an
 * optional InstantiateListener, which TabStateController implements.
 */
package air.ru.samis.pribyvalka63.ui.landing;

import air.ru.samis.pribyvalka63.ui.landing.tabs.AbsTabFragment;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class LandingPagerAdapter extends FragmentStatePagerAdapter {

    private static final int PAGES_COUNT = PagesIndexes.ids.length;
    private int count = PAGES_COUNT;

    private InstantiateListener mListener;

    public LandingPagerAdapter(FragmentManager fm, InstantiateListener listener) {
        super(fm);
        mListener = listener;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside the enum fall back to NEAREST_STOPS through LandingPages.get.
        return LandingPages.get(position).getFragment();
    }

    public long getItemId(int position) {
        // The tab icon's drawable id doubles as the item id, and an out-of-range position throws
        // here.
        return LandingPages.getIconId(position);
    }

    @Override
    public AbsTabFragment instantiateItem(ViewGroup container, int position) {
        // super returns either a fresh fragment or one restored from saved state, so the listener
        // hears about both cases.
        AbsTabFragment fragment = (AbsTabFragment) super.instantiateItem(container, position);

        if (mListener != null) {
            mListener.instantiateItem(position, fragment);
        }

        return fragment;
    }

    public interface InstantiateListener {
        void instantiateItem(int position, AbsTabFragment fragment);
    }
}
