package com.welleno.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welleno.community.R;

import java.util.List;

/**
 * 帮帮忙标签Adapter: the category label of a help post. helpType 0 is an ordinary post, shown with
 * its category in blue; 1 is a complaint, which has no category and is labelled "投诉" in red.
 */
public class LabelAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;
	/**
	 * An Integer, so null is allowed and counts as an ordinary post.
	 */
	private Integer helpType;

	public LabelAdapter(Context context, List<String> list, Integer helpType) {
		this.context = context;
		this.list = list;
		this.helpType = helpType;
	}

	@Override
	public int getCount() {
		// The row count is always the list size, even for a complaint, so the list must not be
		// null.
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_label, null);
			holder = new ViewHolder();
			holder.labelName = (TextView) convertView.findViewById(R.id.labelName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The null check comes first, so a null helpType never unboxes. For a complaint, every row
		// reads "投诉" whatever the list holds.
		if (helpType != null && helpType == 1) {
			holder.labelName.setText("投诉");
			// Opaque red in ARGB. The colour is set in both branches, so a recycled row never
			// keeps the other branch's colour.
			holder.labelName.setTextColor(0xffff0000);
		} else {
			holder.labelName.setText(list.get(position));
			// Opaque blue in ARGB.
			holder.labelName.setTextColor(0xff46adfa);
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView labelName;
	}
}
