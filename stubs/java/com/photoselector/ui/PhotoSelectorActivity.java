// Stand-in for PhotoSelector's PhotoSelectorActivity (multi-image picker): lists the images of MediaStore by
// album, lets the user pick up to the "num" extra and hands the picked paths over in Bimp.drr.
package com.photoselector.ui;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welleno.community.R;
import com.welleno.util.Bimp;
import com.welleno.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PhotoSelectorActivity extends Activity implements View.OnClickListener {
	private int max;
	/** Album name to its image paths, newest first; the first album holds every image. */
	private final Map<String, List<String>> albums = new LinkedHashMap<String, List<String>>();
	private final List<String> albumNames = new ArrayList<String>();
	private List<String> photos;
	private final List<String> picked = new ArrayList<String>();
	private TextView albumTv, numberTv;
	private ListView albumLv;
	private BaseAdapter photoAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoselector);
		max = getIntent().getIntExtra("num", 9);
		loadAlbums();
		albumTv = (TextView) findViewById(R.id.tv_album_ar);
		numberTv = (TextView) findViewById(R.id.tv_number);
		albumLv = (ListView) findViewById(R.id.lv_ablum_ar);
		findViewById(R.id.bv_back_lh).setOnClickListener(this);
		findViewById(R.id.btn_right_lh).setOnClickListener(this);
		albumTv.setOnClickListener(this);

		GridView grid = (GridView) findViewById(R.id.gv_photos_ar);
		grid.setAdapter(photoAdapter = new PhotoAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = photos.get(position);
				if (picked.contains(path)) {
					picked.remove(path);
				} else if (picked.size() >= max) {
					Toast.makeText(PhotoSelectorActivity.this, getString(R.string.max_img_limit_reached, max),
							Toast.LENGTH_SHORT).show();
				} else {
					picked.add(path);
				}
				showNumber();
				photoAdapter.notifyDataSetChanged();
			}
		});
		albumLv.setAdapter(new AlbumAdapter());
		albumLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showAlbum(albumNames.get(position));
			}
		});
		showAlbum(albumNames.get(0));
		showNumber();
	}

	private void loadAlbums() {
		List<String> all = photos = new ArrayList<String>();
		albums.put(getString(R.string.recent_photos), all);
		Cursor c = getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{Images.Media.DATA, Images.Media.BUCKET_DISPLAY_NAME}, null, null,
				Images.Media.DATE_ADDED + " DESC");
		if (c != null) {
			int dataCol = c.getColumnIndexOrThrow(Images.Media.DATA);
			int bucketCol = c.getColumnIndex(Images.Media.BUCKET_DISPLAY_NAME);
			while (c.moveToNext()) {
				String path = c.getString(dataCol);
				String bucket = bucketCol < 0 ? null : c.getString(bucketCol);
				all.add(path);
				if (bucket != null) {
					if (!albums.containsKey(bucket)) {
						albums.put(bucket, new ArrayList<String>());
					}
					albums.get(bucket).add(path);
				}
			}
			c.close();
		}
		albumNames.addAll(albums.keySet());
	}

	private void showAlbum(String name) {
		photos = albums.get(name);
		albumTv.setText(name);
		albumLv.setVisibility(View.GONE);
		photoAdapter.notifyDataSetChanged();
	}

	private void showNumber() {
		numberTv.setText(picked.size() + "/" + max);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_right_lh) {
			Bimp.drr.addAll(picked);
			setResult(RESULT_OK);
			finish();
		} else if (v.getId() == R.id.bv_back_lh) {
			finish();
		} else if (v.getId() == R.id.tv_album_ar) {
			albumLv.setVisibility(albumLv.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}

	private void showImage(String path, ImageView view) {
		ImageLoaderUtils.initImage(this, path == null ? null : "file://" + path, view, R.drawable.ic_launcher,
				R.drawable.ic_launcher, R.drawable.ic_launcher);
	}

	private class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.layout_photoitem, parent, false);
			}
			String path = photos.get(position);
			showImage(path, (ImageView) view.findViewById(R.id.iv_photo_lpsi));
			((CheckBox) view.findViewById(R.id.cb_photo_lpsi)).setChecked(picked.contains(path));
			return view;
		}
	}

	private class AlbumAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return albumNames.size();
		}

		@Override
		public Object getItem(int position) {
			return albumNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.layout_album, parent, false);
			}
			List<String> paths = albums.get(albumNames.get(position));
			((TextView) view.findViewById(R.id.tv_name_la)).setText(albumNames.get(position));
			((TextView) view.findViewById(R.id.tv_count_la)).setText(paths.size() + "张");
			showImage(paths.isEmpty() ? null : paths.get(0), (ImageView) view.findViewById(R.id.iv_album_la));
			return view;
		}
	}
}
