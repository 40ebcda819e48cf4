/*
 * Image view that loads pictures into itself through Glide helpers. Every constructor calls init,
 * whose body is empty. Most helpers print and swallow exceptions, so a failed load leaves the
 * current image.
 */
package com.talnoria.jpzkxlim.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoadView extends AppCompatImageView {
	


	public ImageLoadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ImageLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ImageLoadView(Context context) {
		super(context);
		init(context);
	}

	/**
	 *
	 * 初始化
	 */
	private void init(Context context) {

	}

	/**
	 * For an empty URL, any pending Glide request on this view is cleared before the default is
	 * set, so an earlier load cannot finish and overwrite it.
	 */
	public void loadImageWithDefault(String imageURL, int defaultId) {
		try {
			if (!TextUtils.isEmpty(imageURL)) {
				RequestOptions options = new RequestOptions();
				options.placeholder(defaultId);
				Glide.with(getContext()).load(imageURL).apply(options).into(this);
			} else {
				Glide.with(getContext()).clear(this);
				setImageResource(defaultId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadImageWithDefault(String imageURL) {
		try {
			// thumbnail(0.1f) first shows a copy at one tenth of the size, then the full image.
			Glide.with(getContext()).load(imageURL).thumbnail(0.1f).into( this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadImageDefault(String imageURL) {
			// Unlike the other loaders, this has no catch, so Glide exceptions reach the caller.
			Glide.with(getContext()).load(imageURL).into( this);
	}

	/**
	 * Applies only a placeholder; no transformation is configured here.
	 */
	public void loadRoundCornerImage(String imageURL, int defaultId) {
		try {
			RequestOptions options = new RequestOptions();
			options.placeholder(defaultId);
			Glide.with(getContext()).load(imageURL).apply(options).into(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadRoundImage(String url) {
	}

	public void loadRoundImage(String url, boolean isYes) {
	}

}
