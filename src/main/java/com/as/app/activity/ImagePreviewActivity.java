/*
 * Shows a swipeable full-screen pager of images. onCreate reads either a URL array and a start
 * position (from getStartIntent) or a single "url" extra. An anonymous adapter builds one
 * ImageView per page on demand, and a page listener keeps an "n/total" counter in step with the
 * selected page.
 */
package com.as.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.as.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Full-screen preview of one or more images, loaded with the image loader. The web shell passes
 * one image as the extra "url"; the JS bridge passes a list and the position to open through
 * getStartIntent. Swiping pages through the list, a tap closes the preview.
 */
public class ImagePreviewActivity extends Activity {

    private static final String EXTRA_URLS = "urls";
    private static final String EXTRA_POSITION = "position";

    public static Intent getStartIntent(Context context, int position, String[] urls) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_URLS, urls);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_preview);

        // When the array extra is absent, the single "url" extra is wrapped in a one-element array
        // so both callers take the same path; if "url" is missing too, that array holds one null
        // entry.
        String[] urls = getIntent().getStringArrayExtra(EXTRA_URLS);
        if (urls == null) {
            urls = new String[]{getIntent().getStringExtra("url")};
        }
        final String[] images = urls;
        final TextView index = (TextView) findViewById(R.id.preview_index);
        ViewPager pager = (ViewPager) findViewById(R.id.preview_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page key returned by instantiateItem is the ImageView itself, so an identity
                // check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page view is created fresh and filled asynchronously by the image loader;
                // destroyItem detaches it again, so only the pages the ViewPager keeps stay in the
                // container.
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ImageLoader.getInstance().displayImage(images[position], imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The counter is 1-based: position 0 of 3 images shows "1/3".
                index.setText((position + 1) + "/" + images.length);
            }
        });
        // Clamps the requested position into 0..length-1, e.g. 7 with 3 images becomes 2, and -1
        // becomes 0.
        int position = Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_POSITION, 0), images.length - 1));
        pager.setCurrentItem(position);
        // The counter is set by hand because for position 0 the page does not change and
        // onPageSelected is not called.
        index.setText((position + 1) + "/" + images.length);
        // The counter is shown only when there is more than one image.
        index.setVisibility(images.length > 1 ? View.VISIBLE : View.GONE);
    }
}
