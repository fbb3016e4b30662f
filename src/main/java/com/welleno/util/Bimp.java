package com.welleno.util;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The publish screens' picked photos, kept across screens: the picker adds local paths to drr,
 * the screens upload them and clear everything when done.
 */
public class Bimp {
	/** Local paths of the photos queued for upload, in the order they were picked. */
	public static List<String> drr = new ArrayList<String>();
	/** Bitmaps decoded for the queued photos. */
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	/** Counter over the queued photos; reset to 0 together with the lists. */
	public static int max = 0;
}
