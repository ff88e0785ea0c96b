/*
 * Loads an image from a URL into an ImageView with Glide, showing a placeholder while loading and
 * an error image on failure.
 */
package com.ralreno.relyAndTool.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.putuohospitaluserstate.R;

/**
 * 图片加载工具类
 */

public class ImageLoader {

	/**
	 * 图片加载
	 *
	 * @param context
	 * @param url
	 * @param imageView
	 */
	public static void loadImage(Context context, String url, ImageView imageView) {
		RequestOptions requestOptions = new RequestOptions();
		// fallback is what Glide shows when the url is null; here it is the same picture as the
		// error image.
		requestOptions.placeholder(R.mipmap.pic_have_space)
				.error(R.mipmap.pic_have_space_error)
				.fallback(R.mipmap.pic_have_space_error);
		Glide.with(context)
				.load(url)
				.apply(requestOptions)
				.into(imageView);
	}
}
