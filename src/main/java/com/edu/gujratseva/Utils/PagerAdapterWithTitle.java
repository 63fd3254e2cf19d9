/*
 * The page count comes from the fragment list alone, so titles needs at least as many entries, or
 * getPageTitle throws ArrayIndexOutOfBoundsException; both the list and the array are kept as
 * passed, not copied.
 */
package com.edu.gujratseva.Utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

// Pages through the given fragments; page i is titled titles[i].
public class PagerAdapterWithTitle extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;
    private String[] titles;

    public PagerAdapterWithTitle(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
