package com.welleno.community.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welleno.community.R;
import com.welleno.community.constant.Constants;
import com.welleno.util.Bimp;
import com.welleno.util.ImageLoaderUtils;

import java.util.Iterator;
import java.util.List;

public class PhotoPublishAdapter extends BaseAdapter {

	private List<String> mUrls;
	private Context context;
	private static final String ACTIVITY_PIC_SCALE = "@200w_200h_1e_1c_100Q.jpg";
	/**
	 * Changed only through setUrls; it decides both how images load and how deletion works.
	 */
	private Boolean isLocal = false;
	
	public PhotoPublishAdapter(Context context, List<String> mUrls){
		this.context = context;
		this.mUrls = mUrls;
	}
	
	public void setUrls(List<String> urls, Boolean isLocal) {
		this.mUrls = urls;
		this.isLocal = isLocal;
	}

	@Override
	public int getCount() {
		// 多出的一项为添加图片按钮
		return mUrls.size()+1;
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
		// A fresh row is inflated on every call, so neither the delete button's visibility nor the
		// image carries over from another cell.
		convertView = LayoutInflater.from(context).inflate(R.layout.item_square_imageview, null);
		ImageView mPhotoIv = (ImageView) convertView.findViewById(R.id.PhotoIv);
		ImageView delBtn = (ImageView) convertView.findViewById(R.id.delBtn);
		// The last position is the add slot; once there are nine images it is not given the add
		// icon.
		if(position == mUrls.size()){
			if(mUrls.size() != 9){
				mPhotoIv.setImageResource(R.drawable.yxicon_03);
			}
		}else{
			delBtn.setVisibility(View.VISIBLE);
			if(isLocal){
				String url = Constants.ServerURL.IMG_ACCESS_URL+mUrls.get(position) +ACTIVITY_PIC_SCALE;
				ImageLoaderUtils.initImage(context, url, mPhotoIv, R.drawable.ic_launcher, R.drawable.ic_launcher,R.drawable.ic_launcher);
			}else{
				String url = mUrls.get(position);
				ImageLoaderUtils.initImage(context, "file://" + url, mPhotoIv, R.drawable.ic_launcher, R.drawable.ic_launcher,R.drawable.ic_launcher);
			}
			delBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new  AlertDialog.Builder(context);
					builder.setMessage("是否删除该图片？");  
					builder.setTitle("提示");  
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							// With isLocal false, the url is removed from mUrls only if an equal
							// string is found in Bimp.drr. In that case both lists drop it, and
							// the loop stops at the first match.
							if(!isLocal){
								// 同时从已选图片列表中移除
								for (Iterator<String> it = Bimp.drr.iterator(); it.hasNext();) { 
									String str = it.next(); 
									if(str.equals(mUrls.get(position))){
										mUrls.remove(position);
										it.remove();
										break;
									}
								}
							}else{
								mUrls.remove(position);
							}
							// The redraw shifts later cells down: deleting position 1 of three
							// images turns the old position 2 into the new position 1.
							notifyDataSetChanged();
							
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							dialog.dismiss();
							
						}
					});
					
					builder.create().show();  
				}
			});
		}
		
		return convertView;
	}

}
