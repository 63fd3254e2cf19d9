package com.edu.gujratseva.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

// A row of tabs for a ViewPager, one TextView per page titled by the adapter's page title.
// Clicking a tab selects its page; the selected tab is marked with setSelected, full opacity
// and an underline in the tab text colour.
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final float UNSELECTED_ALPHA = 0.6f;

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private ViewPager pager;
    private int textColor = 0xFF444444;
    private Typeface typeface;
    private int typefaceStyle = Typeface.NORMAL;

    private int currentPosition;
    private float currentOffset;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(textColor);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                scrollToTab(position, positionOffset);
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        buildTabs();
    }

    // Takes a colour resource id (e.g. R.color.setting_font_color) for the tab texts and underline.
    public void setTextColor(int colorResId) {
        textColor = ContextCompat.getColor(getContext(), colorResId);
        indicatorPaint.setColor(textColor);
        for (int i = 0; i < tabsContainer.getChildCount(); i++)
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(textColor);
        invalidate();
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        for (int i = 0; i < tabsContainer.getChildCount(); i++)
            ((TextView) tabsContainer.getChildAt(i)).setTypeface(typeface, style);
    }

    private void buildTabs() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null)
            return;
        int padH = (int) (16 * density);
        int padV = (int) (12 * density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(textColor);
            tab.setTypeface(typeface, typefaceStyle);
            tab.setPadding(padH, padV, padH, padV);
            tab.setFocusable(true);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        currentPosition = pager.getCurrentItem();
        currentOffset = 0f;
        updateSelection(currentPosition);
    }

    private void updateSelection(int selected) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setSelected(i == selected);
            tab.setAlpha(i == selected ? 1f : UNSELECTED_ALPHA);
        }
        invalidate();
    }

    private void scrollToTab(int position, float offset) {
        if (position >= tabsContainer.getChildCount())
            return;
        View tab = tabsContainer.getChildAt(position);
        int x = tab.getLeft() + (int) (offset * tab.getWidth());
        // keep the selected tab roughly centred
        scrollTo(x - (getWidth() - tab.getWidth()) / 2, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (count == 0 || currentPosition >= count)
            return;
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tabsContainer.getLeft() + tab.getLeft();
        float right = tabsContainer.getLeft() + tab.getRight();
        if (currentOffset > 0f && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += (tabsContainer.getLeft() + next.getLeft() - left) * currentOffset;
            right += (tabsContainer.getLeft() + next.getRight() - right) * currentOffset;
        }
        float bottom = getHeight();
        canvas.drawRect(left, bottom - 3 * density, right, bottom, indicatorPaint);
    }
}
