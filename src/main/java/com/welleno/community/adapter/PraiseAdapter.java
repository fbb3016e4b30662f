/*
 * Binds a list of Praise objects to item_praise rows: avatar, praiser name and time. The avatar
 * URL is built from the server's image base, the praise's picture name and a head-image suffix,
 * and ImageLoaderUtils loads it into a circular view. Recycled rows reuse their ViewHolder.
 */
package com.welleno.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welleno.community.R;
import com.welleno.community.constant.Constants;
import com.welleno.community.pojo.Praise;
import com.welleno.custom.CircleImageView;
import com.welleno.util.ImageLoaderUtils;

import java.util.List;

/**
 * 点赞列表Adapter: one row per praise of a post, with the praiser's avatar, name and time. A praise
 * the detail screen adds locally after praising has no time yet, so that row shows none.
 */
public class PraiseAdapter extends BaseAdapter {

	private Context context;
	private List<Praise> list;

	public PraiseAdapter(Context context, List<Praise> list) {
		this.context = context;
		// Held by reference; a praise added to the caller's list appears after
		// notifyDataSetChanged.
		this.list = list;
	}

	/**
	 * Only swaps the reference; callers call notifyDataSetChanged themselves.
	 */
	public void setData(List<Praise> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list makes this throw, so setData must never be given null.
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
		Praise praise = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_praise, null);
			holder = new ViewHolder();
			holder.headImg = (CircleImageView) convertView.findViewById(R.id.headImg);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Three parts joined directly: a picture name "a.jpg" gives IMG_ACCESS_URL + "a.jpg" +
		// HEAD_PARAM, with no separator added; a null picture name becomes the text "null".
		String imageUrl = Constants.ServerURL.IMG_ACCESS_URL + praise.getPic() + Constants.HEAD_PARAM;
		// Called on every bind, recycled rows included, so each cell asks for its own praiser's
		// avatar.
		ImageLoaderUtils.initImage(context, imageUrl, holder.headImg, R.drawable.ic_launcher, R.drawable.ic_launcher,
				R.drawable.ic_launcher);
		holder.name.setText(praise.getUserName());
		holder.time.setText(praise.getTimeStr());
		return convertView;
	}

	public final class ViewHolder {
		public CircleImageView headImg;
		public TextView name;
		public TextView time;
	}
}
