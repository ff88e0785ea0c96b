/*
 * Writes a Bitmap to a file path as JPEG and reports whether that worked.
 */
package com.ralreno.relyAndTool.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapSaver {

	/**
	 * 保存位图到本地
	 * 
	 * @param bitmap
	 * @param path
	 *            本地路径
	 * @return 是否保存成功
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		boolean ret = false;
		OutputStream outStream = null;
		try {
			outStream = new FileOutputStream(path);
			// Quality 100 is the highest JPEG setting; the result is compress's own success flag,
			// so false means encoding failed.
			ret = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
		} catch (IOException e) {
			// Opening throws here if the path's parent directory does not exist, and ret then
			// stays false.
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;

	}

}
