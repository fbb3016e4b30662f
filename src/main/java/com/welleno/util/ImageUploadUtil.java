package com.welleno.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Camera and picture helpers: where photos are saved, their names, and saving a scaled bitmap.
 * The screens start the camera intent with request code 1001 and the gallery intent with 1002.
 */
public class ImageUploadUtil {
	/** Pictures up to this size (bytes) are uploaded as they are. */
	public static final long MIN_IMAGE_SIZE = 200 * 1024;
	/**
	 * Evaluated once when the class loads. It ends with a slash, so a file name can be appended
	 * directly.
	 */
	public static final String CAMERA_SAVEDIR = Environment.getExternalStorageDirectory() + "/welleno/camera/";

	/**
	 * Second precision: two photos taken within the same second get the same name.
	 */
	public static String createImageName() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".jpg";
	}

	/** A name no other photo gets, even several taken within the same second. */
	public static String createImageNameNoRepeat() {
		// The first 8 hex digits of a random UUID, dashes removed, follow the time.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + "_"
				+ UUID.randomUUID().toString().replace("-", "").substring(0, 8) + ".jpg";
	}

	/** The file dir/name, its folder made when missing. */
	public static File createImageFile(String dir, String name) {
		File folder = new File(dir);
		if (!folder.exists()) {
			// The result of mkdirs is not checked; if the folder cannot be made, writing the file
			// fails later.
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
			// A failed write is only printed. The caller is not told, and the file may be left
			// partly written.
			e.printStackTrace();
		}
	}

	/** The camera, told to write its photo to the file. */
	public static Intent intentImageCapture(File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	/** The gallery, to pick one picture; its uri comes back as the result's data. */
	public static Intent intentChooseImg() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	/**
	 * After the camera: a photo larger than MIN_IMAGE_SIZE is written back at a quarter of its
	 * size, and the photo is copied into the system gallery. Nothing is done when no photo was taken.
	 */
	public static void paizhaocreateImagefile(Context context, File file) {
		if (file == null || !file.exists() || file.length() == 0) {
			return;
		}
		boolean big = file.length() > MIN_IMAGE_SIZE;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 4 decodes every fourth pixel each way: a 4000x3000 photo becomes
		// 1000x750, a sixteenth of the pixels.
		options.inSampleSize = big ? 4 : 1;
		Bitmap bmp = BitmapFactory.decodeFile(file.getPath(), options);
		if (bmp == null) {
			return;
		}
		if (big) {
			// The same file is overwritten only after it is fully decoded. Small photos stay
			// untouched on disk.
			saveImage(bmp, file);
		}
		MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, file.getName(), null);
	}
}
