package cz.pelraren.pexeso.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the calculator screen: the keypad and the quick items, in the order the caller put
 * them in the list.
 */
public class CalculatorPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;
    private final int mPageCount;

    /**
     * @param pageCount how many pages of the list to show
     */
    public CalculatorPagerAdapter(FragmentManager fm, int pageCount, List<Fragment> fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFragments = fragments;
        mPageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return Math.min(mPageCount, mFragments.size());
    }
}
