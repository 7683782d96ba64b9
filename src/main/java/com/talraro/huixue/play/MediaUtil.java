/*
 * Checks whether external storage is mounted and removes a downloaded video's file from the fixed
 * download folder under the external storage root.
 */
package com.talraro.huixue.play;

import android.os.Environment;

import java.io.File;

/**
 * Local video files: downloads live in &lt;external storage&gt;/huixueDownload/&lt;videoId&gt;&lt;suffix&gt;.
 */
public class MediaUtil {

	private static final String DOWNLOAD_FOLDER_NAME = "huixueDownload";

	/** True when the external storage is mounted for writing. */
	public static boolean isExistsSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Deletes the file of a downloaded video; true when it is gone. */
	public static boolean deleteVideoFile(String videoId, String suffix) {
		File file = new File(new File(Environment.getExternalStorageDirectory(), DOWNLOAD_FOLDER_NAME), videoId + suffix);
		// A file that is already absent counts as deleted, so the result is false only when an
		// existing file fails to delete.
		return !file.exists() || file.delete();
	}
}
