/*
 * Feeds a ViewPager from a caller's fragment list: getItem returns the fragment at a position and
 * getCount the list's size, or 0 for a null list.
 */
package org.lanvavo.college.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/** Pages a list of fragments, keeping only the state of those out of sight. */
public class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments;

    public MyFragmentStatePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The caller's list itself is kept, so additions to it change the count the next time
        // getCount is called.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
