/*
 * Robolectric tests of MyApp's storage and picture helpers. A saved User and a saved Camera.Area
 * are each read back field by field. createimagefile must give null for a picked picture whose
 * content provider offers no file path. Pictures is a minimal provider that the last test
 * registers for that case.
 */
package com.welleno.community.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;

import com.welleno.community.pojo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {
	@Test
	public void savedUserComesBackAndNoneIsNull() {
		MyApp app = MyApp.getInstance();
		// A fresh app has nothing saved, so reading the user gives null.
		assertNull(app.readLoginUser());
		User user = new User();
		user.setId(7);
		user.setPhone("13800000001");
		user.setToken("tk");
		user.setSipState(1);
		app.saveUserInfo(user);
		User back = app.readLoginUser();
		// Id and sipState come back as Integer, hence the boxed comparisons.
		assertEquals(Integer.valueOf(7), back.getId());
		assertEquals("13800000001", back.getPhone());
		assertEquals("tk", back.getToken());
		assertEquals(Integer.valueOf(1), back.getSipState());
	}

	@Test
	public void savedCameraAreaComesBack() {
		MyApp.getInstance().saveAreaInfo(new Camera.Area(new Rect(1, 2, 30, 40), 500));
		Camera.Area back = MyApp.getInstance().readAreaInfo();
		assertEquals(new Rect(1, 2, 30, 40), back.rect);
		assertEquals(500, back.weight);
	}

	/** A picked picture whose provider gives no file path, or no row at all, makes no file. */
	@Test
	public void aPickedPictureWithoutAPathIsNoFile() {
		// Registers the provider under the authority the URIs below use; without it the resolver
		// would find no provider.
		Robolectric.buildContentProvider(Pictures.class).create("test.pictures");
		// /1 answers a row without a path column and /none an empty cursor; both must give null
		// rather than throw.
		assertNull(MyApp.getInstance().createimagefile(Uri.parse("content://test.pictures/1"), 640, 480));
		assertNull(MyApp.getInstance().createimagefile(Uri.parse("content://test.pictures/none"), 640, 480));
	}

	/** Answers one row without a file path column for "/1", and no row otherwise. */
	public static class Pictures extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only an _id column, so no file path can be read from any row.
			MatrixCursor c = new MatrixCursor(new String[] { "_id" });
			if (uri.getPath().equals("/1")) c.addRow(new Object[] { 1 });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
