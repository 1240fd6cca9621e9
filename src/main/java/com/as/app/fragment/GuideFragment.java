/*
 * Turns each string of the guide array into one swipeable text page and keeps the enter button
 * visible only while the last page is selected. The button casts its host to LauncherActivity, so
 * the fragment must be shown inside that activity or the click throws ClassCastException. The page
 * strings are read once in onCreateView and shared by the adapter and the page listener.
 */
package com.as.app.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.as.app.R;
import com.as.app.activity.LauncherActivity;

/**
 * The guide shown once, on first start: a page for each entry of R.array.guide_pages; the button
 * on the last page ends it in LauncherActivity.transitionToActivity().
 */
public class GuideFragment extends Fragment {

    public static GuideFragment newInstance() {
        return new GuideFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide, container, false);
        final String[] pages = getResources().getStringArray(R.array.guide_pages);
        final View btnEnter = view.findViewById(R.id.btn_enter);
        // A single page, or none, never fires a page change that could reveal the button, so it
        // starts visible; otherwise it stays hidden until the last page is reached.
        btnEnter.setVisibility(pages.length <= 1 ? View.VISIBLE : View.GONE);
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LauncherActivity) getActivity()).transitionToActivity();
            }
        });
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.vp_guide);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // This identity check works because instantiateItem returns the page view itself
                // as its key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = (TextView) LayoutInflater.from(container.getContext())
                        .inflate(R.layout.item_guide_page, container, false);
                page.setText(pages[position]);
                // The pager leaves adding the view to the adapter, and destroyItem removes the
                // same view.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With 3 pages the button shows only at position 2, and swiping back to 1 hides it
                // again.
                btnEnter.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        return view;
    }
}
