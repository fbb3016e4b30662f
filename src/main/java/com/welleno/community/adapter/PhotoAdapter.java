/*
 * Shows up to nine server images as square thumbnails. Tapping one opens ImagePagerActivity on all
 * the images, starting at the tapped index.
 */
package com.welleno.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welleno.community.R;
import com.welleno.community.constant.Constants;
import com.welleno.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.ImagePagerActivity;

public class PhotoAdapter extends BaseAdapter {
	
	private List<String> mUrls;
	private Context context;
	private static final String ACTIVITY_PIC_SCALE = "@200w_200h_1e_1c_100Q.jpg";

	public PhotoAdapter(Context context, List<String> mUrls){
		this.context = context;
		this.mUrls = mUrls;
	}
	
	public void setUrls(List<String> urls) {
		this.mUrls = urls;
	}

	@Override
	public int getCount() {
		// Caps the rows at nine: with 12 urls only positions 0 to 8 are shown.
		return mUrls.size()<=9?mUrls.size():9;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_square_imageview, null);
		}
		// Looked up on every bind, since no holder is stored in the tag.
		ImageView mPhotoIv = (ImageView) convertView.findViewById(R.id.PhotoIv);
		String url = Constants.ServerURL.IMG_ACCESS_URL+mUrls.get(position) +"@300w_300h_1e_1c_75Q.jpg";
		ImageLoaderUtils.initImage(context, url, mPhotoIv, R.drawable.ic_launcher, R.drawable.ic_launcher,R.drawable.ic_launcher);
		mPhotoIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the pager list from every url, not only the nine shown, each with the
				// quality-only suffix instead of the 300x300 crop. image_index is the tapped
				// position, which lines up because the first nine are shown in order.
				ArrayList<String> url = new ArrayList<String>();
				for (String str : mUrls) {
					url.add(Constants.ServerURL.IMG_ACCESS_URL+str +"@75Q.jpg");
				}
				Intent intent = new Intent(context, ImagePagerActivity.class);
				intent.putExtra("image_urls", url);
				intent.putExtra("image_index", position);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	

}
