/*
 * Builds Universal Image Loader display options that differ only in their placeholder pictures.
 * Every getter calls build() and returns a new options object.
 */
package com.talraro.huixue.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.talraro.huixue.R;

/**
 * Universal Image Loader options for the app's pictures, cached in memory and on disk.
 */
public class DisplayImageOptionsUtil {

	/**
	 * failRes serves both for an empty URI and for a failed load. EXIF orientation is applied, and
	 * RGB_565 uses two bytes per pixel instead of four, with no transparency.
	 */
	private static DisplayImageOptions build(int loadingRes, int failRes) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingRes)
				.showImageForEmptyUri(failRes)
				.showImageOnFail(failRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/** Banners, logos and other large pictures. */
	public static DisplayImageOptions getCommonOptions() {
		return build(R.drawable.image_prepare, R.drawable.image_loaderror);
	}

	/** User heads. */
	public static DisplayImageOptions getHeadOptions() {
		return build(R.drawable.head, R.drawable.head);
	}

	/** Course pictures (orders). */
	public static DisplayImageOptions getCourseOptions() {
		return build(R.drawable.course_default_icon, R.drawable.course_default_icon);
	}

	/** Course pictures in lists (downloads, watch history). */
	public static DisplayImageOptions getListCourseOptions() {
		// The same pictures as getCourseOptions().
		return build(R.drawable.course_default_icon, R.drawable.course_default_icon);
	}

	/** Video pictures. */
	public static DisplayImageOptions getVideoOptions() {
		return build(R.drawable.image_prepare, R.drawable.image_loaderror);
	}
}
