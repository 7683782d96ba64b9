/*
 * Reads an asset file whole into memory as text, logging and returning null on failure.
 */
package com.talraro.huixue.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files from assets.
 */
public class AssetsUtil {

	/**
	 * The whole asset as UTF-8 text, or null when it cannot be read.
	 */
	public static String getString4File(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decoded once at the end, so a multi-byte character split across two 4 KB chunks
			// still comes out right.
			return out.toString("UTF-8");
		} catch (IOException e) {
			LogUtil.error("AssetsUtil", e.getMessage());
			return null;
		} finally {
			if (in != null) {
				try {
					// A failure while closing is ignored.
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
