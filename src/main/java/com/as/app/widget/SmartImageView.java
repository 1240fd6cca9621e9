/*
 * An ImageView that decodes its image in two passes. init first reads only the image bounds and
 * installs an empty placeholder drawable reporting that size, so measuring sizes the view like the
 * image. onLayout then decodes the real bitmap once, downsampled to the laid-out size. The source
 * comes from the assetPath attribute or a later init call.
 */
package com.as.app.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.as.app.R;
import com.as.app.utils.TakeImage;

import java.io.IOException;
import java.io.InputStream;

public class SmartImageView extends ImageView {
	private TakeImage.WrappedDecodable src;
	private BitmapFactory.Options options;

	/**
	 * True once the full decode has run, so later layouts skip it; init resets it.
	 */
	private boolean valid;

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SmartImageView);
		InputStream is = null;
		// If the asset fails to open, is stays null and no image is set.
		for (int i = 0; i < a.getIndexCount(); ++i) {
			int attr = a.getIndex(i);
			switch (attr) {
				case R.styleable.SmartImageView_assetPath:
					try {
						AssetManager mgr = context.getAssets();
						is = mgr.open(a.getString(attr));
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				default: break;
			}
		}
		a.recycle();
		if (null != is) init(new TakeImage.StreamDecodable(is));
	}

	public void init(@NonNull TakeImage.WrappedDecodable res) {
		valid = false;

		src = res;
		options = new BitmapFactory.Options();
		// Fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		src.decode(options);

		// placeholder reporting the image bounds until the real bitmap is decoded in onLayout
		Drawable drawable = new Drawable() {
			@Override
			public void draw(@NonNull Canvas canvas) { }

			@Override
			public void setAlpha(int alpha) { }

			@Override
			public void setColorFilter(ColorFilter colorFilter) { }

			@Override
			public int getOpacity() { return PixelFormat.TRANSPARENT; }

			@Override
			public int getIntrinsicWidth() { return options.outWidth; }

			@Override
			public int getIntrinsicHeight() { return options.outHeight; }
		};
		setImageDrawable(drawable);

		// Forces a layout pass so onLayout performs the real decode.
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (!valid && null != src) {
			valid = true;
			int w = getWidth();
			int h = getHeight();
			// options still holds outWidth and outHeight from the bounds pass, which the sample
			// size is computed against.
			options.inSampleSize = TakeImage.calculateInSampleSize(options, w, h);
			options.inJustDecodeBounds = false;
			// Clears the previous bitmap before the new decode.
			TakeImage.clearBitmap(this);
			Bitmap bmp = src.decode(options);
			setImageBitmap(bmp);
		}
	}
}
