package com.welleno.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/** Shows pictures from the image server through universal-image-loader, set up on first use. */
public class ImageLoaderUtils {

	/** Loads url into the view; the drawables show while loading, for an empty url and on failure. */
	public static void initImage(Context context, String url, ImageView view, int loadingRes, int emptyRes,
			int failRes) {
		display(context, url, view, options(loadingRes, emptyRes, failRes).build());
	}

	/** As initImage, with the picture's corners rounded by radius pixels. */
	public static void initImageRadius(Context context, String url, ImageView view, int loadingRes, int emptyRes,
			int failRes, int radius) {
		display(context, url, view,
				options(loadingRes, emptyRes, failRes).displayer(new RoundedBitmapDisplayer(radius)).build());
	}

	/**
	 * Placeholders for loading, an empty url and failure, with memory and disk caching on every
	 * picture.
	 */
	private static DisplayImageOptions.Builder options(int loadingRes, int emptyRes, int failRes) {
		return new DisplayImageOptions.Builder().showImageOnLoading(loadingRes).showImageForEmptyUri(emptyRes)
				.showImageOnFail(failRes).cacheInMemory(true).cacheOnDisk(true);
	}

	private static void display(Context context, String url, ImageView view, DisplayImageOptions options) {
		ImageLoader loader = ImageLoader.getInstance();
		// Set up on first use with the application context, so the loader holds no Activity.
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		// A later call for the same view replaces its earlier load.
		loader.displayImage(url, view, options);
	}
}
