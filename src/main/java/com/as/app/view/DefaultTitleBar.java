/*
 * Builds a title bar in code with a centre title and a left image. Only taps on the left image
 * reach the listener given to the constructor, and nothing happens when that listener is null.
 */
package com.as.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.as.app.R;

public class DefaultTitleBar extends RelativeLayout implements View.OnClickListener {
	
	private TextView tvTitle;
	private ImageView ivLeft;
	
	private OnClickListener clickListener;
	
	public DefaultTitleBar(Context context, OnClickListener listener) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.default_titlebar_view, this, true);
		tvTitle = (TextView)findViewById(R.id.titlebar_center_txt);
		ivLeft = (ImageView)findViewById(R.id.titlebar_left_img);
		clickListener = listener;
		// The title text has no listener; only the left image forwards clicks.
		ivLeft.setOnClickListener(this);
	}
	
	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	public void onClick(View v) {
		if (clickListener != null)
			clickListener.onClick(v);
	}

}
