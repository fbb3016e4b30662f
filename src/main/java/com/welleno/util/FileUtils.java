package com.welleno.util;

import java.io.File;

public class FileUtils {
	/**
	 * Removes the working directory of the photo screens (ImageUploadUtil.CAMERA_SAVEDIR): the
	 * photos taken and the scaled copies made for upload, once they are no longer queued.
	 */
	public static void deleteDir() {
		File dir = new File(ImageUploadUtil.CAMERA_SAVEDIR);
		// Null when the directory does not exist.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Only plain files are removed. A subdirectory stays, and then the directory
				// delete below fails.
				if (file.isFile()) {
					file.delete();
				}
			}
		}
		dir.delete();
	}
}
