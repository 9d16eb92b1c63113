/*
 * Gives the DCIM subfolder used for photos, and loads images shrunk by a power-of-two sample size.
 */
package com.cn.talvelor.pu.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

/**
 * 照片存放目录与缩小加载
 */
public class PictureUtil {

	/** 拍照存放目录，不存在时创建 */
	public static File getAlbumDir() {
		File dir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM), "sheqing");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** 按480x800缩小采样加载图片，避免内存溢出 */
	public static Bitmap getSmallBitmap2(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this pass fills only outWidth and outHeight and allocates
		// no pixels.
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Doubles while halving once more would still reach 480 wide or 800 high. For 1000x600,
		// 1000/2 = 500 passes but 1000/4 = 250 and 600/4 = 150 do not, so the size is 2 and the
		// image decodes at 500x300. If the bounds pass could not read the file, the dimensions are
		// not positive and the size stays 1.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				|| options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
