/*
 * Builds a bottom bar of equal-width tabs from an item layout that has an icon, an optional title
 * and a red dot. initIcons stores three parallel arrays of normal icon URIs, selected icon URIs
 * and target URLs, and builds the tab views only while menuList is empty; initMenus clears the
 * list first and feeds in local drawables. A tap finds the tab's index in menuList, switches that
 * tab to its selected icon through checkPosition, and then reports the click to one of two
 * listeners. setRedPoint shows dots from a comma-separated index list, using the same menuList
 * order.
 */
package com.as.app.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.as.app.R;
import com.as.app.bean.MenuItemBean;
import com.as.app.callback.OnBottomClickListener;
import com.as.app.util.LogUtil;
import com.as.app.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class BottomView extends LinearLayout implements View.OnClickListener {
	
	public final static String TAG = "_webapp";

	/**
	 * Tab views in display order; a view's index here is the tab position that onClick,
	 * checkPosition and setRedPoint use.
	 */
	private List<View> menuList = new ArrayList<View>();

	private OnBottomClickListener bottomClickListener;
	/**
	 * Checked before bottomClickListener in onClick, so when both are set only this one hears
	 * clicks.
	 */
	private com.as.app.view.OnBottomClickListener menuClickListener;

	/**
	 * Parallel to mSpics and mURLs, all indexed by tab position; mSpics holds the selected-state
	 * icon URIs.
	 */
	private String[] mPics;
	private String[] mSpics;
	private String[] mURLs;

	private DisplayImageOptions displayImageOptions;
	private LinearLayout bottomLl;

	private Context mContext;
	
	public BottomView(Context context) {
		this(context, null);
	}

	public BottomView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BottomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		// attachToRoot is true, so the inflated layout becomes this view's child and bottom_ll can
		// be found in it.
		LayoutInflater.from(mContext).inflate(R.layout.bottom_view, this, true);
		bottomLl = (LinearLayout)findViewById(R.id.bottom_ll);
		// A zero-length fade makes icons appear at once when swapped; disk caching keeps repeated
		// swaps from downloading again.
		displayImageOptions = new DisplayImageOptions.Builder()
			.displayer(new FadeInBitmapDisplayer(0))
			.cacheOnDisk(true)
			.build();
	}

	/**
	 * A view missing from menuList gives index -1; checkPosition then shows every normal icon. The
	 * return keeps bottomClickListener from also firing.
	 */
	public void onClick(View v) {
		if (menuClickListener != null) {
			checkPosition(menuList.indexOf(v));
			menuClickListener.onBottomClick(menuList.indexOf(v));
			return;
		}
		if (bottomClickListener != null) {
			checkPosition(menuList.indexOf(v));
			// Reports 0 plus the URL stored for the tapped tab; for tabs built by initMenus that
			// URL is null, since that array is created empty.
			bottomClickListener.onBottomClick(0, mURLs[menuList.indexOf(v)]);
		}
	}

	public void setBottomClickListener(OnBottomClickListener listener) {
		this.bottomClickListener = listener;
	}

	/** For tabs built by initMenus: a click reports the tab's index only. */
	public void setBottomClickListener(com.as.app.view.OnBottomClickListener listener) {
		this.menuClickListener = listener;
	}

	/**
	 * Rebuilds the tabs from local icons with titles (each call replaces the earlier tabs). The
	 * icons go through the image loader as drawable:// URIs, so checkPosition works as for
	 * initIcons.
	 */
	public void initMenus(List<MenuItemBean> menus) {
		int size = menus.size();
		String[] pics = new String[size];
		String[] spics = new String[size];
		for (int i = 0; i < size; i++) {
			pics[i] = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(menus.get(i).getNormalIcon()));
			spics[i] = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(menus.get(i).getSelectedIcon()));
		}
		// initIcons builds views only when menuList is empty; without this clear a second call
		// would keep the old tabs.
		menuList.clear();
		initIcons(pics, spics, new String[size]);
		for (int i = 0; i < size; i++) {
			// Assumes initIcons built exactly size views, in the same order as menus.
			TextView title = (TextView) menuList.get(i).findViewById(R.id.tv_bottom_title);
			title.setText(menus.get(i).getTitle());
			title.setVisibility(View.VISIBLE);
		}
	}

	/** The same comma-separated list of tab indexes as setRedPoint. */
	public void showRedPoint(String str) {
		setRedPoint(str);
	}

	public void setBottomViewColor(String rgb) {
		LogUtil.i(TAG, rgb);
		// rgb comes without the '#', e.g. "FF8800" becomes "#FF8800"; Color.parseColor throws
		// IllegalArgumentException on text it cannot parse.
		bottomLl.setBackgroundColor(Color.parseColor(("#" + rgb)));
	}

	/**
	 * The arrays are replaced on every call, but views are rebuilt only when menuList is empty, so
	 * a later call just swaps the icons and URLs that clicks use. pics sets the tab count; spics
	 * and urls are read at the same indexes.
	 */
	public void initIcons(String[] pics, String[] spics, String[] urls) {
		mPics = pics;
		mSpics = spics;
		mURLs = urls;
		if (menuList.size() <= 0) {
			bottomLl.removeAllViews();
			menuList.clear();

			for (int i = 0; i < pics.length; i++) {
				// Inflated without a parent; the layout params are passed to addView instead.
				View view = LayoutInflater.from(bottomLl.getContext()).inflate(R.layout.item_bottom_menu, null);
				menuList.add(view);
				// Zero width with weight 1 splits the bar evenly, e.g. four tabs each get a
				// quarter.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
				params.weight = 1;
				bottomLl.addView(view, params);

				view.setOnClickListener(this);
				ImageView iv = (ImageView) view.findViewById(R.id.iv_bottom_img);
				// Tabs start with their normal icon; none is selected until checkPosition runs.
				ImageLoader.getInstance().displayImage(pics[i], iv, displayImageOptions);
			}
		}
	}

	public void checkPosition(int position) {
		// Loops over mPics.length and reads menuList at the same index, so both must hold the same
		// number of tabs.
		for (int i = 0; i < mPics.length; i++) {
			ImageView iv = (ImageView) menuList.get(i).findViewById(R.id.iv_bottom_img);
			if (i == position) {
				ImageLoader.getInstance().displayImage(mSpics[position], iv, displayImageOptions);	
			} else {
				ImageLoader.getInstance().displayImage(mPics[i], iv, displayImageOptions);
			}
		}
		
	}

	public void setRedPoint(String str) {
		for (int i = 0; i < menuList.size(); i++) {
			View view = menuList.get(i);
			// Every dot is hidden first, so each call replaces the earlier set instead of adding
			// to it.
			view.findViewById(R.id.tv_red_dot).setVisibility(View.GONE);
		}

		if (TextUtils.isEmpty(str)) {
			return;
		}
		String[] split = str.split(",");
		// String.split never returns null; input such as "," splits to an empty array and returns
		// here.
		if (split == null || split.length <= 0) {
			return;
		}
		for (int i = 0; i < split.length; i++) {
			// With three tabs, "0,2,x,5" shows dots on tabs 0 and 2: "x" fails the numeric check
			// and 5 is out of range.
			if(!StringUtils.isNumeric(split[i])) {
				continue;
			}
			int index = Integer.parseInt(split[i]);
			if (index < 0 || index >= menuList.size()) {
				continue;
			}

			View view = menuList.get(index);
			view.findViewById(R.id.tv_red_dot).setVisibility(View.VISIBLE);
		}
	}

}
