/*
 * Binds circle entries to list rows with a rounded cover image, a private or open icon, the name,
 * the member count and the post count. A tap on the cover opens SquareCircleDetailActivity with
 * that circle's id and type. setData must supply the list before the list view first asks for its
 * count, because the field starts null.
 */
package com.welleno.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welleno.community.R;
import com.welleno.community.activity.SquareCircleDetailActivity;
import com.welleno.community.constant.Constants;
import com.welleno.community.pojo.Circle;
import com.welleno.util.ImageLoaderUtils;

import java.util.List;

/**
 * 我的圈子适配器
 */
public class CircleMyAdapter extends BaseAdapter {
	private Context context;
	private List<Circle> list;
	private boolean flag = false;

	public CircleMyAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<Circle> list) {
		this.list = list;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return list.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Circle circle = list.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			// A fresh row is inflated only when nothing is recycled. Its holder is kept in the tag
			// for reuse.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_circle, null);
			viewHolder = new ViewHolder();
			initView(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The image address joins the server base, the circle's pic path and a fixed processing
		// suffix.
		String imageUrl = Constants.ServerURL.IMG_ACCESS_URL + circle.getPic() + "@300w_300h_1e_1c_75Q.jpg";
		// All three fallback images are the launcher icon.
		ImageLoaderUtils.initImageRadius(context, imageUrl, viewHolder.headImg, R.drawable.ic_launcher, R.drawable.ic_launcher,R.drawable.ic_launcher,20);
		// intValue requires a non-null type. Only PRIVATE selects the private icon; any other
		// value shows the open icon.
		if(circle.getType().intValue()==Constants.CIRCLE_TYPE.PRIVATE){
			viewHolder.circletpIMG.setImageResource(R.drawable.circle_self_icon_06);
		}else{
			viewHolder.circletpIMG.setImageResource(R.drawable.circle_open_icon_03);
		}
		
		viewHolder.name.setText(circle.getName());
		
		// Appending "" makes the counts into strings. An int passed to setText would be treated as
		// a resource id.
		viewHolder.personNumtv.setText(circle.getUserCount()+"");
		viewHolder.commentNumtv.setText(circle.getContentCount()+"");
		
		// Looks up the list when tapped, not when bound. A list swapped in through setData in
		// between yields the new entry at this position.
		viewHolder.headImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,SquareCircleDetailActivity.class);
				intent.putExtra("id",list.get(position).getId());
				intent.putExtra("type",list.get(position).getType());
				context.startActivity(intent);
			}
		});
		return convertView;

	}
	/**
	 * 初始化item控件
	 *
	 * @param viewHolder
	 * @param convertView
	 */
	private void initView(ViewHolder viewHolder, View convertView) {
		viewHolder.headImg = (ImageView) convertView.findViewById(R.id.headImg);
		viewHolder.personNumtv = (TextView) convertView.findViewById(R.id.personNumtv);
		viewHolder.name = (TextView) convertView.findViewById(R.id.name);
		viewHolder.commentNumtv = (TextView) convertView.findViewById(R.id.commentNumtv);
		viewHolder.circletpIMG = (ImageView) convertView.findViewById(R.id.circletpIMG);
	}

	public final class ViewHolder {
		public ImageView headImg,circletpIMG;
		public TextView personNumtv,commentNumtv,name;
	}
}
