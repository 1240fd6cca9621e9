/*
 * A title bar with left, centre and right slots plus an exit button. The left and right slots take
 * either text or an "http" image URL, along with an action string that is reported when the slot
 * is tapped. All taps go to one OnTitleClickListener, dispatched by view id. A right tap reports
 * rightAction unless the three-argument setRight built a popup menu; in that case the menu opens,
 * and a chosen item's click value is reported instead. performClickBack replays a left tap so a
 * back press reaches the same listener.
 */
package com.as.app.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.as.app.R;
import com.as.app.callback.OnTitleClickListener;
import com.as.app.config.PopupMenuItem;
import com.as.app.util.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class TitleBar extends FrameLayout implements View.OnClickListener {

	public final static String TAG = "_webapp";

	private TextView leftTextView;
	private TextView rightTextView;
	private TextView centerTextView;
	private ImageView leftImageView;
	private ImageView rightImageView;
	private RelativeLayout titlebarRl;
	private TextView tvExit;
	private Context mContext;
	private OnTitleClickListener titleClickListener;

	/**
	 * Non-null only after setRight with a non-empty menu list; the two-argument setRight clears
	 * it.
	 */
	private RightTopPopupWindow popupWindow;

	/**
	 * Action strings that onClick passes to the listener; set by setLeft and setRight.
	 */
	private String leftAction;
	private String rightAction;

	private DisplayImageOptions displayImageOptions;

	public TitleBar(Context context) {
		this(context, null);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		LayoutInflater.from(mContext).inflate(R.layout.titlebar_view, this, true);

		titlebarRl = (RelativeLayout)findViewById(R.id.titlebar_rl);
		leftTextView = (TextView)findViewById(R.id.titlebar_left_txt);
		rightTextView = (TextView)findViewById(R.id.titlebar_right_txt);
		centerTextView = (TextView)findViewById(R.id.titlebar_center_txt);
		leftImageView = (ImageView)findViewById(R.id.titlebar_left_img);
		rightImageView = (ImageView)findViewById(R.id.titlebar_right_img);
		tvExit = (TextView)findViewById(R.id.tv_exit_btn);

		// All five views share this listener; onClick tells them apart by id.
		leftTextView.setOnClickListener(this);
		rightTextView.setOnClickListener(this);
		leftImageView.setOnClickListener(this);
		rightImageView.setOnClickListener(this);
		tvExit.setOnClickListener(this);

		displayImageOptions = new DisplayImageOptions.Builder()
			.displayer(new FadeInBitmapDisplayer(0))
			.cacheOnDisk(true)
			.build();
	}

	public void setOnTitleClickListener(OnTitleClickListener listener) {
		titleClickListener = listener;
	}

	/**
	 * For listeners that take a position on the right (the web fragment's): the left click and the
	 * close button are handed on, and the single right slot reports position 0.
	 */
	public void setOnTitleClickListener(final com.as.app.view.OnTitleClickListener listener) {
		setOnTitleClickListener(new OnTitleClickListener() {
			@Override
			public void onTitleLeftClick(String action) {
				listener.onTitleLeftClick(action);
			}

			@Override
			public void onTitleRightClick(String action) {
				listener.onTitleRightClick(0);
			}

			@Override
			public void onExitClick() {
				listener.onExitClick();
			}
		});
	}

	public void onClick(View v) {
		// With no listener even a right tap does nothing, so the popup menu never opens.
		if (titleClickListener == null)
			return;

		switch (v.getId()) {
			case R.id.titlebar_left_txt:
				titleClickListener.onTitleLeftClick(leftAction);
				break;
			case R.id.titlebar_left_img:
				titleClickListener.onTitleLeftClick(leftAction);
				break;
			case R.id.titlebar_right_txt:
			case R.id.titlebar_right_img:
				if (popupWindow == null) {
					titleClickListener.onTitleRightClick(rightAction);
				} else {
					// Anchors the menu just below whichever right view was tapped.
					popupWindow.showAsDropDown(v);
				}
				break;
            case R.id.tv_exit_btn:
                titleClickListener.onExitClick();
                break;
		}
	}

	public void setLeft(String str, String click) {
		leftAction = click;			// 保存点击标识符或者链接地址
		// Any text starting with "http", including "https", is loaded as an image; anything else,
		// null included, is shown as text.
		if (str != null && str.startsWith("http")) {
			leftTextView.setVisibility(View.GONE);
			leftImageView.setVisibility(View.VISIBLE);

			// 加载图片
			ImageLoader.getInstance().displayImage(str, leftImageView, displayImageOptions);
		} else {
			leftTextView.setVisibility(View.VISIBLE);
			leftImageView.setVisibility(View.GONE);

			leftTextView.setText(str);
		}
	}

	public void setCenter(String str) {
		centerTextView.setText(str);
	}

	public void setRight(String str, String click) {
		// Drops any earlier menu so right taps go straight to onTitleRightClick again.
		popupWindow = null;
		rightAction = click;
		if (str != null && str.startsWith("http")) {
			rightTextView.setVisibility(View.GONE);
			rightImageView.setVisibility(View.VISIBLE);

			// 加载图片
			ImageLoader.getInstance().displayImage(str, rightImageView, displayImageOptions);
		} else {
			rightTextView.setVisibility(View.VISIBLE);
			rightImageView.setVisibility(View.GONE);

			rightTextView.setText(str);
		}

	}

	public void setRight(String str, String click, String menus) {
		rightAction = click;
		if (str != null && str.startsWith("http")) {
			rightTextView.setVisibility(View.GONE);
			rightImageView.setVisibility(View.VISIBLE);

			// 加载图片
			ImageLoader.getInstance().displayImage(str, rightImageView, displayImageOptions);
		} else {
			rightTextView.setVisibility(View.VISIBLE);
			rightImageView.setVisibility(View.GONE);

			rightTextView.setText(str);
		}

		// popupwindow list menu; without items right clicks go to onTitleRightClick as with setRight(str, click)
		List<PopupMenuItem> items = JSON.parseArray(menus, PopupMenuItem.class);
		// The popup only opens from onClick after the listener check, so items report their click
		// value through the listener set then.
		popupWindow = items == null || items.isEmpty() ? null : new RightTopPopupWindow(this.getContext(), items, new RightTopPopupWindow.OnItemClickListener() {
			@Override
			public void onItemClick(PopupMenuItem item) {
				titleClickListener.onTitleRightClick(item.getClick());
			}
		}, null);
	}

	public void setBackVisible(boolean visible) {
		// Only the left image is toggled; left text set through setLeft stays as it was.
		leftImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setExitBtnVisible(boolean visible) {
		tvExit.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setTitlebarColor(String rgb) {
		LogUtil.i(TAG, rgb);
		// Takes hex without '#', e.g. "3366CC"; text that Color.parseColor cannot parse throws.
		titlebarRl.setBackgroundColor(Color.parseColor(("#" + rgb)));
	}

	public void setTitlebarHeight(int height) {
		// Only logs the value; the bar's size is left unchanged.
		LogUtil.i(TAG, "" + height);
	}

	public void setFontColor(String rgb) {
		int color = Color.parseColor(("#" + rgb));
		leftTextView.setTextColor(color);
		centerTextView.setTextColor(color);
		rightTextView.setTextColor(color);
	}

	public void setFontSize(int size) {
		// TextView.setTextSize with one argument uses scaled pixels, so 16 means 16sp.
		leftTextView.setTextSize(size);
		centerTextView.setTextSize(size);
		rightTextView.setTextSize(size);
	}

	public TextView getTvExit() {
		return tvExit;
	}

	public void setTvExit(TextView tvExit) {
		// Swaps the view used by getTvExit and setExitBtnVisible; the new view gets no click
		// listener here.
		this.tvExit = tvExit;
	}

	/**
	 * When leftAction is set, clicks the visible left view so onClick reports it, e.g. "back" with
	 * the image shown gives onTitleLeftClick("back"); the image is tried before the text.
	 * Otherwise, or when neither view is visible, an empty action is reported directly.
	 */
	public void performClickBack() {
		LogUtil.i(TAG, leftAction);
		if (!TextUtils.isEmpty(leftAction)) {
			if (leftImageView.getVisibility() == View.VISIBLE) {
				leftImageView.performClick();
				return;
			} else if (leftTextView.getVisibility() == View.VISIBLE) {
				leftTextView.performClick();
				return;
			}
		}

		if (titleClickListener != null) {
			titleClickListener.onTitleLeftClick("");
		}
	}
}
