/*
 * setViewPager reads the pager's adapter once and adds one weighted TextView per page. Each tab's
 * click selects its page. A page-change listener calls markSelected, which sets the selected state
 * and alpha on every child. setTextColor and setTypeface style only the tabs present at call time,
 * so they belong after setViewPager. Pages added to the adapter later get no tab.
 */
package com.edu.gujratseva.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

// A row of tabs for a ViewPager, one per page titled by the adapter's page title. Clicking a tab
// selects its page; the selected tab is shown selected and opaque, the others faded.
public class PagerSlidingTabStrip extends LinearLayout {

    private ViewPager pager;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // Clears old tabs so a second call rebuilds the row; each call still adds another page
        // listener to the pager.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local so each click listener keeps its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 gives each tab an equal share of the strip.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markSelected(position);
            }
        });
        // Marks the starting page, because onPageSelected fires only on later changes.
        markSelected(pager.getCurrentItem());
    }

    private void markSelected(int selected) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == selected);
            // Example: with four tabs and page 1 selected, tab 1 is selected at alpha 1, while
            // tabs 0, 2 and 3 drop to 0.5.
            getChildAt(i).setAlpha(i == selected ? 1f : 0.5f);
        }
    }

    // Takes a colour resource id, as its caller passes R.color.setting_font_color.
    public void setTextColor(int colorResId) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(getResources().getColor(colorResId));
        }
    }

    /**
     * The style goes to TextView.setTypeface(Typeface, int) for every existing tab.
     */
    public void setTypeface(Typeface typeface, int style) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTypeface(typeface, style);
        }
    }
}
