/*
 * Builds a two-tab pager that hosts a photos page and a videos page as child fragments, with a
 * sliding tab strip above it. onCreateView inflates the layout, then initView creates both child
 * fragments, attaches them through a titled adapter and wires the tab strip to the pager.
 * onBackPressed forwards the back key to whichever child is in selection mode, so it relies on
 * initView having run first.
 */
package com.edu.gujratseva.UI;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.edu.gujratseva.R;
import com.edu.gujratseva.Utils.PagerAdapterWithTitle;
import com.edu.gujratseva.Utils.PagerSlidingTabStrip;

import java.util.ArrayList;

public class MediaLockFragment extends Fragment {

    View rootView;
    ArrayList<Fragment> mFragments;
    ViewPager mViewPager;
    /**
     * Titles are matched to pages by index, so "Photos" labels mFragments[0] (lockedPhotos) and
     * "Videos" labels mFragments[1]; keep both orders in step.
     */
    String[] titles = new String[]{"Photos","Videos"};

    /**
     * Kept as fields so onBackPressed can reach the pages; they stay null until initView runs.
     */
    LockedPhotos lockedPhotos;
    LockedVideos lockedVideos;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_medialock,container,false);
        initView();
        return rootView;
    }

    // Add Fragments on ViewPager With Tab
    public void initView()
    {
        mFragments = new ArrayList<>();

        lockedPhotos = new LockedPhotos();
        lockedVideos = new LockedVideos();


        mFragments.add(lockedPhotos);
        mFragments.add(lockedVideos);

        mViewPager = rootView.findViewById(R.id.pager);
        // The child fragment manager is used because these pages live inside this fragment rather
        // than directly in the activity.
        PagerAdapterWithTitle pagerAdapter = new PagerAdapterWithTitle(getChildFragmentManager(),mFragments,titles);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setPageMargin(10);
        // A limit of 3 is larger than the two pages, so both pages are kept alive while the user
        // swipes between them.
        mViewPager.setOffscreenPageLimit(3);
        PagerSlidingTabStrip tabsStrip = rootView.findViewById(R.id.tabs);
        tabsStrip.setViewPager(mViewPager);
        tabsStrip.setTextColor(R.color.setting_font_color);
        //Set Custom Font For Tab Layout
        tabsStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"Roboto-Regular.ttf"), Typeface.NORMAL);

    }

    // pass back press to child fragments that are in selection mode
    public void onBackPressed() {
        // Each child is checked on its own, so if both are in selection mode, both receive the
        // back press.
        if (lockedPhotos.enableSelectionMode)
            lockedPhotos.onBackPressed();
        if (lockedVideos.enableSelectionMode)
            lockedVideos.onBackPressed();
    }

}
