package com.welleno.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welleno.community.R;
import com.welleno.community.constant.Constants;
import com.welleno.community.pojo.User;
import com.welleno.custom.CircleImageView;
import com.welleno.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子成员头像Adapter: the avatars of a circle's members on its square detail page.
 */
public class MemberPhAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts as an empty list, so the grid can ask for a count before any circle is loaded.
	 */
	private List<User> list = new ArrayList<User>();

	/**
	 * The grid gets this adapter before the circle is loaded, so it starts with no members.
	 */
	public MemberPhAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Swaps the members and redraws; the caller does not notify.
	 */
	public void setData(List<User> list) {
		this.list = list;
		// Unlike the other adapters, setData notifies by itself, so callers must not notify again.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero members, so setData(null) simply empties the grid.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Called only for positions below getCount, so it never sees a null list.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_member_imageview, null);
			holder = new ViewHolder();
			holder.headImg = (CircleImageView) convertView.findViewById(R.id.headImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Built as prefix, then pic, then HEAD_PARAM. A null pic becomes the text "null" in the
		// URL.
		String imageUrl = Constants.ServerURL.IMG_ACCESS_URL + list.get(position).getPic() + Constants.HEAD_PARAM;
		// Reloaded on every bind, because a recycled cell still holds the previous member's
		// avatar.
		ImageLoaderUtils.initImage(context, imageUrl, holder.headImg, R.drawable.ic_launcher, R.drawable.ic_launcher,
				R.drawable.ic_launcher);
		return convertView;
	}

	public final class ViewHolder {
		public CircleImageView headImg;
	}
}
