/*
 * Keeps at most one progress dialog in a static field, closing the old one before showing a new
 * one, and shows short toasts from string resource ids.
 */
package com.hikvision.sdk.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * One progress dialog at a time and short toasts, both from string resources.
 */
public class UIUtil {
	private static ProgressDialog progressDialog;

	public static void showProgressDialog(Context context, int resId) {
		cancelProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(resId));
		// Because the dialog is not cancelable, only cancelProgressDialog closes it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public static void cancelProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
