/*
 * Mirrors a ViewPager's pages as tab views inflated from item_tab_strip. setViewPager hooks a
 * page-change listener and builds the tabs, notifyDataSetChanged throws every tab away and
 * rebuilds them from the adapter, and updateSelection recolours titles by index. The stored pager
 * is shared by tab clicks, which call setCurrentItem, and page changes, which recolour, with tab i
 * standing for page i.
 */
package com.as.app.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.as.app.R;

/**
 * Row of tabs, one per page of a ViewPager, titled with the adapter's page titles. A tap selects
 * the page; the selected tab is highlighted. When the adapter is a RedIconCountProvider, each tab
 * shows its unread count in red (hidden at 0, "99+" above 99); notifyDataSetChanged() re-reads
 * titles and counts.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    public interface RedIconCountProvider {
        int getUnreadCount(int position);
    }

    /**
     * Null until setViewPager; before then notifyDataSetChanged returns without doing anything.
     */
    private ViewPager pager;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateSelection(position);
            }
        });
        // Builds the tabs at once and highlights the pager's current page.
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        // Every tab is discarded and inflated anew, so nothing set on a tab view survives a
        // refresh.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // This is passed as parent only to resolve the tab's layout parameters; addView
            // attaches it below.
            View tab = LayoutInflater.from(getContext()).inflate(R.layout.item_tab_strip, this, false);
            ((TextView) tab.findViewById(R.id.tv_tab_title)).setText(adapter.getPageTitle(i));
            TextView unread = (TextView) tab.findViewById(R.id.tv_tab_unread);
            // Adapters that do not implement RedIconCountProvider get no badge.
            int count = adapter instanceof RedIconCountProvider
                    ? ((RedIconCountProvider) adapter).getUnreadCount(i) : 0;
            unread.setVisibility(count > 0 ? VISIBLE : GONE);
            // For example 5 shows "5", 120 shows "99+", and 0 hides the badge; the text is set
            // even while it is hidden.
            unread.setText(count > 99 ? "99+" : String.valueOf(count));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            addView(tab);
        }
        // The page listener only fires on a change, so the first highlight is applied here.
        updateSelection(pager.getCurrentItem());
    }

    private void updateSelection(int selected) {
        for (int i = 0; i < getChildCount(); i++) {
            // Child i is taken as the tab of page i, since notifyDataSetChanged adds the tabs in
            // page order.
            TextView title = (TextView) getChildAt(i).findViewById(R.id.tv_tab_title);
            title.setTextColor(getResources().getColor(i == selected
                    ? R.color.web_tab_selected_color : R.color.web_tab_normal_color));
        }
    }
}
