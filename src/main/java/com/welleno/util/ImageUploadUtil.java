package com.welleno.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Camera and picture helpers: where photos are saved, their names, and saving a scaled bitmap.
 */
public class ImageUploadUtil {
	/** Pictures up to this size (bytes) are uploaded as they are. */
	public static final long MIN_IMAGE_SIZE = 200 * 1024;
	public static final String CAMERA_SAVEDIR = Environment.getExternalStorageDirectory() + "/welleno/camera/";

	public static String createImageName() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".jpg";
	}

	/** The file dir/name, its folder made when missing. */
	public static File createImageFile(String dir, String name) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return new File(folder, name);
	}

	/** Writes the bitmap to the file as a JPEG. */
	public static void saveImage(Bitmap bmp, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
