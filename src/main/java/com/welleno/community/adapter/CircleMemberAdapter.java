package com.welleno.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welleno.community.R;
import com.welleno.community.constant.Constants;
import com.welleno.community.pojo.Circle;
import com.welleno.custom.CircleImageView;
import com.welleno.util.ImageLoaderUtils;

import java.util.List;

/**
 * 圈子成员Adapter: one grid cell per member record of a circle (Circle rows from circlemember),
 * showing the member's avatar and name.
 */
public class CircleMemberAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Stays null until setData is called.
	 */
	private List<Circle> list;

	/**
	 * setData must be called before the adapter is set on a grid.
	 */
	public CircleMemberAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Only swaps the reference; callers call notifyDataSetChanged themselves.
	 */
	public void setData(List<Circle> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// getCount does not guard against a null list.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Circle member = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_circle_member, null);
			holder = new ViewHolder();
			holder.headImg = (CircleImageView) convertView.findViewById(R.id.headImg);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The URL is the server image prefix, then the member's userPic, then HEAD_PARAM. If
		// userPic is null, the text "null" ends up in the URL.
		String imageUrl = Constants.ServerURL.IMG_ACCESS_URL + member.getUserPic() + Constants.HEAD_PARAM;
		// Reloaded on every bind, because a recycled cell still holds the previous member's
		// avatar.
		ImageLoaderUtils.initImage(context, imageUrl, holder.headImg, R.drawable.ic_launcher, R.drawable.ic_launcher,
				R.drawable.ic_launcher);
		// Reset on every bind for the same reason as the avatar.
		holder.username.setText(member.getUserName());
		return convertView;
	}

	public final class ViewHolder {
		public CircleImageView headImg;
		public TextView username;
	}
}
